/*
 * Shows a customer's name and avatar, lets the user pick a reward of one to three coins, and sends
 * it through BusinessHelper. The page closes when the callback fires. onCreate needs the intent
 * extra "Id" and finishes at once without it. LoadData must run before InitData, since InitData
 * writes into the views that LoadData binds. goldCount holds the choice, starts at 1 and is read
 * only on submit.
 */
package com.allemex.P.chat.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.utils.ImageManager;

import java.util.UUID;

public class RewardActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onActivityCreate() {	}
	
	/**
	 * Holds the page's views; LoadData fills it.
	 */
	public class RewardUI {
		public ImageButton iv_left;//标题 左侧按钮
		public TextView tv_title; // 标题
		
		public ImageView iv_headImg; // 头像
		public TextView tv_Name; // 名字
		public ImageView iv_gold1;
		public ImageView iv_gold2;
		public ImageView iv_gold3;
		public TextView	 tv_goldCount;//金币数
		
		public TextView btn_Close; // 关闭
		public TextView btn_sumbit; // 确认
		
		
	}

	private RewardUI rewardUI;
	/**
	 * Null when CustomerCache does not hold the id. The page still opens, but the name and avatar
	 * stay as the layout has them.
	 */
	private MCustomer mInfo;//客户信息
	private int goldCount = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reward_page);
		String fid = getIntent().getStringExtra("Id");
		if (fid != null) {
			mInfo = CustomerCache.getInstance().GetCustomerById(fid);
			LoadData();
			InitData();				
		}else
		{
			this.finish();
		}
	}
	
	
	/**
	 * 加载布局
	 */
	private void LoadData()
	{
		rewardUI = new RewardUI();
		rewardUI.iv_left = (ImageButton)findViewById(R.id.iv_left);
		rewardUI.tv_title = (TextView)findViewById(R.id.tv_title);
		

		rewardUI.iv_headImg = (ImageView)findViewById(R.id.iv_headImg);
		rewardUI.tv_Name = (TextView)findViewById(R.id.tv_Name);
		rewardUI.iv_gold1 = (ImageView)findViewById(R.id.iv_gold1);
		rewardUI.iv_gold2 = (ImageView)findViewById(R.id.iv_gold2);
		rewardUI.iv_gold3 = (ImageView)findViewById(R.id.iv_gold3);
		rewardUI.tv_goldCount = (TextView)findViewById(R.id.tv_goldCount);
		
		rewardUI.btn_Close = (TextView)findViewById(R.id.btn_Close);
		rewardUI.btn_sumbit = (TextView)findViewById(R.id.btn_sumbit); 
		
		rewardUI.tv_title.setText("打赏客户");		
		rewardUI.iv_left.setOnClickListener(this);
		rewardUI.iv_gold1.setOnClickListener(this);
		rewardUI.iv_gold2.setOnClickListener(this);
		rewardUI.iv_gold3.setOnClickListener(this);
		
		rewardUI.btn_Close.setOnClickListener(this);
		rewardUI.btn_sumbit.setOnClickListener(this);
		
	}
	

	
	/**
	 * Sex "1" picks the female image, and "0" or a missing sex picks the male one; any other value
	 * sets no image. A picUrl that is null, empty or "--" counts as no picture. Otherwise the URL
	 * is loaded with that image as placeholder, or with 0 when the sex matches neither.
	 */
	private void InitData()
	{
		if (mInfo != null)
		{
			rewardUI.tv_Name.setText(mInfo.nickName == null ? "" : mInfo.nickName);
			// 显示头像

			String sex = mInfo.sex == null ? "0" : mInfo.sex;
			if (mInfo.picUrl == null || mInfo.picUrl.isEmpty()
					|| mInfo.picUrl.equals("--")) {
				if (sex.equals("1"))
				{
					rewardUI.iv_headImg.setImageResource(R.drawable.female);
				}
				else if (sex.equals("0"))
				{
					rewardUI.iv_headImg.setImageResource(R.drawable.headmale2);
				}
			} else 
			{
				int loadingImg = 0;
				if (sex.equals("1"))
				{
					loadingImg = R.drawable.female;
				}
				else if (sex.equals("0"))
				{
					loadingImg = R.drawable.headmale2;
				}
				ImageManager.from(this).displayImage(rewardUI.iv_headImg, mInfo.picUrl, loadingImg);
			}
		}
	}

	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.iv_left:
				this.finish();
				break;
				
			// Each coin case lights the coins up to the chosen one, grays the rest and shows the
			// count.
			case R.id.iv_gold1:
				goldCount =  1;
				rewardUI.iv_gold1.setImageResource(R.drawable.coin_light);
				rewardUI.iv_gold2.setImageResource(R.drawable.coin_gray);
				rewardUI.iv_gold3.setImageResource(R.drawable.coin_gray);
				rewardUI.tv_goldCount.setText(String.valueOf(goldCount));
				break;
			case R.id.iv_gold2:
				goldCount =  2;
				rewardUI.iv_gold1.setImageResource(R.drawable.coin_light);
				rewardUI.iv_gold2.setImageResource(R.drawable.coin_light);
				rewardUI.iv_gold3.setImageResource(R.drawable.coin_gray);
				rewardUI.tv_goldCount.setText(String.valueOf(goldCount));
				break;
			case R.id.iv_gold3:
				goldCount =  3;
				rewardUI.iv_gold1.setImageResource(R.drawable.coin_light);
				rewardUI.iv_gold2.setImageResource(R.drawable.coin_light);
				rewardUI.iv_gold3.setImageResource(R.drawable.coin_light);
				rewardUI.tv_goldCount.setText(String.valueOf(goldCount));
				break;

			// Closes without sending anything, just like the title's left button.
			case R.id.btn_Close:
				this.finish();
				break;
				
			case R.id.btn_sumbit:
				// Each tap sends a new random id. The customer id comes from the intent's "Id", which
				// is there even when the customer is not cached. Any callback shows the success
				// toast and closes the page.
				BusinessHelper.getInstance().AddCustomerGold_ToChat(this, UUID.randomUUID().toString(), getIntent().getStringExtra("Id"), String.valueOf(goldCount), new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object returnObj) {
						Toast.makeText(RewardActivity.this , "打赏成功！", Toast.LENGTH_SHORT).show();
						RewardActivity.this.finish();
					}
				});
				break;
		}
	}
}
