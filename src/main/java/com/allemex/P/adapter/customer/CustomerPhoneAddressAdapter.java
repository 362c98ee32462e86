/*
 * Renders phone contacts as rows with name, number, an action button whose label follows the
 * customer state, and a letter header at the first row of each section. Clicks on the button pass
 * that row's customer to the phoneAddressClickEvent in event. setSelectionIndexer must be called
 * before rows are drawn, because getView uses sectionIndexer without a null check.
 */
package com.allemex.P.adapter.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;

import java.util.ArrayList;

public class CustomerPhoneAddressAdapter extends BaseAdapter
{
	SectionIndexer sectionIndexer;
	private LayoutInflater mInflater;
	private ArrayList<MCustomer> customerAlls;

	public void setSelectionIndexer(SectionIndexer _sectionIndexer)
	{
		this.sectionIndexer = _sectionIndexer;
	}

	/**
	 * Callback that receives the customer whose action button was tapped.
	 */
	public interface phoneAddressClickEvent
	{
		void SetphoneAddressOnClick(MCustomer con);
	}

	/**
	 * While null, button taps are ignored.
	 */
	public phoneAddressClickEvent event;

	public CustomerPhoneAddressAdapter(Context context,
			ArrayList<MCustomer> array)
	{
		mInflater = LayoutInflater.from(context);
		customerAlls = array;
	}

	@Override
	public int getCount()
	{
		return customerAlls.size();
	}

	@Override
	public Object getItem(int index)
	{
		return customerAlls.get(index);
	}

	@Override
	public long getItemId(int index)
	{

		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MCustomer cus = customerAlls.get(position);
		MAddress uiView = null;
		if (convertView == null)
		{
			uiView = new MAddress();
			convertView = mInflater.inflate(R.layout.import_address_item, null);
			uiView.customerName = (TextView) convertView
					.findViewById(R.id.tv_name);
			uiView.customerPhone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			uiView.customerBtn = (TextView) convertView
					.findViewById(R.id.tv_invite);
			uiView.customerState = (TextView) convertView
					.findViewById(R.id.tv_state);
			uiView.line1 = convertView.findViewById(R.id.line1);
			uiView.line2 = convertView.findViewById(R.id.line2);
			uiView.letterView = (TextView) convertView
					.findViewById(R.id.tv_letter);
			convertView.setTag(uiView);
		} else
			uiView = (MAddress) convertView.getTag();
		uiView.customerName.setText(cus.nickName);
		uiView.customerPhone.setText(cus.phoneNo);
		// The state label is hidden by default and shown again only for state 1.
		uiView.customerState.setVisibility(View.GONE);
		// a recycled row may still carry the disabled state of an added customer
		uiView.customerBtn.setEnabled(true);
		// State 3 shows "添加". State 2 shows "已添加" and disables the button. States 0 and 1 both
		// show "短信邀请", and 1 also reveals the state label.
		if (cus.state == 3)
		{
			uiView.customerBtn.setText("添加");
		} else if (cus.state == 2)
		{
			uiView.customerBtn.setEnabled(false);
			uiView.customerBtn.setText("已添加");
		} else if (cus.state == 0)
		{
			uiView.customerBtn.setText("短信邀请");
		} else if (cus.state == 1)
		{
			uiView.customerBtn.setText("短信邀请");
			uiView.customerState.setVisibility(View.VISIBLE);
		}
		// The customer is stored on the button and read back in onClick, so a recycled row reports
		// the customer it currently shows. A new listener is set on every bind.
		uiView.customerBtn.setTag(cus);
		uiView.customerBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MCustomer cus = (MCustomer) v.getTag();
				if (event != null)
				{
					event.SetphoneAddressOnClick(cus);
				}
			}
		});
		{
			uiView.line1.setVisibility(View.GONE);
			uiView.letterView.setVisibility(View.GONE);
			// If the row's position equals the first position of its section, it shows the pinyin
			// initial and the divider. For example, a section starting at 3 puts the header on row
			// 3 only.
			int section = sectionIndexer.getSectionForPosition(position);
			int newPosition = sectionIndexer.getPositionForSection(section);
			if (position == newPosition)
			{
				uiView.letterView.setText(getPinyinFirstLetter(cus.pinYin));
				uiView.letterView.setVisibility(View.VISIBLE);
				uiView.line1.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Gives the first character of the pinyin, or "#" for null or empty input.
	 */
	private String getPinyinFirstLetter(String pinyin)
	{
		if (pinyin == null || pinyin.length() <= 0)
			return "#";
		return pinyin.substring(0, 1);
	}

	private class MAddress
	{
		public TextView letterView;
		public TextView customerBtn;
		public TextView customerState;
		public TextView customerName;
		public TextView customerPhone;
		public View line1;
		public View line2;
	}
}
