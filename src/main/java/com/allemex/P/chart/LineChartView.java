/*
 * Android view that draws the series list it holds through a LineChart sized to the width and
 * height given at construction.
 */
package com.allemex.P.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.allemex.P.Cache.price.PriceCacheModel;

import java.util.ArrayList;

public class LineChartView extends View{

	private ArrayList<PriceCacheModel> lineList;
	private LineChart chart;
	public LineChartView(Context context,float width,float height,ArrayList<PriceCacheModel> line) {
		super(context);
		chart=new LineChart(new RectF(0, 0, width, height));
		this.lineList=line;
	}
	
	/**
	 * Replaces the series; invalidate schedules a redraw that passes the new list to the chart.
	 */
	public void ResetData(ArrayList<PriceCacheModel> lineList)
	{
		this.lineList=lineList;
		this.invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		chart.DrawInCanvas(canvas, lineList);
	}
}
