/*
 * Shows a title and a body text taken from the launching Intent's "title" and "descrption" extras,
 * with a back image that closes the screen. The activity registers with ActivityStack in onCreate
 * and unregisters in onDestroy. initView has to run after setContentView because it looks its
 * views up in that layout.
 */
package com.allemex.P.activity.trustDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;

public class DescrptionActivity extends BaseActivity implements
		View.OnClickListener {
	public DescrptionUI descrptionUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.descrption);
		ActivityStack.instance.addGlobal(this);
		initView();
	}

	@Override
	protected void onActivityCreate() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.instance.removeGlobal(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		}

	}

	private void initView() {

		descrptionUI = new DescrptionUI();
		descrptionUI.iv_lift = (ImageView) findViewById(R.id.iv_left);
		descrptionUI.titleView = (TextView) findViewById(R.id.tv_title);
		// A missing extra gives a null string, and setText then shows an empty view rather than
		// failing.
		descrptionUI.descrptionView = (TextView)findViewById(R.id.tv_descrption);
		
		Intent intent = getIntent();
		descrptionUI.titleView.setText(intent.getStringExtra("title"));
		descrptionUI.descrptionView.setText(intent.getStringExtra("descrption"));

		// Registering this activity as the listener routes taps on the back image to onClick,
		// whose iv_left case calls finish.
		descrptionUI.iv_lift.setOnClickListener(this);
	}


	public class DescrptionUI {
		public ImageView iv_lift = null;
		public TextView titleView = null;
		public TextView descrptionView = null;
	}
}
