/*
 * Draws a ring chart onto a supplied Canvas: each point's value is a fraction of a full turn, and
 * the slices are laid end to end clockwise from twelve o'clock between an inner and an outer
 * radius. A constructor or InitRadarChart sets the geometry, paints and four corner label
 * positions, and resets every point. DrawInCanvas then fills the slices and records each slice's
 * angles and outer midpoint on its RadarDataPoint. With tips on, it binds points to corners
 * through CalculatePosition and draws leader lines and labels. The two centre titles are drawn
 * last.
 */
package com.allemex.P.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;

public class RadarChart{
	
	private float centerX;
	private float centerY;
	/**
	 * Ring radii in pixels; rIn is rOut minus the ring width passed to InitRadarChart.
	 */
	private float rOut;
	private float rIn;
	
	private String titleUp;//中间标题
	private String titleDown;
	
	private boolean isTip = true;//是否显示字符串数据
	
	private float fontSizeTitle; //字体大小
	private float fontSizeValue;
	private float fontSizeTitleUp;
	private float fontSizeTitleDown;
	

	private Paint paint;//填充用的画笔
	private Paint paint1;//画线用的画笔
	private Canvas canvas;
	private ArrayList<RadarDataPoint> dataPointList;
	
	//指定4个标题框位置(等同于画布大小)
	private Point[] titlePoints;
	/**
	 * Corners of the square around the outer circle, in the same corner order as titlePoints, so
	 * index i of a point's PositionToTitle refers to both.
	 */
	private Point[] bondPoints;
	/**
	 * Pixels by which detour leader lines and the lower titles keep clear of the outer circle.
	 */
	private float outOfBondLength = 10f;
	private Paint paintTitleName;
	private Paint paintTitleValue;
	private Paint paintTitleUp;
	private Paint paintTitleDown;
	
	//4个标题框文字的大小
	private float fontSizeTitleSp = 16f;
	private float fontSizeValueSp = 20f;
	private float fontSizeTitleUpSp = 22f;
	private float fontSizeTitleDownSp = 16f;
	//没有提示时中间标题的大小
	private float fontSizeTitleUpSp2 = 16f;
	private float fontSizeTitleDownSp2 = 12f;
	
	/**
	 * Takes the caller's centre and radii and always turns tips on.
	 */
	public RadarChart(ArrayList<RadarDataPoint> dataPointList,
			float centerX, float centerY, float rOut, float rWidth,float canvasWidth,float canvasHeight,String titleUp,String titleDown) {
		super();
		InitRadarChart(dataPointList, centerX, centerY, rOut, rWidth, canvasWidth, canvasHeight,true,titleUp, titleDown);
	}
	
	/**
	 * With tips the ring is centred: a 900 px wide canvas gives rOut 225, ring width 100, rIn 125.
	 * Without tips the ring sits two thirds across and one third down, leaving room for titles
	 * under it: the same canvas gives centre x 600, rOut 300, ring width 144, rIn 156.
	 */
	public RadarChart(ArrayList<RadarDataPoint> dataPointList,
			float canvasWidth,float canvasHeight,boolean isTip,String titleUp,String titleDown) {
		super();
		float centerX;
		float centerY;
		float rOut;
		float rWidth;
		if(isTip){
			centerX = canvasWidth/2;
			centerY = canvasHeight/2;
			rOut = canvasWidth/4;
			rWidth = canvasWidth/9;
			InitRadarChart(dataPointList, centerX, centerY, rOut, rWidth, canvasWidth, canvasHeight,isTip,titleUp, titleDown);
		}else{
			centerX = canvasWidth/3*2;
			centerY = canvasHeight/3;
			rOut = canvasWidth/3;
			rWidth = canvasWidth/6.25f;
			InitRadarChart(dataPointList, centerX, centerY, rOut, rWidth, canvasWidth, canvasHeight,isTip,titleUp, titleDown);
		}
		
	}
	
	/**
	 * Must run before DrawInCanvas. The sp sizes are turned into pixels through the context held
	 * in CacheManager, so that context has to be set. Per-point state is cleared here, so
	 * CenterPoint stays null until DrawInCanvas fills it.
	 */
	public void InitRadarChart(ArrayList<RadarDataPoint> dataPointList,
			float centerX, float centerY, float rOut, float rWidth,float canvasWidth,float canvasHeight,boolean isTip,String titleUp,String titleDown){
		this.isTip = isTip;
		this.titleUp = titleUp;
		this.titleDown = titleDown;
		fontSizeTitle = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeTitleSp);//字体大小
		fontSizeValue = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeValueSp);
		if(isTip){
			fontSizeTitleUp = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeTitleUpSp);
			fontSizeTitleDown = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeTitleDownSp);
		}else{
			fontSizeTitleUp = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeTitleUpSp2);
			fontSizeTitleDown = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeTitleDownSp2);
		}
		
		paintTitleName = new Paint();
		paintTitleName.setColor(Color.BLACK);
		paintTitleName.setAlpha(80);
		paintTitleName.setStyle(Style.STROKE);
		paintTitleName.setAntiAlias(true);//抗锯齿
		paintTitleName.setTextSize(fontSizeTitle);
		paintTitleValue = new Paint();
		paintTitleValue.setColor(Color.BLACK);
		paintTitleValue.setStyle(Style.STROKE);
		paintTitleValue.setAntiAlias(true);//抗锯齿
		paintTitleValue.setTextSize(fontSizeValue);
		paintTitleUp = new Paint();
		paintTitleUp.setColor(Color.BLACK);
		paintTitleUp.setAlpha(70);
		paintTitleUp.setStyle(Style.STROKE);
		paintTitleUp.setAntiAlias(true);//抗锯齿
		paintTitleUp.setTextSize(fontSizeTitleUp);
		paintTitleDown = new Paint();
		paintTitleDown.setColor(Color.BLACK);
		paintTitleDown.setAlpha(60);
		paintTitleDown.setStyle(Style.STROKE);
		paintTitleDown.setAntiAlias(true);//抗锯齿
		paintTitleDown.setTextSize(fontSizeTitleDown);
		
		// A fixed sample string gives text heights: the value height sets how far the top corners
		// sit below the edge, the name height how far the bottom corners sit above it, so labels
		// drawn above or below those points fit.
		Rect sampleText1 = new Rect(0,0,0,0);
		Rect sampleText2 = new Rect(0,0,0,0);
		paintTitleName.getTextBounds("测试", 0, "测试".length(), sampleText1);
		paintTitleValue.getTextBounds("测试", 0, "测试".length(), sampleText2);
		titlePoints = new Point[4];
		int space = DisplayUtil.sp2px(CacheManager.AppContext, 5);
		titlePoints[0] = new Point(space, sampleText2.height()+space); //左上
		// Right-hand corners have their own insets because labels there end at the corner's x
		// instead of starting at it.
		titlePoints[1] = new Point(canvasWidth - DisplayUtil.sp2px(CacheManager.AppContext, 15), sampleText2.height()+space); //右上
		titlePoints[2] = new Point(canvasWidth - DisplayUtil.sp2px(CacheManager.AppContext, 10), canvasHeight - space - sampleText1.height());//右下
		titlePoints[3] = new Point(space, canvasHeight - space - sampleText1.height()); //左下
		
		//指定框外圆大小
		bondPoints = new Point[4];
		bondPoints[0] = new Point(centerX - rOut, centerY - rOut); //左上
		bondPoints[1] = new Point(centerX + rOut, centerY - rOut); //右上
		bondPoints[2] = new Point(centerX + rOut, centerY + rOut); //右下
		bondPoints[3] = new Point(centerX - rOut, centerY + rOut); //左下
		
		this.rIn = rOut - rWidth;
		this.dataPointList = dataPointList;
				
		this.centerY = centerY;
		this.centerX = centerX;
		this.rOut = rOut;
		
		int dataSize = dataPointList.size();
		RadarDataPoint d;
		for (int i = 0; i < dataSize; i++) {
			d = dataPointList.get(i);
			// Drops angles, midpoint, distances and corner binding left by an earlier chart that
			// used the same point objects.
			d.Clear();
		}
		
		paint = new Paint();
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);//抗锯齿
		
		paint1 = new Paint();
		paint1.setStrokeWidth(3f);
		paint1.setStyle(Style.STROKE);
		paint1.setAntiAlias(true);//抗锯齿
	}
	
	/**
	 * Draws onto the canvas and returns it. The slice loop must come first, since it sets the
	 * CenterPoint that CalculatePosition and GetTitlePath read.
	 */
	public Canvas DrawInCanvas(Canvas canvas){
		this.canvas = canvas;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		float currentStartAngle = 0;
		float currentSweepAngle;
		int dataSize = dataPointList.size();
		RadarDataPoint d;
		Path p;
		
		for (int i = 0; i < dataSize; i++) {
			d = dataPointList.get(i);
			// Values 0.5 then 0.25 give slices 0 to 180 and 180 to 270 degrees, clockwise from the
			// top; values are not rescaled, so a total above 1 wraps over earlier slices.
			currentSweepAngle = 360f * d.PointValue;
			// Only a value of exactly 1 lands here; the sweep is held just short of 360 so the
			// arc's end does not coincide with its start.
			if(currentSweepAngle == 360f){
				//消除重叠
				currentSweepAngle = 359.9999f;
			}
			d.SweepAngle = currentSweepAngle;
			d.StartAngle = currentStartAngle;
			d.CenterPoint = GetArcCenterPoint(currentStartAngle, currentSweepAngle);
			p = GetArcPath(currentStartAngle,currentSweepAngle);
			
			paint.setColor(d.Color);
			canvas.drawPath(p, paint);
			currentStartAngle += currentSweepAngle;
		}
		if(isTip){
			CalculatePosition();
			
			for (int i = 0; i < dataSize; i++) {
				d = dataPointList.get(i);
				if(d.ToTitlePoint == null){
					continue;
				}
				//叠框的大小
				float ml = centerX - rOut - outOfBondLength;
				float mr = centerX + rOut + outOfBondLength;
				p = GetTitlePath(d,ml,mr,centerX,centerY);
				paint1.setColor(d.Color);
				canvas.drawPath(p, paint1);
				float fontX1,fontX2;
				// Right-half labels end at the corner's x, using their measured widths; left-half
				// labels start there.
				if(d.ToTitlePoint.X > centerX){
					Rect sampleText1 = new Rect(0,0,0,0);
					Rect sampleText2 = new Rect(0,0,0,0);
					paintTitleName.getTextBounds(d.TitleName, 0, d.TitleName.length(), sampleText1);
					paintTitleValue.getTextBounds(d.TitleValue, 0, d.TitleValue.length(), sampleText2);
					fontX1 = d.ToTitlePoint.X - sampleText1.width();
					fontX2 = d.ToTitlePoint.X - sampleText2.width();
				}else{
					fontX1 = d.ToTitlePoint.X;
					fontX2 = d.ToTitlePoint.X;
				}
				//字之间的间隔
				float space = 5f;
				// Name below the corner point, value above it, each 5 px away.
				canvas.drawText(d.TitleName,fontX1 , d.ToTitlePoint.Y + fontSizeTitle + space, paintTitleName);
				canvas.drawText(d.TitleValue, fontX2, d.ToTitlePoint.Y - space, paintTitleValue);
				
			}
		}
		// Centre titles are centred by half their measured width: with tips they sit inside the
		// ring around centerY, otherwise stacked under the circle past the detour margin.
		Rect sampleText1 = new Rect(0,0,0,0);
		Rect sampleText2 = new Rect(0,0,0,0);
		paintTitleUp.getTextBounds(titleUp, 0, titleUp.length(), sampleText1);
		paintTitleDown.getTextBounds(titleDown, 0, titleDown.length(), sampleText2);
		if(isTip){
			canvas.drawText(titleUp, centerX-sampleText1.width()/2, centerY, paintTitleUp);
			canvas.drawText(titleDown, centerX-sampleText2.width()/2, centerY+sampleText2.height(), paintTitleDown);
		}else{
			canvas.drawText(titleUp, centerX-sampleText1.width()/2, centerY+rOut+outOfBondLength+sampleText1.height(), paintTitleUp);
			canvas.drawText(titleDown, centerX-sampleText2.width()/2, centerY+rOut+outOfBondLength+sampleText1.height()+sampleText2.height(), paintTitleDown);
		}
		
		return canvas;
	}
	
	/**
	 * Builds one annular slice starting at three o'clock: out along the start edge, clockwise
	 * round the outer circle by the sweep, in to the inner circle, then back along it. Rotating by
	 * start angle minus 90 about the centre puts a start of 0 at twelve o'clock.
	 */
	private Path GetArcPath(float currentStartAngle,float currentSweepAngle){
		RectF rectFOut = new RectF();
		rectFOut.set(centerX - rOut, centerY - rOut, centerX + rOut, centerY + rOut);
		
		RectF rectFIn = new RectF();
		rectFIn.set(centerX - rIn, centerY - rIn, centerX + rIn, centerY + rIn);
		
		Path p = new Path();
		p.moveTo(centerX + rIn, centerY);
		p.lineTo(centerX + rOut, centerY);
		p.arcTo(rectFOut, 0, currentSweepAngle);
		p.lineTo(centerX + rIn * (float)Math.cos(Math.toRadians(currentSweepAngle)), centerY + rIn *(float)Math.sin(Math.toRadians(currentSweepAngle)));
		p.arcTo(rectFIn, currentSweepAngle, -currentSweepAngle);
		// Puts the last point back on the starting inner point so the outline meets itself.
		p.setLastPoint(centerX + rIn, centerY);
		
		Matrix matrix = new Matrix();
		matrix.postRotate(currentStartAngle-90, centerX, centerY);
		p.transform(matrix);
		return p;
	}
	
	/**
	 * Angles run clockwise from the top: start 0 and sweep 90 give 45 degrees, so x is centerX
	 * plus 0.707 rOut and y is centerY minus 0.707 rOut, upper right.
	 */
	private Point GetArcCenterPoint(float startAngle, float sweepAngle){
		double r = Math.toRadians((sweepAngle/2f) + startAngle);
		float x = centerX + rOut * (float)Math.sin(r);
		float y = centerY - rOut * (float)Math.cos(r);
		return new Point(x, y);
	}
	
	//计算每个点到各个标题的距离
	private void CalculatePosition() {
		RadarDataPoint d;
		int dataSize = dataPointList.size();
		//计算每个点到bondPoints中4个点的距离
		for (int i = 0; i < dataSize; i++) {
			d = dataPointList.get(i);
			// PositionToTitle is filled from the slice midpoints, so this needs DrawInCanvas to
			// have run first.
			d.InitPositionToTitle(bondPoints);
		}
		int ps = titlePoints.length;
		ArrayList<Point> apl =	new ArrayList<Point>();
		ArrayList<RadarDataPoint> adl =	new ArrayList<RadarDataPoint>();
		
		//若有4个点会出现在圆最上最下最左最右的特殊情况，特殊处理
		if(dataSize==4){
			boolean isIn=false;
			int goodCount =-1;
			RadarDataPoint specialDataPoint = null;
			for (int i = 0; i < dataSize; i++) {
				d = dataPointList.get(i);
				if(d.PointValue >= 0.75){
					isIn = true;
				}else{
					if(goodCount == 0){
						specialDataPoint = d;
					}
					goodCount++;
				}
			}
			if(isIn){
				adl.add(specialDataPoint);
				//指定该点到bondPoints中哪个点最短(就近)
				float min = Float.MAX_VALUE;
				Point bindTitlePoint = null;
				for (int i = 0; i < ps; i++) {
					if(specialDataPoint.PositionToTitle[i] < min){
						min = specialDataPoint.PositionToTitle[i];
						bindTitlePoint = titlePoints[i];
					}
				}
				specialDataPoint.ToTitlePoint = bindTitlePoint;
				apl.add(bindTitlePoint);
			}
		}

		// Each pass checks every unbound point against every free corner and binds the pair with
		// the smallest PositionToTitle. Passes stop when all points are bound or the four corners
		// are used, so beyond four points the rest keep a null ToTitlePoint.
		for (int j = 0; j < ps; j++) {
			if(adl.size() == dataSize){
				break;
			}
			float min = Float.MAX_VALUE;
			float min2 = Float.MAX_VALUE;
			Point bindTitlePoint = null;
			Point bindTitlePoint2 = null;
			RadarDataPoint minData = null;
			RadarDataPoint minData2 = null;
			for (int i = 0; i < dataSize; i++) {
				d = dataPointList.get(i);
				if(adl.contains(d) || minData == d){
					continue;
				}
				for (int j1 = 0; j1 < ps; j1++) {
					//去除已经绑定点
					if(apl.contains(titlePoints[j1])){
						
					}else{
						// A new minimum demotes the previous best pair to runner-up.
						if(d.PositionToTitle[j1] < min){
							min2 = min;
							bindTitlePoint2 = bindTitlePoint;
							minData2 = minData;
							min = d.PositionToTitle[j1];
							bindTitlePoint = titlePoints[j1];
							minData = d;
						}else if(d.PositionToTitle[j1] == min && minData == d){
							if(adl.size() < dataSize-1){
								if(minData2 != null){
									minData = minData2;
								}
								if(bindTitlePoint2 != null){
									bindTitlePoint = bindTitlePoint2;
								}
								min = min2;
							}
						}
					}
				}
			}
			//多个点距离同一标题框距离相同时，按顺序添加
			
			minData.ToTitlePoint = bindTitlePoint;
			apl.add(bindTitlePoint);
			adl.add(minData);
		}
		
	}
	
	//从数据点到标题的指引线
	private Path GetTitlePath(RadarDataPoint data,float ml,float mr,float centerX,float centerY){
		// Normally the line runs horizontally to the midpoint's x, then vertically to it. When the
		// corner and the point share a side but lie in opposite vertical halves, it first runs out
		// to ml or mr beside the circle, then to the point's height, then in, staying outside the
		// ring.
		Path p = new Path();
		p.moveTo(data.ToTitlePoint.X, data.ToTitlePoint.Y);
		// Matched by identity, since CalculatePosition stores these same Point objects.
		if(data.ToTitlePoint == titlePoints[0]){
			//当提示框在左上，且数据点在左下象限时，需要拐两次弯
			if(data.CenterPoint.X <= centerX && data.CenterPoint.Y >= centerY){
				p.lineTo(ml, data.ToTitlePoint.Y);
				p.lineTo(ml, data.CenterPoint.Y);
			}else{
				p.lineTo(data.CenterPoint.X, data.ToTitlePoint.Y);
			}
		}else if(data.ToTitlePoint == titlePoints[1]){
			//当提示框在右上，且数据点在右下象限时，需要拐两次弯
			if(data.CenterPoint.X >= centerX && data.CenterPoint.Y >= centerY){
				p.lineTo(mr, data.ToTitlePoint.Y);
				p.lineTo(mr, data.CenterPoint.Y);
			}else{
				p.lineTo(data.CenterPoint.X, data.ToTitlePoint.Y);
			}
		}else if(data.ToTitlePoint == titlePoints[2]){
			//当提示框在右下，且数据点在右上象限时，需要拐两次弯
			if(data.CenterPoint.X >= centerX && data.CenterPoint.Y <= centerY){
				p.lineTo(mr, data.ToTitlePoint.Y);
				p.lineTo(mr, data.CenterPoint.Y);
			}else{
				p.lineTo(data.CenterPoint.X, data.ToTitlePoint.Y);
			}
		}else if(data.ToTitlePoint == titlePoints[3]){
			//当提示框在左下，且数据点在左上象限时，需要拐两次弯
			if(data.CenterPoint.X <= centerX && data.CenterPoint.Y <= centerY){
				p.lineTo(ml, data.ToTitlePoint.Y);
				p.lineTo(ml, data.CenterPoint.Y);
			}else{
				p.lineTo(data.CenterPoint.X, data.ToTitlePoint.Y);
			}
		}
		p.lineTo(data.CenterPoint.X, data.CenterPoint.Y);
		p.setLastPoint(data.CenterPoint.X, data.CenterPoint.Y);
		return p;
	}
}
