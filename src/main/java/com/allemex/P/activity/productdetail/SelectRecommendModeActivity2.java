/*
 * Shows a bottom-aligned, full-width picker of share targets and returns the choice as a result
 * code with the launch intent as the result data. The SMS icon returns 100 and iv_wx_recommend
 * returns 102. iv_wxp_recommend returns 103, the Weibo icon 104 and cancel 0. When the "number"
 * extra equals "5", the Weibo icon and its label are hidden. Unlike the other picker, this class
 * extends Activity directly.
 */
package com.allemex.P.activity.productdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.allemex.P.R;

/*
 * 选择推荐方式（含微博推荐）
 */
public class SelectRecommendModeActivity2 extends Activity implements OnClickListener {
    private String number = null;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_mode_select2);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        intent = getIntent();
        // The only value that changes the layout is "5"; null, empty or any other value leaves
        // Weibo visible.
        number = intent.getStringExtra("number");

        // number 为 "5" 时不显示微博分享
        if (number != null && !number.isEmpty() && number.equals("5")) {
            findViewById(R.id.iv_wb_recommend).setVisibility(View.GONE);
            findViewById(R.id.tv_wb).setVisibility(View.GONE);
        }

        findViewById(R.id.iv_sms_recommend).setOnClickListener(this);
        findViewById(R.id.iv_wxp_recommend).setOnClickListener(this);
        findViewById(R.id.iv_wx_recommend).setOnClickListener(this);
        findViewById(R.id.iv_wb_recommend).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id)
        {
            case R.id.iv_sms_recommend:
                // Returning the launch intent as data gives the caller back its own extras,
                // "number" included, with the chosen code.
                setResult(100, intent);
                break;
            case R.id.iv_wxp_recommend:
                setResult(103, intent);
                break;
            case R.id.iv_wx_recommend:
                setResult(102, intent);
                break;
            case R.id.iv_wb_recommend:
                setResult(104, intent);
                break;
            case R.id.btn_cancel:
                setResult(0, intent);
                break;

        }

        // Every handled click closes the picker right after its result is set.
        finish();
    }
}
