/*
 * Shows the fund detail screen. onCreate inflates the layout, registers the activity in the global
 * ActivityStack and binds every section's views into public fields. It then builds a
 * FundDetailController from the launching Intent's "para" string list, passing it this activity.
 * Results from other screens are forwarded to that controller. The lifecycle hooks write enter and
 * leave log entries keyed by the second "para" entry. onDestroy undoes the stack registration made
 * in onCreate.
 */
package com.allemex.P.activity.productdetail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.productdetail.FundDetailController;
import com.allemex.P.Item.FinancialGridView;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.chart.LineChartView;
import com.allemex.P.ui.view.HVListView;

import java.util.ArrayList;

public class FundDetailActivity extends BaseActivity {
  /**
   * Built in onCreate only when getIntent() is non-null; onActivityResult calls it without a null
   * check, so it must exist by then.
   */
  private FundDetailController controller;

  /**
   * Copied from the boolean "isShow" extra, which defaults to false when missing. When true,
   * onCreate hides the recommend button, its divider and the planner views.
   */
  public boolean isShow;
  public ProgressDialog progress;
  public ScrollView scroll = null;

  public View btnChanpinkuAdd = null;// 添加到产品库/推荐
  public TextView tvChanpinkuAdd = null;// 添加到产品库/推荐
  public ImageView ivChanpinkuAdd = null;// 添加到产品库

  public View btnRecommend = null;// 推荐

  public TextView tvProudctName = null;// 产品名称
  public TextView tvSalesHot = null;
  public ImageView ivSalesHot = null;//星级
  // 申购
  public TextView tvPurchaseRedeem = null;

  public TextView tvNetValue = null;// 最新净值
  public TextView tvOneMonth = null;// 近1月
  public TextView tvThreeMonth = null;// 近3月
  public TextView tvSixMonth = null;// 近6月
  public TextView tvNetValueTilte = null;
  public TextView tvOneMonthTilte = null;// 近1月：
  public TextView tvThreeMonthTilte = null;// 近3月：
  public TextView tvSixMonthTilte = null;// 近6月：

  public LineChartView viewLine;
  public LinearLayout linearPanelLine = null;// 线性面板收益率
  
  public LinearLayout gvPlanners = null;
  public ImageView ivFundInfo = null;//基金信息
  public View rlFundInfo = null;//基金信息
  public LinearLayout llFundInfo = null;//基金信息

  // 基金信息
  public TextView tvFundScal = null;// 基金规模
  public TextView tvFundType = null;
  public TextView tvManageFees = null;// 管理费
  public TextView tvPurchaseFees = null;// 申购费
  public TextView tvFundManager = null;// 基金经理
  public ImageView ivFundManagerJump = null;
  public TextView tvFundCompany = null;// 基金公司
  public ImageView ivFundCompanyJump = null;
  // 资产配置
  public ImageView ivAssetsAllocation = null;
  public RelativeLayout llAssetsAllocation = null;
  public TextView tvAssetsAllocationLineBetweenTop = null;
  public TextView tvAssetsAllocationLineBetween = null;
  public RelativeLayout rlAssetsAllocationTitle = null;
  public LinearLayout viewCombinationOne = null;
  public LinearLayout viewCombinationTwo = null;
  public LinearLayout viewCombinationThree = null;
  public LinearLayout viewCombinationOther = null;
  // 行业配置
  public ImageView ivStockIndustry = null;
  public TextView tvStockIndustryLineBetweenTop = null;
  public RelativeLayout rlStockIndustryTitle = null;
  public TextView tvStockIndustryLineBetween = null;
  public FinancialGridView gvStockIndustry = null;
  public TextView tvStockIndustryTips = null;
  // 股票持仓
  public ImageView ivStockHolder = null;
  public LinearLayout llStockHolderTableHead = null;
  public HVListView llStockHolder = null;
  public TextView tvStockHolderLineBetweenTop = null;
  public RelativeLayout rlStockHolderHead = null;
  public TextView tvStockHolderLineBetween = null;
  // 债券持仓
  public ImageView ivBondHolder = null;
  public TextView tvBondHolderLoneBetweenTop = null;
  public HVListView llBondHolder = null;
  public RelativeLayout rlBondHolderHead = null;
  public TextView tvBondHolderLoneBetween = null;
  public LinearLayout llBondHolderTableHead = null;
  // 基金经理变动记录
  public ImageView ivShareChange = null;
  public LinearLayout llShareChangeHead = null;
  public LinearLayout llShareChange = null;
  public RelativeLayout rlShareChangeTitle = null;
  public TextView tvShareChangeLineBetween = null;
  public RelativeLayout rlShareChangeConent = null;
  public TextView tvShareChangeLineBetweenTop = null;

  /**
   * Shown beside gvPlanners; the two are hidden together when isShow is true.
   */
  public TextView tvPlannerCount = null;
  /**
   * Root of the title bar; initTopView turns it into topViewUI, whose child views are used for the
   * title and the right-hand icon.
   */
  private View title;
  public  BusinessHelper.TopViewUI topViewUI;

  /**
   * Removes the entry added by addGlobal in onCreate, so the global stack does not keep this
   * finished activity.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityStack.instance.removeGlobal(this);
  }

  /**
   * Logs "FundDetailLeave@" plus the second "para" element, pairing with the enter entry from
   * onResume. For example, para ["a", "F01"] logs "FundDetailLeave@F01". This relies on the "para"
   * extra being present with at least two elements; with only one, get(1) throws.
   */
  @Override
  protected void onPause() {
    super.onPause();
    Intent intent = getIntent();
    if (intent != null) {
      ArrayList<String> para = intent.getStringArrayListExtra("para");
      LogManager.getInstance().saveLogToFile("FundDetailLeave@" + para.get(1).toString());
    }
  }

  /**
   * Logs "FundDetailEnter@" plus the second "para" element each time the screen comes to the
   * front. It has the same precondition on "para" as onPause.
   */
  @Override
  protected void onResume() {
    super.onResume();
    Intent intent = getIntent();
    if (intent != null) {
      ArrayList<String> para = intent.getStringArrayListExtra("para");
      LogManager.getInstance().saveLogToFile("FundDetailEnter@" + para.get(1).toString());
    }
  }

  /**
   * Only delegates, so key handling is the same as in the base class.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Must run after setContentView, because each findViewById searches the inflated funddetail
   * layout and would return null before it. It only configures the title bar and caches view
   * references; no fund data is shown here.
   */
  private void initView() {
    title = findViewById(R.id.titleBar);
    topViewUI = BusinessHelper.getInstance().initTopView(title);
    topViewUI.tv_title.setText("基金详情");
    // The right slot shows an icon instead of text: the label is emptied and drawable p333 is
    // placed in its start (left) compound position.
    topViewUI.tv_right.setText("");
    topViewUI.tv_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.p333,0,0,0);
    topViewUI.tv_right.setVisibility(View.VISIBLE);
    
    tvPlannerCount = (TextView) findViewById(R.id.tv_interest_count);
    gvPlanners = (LinearLayout) findViewById(R.id.gvPlanners);
    
    scroll = (ScrollView) findViewById(R.id.scroll);
    btnChanpinkuAdd = findViewById(R.id.rl_btncollect);
    tvChanpinkuAdd = (TextView) findViewById(R.id.tv_btncollect);
    ivChanpinkuAdd = (ImageView) findViewById(R.id.iv_btncollect);
    btnRecommend = findViewById(R.id.rl_btnrecommend);
    
    tvProudctName = (TextView) findViewById(R.id.tvProudctName);
    tvSalesHot = (TextView) findViewById(R.id.tvSalesHot);
    ivSalesHot = (ImageView) findViewById(R.id.iv_sale_hot);
    tvPurchaseRedeem = (TextView) findViewById(R.id.tvPurchaseRedeem);
    tvNetValue = (TextView) findViewById(R.id.tvNetValue);
    tvOneMonth = (TextView) findViewById(R.id.tvOneMonth);
    tvThreeMonth = (TextView) findViewById(R.id.tvThreeMonth);
    tvSixMonth = (TextView) findViewById(R.id.tvSixMonth);
    tvNetValueTilte = (TextView) findViewById(R.id.tvNetValueTilte);
    tvOneMonthTilte = (TextView) findViewById(R.id.tvOneMonthTilte);
    tvThreeMonthTilte = (TextView) findViewById(R.id.tvThreeMonthTilte);
    tvSixMonthTilte = (TextView) findViewById(R.id.tvSixMonthTilte);
    
    ivFundInfo  = (ImageView) findViewById(R.id.ivFundInfo);
    rlFundInfo = findViewById(R.id.rlFundInfo);
    llFundInfo = (LinearLayout) findViewById(R.id.llFundInfo);
    // base info
    tvFundScal = (TextView) findViewById(R.id.tvFundScal);
    tvFundType = (TextView) findViewById(R.id.tvFundType);
    tvManageFees = (TextView) findViewById(R.id.tvManageFees);
    tvPurchaseFees = (TextView) findViewById(R.id.tvPurchaseFees);
    tvFundManager = (TextView) findViewById(R.id.tvFundManager);
    ivFundManagerJump = (ImageView) findViewById(R.id.ivFundManagerJump);
    tvFundCompany = (TextView) findViewById(R.id.tvFundCompany);
    ivFundCompanyJump = (ImageView) findViewById(R.id.ivFundCompanyJump);
      // Container for the yield line chart; viewLine itself is not looked up here.
      linearPanelLine = (LinearLayout) findViewById(R.id.linearPanelLine);//线性面板收益率
    ivAssetsAllocation = (ImageView) findViewById(R.id.ivAssetsAllocation);
    llAssetsAllocation = (RelativeLayout) findViewById(R.id.llAssetsAllocation);
    tvAssetsAllocationLineBetweenTop = (TextView) findViewById(R.id.tvAssetsAllocationLineBetweenTop);
    tvAssetsAllocationLineBetween = (TextView) findViewById(R.id.tvAssetsAllocationLineBetween);
    rlAssetsAllocationTitle = (RelativeLayout) findViewById(R.id.rlAssetsAllocationTitle);
    viewCombinationOne = (LinearLayout) findViewById(R.id.viewCombinationOne);
    viewCombinationTwo = (LinearLayout) findViewById(R.id.viewCombinationTwo);
    viewCombinationThree = (LinearLayout) findViewById(R.id.viewCombinationThree);
    viewCombinationOther = (LinearLayout) findViewById(R.id.viewCombinationOther);
    // industry allocation
    ivStockIndustry = (ImageView) findViewById(R.id.ivStockIndustry);
    gvStockIndustry = (FinancialGridView) findViewById(R.id.gvStockIndustry);
    tvStockIndustryTips = (TextView) findViewById(R.id.tvStockIndustryTips);
    tvStockIndustryLineBetweenTop = (TextView) findViewById(R.id.tvStockIndustryLineBetweenTop);
    rlStockIndustryTitle = (RelativeLayout) findViewById(R.id.rlStockIndustryTitle);
    tvStockIndustryLineBetween = (TextView) findViewById(R.id.tvStockIndustryLineBetween);
    // stockshold
    ivStockHolder = (ImageView) findViewById(R.id.ivStockHolder);
    llStockHolder = (HVListView) findViewById(R.id.llStockHolder);
    tvStockHolderLineBetweenTop = (TextView) findViewById(R.id.tvStockHolderLineBetweenTop);
    rlStockHolderHead = (RelativeLayout) findViewById(R.id.rlStockHolderHead);
    tvStockHolderLineBetween = (TextView) findViewById(R.id.tvStockHolderLineBetween);
    llStockHolderTableHead = (LinearLayout) findViewById(R.id.llStockHolderTableHead);
    // bondshold
    ivBondHolder = (ImageView) findViewById(R.id.ivBondHolder);
    tvBondHolderLoneBetweenTop = (TextView) findViewById(R.id.tvBondHolderLoneBetweenTop);
    llBondHolder = (HVListView) findViewById(R.id.llBondHolder);
    rlBondHolderHead = (RelativeLayout) findViewById(R.id.rlBondHolderHead);
    tvBondHolderLoneBetween = (TextView) findViewById(R.id.tvBondHolderLoneBetween);
    llBondHolderTableHead = (LinearLayout) findViewById(R.id.llBondHolderTableHead);

    // managershiftrecord
    ivShareChange = (ImageView) findViewById(R.id.ivShareChange);
    llShareChangeHead = (LinearLayout) findViewById(R.id.llShareChangeHead);
    llShareChange = (LinearLayout) findViewById(R.id.llShareChange);
    rlShareChangeTitle = (RelativeLayout) findViewById(R.id.rlShareChangeTitle);
    tvShareChangeLineBetween = (TextView) findViewById(R.id.tvShareChangeLineBetween);
    rlShareChangeConent = (RelativeLayout) findViewById(R.id.rlShareChangeConent);
    tvShareChangeLineBetweenTop = (TextView) findViewById(R.id.tvShareChangeLineBetweenTop);
  }
  
  /**
   * Left empty; this screen does all of its setup in onCreate instead.
   */
  @Override
  protected void onActivityCreate() {
  }
  
  /**
   * Order matters here. The layout is set before initView binds the views, and initView runs
   * before the controller is built, so all view fields are already filled when this activity is
   * handed to FundDetailController.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.funddetail);
    ActivityStack.instance.addGlobal(this);
    initView();
    Intent intent = getIntent();
    if (intent != null) {
      ArrayList<String> para = intent.getStringArrayListExtra("para");
      // Read together with "para"; if no Intent exists, isShow stays at its default of false.
      isShow = intent.getBooleanExtra("isShow", false);
      controller = new FundDetailController(this, para);
    } 
   // In this mode the recommend button is greyed, disabled and then removed from layout, along
   // with its divider line. The recommend label text is set to dark grey, and the planner list and
   // count are hidden.
   if(isShow == true)
    {
       btnRecommend.setBackgroundColor(Color.rgb(233, 233, 233));
       btnRecommend.setEnabled(false);
       btnRecommend.setVisibility(View.GONE);
       findViewById(R.id.btline).setVisibility(View.GONE);
       ((TextView)findViewById(R.id.tvrecommandTxt)).setTextColor(Color.rgb(84, 84, 84));
       gvPlanners.setVisibility(View.GONE);
       tvPlannerCount.setVisibility(View.GONE);
    }
  }
  
  /**
   * Passes every result straight to the controller, which needs the controller to have been
   * created in onCreate.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    controller.onActivityResult(requestCode, resultCode, data);
  }



}
