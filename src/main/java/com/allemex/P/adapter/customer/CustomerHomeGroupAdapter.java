/*
 * Renders customer groups as rows with the group name, a "人" customer count, a type badge and an
 * optional divider background. Rows are recycled through a tagged holder, so every visual property
 * is set again on each bind.
 */
package com.allemex.P.adapter.customer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Model.CustomerGroup;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;

import java.util.ArrayList;

public class CustomerHomeGroupAdapter extends BaseAdapter
{

    /**
     * Used as given, so it must be non-null for getCount.
     */
    private ArrayList<CustomerGroup> customerGroupArray;
    
	private LayoutInflater mInflater;

	
	public CustomerHomeGroupAdapter(Activity context,
			ArrayList<CustomerGroup> groups)
	{
		customerGroupArray = groups;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return customerGroupArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return customerGroupArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CustomerGroup entity = customerGroupArray.get(position);
		// A holder is created on every call. When a recycled row is passed, this holder is
		// replaced by the one stored in the row's tag.
		MyLstViewHolder holder = new MyLstViewHolder();
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.customer_group_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvRiskTest = (TextView) convertView.findViewById(R.id.tv_RiskTest);
			holder.tvtype = (TextView)convertView.findViewById(R.id.tv_typeIndex);
			holder.ll_head_line = (android.widget.LinearLayout) convertView.findViewById(R.id.ll_typeLine);
			holder.ivReddot = (ImageView) convertView.findViewById(R.id.iv_reddot);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MyLstViewHolder) convertView.getTag();
		}
		holder.tvName.setText(entity.GroupName);
		holder.tvRiskTest.setText(""+String.valueOf(entity.CustomerCount)+"人");
		// System groups and any group named exactly "VIP" get no divider; resource 0 clears a
		// background left over from a recycled row.
		if(entity.IsSystemGroup || entity.GroupName.equals("VIP"))
		{
			holder.ll_head_line.setBackgroundResource(0);
		}else
		{
			holder.ll_head_line.setBackgroundResource(R.drawable.linearlayout_line);
		}
		// TypeString must be non-null. "无" shows that text on the no-data background. A non-system
		// group with a BgDrawable shows the drawable with empty text. Any other group shows its
		// text over intDrawable.
		if(entity.TypeString.equals("无"))
		{
			holder.tvtype.setText(entity.TypeString);
			holder.tvtype.setBackgroundResource(R.drawable.linearlayout_nodata);
		}
		else
		{
			if(!entity.IsSystemGroup&&entity.BgDrawable!=null)
			{
				holder.tvtype.setText("");
    			holder.tvtype.setBackgroundDrawable(entity.BgDrawable);
			}
			else
			{
				holder.tvtype.setText(entity.TypeString);
    			holder.tvtype.setBackgroundResource(entity.intDrawable);
			}
		}
		return convertView;
	}
	public class MyLstViewHolder
	{
        public TextView tvtype;
        public RelativeLayout rl_head;
        public LinearLayout ll_head_line;
        public ImageView ivReddot;
        public TextView tvName;
        public TextView tvRiskTest;
        ArrayList<MCustomer> customers;
	}
}
