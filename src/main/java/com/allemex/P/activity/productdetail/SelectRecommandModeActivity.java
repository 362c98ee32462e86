/*
 * Bottom-sheet chooser for the recommend method. Four icons and a cancel button each set a result
 * code and close the screen, so the caller's onActivityResult acts on the choice. The intent's
 * "number" extra is read into a field when the screen is created.
 */
package com.allemex.P.activity.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;

/**
 * 选择推荐方式
 */
public class SelectRecommandModeActivity extends BaseActivity implements OnClickListener {
    /**
     * Null until onCreate reads the intent extra.
     */
    private String number = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommand_mode_select4);
        // Shown as a bottom sheet: the window sits at the bottom with full screen width.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);


        // MATCH_PARENT together with BOTTOM gravity stretches the window edge to edge along the
        // bottom; setAttributes applies both.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);


        Intent intent = getIntent();
        // getStringExtra gives null when the caller passes no "number" extra, and the field then
        // stays null.
        number = intent.getStringExtra("number");

        // The activity itself handles all five clicks; onClick tells them apart by view id.
        findViewById(R.id.iv_sys_recommend).setOnClickListener(this);
        findViewById(R.id.iv_sms_recommend).setOnClickListener(this);
        findViewById(R.id.iv_wxp_recommend).setOnClickListener(this);
        findViewById(R.id.iv_wx_recommend).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * 传递数据
     */
    @Override
    public void onClick(View v) {
        // Result codes: 100 SMS, 101 system, 102 wx friend, 103 wxp moments, 0 cancel. These are
        // the same codes the other selection screens return for those options.
        int id = v.getId();

        switch (id)
        {
            case R.id.iv_sms_recommend: // 短信推荐
                setResult(100);
                break;
            case R.id.iv_sys_recommend: // 系统推荐
                setResult(101);
                break;
            case R.id.iv_wx_recommend://微信好友
                setResult(102);
                break;
            case R.id.iv_wxp_recommend://微信朋友圈
                setResult(103);
                break;
            case R.id.btn_cancel:
                setResult(0);
                break;

        }

        // Every click closes the screen. An id with no case keeps the default result,
        // RESULT_CANCELED (0).
        finish();
    }

    @Override
    protected void onActivityCreate() {

    }
}
