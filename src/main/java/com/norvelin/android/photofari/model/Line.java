/*
 * Segment between two integer points with a thickness; its getters wrap the endpoints in Point
 * objects.
 */
package com.norvelin.android.photofari.model;

import android.graphics.Point;

public class Line extends Shape {
	public int startx, starty, finishx, finishy, thickness;
	public Line() {
	}
	
	public Line(int startx, int starty, int finishx, int finishy, int thickness) {
		this.startx=startx;
		this.starty=starty;
		this.finishx=finishx;
		this.finishy=finishy;
		this.thickness=thickness;
	}
	
	/**
	 * Each call builds a new Point, so changing it leaves this line's fields untouched.
	 */
	public Point getStart() {
		return new Point(startx, starty);
	}
	
	public Point getFinish() {
		return new Point(finishx, finishy);
	}
}
