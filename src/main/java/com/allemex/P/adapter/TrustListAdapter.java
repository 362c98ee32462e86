/*
 * Builds list rows for trust products in one of two layouts picked by cellIndex. Index 0 gives a
 * row with net value and one-, three- and six-month figures; index 1 gives a row with expected
 * yield, term and payment style. Both rows show the bracketed bank name and product name, a
 * summary line, and a selection icon. Callers set isShow, isRecommend, selectedArrayList and
 * sortIndex on the adapter. selectedArrayList must be assigned before rows are drawn, because both
 * builders call contains on it unless MyProductCache marks the product as already chosen.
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
import com.allemex.P.utils.ModelHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TrustListAdapter extends BaseAdapter
{

	public int trustIndex;
	private LayoutInflater mInflater;
	private ArrayList<MTrustPEInfo> trustArray;
	/**
	 * Membership is tested with contains, so it follows MTrustPEInfo equality; the entries decide
	 * whether a row shows the selected or unselected icon.
	 */
	public ArrayList<MTrustPEInfo> selectedArrayList;
	private boolean needAni = false;
	/**
	 * 0 selects getPrivateView and 1 selects getTrustView; any other value makes getView build no
	 * new row.
	 */
	private int cellIndex;
	/**
	 * Stays -1 until setSortIndex is called; it is passed to ListViewCellHelper to style the row's
	 * columns.
	 */
	public int sortIndex = -1;
	public boolean isRecommend = false;
	public boolean isShow;
	public boolean isFiter;
	private static final int BgColor_Even = 0xffffffff;
	private static final int BgColor_Odd = Color.parseColor("#F6F6F6");


	/**
	 * A null array is replaced with an empty list, so getCount returns 0 instead of throwing.
	 */
	public TrustListAdapter(Context context,int selectIndex,
			ArrayList<MTrustPEInfo> array,boolean isshow)
	{
		isShow = isshow;
		trustArray = array;
		cellIndex=selectIndex;
		if (trustArray == null)
		{
			trustArray = new ArrayList<MTrustPEInfo>();
		}
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * Only a value different from the current one sets needAni and stores the new index; repeating
	 * the same index changes nothing.
	 */
	public void setSortIndex(int sortindex)
	{
		if (sortindex != sortIndex)
		{
			needAni = true;
			sortIndex = sortindex;
		}
	}

	/**
	 * Only stores the index; nothing here refreshes the list, so the new layout appears when rows
	 * are next drawn.
	 */
	public void setCellIndex(int index)
	{
		if(index!=cellIndex)
			cellIndex = index;
	}

	@Override
	public int getCount()
	{
		return trustArray.size();

	}

	@Override
	public Object getItem(int index)
	{
		return trustArray.get(index);
	}

	@Override
	public long getItemId(int index)
	{

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (cellIndex == 0)
		{
			convertView = getPrivateView(position, convertView);
		}
		else if(cellIndex == 1)
		{
			convertView = getTrustView(position, convertView);
		}
		if(position % 2 == 0)
		{
			convertView.setBackgroundColor(BgColor_Even);
		}
		else
		{
			convertView.setBackgroundColor(BgColor_Even);
			
		}
		if (!needAni)
		{
			needAni = false;
		}
		return convertView;
	}

	/**
	 * Inflates a fresh list_item_private row on every call and does not reuse the passed
	 * convertView. The holder is stored as the tag but is not read back in this class.
	 */
	private View getPrivateView(int position, View convertView)
	{
		MTrustPEInfo prInfo = trustArray.get(position);
		PrivateModel model = null;
		model = new PrivateModel();
		convertView = mInflater.inflate(R.layout.list_item_private, null);
		model.ivSelectState = (ImageView) convertView
				.findViewById(R.id.iv_select);
		model.yieldForTenThs = (TextView) convertView.findViewById(R.id.tv_col1);
		model.yieldForOneMonth = (TextView) convertView.findViewById(R.id.tv_col2);
		model.yieldForThreeMonth = (TextView) convertView.findViewById(R.id.tv_col3);
		model.yieldForSixMonth = (TextView) convertView.findViewById(R.id.tv_col4);
		model.otherInfo = (TextView) convertView.findViewById(R.id.tv_private_otherInfo);
		model.privateName = (TextView) convertView.findViewById(R.id.tv_private_name);

		convertView.setTag(model);
		// A non-empty UntNet is parsed as a float and shown with four decimals, so "1.2" becomes
		// "1.2000". Null or empty shows "--". Text that is not a number makes Float.parseFloat
		// throw NumberFormatException.
		if (prInfo.UntNet != null && !prInfo.UntNet.equals(""))
		{
			float networth = Float.parseFloat(prInfo.UntNet);
			DecimalFormat decFormat = new DecimalFormat("#0.0000");
			model.yieldForTenThs.setText(decFormat.format(networth));
		}else
		{
			model.yieldForTenThs.setText("--");
		}
		
		model.privateName.setText("[" + prInfo.BankName + "]"+ ModelHelper.GetModelData(prInfo.TrustName));
		model.yieldForOneMonth.setText(ModelHelper.GetModelPercentData(prInfo.MonthGrFac));
		model.yieldForThreeMonth.setText(ModelHelper.GetModelPercentData(prInfo.Month3GrFac));
		model.yieldForSixMonth.setText(ModelHelper.GetModelPercentData(prInfo.HalfAnnuGrFac));
		String startStr = prInfo.MinCap == null ? "" : prInfo.MinCap;
		String direction = prInfo.InvFld == null ? "" : prInfo.InvFld;
		String typeString = prInfo.TrustType == null ? "" : ModelHelper.GetTrustTypeName(prInfo.TrustType);
		String trustPeriString = "";
		// TrustPeriUnit is read only when TrustPeri is non-empty. The unit 无固定期限 collapses to 无固定;
		// otherwise the number and unit are joined with no space, so TrustPeri 12 with unit U
		// gives "12U".
		if(prInfo.TrustPeri!=null&&!prInfo.TrustPeri.equals(""))
		{
			if(prInfo.TrustPeriUnit.equals("无固定期限"))
				trustPeriString = "无固定";
			else
				trustPeriString = "" + prInfo.TrustPeri + prInfo.TrustPeriUnit;
		}
		// The parts are appended in a fixed order: capital, term, field, type. Each part is
		// skipped when empty, and the first three are followed by four spaces. For example, MinCap
		// "100" with the rest empty gives "100万起    ".
		String otherStr = "";
		if (!startStr.equals(""))
		{
			otherStr += startStr + "万起    ";
		}
		if (!trustPeriString.equals(""))
		{
			otherStr += "期限" + trustPeriString + "    ";
		}
		if (!direction.equals(""))
		{
			otherStr += direction + "方向    ";
		}
		if (!typeString.equals(""))
		{
			otherStr += typeString;
		}

		model.otherInfo.setText(otherStr);
		// When isShow is false the icon is hidden, but its image is still chosen below.
		model.ivSelectState.setVisibility(isShow ? View.VISIBLE: View.GONE);
		// In recommend mode only the selection decides the icon. Otherwise a product that
		// MyProductCache already holds shows alreadyselectcell whatever its selection state.
		if(isRecommend)
		{
			if(selectedArrayList.contains(prInfo))
				model.ivSelectState.setImageResource(R.drawable.selectedcell);
			else
				model.ivSelectState.setImageResource(R.drawable.unselectcell);
		}
		else
		{
			if (!MyProductCache.getInstance().getMyTrustState(
					prInfo.InnerCode))
			{
				if(selectedArrayList.contains(prInfo))
					model.ivSelectState.setImageResource(R.drawable.selectedcell);
				else
					model.ivSelectState.setImageResource(R.drawable.unselectcell);
			} else
			{
				model.ivSelectState
						.setImageResource(R.drawable.alreadyselectcell);
			}
		}
		ListViewCellHelper.setFundCellStyle(model.yieldForTenThs,
				model.yieldForOneMonth, model.yieldForThreeMonth,
				model.yieldForSixMonth, sortIndex);
		return convertView;
	}

	/**
	 * Like getPrivateView, this inflates a new list_item_trust row on each call instead of reusing
	 * convertView.
	 */
	private View getTrustView(int position, View convertView)
	{
		MTrustPEInfo trust = trustArray.get(position);

		TrustModel model = null;
		model = new TrustModel();
		convertView = mInflater.inflate(R.layout.list_item_trust, null);
		model.ivSelectState = (ImageView) convertView
				.findViewById(R.id.iv_select);
		model.yieldForExpect = (TextView) convertView.findViewById(R.id.tv_col1);
		model.yieldForLimite = (TextView) convertView.findViewById(R.id.tv_col2);
		model.yieldForStyle = (TextView) convertView.findViewById(R.id.tv_col3);
		model.otherInfo = (TextView) convertView.findViewById(R.id.tv_trust_otherInfo);
		model.trustName = (TextView) convertView.findViewById(R.id.tv_trust_name);
		convertView.setTag(model);
		model.trustName.setText("[" + trust.BankName + "]"+ ModelHelper.GetModelData(trust.TrustName));
		String minStr = ModelHelper.GetModelPercentData(trust.ExpectAmountMin);
		String maxStr = ModelHelper.GetModelPercentData(trust.ExpectAmountMax);
		
		// A null result or "--" from GetModelPercentData counts as missing. Both bounds present
		// give "min-max", so A and B give "A-B". One bound shows alone, and neither shows "--".
		if(minStr != null && !minStr.equals("--") && maxStr != null && !maxStr.equals("--"))
		{
			model.yieldForExpect.setText(minStr + "-" + maxStr);
		}else if(minStr != null && !minStr.equals("--"))
		{
			model.yieldForExpect.setText(minStr);
		}else if(maxStr != null && !maxStr.equals("--"))
		{
			model.yieldForExpect.setText(maxStr);
		}
		else
		{
			model.yieldForExpect.setText("--");
		}
		
		// Unlike the private row, the number and unit here are separated by a space, so 12 with
		// unit U gives "12 U". The unit is read only when TrustPeri is non-empty.
		if(trust.TrustPeri!=null&&!trust.TrustPeri.equals("")&&!trust.TrustPeri.isEmpty())
		{
			if(trust.TrustPeriUnit.equals("无固定期限"))
				model.yieldForLimite.setText("无固定");
			else
				model.yieldForLimite.setText(trust.TrustPeri + " " + trust.TrustPeriUnit);
		}
		else
			model.yieldForLimite.setText("--");
		if(trust.PayInterests!=null&&!trust.PayInterests.equals(""))
			model.yieldForStyle.setText(trust.getPayInterests());
		else
			model.yieldForStyle.setText("--");
		String startStr = trust.MinCap == null ? "" : trust.MinCap;
		String direction = trust.InvFld == null ? "" : trust.InvFld;
		String typeString = trust.TrustType == null ? "" : ModelHelper.GetTrustTypeName(trust.TrustType);
		// This summary has no term part, because the term already fills its own column in this
		// layout.
		String otherStr = "";
		if (!startStr.equals(""))
		{
			otherStr += startStr + "万起    ";
		}
		if (!direction.equals(""))
		{
			otherStr += direction + "方向    ";
		}
		if (!typeString.equals(""))
		{
			otherStr += typeString;
		}
		model.otherInfo.setText(otherStr);
		model.ivSelectState.setVisibility(isShow ? View.VISIBLE: View.GONE);
		
		if(isRecommend)
		{
			if(selectedArrayList.contains(trust))
				model.ivSelectState.setImageResource(R.drawable.selectedcell);
			else
				model.ivSelectState.setImageResource(R.drawable.unselectcell);
		}
		else
		{
			if (!MyProductCache.getInstance().getMyTrustState(trust.InnerCode))
			{
				if(selectedArrayList.contains(trust))
					model.ivSelectState.setImageResource(R.drawable.selectedcell);
				else
					model.ivSelectState.setImageResource(R.drawable.unselectcell);
			} else
			{
				model.ivSelectState
						.setImageResource(R.drawable.alreadyselectcell);
			}
		}
		// Applies sort-dependent styling to the three columns of this layout.
		ListViewCellHelper.setProductCellStyle(model.yieldForExpect,model.yieldForLimite, 
				model.yieldForStyle, sortIndex);
		return convertView;
	}
	/**
	 * Holds the views of a private row. It is attached as the row tag only.
	 */
	public class PrivateModel
	{
		ImageView ivSelectState;
		TextView privateName;
		TextView yieldForTenThs;
		TextView yieldForOneMonth;
		TextView yieldForThreeMonth;
		TextView yieldForSixMonth;
		TextView otherInfo;
	}
	/**
	 * Holds the views of a trust row, attached as the row tag.
	 */
	public class TrustModel
	{
		ImageView ivSelectState;
		TextView trustName;
		TextView yieldForExpect;
		TextView yieldForLimite;
		TextView yieldForStyle;
		TextView otherInfo;
	}

}
