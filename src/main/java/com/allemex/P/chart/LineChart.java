/*
 * Draws one or more price-rate series as polylines on an Android Canvas inside the rectangle given
 * at construction. DrawInCanvas first calls CalculateData, which turns each item's timestamp into
 * a day number, finds the X and Y ranges over all series, rounds the Y range to tick steps with
 * CalculateTickInfo, and sizes the label margins to get the plot area. DrawAxis and GetLinePath
 * then read those fields to draw axes, dashed grid lines, labels and each series. The fields carry
 * state between these steps, so CalculateData must run before each redraw.
 */
package com.allemex.P.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.price.PriceCacheModel;
import com.allemex.P.Cache.price.PriceItemCacheModel;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class LineChart {

	/**
	 * Rebuilt on every CalculateData as areaParent minus the left label margin and the bottom
	 * label margin.
	 */
	private RectF area;// 绘图区域
	private int XGridLineCount=5;
	private int YGridLineCount = 5;
	private float marginLeftAxisTextSp = 10;// 左坐标文字间距(sp)
	private float marginLeftAxisText;
	private float marginBottomAxisTextsp = 10;// 下坐标文字间距(sp)
	private float marginBottomAxisText;

	private float marginLeftAxis;// 左坐标区域宽度
	private float marginBottomAxis;// 下坐标区域高度

	private float marginGroup = 10;

	private float fontSizeXSp = 8;// X轴标签大小
	private float fontSizeX;
	private float fontSizeYSp = 10;// Y轴标签大小
	private float fontSizeY;

	private Paint paintX;// X轴画笔
	private Paint paintY;// Y轴画笔
	/**
	 * The pattern set in the constructor shows rates as percentages with at most one decimal, e.g.
	 * 0.125 becomes 12.5%.
	 */
	private DecimalFormat df = new DecimalFormat();
	
	private int maxX;// X最大值(天数)
	private int minX;// X最小值(天数)
	private int xInterval;			// X轴的间隔
	private int maxXLength;// 所有系列X数组最大长度
	/**
	 * Number of X labels and grid columns: the smaller of XGridLineCount and maxXLength.
	 */
	private int maxXTextLength;

	private float maxY;// y最大值
	private float minY;// y最小值
	private float yInterval;			// Y轴的间隔
	private int maxYLength;			// Y轴上刻度的个数
	private RectF areaParent;
	
	/**
	 * The passed RectF is moved 5 px right in place and kept, so the caller's object is changed
	 * too.
	 */
	public LineChart(RectF rectf) {
		this.df.applyPattern("0.#%");
		rectf.left += 5;
		this.areaParent = rectf;
	}

	public Canvas DrawInCanvas(Canvas canvas, ArrayList<PriceCacheModel> lineList) {
		if (lineList != null && lineList.size() > 0) {
			// Must run first, because DrawAxis and GetLinePath read the ranges, fonts and area it
			// sets.
			this.CalculateData(lineList);// 计算主要属性
			canvas = this.DrawAxis(canvas);

			int lineCount = lineList.size();
			for (int i = 0; i < lineCount; i++) {
				PriceCacheModel lineModel = lineList.get(i);
				if (lineModel == null || lineModel.ProductPriceList() == null
						|| lineModel.ProductPriceList().isEmpty())
					continue;

				// 绘制canvas
				Path path = this.GetLinePath(canvas, lineModel);

				Paint linPaint = new Paint();
				linPaint.setColor(lineModel.Color);
				linPaint.setStyle(Paint.Style.STROKE);
				linPaint.setStrokeWidth(3);
				linPaint.setAntiAlias(true);

				canvas.drawPath(path, linPaint);
			}
			return canvas;
		}
		return canvas;
	}

	private void CalculateData(ArrayList<PriceCacheModel> lineList) {

		fontSizeX = DisplayUtil
				.sp2px(CacheManager.AppContext, fontSizeXSp);
		fontSizeY = DisplayUtil
				.sp2px(CacheManager.AppContext, fontSizeYSp);
		marginLeftAxisText = DisplayUtil.sp2px(CacheManager.AppContext, marginLeftAxisTextSp);
		marginBottomAxisText = DisplayUtil.sp2px(CacheManager.AppContext, marginBottomAxisTextsp);
		
		paintX = new Paint();
		paintX.setColor(Color.parseColor("#999999"));
		paintX.setStyle(Paint.Style.STROKE);
		paintX.setAntiAlias(true);
		paintX.setTextSize(fontSizeX);

		paintY = new Paint();
		paintY.setColor(Color.parseColor("#999999"));
		paintY.setStyle(Paint.Style.STROKE);
		paintY.setAntiAlias(true);
		paintY.setTextSize(fontSizeY);
		
		// Seeded with the opposite extremes so that the first item replaces each of them.
		maxX = Integer.MIN_VALUE;
		minX = Integer.MAX_VALUE;
		maxXLength = Integer.MIN_VALUE;
		maxY = -Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		int lineCount = lineList.size();
		for(int j=0;j<lineCount;j++)
		{
			PriceCacheModel PriceModel=lineList.get(j);
			// Null series are skipped, but an empty list still counts, with a length of 0, towards
			// maxXLength.
			if (PriceModel == null || PriceModel.ProductPriceList() == null)
				continue;
			int PriceCount=PriceModel.ProductPriceList().size();
			maxXLength=Math.max(maxXLength,PriceCount );
			for(int i=0;i<PriceCount;i++)
			{
				PriceItemCacheModel model=PriceModel.ProductPriceList().get(i);
				try {
					// 按东八区换算为天数
					model.XValue = (int) ((model.DateTime.getTime() + 8*60*60*1000) / (24*60*60*1000));
				} catch (Exception e) {
					model.XValue=0;
					FoundationalTools.markException(e);
				}
				maxX = Math.max(model.XValue, maxX);
				minX = Math.min(model.XValue, minX);
				minY = Math.min((float)model.ProductRate, minY);
				maxY = Math.max((float)model.ProductRate, maxY);

			}
		}

		// The rounded tick range replaces the raw minY and maxY, so the labels and the plotted
		// points both use it.
		TickInfo tickInfo = this.CalculateTickInfo(minY, maxY,
				this.YGridLineCount, true);
		minY = (float)tickInfo.Min;
		maxY = (float)tickInfo.Max;
		this.maxYLength = tickInfo.Count;
		yInterval = (float)tickInfo.Interval;
		
		maxXTextLength=Math.min(XGridLineCount, maxXLength);
		// The step is rounded up, so a 12-day span over 5 labels steps 3 days.
		xInterval=(int)Math.ceil((maxX-minX)/(double)maxXTextLength);

		// The margin is sized from the longer of the two extreme labels plus two extra characters
		// of slack, then the text gap is added.
		String strMax = this.df.format(maxY);
		String strMin = this.df.format(minY);
		Rect textRect = new Rect(0, 0, 0, 0);
		if (strMin.length() > strMax.length()) {
			strMax = strMin;
		}
		
		strMax += "00";
		paintY.getTextBounds(strMax, 0, strMax.length(), textRect);
		this.marginLeftAxis =  textRect.width()+ marginLeftAxisText;

		textRect.setEmpty();
		// This sample date string is only measured, to set the height of the bottom label band.
		String date="2013-01-01";
		paintX.getTextBounds(date, 0, date.length(), textRect);
		this.marginBottomAxis = textRect.height() + marginBottomAxisText;

		// A copy keeps areaParent unchanged, so margins are never subtracted twice across redraws.
		this.area = new RectF(areaParent);
		this.area.left += marginLeftAxis;
		this.area.bottom -= marginBottomAxis;
	}

	private Canvas DrawAxis(Canvas canvas) {

		Path pathAxis = new Path();
		pathAxis.moveTo(area.left, area.top);
		pathAxis.lineTo(area.left, area.bottom);
		pathAxis.lineTo(area.right, area.bottom);

		Paint paintAxis = new Paint();
		paintAxis.setColor(Color.rgb(100, 100, 100));
		paintAxis.setStyle(Paint.Style.STROKE);
		paintAxis.setAntiAlias(true);
		canvas.drawPath(pathAxis, paintAxis);

		Paint paintArea = new Paint();
		paintArea.setColor(Color.rgb(200, 200, 200));
		paintArea.setStyle(Paint.Style.STROKE);
		paintArea.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 },
				1));
		paintArea.setAntiAlias(true);

		float startAxis = area.left;
		// Columns have equal width and each label sits on a column's left edge; with width 500 and
		// 5 labels they fall at 0, 100, …, 400 px from the left edge.
		float intervalAxis = area.width() / maxXTextLength;

		// Label i shows day minX + i * xInterval.
		int xValue = minX;
		for (int i = 0; i < maxXTextLength; i++) {
			if (i != 0) {
				startAxis += intervalAxis;
				canvas.drawLine(startAxis, area.top, startAxis, area.bottom,paintArea);
			}
			// The long literal keeps the day-to-milliseconds product in long arithmetic.
			String xstr =DateFormatUtils.getFormatString("yy/MM/dd",new Date(xValue*24*60*60*1000L));

			// Rect类的作用相当于封装结构，
			// 封装了一些点坐标int top,int left,int right,int bottom。
			Rect textRect = new Rect(0, 0, 0, 0);
			paintX.getTextBounds(xstr, 0, xstr.length(), textRect);
			// Shifting left by half the text width centres the label on its grid line.
			float move = textRect.width() / 2.0f;
			float x=startAxis - move;
			canvas.drawText(xstr,x, area.bottom + marginBottomAxisText,
					paintX);
			
			xValue+=xInterval;
		}

		float startAxisy = area.bottom;
		// Row i is labelled minY + i * yInterval at i row heights above the bottom; the first row
		// lies on the axis, so no grid line is drawn for it.
		float intervalAxisy = area.height() / maxYLength;
		float yvalue = minY;
		for (int i = 0; i < maxYLength; i++) {
			if (i != 0) {
				startAxisy -= intervalAxisy;
				canvas.drawLine(area.left, startAxisy, area.right, startAxisy,paintArea);
			}
			String ystr = this.df.format(yvalue);
			Rect textRect = new Rect(0, 0, 0, 0);
			paintY.getTextBounds(ystr, 0, ystr.length(), textRect);
			// Right-aligns the label so that it ends marginLeftAxisText before marginLeftAxis.
			float y=marginLeftAxis - textRect.width() - marginLeftAxisText;
			canvas.drawText(ystr,y ,startAxisy, paintY);
			
			yvalue +=yInterval;
		}

		return canvas;
	}

	/**
	 * x grows with the day offset from minX across the full width, and y rises from the bottom
	 * with the rate above minY; with days 100 to 110 on 500 px, day 104 lands 200 px in, and with
	 * rates 0 to 0.2 on 400 px, a rate of 0.05 lands 100 px up.
	 */
	private Path GetLinePath(Canvas canvas, PriceCacheModel lineModel) {
		int count =lineModel.ProductPriceList().size();
		Path path = new Path();
		if(count<2)
		{
			// DrawInCanvas skips empty lists, so item 0 exists here; the path only moves to a
			// point and has no segment.
			path.moveTo(area.width()/2.0f,(float)lineModel.ProductPriceList().get(0).ProductRate);
		}
		else
		{	
			float xInterVal=area.width()/(maxX-minX);
			float yInterVal=area.height()/(maxY-minY);
			for (int i = 0; i < count ; i++) {				
				PriceItemCacheModel model= lineModel.ProductPriceList().get(i);
				float x = area.left + (model.XValue-minX) * xInterVal;
				if (i == 0) {
					path.moveTo(x, area.bottom - ((float)model.ProductRate - minY) * yInterVal);
				} else {
					path.lineTo(x, area.bottom - ((float)model.ProductRate - minY) * yInterVal);
				}
			}
		}
		return path;
	}

	/**
	 * Traced for min 0.03, max 0.17, objCount 5 with expansion: the range widens to about
	 * 0.0286..0.1714, the base interval is 0.1, lineCnt is 2, and the interval becomes 2 * 0.1 / 5
	 * = 0.04, giving Min 0, Max 0.2 and Count 5.
	 */
	public static TickInfo CalculateTickInfo(double min, double max,
			int objCount, boolean isExpandValue) {
		if (min == max) {
			if (min == 0) {
				min = -1;
				max = 1;
			} else {// 扩展为相近的数据
				min = min - (min / 100);
				max = max - (max / 100);
			}

		} else if (isExpandValue) {
			min = min - ((max - min) / 100);
			// This line uses the min already widened on the line above.
			max = max + ((max - min) / 100);
		}

		// minimum different value
		double interval = getInterval(min, max);// 间隔

		// calculate min and max
		double roundMin = 0;
		double roundMax = 0;
		// Number of base intervals needed to span the range.
		int lineCnt = (int) Math.ceil((max - min) / interval);
		if (lineCnt == 0)
			lineCnt = 1; // avoid divide by zero case

		// check objCount, round to power of 2.
		if (objCount != 0) {
			
			// The smallest power of two that is at least objCount; for 5 that is 8, against a
			// multiple of five of 5, and the smaller of the two is used.
			double objCount2 =  Math.pow(2, Math.ceil(Math.log(objCount) / Math.log(2)));
			// Method restrict ticks' count to the multiple of five.
			double objCount5 = 5 * Math.ceil(objCount/ 5.0);
			int objCountValid=objCount2 < objCount5 ? (int) objCount2 : (int) objCount5;
			// Rescales so that the span of lineCnt base intervals is split into objCountValid
			// steps.
			interval = (lineCnt * interval) / objCountValid;
		}

		// avoid too less y-tick in the axis.
		if (objCount == 0 && lineCnt <= 2) {
			interval = interval / 2.0;
		} else if (lineCnt >= 6) {
			// Once objCount is non-zero, only the doubling branch can apply, and only when lineCnt
			// is 6 or more.
			interval = interval * 2.0;
		}
		TickInfo info = new TickInfo();
		// Rounds outward to whole multiples of the interval, so the range still covers min and
		// max.
		roundMin = Math.floor(min / interval) * interval;
		roundMax = Math.ceil(max / interval) * interval;
		info.Min = roundMin;
		info.Max = roundMax;
		// Math.round absorbs floating-point error in the division.
		info.Count = (int) Math.round((roundMax - roundMin) / interval);
		info.Interval = interval;
		return info;
	}

	/**
	 * Returns the largest power of ten not above the span, e.g. 0.1 for a span of 0.14 and 10 for
	 * 37; when both ends are equal and non-zero, min itself is used in place of the span.
	 */
	private static double getInterval(double min, double max) {
		double interval = 1.0;
		if (min == max) {
			if (min == 0) {
				interval = 1.0d;
			} else {
				interval = Math.pow(10, Math.floor(Math.log10(min)));// 返回不大于一个浮点数变量的最大整数。
			}
		} else
			interval = Math.pow(10, Math.floor(Math.log10(max - min)));// 返回不大于一个浮点数变量的最大整数。
		return interval;
	}
}
