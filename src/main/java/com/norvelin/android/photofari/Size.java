/*
 * Plain mutable holder, returned by CameraView's sizing helpers.
 */
package com.norvelin.android.photofari;

/**
 * A width and a height in pixels.
 */
public class Size {
	public int width, height;

	public Size(int width, int height) {
		this.width=width;
		this.height=height;
	}
}
