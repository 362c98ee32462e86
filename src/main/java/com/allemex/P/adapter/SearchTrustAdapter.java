/*
 * Shows MTrustPEInfo search results using the same fund search row layout and a FundModel holder.
 * Each name is prefixed with a type tag taken from IsPe, rows alternate white and grey, and the
 * selection mark comes from selectedArrayList and, outside recommend mode, from MyProductCache
 * keyed by InnerCode. isShow, set in the constructor, shows or hides the mark column.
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
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;

import java.util.ArrayList;

public class SearchTrustAdapter extends BaseAdapter {
    /**
     * Must be non-null, since getCount and getItem read it without a check.
     */
    private ArrayList<MTrustPEInfo> productArray;
    private LayoutInflater mInflater;

    public boolean isShow, isRecommend = false;
    /**
     * Must be assigned before rows are drawn, because getView calls contains() on it without a
     * null check.
     */
    public ArrayList<MTrustPEInfo> selectedArrayList;

    public SearchTrustAdapter(Context context, ArrayList<MTrustPEInfo> array, boolean isshow) {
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
        MTrustPEInfo trust = productArray.get(position);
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
        String typeStr = "";
        // IsPe "1" gives the prefix 【私募】, any other non-null value gives 【信托】, and null gives no
        // prefix; IsPe "0" with name "X" shows 【信托】X.
        if (trust.IsPe != null) {
            if (trust.IsPe.equals("1")) {
                typeStr = "【私募】";
            } else {
                typeStr = "【信托】";
            }
        }
        model.fundName.setText(typeStr + trust.TrustName);

        if (position % 2 == 0) {
            convertView.setBackgroundColor(BgColor_Even);
        } else {
            convertView.setBackgroundColor(BgColor_Odd);
        }
        model.ivSelectState.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // In recommend mode only the caller's selection decides the mark; otherwise a held trust
        // shows the already-selected mark first.
        if (isRecommend) {
            if (selectedArrayList.contains(trust)) {
                model.ivSelectState.setImageResource(R.drawable.selectedcell);
            } else {
                model.ivSelectState.setImageResource(R.drawable.unselectcell);
            }
        } else {
            // The held state is looked up through getMyFundState keyed by InnerCode, the same
            // cache query the fund adapter makes with its code.
            if (!MyProductCache.getInstance().getMyFundState(trust.InnerCode)) {
                if (selectedArrayList.contains(trust)) {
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
     * Holder kept in the row tag so the two views are looked up only when the row is inflated.
     */
    public class FundModel {
        TextView fundName;
        ImageView ivSelectState;
    }
}
