/*
 * Displays the detail screen for one trust product, identified by the "pdtCode" Intent extra.
 * onCreate inflates the layout and binds every view into TrustDetailUI through initView. It then
 * creates a TrustDetailController with this activity and the code, so the holder's public fields
 * are populated before that constructor runs. LogManager receives a "TrustDetailEnter@" line on
 * creation and a "TrustDetailLeave@" line on each pause. A touch override hides the soft keyboard
 * when a press lands outside the focused EditText.
 */
package com.allemex.P.activity.trustDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.trustDetail.TrustDetailController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.LogManager;

public class TrustDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds every view reference for the screen; the fields are public so code given this activity
	 * can reach them directly.
	 */
	public TrustDetailUI trustDetailUI;
	private View title;
	public BusinessHelper.TopViewUI topViewUI;
	/**
	 * Remains null if getIntent returns null, since it is only assigned inside that check.
	 */
	public TrustDetailController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trustdetail);
		ActivityStack.instance.addGlobal(this);
		initView();
		Intent intent = getIntent();
		if(intent!=null){
			// Kept local: onPause reads the extra again instead of storing it on the activity. A
			// missing extra makes this null, logged as "TrustDetailEnter@null".
			String pdtCode = intent.getStringExtra("pdtCode");
			controller = new TrustDetailController(this, pdtCode);
			LogManager.getInstance().saveLogToFile(
					"TrustDetailEnter@" + pdtCode);
		}
	}

	@Override
	protected void onActivityCreate() {

	}
	
	/**
	 * Finishes the activity when the clicked view has id iv_left; the case runs only for a view
	 * that has this activity set as its click listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		}

	}
	/**
	 * Sets up the shared top bar, then binds each layout id to its TrustDetailUI field. An id
	 * missing from the layout leaves its field null, and a mismatched widget type throws
	 * ClassCastException at the cast.
	 */
	private void initView() {

		title = findViewById(R.id.titleBar);
		// The top bar gets this screen's title, an empty right-hand text carrying an icon at its
		// left, and that right view is made visible.
		topViewUI = BusinessHelper.getInstance().initTopView(title);
		topViewUI.tv_title.setText("信托详情");
		topViewUI.tv_right.setText("");
		topViewUI.tv_right.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.p333, 0, 0, 0);
		topViewUI.tv_right.setVisibility(View.VISIBLE);
		
		trustDetailUI = new TrustDetailUI();

		trustDetailUI.orgNameView = (TextView) findViewById(R.id.tv_orgName);
		trustDetailUI.pdtNameView = (TextView) findViewById(R.id.tv_pdtName);
		trustDetailUI.updateTimeView = (TextView) findViewById(R.id.tv_updateTime);
		trustDetailUI.profitView = (TextView) findViewById(R.id.tv_Profit);
		trustDetailUI.periodView = (TextView) findViewById(R.id.tv_period);
		trustDetailUI.payStyleView = (TextView) findViewById(R.id.tv_pay_style);

		trustDetailUI.basicTitleLayout = (RelativeLayout) findViewById(R.id.rl_basic);
		trustDetailUI.basicLayout = (LinearLayout) findViewById(R.id.llCal);
		trustDetailUI.startView = (TextView) findViewById(R.id.tv_start);
		trustDetailUI.areaView = (TextView) findViewById(R.id.tv_area);
		trustDetailUI.typeView = (TextView) findViewById(R.id.tv_typeName);
		trustDetailUI.scaleView = (TextView) findViewById(R.id.tv_scale);
		trustDetailUI.structureView = (TextView) findViewById(R.id.tv_typeStructure);
		trustDetailUI.drectionView = (TextView) findViewById(R.id.tv_drection);

		trustDetailUI.otherTitleLayout = (RelativeLayout) findViewById(R.id.rl_other);
		trustDetailUI.otherLayout = (LinearLayout) findViewById(R.id.llOther);
		trustDetailUI.companyDesc = (TextView) findViewById(R.id.tv_company_introduce);
		trustDetailUI.profitDesc = (TextView) findViewById(R.id.tv_profitDesc);
		trustDetailUI.applicationDesc = (TextView) findViewById(R.id.tv_application);
		trustDetailUI.featureDesc = (TextView) findViewById(R.id.tv_feature);
		trustDetailUI.startDesc = (TextView) findViewById(R.id.tv_startDate);
		trustDetailUI.phoneDesc = (TextView) findViewById(R.id.tv_phone);
		trustDetailUI.managerDesc = (TextView) findViewById(R.id.tv_manager);
		trustDetailUI.adviserDescTextView = (TextView) findViewById(R.id.tv_adviser);
		
		trustDetailUI.basicInfoOpen = (ImageView) findViewById(R.id.ivCal);
		trustDetailUI.otherOpen = (ImageView) findViewById(R.id.ivOther);
		trustDetailUI.companyOpen = (ImageView) findViewById(R.id.iv_company_introduce);
		trustDetailUI.profitOpen = (ImageView) findViewById(R.id.iv_profitExplain);
		trustDetailUI.applicationOpen = (ImageView) findViewById(R.id.iv_application);
		trustDetailUI.featureOpen = (ImageView) findViewById(R.id.iv_feature);
		trustDetailUI.startOpen = (ImageView) findViewById(R.id.iv_startDate);
		trustDetailUI.phoneOpen = (ImageView) findViewById(R.id.iv_phone);
		trustDetailUI.managerOpen = (ImageView) findViewById(R.id.iv_manager);
		trustDetailUI.adviserOpen = (ImageView) findViewById(R.id.iv_adviser);

		trustDetailUI.companyLayout = (RelativeLayout) findViewById(R.id.rl_company_introduce);
		trustDetailUI.adviserLayout = (RelativeLayout) findViewById(R.id.rl_adviser);
		trustDetailUI.managerLayout = (RelativeLayout) findViewById(R.id.rl_manager);
		trustDetailUI.profitLayout = (RelativeLayout) findViewById(R.id.rl_profitExplain);
		trustDetailUI.applicationLayout = (RelativeLayout) findViewById(R.id.rl_application);
		trustDetailUI.featureLayout = (RelativeLayout) findViewById(R.id.rl_feature);
		trustDetailUI.startLayout = (RelativeLayout) findViewById(R.id.rl_startDate);
		trustDetailUI.phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		// Stored uncast as a View, so any widget type fits; its label and icon are bound
		// separately below.
		trustDetailUI.btnChanpinkuAdd = findViewById(R.id.rl_btncollect);
		trustDetailUI.tvChanpinkuAdd = (TextView) findViewById(R.id.tv_btncollect);
		trustDetailUI.ivChanpinkuAdd = (ImageView)findViewById(R.id.iv_btncollect);
	}

	/**
	 * Non-static inner class tied to its creating activity; it holds view references only and has
	 * no behaviour.
	 */
	public class TrustDetailUI {
		public TextView orgNameView;
		public TextView pdtNameView;
		public TextView updateTimeView;
		public TextView profitView;
		public TextView periodView;
		public TextView payStyleView;

		/* 基本信息 */
		public LinearLayout basicLayout;
		public TextView startView;
		public TextView areaView;
		public TextView typeView;
		public TextView scaleView;
		public TextView structureView;
		public TextView drectionView;
		
		public RelativeLayout basicTitleLayout;

		/* 其他信息 */
		public LinearLayout otherLayout;
		public TextView companyDesc;
		public TextView profitDesc;
		public TextView applicationDesc;
		public TextView featureDesc;
		public TextView startDesc;
		public TextView phoneDesc;
		public TextView managerDesc;
		public TextView adviserDescTextView;

		/* 展开 */
		public ImageView basicInfoOpen;
		public ImageView otherOpen;
		public ImageView companyOpen;
		public ImageView profitOpen;
		public ImageView applicationOpen;
		public ImageView featureOpen;
		public ImageView startOpen;
		public ImageView phoneOpen;
		public ImageView managerOpen;
		public ImageView adviserOpen;
		
		public RelativeLayout companyLayout;
		public RelativeLayout adviserLayout;
		public RelativeLayout managerLayout;
		public RelativeLayout profitLayout;
		public RelativeLayout applicationLayout;
		public RelativeLayout featureLayout;
		public RelativeLayout startLayout;
		public RelativeLayout phoneLayout;
		public RelativeLayout otherTitleLayout;
		public View btnChanpinkuAdd;
		public TextView tvChanpinkuAdd;
		public ImageView ivChanpinkuAdd;
	}

	/**
	 * ACTION_DOWN first gets the keyboard check and then normal Activity dispatch. Every other
	 * action is handed to the window and, if no view consumes it, to onTouchEvent, matching what
	 * Activity's own dispatch does for those actions.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm != null) {
					// v cannot be null here, because isShouldHideInput returns true only for a
					// non-null EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only for a focused EditText when the press falls outside its bounds, with edges
	 * counting as outside. Example: an EditText at window (40, 600) sized 200 by 80 spans x 40 to
	 * 240 and y 600 to 680. A press at (100, 640) returns false, and one at (100, 700) or exactly
	 * y = 600 returns true. A null or non-EditText focus returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			// Reads the view's top-left corner in window coordinates into l, and the event's X and
			// Y are compared against it.
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration added in onCreate.
		ActivityStack.instance.removeGlobal(this);
	}

	@Override
	protected void onPause() {
		// Writes a Leave line on every pause, while the Enter line comes once per onCreate, so a
		// pause and resume produces a Leave line with no fresh Enter line.
		Intent intent = getIntent();
		String pdtCode = intent.getStringExtra("pdtCode");
		LogManager.getInstance().saveLogToFile(
				"TrustDetailLeave@" + pdtCode);
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

	}
}
