/*
 * Shows one customer's detail page. onCreate binds the views into a CustomerInfoUIC holder, reads
 * the customerId extra, builds a CustomerInfoController for that id, marks the customer as read in
 * RedPointCache and logs the visit. When a launched screen returns, onActivityResult first
 * notifies the controller and then, for request code 101, rewrites the customer's group membership
 * through CustomerCache and BusinessHelper and refreshes the group count label.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Controller.CustomerInfoController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.LogManager;

import java.util.ArrayList;
import java.util.UUID;

public class CustomerInfoActivity extends BaseActivity {

	public CustomerInfoController pController;
	/**
	 * Read from the launching intent's customerId extra; it keys the controller, both caches and
	 * the log entry, and is null if the caller did not supply it.
	 */
	public String customerId;
	
	public CustomerInfoUIC personalCenterUIC;
	public ProgressDialog progress = null;
	
	/**
	 * Single-element list holding customerId, kept so it can become the customer array passed to
	 * SaveCustomerArrayToGroupArray.
	 */
	private ArrayList<String> customerIds;
	@Override
	protected void onActivityCreate() {
		
	}
	
	/**
	 * The dialog is created once and reused; the isShowing check avoids calling show on a dialog
	 * already on screen.
	 */
	public void showProgress() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		if (!progress.isShowing()) {
			progress.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerinfo);
		
		// Views are bound before the controller is built, so personalCenterUIC is already filled
		// when CustomerInfoController receives this activity.
		LoadUiView();
		this.customerId = this.getIntent().getStringExtra("customerId");
		pController = new CustomerInfoController(this,customerId);
	
		customerIds = new ArrayList<String>();
		customerIds.add(customerId);
		//本地存储客户已读
		RedPointCache.getInstance().ReadCustomerInterest(customerId);
		
		//记录用户行为
		LogManager.getInstance().saveLogToFile("CustomerDetail@"+customerId);
	}
	

	/**
	 * Looks up every view the page uses and stores it in personalCenterUIC; the three action
	 * buttons are kept as plain View, so any view type works for those ids.
	 */
	private void LoadUiView() {
		personalCenterUIC = new CustomerInfoUIC();
		personalCenterUIC.titleBar=findViewById(R.id.titleBar);
		personalCenterUIC.tv_title=(TextView) findViewById(R.id.tv_title);
		//绑定客户信息
		personalCenterUIC.rl_customerInfo = (RelativeLayout) findViewById(R.id.rl_customerInfo);
		personalCenterUIC.rl_remarkName=(RelativeLayout) findViewById(R.id.rl_remarkName);
		personalCenterUIC.rl_group=(RelativeLayout) findViewById(R.id.rl_group);
		personalCenterUIC.rl_describe=(RelativeLayout) findViewById(R.id.rl_describe);
		personalCenterUIC.iv_customerHead = (ImageView) findViewById(R.id.iv_customerHead);
		personalCenterUIC.iv_customerSex = (ImageView) findViewById(R.id.iv_customerSex);
		personalCenterUIC.tv_customerName = (TextView) findViewById(R.id.tv_customerName);
		personalCenterUIC.tv_remarkNameInfo = (TextView) findViewById(R.id.tv_remarkNameInfo);
		personalCenterUIC.tv_groupInfo = (TextView) findViewById(R.id.tv_groupInfo);
		personalCenterUIC.tv_describeInfo = (TextView) findViewById(R.id.tv_describeInfo);
		personalCenterUIC.tv_city  = (TextView) findViewById(R.id.tv_city);
		personalCenterUIC.tv_customerCityName = (TextView) findViewById(R.id.tv_customerCityName);
		personalCenterUIC.tv_customerType = (TextView) findViewById(R.id.tv_customerType);
		
		
		personalCenterUIC.recommendBtn = findViewById(R.id.tv_suppot);
		personalCenterUIC.talkBtn = findViewById(R.id.tv_talk);
		personalCenterUIC.addCusBtn = findViewById(R.id.tv_AddCus);
		
		//评论列表
		personalCenterUIC.ll_comments_list = (LinearLayout)findViewById(R.id.ll_comments_list);
		personalCenterUIC.tv_commentsCount = (TextView) findViewById(R.id.tv_ReviewInfo);
		personalCenterUIC.rl_Review = (RelativeLayout) findViewById(R.id.rl_Review);
		
		personalCenterUIC.tv_title.setText("客户信息");
		
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The controller is told about every returned result, whatever the request or result code,
		// before the group handling below.
		pController.AfterSelectMethod();
		
		// Only request 101 with a result intent carries a groupIds list; every other result stops
		// after the controller call.
		if(requestCode==101&&data!=null)
		{
			ArrayList<String> mGroupIds = data.getStringArrayListExtra("groupIds");
			// An absent or empty selection only removes the cached group links, and the label is
			// rebuilt from CustomerCache's group count for this customer.
			if(mGroupIds == null || mGroupIds.isEmpty()){
				CustomerCache.getInstance().RemoveCustomerGroupByCustomerId(customerId);
				personalCenterUIC.tv_groupInfo.setText("共"+CustomerCache.getInstance().GetGroupByCustomerId(customerId).size()+"组");
			}else{
				// Both lists become arrays for the save call: for selected groups [g1, g2] and
				// customer c1, array is [g1, g2] and array0 is [c1].
				String[] array= mGroupIds.toArray(new String[mGroupIds.size()]);
				String[] array0= customerIds.toArray(new String[customerIds.size()]);
				// Cached links are removed before the save starts, and the label is refreshed only
				// in the callback, once the save has returned.
				CustomerCache.getInstance().RemoveCustomerGroupByCustomerId(customerId);
				// Each save gets a new random UUID as its work id.
				BusinessHelper.getInstance().SaveCustomerArrayToGroupArray(this,UUID.randomUUID().toString(),array0,array,new CallBackFunction()
				{
					@Override
					public void OnBusinessReturn(Object result) {
						personalCenterUIC.tv_groupInfo.setText("共"+CustomerCache.getInstance().GetGroupByCustomerId(customerId).size()+"组");
					}
				});
			}
		}
	}
	
	/**
	 * Holder for the views bound in LoadUiView, filled once per onCreate and read by the
	 * controller and result handling.
	 */
	public class CustomerInfoUIC{
		//绑定客户信息
		public RelativeLayout  rl_customerInfo;
		public RelativeLayout rl_remarkName;
		public RelativeLayout rl_group;
		public RelativeLayout rl_describe;
		public RelativeLayout rl_Review;
		public LinearLayout ll_comments_list;
		public ImageView iv_customerHead;
		public ImageView iv_customerSex;
		public TextView tv_customerName;
		public TextView tv_remarkNameInfo;
		public TextView tv_groupInfo;
		public TextView tv_describeInfo;
		public TextView tv_city;
		public TextView tv_customerCityName;
		public TextView tv_customerType;
		public TextView tv_title;
		public TextView tv_commentsCount;
		public View recommendBtn;
		public View talkBtn;
		public View addCusBtn;
		public View titleBar;
	}
		
}
