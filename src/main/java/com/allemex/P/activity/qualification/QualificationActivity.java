/*
 * Collects a planner's name, certificate type and certificate number, sends them through
 * BusinessHelper.plannerAuthentication, and acts on the returned code. LoadUIView binds the views,
 * registers this activity as the click handler for each clickable view, and builds the
 * certificate-type popup, which updates cardTypeIndex when an item is picked. onClick guards
 * submission with isCommunicating and the shared progress dialog, and the server callback resets
 * both. On success the callback opens QualificationSuccessActivity; otherwise it reports the
 * failure. The four certificate images open QualificationIntroduceActivity with a value from 1 to
 * 4.
 */
package com.allemex.P.activity.qualification;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.PersonalCenter.QualificationIntroduceActivity;
import com.allemex.P.utils.PopupHelper;

import java.util.UUID;

/**
 * 资质认证
 */
public class QualificationActivity extends BaseActivity implements
		View.OnClickListener {

	QualificationUI qualificationUI;
	public BusinessHelper.TopViewUI topViewUI;
	/**
	 * Certificate type code, counted from 1 and sent as a string; it starts at 1, so submitting
	 * without opening the popup sends the first entry's code.
	 */
	int cardTypeIndex = 1;
	PopupHelper popupHelper = null;
	private boolean isCommunicating = false;// 是否正在与服务器通信
	/**
	 * Created lazily by showProgress and set to null after each dismiss, so the next showProgress
	 * builds a fresh dialog.
	 */
	private ProgressDialog progress = null;// 等待框
	private View title;

	/**
	 * Holds the views found in LoadUIView so that onClick and the popup callback can reach them.
	 */
	public class QualificationUI {
		TextView certificateTextView;// 选择证件类型按钮
		TextView sureTextView;// 提交审核按钮
		TextView cancelTextView;// 取消按钮
		EditText namEditText;// 姓名
		EditText certificateEditText;// 证件号码
		TextView changeCertTextView;
		ImageView afpImageView;
		ImageView cfpImageView;
		ImageView efpImageView;
		ImageView cpbImageView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qualification);
		LoadUIView();
	}

	/**
	 * 加载UI容器
	 */
	private void LoadUIView() {
		title = findViewById(R.id.titleBar);
		topViewUI = BusinessHelper.getInstance().initTopView(title);
		topViewUI.tv_title.setText("资质认证");
		topViewUI.iv_left.setVisibility(View.GONE);

		qualificationUI = new QualificationUI();
		qualificationUI.namEditText = (EditText) findViewById(R.id.et_name);
		qualificationUI.certificateEditText = (EditText) findViewById(R.id.et_certificate);
		qualificationUI.certificateTextView = (TextView) findViewById(R.id.tv_cer);
		qualificationUI.sureTextView = (TextView) findViewById(R.id.tv_sure);
		qualificationUI.cancelTextView = (TextView) findViewById(R.id.tv_cancel);

		qualificationUI.afpImageView = (ImageView) findViewById(R.id.iv_afp);
		qualificationUI.afpImageView.setTag("1");
		qualificationUI.cfpImageView = (ImageView) findViewById(R.id.iv_cfp);
		qualificationUI.afpImageView.setTag("2");
		qualificationUI.efpImageView = (ImageView) findViewById(R.id.iv_efp);
		qualificationUI.afpImageView.setTag("3");
		qualificationUI.cpbImageView = (ImageView) findViewById(R.id.iv_cpb);
		qualificationUI.afpImageView.setTag("4");

		qualificationUI.certificateTextView.setOnClickListener(this);
		qualificationUI.certificateEditText.setOnClickListener(this);
		qualificationUI.sureTextView.setOnClickListener(this);
		qualificationUI.cancelTextView.setOnClickListener(this);

		qualificationUI.afpImageView.setOnClickListener(this);
		qualificationUI.cfpImageView.setOnClickListener(this);
		qualificationUI.efpImageView.setOnClickListener(this);
		qualificationUI.cpbImageView.setOnClickListener(this);

		// Prefills the name from the cached login user; userInfo has to be set already, or this
		// dereference throws.
		qualificationUI.namEditText.setText(LoginUserCache.getInstance().userInfo.UserName);
		final String[] titleArr = new String[] { "身份证", "军官证", "护照","台胞证","港澳通行证" };
		// The popup is built only once; its listener turns the zero-based index into the code,
		// e.g. picking 护照 at index 2 gives cardTypeIndex 3.
		if (popupHelper == null) {
			popupHelper = new PopupHelper(this, titleArr,
					new PopupHelper.OnPopupItemClickListener() {
						@Override
						public void onItemClick(String[] dataSource, int index) {
							// 1.身份证 2.军官证 3.护照 4.台胞证 5.港澳通行证
							cardTypeIndex = index + 1;
							qualificationUI.certificateTextView.setText(titleArr[index]);
						}
					});
		}
	}

	/**
	 * Passes the tapped certificate image's number to the introduction screen as the "value"
	 * extra.
	 */
	private void gotoQualificatoinIntroduction(int value) {
		Intent intent = new Intent(this,
				QualificationIntroduceActivity.class);
		intent.putExtra("value", value);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cer) {
			popupHelper.showPopupAsDropDown(qualificationUI.certificateTextView,
					new PopupHelper.PopupWillShowListener() {
						@Override
						public void setPopupLookLike(PopupWindow popupWin) {
							// The popup width is the display width divided by 2.5, e.g. a 1080 px
							// display gives 432.
							double width = getWindowManager()
									.getDefaultDisplay().getWidth() / 2.5;
							popupWin.setWidth((int) width);
						}
					});
		} else if (v.getId() == R.id.tv_sure) {
			// A tap while a request is pending only brings the dialog back and sends nothing.
			if (isCommunicating == true) {
				// 正在通信 不能提交按钮
				showProgress();
				return;
			}
			// The flag and the dialog are set before validation, so each failed check below must
			// reset both itself.
			isCommunicating = true;
			showProgress();

			String name = qualificationUI.namEditText.getText().toString().trim();
			String code = qualificationUI.certificateEditText.getText().toString().trim();
			// Only an empty name and a number longer than 18 characters are rejected here.
			if (name.length() < 1) {
				Toast.makeText(QualificationActivity.this, "请输入姓名！",
						Toast.LENGTH_SHORT).show();
				isCommunicating = false;
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				return;
			}
			if (code.length() > 18) {
				Toast.makeText(QualificationActivity.this, "请输入正确的证件号！",
						Toast.LENGTH_SHORT).show();
				isCommunicating = false;
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				return;
			}
			// Letters in the number are sent in upper case, so the input case does not change what
			// the server receives.
			code = code.toUpperCase();// 转成大写
			// Each request gets a fresh random UUID, and the card type goes as its decimal string,
			// e.g. "3".
			BusinessHelper.getInstance().plannerAuthentication(QualificationActivity.this, UUID.randomUUID().toString(), name, String.valueOf(cardTypeIndex), code, 
					new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object msg) {
							// 0:未找到认证证书 1:认证成功 2:证件号码被占用
							String strReturn = (String)msg;
							// The reply is cast to String; "1" opens the success screen and closes
							// this one.
							if (strReturn.equals("1")) {
								Intent intent = new Intent(QualificationActivity.this, QualificationSuccessActivity.class) ;
								String fromActivity = null;
								// fromActivity is forwarded only when present, so the success
								// screen can tell where the flow began; isReAutho "0" is added
								// whenever an intent exists.
								if(QualificationActivity.this.getIntent()!=null){
									fromActivity = QualificationActivity.this.getIntent().getStringExtra("fromActivity");
									if(null!=fromActivity){
										intent.putExtra("fromActivity", fromActivity);
									}
									intent.putExtra("isReAutho", "0");
								}
								startActivity(intent);
								finish();
							} else if (strReturn.equals("0")) {
								Toast.makeText(QualificationActivity.this, "未找到认证证书！",Toast.LENGTH_SHORT).show();
							}else if (strReturn.equals("2")) {
								new AlertDialog.Builder(QualificationActivity.this)
								.setTitle("提示")
								.setMessage("该证件已被他人认证，若有疑问请拨打400-000-0000。")
								.setPositiveButton("确定", null).show();
							}
							// Runs after every reply, including codes other than 0, 1 or 2, so the
							// submit button works again.
							isCommunicating = false;
							if (progress != null) {
								progress.dismiss();
								progress = null;
							}
						}
					});
		} else if (v.getId() == R.id.tv_cancel) {
			finish();
		} else if (v.getId() == R.id.iv_afp) {
			gotoQualificatoinIntroduction(1);
		} else if (v.getId() == R.id.iv_cfp) {
			gotoQualificatoinIntroduction(2);
		} else if (v.getId() == R.id.iv_efp) {
			gotoQualificatoinIntroduction(3);
		} else if (v.getId() == R.id.iv_cpb) {
			gotoQualificatoinIntroduction(4);
		}
	}
	
	/**
	 * 显示加载圈开始
	 */
	public void showProgress() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "正在认证...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		// After a back-key cancel the field stays non-null, so this check shows the same dialog
		// again rather than building a new one.
		if (!progress.isShowing()) {
			progress.show();
		}
	}
	@Override
	protected void onActivityCreate() {

	}

}
