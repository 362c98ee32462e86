/*
 * Lets the user set four fund list filters (type, scale, ranking, issuing company), saves them
 * after each change and opens FundFilterActivity with the result. onCreateView inflates once,
 * restores the saved conditions with initConditionFromLocal and shows them with refreshUI. Type,
 * scale and ranking are edited through the host MainLeftMenuActivity's right menu, whose callback
 * writes back into the fields; companies come back through onActivityResult. Every change follows
 * the same order: update the fields, then saveConditionToLocal, then refreshUI. An entry with an
 * empty keyString means no restriction (不限).
 */
package com.allemex.P.activity.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.SelectFundCompanyActivity;
import com.allemex.P.SelectKeyValue;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基金列表筛选器设置
 */
public class FundFilterConditionFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Inflated once and reused on later onCreateView calls, so the restored selections and click
	 * listeners stay in place.
	 */
	private View rootView;
	
	/**
	 * Selected fund types; an entry with an empty keyString stands for 不限, and when present it
	 * cancels the other entries in getFilterCondition.
	 */
	private ArrayList<SelectKeyValue> fundType;
	/**
	 * Single selections for scale and ranking; initConditionFromLocal never leaves them null
	 * because it falls back to an empty-key 不限 entry.
	 */
	private SelectKeyValue fundScale;
	private SelectKeyValue fundRanking;
	/**
	 * Selected issuing company codes; an empty list means any company.
	 */
	private ArrayList<String> fundCompany;
	
	// 传给筛选结果页的显示标记
	private boolean isShow = false;
	
	public boolean IsShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	//产品推荐
	public boolean isRecommend = false;
	
	//产品库添加
	public boolean isProductLibAdd = false;
	
	// UI界面相关
	private int type; // 当前选择类型，7：基金类型；8：基金规模；9：基金排行

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored conditions are loaded only on the first inflation, so later recreations keep
		// whatever the fields hold in memory.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.filter_condition_fund, null);
			loadUI(rootView);

			// Must run before refreshUI, which reads fundScale and fundRanking without a null
			// check.
			initConditionFromLocal();

			// 初始化
			refreshUI();
		} else {
			// A View can have only one parent, so the cached view is detached from its previous
			// container before the framework adds it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	/**
	 * Resets all four filters to 不限: one empty-key type entry, empty-key scale and ranking, and no
	 * companies.
	 */
	private void initDefaultCondition()
	{
		fundType = new ArrayList<SelectKeyValue>();
		// 不限是keyString为空
		fundType.add(new SelectKeyValue("", "不限"));
		fundScale = new SelectKeyValue("", "不限");
		fundRanking = new SelectKeyValue("", "不限");
		fundCompany = new ArrayList<String>();
	}

	// UI组件
	private fundModle modle;

	/**
	 * Holds the view references found in loadUI, so refreshUI can set the texts without looking
	 * the views up again.
	 */
	public class fundModle {
		// 顶部
		public TextView fundTypetTextView;
		public TextView fundScaleTextView;
		public TextView fundRankingtTextView;
		public TextView fundCompanyTextView;

		public View cellView1;
		public View cellView2;
		public View cellView3;
		public View cellView4;

		public Button sureBtn;
	}

	/**
	 * Tags 7, 8 and 9 on the first three cells are the option type codes that onClick reads back
	 * with parseInt; they match the fund type, scale and ranking cases in
	 * SelectOptionActivity.initproductArray. The company cell has no tag because onClick handles
	 * it by id alone.
	 */
	public void loadUI(View view) {
		modle = new fundModle();

		modle.fundTypetTextView = (TextView) view.findViewById(R.id.tv_col1);
		modle.fundScaleTextView = (TextView) view.findViewById(R.id.tv_col2);
		modle.fundRankingtTextView = (TextView) view.findViewById(R.id.tv_col3);

		modle.fundCompanyTextView = (TextView) view.findViewById(R.id.tv_col4);

		modle.cellView1 = view.findViewById(R.id.ly_col1);
		modle.cellView1.setOnClickListener(this);
		modle.cellView1.setTag(7);

		modle.cellView2 = view.findViewById(R.id.ly_col2);
		modle.cellView2.setOnClickListener(this);
		modle.cellView2.setTag(8);

		modle.cellView3 = view.findViewById(R.id.ly_col3);
		modle.cellView3.setOnClickListener(this);
		modle.cellView3.setTag(9);

		modle.cellView4 = view.findViewById(R.id.ly_col4);
		modle.cellView4.setOnClickListener(this);

		modle.sureBtn = (Button) view.findViewById(R.id.bt_col);
		modle.sureBtn.setOnClickListener(this);
	}

	/**
	 * A single type is shown by its label, or as 不限 when its key is empty; several types are shown
	 * as a count, for example three picks give 共3种. A null or empty list also shows 不限.
	 */
	private void refreshUI() {
		// fundType
		if (fundType != null && fundType.size() >= 1) {
			if (fundType.size() == 1) {
				if (fundType.get(0).keyString.isEmpty())
					modle.fundTypetTextView.setText("不限");
				else
					modle.fundTypetTextView.setText(fundType.get(0).valueString);
			} else
				modle.fundTypetTextView.setText("共" + fundType.size() + "种");
		}else {
			modle.fundTypetTextView.setText("不限");
		}
		// fundScale
		modle.fundScaleTextView.setText(fundScale.valueString);
		// fundRanking
		modle.fundRankingtTextView.setText(fundRanking.valueString);
		// fundCompany
		if (fundCompany != null && fundCompany.size() >= 1) {
			// Companies are shown only as a count, for example two codes give 共2家.
			modle.fundCompanyTextView.setText("共" + fundCompany.size() + "家");
		} else {
			modle.fundCompanyTextView.setText("不限");
		}
	}

	// 选择发行公司返回
	private static final int ReqCode_Company = 4;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is Activity.RESULT_CANCELED, so backing out of the company picker leaves
		// the current selection untouched.
		if (resultCode == 0)
			return;
		if (requestCode == ReqCode_Company) {
			ArrayList<String> ret = data
					.getStringArrayListExtra("selectedFundCompanyCodes");

			// The returned codes replace the previous selection completely before they are saved
			// and shown.
			fundCompany.clear();
			fundCompany.addAll(ret);
			saveConditionToLocal();
			refreshUI();
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ly_col1 || view.getId() == R.id.ly_col2
				|| view.getId() == R.id.ly_col3) {
			// 右侧滑出选项选择控件
			type = Integer.parseInt(view.getTag().toString());
			// The current selection is sent as the default: the full list for the multi-select
			// type cell, or one entry for scale or ranking.
			Bundle data = new Bundle();
			data.putInt("type", type);
			switch (type) {
			case 7:
				data.putParcelableArrayList("default_list", fundType);
				break;
			case 8:
				data.putParcelable("default", fundScale);
				break;
			case 9:
				data.putParcelable("default", fundRanking);
				break;
			default:
				break;
			}
			MainLeftMenuActivity menuActivity = (MainLeftMenuActivity) getActivity();
			// getActivity returns null once the fragment is detached, and then the click does
			// nothing.
			if (menuActivity != null)
				menuActivity.showRightMenu("selectoption_right_menu", data,
						true, new MainLeftMenuActivity.OnFragmentBackCallback() {
							@Override
							public void onFragmentBack(Bundle data) {
								// The callback takes the type from the returned bundle rather than
								// from the type field, and every result arrives as a list under
								// result.
								int type = data.getInt("type");
								ArrayList<SelectKeyValue> resut = data
										.getParcelableArrayList("result");

								if (type == 7) {
									// The type list is replaced outright; a null result leaves it
									// empty, which refreshUI shows as 不限 and getFilterCondition
									// sends as no type filter.
									fundType.clear();
									if (resut != null)
										fundType.addAll(resut);
								} else if (type == 8) {
									// Scale and ranking keep only the first returned entry; an
									// empty or missing result keeps the previous choice.
									if (resut != null && resut.size() > 0)
										fundScale = resut.get(0);
								} else if (type == 9) {
									if (resut != null && resut.size() > 0)
										fundRanking = resut.get(0);
								}

								saveConditionToLocal();

								refreshUI();

							}
						});
		}

		else if (view.getId() == R.id.ly_col4) {
			// The current codes are passed as the selected extra; the reply arrives in
			// onActivityResult under ReqCode_Company.
			Intent intent = new Intent(getActivity(),
					SelectFundCompanyActivity.class);
			intent.putStringArrayListExtra("selected", fundCompany);
			startActivityForResult(intent, ReqCode_Company);
		}

		else if (view.getId() == R.id.bt_col) {
			
			// The JSON copy is only written to the log; any exception while building or saving it
			// is swallowed, so navigation still happens.
			JSONObject jsonObject = new JSONObject();
			
			MFilterCondition condition = getFilterCondition();
			
			try {
				jsonObject.put("type", condition.fundTypes);
				jsonObject.put("fundscope", condition.fundScope);
				jsonObject.put("fundCompany", condition.fundCompanys);
				jsonObject.put("expect", condition.rank);
				LogManager.getInstance().saveLogToFile("FundFilter@"+jsonObject.toString());
			} catch (Exception e){};
			
			Intent intent = new Intent(getActivity(),FundFilterActivity.class);
            
            // getFilterCondition runs again here and builds a fresh MFilterCondition, which
            // travels as a Serializable extra.
            intent.putExtra("condition", getFilterCondition());
            intent.putExtra("isShow",IsShow());
            intent.putExtra("isRecommend", isRecommend);
            intent.putExtra("isProductLibAdd", isProductLibAdd);
            // customerIds is forwarded unchanged from the host activity's own intent.
            intent.putExtra("customerIds", getActivity().getIntent().getStringArrayListExtra("customerIds"));
            startActivity(intent);

		}
	}

	/**
	 * Converts the selections into key codes. An empty-key type clears the types collected so far
	 * and stops the loop, so [("1",股票型), ("",不限)] gives an empty fundTypes, meaning all types.
	 * Scale and ranking pass their key as it is, which is "" for 不限. Companies are copied into a
	 * new list, so later edits to fundCompany leave the condition unchanged.
	 */
	public MFilterCondition getFilterCondition(){
		MFilterCondition condtion = new MFilterCondition();
		// 基金类型
		condtion.fundTypes = new ArrayList<String>();
		if (fundType != null && fundType.size() > 0) {
			for (SelectKeyValue tmp : fundType) {
				if(tmp.keyString.isEmpty())
				{
					//包含不限则不添加
					condtion.fundTypes.clear();
					break;
				}
				condtion.fundTypes.add(tmp.keyString);
			}
		}
		// 规模
		condtion.fundScope = fundScale.keyString;
		// 业绩排行
		condtion.rank = fundRanking.keyString;
		// 发行公司
		condtion.fundCompanys = new ArrayList<String>();
		if (fundCompany != null) {
			condtion.fundCompanys.addAll(fundCompany);
		}
		
		return condtion;
	}
	
	// 保存筛选条件 
	private void saveConditionToLocal(){
		try {
			// Writes all four filters into one JSON object stored under FilterCondition /
			// FundFilterConditionFragment, the same names that initConditionFromLocal reads. A
			// null scale or ranking is written as an empty-key 不限 pair.
			JSONObject jsonObject = new JSONObject();
			if (fundScale!=null) {
				jsonObject.put("fundScale_key", fundScale.keyString);
				jsonObject.put("fundScale_value", fundScale.valueString);	
			}else{
				jsonObject.put("fundScale_key", "");
				jsonObject.put("fundScale_value", "不限");
			}
			
			if (fundRanking !=null) {
				jsonObject.put("fundRanking_key", fundRanking.keyString);
				jsonObject.put("fundRanking_value", fundRanking.valueString);
			} else{
				jsonObject.put("fundRanking_key", "");
				jsonObject.put("fundRanking_value", "不限");
			}
			
			if (fundCompany !=null && fundCompany.size()>0) {
				JSONArray companyArr = new JSONArray();
				for (String companyCode: fundCompany) {
					companyArr.put(companyCode);
				}
				jsonObject.put("fundCompany", companyArr);
			} else{
				// In org.json, putting null removes the key, and the loader's isNull check treats
				// a missing key as no saved value.
				jsonObject.put("fundCompany", null);
			}
			if (fundType !=null && fundType.size()>0) {
				// Each type is stored with both its key and its label, because refreshUI shows the
				// label after a reload.
				JSONArray companyArr = new JSONArray();
				for (SelectKeyValue tmp: fundType) {
					JSONObject json = new JSONObject();
					json.put("fundType_key", tmp.keyString);
					json.put("fundType_value", tmp.valueString);
					companyArr.put(json);
				}
				jsonObject.put("fundType", companyArr);
			}else{
				jsonObject.put("fundType", null);
			}
				
		
		FinancialDatabaseManager.getInstance().SaveData(
				jsonObject.toString(), "FilterCondition",
				"FundFilterConditionFragment");
		}
		catch(Exception e) {
			// Failures are recorded and otherwise ignored; the in-memory selection stays as it is.
			FoundationalTools.markException(e);
		}
	}
	
	// 加载本地数据
	private void initConditionFromLocal() {
		// Starts from empty lists, fills them from the saved JSON if there is any, then applies 不限
		// defaults, so refreshUI and getFilterCondition always get non-null scale, ranking and
		// company values and at least one type.
		fundType = new ArrayList<SelectKeyValue>();
		
		JSONArray array ;
		fundCompany = new ArrayList<String>();
		String jsonString = FinancialDatabaseManager.getInstance().LoadData(
				"FilterCondition", "FundFilterConditionFragment");
		// A parse error partway through keeps whatever was read before it, and the defaults below
		// still run.
		if (jsonString != null && !jsonString.isEmpty()) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (!jsonObj.isNull("fundType")) {
					array = jsonObj.getJSONArray("fundType");
					for (int i = 0; i < array.length(); i++) {
						String keyString = array.getJSONObject(i).getString(
								"fundType_key");
						String valueString = array.getJSONObject(i).getString(
								"fundType_value");
						fundType.add(new SelectKeyValue(keyString, valueString));
					}
				}

				if (!jsonObj.isNull("fundCompany")) {
					array = jsonObj.getJSONArray("fundCompany");
					for (int i = 0; i < array.length(); i++) {
						fundCompany.add(array.getString(i));
					}
				}

				if (!jsonObj.isNull("fundScale_key")) {
					fundScale = new SelectKeyValue(jsonObj
							.getString("fundScale_key"), jsonObj
							.getString("fundScale_value"));
				}

				if (!jsonObj.isNull("fundRanking_key"))
					fundRanking = new SelectKeyValue(jsonObj
							.getString("fundRanking_key"), jsonObj
							.getString("fundRanking_value"));

			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}

		// 缺省为不限
		if (fundScale == null) {
			fundScale = new SelectKeyValue("", "不限");
		}

		if (fundRanking == null) {
			fundRanking = new SelectKeyValue("", "不限");
		}

		// An empty saved type list becomes a single 不限 entry.
		if (fundType.size() < 1) {
			fundType.add(new SelectKeyValue("", "不限"));
		}
	}
}
