/*
 * Shows a user's profile screen and hands all of its actions to a PersonalCenterForPController.
 * The view is inflated once and cached, and every tappable widget reports to this fragment's
 * onClick, which passes the view id to the controller. Each onResume asks the controller to reload
 * the data, and activity results also go to the controller first. Request code 888 is handled
 * here: its result code picks SMS, chat-friend or friend-circle sharing of a download link. The
 * isAttachToMenu flag chooses between going to the home page and closing the host activity on
 * back.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Controller.PersonalCenterForPController;
import com.allemex.P.IOnBackPressed;
import com.allemex.P.R;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.wxapi.WXEntryActivity;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener,IOnBackPressed{

	/**
	 * Created only on the first onCreateView. onClick, onResume and onActivityResult all use it
	 * without a null check, so they rely on the view having been created.
	 */
	public PersonalCenterForPController pController;

	/**
	 * Holds the widget references. It is filled once by LoadUiView and kept together with the
	 * cached rootView.
	 */
	public PersonalCenterUIC personalCenterUIC;
	
    /**
     * Created lazily by showProgress and then reused. Only the first message is ever shown: a
     * later call with a different msg just re-shows the existing dialog.
     */
    public ProgressDialog progress;
    public static final int ReqCode_BusinessSkill = 10;
    public static final int ReqCode_Remove = 122;
    /**
     * Request code used when this fragment starts WXEntryActivity. Those results come back through
     * onActivityResult and reach the controller, but they don't match 888, so they don't trigger a
     * new share.
     */
    public static final int ReqCode_WXP = 128;
    private View rootView;
	
	/**
	 * Defaults to true. It is read in LoadUiView, which runs only on first inflation, and again on
	 * each back press. Set it before the view is first created if the back icon should match.
	 */
	public boolean isAttachToMenu=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing rootView keeps the bound widgets and the controller when the fragment's view is
		// recreated. A View can have only one parent, so the old parent must release it before it
		// is returned again; otherwise attaching it throws IllegalStateException.
		if(rootView==null){
			// Inflated with no parent, so the container's layout params are not applied here; the
			// fragment manager attaches the returned view.
			rootView = inflater.inflate(R.layout.personalcenterforp, null);
			pController=new PersonalCenterForPController(this);
			LoadUiView(rootView);
		}
		else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent!=null)
			{
				parent.removeView(rootView);
			}
		}
		
	  	//Log添加记录
    	LogManager.getInstance().saveLogToFile("PersonalCenter");
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Every widget registered in LoadUiView comes here, so the controller must tell the
		// actions apart by view id alone.
		pController.SelectMethod(v.getId());
	}

	private void LoadUiView(View view) {
		// 初始化UI界面
		personalCenterUIC = new PersonalCenterUIC();
		personalCenterUIC.tv_title = (TextView) view.findViewById(R.id.tv_title);
		personalCenterUIC.tv_title.setText("基本资料");
		// The same view is stored later as topbarLeftBtn. Its default icon is kept when the
		// fragment sits in the menu.
		ImageButton ib=((ImageButton)view.findViewById(R.id.iv_left));
		if(!isAttachToMenu){
			ib.setImageResource(R.drawable.back);
		} 
		//返回按钮
		view.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the top-bar button through the same logic as the system back key.
				onBackPressed();
			}
		});
		((ImageView) view.findViewById(R.id.iv_right2)).setVisibility(View.GONE);
		personalCenterUIC.topbarLeftBtn = (ImageView) view.findViewById(R.id.iv_left);
		personalCenterUIC.rl_plannerInfo = (RelativeLayout) view.findViewById(R.id.rl_plannerInfo);
		personalCenterUIC.rl_coin = (RelativeLayout) view.findViewById(R.id.rl_coin);
		personalCenterUIC.rl_special = (RelativeLayout) view.findViewById(R.id.rl_special);
		personalCenterUIC.rl_honor = (RelativeLayout) view.findViewById(R.id.rl_honor);
		personalCenterUIC.rl_personalDescribe = (RelativeLayout) view.findViewById(R.id.rl_personalDescribe);


		personalCenterUIC.iv_plannerHead = (ImageView) view.findViewById(R.id.iv_plannerHead);
		
		
		personalCenterUIC.tv_plannerBranch = (TextView) view.findViewById(R.id.tv_plannerBranch);
		personalCenterUIC.tv_browse = (TextView) view.findViewById(R.id.tv_browse);
		personalCenterUIC.tv_plannerName = (TextView) view.findViewById(R.id.tv_plannerName);
		personalCenterUIC.tv_plannerNum = (TextView) view.findViewById(R.id.tv_plannerNum);
		personalCenterUIC.tv_coinNum = (TextView) view.findViewById(R.id.tv_coinNum);
		personalCenterUIC.tv_specialInfo = (TextView) view.findViewById(R.id.tv_specialInfo);
		personalCenterUIC.tv_personalDescribeInfo = (TextView) view.findViewById(R.id.tv_personalDescribeInfo);
			
		personalCenterUIC.iv_gopersonalDescribeInfo = (ImageView) view.findViewById(R.id.iv_gopersonalDescribe);
		personalCenterUIC.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		personalCenterUIC.iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
		personalCenterUIC.iv_realname = (ImageView) view.findViewById(R.id.iv_realname);
		
		
		//荣誉徽章
		personalCenterUIC.iv_honor1 = (ImageView) view.findViewById(R.id.iv_honor1);
		personalCenterUIC.iv_honor2 = (ImageView) view.findViewById(R.id.iv_honor2);
		personalCenterUIC.iv_honor3 = (ImageView) view.findViewById(R.id.iv_honor3);
		
		personalCenterUIC.tv_personalViewInfo = (TextView) view.findViewById(R.id.tv_personalViewInfo);
		
		personalCenterUIC.tv_personalViewCount = (TextView) view.findViewById(R.id.tv_personalViewCount);
	
		personalCenterUIC.tv_evaluation_rate = (TextView) view.findViewById(R.id.tv_evaluation_rate);
		
		personalCenterUIC.tv_customer_count = (TextView) view.findViewById(R.id.tv_customer_count);
		personalCenterUIC.ll_comments_list = (LinearLayout) view.findViewById(R.id.ll_comments_list);
		
		personalCenterUIC.tv_commentsCount = (TextView) view.findViewById(R.id.tv_commentsCount);
		personalCenterUIC.iv_morecomments = view.findViewById(R.id.iv_morecomments);
		personalCenterUIC.iv_gopersonalView = view.findViewById(R.id.iv_gopersonalView);
		personalCenterUIC.tv_zan=(TextView) view.findViewById(R.id.tv_zan);
		personalCenterUIC.tv_comment=(TextView) view.findViewById(R.id.tv_comment);
		personalCenterUIC.rl_personalViewInfo=view.findViewById(R.id.rl_personalViewInfo);
		personalCenterUIC.rl_defpersonalViewInfo=view.findViewById(R.id.rl_defpersonalViewInfo);
		personalCenterUIC.rl_defpersonalDescribeInfo=view.findViewById(R.id.rl_defpersonalDescribeInfo);
		personalCenterUIC.btn_defpersonalDescribeInfo=(Button) view.findViewById(R.id.btn_defpersonalDescribeInfo);
		personalCenterUIC.btn_defpersonalView=(Button) view.findViewById(R.id.btn_defpersonalView);
		personalCenterUIC.rl_personalDescribeInfo=view.findViewById(R.id.rl_personalDescribeInfo);
		personalCenterUIC.del_comment=view.findViewById(R.id.del_comment);
		personalCenterUIC.rl_feedback = (RelativeLayout)view.findViewById(R.id.rl_feedback);
		
		//证书
		personalCenterUIC.rl_certificate = (RelativeLayout) view.findViewById(R.id.rl_certificate);

		personalCenterUIC.rl_qrcode = (RelativeLayout) view.findViewById(R.id.rl_qrcode);
		
		/**
		 * 各个证书相关
		 */
		//证书info
		personalCenterUIC.tv_afp_info = (TextView) view.findViewById(R.id.tv_afp_info);
		personalCenterUIC.tv_cfp_info = (TextView) view.findViewById(R.id.tv_cfp_info);
		personalCenterUIC.tv_cpb_info = (TextView) view.findViewById(R.id.tv_cpb_info);
		personalCenterUIC.tv_efp_info = (TextView) view.findViewById(R.id.tv_efp_info);
		//各个证书布局
		personalCenterUIC.rl_afp = (RelativeLayout) view.findViewById(R.id.rl_afp);
		personalCenterUIC.rl_cfp = (RelativeLayout) view.findViewById(R.id.rl_cfp);
		personalCenterUIC.rl_cpb = (RelativeLayout) view.findViewById(R.id.rl_cpb);
		personalCenterUIC.rl_efp = (RelativeLayout) view.findViewById(R.id.rl_efp);

		personalCenterUIC.tv_qrcode_info = (TextView) view.findViewById(R.id.qrcode_info);
		

		// Only the views registered below respond to taps. For example, rl_honor and tv_coinNum
		// are bound but get no listener, so tapping them does nothing here.
		personalCenterUIC.rl_feedback.setOnClickListener(this);
		personalCenterUIC.del_comment.setOnClickListener(this);
		personalCenterUIC.rl_personalViewInfo.setOnClickListener(this);
		personalCenterUIC.rl_personalDescribe.setOnClickListener(this);
		personalCenterUIC.btn_defpersonalDescribeInfo.setOnClickListener(this);
		personalCenterUIC.btn_defpersonalView.setOnClickListener(this);
		//隐藏列表更多按钮
		personalCenterUIC.iv_morecomments.setVisibility(View.GONE);
		//荣誉
		personalCenterUIC.iv_honor1.setOnClickListener(this);
		personalCenterUIC.iv_honor2.setOnClickListener(this);
		personalCenterUIC.iv_honor3.setOnClickListener(this);
		
		personalCenterUIC.rl_special.setOnClickListener(this);
		personalCenterUIC.rl_plannerInfo.setOnClickListener(this);
		personalCenterUIC.rl_coin.setOnClickListener(this);
		personalCenterUIC.iv_plannerHead.setOnClickListener(this);
		personalCenterUIC.tv_commentsCount.setOnClickListener(this);
		// It is registered even though it was just set to GONE, so it takes taps only after
		// something makes it visible again.
		personalCenterUIC.iv_morecomments.setOnClickListener(this);
		personalCenterUIC.iv_gopersonalView.setOnClickListener(this);
		personalCenterUIC.rl_certificate.setOnClickListener(this);
		personalCenterUIC.rl_qrcode.setOnClickListener(this);
		personalCenterUIC.rl_afp.setOnClickListener(this);
		personalCenterUIC.rl_cfp.setOnClickListener(this);
		personalCenterUIC.rl_cpb.setOnClickListener(this);
		personalCenterUIC.rl_efp.setOnClickListener(this);
		personalCenterUIC.tv_browse.setOnClickListener(this);
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller sees every result first, including 888 results, before the sharing branch
		// below runs.
		pController.AfterSelectMethod(requestCode, resultCode, data);
		// Only result codes 100, 102 and 103 act; any other result code for 888 is ignored.
		if (requestCode==888) {
			String smsStr="我在用一款新的APP，可以找到新客户，查看同业信息，很方便，你也下载吧！";
			// The link is the server URL, then the download path, then the uid. With uid "42" it
			// ends in "…P_DOWN_LOAD_ADDR42". LoginUserCache's userInfo must be non-null here.
			String urlString=URLMacro.KJPCServerURL+URLMacro.P_DOWN_LOAD_ADDR+LoginUserCache.getInstance().userInfo.uid;
			switch (resultCode) {
			case 100:
				// 100短信发送
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		      	//Log添加记录
		    	LogManager.getInstance().saveLogToFile("SMS");
				it.putExtra("sms_body", smsStr+urlString);
				startActivity(it);
				break;

			case 102:
				// 102微信朋友
				Intent intent = new Intent(getActivity(), WXEntryActivity.class);
				// Type 1 is used for sharing to a friend; the friend-circle case below uses type 2
				// and also sets isShareToFriendCircle.
				intent.putExtra("type", 1);
				intent.putExtra("url", urlString);
				intent.putExtra("content", smsStr);
				intent.putExtra("isPlanner", true);
				startActivityForResult(intent, ReqCode_WXP);
				break;
			case 103:
				// 103微信朋友圈
				Intent intentxw = new Intent(getActivity(), WXEntryActivity.class);
				intentxw.putExtra("type", 2);
				intentxw.putExtra("url", urlString);
				intentxw.putExtra("content", smsStr);
				intentxw.putExtra("isPlanner", true);
				intentxw.putExtra("isShareToFriendCircle", true);
				startActivityForResult(intentxw, ReqCode_WXP);
				break;
			}
		}
		
	}

	public void showProgress(String msg) {
		// The dialog is built only once. An empty or null msg falls back to the default loading
		// text.
		if (progress == null) {
			if (msg == null || msg.isEmpty())
				progress = ProgressDialog.show(getActivity(), null, "正在加载...");
			else
				progress = ProgressDialog.show(getActivity(), null, msg);
			// The back key can dismiss it, but a touch outside cannot.
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		// Re-shows the dialog if it was dismissed or cancelled earlier, without creating a second
		// one.
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after the first onCreateView, so data is reloaded
		// when returning from any activity this screen started.
		InitData();
	}

	private void InitData() {
		pController.RefData();
	}

	/**
	 * A plain holder of the screen's widgets. Entries declared as View are only shown, hidden or
	 * clicked, so no specific widget type is needed for them.
	 */
	public class PersonalCenterUIC {
		public TextView tv_title;
		public ImageView topbarLeftBtn;
		//个人简介
		public RelativeLayout rl_personalDescribe;
		public View rl_defpersonalDescribeInfo,rl_personalDescribeInfo;
		public Button btn_defpersonalDescribeInfo;
		public TextView tv_personalDescribeInfo;
		public ImageView iv_gopersonalDescribeInfo;
		//计划列表，对计划评论
		public View rl_personalViewInfo,rl_defpersonalViewInfo;
		public Button btn_defpersonalView;
		public TextView tv_personalViewInfo,tv_browse,tv_zan,tv_comment;
		public TextView tv_personalViewCount,tv_evaluation_rate,tv_customer_count;
		public LinearLayout ll_comments_list;
		//用户信息
		public RelativeLayout rl_plannerInfo;
		public ImageView iv_plannerHead,iv_vip;
		public ImageView iv_realname, iv_sex,iv_honor1, iv_honor2, iv_honor3;
		public View iv_gopersonalView,titleBar;
		public TextView tv_plannerName, tv_plannerBranch;
		public TextView tv_plannerNum, tv_commentsCount;
		public View iv_morecomments;
		//积分
		public RelativeLayout rl_coin;
		public TextView tv_coinNum;
		//荣誉
		public RelativeLayout rl_honor;
		//特长
		public RelativeLayout rl_special;
		public TextView tv_specialInfo;
		//删除评论按钮
		public View del_comment;
		
		//用户反馈、证书及二维码
		public RelativeLayout rl_feedback,rl_certificate,rl_qrcode;
		
		public TextView tv_qrcode_info;
		
		/**
		 * 各个证书相关
		 */
		//证书info
		public TextView tv_afp_info, tv_cfp_info, tv_cpb_info, tv_efp_info;
		
		public RelativeLayout rl_afp, rl_cfp, rl_cpb, rl_efp;
	}

	@Override
	public void onBackPressed() {
		// Uses the current flag value. In the menu it goes to the home page; otherwise it finishes
		// the host activity, which assumes getActivity() is not null.
		if(isAttachToMenu){
			GlobalUIHelper.gotoHomePage();
		}else{
			this.getActivity().finish();
		}
	}
}
