/*
 * Runs the add-customer screen of AddCustomerActivity. The constructor finds the views, stores
 * them in a CustomerAddUI holder and registers this controller as their click listener, so onClick
 * routes each tap by view id. A phone number from the search box is sent to BusinessHelper once it
 * has 11 characters. This happens from either the keyboard action or the search text. The callback
 * opens CustomerInfoActivity when a customer id comes back. SearchCustomerForQrCode does the same
 * lookup from a scanned QR URL, and the other rows launch the contacts, SMS, WeChat and scanner
 * screens.
 */
package com.allemex.P.Controller.Customer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.activity.customer.AddCustomerActivity;
import com.allemex.P.activity.customer.AddFromAddressListActivity;
import com.allemex.P.activity.customer.SMSInviteActivity;
import com.allemex.P.module.helper.ShareStrHelper;
import com.allemex.P.utils.DialogHelper;
import com.allemex.P.wxapi.WXEntryActivity;
import com.zbar.lib.CaptureActivity;

import java.util.UUID;

public class AddCustomerController implements View.OnClickListener {
	/**
	 * Every view lookup, dialog, progress indicator and Intent goes through this activity, so the
	 * controller has to be built after the activity's layout is set.
	 */
	private AddCustomerActivity activity;
	CustomerAddUI addUI;
	/**
	 * Id of the latest phone search; each search replaces it with a fresh random UUID.
	 */
	public String workId;

	public AddCustomerController(AddCustomerActivity thisActivity) {
		activity = thisActivity;
		LoadUiView();
	}

	/**
	 * The four option rows share one inner layout, so each row is given its icon and caption by
	 * getImgView right after it is found: tag 1 for il_address_book, 2 for il_sms, 3 for il_weixin
	 * and 4 for il_qrCode.
	 */
	private void LoadUiView() {
		addUI = new CustomerAddUI();
		addUI.tvSearch = (TextView) activity.findViewById(R.id.tv_search);
		addUI.tvSearch.setOnClickListener(this);

		addUI.topView = activity.findViewById(R.id.topview);
		addUI.backBt = (ImageButton) addUI.topView.findViewById(R.id.iv_left);
		addUI.backBt.setOnClickListener(this);

		addUI.editText = (EditText) activity.findViewById(R.id.et_search);

		addUI.addressLayout = (RelativeLayout) activity.findViewById(R.id.il_address_book);
		addUI.addressLayout.setOnClickListener(this);
		getImgView(addUI.addressLayout, 1);

		addUI.smsLayout = (RelativeLayout) activity.findViewById(R.id.il_sms);
		addUI.smsLayout.setOnClickListener(this);
		getImgView(addUI.smsLayout, 2);

		addUI.weixinLayout = (RelativeLayout) activity.findViewById(R.id.il_weixin);
		addUI.weixinLayout.setOnClickListener(this);
		getImgView(addUI.weixinLayout, 3);
		
		addUI.qrCodeLayout = (RelativeLayout) activity.findViewById(R.id.il_qrCode);
		addUI.qrCodeLayout.setOnClickListener(this);
		getImgView(addUI.qrCodeLayout, 4);

		TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		tvTitle.setText("添加客户");
		addUI.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// actionId 0 is IME_NULL, which an Enter key press reports. The search runs only
				// when a KeyEvent is attached, so an IME action that arrives with a null event
				// does nothing.
				if (actionId == 0 || actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (event != null) {
						String phonNo = v.getText().toString().trim();
						// Only the trimmed length is checked: "13800000000" (11 chars) is
						// searched, while "1380000" shows an alert and sends no request.
						if (phonNo.length() != 11) {
							DialogHelper.Alert(activity, "提示", "错误的手机号",
									"确定", null);
						} else {
							SearchCustomerFormService(phonNo);
						}
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}
	
	/**
	 * The progress shown here is dismissed only in the callback, which also clears the search box
	 * whether or not a customer was found.
	 */
	private void SearchCustomerFormService(String phoneNo){
    	workId = UUID.randomUUID().toString();
		activity.showProgress();
		BusinessHelper.getInstance().GetServiceCheckPhone(activity, workId, phoneNo,new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object obj) {
						activity.progress.dismiss();
						addUI.editText.setText("");
			        	MCustomer cus = (MCustomer) obj;
			        	// A null result, or a null or empty customerId, counts as not found and
			        	// shows an alert instead of navigating.
			        	if(cus != null && cus.customerId != null && !cus.customerId.isEmpty()) {
			        		Intent intent = new Intent(activity,CustomerInfoActivity.class);
			    			intent.putExtra("customerId", cus.customerId);
			    			activity.startActivity(intent);
			        	} else {
			        		DialogHelper.Alert(activity, "提示", "没有找到当前客户",
									"确定", null);
			        	}
			        }
				});
    }


	/**
	 * A tag outside 1 to 4 leaves the row's icon and caption as the layout defines them.
	 */
	private void getImgView(View view, int tag) {
		ImageView iv = (ImageView) view.findViewById(R.id.iv_search_branch);
		TextView tx = (TextView) view.findViewById(R.id.tv_title);
		if (tag == 1) {
			iv.setImageResource(R.drawable.phoneblue);
			tx.setText("从通讯录添加");
		} else if (tag == 2) {
			iv.setImageResource(R.drawable.sms);
			tx.setText("批量短信邀请");
		} else if (tag == 3) {
			iv.setImageResource(R.drawable.wechat);
			tx.setText("批量微信邀请");
		} else if (tag == 4) {
			iv.setImageResource(R.drawable.qrcode);
			tx.setText("扫一扫");
		}
	}

	@Override
	public void onClick(View v) {
		// Contacts and SMS rows read a flag from the "share" preferences that defaults to true.
		// Both branches open the same screen; only the first visit also stores false.
		if (v.getId() == R.id.il_address_book) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					"share", Context.MODE_PRIVATE);
			boolean isFirstRun = sharedPreferences
					.getBoolean("IsReadContacts", true);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (isFirstRun) {
				Intent intent = new Intent(activity, AddFromAddressListActivity.class);
				activity.startActivity(intent);
				editor.putBoolean("IsReadContacts", false);
				editor.commit();
			} else {
				Intent intent = new Intent(activity, AddFromAddressListActivity.class);
				activity.startActivity(intent);
			}
		} else if (v.getId() == R.id.il_sms) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					"share", Context.MODE_PRIVATE);
			boolean isFirstRun = sharedPreferences
					.getBoolean("IsReadSMS", true);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (isFirstRun) {
				Intent intent = new Intent(activity, SMSInviteActivity.class);
				activity.startActivity(intent);
				editor.putBoolean("IsReadSMS", false);
				editor.commit();
			} else {
				Intent intent = new Intent(activity, SMSInviteActivity.class);
				activity.startActivity(intent);
			}

		} else if(v.getId()==R.id.il_weixin) {
			
			Intent intent = new Intent(activity, WXEntryActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("url", ShareStrHelper.C_DOWN_LOAD_URL());
			intent.putExtra("content",ShareStrHelper.smsStr());
			intent.putExtra("isPlanner", false);
			activity.startActivity(intent);
			
		}else if (v.getId() == R.id.iv_left) {
			activity.finish();
		} else if(v.getId() == R.id.tv_search) {
			// The same 11-character rule as the keyboard path, applied when the search text is
			// tapped.
			String phonNo = addUI.editText.getText().toString().trim();
			if (phonNo.length() != 11) {
				DialogHelper.Alert(activity, "提示", "错误的手机号", "确定",null);
			} else {
				SearchCustomerFormService(phonNo);
			}
		}else if (v.getId() == R.id.il_qrCode) {
			Intent intent = new Intent(activity, CaptureActivity.class);
			activity.startActivityForResult(intent, 100);
		}

	}
	
	/**
	 * Each call sends a new random request id and leaves workId and the search box untouched.
	 */
	public void SearchCustomerForQrCode(String qrCodeUrl) {
		activity.showProgress();
		BusinessHelper.getInstance().GetCustomerByQrCodeUrl(activity,UUID.randomUUID().toString(), qrCodeUrl,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object obj) {
						activity.progress.dismiss();
						MCustomer cus = (MCustomer)obj;
						// Stricter than the phone search: a customerId of "0" also counts as a
						// failure, which is reported by a toast rather than a dialog.
						if(cus != null && cus.customerId != null && !cus.customerId.isEmpty() && !cus.customerId.equals("0")) {
							Intent intent = new Intent(activity,CustomerInfoActivity.class);
			    			intent.putExtra("customerId", cus.customerId);
			    			activity.startActivity(intent);
						} else {
							Toast.makeText(activity, "获取客户信息失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Non-static holder whose fields stay null until LoadUiView has run.
	 */
	public class CustomerAddUI {
		public View topView;
		public ImageButton backBt;
		public EditText editText;
		public RelativeLayout addressLayout;
		public RelativeLayout smsLayout;
		public RelativeLayout weixinLayout;
		public RelativeLayout qrCodeLayout;
		public TextView tvSearch;
	}

}
