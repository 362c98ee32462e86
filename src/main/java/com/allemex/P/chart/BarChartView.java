/*
 * A View that owns a BarChart sized to the given width less 5 pixels and the given height, and
 * paints the group list through it on every draw call.
 */
package com.allemex.P.chart;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

public class BarChartView extends View {
    private Activity activity;
    private BarChart chart;
    private boolean isReDraw = false;
    private ArrayList<BarChartGroupData> barList;

    public BarChartView(Activity a, float width, float height,
                        ArrayList<BarChartGroupData> lineList) {
        super(a);

        this.activity = a;
        chart = new BarChart(new RectF(0, 0, width - 5, height));
        this.barList = lineList;
    }

    @Override
    public void draw(Canvas c) {
        // The chart sorts barList in place on each draw.
        c = chart.DrawInCanvas(c, barList);

    }

}
