/*
 * Fills a product detail screen from a positional string list and keeps it interactive. The
 * constructor wires click and text listeners, then bindingData writes list values to the views at
 * once and starts two BusinessHelper requests whose callbacks fill the interested-customer strip
 * and the server-side detail fields. Loading the detail sets the amount field, whose watcher runs
 * calProfitAmount to show estimated earnings. Click handlers toggle the my-product-library state
 * and the collapsible sections, and open the recommend flow; the activity's onActivityResult then
 * branches on the chosen mode into customer selection, SMS or WeChat sharing.
 */
package com.allemex.P.Controller.productdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.DictionaryCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MUser;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.customer.SelectCustomerActivity;
import com.allemex.P.activity.product.ProductListViewHelper;
import com.allemex.P.activity.productdetail.ProductDetailActivity;
import com.allemex.P.activity.productdetail.SelectRecommendModeActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.ModelHelper;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailController implements View.OnClickListener{
	

	/**
	 * Positional product data, read by index: 0 type, 1 product code, 3 bank id, 4 code label, 5
	 * name, 6 heat level, 7 heat image key, 8 profit rate text, 9 and 10 period value and unit, 11
	 * period in days, 12 stop-sale and 13 end time in epoch seconds.
	 */
	private ArrayList<String> para = null;
	private ProductDetailActivity thisActivity;
	private String productCode;
	/**
	 * Separate instance used for the collect state and the detail request; the other calls go
	 * through BusinessHelper.getInstance().
	 */
	private BusinessHelper helper;
	
	/**
	 * Read once when the controller is built, so later share URLs use the user cached at that
	 * moment.
	 */
	private MUser mUser = LoginUserCache.getInstance().userInfo;
	private Toast toast;
	/**
	 * Flipped between 0 and 1 by each of the two request callbacks in bindingData.
	 */
	private int count = 0;
	
	/**
	 * Passed to startActivityForResult when opening SelectRecommendModeActivity and matched again
	 * in onActivityResult.
	 */
	private static final int ReqCode_SelectRecommendMode = 100;
	private static final int ReqCode_SelectRecommendCustomer = 101;
	
	public ProductDetailController(ProductDetailActivity activity, ArrayList<String> p){
		this.thisActivity = activity;
		helper = new BusinessHelper();
		// Listeners are attached before para is assigned, but the amount watcher only fires after
		// the text changes, and para is set by then.
		initEvent();
		
		para = p;
		// Only the size is checked here, yet bindingData reads indices 5 to 8 and 11 with para.get
		// directly, so the list needs those entries too.
		if (para != null && para.size() > 2){
			//统计
			LogManager.getInstance().saveLogToFile("ProductDetailEnter@"+para.get(1).toString());
			
			
			thisActivity.controller = this;
			// Both collapsible sections start hidden with the collapsed arrow, matching the toggle
			// logic in onClick.
			bindingData();
			
			thisActivity.productDetailUI.llCal.setVisibility(View.GONE);
			thisActivity.productDetailUI.llOther.setVisibility(View.GONE);
			
			thisActivity.productDetailUI.ivCal.setImageResource(R.drawable.jiantou);
			thisActivity.productDetailUI.ivOther.setImageResource(R.drawable.jiantou);
			
			
		}
		else {
			//无此理财产品
			Toast.makeText(thisActivity, "无此理财产品", Toast.LENGTH_LONG).show();
			// With no usable data a long toast is shown and the activity is closed without binding
			// anything.
			thisActivity.finish();
		}
	}
	
	private void initEvent(){
		thisActivity.topViewUI.iv_left.setOnClickListener(this);
		thisActivity.topViewUI.tv_right.setOnClickListener(this);
		thisActivity.productDetailUI.btnChanpinkuAdd.setOnClickListener(this);//我的产品库
		thisActivity.productDetailUI.btnRecommend.setOnClickListener(this);
		thisActivity.productDetailUI.rlCal.setOnClickListener(this);
		thisActivity.productDetailUI.rlOther.setOnClickListener(this);
		// Only afterTextChanged does work, recalculating earnings on every edit, including the
		// programmatic setText from the detail callback.
		thisActivity.productDetailUI.etCalAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				calProfitAmount();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			thisActivity.finish();
			break;
		case R.id.rl_btncollect:
			//根据是否收藏过来判断不同的
			if(helper.GetMyProductState(para.get(1).toString())==true)
			{
			    MyProductCache.getInstance().deleteMyProduct(para.get(1).toString());
			    Toast.makeText(thisActivity, "成功将该产品移出我的产品库!", Toast.LENGTH_SHORT).show();
			    thisActivity.productDetailUI.tvChanpinkuAdd.setText("加入我的产品库");
			    thisActivity.productDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p11);
				
			}
			else {
			    MyProductCache.getInstance().AddMyProductArray(new String[]{para.get(1).toString()}) ;
				Toast.makeText(thisActivity, "成功添加该产品至我的产品库!", Toast.LENGTH_SHORT).show();
				thisActivity.productDetailUI.tvChanpinkuAdd.setText("移出我的产品库");
				thisActivity.productDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p555);
			}
			break;
		case R.id.rl_btnrecommend:
			
			//统计
			LogManager.getInstance().saveLogToFile("Recommend");
			
			
			// The chosen mode comes back as a result code handled in onActivityResult under
			// ReqCode_SelectRecommendMode.
			Intent i = new Intent(thisActivity,SelectRecommendModeActivity.class);
			thisActivity.startActivityForResult(i, ReqCode_SelectRecommendMode);

			break;
		case R.id.tv_right:
			
			//打开我的收藏列表
			ActivityStack.instance.removeGlobalAll();
			MainLeftMenuActivity.instance.closeRightMenu();
			GlobalUIHelper.showCollectPage(thisActivity, 0);
			
			
			break;
			
		case R.id.rlCal:
			
			// Visibility doubles as the toggle state: a visible section collapses with the jiantou
			// arrow, a hidden one expands with jiantou2.
			if (thisActivity.productDetailUI.llCal.getVisibility() == View.VISIBLE){
				thisActivity.productDetailUI.ivCal.setImageResource(R.drawable.jiantou);
				thisActivity.productDetailUI.llCal.setVisibility(View.GONE);
			}else{
				thisActivity.productDetailUI.ivCal.setImageResource(R.drawable.jiantou2);
				thisActivity.productDetailUI.llCal.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rlOther:

			if (thisActivity.productDetailUI.llOther.getVisibility() == View.VISIBLE){
				thisActivity.productDetailUI.ivOther.setImageResource(R.drawable.jiantou);
				thisActivity.productDetailUI.llOther.setVisibility(View.GONE);
			}else{
				thisActivity.productDetailUI.ivOther.setImageResource(R.drawable.jiantou2);
				thisActivity.productDetailUI.llOther.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	private void loadImage(ImageView iv, String imageURL) {
		// Passes 0 as the third argument to displayImage for every image loaded here.
		ImageManager.from(thisActivity).displayImage(iv, imageURL, 0);
	}
	
	/**
	 * 绑定用户数据
	 */
	private void addCustomer(LinearLayout llPlanners,final MCustomer cus){
		 LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
		 // Inflated with no parent, so the row takes its layout params from llPlanners when added.
		 LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.homepage_item3, null);
		 
		 ImageView iv = (ImageView)layout.findViewById(R.id.iv_planner_image);
		 // A null picture URL falls back to the headmale1 drawable; an empty but non-null URL is
		 // still handed to the image loader.
		 if (cus.picUrl != null){
			 this.loadImage(iv, cus.picUrl);
		 }else{
			 iv.setImageResource(R.drawable.headmale1);
		 }
		 
		 TextView tv = (TextView)layout.findViewById(R.id.tv_planner_name);
		 View tvBankName = layout.findViewById(R.id.tv_planner_bankname);
		 tvBankName.setVisibility(View.GONE);
		 tv.setText(cus.nickName);
		 
		 layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a customer row opens the chat screen for that customer, passing -1 as
				// the third argument.
				NavigateHelper.gotoChatActivity(thisActivity, cus, -1);
			}
		});
		 
		 llPlanners.addView(layout);
	}
	
	/**
	 * Returns "" both when the stored value is null and when the index is past the end, since the
	 * IndexOutOfBoundsException is swallowed.
	 */
	private String getParam(int index){
		String s = "";
		try{
			s = para.get(index) == null ? "" : para.get(index);
		}
		catch(Exception e){}
		return s;
	}
	
	private void bindingData() {

		productCode = para.get(1).toString();
		
		// A null type defaults to 1; any other value must be a numeric string or Integer.valueOf
		// throws.
		int productType = para.get(0) == null ? 1 : Integer.valueOf(para.get(0).toString());
		MOrg bank = BankCache.getInstance().GetById(para.get(3).toString());
		//感兴趣的客户
		BusinessHelper.getInstance().GetInterestCustomerByProductId(thisActivity, 
				 UUID.randomUUID().toString(), 
				 productCode,String.valueOf(productType), 
				 new CallBackFunction() {
					// Runs when the interested-customer request returns; result is treated as a
					// list of MCustomer.
					@SuppressWarnings("unchecked")
					@Override
					public void OnBusinessReturn(Object result) {
						
						if (count == 1){
							count = 0;
						}else{
							count = 1;
						}
						
						
						ArrayList<MCustomer> list = ( ArrayList<MCustomer>)result;
						// This local count shadows the field and holds the number of customers
						// shown in the heading, 0 when the list is null.
						int count = 0;
						if (list != null){
							count = list.size();
							if (list.size() > 0){
								LinearLayout llPlanners = thisActivity.productDetailUI.gvPlanners;
								// Existing rows are cleared first so a repeated callback does not
								// duplicate customers.
								llPlanners.removeAllViews();
								for (MCustomer mCustomer : list) {
									addCustomer(llPlanners, mCustomer);
								}
							}else{
								LinearLayout llPlanners = thisActivity.productDetailUI.gvPlanners;
								llPlanners.setBackgroundColor(Color.parseColor("#F4F4F4"));
								llPlanners.removeAllViews();
								
								ImageView imgView = new ImageView(thisActivity);
								imgView.setImageResource(R.drawable.no_customer);
								
								// Placeholder keeps a 561:149 aspect ratio; on a 1080-pixel-wide
								// screen width is 1000 and height is (int)(1000 * 149 / 561) =
								// 265.
								int width = DisplayUtil.getScreenWidth() - 80;
								int height = (int)(width * 149f / 561f);
								
								LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
								parms.gravity = Gravity.CENTER_HORIZONTAL;
								parms.leftMargin =2*10;
								imgView.setLayoutParams(parms);
								
								llPlanners.addView(imgView);
							}
						}
						thisActivity.productDetailUI.tvPlannerCount.setText("对此产品感兴趣的客户(共" + String.valueOf(count)+"人)");
				    }
				});
		
		// An unknown bank id leaves the bank name and logo views untouched; a missing cached icon
		// shows defaultbanklogo.
		if(bank!=null){
			thisActivity.productDetailUI.tvBankName.setText(bank.orgName);
			
			Bitmap image = LoginUserCache.getInstance().GetBankIcon(thisActivity, bank.orgCode);
			if(image==null){
				thisActivity.productDetailUI.ivBankLogo.setImageResource(R.drawable.defaultbanklogo);
			}
			else{
				thisActivity.productDetailUI.ivBankLogo.setImageBitmap(image);
			}
		}
		String pdtCodeStr = this.getParam(4);
		// A code label such as "ABC" gives "(ABC)" before the name; an empty or literal "null"
		// label shows the name alone.
		if (!pdtCodeStr.equals("null") && pdtCodeStr != null && !pdtCodeStr.isEmpty()){
			thisActivity.productDetailUI.tvProductName.setText("(" + pdtCodeStr + ")" + para.get(5).toString());
		}
		else{
			thisActivity.productDetailUI.tvProductName.setText(para.get(5).toString());
		}
		
		// Heat level "0", "1" and "2" map to low, medium and high; any other value leaves the text
		// as it was.
		if ("0".equals(para.get(6).toString())) {
			thisActivity.productDetailUI.tvSalesHot.setText("低");
		} else if ("1".equals(para.get(6).toString())) {
			thisActivity.productDetailUI.tvSalesHot.setText("中");
		} else if ("2".equals(para.get(6).toString())) {
			thisActivity.productDetailUI.tvSalesHot.setText("高");
		}

		ProductListViewHelper.setHotImage(thisActivity,para.get(7).toString(), thisActivity.productDetailUI.ivSalesHot);
		thisActivity.productDetailUI.tvProfitRate.setText(para.get(8).toString());
		String invest = this.getParam(9);
		String invest1 = this.getParam(10);
		String investPeriod;
		// For "90" with unit "天" this shows "90天"; the sentinels "-1" and "9999" show only the
		// unit, and an empty or "null" value shows "不固定".
		if (!invest.equals("null") && invest != null && !invest.isEmpty()){
			if (!invest.equals("-1") && !invest.equals("9999")){
				investPeriod = invest + invest1;
			}
			else{
				investPeriod = invest1;
			}
		}
		else
		{
			investPeriod="不固定";
		}
		thisActivity.productDetailUI.tvInvestPeriod.setText(investPeriod);
		
		
		//计算收益期限
		if (getParam(11) == null
				|| 
				getParam(11).toString().equals("-1")
				|| 
				getParam(11).toString().equals("9999")
				|| 
				getParam(11).toString() == null
				||
				getParam(11).equals("")
				){
			// Missing or sentinel day counts fall back to 30 days, the same default
			// calProfitAmount uses.
			thisActivity.productDetailUI.tvCalPeriod.setText("30天");
		}
		else{
			thisActivity.productDetailUI.tvCalPeriod.setText(para.get(11).toString() + "天");
		}
		
		
		String stopStr = this.getParam(12);
		if (!stopStr.equals("null") && stopStr != null &&  stopStr != null && !stopStr.isEmpty() ){
			// Stored in seconds, so the value is multiplied by 1000 before conversion; for example
			// 1500000000 becomes 1500000000000 ms. A non-numeric value makes Long.valueOf throw
			// here.
			thisActivity.productDetailUI.tvStopSaleDate.setText(DateFormatUtils.ConverLongToDateString(Long.valueOf(stopStr) * 1000));
		}
		else{
			thisActivity.productDetailUI.tvStopSaleDate.setText("--");
		}
		
		String endStr = this.getParam(13);
		if (!endStr.equals("null") && endStr != null && !endStr.isEmpty() ){
			thisActivity.productDetailUI.tvEndDate.setText(
					DateFormatUtils.ConverLongToDateString(Long.valueOf(endStr) * 1000));
		}
		else{
			thisActivity.productDetailUI.tvEndDate.setText("--");
		}
		

		//根据本地的是否收藏判断不同的值
		boolean hasAdd=helper.GetMyProductState(this.getParam(1).toString());
		// Sets the library button from the local state so it matches what onClick will toggle.
		if(hasAdd==true)
		{
			thisActivity.productDetailUI.tvChanpinkuAdd.setText("移出我的产品库");
			thisActivity.productDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p555);
		}
		else {
			thisActivity.productDetailUI.tvChanpinkuAdd.setText("加入我的产品库");
			thisActivity.productDetailUI.ivChanpinkuAdd.setImageResource(R.drawable.p11);
		}
		
		
		helper.getProductDetail(thisActivity,  
				 UUID.randomUUID().toString(),
				 productCode,productType, new CallBackFunction() {
					// Fills fields only the server returns; each key is applied only when present
					// and non-null, so absent keys keep the layout defaults.
					@Override
					public void OnBusinessReturn(Object result) {

						if (count == 1){
							count = 0;
						}else{
							count = 1;
						}
						
						if (result != null){
							try {
								JSONObject json = new JSONObject(result.toString());
								
								if (!json.isNull("RiskTip")){
									thisActivity.productDetailUI.ivRiskTips.setText(json.getString("RiskTip"));
									
								}
								
								if (!json.isNull("ProductEvaluate")){
									thisActivity.productDetailUI.fsEvaluation.setStarLeval(json.getDouble("ProductEvaluate"));
								}
								
								if (!json.isNull("DelegateAmount")){
									thisActivity.productDetailUI.tvDelegateAmount.setText(json.getString("DelegateAmount") + "万");
									// Writing the amount into the calculator field triggers the
									// text watcher, so the first earnings figure appears once the
									// detail arrives.
									thisActivity.productDetailUI.etCalAmount.setText(json.getString("DelegateAmount").toString());
								}
								
								// The currency suffix is shown only for a non-empty code other
								// than CNY; CNY keeps the default unit label.
								if (!json.isNull("Currency") 
										&& json.getString("Currency") != null
										&&!json.getString("Currency").equals("")
										&&!json.getString("Currency").equals("CNY")
										){
									thisActivity.productDetailUI.tvDelegateAmountUnit.setText("起售(" + json.getString("Currency") + ")");
								}
								
								if (!json.isNull("IsPreservation")){
									// "0" means not capital-protected; any other value is shown as
									// protected.
									thisActivity.productDetailUI.tvIsPreservation.setText("0".equals(json.getString("IsPreservation")) ?  "不保本 " : "保本 ");
								}
								
								if (!json.isNull("ProductType")){
									thisActivity.productDetailUI.tvProductType.setText(ModelHelper.GetProductTypeName(json.getString("ProductType")));
								}
								
								if (!json.isNull("StartSaleDate")){
									// Start date is also in seconds; a value of 0 is shown as
									// "--", like a missing key.
									long d = json.getLong("StartSaleDate");
									 if(d!=0){
									thisActivity.productDetailUI.tvStartSaleDate.setText(DateFormatUtils.ConverToString(new Date(d * 1000)));
									 }
									 else {
										 thisActivity.productDetailUI.tvStartSaleDate.setText("--");
									}
								}else{
									thisActivity.productDetailUI.tvStartSaleDate.setText("--");
								}
							} catch (JSONException e) {
								// A malformed JSON body stops filling at the failing key and only
								// records the exception; fields already set stay set.
								FoundationalTools.markException(e);
							}
						}
						else{
							Toast.makeText(thisActivity, "暂时无法获取数据", Toast.LENGTH_SHORT).show();
						}
					}
				});
		

		
		// Everything below depends on the product being in ProductCache; if it is not, the
		// resulting exception is caught below and the sale-state views stay as laid out.
		try {
			String productcode = this.para.get(1).toString();
			MProduct product = ProductCache.getInstance().GetProduct(productcode);

			String startDateString = DateFormatUtils.ConverLongToDateString(Long
					.valueOf(product.startSaleDate == null ? "0"
							: product.startSaleDate) * 1000);

			// Uses the stop-sale time from index 12 as the end for the countdown, treating missing
			// values as epoch 0.
			if (stopStr == null || stopStr.isEmpty() || stopStr.equals("null")) {
				stopStr = "0";
			}
			String endDateString = DateFormatUtils.ConverLongToDateString(Long
					.valueOf(stopStr) * 1000);



			String nowDateString = DateFormatUtils.ConverLongToDateString(System.currentTimeMillis());
			String state = product.GetProductState();
			
			// On-sale products hide the corner badge; the other four known states pick their badge
			// image, and an unknown state shows the view with whatever image it already had.
			if (state.equals("在售")) {
				thisActivity.productDetailUI.ivSaleState.setVisibility(View.GONE);

			} else {
				thisActivity.productDetailUI.ivSaleState.setVisibility(View.VISIBLE);
				if (state.equals("预售")) {
					thisActivity.productDetailUI.ivSaleState.setImageResource(R.drawable.forsell);
				} else if (state.equals("停售")) {
					thisActivity.productDetailUI.ivSaleState.setImageResource(R.drawable.trianglestopselling);
				}else if (state.equals("过期")) {
					thisActivity.productDetailUI.ivSaleState.setImageResource(R.drawable.triangelonsale);
				}
				else if (state.equals("售馨")) {
					thisActivity.productDetailUI.ivSaleState.setImageResource(R.drawable.triangelsoldout);
				}

			}
			// 设置为待售，预售，在售状态
			if ("在售".equals(product.saleState)) {
				// Days between the stop date and today, with dates reduced to yyyy-MM-dd and
				// divided by 86,400,000 ms. More than 5 days hides the hint, 0 shows the stop-soon
				// text, any other value shows the day count in red.
				long day = DateFormatUtils.getInterval(endDateString,
						nowDateString, "yyyy-MM-dd", 1000 * 60 * 60 * 24);
				if (day > 5) {
					thisActivity.productDetailUI.saleStateTextView.setVisibility(View.GONE);
				} else if (day == 0) {
					thisActivity.productDetailUI.saleStateTextView.setText("即将停售");
				} else {
					thisActivity.productDetailUI.saleStateTextView
							.setText(Html.fromHtml("距停售还有<font color=red>" + day
									+ "</font>天"));
				}
			} else if ("预售".equals(product.saleState)) {

				long count = DateFormatUtils.getInterval(startDateString,
						nowDateString, "yyyy-MM-dd", 1000 * 60 * 60 * 24);
				// A presale hint appears only for 1 to 5 days before the start date; any other
				// interval hides it.
				if (count <= 5 && count > 0) {
					thisActivity.productDetailUI.saleStateTextView
							.setText(Html.fromHtml("距在售还有<font color=red>" + count
									+ "</font>天"));
				} else {
					thisActivity.productDetailUI.saleStateTextView.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

	}
	
	/** 显示自定义Toast提示(来自String) **/
	private void showToast(CharSequence message) {
		// One Toast is reused, so a new message replaces the visible text instead of queuing
		// another toast.
		if (this.toast == null) {
			this.toast = Toast.makeText(this.thisActivity, message, Toast.LENGTH_SHORT);
		} else {
			this.toast.setText(message);
		}
		
		this.toast.show();
	}
	
	
	/**
	 * 计算收益
	 */
	private void calProfitAmount(){
		// Rate as a fraction, amount in the unit shown with 万 on the detail page, period in days
		// over a 360-day year.
		double _benefitRate;	//收益率
		double _initAmount; //投资金额
		double _period = 30;	//投资期限
		double babyCount;
		if (thisActivity.productDetailUI.etCalAmount.getText() == null)
			return;
		
		if ("".equals(thisActivity.productDetailUI.etCalAmount.getText().toString())){
			_initAmount = 0;
		}
		else{
			try {
				// Unparseable input counts as 0 and is rewritten as "0", which fires the watcher
				// again and recomputes with 0.
				_initAmount = Double.valueOf(thisActivity.productDetailUI.etCalAmount.getText().toString());
			} catch (Exception e) {
				_initAmount = 0;
				thisActivity.productDetailUI.etCalAmount.setText("0");
			}
		}
		
		
		// Amounts above 9999 show a toast and leave the previous result on screen.
		if (_initAmount > 9999){
			showToast("投资金额最大允许输入9999！");
			return;
		}
		
		if (para.get(11) == null
				|| 
			"-1".equals( para.get(11).toString())
				|| 
			"9999".equals( para.get(11).toString())
				|| 
			"".equals( para.get(11).toString())
				|| 
			"null".equals( para.get(11).toString())){
			_period = 30;
		}
		else{
			_period = Integer.valueOf(para.get(11).toString());
		}
		
		if (para.get(8).toString().equals("--")){
			_benefitRate = 0;
		}
		else{
			// A rate such as "4.5%" becomes 0.045; "--" counts as 0.
			_benefitRate = Double.valueOf(para.get(8).toString().replace("%", "")) / 100;	
		}
		
		// With 10 invested for 30 days at 0.045, benefit is 0.045 / 360 * 10 * 30 = 0.0375, which
		// is not above 1 and is shown as 0.0375 * 10000 = 375 in 元.
		double benefit = (_benefitRate / 360) * _initAmount * _period;
		
		
		babyCount = DictionaryCache.getInstance().BaseData.AboveBabyFund;
		// The same formula applied to the margin over the cached AboveBabyFund rate; it can be
		// negative, so the unit choice uses its absolute value.
		double highBaby = ((_benefitRate - babyCount) / 360) * _initAmount * _period;
		
		// Results above 1 are shown in 万元, smaller ones multiplied by 10000 and shown in 元,
		// formatted with the "#0" pattern.
		if (benefit > 1){
			thisActivity.productDetailUI.tvCalProfitAmount.setText(ModelHelper.GetModelDoubleData(String.valueOf(benefit),"#0") + "万元");
		}else{
			thisActivity.productDetailUI.tvCalProfitAmount.setText(ModelHelper.GetModelDoubleData(String.valueOf(benefit * 10000),"#0") + "元");
		}
		
		if (Math.abs(highBaby) > 1){
			thisActivity.productDetailUI.tvCalBabyMoreAmount.setText(ModelHelper.GetModelDoubleData(String.valueOf(highBaby),"#0") + "万元");
		}else{
			thisActivity.productDetailUI.tvCalBabyMoreAmount.setText(ModelHelper.GetModelDoubleData(String.valueOf(highBaby * 10000),"#0") + "元");
		}
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		
		if(requestCode==ReqCode_SelectRecommendMode){
			String s = mUser.UserName;
			// The expected rate comes from ProductCache when it holds productCode, and
			// otherwise from the rate shown on the page.
			MProduct product = ProductCache.getInstance().GetProduct(productCode);
			// Share link built from the server base and share path, with the user's uid and the
			// product code as query parameters.
			String urlString = URLMacro.KJPCServerURL + URLMacro.C_SHARE_PRODUCT_ADDR + "&id=" +  mUser.uid + "&pcode="+productCode;
			String BankName = thisActivity.productDetailUI.tvBankName.getText().toString();
            String expectAmount = product != null ? ModelHelper.GetModelPercentData(product.expectAmount) : thisActivity.productDetailUI.tvProfitRate.getText().toString();
			// A cancelled mode selection does nothing; 100, 101 and 102 select SMS, customer
			// recommendation and WeChat.
			if(resultCode==Activity.RESULT_CANCELED){}
			else if(resultCode == 101){
				UUID uuid = UUID.randomUUID();
				String cid = uuid.toString();
				
				// The customer list is read here, and filtering plus navigation run inside
				// runOnUiThread.
				final ArrayList<MCustomer> list = BusinessHelper.getInstance().GetCustomerList();

                 thisActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

	                    ArrayList<MCustomer> customerList = new ArrayList<MCustomer>();
	                    if (list != null && list.size() != 0) {
	                        for (MCustomer mCustomer : list) {
	                            // Only customers with state 2 can be recommended to; if none
	                            // remain a toast is shown instead of opening the selector.
	                            if (mCustomer.state == 2) {
	                                customerList.add(mCustomer);
	                            }
	                        }

	                    }
	                    if (customerList.size() > 0) {
	                        Intent intent = new Intent(thisActivity, SelectCustomerActivity.class);
	                        ArrayList<String> bankProductIds = new ArrayList<String>();
	                        // The selector gets the product code as a one-element list and the
	                        // fromDetailPage flag set to true.
	                        bankProductIds.add(para.get(1).toString());
	                        intent.putExtra("bankProductIds",bankProductIds);
	                        intent.putExtra("fromDetailPage", true);
	                        thisActivity.startActivity(intent);
	                    } else {
	                        showToast("没有客户哦！");
	                    }
					}
				});
                

            }else if(resultCode==100){
				//通过短信分享
				Uri uri = Uri.parse("smsto:");
	        	// An "smsto:" URI with no number lets the user pick the recipient; the message
	        	// text goes in the sms_body extra.
	        	Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	        	
	        	//统计
	        	LogManager.getInstance().saveLogToFile("SMS");
	        	
	        	String smsStr ="推荐给您一款"+ BankName+"的理财产品,收益率达"+expectAmount+"，快来看看吧！"+urlString;
	        	
	        	it.putExtra("sms_body",  smsStr);
	        	thisActivity.startActivity(it);
	        	// The product is also recorded through saveCustomerProductFavorites with an empty
	        	// final argument, as in the WeChat branch.
	        	BusinessHelper.getInstance().saveCustomerProductFavorites(thisActivity, UUID.randomUUID().toString(), productCode,"");
			}
			else if(resultCode == 102){
				//微信分享
				String  content = "推荐给您一款"+ BankName+"的理财产品,收益率达"+expectAmount+"，快来看看吧！";
				Intent intent = new Intent(thisActivity,WXEntryActivity.class);	
				// WXEntryActivity receives type 5 with the share URL and text; unlike SMS, the URL
				// is passed separately rather than appended to the text.
				intent.putExtra("type", 5);
				intent.putExtra("url", urlString);
				intent.putExtra("content", content);
				thisActivity.startActivity(intent);
				BusinessHelper.getInstance().saveCustomerProductFavorites(thisActivity, UUID.randomUUID().toString(), productCode,"");
			}
		}
	}
}
