/*
 * ListView that ignores its parent's height limit when measuring, so it grows to the total height
 * of its rows.
 */
package com.allemex.P.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for the holder tables on the fund detail page, which sits in a ScrollView: it measures
 * all of its rows so the page scrolls instead of the list.
 */
public class HVListView extends ListView {

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width is measured as usual; only the height spec is replaced.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size the spec can hold lets ListView lay out every row.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
