/*
 * Shows a RadarChart as a fixed background: the constructor builds it, draws it once into an
 * ARGB_8888 bitmap of the canvas size, wraps it via BitmapHelper and sets it as background. Later
 * changes to the points or view size are not redrawn.
 */
package com.allemex.P.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allemex.P.utils.BitmapHelper;

import java.util.ArrayList;

public class RadarChartView extends View {

	private ArrayList<RadarDataPoint> dataPointList;
	public RadarChartView(Context context,ArrayList<RadarDataPoint> dataPointList,float canvasWidth,float canvasHeight,boolean isTip,String titleUp,String titleDown) {
		super(context);
		this.dataPointList = dataPointList;
		this.width = canvasWidth;
		this.height = canvasHeight;
		this.isTip = isTip;
		this.titleUp = titleUp;
		this.titleDown = titleDown;
		chart = new RadarChart(dataPointList, canvasWidth, canvasHeight,isTip,titleUp, titleDown);
		// Field initialisers run before this body wherever they are declared, so drawable is still
		// null here.
		if(drawable == null){
			Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);  
	        Canvas canvas = new Canvas(bitmap);
	        chart.DrawInCanvas(canvas);
	        drawable = BitmapHelper.BitmapToDrawable(bitmap);
		}
        setBackgroundDrawable(drawable);
	}
	
	private float width = 0;
	private float height = 0;
	private boolean isTip = false;
	private String titleUp = "";
	private String titleDown = "";
	private RadarChart chart = null;
	private Drawable drawable = null;
	
}
