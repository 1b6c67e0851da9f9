/*
 * Common base of Arc, Line and Rectangle, holding one int field that starts at 1.
 */
package com.norvelin.android.photofari.model;

public class Shape {
	public int not=1;
}
