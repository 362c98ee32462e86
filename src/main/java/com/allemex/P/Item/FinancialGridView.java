/*
 * Grows to the full height of its rows instead of scrolling inside its parent.
 */
package com.allemex.P.Item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for the industry distribution on the fund detail page, which sits in a ScrollView: it
 * measures all of its rows so the page scrolls instead of the grid.
 */
public class FinancialGridView extends GridView {

	public FinancialGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The width spec passes through unchanged. MAX_VALUE >> 2 fits in the spec's size bits without
	 * touching the mode bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size the spec can hold lets GridView lay out every row.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
