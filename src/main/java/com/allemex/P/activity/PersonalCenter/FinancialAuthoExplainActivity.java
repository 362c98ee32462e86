/*
 * Displays a static explanation page: onCreate sets the layout and LoadUIView fills a
 * FinancialAuthoExplainUI holder with the top bar, title and back button. The activity listens for
 * clicks itself and finishes when the back button is tapped.
 */
package com.allemex.P.activity.PersonalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;

public class FinancialAuthoExplainActivity extends BaseActivity implements View.OnClickListener{

	FinancialAuthoExplainUI financialAuthoExplainUI;
	@Override
	protected void onActivityCreate() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.financial_autho_explain_p);
		LoadUIView();
	}
	
	/**
	 * The back button is searched within topView, so iv_left must be inside the topview container;
	 * otherwise backBt is null and setOnClickListener throws.
	 */
	private void LoadUIView()
	{
		financialAuthoExplainUI = new FinancialAuthoExplainUI();
		financialAuthoExplainUI.topView = findViewById(R.id.topview);
		financialAuthoExplainUI.titleTextView = (TextView) findViewById(R.id.tv_title);
		financialAuthoExplainUI.titleTextView.setText("理财师认证星级说明");
		financialAuthoExplainUI.backBt = (ImageButton) financialAuthoExplainUI.topView.findViewById(R.id.iv_left);
		financialAuthoExplainUI.backBt.setOnClickListener(this);
		
	}
	
	/**
	 * Clicks from any view other than iv_left are ignored.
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
	
	public class FinancialAuthoExplainUI
	{
		public View topView;
		public TextView titleTextView;
		public ImageButton backBt;
	}
	
}
