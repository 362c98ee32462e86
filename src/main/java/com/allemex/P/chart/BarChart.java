/*
 * Draws a combined bar-and-line chart into a fixed rectangle on a Canvas. DrawInCanvas runs
 * CalculateData first: it sorts the groups by XValue, converts sp sizes to pixels, scans every bar
 * and line value for the range, gets ticks from LineChart.CalculateTickInfo, and sets the left and
 * bottom margins that every later step reads. Then the axes and dashed grid, the bars, the
 * polyline through each group's line point and finally the axis labels are painted, so labels sit
 * on top. All layout splits the width right of the left margin into equal slots, one per group.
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
import com.allemex.P.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BarChart {
    /**
     * Gap in sp between the y labels and the axis; its pixel value goes into marginLeftAxisText.
     */
    private float marginLeftAxisTextSp = 10;
    private float marginLeftAxisText;
    private float marginBottomAxisTextsp = 20;
    private float marginBottomAxisText;
    /**
     * Left and bottom plot offsets in pixels, derived from label sizes in CalculateData.
     */
    private float marginLeftAxis;
    private float marginBottomAxis;
    /**
     * Padding in pixels on each side inside a group slot before its bars.
     */
    private float marginGroup = 10;
    /**
     * Width cap for one bar, in the same pixel units as area.
     */
    private static final float MAX_BAR_ITEM_WIDTH = 200L;
    private float fontSizeXSp = 12;
    private float fontSizeYSp = 14;
    private float fontSizeX;
    private float fontSizeY;
    /**
     * Requested tick count for the tick calculation; the count actually used comes back into
     * maxYLength.
     */
    private int YGridLineCount = 5;
    private float minY;
    private float maxY;
    private float minYAxia;
    private float maxYAxia;
    private int maxXLength;
    private int maxYLength;
    /**
     * Value step between successive y labels.
     */
    private float yInterval;

    private RectF area;
    /**
     * Grouped thousands with up to two decimals, e.g. 12345.678 becomes 12,345.68 where the locale
     * groups with commas.
     */
    private DecimalFormat df = new DecimalFormat();

    public BarChart(RectF rect) {
        df.applyPattern("#,###.##");
        area = rect;
    }

    public Canvas DrawInCanvas(Canvas c, ArrayList<BarChartGroupData> list) {

        int lineLength = list.size();
        // An empty list draws nothing and returns the canvas as given.
        if (lineLength > 0) {
            CalculateData(list);
            c = DrawAxis(c);
            c = DrawBar(c, list);

            Path linePath = GetLinePath(list);
            Paint yellowPaint = new Paint();
            // The line colour comes from the first group after sorting.
            yellowPaint.setColor(list.get(0).LineColor);
            yellowPaint.setStyle(Paint.Style.STROKE);
            yellowPaint.setStrokeWidth(3f);

            yellowPaint.setAntiAlias(true);

            c.drawPath(linePath, yellowPaint);
            c = DrawText(c, list);
        }
        return c;
    }

    private void CalculateData(ArrayList<BarChartGroupData> list) {
        // Sorts the caller's list in place, so group order changes for the caller too.
        Collections.sort(list, new Comparator<BarChartGroupData>() {
            @Override
            public int compare(BarChartGroupData lhs,
                               BarChartGroupData rhs) {
                return Float.compare(lhs.XValue, rhs.XValue);
            }
        });

        // Converts sp to pixels through the app-wide context held in CacheManager.
        fontSizeX = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeXSp);
        fontSizeY = DisplayUtil.sp2px(CacheManager.AppContext, fontSizeYSp);
        marginLeftAxisText = DisplayUtil.sp2px(CacheManager.AppContext, marginLeftAxisTextSp);
        marginBottomAxisText = DisplayUtil.sp2px(CacheManager.AppContext, marginBottomAxisTextsp);

        maxXLength = list.size();
        maxY = Float.MIN_VALUE;
        minY = Float.MAX_VALUE;
        int groupLength = list.size();
        // The range spans both bar and line values so the line shares the bars' scale.
        for (int i = 0; i < groupLength; i++) {
            BarChartGroupData data = list.get(i);
            int barlength = data.BarData.size();
            for (int j = 0; j < barlength; j++) {
                BarDataPoint barData = data.BarData.get(j);
                minY = Math.min(barData.YValue, minY);
                maxY = Math.max(barData.YValue, maxY);
            }
            if (data.LineData != null) {
                minY = Math.min(data.LineData.YValue, minY);
                maxY = Math.max(data.LineData.YValue, maxY);
            }
        }
        TickInfo yInfo = LineChart.CalculateTickInfo(minY, maxY, YGridLineCount,
                true);
        minY = (float) yInfo.Min;
        // A negative minimum is raised to 0, so bars and the line are measured from 0.
        if (minY < 0) {
            minY = 0.0f;
        }
        maxY = (float) yInfo.Max;
        maxYLength = yInfo.Count;
        yInterval = (float) yInfo.Interval;

        // Label step is the maximum split evenly over the tick count, e.g. max 500 with 5 ticks
        // gives 100.
        yInterval = maxY / maxYLength;
        // The left margin fits the formatted maximum at the y font plus the text gap; the bottom
        // margin uses that same text's height at the x font.
        String maxYString = df.format(maxY);
        Paint fontPaint = new Paint();
        fontPaint.setTextSize(fontSizeY);
        Rect rect = new Rect(0, 0, 0, 0);
        fontPaint.getTextBounds(maxYString, 0, maxYString.length(), rect);
        marginLeftAxis = rect.width() + marginLeftAxisText;

        fontPaint.setTextSize(fontSizeX);
        fontPaint.getTextBounds(maxYString, 0, maxYString.length(), rect);
        marginBottomAxis = rect.height() + marginBottomAxisText;
    }

    private Canvas DrawAxis(Canvas c) {
        Path linePath = new Path();
        linePath.moveTo(area.left + marginLeftAxis, area.top);
        linePath.lineTo(area.left + marginLeftAxis, area.bottom
                - marginBottomAxis);
        linePath.lineTo(area.right, area.bottom - marginBottomAxis);

        Paint paint = new Paint();
        paint.setColor(Color.rgb(100, 100, 100));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        c.drawPath(linePath, paint);

        paint = new Paint();
        paint.setColor(Color.rgb(200, 200, 200));
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(
                new float[]{5, 5, 5, 5}, 1));
        paint.setAntiAlias(true);
        float y = area.bottom - marginBottomAxis;
        // Plot height is split into maxYLength bands and maxYLength-1 dashed lines are drawn
        // upward from the x axis, e.g. 5 bands give 4 lines and the top edge gets none.
        float yItemHeight = (area.height() - marginBottomAxis) / maxYLength;
        for (int i = 0; i < maxYLength - 1; i++) {
            y -= yItemHeight;

            c.drawLine(area.left + marginLeftAxis, y, area.right, y, paint);
        }
        return c;
    }

    private Canvas DrawText(Canvas c, ArrayList<BarChartGroupData> list) {
        Paint axisXPaint = new Paint();
        axisXPaint.setColor(Color.BLACK);
        axisXPaint.setStyle(Paint.Style.STROKE);
        axisXPaint.setAntiAlias(true);
        axisXPaint.setTextSize(fontSizeX);

        Paint axisYPaint = new Paint();
        axisYPaint.setColor(Color.BLACK);
        axisYPaint.setStyle(Paint.Style.STROKE);
        axisYPaint.setAntiAlias(true);
        axisYPaint.setTextSize(fontSizeY);

        // Dropping the baseline by half the font size roughly centres each label on its grid line.
        float tempY = area.bottom - marginBottomAxis + fontSizeY / 2;
        float yItemHeight = (area.height() - marginBottomAxis) / maxYLength;
        float yPointText = 0;
        Rect textRect = new Rect(0, 0, 0, 0);
        // Labels run 0, yInterval, 2*yInterval and so on for maxYLength values, e.g. 0 to 400 for
        // max 500 and 5 ticks, right-aligned half a text gap left of the axis.
        for (int i = 0; i < maxYLength; i++) {
            String yString = df.format(yPointText);
            yPointText += yInterval;
            axisYPaint.getTextBounds(yString, 0, yString.length(), textRect);
            if (textRect != null)
                c.drawText(yString, marginLeftAxis - textRect.width()
                        - marginLeftAxisText / 2, tempY, axisYPaint);
            tempY -= yItemHeight;
        }

        // 分组文字
        int groupLength = list.size();
        float tempX = marginLeftAxis;
        float tempXBottom = area.bottom - marginBottomAxis
                + fontSizeX;
        // Each group name is centred in its equal slot, its baseline one x font size below the
        // axis.
        float tempXWidth = (area.width() - marginLeftAxis)
                / groupLength;
        for (int i = 0; i < groupLength; i++) {
            BarChartGroupData group = list.get(i);
            axisXPaint.getTextBounds(group.GroupName, 0,
                    group.GroupName.length(), textRect);
            if (textRect != null)
                c.drawText(group.GroupName, tempXWidth / 2
                        - textRect.width() / 2 + tempX, tempXBottom, axisXPaint);

            tempX += tempXWidth;
        }
        return c;
    }

    private Canvas DrawBar(Canvas c, ArrayList<BarChartGroupData> list) {
        int groupLength = list.size();
        float itemWidth = (area.width() - marginLeftAxis)
                / groupLength;// 每个分组宽度
        // Pixels per value unit; a bar of value v rises (v - minY) * yRateValue from the axis.
        float yRateValue = (area.height() - marginBottomAxis)
                / (maxY - minY);// 每个值的高度

        float x = area.left + marginLeftAxis;
        float yBottom = area.bottom - marginBottomAxis;
        for (int i = 0; i < groupLength; i++) {
            BarChartGroupData group = list.get(i);
            ArrayList<BarDataPoint> barList = group.BarData;
            int length = barList.size();
            if (barList != null && length > 0) {
                // Bars in a group share the slot minus both paddings, e.g. a 300 px slot with 2
                // bars gives 140 px each.
                float barlength = (itemWidth - marginGroup - marginGroup)
                        / length;
                float barX = x + marginGroup;
                float barItemWidth = barlength;
                // Wide bars are capped and their start shifted right by the excess: a 300 px slot
                // with one bar gives 280, so barX moves 80 px right and the bar is 200 wide.
                if (barItemWidth > MAX_BAR_ITEM_WIDTH) {
                    barX += barItemWidth - MAX_BAR_ITEM_WIDTH;
                    barItemWidth = MAX_BAR_ITEM_WIDTH;
                }

                for (int j = 0; j < length; j++) {
                    BarDataPoint point = barList.get(j);
                    RectF barRect = new RectF(barX, yBottom
                            - (point.YValue - minY) * yRateValue, barX
                            + barItemWidth, yBottom);

                    Paint barPaint = new Paint();
                    barPaint.setColor(point.Color);
                    barPaint.setStyle(Paint.Style.FILL);
                    barPaint.setAntiAlias(true);
                    c.drawRect(barRect, barPaint);
                    // Bars in a group sit side by side with no gap between them.
                    barX += barItemWidth;
                }
            }
            x += itemWidth;
        }
        return c;
    }

    private Path GetLinePath(ArrayList<BarChartGroupData> list) {
        int groupLength = list.size();
        Path linePath = new Path();
        // With one group the point sits at the plot's horizontal centre; moveTo plus lineTo to the
        // same spot makes a zero-length path.
        if (groupLength < 2) {
            LineDataPoint lData = list.get(0).LineData;
            if (lData != null) {
                float yRateValue = (area.height() - marginBottomAxis)
                        / (maxY - minY);
                float x = area.left + marginLeftAxis
                        + (area.width() - marginLeftAxis) / 2;
                float y = area.bottom - marginBottomAxis
                        - (lData.YValue - minY) * yRateValue;
                linePath.moveTo(x, y);
                linePath.lineTo(x, y);
            }
        } else {
            // Half a slot: points sit at slot centres, starting half a slot in and stepping a full
            // slot each group.
            float itemWidth = (area.width() - marginLeftAxis)
                    / groupLength / 2;// 每个x的横坐标
            float yRateValue = (area.height() - marginBottomAxis)
                    / (maxY - minY);// 每个值的高度

            float x = area.left + marginLeftAxis + itemWidth;// 开始值的横坐标
            for (int i = 0; i < groupLength; i++) {
                BarChartGroupData group = list.get(i);
                LineDataPoint lData = group.LineData;

                if (lData != null) {
                    // The path starts at the first group and later groups are joined by straight
                    // segments.
                    if (i == 0) {
                        linePath.moveTo(x, area.bottom - marginBottomAxis
                                - (lData.YValue - minY) * yRateValue);
                    } else {
                        linePath.lineTo(x, area.bottom - marginBottomAxis
                                - (lData.YValue - minY) * yRateValue);
                    }
                }
                x += itemWidth * 2;
            }
        }
        return linePath;
    }
}
