package com.allemex.P.Worker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.MUserEvaluation;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.R;
import com.allemex.P.ui.view.ViewPagerLayout;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.ws.Volley.VolleyHelper;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHelper {
	/**
	 * 拨打电话
	 * 
	 * @param activity
	 *            上下文
	 * @param Phone
	 *            电话号码
	 */
	public void DialPhone(Activity activity, String Phone) {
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
					callback.OnBusinessReturn(Boolean.parseBoolean(rlt));
				}
			}
		});
	}
	
	boolean isLoginOK = false;// 登录一直到登录成功以后才会置为true
	private Thread checkLoginThread;// 检测登录线程
	/**
	 * 定期验证登录信息，如密码已在其他设备被修改则退出登录
	 * 
	 * @param activity
	 *            上下文
	 */
	public void CheckLogin(final Activity activity) {
		isLoginOK = false;// 登录是否成功
		final Runnable CheckLoginRunnable = new Runnable() {
			@Override
			public void run() {
				String Account;
				String Password;
				String LoginToKen;
				final SharedPreferences sharedPreferences = activity
						.getSharedPreferences("share", Context.MODE_PRIVATE);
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
								int num = 1;
								if (rlt != null){
									try {
										num = Integer.parseInt(rlt);
									}catch (Exception e){
									}
								}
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
		SharedPreferences sharedPreferences = context.getSharedPreferences("ResourceID", Context.MODE_PRIVATE);
		String ResourceID = sharedPreferences.getString("ResourceID","");
		if (ResourceID.isEmpty()) {
			ResourceID = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPreferences.edit();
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
		JSONObject obj=null;
		try{
			String str="WX_APP_ID_PLACEHOLDER";
			String appSecret="";
			String url= URLMacro.GET_REQUEST_ACCESS_TOKEN;
			url =url.replace("APPID", str).replace("SECRET", appSecret).replace("CODE", code);
			//1.对url进行AccessToken(先get)
			JSONObject object= VolleyHelper.getInstance().getVolleyMethod(url);
			if(object!=null){
				//2.继续get取得用户信息
				String accessToken=object.getString("access_token");
				String openid= object.getString("openid");
				String strUserUrl=URLMacro.GET_REQUEST_USER_INFO;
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
