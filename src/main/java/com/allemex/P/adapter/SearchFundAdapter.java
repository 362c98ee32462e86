/*
 * Shows MFund search results as rows of R.layout.list_fund_search_result_item, each a name line
 * plus an optional selection mark, on alternating white and grey backgrounds. The mark's image
 * depends on selectedArrayList, which callers assign directly, and outside recommend mode also on
 * MyProductCache, which can report a fund as already held by its code. isShow, set in the
 * constructor, shows or hides the mark column.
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

import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Model.MFund;
import com.allemex.P.R;
import com.allemex.P.utils.ModelHelper;

import java.util.ArrayList;

public class SearchFundAdapter extends BaseAdapter {
    /**
     * Must be non-null, since no empty list is substituted and getCount reads it directly.
     */
    private ArrayList<MFund> productArray;
    private LayoutInflater mInflater;

    /**
     * Only isRecommend has an initializer; isShow always comes from the constructor argument.
     */
    public boolean isShow, isRecommend = false;
    /**
     * Must be assigned before rows are drawn, because getView calls contains() on it without a
     * null check.
     */
    public ArrayList<MFund> selectedArrayList;

    public SearchFundAdapter(Context context, ArrayList<MFund> array, boolean isshow) {
        isShow = isshow;
        productArray = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return productArray.size();
    }

    @Override
    public Object getItem(int index) {
        return productArray.get(index);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    private static final int BgColor_Even = Color.WHITE;
    private static final int BgColor_Odd = Color.parseColor("#F6F6F6");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFund fund = productArray.get(position);
        FundModel model = null;
        if (convertView == null) {
            model = new FundModel();
            convertView = mInflater.inflate(R.layout.list_fund_search_result_item, null);
            model.fundName = (TextView) convertView.findViewById(R.id.tv_name);
            model.ivSelectState = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(model);
        } else {
            model = (FundModel) convertView.getTag();
        }
        // A non-blank code other than the text "null" gives "(code)name", e.g. "(001)X"; otherwise
        // the bare name is passed through ModelHelper.GetModelData.
        if (fund.code != null && !fund.code.equals("null") && !fund.code.isEmpty() && fund.code.trim().length() >= 1) {
            model.fundName.setText("(" + fund.code + ")" + fund.fundName);
        } else {
            model.fundName.setText(ModelHelper.GetModelData(fund.fundName));
        }

        if (position % 2 == 0) {
            convertView.setBackgroundColor(BgColor_Even);
        } else {
            convertView.setBackgroundColor(BgColor_Odd);
        }
        model.ivSelectState.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // In recommend mode only the caller's selection decides the mark; otherwise a fund that
        // MyProductCache reports for fund.code shows the already-selected mark before selection is
        // checked.
        if (isRecommend) {
            if (selectedArrayList.contains(fund)) {
                model.ivSelectState.setImageResource(R.drawable.selectedcell);
            } else {
                model.ivSelectState.setImageResource(R.drawable.unselectcell);
            }
        } else {
            if (!MyProductCache.getInstance().getMyFundState(fund.code)) {
                if (selectedArrayList.contains(fund)) {
                    model.ivSelectState.setImageResource(R.drawable.selectedcell);
                } else {
                    model.ivSelectState.setImageResource(R.drawable.unselectcell);
                }
            } else {
                model.ivSelectState.setImageResource(R.drawable.alreadyselectcell);
            }
        }
        return convertView;
    }

    /**
     * Holder kept in the row tag so the name and mark views are looked up only when the row is
     * inflated.
     */
    public class FundModel {
        TextView fundName;
        ImageView ivSelectState;
    }
}
