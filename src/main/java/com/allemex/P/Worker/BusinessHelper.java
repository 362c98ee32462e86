package com.allemex.P.Worker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import cn.jpush.android.api.JPushInterface;
import com.android.volley.Request;
import com.allemex.P.ActivityStack;
import com.allemex.P.AppStart;
import com.allemex.P.Base.NavigationManager;
import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.DictionaryCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.FundCompanyCache;
import com.allemex.P.Cache.ImageCache;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.Constants;
import com.allemex.P.GlobalLoginInfo;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.InstallUpdate;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.MUserEvaluation;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.R;
import com.allemex.P.Service.ServiceManager;
import com.allemex.P.activity.Register.LoginActivity;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.chat.XmppConnection;
import com.allemex.P.timer.TimerHelper;
import com.allemex.P.ui.view.ViewPagerLayout;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.ws.DataBaseService;
import com.allemex.P.ws.FinancialDatabaseManager;
import com.allemex.P.ws.Volley.VolleyHelper;
import com.allemex.P.ws.WebServiceCallback;
import com.allemex.P.ws.WebServiceHelper;
import com.allemex.P.ws.WebServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务逻辑类
 *
 */
public class BusinessHelper {

	/**
	 * Created eagerly when the class loads, so every getInstance call returns this same object and
	 * all callers share the notification, flag and thread fields below.
	 */
	private static BusinessHelper helper = new BusinessHelper();
	/**
	 * 和服务器交互的帮助类
	 * Resolves uploaded file keys into local file names for images and voice.
	 */
	private WebServiceHelper serviceHelper = new WebServiceHelper();

	/**
	 * Holds the notification built by the latest sendMessageReal call; cancelMessage only uses it
	 * to tell whether anything has been posted in this process before it cancels NOTIFY_ME_ID.
	 */
	private Notification notification = null;
	/**
	 * Set by initNotification; sendMessageReal and cancelMessage call it directly, so startWork or
	 * startWorkForService has to run before either of them.
	 */
	private NotificationManager notificationManager = null;
	/**
	 * Every notification is posted under this one id, so each new one replaces the previous entry
	 * in the status bar instead of stacking; the count of pending events is carried in the
	 * notification number instead.
	 */
	private static final int NOTIFY_ME_ID = 1337;

	/**
	 * Context used to build notification intents, to load the large icon and to show toasts; it is
	 * set by initNotification and again by startWork and startWorkForService.
	 */
	private Context notificationContext = null;

	/**
	 * Counts customer events since the last cancelMessage; each chat or customer handler
	 * increments it before calling sendMessageReal, which shows it as the notification number, and
	 * cancelMessage resets it to 0.
	 */
	public int countCustomer = 0;

	/**
	 * Turns true only after every start-up step in startWork has finished without throwing; while
	 * it is true, further startWork calls skip start-up and report false to their callback.
	 */
	public boolean IsLoading = false;

	/**
	 * Guards initDataAfterLogin so its body runs once per login session; QuitWork clears it.
	 */
	private boolean isInitLoading = false;

	private boolean IsSetServiceUrl = false;

	/**
	 * Holds the polling thread CheckLogin starts; the check callback sets it back to null once the
	 * server answers.
	 */
	private Thread checkLoginThread;// 检测登录线程

	/**
	 * Last planner id passed to the GetBrowsePlannerCount overload that takes an id.
	 */
	private String plannerId;

	/**
	 * Sound flag copied from the logged-in user's IsSound before each notification or tip sound;
	 * it stays true when no user object is present.
	 */
	public boolean IS = true;

	/**
	 * Vibration flag copied from the logged-in user's IsVibration the same way IS is.
	 */
	public boolean IV = true;

	/**
	 * The thread running the XMPP login loop; LoginOut treats a non-null value as the sign that
	 * XMPP was started and must be shut down.
	 */
	private Thread xmppThread;

	// 每10秒尝试登录一次XMPP，直到isXMPPThreadOpen为false
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			while (isXMPPThreadOpen) {
				// Each pass calls login again with the cached uid and the ResourceID that
				// initDataAfterLogin stored just before starting this thread, whether or not the
				// last pass connected.
				XmppConnection.getInstance().login(
						LoginUserCache.getInstance().userInfo.uid,
						"XMPP_PASSWORD_PLACEHOLDER",
						LoginUserCache.getInstance().ResourceID);
				try {
					// Waits 10000 ms, that is 10 seconds, between attempts; an exception from the
					// sleep is only logged, so only isXMPPThreadOpen ends the loop.
					Thread.sleep(10000L);
				} catch (Exception e) {
					FoundationalTools.markException(e);
				}
			}
		}
	};

	/**
	 * initDataAfterLogin sets this to true before it starts xmppThread, otherwise the loop would
	 * exit at once; LoginOut sets it to false so the loop stops after its current sleep.
	 */
	private boolean isXMPPThreadOpen = true;

	/**
	 * Loop condition for the CheckLogin thread: the thread keeps re-checking the login every 50
	 * seconds until a server answer sets this to true.
	 */
	boolean isLoginOK = false;// 登录一直到登录成功以后才会置为true

	/**
	 * Ends the per-user session state: clears the chat, customer, interest, favourite and
	 * red-point caches and resets isInitLoading so the next login runs initDataAfterLogin again;
	 * LoginOut calls it after it has stopped XMPP and used the account name.
	 */
	public void QuitWork() {
		isInitLoading = false;
		ChatCache.getInstance().ClearMapData();
		CustomerCache.getInstance().ClearMapData();
		InterestCache.getInstance().ClearMapData();
		// The cached user becomes an empty MUser rather than null, so later getUserInfo callers
		// get an object whose uid is null.
		LoginUserCache.getInstance().userInfo = new MUser();
		MyProductCache.getInstance().ClearMapData();
		RedPointCache.getInstance().ClearMapData();
	}

	/**
	 * Returns the eager instance; the synchronized keyword only serializes the read, since the
	 * object already exists.
	 */
	public static synchronized BusinessHelper getInstance() {
		return helper;
	}

	/**
	 * Stores the context and looks up the system NotificationManager once; both are reused for
	 * every later notification.
	 */
	public void initNotification(Context c) {
		this.notificationContext = c;
		this.notificationManager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Clears the shared status-bar entry when one was posted in this process, and always resets
	 * the counter so the next notification shows 1.
	 */
	public void cancelMessage() {
		if (this.notification != null) {
			this.notificationManager.cancel(NOTIFY_ME_ID);
		}
		countCustomer = 0;
	}

	/**
	 * Plays the alert sound once when the user's sound setting is on; it does not look at the
	 * vibration setting.
	 */
	public void PlayTipMedia() {
		MUser user = LoginUserCache.getInstance().userInfo;
		// Refreshes IS and IV from the cached user so a settings change takes effect on the next
		// sound without a restart.
		if (user != null) {
			IS = user.IsSound;
			IV = user.IsVibration;
		}

		if (IS) {
			final MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				String sourceDir = FileUtils.getAppFinancialDataPath()
						+ "tipMedia.mp3";
				// The first call copies the raw resource into the app data folder as tipMedia.mp3,
				// because setDataSource is given a file path; later calls reuse that file.
				if (!FileUtils.isFileExist(sourceDir)) {
					InputStream stream = CacheManager.AppContext.getResources().openRawResource(R.raw.tipmedia);
					FileUtils.write2SDFromInput(FileUtils.getAppFinancialDataPath() , "tipMedia.mp3", stream);
				}
				mediaPlayer.setDataSource(sourceDir);
				// The player frees itself when playback ends, so each call's player is released
				// without the caller holding a reference.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mediaPlayer.release();
							}
						});
				// prepare runs synchronously on the calling thread before start.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				FoundationalTools.markException(e);
			} catch (IOException e) {
				FoundationalTools.markException(e);
				// On an I/O failure (missing file, failed copy or unreadable data) the player is
				// stopped and released at once.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
			}
		}
	}
	
	/**
	 * Light set-up for callers that only need notifications: it records the navigation context and
	 * the notification manager but starts no workers, databases or caches.
	 */
	public void startWorkForService(Context context){
		NavigationManager.getInstance().mainContext = context;
		notificationContext = context;
		this.initNotification(context);
	}

	/**
	 * Builds and posts the single app notification; flag and from are passed to the opened screen
	 * as extras, and msgKey is passed as both Message and fromNotifationKey.
	 */
	public void sendMessageReal(String tickerText, String contentTitle,
			String contentText, String msgKey, int flag, String from) {
		// The badge number is countCustomer but never below 1; for example, after cancelMessage
		// has reset the count to 0, a direct call still shows 1.
		int msgNo = countCustomer;
		if (msgNo == 0)
			msgNo = 1;
		Intent notificationIntent = null;
		// When the main menu activity has no live instance, the tap relaunches the app through
		// AppStart as a launcher intent; otherwise it goes straight to MainLeftMenuActivity, with
		// the same extras in both cases.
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

		// Every call uses the same request code (the logo drawable id) with FLAG_UPDATE_CURRENT,
		// so a single PendingIntent exists and its extras are replaced by those of the newest
		// message.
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
		// Shows msgNo; for example, three events since the last cancel make countCustomer 3, and
		// the notification shows 3.
		this.notification.number = msgNo; // 设置notification中显示的数字
		this.notification.setLatestEventInfo(this.notificationContext, // 设置notification中显示的各项内容
				contentTitle, // 内容第一行(标题)
				contentText, // 内容第二行（内容）
				contentIntent);

		final MUser user = LoginUserCache.getInstance()
				.userInfo;
		if (user != null) {
			IS = user.IsSound;
			IV = user.IsVibration;
		}

		// The four sound and vibration combinations: both off gives a silent notification, both on
		// adds DEFAULT_ALL plus an explicit sound and pattern, and each single flag sets only its
		// own part and clears the other.
		if(!IS && !IV){//如果都不为真
			this.notification.sound = null;
			this.notification.vibrate = null;
		}else if(IS && IV){
			// Android reads a vibration pattern as alternating off and on durations starting with
			// off: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms, played once.
			final long vibrate[] = { 0, 100, 200, 300 };
			this.notification.defaults |= Notification.DEFAULT_ALL;
			// The sound is a fixed entry in the media store's internal audio table, built by
			// appending an id segment to INTERNAL_CONTENT_URI.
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

		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		this.notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置Notification的旗标（CLick后，消失）
		// Posting under the same id replaces whatever notification this app already shows.
		this.notificationManager.notify(NOTIFY_ME_ID, this.notification);
	}

	/**
	 * One-time start-up of the app's workers, databases and dictionary caches; if start-up has
	 * already completed it does nothing and reports false.
	 */
	public void startWork(Context context, CallBackFunction callBackFunction) {
		if (this.IsLoading == false) {
			try {
				NavigationManager.getInstance().mainContext = context;
				this.notificationContext = context;

				// 初始化Notification的管理服务
				this.initNotification(context);
				
				// The network, general, local and web-service work queues are started before
				// anything below queues work on them, such as the CheckProgramVersion call further
				// down.
				NetWorkManager.getInstance().StartWork();

				BusinessWorkManager.getInstance().StartWork();

				BusinessWorkManager.getLocalWorksInstance().StartWork();

				BusinessWorkManager.getWsInstance().StartWork();
				
				WebServiceManager.Instance.StartWorking();
				
				FinancialDatabaseManager.getInstance().StartWorking();
				
				WebServiceManager.Instance.StartWorking();

				TimerHelper.getInstance().StartWorking();

				// Initializes the service manager with the same context the notifications use.
				ServiceManager.getInstance().InitService(context);

				// 检查数据库文件是否存在，存在即不copy；
				String databaseName = "userdatabase";
				// userdatabase is copied from the package only when no copy exists yet; an
				// existing file is never overwritten, so its local data survives restarts.
				if (DataBaseService.CheckDataBase(databaseName) == true) {
					// 如果存在
				} else {
					DataBaseService.WriteToOrgInfo(context, databaseName);
				}
				
				String dataBaseName1 = "financialdata";
				if (DataBaseService.CheckDataBase(dataBaseName1) == true) {
					// An existing financialdata file is replaced only when the bundled data
					// version is newer than the one recorded in ver.inf; the new version is
					// written first, then the file is copied.
					if(this.checkNeedUpdateRawData(context)){
						this.writeCurrVersionToFile(context);
						DataBaseService.WriteToOrgInfo(context, dataBaseName1);
					}
				} else {
					// the first copy records its version too, or the next start copies again over
					// the funds and products downloaded since
					this.writeCurrVersionToFile(context);
					DataBaseService.WriteToOrgInfo(context, dataBaseName1);
				}

				// The bank, city, fund company and dictionary caches are filled only after the
				// database copies above have been done.
				BankCache.getInstance().InitData();

				CityCache.getInstance().InitData();

				FundCompanyCache.getInstance().InitData();

				DictionaryCache.getInstance().InitData();

				// Runs the version check with no activity, a fresh random work id and an empty
				// callback; here only its side effect is used, which is to update the URLMacro
				// server addresses from the response.
				this.CheckProgramVersion(null, UUID.randomUUID().toString(),
						new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object obj) {
							}
						});

				// Reached only when no step above threw; after an exception IsLoading stays false,
				// so a later startWork call runs the whole start-up again.
				this.IsLoading = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Because this is in finally, the callback gets true whenever start-up was
				// attempted, including when a step threw; false only means an earlier call had
				// already finished start-up.
				if (callBackFunction != null) {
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

		// Returns true when the bundled data must be copied: always when no version has been
		// recorded, otherwise when the bundled version string sorts after the recorded one.
		String currAppDataVer = this.getCurrentPackageDataVersion(context);

		if (currAppDataVer.equals("0.0.0.0")) {
			return true;
		}
		// Bundled data version; writeCurrVersionToFile writes this same string, so once a copy is
		// recorded this check returns false until the constant is raised in both places.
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
		// Records which bundled data version was last copied, so checkNeedUpdateRawData can skip
		// the copy on later starts; returns true only when the file was written.
		String currDataVer = "2.5.1.29666";
		String fileName = "ver.inf";
		boolean writeSuccuess = false;

		FileOutputStream fOut = null;

		try {
			File fileDir = context.getFilesDir();
			// The file name is appended to the directory's path string without a separator;
			// getCurrentPackageDataVersion builds the identical string, and the two must stay in
			// step for the version check to work.
			File verinfFile = new File(fileDir.getAbsolutePath()
					+ fileName);
			// A missing path is created first; when createNewFile reports false the method returns
			// false without writing.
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
			// Passing false opens the file for overwrite, so the file always holds just the latest
			// version string.
			fOut = new FileOutputStream(verinfFile, false);

			fOut.write(currDataVer.getBytes());
			fOut.flush();
			writeSuccuess = true;
		} catch (Exception ex) {
			// Any failure is reported as false; startWork ignores the result and copies the
			// database anyway.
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
			File verinfFile = new File(fileDir.getAbsolutePath()
					+ fileName);

			if (verinfFile.exists() && verinfFile.isFile()) {
				fIn = new FileInputStream(verinfFile);

				int byteReaded = -1;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				while ((byteReaded = fIn.read()) != -1) {
					baos.write(byteReaded);
				}

				// The content is returned exactly as stored, without trimming, so anything besides
				// the version string in the file would make the comparison differ.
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

		// Posts an empty JSON body to the base-info service; the reply refreshes the dictionary
		// data (nature, scale, investment preference) in DictionaryCache.
		final JSONObject jsonBody = new JSONObject();
		VolleyHelper.getInstance().VolleyMethodRequestToJson(
				Request.Method.POST,
				WebServiceType.WebServiceType_DownloadFundProductBaseInfo,
				jsonBody, new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object obj) {
						try {
							final JSONObject jsonObj = (JSONObject) obj;
							// A null reply means the request failed, and the dictionary keeps its
							// previous data.
							if (jsonObj != null) {
								DictionaryCache.getInstance().UpdateDictionary(
										jsonObj);
							}

						} catch (Exception ex) {
							FoundationalTools.markException(ex);
						}
						// The callback gets DictionaryCache.BaseData whether or not the refresh
						// succeeded, so after a failed request it sees the previously loaded
						// values.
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
		// Only closes the XMPP connection; the login loop thread and the chat workers keep running
		// until LoginOut stops them.
		XmppConnection.getInstance().closeConnection();
	}

	/**
	 * Downloads the bank products changed since the stored version into ProductCache. The
	 * callback gets true when the service answered with the product feed.
	 */
	public void UpdateProductsFormService(final Activity activity,
			String workId, final CallBackFunction callBack) {
		// Runs on the web-service queue with no parameter array; the work function reads the
		// version and calls the service itself on that queue's thread.
		BusinessWorkManager.getWsInstance().AddWork(activity, null,
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object obj) {
						// The stored version is sent so the service can answer with only the
						// products changed since then; the reply is cast to String.
						String data = (String) serviceHelper.callWebService(
								WebServiceType.WebServiceType_DownloadProductInfo,
								new Object[] { ProductCache.getInstance().GetVersion() });
						ProductCache.getInstance().UpdateLocalDateWithJson(data);
						// The result is whether the response text contains the escaped marker
						// character written in this line, not whether the cache update stored
						// anything.
						return data.contains("\u5350");
					}
				}, callBack, workId);
	}

	/**
	 * Downloads the funds and the baby funds changed since the stored version into FundCache,
	 * and the averages the fund lists compare with. The callback gets true when the fund feed
	 * came.
	 */
	public void UpdateFundsFormService(final Activity activity,
			String workId, final CallBackFunction callBack) {
		// Refreshes the base dictionary data alongside the fund download, with no callback, so
		// fund filters have current dictionary values.
		GetBaseDataInfo(activity, null);
		BusinessWorkManager.getWsInstance().AddWork(activity, null,
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object obj) {
						// both feeds are asked from the same version, before either is stored
						Object[] version = new Object[] { FundCache.getInstance().GetVersion() };
						String funds = (String) serviceHelper.callWebService(
								WebServiceType.WebServiceType_DownloadFundInfo, version);
						String babies = (String) serviceHelper.callWebService(
								WebServiceType.WebServiceType_DownloadBaobaoInfo, version);
						// The fund feed is stored before the baby-fund feed; both go through the
						// same FundCache update method.
						FundCache.getInstance().UpdateLocalDateWithJson(funds);
						FundCache.getInstance().UpdateLocalDateWithJson(babies);
						// Only the fund feed decides the result; the baby-fund feed is stored but
						// not checked for the marker.
						return funds.contains("\u5350");
					}
				}, callBack, workId);
	}

	/**
	 * Downloads the private funds and trusts changed since the stored version into TrustCache.
	 * The callback gets true when the service answered with the feed.
	 */
	public void UpdateTrustPEFormService(final Activity activity,
			String workId, final CallBackFunction callBack) {
		BusinessWorkManager.getWsInstance().AddWork(activity, null,
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object obj) {
						String data = (String) serviceHelper.callWebService(
								WebServiceType.WebServiceType_DownloadTrustPEInfo,
								new Object[] { TrustCache.getInstance().GetVersion() });
						// Trust data uses TrustCache's own update method rather than the
						// UpdateLocalDateWithJson method the product and fund caches use.
						TrustCache.getInstance().UpdateProductForWebService(data);
						return data.contains("\u5350");
					}
				}, callBack, workId);
	}

	/**
	 * 下载头像要用到的 本地读取
	 * 
	 * @param imgUrl
	 * @return
	 */
	public Bitmap downLoadLocalImage(String imgUrl) {
		// Never downloads: it looks for the image first in the bitmap cache and then in the SD
		// folder, and returns null when neither has it, so a caller must then fetch it through
		// downloadImageOrFile.
		Bitmap result = null;
		try {
			if (imgUrl != "--" && imgUrl != null && !imgUrl.equals("")) {
				final String[] splitStr = imgUrl.split("/");
				if (splitStr != null && splitStr.length != 0) {
					final String imgName = splitStr[splitStr.length - 1];
					final String imageStorePath = FileUtils.getSDPath()
							+ imgName;

					result = ImageCache.getInstance().GetCachedBitmap(
							imageStorePath);
					// A cached bitmap that has been recycled cannot be drawn, so the file is read
					// from disk again instead.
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
						// A bitmap read from disk is cached under its full path, so the next call
						// for the same URL is answered from memory.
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

	/**
	 * Queues the download on the general work queue; the URL travels in the parameter array, and
	 * whatever the DownloadFileByUrl call returns becomes the work's result.
	 */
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
		// The new description is stored in the cached user first; the callback then gets the
		// result of that local save, not the server's answer.
		LoginUserCache.getInstance().userInfo.Description = conent;
		final boolean isok = LoginUserCache.getInstance().UpdateUser(
				LoginUserCache.getInstance().userInfo);

		final JSONObject jsonObj = new JSONObject();
		try {
			// The key, value and Id layout is shared by all the single-property calls to
			// UpdatePlannerProperty, such as the certificate list, signature and interest updates
			// below.
			jsonObj.put("key", "UpdatePlannerDescription");
			jsonObj.put("value", conent);
			jsonObj.put("Id", this.getUserInfo().uid);
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}

		// The server update is fire-and-forget: its reply is ignored.
		VolleyHelper.getInstance().VolleyMethodRequestToString(
				Request.Method.POST,
				WebServiceType.WebServiceType_UpdatePlannerProperty, jsonObj,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object obj) {

					}
				});

		// The callback runs synchronously, before the server request has completed.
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
		// Asks for the browse count of the logged-in user; the raw reply (a string, or null on
		// failure) goes unchanged to the callback.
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

	/**
	 * Same as the overload above but for any planner id; a null or empty id answers the callback
	 * with null at once and sends no request.
	 */
	public void GetBrowsePlannerCount(Activity activity, String workId,
			String pid, final CallBackFunction callback) {
		plannerId = pid;
		try {
			plannerId = pid;
			JSONObject jsObj = new JSONObject();
			jsObj.put("Id", plannerId);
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

	/**
	 * Shortcut for the logged-in user object held by LoginUserCache; after QuitWork this is an
	 * empty MUser, not null.
	 */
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
		// Deletes one certificate from the ';'-separated Honours list by position, saves locally,
		// then sends the whole remaining list to the server under DeleteCertificateUrl.
		BusinessWorkManager.getInstance().AddWork(activity,
				new Object[] { index }, new BusinessCallbackFunction() {

					@Override
					public Object OnBusinessReturn(Object obj) {
						Object[] paramArray = (Object[]) obj;
						// The index travels boxed in an Object array; going through toString and
						// parseDouble accepts both "2" and "2.0".
						int scaleIndex = (int) Double.parseDouble(paramArray[0]
								.toString());
						// 从本地中删除URL
						final MUser user = getUserInfo();
						final String[] houArray = user.Honours.split(";");
						final ArrayList<String> arrayList = new ArrayList<String>();
						for (String hour : houArray) {
							arrayList.add(hour);
						}
						// remove(int) drops by position; for example Honours "a;b;c" with index 1
						// leaves "a;c", and an index past the end throws IndexOutOfBoundsException
						// on the worker thread.
						arrayList.remove(scaleIndex);
						// getArrayToString also drops empty segments, so a list like "a;;b" comes
						// back as "a;b" even without a removal.
						String scaleStr = getArrayToString(arrayList);
						getUserInfo().Honours = scaleStr;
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

						// The work's result is the index that was removed; the server request's
						// reply is ignored.
						return index;
					}

				}, callBack, workId);

	}

    /**
     * 图片上传接口
     * @param activity
     * @param businessId
     * @param localUrl
     * @param isSaveHead
     * @param callback
     */
    public void uploadImage(final Activity activity, final String businessId, final String localUrl,boolean isSaveHead, final CallBackFunction callback) {
        // Uploads a local image or voice file; isSaveHead picks the head-image service instead of
        // the general file upload.
        String type = WebServiceType.WebServiceType_UploadFile;

        if(isSaveHead){
            type = WebServiceType.WebServiceType_UploadHeadImage;
        }

        String[] names = localUrl.split("/");
        String name = names[names.length - 1];
        // The upload name is the last path segment without its extension, for example
        // "/sdcard/x/head.png" gives "head"; the path must contain a "." in its last segment or
        // substring throws.
        name = name.substring(0, name.lastIndexOf("."));

        // The format is "png" when "png" appears anywhere in the path, otherwise "amr".
        Object[] objs = new Object[] { localUrl, name ,localUrl.contains("png")?"png":"amr"};
        WebServiceManager.Instance.CallWebService(activity, type, objs, new WebServiceCallback() {

            @Override
            public void OnWebServiceReturn(Object result) {
                String url = (String) result;
                // The callback is called in both outcomes, so it must not be null.
                if (url == null){
                    callback.OnBusinessReturn(false);
                }
                else {
                    // A returned URL becomes the user's BigImageUrl and the local path its
                    // LocalImageUrl, and the user record is saved before the callback gets true.
                    getUserInfo().BigImageUrl = url;
                    getUserInfo().LocalImageUrl = localUrl;
                    LoginUserCache.getInstance().UpdateUser(getUserInfo());
                    callback.OnBusinessReturn(true);
                }
            }
        });
    }

    /**
     * 登录接口，返回 0 失败，1 成功且资料完整，2 成功但资料不完整
     */
    public void login(Activity activity, String businessId, String account, final String password, final CallBackFunction callback) {
        // The login request carries the phone, password, the cached login token, the push device
        // token and this install's ResourceID.
        String deviceToken = getDeviceToken(activity);
        String resourceId = GetResourceID(activity);
        String loginToken = LoginUserCache.getInstance().userInfo.loginToKen;
        try{
            JSONObject json = new JSONObject();

            json.put("Phone", account);
            json.put("Password", password);
            json.put("LoginToKen", loginToken);
            json.put("DeviceToKen", deviceToken);
            json.put("ResourceID", resourceId);

            // 1 is Volley's Request.Method.POST value; the reply is parsed as a JSON object.
            VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
                    WebServiceType.WebServiceType_login, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            JSONObject ret = (JSONObject)object;
                            if (ret == null) {
                                callback.OnBusinessReturn(0);
                            } else {
                                MUser user = MUser.GetModelWs(ret);
                                // A profile counts as complete when hangye is above 0 and CityCode
                                // is non-empty; for example hangye 3 with CityCode "110" gives 1,
                                // while hangye 0 gives 2.
                                if (user.hangye > 0 && user.CityCode != null && !user.CityCode.isEmpty()) {
                                    // Both outcomes turn sound and vibration on and store the
                                    // entered password, so the password in the cache is always the
                                    // one just used.
                                    user.IsSound = true;
                                    user.IsVibration = true;
                                    user.Password = password;
                                    LoginUserCache.getInstance().UpdateUser(user);
                                    callback.OnBusinessReturn(1);
                                } else {
                                    user.IsSound = true;
                                    user.IsVibration = true;
                                    user.Password = password;
                                    LoginUserCache.getInstance().UpdateUser(user);
                                    callback.OnBusinessReturn(2);
                                }
                            }
                        }
                    });
        }catch (Exception ex){}
    }

    /**
     * 登录后初始化数据
     */
    public void initDataAfterLogin(Activity activity) {
        // isInitLoading is set here and cleared only by QuitWork (on LoginOut), so the body runs
        // once per login session, even if this is called again before logout.
        if (!isInitLoading) {
            // Set before any work below, so a second call during this session returns at once even
            // if the user check below fails.
            isInitLoading = true;
            // Must be true before the thread starts, or the login loop would exit on its first
            // check.
            isXMPPThreadOpen = true;
            MUser user = getUserInfo();
            // Without a uid the method ends here, but isInitLoading stays true, so initialization
            // will not be retried until QuitWork clears it.
            if (user != null && user.uid != null) {
                // The ResourceID is stored on the cache before the thread starts, because the
                // login loop reads it on each attempt.
                LoginUserCache.getInstance().ResourceID = getInstance().GetResourceID(activity);
                xmppThread = new Thread(runnable);
                xmppThread.start();
                InterestCache.getInstance().InitData();
                CustomerCache.getInstance().InitData();
                RedPointCache.getInstance().InitData();
                ChatCache.getInstance().initData();
                MyProductCache.getInstance().InitData();
                // Starts the chat read and write workers that addReceivedChatMessageForXMPPRead
                // and sendMsg queue work on.
                XmppReadWorkerManager.getInstance().StartWork();
                XmppWriteWorkerManager.getInstance().StartWork();
                ServiceManager.getInstance().Logout(notificationContext);
                // Starts the incremental customer sync against the server.
                ChangeServiceCustomer(activity);
                // Compares the push registration id with the one in the user's profile and sends
                // the profile only when it is missing or different; for example, a stored "abc"
                // that equals the current id sends nothing.
                String registrationId = JPushInterface.getRegistrationID(CacheManager.AppContext);
                if (!registrationId.isEmpty()) {
                    if (user.RegistrationID != null && !user.RegistrationID.isEmpty()) {
                        if (user.RegistrationID != null && !user.RegistrationID.isEmpty()
                                && !user.RegistrationID.equals(registrationId)) {
                            user.RegistrationID = registrationId;
                            getInstance().UpdatePlanner((Activity) CacheManager.AppContext, UUID.randomUUID().toString(),
                                    user, new CallBackFunction() {
                                        @Override
                                        public void OnBusinessReturn(Object result) {}
                                    });
                        }
                    } else {
                        user.RegistrationID = registrationId;
                        getInstance().UpdatePlanner((Activity) CacheManager.AppContext, UUID.randomUUID().toString(),
                                user, new CallBackFunction() {
                                    @Override
                                    public void OnBusinessReturn(Object result) {}
                                });
                    }
                } else {
                    // An empty registration id means the push library has no id yet; the user is
                    // told with a toast and nothing is sent.
                    Toast.makeText(notificationContext, "Get registration fail, JPush init failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 同步服务器上的客户数据
     */
    public void ChangeServiceCustomer(final Activity activity) {
        // Fetches customer changes since the stored version date and applies them to
        // CustomerCache.
        getInstance().changeLocalCustomer(activity, UUID.randomUUID().toString(), new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object object) {
                try{
                    JSONObject ret = (JSONObject)object;
                    if (ret != null) {
                        String uid = LoginUserCache.getInstance().userInfo.uid;
                        // CreateDate becomes the next version date; it is stored under the uid
                        // plus "CustomerVersionDate" in the "VersionDate" preferences, where
                        // changeLocalCustomer reads it, and LoginOut clears that file, so the next
                        // login syncs everything.
                        String versionDate = ret.getString("CreateDate");
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("VersionDate", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The version date is saved before the lists are applied, so if applying
                        // them throws, the next sync still starts from this date.
                        editor.putString(uid + "CustomerVersionDate", versionDate);
                        editor.commit();
                        // getJSONArray throws when a key is absent, so a reply missing List or
                        // DelList ends the handler here, silently, with only the version date
                        // stored.
                        JSONArray customerList = ret.getJSONArray("List");
                        JSONArray deleteList = ret.getJSONArray("DelList");
                        if (customerList != null) {
                            CustomerCache.getInstance().addServiceCustomer(customerList);
                        }
                        if (deleteList != null) {
                            // Each entry of DelList is the id of a customer to delete locally.
                            for (int i = 0; i < deleteList.length(); i++) {
                                String code = deleteList.getString(i);
                                CustomerCache.getInstance().DeleteCustomer(code);
                            }
                        }
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * 手机号是否已注册，返回 1 已注册，0 未注册
     */
    public void isMobilePhoneExist(Activity activity, String businessId, String phoneNumber, final CallBackFunction callback) {
        // The callback gets 1 when the server's BoolValue is true and 0 otherwise; a null reply or
        // a missing BoolValue never calls it.
        try{
            JSONObject json = new JSONObject();

            json.put("Phone", phoneNumber);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
                    WebServiceType.WebServiceType_isMobilePhoneExist, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            if (object != null) {
                                try {
                                    JSONObject ret = (JSONObject)object;
                                    boolean isExist = ret.getBoolean("BoolValue");
                                    int result;
                                    if (isExist) {
                                        result = 1;
                                    } else {
                                        result = 0;
                                    }
                                    callback.OnBusinessReturn(result);
                                } catch (Exception e) {}
                            }
                        }
                    });
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
    }

    /**获取验证码*/
    public void getCheckNoForRigister(Activity activity, String businessId, String phoneNumber, String type,
                                      final CallBackFunction callback) {
        // Requests a verification code for the phone and type; the string reply is parsed as JSON
        // and its BoolValue goes to the callback, while a null or unparsable reply never calls it.
        try{
            JSONObject json = new JSONObject();

            json.put("Phone", phoneNumber);
            json.put("Type", type);

            VolleyHelper.getInstance().VolleyMethodRequestToString(1,
                    WebServiceType.WebServiceType_CheckNo, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            try {
                                String ret = (String)object;
                                if (ret != null) {
                                    boolean result = new JSONObject(ret).getBoolean("BoolValue");
                                    callback.OnBusinessReturn(result);
                                }
                            } catch (Exception e) {}
                        }
                    });
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
    }

    /**注册第一步*/
    public void registerFirst(Activity activity, String businessId,
                              final String phoneNumber, String checkNo, final String password,
                              final CallBackFunction callback) {
        // Registration step one: the callback gets "" on success, the server's ExceptionStatus
        // text on a rejected request, or a fixed network-error message on a null or unparsable
        // reply.
        try{
            JSONObject json = new JSONObject();

            json.put("MobilePhoneNo", phoneNumber);
            json.put("ValCode", checkNo);
            json.put("PassWord", password);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
                    WebServiceType.WebServiceType_RegisterOne, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            JSONObject ret = (JSONObject)object;
                            String result = "";
                            if (ret != null) {
                                try {
                                    // Success is an ExceptionStatus that is missing, null or
                                    // empty.
                                    if(ret == null || ret.isNull("ExceptionStatus") || ret.getString("ExceptionStatus").isEmpty()){
                                        // On success a fresh MUser replaces the cached user,
                                        // holding only the account, the new id, the password and
                                        // the login token; registerSecond depends on this id.
                                        MUser curUser = new MUser();
                                        curUser.Account = phoneNumber;

                                        curUser.uid = ret.getString("Id");

                                        curUser.Password = password;

                                        curUser.loginToKen = ret.getString("LoginToken");
                                        LoginUserCache.getInstance().UpdateUser(curUser);
                                    }
                                    else {
                                        result = ret.getString("ExceptionStatus");
                                    }
                                }
                                catch (Exception e) {
                                    FoundationalTools.markException(e);
                                    result = "网络异常，请重试！";
                                }
                            }else {
                                result = "网络异常，请重试！";
                            }

                            callback.OnBusinessReturn(result);
                        }
                    });
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
    }

    /**注册第二步*/
    public void registerSecond(Activity activity, String businessId, final String filancialName,final String cityCode,
                               final String bankCode, final String branchCode, final String workNo, String industry, final CallBackFunction callback) {
        // Registration step two; it depends on registerFirst having stored the new uid, which is
        // sent as Id.
        String deviceToken = getDeviceToken(activity);
        final String registerId = BusinessHelper.getInstance().GetResourceID(activity);

        try{
            JSONObject json = new JSONObject();

            json.put("Name", filancialName);
            json.put("CityCode", cityCode);
            json.put("HeadOfficeCode", bankCode);
            json.put("Id", getUserInfo().uid);
            json.put("WhereTheDot", branchCode);
            json.put("JobNumber", workNo);
            json.put("DeviceToKen", deviceToken);
            json.put("Industry", industry);
            json.put("ResourceID", registerId);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
                    WebServiceType.WebServiceType_RegisterTwo, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            try{
                                if (object != null) {
                                    JSONObject ret = (JSONObject)object;
                                    // Success is a reply with QrCode; the local user gets the
                                    // submitted profile and the QR URL, is marked logged in, and
                                    // the chat and favourite caches are loaded. A reply without
                                    // QrCode never calls the callback.
                                    if(ret != null && !ret.isNull("QrCode")){
                                        String qrcode = ret.getString("QrCode");
                                        if(qrcode!=null){
                                            getUserInfo().UserName = filancialName;
                                            getUserInfo().CityCode = cityCode;
                                            getUserInfo().BankCode = bankCode;
                                            getUserInfo().BranchCode = branchCode;
                                            getUserInfo().JobNumber = workNo;
                                            getUserInfo().QrCodeServiceUrl = qrcode;
                                            getUserInfo().IsLogin = true;
                                            LoginUserCache.getInstance().UpdateUser(getUserInfo());
                                            ChatCache.getInstance().initData();
                                            MyProductCache.getInstance().InitData();
                                            callback.OnBusinessReturn(true);
                                        }else{
                                            callback.OnBusinessReturn(false);
                                        }
                                    }
                                }
                            }catch (Exception e){}

                        }
                    });
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
    }

    /**
     * 查询该城市附近网点接口
     * @param activity
     * @param businessId
     * @param key
     * @param callback
     */
    public void SearchOutlets(Activity activity, String businessId, String key, String bankCode, String cityCode, CallBackFunction callback) {
        // Searches branches on the general work queue; the result list always starts with a
        // made-up "other, not working at a branch" entry, followed by the matches.
        Object[] objs = new Object[]{key, bankCode, cityCode};
        BusinessWorkManager.getInstance().AddWork(activity,
                objs, new BusinessCallbackFunction() {

                    @Override
                    public Object OnBusinessReturn(Object param) {
                        Object[] objs = (Object[])param;
                        String key = (String) objs[0];
                        String bankCode = (String) objs[1];
                        String cityCode = (String) objs[2];

                        ArrayList<MBranch> brancnAll = new ArrayList<MBranch>();
                        ArrayList<MBranch> array = BranchCache.getInstance().SearchBranchFromKey(key, bankCode,cityCode);
                        MBranch other = new MBranch();
                        other.BankCode = "";
                        other.BankName = "其它(不在网点工作)";
                        other.PinYin = "QT";
                        other.RegionCode = cityCode;
                        other.OwnBankCode = bankCode;
                        // The made-up entry's branch code is "-" followed by the city and bank
                        // codes, for example city "110" with bank "B1" gives "-110B1".
                        other.BranchCode = "-"+cityCode+bankCode;
                        brancnAll.add(other);
                        brancnAll.addAll(array);
                        return brancnAll;
                    }

                },
                callback, businessId);
    }

    /**
     * 身份证验证
     * @param activity
     * @param businessId
     * @param userName
     * @param cardType
     * @param cardNo
     * @param callback
     */
    public void plannerAuthentication(Activity activity, String businessId, final String userName, final String cardType, final String cardNo, final CallBackFunction callback) {

        // Sends the name and ID card for verification; the callback gets "1" for success, "2" for
        // a rejection, "0" for an empty StringValue, and nothing when the reply is null or has no
        // StringValue.
        try{
            JSONObject json = new JSONObject();

            json.put("Name", userName);
            json.put("CardType", cardType);
            json.put("CardNo", cardNo);
            json.put("Id", getUserInfo().uid);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
                    WebServiceType.WebServiceType_PlannerAuthentication, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            try{
                                if (object != null) {
                                    JSONObject ret = (JSONObject)object;
                                    if(ret != null && !ret.isNull("StringValue")){
                                        String stringValue = ret.getString("StringValue");
                                        if(stringValue!=null && !stringValue.isEmpty()){
                                            // StringValue is split on the separator character in
                                            // this call: part 0 is the qualification text, part 1
                                            // the star level, part 2 the gold count and part 3 a
                                            // flag.
                                            String[] strs = stringValue.split("卍");
                                            boolean isAuthoWrong = true;

                                            // Fewer than four parts counts as a rejection; with
                                            // four or more, the flag "1" means rejected and any
                                            // other value accepted.
                                            if(strs.length > 3){
                                                isAuthoWrong = "1".equals(strs[3]);
                                            }
                                            if(isAuthoWrong){
                                                if(callback!=null){
                                                    callback.OnBusinessReturn("2");
                                                }
                                            }else{
                                                getUserInfo().UserName = userName;
                                                getUserInfo().CardType = cardType;
                                                getUserInfo().CardNo = cardNo;
                                                getUserInfo().QualficationStr = strs[0];
                                                // Numbers may arrive in decimal form; for example
                                                // "4.0" parses to 4.0 and casts to 4, and "120"
                                                // gives a gold count of 120.
                                                getUserInfo().StarLevel = (int)Double.parseDouble(strs[1]) ;
                                                getUserInfo().Gold = (int)Double.parseDouble(strs[2]);

                                                // Only an accepted result saves the submitted name,
                                                // card data and server values into the cached user.
                                                LoginUserCache.getInstance().SaveInfo();
                                                if(callback!=null){
                                                    callback.OnBusinessReturn("1");
                                                }
                                            }
                                        }else{
                                            if(callback!=null){
                                                callback.OnBusinessReturn("0");
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){}

                        }
                    });
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
    }

    /**
     * 获取历史聊天记录接口
     * @param rowIndex
     * @param maxCount
     * @param relateId
     */
    public ArrayList<ChatMessage> getHistoryMsg(
            int rowIndex, int maxCount, String relateId) {
        // Reads chat history from ChatCache by row index for one conversation; a null conversation
        // id becomes "", and maxCount is not passed on.
        int postionRowIndex = rowIndex;
        if(null == relateId){relateId = "";}
        return ChatCache.getInstance().GetMessageHistoryByRowIndex(postionRowIndex,relateId);
    }

    /**
     * 聊天接收者，和接收到消息后的反馈
     * @param workId
     * @param callback
     */
    public void addChatReceiver(String workId, ChatCallbackFunction callback) {
           // Registers a chat callback under workId with the read worker; removeChatReceiver with
           // the same id removes it.
           XmppReadWorkerManager.getInstance().AddCallbackFunc(callback, workId);
    }

    /**
     * 删除消息
     * @param activity
     * @param businessId
     * @param callback
     */
    public void deleteChatMessage(Activity activity, String businessId, final ChatMessage message, final CallBackFunction callback) {
        // Removes any pending send for this message first, so a message not yet sent is not sent
        // after the user deletes it; the local delete then runs on the general queue and returns
        // null.
        XmppWriteWorkerManager.getInstance().RemoveWorkWithId(message.MessageId);
        BusinessWorkManager.getInstance().AddWork(activity,
                new Object[]{message}, new BusinessCallbackFunction() {

                    @Override
                    public Object OnBusinessReturn(Object param) {
                        Object[] objs = (Object[]) param;
                        final ChatMessage message = (ChatMessage)objs[0];

                        ChatCache.getInstance().deleteMsg(message);
                        return null;
                    }

                },
                callback, businessId);
    }

    /**
     * 移除指定工作线程
     * @param businessId
     */
    public void RemoveWorkWithWorkId(String businessId){
        // Cancels interest in a queued general work item by the work id it was queued with.
        BusinessWorkManager.getInstance().RemoveWorkWithWorkId(businessId);
    }
    /**
     * 移除指定的聊天接收者
     * @param businessId
     */
    public void removeChatReceiver(String businessId){
        // Removes the chat callback that addChatReceiver registered under the same id.
        XmppReadWorkerManager.getInstance().RemoveCallBackWithWorkId(businessId);
    }

    /**
     * 消息发送后的反馈
     * @param activity
     * @param messageId
     */
    public void addSendConfirm(final Activity activity, String messageId) {
        // Registers a function under the message id that runs when the server confirms the
        // message: it marks the message sent (status 1), removes its pending resend work and
        // refreshes an open chat screen.
        XmppReadWorkerManager.getInstance().AddMessageFunc(messageId,new ChatMessageWorkFunction() {
            @Override
            public Object OnWorkFunction(Object param) {
                final String messageId = (String)param;
                final ChatMessage model = ChatCache.getInstance().getSendMsgWithId(messageId);
                model.status = 1;
                ChatCache.getInstance().refreshMsgStatus(model);
                // Removing the write work after the confirmation keeps the write worker from
                // sending the message again.
                XmppWriteWorkerManager.getInstance().RemoveWorkWithId(messageId);
                if(ViewManager.getInstance().chatActivity !=null){
                    final ChatMessage message = model;
                    // The chat screen is refreshed through the main menu activity's UI thread,
                    // since this function runs on a worker thread.
                    MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewManager.getInstance().chatActivity.RefreshMessage(message);
                        }
                    });
                }
                return model;
            }
        });
    }

    /**
     * 有新消息
     * @param json
     */
    public void addReceivedChatMessage(JSONObject json, String noticeId){
        // Entry point for a chat message received as JSON; when no notice id is given the message
        // time is used, and that value becomes the content of the read receipt sent back.
        if(json != null){
            ChatMessage chatMessage = ChatMessage.initWithReceivedJson(json);
            if(noticeId == null || noticeId.isEmpty()){
                noticeId = String.valueOf(chatMessage.time);
            }
            addReceivedChatMessageWithModel(chatMessage,noticeId);
        }
    }

    /**
     * Uploads a certificate image, inserts its server URL into the Honours list at the given
     * position, saves the user, and copies the local file to the SD folder under the server file
     * name; the result is the URL, or null on failure.
     */
    public void uploadHonoursImage(final Activity activity, final String businessId, final String localUrl,final String index, final CallBackFunction callback){
        BusinessWorkManager.getInstance().AddWork(activity,
                new Object[] { localUrl,index }, new BusinessCallbackFunction() {

                    @Override
                    public Object OnBusinessReturn(Object param) {
                        Object[] objs = (Object[]) param;
                        String url = (String)objs[0];
                        String[] names = url.split("/");
                        try {

                            String name = names[names.length - 1];
                            // The position arrives as a string; "1" and "1.0" both parse to 1.
                            int Index = (int)Double.parseDouble(objs[1].toString());
                            Object obj = serviceHelper.callWebService(
                                    WebServiceType.WebServiceType_SavePlannerCertificate,
                                    new Object[] {name.replace(".png", ""), "png",
                                            (String)objs[1], url });
                            // A null or empty reply means the upload failed, and the list stays
                            // unchanged.
                            if (obj == null || obj.toString().isEmpty())
                                return null;
                            String imageUrl = obj.toString();
                            String UserHonours = LoginUserCache.getInstance().userInfo.Honours;
                            if(UserHonours==null) {
                                ArrayList<String> array = new ArrayList<>();
                                array.add(imageUrl);
                                getUserInfo().Honours = getArrayToString(array);
                            }else{
                                String[] arrays = UserHonours.split(";");
                                ArrayList<String> wallArrays = new ArrayList<>(Arrays.asList(arrays));
                                // A position beyond the list appends, and any other position
                                // inserts and shifts later entries right; for example "a;b" with
                                // position 1 gives "a;url;b", and position 5 gives "a;b;url". A
                                // negative position throws, and the work returns null.
                                if(Index>arrays.length){
                                    wallArrays.add(imageUrl);
                                }else{
                                    wallArrays.add(Index, imageUrl);
                                }
                                getUserInfo().Honours = getArrayToString(new ArrayList<>(wallArrays));
                            }
                            LoginUserCache.getInstance().SaveInfo();

                            names = imageUrl.split("/");
                            name = names[names.length - 1];
                            // The copy is named after the last segment of the server URL, the same
                            // name downLoadLocalImage computes, so the image is then found locally
                            // without a download.
                            String newPath = FileUtils.getSDPath() + name;
                            FileUtils.Copy(url, newPath);
                            return imageUrl;
                        } catch (Exception ex) {
                            FoundationalTools.markException(ex);
                        }
                        return null;
                    }
                }, callback, businessId);

    }

	/*
	 * Turns incoming chat messages and customer events into stored records,
	 * red-dot updates and notification messages.
	 */
    public void addReceivedChatMessageWithModel(final ChatMessage msg, String createDate) {
        // Handles only messages not sent by this user, or any receipt (type 5); type 0 is dropped
        // before a receipt is sent.
        if (!msg.isMySendMsg() || msg.mediaType == 5) {
            if (msg.mediaType == 0)
            {
                return;
            }
            // 已读
            final ChatMessage model = new ChatMessage();
            model.mediaType = 5;
            model.senderId = msg.receiverId;
            model.receiverId = msg.senderId;
            model.content = createDate;
            sendMsg(null, null, model,null);

            // A message id already in ChatCache is a duplicate delivery: the receipt is still
            // sent, but nothing else happens.
            if (ChatCache.getInstance().isMsgReceived(msg.MessageId) == true) // is exist
            {
            } else {
                // 需要下载文件
                if(((msg.mediaType == 3 ||msg.mediaType ==2) && (msg.url == null || msg.url.isEmpty() ||msg.url.equals("(null)"))))
                {

                }
                else {
                    addReceivedChatMessageForXMPPRead(msg);
                }
            }
        }
    }

    /**
     * When the in-memory user has no uid, it restores the uid saved under the REMOTE key and loads
     * the chat and customer caches, so incoming events can be stored.
     */
    private void CheckIsLoadingUser()
    {
        if (LoginUserCache.getInstance().userInfo == null
                || LoginUserCache.getInstance().userInfo.uid == null
                || LoginUserCache.getInstance().userInfo.uid
                .isEmpty()) {
            String v = FinancialDatabaseManager.getInstance().LoadData("RemoteService_P","REMOTE");
            if (v != null && !v.isEmpty()) {
                LoginUserCache.getInstance().userInfo = new MUser();
                LoginUserCache.getInstance().userInfo.uid = v;

                // 初始化聊天信息
                ChatCache.getInstance().initData();

                // 初始化客户信息
                CustomerCache.getInstance().InitData();
            }
        }
    }
    /**
     * Queues the stored and notified handling of a received message on the chat read worker; the
     * work's result is the stored message, or null when it was dropped.
     */
    public void addReceivedChatMessageForXMPPRead(ChatMessage msg) {
        XmppReadWorkerManager.getInstance().AddMessageFunc(msg,
                new ChatMessageWorkFunction() {

                    @Override
                    public Object OnWorkFunction(Object result) {
                        CheckIsLoadingUser();
                        
                        ChatMessage model = (ChatMessage) result;

                        // The duplicate check runs again here, because the same message can be
                        // queued twice before either copy is stored.
                        if (ChatCache.getInstance()
                                .isMsgReceived(model.MessageId) == true) {
                            model = null;
                        } else {
                            ChatMessage lastModel = ChatCache.getInstance().getLastChatItem(model);
                            // Out-of-order drop: a message whose parent is not the last stored
                            // item, while that item is newer, is discarded; for example, the last
                            // item "m9" at time 2000 and an incoming message with parent "m7" at
                            // time 1500 returns null.
                            if (model.parentId != null && lastModel != null)
                            {
                                if (!model.parentId.equals(lastModel.MessageId) &&
                                        lastModel.time > model.time)
                                {
                                    return null;
                                }
                            }
                            // Text, product, fund, card, system and the other listed types need no
                            // file, and are stored at once as received (status 1).
                            if (model.mediaType == 1 || model.mediaType == 4
                                    || model.mediaType == 6|| model.mediaType == 7|| model.mediaType == 9
                                    || model.mediaType ==8 || model.mediaType ==10) {
                                model.status = 1;
                                ChatCache.getInstance().addMsg(model);
                            } else if (model.mediaType == 2 ||model.mediaType == 3) {
                                if(model.url == null || model.url.isEmpty())
                                {
                                    // 文件没有上传成功过
                                }
                                else {
                                    String url = model.url;
                                    // The media file is fetched by its key on this worker thread,
                                    // and its local name is stored with the message; a media
                                    // message without URL is not stored but still notifies below.
                                    String fileUrl = serviceHelper
                                            .GetServiceFileByKey(new Object[] { url });
                                    model.localFileName = fileUrl;
                                    model.status = 1;
                                    ChatCache.getInstance().addMsg(model);
                                }
                            }

                            String msgText = "发来了一段话";
                            // Fund recommendation content has the form "code@flag": flag "0" names
                            // the fund when FundCache knows it, and any other flag becomes an
                            // interest message. Content without "@" throws on array[1].
                            if(model.mediaType == 6)
                            {
                                String[] array = model.content.split("@");
                                MFund pdt = FundCache.getInstance().getFund(array[0]);
                                if(array[1].equals("0"))
                                {

                                    if(pdt != null)
                                    {
                                        msgText = "推荐了基金:" + pdt.fundName;
                                    }
                                    else
                                        msgText = "推荐了一支基金";
                                }
                                else
                                    msgText = "我对你的产品感兴趣";

                            }else if(model.mediaType == 4)
                            {
                                String[] array = model.content.split("@");
                                MProduct pdt = ProductCache.getInstance().GetProduct(array[0]);
                                if(array[1].equals("0"))
                                {
                                    if(pdt != null)
                                    {
                                        msgText = "推荐了理财产品:" + pdt.pdtName;
                                    }
                                    else
                                        msgText = "推荐了一支理财产品";
                                }
                                else {
                                    if(pdt != null)
                                    {
                                        msgText = "我对你的产品感兴趣";
                                    }
                                    else
                                        msgText = "我对你的产品感兴趣";
                                }
                            }
                            else if(model.mediaType == 1)
                            {
                                msgText =model.content;
                            }
                            else if(model.mediaType == 2)
                            {
                                msgText = "我给你发送了一个图片";
                            }
                            else if(model.mediaType == 3)
                            {
                                msgText = "我给你发送了一段语音";
                            }
                            else if(model.mediaType == 9 || model.mediaType ==8)
                                msgText = "我给你发送了一张名片";
                            else if(model.mediaType ==10)
                                msgText = "发来了一段系统消息";
                            else
                            {
                                msgText = "发来了一段话";
                            }

                            // The red point is keyed by message id and sender, so reading that
                            // customer's chat can clear it later.
                            RedPointCache.getInstance().AddChatMessage(model.MessageId, model.senderId);

                            // These two views are refreshed directly on this worker thread, while
                            // the main activity's other views are refreshed through runOnUiThread
                            // further down.
                            if (ViewManager.getInstance().customerHomeFragment != null) {
                                ViewManager.getInstance().customerHomeFragment.RefChatRedDot();
                            }
                            if(ViewManager.getInstance().webHomePageFragment != null){
                                ViewManager.getInstance().webHomePageFragment.RefRedDot();
                            }
                            MainLeftMenuActivity mainActivity = MainLeftMenuActivity.instance;
                            if(mainActivity != null)
                            {
                                mainActivity.RefChatRedDot();
                            }

                            // A sender not in CustomerCache is fetched from the server first, and
                            // the notification is built in that callback; a known sender is
                            // notified straight away.
                            final MCustomer cus = CustomerCache.getInstance().GetCustomerById(model.senderId);
                            final String mtString = msgText;
                            if (cus == null) {
                                final String senderCustomerId = model.senderId;
                                GetCustomerByServiceId(null, UUID.randomUUID().toString(), model.senderId, new CallBackFunction() {
                                    @Override
                                    public void OnBusinessReturn(Object result) {
                                        MCustomer customer = (MCustomer) result;
                                        if (customer != null) {
                                            // A fetched customer in state 3 without a red point
                                            // gets one, is saved and is added to the new-customer
                                            // red points.
                                            if (customer.state == 3 && customer.IsRedPoint == false) {
                                                customer.IsRedPoint = true;
                                                CustomerCache.getInstance().SaveCustomer(customer);
                                                RedPointCache.getInstance().AddNewCustomer(customer.customerId);
                                            }

                                            if (MainLeftMenuActivity.instance != null) {
                                                MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        CustomerHomeFragment view = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                                                        if (view != null) {
                                                            view.RefreshChatData();
                                                        }
                                                        MainLeftMenuActivity activity = MainLeftMenuActivity.instance;
                                                        if (activity != null) {
                                                            activity.RefChatRedDot();
                                                        }
                                                        if(ViewManager.getInstance().newCustomerActivity != null)
                                                            ViewManager.getInstance().newCustomerActivity.RefreshData();
                                                        if(ViewManager.getInstance().webHomePageFragment != null){
                                                            ViewManager.getInstance().webHomePageFragment.RefRedDot();
                                                        }
                                                    }
                                                });
                                            }
                                            // The display name prefers the remark name unless it
                                            // is empty or "--", then the nickname, then a generic
                                            // customer label.
                                            String nameString = customer.remarkName;
                                            if (nameString == null || nameString.isEmpty() || nameString.equals("--")) {
                                                nameString = customer.nickName;
                                            }
                                            if (nameString == null || nameString.isEmpty()) {
                                                nameString = "您的一位客户";
                                            }
                                            final String mTickerString = nameString + ":" + mtString;
                                            final String mContentString = nameString + ":" + mtString;
                                            // The counter is raised before sending, so the
                                            // notification number includes this message.
                                            countCustomer++;
                                            sendMessageReal(mTickerString,"理财联盟",
                                                    mContentString,  "chat",8, customer.customerId);
                                        } else {
                                            // When the server returns no customer, the text uses a
                                            // generic customer label, and the raw sender id is
                                            // passed as the notification target.
                                            String messageCon = "有一位客户"+mtString;
                                            final String mTickerString =  messageCon;
                                            final String mContentString =  messageCon;
                                            countCustomer++;
                                            sendMessageReal(mTickerString,"理财联盟",
                                                    mContentString,  "chat",8, senderCustomerId);
                                        }
                                    }
                                });
                            } else {
                                // A known customer in state 2 is left alone, and any other state
                                // becomes 3; UpdatePhoneToServiceCheck labels 2 as already a
                                // friend and 3 as registered.
                                if (cus.state != 2) {
                                    cus.state = 3;
                                    CustomerCache.getInstance().SaveCustomer(cus);
                                }

                                if(MainLeftMenuActivity.instance != null)
                                {
                                    MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                                        public void run() {
                                            CustomerHomeFragment view = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                                            if(view != null)
                                            {
                                                view.RefreshChatData();
                                            }
                                            MainLeftMenuActivity activity =  MainLeftMenuActivity.instance;
                                            if(activity != null)
                                            {
                                                activity.RefChatRedDot();
                                            }
                                            if(ViewManager.getInstance().newCustomerActivity != null)
                                                ViewManager.getInstance().newCustomerActivity.RefreshData();
                                            if(ViewManager.getInstance().webHomePageFragment != null){
                                                ViewManager.getInstance().webHomePageFragment.RefRedDot();
                                            }
                                        }
                                    });
                                }

                                // For known senders only the nickname is used, not the remark
                                // name, and the fallback label already includes the verb.
                                String nameString = cus.nickName;
                                if (nameString == null || nameString.isEmpty()) {
                                    nameString = "有一位客户";
                                }
                                nameString = nameString +":";
                                final String mTickerString =  nameString + mtString;
                                final String mContentString =  nameString + mtString;
                                countCustomer++;

                                sendMessageReal(mTickerString,"理财联盟",
                                        mContentString,  "chat",8, cus.customerId);
                            }
                        }
                        return model;
                    }
                });

    }

    /**
     * Handles a customer choosing this planner: sends the receipt, notifies with flag 7 plus the
     * tip sound, marks the customer as a friend (state 2) with a red point, and refreshes the
     * customer screens.
     */
    public void handleCustomerAttentionPlanner(String receiverId, String senderId, String CreateDate, JSONObject json) {
        if (json != null) {
            CheckIsLoadingUser();
            final ChatMessage model = new ChatMessage();
            model.mediaType = 5;
            model.senderId = receiverId;
            model.receiverId = senderId;
            model.content = CreateDate;
            sendMsg(null, null, model,null);

            final MCustomer customer = MCustomer.getModelFromServerModel(json);
            if(customer != null)
            {
                MCustomer customer1 = CustomerCache.getInstance().GetCustomerById(customer.customerId);
                // A customer missing from the cache is handled through the server-parsed copy,
                // which is then saved.
                if(customer1 == null)
                    customer1 = customer;
                // A customer already in state 2 causes no notification and no change, though the
                // screens are still refreshed below.
                if(customer1.state != 2) {
                    String nameString = customer1.remarkName;
                    if (nameString == null || nameString.isEmpty() || nameString.equals("--")) {
                        nameString = customer1.nickName;
                    }
                    if (nameString == null || nameString.isEmpty()) {
                        nameString = "您的一位客户";
                    }
                    final String mContentString = nameString + "选您为专属理财师了！快去“客户交流”看看吧！";
                    final String mTickerString = nameString + "选您为专属理财师了！快去“客户交流”看看吧！";
                    countCustomer++;
                    sendMessageReal(mTickerString, "理财联盟",
                            mContentString, "chat", 7, customer1.customerId);
                    // PlayTipMedia plays the extra alert sound on top of the notification's own
                    // sound, subject to the same sound setting.
                    PlayTipMedia();
                }
                if(customer1.state != 2)
                {
                    customer1.customerSource = 1;
                    customer1.stateDate = System.currentTimeMillis();
                    // Only the phone number is taken from the server copy; the other cached fields
                    // are kept.
                    customer1.phoneNo = customer.phoneNo;
                    customer1.state = 2;
                    customer1.IsRedPoint = true;
                    customer1.createDate = new Date();
                    CustomerCache.getInstance().SaveCustomer(customer1);
                    RedPointCache.getInstance().AddNewCustomer(customer1.customerId);
                }

                if(MainLeftMenuActivity.instance != null)
                {
                    MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            CustomerHomeFragment view = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                            if(view != null)
                            {
                                view.RefreshChatData();
                            }
                            MainLeftMenuActivity activity =  MainLeftMenuActivity.instance;
                            if(activity != null)
                            {
                                activity.RefChatRedDot();
                            }
                            if(ViewManager.getInstance().webHomePageFragment != null){
                                ViewManager.getInstance().webHomePageFragment.RefRedDot();
                            }
                            if(ViewManager.getInstance().newCustomerActivity != null)
                                ViewManager.getInstance().newCustomerActivity.RefreshData();
                        }
                    });
                }

            }
        }
    }

    /**
     * Handles a new risk-test result: sends the receipt, stores the new score, and notifies with
     * flag 17 and the risk type text.
     */
    public void handleCustomerRiskTest(String receiverId, String senderId, String CreateDate, JSONObject json) {
        if (json != null) {
            final ChatMessage model = new ChatMessage();
            model.mediaType = 5;
            model.senderId = receiverId;
            model.receiverId = senderId;
            model.content = CreateDate;
            sendMsg(null, null, model,null);

            final MCustomer customer = MCustomer.getModelFromServerModel(json);
            if(customer != null)
            {
                MCustomer customer1 = CustomerCache.getInstance().GetCustomerById(customer.customerId);

                // Only a cached customer that already has a non-empty score is updated; any other
                // customer ends here, after the receipt.
                if(customer1 == null || customer1.riskTest_TotalScore == null || customer1.riskTest_TotalScore.isEmpty())
                    return;

                customer1.riskTest_TotalScore = customer.riskTest_TotalScore;
                CustomerCache.getInstance().SaveCustomer(customer1);

                String nameString = customer1.remarkName;
                if (nameString == null || nameString.isEmpty() || nameString.equals("--")) {
                    nameString = customer1.nickName;
                }
                if (nameString == null || nameString.isEmpty()) {
                    nameString = "您的一位客户";
                }

                String rr = customer1.getRiskTestType();
                final String mContentString = nameString + "风险评测为"+rr+"客户";
                final String mTickerString = nameString + "风险评测为"+rr+"客户";
                RedPointCache.getInstance().AddNewCustomer(customer1.customerId);
                countCustomer++;
                sendMessageReal(mTickerString, "理财联盟",
                        mContentString, "chat", 17, customer1.customerId);

                if(MainLeftMenuActivity.instance != null)
                {
                    MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            CustomerHomeFragment view = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                            if(view != null)
                            {
                                view.RefreshChatData();
                            }
                            MainLeftMenuActivity activity =  MainLeftMenuActivity.instance;
                            if(activity != null)
                            {
                                activity.RefChatRedDot();
                            }
                            if(ViewManager.getInstance().webHomePageFragment != null){
                                ViewManager.getInstance().webHomePageFragment.RefRedDot();
                            }
                            if(ViewManager.getInstance().newCustomerActivity != null)
                                ViewManager.getInstance().newCustomerActivity.RefreshData();
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles a customer who has just registered: unless the customer is already a friend (state
     * 2), it saves them as registered (state 3) with a red point and notifies with flag 7.
     */
    public void handleCustomerRegister(String receiverId, String senderId, String CreateDate, JSONObject json) {
        if (json != null) {
            final ChatMessage model = new ChatMessage();
            model.mediaType = 5;
            model.senderId = receiverId;
            model.receiverId = senderId;
            model.content = CreateDate;
            sendMsg(null, null, model,null);

            final MCustomer customer = MCustomer.getModelFromServerModel(json);
            if(customer != null)
            {
                MCustomer customer1 = CustomerCache.getInstance().GetCustomerById(customer.customerId);
                if(customer1 == null)
                    customer1 = customer;

                if(customer1.state != 2)
                {
                    // The saved record is the server-parsed copy, with source 0 and the current
                    // time, so any other fields of a cached record are replaced by the server's
                    // values.
                    customer.customerSource = 0;
                    customer.stateDate = System.currentTimeMillis();
                    customer.createDate = new Date();
                    customer.state = 3;
                    CustomerCache.getInstance().SaveCustomer(customer);
                    RedPointCache.getInstance().AddNewCustomer(customer.customerId);

                    // The name is still taken from the cached record when one exists, so a local
                    // remark name is used in the text.
                    String nameString = customer1.remarkName;
                    if (nameString == null || nameString.isEmpty() || nameString.equals("--")) {
                        nameString = customer1.nickName;
                    }
                    if (nameString == null || nameString.isEmpty()) {
                        nameString = "您的一位客户";
                    }
                    final String mContentString = nameString + "刚刚加入理财联盟，赶快添加TA吧~";
                    final String mTickerString = nameString + "刚刚加入理财联盟，赶快添加TA吧~";

                    countCustomer++;
                    sendMessageReal(mTickerString,"理财联盟",
                            mContentString,  "chat",7, customer1.customerId);

                    if(MainLeftMenuActivity.instance != null)
                    {
                        MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                            public void run() {
                                CustomerHomeFragment view = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                                if(view != null)
                                {
                                    view.RefreshChatData();
                                }
                                MainLeftMenuActivity activity =  MainLeftMenuActivity.instance;
                                if(activity != null)
                                {
                                    activity.RefChatRedDot();
                                }
                                if(ViewManager.getInstance().webHomePageFragment != null){
                                    ViewManager.getInstance().webHomePageFragment.RefRedDot();
                                }
                                if(ViewManager.getInstance().newCustomerActivity != null)
                                    ViewManager.getInstance().newCustomerActivity.RefreshData();
                            }
                        });
                    }
                }

            }
        }
    }

	/**
	 * Handles a profile change pushed by the server: sends the receipt, updates or creates the
	 * local customer, notifies with flag 17, and refreshes the customer screens.
	 */
	public void handleUpdateCustomer(final String receiverId,
			String senderId, String CreateDate, JSONObject json) {
		if (json != null) {
			// 向发送方回复消息确认
			ChatMessage msg = new ChatMessage();
			msg.mediaType = 5;
			msg.senderId = receiverId;
			msg.receiverId = senderId;
			msg.content = CreateDate;
			sendMsg(null, null, msg, null);
			// 获取客户最新信息,存入本地
			MCustomer cus = MCustomer.getModelFromServerModel(json);
			if (cus != null) {
				MCustomer customer = CustomerCache.getInstance()
						.GetCustomerById(cus.customerId);
				if (customer != null) {
					customer.picUrl = cus.picUrl;
					customer.phoneNo = cus.phoneNo;
					customer.pinYin = cus.pinYin;
					customer.nickName = cus.nickName;
					customer.remark = cus.remark;
					customer.sex = cus.sex;
					customer.qrCodeUrl = cus.qrCodeUrl;
					customer.cityCode = cus.cityCode;
					customer.cityName = cus.cityName;
					customer.Gold = cus.Gold;
					// An empty risk score from the server does not overwrite the stored one.
					if (cus.riskTest_TotalScore != null
							&& !cus.riskTest_TotalScore.isEmpty()) {
						customer.riskTest_TotalScore = cus.riskTest_TotalScore;
					}
					CustomerCache.getInstance().UpdateCustomer(cus);
					String name = customer.remarkName;
					// Without a remark name the label is the generic customer text followed by the
					// nickname, so a nickname "Li" gives the label plus "Li".
					if (name == null || name.isEmpty() || name.equals("--")) {
						name = "您的一位客户" + customer.nickName;
					}
					if (name == null || name.isEmpty()) {
						name = "您的一位客户";
					}
					String message = name + "的信息发生变更！";

					// countCustomer is not raised here, so the badge shows the current count, with
					// a minimum of 1.
					sendMessageReal(message, "示例平台", message, "chat", 17,
							customer.customerId);
				} else {
					// A customer not yet cached is stored as newly registered (state 3), with a
					// red point, just as handleCustomerRegister does.
					cus.customerSource = 0;
					cus.stateDate = System.currentTimeMillis();
					cus.createDate = new Date();
					cus.state = 3;
					CustomerCache.getInstance().SaveCustomer(cus);
					// 增加新客户的小红点
					RedPointCache.getInstance().AddNewCustomer(cus.customerId);
					String name = cus.remarkName;
					if (name == null || name.isEmpty() || name.equals("--")) {
						name = "您的一位客户" + cus.nickName;
					}
					if (name == null || name.isEmpty()) {
						name = "您的一位客户";
					}
					String message = name + "的信息发生变更！";
					sendMessageReal(message, "示例平台", message, "chat", 17,
							cus.customerId);
				}
				if (MainLeftMenuActivity.instance != null) {
					MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 跟新列表及红点状态
							CustomerHomeFragment fragment = (CustomerHomeFragment) MainLeftMenuActivity.instance
									.getFragment("planner");
							if (fragment != null) {
								fragment.RefreshChatData();
							}
							MainLeftMenuActivity mainActivity = MainLeftMenuActivity.instance;
							if (mainActivity != null) {
								mainActivity.RefChatRedDot();
							}
							if (ViewManager.getInstance().webHomePageFragment != null) {
								ViewManager.getInstance().webHomePageFragment
										.RefRedDot();
							}
							if (ViewManager.getInstance().newCustomerActivity != null) {
								ViewManager.getInstance().newCustomerActivity
										.RefreshData();
							}
						}
					});
				}

			}
		}
	}

	/**
	 * 发送消息给客户端
	 */
	public void sendMsg(final Activity activity, String workId,
			final ChatMessage chat, final ChatCallbackFunction callbackFun) {
		// Sends a chat message or a receipt; a null message is ignored.
		if (chat == null) {
			return;
		}
		// 去除不安全字符
		if (chat.mediaType == 1) {
			// Text messages lose backslashes, angle brackets and both quote marks before anything
			// else; for example He said "<hi>" becomes He said hi.
			String msgText = chat.content.replace("\\", "");
			msgText = msgText.replace("<", "");
			msgText = msgText.replace(">", "");
			msgText = msgText.replace("\"", "");
			msgText = msgText.replace("'", "");
			chat.content = msgText;
		}

		// A missing message id gets a random UUID, a missing sender becomes the logged-in uid, and
		// the time is always reset to now.
		chat.MessageId = (chat.MessageId == null) ? UUID.randomUUID()
				.toString() : chat.MessageId;
		chat.senderId = chat.senderId == null ? getUserInfo().uid
				: chat.senderId;
		chat.time = new Date().getTime();
		// 发送消息确认
		if (chat.mediaType == 5) {
			// A receipt (type 5) goes straight to the XMPP connection as "MessageVerify@" plus its
			// content; it is neither stored nor queued.
			XmppConnection.getInstance().SendMessage(chat.receiverId,
					"MessageVerify@" + chat.content, true);
		} else {
			// A message not yet in ChatCache is stored before sending, so it shows in the
			// conversation at once; type 0 stops here, and type 10 is queued without being stored.
			boolean isSaveLocal = ChatCache.getInstance().isMsgReceived(
					chat.MessageId);
			if (!isSaveLocal) {
				if (chat != null && chat.mediaType == 0) {
					return;
				} else if (chat.mediaType == 1 || chat.mediaType == 4
						|| chat.mediaType == 6 || chat.mediaType == 7
						|| chat.mediaType == 2 || chat.mediaType == 3
						|| chat.mediaType == 9 || chat.mediaType == 8) {
					ChatCache.getInstance().addMsg(chat);
				}
			}
			// The actual send runs on the XMPP write worker with the message in a one-element
			// array; addSendConfirm removes this work once the server confirms the message.
			XmppWriteWorkerManager.getInstance().AddWork(activity, true,
					new Object[] { chat }, new ChatMessageWorkFunction() {
						@Override
						public Object OnWorkFunction(Object object) {
							Object[] objArray = (Object[]) object;
							ChatMessage model = ((ChatMessage) objArray[0]);
							int msgCount = 0;
							// When the worker passes a second array element, it is a send count;
							// above 10 the message is marked status 2.
							if (objArray.length > 1) {
								msgCount = (int) Double.parseDouble(objArray[1]
										.toString());
							}
							if (model.mediaType == 1 || model.mediaType == 4
									|| model.mediaType == 6
									|| model.mediaType == 7
									|| model.mediaType == 9
									|| model.mediaType == 8) {
								// 直接发送消息内容
								JSONObject json = ChatMessage
										.getSendDictionary(model);
								XmppConnection.getInstance().SendMessage(
										model.receiverId, json.toString(), null);
							} else if (model.mediaType == 2
									|| model.mediaType == 3) {
								// 找到要上传的图片或语音的文件名称
								final ChatMessage finalChat = model;
								// Image and voice messages upload their local file first; the last
								// segment of the local path must contain "." and gives the upload
								// name, and a "png" inside it picks the png format over amr.
								String[] imageFile = model.localFileName
										.split("/");
								String file = imageFile[imageFile.length - 1];
								String fileName = file.substring(0,
										file.lastIndexOf("."));
								WebServiceManager.Instance
										.CallWebService(
												activity,
												WebServiceType.WebServiceType_UploadFile,
												new Object[] {
														model.localFileName,
														fileName,
														file
																.contains("png") ? "png"
																: "amr" },
												new WebServiceCallback() {
													@Override
													public void OnWebServiceReturn(
															Object object) {
														if (object != null) {
															ChatMessage chatMessage = finalChat;
															String imageUrl = object
																	.toString();
															if (imageUrl != null
																	&& !imageUrl
																			.isEmpty()) {
																// The uploaded file's URL is set on the message
																// before it is sent, and the message is marked
																// status 1.
																chatMessage.url = imageUrl;
																chatMessage.status = 1;
																JSONObject json = ChatMessage
																		.getSendDictionary(chatMessage);
																XmppConnection
																		.getInstance()
																		.SendMessage(
																				chatMessage.receiverId,
																				json.toString(),
																				null);
																// After a media message is sent the chat callback is
																// told, so image and voice sends need a non-null
																// callback.
																callbackFun.OnReceiveMessage(chatMessage);
															}
														}
													}
												});
							}
							if (msgCount > 10) {
								model.status = 2;
							}
							return model;
						}
					}, callbackFun, workId);
		}

	}

	/**
	 * Looks up a customer by server id; the id "0" is a built-in customer created, saved and
	 * returned locally, at once, with state 0, and every other id is fetched from the server.
	 */
	public void GetCustomerByServiceId(final Activity activity, String workId,
			String customerId, final CallBackFunction callback) {
		if (customerId.equals("0")) {
			MCustomer customer = new MCustomer();
			customer.nickName = "示例平台客户：小萌";
			customer.customerId = "0";
			customer.state = 0;
			CustomerCache.getInstance().SaveCustomer(customer);
			callback.OnBusinessReturn(customer);
			return;
		} else {
			VolleyHelper
					.getInstance()
					.VolleyMethodRequestToJson(
							1,
							WebServiceType.WebServiceType_GetCustomerById,
							customerId, new CallBackFunction() {
								@Override
								public void OnBusinessReturn(Object object) {
									JSONObject account = ((JSONObject) object);
									MCustomer customer = null;
									if (account != null) {
										customer = MCustomer
												.getModelFromServerModel(account);
										// A fetched customer is saved as registered (state 3); a
										// failed fetch gives the callback null, and nothing is
										// saved.
										customer.state = 3;
										CustomerCache.getInstance()
												.SaveCustomer(customer);
									}
									callback.OnBusinessReturn(customer);
								}
							});
		}
	}

	public MCustomer GetCustomerServicebyId(String customerId) {
		// Same lookup as GetCustomerByServiceId but synchronous: the caller waits for
		// callWebService, and gets the saved customer or null.
		JSONObject object = (JSONObject) serviceHelper.callWebService(
				WebServiceType.WebServiceType_GetCustomerById,
				new Object[] { customerId });
		MCustomer customer = null;
		if (object != null) {
			customer = MCustomer.getModelFromServerModel(object);
			customer.state = 3;
			// 存入缓存
			CustomerCache.getInstance().SaveCustomer(customer);
		}
		return customer;
	}

	/**
	 * 清除客户的财务消息提醒气泡
	 */
	public void RemoveCustomerMessage(Activity activity, String workId,
			final String customerId, final CallBackFunction callback) {
		// Clears a customer's financial messages and their interest and chat red points on the
		// general queue; the work's result is null.
		BusinessWorkManager.getInstance().AddWork(activity,
				new Object[] { customerId }, new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] objArray = (Object[]) object;
						String cusId = (String) objArray[0];
						ChatCache.getInstance().RemoveFinancialMessage(cusId);
						RedPointCache.getInstance().ReadCustomerInterest(cusId);
						RedPointCache.getInstance().ReadChatMessageInterest(
								cusId);
						return null;
					}
				}, callback, workId);
	}

	/**
	 * 更新一条客户数据
	 */
	public void UpdateCustomerByServiceId(final Activity activity,
			String workId, String id, final CallBackFunction callback) {
		// Refreshes selected fields of a cached customer from the server: picture, phone, city,
		// risk score, nickname, gold and sex.
		VolleyHelper.getInstance().VolleyMethodRequestToJson(
				1,
				WebServiceType.WebServiceType_GetCustomerById, id,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object object) {
						JSONObject json = (JSONObject) object;
						if (json == null) {
							if (callback != null) {
								callback.OnBusinessReturn(null);
							}
						} else {
							MCustomer cus = MCustomer
									.getModelFromServerModel(json);
							// The customer must already be in CustomerCache, since its fields are
							// written directly.
							MCustomer customer = CustomerCache.getInstance()
									.GetCustomerById(cus.customerId);
							customer.picUrl = cus.picUrl;
							customer.phoneNo = cus.phoneNo;
							customer.cityCode = cus.cityCode;
							customer.riskTest_TotalScore = cus.riskTest_TotalScore;
							customer.nickName = cus.nickName;
							customer.Gold = cus.Gold;
							customer.sex = cus.sex;
							CustomerCache.getInstance().SaveCustomer(customer);
							// The callback gets null on both success and failure, so callers only
							// learn that the request finished.
							if (callback != null) {
								callback.OnBusinessReturn(null);
							}
						}
					}
				});
	}

	public void getAllProductList(Activity activity, String workId,
			final String pageIndex, final String[] bankCode,
			final String cityCode, final String sortcolumn, final String desc,
			final CallBackFunction callback) {
		// Product list work runs on the local queue, separate from the general and web-service
		// queues.
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { bankCode, cityCode, sortcolumn, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String[] bank = (String[]) array[0];
						String city = (String) array[1];
						String sortClm = (String) array[2];
						String sortDesc = (String) array[3];
						// The page index arrives as a string and Integer.valueOf parses it, so "1"
						// works and "1.0" throws inside the worker.
						int pindex = Integer.valueOf(array[4].toString()); // 页码
						return ProductCache
								.getInstance()
								.getProductAllBank(pindex, city, bank, sortClm,
										sortDesc);

					}
				}, callback, workId);
	}

	public void searchProductList(Activity activity, String workId,
			final int pageIndex, final String searchKey, final String sortcolumn,
			final String desc, final CallBackFunction callback) {
		// Searches products by keyword on the local queue; the page index is boxed and parsed back
		// from its string form.
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { pageIndex, sortcolumn, desc, searchKey },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						int pindex = Integer.valueOf(array[0].toString()); // 页码
						String sortClm = (String) array[1];
						String sortDesc = (String) array[2];
						String search =  (String) array[3];
						return ProductCache.getInstance().SearchProduct(pindex,search,sortClm,sortDesc);
					}
				}, callback, workId);
	}

	public void filterProductList(final Activity activity, String workId,
			final int pageIndex, final String[] bankCode, final String city,
			final String profit, final String manageperiodToDay,
			final String currency, final String isProtect,
			final String sortClm, final String desc, final int amount,
			final CallBackFunction callback) {
		// Filter values travel in a fixed order in the parameter array; amount and page are boxed
		// ints and are read back with casts.
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { bankCode, city, profit, manageperiodToDay,
						currency, isProtect, sortClm, desc, amount, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String[] bankCode = (String[]) array[0];
						String city = (String) array[1];
						String profit = (String) array[2];
						String manageperiodToDay = (String) array[3];
						String currency = (String) array[4];
						String isProtect = (String) array[5];
						String sortClm = (String) array[6];
						String desc = (String) array[7];
						int amount = (Integer) array[8];
						int page = (Integer) array[9]; // 分页页数

						return ProductCache.getInstance().FilterProduct(page,
								city, bankCode, profit, amount,
								manageperiodToDay, currency, isProtect,
								sortClm, desc);
					}
				}, callback, workId);
	}

	public void getFundList(Activity activity, String workId, int pageIndex,
			String keyword, String orderClm, String desc,
			CallBackFunction callBack) {
		// Keyword variant of the fund list; the page index is parsed back from its string form.
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						int pindex = Integer.valueOf(array[3].toString());

						// 获取本地基金
						return FundCache.getInstance().getFundListByIndex(
								pindex, key, orderCloumn, orderDesc);
					}
				}, callBack, workId);
	}

	public void getSearchFundList(Activity activity, String workId,
			int pageIndex, String keyword, String orderClm, String desc,
			CallBackFunction callBack) {
		// Same parameters as getFundList with a keyword, but it calls the cache's string search
		// instead of the paged keyword list.
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						int pindex = Integer.valueOf(array[3].toString());

						// 获取本地基金
						return FundCache.getInstance()
								.getSearchFundListByString(pindex, key,
										orderCloumn, orderDesc);
					}
				}, callBack, workId);
	}

	public void getFundList(Activity activity, String workId, int pageIndex,
			String orderClm, String desc, CallBackFunction callBack) {
		// Fund list without a keyword, paged and sorted.
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String orderCloumn = (String) array[0]; // 排序字段
						String orderDesc = (String) array[1]; // 升降序
						int pindex = Integer.valueOf(array[2].toString());

						// 获取本地基金
						return FundCache.getInstance().getFundList(pindex,
								orderCloumn, orderDesc);
					}
				}, callBack, workId);
	}

	public void getFilterFundlist(Activity activity, String workId,
			int pageIndex, ArrayList<String> fundtype, String fundscope,
			ArrayList<String> fundCompany, String expect, String orderClm,
			String desc, final CallBackFunction callback) {
		// Filters funds by type list, scope, company list and expectation, paged and sorted.
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { fundtype, fundscope, fundCompany, expect,
						orderClm, desc, pageIndex },

				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						ArrayList<String> type = (ArrayList<String>) array[0];
						String fundscope = (String) array[1];
						ArrayList<String> fundCompany = (ArrayList<String>) array[2];
						String expect = (String) array[3];
						String orderClm = (String) array[4]; // 排序字段
						String orderDesc = (String) array[5]; // 升降序
						int pindex = Integer.valueOf(array[6].toString());
						return FundCache.getInstance()
								.getFilterFundListByFundType(pindex, type,
										fundscope, fundCompany, expect,
										orderClm, orderDesc);
					}
				}, callback, workId);
	}

	public void getTrustList(Activity activity, String workId,
			final String keyword, final String orderClm, final String desc,
			int pageIndex, final CallBackFunction callBack) {
		// Trust lists pass the page index last to TrustCache, unlike the fund methods, which pass
		// it first.
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						int pageindex = (Integer) array[3];
						return TrustCache.getInstance().getTrustListByIndex(
								key, orderCloumn, orderDesc, pageindex);
					}
				}, callBack, workId);
	}

	public void getSearchTrustList(Activity activity, String workId,
			final String keyword, final String orderClm, final String desc,
			int pageIndex, final CallBackFunction callBack) {
		// String search over trusts, with the same parameters as getTrustList.
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						int pageindex = (Integer) array[3];
						return TrustCache.getInstance()
								.getSearchTrustListByString(key, orderCloumn,
										orderDesc, pageindex);
					}
				}, callBack, workId);
	}

	public void getFilterTrustPElist(Activity activity, String workId,
			ArrayList<String> TrustCompany, ArrayList<String> MinCap,
			ArrayList<String> TrustPeri, ArrayList<String> TrustType,
			String IsStru, String orderClm, String desc, int pageIndex,
			final CallBackFunction callback) {
		// Filters private-equity trusts; the parameter array keeps the same order as the cache
		// call.
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { TrustCompany, MinCap, TrustPeri, TrustType,
						IsStru, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						ArrayList<String> TrustCompany = (ArrayList<String>) array[0];
						ArrayList<String> MinCap = (ArrayList<String>) array[1];
						ArrayList<String> TrustPeri = (ArrayList<String>) array[2];
						ArrayList<String> TrustType = (ArrayList<String>) array[3];
						String IsStru = (String) array[4];
						String orderClm = (String) array[5]; // 排序字段
						String orderDesc = (String) array[6]; // 升降序
						int pageindex = (Integer) array[7];

						return TrustCache.getInstance()
								.getFilterTrustPEListByTrustPEType(
										TrustCompany, MinCap, TrustPeri,
										TrustType, IsStru, orderClm, orderDesc,
										pageindex);
					}
				}, callback, workId);
	}

	public void getFilterTrustlist(Activity activity, String workId,
			ArrayList<String> TrustCompany,
			ArrayList<String> ExpectAmountMin,
			ArrayList<String> TrustPeri,
			ArrayList<String> MinCap,
			ArrayList<String> PayInterests,
			ArrayList<String> InvFld,
			ArrayList<String> TrustType,
			String IsStru,
			String orderClm,
			String desc,
			int pageIndex, CallBackFunction callback) {
		// Trust filter with seven list criteria; the array order must match the reads below, index
		// by index.
		BusinessWorkManager.getLocalWorksInstance()
				.AddWork(activity, new Object[] { TrustCompany, ExpectAmountMin, TrustPeri,
			            MinCap,PayInterests,InvFld,TrustType,IsStru,orderClm,desc,pageIndex},
						new BusinessCallbackFunction() {
							@Override
							public Object OnBusinessReturn(Object object) {
								Object[] objs = (Object[]) object;
								ArrayList<String> TrustCompany = (ArrayList<String>) objs[0];
								ArrayList<String> ExpectAmountMin = (ArrayList<String>) objs[1];
								ArrayList<String> TrustPeri = (ArrayList<String>) objs[2];
								ArrayList<String> MinCap = (ArrayList<String>) objs[3];
								ArrayList<String> PayInterests = (ArrayList<String>) objs[4];
								ArrayList<String> InvFld = (ArrayList<String>) objs[5];
								ArrayList<String> TrustType = (ArrayList<String>) objs[6];
								String IsStru = (String) objs[7];
								String orderClm = (String) objs[8];
								String desc = (String) objs[9];
								int pageIndex = (Integer) objs[10];
								return TrustCache.getInstance().getFilterTrustListByTrustType(TrustCompany, ExpectAmountMin, TrustPeri, MinCap, PayInterests, InvFld, TrustType, IsStru, orderClm, desc, pageIndex);
							}
						}, callback, workId);
	}

	public void getTrustPEDetailInfo(Activity activity, String workId,String code,CallBackFunction callback) {
		// The code is sent as the request body, and the raw JSON reply goes to the callback.
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,WebServiceType.WebServiceType_GetPTDetail,code,callback);
	}

	/**
	 * Runs synchronously on the calling thread against BankCache.
	 */
	public ArrayList<MOrg> getBankData() {
		return BankCache.getInstance().getHotDicFormLocal();
	}

	/**
	 * Synchronous bank search in BankCache.
	 */
	public ArrayList<MOrg> getSearchBanks(String withSearchKey) {
			return BankCache.getInstance().SearchBankFromKey(withSearchKey);
	}

	/**
	 * Synchronous read of every city in CityCache.
	 */
	public ArrayList<MCity> getCityData(){
		return CityCache.getInstance().getAll();
	}
	/**
	 * Synchronous city search in CityCache.
	 */
	public ArrayList<MCity> getSearchCitys(String withSearchKey){
		return CityCache.getInstance().SearchCityFromKey(withSearchKey);
	}

	public void getFundDetail(Activity activity, String workId,
			String fundCode, String fundType, CallBackFunction callback) {
		JSONObject json = new JSONObject();
		try {
			// Fund detail takes the code and type as JSON; a JSON error is only logged, and the
			// callback is then not called.
			json.put("Code", fundCode);
			json.put("Type", fundType);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_FundDetail, json, callback);
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
	}

	public void getFundManagerDetail(Activity activity, String workId,
			String fundManagerCode, CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// The manager code is sent as StringValue; the raw reply goes to the callback.
			json.put("StringValue", fundManagerCode);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_FundManager, json, callback);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	public void getFundCompanyDetail(Activity activity, String workId,
			String fundCompnayCode, CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// The company code is sent as StringValue, like the manager lookup.
			json.put("StringValue", fundCompnayCode);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_FundCompany, json, callback);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	public void getProductDetail(Activity activity, String workId,
			String productCode, int productType, CallBackFunction callback) {
		// The product code alone is the request body; productType is not sent.
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
				WebServiceType.WebServiceType_ProductDetail, productCode,
				callback);
	}

	public void getFundLineInfo(Activity activity, String workId,
			JSONObject json, CallBackFunction callback) {
		// Fetches fund chart data as a JSON array.
		VolleyHelper.getInstance().VolleyMethodRequestToArray(1,
				WebServiceType.WebServiceType_FundLineInfo, json, callback);
	}

	public void saveCustomerProductFavorites(Activity activity, String workId,
			String productCode, String productName) {
		// Adds a product to favourites as type "1".
		saveCustomerFavorites(activity, workId, productCode, "1", productName);
	}

	public void saveCustomerFundFavorites(Activity activity, String workId,
			String fundCode, String fundName) {
		// Adds a fund to favourites as type "2".
		saveCustomerFavorites(activity, workId, fundCode, "2", fundName);
	}

	public void saveCustomerTrustFavorites(Activity activity, String workId,
			String TrustCode, String TrustName) {
		// Adds a trust to favourites as type "3".
		saveCustomerFavorites(activity, workId, TrustCode, "3", TrustName);
	}

	// type: "1" product, "2" fund, "3" trust
	public void saveCustomerFavorites(Activity activity, String workdId,
			String code, String type, String name) {
		if (type.equals("1")) {
			// Each add is written to the log file as an action tag followed by "@" and the code
			// before the cache changes; an unknown type does nothing.
			LogManager.getInstance().saveLogToFile("MyProductAdd@" + code);
			MyProductCache.getInstance().AddMyProductArray(new String[] { code });
		} else if (type.equals("2")) {
			LogManager.getInstance().saveLogToFile("MyFundAdd@" + code);
			MyProductCache.getInstance().AddMyFundArray(new String[] { code });
		} else if (type.equals("3")) {
			LogManager.getInstance().saveLogToFile("MyTrustAdd@" + code);
			MyProductCache.getInstance().AddMyTrustArray(new String[] { code });
		}

	}

	/**
	 * Batch add without logging; the list is turned into an array for the cache.
	 */
	public void saveCustomerFavorites(ArrayList<String> codeArray, String type) {
		if (type.equals("1")) {
			MyProductCache.getInstance().AddMyProductArray(codeArray.toArray(new String[codeArray.size()]));
		} else if (type.equals("2")) {
			MyProductCache.getInstance().AddMyFundArray(codeArray.toArray(new String[codeArray.size()]));
		} else if (type.equals("3")) {
			MyProductCache.getInstance().AddMyTrustArray(codeArray.toArray(new String[codeArray.size()]));
		}
	}

	/**
	 * Batch delete by type, without logging; an unknown type does nothing.
	 */
	public void deleteCustomerFavorites(String[] array, String type) {
		if (type.equals("1")) {
			MyProductCache.getInstance().deleteMyProductArray(array);
		} else if (type.equals("2")) {
			MyProductCache.getInstance().deleteMyFundArray(array);
		} else if (type.equals("3")) {
			MyProductCache.getInstance().deleteMyTrustArray(array);
		}
	}

	/**
	 * Removes a product favourite (type "1").
	 */
	public void deleteProductFavorites(Activity activity, String workId,
			String productCode, String productName) {
		deleteFavorites(activity, workId, productCode, "1", productName);
	}

	/**
	 * Removes a fund favourite (type "2").
	 */
	public void deleteFundFavorites(Activity activity, String workId,
			String fundCode, String fundName) {
		deleteFavorites(activity, workId, fundCode, "2", fundName);
	}

	/**
	 * Removes a trust favourite (type "3").
	 */
	public void deleteTrsutFavorites(Activity activity, String workId,
			String trustCode, String trustName) {
		deleteFavorites(activity, workId, trustCode, "3", trustName);
	}

	public void deleteFavorites(Activity activity, String workdId,
			String code, String type, String name) {
		if (type.equals("1")) {
			// Each delete is logged with its action tag and code, then removed from
			// MyProductCache.
			LogManager.getInstance().saveLogToFile("MyProductDelete@" + code);
			MyProductCache.getInstance().deleteMyProduct(code);
		} else if (type.equals("2")) {
			LogManager.getInstance().saveLogToFile("MyFundDelete@" + code);
			MyProductCache.getInstance().deleteMyFund(code);
		} else if (type.equals("3")) {
			LogManager.getInstance().saveLogToFile("MyTrsutDelete@" + code);
			MyProductCache.getInstance().deleteMyTrust(code);
		}

	}

	/**
	 * Synchronous check of whether a fund is a favourite.
	 */
	public boolean GetMyFundState(String fundCode) {
		return MyProductCache.getInstance().getMyFundState(fundCode);
	}

	/**
	 * Synchronous check of whether a trust is a favourite.
	 */
	public boolean GetMyTrustState(String trustCode) {
		return MyProductCache.getInstance().getMyTrustState(trustCode);
	}

	/**
	 * Synchronous check of whether a product is a favourite.
	 */
	public boolean GetMyProductState(String productCode) {
		return MyProductCache.getInstance().getMyProductState(productCode);
	}

	public void getMyFundList(Activity activity, String workId,String sortColumn,String desc,
			CallBackFunction callback) {
		// Favourite lists are read on the local queue, sorted by the given column and direction.
		BusinessWorkManager.getLocalWorksInstance()
				.AddWork(activity, new Object[] { sortColumn,desc},
						new BusinessCallbackFunction() {
							@Override
							public Object OnBusinessReturn(Object object) {
								Object[] objs = (Object[]) object;
								String sortColumn = (String) objs[0];
								String desc = (String) objs[1];
								return MyProductCache.getInstance().getMyFundList(sortColumn,desc);
							}
						}, callback, workId);
	}

	public void getMyTrustList(Activity activity, String workId,String sortColumn,String desc,
			CallBackFunction callback) {
		// Favourite trust list on the local queue.
		BusinessWorkManager.getLocalWorksInstance()
				.AddWork(activity, new Object[] { sortColumn,desc},
						new BusinessCallbackFunction() {
							@Override
							public Object OnBusinessReturn(Object object) {
								Object[] objs = (Object[]) object;
								String sortColumn = (String) objs[0];
								String desc = (String) objs[1];
								return MyProductCache.getInstance().getMyTrustList(sortColumn,desc);
							}
						}, callback, workId);
		}
	public void getMyPrivateList(Activity activity, String workId,String sortColumn,String desc,
			CallBackFunction callback) {
		// Favourite private-fund list on the local queue.
		BusinessWorkManager.getLocalWorksInstance()
				.AddWork(activity, new Object[] { sortColumn,desc},
						new BusinessCallbackFunction() {
							@Override
							public Object OnBusinessReturn(Object object) {
								Object[] objs = (Object[]) object;
								String sortColumn = (String) objs[0];
								String desc = (String) objs[1];
								return MyProductCache.getInstance().getMyPrivateList(sortColumn,desc);
							}
						}, callback, workId);
		}

	public void getMyProductList(Activity activity, String workId,String sortColumn,String desc,
			CallBackFunction callback) {
		// Favourite product list on the local queue.
		BusinessWorkManager.getLocalWorksInstance()
				.AddWork(activity, new Object[] { sortColumn,desc},
						new BusinessCallbackFunction() {
							@Override
							public Object OnBusinessReturn(Object object) {
								Object[] objs = (Object[]) object;
								String sortColumn = (String) objs[0];
								String desc = (String) objs[1];
								return MyProductCache.getInstance().getMyProductList(sortColumn,desc);
							}
						}, callback, workId);
	}

	public void makeSuggest(Activity activity, String workId, String content, final CallBackFunction callback) {
		JSONObject json = new JSONObject();
		try {
			// Feedback is sent with fixed user type "1" and message type "0".
			json.put("Id", getUserInfo().uid);
			json.put("UserType", "1");
			json.put("MessageType", "0");
			json.put("Content", content);
			VolleyHelper
					.getInstance()
					.VolleyMethodRequestToJson(1,WebServiceType.WebServiceType_SendSuggest, json, new CallBackFunction(){
						@Override
						public void OnBusinessReturn(Object object) {
							// A missing reply, or any failure to read BoolValue, gives false; the
							// callback is called in every outcome.
							boolean res = false;
							try {
								String read = (String) object;
								if (read != null) {
									res = new JSONObject(read).getBoolean("BoolValue");
								}
								if(callback!=null){callback.OnBusinessReturn(res);}
							} catch (Exception e) {
								if(callback!=null){callback.OnBusinessReturn(res);}
							}
						}
					});
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
	}

	public void SaveInterestCustomers(Activity activity, String workId,String customerId,String productId,String type,CallBackFunction callback) {
		// The array is ordered customer, type, product, but the cache call takes customer,
		// product, type, so the reads use indexes 0, 2, 1.
		BusinessWorkManager.getInstance().
				AddWork(activity, new Object[]{customerId,type,productId}, new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] arr = (Object[])object;
						return  InterestCache.getInstance().SaveInterestCustomers((String)arr[0],(String)arr[2],(String)arr[1]);
					}
		}, callback, workId);

	}
	public void GetInterestByProductId(Activity activity, String workId,String productId,String type,CallBackFunction callback) {
		// Reads a product's interest records on the general queue.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{productId,type}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				return  InterestCache.getInstance().GetInterestByProductId(((String)arr[0]),((String)arr[1]));
			}
		}, callback, workId);
	}
	public void GetInterestCustomerByProductId(Activity activity, String workId,String productId,String type,CallBackFunction callback){
		// Reads the customers interested in a product on the general queue.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{productId,type}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				return  InterestCache.getInstance().GetInterestCustomerByProductId(((String)arr[0]),((String)arr[1]));
			}
		}, callback, workId);
	}
	public void GetInterestByCustomerId(Activity activity, String workId,String customerId,CallBackFunction callback){
		// Reads one customer's interests on the general queue.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{customerId}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				return  InterestCache.getInstance().GetInterestByCustomerId(((String)arr[0]));
			}
		}, callback, workId);
	}
	public void GetRecommandCustomerById(Activity activity, String workId,String productId,String type,CallBackFunction callback){
		// Reads the customers a product was recommended to.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{productId,type}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				return  CustomerCache.getInstance().GetRecommandCustomerById(((String)arr[0]),((String)arr[1]));
			}
		}, callback, workId);
	}
	public void GetProductByCustomerId(Activity activity, String workId,String customerId,CallBackFunction callback){
		// Reads the products a customer is interested in.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{customerId}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				return  InterestCache.getInstance().GetProductByCustomerId(((String)arr[0]));
			}
		}, callback, workId);
	}
	public void GetRecommandProductByCusId(Activity activity, String workId,String customerId,CallBackFunction callback){
		// Reads the products recommended to a customer.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{customerId}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				return  CustomerCache.getInstance().GetRecommandProductByCusId(((String)arr[0]));
			}
		}, callback, workId);
	}
	public void SaveSendSMSPhoneTOFile(Activity activity, String workId,String phone,CallBackFunction callback){
		// Records on the general queue that an SMS invite went to this phone;
		// UpdatePhoneToServiceCheck reads this back through GetPhoneIsSend.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{phone}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				 CustomerCache.getInstance().SavePhoneToSendSMS((String)arr[0]);
				 return null;
			}
		}, callback, workId);
	}
	public void GetCustomerPhones(Activity activity, String workId,CallBackFunction callback){
		// Reads all customer phones with an empty parameter array.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				return  CustomerCache.getInstance().GetCustomerPhones();
			}
		}, callback, workId);
		
	}
	public void SearchCustomerMessageFormKey(Activity activity, String workId,String key,CallBackFunction callback){
		// Searches customer messages by keyword on the general queue.
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{key}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				 Object[] arr = (Object[])object;
				return  CustomerCache.getInstance().SearchCustomerMessageFormKey(((String)arr[0]));
			}
		}, callback, workId);
	}
	/**
	 * Synchronous check of whether a customer belongs to a group.
	 */
	public boolean GetGroupByCustomerId(String customerId,String groupId){
		return  CustomerCache.getInstance().GetGroupByCustomerId(customerId,groupId);
	}
	/**
	 * Reads all groups on the general queue.
	 */
	public void GetGroupList(Activity activity, String workId,CallBackFunction callback){
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				return CustomerCache.getInstance().GetGroupList();
			}
		}, callback, workId);
		
	}
	/**
	 * Reads the user's groups on the general queue.
	 */
	public void GetUserGroupList(Activity activity, String workId,CallBackFunction callback){
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				return CustomerCache.getInstance().GetUserGroupList();
			}
		}, callback, workId);
		
	}
	
	/**
	 * Synchronous read of the full customer list.
	 */
	public ArrayList<MCustomer> GetCustomerList() {
		return CustomerCache.getInstance().GetCustomerList();
	}
	/**
	 * Looks up a customer by phone; the result is the customer or null.
	 */
	public void IsCustomerExist(Activity activity, String workId,String phoneNo,CallBackFunction callback){
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{phoneNo}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				 Object[] arr = (Object[])object;
				return CustomerCache.getInstance().IsCustomerExist(((String)arr[0]));
			}
		}, callback, workId);
	}

	/**
	 * Synchronous read of recent conversations ordered by date.
	 */
	public ArrayList<ChatMessage> GetCustomersRecently() {
		return ChatCache.getInstance().GetMessageOrderByDate();
	}

	public void SaveCustomer(Activity activity, String workId, final MCustomer cus,final CallBackFunction callback) {
		// With no logged-in uid the request is sent with "0" as the planner id.
		String fid = LoginUserCache.getInstance().userInfo.uid;
		if(fid==null){fid="0";}
		JSONObject json = new JSONObject();
		try {
			json.put("MobilePhoneNo", cus.phoneNo);
			json.put("Id",fid);
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		VolleyHelper.getInstance().VolleyMethodRequestToJson(
				1,WebServiceType.WebServiceType_AddPlannerAttentionCustomer, json,new CallBackFunction(){
					@Override
					public void OnBusinessReturn(Object object) {
						JSONObject json = (JSONObject) object;
						if(json!=null){
							// The server returns the customer record; the local state, source and
							// remark name from the argument are copied onto it before saving, so
							// the server cannot reset them.
							MCustomer newCus = MCustomer.getModelFromServerModel(json);
							newCus.state = cus.state;
							newCus.customerSource=cus.customerSource;
							newCus.remarkName = cus.remarkName;
							CustomerCache.getInstance().SaveCustomer(newCus);
							if(MainLeftMenuActivity.instance!=null){
								MainLeftMenuActivity.instance.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										CustomerHomeFragment view = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
										if(view!=null){view.RefreshChatData();}
										if(null !=MainLeftMenuActivity.instance){MainLeftMenuActivity.instance.RefChatRedDot();}
										if(ViewManager.getInstance().newCustomerActivity!=null){ViewManager.getInstance().newCustomerActivity.RefreshData();}
									}
								});
							}
							// The callback gets the saved record, or null when the server returned
							// nothing.
							if(callback!=null){callback.OnBusinessReturn(newCus);}
						}else{
							if(callback!=null){callback.OnBusinessReturn(null);}
						}
					}
		});
	}

    // Business operations for customers, customer groups, recommendations and the logged-in
    // user's profile, each sent through the volley helper or the business work manager.
    //region Customer
    public void UpdateCustomer(final Activity context, String callbackId, final MCustomer cus,String typeStr, final CallBackFunction cl) {
        // The local record is updated first; the server request then changes only one field: the
        // remark name when typeStr is "0", and the remark otherwise.
        CustomerCache.getInstance().UpdateCustomer(cus);
        String plannerId = LoginUserCache.getInstance().userInfo.uid;
        ArrayList<String> list = new ArrayList<String>();
        list.add(plannerId);
        list.add(cus.customerId);
        if (typeStr.equals("0"))
        {
            list.add("CustomerName");
            list.add(cus.remarkName);
        }
        else
        {
            list.add("CustomerComment");
            list.add(cus.remark);
        }

        try {

            JSONObject json = new JSONObject();
            // The list just carries the four values into the JSON in order: planner, customer, key
            // and value.
            json.put("PlannerId", list.get(0));
            json.put("CustomerId", list.get(1));
            json.put("Key", list.get(2));
            json.put("Value", list.get(3));

            VolleyHelper.getInstance().VolleyMethodRequestToString(Request.Method.POST,WebServiceType.WebServiceType_UpdateCustomerValue,json,new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    String result = (String)data;
                    if (result != null && !result.equals(""))
                    {
                        MCustomer cachedCus = CustomerCache.getInstance().GetCustomerById(cus.customerId);
                        // For a name update the server's reply, with its quotes removed, becomes
                        // the customer's pinyin; for example "\"LISI\"" becomes LISI.
                        if (typeStr.equals("0"))
                            cachedCus.pinYin = result.replace("\"","");
                        CustomerCache.getInstance().SaveCustomer(cachedCus);
                    }
                    if (cl != null)
                    {
                        // The callback gets true for any non-null reply, including an empty one.
                        cl.OnBusinessReturn(result != null);
                    }
                }
            });
        }
        catch (Exception ex)
        {
        }
    }
    public void changeLocalCustomer(final Activity context, String callbackId, final CallBackFunction cl)
    {
        // Reads the stored version date for this uid; an empty value asks the server for the full
        // customer list.
        String uid = LoginUserCache.getInstance().userInfo.uid;
        SharedPreferences perf = context.getSharedPreferences("VersionDate", 0);
        String valueDate = perf.getString(uid + "CustomerVersionDate", "");
        if (valueDate == null)
            valueDate = "";
        try
        {

            JSONObject param = new JSONObject();
            param.put("Id", LoginUserCache.getInstance().userInfo.uid);
            param.put("VersionDate", valueDate);
            VolleyHelper.getInstance().VolleyMethodRequestToJson(Request.Method.POST, WebServiceType.WebServiceType_GetCustomerList, param,
                    new CallBackFunction() {
                        @Override
                        public void OnBusinessReturn(Object data) {
                            if (cl != null) {
                                // The raw JSON reply, or null, goes to the callback;
                                // ChangeServiceCustomer applies it.
                                cl.OnBusinessReturn(data);
                            }
                        }
                    }
            );
        }
        catch (Exception ex) {
        }
    }
    public void DeleteCustomer(final Activity context, String callbackId, String cusId, final CallBackFunction cl) {
        // The delete and the red-point clearing happen locally first; the callback later gets this
        // local result, and the server's reply is not used.
        boolean isok = CustomerCache.getInstance().DeleteCustomer(cusId);
        ChatCache.getInstance().RemoveFinancialMessage(cusId);
        RedPointCache.getInstance().ReadCustomerInterest(cusId);
        RedPointCache.getInstance().ReadChatMessageInterest(cusId);
        try {
            JSONObject json = new JSONObject();
            json.put("PlannerId", LoginUserCache.getInstance().userInfo.uid);
            json.put("CustomerId", cusId);
            VolleyHelper.getInstance().VolleyMethodRequestToString(Request.Method.POST,WebServiceType.WebServiceType_DeleteCustomer,json,new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    String user = (String)data;
                    if(user == null || user.isEmpty() || user.equals("true"))
                    {
                    }
                    else
                    {
                    }
                    if (MainLeftMenuActivity.instance != null) {
                        MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomerHomeFragment chtFrag =(CustomerHomeFragment)MainLeftMenuActivity.instance.getFragment("planner");
                                if (chtFrag != null)
                                {
                                    chtFrag.RefreshChatData();
                                }
                                if (MainLeftMenuActivity.instance != null)
                                {
                                    MainLeftMenuActivity.instance.RefChatRedDot();
                                }
                                if(ViewManager.getInstance().newCustomerActivity != null)
                                {
                                    ViewManager.getInstance().newCustomerActivity.RefreshData();
                                }

                            }
                        });
                    }
                    if (cl != null)
                    {
                        cl.OnBusinessReturn(isok);
                    }

                }

            });
        } catch (Exception ex) {
        }
    }

    //endregion

    //region Group
    public void SaveGroup(final Activity context, String callbackId, final String groupName, final CallBackFunction cl)
    {
        // Each new group gets a random UUID as its id.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupName }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[])array;
                String groupName = (String)param[0];
                String groupId = UUID.randomUUID().toString();
                return CustomerCache.getInstance().SaveGroup(groupName, groupId);
            }
        }, cl, callbackId);
    }

    public void UpdateGroup(final Activity context, String callbackId, final String groupId, final String groupName, final CallBackFunction cl)
    {
        // The parameters are ordered name then id, matching UpdateGroup in the cache.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupName, groupId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[]) array;
                return CustomerCache.getInstance().UpdateGroup((String)param[0], (String)param[1]);
            }
        }, cl, callbackId);
    }
    public void DeleteGroup(final Activity context, String callbackId, final String groupId, final CallBackFunction cl)
    {
        // Deletes a group, then refreshes the customer screens on the UI thread; the result is the
        // cache's return value.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[]) array;
                boolean isBack = CustomerCache.getInstance().DeleteGroup((String)param[0]);
                // 执行其他业务逻辑，比如刷新界面
                if (MainLeftMenuActivity.instance != null) {
                    MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomerHomeFragment chtFrag = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                            if (chtFrag != null)
                            {
                                chtFrag.RefreshChatData();
                            }
                            if (MainLeftMenuActivity.instance != null)
                            {
                                MainLeftMenuActivity.instance.RefChatRedDot();
                            }
                            if(ViewManager.getInstance().newCustomerActivity != null)
                            {
                                ViewManager.getInstance().newCustomerActivity.RefreshData();
                            }

                        }
                    });
                }

                return isBack;
            }
        }, cl, callbackId);
    }

    public void RemoveCustomerGroup(final Activity context, String callbackId, final String groupId, final String customerId, final CallBackFunction cl)
    {
        // The cache call takes the customer id first and the group id second, the reverse of this
        // method's parameters.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupId, customerId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[]) array;
                String gId = (String)param[0];
                String cId = (String)param[1];
                return CustomerCache.getInstance().RemoveCustomerGroup(cId, gId);
            }
        }, cl, callbackId);
    }
    public void RemoveCustomerGroup(final Activity context, String callbackId, final String groupId, final CallBackFunction cl)
    {
        // Removes every customer from a group.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[])array;
                String groupId = (String)param[0];
                return CustomerCache.getInstance().RemoveCustomerGroup(groupId);
            }
        }, cl, callbackId);
    }

    public void SaveCustomerArrayToGroupArray(final Activity context, String callbackId, final String[] customerIdArray, final String[] groupIdArray, final CallBackFunction cl)
    {
        // Adds each listed customer to each listed group.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { customerIdArray, groupIdArray }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[]) array;
                String[] cusArray = (String[])param[0];
                String[] gpArray = (String[])param[1];
                return CustomerCache.getInstance().SaveCustomerArrayToGroupArray(cusArray, gpArray);
            }
        }, cl, callbackId);
    }
    public void SaveCustomerArrayFromGroupId(final Activity context, String callbackId, final String[] customerIdArray, final String groupId, final CallBackFunction cl)
    {
        // Adds the listed customers to one group; the array becomes an ArrayList for the cache.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { customerIdArray, groupId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[])array;
                String[] arr = (String[])param[0];
                String gId = (String)param[1];
                return CustomerCache.getInstance().SaveCustomerArrayFromGroupId(new ArrayList<String>(Arrays.asList(arr)), gId);
            }
        }, cl, callbackId);
    }
    //endregion

    //region Recommand
    public void SaveRecommandCustomer(final Activity context, String workId, final String[] customerids, final String[] recommandids, final String recommandType, final CallBackFunction cl)
    {
        // Records which customers were recommended which items of the given type.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { customerids, recommandids, recommandType }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                Object[] array = (Object[])param;
                String[] cusids = (String[])array[0];
                String[] rcdids = (String[])array[1];
                String type = (String)array[2];
                return CustomerCache.getInstance().SaveRecommandCustomer(cusids, rcdids, type);
            }
        }, cl, workId);
    }
    public void GetRecommandCustomerNo(final Activity context, String workId, final String recommandid, final String recommandtype, final CallBackFunction cl)
    {
        // Counts the customers an item was recommended to.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { recommandid, recommandtype }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                Object[] array = (Object[])param;
                String ptId = (String)array[0];
                String type = (String)array[1];
                return CustomerCache.getInstance().GetRecommandCustomerNo(ptId, type);
            }
        }, cl, workId);
    }
    public void GetRecommandProductNo(final Activity context, String workId, final String cusId, final CallBackFunction cl)
    {
        // Counts the products recommended to a customer.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { cusId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                Object[] array = (Object[])param;
                return CustomerCache.getInstance().GetRecommandProductNo((String)array[0]);
            }
        }, cl, workId);
    }
    public void GetRecommandCustomer(final Activity context, String workId, final CallBackFunction cl)
    {
        // Lists customers who have received recommendations.
        BusinessWorkManager.getInstance().AddWork(context, new Object[0], new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                return CustomerCache.getInstance().GetRecommandCustomer();
            }
        }, cl, workId);
    }
    public void GetNORecommandCustomer(final Activity context, String workId, final CallBackFunction cl)
    {
        // Lists customers with no recommendations.
        BusinessWorkManager.getInstance().AddWork(context, new Object[0], new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                return CustomerCache.getInstance().GetNORecommandCustomer();
            }
        }, cl, workId);
    }
    //endregion

    //region Prepare
    public void GetNewCustomer(final Activity context, String workId, final CallBackFunction cl)
    {
        // Lists new customers from the cache.
        BusinessWorkManager.getInstance().AddWork(context, new Object[0], new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                return CustomerCache.getInstance().GetNewCustomer();
            }
        }, cl, workId);
    }
    //endregion

    //region Get
    public void GetGroupByCustomerId(final Activity context, String workId, final String customerId, final CallBackFunction cl)
    {
        // Lists the groups a customer belongs to.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { customerId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                Object[] array = (Object[])param;
                String cid = (String)array[0];
                return CustomerCache.getInstance().GetGroupByCustomerId(cid);
            }
        }, cl, workId);
    }

    public void GetCustomerByGroupId(final Activity context, String workId, final String groupId, final CallBackFunction cl)
    {
        // Lists the customers in a group.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                Object[] array = (Object[])param;
                String gid = (String)array[0];
                return CustomerCache.getInstance().GetCustomerByGroupId(gid);
            }
        }, cl, workId);
    }

    public void GetCustomerByQrCodeUrl(final Activity context, String callbackId, final String url, final CallBackFunction cl)
    {
        // The scanned URL is the request body; the reply is parsed into a customer, or null on
        // failure.
        VolleyHelper.getInstance().VolleyMethodRequestToJson(Request.Method.POST, WebServiceType.WebServiceType_GetQrCodeFromCustomer, url, new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object data) {
                JSONObject res = (JSONObject) data;
                if(res == null)
                {
                    if(cl != null)
                        cl.OnBusinessReturn(null);
                }
                else
                {
                    if(cl != null)
                        cl.OnBusinessReturn(MCustomer.getModelFromServerModel(res));
                }
            }
        });

    }
    public void GetServiceCheckPhone(final Activity context, final String callbackId, String mobileNo, final CallBackFunction cl)
    {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("MobilePhoneNo", mobileNo);
            // Looks up a customer by phone for the logged-in planner; the reply is parsed even
            // when null.
            param.put("Id", getUserInfo().uid);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(Request.Method.POST,WebServiceType.WebServiceType_GetCustomerByPhone,param,new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    JSONObject res = (JSONObject) data;
                    if (cl != null) {
                        cl.OnBusinessReturn(MCustomer.getModelFromServerModel(res));
                    }
                }
            });

        } catch (Exception e) {
            FoundationalTools.markException(e);
        }

    }
    //endregion

    //region Save
    public void UpdatePhoneToServiceCheck(final Activity context, String workId, final int startIndex , final int endindex, final ArrayList<MCustomer> array, final CallBackFunction cl) {
        // Sends each contact's phone and remark name; the server answers with the phone numbers
        // that are registered.
        JSONArray rplannerAddress = new JSONArray();
        try
        {
            for (MCustomer info : array
            )
            {
                JSONObject ob = new JSONObject();
                ob.put("MobilePhoneNo", info.phoneNo);
                ob.put("Name", info.remarkName);
                rplannerAddress.put(ob);
            }
            JSONObject param = new JSONObject();
            param.put("Id", LoginUserCache.getInstance().userInfo.uid);
            param.put("MPlannerAddress", rplannerAddress);
            // The handler works on a copy of the list, though the copy holds the same MCustomer
            // objects, so their states change for the caller too.
            final ArrayList<MCustomer> cloneCus = new ArrayList<MCustomer>();
            cloneCus.addAll(array);
            VolleyHelper.getInstance().VolleyMethodRequestToArray(Request.Method.POST, WebServiceType.WebServiceType_UpdatePlannerAddress, param, new CallBackFunction(){
                @Override
                public void OnBusinessReturn(Object data) {
                    Map<String, MCustomer> resultList = new HashMap<String, MCustomer>();
                    JSONArray array = (JSONArray) data;
                    if (array != null)
                    {
                        ArrayList<String> list = new ArrayList<String>();
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                String ob = array.getString(i);
                                list.add(ob);
                            }
                        } catch (JSONException e) {
                            FoundationalTools.markException(e);
                        }
                        for (MCustomer cus : cloneCus
                        ) {
                            // A registered phone becomes state 2 when it is already a local
                            // customer and 3 otherwise; an unregistered phone becomes 1 when an
                            // invite SMS was sent and 0 otherwise.
                            if (list.contains(cus.phoneNo))
                            {
                                MCustomer isFlag = CustomerCache.getInstance().IsCustomerExist(cus.phoneNo);
                                if (isFlag != null)
                                {
                                    //已经是好友
                                    cus.state = 2;
                                }
                                else
                                {
                                    //已经来注册
                                    cus.state = 3;
                                }
                            }
                            else
                            {
                                if (CustomerCache.getInstance().GetPhoneIsSend(cus.phoneNo)) {
                                    cus.state = 1;
                                } else {
                                    cus.state = 0;
                                }
                            }
                            resultList.put(cus.customerId, cus);
                        }
                    }
                    else
                    {
                        // Without a server answer only the invite rule applies, so every contact
                        // ends in state 0 or 1.
                        for (MCustomer cus : cloneCus
                        ) {
                            if (CustomerCache.getInstance().GetPhoneIsSend(cus.phoneNo)) {
                                cus.state = 1;
                            } else {
                                cus.state = 0;
                            }
                            resultList.put(cus.customerId, cus);
                        }
                    }
                    if (cl != null)
                    {
                        // The result holds the states by customer id plus the start and end
                        // indexes passed in unchanged, so the caller can match the result to the
                        // page it asked for.
                        cl.OnBusinessReturn(new Object[] { resultList, startIndex, endindex });
                    }
                }
            });
        }
        catch (Exception e) {
            FoundationalTools.markException(e);
        }
    }
    //endregion

    //region Set
    public void SetUserSignature(final Activity context, String workId, String signature, final CallBackFunction cl)
    {
        // The signature is saved locally first; the callback gets the server's BoolValue, or false
        // when the reply is missing or unreadable.
        getUserInfo().Signature = signature;
        LoginUserCache.getInstance().UpdateUser(getUserInfo());
        LoginUserCache.getInstance().SaveInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("key", "UpdatePlannerSignature");
            json.put("value", signature);
            json.put("Id", LoginUserCache.getInstance().userInfo.uid);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(Request.Method.POST, WebServiceType.WebServiceType_UpdatePlannerProperty, json, new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    boolean bValue = false;
                    if (data != null) {
                        try {
                            JSONObject resultObject = (JSONObject) data;
                            if (!resultObject.isNull("BoolValue")) {
                                bValue = resultObject.getBoolean("BoolValue");
                            }
                        } catch (Exception ex) {
                            FoundationalTools.markException(ex);
                        }
                    }
                    if (cl != null)
                    {
                        cl.OnBusinessReturn(bValue);
                    }
                }
            });
        } catch (JSONException e) {
            FoundationalTools.markException(e);
        }
    }

    public void SetUserInterest(final Activity context, String workId, String signature, final CallBackFunction cl) {
        // Same flow as SetUserSignature, for the interest text.
        getUserInfo().Interest = signature;
        LoginUserCache.getInstance().UpdateUser(getUserInfo());
        LoginUserCache.getInstance().SaveInfo();

        JSONObject json = new JSONObject();
        try {
            json.put("key", "UpdatePlannerInterest");
            json.put("value", signature);
            json.put("Id", LoginUserCache.getInstance().userInfo.uid);
            VolleyHelper.getInstance().VolleyMethodRequestToJson(Request.Method.POST, WebServiceType.WebServiceType_UpdatePlannerProperty, json, new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    boolean bValue = false;
                    if (data != null)
                    {
                        try
                        {
                            JSONObject resultObject = (JSONObject)data;
                            if (!resultObject.isNull("BoolValue"))
                            {
                                bValue = resultObject.getBoolean("BoolValue");
                            }
                        }
                        catch (Exception ex)
                        {
                            FoundationalTools.markException(ex);
                        }
                    }
                    if (cl != null)
                    {
                        cl.OnBusinessReturn(bValue);
                    }
                }
            });
        } catch (JSONException e) {
            FoundationalTools.markException(e);
        }
    }

    public void SetUserSpecial(final Activity context, String workId, String gpname, final CallBackFunction cl)
    {
        // Saves the specialty locally, then sends the whole profile to UpdatePlanner; the raw
        // array reply goes to the callback.
        getUserInfo().Special = gpname;
        LoginUserCache.getInstance().UpdateUser(getUserInfo());
        LoginUserCache.getInstance().SaveInfo();
        JSONObject json = MUser.GetWSDictionaryForModel(getUserInfo());
        VolleyHelper.getInstance().VolleyMethodRequestToArray(Request.Method.POST,WebServiceType.WebServiceType_UpdatePlanner,json,new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object data) {
                if (cl != null)
                {
                    cl.OnBusinessReturn(data);
                }
            }
        });
    }
    public void SetUserSex(final Activity context, String workId, String sex, final CallBackFunction cl)
    {
        // Saves the sex field locally, then sends the whole profile, just as SetUserSpecial does.
        getUserInfo().Sex = sex;
        LoginUserCache.getInstance().UpdateUser(getUserInfo());
        LoginUserCache.getInstance().SaveInfo();
        JSONObject json = MUser.GetWSDictionaryForModel(getUserInfo());
        VolleyHelper.getInstance().VolleyMethodRequestToArray(Request.Method.POST,WebServiceType.WebServiceType_UpdatePlanner,json,new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object data) {
                if (cl != null)
                {
                    cl.OnBusinessReturn(data);
                }
            }
        });
    }
    //endregion

	public void UpdatePlanner(Activity activity, String connectionKey,
			MUser model, final CallBackFunction callback) {
		// Copies only the name, city, bank, branch and job number from the model onto the cached
		// user, saves it, then sends the whole cached profile; callers that changed other fields
		// on the cached user itself, such as the registration id, have those sent too.
		getUserInfo().UserName = model.UserName;
		getUserInfo().CityCode = model.CityCode;
		getUserInfo().BankCode = model.BankCode;
		getUserInfo().BranchCode = model.BranchCode;// 联盟支行
		getUserInfo().JobNumber = model.JobNumber;
		LoginUserCache.getInstance().UpdateUser(getUserInfo());
		LoginUserCache.getInstance().SaveInfo();

		JSONObject json = MUser.GetWSDictionaryForModel(getUserInfo());

		VolleyHelper.getInstance().VolleyMethodRequestToArray(1,
				WebServiceType.WebServiceType_UpdatePlanner, json,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {
						if (callback != null)
							callback.OnBusinessReturn(result);
					}

				});
	}

	public void GetPlannerById(Activity activity, String connectionKey,
			String userId, final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// Fetches a planner by id; when it is the logged-in user, the server values are merged
			// into the cached user.
			json.put("Id", userId);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_GetPlannerById, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							JSONObject json = (JSONObject) result;
							if (json != null) {
								final MUser up = MUser.GetModelWs(json);
								final MUser localUser = getUserInfo();
								// The cached uid must be non-null here; a matching id updates the
								// cached object in place, and the callback gets that cached object
								// rather than the parsed copy.
								if (localUser.uid.equals(up.uid)) {
									MUser um = localUser;
									um.uid = up.uid;
									um.Account = up.Account;
									um.loginToKen = up.loginToKen;
									um.UserName = up.UserName;
									um.Sex = up.Sex;
									um.CityCode = up.CityCode;
									um.BankCode = up.BankCode;
									um.BranchCode = up.BranchCode;
									um.JobNumber = up.JobNumber;
									um.QrCodeServiceUrl = up.QrCodeServiceUrl;

									// When the server image URL has changed, the local image path
									// is cleared, so the stale local copy is not shown.
									if (um.ImageUrl != null
											&& !um.ImageUrl.equals(up.ImageUrl)) {
										um.LocalImageUrl = "";
									}
									um.ImageUrl = up.ImageUrl;
									um.BigImageUrl = up.BigImageUrl;
									um.QualficationStr = up.QualficationStr;
									um.CardNo = up.CardNo;
									um.CardType = up.CardType;
									um.Signature = up.Signature;

									um.Special = up.Special;
									um.Description = up.Description;
									um.Interest = up.Interest;

									um.Financepoint = up.Financepoint;
									um.Honours = up.Honours;
									um.HonoursSource = up.HonoursSource;
									um.StarLevel = up.StarLevel;
									um.Gold = up.Gold;
									um.hangye = up.hangye;

									um.InviteCode = up.InviteCode;
									um.IntroducerInviteCode = up.IntroducerInviteCode;
									um.UUId = up.UUId;

									um.CertificationOrg = up.CertificationOrg;
									LoginUserCache.getInstance().UpdateUser(um);

									if (callback != null) {
										callback.OnBusinessReturn(um);
									}
								} else {
									// For another planner, the parsed record goes to the callback
									// unsaved.
									if (callback != null) {
										callback.OnBusinessReturn(up);
									}
								}
							} else {
								if (callback != null) {
									callback.OnBusinessReturn(null);
								}
							}
						}
					});

		} catch (Exception e) {

		}
	}

	public void GetPlannerWsById(Activity activity, String connectionKey,
			String id, final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// Fetches any planner by id without touching the cache.
			json.put("Id", id);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_GetPlannerById, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							JSONObject json = (JSONObject) result;
							if (json != null) {
								MUser up = MUser.GetModelWs(json);
								if (callback != null) {
									callback.OnBusinessReturn(up);
								}
							} else {
								if (callback != null) {
									callback.OnBusinessReturn(null);
								}
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 获取最新音频信息，并下载到本地
	 */
	public void GetAudioNewList(Activity activity, String connectionKey,
			final CallBackFunction callback) {

		// Gets the newest audio entry and makes sure its file is stored locally; the reply gains
		// LocalFile and IsDownLoad fields.
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
				WebServiceType.WebServiceType_GetAudioNewList,
				new JSONObject(), new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {
						JSONObject json = (JSONObject) result;
						if (json != null) {
							try {
								String url = json.getString("DownLoadUrl");
								double size = json.getDouble("FileSize");
								String localurl = serviceHelper
										.GetServiceFileByKey(new Object[] { url });
								boolean boo = false;
								// A local file whose size differs from FileSize is deleted and
								// fetched once more; for example FileSize 2048 with a local size
								// of 1024 triggers one re-download, and IsDownLoad is true only if
								// the sizes then match.
								if (FileUtils.getFileSize(new File(localurl)) != size) {
									FileUtils.DeleteFile(localurl);
									localurl = serviceHelper
											.GetServiceFileByKey(new Object[] { url });
									if (FileUtils.getFileSize(new File(localurl)) != size) {
										boo = false;
									} else {
										boo = true;
									}
								} else {
									boo = true;
								}
								json.put("LocalFile", localurl);
								json.put("IsDownLoad", boo);
							} catch (Exception e) {
								FoundationalTools.markException(e);
							}
						}
						// The callback is called in every outcome, with null when the request
						// failed, so it must not be null.
						callback.OnBusinessReturn(json);
					}
				});
	}

	/**
	 * 
	 * 获取广告列表
	 */
	public void GetAdvertisementList(Activity activity, String connectionKey,
			final CallBackFunction callback) {
		// Without a logged-in uid the adverts are requested for "-1".
		String uid = "-1";
		if (LoginUserCache.getInstance().userInfo != null
				&& LoginUserCache.getInstance().userInfo.uid != null) {
			uid = LoginUserCache.getInstance().userInfo.uid;
		}
		VolleyHelper.getInstance().VolleyMethodRequestToArray(1,
				WebServiceType.WebServiceType_GetAdvertisementList, uid,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {
						if (callback != null) {
							callback.OnBusinessReturn(result);
						}
					}
				});
	}

	/**
	 * 
	 * 获取同行人脉数据
	 */
	public void GetPeerAcquaintance(Activity activity, String connectionKey,
			final CallBackFunction callback) {
		// A null uid is sent as an empty string.
		String uid = getUserInfo().uid == null ? ""
				: getUserInfo().uid;
		VolleyHelper.getInstance().VolleyMethodRequestToArray(1,
				WebServiceType.WebServiceType_GetPeerAcquaintance, uid,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {
						if (callback != null) {
							callback.OnBusinessReturn(result);
						}
					}
				});
	}

	/**
	 * 
	 * 获取最新发布的新闻数据
	 */
	public void GetNewsList(Activity activity, String connectionKey,
			final CallBackFunction callback) {
		// Sends the fixed body "3" and passes the raw reply on.
		String num = "3";
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
				WebServiceType.WebServiceType_GetNewList, num,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {
						if (callback != null) {
							callback.OnBusinessReturn(result);
						}
					}
				});
	}

	/**
	 * 
	 * 获取加载更多 的新闻总的数量
	 */
	public void GetMoreNewsList(Activity activity, String connectionKey,
			final CallBackFunction callback) {
		// Requests the news list by the user's id and passes the raw reply on.
		try {
			JSONObject json = new JSONObject();
			json.put("Id", getUserInfo().uid);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_GetMoreNewList, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null) {
								callback.OnBusinessReturn(result);
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 获取委员会最新发布的新闻数据
	 */
	public void GetCommitteeNewsList(Activity activity, String connectionKey,
			final CallBackFunction callback) {
		// Same as GetNewsList, for the committee news service.
		String num = "3";
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
				WebServiceType.WebServiceType_GetCommitteeNewList, num,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {
						if (callback != null) {
							callback.OnBusinessReturn(result);
						}
					}
				});
	}

	/**
	 * 
	 * 获取加载更多委员会的新闻总的数量
	 */
	public void getMoreCommitteeNewsList(Activity activity,
			String connectionKey, final CallBackFunction callback) {
		// Same as GetMoreNewsList, for committee news.
		try {
			JSONObject json = new JSONObject();
			json.put("Id", getUserInfo().uid);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_GetMoreCommitteeNewList,
					json, new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null) {
								callback.OnBusinessReturn(result);
							}
						}
					});
		} catch (Exception e) {
		}
	}

	public void getAllPlannerNewsList(Activity activity,
			String connectionKey, int PageSize, int PageIndex,
			final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// Paged news for the user; size and index are sent as numbers.
			json.put("UserId", getUserInfo().uid);
			json.put("PageSize", PageSize);
			json.put("PageIndex", PageIndex);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_GetPlannerNewsList_All, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null) {
								callback.OnBusinessReturn(result);
							}
						}
					});
		} catch (Exception e) {
		}
	}

	public void getEarnCompareData(Activity activity, String connectionKey,
			String account, final CallBackFunction callback) {
		// The account string is the whole request body.
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
				WebServiceType.WebServiceType_GetCompare, account,
				new CallBackFunction() {

					@Override
					public void OnBusinessReturn(Object result) {
						if (callback != null)
							callback.OnBusinessReturn(result);
					}
				});
	}

	public void getOtherQrCodeImage(Activity context, String uid,
			final String qrcodeServiceUrl, final CallBackFunction callback) {
		// Downloads another user's QR image; the uid doubles as the work id.
		downloadImageOrFile(context, uid, qrcodeServiceUrl, callback);
	}

	/**
	 * Synchronous read of the service customer from the cache.
	 */
	public MCustomer GetCustomerService() {
		return CustomerCache.getInstance().GetCustomerService();
	}

	public void initDataAfterLoginWithWorker() {
		// Runs initDataAfterLogin with the application context cast to Activity.
		initDataAfterLogin((Activity) CacheManager.AppContext);
	}

	/**
	 * Joins the non-empty entries with ";"; for example ["a", "", "b", null] gives "a;b", and an
	 * empty list gives "".
	 */
	private String getArrayToString(ArrayList<String> array) {
		StringBuilder builder = new StringBuilder();
		for (String h : array) {
			if (h == null || h.isEmpty()) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(";");
			}
			builder.append(h);
		}
		return builder.toString();
	}

	public void CheckProgramVersion(final Activity activity,
			String connectionKey, final CallBackFunction callback) {
		// Runs the version check on the general queue; the result is an InstallUpdate when a
		// different version is offered, and null otherwise.
		BusinessWorkManager.getInstance().AddWork(activity, null,
				new BusinessCallbackFunction() {

					@Override
					public Object OnBusinessReturn(Object workResult) {
						// 版本更新
						InstallUpdate model = new InstallUpdate();
						try {
							String version = "2.5.1.29666";
							// The version is split on a literal dot ("\\." because split takes a
							// regex); "2.5.1.29666" gives the parts "2", "5", "1" and "29666".
							String[] versions = version.split("\\.");
							JSONObject json = new JSONObject();
							json.put("PackageType", 0);
							json.put("Type", 1);
							json.put("VersionMain", versions[0]);
							json.put("VersionDB", versions[1]);
							json.put("VersionPG", versions[2]);
							json.put("VersionInternal", versions[3]);
							json.put("Version", version);
							String result = serviceHelper.GetNewClient(new Object[] { json
									.toString() });
							if (result != null) {
								json = new JSONObject(result);
								model.GetModel(json);
								// 目前已有配置数据列表：
								// 新版WSServer、旧版KJPCServerURL="新版WSServer/"；
								// 新版IMServer、旧版SERVER_HOST，SERVER_NAME
								// 新版IMPort、旧版SERVER_PORT
								// 新版FileServer、旧版KHeadImageURL+KJPCFileServerURL="新版FileServer/"
								// 新版LogServer、旧版KJPCLogServerURL="新版LogServer/"
								// 新版WebServer、旧版HOMEURL
								if (!json.isNull("WSServer")) {
									// Server addresses from the reply override the URLMacro
									// statics before the version comparison, so they apply even
									// when no update is offered; WSServer, FileServer and
									// LogServer get a trailing "/".
									URLMacro.KJPCServerURL = json
											.getString("WSServer") + "/";
								}
								if (!json.isNull("IMServer")) {
									URLMacro.SERVER_HOST = json
											.getString("IMServer");
									URLMacro.SERVER_NAME = json
											.getString("IMServer");
								}
								if (!json.isNull("IMPort")) {
									URLMacro.SERVER_PORT = json.getInt("IMPort");
								}
								if (!json.isNull("FileServer")) {
									URLMacro.KJPCFileServerURL = json
											.getString("FileServer") + "/";
									// FileServer sets two values: the file URL with "/" and the
									// head-image base without it.
									URLMacro.KHeadImageURL = json
											.getString("FileServer");
								}
								if (!json.isNull("LogServer")) {
									URLMacro.KJPCLogServerURL = json
											.getString("LogServer") + "/";
								}
								if (!json.isNull("WebServer")) {
									URLMacro.HOMEURL = json
											.getString("WebServer");
								}
								String versionsStr = "2.5.1.29666";
								if (model.Version.equals("0.0.0.0")
										|| versionsStr.equals(model.Version)) {
									model = null;
								}
							} else {
								model = null;
							}

						} catch (Exception e) {
						}
						return model;
					}
				}, callback, connectionKey);
	}

	/**
	 * 获取客户列表红点的客户id列表
	 * 
	 * @param context
	 * @param ListenerIdentity
	 * @param callback
	 */
	public void getCustomerRedPointCustomerIdList(Activity context,
			String ListenerIdentity, final CallBackFunction callback) {
		// Reads, on the general queue, the customer ids that have red points.
		BusinessWorkManager.getInstance().AddWork(context, null,
				new BusinessCallbackFunction() {
					public Object OnBusinessReturn(Object workResult) {
						return RedPointCache.getInstance()
								.getCustomerRedPointCustomerIdList();
					}
				}, callback, ListenerIdentity);
	}

	/**
	 * 获取沟通与兴趣红点的id和类型
	 * 
	 * @param context
	 * @param ListenerIdentity
	 * @param callback
	 */
	public void getChatInterestRedPointList(Activity context,
			String ListenerIdentity, final CallBackFunction callback) {
		// Reads the chat and interest red-point entries.
		BusinessWorkManager.getInstance().AddWork(context, null,
				new BusinessCallbackFunction() {

					public Object OnBusinessReturn(Object workResult) {
						return RedPointCache.getInstance()
								.getChatInterestRedPointList();
					}
				}, callback, ListenerIdentity);
	}

	/**
	 * 判断是否有未读消息
	 * 
	 * @param context
	 * @param ListenerIdentity
	 * @param callback
	 */
	public void IsRedPointChatMessage(Activity context, String ListenerIdentity,
			String customerId, final CallBackFunction callback) {
		// Checks whether one customer has an unread chat red point.
		BusinessWorkManager.getInstance().AddWork(context, new Object[] { customerId },
				new BusinessCallbackFunction() {

					public Object OnBusinessReturn(Object workResult) {
						Object[] arr = (Object[]) workResult;
						return RedPointCache.getInstance()
								.IsRedPointChatMessage(arr[0].toString());
					}
				}, callback, ListenerIdentity);
	}

	public void AddCustomerGold_ToChat(Activity context,
			String ListenerIdentity, String toId, String gold,
			final CallBackFunction callback) {
		// Gold award with type "6"; the callback always gets null.
		try {
			JSONObject json = new JSONObject();
			json.put("ToId", toId);
			json.put("FromId", LoginUserCache.getInstance().userInfo.uid);
			json.put("Gold", gold);
			json.put("Type", "6");
			VolleyHelper.getInstance().VolleyMethodRequestToString(1,
					WebServiceType.WebServiceType_CustomerAddGold, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null)
								callback.OnBusinessReturn(null);
						}
					});
		} catch (Exception e) {
		}
	}

	public void AddCustomerGold_ToShare(Activity context,
			String ListenerIdentity, String toId, String gold,
			final CallBackFunction callback) {
		// Same request as AddCustomerGold_ToChat, but with type "8".
		try {
			JSONObject json = new JSONObject();
			json.put("ToId", toId);
			json.put("FromId", LoginUserCache.getInstance().userInfo.uid);
			json.put("Gold", gold);
			json.put("Type", "8");
			VolleyHelper.getInstance().VolleyMethodRequestToString(1,
					WebServiceType.WebServiceType_CustomerAddGold, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null)
								callback.OnBusinessReturn(null);
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 注册成功后增加一次成功获得丰币的动画信息
	 * 
	 * @param context
	 * @param ListenerIdentity
	 * @param callback
	 */
	public void RegisterSuccessGold_ToShare(Activity context,
			String ListenerIdentity, final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// A self-to-self record with 0 gold and type "2"; the callback always gets null.
			json.put("ToId", LoginUserCache.getInstance().userInfo.uid);
			json.put("FromId", LoginUserCache.getInstance().userInfo.uid);
			json.put("Gold", 0);
			json.put("Type", "2");
			VolleyHelper.getInstance().VolleyMethodRequestToString(1,
					WebServiceType.WebServiceType_CustomerAddGold, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null)
								callback.OnBusinessReturn(null);
						}
					});
		} catch (Exception e) {
		}
	}

	public void upDateCustomerLog(Activity context, String content,
			String ListenerIdentity, final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// The log content is prefixed with the app version and "#androidP#".
			json.put("userId", LoginUserCache.getInstance().userInfo.uid);
			json.put("content", "2.5.1.29666" + "#androidP#"
					+ content);
			VolleyHelper.getInstance().VolleyMethodRequestToString(1,
					true, WebServiceType.WebServiceType_UpdateCustomerLog,
					json, new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null)
								callback.OnBusinessReturn(result);
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param context
	 * @param ListenerIdentity
	 * @param callback
	 */
	public void ChangePlannerPassword(Activity context, String oldPwd,
			String newPwd, String ListenerIdentity,
			final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// Sends the old and new passwords; the raw reply goes to the callback.
			json.put("Id", LoginUserCache.getInstance().userInfo.uid);
			json.put("Password", oldPwd);
			json.put("newPassword", newPwd);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_ChangePlannerPassword, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null) {
								callback.OnBusinessReturn(result);
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 更新登出时间
	 * 
	 * @param context
	 * @param callback
	 */
	public void reLoding(Activity context, final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
			// Sends the user id to record the logout time; the raw reply goes to the callback.
			json.put("Id", LoginUserCache.getInstance().userInfo.uid);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_UpdatePlannerLoginoutDate,
					json, new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							if (callback != null)
								callback.OnBusinessReturn(result);
						}
					});
		} catch (Exception e) {
		}
	}

	public void LoginOut(Activity activity) {
		// XMPP is stopped only when this session started the login thread; the flag lets that loop
		// end after its current sleep, but the thread is not waited for.
		if (xmppThread != null) {
			isXMPPThreadOpen = false;
			xmppThread = null;
			XmppReadWorkerManager.getInstance().StopWorking();
			XmppWriteWorkerManager.getInstance().StopWorking();
			XmppConnection.getInstance().closeConnection();
		}
		// Clearing the VersionDate preferences drops the stored customer sync date, so the next
		// login syncs the full list.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"VersionDate", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		// Must run before QuitWork, which replaces the cached user with an empty one and would
		// leave the account name null.
		GlobalLoginInfo.instance.QuitLogin(activity,
				LoginUserCache.getInstance().userInfo.Account);
		BusinessHelper.getInstance().QuitWork();
		// Only a foreground app clears its activity stacks and opens the login screen; a
		// background logout clears the data without navigating.
		if (isAppOnForeground(activity)) {
			// ================清除堆栈=============
			ActivityStack.instance.clearTask();
			ActivityStack.instance.removeGlobalAll();
			// ===跳转到登陆页
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("param_navigate_to", Constants.NavigateActivity.Main);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	public String getDeviceToken(Activity activity) {
		// Reads the push token and logs it.
		String pushId = FoundationalTools.getDeviceToken(activity);
		FoundationalTools.LogW(pushId);
		return pushId;
	}

	public String getDeviceToken() {
		// Same as the overload above, without an activity.
		String pushId = FoundationalTools.getDeviceToken();
		FoundationalTools.LogW(pushId);
		return pushId;
	}

	/**
	 * 拨打电话
	 * 
	 * @param activity
	 *            上下文
	 * @param Phone
	 *            电话号码
	 */
	public void DialPhone(Activity activity, String Phone) {
		// The call starts only when the phone permission check passes; otherwise nothing happens.
		boolean rlt = FoundationalTools.Check_CALL_PHONE(activity);
		if (rlt) {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ Phone));
			activity.startActivity(callIntent);
		}
	}
	
	/**
	 * 设置用户的DeviceToken
	 * 
	 * @param activity
	 *            上下文
	 */
	public void UpdateDeviceToken(Activity activity){
		JSONObject Param = null;
		String DeviceToken=null;
		try{
			// Sends the current push token for the logged-in user; the reply is ignored, and
			// errors are swallowed.
			DeviceToken=getInstance().getDeviceToken(activity);
			Param = new JSONObject();
			Param.put("UserId",LoginUserCache.getInstance().userInfo.uid);
			Param.put("DeviceToken",DeviceToken);
			// 1: POST
			VolleyHelper.getInstance().VolleyMethodRequestToString(1, WebServiceType.WebServiceType_UpdateDeviceToken, Param, new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object result) {
				}
			});
		}catch(Exception e){
		}
	}
	
	/**
	 * 获取系统参数，用于初始化各个参数
	 * @param activity
	 */
	public void GetSystemPara(Activity activity){
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1, WebServiceType.WebServiceType_GetSystemPara, new JSONObject(),new CallBackFunction() {
			@Override
			public void OnBusinessReturn(Object result) {
					if(result!=null){
						try {						
							// The reply is re-parsed from its text form; a missing
							// AdvertisementSeconds keeps the default 3, and the ad pager delay
							// becomes seconds times 1000, for example 5 gives 5000 ms.
							JSONObject Temp = new JSONObject(result.toString());
							int AdvertisementSeconds=3;
							try{
								AdvertisementSeconds=Temp.getInt("AdvertisementSeconds");
							}catch(Exception e){}
							ViewPagerLayout.ImageHandler.MSG_DELAY=AdvertisementSeconds*1000;
						}catch(JSONException e)
		    			{
							FoundationalTools.markException(e);
		    			}
					}
			}
		});	
	}
	
	/**
	 * 获取某个人对我的最新评论
	 * 
	 * @param activity
	 *            上下文
	 * @param WorkId
	 *            请求标识（未使用）
	 * @param UserId
	 *            客户端用户Id
	 */
	public void GetNewestEvaluationToMe(Activity activity, String WorkId,
			String UserId, final CallBackFunction callback) {
		try {
			JSONObject Param = new JSONObject();
			// Passes the latest evaluation object on, or null on failure.
			Param.put("UserId", UserId);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1, WebServiceType.WebServiceType_GetNewestEvaluationToMe, Param, new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object result){
					JSONObject obj=null;
					try {
						obj=(JSONObject)result;
						if (obj != null) {
							if(callback!=null){
								callback.OnBusinessReturn(obj);
							}
						}else{
							if(callback!=null){
								//表示出错
								callback.OnBusinessReturn(null);
							}
						}
					} catch (Exception e) {
						FoundationalTools.markException(e);
						if(callback!=null){
							//表示出错
							callback.OnBusinessReturn(null);
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * 通过拥护ID获取当前拥护的积分及等级
	 * 
	 * @param activity
	 *            上下文
	 * @param WorkId
	 *            请求标识（未使用）
	 * @param UserId
	 *            客户端用户Id
	 */
	public void GetPointByUserId(Activity activity, String WorkId,
			String UserId, final CallBackFunction callback) {
		// The user id is the request body; the callback gets the JSON reply, or null on failure.
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1, WebServiceType.WebServiceType_GetPointByUserId, UserId, new CallBackFunction() {
			@Override
			public void OnBusinessReturn(Object result){
				JSONObject obj=null;
				try {
					obj=(JSONObject)result;
					if (obj != null) {
						if(callback!=null){
							callback.OnBusinessReturn(obj);
						}
					}else{
						if(callback!=null){
							//表示出错
							callback.OnBusinessReturn(null);
						}
					}
				} catch (Exception e) {
					FoundationalTools.markException(e);
					if(callback!=null){
						//表示出错
						callback.OnBusinessReturn(null);
					}
				}
			}
		});	
	}
	/**
	 * 获取对我评论的List
	 * 
	 * @param activity
	 *            上下文
	 * @param WorkId
	 *            请求标识（未使用）
	 * @param UserId
	 *            客户端用户Id
	 * @param PageSize
	 *            页大小
	 * @param PageIndex
	 *            页数
	 */
	public void GetEvaluationToMe(Activity activity, String WorkId,
			String UserId, String PageSize, String PageIndex,
			final CallBackFunction callback) {
		try {
			JSONObject Param = new JSONObject();
			Param.put("UserId", UserId);
			Param.put("PageSize", PageSize);
			Param.put("PageIndex", PageIndex);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1, WebServiceType.WebServiceType_GetEvaluationToMe, Param, new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object result){
					JSONObject obj=null;
					try {
						if (result != null) {
							obj=(JSONObject)result;
							JSONArray temp = null;
							ArrayList<MUserEvaluation> mArrayList = new ArrayList<>();
							if (obj != null) {
								// Each entry in List is parsed with type 0; a missing List throws,
								// and the callback gets null.
								temp = obj.getJSONArray("List");
								for (int i = 0; i < temp.length(); i++) {
									MUserEvaluation mUserEvaluation = MUserEvaluation.getModel(temp.getJSONObject(i),0);
									mArrayList.add(mUserEvaluation);
								}
							}
							if(callback!=null){
								callback.OnBusinessReturn(mArrayList);
							}
						}else{
							//表示出错
							if(callback!=null){
								callback.OnBusinessReturn(null);
							}
						}
					} catch (Exception e) {
						FoundationalTools.markException(e);
						if(callback!=null){
							//表示出错
							callback.OnBusinessReturn(null);
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * 获取最新的评论
	 * 
	 * @param activity
	 *            上下文
	 * @param WorkId
	 *            请求标识（未使用）
	 * @param FromId
	 *            评论人
	 * @param ToId
	 *            被评论人
	 */
	public void GetNewestEvaluationFromTo(Activity activity, String WorkId,
			String FromId, String ToId, final CallBackFunction callback) {
		try {
			JSONObject Param = new JSONObject();
			// Gets the latest evaluation from one user to another; the callback gets the JSON
			// object or null.
			Param.put("FromId", FromId);
			Param.put("ToId", ToId);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1, WebServiceType.WebServiceType_GetNewestEvaluationFromTo, Param, new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object result){
					JSONObject obj=null;
					try {
						if (result != null) {
							obj=(JSONObject)result;
							if(callback!=null){
								callback.OnBusinessReturn(obj);
							}
						}else{
							//表示出错
							if(callback!=null){
								callback.OnBusinessReturn(null);
							}
						}
					} catch (Exception e) {
						FoundationalTools.markException(e);
						if(callback!=null){
							//表示出错
							callback.OnBusinessReturn(null);
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * 忘记密码进行密码更新
	 * @param activity
	 * @param WorkId
	 * @param Phone  用户电话
	 * @param NewPassword   新密码
	 * @param ValCode   验证码
	 */
	public void ForgetPwd(Activity activity, String WorkId, String Phone, String NewPassword, String ValCode,final CallBackFunction callBackFunction) {
		try {
			JSONObject Param = new JSONObject();
			String UserType="1";
			// User type is always "1"; the callback gets the text "true" or "false", and "false"
			// on a null or unreadable reply.
			Param.put("UserType", UserType);
			Param.put("Phone", Phone);
			Param.put("NewPassword", NewPassword);
			Param.put("ValCode", ValCode);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1, WebServiceType.WebServiceType_ForgetPwd, Param, new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object result){
					JSONObject obj=null;
					try {
						if(result==null){
							callBackFunction.OnBusinessReturn("false");
						}else{
							obj = (JSONObject) result;
							Boolean BoolValue = obj.getBoolean("BoolValue");
							callBackFunction.OnBusinessReturn(BoolValue.toString());
						}
					} catch (Exception e) {
						FoundationalTools.markException(e);
						if(callBackFunction!=null){
							//表示出错
							callBackFunction.OnBusinessReturn("false");
						}
					}
				}
			});
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}
	/**
	 * 获取对具体某个人的详细的最新评论List
	 * 
	 * @param activity
	 *            上下文
	 * @param WorkId
	 *            请求标识（未使用）
	 * @param FromId
	 *            评论人
	 * @param ToId
	 *            被评论人
	 * @param PageSize
	 *            页大小
	 * @param PageIndex
	 *            页数
	 */
	public void GetEvaluationFromTo(Activity activity, String WorkId,
			String FromId, String ToId, String PageSize, String PageIndex,
			final CallBackFunction callback) {
		try {
			JSONObject Param = new JSONObject();
			Param.put("FromId", FromId);
			Param.put("ToId", ToId);
			Param.put("PageSize", PageSize);
			Param.put("PageIndex", PageIndex);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1, WebServiceType.WebServiceType_GetEvaluationFromTo, Param, new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object result){
					JSONObject obj=null;
					try {
						if (result != null) {
							obj=(JSONObject)result;
							JSONArray temp = null;
							ArrayList<MUserEvaluation> mArrayList = new ArrayList<>();
							if (obj != null) {
								// Each entry is parsed with type 1, the From-to-To kind.
								temp = obj.getJSONArray("List");
								for (int i = 0; i < temp.length(); i++) {
									//参数2为1，表示评论类型是 From->To
									MUserEvaluation mUserEvaluation = MUserEvaluation.getModel(temp.getJSONObject(i),1);
									mArrayList.add(mUserEvaluation);
								}
							}
							if(callback!=null){
								callback.OnBusinessReturn(mArrayList);
							}
						}else{
							//表示出错
							if(callback!=null){
								callback.OnBusinessReturn(null);
							}
						}
					} catch (Exception e) {
						FoundationalTools.markException(e);
						if(callback!=null){
							//表示出错
							callback.OnBusinessReturn(null);
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * 封装共同的TopView UI
	 * 
	 * @param view
	 *            根VIew
	 * @return
	 */
	public TopViewUI initTopView(View view) {
		// Binds the seven views of the shared top bar; the layout must contain all of them, since
		// all but the left button are written to at once.
		TopViewUI mTopViewUI = new TopViewUI();
		mTopViewUI.tv_title = (TextView) view.findViewById(R.id.tv_title);
		mTopViewUI.iv_left = (ImageButton) view.findViewById(R.id.iv_left);
		mTopViewUI.iv_right1 = (ImageButton) view.findViewById(R.id.iv_right1);
		mTopViewUI.iv_right2 = (ImageButton) view.findViewById(R.id.iv_right2);
		mTopViewUI.tv_right = (TextView) view.findViewById(R.id.tv_right);
		mTopViewUI.btn_right = (Button) view.findViewById(R.id.btn_right);
		mTopViewUI.iv_title = view.findViewById(R.id.iv_title);
		// 都先默认为空,将来根据需求情况重新显示或者设置值
		mTopViewUI.tv_title.setText("");
		mTopViewUI.iv_right1.setVisibility(View.GONE);
		mTopViewUI.iv_right2.setVisibility(View.GONE);
		mTopViewUI.tv_right.setVisibility(View.GONE);
		mTopViewUI.btn_right.setVisibility(View.GONE);
		mTopViewUI.iv_title.setVisibility(View.GONE);
		return mTopViewUI;
	}

	/**
	 * 顶部栏控件集合
	 */
	public class TopViewUI {
		/**
		 * Plain holder for the top-bar view references that initTopView fills.
		 */
		public TextView tv_title;
		public ImageButton iv_left;
		public ImageButton iv_right1;
		public ImageButton iv_right2;
		public TextView tv_right;
		public Button btn_right;
		public View iv_title;
	}
	
	//-----------------------评价服务相关-------------------//
	
	public void DeleteComment(final FragmentActivity activity, String WorkId,String EvaluationId,final CallBackFunction callback) {
		VolleyHelper.getInstance().VolleyMethodRequestToString(1, WebServiceType.WebServiceType_DeletePointById, EvaluationId, new CallBackFunction() {
			@Override
			public void OnBusinessReturn(Object result){
				String rlt=null;
				if(callback!=null){
					rlt=(String)result;
					// The reply text goes through Boolean.parseBoolean, so only "true" in any
					// letter case counts as success, and null gives false.
					callback.OnBusinessReturn(Boolean.parseBoolean(rlt));
				}
			}
		});
	}
	
	/**
	 * 定期验证登录信息，如密码已在其他设备被修改则退出登录
	 * 
	 * @param activity
	 *            上下文
	 */
	public void CheckLogin(final Activity activity) {
		// Starts a background thread that re-checks the login every 50 seconds while the stored
		// IsLogin flag is true, until the server gives a definite answer.
		isLoginOK = false;// 登录是否成功
		final Runnable CheckLoginRunnable = new Runnable() {
			@Override
			public void run() {
				String Account;
				String Password;
				String LoginToKen;
				final SharedPreferences sharedPreferences = activity
						.getSharedPreferences("share", Context.MODE_PRIVATE);
				// IsLogin is read once before the loop; later changes to the preference do not
				// stop the thread.
				boolean IsLogin = sharedPreferences.getBoolean("IsLogin", false);
				while (isLoginOK == false && IsLogin == true) {
					try {
						MUser user = LoginUserCache.getInstance().userInfo;
						Account = (user.Account == null) ? "" : user.Account;// 电话号码
						Password = (user.Password == null) ? "" : user.Password;// 密码
						LoginToKen = (user.loginToKen == null) ? "": user.loginToKen;// LoginToKen
						//连续不能丢，只要任一个丢了，就说明存在意外。这里不考虑特殊情况，发现任何一项为null,重新从本地初始化所有数据即可。
						if (Account.isEmpty() || Password.isEmpty()|| LoginToKen.isEmpty() ) {
							Account = sharedPreferences.getString("Account","");
							String UserId = sharedPreferences.getString("UserId", "");
							LoginUserCache.getInstance().InitData(Account,UserId);
							user = LoginUserCache.getInstance().userInfo;
							Account = user.Account;// 电话号码
							Password = user.Password;// 密码
							LoginToKen = user.loginToKen;// LoginToKen
						}
						String DeviceToKen = getDeviceToken(activity);
						String ResourceID = GetResourceID(activity);
						JSONObject Param = new JSONObject();
						Param.put("Phone", Account);
						Param.put("Password", Password);
						Param.put("LoginToKen", LoginToKen);
						Param.put("DeviceToKen", DeviceToKen);
						Param.put("ResourceID", ResourceID);
						// 再次对手机进行登录
						VolleyHelper.getInstance().VolleyMethodRequestToString(1,	WebServiceType.WebServiceType_LoginPlannerCheck,Param, new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object result) {
								String rlt = (String) result;
								// A missing or unparsable reply counts as 1, that is still logged
								// in; a positive answer and 0 both end the polling, and 0 also
								// logs the user out.
								int num = 1;
								if (rlt != null){
									try {
										num = Integer.parseInt(rlt);
									}catch (Exception e){
									}
								}
								// A negative answer leaves isLoginOK false, so the loop checks
								// again after the next sleep.
								if (num > 0) {
									isLoginOK = true;
								} else if (num == 0) {
									isLoginOK = true;
									if (BusinessHelper.this.isAppOnForeground(activity)){
										Toast.makeText(activity,
												"您的密码在其他设上被修改请重新登录！",
												Toast.LENGTH_SHORT).show();
									}
									BusinessHelper.getInstance().LoginOut(activity);
								}
								checkLoginThread = null;
							}
						});
						// Sleeps 50000 ms, that is 50 seconds; the next request can go out before
						// the previous reply has arrived.
						Thread.sleep(50000);
					} catch (Exception e) {
						FoundationalTools.markException(e);
					}
				}
			}
		};
		checkLoginThread = new Thread(CheckLoginRunnable);
		checkLoginThread.start();// 进行检测并且退出登录操作
	}
	
	/**
	 * 获取当前设备的唯一标识
	 */
	public String GetResourceID(Context context) {
		// Keeps one random UUID per install in the "ResourceID" preferences; it is created on
		// first use and reused afterwards.
		SharedPreferences sharedPreferences = context.getSharedPreferences("ResourceID", Context.MODE_PRIVATE);
		String ResourceID = sharedPreferences.getString("ResourceID","");
		if (ResourceID.isEmpty()) {
			ResourceID = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// clear wipes the preference file before the new id is written; this method writes
			// only this one key.
			editor.clear();
			editor.putString("ResourceID", ResourceID);
			editor.commit();
		}
		return ResourceID;
	}
	
	/**
	 * 判断APP是否在前台
	 */
	public boolean isAppOnForeground(Activity activity){
		// True only when a running process named like the package has foreground importance; a
		// null process list gives false.
		boolean isAppRunningForeground = false;
		// Returns a list of application processes that are running on the device
		ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = activity.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return isAppRunningForeground;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isAppRunningForeground = true;
				break;
			}
		}
		return isAppRunningForeground;
	}
		
	/**
	 * 获得当前网络类型
	 * 
	 * @param context
	 * @return 网络类型
	 */
	public static String getNetWorkType(Context context) {
		// Returns "" when there is no active connection, "WIFI" for Wi-Fi, and 2G, 3G or 4G by
		// mobile subtype; any other connection type also gives "".
		String strNetworkType = "";

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 移动网络
				String subTypeName = networkInfo.getSubtypeName();
				FoundationalTools.LogE("cocos2d-x","Network getSubtypeName : " + subTypeName);
				int networkType = networkInfo.getSubtype();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by 11
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by
															// 12
				case TelephonyManager.NETWORK_TYPE_EHRPD: // api<11 : replace by
															// 14
				case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by
															// 15
					strNetworkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE: // api<11 : replace by
														// 13
					strNetworkType = "4G";
					break;
				// An unlisted subtype is treated as 3G when its name is TD-SCDMA, WCDMA or
				// CDMA2000; any other name is returned as reported.
				default:
					// 中国移动 联通 电信 三种3G制式
					if (subTypeName.equalsIgnoreCase("TD-SCDMA")
							|| subTypeName.equalsIgnoreCase("WCDMA")
							|| subTypeName.equalsIgnoreCase("CDMA2000")) {
						strNetworkType = "3G";
					} else {
						strNetworkType = subTypeName;
					}

					break;
				}
				FoundationalTools.LogE("cocos2d-x","Network getSubtype : "+ Integer.valueOf(networkType).toString());
			}
		}
		FoundationalTools.LogE("cocos2d-x", "Network Type : " + strNetworkType);

		return strNetworkType;
	}
	
	//************************微信登录***********************************//
	/**
	 * 获取微信用户信息(同步)
	 * @param code
	 * @return 由于时同步，因此调用此方法时切记不能在异步回调里进行调用
	 */
	public JSONObject getWxUserInfo(String code){
		// Exchanges the login code for an access token and open id, then fetches the user profile;
		// both requests block, and the result is null when the first call fails or any step
		// throws.
		JSONObject obj=null;
		try{
			String str="WX_APP_ID_PLACEHOLDER";
			String appSecret="";
			String url= URLMacro.GET_REQUEST_ACCESS_TOKEN;
			// The APPID, SECRET and CODE placeholders in the URL template are replaced in order.
			url =url.replace("APPID", str).replace("SECRET", appSecret).replace("CODE", code);
			//1.对url进行AccessToken(先get)
			JSONObject object= VolleyHelper.getInstance().getVolleyMethod(url);
			if(object!=null){
				//2.继续get取得用户信息
				String accessToken=object.getString("access_token");
				String openid= object.getString("openid");
				String strUserUrl=URLMacro.GET_REQUEST_USER_INFO;
				// The profile URL's "ACCESS_TOKEN" and lowercase "openid" placeholders take the
				// values from the token reply.
				strUserUrl=strUserUrl.replace("ACCESS_TOKEN", accessToken).replace("openid", openid);
				obj= VolleyHelper.getInstance().getVolleyMethod(strUserUrl);
			}			
		}catch(Exception e){
			FoundationalTools.markException(e);
		}		
		return obj;	
	}
	
	/**
	 * APP扫码登录web端。
	 * 通过网络交互方式进行，首先通过扫码时提供的网址进行服务器访问，通过网络将网页端的登录用户ID发送到后台服务器上
	 * @param loginId：网页端唯一标识，也是APP扫码功能从二维码图片里面扫描出来的结果
	 */
	public void loginWebSideByAppSweep(String userId,String phone,String password,String loginId,String isLogin,String loginToken,final CallBackFunction callback){
		// Only loginId is URL-encoded; the other values go into the query string as given, and if
		// encoding fails the raw loginId is used.
		String loginIdURLEncode = loginId;
		try {
			loginIdURLEncode = URLEncoder.encode(loginId, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			FoundationalTools.markException(e1);
		}
		String strContent =WebServiceType.WebServiceType_QrCodeService+"&userid="+userId+"&phone="+phone+"&pwd="+password+"&isLogin="+isLogin+"&LoginToken="+loginToken+"&loginId="+loginIdURLEncode;
		// 0: GET
		VolleyHelper.getInstance().VolleyMethodRequestToString(0, strContent, new JSONObject(), new CallBackFunction() {
			@Override
			public void OnBusinessReturn(Object result){
				if(callback!=null){
					callback.OnBusinessReturn(result);
				}
			}
		});
	}

	
}
