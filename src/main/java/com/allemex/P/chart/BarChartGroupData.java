/*
 * Holds one x-axis group for BarChart: its bars, a line point, sort key and line colour; the
 * constructor pre-creates an empty bar list and line point.
 */
package com.allemex.P.chart;

import java.util.ArrayList;

public class BarChartGroupData {
    /**
     * 分组名称
     */
    public String GroupName;
    /**
     * 数值
     */
    public ArrayList<BarDataPoint> BarData;
    /**
     * 扣点数值
     */
    public LineDataPoint LineData;
    /**
     * 线条颜色
     */
    public int LineColor;
    /**
     * X轴上的值
     */
    public float XValue;

    public BarChartGroupData() {
        BarData = new ArrayList<BarDataPoint>();
        LineData = new LineDataPoint();
    }
}
