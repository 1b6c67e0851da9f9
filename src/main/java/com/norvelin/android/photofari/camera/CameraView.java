/*
 * Sizes itself to the largest 4:3 rectangle the layout allows and drives the device camera from
 * the surface callbacks: it opens and attaches the camera on create, starts the preview on change,
 * and stops and releases it on destroy. The camera sits in a static field, so takePicture and
 * resetZoom act on whichever view's surface opened it last. Both do nothing while that field is
 * null.
 */
package com.norvelin.android.photofari.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norvelin.android.photofari.Size;

/**
 * The camera preview in a 4:3 frame, so the level's shapes lie over it. The camera is open while
 * the surface exists and released after.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private static final int MARGIN = 10;
	/**
	 * Shared by every instance; set in surfaceCreated and nulled after release.
	 */
	private static Camera mCamera;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		Size sz = getFixedRatioSizeNoMargins(MeasureSpec.getSize(wMeasureSpec), MeasureSpec.getSize(hMeasureSpec));
		setMeasuredDimension(sz.width, sz.height);
	}

	/**
	 * The largest 4:3 size inside width by height: 800x480 gives 640x480.
	 */
	public static Size getFixedRatioSizeNoMargins(int width, int height) {
		// Too wide for 4:3, so the height decides: 800x480 has 2400 > 1920 and gives 640x480,
		// while 400x800 takes the width and gives 400x300; integer division rounds down.
		if (width * 3 > height * 4)
			return new Size(height * 4 / 3, height);
		return new Size(width, width * 3 / 4);
	}

	/**
	 * The same inside a margin of MARGIN pixels on each side.
	 */
	public static Size getFixedRatioSize(int width, int height) {
		// Clamped at zero, so a view smaller than the margins gives 0x0 rather than negative
		// sizes.
		return getFixedRatioSizeNoMargins(Math.max(width - 2 * MARGIN, 0), Math.max(height - 2 * MARGIN, 0));
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.e("CameraView", e.toString());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null)
			mCamera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * The JPEG comes to callback; nothing happens while no camera is open.
	 */
	public void takePicture(Camera.PictureCallback callback) {
		if (mCamera != null)
			mCamera.takePicture(null, null, callback);
	}

	public static void resetZoom() {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setZoom(0);
			mCamera.setParameters(parameters);
		}
	}
}
