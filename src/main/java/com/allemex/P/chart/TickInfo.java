package com.allemex.P.chart;

/**
 * Plain axis-scale holder; nothing ties Count and Interval to Min and Max.
 */
public class TickInfo {
	/// <summary>
	/// 最小值
	/// </summary>
	public double Min;
	/// <summary>
	/// 最大值
	/// </summary>
	public double Max;
	/// <summary>
	/// 数值间的间隔值
	/// </summary>
	public double Interval;
	/// <summary>
	/// 分段数量
	/// </summary>
	public int Count;
}
