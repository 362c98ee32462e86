/*
 * Mutable float point with public X and Y fields. Its only computation is the straight-line
 * distance to another point.
 */
package com.allemex.P.chart;

/**
 * A 2-D point in canvas pixels for the radar chart. Equality is identity: RadarChart compares
 * points with ==.
 */
public class Point {
	public float X;
	public float Y;

	public Point(float x, float y) {
		this.X = x;
		this.Y = y;
	}

	/**
	 * Straight-line distance from this point to p2.
	 */
	public float LengthP2ToPoint(Point p2) {
		float dx = p2.X - X;
		float dy = p2.Y - Y;
		// For example, (0,0) to (3,4): dx 3, dy 4, sqrt(25) = 5.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
