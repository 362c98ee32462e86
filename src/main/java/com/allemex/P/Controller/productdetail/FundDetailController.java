/*
 * Builds the fund detail screen and reacts to its buttons. The constructor hides the optional
 * sections, wires click handlers, then bindingData starts three callback requests: interested
 * customers, the fund detail JSON and the price lines. It also fills header text from the para
 * list by index (0 fund type, 1 fund code, 3 name, 4 to 7 figures). The three callbacks share the
 * count field so that the last one to return hides the progress bar. The detail JSON feeds helper
 * methods that draw the share-change bar chart, up to three asset-allocation radar charts, and the
 * industry, stock and bond holding lists; fund types "3" and "7" skip them and keep those sections
 * hidden. Clicks collapse or expand sections, add the fund to or remove it from the product
 * library, and open the recommend-mode picker, whose result comes back through onActivityResult.
 */
package com.allemex.P.Controller.productdetail;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.NavigationManager;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.price.PriceCacheModel;
import com.allemex.P.Cache.price.PriceItemCacheModel;
import com.allemex.P.Item.MFundInvestment;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.FinancialType;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MUser;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.customer.SelectCustomerActivity;
import com.allemex.P.activity.product.ProductListViewHelper;
import com.allemex.P.activity.productdetail.FundDetailActivity;
import com.allemex.P.activity.productdetail.SelectRecommendModeActivity;
import com.allemex.P.adapter.FundInvestmentAdpater;
import com.allemex.P.adapter.FundStockBondListAdpater;
import com.allemex.P.chart.BarChartGroupData;
import com.allemex.P.chart.BarChartView;
import com.allemex.P.chart.BarDataPoint;
import com.allemex.P.chart.LineChartView;
import com.allemex.P.chart.RadarChartView;
import com.allemex.P.chart.RadarDataPoint;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.ModelHelper;
import com.allemex.P.utils.StringUtils;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built by FundDetailActivity with the activity and the para list, and acts as the click listener
 * for every wired view. The activity must pass its own onActivityResult calls on to this class, or
 * the recommend flow started by the recommend button has no result handling.
 */
public class FundDetailController implements View.OnClickListener {
	/**
	 * Read from the login cache once, when the controller is created; its uid goes into the share
	 * link built in onActivityResult.
	 */
	private MUser mUser = LoginUserCache.getInstance().userInfo;
	private FundDetailActivity thisActivity;
	private String jumpFlag = null;
	/**
	 * Holds the series for the line chart. It is cleared and refilled by each price-line callback
	 * and then passed whole to the chart.
	 */
	private ArrayList<PriceCacheModel> lines = new ArrayList<PriceCacheModel>();
	// 1 基礎資料
	public  ArrayList<String> para = null;
	/**
	 * Request code for the recommend-mode picker; onActivityResult acts only on this code.
	 */
	private static final int ReqCode_SelectRecommendMode = 100;
	/**
	 * Compared with the result code, not the request code: a picker result of 101 means the user
	 * chose to recommend the fund to customers.
	 */
	private static final int ReqCode_SelectRecommendCustomer = 101;
	/**
	 * Counts returned callbacks from 0 to 2. The callback that finds it at 2 hides the progress
	 * bar and sets it back to 0, so the counter is ready again.
	 */
	private int count = 0;// 已返回的异步请求数
	/**
	 * Set in bindingData from para index 1 and read later by onActivityResult when it builds the
	 * share text and link.
	 */
	private String fundCode;
	private BusinessHelper helper;
	/**
	 * Starts empty and is extended with manager Ids, comma separated, while the detail JSON is
	 * parsed; the manager jump button does nothing while it is still empty.
	 */
	private String fundManagersCode = "";

	/**
	 * Expects para to hold at least eight entries: indexes 0, 1, 3, 4, 5, 6 and 7 are read in
	 * bindingData, so a shorter list throws before any view is bound.
	 */
	public FundDetailController(FundDetailActivity activity,ArrayList<String> para) {
		thisActivity = activity;
		this.para = para;
		// This local shadows the field of the same name; it is only used for the log line, and the
		// field itself is set later in bindingData.
		String fundCode  = this.para.get(1).toString();
		LogManager.getInstance().saveLogToFile("FundDetailEnter" + "@" + fundCode);
		helper = new BusinessHelper();
		// 初始化基礎數據
		hideView();// 隐藏模块
		// Handlers are wired before data binding, so the buttons respond even while the three
		// requests are still pending.
		bindingEvent();
		bindingData();
		// Scrolls to the top again after the header text is filled in, because showing or hiding
		// sections can move the scroll position.
		thisActivity.scroll.smoothScrollTo(0, 0);
	}

	/**
	 * 初始化事件
	 */
	private void bindingEvent() {
		// The back button and several section titles are null-checked because the activity may not
		// have found them in its layout; the other wired views must exist or this throws.
		if (thisActivity.topViewUI.iv_left != null) {//后退按钮绑定事件
			thisActivity.topViewUI.iv_left.setOnClickListener(this);
		}
		
		thisActivity.topViewUI.tv_right.setOnClickListener(this);//右上角我的收藏

		thisActivity.btnChanpinkuAdd.setOnClickListener(this);//加入我的产品库或移出我的产品库

		thisActivity.btnRecommend.setOnClickListener(this);//推荐给我的客户

		thisActivity.ivFundManagerJump.setOnClickListener(this);//基金经理

		if (thisActivity.rlFundInfo != null) {//基金信息，并缩放效果处理
			thisActivity.rlFundInfo.setOnClickListener(this);
		}
		

		if (thisActivity.rlAssetsAllocationTitle != null) {//资产配置绑定事件，缩放效果
			thisActivity.rlAssetsAllocationTitle
					.setOnClickListener(this);
			
		}

		if (thisActivity.rlStockIndustryTitle != null) {//股票行业分布绑定事件，缩放
			thisActivity.rlStockIndustryTitle
					.setOnClickListener(this);
			
		}

		if (thisActivity.rlStockHolderHead != null) {//股票持仓绑定事件
			thisActivity.rlStockHolderHead.setOnClickListener(this);
		}

		if (thisActivity.rlBondHolderHead != null) {//债券持仓绑定事件
			thisActivity.rlBondHolderHead.setOnClickListener(this);
		}

		if (thisActivity.rlShareChangeTitle != null) {//份额变动绑定事件
			thisActivity.rlShareChangeTitle.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {//点击事件
		// Views are told apart by resource id. Every section title below follows the same rule:
		// its content view's visibility decides the new state, and the arrow image shows jiantou
		// when collapsed and jiantou2 when expanded.
		switch (v.getId()) {
		case R.id.iv_left:
			thisActivity.finish();
			break;

		case R.id.rlFundInfo:
			// The fund info block has no separate table header, so only the content and the arrow
			// change.
			if (thisActivity.llFundInfo.getVisibility() == View.VISIBLE) {
				thisActivity.llFundInfo.setVisibility(View.GONE);
				thisActivity.ivFundInfo.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.llFundInfo.setVisibility(View.VISIBLE);
				thisActivity.ivFundInfo.setImageResource(R.drawable.jiantou2);
			}
			break;
			
		case R.id.ivFundManagerJump:
			// The Ids string built from FundManagerList is passed as it is, for example "12,34"
			// when there are two managers, so the manager screen gets every Id at once.
			if(fundManagersCode!=null && !fundManagersCode.equals("")){
				NavigationManager.getInstance().StartActivity(fundManagersCode, FundManagersController.class);
			}
			break;

		case R.id.rlAssetsAllocationTitle:
			if (thisActivity.llAssetsAllocation.getVisibility() == View.VISIBLE) {
				thisActivity.llAssetsAllocation.setVisibility(View.GONE);
				thisActivity.ivAssetsAllocation
						.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.llAssetsAllocation.setVisibility(View.VISIBLE);
				thisActivity.ivAssetsAllocation
						.setImageResource(R.drawable.jiantou2);
			}

			break;

		case R.id.rlStockIndustryTitle:
			if (thisActivity.gvStockIndustry.getVisibility() == View.VISIBLE) {
				thisActivity.gvStockIndustry.setVisibility(View.GONE);
				thisActivity.ivStockIndustry.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.gvStockIndustry.setVisibility(View.VISIBLE);
				thisActivity.ivStockIndustry
						.setImageResource(R.drawable.jiantou2);
			}
			break;

		case R.id.rlStockHolderHead:
			// The stock, bond and share sections also show or hide their table header together
			// with the content; the content view alone decides which way the toggle goes.
			if (thisActivity.llStockHolder.getVisibility() == View.VISIBLE) {
				thisActivity.llStockHolderTableHead.setVisibility(View.GONE);
				thisActivity.llStockHolder.setVisibility(View.GONE);
				thisActivity.ivStockHolder.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.llStockHolderTableHead.setVisibility(View.VISIBLE);
				thisActivity.llStockHolder.setVisibility(View.VISIBLE);
				thisActivity.ivStockHolder
						.setImageResource(R.drawable.jiantou2);
			}

			break;
		case R.id.rlBondHolderHead:
			if (thisActivity.llBondHolder.getVisibility() == View.VISIBLE) {
				thisActivity.llBondHolderTableHead.setVisibility(View.GONE);
				thisActivity.llBondHolder.setVisibility(View.GONE);
				thisActivity.ivBondHolder.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.llBondHolderTableHead.setVisibility(View.VISIBLE);
				thisActivity.llBondHolder.setVisibility(View.VISIBLE);
				thisActivity.ivBondHolder.setImageResource(R.drawable.jiantou2);
			}

			break;
		case R.id.rlShareChangeTitle:
			if (thisActivity.llShareChange.getVisibility() == View.VISIBLE) {
				thisActivity.llShareChangeHead.setVisibility(View.GONE);
				thisActivity.llShareChange.setVisibility(View.GONE);
				thisActivity.ivShareChange.setImageResource(R.drawable.jiantou);
			} else {
				thisActivity.llShareChangeHead.setVisibility(View.VISIBLE);
				thisActivity.llShareChange.setVisibility(View.VISIBLE);
				thisActivity.ivShareChange
						.setImageResource(R.drawable.jiantou2);
			}
			break;

		case R.id.rl_btncollect:// 产品库
			// 先判断该基金是否已经收藏了
			boolean hasAdd = helper.GetMyFundState(para.get(1).toString());
			// 加入我的产品库
			if (hasAdd) {
				// The library state is read again on each click rather than cached, so the button
				// text and icon always match what MyProductCache holds when the click happens.
				MyProductCache.getInstance().deleteMyFund(para.get(1).toString());
				Toast.makeText(thisActivity, "成功将该产品移出我的产品库!",	Toast.LENGTH_SHORT).show();
				thisActivity.tvChanpinkuAdd.setText("加入我的产品库");
				thisActivity.ivChanpinkuAdd.setImageResource(R.drawable.p11);
			} else {
				MyProductCache.getInstance().AddMyFundArray(new String[] { para.get(1).toString(),});
				Toast.makeText(thisActivity, "成功添加该产品至我的产品库!",	Toast.LENGTH_SHORT).show();
				thisActivity.tvChanpinkuAdd.setText("移出我的产品库");
				thisActivity.ivChanpinkuAdd.setImageResource(R.drawable.p555);
			}
			break;

		case R.id.rl_btnrecommend:// 推荐给我的客户
			LogManager.getInstance().saveLogToFile("Recommend");
			// The picker's result comes back to onActivityResult under
			// ReqCode_SelectRecommendMode, and its result code there chooses customers, SMS or
			// WeChat.
			Intent i = new Intent(thisActivity,SelectRecommendModeActivity.class);
			thisActivity.startActivityForResult(i, ReqCode_SelectRecommendMode);
			break;
		case R.id.tv_right:// 右标题栏，处理
			// Clears the global activity stack and closes the side menu before the collect page
			// opens, so that page is not shown above this screen.
			ActivityStack.instance.removeGlobalAll();
			MainLeftMenuActivity.instance.closeRightMenu();
			GlobalUIHelper.showCollectPage(thisActivity, 1);//收藏页面
			break;

		default:
			break;
		}
	}

	/**
	 * 加载头像
	 * 
	 * @param iv
	 * @param imageURL
	 */
	private void loadImage(ImageView iv, String imageURL) {
		// Wraps the image loader; the third argument is passed as 0 for every avatar on this
		// screen.
		ImageManager.from(thisActivity).displayImage(iv, imageURL, 0);
	}

	/**
	 * 为推荐客户，添加个投顾,及头像
	 * 
	 * @param llPlanners
	 * @param cus
	 */
	private void addCustomer(LinearLayout llPlanners, final MCustomer cus) {
		// Inflates one homepage_item3 row per customer and adds it to the given layout; the caller
		// clears the layout first so rows are not added twice.
		LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);
		// 转化垂直布局器为空间Linearlayout
		final LinearLayout layout = (LinearLayout) layoutInflater.inflate(
				R.layout.homepage_item3, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.iv_planner_image);// 显示头像
		if (cus.picUrl != null) {
			loadImage(iv, cus.picUrl);
		} else {
			iv.setImageResource(R.drawable.headmale1);// 用户默认的头像显示
		}
		TextView tv = (TextView) layout.findViewById(R.id.tv_planner_name);// 名称
		TextView tv1 = (TextView) layout
				.findViewById(R.id.tv_planner_bankname);// 银行名称
		// The row template has a bank name line, but customers here have none to show, so it is
		// hidden for every row.
		tv1.setVisibility(View.GONE);// 没有就不显示
		tv.setText(cus.nickName);// 名称给值
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a customer row opens the chat screen for that customer; -1 is the value
				// passed as the third argument.
				NavigateHelper.gotoChatActivity(thisActivity, cus, -1);//跳转到聊天界面，参数为从哪个activity跳转，与客户信息
			}
		});
		llPlanners.addView(layout);
	}

	/**
	 * Hides every optional section, including its title and separator lines. It runs before any
	 * data arrives and again for money fund types, so those sections only appear once the detail
	 * JSON has been parsed.
	 */
	private void hideView() {
		thisActivity.tvStockIndustryTips.setVisibility(View.GONE);// 股票行业分布提示
		thisActivity.gvStockIndustry.setVisibility(View.GONE);// 股票行业分布内容
		thisActivity.findViewById(R.id.rlStockIndustryTitle).setVisibility(View.GONE);
		thisActivity.findViewById(R.id.tvStockIndustryLineBetween).setVisibility(View.GONE);

		thisActivity. rlShareChangeTitle.setVisibility(View.GONE);// 份额变动标题
		thisActivity.tvShareChangeLineBetween.setVisibility(View.GONE);
		thisActivity.rlShareChangeConent.setVisibility(View.GONE);// 份额变动内容
		thisActivity.tvShareChangeLineBetweenTop.setVisibility(View.GONE);// 份额变动顶部虚线

		thisActivity.llAssetsAllocation.setVisibility(View.GONE); // 资产配置内容
		thisActivity.tvAssetsAllocationLineBetweenTop.setVisibility(View.GONE);
		thisActivity.tvAssetsAllocationLineBetween.setVisibility(View.GONE);
		thisActivity.rlAssetsAllocationTitle.setVisibility(View.GONE);// 资产配置标题

		thisActivity.tvStockHolderLineBetweenTop.setVisibility(View.GONE);//股票持仓
		thisActivity.rlStockHolderHead.setVisibility(View.GONE);
		thisActivity.tvStockHolderLineBetween.setVisibility(View.GONE);
		thisActivity.llStockHolderTableHead.setVisibility(View.GONE);
		thisActivity.llStockHolder.setVisibility(View.GONE);

		thisActivity.tvBondHolderLoneBetweenTop.setVisibility(View.GONE);//债券持仓
		thisActivity.rlBondHolderHead.setVisibility(View.GONE);
		thisActivity.tvBondHolderLoneBetween.setVisibility(View.GONE);
		thisActivity.llBondHolderTableHead.setVisibility(View.GONE);
		thisActivity.llBondHolder.setVisibility(View.GONE);
	}

	/**
	 * Undoes hideView for the sections that a non-money fund can show, but leaves
	 * tvStockIndustryTips as hideView set it; each setter called after this may hide its own
	 * section again when its data is missing.
	 */
	public void showView() {
		thisActivity.gvStockIndustry.setVisibility(View.VISIBLE);
		thisActivity.findViewById(R.id.rlStockIndustryTitle).setVisibility(View.VISIBLE);
		thisActivity.findViewById(R.id.tvStockIndustryLineBetween).setVisibility(
				View.VISIBLE);

		thisActivity.rlShareChangeTitle.setVisibility(View.VISIBLE);
		thisActivity.tvShareChangeLineBetween.setVisibility(View.VISIBLE);
		thisActivity.rlShareChangeConent.setVisibility(View.VISIBLE);
		thisActivity.tvShareChangeLineBetweenTop.setVisibility(View.VISIBLE);

		thisActivity.llAssetsAllocation.setVisibility(View.VISIBLE);
		thisActivity.tvAssetsAllocationLineBetweenTop.setVisibility(View.VISIBLE);
		thisActivity.tvAssetsAllocationLineBetween.setVisibility(View.VISIBLE);
		thisActivity.rlAssetsAllocationTitle.setVisibility(View.VISIBLE);

		thisActivity.tvStockHolderLineBetweenTop.setVisibility(View.VISIBLE);
		thisActivity.rlStockHolderHead.setVisibility(View.VISIBLE);
		thisActivity.tvStockHolderLineBetween.setVisibility(View.VISIBLE);
		thisActivity.llStockHolderTableHead.setVisibility(View.VISIBLE);
		thisActivity.llStockHolder.setVisibility(View.VISIBLE);
		
		thisActivity.tvBondHolderLoneBetweenTop.setVisibility(View.VISIBLE);
		thisActivity.rlBondHolderHead.setVisibility(View.VISIBLE);
		thisActivity.tvBondHolderLoneBetween.setVisibility(View.VISIBLE);
		thisActivity.llBondHolderTableHead.setVisibility(View.VISIBLE);
		thisActivity.llBondHolder.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始绑定
	 */
	private void bindingData() {
		
		// para is read by position: index 1 is the fund code and index 0 the fund type string,
		// where "3" and "7" are treated as money funds in the branches below.
		fundCode = para.get(1).toString();
		final String fundType = para.get(0).toString();
	
		// The "2" passed here matches the product type 2 used for the fund in the line chart
		// request below.
		BusinessHelper.getInstance().GetInterestCustomerByProductId(thisActivity, UUID.randomUUID().toString(), fundCode, "2",
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						// Every one of the three callbacks starts with this same counter step,
						// whatever its result; it must stay before any early exit or the progress
						// bar would stay visible.
						if (count == 2) {
							thisActivity.findViewById(R.id.pb).setVisibility(View.GONE);
							count = 0;
						} else {
							count++;
						}
						ArrayList<MCustomer> list = (ArrayList<MCustomer>) result;//封装的类型
						// This local shadows the field, which has already been updated above; from
						// here on count means the number of customers, and it stays 0 when the
						// result is null.
						int count = 0;
						if (list != null) {//取得对基金有兴趣的客户数据，并显示在界面上
							count = list.size();
							// A list with entries replaces the strip with one row per customer; an
							// empty list shows a placeholder image instead.
							if (list.size() > 0) {
								LinearLayout llPlanners = thisActivity.gvPlanners;// 基金界面推荐客户投顾信息显示位置（在这即便只有一个也以数组方式返回，然后遍历）
								llPlanners.removeAllViews();
								for (MCustomer mCustomer : list) {
									addCustomer(llPlanners, mCustomer);
								}
							} else {
								LinearLayout llPlanners = thisActivity.gvPlanners;// 顯示沒有客戶圖像
								llPlanners.setBackgroundColor(Color.parseColor("#F4F4F4"));
								llPlanners.removeAllViews();
								ImageView img = new ImageView(thisActivity);
								img.setImageResource(R.drawable.no_customer);
								int width, height;
								// The placeholder keeps a 561 by 149 aspect ratio: on a 1080 pixel
								// wide screen the width is 1000 and the height is 1000 * 149 / 561
								// = 265 after truncation.
								width = DisplayUtil.getScreenWidth() - 80;// 以下是图片显示的大小处理
								height = (int) ((float) (width * 149) / (float) 561);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
								lp.gravity = Gravity.CENTER_HORIZONTAL;
								lp.leftMargin = 20;

								img.setLayoutParams(lp);
								llPlanners.addView(img);// 显示

							}
						}
						thisActivity.tvPlannerCount.setText("对此产品感兴趣的客户" + "(共"
								+ String.valueOf(count) + "人)");
					}
				});
		
		// 检查当前基金在不在产品库中
		boolean hasAdd = helper.GetMyFundState(fundCode);
		// Sets the initial library button state from the same helper.GetMyFundState check the
		// click handler uses.
		if (hasAdd) {
			thisActivity.tvChanpinkuAdd.setText("移出我的产品库");
			thisActivity.ivChanpinkuAdd.setImageResource(R.drawable.p555);
		} else {
			thisActivity.tvChanpinkuAdd.setText("加入我的产品库");
			thisActivity.ivChanpinkuAdd.setImageResource(R.drawable.p11);
		}
		//=== [1]处理货币基金 ===
		if ("3".equals(fundType) || "7".equals(fundType)) {
			//万份收益
			thisActivity.tvNetValueTilte.setText("万份收益");
			//七日年化
			thisActivity.tvOneMonthTilte.setText("七日年化");
			//近1月
			thisActivity.tvThreeMonthTilte.setText("近1月");
			//近3月
			thisActivity.tvSixMonthTilte.setText("近3月");
		}
		// The detail callback fills the info block and then builds or hides every chart and list
		// section from the returned JSON; a null result hides them all and shows a toast.
		helper.getFundDetail(thisActivity, UUID.randomUUID().toString(),
				fundCode, fundType, new CallBackFunction() {
					@SuppressWarnings("deprecation")
					@Override
					public void OnBusinessReturn(Object result) {
						if (count == 2) {
							thisActivity.findViewById(R.id.pb).setVisibility(View.GONE);
							count = 0;
						} else {
							count++;
						}
						if (result != null) {
							try {
								JSONObject json = new JSONObject(result
										.toString());

								// Both states default to empty strings, so a missing key behaves
								// like an open state that is left out of the label.
								String purchaseStateChar = "";
								String redemptionState = "";
								// 申购状态字符
								if (!json.isNull("PurchaseStateChar")) {
									purchaseStateChar = json
											.getString("PurchaseStateChar");
								}
								// 赎回状态字符
								if (!json.isNull("RedemptionStateChar")) {
									redemptionState = json
											.getString("RedemptionStateChar");
								}

								// Chooses one label from the two states. Equal states are shown
								// once; two known paired states get one combined label; otherwise
								// the open states are left out and whatever remains is shown, for
								// example purchase "暂停申购" with redemption "开放赎回" gives "暂停申购".
								if (purchaseStateChar.equals(redemptionState)) {
									thisActivity.tvPurchaseRedeem
											.setText(purchaseStateChar);
								} else {
									if (purchaseStateChar.equals("暂停申购")
											&& redemptionState.equals("暂停赎回")) {
										thisActivity.tvPurchaseRedeem
												.setText("暂停申购、赎回");

									} else if (purchaseStateChar.equals("场内买入")
											&& redemptionState.equals("场内买出")) {
										thisActivity.tvPurchaseRedeem
												.setText("场内买入、买出");
									} else {
										// Open purchase and open redemption are the normal case
										// and are dropped, so the label only names states that
										// differ from it.
										if (purchaseStateChar.equals("开放申购")) {
											purchaseStateChar = "";
										}
										if (redemptionState.equals("开放赎回")) {
											redemptionState = "";
										}
										// When both parts still hold text they are joined with
										// "、"; when one is empty the plain concatenation is the
										// same as the other part alone.
										if (purchaseStateChar != ""
												&& redemptionState != "") {
											if (purchaseStateChar.length() != 0
													&& redemptionState.length() != 0) {

												thisActivity.tvPurchaseRedeem
														.setText(purchaseStateChar
																+ "、"
																+ redemptionState);

											} else {
												thisActivity.tvPurchaseRedeem
														.setText(purchaseStateChar
																+ redemptionState);
											}
										} else {
											thisActivity.tvPurchaseRedeem
													.setText(purchaseStateChar
															+ redemptionState);
										}
									}
								}
								// 基金规模
								if (!json.isNull("FundSize")) {
									// The raw size string goes through
									// StringUtils.convertToNumber, and "亿" is added to the result
									// as the unit.
									String fundSizeStr = json
											.getString("FundSize");
									String value = StringUtils
											.convertToNumber(fundSizeStr)
											+ "亿";
									thisActivity.tvFundScal.setText(value);
								}

								// 热销度
								if (!json.isNull("AttentionPercent")) {
									ProductListViewHelper
											.setImageBitmap(
													thisActivity,
													json.getDouble("AttentionPercent"),
													thisActivity.ivSalesHot);
								}
								// 热销度
								if (!json.isNull("Attention")) {
									// Maps the Attention code "0", "1" or "2" to 低, 中 or 高; any
									// other value keeps the default 低.
									String Attention = "低";
									if ("0".equals(json.getString("Attention")))
										Attention = "低";
									else if ("1".equals(json
											.getString("Attention")))
										Attention = "中";
									else if ("2".equals(json
											.getString("Attention")))
										Attention = "高";
									thisActivity.tvSalesHot.setText(Attention);
								}

								// 管理费
								if (!json.isNull("ManageRate")) {
									String ManageRate = StringUtils
											.convertToPercent(json
													.getString("ManageRate"));
									thisActivity.tvManageFees
											.setText(ManageRate);
								}
								// 申购费
								if (!json.isNull("PurchaseRate")) {
									String PurchaseRatestr = StringUtils
											.convertObjectToString(json
													.getString("PurchaseRate"));
									thisActivity.tvPurchaseFees
											.setText(StringUtils
													.convertObjectToString(json
															.getString("PurchaseRate")));
								}

								// Names and Ids are joined in the same order with a comma before
								// every entry after the first, so the text and fundManagersCode
								// line up entry by entry.
								if (!json.isNull("FundManagerList")) {// 基金经理
									String fundManager = "";
									JSONArray arry = json
											.getJSONArray("FundManagerList");
									if (arry != null) {
										for (int i = 0; i < arry.length(); i++) {
											if (i > 0) {
												fundManager += ",";
												fundManagersCode+=",";
											
											}
											fundManager += arry.getJSONObject(i)
													.getString("Name");
											fundManagersCode += arry.getJSONObject(i)
													.getString("Id");
											
										}

										thisActivity.tvFundManager
												.setText(fundManager);

									}
								}
								//基金公司
								if (!json.isNull("FundCompanyName")) {
									thisActivity.tvFundCompany
											.setText(json
													.getString("FundCompanyName"));
								}
							// 货币基金，隐藏对应的模块，非货币基金显示对应的模块(点击放大，缩小效果添加)
							if (fundType.equals("3") || fundType.equals("7")) {
									// Money fund types show none of the holding or allocation
									// sections, so they are hidden even when the JSON contains
									// that data.
									hideView();
							} else {
									
									// showView has to run before the setters, because each setter
									// only hides its own section when the data is missing and
									// otherwise keeps the visibility showView gave it.
									showView();
									setFundFundUnitChngs(json);
									setPortfolioDic(json);
									
									setFundHeatInvestments(json);
								
									setFundStockInvestments(json);
									
									setFundBondInvestments(json);
								}
							
							// Runs after the section setters so every section starts collapsed
							// whatever the setters left visible: the titles stay, but the contents
							// and table headers are hidden and every arrow is reset to jiantou.
							thisActivity.llStockHolderTableHead.setVisibility(View.GONE);
							thisActivity.llBondHolderTableHead.setVisibility(View.GONE);
							thisActivity.llShareChangeHead.setVisibility(View.GONE);

							thisActivity.llFundInfo.setVisibility(View.GONE);
							thisActivity.llAssetsAllocation
									.setVisibility(View.GONE);
							thisActivity.gvStockIndustry
									.setVisibility(View.GONE);
							thisActivity.llStockHolder.setVisibility(View.GONE);
							thisActivity.llBondHolder.setVisibility(View.GONE);
							thisActivity.llShareChange
									.setVisibility(View.GONE);

							thisActivity.ivFundInfo
									.setImageResource(R.drawable.jiantou);
							thisActivity.ivAssetsAllocation
									.setImageResource(R.drawable.jiantou);
							thisActivity.ivStockIndustry
									.setImageResource(R.drawable.jiantou);
							thisActivity.ivStockHolder
									.setImageResource(R.drawable.jiantou);
							thisActivity.ivBondHolder
									.setImageResource(R.drawable.jiantou);
							thisActivity.ivShareChange
									.setImageResource(R.drawable.jiantou);

							} catch (JSONException e) {
								FoundationalTools.markException(e);
							}
						} else {
							// With no detail result every optional section is hidden, including
							// titles and separators, and the user is told the data is not
							// available.
							thisActivity.gvStockIndustry.setVisibility(View.GONE);
							thisActivity.rlShareChangeTitle.setVisibility(View.GONE);							
							thisActivity.tvShareChangeLineBetween.setVisibility(View.GONE);
							thisActivity.rlShareChangeConent.setVisibility(View.GONE);
							thisActivity.tvShareChangeLineBetweenTop.setVisibility(View.GONE);//份额
							
							thisActivity.llAssetsAllocation.setVisibility(View.GONE); 
							thisActivity.tvAssetsAllocationLineBetweenTop
									.setVisibility(View.GONE);
							thisActivity.tvAssetsAllocationLineBetween
									.setVisibility(View.GONE);
							thisActivity.rlAssetsAllocationTitle
									.setVisibility(View.GONE);//资产配置
							
							thisActivity.tvStockHolderLineBetweenTop.setVisibility(View.GONE);
							thisActivity.rlStockHolderHead.setVisibility(View.GONE);
							thisActivity.tvStockHolderLineBetween.setVisibility(View.GONE);
							thisActivity.llStockHolderTableHead.setVisibility(View.GONE);
							thisActivity.llStockHolder.setVisibility(View.GONE);
							
							thisActivity.tvBondHolderLoneBetweenTop.setVisibility(View.GONE);
							thisActivity.rlBondHolderHead.setVisibility(View.GONE);
							thisActivity.tvBondHolderLoneBetween.setVisibility(View.GONE);
							thisActivity.llBondHolderTableHead.setVisibility(View.GONE);//底部线
							thisActivity.llBondHolder.setVisibility(View.GONE);

							Toast.makeText(thisActivity, "暂时无法获取数据",Toast.LENGTH_SHORT).show();
						}
						// The detail sections change the page height a lot, so the page is
						// scrolled back to the top once they are built.
						thisActivity.scroll.smoothScrollTo(0, 0);
					}
				});

		// The request asks for three series in one call: the fund itself as product type 2, its
		// same-type average, and the stock series SH000300. The callback picks each series' colour
		// by this product type.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray objArray = new JSONArray();
			JSONObject objParam = new JSONObject();
			objParam.put("ProductCode", fundCode);
			objParam.put("ProductType", 2);
			objArray.put(objParam);

			JSONObject objParam1 = new JSONObject();
			// Fund type "7" asks for the same-type series of type "2"; every other fund type, "3"
			// included, asks with its own type code.
			objParam1.put("ProductCode", fundType.equals("7")? "2": fundType);//货币基金也要获取普通基金的同类走势
			objParam1.put("ProductType", FinancialType.FUND_SAME_TYPE_RATE);
			objArray.put(objParam1);

			JSONObject objParam2 = new JSONObject();
			objParam2.put("ProductCode", "SH000300");
			objParam2.put("ProductType", FinancialType.STOCK);
			objArray.put(objParam2);

			jsonObject.put("productPara", objArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Shown after the first two requests have been issued; the last callback to return hides
		// it again through the count field.
		thisActivity.findViewById(R.id.pb).setVisibility(View.VISIBLE);
		helper.getFundLineInfo(thisActivity, UUID.randomUUID().toString(),
				jsonObject, new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						// Whichever of the three callbacks sees 2 here is the last to return,
						// and it hides the progress bar.
						if (count == 2) {
							thisActivity.findViewById(R.id.pb).setVisibility(
									View.GONE);
							count = 0;
						} else {
							count++;
						}
						if (result != null) {
							try {
								// The chart is made once, sized from the panel's current width and
								// height, and reused; later results only replace its data through
								// ResetData.
								if (thisActivity.viewLine == null) {
									float widthLine = thisActivity.linearPanelLine.getWidth();
									float heightLine = thisActivity.linearPanelLine.getHeight();
									thisActivity.viewLine = new LineChartView(thisActivity,widthLine, heightLine, null);
									thisActivity.linearPanelLine.addView(thisActivity.viewLine);
								}
								// Clearing first makes each response replace the chart's series
								// instead of adding to them.
								lines.clear();
								JSONArray array = (JSONArray) result;
								for (int i = 0; i < array.length(); i++) {
									PriceCacheModel model = new PriceCacheModel();
									JSONObject obj = (JSONObject) array.get(i);//取得第几个的数据
									// Each series gets a fixed colour by its ProductType; a type
									// matching none of the three branches keeps whatever colour
									// PriceCacheModel starts with.
									if (obj.getInt("ProductType") == 2) {//返回的年化率，3个不同的颜色
										model.Color = Color.parseColor("#25C383");
									} else if (obj.getInt("ProductType") == FinancialType.FUND_SAME_TYPE_RATE) {
										model.Color = Color.parseColor("#9B57BA");
									} else if (obj.getInt("ProductType") == FinancialType.STOCK) {
										model.Color = Color.parseColor("#3C9EDE");
									}

									// Each price point copies only the keys that are present and
									// non-null, so missing values keep the PriceItemCacheModel
									// defaults; the key names must match the response exactly.
									JSONArray priceItemList = obj.getJSONArray("PriceItemList");
									for (int j = 0; j < priceItemList.length(); j++) {//将数据保存到model中
										JSONObject item = (JSONObject) priceItemList.get(j);
										PriceItemCacheModel priceItem = new PriceItemCacheModel();
										priceItem.ProductCode = item.getString("ProductCode");
										priceItem.ProductType = item.getString("ProductType");
										if (!item.isNull("Price")) {
											priceItem.Price = item.getDouble("Price");
										}
										if (!item.isNull("OriginalPrice")) {
											priceItem.OriginalPrice = item.getDouble("OriginalPrice");
										}
										if (!item.isNull("DateTime")) {
											priceItem.DateTime = DateFormatUtils.getDateFromNetJsonString(item.getString("DateTime"));
										}

										if (!item.isNull("DateTimeText")) {
											priceItem.DateTimeText = item.getString("DateTimeText");
										}
										if (!item.isNull("PriductRate")) {

											priceItem.ProductRate = item.getDouble("PriductRate");
										}
										if (!item.isNull("IsVisibility")) {
											priceItem.IsVisibility = item.getBoolean("IsVisibility");
										}
										if (!item.isNull("IsAddByClient")) {
											priceItem.IsAddByClient = item.getBoolean("IsAddByClient");
										}
										model.AddCacheItem(priceItem);
									}
									lines.add(model);
								}
							} catch (Exception e) {
								FoundationalTools.markException(e);
							}
							// Runs even when parsing stopped partway, so the chart shows every
							// series that was added to lines before the exception.
							thisActivity.viewLine.ResetData(lines);
						}
					}
				});
		// The title reads "(" + code + ")" followed by the name from para index 3, for example
		// "(000001)" followed by the name.
		if (thisActivity.tvProudctName != null) {
			thisActivity.tvProudctName.setText("(" + fundCode + ")"
					+ para.get(3).toString());
		}
		if (thisActivity.tvNetValue != null) {
			thisActivity.tvNetValue.setText(StringUtils
					.convertObjectToString(para.get(4)));
		}
		if (thisActivity.tvOneMonth != null) {
			// Indexes 5 to 7 are shown as percentages; for money fund types their column titles
			// were renamed above to 七日年化, 近1月 and 近3月.
			thisActivity.tvOneMonth.setText(StringUtils
					.convertToPercent(para.get(5)));
		}
		if (thisActivity.tvThreeMonth != null) {
			thisActivity.tvThreeMonth.setText(StringUtils
					.convertToPercent(para.get(6)));
		}
		if (thisActivity.tvSixMonth != null) {
			thisActivity.tvSixMonth.setText(StringUtils
					.convertToPercent(para.get(7)));
		}
		if (thisActivity.tvFundType != null) {
			// The type label comes from ModelHelper.GetFundType using the same type code from para
			// index 0.
			thisActivity.tvFundType.setText(ModelHelper.GetFundType(fundType));
		}
		thisActivity.scroll.smoothScrollTo(0, 0);
		
	}

	/**
	 * 基金份额变动
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void setFundFundUnitChngs(JSONObject json) throws JSONException {

		// Shows the share-change section only when FundFundUnitChngs is present and at least one
		// quarter could be parsed; otherwise the title, content and both separator lines are
		// hidden.
		if (json.isNull("FundFundUnitChngs")) {
			thisActivity.rlShareChangeTitle.setVisibility(View.GONE);
			thisActivity.tvShareChangeLineBetween.setVisibility(View.GONE);
			thisActivity.rlShareChangeConent.setVisibility(View.GONE);				
			thisActivity.tvShareChangeLineBetweenTop.setVisibility(View.GONE);
		} else {
			JSONArray fundFundUnitChngs = json.getJSONArray("FundFundUnitChngs");
			ArrayList<BarChartGroupData> unitChangeDatas = new ArrayList<BarChartGroupData>();
			if (fundFundUnitChngs != null) {
				unitChangeDatas = getUnitChange(fundFundUnitChngs);
			}
			// An array that is present but holds no usable entries gives an empty list and takes
			// the hide branch, the same as a missing key.
			if (unitChangeDatas != null && unitChangeDatas.size() > 0) {
				thisActivity.rlShareChangeTitle.setVisibility(View.VISIBLE);
				thisActivity.tvShareChangeLineBetween.setVisibility(View.VISIBLE);
				thisActivity.rlShareChangeConent.setVisibility(View.VISIBLE);				
				thisActivity.tvShareChangeLineBetweenTop.setVisibility(View.VISIBLE);

				DisplayMetrics dm = new DisplayMetrics();
				thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				float barheight = thisActivity.llShareChange.getHeight();
				float barwidth = thisActivity.llShareChange.getWidth();
				// Before the first layout pass the container can measure 0, so fallback sizes are
				// used: at density 3 the height is 3 * 250 - 30 = 720 pixels, and the width is the
				// screen width less 30.
				if (barheight == 0) {
					barheight = dm.density * 250 - 30;
				}
				if (barwidth == 0) {
					barwidth = dm.widthPixels - 30;
				}

				// A new chart view is added to llShareChange each time this method runs; nothing
				// is removed from the container first.
				BarChartView barView = new BarChartView(thisActivity, barwidth,barheight, unitChangeDatas);
				thisActivity.llShareChange.addView(barView);
			} else {
				thisActivity.rlShareChangeTitle.setVisibility(View.GONE);
				thisActivity.tvShareChangeLineBetween.setVisibility(View.GONE);
				thisActivity.rlShareChangeConent.setVisibility(View.GONE);						
				thisActivity.tvShareChangeLineBetweenTop.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Turns each quarter entry into a bar group with two bars, purchase shares then redemption
	 * shares, and one point on a line for ending shares. All three values are divided down to
	 * units of 10^8. An entry that throws is logged and skipped, so the list can be shorter than
	 * the input.
	 */
	private ArrayList<BarChartGroupData> getUnitChange(JSONArray fundUnitChangs) {
		ArrayList<BarChartGroupData> unitChangeDatas = new ArrayList<BarChartGroupData>();
		int color1 = Color.parseColor("#FD9B07");
		int color2 = Color.parseColor("#3D9CD2");
		int color3 = Color.parseColor("#F46E65");

		for (int i = 0; i < fundUnitChangs.length(); i++) {
			try {
				JSONObject fundUnitChang = fundUnitChangs.getJSONObject(i);
				String year = fundUnitChang.getString("Year");
				String quarter = fundUnitChang.getString("Quarter");

				BarChartGroupData barChartGroupData = new BarChartGroupData();
				barChartGroupData.GroupName = year + "-" + quarter + "Q";
				// The group is placed by year and quarter joined as digits, for example Year
				// "2015" and Quarter "3" give the label "2015-3Q" and the X value 20153.
				barChartGroupData.XValue = Float.parseFloat(year + quarter);
				String applSharesStr = "0";//申購份數
				String redeemSharesStr = "0";//贖回份數
				String endSharesStr = "0";//總份數
				// If a key is missing the exception is swallowed, and that value and any read
				// after it keep the default "0".
				try {
					applSharesStr = fundUnitChang.getString("ApplShares");
					redeemSharesStr = fundUnitChang.getString("RedeemShares");
					endSharesStr = fundUnitChang.getString("EndShares");
				} catch (Exception e) {
				}
				// 份额以亿为单位
				BarDataPoint point1 = new BarDataPoint();
				point1.Color = color1;
				// Values written in E notation are split by hand and the exponent is lowered by 8:
				// "1.5E9" becomes 1.5 * 10^(9 - 8) = 15. A plain value is divided instead, so
				// "250000000" becomes 2.5.
				if (applSharesStr.contains("E")) {
					point1.YValue = (float) (Double
							.valueOf(applSharesStr.split("E")[0]) * Math.pow(
							10, (Integer.valueOf(applSharesStr.split("E")[1]) - 8)));
				} else {
					String tmpApplSharesStr = ModelHelper.GetModelData(applSharesStr);
					// A value that ModelHelper.GetModelData turns into "--", or that cannot be
					// parsed as a double, is drawn as 0 rather than dropping the bar.
					if (tmpApplSharesStr.equals("--")) {
						point1.YValue = 0f;
					} else {
						try {
							point1.YValue = (float) (Double.valueOf(applSharesStr) / 100000000);
						} catch (Exception ex) {
							point1.YValue = 0f;
						}
					}
				}
				barChartGroupData.BarData.add(point1);

				BarDataPoint point2 = new BarDataPoint();
				point2.Color = color2;
				if (redeemSharesStr.contains("E")) {
					point2.YValue = (float) (Double
							.valueOf(redeemSharesStr.split("E")[0]) * Math.pow(
							10, (Integer.valueOf(redeemSharesStr.split("E")[1]) - 8)));
				} else {
					String tmpRedeemSharesStr = ModelHelper.GetModelData(redeemSharesStr);
					if (tmpRedeemSharesStr.equals("--")) {
						point2.YValue = 0f;
					} else {
						try {
							point2.YValue = (float) (Double.valueOf(redeemSharesStr) / 100000000);
						} catch (Exception ex) {
							point2.YValue = 0f;
						}
					}
				}

				barChartGroupData.BarData.add(point2);

				// The line point uses the entry's position in the array, not the year and quarter
				// value used for the bar group.
				barChartGroupData.LineData.XValue = i;
				if (endSharesStr.contains("E")) {
					barChartGroupData.LineData.YValue = (float) (Double
							.valueOf(endSharesStr.split("E")[0]) * Math.pow(10,
							(Integer.valueOf(endSharesStr.split("E")[1]) - 8)));
				} else {
					String tmpEndSharesStr = ModelHelper.GetModelData(endSharesStr);
					if (tmpEndSharesStr.equals("--")) {
						barChartGroupData.LineData.YValue = 0f;
					} else {
						try {
							barChartGroupData.LineData.YValue = (float) (Double
									.valueOf(endSharesStr) / 100000000);
						} catch (Exception ex) {
							barChartGroupData.LineData.YValue = 0f;
						}
					}
				}
				barChartGroupData.LineData.Color = color3;
				barChartGroupData.LineColor = color3;
				unitChangeDatas.add(barChartGroupData);

			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}

		return unitChangeDatas;
	}

	/**
	 * Groups the FundPortfolioDic entries by year and quarter and draws up to three radar charts,
	 * newest period first. The first chart goes into viewCombinationOne at full width, the second
	 * and third into viewCombinationTwo and viewCombinationThree as squares. Any exception inside
	 * ends the method without a message, so later charts are then not drawn.
	 */
	private void setPortfolioDic(JSONObject jsonObject) {

		// 没有组合数据时隐藏资产配置模块
		if (jsonObject.isNull("FundPortfolioDic")) {
			thisActivity.llAssetsAllocation.setVisibility(View.GONE);
			thisActivity.tvAssetsAllocationLineBetweenTop
					.setVisibility(View.GONE);
			thisActivity.tvAssetsAllocationLineBetween
					.setVisibility(View.GONE);
			thisActivity.rlAssetsAllocationTitle
					.setVisibility(View.GONE);
		} else {// 若是有组合信息时就显示
			try {
				JSONArray fundPortfolioDic = jsonObject
						.getJSONArray("FundPortfolioDic");
				double otherValue = 0;
				ArrayList<String> keyArray = new ArrayList<String>();// 时期数组key
				Map<String, ArrayList<JSONObject>> groupMap = new HashMap<String, ArrayList<JSONObject>>();

				// keyArray records each period key once, in the order first seen, and groupMap
				// collects every entry of that period under the same key.
				for (int i = 0; i < fundPortfolioDic.length(); i++) {
					JSONObject jo = null;
					try {
						jo = fundPortfolioDic.getJSONObject(i);
					} catch (Exception e) {
						FoundationalTools.markException(e);
					}
					String yearString = jo.getString("Year");// 时期
					String quarterString = jo.getString("Quarter");
					if (!groupMap.containsKey(yearString + quarterString)) {
						keyArray.add(yearString + quarterString);// 保存到数组
						groupMap.put(yearString + quarterString,
								new ArrayList<JSONObject>());// 添加引用
					}
					groupMap.get(yearString + quarterString).add(jo);
				}

				// 按时期降序排列，最近的排在最前面
				Collections.sort(keyArray, new Comparator<String>() {
					// Keys are compared as strings, in reverse, so "20154" sorts before "20153";
					// this puts periods in date order as long as every year has the same number of
					// digits.
					public int compare(String lhs, String rhs) {
						return -lhs.compareTo(rhs);
					}
				});
				// An array that is present but empty hides the section the same way a missing key
				// does.
				int arraySize = keyArray.size();
				if (arraySize == 0) {
					thisActivity.llAssetsAllocation
							.setVisibility(View.GONE);
					thisActivity.tvAssetsAllocationLineBetweenTop
							.setVisibility(View.GONE);
					thisActivity.tvAssetsAllocationLineBetween
							.setVisibility(View.GONE);
					thisActivity.rlAssetsAllocationTitle
							.setVisibility(View.GONE);
				} else {
					
					thisActivity.llAssetsAllocation
							.setVisibility(View.VISIBLE);
					thisActivity.tvAssetsAllocationLineBetweenTop
							.setVisibility(View.VISIBLE);
					thisActivity.tvAssetsAllocationLineBetween
							.setVisibility(View.VISIBLE);
					thisActivity.rlAssetsAllocationTitle.setVisibility(View.VISIBLE);
				}
				if (arraySize > 0) {// 第一个显示的内容
					String titleUp = "";
					String titleDown = "";
					ArrayList<RadarDataPoint> dataPointList = new ArrayList<RadarDataPoint>();
					// The first chart uses the newest period, keyArray index 0 after the sort.
					ArrayList<JSONObject> portfolios = groupMap.get(keyArray.get(0));
					String type = "";
					int color = 0;
					for (int i = 0; i < portfolios.size(); i++) {
						JSONObject json = portfolios.get(i);
						double value = json.getDouble("Proportion");
						// The proportions are added up so that any share not covered by the listed
						// types can be shown as a separate 其它 slice below.
						otherValue += value;
						// The chart title comes from the last entry in the group; Quarter 1 to 4
						// become the Chinese quarter name and any other value leaves the title
						// empty.
						if (json.getInt("Quarter") == 1) {
							titleUp = json.getString("Year");
							titleDown = "第一季度";
						} else if (json.getInt("Quarter") == 2) {
							titleUp = json.getString("Year");
							titleDown = "第二季度";
						} else if (json.getInt("Quarter") == 3) {
							titleUp = json.getString("Year");
							titleDown = "第三季度";
						} else if (json.getInt("Quarter") == 4) {
							titleUp = json.getString("Year");
							titleDown = "第四季度";
						}
						// Known types get fixed colours and labels; an unknown Type keeps the
						// label and colour of the previous entry, or an empty label and colour 0
						// for the first entry.
						if (json.getString("Type").equals("股票")) {
							type = "股票";
							color = Color.parseColor("#F46E65");
						} else if (json.getString("Type").equals("债券")) {
							type = "债券";
							color = Color.parseColor("#FF9C00");
						} else if (json.getString("Type").equals("货币")) {
							type = "货币";
							color = Color.parseColor("#3D9CD2");
						}
						// Proportions are fractions: 0.6234 becomes the label built from 62.34
						// with the pattern "#0.00", plus "%", while the point itself keeps 0.6234.
						String blStr = String.valueOf(100 * value);// 计算百分比例
						blStr = ModelHelper.GetModelDoubleData(blStr, "#0.00");
						dataPointList.add(new RadarDataPoint(Float.valueOf(String
								.valueOf(value)).floatValue(), color, type, blStr
								+ "%"));
					}

					// Listed proportions of 0.6 and 0.3 add up to 0.9, so a 其它 slice of 0.1
					// labelled from 10.00 is added; it is skipped only when the sum is exactly 1.
					if (otherValue != 1) {
						double value = 1 - otherValue;
						type = "其它";
						color = Color.parseColor("#1CBC7B");
						String blStr = String.valueOf(100 * value);// 计算百分比例
						blStr = ModelHelper.GetModelDoubleData(blStr, "#0.00");
						dataPointList.add(new RadarDataPoint(Float.valueOf(String
								.valueOf(value)).floatValue(), color, type, blStr
								+ "%"));
					}

					// 获得设备屏幕宽度
					RelativeLayout llAssetsAllocation = thisActivity.llAssetsAllocation;
					DisplayMetrics dm = new DisplayMetrics();
					thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// 获得相对布局的高度
					float height = thisActivity.llAssetsAllocation.getHeight();
					float width = thisActivity.llAssetsAllocation.getWidth();
					// Unmeasured layouts fall back to density * 300 - 30 in height and the screen
					// width less 30 in width; at density 2 the height is 570.
					if (height == 0) {
						height = dm.density * 300 - 30;// 密度放大
					}
					if (width == 0) {
						width = dm.widthPixels - 30;
					}

					// Only the first chart is built with true for its boolean argument; the second
					// and third pass false.
					RadarChartView view = new RadarChartView(thisActivity,
							dataPointList, width,
							height, true, titleUp, titleDown);
					thisActivity.viewCombinationOne.addView(view);
				}
				
				
				if (arraySize > 1) {// 第二个显示的内容
					String type = "";
					int color = 0;
					double otherValue1 = 0.0;
					String titleUp = "";
					String titleDown = "";
					ArrayList<RadarDataPoint> dataPointList = new ArrayList<RadarDataPoint>();
					// The second newest period; like the first, this chart is appended to its
					// container without clearing it.
					ArrayList<JSONObject> portfolios2 = groupMap.get(keyArray.get(1));
					for (int i = 0; i < portfolios2.size(); i++) {
						JSONObject json = portfolios2.get(i);
						double value = json.getDouble("Proportion");
						otherValue1 += value;

						if (json.getInt("Quarter") == 1) {
							titleUp = json.getString("Year");
							titleDown = "第一季度";
						} else if (json.getInt("Quarter") == 2) {
							titleUp = json.getString("Year");
							titleDown = "第二季度";
						} else if (json.getInt("Quarter") == 3) {
							titleUp = json.getString("Year");
							titleDown = "第三季度";
						} else if (json.getInt("Quarter") == 4) {
							titleUp = json.getString("Year");
							titleDown = "第四季度";
						}
						if (json.getString("Type").equals("股票")) {
							type = "股票";
							color = Color.parseColor("#F46E65");
						} else if (json.getString("Type").equals("债券")) {
							type = "债券";
							color = Color.parseColor("#FF9C00");
						} else if (json.getString("Type").equals("货币")) {
							type = "货币";
							color = Color.parseColor("#3D9CD2");
						}

						String blStr = String.valueOf(100 * value);// 计算百分比例
						blStr = ModelHelper.GetModelDoubleData(blStr, "#0.00");
						dataPointList.add(new RadarDataPoint(Float.valueOf(String
								.valueOf(value)).floatValue(), color, type, blStr
								+ "%"));
					}
					if (otherValue1 != 1) {
						double value = 1 - otherValue1;
						type = "其它";
						color = Color.parseColor("#1CBC7B");
						String blStr = String.valueOf(100 * value);// 计算百分比例
						blStr = ModelHelper.GetModelDoubleData(blStr, "#0.00");
						dataPointList.add(new RadarDataPoint(Float.valueOf(String
								.valueOf(value)).floatValue(), color, type, blStr
								+ "%"));
					}
					LinearLayout viewCombinationOther = thisActivity.viewCombinationOther;
					DisplayMetrics dm = new DisplayMetrics();
					thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// 获得相对布局的高度
					float height = thisActivity.viewCombinationOther.getHeight();
					// The smaller charts fall back to density * 200 - 30 when their container is
					// not yet measured, for example 370 at density 2.
					if (height == 0) {
						height = dm.density * 200 - 30;// 密度放大
					}
					// Height is passed for both sides, so the chart is square.
					RadarChartView view = new RadarChartView(thisActivity,
							dataPointList, height, height, false, titleUp,
							titleDown);
					thisActivity.viewCombinationTwo.addView(view);
				}
				if (arraySize > 2) {// 第三个显示的内容
					String type = "";
					int color = 0;
					double otherValue1 = 0.0;
					String titleUp = "";
					String titleDown = "";
					ArrayList<RadarDataPoint> dataPointList = new ArrayList<RadarDataPoint>();
					// The third newest period; periods older than the third are never drawn.
					ArrayList<JSONObject> portfolios3 = groupMap.get(keyArray.get(2));
					for (int i = 0; i < portfolios3.size(); i++) {
						JSONObject json = portfolios3.get(i);
						double value = json.getDouble("Proportion");
						otherValue1 += value;

						if (json.getInt("Quarter") == 1) {
							titleUp = json.getString("Year");
							titleDown = "第一季度";
						} else if (json.getInt("Quarter") == 2) {
							titleUp = json.getString("Year");
							titleDown = "第二季度";
						} else if (json.getInt("Quarter") == 3) {
							titleUp = json.getString("Year");
							titleDown = "第三季度";
						} else if (json.getInt("Quarter") == 4) {
							titleUp = json.getString("Year");
							titleDown = "第四季度";
						}
						if (json.getString("Type").equals("股票")) {
							type = "股票";
							color = Color.parseColor("#F46E65");
						} else if (json.getString("Type").equals("债券")) {
							type = "债券";
							color = Color.parseColor("#FF9C00");
						} else if (json.getString("Type").equals("货币")) {
							type = "货币";
							color = Color.parseColor("#3D9CD2");
						}

						String blStr = String.valueOf(100 * value);// 计算百分比例
						blStr = ModelHelper.GetModelDoubleData(blStr, "#0.00");
						dataPointList.add(new RadarDataPoint(Float.valueOf(String
								.valueOf(value)).floatValue(), color, type, blStr
								+ "%"));
					}
					if (otherValue1 != 1) {
						double value = 1 - otherValue1;
						type = "其它";
						color = Color.parseColor("#1CBC7B");
						String blStr = String.valueOf(100 * value);// 计算百分比例
						blStr = ModelHelper.GetModelDoubleData(blStr, "#0.00");
						dataPointList.add(new RadarDataPoint(Float.valueOf(String
								.valueOf(value)).floatValue(), color, type, blStr
								+ "%"));
					}
					LinearLayout viewCombinationThree = thisActivity.viewCombinationThree;
					DisplayMetrics dm = new DisplayMetrics();
					thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					float height = thisActivity.viewCombinationThree.getHeight();
					if (height == 0) {
						height = dm.density * 200 - 30;// 密度放大
					}
					// Built square from the height of viewCombinationThree, or from the fallback
					// height when that measures 0.
					RadarChartView view = new RadarChartView(thisActivity,
							dataPointList, height, height, false, titleUp,
							titleDown);
					thisActivity.viewCombinationThree.addView(view);
				}
				
						
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills the industry grid from FundHeatInvestments. The grid is hidden when the key is missing
	 * or gives no entries.
	 */
	private void setFundHeatInvestments(JSONObject jsonObject)
			throws JSONException {
		// 股票行业分布
		if (jsonObject.isNull("FundHeatInvestments")) {
			thisActivity.gvStockIndustry.setVisibility(View.GONE);
		} else {
			// The value is read as a string and parsed again by getMFundInvestment, which handles
			// a null or empty string by returning an empty list.
			List<MFundInvestment> heatInvestments = getMFundInvestment(jsonObject.getString("FundHeatInvestments"), 3);
			if (heatInvestments != null && heatInvestments.size() > 0) {
				FundInvestmentAdpater investmentAdpater = new FundInvestmentAdpater(thisActivity, heatInvestments);
				thisActivity.gvStockIndustry.setAdapter(investmentAdpater);
				// With data present the tips text is hidden; the grid keeps the visibility it had
				// before this call.
				thisActivity.tvStockIndustryTips.setVisibility(View.GONE);
			} else {
				thisActivity.gvStockIndustry.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Parses a JSON array string into investment items. It returns an empty list for null, the
	 * literal "null" or an empty string. On a parse error it returns the items read so far, so
	 * callers never get null.
	 */
	private ArrayList<MFundInvestment> getMFundInvestment(String str, int type) {
		ArrayList<MFundInvestment> list = new ArrayList<MFundInvestment>();
		try {

			// JSONObject.getString turns a JSON null into the text "null", which is why that
			// literal is checked along with null and empty.
			if (str == null || str.equals("null") || str.isEmpty()) {
				return list;
			}
			JSONArray arrays = new JSONArray(str);

			for (int i = 0; i < arrays.length(); i++) {
				JSONObject obj = arrays.getJSONObject(i);
				MFundInvestment ivt = new MFundInvestment();
				// Every field is copied only when its key is present and non-null; otherwise
				// MFundInvestment keeps its default value.
				if (!obj.isNull("Code")) {
					ivt.Code = obj.getString("Code");
				}

				if (!obj.isNull("Proportion")) {
					ivt.Proportion = obj.getDouble("Proportion");
				}

				if (!obj.isNull("CoverDegree")) {
					ivt.CoverDegree = obj.getDouble("CoverDegree");
				}

				if (!obj.isNull("DecreaseAmount")) {
					ivt.DecreaseAmount = obj.getInt("DecreaseAmount");
				}

				if (!obj.isNull("FairValue")) {
					ivt.FairValue = obj.getDouble("FairValue");
				}

				if (!obj.isNull("HeatChang")) {

					ivt.HeatChang = obj.getInt("HeatChang");
				}

				if (!obj.isNull("HeatDegree")) {
					ivt.HeatDegree = obj.getInt("HeatDegree");
				}

				if (!obj.isNull("IncreaseAmount")) {
					ivt.IncreaseAmount = obj.getInt("IncreaseAmount");
				}

				if (!obj.isNull("IndustryCount")) {
					ivt.IndustryCount = obj.getInt("IndustryCount");
				}

				if (!obj.isNull("Name")) {
					ivt.Name = obj.getString("Name");
				}

				if (!obj.isNull("NetIncreaseAmount")) {
					ivt.NetIncreaseAmount = obj.getInt("NetIncreaseAmount");
				}

				if (!obj.isNull("NetIncreaseRatio")) {
					ivt.NetIncreaseRatio = obj.getDouble("NetIncreaseRatio");
				}

				if (!obj.isNull("NetValueChang")) {
					ivt.NetValueChang = obj.getInt("NetValueChang");
				}

				if (!obj.isNull("PositionsCount")) {
					ivt.PositionsCount = obj.getInt("PositionsCount");
				}

				list.add(ivt);
			}

		} catch (Exception ex) {
			// The error is printed but not rethrown, so a malformed array gives a shorter list
			// instead of failing the whole detail callback.
			ex.printStackTrace();
		}

		return list;
	}

	// 股票投资（股票持仓）显示处理
	private void setFundStockInvestments(JSONObject jsonObject)
			throws JSONException {
		// Without FundStockInvestments the whole stock section is hidden; with it, an adapter is
		// set but visibility is left as showView set it.
		if (jsonObject.isNull("FundStockInvestments")) {
			thisActivity.tvStockHolderLineBetweenTop.setVisibility(View.GONE);
			thisActivity.rlStockHolderHead.setVisibility(View.GONE);
			thisActivity.tvStockHolderLineBetween.setVisibility(View.GONE);
			thisActivity.llStockHolderTableHead.setVisibility(View.GONE);
			thisActivity.llStockHolder.setVisibility(View.GONE);
		} else {
			// true selects the adapter's stock layout; the bond list passes false. The list view
			// itself is also given to the adapter.
			List<MFundInvestment> stockInvestments = getMFundInvestment(jsonObject.getString("FundStockInvestments"), 1);
			FundStockBondListAdpater stackAdpater = new FundStockBondListAdpater(thisActivity, stockInvestments, thisActivity.llStockHolder,true);
			thisActivity.llStockHolder.setAdapter(stackAdpater);

		}

	}

	private void setFundBondInvestments(JSONObject jsonObject)
			throws JSONException {
		// Same layout as the stock section: a missing key hides title, separators, table header
		// and list.
		if (jsonObject.isNull("FundBondInvestments")) {
			thisActivity.tvBondHolderLoneBetweenTop.setVisibility(View.GONE);
			thisActivity.rlBondHolderHead.setVisibility(View.GONE);
			thisActivity.tvBondHolderLoneBetween.setVisibility(View.GONE);
			thisActivity.llBondHolderTableHead.setVisibility(View.GONE);
			thisActivity.llBondHolder.setVisibility(View.GONE);
		} else {
			List<MFundInvestment> bondInvestments = getMFundInvestment(jsonObject.getString("FundBondInvestments"), 2);
			FundStockBondListAdpater bondAdpater = new FundStockBondListAdpater(thisActivity, bondInvestments, thisActivity.llBondHolder,false);
			thisActivity.llBondHolder.setAdapter(bondAdpater);
			// Shown here, but the detail callback collapses llBondHolder again right after the
			// setters return, so the list opens only when its title is tapped.
			thisActivity.llBondHolder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles only the recommend-mode request. Result code 101 goes to customer selection, 100 to
	 * an SMS share and 102 to a WeChat share, and 0 does nothing. Each share also calls
	 * saveCustomerFundFavorites for this fund.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		final String fundType = para.get(0).toString();

		if (requestCode == ReqCode_SelectRecommendMode) {
			// 微信或短信分享
			MFund fund = FundCache.getInstance().getFund(fundCode);
			// The share link joins the server base address constant, the share path constant, the
			// logged-in user's uid and the fund code; it is used in the SMS text and passed to the
			// WeChat share screen.
			final String urlString = URLMacro.KJPCServerURL   + URLMacro.C_SHARE_FUND_ADDR+ "&id="+ mUser.uid + "&pcode=" + fundCode;
			String year1Yield = "";
			// Money fund types quote accumulatedNetValue from the cached fund; other types quote
			// oneMonthYield. Both are formatted by ModelHelper.GetModelPercentData.
			if (fundType.equals("3") || fundType.equals("7")) {
				// 货币基金取 accumulatedNetValue，而不是一月收益率
				year1Yield = ModelHelper.GetModelPercentData(fund.accumulatedNetValue);

			} else {
				year1Yield = ModelHelper.GetModelPercentData(fund.oneMonthYield);
			}
			String smsStr = "";
			// A result code of 0 leaves smsStr empty and starts nothing.
			if (resultCode == 0) {
				// 未选择推荐方式，不处理
			} else if (resultCode == ReqCode_SelectRecommendCustomer) {
				//推荐给客户，取得客户
				final ArrayList<MCustomer> list = BusinessHelper.getInstance().GetCustomerList();
				// The customer list is fetched on the calling thread, while the filtering, the
				// toast and starting the next screen are posted to the UI thread.
				thisActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ArrayList<MCustomer> customerList = new ArrayList<MCustomer>();
						if (list != null && list.size() != 0) {
							for (MCustomer mCustomer : list) {
								// Only customers with state 2 are offered; if none remain, a toast
								// is shown instead of opening the selection screen.
								if (mCustomer.state == 2) {// 只选取合作中的客户
									customerList.add(mCustomer);
								}
							}
						}
						if (customerList.size() > 0) {
							// Passes a one-element list with the fund code from para index 1, plus
							// fromDetailPage set to true, to the customer selection screen.
							Intent intent = new Intent(thisActivity,SelectCustomerActivity.class);
							// 从詳情頁過去。
							ArrayList<String> fundIds = new ArrayList<String>();
							fundIds.add(para.get(1).toString());
							intent.putExtra("fundIds", fundIds);
							intent.putExtra("fromDetailPage", true);
							thisActivity.startActivity(intent);
						} else {
							Toast.makeText(thisActivity, "没有客户哦！",Toast.LENGTH_SHORT).show();
						}
					}
				});

			}

			else if (resultCode == 100) {// 短信分享
				// The "smsto:" URI has no number, so the user picks the recipient in the messaging
				// app; the text goes in the sms_body extra.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				LogManager.getInstance().saveLogToFile("SMS");
				if (fundType.equals("3") || fundType.equals("7")) {
					smsStr = "推荐给您一只货币基金，近一个月收益达" + year1Yield	+ "收益很不错哦,快来看看吧！" + urlString;
				} else {
					smsStr = "推荐给您一只基金，近一个月收益达益" + year1Yield	+ "收益很不错哦,快来看看吧！" + urlString;// 短信内容
				}
				it.putExtra("sms_body", smsStr);
				thisActivity.startActivity(it);

				// Runs right after the SMS screen is started, whether or not the message is
				// actually sent.
				BusinessHelper.getInstance().saveCustomerFundFavorites(thisActivity, UUID.randomUUID().toString(), fundCode, "");
				
			} else if (resultCode == 102) {// 微信分享
				// For WeChat the link is not added to the text, because it is passed separately in
				// the url extra.
				if (fundType.equals("3") || fundType.equals("7")) {
					smsStr = "推荐给您一只货币基金，七日年化收益达" + year1Yield + "收益很不错哦,快来看看吧！";
				} else {
					smsStr = "推荐给您一只基金，近一个月收益达" + year1Yield + "收益很不错哦,快来看看吧！";// 分享内容

				}
				// Type 5 is the value this screen passes to WXEntryActivity together with the url
				// and content extras.
				Intent i = new Intent(thisActivity, WXEntryActivity.class);
				i.putExtra("type", 5);
				i.putExtra("url", urlString);
				i.putExtra("content", smsStr);
				thisActivity.startActivity(i);

				// Like the SMS branch, this runs as soon as the share screen is started, not after
				// the share is finished.
				BusinessHelper.getInstance().saveCustomerFundFavorites(thisActivity, UUID.randomUUID().toString(), fundCode, "");
				
			}
		}

	}
}
