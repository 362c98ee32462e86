/*
 * Holds a product filter form of seven cells (a city, a set of banks, and five option values) and
 * starts ProductFilterActivity with the chosen condition. On the first view creation it restores
 * the last choices from a local store, then fills the labels. initConditionFromLocal must run
 * before initUIsData, because the label code reads the five option values without null checks.
 * City and bank picks come back through onActivityResult, while the five option cells open a
 * right-hand menu on the host activity and receive a callback. Every accepted change is written
 * back to the store as one JSON string.
 */
package com.allemex.P.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;
import com.allemex.P.SelectKeyValue;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The option cells cast getActivity() to MainLeftMenuActivity, so the host activity must be of
 * that type for them to work.
 */
public class ProductFilterConditionFragment extends Fragment implements View.OnClickListener {
	/**
	 * The two request codes let onActivityResult tell a city result from a bank result.
	 */
	private static final int ReqCode_City=1;
	private static final int ReqCode_Bank=2;
	private View rootView;
	private productModle modle;
	/**
	 * Holds the tag of the last option cell clicked; the menu callback reads its own "type" from
	 * the returned bundle instead of this field.
	 */
	private int type;
	private MCity city;
	private ArrayList<MOrg> banks;
	/**
	 * The five option values are never null once initConditionFromLocal has run. keyString goes
	 * into the filter condition and valueString is shown on screen.
	 */
	private SelectKeyValue profit;
	private SelectKeyValue baoben;
	private SelectKeyValue investAmount;
	private SelectKeyValue deadline;
	private SelectKeyValue currency;

	/**
	 * Passed unchanged to ProductFilterActivity as the "isShow" extra.
	 */
	private boolean isShow = false;
	public boolean IsShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	// 是否推荐
	public boolean isRecommend = false;
	// 是否产品库中添加
	public boolean isProductLibAdd = false;
	
	/**
	 * The inflated view is kept, so loading and filling run once per fragment instance, and
	 * choices survive view recreation. On a later call the cached view is detached from its old
	 * parent first, because a view can have only one parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.filter_condition_product,
					null);
			loadUI(rootView);
			
			initConditionFromLocal();

			initUIsData();
		} else {
			ViewGroup vg = (ViewGroup) rootView.getParent();
			if (vg != null) {
				vg.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * The bank label shows "全部" for none, the bank's name for one bank, and a count otherwise;
	 * three banks give "共3家".
	 */
	private void initUIsData() {
		if(city==null)
		{
			modle.cityTextView.setText("全部");
		}else
		{
			modle.cityTextView.setText(city.CityName);
		}
		if(banks==null || banks.size()<1){
			modle.bankstTextView.setText("全部");
		}else{
			if(banks.size() == 1){
				modle.bankstTextView.setText(banks.get(0).orgName);
			}else{
				modle.bankstTextView.setText("共"+banks.size()+"家");
			}
		}
		
		modle.profiTextView.setText(profit.valueString);
		modle.baobentTextView.setText(baoben.valueString);
		modle.invesTextView.setText(investAmount.valueString);
		modle.deadlinetTextView.setText(deadline.valueString);
		modle.currencytTextView.setText(currency.valueString);
	}

	/**
	 * Cells 3 to 7 carry the Integer tags 2 to 6, which onClick parses as the option type and the
	 * menu echoes back. Cells 1 and 2 have no tag because onClick handles them by id.
	 */
	public void loadUI(View view) {
		this.modle = new productModle();
		modle.cityTextView = (TextView) view.findViewById(R.id.tv_col1);
		modle.bankstTextView = (TextView) view.findViewById(R.id.tv_col2);
		modle.profiTextView = (TextView) view.findViewById(R.id.tv_col3);
		modle.baobentTextView = (TextView) view.findViewById(R.id.tv_col4);
		modle.invesTextView = (TextView) view.findViewById(R.id.tv_col5);
		modle.deadlinetTextView = (TextView) view.findViewById(R.id.tv_col6);
		modle.currencytTextView = (TextView) view.findViewById(R.id.tv_col7);

		modle.cellView1 = view.findViewById(R.id.ly_col1);
		modle.cellView1.setOnClickListener(this);
		modle.cellView2 = view.findViewById(R.id.ly_col2);
		modle.cellView2.setOnClickListener(this);
		modle.cellView3 = view.findViewById(R.id.ly_col3);
		modle.cellView3.setOnClickListener(this);
		modle.cellView3.setTag(2);
		modle.cellView4 = view.findViewById(R.id.ly_col4);
		modle.cellView4.setOnClickListener(this);
		modle.cellView4.setTag(3);
		modle.cellView5 = view.findViewById(R.id.ly_col5);
		modle.cellView5.setOnClickListener(this);
		modle.cellView5.setTag(4);
		modle.cellView6 = view.findViewById(R.id.ly_col6);
		modle.cellView6.setOnClickListener(this);
		modle.cellView6.setTag(5);
		modle.cellView7 = view.findViewById(R.id.ly_col7);
		modle.cellView7.setOnClickListener(this);
		modle.cellView7.setTag(6);
		
		modle.sureBtn = (Button) view.findViewById(R.id.bt_col);
		modle.sureBtn.setOnClickListener(this);
	}
	
	/**
	 * In bank mode the current codes are joined with a trailing separator, so codes A and B give
	 * "A;B;". In city mode "SelectCode" is left out when there is no city code.
	 */
	public void navCityBankAct(boolean selectCity) {
		Intent intent = new Intent(getActivity(), SelectCityBankActivity.class);
		intent.putExtra("isSelectCity", selectCity);
		if(!selectCity){
			String bankString = "";
			if(banks!=null){
				for (MOrg bank : banks) {
					bankString += bank.orgCode;
					bankString += ";";
				}
			}
			intent.putExtra("SelectCode", bankString);
		}else{
			if(city==null || city.Code==null || city.Code.isEmpty()){
			
			}else{
				intent.putExtra("SelectCode", city.Code);
			}
		}
		startActivityForResult(intent,(selectCity?ReqCode_City:ReqCode_Bank));
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 (Activity.RESULT_CANCELED) returns early and keeps the previous
		// selection. Any other code assumes data is non-null.
		if(resultCode==0)return; //cancel
		
		if(requestCode==ReqCode_City){
			// A missing extra clears the city, and the label falls back to "全部".
			city = (MCity) data.getSerializableExtra("selectedCity");
			if(city==null)
			{
				modle.cityTextView.setText("全部");
			}else
			{
				modle.cityTextView.setText(city.CityName);
			}
			
			saveConditionToLocal();
		}else if(requestCode==ReqCode_Bank){
			// The bank label uses the same none, one or count rule as initUIsData.
			banks = data.getParcelableArrayListExtra("selectedBanks");
			if(banks==null || banks.size()==0)
			{
				modle.bankstTextView.setText("全部");
			}else
			{
				if(banks.size() == 1){
					modle.bankstTextView.setText(banks.get(0).orgName);
				}else{
					modle.bankstTextView.setText("共"+banks.size()+"家");
				}
			}
			saveConditionToLocal();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ly_col1) {
			
			navCityBankAct(true);
			
		} else if (v.getId() == R.id.ly_col2) {
			
			navCityBankAct(false);
			
		} else if (v.getId() == R.id.ly_col3 ||
				v.getId() == R.id.ly_col4 ||
				v.getId() == R.id.ly_col5 ||
				v.getId() == R.id.ly_col6 ||
				v.getId() == R.id.ly_col7) {
			// The tag was stored as an Integer, so its string form parses back to a value from 2
			// to 6.
			type = Integer.parseInt(v.getTag().toString());
			// The bundle sends the current value as "default" so the menu can mark the present
			// choice.
			Bundle data = new Bundle();
			data.putInt("type",type);
			
			switch(type){
			case 2:
				data.putParcelable("default",profit);
				break;
			case 3:
				data.putParcelable("default",baoben);
				break;
			case 4:
				data.putParcelable("default",investAmount);
				break;
			case 5:
				data.putParcelable("default",deadline);
				break;
			case 6:
				data.putParcelable("default",currency);
				break;
			default:
				break;
			}
			
			MainLeftMenuActivity menuActivity = (MainLeftMenuActivity) getActivity();
			// Only the first item of the result list is taken. An empty or missing list leaves
			// every value unchanged and skips the save.
			menuActivity.showRightMenu("selectoption_right_menu",data, true, new MainLeftMenuActivity.OnFragmentBackCallback() {
				@Override
				public void onFragmentBack(Bundle data) {
					
					int type = data.getInt("type");
					ArrayList<SelectKeyValue> resut = data.getParcelableArrayList("result");
					if(resut==null || resut.size()<1)return;
					else{
						if(type==2){
							profit = resut.get(0);
							modle.profiTextView.setText(profit.valueString);
						}else if(type==3){
							baoben = resut.get(0);
							modle.baobentTextView.setText(baoben.valueString);
						}else if(type==4){
							investAmount = resut.get(0);
							modle.invesTextView.setText(investAmount.valueString);
						}else if(type==5){
							deadline = resut.get(0);
							modle.deadlinetTextView.setText(deadline.valueString);
						}else if(type==6){
							currency = resut.get(0);
							modle.currencytTextView.setText(currency.valueString);					
						}
						saveConditionToLocal();
					}
				}
			});
			
		}else if (v.getId() == R.id.bt_col) {
			
			// This JSON is built only for the log file, and any exception while building it is
			// ignored. The intent below calls getFilterCondition again for its own copy.
			JSONObject jsonObject = new JSONObject();
			MFilterCondtion condition = getFilterCondition();
			try {
				jsonObject.put("bankCodeList", condition.bankCodes);
				jsonObject.put("cityCode", condition.cityCode);
				jsonObject.put("expectAmount", condition.profit);
				jsonObject.put("managePeriodToDays", condition.deadline);
				jsonObject.put("currency", condition.currency);
				jsonObject.put("isBaoben", condition.baobenType);
				jsonObject.put("investAmount", condition.investAmount);
				LogManager.getInstance().saveLogToFile("ProductFilter@" + jsonObject.toString());
			} catch (Exception e) {
			}
			
			Intent intent = new Intent(getActivity(),ProductFilterActivity.class);
			intent.putExtra("condition", getFilterCondition());
			intent.putExtra("isShow", IsShow());
			intent.putExtra("isRecommend", isRecommend);
			intent.putExtra("isProductLibAdd", isProductLibAdd);
			// customerIds is copied from the host activity's intent and passed on unchanged.
			intent.putExtra("customerIds", getActivity().getIntent().getStringArrayListExtra("customerIds"));
			startActivity(intent);
		}
	}

	/**
	 * Holds the view references looked up once in loadUI, so other methods need not search the
	 * view tree again.
	 */
	public class productModle {
		public View cellView1;
		public View cellView2;
		public View cellView3;
		public View cellView4;
		public View cellView5;
		public View cellView6;
		public View cellView7;
		
		public TextView cityTextView;
		public TextView bankstTextView;
		public TextView profiTextView;
		public TextView baobentTextView;
		public TextView invesTextView;
		public TextView deadlinetTextView;
		public TextView currencytTextView;
		
		public Button sureBtn;
	}
	
	/**
	 * Builds the condition from the current selection. No city gives an empty cityCode, and no
	 * banks give a zero-length code array, not null. investAmount's key must be an integer string;
	 * the default "0" gives 0.
	 */
	public MFilterCondtion getFilterCondition(){
		MFilterCondtion condtion = new MFilterCondtion();
		
		if(city==null || city.Code == null){
			condtion.cityCode = "";
		}else{
			condtion.cityCode = city.Code;
		}
		
		
		condtion.bankCodes = new String[0];
		if(banks!=null && banks.size()>0){
			condtion.bankCodes = new String[banks.size()];
			for (int i = 0;i<condtion.bankCodes.length;i++) {
				condtion.bankCodes[i] = banks.get(i).orgCode;
			}
		}
		
		// These reads rely on the option values having been set by initConditionFromLocal.
		condtion.profit = profit.keyString;
		
		condtion.baobenType = baoben.keyString;
		
		condtion.investAmount = Integer.parseInt(investAmount.keyString);
		
		condtion.deadline = deadline.keyString;
		
		condtion.currency = currency.keyString;
		
		return condtion;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Setting cityCode or bankArray to null removes that key, because org.json's put with a null
	 * value removes the mapping. The loader's isNull checks treat a missing key as null, so a
	 * cleared city or bank list reads back as none.
	 */
	private void saveConditionToLocal(){
		try {
			JSONObject jsonObject = new JSONObject();
			
			if(city!=null && city.Code!=null){
				jsonObject.put("cityCode", city.Code);
				jsonObject.put("cityName", city.CityName);
			}else{
				jsonObject.put("cityCode", null);
				jsonObject.put("cityName", null);
			}
			
			if(banks!=null && banks.size()>0){
				JSONArray bankArray = new JSONArray();
				for (MOrg bank : banks) {
					JSONObject bankObj = new JSONObject();
					bankObj.put("bankCode", bank.orgCode);
					bankObj.put("bankName", bank.orgName);
					bankArray.put(bankObj);
				}
				jsonObject.put("bankArray", bankArray);
			}else{
				jsonObject.put("bankArray", null);
			}
			
			// The fallback pairs written here match the defaults at the end of
			// initConditionFromLocal, so a round trip yields the same "不限" entries.
			if(profit!=null){
				jsonObject.put("profit_key", profit.keyString);
				jsonObject.put("profit_value", profit.valueString);
			}else{
				jsonObject.put("profit_key", "");
				jsonObject.put("profit_value", "不限");
			}
			
			if(baoben!=null){
				jsonObject.put("baoben_key", baoben.keyString);
				jsonObject.put("baoben_value", baoben.valueString);
			}else{
				jsonObject.put("baoben_key", "");
				jsonObject.put("baoben_value", "不限");
			}
			
			if(investAmount!=null){
				jsonObject.put("investAmount_key", investAmount.keyString);
				jsonObject.put("investAmount_value", investAmount.valueString);
			}else{
				jsonObject.put("investAmount_key", "0");
				jsonObject.put("investAmount_value", "不限");
			}
			
			if(deadline!=null){
				jsonObject.put("deadline_key", deadline.keyString);
				jsonObject.put("deadline_value", deadline.valueString);
			}else{
				jsonObject.put("deadline_key", "");
				jsonObject.put("deadline_value", "不限");
			}
			
			if(currency!=null){
				jsonObject.put("currency_key", currency.keyString);
				jsonObject.put("currency_value", currency.valueString);
			}else{
				jsonObject.put("currency_key", "");
				jsonObject.put("currency_value", "不限");
			}	
			
			// The same pair of name strings is passed to LoadData in initConditionFromLocal;
			// changing one side alone would lose the saved condition.
			FinancialDatabaseManager.getInstance().SaveData(jsonObject.toString(), "FilterCondition", "ProductFilterConditionFragment");
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		
	}
	/**
	 * Resets city and banks before loading. readLocal becomes true only when the whole stored JSON
	 * parses. If parsing fails part way, values read before the failure are kept and the user
	 * fallbacks below fill only what is still empty.
	 */
	private void initConditionFromLocal(){
		city = null;
		banks = new ArrayList<MOrg>();
		String jsonString = FinancialDatabaseManager.getInstance().LoadData("FilterCondition", "ProductFilterConditionFragment");
		boolean readLocal = false;
		if(jsonString!=null && !jsonString.isEmpty()){
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
					// An empty branch means the key is missing or null, so the city stays null and
					// the label shows "全部".
					if(jsonObj.isNull("cityCode")){					
					}
					else{
						city = new MCity();
						city.CityName = jsonObj.getString("cityName");
						city.Code = jsonObj.getString("cityCode");
					}
					
					if(jsonObj.isNull("bankArray")){					
					}
					else{
						JSONArray array = jsonObj.getJSONArray("bankArray");
						if(array!=null){
							// Each element must have both bankCode and bankName; getString throws
							// if either is missing, which ends the parse.
							for (int i = 0; i < array.length(); i++) {
								MOrg bank = new MOrg();
								bank.orgCode = array.getJSONObject(i).getString("bankCode");
								bank.orgName = array.getJSONObject(i).getString("bankName");
								banks.add(bank);
							}
						}
					}
					
					if(jsonObj.isNull("profit_key")){					
					}
					else{
						profit = new SelectKeyValue(jsonObj.getString("profit_key"), jsonObj.getString("profit_value"));
					}
					
					if(jsonObj.isNull("baoben_key")){					
					}
					else{
						baoben = new SelectKeyValue(jsonObj.getString("baoben_key"), jsonObj.getString("baoben_value"));
					}
					
					if(jsonObj.isNull("investAmount_key")){					
					}
					else{
						investAmount = new SelectKeyValue(jsonObj.getString("investAmount_key"), jsonObj.getString("investAmount_value"));
					}
					
					if(jsonObj.isNull("deadline_key")){					
					}
					else{
						deadline = new SelectKeyValue(jsonObj.getString("deadline_key"), jsonObj.getString("deadline_value"));
					}
					
					if(jsonObj.isNull("currency_key")){					
					}
					else{
						currency = new SelectKeyValue(jsonObj.getString("currency_key"), jsonObj.getString("currency_value"));
					}
					readLocal = true;
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		//未读到CityCode，本地缓存中读取用户Code
		if(!readLocal && city==null){
			MUser userinfo = LoginUserCache.getInstance().userInfo;
			if(!(userinfo.CityCode==null || userinfo.CityCode.isEmpty())){
				city = CityCache.getInstance().GetById(userinfo.CityCode);
			}
		}
		//未读到BankCode，本地缓存中读取用户BankCode；仅 hangye==1 的用户进行此操作
		if(!readLocal && banks.size()<1) {
			MUser userinfo = LoginUserCache.getInstance().userInfo;
			// The bank fallback also requires hangye equal to 1 and a non-empty BankCode. A code
			// not found in BankCache adds nothing.
			if(userinfo.hangye==1 && !(userinfo.BankCode==null || userinfo.BankCode.isEmpty())){
				MOrg bank = BankCache.getInstance().GetById(userinfo.BankCode);
				if(bank!=null){
					banks.add(bank);
				}
			}
		}
		
		
		// Defaults fill any option that was not restored. investAmount defaults to the key "0" so
		// that getFilterCondition can parse it as an integer.
		if(profit==null){
			profit= new SelectKeyValue("","不限");
		}
		
		if(baoben==null){
			baoben= new SelectKeyValue("","不限");
		}
		
		if(investAmount==null){
			investAmount= new SelectKeyValue("0","不限");
		}
		
		if(deadline==null){
			deadline= new SelectKeyValue("","不限");
		}
		
		if(currency==null){
			currency= new SelectKeyValue("","不限");
		}
			
	}
}
