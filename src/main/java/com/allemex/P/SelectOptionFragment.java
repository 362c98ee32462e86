/*
 * Shows a list of filter options and returns the chosen entries to the hosting activity. The
 * entries and the selection mode depend on an integer type code passed in the fragment arguments.
 * onCreateView reads the arguments and calls initproductArray, which fills productArray, title,
 * isMulSelect and the starting selection; loadUI then binds these to the views. The selection list
 * is one object shared with the adapter, so item clicks edit it in place and then refresh the
 * list. Confirming, or any tap in single-select mode, pops the fragment and hands the type and
 * selection to MainLeftMenuActivity.back.
 */
package com.allemex.P;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.adapter.SelectOptionsViewAdapter;

import java.util.ArrayList;

public class SelectOptionFragment extends Fragment implements View.OnClickListener {
	/**
	 * Options shown for the current type, in display order; the click handler indexes this array
	 * directly by the tapped row position.
	 */
	private SelectKeyValue[] productArray;
	private ListView lView;
	private TextView titleTextView;
	private View ivLeft;
	private int type;
	private Button btnComfirmButton;
	private String title;
	/**
	 * Current selection, cleared and refilled by initproductArray; this same instance is given to
	 * the adapter, which reads it to mark the chosen rows.
	 */
	private ArrayList<SelectKeyValue> selectedArrayList=new ArrayList<SelectKeyValue>();
	private SelectOptionsViewAdapter lViewAdapter;
	/**
	 * True for types 7, 10, 11, 12, 14, 15 and 16; decides whether a tap toggles an entry or picks
	 * one and returns at once.
	 */
	private boolean isMulSelect;
	private final static String Key_Default="default";//单选默认内容
	private final static String Key_Default_List="default_list";//多选默认内容
	/**
	 * Placeholder added back when deselecting the last entry in multi-select mode, so that it
	 * becomes the sole selection.
	 */
	private SelectKeyValue unlimited = new SelectKeyValue("", "不限");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_options, null);
		// initproductArray runs only when arguments exist, and it has to come before loadUI, which
		// reads the productArray, title and isMulSelect values it sets.
		Bundle b = getArguments();
		if (null != b) {
			type = b.getInt("type", 0);
			initproductArray(type,b);
		}

		loadUI(view);
		return view;
	}

	public void loadUI(View view) {
		btnComfirmButton=(Button)view.findViewById(R.id.btn_comfirm);
		btnComfirmButton.setVisibility(View.GONE);
		btnComfirmButton.setOnClickListener(this);
		// Only multi-select needs an explicit confirm; in single-select mode the tap itself
		// confirms.
		btnComfirmButton.setVisibility(isMulSelect?View.VISIBLE:View.GONE);
		titleTextView = (TextView) view.findViewById(R.id.tv_title);
		titleTextView.setText(title);
		lView = (ListView) view.findViewById(R.id.lv_products);
		lViewAdapter = new SelectOptionsViewAdapter(getActivity(), productArray);
		// Shares the list by reference rather than copying it, so the in-place edits below show up
		// after notifyDataSetChanged.
		lViewAdapter.selectedArrayList=selectedArrayList;
		lView.setAdapter(lViewAdapter);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, which matches the order of productArray.
				SelectKeyValue product = productArray[arg2];
				if(isMulSelect){
					// Toggle, e.g. starting from [不限], tapping 股票型 drops the placeholder and gives
					// [股票型]; tapping 股票型 again empties the list, so unlimited is added back.
					// Membership checks rely on SelectKeyValue's equals.
					if(selectedArrayList.contains(product)){
						selectedArrayList.remove(product);
						if(selectedArrayList.isEmpty()){
							selectedArrayList.add(unlimited);
						}
					}else{
						// Picking the 不限 row, matched by its label, clears every other choice so
						// that it stands alone.
						if(product.valueString.equals("不限")){
							selectedArrayList.clear();
							selectedArrayList.add(product);
						}else{
							// Choosing a specific entry removes the placeholder, so 不限 is not
							// combined with real entries.
							if(selectedArrayList.contains(unlimited)){
								selectedArrayList.remove(unlimited);
							}
							selectedArrayList.add(product);
						}
					}
					lViewAdapter.notifyDataSetChanged();
				}else{
					// Single-select keeps only the tapped entry.
					selectedArrayList.clear();
					if(!selectedArrayList.contains(product)){
						selectedArrayList.add(product);
					}
					lViewAdapter.notifyDataSetChanged();
					// Calls the confirm path directly even though the button is hidden; onClick
					// dispatches on the view id, so the result is returned without a second tap.
					onClick(btnComfirmButton);
				}
			}

		});
		ivLeft = view.findViewById(R.id.iv_left);
		ivLeft.setOnClickListener(this);
	}

	/**
	 * Only defers to the base class.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@SuppressWarnings("unchecked")
	private  void initproductArray(int type,Bundle b) {
		// Cleared first so that an earlier selection on this instance is not carried over.
		selectedArrayList.clear();
		// Each case sets the option array, title, mode and initial selection; an unmatched type
		// leaves them at their previous or default values.
		switch (type) {
		case 7:// 基金类型
			isMulSelect=true;
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "股票型"),
					new SelectKeyValue("0", "混合型"),
					new SelectKeyValue("2", "债券型"),
					new SelectKeyValue("3", "货币型"),
					new SelectKeyValue("4", "QDII") 
			};
			title = "选择基金类型";
			// Multi-select types read a list stored under Key_Default_List, which must be present
			// because size() is called on it; an empty list gets a 不限 entry so the screen opens
			// with that row chosen.
			ArrayList<SelectKeyValue> fundType=b.getParcelableArrayList(Key_Default_List);
			if(fundType.size()<1){
				fundType.add(new SelectKeyValue("", "不限"));
			}
			selectedArrayList.addAll(fundType);
			break;
		
		case 8:// 基金规模
			isMulSelect=false;
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "5亿以下"),
					new SelectKeyValue("2", "5-30亿"),
					new SelectKeyValue("3", "30-50亿"),
					new SelectKeyValue("4", "50-100亿"),
					new SelectKeyValue("5", "100亿以上") };
			title = "选择基金规模";
			// Single-select types read one entry stored under Key_Default and add it as the
			// starting selection.
			SelectKeyValue defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
		case 9://基金排行
			isMulSelect=false;
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("", "不限"), 
					new SelectKeyValue("1", "1个月排名前20"),
					new SelectKeyValue("2", "3个月排名前20"),
					new SelectKeyValue("3", "6个月排名前20") 
					};
			title = "选择基金排行";
			// Reuses the variable declared in case 8, which stays in scope for the rest of the
			// switch block; it is assigned before each use.
			defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
		case 6:// 投资币种
			isMulSelect=false;
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"), 
					new SelectKeyValue("CNY", "人民币"),
					new SelectKeyValue("USD", "美元"),
					new SelectKeyValue("AUD", "澳元"),
					new SelectKeyValue("EUR", "欧元"),
					new SelectKeyValue("HKD", "港币"),
					new SelectKeyValue("GBP", "英镑"),
					new SelectKeyValue("NZD", "新西兰元"),
					new SelectKeyValue("JPY", "日元"),
					new SelectKeyValue("CAD", "加拿大币")
			};
			title = "选择币种";
			defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
		case 3://收益类型
			isMulSelect=false;
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("", "不限"), 
					new SelectKeyValue("1", "保本"),
					new SelectKeyValue("2", "非保本") };
			title = "选择收益类型";
			defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
			
		case 2://预期收益
			isMulSelect=false;	
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "高于市场平均收益") };
			title = "选择预期收益";
			defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
		// Unlike the other types, the 不限 entry here carries the key "0" rather than an empty key.
		case 4://投资金额
			isMulSelect=false;
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("0", "不限"),
					new SelectKeyValue("1", "5万以下"),
					new SelectKeyValue("2", "10万以下"),
					new SelectKeyValue("3", "50万以下"),
					new SelectKeyValue("4", "100万以下"),
					new SelectKeyValue("5", "100万以上")
					};
			title = "选择投资金额";
			defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
		case 5://投资期限
			isMulSelect=false;
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("", "不限"), 
					new SelectKeyValue("1", "1个月以内"),
					new SelectKeyValue("2", "1-3个月"),
					new SelectKeyValue("3", "3-6个月"),
					new SelectKeyValue("4", "6-12个月"),
					new SelectKeyValue("5", "12月以上")};
			title = "选择投资期限";
			defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
		case 12://产品类型
			isMulSelect=true;	
			// The keys are not in row order here ("8" comes before "7"); clicks use the row
			// position, while the key travels in the result.
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),  
					new SelectKeyValue("1", "贷款信托"),
					new SelectKeyValue("2", "权益信托"),
					new SelectKeyValue("3", "证券信托"),
					new SelectKeyValue("4", "股权信托"),
					new SelectKeyValue("5", "房地产信托"),
					new SelectKeyValue("6", "组合信托"),
					new SelectKeyValue("8", "TOT信托"),
					new SelectKeyValue("7", "其他信托")};
		    title = "选择产品类型";
		    ArrayList<SelectKeyValue> trustType=b.getParcelableArrayList(Key_Default_List);
		    if(trustType.size()<1){
		    	trustType.add(new SelectKeyValue("", "不限"));
		    }
		    selectedArrayList.addAll(trustType);
			break;
		case 10://认购起点
			isMulSelect=true;	
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),  
					new SelectKeyValue("1", "10万以下"),
					new SelectKeyValue("2", "10-50万"),
					new SelectKeyValue("3", "50-100万"),
					new SelectKeyValue("4", "100万以上")};
		    title = "认购起点";
		    ArrayList<SelectKeyValue> minCap=b.getParcelableArrayList(Key_Default_List);
		    if(minCap.size()<1){
		    	minCap.add(new SelectKeyValue("", "不限"));
		    }
		    selectedArrayList.addAll(minCap);
			break;
		case 11://信托期限
			isMulSelect=true;	
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),  
					new SelectKeyValue("1", "无固定期限"),
					new SelectKeyValue("2", "1年以内"),
					new SelectKeyValue("3", "1-2年"),
					new SelectKeyValue("4", "2年以上")};
		    title = "选择信托期限";
		    ArrayList<SelectKeyValue> trustPeri=b.getParcelableArrayList(Key_Default_List);
		    if(trustPeri.size()<1){
		    	trustPeri.add(new SelectKeyValue("", "不限"));
		    }
		    selectedArrayList.addAll(trustPeri);
			break;
		case 13:// 产品结构
			isMulSelect=false;	
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "结构化产品"),
					new SelectKeyValue("2", "非结构化产品") };
			title = "选择产品结构";
			defaultSelect=b.getParcelable(Key_Default);
			selectedArrayList.add(defaultSelect);
			break;
		case 14://预期收益率
			isMulSelect=true;
			productArray = new SelectKeyValue[] { 
					new SelectKeyValue("", "不限"), 
					new SelectKeyValue("1", "5%以下"),
					new SelectKeyValue("2", "5%-8%"),
					new SelectKeyValue("3", "8%-10%"),
					new SelectKeyValue("4", "10%-15%"),
					new SelectKeyValue("5", "15%以上")
					 };
			title = "选择预期收益";
			 ArrayList<SelectKeyValue> expectAmountMin=b.getParcelableArrayList(Key_Default_List);
			 if(expectAmountMin.size()<1){
				 expectAmountMin.add(new SelectKeyValue("", "不限"));
			 }
			 selectedArrayList.addAll(expectAmountMin);
			break;
		case 15://付息方式
			isMulSelect=true;	
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "按月支付"),
					new SelectKeyValue("2", "按季支付"),
					new SelectKeyValue("3", "半年支付"),
					new SelectKeyValue("4", "按年支付"),
					new SelectKeyValue("5", "到期一次性支付"),
					new SelectKeyValue("6", "其他")};
			title = "选择付息方式";
			ArrayList<SelectKeyValue> PayInterests=b.getParcelableArrayList(Key_Default_List);
			if(PayInterests.size()<1){
				PayInterests.add(new SelectKeyValue("", "不限"));
			}
			selectedArrayList.addAll(PayInterests);
			break;
		case 16://投资对象
			isMulSelect=true;	
			productArray = new SelectKeyValue[] {
					new SelectKeyValue("", "不限"),
					new SelectKeyValue("1", "基础设施"),
					new SelectKeyValue("2", "房地产"),
					new SelectKeyValue("3", "金融市场"),
					new SelectKeyValue("4", "工商企业"),
					new SelectKeyValue("5", "工矿企业"),
					new SelectKeyValue("6", "其他")};
			title = "选择投资方向";
			ArrayList<SelectKeyValue> invFld=b.getParcelableArrayList(Key_Default_List);
			if(invFld.size()<1){
				invFld.add(new SelectKeyValue("", "不限"));
			}
			selectedArrayList.addAll(invFld);
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// The back arrow leaves without returning a result.
		if(v.getId()==R.id.iv_left){
			getFragmentManager().popBackStack();
		}else if(v.getId()==R.id.btn_comfirm){
			// The confirm path pops the fragment first, then sends the type together with the
			// selection under "result" so the receiver can tell which filter it belongs to. The
			// hosting activity must be a MainLeftMenuActivity for the cast to succeed.
			getFragmentManager().popBackStack();
			Bundle b=new Bundle();
			b.putInt("type", type);
			b.putParcelableArrayList("result", selectedArrayList);
			((MainLeftMenuActivity) getActivity()).back(b);
		}
	}


}
