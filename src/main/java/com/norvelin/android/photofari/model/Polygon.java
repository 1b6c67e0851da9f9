/*
 * Keeps a polygon as an ordered list of points with one stroke thickness, and turns it into Line
 * segments for drawing and scoring.
 */
package com.norvelin.android.photofari.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Shape {
	public int thickness;
	public List<PointF> points = new ArrayList<PointF>();

	/**
	 * One line per consecutive pair of points, each with this thickness. The path stays open, so
	 * a closed polygon repeats its first point.
	 */
	public Line[] getLines() {
		// n points give n-1 lines, and no points give an empty array; coordinates are cut to int,
		// so 10.7 becomes 10.
		Line[] lines = new Line[Math.max(points.size() - 1, 0)];
		for (int i = 0; i < lines.length; i++) {
			PointF start = points.get(i);
			PointF finish = points.get(i + 1);
			lines[i] = new Line((int)start.x, (int)start.y, (int)finish.x, (int)finish.y, thickness);
		}
		return lines;
	}
}
