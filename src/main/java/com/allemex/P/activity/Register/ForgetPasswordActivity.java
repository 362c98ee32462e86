/*
 * Handles password reset by phone number and SMS code, then signs the user in with the new
 * password. A watcher on the phone field asks the server whether the number is registered once 11
 * digits starting with "1" are typed, and redirects unregistered numbers to registration. The code
 * button requests a type "3" code and starts a background countdown thread, which shares
 * mThreadRuning with stopThread. Confirming runs CheckPass, then ForgetPwd, then login. A login
 * result of 1 saves the session to the "share" preferences, uploads pending logs and opens
 * MainLeftMenuActivity; a result of 2 opens RegisterInfoActivity.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.ws.WebServiceCallback;
import com.allemex.P.ws.WebServiceManager;

import java.util.UUID;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	private EditText et_auth_code;
	private EditText et_set_password;
	private EditText et_set_password1;
	private EditText tvPhone;
	private TextView tvMessageSendedTip;
	private TextView tv_auth_code, tv_change_password_sure;
	/**
	 * Created on first use by showProgress and reused after that; the login callbacks dismiss it.
	 */
	public ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		((TextView) findViewById(R.id.tv_title)).setText("忘记密码");
		findViewById(R.id.iv_left).setOnClickListener(this);
		tvPhone = (EditText) findViewById(R.id.tv_phone_num);
		String phone = getIntent().getStringExtra("phoneNumber");
		// A phone passed in through "phoneNumber" is filled in only if it is exactly 11 characters
		// long, and setSelection(11) puts the cursor after the last digit.
		if (phone != null && !phone.isEmpty() && phone.length() == 11) {
			tvPhone.setText(phone);
			tvPhone.setSelection(11);
		}

		tvMessageSendedTip = (TextView) findViewById(R.id.tv_character);
		tvMessageSendedTip.setVisibility(View.GONE);
		tv_auth_code = (TextView) findViewById(R.id.tv_auth_code);
		tv_change_password_sure = (TextView) findViewById(R.id.tv_change_password_sure);
		tv_auth_code.setBackgroundResource(R.drawable.regist_btn_corner);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_set_password = (EditText) findViewById(R.id.et_set_password);
		et_set_password1 = (EditText) findViewById(R.id.et_set_password1);
		tv_auth_code.setOnClickListener(this);
		tv_change_password_sure.setOnClickListener(this);

		tvPhone.addTextChangedListener(new TextWatcher() {
			// Holds the latest text from onTextChanged, which afterTextChanged then reads.
			private CharSequence temp;// 当前输入的文本
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit that leaves 11 characters beginning with "1" sends a fresh lookup with
				// a new random id, so retyping the same number asks again.
				if (temp.length() == 11) {
					if (temp.toString().substring(0, 1).equals("1")) {
						BusinessHelper.getInstance().isMobilePhoneExist(
								ForgetPasswordActivity.this,
								UUID.randomUUID().toString(), temp.toString(),
								new CallBackFunction() {
									
									@Override
									public void OnBusinessReturn(Object response) {
										if (response != null) {
											// The reply is parsed as an int: -1 shows a network
											// error, 0 sends the user to RegisterViewActivity with
											// the number in "phoneNo", and any other value leaves
											// the screen as it is.
											int value = Integer.valueOf(response
													.toString());
											if (value == -1) {
												Toast.makeText(
														ForgetPasswordActivity.this,
														"网络异常", Toast.LENGTH_SHORT)
														.show();
											} else if (value == 0) {
												Toast.makeText(
														ForgetPasswordActivity.this,
														"该手机号未注册，系统将带您进入注册页",
														Toast.LENGTH_SHORT).show();
												Intent intent = new Intent(
														ForgetPasswordActivity.this,
														RegisterViewActivity.class);
												intent.putExtra("phoneNo",
														temp.toString());
												startActivity(intent);
												finish();
											}
										}
									}
								});
					}
				}
			}
		});
	}

	public void showProgress() {
		// ProgressDialog.show already displays the new dialog, and the show call after this block
		// redisplays the reused dialog on later calls.
		if (progress == null) {
			progress = android.app.ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Only the first back key event, with repeat count 0, dismisses the
						// dialog; returning false still lets the default key handling run.
						if (event.getRepeatCount() == 0) {
							// 关闭窗口
							progress.dismiss();
						}
					}
					return false;
				}
			});
		}
		progress.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_auth_code) {
			// The button is disabled and grayed before the request goes out, so it cannot be
			// pressed again until the countdown finishes or stopThread(true) runs.
			tv_auth_code.setEnabled(false);
			tv_auth_code.setVisibility(View.VISIBLE);
			tv_auth_code.setBackgroundResource(R.drawable.regist_btn_gray);
			tvMessageSendedTip.setVisibility(View.VISIBLE);
			BusinessHelper.getInstance().getCheckNoForRigister(
					ForgetPasswordActivity.this, UUID.randomUUID().toString(),
					tvPhone.getText().toString(), "3", new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object response) {
							tv_auth_code.setVisibility(View.VISIBLE);
						}
					});

			// Any earlier countdown is stopped without re-enabling the button, and then a new
			// countdown thread starts.
			stopThread(false);
			mThread = new Thread(runnable);
			mThread.start();

		} else if (v.getId() == R.id.iv_left) {
			// Leaving the screen clears the code and both password fields, and passes the typed
			// phone to LoginActivity as "phoneStr".
			et_auth_code.setText("");
			et_set_password.setText("");
			et_set_password1.setText("");
			Intent intent = new Intent(ForgetPasswordActivity.this,
					LoginActivity.class);
			intent.putExtra("phoneStr", tvPhone.getText().toString());
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.tv_change_password_sure) {
			if (CheckPass()) {
				showProgress();
				// Declared final so the nested callbacks can reuse the same phone and password for
				// the follow-up login.
				final String newPwd = et_set_password.getText().toString();
				final String phoneStr = tvPhone.getText().toString();
				String valCode = et_auth_code.getText().toString();
				BusinessHelper.getInstance().ForgetPwd(
						ForgetPasswordActivity.this,
						UUID.randomUUID().toString(), phoneStr, newPwd,
						valCode, new CallBackFunction() {

							@Override
							public void OnBusinessReturn(Object response) {
								if (response != null
										&& response.toString() == "true") {
									// On success the fields are cleared, and the new password is
									// used straight away to log in; the progress dialog stays up
									// until that login returns.
									ShowToastMake("修改密码成功！");
									et_auth_code.setText("");
									et_set_password.setText("");
									et_set_password1.setText("");
									BusinessHelper.getInstance().login(
											ForgetPasswordActivity.this,
											UUID.randomUUID().toString(),
											phoneStr, newPwd,
											new CallBackFunction() {

												@Override
												public void OnBusinessReturn(
														Object response) {
													progress.dismiss();
													// The login reply is cast to Integer. Only 1 and 2
													// move on to another screen; any other value just
													// leaves this screen with the dialog closed.
													int result = (Integer) response;
													if (result == 1) {
														// Records the signed-in state, the account phone and
														// the cached user's uid, so that later launches can
														// read them from "share".
														SharedPreferences sp = getSharedPreferences(
																"share",
																MODE_PRIVATE);
														SharedPreferences.Editor editor = sp
																.edit();
														editor.putBoolean(
																"IsLogin", true);
														editor.putString(
																"Account",
																phoneStr);
														editor.putString(
																"UserId",
																LoginUserCache
																		.getInstance().userInfo.uid);
														editor.commit();
														BusinessHelper
																.getInstance()
																.initDataAfterLogin(
																		ForgetPasswordActivity.this);
														LoginUserCache
																.getInstance().userInfo.IsLogin = true;
														LogManager
																.getInstance()
																.saveLogToFile(
																		"Login");
														String logString = LogManager
																.getInstance()
																.updateLog();
														// Pending log text is uploaded only when it is
														// non-empty, and the local log is cleared only when
														// the service returns true.
														if (logString != null
																&& !logString
																		.equals("")) {
															WebServiceManager.Instance
																	.StartWorking();
															WebServiceManager.Instance
																	.CallWebService(
																			null,
																			WebServiceType.WebServiceType_UpdateCustomerLog,
																			new Object[] { logString },
																			new WebServiceCallback() {
																				@Override
																				public void OnWebServiceReturn(
																						Object result) {
																					if ((Boolean) result) {
																						LogManager
																								.getInstance()
																								.clearLog();
																					}
																				}
																			});
														}

														Intent intent = new Intent(
																ForgetPasswordActivity.this,
																MainLeftMenuActivity.class);
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 栈中调到MainLeftMenuActivity以上的activity
														startActivity(intent);
														finish();
													} else if (result == 2) {
														Intent intent = new Intent(
																ForgetPasswordActivity.this,
																RegisterInfoActivity.class);
														startActivity(intent);
														finish();
													}
												}
											});

								} else {
									ShowToastMake("密码修改失败！");
									progress.dismiss();
								}
							}
						});

			}
		}

	}

	/**
	 * Checks run in order and stop at the first failure, which shows its own toast; the phone is
	 * trimmed before its empty, length and leading "1" checks.
	 */
	private boolean CheckPass() {
		boolean isPass = true;
		if (tvPhone.getText().toString().trim().isEmpty()) {
			isPass = false;
			ShowToastMake("手机号不能为空");
		} else if (tvPhone.getText().toString().trim().length() != 11
				|| !tvPhone.getText().toString().trim().startsWith("1")) {// 初步判断，前台检验
			isPass = false;
			ShowToastMake("手机号最多支持11位");
		} else if (et_auth_code.getText().toString().isEmpty()) {
			isPass = false;
			ShowToastMake("验证码不能为空");
		} else if (et_set_password.getText().toString().isEmpty()
				|| et_set_password1.getText().toString().length() < 6) {
			isPass = false;
			ShowToastMake("请输入6位数字密码");
		} else {
			// Both passwords are compared after trimming. On a mismatch both fields are cleared,
			// so the user has to type them again.
			if (!et_set_password.getText().toString().trim()
					.equals(et_set_password1.getText().toString().trim())) {
				isPass = false;
				ShowToastMake("两次输入的密码不一致");
				et_set_password.setText("");
				et_set_password1.setText("");
			}
		}
		return isPass;
	}

	public void ShowToastMake(String str) {
		Toast.makeText(ForgetPasswordActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Set by the countdown thread when it starts and cleared by stopThread; the loop and the final
	 * button reset both check it.
	 */
	private boolean mThreadRuning = false;
	private boolean isOver11 = false;
	private Runnable runnable = new Runnable() {
		public void run() {
			mThreadRuning = true;
			// Counts from 60 down to 0, which is 61 updates one second apart, with labels from
			// "60秒" to "0秒"; the button is then reset to "重新获取" if the flag is still set.
			int SecondIndex = 60;
			do {
				// A final copy of the counter, so that the UI runnable shows the value from this
				// tick and not a later one.
				final int index = SecondIndex;
				runOnUiThread(new Runnable() {// 在主线程中更新界面
					@Override
					public void run() { // 更新UI
						tv_auth_code.setText(new StringBuilder(String
								.valueOf(index)).append("秒").toString());
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					FoundationalTools.markException(e);
				}
				SecondIndex -= 1;
			} while ((mThreadRuning) && (SecondIndex >= 0));
			if (mThreadRuning) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tv_auth_code.setText("重新获取");
						tv_auth_code.setEnabled(true);
						tv_auth_code.setBackgroundResource(R.drawable.regist_btn_corner);
					}
				});
			}
		}
	};
	private Thread mThread = null;

	/**
	 * Clears the running flag and stops any countdown thread. When IsEnable is true, it also puts
	 * the button back to "验证" and enables it.
	 */
	public void stopThread(boolean IsEnable) {
		mThreadRuning = false;
		if (mThread != null) {
			try {
				mThread.stop();
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		if (IsEnable) {
			tv_auth_code.setText("验证");
			tv_auth_code.setEnabled(true);
			tv_auth_code.setBackgroundResource(R.drawable.regist_btn_corner);
		}
	}

}
