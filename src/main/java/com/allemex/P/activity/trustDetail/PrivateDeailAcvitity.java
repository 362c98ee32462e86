/*
 * Displays the detail screen for one private fund product, identified by the "pdtCode" Intent
 * extra. onCreate inflates the layout and fills PrivateDetailUI with every view reference through
 * initView. Only after that does it build a PrivateDetailController with this activity and the
 * code, so the public holder fields are already set when that constructor runs. Entering and
 * leaving are written to LogManager as "PrivateDetailEnter@" and "PrivateDetailLeave@" lines keyed
 * by the code. dispatchTouchEvent and isShouldHideInput work together to hide the soft keyboard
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
import com.allemex.P.Controller.trustDetail.PrivateDetailController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.LogManager;

public class PrivateDeailAcvitity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Groups references to every view on the screen; being public, any code holding this activity
	 * can read or fill them without its own lookups.
	 */
	public PrivateDetailUI privateDetailUI;
	private View title;
	public BusinessHelper.TopViewUI topViewUI;
	/**
	 * Set in onCreate and set again from the extra in onPause, so a value assigned to it elsewhere
	 * does not survive a pause.
	 */
	public String pdtCode;
	/**
	 * Stays null when getIntent returns null, because it is only created inside that check.
	 */
	public PrivateDetailController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatedetail);
		ActivityStack.instance.addGlobal(this);
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives null here, and the log line then reads
			// "PrivateDetailEnter@null", since string concatenation prints null that way.
			pdtCode = intent.getStringExtra("pdtCode");
			controller = new PrivateDetailController(this, pdtCode);
			LogManager.getInstance().saveLogToFile(
					"PrivateDetailEnter@" + pdtCode);
		}
	}

	@Override
	protected void onActivityCreate() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Configures the shared top bar and then binds each layout id to its PrivateDetailUI field. An
	 * id absent from the layout leaves its field null, and a widget of another type than the cast
	 * makes the cast throw ClassCastException.
	 */
	private void initView() {

		title = findViewById(R.id.titleBar);
		// The top bar's title is set to this screen's name. Its right-hand text is cleared and
		// replaced by an icon drawn at the left of that empty text, and it is made visible.
		topViewUI = BusinessHelper.getInstance().initTopView(title);
		topViewUI.tv_title.setText("私募详情");
		topViewUI.tv_right.setText("");
		topViewUI.tv_right.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.p333, 0, 0, 0);
		topViewUI.tv_right.setVisibility(View.VISIBLE);

		privateDetailUI = new PrivateDetailUI();

		privateDetailUI.orgNameView = (TextView) findViewById(R.id.tv_orgName);
		privateDetailUI.pdtNameView = (TextView) findViewById(R.id.tv_pdtName);
		privateDetailUI.updateTimeView = (TextView) findViewById(R.id.tv_updateTime);
		privateDetailUI.netView = (TextView) findViewById(R.id.tv_Profit);
		privateDetailUI.oneMonthView = (TextView) findViewById(R.id.tv_oneMonth);
		privateDetailUI.threeMonthView = (TextView) findViewById(R.id.tv_threeMonth);
		privateDetailUI.sixMonthView = (TextView) findViewById(R.id.tv_sixMonth);

		
		privateDetailUI.basicTitleLayout = (RelativeLayout) findViewById(R.id.rl_basic);
		privateDetailUI.basicLayout = (LinearLayout) findViewById(R.id.llCal);
		privateDetailUI.startView = (TextView) findViewById(R.id.tv_start);
		privateDetailUI.periodView = (TextView) findViewById(R.id.tv_period);
		privateDetailUI.typeView = (TextView) findViewById(R.id.tv_typeName);
		privateDetailUI.scaleView = (TextView) findViewById(R.id.tv_scale);
		privateDetailUI.structureView = (TextView) findViewById(R.id.tv_typeStructure);
		privateDetailUI.drectionView = (TextView) findViewById(R.id.tv_drection);

		privateDetailUI.otherTitleLayout = (RelativeLayout) findViewById(R.id.rl_other);
		privateDetailUI.otherLayout = (LinearLayout) findViewById(R.id.llOther);
		privateDetailUI.companyDesc = (TextView) findViewById(R.id.tv_company_introduce);
		privateDetailUI.profitDesc = (TextView) findViewById(R.id.tv_profitDesc);
		privateDetailUI.applicationDesc = (TextView) findViewById(R.id.tv_application);
		privateDetailUI.featureDesc = (TextView) findViewById(R.id.tv_feature);
		privateDetailUI.startDesc = (TextView) findViewById(R.id.tv_startDate);
		privateDetailUI.phoneDesc = (TextView) findViewById(R.id.tv_phone);
		privateDetailUI.managerDesc = (TextView) findViewById(R.id.tv_manager);
		privateDetailUI.adviserDescTextView = (TextView) findViewById(R.id.tv_adviser);

		privateDetailUI.basicInfoOpen = (ImageView) findViewById(R.id.ivCal);
		privateDetailUI.otherOpen = (ImageView) findViewById(R.id.ivOther);
		privateDetailUI.companyOpen = (ImageView) findViewById(R.id.iv_company_introduce);
		privateDetailUI.profitOpen = (ImageView) findViewById(R.id.iv_profitExplain);
		privateDetailUI.applicationOpen = (ImageView) findViewById(R.id.iv_application);
		privateDetailUI.featureOpen = (ImageView) findViewById(R.id.iv_feature);
		privateDetailUI.startOpen = (ImageView) findViewById(R.id.iv_startDate);
		privateDetailUI.phoneOpen = (ImageView) findViewById(R.id.iv_phone);
		privateDetailUI.managerOpen = (ImageView) findViewById(R.id.iv_manager);
		privateDetailUI.adviserOpen = (ImageView) findViewById(R.id.iv_adviser);

		privateDetailUI.companyLayout = (RelativeLayout) findViewById(R.id.rl_company_introduce);
		privateDetailUI.adviserLayout = (RelativeLayout) findViewById(R.id.rl_adviser);
		privateDetailUI.managerLayout = (RelativeLayout) findViewById(R.id.rl_manager);
		privateDetailUI.profitLayout = (RelativeLayout) findViewById(R.id.rl_profitExplain);
		privateDetailUI.applicationLayout = (RelativeLayout) findViewById(R.id.rl_application);
		privateDetailUI.featureLayout = (RelativeLayout) findViewById(R.id.rl_feature);
		privateDetailUI.startLayout = (RelativeLayout) findViewById(R.id.rl_startDate);
		privateDetailUI.phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		// No cast here, so any widget type is accepted; the text and image inside it are bound
		// separately on the next two lines.
		privateDetailUI.btnChanpinkuAdd = findViewById(R.id.rl_btncollect);
		privateDetailUI.tvChanpinkuAdd = (TextView) findViewById(R.id.tv_btncollect);
		privateDetailUI.ivChanpinkuAdd = (ImageView) findViewById(R.id.iv_btncollect);
	}

	/**
	 * Non-static inner class, so each instance is tied to the activity that created it; it has no
	 * behaviour and only holds view references.
	 */
	public class PrivateDetailUI {
		public TextView orgNameView;
		public TextView pdtNameView;
		public TextView updateTimeView;
		public TextView netView;
		public TextView oneMonthView;
		public TextView threeMonthView;
		public TextView sixMonthView;

		/* 基本信息 */
		public LinearLayout basicLayout;
		public TextView startView;
		public TextView periodView;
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
	 * On ACTION_DOWN the keyboard check runs first, and the event then goes through the normal
	 * Activity dispatch. Other actions go straight to the window and, if no view consumes them, to
	 * onTouchEvent, which is what Activity's own dispatch does for those actions.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm != null) {
					// v is never null here, because isShouldHideInput returns true only for a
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
	 * Returns true only when the focused view is an EditText and the press falls outside its
	 * rectangle; strict comparisons make the edges count as outside. Example: an EditText at
	 * window position (100, 200) sized 300 by 50 spans x 100 to 400 and y 200 to 250. A press at
	 * (250, 220) returns false, while one at (50, 220), or exactly at x = 100, returns true.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			// Fills l with the view's top-left corner in window coordinates, which are then
			// compared directly with the event's X and Y.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addGlobal call made in onCreate.
		ActivityStack.instance.removeGlobal(this);
	}

	/**
	 * Writes a Leave line on every pause, while the Enter line is written once per onCreate, so a
	 * pause and resume adds a Leave line without a new Enter line.
	 */
	@Override
	protected void onPause() {
		Intent intent = getIntent();
		pdtCode = intent.getStringExtra("pdtCode");
		LogManager.getInstance().saveLogToFile(
				"PrivateDetailLeave@" + pdtCode);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
