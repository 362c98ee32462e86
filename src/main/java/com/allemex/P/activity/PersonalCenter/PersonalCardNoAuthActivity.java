/*
 * Shows the signed-in user's card (name, account, speciality, star rating, avatar and QR code)
 * from LoginUserCache and offers ways to share it. The share icon opens a mode picker, and
 * onActivityResult branches on the code it returns. Depending on that code, it opens a customer
 * picker and sends each chosen customer a card chat message, renders the rl_content area to a PNG
 * and passes its path to WXEntryActivity, or opens the SMS composer. When the launching intent
 * carries sendWx=true, the card is captured and forwarded once, after the QR image has loaded and
 * the layout has run.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.FinancialStar;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.customer.SelectCustomerActivity;
import com.allemex.P.activity.productdetail.SelectRecommandModeActivity;
import com.allemex.P.module.helper.ShareStrHelper;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class PersonalCardNoAuthActivity extends BaseActivity {
	/**
	 * Holds the views looked up in LoadUiView; InitData writes into them, so LoadUiView must run
	 * first.
	 */
	public QrcodeUI qrcodeUI;
	private static final int ReqCode_SelectRecommendMode = 100;
	private static final int ReqCode_SelectRecommendCustomer = 101;

	/**
	 * isSendWx is read from the intent only once the QR image has loaded; isDoneSendWx keeps the
	 * automatic WeChat hand-off to one launch, because the layout listener is never removed and
	 * fires on every layout pass.
	 */
	boolean isSendWx = false;
	boolean isDoneSendWx = false;
	/**
	 * Path of the most recent card capture, overwritten by each share.
	 */
	private String url = "";
	/**
	 * Joined with the account and ".png" in getViewShotUrl, so each account has one capture file
	 * that is replaced on every share.
	 */
	private static final String ContentViewImageFile = "PersonalCardNoAuthActivity_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plannernoauthcardpage2);

		LoadUiView();
		InitData();
	}

	private void LoadUiView() {
		qrcodeUI = new QrcodeUI();
		qrcodeUI.titleBar = findViewById(R.id.thetitleBar);
		qrcodeUI.title = (TextView) findViewById(R.id.tv_title);
		qrcodeUI.header = (ImageView) findViewById(R.id.iv_header);
		qrcodeUI.name = (TextView) findViewById(R.id.tv_name);
		qrcodeUI.phone = (TextView) findViewById(R.id.tv_phone);
		qrcodeUI.speciality = (TextView) findViewById(R.id.tv_speciality);
		qrcodeUI.qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		qrcodeUI.fsEvaluation = (FinancialStar) findViewById(R.id.fsEvaluation);

		qrcodeUI.shareImageView = (ImageView) qrcodeUI.titleBar
				.findViewById(R.id.iv_right1);
		qrcodeUI.shareImageView.setImageResource(R.drawable.share);
		qrcodeUI.shareImageView.setVisibility(View.VISIBLE);

		qrcodeUI.shareImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(PersonalCardNoAuthActivity.this,
						SelectRecommandModeActivity.class);
				i.putExtra("number", "5");
				startActivityForResult(i, ReqCode_SelectRecommendMode);
			}
		});

		qrcodeUI.titleBar.findViewById(R.id.iv_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void InitData() {
		// Not cancellable, so it stays up until one of the dismiss calls below runs.
		final ProgressDialog progress = ProgressDialog.show(this, null,
				"正在加载...");
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		MUser user = LoginUserCache.getInstance().userInfo;
		qrcodeUI.title.setText("我的名片");
		qrcodeUI.name.setText(user == null ? "" : user.UserName);
		qrcodeUI.phone.setText(user == null ? "" : user.Account);
		// Commas become slashes, so Special "a,b" shows the prefix plus "a/b"; a null or empty
		// Special shows nothing.
		qrcodeUI.speciality.setText(user == null ? "" : (user.Special != null
				&& !user.Special.isEmpty() ? "专长："
				+ user.Special.replace(",", "/") : ""));

		if (user != null) {
			qrcodeUI.fsEvaluation.setStarLeval((double) user.StarLevel);

			ImageManager.from(this).displayImage(qrcodeUI.header, user.ImageUrl,
					R.drawable.headmale1);
		}

		// Without a QR URL nothing can trigger the capture, so the dialog is dismissed at once.
		if (user != null && user.QrCodeServiceUrl != null
				&& !user.QrCodeServiceUrl.isEmpty()) {
			ImageManager.from(this).displayImage(qrcodeUI.qrcode,
					user.QrCodeServiceUrl, 0, new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object result) {
							isSendWx = getIntent().getBooleanExtra("sendWx",
									false);

							final View contentView = findViewById(R.id.rl_content);
							final ViewTreeObserver vto = contentView
									.getViewTreeObserver();
							// Capturing waits for a layout pass so that rl_content has its final,
							// non-zero size when it is drawn into a bitmap.
							vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (isSendWx && !isDoneSendWx) {
										isDoneSendWx = true;
										url = getViewShotUrl();
										Intent wxEntryIntent = new Intent(
												PersonalCardNoAuthActivity.this,
												WXEntryActivity.class);
										wxEntryIntent.putExtra("type", 3);
										wxEntryIntent.putExtra("url", url);
										startActivity(wxEntryIntent);
										progress.dismiss();
									} else {
										progress.dismiss();
									}
								}
							});
						}
					});
		} else {
			progress.dismiss();
		}
	}

	private void sendCardToWX(String url) {
		Intent wxEntryIntent = new Intent(this, WXEntryActivity.class);
		wxEntryIntent.putExtra("type", 3);
		wxEntryIntent.putExtra("url", url);
		startActivity(wxEntryIntent);
	}

	/**
	 * Set by takeScreenShot to the fixed file it writes.
	 */
	private String mycardshotPath; // 截图路径

	/**
	 * 程序截屏,这里传入当前的Activity
	 * */
	public String takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// 设置是否可以进行绘图缓存
		view.setDrawingCacheEnabled(true);
		// 如果绘图缓存无法，强制构建绘图缓存
		view.buildDrawingCache();
		// 返回这个缓存视图
		Bitmap screenBitmap = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// 状态栏高度
		int statusBarHeight = frame.top;

		// The crop starts below the status bar and the title bar. For example, a 50 px status bar,
		// a 100 px title bar and a 1920 px display keep rows 150 to 1919, a height of 1770.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// 去掉状态栏和标题栏
		Bitmap bmp = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight
				+ qrcodeUI.titleBar.getHeight(), width, height - statusBarHeight
				- qrcodeUI.titleBar.getHeight());
		// 释放资源
		view.destroyDrawingCache();

		mycardshotPath = "/sdcard/screen_mycard.png";
		// 保存到本地
		savePic(bmp, mycardshotPath);

		return mycardshotPath;
	}

	/**
	 * 写图片文件到SD卡
	 */
	public void savePic(Bitmap bmpFinal, String strFileName) {
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);

			if (null != fos) {
				// PNG is lossless, so Android ignores the quality value of 90 here.
				bmpFinal.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			// Failures are only recorded; callers still receive the path they passed in.
			FoundationalTools.markException(e);

		} catch (IOException e) {
			FoundationalTools.markException(e);
		}
	}

	private String getViewShotUrl() {
		// Dereferences userInfo, so a user must be cached. An account "abc" gives
		// "PersonalCardNoAuthActivity_abc.png" under the SD path.
		final String fileName = ContentViewImageFile
				+ LoginUserCache.getInstance().userInfo.Account + ".png";
		final String picPath = FileUtils.getSDPath() + fileName;
		Bitmap bitmap = getContentViewBitmap(picPath);
		// Only the file written by getContentViewBitmap is used afterwards, so the in-memory
		// bitmap is freed right away.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return picPath;
	}

	private Bitmap getContentViewBitmap(final String picPath) {
		final View contentView = findViewById(R.id.rl_content);
		contentView.setDrawingCacheEnabled(true);
		contentView.buildDrawingCache();
		// Draws the view into a fresh bitmap instead of reading the drawing cache enabled just
		// above.
		final Bitmap bitmap = loadBitmapFromView(contentView);
		final File picCapture = new File(picPath);

		final int qulity = 80;
		// Written at quality 80 by BitmapHelper, to the same path that getViewShotUrl returns.
		BitmapHelper.compressBmpToFile(bitmap, picCapture, qulity);
		contentView.setDrawingCacheEnabled(false);
		return bitmap;
	}

	public static Bitmap loadBitmapFromView(View v) {
		if (v == null) {
			return null;
		}
		Bitmap screenshot;
		// The bitmap matches the view's laid-out size at 4 bytes per pixel, so a 1080×1500 view
		// takes about 6.5 MB until it is recycled.
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screenshot);
		v.draw(c);
		return screenshot;
	}

	@Override
	protected void onActivityCreate() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ReqCode_SelectRecommendMode) {
			// A result code of 0 (RESULT_CANCELED) does nothing.
			if (resultCode != 0) {
				// The picker returns 101 to ask for customer selection. The customer picker is
				// opened with an empty preselection and IsGoBack=true, and its answer comes back
				// under ReqCode_SelectRecommendCustomer.
				if (resultCode == ReqCode_SelectRecommendCustomer) {
					ArrayList<String> customerIds = new ArrayList<String>();
					Intent iSelectCustomers = new Intent(this,
							SelectCustomerActivity.class);
					iSelectCustomers.putExtra("IsGoBack", true);
					iSelectCustomers.putStringArrayListExtra("customerIds",
							customerIds);
					startActivityForResult(iSelectCustomers,
							ReqCode_SelectRecommendCustomer);
				} else if (resultCode == 102) {
					url = getViewShotUrl();

					Intent wxEntryIntent = new Intent(this,
							WXEntryActivity.class);
					wxEntryIntent.putExtra("type", 3);
					wxEntryIntent.putExtra("url", url);
					startActivity(wxEntryIntent);
				} else if (resultCode == 103) {
					url = getViewShotUrl();

					Intent wxEntryIntent = new Intent(this,
							WXEntryActivity.class);
					wxEntryIntent.putExtra("type", 4);
					wxEntryIntent.putExtra("url", url);
					wxEntryIntent.putExtra("isShareToFriendCircle", true);
					startActivity(wxEntryIntent);
				} else if (resultCode == 100) {
					String selfUid = LoginUserCache.getInstance().userInfo.uid;
					String tel = LoginUserCache.getInstance().userInfo.Account;
					String url = URLMacro.KJPCServerURL
							+ URLMacro.C_DOWN_LOAD_ADDR;
					url = String.format(url);
					url += selfUid;
					UUID mUUID = UUID.randomUUID();
					String id = mUUID.toString();
					BusinessHelper.getInstance().SaveSendSMSPhoneTOFile(this,
							id, "", null);
					Uri smsToUri = Uri.parse("smsto:");
					
					LogManager.getInstance().saveLogToFile("SMS");
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					
					intent.putExtra("sms_body", ShareStrHelper.smsStr());

					startActivity(intent);
				}
			}
			// Keeps the mode picker's results from falling into the customer branch below.
			return;
		} else if (requestCode == ReqCode_SelectRecommendCustomer) {
			if (data != null) {
				ArrayList<String> customerIds = data
						.getStringArrayListExtra("customerIds");
				if (customerIds != null) {
					if (customerIds != null && customerIds.size() > 0) {

						// Sends one message per selected customer. The toast shows once the loop
						// has queued them and does not wait for any result from sendMsg.
						for (String customerId : customerIds) {
							sendCardMessage(customerId);
						}
						Toast.makeText(PersonalCardNoAuthActivity.this, "发送成功！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PersonalCardNoAuthActivity.this,
								"您没有选择客户哦！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Builds a card message whose content is the sender's uid, addressed to one customer, with
	 * status 0 and the current time in milliseconds, and passes it to BusinessHelper.sendMsg.
	 * mediaType is 9 when QualficationStr is non-empty and 8 otherwise.
	 */
	private void sendCardMessage(String customerId) {
		final MUser userinfo = LoginUserCache.getInstance().userInfo;

		final ChatMessage msg = new ChatMessage();
		msg.isMyCard = true;
		msg.content = userinfo.uid;
		UUID mUUID = UUID.randomUUID();
		String id = mUUID.toString();
		msg.MessageId = id;
		if (userinfo.QualficationStr != null
				&& !userinfo.QualficationStr.isEmpty()) {
            msg.mediaType = 9;
        }else{
            msg.mediaType = 8;
        }

		msg.receiverId = customerId;
		msg.senderId = LoginUserCache.getInstance().userInfo.uid;
		msg.status = 0;// 发送的时候状态改为0
		msg.time = (new Date()).getTime();
		BusinessHelper.getInstance().sendMsg(PersonalCardNoAuthActivity.this,
				"", msg, null);
	}

	/**
	 * Plain holder for the card page's views, filled once in LoadUiView and read by the other
	 * methods.
	 */
	public class QrcodeUI {
		public View titleBar;
		public TextView title;
		public ImageView shareImageView;
		public ImageView header;
		public TextView name;
		public TextView phone;
		public TextView speciality;
		public ImageView qrcode;
		public FinancialStar fsEvaluation = null;
	}
}
