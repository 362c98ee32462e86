package com.allemex.P.Worker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Constants;
import com.allemex.P.GlobalLoginInfo;
import com.allemex.P.Model.InstallUpdate;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.activity.Register.LoginActivity;
import com.allemex.P.chat.XmppConnection;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.ws.Volley.VolleyHelper;
import com.allemex.P.ws.WebServiceHelper;
import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Entry points for planner profile, news, rewards, version check and logout. Most calls wrap a
 * single web request and pass the reply to the caller's callback, skipping the call when the
 * callback is null.
 */
public class BusinessHelper {

	public void UpdatePlanner(Activity activity, String connectionKey,
			MUser model, final CallBackFunction callback) {
		// The local user is updated and saved before the request is sent. The cache keeps the new
		// values whatever the server answers.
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
								// The reply is merged into the cached user only when its uid
								// matches the logged-in user. Otherwise the fetched model is
								// handed back without touching the cache.
								if (localUser.uid.equals(up.uid)) {
									// um is the same object as localUser, so these assignments
									// change the cached user in place before UpdateUser is called.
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

									// A changed ImageUrl resets LocalImageUrl, so the stored local
									// path no longer points at the old picture. When the cached
									// ImageUrl is null, LocalImageUrl is kept.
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

	/**
	 * Unlike GetPlannerById, this only parses the reply and never updates the cached user.
	 */
	public void GetPlannerWsById(Activity activity, String connectionKey,
			String id, final CallBackFunction callback) {
		try {
			JSONObject json = new JSONObject();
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
								// The cached file counts as complete only when its size equals the
								// server's FileSize exactly. On a mismatch it is deleted and
								// fetched once more, and IsDownLoad is true only if the second
								// copy matches. There is no further retry.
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
						// The callback gets the reply even when the download step failed. In that
						// case LocalFile and IsDownLoad may be missing, and it gets null when the
						// reply was null.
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
		// When no user is logged in, "-1" is sent as the uid.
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
		// A null uid is sent as "". getUserInfo() itself must not return null.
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
			json.put("UserId", getUserInfo().uid);
			// PageSize and PageIndex are passed to the server exactly as given.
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
		downloadImageOrFile(context, uid, qrcodeServiceUrl, callback);
	}

	public MCustomer GetCustomerService() {
		return CustomerCache.getInstance().GetCustomerService();
	}

	public void initDataAfterLoginWithWorker() {
		initDataAfterLogin((Activity) CacheManager.AppContext);
	}

	private String getArrayToString(ArrayList<String> array) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (String h : array) {
			// Null and empty entries are left out of the joined string.
			if (h == null || h.isEmpty()) {
				continue;
			}
			builder.append(h);
			if (i < array.size() - 1) {
				builder.append(";");
			}
		}
		return builder.toString();
	}

	public void CheckProgramVersion(final Activity activity,
			String connectionKey, final CallBackFunction callback) {
		// The check runs as BusinessWorkManager work. Whatever OnBusinessReturn returns is what
		// callback receives.
		BusinessWorkManager.getInstance().AddWork(activity, null,
				new BusinessCallbackFunction() {

					@Override
					public Object OnBusinessReturn(Object workResult) {
						// 版本更新
						InstallUpdate model = new InstallUpdate();
						try {
							// This version string is split on dots into four parts. For example,
							// "2.5.1.29666" gives VersionMain "2", VersionDB "5", VersionPG "1"
							// and VersionInternal "29666". It has to match the strings on the
							// comparison below and in upDateCustomerLog.
							String version = "2.5.1.29666";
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
							// A null reply from GetNewClient also yields null, meaning no update.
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
									// Each server address overrides the matching URLMacro static
									// only when the key is present and not null. Otherwise the
									// existing value stays. WSServer, FileServer and LogServer get
									// a trailing "/", while KHeadImageURL takes FileServer without
									// one.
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
		// customerId is handed to the work as arr[0]. A null customerId makes toString() throw
		// inside the work.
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
		try {
			JSONObject json = new JSONObject();
			json.put("ToId", toId);
			// userInfo is read without a null check. The exception this raises is caught and no
			// request is sent.
			json.put("FromId", LoginUserCache.getInstance().userInfo.uid);
			json.put("Gold", gold);
			// Chat, share and registration rewards all use the CustomerAddGold endpoint. The Type
			// string ("6", "8" or "2") is what tells them apart.
			json.put("Type", "6");
			VolleyHelper.getInstance().VolleyMethodRequestToString(1,
					WebServiceType.WebServiceType_CustomerAddGold, json,
					new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							// The callback always receives null, whatever the server returned.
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
			// The registration reward goes from the user to the same user with Gold 0.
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
			json.put("userId", LoginUserCache.getInstance().userInfo.uid);
			// The log content is prefixed with the build version and a platform tag. For example,
			// content "crash" is sent as "2.5.1.29666#androidP#crash".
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
			json.put("Id", LoginUserCache.getInstance().userInfo.uid);
			// The old and new passwords are sent together in one request, keyed to the cached
			// user's Id.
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

	private boolean isXMPPThreadOpen = true;
	private Thread xmppThread;
	private WebServiceHelper serviceHelper = new WebServiceHelper();

	public void LoginOut(Activity activity) {
		// XMPP workers and the connection are stopped only if a thread was started.
		// isXMPPThreadOpen is cleared before the reference is dropped.
		if (xmppThread != null) {
			isXMPPThreadOpen = false;
			xmppThread = null;
			XmppReadWorkerManager.getInstance().StopWorking();
			XmppWriteWorkerManager.getInstance().StopWorking();
			XmppConnection.getInstance().closeConnection();
		}
		// Every value in the "VersionDate" preferences is wiped on logout.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"VersionDate", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		// This reads userInfo.Account, so it must run while the cached user is still set. A null
		// userInfo throws here.
		GlobalLoginInfo.instance.QuitLogin(activity,
				LoginUserCache.getInstance().userInfo.Account);
		BusinessHelper.getInstance().QuitWork();
		// The task stack is cleared and the app returns to the login page only when it is in the
		// foreground. In the background only the session state above is reset.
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
		// The push token is logged each time it is read.
		String pushId = FoundationalTools.getDeviceToken(activity);
		FoundationalTools.LogW(pushId);
		return pushId;
	}

	public String getDeviceToken() {
		String pushId = FoundationalTools.getDeviceToken();
		FoundationalTools.LogW(pushId);
		return pushId;
	}

}
