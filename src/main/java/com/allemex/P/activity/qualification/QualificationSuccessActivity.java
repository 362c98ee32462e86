/*
 * Shows the signed-in planner's profile after certification: name, a city and organisation line,
 * job number, effective AFP/CFP/EFP/CPB badges, avatar, gold and star level. onCreate reads the
 * fromActivity and isReAutho extras before LoadView, because LoadView hides the coin area when
 * isReAutho is "1". LoadData fills the views from the cached user at once, then fills them again
 * from GetPlannerById if that returns a user. The OK button closes the screen; when the flow came
 * from RegistSuccessActivity, it first clears the activity stack and opens MainLeftMenuActivity.
 */
package com.allemex.P.activity.qualification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MQualification;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.Register.RegistSuccessActivity;
import com.allemex.P.utils.ImageManager;

import java.util.ArrayList;
import java.util.UUID;

public class QualificationSuccessActivity extends BaseActivity implements View.OnClickListener {
	
	ViewUI viewUI = null;
	String fromActivity = null;
	String isReAutho = null;
	/**
	 * Gold of the cached user, captured before the refresh; the gold label keeps this value even
	 * after the server copy is shown.
	 */
	int GoldBefore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(null!= intent){
			// 可能从登陆过来 也就是从RegistSuccessActivity 传过来，就要返回到主页面
			fromActivity = intent.getStringExtra("fromActivity");
			isReAutho = intent.getStringExtra("isReAutho");
		}
		setContentView(R.layout.activity_qualification_success);
		LoadView();
		LoadData();
	}
	
	/**
	 * The iv_ fields are TextViews bound to the tv_afp, tv_cfp, tv_efp and tv_cpb badges.
	 */
	public class ViewUI{
		public TextView iv_afp;
		public TextView iv_cfp;
		public TextView iv_efp;
		public TextView iv_cpb;
		
		public TextView tv_btnOk;
		public ImageView iv_userHead;
		public TextView tv_userName;
		public TextView tv_stars;
		public TextView tv_userBank;
		public TextView tv_userJob;
		public TextView tv_Gold;
		public RelativeLayout rl_coinContanier;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_Btn_ok) {
			if(null!=fromActivity){
				// fromActivity must equal the simple class name exactly; any other value only
				// closes this screen.
				if( RegistSuccessActivity.class.getSimpleName().equals(fromActivity)){// 从登陆过来的
					ActivityStack.instance.clearTask();
					Intent intent = new Intent(this, MainLeftMenuActivity.class);
					startActivity(intent);
				}
			}
			finish();
		}
	}

	private void LoadData() {
		// 获取用户资料
		final MUser user = LoginUserCache.getInstance().userInfo;
		GoldBefore = user.Gold;
		SetViewData(user);
		// The views are first filled from the cache so the screen is not blank during the request;
		// a null reply leaves those values in place.
		BusinessHelper.getInstance().GetPlannerById(this, UUID.randomUUID().toString(), user.uid, new CallBackFunction() {
			@Override
			public void OnBusinessReturn(Object msg) {
				MUser user = (MUser) msg;
				if (user != null) {
					SetViewData(user);
				}

			}
		});
		
	}
	
	private void SetViewData(MUser user) {
		viewUI.tv_userName.setText(user.UserName);// 设置用户名称
		String strBank = "";
		// Builds a line such as "CityName OrgName" plus a branch name: the city and a space come
		// first, then the alias for hangye 99, or otherwise the org name.
		if (user.CityCode != null && !user.CityCode.isEmpty()) {// 设置用户银行
			MCity city = CityCache.getInstance().GetById(user.CityCode);
			if (city != null) {
				strBank += city.CityName + " ";
			}
		}
		if (user.hangye == 99) {
			strBank += user.getHangyeAlias();
		} else {
			MOrg org = user.getOrg();
			if (org != null) {
				strBank += org.orgName;
			}
			if (user.hangye == 1) {// 如果是银行
				MBranch branch = null;
				if (user.BranchCode != null && !user.BranchCode.isEmpty()) {
					branch = BranchCache.getInstance().GetById(user.BranchCode);
				}
				if (branch != null) {
					strBank += branch.BankName;
				} else {
					// A bank user without a branch code, or whose branch is missing from the
					// cache, gets the fixed 'other' label.
					strBank += "其他(不在网点工作)";
				}
			}
		}
		viewUI.tv_userBank.setText(strBank);

		if (user.JobNumber != null && !user.JobNumber.isEmpty()) {// 设置用户营销号
			viewUI.tv_userJob.setText("营销号:" + user.JobNumber);
		} else {
			viewUI.tv_userJob.setText("");
		}

		ArrayList<MQualification> qualificationList = user.GetQulfication(user.QualficationStr);// 设置用户认证信息
		if (qualificationList != null) {
			// Badges are only ever made visible, never hidden, so the refresh pass can add badges
			// but cannot remove ones already shown from the cache.
			for (MQualification qualification : qualificationList) {
				if (qualification.TypeName.equals("CFP")&&qualification.IsEffective) {
					viewUI.iv_cfp.setVisibility(View.VISIBLE);
				} else if (qualification.TypeName.equals("AFP")&&qualification.IsEffective) {
					viewUI.iv_afp.setVisibility(View.VISIBLE);
				} else if (qualification.TypeName.equals("EFP")&&qualification.IsEffective) {
					viewUI.iv_efp.setVisibility(View.VISIBLE);
				} else if (qualification.TypeName.equals("CPB")&&qualification.IsEffective) {
					viewUI.iv_cpb.setVisibility(View.VISIBLE);
				}
			}
		}

		// 设置用户图片
		ImageManager.from(this).displayImage(viewUI.iv_userHead, user.ImageUrl, 0);
		
		viewUI.tv_Gold.setText(" "+GoldBefore+" ");

		// Levels outside 1 to 5 fall to the default branch and keep 一, so the label reads 一星理财师.
		String cnNums = "一";
		switch (user.StarLevel)// 设置用户星级
		{
		case 1:
			cnNums = "一";
			break;
		case 2:
			cnNums = "二";
			break;
		case 3:
			cnNums = "三";
			break;
		case 4:
			cnNums = "四";
			break;
		case 5:
			cnNums = "五";
			break;
		default:
			break;
		}	
		viewUI.tv_stars.setText(cnNums + "星理财师");
	}

	private void LoadView() {
		//获取用户信息
		MUser user = LoginUserCache.getInstance().userInfo;
		viewUI = new ViewUI();
		viewUI.rl_coinContanier = (RelativeLayout)findViewById(R.id.rl_coincontanier);
		// isReAutho must be non-null here; QualificationActivity sends "0", which keeps the coin
		// area visible.
		if(isReAutho.equals("1")){
			viewUI.rl_coinContanier.setVisibility(View.GONE);
		}
		viewUI.iv_userHead = (ImageView)findViewById(R.id.iv_head);
		viewUI.tv_userName = (TextView)findViewById(R.id.tv_name);
		viewUI.tv_userBank = (TextView)findViewById(R.id.tv_bank);
		viewUI.tv_userJob = (TextView)findViewById(R.id.tv_jobnumber);
		viewUI.iv_afp = (TextView)findViewById(R.id.tv_afp);
		viewUI.iv_cfp = (TextView)findViewById(R.id.tv_cfp);
		viewUI.iv_efp = (TextView)findViewById(R.id.tv_efp);
		viewUI.iv_cpb = (TextView)findViewById(R.id.tv_cpb);
		
		viewUI.tv_btnOk = (TextView)findViewById(R.id.tv_Btn_ok);
		viewUI.tv_btnOk.setOnClickListener(this);
		
		viewUI.tv_stars = (TextView)findViewById(R.id.tv_financialstars);
		viewUI.tv_Gold = (TextView)findViewById(R.id.tv_2);
		
	}
	
	/**
	 * 拦截系统返回键，不关闭页面
	 */
	@Override
	public void onBackPressed() {
		// Because super is not called, the back key leaves the activity open; this line only sets
		// the listener that is already set.
		viewUI.tv_btnOk.setOnClickListener(this);
	}
	

	@Override
	protected void onActivityCreate() {
		
	}
	
}
