/*
 * Shows one wealth-management product's details and keeps it in sync with a
 * ProductDetailController. onCreate registers the activity in ActivityStack, fills the
 * ProductDetailUI view holder, then builds the controller from the launch intent's "para" list.
 * When the intent's "isShow" flag is set, the recommend controls and the planner list are hidden.
 * Touch dispatch hides the soft keyboard when a press lands outside the focused EditText. Each
 * resume and pause writes an enter or leave log line keyed by the second "para" entry, and
 * activity results are handed on to the controller.
 */
package com.allemex.P.activity.productdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.productdetail.ProductDetailController;
import com.allemex.P.FinancialStar;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.LogManager;

import java.util.ArrayList;

/**
 * 产品详情页
 */
public class ProductDetailActivity extends BaseActivity {


    /**
     * Read from the "isShow" intent extra in onCreate and false when it is absent; when true, the
     * recommend button and the planner views are hidden.
     */
    public boolean isShow = false;

    /* UI */
    private View title = null;
    public BusinessHelper.TopViewUI topViewUI = null;

    /**
     * Holds every view looked up in initView; it stays null until initView runs.
     */
    public ProductDetailUI productDetailUI = null;

    /**
     * Plain holder of view references so that code outside the activity can reach the product
     * views through one public object.
     */
    public class ProductDetailUI {

        public ImageView ivSaleState = null;

        public View btnChanpinkuAdd = null;
        public TextView tvChanpinkuAdd = null;
        public ImageView ivChanpinkuAdd = null;

        public View btnRecommend = null;

        public ImageView ivCal = null;
        public View rlCal = null;
        public LinearLayout llCal = null;

        public ImageView ivOther = null;
        public View rlOther = null;
        public LinearLayout llOther = null;

        /**
         * Starts as "homepage"; nothing in this class changes it.
         */
        public String jumpFlag = "homepage";

        public ImageView ivBankLogo = null;
        public TextView tvBankName = null;
        public TextView tvProductName = null;

        public TextView tvSalesHot = null;
        public ImageView ivSalesHot = null;

        public TextView tvProfitRate = null;
        public TextView tvInvestPeriod = null;
        public TextView tvDelegateAmount = null;
        public TextView tvDelegateAmountUnit = null;
        public TextView tvIsPreservation = null;

        public FinancialStar fsEvaluation = null;
        public TextView tvEvaluationDesc = null;

        /**
         * Despite its prefix, this field is bound to a TextView.
         */
        public TextView ivRiskTips = null;

        public LinearLayout gvPlanners = null;
        public TextView tvPlannerCount = null;

        public EditText etCalAmount = null;
        public TextView tvCalPeriod = null;
        public TextView tvCalProfitAmount = null;
        public TextView tvCalBabyMoreAmount = null;

        public TextView tvProductType = null;
        public TextView tvStartSaleDate = null;
        public TextView tvStopSaleDate = null;
        public TextView tvEndDate = null;

        public TextView saleStateTextView = null;

    }

    /* Controller */
    public ProductDetailController controller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productdetail);

        // Paired with removeGlobal in onDestroy, so the activity stays registered for exactly its
        // lifetime.
        ActivityStack.instance.addGlobal(this);

        // Runs before the controller is constructed, so productDetailUI and topViewUI are already
        // set when the controller receives this activity.
        initView();

        Intent intent = getIntent();

        if (null != intent) {
            ArrayList<String> para = intent.getStringArrayListExtra("para");
            // 增加活动个人中心展示使用
            isShow = intent.getBooleanExtra("isShow", false);
            // The controller is created only inside this branch, so it stays null when getIntent
            // returns null.
            controller = new ProductDetailController(this, para);
        }
        // The views hidden here must already be bound, which is why this block comes after
        // initView; the button is also disabled and greyed, not only made invisible.
        if (isShow) {
            productDetailUI.btnRecommend.setBackgroundColor(Color.rgb(233, 233, 233));
            productDetailUI.btnRecommend.setEnabled(false);
            productDetailUI.btnRecommend.setVisibility(View.GONE);
            findViewById(R.id.btline).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvrecommandTxt)).setTextColor(Color.rgb(84, 84, 84));
            productDetailUI.gvPlanners.setVisibility(View.GONE);
            productDetailUI.tvPlannerCount.setVisibility(View.GONE);
        }
    }

    private void initView() {
        title = findViewById(R.id.titleBar);
        // The helper binds the shared title bar layout and returns its view references.
        topViewUI = BusinessHelper.getInstance().initTopView(title);
        topViewUI.tv_title.setText("理财产品详情");
        topViewUI.tv_right.setText("");
        // The right-hand text is cleared just above, so this button shows only the drawable on its
        // left.
        topViewUI.tv_right.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.p333, 0, 0, 0);
        topViewUI.tv_right.setVisibility(View.VISIBLE);

        productDetailUI = new ProductDetailUI();
        productDetailUI.ivSaleState = (ImageView) findViewById(R.id.ivSaleState);
        productDetailUI.btnChanpinkuAdd = findViewById(R.id.rl_btncollect);
        productDetailUI.tvChanpinkuAdd = (TextView) findViewById(R.id.tv_btncollect);
        productDetailUI.ivChanpinkuAdd = (ImageView) findViewById(R.id.iv_btncollect);
        productDetailUI.btnRecommend = findViewById(R.id.rl_btnrecommend);
        productDetailUI.ivCal = (ImageView) findViewById(R.id.ivCal);
        productDetailUI.llCal = (LinearLayout) findViewById(R.id.llCal);
        productDetailUI.ivOther = (ImageView) findViewById(R.id.ivOther);
        productDetailUI.llOther = (LinearLayout) findViewById(R.id.llOther);
        productDetailUI.ivBankLogo = (ImageView) findViewById(R.id.ivBankLogo);
        productDetailUI.tvBankName = (TextView) findViewById(R.id.tvBankName);
        productDetailUI.tvProductName = (TextView) findViewById(R.id.tvProductName);
        productDetailUI.tvSalesHot = (TextView) findViewById(R.id.tvSalesHot);
        productDetailUI.ivSalesHot = (ImageView) findViewById(R.id.iv_sale_hot);
        productDetailUI.saleStateTextView = (TextView) findViewById(R.id.tv_PurchaseRedeem);
        productDetailUI.tvProfitRate = (TextView) findViewById(R.id.tvProfitRate);
        productDetailUI.tvInvestPeriod = (TextView) findViewById(R.id.tvInvestPeriod);
        productDetailUI.tvDelegateAmount = (TextView) findViewById(R.id.tvDelegateAmount);
        productDetailUI.tvDelegateAmountUnit = (TextView) findViewById(R.id.tvDelegateAmountUnit);
        productDetailUI.tvIsPreservation = (TextView) findViewById(R.id.tvIsPreservation);
        productDetailUI.fsEvaluation = (FinancialStar) findViewById(R.id.fsEvaluation);
        productDetailUI.tvEvaluationDesc = (TextView) findViewById(R.id.tvEvaluation_Desc);
        // Tapping the rating description opens FinancliaStarDescActivity.
        productDetailUI.tvEvaluationDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProductDetailActivity.this, FinancliaStarDescActivity.class));
            }
        });
        productDetailUI.ivRiskTips = (TextView) findViewById(R.id.ivRiskTips);
        productDetailUI.gvPlanners = (LinearLayout) findViewById(R.id.gvPlanners);
        productDetailUI.tvPlannerCount = (TextView) findViewById(R.id.tv_interest_count);
        productDetailUI.etCalAmount = (EditText) findViewById(R.id.etCalAmount);
        productDetailUI.tvCalPeriod = (TextView) findViewById(R.id.tvCalPeriod);
        productDetailUI.tvCalProfitAmount = (TextView) findViewById(R.id.tvCalProfitAmount);
        productDetailUI.tvCalBabyMoreAmount = (TextView) findViewById(R.id.tvCalBabyMoreAmount);
        productDetailUI.tvProductType = (TextView) findViewById(R.id.tvProductType);
        productDetailUI.tvStartSaleDate = (TextView) findViewById(R.id.tvStartSaleDate);
        productDetailUI.tvStopSaleDate = (TextView) findViewById(R.id.tvStopSaleDate);
        productDetailUI.tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        productDetailUI.rlCal = findViewById(R.id.rlCal);
        productDetailUI.rlOther = findViewById(R.id.rlOther);

    }

    /**
     * 实现在空白处取消软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press itself is checked, so the keyboard is hidden once per touch and never
        // during a move or release.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // The down event still goes through normal dispatch, so the tapped view receives it
            // after the keyboard is hidden.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when an EditText has focus and the touch lies outside its window bounds.
     * Example: a field at left 100, top 400, width 300, height 80 spans x 100 to 400 and y 400 to
     * 480. A tap at (250, 450) returns false and the keyboard stays; a tap at (250, 500) returns
     * true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = new int[]{0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on the field's edge counts as
            // outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityCreate() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the controller after the base class has handled it.
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the entry added in onCreate.
        ActivityStack.instance.removeGlobal(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Intent intent = getIntent();

        if (null != intent) {

            ArrayList<String> para = intent.getStringArrayListExtra("para");

            // Needs a "para" list with at least two entries; its second entry identifies the
            // product in the leave log.
            LogManager.getInstance().saveLogToFile("ProductDetailLeave@" + para.get(1).toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();

        if (null != intent) {

            ArrayList<String> para = intent.getStringArrayListExtra("para");

            // Writes the matching enter log line with the same second "para" entry on each resume.
            LogManager.getInstance().saveLogToFile("ProductDetailEnter@" + para.get(1).toString());
        }
    }
}
