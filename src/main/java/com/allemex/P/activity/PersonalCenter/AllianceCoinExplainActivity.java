/*
 * Shows a static explanation screen: onCreate inflates the layout, then LoadUIView fills an
 * AllianceCoinExplainUI holder with the top bar, title and back button, and the activity itself is
 * the click listener, so a tap on the back button closes the screen.
 */
package com.allemex.P.activity.PersonalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;

public class AllianceCoinExplainActivity extends BaseActivity implements View.OnClickListener{

	AllianceCoinExplainUI allianceCoinExplainUI;
	@Override
	protected void onActivityCreate() {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alliance_coin_explain_p);
		LoadUIView();
	}
	
	/**
	 * The back button is looked up inside topView, not the whole window, so iv_left must sit
	 * within the topview container or the lookup returns null and setOnClickListener throws.
	 */
	private void LoadUIView()
	{
		allianceCoinExplainUI = new AllianceCoinExplainUI();
		allianceCoinExplainUI.topView = findViewById(R.id.topview);
		allianceCoinExplainUI.titleTextView = (TextView) findViewById(R.id.tv_title);
		allianceCoinExplainUI.titleTextView.setText("什么是 联盟币");
		allianceCoinExplainUI.backBt = (ImageButton) allianceCoinExplainUI.topView.findViewById(R.id.iv_left);
		allianceCoinExplainUI.backBt.setOnClickListener(this);
		
	}
	
	/**
	 * Only iv_left is acted on; clicks from any other view fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	public class AllianceCoinExplainUI
	{
		public View topView;
		public TextView titleTextView;
		public ImageButton backBt;
		
	}

}
