/*
 * Binds a list of MFundInvestment records to ListView rows, inflating one fundheatinvestments_item
 * layout per row. getView reuses recycled rows through a FundViewHolder kept in the view tag, then
 * fills the name, heat text, proportion and icons from the record at that position. The industry
 * icon comes from a static map keyed by the letters "A" to "S", which is filled once when the
 * class loads. Two status icons are shown or hidden according to the NetValueChang and HeatChang
 * codes.
 */
package com.allemex.P.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Item.MFundInvestment;
import com.allemex.P.R;
import com.allemex.P.utils.ModelHelper;

import java.util.HashMap;
import java.util.List;

public class FundInvestmentAdpater extends BaseAdapter {
	
	/**
	 * Shared by every instance and only read after the static block fills it; maps each
	 * single-letter Code to a drawable resource id.
	 */
	private static HashMap<String, Integer> keyPicNameMap = null;
    static{
    	keyPicNameMap = new HashMap<String,Integer>();
    	keyPicNameMap.put("A", R.drawable.detail2_icon_forestry);
    	keyPicNameMap.put("B", R.drawable.detail2_icon_mining);
    	keyPicNameMap.put("C", R.drawable.detail2_icon_anufacturing);
    	keyPicNameMap.put("D", R.drawable.detail2_icon_heat);
    	keyPicNameMap.put("E", R.drawable.detail2_icon_building);
    	keyPicNameMap.put("F", R.drawable.detail2_icon_retail);
    	keyPicNameMap.put("G", R.drawable.detail2_icon_transport);
    	keyPicNameMap.put("H", R.drawable.detail2_icon_stay);
    	keyPicNameMap.put("I", R.drawable.detail2_icon_information);
    	keyPicNameMap.put("J", R.drawable.detail2_icon_finance);
    	keyPicNameMap.put("K", R.drawable.detail2_icon_estate);
    	keyPicNameMap.put("L", R.drawable.detail2_icon_leasehold);
    	keyPicNameMap.put("M", R.drawable.detail2_icon_research);
    	keyPicNameMap.put("N", R.drawable.detail2_icon_environment);
    	keyPicNameMap.put("O", R.drawable.detail2_icon_repair);
    	keyPicNameMap.put("P", R.drawable.detail2_icon_education);
    	keyPicNameMap.put("Q", R.drawable.detail2_icon_health);
    	keyPicNameMap.put("R", R.drawable.detail2_icon_entertainment);
    	keyPicNameMap.put("S", R.drawable.detail2_icon_complex);
    }
	
	private Context context;
	private LayoutInflater mInflater;
    private List<MFundInvestment> datas;

    public FundInvestmentAdpater(Context context, List<MFundInvestment> datas)
    {
    	this.context = context;
    	this.datas = datas;
    	mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
    	// A null list counts as empty, so the ListView shows no rows instead of failing.
    	return (datas != null ? datas.size() : 0);
    }

    @Override
    public Object getItem(int arg0) {
    	return null;
    }

    @Override
    public long getItemId(int arg0) {
    	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
    	FundViewHolder viewHolder = null;
    	// getCount guards a null list but this line does not, so it depends on the ListView only
    	// asking for positions below getCount.
    	MFundInvestment dataModel = datas.get(position);

    	// A null convertView means there is no row to reuse, so a new one is inflated and its
    	// child views are cached in a holder tag; later recycled rows then skip findViewById.
    	if (convertView == null)
    	{
    		convertView = mInflater.inflate(R.layout.fundheatinvestments_item, null);
    		viewHolder = new FundViewHolder();
    		viewHolder.ivHotValue = (TextView) convertView.findViewById(R.id.iv_HotValue);
        	viewHolder.ivInvestmentName = (TextView) convertView.findViewById(R.id.iv_InvestmentName);
        	viewHolder.tvInvestmentValue = (TextView) convertView.findViewById(R.id.tv_InvestmentValue);
        	viewHolder.ivInvestmentHot = (ImageView) convertView.findViewById(R.id.iv_InvestmentHot);
        	viewHolder.ivInvestment = (ImageView) convertView.findViewById(R.id.iv_Investment);
        	viewHolder.iv_HotValue_Change = (ImageView) convertView.findViewById(R.id.iv_HotValue_Change);
    		convertView.setTag(viewHolder);
    	}else
    	{
    		viewHolder = (FundViewHolder) convertView.getTag();
    	}

    	// Visibility is set on every path because a recycled row may carry a GONE state from an
    	// earlier record. Code 0 shows the fall icon, 2 the rise icon, and any other value hides
    	// it.
    	viewHolder.ivInvestmentHot.setVisibility(View.VISIBLE);
    	if(dataModel.NetValueChang == 0)
    		viewHolder.ivInvestmentHot.setImageResource(R.drawable.list_fall);
    	else if(dataModel.NetValueChang == 2)
    		viewHolder.ivInvestmentHot.setImageResource(R.drawable.list_rise);
    	else
    		viewHolder.ivInvestmentHot.setVisibility(View.GONE);
		
		viewHolder.ivInvestment.setImageResource(GetInvestmentIcon(dataModel.Code));
		viewHolder.ivInvestmentName.setText(dataModel.Name);
      	// The fixed label is followed by HeatDegree/IndustryCount, so 3 and 19 give the label then
      	// "3/19".
      	viewHolder.ivHotValue.setText("热度："+dataModel.HeatDegree+"/"+dataModel.IndustryCount);	

		String proportion = String.valueOf(dataModel.Proportion);
		// The same field is formatted with "#0" here, while the stock/bond adapter passes "#0.00".
		proportion = ModelHelper.GetModelPercentData(proportion, "#0");
    	viewHolder.tvInvestmentValue.setText(proportion);
    	
    	// HeatChang 0 shows fund_detail_up and 2 shows fund_detail_down; any other value hides the
    	// icon, again set both ways for recycled rows.
    	if(dataModel.HeatChang == 0)
    	{
    		viewHolder.iv_HotValue_Change.setImageResource(R.drawable.fund_detail_up);
    		viewHolder.iv_HotValue_Change.setVisibility(View.VISIBLE);
    	}else if(dataModel.HeatChang == 2)
    	{
    		viewHolder.iv_HotValue_Change.setImageResource(R.drawable.fund_detail_down);
    		viewHolder.iv_HotValue_Change.setVisibility(View.VISIBLE);
    	}else
    	{
    		viewHolder.iv_HotValue_Change.setVisibility(View.GONE);
    	}
    	
    	return convertView;
    }

    /**
     * containsKey guards the unboxing of get, so a missing or null key returns 0 instead of
     * throwing.
     */
    private int GetInvestmentIcon(String key)
    {
    	if(keyPicNameMap.containsKey(key))
    	{
    		return keyPicNameMap.get(key);
    	}
    	
    	return 0;
    }
    
    private class FundViewHolder
    {
    	public TextView ivHotValue;
    	public TextView ivInvestmentName;
    	public TextView tvInvestmentValue;
    	public ImageView ivInvestmentHot;
    	public ImageView ivInvestment;
    	public ImageView iv_HotValue_Change;
    }
}
