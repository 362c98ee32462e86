/*
 * Static helpers that mark one column of a list row as the active sort column. The chosen TextView
 * gets colour #BB2500, fake bold and 17sp, and the others get #8C8C8C, normal weight and 15sp. The
 * product variant styles three columns and the fund variant four, each taking a zero-based column
 * index as tag.
 */
package com.allemex.P.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

public class ListViewCellHelper {
	// normal
	public static void setProductCellStyle(TextView tv1, TextView tv2,TextView tv3, int tag) {
			// Each branch restyles all three views; a tag outside 0 to 2 changes nothing, so the
			// views keep their previous style.
			if (tag == 0) {
				tv1.setTextColor(Color.parseColor("#BB2500"));
				tv1.getPaint().setFakeBoldText(true);// 加粗
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小
 
				tv2.setTextColor(Color.parseColor("#8C8C8C"));
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv2.getPaint().setFakeBoldText(false);
				
				tv3.setTextColor(Color.parseColor("#8C8C8C"));
				tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv3.getPaint().setFakeBoldText(false);

			} else if (tag == 1) {
				tv2.setTextColor(Color.parseColor("#BB2500"));
				tv2.getPaint().setFakeBoldText(true);// 加粗
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小

				tv1.setTextColor(Color.parseColor("#8C8C8C"));
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv1.getPaint().setFakeBoldText(false);
				
				tv3.setTextColor(Color.parseColor("#8C8C8C"));
				tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv3.getPaint().setFakeBoldText(false);

			} else if (tag == 2) {
				tv3.setTextColor(Color.parseColor("#BB2500"));
				tv3.getPaint().setFakeBoldText(true);// 加粗
				tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小

				tv1.setTextColor(Color.parseColor("#8C8C8C"));
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv1.getPaint().setFakeBoldText(false);
				
				tv2.setTextColor(Color.parseColor("#8C8C8C"));
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv2.getPaint().setFakeBoldText(false);
			}
	}
	// fund
	public static void setFundCellStyle(TextView tv1, TextView tv2, TextView tv3,TextView tv4, int tag) {
		// All four views are reset to the plain style first, so each branch only needs to set the
		// highlight. A tag outside 0 to 3 leaves every column plain, whereas setProductCellStyle
		// leaves its views untouched in that case.
		tv2.setTextColor(Color.parseColor("#8C8C8C"));
		tv2.getPaint().setFakeBoldText(false);// 粗体
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);// 大小
 
		tv1.setTextColor(Color.parseColor("#8C8C8C"));
		tv1.getPaint().setFakeBoldText(false);// 粗体
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);// 大小
 
		tv3.setTextColor(Color.parseColor("#8C8C8C"));
		tv3.getPaint().setFakeBoldText(false);// 粗体
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);// 大小
 
		tv4.setTextColor(Color.parseColor("#8C8C8C"));
		tv4.getPaint().setFakeBoldText(false);// 粗体
		tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);// 大小
 
		// For example, tag 2 highlights tv3 after the reset and leaves tv1, tv2 and tv4 plain.
		if (tag == 0) {
			tv1.setTextColor(Color.parseColor("#BB2500"));
			tv1.getPaint().setFakeBoldText(true);// 加粗
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小
		} else if (tag == 1) {
			tv2.setTextColor(Color.parseColor("#BB2500"));
			tv2.getPaint().setFakeBoldText(true);// 加粗
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小
		} else if (tag == 2) {
			tv3.setTextColor(Color.parseColor("#BB2500"));
			tv3.getPaint().setFakeBoldText(true);// 加粗
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小
		} else if (tag == 3) {
			tv4.setTextColor(Color.parseColor("#BB2500"));
			tv4.getPaint().setFakeBoldText(true);// 加粗
			tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小
		}
	}
}
