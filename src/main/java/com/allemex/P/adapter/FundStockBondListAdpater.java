/*
 * Binds MFundInvestment records to fund_stock_bond_item rows showing a name, a fair value, a
 * proportion with a change icon, a net increase ratio, and a heat value with its own change icon.
 * Rows are recycled through a BsViewHolder kept in the view tag. A record whose Code equals a
 * fixed marker string replaces the data layout with a no-data message inside that row. Row
 * backgrounds alternate through the colors array.
 */
package com.allemex.P.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.Item.MFundInvestment;
import com.allemex.P.R;
import com.allemex.P.utils.ModelHelper;
import com.allemex.P.utils.StringUtils;

import java.util.List;

public class FundStockBondListAdpater extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MFundInvestment> datas;
	/**
	 * Indexed by position modulo its length: even rows #FFFFFF, odd rows #F7F7F7.
	 */
	private int[] colors = {Color.parseColor("#FFFFFF"), Color.parseColor("#F7F7F7")};
	private ListView listView;
	private boolean IsStock = true;
	
	/**
	 * Recomputed on each notifyDataSetChanged: true when datas is null or empty.
	 */
	private boolean isEmpylist = false;
	
	public FundStockBondListAdpater(Context context, List<MFundInvestment> datas,
			ListView listView, boolean IsStock)
	{
		this.datas = datas;
		this.listView = listView;
		this.IsStock = IsStock;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		// Updates the empty flag before the base class notifies observers, so the flag already
		// matches the list when they redraw.
		if(datas == null || datas.size() < 1)
			isEmpylist = true;
		else
			isEmpylist = false;
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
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
		
		BsViewHolder viewHolder = null;

		if (convertView == null)
		{
			viewHolder = new BsViewHolder();

			convertView = mInflater.inflate(R.layout.fund_stock_bond_item, null);
			viewHolder.llDataLayout = (LinearLayout) convertView.findViewById(R.id.ll_data_layout);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
			viewHolder.tvJZB = (TextView) convertView.findViewById(R.id.tv_jzan_percent);
			viewHolder.ivJZB = (ImageView) convertView.findViewById(R.id.iv_jzan_percent);
			viewHolder.tvJZC = (TextView) convertView.findViewById(R.id.tv_jzci_percent);
			viewHolder.tvRD = (TextView) convertView.findViewById(R.id.tv_rdu);
			viewHolder.ivRD = (ImageView) convertView.findViewById(R.id.iv_rdu);
			viewHolder.tvNoDataError = (TextView) convertView.findViewById(R.id.tv_nodata_error);
			convertView.setTag(viewHolder);
		}
		else 
		{
			viewHolder = (BsViewHolder) convertView.getTag();
		}

		MFundInvestment model = datas.get(position);
		// For the marker record the data layout is hidden and the error text shown. Both
		// visibilities are set on each branch because a recycled row may come from the other kind
		// of record.
		if(model.Code != null && model.Code.equals("FFFUUUCCCKKK"))
		{
			viewHolder.llDataLayout.setVisibility(View.GONE);
			viewHolder.tvNoDataError.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.llDataLayout.setVisibility(View.VISIBLE);
			viewHolder.tvNoDataError.setVisibility(View.GONE);
			
			viewHolder.tvName.setText(model.Name);
			// FairValue is turned into a string and formatted by StringUtils; both percentages
			// below use the "#0.00" pattern.
			viewHolder.tvValue.setText(StringUtils.DoubleToAmount1(String.valueOf(model.FairValue)));
			String proportion = String.valueOf(model.Proportion);
			proportion = ModelHelper.GetModelPercentData(proportion, "#0.00");
			viewHolder.tvJZB.setText(proportion);
			
			// 2 shows the rise icon, 0 the fall icon and any other value hides it; HeatChang below
			// uses the same codes.
			if(model.NetValueChang == 2)
			{
				viewHolder.ivJZB.setVisibility(View.VISIBLE);
				viewHolder.ivJZB.setImageResource(R.drawable.list_rise);
			}else if(model.NetValueChang == 0)
			{
				viewHolder.ivJZB.setVisibility(View.VISIBLE);
				viewHolder.ivJZB.setImageResource(R.drawable.list_fall);
			}else
			{
				viewHolder.ivJZB.setVisibility(View.GONE);
			}
			
			String NetIncreaseRatio = String.valueOf(model.NetIncreaseRatio);
			NetIncreaseRatio = ModelHelper.GetModelPercentData(NetIncreaseRatio, "#0.00");
			viewHolder.tvJZC.setText(NetIncreaseRatio);
			
			viewHolder.tvRD.setText(String.valueOf(model.HeatDegree));
			
			if(model.HeatChang == 2)
			{
				viewHolder.ivRD.setVisibility(View.VISIBLE);
				viewHolder.ivRD.setImageResource(R.drawable.list_rise);
			}else if(model.HeatChang == 0)
			{
				viewHolder.ivRD.setVisibility(View.VISIBLE);
				viewHolder.ivRD.setImageResource(R.drawable.list_fall);
			}else
			{
				viewHolder.ivRD.setVisibility(View.GONE);
			}
		}
		
		
		// Position 3 gives 3 % 2 = 1, so the row gets the second colour.
		int colorPos = position % colors.length;
        convertView.setBackgroundColor(colors[colorPos]);

		return convertView;
	}
	
	private class BsViewHolder
	{
		public LinearLayout llDataLayout;
		public TextView tvName;
		public TextView tvValue;
		public TextView tvJZB;
		public ImageView ivJZB;
		public TextView tvJZC;
		public TextView tvRD;
		public ImageView ivRD;
		public TextView tvNoDataError;
	}
}
