/*
 * Arc whose constructor presets a full 360 spread starting at zero.
 */
package com.norvelin.android.photofari.model;

public class Circle  extends Arc {
	public Circle() {
		startangle=0;
		spreadangle=360;
	}
}
