/*
 * Public fields for one line data point's label, values, date, colour and name.
 */
package com.allemex.P.chart;

import java.util.Date;

/**
 * Line上数据点的相关属性。
 * 
 */

public class LineDataPoint {
	
	public String XLable;
	
	public float YValue;
	
	public int XValue;
	
	public Date DateValue;
	
	public int Color;
	
	public String LineName;
}
