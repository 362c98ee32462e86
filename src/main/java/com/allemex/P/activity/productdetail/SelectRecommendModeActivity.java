/*
 * Shows a bottom-aligned, full-width picker of ways to recommend a product and returns the choice
 * as the result code. The SMS choice gives 100, the system choice 101, WeChat 102 and cancel 0.
 * When the launch intent carries a "number" extra, the system icon is relabelled as WeChat and the
 * separate WeChat icon is hidden, so that icon then also returns 102. Every handled tap ends the
 * activity.
 */
package com.allemex.P.activity.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;

/**
 * 选择推荐方式
 */
public class SelectRecommendModeActivity extends BaseActivity implements OnClickListener {
    Intent intent;
    private String number = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_mode_select);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        intent = getIntent();
        // Only whether "number" is null matters in this class; its value is never read.
        number = intent.getStringExtra("number");

        // With "number" present, the centre slot becomes the only WeChat entry.
        if (number != null) {
            ((ImageView) (findViewById(R.id.iv_sys_recommend))).setImageResource(R.drawable.wx_share);
            ((TextView) findViewById(R.id.tv_center)).setText("微信");
            findViewById(R.id.iv_wx_recommend).setVisibility(View.GONE);
            findViewById(R.id.tv_wx).setVisibility(View.GONE);
        }

        findViewById(R.id.iv_sms_recommend).setOnClickListener(this);
        findViewById(R.id.iv_sys_recommend).setOnClickListener(this);
        findViewById(R.id.iv_wx_recommend).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * 传递数据
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id)
        {
            case R.id.iv_sms_recommend: // 短信推荐
                setResult(100);
                break;
            case R.id.iv_sys_recommend: // 系统推荐
                // Uses the same test as onCreate, so the relabelled icon returns the WeChat code,
                // not 101.
                if (number != null) {
                    setResult(102);
                } else {
                    setResult(101);
                }
                break;
            case R.id.iv_wx_recommend://微信好友
                setResult(102);
                break;

            case R.id.btn_cancel:
                setResult(0);
                break;

        }

        // Runs after every click, so the caller receives at most one result per launch.
        finish();
    }

    @Override
    protected void onActivityCreate() {

    }
}
