/*
 * Public-field arc data: center, radius, angle range and inner and outer thickness.
 */
package com.norvelin.android.photofari.model;

public class Arc extends Shape{
	public int centerx, centery, radius;
	public int startangle, spreadangle;
	public int thicknessin, thicknessout;
}
