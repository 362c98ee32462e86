/*
 * Shows saved funds as rows with a name, a net-value column and three figure columns, plus a
 * selection icon for edit mode. getView reuses a row's FundModel holder unless that holder is
 * flagged needInflate. It then fills the name, value and columns according to fundType and the
 * public fundIndex, shows or hides the icon using IsShow and each fund's isSelected, and
 * alternates the background colour by position.
 */
package com.allemex.P.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Model.MFund;
import com.allemex.P.R;
import com.allemex.P.utils.ModelHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 收藏产品Adapter
 *
 */
public class CollectsFundListViewAdapter extends BaseAdapter {
    private static final int BgColor_Odd = Color.parseColor("#F6F6F6");
    private static final int BgColor_Even = Color.parseColor("#FFFFFF");
    private LayoutInflater mInflater;
    private ArrayList<MFund> fundArray;
    /**
     * When true, every bound row shows the selection icon; callers must refresh the list after
     * changing it.
     */
    public boolean IsShow = false;
    /**
     * When 2, the columns always show the one-, three- and six-month yields, whatever the fund
     * type.
     */
    public int fundIndex;

    public CollectsFundListViewAdapter(Context context, ArrayList<MFund> objects) {
        fundArray = objects;
        mInflater = LayoutInflater.from(context);
    }

    public class FundModel {
        ImageView ivSelect;
        TextView yieldForTenThs;
        TextView yieldForOneMonth;
        TextView yieldForThreeMonth;
        TextView yieldForSixMonth;
        TextView fundName;
        /**
         * Set false whenever a holder is made; a recycled row whose holder has it true is inflated
         * again rather than reused.
         */
        public boolean needInflate;
    }

    public int getCount() {
        return fundArray.size();
    }

    // 获得某一位置的数据
    public Object getItem(int index) {
        return fundArray.get(index);
    }

    // 获得唯一标识
    public long getItemId(int position) {
        return position;
    }

    // 获得每一个Item的显示
    public View getView(int position, View convertView, ViewGroup parent) {
        FundModel model = null;
        MFund fund = fundArray.get(position);
        if (null != convertView && !((FundModel) convertView.getTag()).needInflate ) {
            model = (FundModel) convertView.getTag();
        } else {
        	model = new FundModel();
        	model.needInflate = false;
        	convertView = mInflater.inflate(R.layout.list_item_fund, null);
        	model.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
        	model.yieldForTenThs = (TextView) convertView.findViewById(R.id.tv_col1);
        	model.yieldForOneMonth = (TextView) convertView.findViewById(R.id.tv_col2);
        	model.yieldForThreeMonth = (TextView) convertView.findViewById(R.id.tv_col3);
        	model.yieldForSixMonth = (TextView) convertView.findViewById(R.id.tv_col4);
        	model.fundName = (TextView) convertView.findViewById(R.id.tv_product_name);
        	convertView.setTag(model);
        }

        // The code counts only when it is non-null, not the literal text "null", and not blank.
        // The name is then shown as "(code)name", except for fundType "7", which shows the name
        // alone.
        if (null != fund.code
                && !fund.code.equals("null")
                && !fund.code.isEmpty()
                && fund.code.trim().length() >= 1) {
        	if(fund.fundType.equals("7")){
        		model.fundName.setText(ModelHelper.GetModelData(fund.fundName));
        	} else {
        		model.fundName.setText("(" + fund.code + ")" + fund.fundName);
        	}
        } else {
            model.fundName.setText(ModelHelper.GetModelData(fund.fundName));
        }
        if (null != fund.netWorth && !fund.netWorth.equals("")) {
            // For fundType 3 the shown value is fixed at 1, whatever netWorth holds. fundType must
            // be numeric here or parseInt throws.
            float networth = Float.parseFloat(fund.netWorth);
            // 货币基金单位净值显示1元
            if(Integer.parseInt(fund.fundType) == 3){
            	networth = 1f;
            }
            // "#0.0000" always gives four decimals and at least one integer digit, so 0.5 shows as
            // "0.5000" and 1.23456 as "1.2346".
            DecimalFormat decFormat = new DecimalFormat("#0.0000");
            String strText = decFormat.format(networth);
            model.yieldForTenThs.setText(strText);
        } else {
            model.yieldForTenThs.setText("--");
        }
        // 基金累计单位净值--增益率
        if (fundIndex == 2 || (!fund.fundType.equals("3") && !fund.fundType.equals("7"))){
            model.yieldForOneMonth.setText(ModelHelper.GetModelPercentData(fund.oneMonthYield));
            model.yieldForThreeMonth.setText(ModelHelper.GetModelPercentData(fund.threeMonthYield));
            model.yieldForSixMonth.setText(ModelHelper.GetModelPercentData(fund.sixMonthYield));
        } else {
            model.yieldForOneMonth.setText(ModelHelper.GetModelPercentData(fund.accumulatedNetValue));
            model.yieldForThreeMonth.setText(ModelHelper.GetModelPercentData(fund.oneMonthYield));
            model.yieldForSixMonth.setText(ModelHelper.GetModelPercentData(fund.threeMonthYield));
        }
        // 是否为编辑模式
        model.ivSelect.setVisibility(IsShow ? View.VISIBLE : View.GONE);
        // 设置编辑选中状态
        model.ivSelect.setImageResource(fund.isSelected ? R.drawable.selectedcell : R.drawable.unselectcell);
        // 奇偶行设置不同颜色
        if (position % 2 == 0) {
            convertView.setBackgroundColor(BgColor_Even);
        } else {
            convertView.setBackgroundColor(BgColor_Odd);
        }
        return convertView;
    }
}
