/*
 * Keeps only the sizes from both measure specs, ignoring their modes, and takes its measured size
 * from what CameraView.getFixedRatioSize returns for them.
 */
package com.norvelin.android.photofari;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvelin.android.photofari.camera.CameraView;

/**
 * Text view sized with the camera view's fixed ratio
 */
public class LabelView extends TextView {
	public LabelView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public LabelView(Context context) {
	    super(context);
	}

	@Override
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
	    int measuredWidth = MeasureSpec.getSize(wMeasureSpec);
	    int measuredHeight = MeasureSpec.getSize(hMeasureSpec);

	    Size sz = CameraView.getFixedRatioSize(measuredWidth, measuredHeight);
	    setMeasuredDimension(sz.width, sz.height);
	}
}
