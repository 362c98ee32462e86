/*
 * Shows one planner's profile screen and hands all of its behaviour to PlannerInfoController.
 * onCreate reads the planner id from the launching intent, fills the PlannerInfoUIC holder with
 * the view references through LoadUiView, writes a log line and only then builds the controller
 * with this activity and the id. After that the activity only relays events: each registered click
 * goes to SelectMethod1 with the clicked view's id, and any returning activity result triggers
 * AfterSelectMethod.
 */
package com.allemex.P.activity.PersonalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.PlannerInfoController;
import com.allemex.P.FinancialStar2;
import com.allemex.P.R;
import com.allemex.P.Worker.LogManager;

/**
 * 理财师个人中心
 */
public class PlannerInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate after the views are bound; onClick and onActivityResult forward their
     * events to it.
     */
    public PlannerInfoController pController;
    /**
     * Holds the view references this screen uses; it gets a fresh PlannerInfoUIC in LoadUiView and
     * is public, so other classes can reach it through the activity.
     */
    public PlannerInfoUIC personalCenterUIC;
    public String form;

    /**
     * Plain holder of view references with no logic of its own; each field stays null until
     * LoadUiView assigns it.
     */
    public class PlannerInfoUIC {

        public LinearLayout ll_honor, ll_comments_list;
        public TextView tv_browse;
        public FinancialStar2 stars;
        public TextView tv_title, tv_plannerName, tv_zan, tv_comment, tv_plannerBranch,
                tv_plannerNum, tv_coinNum, tv_specialInfo, tv_suppot, tv_talk, tv_personalViewInfo,
                tv_personalViewCount, tv_evaluation_rate, tv_customer_count, tv_certificationOrg,
                tv_commentsCount, tv_personalDescribeInfo, tv_afp_info, tv_cfp_info, tv_cpb_info, tv_efp_info, tv_qrcode_info;

        public ImageButton backBt;
        public ImageView iv_realname, iv_sex, iv_plannerHead, iv_honor1, iv_honor2, iv_honor3, iv_gopersonalDescribeInfo, iv_vip;
        public View iv_morecomments, iv_gopersonalView, rl_defpersonalViewInfo, rl_personalViewInfo, tv_defpersonalDescribeInfo;
        public RelativeLayout rl_coin, rl_special, rl_plannerInfo, rl_qrcode,
                rl_personalDescribe, rl_honor, rl_honorViewInfo, rl_certificate,
                rl_cfp, rl_afp, rl_efp, rl_cpb;
        public View titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plannerinfo);
        // getStringExtra returns null when the launcher put no "plannerId" extra, and that null is
        // passed on unchanged to the log line and the controller.
        String plannerId = getIntent().getStringExtra("plannerId");

        // Binding runs before the controller is constructed, so the holder already refers to the
        // views when the controller receives this activity.
        LoadUiView();
        // Records which planner was opened; with a plannerId of "42" the logged text is
        // "PlannerP@42", and with no extra it is "PlannerP@null".
        LogManager.getInstance().saveLogToFile("PlannerP@" + plannerId);
        pController = new PlannerInfoController(this, plannerId);
    }

    /**
     * Looks up views by id in the plannerinfo layout, stores them in the holder, registers this
     * activity as the click listener on the tappable ones, then sets the title and hides two
     * views. It must run after setContentView: findViewById returns null for an id not in the
     * current layout, and the setOnClickListener calls below would then throw
     * NullPointerException. A cast to the wrong widget type throws ClassCastException.
     */
    private void LoadUiView() {
        personalCenterUIC = new PlannerInfoUIC();
        //1.1 加载布局
        personalCenterUIC.backBt = (ImageButton) findViewById(R.id.iv_left);
        personalCenterUIC.titleBar = findViewById(R.id.titleBar);
        personalCenterUIC.tv_title = (TextView) findViewById(R.id.tv_title);
        personalCenterUIC.rl_plannerInfo = (RelativeLayout) findViewById(R.id.rl_plannerInfo);
        personalCenterUIC.rl_coin = (RelativeLayout) findViewById(R.id.rl_coin);
        personalCenterUIC.rl_personalDescribe = (RelativeLayout) findViewById(R.id.rl_personalDescribe);
        personalCenterUIC.iv_plannerHead = (ImageView) findViewById(R.id.iv_plannerHead);
        personalCenterUIC.tv_browse = (TextView) findViewById(R.id.tv_browse);
        personalCenterUIC.tv_plannerName = (TextView) findViewById(R.id.tv_plannerName);
        personalCenterUIC.tv_plannerBranch = (TextView) findViewById(R.id.tv_plannerBranch);
        personalCenterUIC.tv_plannerNum = (TextView) findViewById(R.id.tv_plannerNum);
        personalCenterUIC.tv_coinNum = (TextView) findViewById(R.id.tv_coinNum);
        personalCenterUIC.tv_personalDescribeInfo = (TextView) findViewById(R.id.tv_personalDescribeInfo);
        personalCenterUIC.iv_gopersonalDescribeInfo = (ImageView) findViewById(R.id.iv_gopersonalDescribe);
        personalCenterUIC.iv_honor1 = (ImageView) findViewById(R.id.iv_honor1);
        personalCenterUIC.iv_honor2 = (ImageView) findViewById(R.id.iv_honor2);
        personalCenterUIC.iv_honor3 = (ImageView) findViewById(R.id.iv_honor3);
        personalCenterUIC.rl_honorViewInfo = (RelativeLayout) findViewById(R.id.rl_honorViewInfo);
        personalCenterUIC.ll_honor = (LinearLayout) findViewById(R.id.ll_honor);
        personalCenterUIC.tv_specialInfo = (TextView) findViewById(R.id.tv_specialInfo);
        personalCenterUIC.tv_suppot = (TextView) findViewById(R.id.tv_suppot);
        personalCenterUIC.tv_talk = (TextView) findViewById(R.id.tv_talk);
        personalCenterUIC.tv_personalViewInfo = (TextView) findViewById(R.id.tv_personalViewInfo);
        personalCenterUIC.tv_personalViewCount = (TextView) findViewById(R.id.tv_personalViewCount);
        personalCenterUIC.tv_evaluation_rate = (TextView) findViewById(R.id.tv_evaluation_rate);
        personalCenterUIC.tv_customer_count = (TextView) findViewById(R.id.tv_customer_count);
        personalCenterUIC.tv_certificationOrg = (TextView) findViewById(R.id.tv_certificationOrg);
        personalCenterUIC.ll_comments_list = (LinearLayout) findViewById(R.id.ll_comments_list);
        personalCenterUIC.tv_commentsCount = (TextView) findViewById(R.id.tv_commentsCount);
        // These five are kept as plain View, so the layout may use any widget type for them
        // without a cast failing.
        personalCenterUIC.iv_morecomments = findViewById(R.id.iv_morecomments);
        personalCenterUIC.iv_gopersonalView = findViewById(R.id.iv_gopersonalView);
        personalCenterUIC.rl_defpersonalViewInfo = findViewById(R.id.rl_defpersonalViewInfo);
        personalCenterUIC.tv_defpersonalDescribeInfo = findViewById(R.id.tv_defpersonalDescribeInfo);
        personalCenterUIC.rl_personalViewInfo = findViewById(R.id.rl_personalViewInfo);
        personalCenterUIC.tv_zan = (TextView) findViewById(R.id.tv_zan);
        personalCenterUIC.tv_comment = (TextView) findViewById(R.id.tv_comment);
        personalCenterUIC.rl_certificate = (RelativeLayout) findViewById(R.id.rl_certificate);
        personalCenterUIC.rl_qrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);
        personalCenterUIC.tv_afp_info = (TextView) findViewById(R.id.tv_afp_info);
        personalCenterUIC.tv_cfp_info = (TextView) findViewById(R.id.tv_cfp_info);
        personalCenterUIC.tv_cpb_info = (TextView) findViewById(R.id.tv_cpb_info);
        personalCenterUIC.tv_efp_info = (TextView) findViewById(R.id.tv_efp_info);
        personalCenterUIC.rl_afp = (RelativeLayout) findViewById(R.id.rl_afp);
        personalCenterUIC.rl_cfp = (RelativeLayout) findViewById(R.id.rl_cfp);
        personalCenterUIC.rl_cpb = (RelativeLayout) findViewById(R.id.rl_cpb);
        personalCenterUIC.rl_efp = (RelativeLayout) findViewById(R.id.rl_efp);
        personalCenterUIC.tv_qrcode_info = (TextView) findViewById(R.id.qrcode_info);
        personalCenterUIC.iv_sex = (ImageView) findViewById(R.id.iv_sex);
        personalCenterUIC.iv_vip = (ImageView) findViewById(R.id.iv_vip);
        personalCenterUIC.iv_realname = (ImageView) findViewById(R.id.iv_realname);

        //1.2 设置点击监听事件
        personalCenterUIC.iv_morecomments.setOnClickListener(this);
        // Every tappable view shares this activity as its listener, so onClick can tell them apart
        // only by view id.
        personalCenterUIC.iv_gopersonalView.setOnClickListener(this);
        personalCenterUIC.rl_coin.setOnClickListener(this);
        personalCenterUIC.backBt.setOnClickListener(this);
        personalCenterUIC.rl_qrcode.setOnClickListener(this);
        personalCenterUIC.iv_honor1.setOnClickListener(this);
        personalCenterUIC.iv_honor2.setOnClickListener(this);
        personalCenterUIC.iv_honor3.setOnClickListener(this);
        personalCenterUIC.iv_plannerHead.setOnClickListener(this);
        personalCenterUIC.backBt = (ImageButton) findViewById(R.id.iv_left);
        personalCenterUIC.backBt.setOnClickListener(this);
        personalCenterUIC.tv_suppot.setOnClickListener(this);
        personalCenterUIC.tv_talk.setOnClickListener(this);
        personalCenterUIC.iv_gopersonalDescribeInfo.setOnClickListener(this);
        personalCenterUIC.rl_afp.setOnClickListener(this);
        personalCenterUIC.rl_cfp.setOnClickListener(this);
        personalCenterUIC.rl_efp.setOnClickListener(this);
        personalCenterUIC.rl_cpb.setOnClickListener(this);
        // The title is fixed text set in code rather than taken from the layout.
        personalCenterUIC.tv_title.setText("基本信息");
        // The star rating is bound after the other listeners are registered, and its taps also go
        // through onClick.
        personalCenterUIC.stars = (FinancialStar2) findViewById(R.id.fsEvaluation);
        personalCenterUIC.stars.setOnClickListener(this);

        //view处理
        personalCenterUIC.tv_browse.setVisibility(View.GONE);
        // GONE also removes the coin row's space from the layout; it keeps the listener set above
        // but cannot be tapped while hidden.
        personalCenterUIC.rl_coin.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code and ignores the returned data, so
        // AfterSelectMethod runs after any screen returns to this one, including a cancelled one.
        pController.AfterSelectMethod();
    }

    /**
     * BaseActivity's hook is overridden with an empty body; all setup happens in onCreate.
     */
    @Override
    protected void onActivityCreate() {

    }

    @Override
    public void onClick(View v) {
        // Only the view id reaches the controller, so the controller decides what a tap does from
        // the id alone.
        pController.SelectMethod1(v.getId());
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, which finishes the activity without setting
        // a result.
        super.onBackPressed();
    }
}
