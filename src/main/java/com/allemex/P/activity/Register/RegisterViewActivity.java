/*
 * Runs the phone-number registration screen: the user enters an 11-digit number beginning with
 * "1", asks for a verification code, types a 6-character password twice, keeps the agreement
 * ticked and submits. Text watchers cap field lengths and call checkEnable, which greys out the
 * submit button until every rule passes; the account watcher also asks BusinessHelper whether the
 * number already exists. The code button starts a background thread that counts down on the button
 * through runOnUiThread, and RegisterNext stops it, validates with CheckChange and calls
 * registerFirst before opening RegisterInfoActivity. Before any of that matters, onCreate may skip
 * the screen entirely when SharedPreferences already hold a logged-in account.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.ui.view.AgreementDialog;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.ws.WebServiceCallback;
import com.allemex.P.ws.WebServiceManager;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public class RegisterViewActivity extends Activity {
	private final String TAG = "RegisterViewActivity";
	/**
	 * Action string this screen listens for; any component broadcasting it makes the receiver
	 * below call finish().
	 */
	public static final String Broadcast_Action = "com.allemex.P.activity.register.RegisterViewActivity";

	private TextView tvMessageSendedTip;
	private TextView btnRegister;
	private EditText editPwdConfirm;
	private MUser info = new MUser();
	/**
	 * Set by the account watcher just before it truncates input past 11 digits, so the re-entrant
	 * onTextChanged caused by setText skips a second existence query; onTextChanged clears it
	 * again.
	 */
	private Boolean isOver11 = false;
	private EditText editAccount;// 账号
	private EditText editPwd;// 密码
	private EditText editVerification;// 验证码

	private ScrollView sv;

	/**
	 * Written by the countdown runnable: true while it loops, false once it ends or is stopped.
	 */
	private boolean isRuningSixtySecTask = false;// 是否正在运行获取验证码任务
	// 是否已被注册
	private boolean hasRegist = false;

	private ProgressDialog progress = null;

	private EditText btncheck;
	/**
	 * Builds the dialog once and reuses it on later calls; back can cancel it but touches outside
	 * cannot. RegisterNext dismisses it in the registration callback.
	 */
	public void showProgress() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.show();

	}

	private TextView clause;
	private Button rightBt;
	private int checkPass = 0;
	/**
	 * Starts false here but onCreate sets it true, so the agreement begins ticked.
	 */
	private boolean isClauseAgree = false;
	private EditText editVerification_content; // 验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Registers this activity with ActivityStack and publishes it as the global context before
		// any view work.
		ActivityStack.instance.addGlobal(this);

		// 设置全局上下文：
		CacheManager.AppContext=this;

		tvMessageSendedTip = (TextView) findViewById(R.id.tv_character);// 验证码已发送提示
		// Hidden until a code request succeeds locally; the code button's click makes it visible.
		tvMessageSendedTip.setVisibility(View.GONE);
		editAccount = (EditText) findViewById(R.id.et_phonenum);// 手机号

		// A "phoneNo" extra prefills the number; this setText runs before the account watcher is
		// attached, so it triggers no existence query, which is why the phoneNo check further down
		// enables the code button by hand.
		if (getIntent() != null)
		{
			String phoneNo=getIntent().getStringExtra("phoneNo");
			if (phoneNo != null) {
				editAccount.setText(phoneNo);
			}
		}

		View view = findViewById(R.id.il_auth);

		editVerification = (EditText)view.findViewById(R.id.et_verify);// 验证码
		editVerification_content = (EditText)view.findViewById(R.id.iv_get_authcode);// 验证码内容
		ImageButton leftBt = (ImageButton) findViewById(R.id.iv_left);
		leftBt.setVisibility(View.GONE);

		TextView titleView = (TextView) findViewById(R.id.tv_title);

		titleView.setText("注册-验证手机");
		rightBt = (Button)findViewById(R.id.btn_right);
		rightBt.setVisibility(View.VISIBLE);
		rightBt.setTextSize(14);
		rightBt.setText("已有账号");

		editPwd = (EditText)findViewById(R.id.et_password);// 密码
		editPwdConfirm = (EditText)findViewById(R.id.et_sure_password);// 确认密码

		// 默认同意协议
		final TextView tv_Agreement = (TextView) this
				.findViewById(R.id.tv_agree);
		isClauseAgree = true;
		Drawable left = getResources().getDrawable(R.drawable.selectedcell);
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		tv_Agreement.setCompoundDrawables(left, null, null, null);
		tv_Agreement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each tap flips the flag and swaps the tick drawable, then re-evaluates the
				// submit button because agreement is one of its rules.
				isClauseAgree = !isClauseAgree;
				if (isClauseAgree) {
					Drawable left = getResources().getDrawable(
							R.drawable.selectedcell);
					left.setBounds(0, 0, left.getMinimumWidth(),
							left.getMinimumHeight());
					tv_Agreement.setCompoundDrawables(left, null, null, null);
				} else {
					Drawable left = getResources().getDrawable(
							R.drawable.unselectcell);
					left.setBounds(0, 0, left.getMinimumWidth(),
							left.getMinimumHeight());
					tv_Agreement.setCompoundDrawables(left, null, null, null);
				}
				checkEnable();
			}
		});
		clause = (TextView) this.findViewById(R.id.tv_clause);
		clause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementDialog dialog = new AgreementDialog(
						RegisterViewActivity.this,
						R.style.PicSelectPopwindowStype);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});

		editPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the field a length under 6 only warns; on entering it the field is
				// remembered for rescrolling and brought into view.
				if (!hasFocus) {
					if (editPwd.getText().toString().isEmpty()
							|| editPwd.getText().toString().length() < 6) {
						ShowToastMake("请输入6位数字密码");
					}
				} else {
					currentFocusView = v;
					scrollToAni(v);
				}
			}
		});
		editPwdConfirm.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					// Compares trimmed texts, so "123456 " and "123456" count as equal.
					if (!editPwd.getText().toString().trim()
							.equals(editPwdConfirm.getText().toString().trim())) {
						ShowToastMake("两次输入的密码不一致");
					}
				} else {
					currentFocusView = v;
					scrollToAni(v);
				}
			}
		});

		editAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					currentFocusView = v;
					scrollToAni(editAccount);
				}
			}
		});

		editVerification.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					currentFocusView = v;
					scrollToAni(v);
				}
			}
		});
		editPwd.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				selectionStart = editPwd.getSelectionStart();
				selectionEnd = editPwd.getSelectionEnd();
				// temp points at the live text, so its length here is the length after the edit.
				// With 7 characters and the cursor at 7, delete(7 - 7 + 6, 7) removes index 6;
				// setText then re-enters this watcher, which sees 6 and stops.
				if (temp.length() > 6) {
					s.delete(selectionStart - temp.length() + 6,
							selectionEnd);
					int tempSelection = selectionStart;
					// Rewriting the text moves the cursor, so the saved position is restored
					// afterwards.
					editPwd.setText(s);
					editPwd.setSelection(tempSelection);
				}

				checkEnable();
			}
		});
		editPwdConfirm.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				selectionStart = editPwdConfirm.getSelectionStart();
				selectionEnd = editPwdConfirm.getSelectionEnd();
				if (temp.length() > 6) {
					s.delete(selectionStart - temp.length() + 6,
							selectionEnd);
					int tempSelection = selectionStart;
					editPwdConfirm.setText(s);
					editPwdConfirm.setSelection(tempSelection);
				}
				checkEnable();
			}
		});
		editVerification.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				selectionStart =editVerification.getSelectionStart();
				selectionEnd = editVerification.getSelectionEnd();
				if (temp.length() > 6) {
					s.delete(selectionStart - temp.length() + 6,
							selectionEnd);
					int tempSelection = selectionStart;
					editVerification.setText(s);
					editVerification.setSelection(tempSelection);
				}

				checkEnable();
			}
		});

		btnRegister = (TextView) findViewById(R.id.tv_send_register);// 注册提交按钮

		/**
		 * 文本框监听
		 */
		editAccount.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every change; only an 11-digit value beginning with "1" enables the code
				// button and clears hasRegist, anything shorter or different greys it out.
				String content = editAccount.getText().toString();
				if (content != null && content.trim().length() >= 1) {
					// 是否是手机号入内

					if (content.startsWith("1")
							&& content.trim().length() == 11) {
						btncheck.setEnabled(true);
						btncheck.setBackgroundResource(R.drawable.regist_btn_corner);
						hasRegist = false;
						// The query is skipped while isOver11 is true, i.e. when this call comes
						// from the truncation in afterTextChanged and the same 11 digits were
						// already checked when first typed.
						if (content.length() == 11
								&& content.substring(0, 1).equals("1") && !isOver11) {
							// A fresh UUID tags each request; the reply arrives later through the
							// callback.
							BusinessHelper.getInstance().isMobilePhoneExist(
									RegisterViewActivity.this,
									UUID.randomUUID().toString(), content,
									new CallBackFunction() {

										@Override
										public void OnBusinessReturn(
												Object object) {
									
											String newCount = editAccount.getText()
													.toString();
											// Ignores a late reply if the field changed meanwhile:
											// the captured content must equal the current text. A
											// reply of 0 keeps the code button active, 1 marks the
											// number registered, anything else shows a network
											// error.
											if (newCount.equals(content) && object != null) {
												// 表示此时textedit内的手机号，没有改变
												int isok = Integer
														.valueOf(object
																.toString());
												if (isok == 0) {
													btncheck.setEnabled(true);
													btncheck.setBackgroundResource(R.drawable.regist_btn_corner);
												} else if (isok == 1) {
													btncheck.setEnabled(false);
													btncheck.setBackgroundResource(R.drawable.regist_btn_gray);

													hasRegist = true;

													ShowToastMake("您的账号已被注册过");

													// A registered number is forwarded to LoginActivity
													// as "phoneStr"; this screen stays open underneath.
													Intent intent = new Intent(
															RegisterViewActivity.this,
															LoginActivity.class);
													intent.putExtra(
															"phoneStr",
															content);

													startActivity(intent);

												} else {
													Toast.makeText(
															RegisterViewActivity.this,
															"网络异常",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												// 手机号已经改变或没有结果，则应该设置为enable,可发验证码：
												btncheck.setEnabled(true);
												btncheck.setBackgroundResource(R.drawable.regist_btn_corner);
											}
											checkEnable();
										}
									});
						}
					} else {
						btncheck.setEnabled(false);
						btncheck.setBackgroundResource(R.drawable.regist_btn_gray);
					}
				} else {
					btncheck.setEnabled(false);
					btncheck.setBackgroundResource(R.drawable.regist_btn_gray);
				}
				// Cleared after each pass so only the one re-entrant call from truncation is
				// affected.
				isOver11 = false;
				checkEnable();
			}

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				selectionStart = editAccount.getSelectionStart();
				selectionEnd = editAccount.getSelectionEnd();
				// EditText最多只能输入11位：
				if (temp.length() > 11) {
					// Typing a 12th digit with the cursor at 12 gives delete(12 - 12 + 11, 12),
					// dropping index 11; the flag is set before setText because setText fires
					// onTextChanged synchronously.
					isOver11 = true;
					s.delete(selectionStart - temp.length() + 11, selectionEnd);
					int tempSelection = selectionStart;
					isOver11 = true;
					editAccount.setText(s);
					editAccount.setSelection(tempSelection);
				}
			}
		});

		btnRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RegisterNext(RegisterInfoActivity.class);
			}
		});

		rightBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterViewActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Must be assigned before any text change reaches the account watcher, which dereferences
		// btncheck; the "extra" setText below is the first such change and comes after this line.
		btncheck= (EditText) findViewById(R.id.iv_get_authcode);

		btncheck.setEnabled(false);

		// Setting "extra" fires the account watcher, so a valid number here also triggers the
		// existence query.
		if (getIntent().hasExtra("extra")) {
			String extra = getIntent().getStringExtra("extra");
			if (extra != null) {
				editAccount.setText(extra);
				btncheck.setEnabled(true);
			}
		}
		// Resets the look to grey regardless of what the watcher just set; only a "phoneNo" extra
		// restores the active look.
		btncheck.setBackgroundResource(R.drawable.regist_btn_gray);
		if (getIntent().getStringExtra("phoneNo") != null) {
			btncheck.setEnabled(true);
			btncheck.setBackgroundResource(R.drawable.regist_btn_corner);
		}

		btncheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击验证，则根据手机号向后台请求验证码

				String mobileNo = editAccount.getText().toString();

				// Same number rule as the watcher: trimmed length 11 and a leading "1"; failures
				// only toast.
				if (mobileNo != null && mobileNo.trim().length() >= 1) {
					if (mobileNo.startsWith("1")
							&& mobileNo.trim().length() == 11) {

						// 如果都输入无误，则立即禁用”editAccount；即手机号输入控件
						editAccount.setEnabled(false);
						// The number field and this button stay locked until the countdown ends or
						// stopThread(true) runs.
						btncheck.setEnabled(false);
						btncheck.setVisibility(View.VISIBLE);
						// 把btncheck的shap，变成灰色的
						btncheck.setBackgroundResource(R.drawable.regist_btn_gray);
						tvMessageSendedTip.setVisibility(View.VISIBLE);
						// Asks the backend to send a code to mobileNo; the reply only makes the
						// button visible again.
						BusinessHelper.getInstance().getCheckNoForRigister(
								RegisterViewActivity.this,
								UUID.randomUUID().toString(), mobileNo, "1",
								new CallBackFunction() {

									@Override
									public void OnBusinessReturn(
											Object resultResp) {
										btncheck.setVisibility(View.VISIBLE);// 获取验证
									}
								});

						// 发送后，60S内无法重新发送
						RegisterViewActivity.this.stopThread(false);
						// Any earlier countdown is stopped first so one thread drives the button
						// text.
						mThread = new Thread(runnable);
						mThread.start();
					} else {
						ShowToastMake("请输入正确的手机号");
					}
				} else {
					ShowToastMake("手机号码为空");
				}
			}
		});


		sv = (ScrollView) findViewById(R.id.sv_main);

		initResizeEvent();

		// Registered before the possible early finish below, so onDestroy's unregisterReceiver
		// always has a matching registration.
		registerReceiver(broadcastReceiver, new IntentFilter(Broadcast_Action));


		//判断本地是否有用户信息，如果有则直接登陆, 否则，显示注册界面。
		SharedPreferences preferences = getSharedPreferences("share", Context.MODE_PRIVATE);
		// Auto-login needs IsLogin true plus non-empty Account and UserId; otherwise the
		// registration UI built above stays in use.
		boolean isLogin = preferences.getBoolean("IsLogin", false);
		if (isLogin) {
			String userName=preferences.getString("Account", "");
			String userId = preferences.getString("UserId", "");
			if (userName != null && !userName.isEmpty() && userId!=null&&!userId.isEmpty()) {
				//-----------------------------------------------登陆成功
				LoginUserCache.getInstance().InitData(userName,userId);

				// 把旧目录下的数据文件迁移到用户数据目录
				isCheckOldData();

				// Runs after the cache and file migration, since both prepare per-user data for
				// the main screen.
				BusinessHelper.getInstance().initDataAfterLogin(this);

				Intent intent = new Intent(this, MainLeftMenuActivity.class);
				// a notification's target, handed on by AppStart, opens once signed in (NotificationRes)
				intent.putExtra("flag", getIntent().getIntExtra("flag", 6));
				intent.putExtra("from", getIntent().getStringExtra("from"));
				startActivity(intent);
				LogManager.getInstance().saveLogToFile("Login");
				// Saves a "Login" entry, then uploads the pending log only when updateLog returns
				// a non-empty string.
				String str = LogManager.getInstance().updateLog();
				if (str != null && !str.equals("")) {

					WebServiceManager.Instance.StartWorking();
					WebServiceManager.Instance.CallWebService(null,
							WebServiceType.WebServiceType_UpdateCustomerLog,
							new Object[]{str},
							new WebServiceCallback() {

								@Override
								public void OnWebServiceReturn(Object obj) {
									// The log is cleared only when the service answers Boolean
									// true; null or false keep it for a later upload.
									if (obj != null) {
										boolean result = (Boolean) obj;
										if (result) {
											LogManager.getInstance()
													.clearLog();
										}
									}
								}
							});
				}
				// Finishes this screen so back from the main menu does not return to registration.
				finish();
			}

		}


	}


	// 把旧目录下的数据文件迁移到用户数据目录
	private void isCheckOldData(){

		// Moves selected cache files from the financial data directory into the user data
		// directory.
		File myDirPath = new File(FileUtils.getAppFinancialDataPath());
		if (myDirPath==null)return;
		File[] files=myDirPath.listFiles();
		if (files==null)return;
		for(File file: files){
			String fileName=file.getName();
			// The name is lowercased before matching and is also used as the destination name, so
			// "138_Chat.db" lands as "138_chat.db".
			fileName=fileName.toLowerCase();

			// A file moves when its name contains any of the listed markers; names also containing
			// "null" are left in place.
			if (fileName.contains("_chat")|| fileName.contains("_redpoint")||fileName.contains("_financialinfo")||fileName.contains("_myfund")||fileName.contains("_myproduct") ||
					fileName.contains("loginusercache")||fileName.contains("webservice")){
				if (!fileName.contains("null")) {
					String fileTo = FileUtils.getAppUserDataPath() + fileName;
					// If the target already exists the source is deleted without copying, so the
					// existing user copy wins.
					if (!FileUtils.isFileExist(fileTo)) {
						FileUtils.Copy(file.getAbsolutePath(), fileTo);
						FileUtils.DeleteFile(file.getAbsolutePath());
					}else{
						FileUtils.DeleteFile(file.getAbsolutePath());
					}
				}
			}
		}
	}

	private void initResizeEvent() {

	}

	/**
	 * Scrolls so the focused field's top sits 10 pixels below the top of the ScrollView; an id
	 * outside the switch leaves 0, giving -10. Ends by rechecking the submit button.
	 */
	private void scrollToAni(View v) {
		int layoutHeight = 0;
		switch (v.getId()) {
			case R.id.et_phonenum://手机号
				layoutHeight =findViewById(R.id.et_phonenum).getTop();
				break;
			case R.id.et_password://密码
				layoutHeight = findViewById(R.id.et_password).getTop();
				break;

			case R.id.et_sure_password:// 确认密码
				layoutHeight = findViewById(R.id.et_sure_password).getTop();
				break;
			case R.id.iv_get_authcode://验证码内容
				layoutHeight = findViewById(R.id.iv_get_authcode).getTop();
				break;
		}
		layoutHeight =layoutHeight - 10;
		sv.scrollTo(0, layoutHeight);
		checkEnable();
	}

	/**
	 * On message what 1 with arg1 0 it rescrolls to the last focused field.
	 */
	private Handler mSoftkeyboardHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.arg1 == 0&& currentFocusView != null) {
					scrollToAni(currentFocusView);
				}
			}
			super.handleMessage(msg);
		}
	};
	private View currentFocusView = null;// 当前已经获得焦点的元素

	/**
	 * 刷新按钮的状态
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Raises the running flag itself, so a stopThread(false) just before start does not
			// cancel the new countdown.
			mThreadRuning = true;
			int i = 60;
			RegisterViewActivity.this.isRuningSixtySecTask = true;
			// Shows 60 down to 0, one per second, 61 updates in all; clearing mThreadRuning ends
			// the loop after the current sleep.
			do {
				final int localIndex = i;
				RegisterViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btncheck.setText(localIndex + "秒");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					FoundationalTools.markException(e);
				}
				i--;
			} while (mThreadRuning && i >= 0);
			// Restores the button only when the countdown ran to the end; a stopped countdown
			// leaves the UI to the caller.
			if (mThreadRuning) {
				RegisterViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 获取验证码60S后恢复的显示效果确定
						btncheck.setText("重新获取");
						btncheck.setEnabled(true);
						editAccount.setEnabled(true);
						btncheck.setBackgroundResource(R.drawable.regist_btn_corner);
					}
				});
			}
			RegisterViewActivity.this.isRuningSixtySecTask = false;
		}

	};
	private Thread mThread = null;
	private boolean mThreadRuning = true;

	/**
	 * Clears the loop flag and tries Thread.stop, logging any exception; with isOnClick true it
	 * also resets the code button and unlocks the number field.
	 */
	public void stopThread(boolean isOnClick) {
		mThreadRuning = false;
		if (mThread != null) {
			try {
				mThread.stop();
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		if (isOnClick) {
			btncheck.setText("验证");
			btncheck.setEnabled(true);
			editAccount.setEnabled(true);
			btncheck.setBackgroundResource(R.drawable.regist_btn_corner);
		}
	}

	/**
	 * 注册下一步
	 *
	 */
	public <T> void RegisterNext(final Class<T> activity) {

		// Hides the keyboard, validates, then shows progress and resets the code button before the
		// registration request.
		try {
			closeJP();

			if (CheckChange()) {

				// 把等待窗口显示：
				showProgress();
				this.stopThread(true);
				// --- 用户注册的接口。
				BusinessHelper.getInstance().registerFirst(
						RegisterViewActivity.this,
						UUID.randomUUID().toString(),
						editAccount.getText().toString().trim(),
						editVerification.getText().toString().trim(),
						editPwd.getText().toString().trim(),
						new CallBackFunction() {

							@Override
							public void OnBusinessReturn(Object object) {
								// The callback's toString decides the outcome: empty opens the
								// next screen, any other text is shown as the error.
								progress.dismiss();
								String error = object.toString();
								if (error == null || error.equals("")) {
									IntentActivity(activity, null);
									return;
								}

								ShowToastMake(error);
							}
						});

			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	public void ShowToastMake(String content) {
		Toast.makeText(RegisterViewActivity.this, content,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 跳转下一个界面
	 */
	public <T> void IntentActivity(Class<T> activity, JSONObject ob) {
		// Passes ob as the "extra" string when present, then finishes so this screen leaves the
		// back stack.
		Intent intent = new Intent(RegisterViewActivity.this, activity);
		if (ob != null)
			intent.putExtra("extra", ob.toString());
		startActivity(intent);
		finish();
	}

	/**
	 * Finishes this screen when another component broadcasts Broadcast_Action.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					RegisterViewActivity.Broadcast_Action)) {
				finish();
			}
		}
	};

	/**
	 * 检查数据
	 *
	 * @return
	 */
	private boolean CheckChange() {
		// Checks rules in a fixed order and stops at the first failure with a toast, so the user
		// sees one message per attempt.
		boolean flag = false;
		// 手机号已注册

		if (hasRegist) {
			this.ShowToastMake("该手机号已注册");
			return false;
		}

		// 验证码为空
		if (editVerification.getText().toString().isEmpty()) {
			this.ShowToastMake("验证码不能为空");
			return false;
		}

		// ---检查密码的长度：
		if (editPwd.getText().toString().isEmpty()
				|| editPwd.getText().toString().length() < 6) {
			this.ShowToastMake("请输入6位数字密码");
			return false;
		}

		// 如果开始输入密码，和确认密码的字符串不同，则验证不严：
		if (!editPwd.getText().toString().trim()
				.equals(editPwdConfirm.getText().toString().trim())) {
			this.ShowToastMake("两次输入的密码不一致");
			// A mismatch clears both password fields so they are retyped together.
			editPwd.setText("");
			editPwdConfirm.setText("");
			return false;
		}

		if (editAccount.getText().toString().trim().isEmpty()) {
			this.ShowToastMake("手机号不能为空");
			return false;
		}
		if (editAccount.getText().toString().trim().length() != 11
				|| !editAccount.getText().toString().trim().startsWith("1")) {
			this.ShowToastMake("手机号最多支持11位");
			return false;
		}

		// The condition reduces to isClauseAgree: true returns true, false toasts and returns
		// false.
		if (!(isClauseAgree ? false : true)) {
			flag = true;
		} else {
			this.ShowToastMake("请选择接受注册协议,再进行下一步");
		}

		return flag;
	}

	/**
	 * Applies the same rules as CheckChange without toasts and only switches the submit button
	 * between enabled and grey; it is called from every watcher and focus change.
	 */
	private void checkEnable() {
		boolean flag = true;
		// 手机号已注册
		if (hasRegist) {
			flag = false;
		}
		// 验证码为空
		if (flag&&editVerification.getText().toString().isEmpty()) {
			flag = false;
		}
		// ---检查密码的长度：
		if (flag&&editPwd.getText().toString().isEmpty()
				|| editPwd.getText().toString().length() < 6) {
			flag = false;
		}
		// 如果开始输入密码，和确认密码的字符串不同，则验证不严：
		if (flag&&!editPwd.getText().toString().trim()
				.equals(editPwdConfirm.getText().toString().trim())) {
			flag = false;
		}
		if (flag&&editAccount.getText().toString().trim().isEmpty()) {
			flag = false;
		}
		if (flag&&(editAccount.getText().toString().trim().length() != 11
				|| !editAccount.getText().toString().trim().startsWith("1"))) {
			flag = false;
		}

		if (flag&&!isClauseAgree){
			flag=false;
		}
		if (flag) {
			btnRegister.setEnabled(true);
			btnRegister.setBackgroundResource(R.drawable.regist_next_corner);
		} else {
			btnRegister.setEnabled(false);
			btnRegister.setBackgroundResource(R.drawable.regist_next_corner_gray);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	public void showAgreement(View view) {
		Intent i = new Intent(this, RegisterAgreementActivity.class);
		startActivityForResult(i, 0);
	}

	/**
	 * 回退按钮
	 *
	 * @param view
	 */
	public void back(View view) {
		closeJP();
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP reuses an existing LoginActivity in the task, closing activities above it,
		// before this screen finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 关闭软键盘
	 */
	private void closeJP() {
		// Uses the account field's window token, which belongs to this activity's window whichever
		// field has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editAccount.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK reruns RegisterNext, whatever the request code; showAgreement uses 0.
		if (resultCode == RESULT_OK) {

			RegisterNext(RegisterInfoActivity.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key returns false without reaching super.onKeyDown, so leaving this screen goes
		// through the "已有账号" button or back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
