/*
 * Renders customer rows, each with a red-dot flag, a display name, a risk test type, a sex icon
 * and an avatar. When a SectionIndexer has been supplied, the first row of each alphabetical
 * section also shows a letter header. Recycled rows reuse a tagged ChatCell, so every visible
 * state is reset on each bind.
 */
package com.allemex.P.adapter.customer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Model.CustomerGroup;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.utils.ImageManager;

import java.util.ArrayList;
import java.util.UUID;

public class CustomerHomeMyCusAdapter extends BaseAdapter
{
	private BusinessHelper helper;
	private String workId;
	public Activity activity = null;
	public ArrayList<MCustomer> dataArrayList;
	public ArrayList<CustomerGroup> customerGroups;
	private LayoutInflater mInflater;

	public CustomerHomeMyCusAdapter(Activity context,
			ArrayList<MCustomer> customersArrayList)
	{
		activity = context;

		dataArrayList = customersArrayList;
		mInflater = LayoutInflater.from(context);
		helper = BusinessHelper.getInstance();
		workId = UUID.randomUUID().toString();
	}

	@Override
	public int getCount()
	{
		return dataArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MCustomer mCustomer = dataArrayList.get(position);
		ChatCell model = null;
		// A new row is inflated and its views cached only when no row is available for recycling;
		// otherwise the cached ChatCell is taken from the tag.
		if (convertView == null)
		{
			model = new ChatCell();
			convertView = mInflater.inflate(R.layout.custom_item, null);

			model.letter = (TextView) convertView.findViewById(R.id.tv_letter);
			model.line =  convertView.findViewById(R.id.v_line1);
			model.name = (TextView) convertView.findViewById(R.id.textView1);
			model.type = (TextView) convertView.findViewById(R.id.textView2);
			model.header = (ImageView) convertView
					.findViewById(R.id.ivUserHeader1);
			model.sex = (ImageView) convertView.findViewById(R.id.iv_custom_sex);
			model.ivRed = (ImageView) convertView.findViewById(R.id.ivReddot);
			convertView.setTag(model);

		} else
		{
			model = (ChatCell) convertView.getTag();
		}
		// The red dot is shown only for customers that RedPointCache flags, and is hidden
		// otherwise so a recycled row does not keep it.
		if(RedPointCache.getInstance().IsRedPointCustomer(mCustomer.customerId))
		{
			model.ivRed.setVisibility(View.VISIBLE);
		}else
		{
			model.ivRed.setVisibility(View.GONE);
		}
		{
			// The remark name is preferred. A null, empty or "--" remark falls back to nickName.
			model.name.setText(mCustomer.remarkName == null
					|| mCustomer.remarkName.equals("--")
					|| mCustomer.remarkName.length() <= 0 ? mCustomer.nickName
					: mCustomer.remarkName);
		}
		

		model.type.setText(mCustomer.getRiskTestType());
		// A null, empty or "0" sex gets the male icon; any other value gets female2.
		if (mCustomer.sex == null || mCustomer.sex.isEmpty()
				|| mCustomer.sex.equals("0"))
		{
			model.sex.setImageResource(R.drawable.male);
		} else
		{
			model.sex.setImageResource(R.drawable.female2);
		}
		ImageView headerImg = model.header;

		// With no picture URL (null, empty or "--"), the head follows the sex icon above: null,
		// empty or "0" gets headmale2 and any other value the female head.
		if (mCustomer.picUrl == null || mCustomer.picUrl.isEmpty()
				|| mCustomer.picUrl.equals("--"))
		{
			if (mCustomer.sex == null || mCustomer.sex.isEmpty()
					|| mCustomer.sex.equals("0"))
			{
				headerImg.setImageResource(R.drawable.headmale2);
			} else
			{
				headerImg.setImageResource(R.drawable.female);
			}
			// customerId must be non-null here. The ids "0" and "500000000" override the sex-based
			// head with the xiaomeng image.
			if (mCustomer.customerId.equals("0")
					|| mCustomer.customerId.equals("500000000"))
			{
				headerImg.setImageResource(R.drawable.xiaomeng);
			}
		} else
		{
			ImageManager.from(activity).displayImage(headerImg,
					mCustomer.picUrl, 0);
		}
		// Header and line start hidden on every bind, so a recycled row that was a section head
		// loses its letter.
		model.letter.setVisibility(View.GONE);
		model.line.setVisibility(View.GONE);
		// A row shows the header only if it is the first position of its section. If rows 5 and 6
		// share a section that starts at 5, only row 5 gets the letter.
		if (sectionIndexer != null)
		{
			int section = sectionIndexer.getSectionForPosition(position);
			int newPosition = sectionIndexer.getPositionForSection(section);
			if (position == newPosition)
			{
				model.letter.setText(getPinyinFirstLetter(mCustomer.pinYin));
				model.letter.setVisibility(View.VISIBLE);
				model.line.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Returns the first character of the pinyin, or "#" when it is null or empty.
	 */
	private String getPinyinFirstLetter(String pinyin)
	{
		if (pinyin == null || pinyin.length() <= 0)
			return "#";
		return pinyin.substring(0, 1);
	}

	public class ChatCell
	{
		public ImageView ivRed;
		public TextView letter;
		public View line;
		public TextView name;
		public TextView type;
		public ImageView header;
		public ImageView sex;
	}

	/**
	 * Optional; while it is null, no letter headers are drawn.
	 */
	private SectionIndexer sectionIndexer;

	public void setSelectionIndexer(SectionIndexer _sectionIndexer)
	{
		this.sectionIndexer = _sectionIndexer;
	}
}
