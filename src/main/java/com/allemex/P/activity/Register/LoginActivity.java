/*
 * Signs a user in with phone and password, and sends the user to registration, password recovery
 * or the main screen depending on the answers from BusinessHelper. onCreate makes one request id
 * and builds the UI. A watcher on the phone field checks each complete number as it is typed.
 * onClick starts the login call and shows a progress dialog that its callback dismisses. On
 * success the account is saved to SharedPreferences, data is initialised, the usage log is
 * uploaded, and the main menu opens. A separate WeChat path sends request code 1088 to
 * WXEntryActivity, and onActivityResult handles the reply.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseApplication;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.ws.WebServiceCallback;
import com.allemex.P.ws.WebServiceManager;
import com.allemex.P.wxapi.WXEntryActivity;

import java.util.UUID;

public class LoginActivity extends Activity implements View.OnClickListener
{
	ProgressDialog progress;
    /**
     * Creates the dialog on first use and reuses it afterwards; it can be cancelled with back but
     * not by touching outside it.
     */
    public void showProgress()
    {
    	if(progress==null)
    	{
    		progress = ProgressDialog.show(LoginActivity.this, null, "正在加载...");
    		progress.setCancelable(true);
    		progress.setCanceledOnTouchOutside(false);
    	}
        
        progress.show();
    }
    
	LoginUI loginUI;
	BusinessHelper helper;
	/**
	 * One random id per activity instance, passed to every helper.login call made from this
	 * screen.
	 */
	String workId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Registers this activity in the app's global activity stack.
		ActivityStack.instance.addGlobal(this);
		
		helper = BusinessHelper.getInstance();
		workId = UUID.randomUUID().toString();
		LoadUIView();
	}
	
	private void LoadUIView()
	{
		loginUI = new LoginUI();
		loginUI.loginView = (TextView)this.findViewById(R.id.tv_login);
		loginUI.forgeView = (TextView)this.findViewById(R.id.tv_forget_password);
		loginUI.newUserView = (TextView)this.findViewById(R.id.tv_new_user);
		loginUI.nameView = (TextView)this.findViewById(R.id.tv_nologin);
		loginUI.phoneText = (EditText)this.findViewById(R.id.et_login_phone);
		loginUI.passwordText = (EditText)this.findViewById(R.id.et_login_password);
		loginUI.moreUserBt = (ImageButton)this.findViewById(R.id.ib_login_more_user);
		loginUI.userHeadView = (ImageView)this.findViewById(R.id.iv_user_headImg);
			
		// The left back icon is hidden, and the right button is reused as a cancel button that
		// opens registration.
		this.findViewById(R.id.iv_left).setVisibility(View.GONE);
		loginUI.tv_cancel = (Button)this.findViewById(R.id.btn_right);
		loginUI.tv_cancel.setVisibility(View.VISIBLE);
		loginUI.tv_cancel.setTextSize(14f);
		loginUI.tv_cancel.setText("取消");
		TextView titleView = (TextView)this.findViewById(R.id.tv_title);
		ImageView iView=(ImageView)this.findViewById(R.id.iv_title);
		// The text title is hidden and an image title is shown instead.
		titleView.setVisibility(View.INVISIBLE);
		iView.setVisibility(View.VISIBLE);
		
		loginUI.moreUserBt.setOnClickListener(this);
		loginUI.forgeView.setOnClickListener(this);
		loginUI.newUserView.setOnClickListener(this);
		loginUI.loginView.setOnClickListener(this);

		loginUI.tv_cancel.setOnClickListener(this);
		
		Intent intent = getIntent();
		// A caller may prefill the phone field, for example when arriving from another screen that
		// already knows the number.
		String phoneStr = intent.getStringExtra("phoneStr");
		if(phoneStr!=null)
			loginUI.phoneText.setText(phoneStr);
		
		// After each edit, if the field holds exactly 11 characters starting with "1", it asks the
		// server whether that number is registered.
		loginUI.phoneText.addTextChangedListener(new TextWatcher()
		{
            private CharSequence temp;
            private final int charMaxNum = 11;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text for afterTextChanged, which runs after onTextChanged for
                // the same edit.
                temp = s;
            }  
              
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
                
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {
            	if((temp.length() == 11) && temp.toString().substring(0, 1).equals("1")){
            		
            		// Each qualifying edit sends its own query with a fresh UUID, so typing over a
            		// full number triggers a new check.
            		BusinessHelper.getInstance().isMobilePhoneExist(LoginActivity.this, UUID.randomUUID().toString(), temp.toString(), new CallBackFunction() {
    					@Override
    					public void OnBusinessReturn(Object result) {
    						if(result!=null)
    						{
    							// The reply is parsed from its string form: -1 shows a network
    							// error, 0 moves to registration with the typed number, and any
    							// other value leaves the user here to enter a password.
    							int resultInt = Integer.valueOf(result.toString());
    							if(resultInt==-1)
    							{
    								Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
    								return;
    							}
    							else if(resultInt==0)
    							{
    							Toast.makeText(LoginActivity.this, "该手机号未注册，系统将带您进入注册页", Toast.LENGTH_SHORT).show();
    							Intent intent = new Intent(LoginActivity.this, RegisterViewActivity.class);
    							intent.putExtra("phoneNo", temp.toString());
    							startActivity(intent);
    							finish();
    							}
    						}
    					}
                	});
            	}
            }  
        });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false without calling super keeps the back key from starting the default
		// Activity back handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.ib_login_more_user)
		{
		}
		else if(v.getId()==R.id.btn_right)
		{
			// Cancel does not go back; it replaces this screen with registration.
			Intent intent = new Intent(this, RegisterViewActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		else if (v.getId() == R.id.tv_forget_password) {
			// The current phone text is passed on even when it is empty.
			String phoneNumer = loginUI.phoneText.getText().toString();
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			intent.putExtra("phoneNumber", phoneNumer);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.tv_new_user) {
			Intent intent = new Intent(this, RegisterViewActivity.class);
			startActivity(intent);
			finish();
			
		} else if (v.getId() == R.id.tv_login) {
			final String phone = loginUI.phoneText.getText().toString();
			String psw = loginUI.passwordText.getText().toString();
			// If either field is empty, nothing happens and no message is shown.
			if (phone.length() == 0 || psw.length() == 0) {
				return;
			}
			// The dialog is shown before the asynchronous call and dismissed first in its
			// callback, whatever the result.
			showProgress();
			final Activity loginActivity = this;
			helper.login(this, workId, phone, psw, new CallBackFunction()
			{
				@Override
				public void OnBusinessReturn(Object result)
				{
					progress.dismiss();
					// The result is cast straight to Integer: 0 is wrong credentials, 1 is
					// success, and 2 is an account without registration details.
					int loginResult = (Integer)result;
					if(loginResult==0)
					{
						new AlertDialog.Builder(LoginActivity.this)
						.setTitle("提示")
						.setMessage("用户/密码输入错误，请重新输入。")
						.setNegativeButton("确定", null)
						.show();
					}
					else if(loginResult==1)
					{
						// The flags are written with commit, which saves them synchronously before
						// the activity moves on. UserId is read from LoginUserCache at this point.
						SharedPreferences sp = loginActivity.getSharedPreferences("share", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("IsLogin", true);
						editor.putString("Account", phone);
						editor.putString("UserId", LoginUserCache.getInstance().userInfo.uid);
						editor.commit();
						
						//登录成功后初始化业务数据
						BusinessHelper.getInstance().initDataAfterLogin(LoginActivity.this);
						
						LoginUserCache.getInstance().userInfo.IsLogin = true;
						
						// The log is saved first and then read back; it is uploaded only if the
						// text is non-empty, and cleared only when the service returns true.
						LogManager.getInstance().saveLogToFile("Login");
						String logString = LogManager.getInstance().updateLog();
						if(logString!=null && !logString.equals(""))
						{
							WebServiceManager.Instance.StartWorking();
							WebServiceManager.Instance.CallWebService(null, WebServiceType.WebServiceType_UpdateCustomerLog,
									new Object[]{logString}, new WebServiceCallback()
									{
										@Override
										public void OnWebServiceReturn(Object result)
										{
											boolean suc = (Boolean)result;
											if(suc)
												LogManager.getInstance().clearLog();
											return;
										}
									});
						}
						
						Intent intent = new Intent(LoginActivity.this, MainLeftMenuActivity.class);
						// CLEAR_TOP removes any activities above an existing main menu instance
						// instead of stacking another copy on top.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
					}
					else if(loginResult==2)
					{
						//未注册信息
						Intent intent = new Intent(LoginActivity.this, RegisterInfoActivity.class);
						// Result 2 sends the user to fill in registration details and closes this
						// screen.
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
					}
				}
			});
		}

	}
	
	private void LoginWx()
	{
		// WeChat is checked in two steps: first that it is installed, then that its API is
		// supported, before the auth activity starts.
		if(!BaseApplication.getInstance().wxApi.isWXAppInstalled())
		{
			Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
		}
		else if(!BaseApplication.getInstance().wxApi.isWXAppSupportAPI())
		{
			Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent intent = new Intent(this, WXEntryActivity.class);
			// The value 1088 is used both as the extra and as the request code, and
			// onActivityResult matches on it.
			intent.putExtra("type", 1088);
			startActivityForResult(intent, 1088);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1088)
		{
			// A null data intent, for example when the auth screen closes without a reply, is
			// ignored.
			if(data!=null)
			{
				String wxCode = data.getStringExtra("WxCode");
				// "-1", ERR_USER_CANCEL and ERR_AUTH_DENIED each show a message; any other value
				// is treated as an auth code and passed to getWxUserInfo.
				if(wxCode.equals("-1"))
					Toast.makeText(LoginActivity.this, "微信登录失败", Toast.LENGTH_SHORT).show();
				else if(wxCode.equals("ERR_USER_CANCEL"))
					Toast.makeText(LoginActivity.this, "您已取消微信登录", Toast.LENGTH_SHORT).show();
				else if(wxCode.equals("ERR_AUTH_DENIED"))
					Toast.makeText(LoginActivity.this, "您拒绝微信授权", Toast.LENGTH_SHORT).show();
				else
					BusinessHelper.getInstance().getWxUserInfo(wxCode);
			}
		}
	}
	
	/**
	 * Holder for the login screen's views, filled once in LoadUIView.
	 */
	public class LoginUI
	{
		public EditText phoneText;
		public EditText passwordText;
		public TextView forgeView;
		public TextView newUserView;
		public TextView loginView;
		public TextView tv_cancel;
		public TextView nameView;
		public ImageView userHeadView;
		public ImageButton moreUserBt;
	}
}
