/*
 * Holds one slice's input (value as a fraction of a turn, colour, name and value text) plus the
 * layout state RadarChart writes: angles, outer midpoint, measures to corners, bound label corner.
 */
package com.allemex.P.chart;

public class RadarDataPoint {
	
	public RadarDataPoint(){
		PositionToTitle = new float[4];
	}
	
	public RadarDataPoint(float pointValue, int color, String titleName, String titleValue) {
		super();
		this.PointValue = pointValue;
		this.TitleName = titleName;
		this.TitleValue = titleValue;
		this.Color = color;
	}
	
	public float PointValue;
	public int Color;
	public String TitleName;
	public String TitleValue;
	
	protected float StartAngle;
	protected float SweepAngle;
	protected Point CenterPoint;
	//与标题的相对位置
	protected float[] PositionToTitle;
	//获取标题点
	protected Point ToTitlePoint;

	
	/**
	 * Needs CenterPoint set; the array is resized to the given corners.
	 */
	public void InitPositionToTitle(Point[] points) {
		int ps = points.length;
		PositionToTitle = new float[ps];
		for (int i = 0; i < ps; i++) {
			PositionToTitle[i] = CenterPoint.LengthP2ToPoint(points[i]);
		}
	}
	

	public void Clear(){
		StartAngle = 0;
		SweepAngle = 0;
		CenterPoint = null;
		PositionToTitle = null;
		ToTitlePoint = null;
	}
	
}
