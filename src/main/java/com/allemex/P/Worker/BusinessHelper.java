package com.allemex.P.Worker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import com.android.volley.Request;
import com.allemex.P.AppStart;
import com.allemex.P.Base.NavigationManager;
import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.DictionaryCache;
import com.allemex.P.Cache.FundCompanyCache;
import com.allemex.P.Cache.ImageCache;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.R;
import com.allemex.P.Service.ServiceManager;
import com.allemex.P.chat.XmppConnection;
import com.allemex.P.timer.TimerHelper;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.ws.DataBaseService;
import com.allemex.P.ws.FinancialDatabaseManager;
import com.allemex.P.ws.Volley.VolleyHelper;
import com.allemex.P.ws.WebServiceHelper;
import com.allemex.P.ws.WebServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHelper {

	/**
	 * The instance is created eagerly when the class loads, and getInstance only returns it.
	 */
	private static BusinessHelper helper = new BusinessHelper();
	private WebServiceHelper serviceHelper = new WebServiceHelper();

	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private static final int NOTIFY_ME_ID = 1337;

	private Context notificationContext = null;

	public int countCustomer = 0;

	public boolean IsLoading = false;

	private boolean isInitLoading = false;

	private boolean IsSetServiceUrl = false;

	private Thread checkLoginThread;

	private String plannerId;

	public boolean IS = true;

	public boolean IV = true;

	private Thread xmppThread;

	// 每10秒尝试登录一次XMPP，直到isXMPPThreadOpen为false
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Login is retried every 10 seconds for as long as isXMPPThreadOpen stays true,
			// whether or not it succeeded. StopWork does not end this loop.
			while (isXMPPThreadOpen) {
				XmppConnection.getInstance().login(
						LoginUserCache.getInstance().userInfo.uid,
						"XMPP_PASSWORD_PLACEHOLDER",
						LoginUserCache.getInstance().ResourceID);
				try {
					Thread.sleep(10000L);
				} catch (Exception e) {
					FoundationalTools.markException(e);
				}
			}
		}
	};

	private boolean isXMPPThreadOpen = true;

	boolean isLoginOK = false;

	public void QuitWork() {
		isInitLoading = false;
		ChatCache.getInstance().ClearMapData();
		CustomerCache.getInstance().ClearMapData();
		InterestCache.getInstance().ClearMapData();
		// This is replaced by an empty MUser, not null. The null checks in PlayTipMedia and
		// sendMessageReal then pass, and its defaults are read. IsLoading is not reset here, so a
		// later startWork returns false.
		LoginUserCache.getInstance().userInfo = new MUser();
		MyProductCache.getInstance().ClearMapData();
		RedPointCache.getInstance().ClearMapData();
	}

	public static synchronized BusinessHelper getInstance() {
		return helper;
	}

	public void initNotification(Context c) {
		this.notificationContext = c;
		// Must run before sendMessageReal or cancelMessage, which use notificationManager.
		this.notificationManager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void cancelMessage() {
		// Only a notification built in this process is cancelled, but the counter is always reset.
		if (this.notification != null) {
			this.notificationManager.cancel(NOTIFY_ME_ID);
		}
		countCustomer = 0;
	}

	public void PlayTipMedia() {
		MUser user = LoginUserCache.getInstance().userInfo;
		if (user != null) {
			IS = user.IsSound;
			IV = user.IsVibration;
		}

		if (IS) {
			final MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				String sourceDir = FileUtils.getAppFinancialDataPath()
						+ "tipMedia.mp3";
				// The raw resource is copied out once, and later calls play from the file.
				if (!FileUtils.isFileExist(sourceDir)) {
					InputStream stream = CacheManager.AppContext.getResources().openRawResource(R.raw.tipmedia);
					FileUtils.write2SDFromInput(FileUtils.getAppFinancialDataPath() , "tipMedia.mp3", stream);
				}
				mediaPlayer.setDataSource(sourceDir);
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Released on completion. On IOException it is stopped and
								// released below instead.
								mediaPlayer.release();
							}
						});
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				FoundationalTools.markException(e);
			} catch (IOException e) {
				FoundationalTools.markException(e);
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
			}
		}
	}
	
	public void startWorkForService(Context context){
		NavigationManager.getInstance().mainContext = context;
		notificationContext = context;
		this.initNotification(context);
	}

	public void sendMessageReal(String tickerText, String contentTitle,
			String contentText, String msgKey, int flag, String from) {
		int msgNo = countCustomer;
		// A count of 0 is still shown as 1.
		if (msgNo == 0)
			msgNo = 1;
		Intent notificationIntent = null;
		// Before the main menu activity exists, the tap goes through AppStart; both paths carry
		// the same extras.
		if (MainLeftMenuActivity.instance == null) {
			notificationIntent = new Intent(
					this.notificationContext, AppStart.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.putExtra("Message", msgKey);
			notificationIntent.putExtra("notifyIndex", "");
			notificationIntent.putExtra("fromNotifationKey",
					msgKey);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("flag", flag);
			notificationIntent.putExtra("from", from);
		} else {
			notificationIntent = new Intent(
					this.notificationContext,
					MainLeftMenuActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.putExtra("Message",
					msgKey);
			notificationIntent.putExtra("notifyIndex", "");
			notificationIntent.putExtra("fromNotifationKey", msgKey);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("flag", flag);
			notificationIntent.putExtra("from", from);
		}

		// The request code is constant and FLAG_UPDATE_CURRENT is used, so each new notification
		// replaces the extras of the previous pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(
				this.notificationContext, R.drawable.logo, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT); // 产生一个PendingIntent
		this.notification = new Notification(
				R.drawable.logo_72, // 设置statusbar显示的icon
				tickerText, // 设置statusbar显示的文字信息
				System.currentTimeMillis()); // 设置statusbar显示的时间
		this.notification.icon = R.drawable.logo_72; // 设置statusBar显示的icon
		this.notification.largeIcon = BitmapHelper.ReadBitmap(
				this.notificationContext.getResources(), R.drawable.logo); // 设置notification中显示的LargeIcon
		this.notification.number = msgNo; // 设置notification中显示的数字
		this.notification.setLatestEventInfo(this.notificationContext, // 设置notification中显示的各项内容
				contentTitle, // 内容第一行(标题)
				contentText, // 内容第二行（内容）
				contentIntent);

		final MUser user = LoginUserCache.getInstance()
				.userInfo;
		// With no user, the last IS/IV values are kept.
		if (user != null) {
			IS = user.IsSound;
			IV = user.IsVibration;
		}

		if(!IS && !IV){//如果都不为真
			this.notification.sound = null;
			this.notification.vibrate = null;
		}else if(IS && IV){
			// The pattern starts immediately, vibrates 100 ms, pauses 200 ms, then vibrates 300
			// ms.
			final long vibrate[] = { 0, 100, 200, 300 };
			this.notification.defaults |= Notification.DEFAULT_ALL;
			this.notification.sound = Uri.withAppendedPath(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
			this.notification.vibrate = vibrate;
		}else if(IS){
			this.notification.defaults |= Notification.DEFAULT_SOUND;
			this.notification.sound = Uri.withAppendedPath(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6"); // 设置notification中显示的sound
			this.notification.vibrate = null;
		}else if(IV){
			this.notification.defaults |= Notification.DEFAULT_VIBRATE; // 设置notification中显示的vibrate
			final long vibrate[] = { 0, 100, 200, 300 };
			this.notification.sound = null;
			this.notification.vibrate = vibrate;
		}

		this.notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置Notification的旗标（CLick后，消失）
		// A fixed id means each message replaces the previous notification rather than adding a
		// new one.
		this.notificationManager.notify(NOTIFY_ME_ID, this.notification);
	}

	public void startWork(Context context, CallBackFunction callBackFunction) {
		if (this.IsLoading == false) {
			try {
				NavigationManager.getInstance().mainContext = context;
				this.notificationContext = context;

				// 初始化Notification的管理服务
				this.initNotification(context);
				
				NetWorkManager.getInstance().StartWork();

				BusinessWorkManager.getInstance().StartWork();

				BusinessWorkManager.getLocalWorksInstance().StartWork();

				BusinessWorkManager.getWsInstance().StartWork();
				
				WebServiceManager.Instance.StartWorking();
				
				FinancialDatabaseManager.getInstance().StartWorking();
				
				WebServiceManager.Instance.StartWorking();

				TimerHelper.getInstance().StartWorking();

				ServiceManager.getInstance().InitService(context);

				// 检查数据库文件是否存在，存在即不copy；
				String databaseName = "userdatabase";
				// userdatabase is copied only when missing and is never overwritten.
				if (DataBaseService.CheckDataBase(databaseName) == true) {
					// 如果存在
				} else {
					DataBaseService.WriteToOrgInfo(context, databaseName);
				}
				
				String dataBaseName1 = "financialdata";
				if (DataBaseService.CheckDataBase(dataBaseName1) == true) {
					if(this.checkNeedUpdateRawData(context)){
						// The version file is written before the database copy. Its boolean result
						// is ignored here.
						this.writeCurrVersionToFile(context);
						DataBaseService.WriteToOrgInfo(context, dataBaseName1);
					}
				} else {
					DataBaseService.WriteToOrgInfo(context, dataBaseName1);
				}

				// These caches load after the database files are in place, so they read the copied
				// data.
				BankCache.getInstance().InitData();

				CityCache.getInstance().InitData();

				FundCompanyCache.getInstance().InitData();

				DictionaryCache.getInstance().InitData();

				// The version check gets a fresh random work id, and its result is ignored.
				this.CheckProgramVersion(null, UUID.randomUUID().toString(),
						new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object obj) {
							}
						});

				// Set only when every step above succeeded; after an exception the next call
				// retries the whole start-up.
				this.IsLoading = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (callBackFunction != null) {
					// The caller gets true whenever start-up was attempted, including when it
					// threw; false means it had already completed.
					callBackFunction.OnBusinessReturn(true);
				}
			}
		} else {
			if (callBackFunction != null) {
				callBackFunction.OnBusinessReturn(false);
			}
		}
	}

	/**
	 * 检查最新的基础数据包是否大于当前app的最新数据文件的版本
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkNeedUpdateRawData(Context context) {

		String currAppDataVer = this.getCurrentPackageDataVersion(context);

		if (currAppDataVer.equals("0.0.0.0")) {
			return true;
		}
		// Versions are compared as strings, character by character, not numerically. A stored
		// "2.5.1.29666" gives 0, so nothing is recopied; an empty ver.inf gives 11 (the length
		// difference), so the copy runs.
		final String resourceDataVer = "2.5.1.29666";
		// resourceDataVer > currAppDataVer 说明 资源版本更新。
		// resourceDataVer == currAppDataVer 说明 资源版本相同 。

		return resourceDataVer.compareTo(currAppDataVer) > 0 ;
	}

	/**
	 * 写当前的资源数据版本到file file标准为 "ver.inf"
	 * 
	 * @param context
	 * @return
	 */
	private boolean writeCurrVersionToFile(Context context) {
		String currDataVer = "2.5.1.29666";
		String fileName = "ver.inf";
		boolean writeSuccuess = false;

		FileOutputStream fOut = null;

		try {
			File fileDir = context.getFilesDir();
			// The path is built the same way in getCurrentPackageDataVersion; both must change
			// together or the stored version is never found again.
			File verinfFile = new File(fileDir.getAbsolutePath()
					+ fileName);
			if (!verinfFile.exists() || !verinfFile.isFile()) {
				// 文件不存在，先创建
				boolean fileCreateResule = verinfFile.createNewFile();
				FoundationalTools.LogE("fileCreateResule",
						fileCreateResule + "");
				if (!fileCreateResule) {
					writeSuccuess = false;
					return writeSuccuess;
				}
			}
			// Opened with append false, so the file holds only the latest version string.
			fOut = new FileOutputStream(verinfFile, false);

			fOut.write(currDataVer.getBytes());
			fOut.flush();
			writeSuccuess = true;
		} catch (Exception ex) {
			writeSuccuess = false;
		} finally {
			if(fOut != null){
				try {
					fOut.close();
				} catch (IOException e) {

				}
			}
		}

		return writeSuccuess;
	}

	/**
	 * 获取当前app的资源数据版本 如果没有，即为"0.0.0.0"
	 * 
	 * @param context
	 * @return
	 */
	private String getCurrentPackageDataVersion(Context context) {
		String defaultVer = "0.0.0.0";

		InputStream fIn = null;

		try {
			String fileName = "ver.inf";
			File fileDir = context.getFilesDir();
			// Must match the path built in writeCurrVersionToFile.
			File verinfFile = new File(fileDir.getAbsolutePath()
					+ fileName);

			if (verinfFile.exists() && verinfFile.isFile()) {
				fIn = new FileInputStream(verinfFile);

				int byteReaded = -1;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				while ((byteReaded = fIn.read()) != -1) {
					baos.write(byteReaded);
				}

				return new String(baos.toString());
			} else {
				return defaultVer;
			}

		} catch (Exception ex) {
			return defaultVer;
		}finally{
			if(fIn != null){
				try {
					fIn.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 获取 性质 规模 投资偏好等基础数据
	 * 
	 * @param activity
	 * @param callback
	 */
	public void GetBaseDataInfo(final Activity activity,
			final CallBackFunction callback) {

		final JSONObject jsonBody = new JSONObject();
		VolleyHelper.getInstance().VolleyMethodRequestToJson(
				Request.Method.POST,
				WebServiceType.WebServiceType_DownloadFundProductBaseInfo,
				jsonBody, new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object obj) {
						try {
							final JSONObject jsonObj = (JSONObject) obj;
							if (jsonObj != null) {
								DictionaryCache.getInstance().UpdateDictionary(
										jsonObj);
							}

						} catch (Exception ex) {
							FoundationalTools.markException(ex);
						}
						// The callback always receives the current BaseData, including when the
						// response is null or the update threw.
						if (callback != null)
							callback.OnBusinessReturn(DictionaryCache
									.getInstance().BaseData);

					}
				});
	}

	/**
	 * 关闭XMPP连接
	 */
	public void StopWork() {
		XmppConnection.getInstance().closeConnection();
	}

	/**
	 * Does nothing, and the callback is never called.
	 */
	public void UpdateProductsFormService(final Activity activity,
			String workId, final CallBackFunction callBack) {
	}

	public void UpdateFundsFormService(final Activity activity,
			String workId, final CallBackFunction callBack) {
		// Always reports false, and callBack must not be null.
		callBack.OnBusinessReturn(false);
	}

	/**
	 * Does nothing, and the callback is never called.
	 */
	public void UpdateTrustPEFormService(final Activity activity,
			String workId, final CallBackFunction callBack) {
	}

	/**
	 * 下载头像要用到的 本地读取
	 * 
	 * @param imgUrl
	 * @return
	 */
	public Bitmap downLoadLocalImage(String imgUrl) {
		Bitmap result = null;
		try {
			// Only local sources are checked, with no network fetch. The result is null when the
			// bitmap is neither cached nor on disk.
			if (imgUrl != "--" && imgUrl != null && !imgUrl.equals("")) {
				final String[] splitStr = imgUrl.split("/");
				if (splitStr != null && splitStr.length != 0) {
					// Only the last path segment is used, so URLs ending in the same file name
					// share one file and one cache entry.
					final String imgName = splitStr[splitStr.length - 1];
					final String imageStorePath = FileUtils.getSDPath()
							+ imgName;

					result = ImageCache.getInstance().GetCachedBitmap(
							imageStorePath);
					// A recycled bitmap in the cache is treated as a miss and is reloaded from
					// disk.
					if (result != null && !result.isRecycled()) {
						return result;
					}

					// 首先判断文件内的文件是否存在
					final boolean isExist = FileUtils
							.isFileExist(imageStorePath);
					if (isExist) {
						// 如果存在,从本地读取文件
						result = FileUtils
								.GetImageByAbsolutePath(imageStorePath);
						ImageCache.getInstance().SetCachedBitmap(
								imageStorePath, result);
						return result;
					}
				}
			}
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}

		return result;
	}

	public void downloadImageOrFile(Activity activity, String workId,
			final String imgUrl, final CallBackFunction callBack) {

		BusinessWorkManager.getInstance().AddWork(activity,
				new Object[] { imgUrl }, new BusinessCallbackFunction() {

					@Override
					public Object OnBusinessReturn(Object obj) {
						Object[] params = (Object[]) obj;
						String apiName = WebServiceType.WebServiceType_DownloadFileByUrl;
						Object object = serviceHelper.callWebService(apiName,
								params);
						return object;
					}
				}, callBack, workId);

	}

	/**
	 * 更新理财师描述
	 * 
	 * @param activity
	 * @param workId
	 * @param conent
	 * @param callback
	 */
	public void UpdatePlannerDescription(Activity activity, String workId,
			final String conent, final CallBackFunction callback) {
		// The local user is updated and saved before the request. The callback gets the local save
		// result, not the server reply.
		LoginUserCache.getInstance().userInfo.Description = conent;
		final boolean isok = LoginUserCache.getInstance().UpdateUser(
				LoginUserCache.getInstance().userInfo);

		final JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("key", "UpdatePlannerDescription");
			jsonObj.put("value", conent);
			jsonObj.put("Id", this.getUserInfo().uid);
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}

		VolleyHelper.getInstance().VolleyMethodRequestToString(
				Request.Method.POST,
				WebServiceType.WebServiceType_UpdatePlannerProperty, jsonObj,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object obj) {

					}
				});

		if (callback != null) {
			callback.OnBusinessReturn(isok);
		}

	}

	/**
	 * 返回浏览理财师的数量
	 * 
	 * @param activity
	 * @param workId
	 * @param callback
	 */
	public void GetBrowsePlannerCount(Activity activity, String workId,
			final CallBackFunction callback) {
		try {
			String pid = this.getUserInfo().uid;
			JSONObject jsObj = new JSONObject();
			jsObj.put("Id", pid);
			VolleyHelper.getInstance().VolleyMethodRequestToString(
					Request.Method.POST,
					WebServiceType.WebServiceType_GetBrowsePlannerCount, jsObj,
					new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object obj) {
							if( callback != null){
								callback.OnBusinessReturn(obj);
							}
						}
					});
		} catch (Exception ex) {
		}
	}

	public void GetBrowsePlannerCount(Activity activity, String workId,
			String pid, final CallBackFunction callback) {
		plannerId = pid;
		try {
			plannerId = pid;
			JSONObject jsObj = new JSONObject();
			jsObj.put("Id", plannerId);
			// A null or empty pid returns null to the callback without sending a request.
			if (plannerId == null || plannerId.isEmpty() || plannerId.equals("")) {
				if (callback != null) {
					callback.OnBusinessReturn(null);
				}
				return;
			}
			VolleyHelper.getInstance().VolleyMethodRequestToString(
					Request.Method.POST,
					WebServiceType.WebServiceType_GetBrowsePlannerCount, jsObj,
					new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object obj) {
							if( callback != null){
								callback.OnBusinessReturn(obj);
							}
						}
					});
		} catch (Exception ex) {
		}
	}

	private MUser getUserInfo() {
		return LoginUserCache.getInstance().userInfo;
	}

	/**
	 * 根据脚标删除一个证书
	 * 
	 * @param activity
	 * @param workId
	 * @param index
	 * @param callBack
	 */
	public void RemoveHonoursImageForIndex(Activity activity, String workId,
			final int index, CallBackFunction callBack) {
		BusinessWorkManager.getInstance().AddWork(activity,
				new Object[] { index }, new BusinessCallbackFunction() {

					@Override
					public Object OnBusinessReturn(Object obj) {
						Object[] paramArray = (Object[]) obj;
						// The index is parsed from its string form, so it reads the same whether
						// the value comes back as an Integer or a Double.
						int scaleIndex = (int) Double.parseDouble(paramArray[0]
								.toString());
						// 从本地中删除URL
						final MUser user = getUserInfo();
						// Honours is a ';'-separated list, and the index counts entries in that
						// list.
						final String[] houArray = user.Honours.split(";");
						final ArrayList<String> arrayList = new ArrayList<String>();
						for (String hour : houArray) {
							arrayList.add(hour);
						}
						arrayList.remove(scaleIndex);
						String scaleStr = getArrayToString(arrayList);
						getUserInfo().Honours = scaleStr;
						// The local copy is saved before the server is told, and the request
						// result is ignored.
						LoginUserCache.getInstance().SaveInfo();
						// 删除网络

						final JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("key", "DeleteCertificateUrl");
							jsonObj.put("value", scaleStr);
							jsonObj.put("Id", getUserInfo().uid);

							VolleyHelper.getInstance()
									.VolleyMethodRequestToString(
											Request.Method.POST,
											WebServiceType.WebServiceType_UpdatePlannerProperty,
											jsonObj,
											new CallBackFunction() {
												@Override
												public void OnBusinessReturn(
														Object obj) {

												}
											});
						} catch (JSONException e) {
							FoundationalTools.markException(e);
						}

						return index;
					}

				}, callBack, workId);

	}

	
}
