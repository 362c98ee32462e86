/*
 * Shows a profit-average overview screen whose content is filled by ProfitAvgOverviewController.
 * onCreate reads the integer extra "type" (1 when absent) and sets the layout. It looks up the
 * title bar and the four coloured groups of percent, background and text views into public fields,
 * then wires the back button. Only after that does it hand itself and type to the controller,
 * which therefore finds every view already bound. The lifecycle overrides add nothing beyond the
 * superclass.
 */
package com.allemex.P.activity.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.home.ProfitAvgOverviewController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;

public class ProfitAvgOverviewActivity extends BaseActivity {
	private View title;
	public BusinessHelper.TopViewUI topViewUI;
	private ProfitAvgOverviewController controller;
	public ProgressDialog progress;

	/**
	 * Creates the dialog on the first call and reuses it afterwards. ProgressDialog.show already
	 * displays it, so the trailing show() matters only on later calls after a dismiss.
	 */
	public void showProgress() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the first back-key event dismisses the dialog, and auto-repeats are
					// ignored. Returning false leaves the key unconsumed, so the dialog's own
					// handling also runs.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						progress.dismiss();
					}
					return false;
				}
			});
		}
		progress.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		int type=intent.getIntExtra("type",1);
		controller = new ProfitAvgOverviewController();
		setContentView(R.layout.homepage_item1_detail);
		initView();
		bindingEvent();
		// Must come after initView, because the controller receives the activity whose public view
		// fields are only set there.
		controller.OnActivityCreate(this,type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Left empty because this activity does its setup in onCreate instead.
	 */
	@Override
	protected void onActivityCreate() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);

	}

	private void initView() {
		title = findViewById(R.id.titleBar);
		topViewUI = BusinessHelper.getInstance().initTopView(title);
		topViewUI.tv_title.setText("概览");
		tvProfitTitle = (TextView) findViewById(R.id.tv_profit_title);
		tvProfitAvgTitle = (TextView) findViewById(R.id.tv_profit_avg_title);
		llProfitAvgLayout = (LinearLayout) findViewById(R.id.ll_profit_avg);
		tvGreenPercent = (TextView) findViewById(R.id.tv_green_percent);
		llBgGreen = (LinearLayout) findViewById(R.id.ll_bg_green);
		tvGreenText = (TextView) findViewById(R.id.tv_green_text);
		tvBluePercent = (TextView) findViewById(R.id.tv_blue_percent);
		llBgBlue = (LinearLayout) findViewById(R.id.ll_bg_blue);
		tvBlueText = (TextView) findViewById(R.id.tv_blue_text);
		tvOrangePercent = (TextView)findViewById(R.id.tv_orange_percent);
		llBgOrange = (LinearLayout) findViewById(R.id.ll_bg_orange);
		tvOrangeText = (TextView) findViewById(R.id.tv_orange_text);
		tvRedPercent = (TextView) findViewById(R.id.tv_red_percent);
		llBgRed = (LinearLayout) findViewById(R.id.ll_bg_red);
		tvRedText = (TextView) findViewById(R.id.tv_red_text);
	}

	private void bindingEvent() {
		if (topViewUI.iv_left != null) {
			topViewUI.iv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	/**
	 * Public and null until initView runs; the controller is handed the activity only after that.
	 */
	public TextView tvProfitTitle;
	public TextView tvProfitAvgTitle;
	public LinearLayout llProfitAvgLayout;
	public TextView tvGreenPercent;
	public LinearLayout llBgGreen;
	public TextView tvGreenText;
	public TextView tvBluePercent;
	public LinearLayout llBgBlue;
	public TextView tvBlueText;
	public TextView tvOrangePercent;
	public LinearLayout llBgOrange;
	public TextView tvOrangeText;
	public TextView tvRedPercent;
	public LinearLayout llBgRed;
	public TextView tvRedText;
}
