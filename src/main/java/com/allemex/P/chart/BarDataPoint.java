/*
 * One bar: its height value, fill colour and an x value.
 */
package com.allemex.P.chart;

public class BarDataPoint {
    public float YValue;
    public int Color;
    public float XValue;

    public BarDataPoint() {

    }
}
