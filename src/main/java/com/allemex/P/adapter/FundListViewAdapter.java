/*
 * Binds an ArrayList of MFund to list_item_fund rows, each with a fund name, a net worth column,
 * three percentage columns, a selection icon and an alternating background. Callers set the public
 * fields fundIndex, isFiter, isRecommend, selectedArrayList and isShow before the list draws, and
 * selectedArrayList must be non-null because every row checks it. setSortIndex records a change of
 * sort column; getView then highlights the matching column in red, bold 17sp and draws the others
 * in grey 15sp. The selection icon comes from selectedArrayList and, outside recommend mode, from
 * MyProductCache.
 */
package com.allemex.P.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MFund;
import com.allemex.P.R;
import com.allemex.P.utils.ModelHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FundListViewAdapter extends BaseAdapter {

	/**
	 * Even positions are white and odd positions light grey.
	 */
	private static final int BgColor_Even = Color.WHITE;
	private static final int BgColor_Odd = Color.parseColor("#F6F6F6");

	private ArrayList<MFund> productArray = null;
	private LayoutInflater mInflater;
	public int fundIndex;
	public boolean isFiter;
	/**
	 * Starts false and only setSortIndex sets it true; no path in this class sets it back to
	 * false, so once set, every later getView applies the column styling.
	 */
	private boolean needAni = false;
	/**
	 * -1 means no sort column; 0 to 3 pick net worth and then the three yield columns in display
	 * order.
	 */
	public int sortIndex = -1;
	public boolean isRecommend = false;
	public ArrayList<MFund> selectedArrayList;
	public boolean isShow = false;

	public FundListViewAdapter(Context context,
			final ArrayList<MFund> products, boolean isShow) {
		this.isShow = isShow;
		productArray = products;
		// A null list becomes an empty one, so getCount and getItem never see null.
		if (productArray == null)
			productArray = new ArrayList<MFund>();
		mInflater = LayoutInflater.from(context);
	};

	public void setSortIndex(int index) {
		// Only a different index sets needAni and stores the new column; passing the current index
		// does nothing.
		if (index != sortIndex) {
			needAni = true;
			sortIndex = index;
		}
	}

	@Override
	public int getCount() {
		return productArray.size();
	}

	@Override
	public Object getItem(int position) {

		return productArray.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FundModel model = null;
		MFund productModel = productArray.get(position);
		DecimalFormat decFormat = null;

		if (convertView == null) {
			model = new FundModel();

			convertView = mInflater.inflate(R.layout.list_item_fund, null);
			model.ivSelectState = (ImageView) convertView
					.findViewById(R.id.iv_select);
			model.yieldForTenThs = (TextView) convertView
					.findViewById(R.id.tv_col1);
			model.yieldForOneMonth = (TextView) convertView
					.findViewById(R.id.tv_col2);
			model.yieldForThreeMonth = (TextView) convertView
					.findViewById(R.id.tv_col3);
			model.yieldForSixMonth = (TextView) convertView
					.findViewById(R.id.tv_col4);
			model.fundName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			convertView.setTag(model);

		} else {
			model = (FundModel) convertView.getTag();
		}

		// A missing code (null, the literal text "null", empty or whitespace only) shows the name
		// alone.
		if (productModel.code == null
				|| productModel.code.equals("null")
				|| productModel.code.isEmpty()
				|| productModel.code.trim().length() < 1) {
			model.fundName.setText(ModelHelper
					.GetModelData(productModel.fundName));
		} else {
			// fundType must be non-null here. Type "7" shows the name alone, and other types
			// prefix the code, e.g. code 123456 gives "(123456)" followed by the name.
			if (productModel.fundType.equals("7"))
				model.fundName.setText(ModelHelper
						.GetModelData(productModel.fundName));
			else
				model.fundName.setText("(" + productModel.code + ")"
						+ productModel.fundName);
		}

		// Null or empty net worth shows "--"; any other value must parse as a float or parseFloat
		// throws NumberFormatException.
		if (productModel.netWorth == null
				|| productModel.netWorth.equals(""))
			model.yieldForTenThs.setText("--");
		else {
			float netWorth = Float.parseFloat(productModel.netWorth);

			// With isFiter set, type 3 funds show a fixed 1 instead of their value, e.g. "1.2345"
			// prints as "1.0000". fundType must parse as an integer here.
			if (isFiter
					&& Integer.parseInt(productModel.fundType) == 3) {
				netWorth = 1;
			}

			// Always four decimals: 1.5 prints as "1.5000".
			decFormat = new DecimalFormat("#0.0000");
			model.yieldForTenThs
					.setText(decFormat.format(netWorth));
		}
		// && binds tighter than ||, so type "7" always takes this branch and type "3" takes it
		// only when fundIndex is not 2. This branch fills the columns with accumulated net value,
		// one month and three months; the other branch fills them with one, three and six months.
		if (fundIndex != 2 && productModel.fundType.equals("3")
				|| productModel.fundType.equals("7")) {
			model.yieldForOneMonth.setText(ModelHelper
					.GetModelPercentData(productModel.accumulatedNetValue));
			model.yieldForThreeMonth.setText(ModelHelper
					.GetModelPercentData(productModel.oneMonthYield));
			model.yieldForSixMonth.setText(ModelHelper
					.GetModelPercentData(productModel.threeMonthYield));
		} else {
			model.yieldForOneMonth.setText(ModelHelper
					.GetModelPercentData(productModel.oneMonthYield));
			model.yieldForThreeMonth.setText(ModelHelper
					.GetModelPercentData(productModel.threeMonthYield));
			model.yieldForSixMonth.setText(ModelHelper
					.GetModelPercentData(productModel.sixMonthYield));
		}

		// isShow only hides the selection column; the icon below is still chosen.
		model.ivSelectState.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// Recommend mode checks only selectedArrayList, matched through MFund.equals. Otherwise a
		// fund that MyProductCache reports for its code gets the already-selected icon, and any
		// other fund falls back to the selected/unselected check.
		if (this.isRecommend) {
			if (this.selectedArrayList.contains(productModel))
				model.ivSelectState.setImageResource(R.drawable.selectedcell);
			else
				model.ivSelectState.setImageResource(R.drawable.unselectcell);

		} else {
			MyProductCache cache = MyProductCache.getInstance();
			if (!cache.getMyFundState(productModel.code)) {
				if (this.selectedArrayList.contains(productModel))
					model.ivSelectState
							.setImageResource(R.drawable.selectedcell);
				else
					model.ivSelectState
							.setImageResource(R.drawable.unselectcell);
			} else {
				model.ivSelectState
						.setImageResource(R.drawable.alreadyselectcell);
			}
		}
		// Set on every row because a recycled view keeps the background of its previous position.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(BgColor_Even);
		} else {
			convertView.setBackgroundColor(BgColor_Odd);
		}
		if (!needAni) {
			needAni = false;
		} else {
			// Each branch restyles all four columns, so a recycled row keeps no old highlight; a
			// sortIndex outside 0 to 3 leaves the styles as they were.
			if (sortIndex == 0) {
				// 设置第一条件排序字段
				model.yieldForTenThs
						.setTextColor(Color.parseColor("#BB2500"));// 颜色
				model.yieldForTenThs.getPaint().setFakeBoldText(true); // 加粗
				model.yieldForTenThs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);// 大小

				model.yieldForOneMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForOneMonth.getPaint().setFakeBoldText(false);
				model.yieldForOneMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15);

				model.yieldForThreeMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForThreeMonth.getPaint().setFakeBoldText(false);
				model.yieldForThreeMonth
						.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				model.yieldForSixMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForSixMonth.getPaint().setFakeBoldText(false);
				model.yieldForSixMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15);

			} else if (sortIndex == 1) {
				// 设置第一条件排序字段
				model.yieldForOneMonth
						.setTextColor(Color.parseColor("#BB2500"));// 颜色
				model.yieldForOneMonth.getPaint().setFakeBoldText(true); // 加粗
				model.yieldForOneMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						17);// 大小

				model.yieldForTenThs
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForTenThs.getPaint().setFakeBoldText(false);
				model.yieldForTenThs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				model.yieldForThreeMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForThreeMonth.getPaint().setFakeBoldText(false);
				model.yieldForThreeMonth
						.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				model.yieldForSixMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForSixMonth.getPaint().setFakeBoldText(false);
				model.yieldForSixMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15);
			} else if (sortIndex == 2) {
				// 设置第一条件排序字段
				model.yieldForThreeMonth
						.setTextColor(Color.parseColor("#BB2500"));// 颜色
				model.yieldForThreeMonth.getPaint().setFakeBoldText(true); // 加粗
				model.yieldForThreeMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						17);// 大小

				model.yieldForTenThs
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForTenThs.getPaint().setFakeBoldText(false);
				model.yieldForTenThs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				model.yieldForOneMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForOneMonth.getPaint().setFakeBoldText(false);
				model.yieldForOneMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15);

				model.yieldForSixMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForSixMonth.getPaint().setFakeBoldText(false);
				model.yieldForSixMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15);
			} else if (sortIndex == 3) {
				// 设置第一条件排序字段
				model.yieldForSixMonth
						.setTextColor(Color.parseColor("#BB2500"));// 颜色
				model.yieldForSixMonth.getPaint().setFakeBoldText(true); // 加粗
				model.yieldForSixMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						17);// 大小

				model.yieldForTenThs
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForTenThs.getPaint().setFakeBoldText(false);
				model.yieldForTenThs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				model.yieldForThreeMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForThreeMonth.getPaint().setFakeBoldText(false);
				model.yieldForThreeMonth
						.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				model.yieldForOneMonth
						.setTextColor(Color.parseColor("#8C8C8C"));
				model.yieldForOneMonth.getPaint().setFakeBoldText(false);
				model.yieldForOneMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						15);

			}
		}

		return convertView;
	}

	/**
	 * Row holder kept in the view tag; its package-visible fields are set once, when the row is
	 * inflated.
	 */
	public class FundModel {
		ImageView ivSelectState;
		TextView yieldForTenThs;
		TextView yieldForOneMonth;
		TextView yieldForThreeMonth;
		TextView yieldForSixMonth;
		TextView fundName;
	}
}
