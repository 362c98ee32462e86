/*
 * Collects a feedback message. The confirm button rejects empty input with a toast; otherwise it
 * shows a loading dialog and sends the text through BusinessHelper.makeSuggest under a fresh UUID
 * work id. The callback dismisses the dialog, shows a thank-you toast and closes the screen.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;

import java.util.UUID;

public class FeedbackActivity extends BaseActivity {
	EditText editText;
	Handler  mHandler=new Handler();
	public ProgressDialog progress = null;
	/**
	 * The dialog is built on first use with an empty message and reused afterwards; it is shown
	 * again only when not already visible.
	 */
	public void showProgress() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "");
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
		setContentView(R.layout.feedback);
		this.editText=(EditText)findViewById(R.id.et_msg_send);
		
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.tv_title)).setText("有奖意见反馈");
		findViewById(R.id.btn_comfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msgContent=editText.getText().toString();
				// Only length is checked, so whitespace-only input such as two spaces has length 2
				// and is still sent.
				if(msgContent.length()<1){
					Toast.makeText(FeedbackActivity.this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
				}else {
					showProgress();
					String workId=UUID.randomUUID().toString();
					BusinessHelper.getInstance().makeSuggest(FeedbackActivity.this, workId, msgContent,new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object result) {
							// progress is non-null here because showProgress ran before the
							// request was made.
							progress.dismiss();
							Toast.makeText(FeedbackActivity.this, "您的意见已提交，感谢您的反馈！", Toast.LENGTH_SHORT).show();
							FeedbackActivity.this.finish();
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onActivityCreate() {
		
	}

}
