/*
 * Axis-aligned rectangle stored by its edge coordinates, which can be split into four edge
 * segments.
 */
package com.norvelin.android.photofari.model;

public class Rectangle extends Shape {
	public int left, top, right, bottom;
	public int thickness;
	
	/**
	 * Order is top, left, right, bottom; the left and right edges both run from top to bottom, and
	 * each line gets the rectangle's thickness.
	 */
	public Line[] getLines() {
		Line[] lines = {
				new Line(left, top, right, top, thickness),
				new Line(left, top, left, bottom, thickness),
				new Line(right, top, right, bottom, thickness),
				new Line(left, bottom, right, bottom, thickness)
				};
		return lines;
	}
}
