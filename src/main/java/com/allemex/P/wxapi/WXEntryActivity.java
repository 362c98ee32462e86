/*
 * Receives share and login requests from other screens through its launching intent, turns them
 * into WeChat SDK messages, and relays the SDK's reply into a web page. onCreate builds the api,
 * then initData reads the extras and either sends an auth request or, after an optional image
 * download, calls intenView, which picks a message layout by the "type" extra, sends it and
 * finishes. onResp later maps the SDK error code into a JSON object and calls the JavaScript
 * function named in LoginUserCache, clearing the caller, type and web view fields it shares with
 * the page that started the share.
 */
package com.allemex.P.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.allemex.P.Base.BaseApplication;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.URLMacro;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Created in onCreate before initData runs, because intenView, reachable synchronously from
	 * initData, sends through it.
	 */
	private IWXAPI api;
	/**
	 * Launching intent captured by initData; handleIntent in onCreate and the "WXP" result flag
	 * both use this reference rather than getIntent().
	 */
	private Intent intent;
	/**
	 * Share flags read from the extras by initData; the product fields below are only read from
	 * the extras when isShareProduct is true, otherwise they keep these defaults.
	 */
	private boolean isPlanner = false;
	private boolean isShareProduct = false;
	private String productTitle = "";
	private int ptype = 0;
	private String pCode = "";
	private boolean isShareNews = false; // 分享文章
	private boolean isShareToFriendCircle = false;

	/**
	 * Thumbnail source: a downloaded picture, or a bundled logo when there is no image URL or the
	 * download returns null; onPause recycles it, so intenView checks isRecycled before use.
	 */
	private Bitmap bitmap = null;
	private boolean isPureText = false;// 是否纯文本
	private String newsImagePath = null; // 分享文章时使用的图片路径
	private String bitmapUrl = "";
	/**
	 * SD卡根目录
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FoundationalTools.LogE("IWXAPIEventHandler", "onCreate");

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		initData();
		// initData must run first, since it assigns the intent field passed here.
		boolean res = api.handleIntent(intent, this);
		FoundationalTools.LogE("IWXAPIEventHandler", "onCreatehandleIntent:"
				+ res);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() current, which SendWXFriend and SendWXCircleFriends read for
		// "bitmapUrl"; the intent field itself is not updated here.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FoundationalTools.LogE("IWXAPIEventHandler", "onResume");
	}

	@Override
	protected void onPause() {
		FoundationalTools.LogE("IWXAPIEventHandler", "onPause");
		// Recycling frees the pixel memory; nulling the field makes a later intenView fall back to
		// the logo_c_72 resource.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		FoundationalTools.LogE("IWXAPIEventHandler", "onDestroy");
		super.onDestroy();

	}

	private void initData() {
		intent = getIntent();

		// "type" selects the action: 1088 starts an auth request, 0 finishes at once, and any
		// other value goes to intenView's dispatch.
		final int type = intent.getIntExtra("type", 0);
		if (type == 1088) {
			/** 微信授权登录请求 */
			BaseApplication.getInstance().wxApi.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "";
			// A random state value goes with the auth request, which is sent through
			// BaseApplication's shared wxApi rather than the local api.
			req.state = UUID.randomUUID().toString();
			BaseApplication.getInstance().wxApi.sendReq(req);
		} else {
			String url = intent.getStringExtra("url");
			String mTitle = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");
			newsImagePath = intent.getStringExtra("newsImagePath");
			isPlanner = intent.getBooleanExtra("isPlanner", false);
			isShareProduct = intent.getBooleanExtra("isShareProduct", false);
			isShareNews = intent.getBooleanExtra("isShareNews", false);
			isShareToFriendCircle = intent.getBooleanExtra(
					"isShareToFriendCircle", false);
			bitmapUrl = intent.getStringExtra("bitmapUrl");
			if (isShareProduct) {
				productTitle = intent.getStringExtra("productTitle");
				ptype = intent.getIntExtra("ptype", 0);
				pCode = intent.getStringExtra("pcode");
			}

			if (type == 0) {
				FoundationalTools.LogE("IWXAPIEventHandler", "type = 0");
				finish();
			} else {
				/** 判断要分享的对象是否为空 */
				if (bitmapUrl != null && !bitmapUrl.isEmpty()) {
					String urls = "";
					if (bitmapUrl.startsWith("http://")) {
						urls = bitmapUrl;
					} else {
						urls = URLMacro.KHeadImageURL + bitmapUrl;
					}
					// The result arrives through the callback, so intenView is called from there
					// rather than after this statement.
					BusinessHelper.getInstance().downloadImageOrFile(
							WXEntryActivity.this, UUID.randomUUID().toString(),
							urls, new CallBackFunction() {

								@Override
								public void OnBusinessReturn(Object result) {
									// A null result means no image came back; the logo is used
									// instead and the share still goes ahead.
									if (result != null) {
										Bitmap bmBitmap = (Bitmap) result;
										WXEntryActivity.this.bitmap = bmBitmap;
										isPureText = false;
									} else {
										isPureText = true;
										WXEntryActivity.this.bitmap = BitmapFactory.decodeResource(
												getResources(),
												R.drawable.logo_72);
									}

									intenView(type, url, mTitle, content);

								}
							});

				} else {
					// Without an image URL the share proceeds immediately with the logo.
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo_72);
					isPureText = true;
					intenView(type, url, mTitle, content);
				}

			}
		}

	}

	/**
	 * @param type
	 * @param url
	 * @param mTitle
	 * @param content
	 *            内容
	 */
	public void intenView(int type, String url, String mTitle, String content) {
		// Builds one SendMessageToWX request according to type, sends it with api and finishes the
		// activity in every case; when sendReq returns true the "WXP" extra on the held intent
		// becomes true for timeline scenes and false for chat scenes.
		FoundationalTools.LogE("IWXAPIEventHandler", "type" + type);
		// Covers a bitmap recycled by onPause or never loaded.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo_c_72);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		if (type == 1) {
			LogManager.getInstance().saveLogToFile("WXFriend");
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg;
			Bitmap thumb = null;
			// Planner shares take the thumbnail from FileUtils.getSDPath() + newsImagePath, scaled
			// by getCompressionImage2 to 100 by 100; a missing file or null result falls back to
			// logo_72.
			if (isPlanner) {
				/** 理财师 */
				webpage.webpageUrl = url;
				// The incoming mTitle is replaced by a fixed title in both branches.
				mTitle = "理财联盟";
				if (newsImagePath != null && !newsImagePath.isEmpty()) {
					File file = new File(FileUtils.getSDPath() + newsImagePath);
					if (file.exists() && file.isFile()) {
						Bitmap bmp = BitmapHelper.ReadBitmap(file);
						thumb = BitmapHelper.getCompressionImage2(file.getAbsolutePath(), 100, 100);
						bmp.recycle();
					}
				}

				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo_72);
				}

			} else {
				/** 理财产品 */
				webpage.webpageUrl = url;
				mTitle = "理财联盟";
				thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_c_72);
			}
			msg = new WXMediaMessage(webpage);
			msg.title = mTitle;
			msg.description = content;
			msg.thumbData = BitmapHelper.bmpToByteArray(thumb, true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			if (api.sendReq(req))
				intent.putExtra("WXP", false);
		} else if (type == 2) {
			/** 分享到朋友圈 */
			LogManager.getInstance().saveLogToFile("WXCircleFriends");
			WXWebpageObject webpage = new WXWebpageObject();
			// Both branches set the same URL.
			if (isPlanner) {
				webpage.webpageUrl = url;
			} else {
				webpage.webpageUrl = url;
			}
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "理财联盟";
			// With content present: news shares use content as title, app shares without a product
			// use a fixed recommendation with url appended, product shares to the timeline use
			// content, and anything else keeps the default title. With no content only the
			// description changes, to a fixed text.
			if (content != null && !content.isEmpty()) {
				msg.description = content;
				if (isShareNews) {
					msg.title = content;
				} else if (isShareToFriendCircle && !isShareProduct) {
					/** 分享app */
					msg.title = "我推荐一个新App理财联盟,能“听”好产品，能“问”理财师"
							+ ",设计很酷也很实用,您快下载试试吧" + url;
				} else if (isShareProduct && isShareToFriendCircle) {
					msg.title = content;
				}
			} else {
				msg.description = "搭建理财师与客户之间的沟通桥梁，传递更好理财产品信息、提供专属服务，让沟通更顺畅、更效率！推荐您使用！";
			}
			Bitmap thumb = null;
			// Same thumbnail lookup as the planner branch of type 1, applied to every webpage
			// share of this type.
			if (newsImagePath != null && !newsImagePath.isEmpty()) {
				File file = new File(FileUtils.getSDPath() + newsImagePath);
				if (file.exists() && file.isFile()) {
					Bitmap bmp = BitmapHelper.ReadBitmap(file);
					thumb  = BitmapHelper.getCompressionImage2(file.getAbsolutePath(), 100, 100);
					bmp.recycle();
				}
			}

			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_72);
			}
			msg.thumbData = BitmapHelper.bmpToByteArray(thumb, true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			if (api.sendReq(req))
				intent.putExtra("WXP", true);
		} else if (type == 3) {
			/** 图片分享 */
			LogManager.getInstance().saveLogToFile("WXFriend");
			WXImageObject imgObj = new WXImageObject();
			// Here url holds a local file path; the full bitmap is decoded only to make a 150 by
			// 150 thumbnail and is recycled right after scaling.
			imgObj.setImagePath(url);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			Bitmap bmp = BitmapFactory.decodeFile(url);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.thumbData = BitmapHelper.bmpToByteArray(thumbBmp, true);

			req.transaction = buildTransaction("img");
			req.message = msg;
			if (api.sendReq(req))
				intent.putExtra("WXP", false);
		} else if (type == 4) {
			/** 图片分享-朋友圈 */
			LogManager.getInstance().saveLogToFile("WXCircleFriends");
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(url);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			Bitmap bmp = BitmapFactory.decodeFile(url);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.thumbData = BitmapHelper.bmpToByteArray(thumbBmp, true);

			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			if (api.sendReq(req))
				intent.putExtra("WXP", true);
		} else if (type == 5) {
			/** 文字分享-好友 */
			SendWXFriend(url, mTitle, content);

		} else if (type == 6) {
			/** 文字分享-朋友圈 */
			SendWXCircleFriends(url, content);

		} else if (type == 7) {
			/** 分享给朋友 */
			LogManager.getInstance().saveLogToFile("WXFriend");
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg;
			webpage.webpageUrl = url;
			// Contest shares use a fixed title and the sharetips drawable as thumbnail regardless
			// of the extras.
			mTitle = "大学生精英理财师大赛";

			msg = new WXMediaMessage(webpage);
			msg.title = mTitle;
			msg.description = content;
			msg.thumbData = BitmapHelper.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
					R.drawable.sharetips), true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			if (api.sendReq(req))
				intent.putExtra("WXP", false);
		} else if (type == 8) {
			/** 分享到朋友圈 */
			LogManager.getInstance().saveLogToFile("WXCircleFriends");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "大学生精英理财师大赛";
			msg.description = content;
			msg.thumbData = BitmapHelper.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
					R.drawable.sharetips), true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			if (api.sendReq(req))
				intent.putExtra("WXP", true);
		} else {
			// Unknown types send nothing.
			finish();
		}
		// Runs after every branch, so the activity closes as soon as the request has been handed
		// to the SDK.
		finish();
	}

	/**
	 * Sends to the timeline either a webpage with content as title and description and the bitmap
	 * field compressed by compressWXImage, or plain text when the "bitmapUrl" extra is empty.
	 */
	private void SendWXCircleFriends(String url, String content) {
		LogManager.getInstance().saveLogToFile("WXCircleFriends");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		String imageUrl = getIntent().getStringExtra("bitmapUrl");
		if (imageUrl != null && !imageUrl.isEmpty()) {
			/** 图文分享 */
			FoundationalTools.LogE("IWXAPIEventHandler", "imageUrl");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = content;
			msg.description = content;
			msg.thumbData = BitmapHelper.compressWXImage(bitmap, true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			/** 文字分享 */
			FoundationalTools.LogE("IWXAPIEventHandler", "textshare");
			WXTextObject textPage = new WXTextObject();
			// Content and url are joined with no separator: "Read this " and "/a" give "Read this
			// /a".
			textPage.text = content + url;
			WXMediaMessage msg = new WXMediaMessage(textPage);
			msg.description = content + url;
			req.transaction = buildTransaction("textshare");
			req.message = msg;
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		if (api.sendReq(req)) {
			intent.putExtra("WXP", true);
		}

	}

	/**
	 * Same choice as SendWXCircleFriends but for the chat scene; the text case still sets the
	 * title from mTitle, and a successful send stores false under "WXP".
	 */
	private void SendWXFriend(String url, String mTitle, String content) {
		LogManager.getInstance().saveLogToFile("WXFriend");
		String imageUrl = getIntent().getStringExtra("bitmapUrl");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		if (imageUrl != null && !imageUrl.isEmpty()) {
			/** 图文分享 */
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			webpage.webpageUrl = url;
			msg.title = mTitle;
			msg.description = content;
			msg.thumbData = BitmapHelper.compressWXImage(bitmap, true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			/** 文字分享 */
			WXTextObject textPage = new WXTextObject();
			textPage.text = content + url;
			WXMediaMessage msg = new WXMediaMessage(textPage);
			msg.title = mTitle;
			msg.description = content + url;
			req.transaction = buildTransaction("textshare");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		if (api.sendReq(req)) {
			intent.putExtra("WXP", false);
		}

	}

	/**
	 * Transaction ids are the prefix followed by the current millisecond count, so "img" at 1234
	 * ms gives "img1234"; a null prefix yields the bare number, and calls in the same millisecond
	 * get equal ids.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		FoundationalTools.LogE("IWXAPIEventHandler", "requestCode"
				+ requestCode + "/" + "resultCode" + resultCode);
		// Request code 257 sends an app-extend message with fixed title, description and extension
		// text to the chat scene, then finishes; other codes are ignored.
		switch (requestCode) {
		case 257:
			WXAppExtendObject appdata = new WXAppExtendObject();
			appdata.filePath = "";
			appdata.extInfo = "this is ext info";

			WXMediaMessage msg = new WXMediaMessage();
			msg.title = "this is title";
			msg.description = "this is description";
			msg.mediaObject = appdata;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("appdata");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;

			api.sendReq(req);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 微信发送请求到第三方应用时，会回调到该方法
	 */
	@Override
	public void onReq(BaseReq req) {

		// 从微信客户端回到第三方应用
		finish();
	}

	/**
	 * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	 */
	@Override
	public void onResp(BaseResp resp) {
		FoundationalTools.LogE("IWXAPIEventHandler", "onResp:"
				+ resp.errCode);
		try {
			JSONObject obj_response = new JSONObject();
			// Only codes -5 through 0 are mapped, each negative code n becoming 40000 - n (so -2
			// gives 40002); any other code leaves "errcode" out of the object.
			switch (resp.errCode) {
			case -5:
				obj_response.put("errcode", 40005);
				break;
			case -4:
				obj_response.put("errcode", 40004);
				break;
			case -3:
				obj_response.put("errcode", 40003);
				break;
			case -2:
				obj_response.put("errcode", 40002);
				break;
			case -1:
				obj_response.put("errcode", 40001);
				break;
			case 0:
				obj_response.put("errcode", 0);
				break;
			}
			
			obj_response.put("handle", "wvSetShareVisibility");
			obj_response.put("type", LoginUserCache.getInstance().wvShareType);

			// The callback runs only when wvShareCaller is a non-empty name other than "undefined"
			// in any letter case; otherwise the three shared fields are left as they are and only
			// a log line is written.
			if (LoginUserCache.getInstance().wvShareCaller != null
					&& !LoginUserCache.getInstance().wvShareCaller.equals("")
					&& !LoginUserCache.getInstance().wvShareCaller
							.toLowerCase(Locale.CHINA).equals("undefined")) {
				if (LoginUserCache.getInstance().wvShaerWeb != null) {
					try {
						// Posted to the web view so loadUrl runs on its thread; for a caller named
						// cb it evaluates "javascript:cb(" + the JSON + ");", and the shared
						// fields are cleared only after that call, inside the runnable.
						LoginUserCache.getInstance().wvShaerWeb
								.post(new Runnable() {
									@Override
									public void run() {
										FoundationalTools.LogE(
												"IWXAPIEventHandler",
												"wvShareCaller----");
										LoginUserCache
												.getInstance()
												.wvShaerWeb
												.loadUrl("javascript:"
														+ LoginUserCache
																.getInstance().wvShareCaller
														+ "("
														+ obj_response
																.toString()
														+ ");");
										LoginUserCache.getInstance().wvShareCaller = null;
										LoginUserCache.getInstance().wvShareType = null;
										LoginUserCache.getInstance().wvShaerWeb = null;
									}
								});
					} catch (Exception e) {
					}
				} else {
					// With no web view to call, the shared state is cleared so a later response
					// does not pick up this caller.
					LoginUserCache.getInstance().wvShareCaller = null;
					LoginUserCache.getInstance().wvShareType = null;
					LoginUserCache.getInstance().wvShaerWeb = null;
				}
			} else {
				FoundationalTools.LogE("IWXAPIEventHandler",
						"wvShareCaller=null");
			}
			// Every handled path finishes; JSON failures are caught below, reported through
			// markException, and also finish.
			finish();
		} catch (Exception e) {
			FoundationalTools.markException(e);
			FoundationalTools.LogE("IWXAPIEventHandler",
					"onResp:" + resp.errCode);
			finish();
		}
	}
}
