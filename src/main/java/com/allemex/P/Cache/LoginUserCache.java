/*
 * Holds the logged-in user's MUser plus some shared session values such as the home URL, device
 * token and web-view share state. InitData loads the user from a JSON file in the user's data
 * folder. The Update methods change userInfo and then call SaveInfo, which writes the user JSON
 * and several separate flags through FinancialDatabaseManager. getInstance creates the instance on
 * first use.
 */
package com.allemex.P.Cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.module.lclmwebview.LCLMWebView;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.ws.FinancialDatabaseManager;

import org.json.JSONObject;

public class LoginUserCache {
	
	public MUser userInfo = new MUser();
	public static synchronized LoginUserCache getInstance() {
		if(userCache == null){
			userCache = new LoginUserCache();
		}
		return userCache;
	}
	
	public void InitData(String account,String uid)
	{
		// The user is reset first, so a missing, empty or unreadable file leaves a fresh MUser
		// rather than the previous user's data.
		userInfo = new MUser();
		try{
		// Example: uid "42" and account "a" give the data path followed by
		// "42/LoginUserCache_a.dat".
		String filepath = FileUtils.getAppUserDataPath()+uid+"/"+FileName+"_"+account+".dat";
		if(FileUtils.isFileExist(filepath)){
			String str = FileUtils.readString(filepath);
			if(str!=null&&!str.isEmpty()){
				JSONObject jso = new JSONObject(str);
				userInfo = MUser.GetJsonTOModel(jso);
				userInfo.IsLogin = true;
				}
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
	}
	public Bitmap GetBankIcon(Context activity,String Code){
		Bitmap bitmap = null;
		if(activity!=null){
			// Icons are looked up by "b" plus the code, e.g. code "01" becomes "b01", both in the
			// image cache and as a drawable resource name.
			bitmap = ImageCache.getInstance().GetCachedBitmap("b"+Code);
			if(bitmap==null){
				int resID = activity.getResources().getIdentifier("b"+Code, "drawable", activity.getPackageName());
				// A bitmap read from resources is returned but not put into ImageCache.
				bitmap = BitmapHelper.ReadBitmap(activity,resID);
			}
		}
		return bitmap;
	}
	/**
	 * 
	 * @param bank 要更改的银行
	 */
	public void UpdateBank(MOrg bank){
		// Choosing the entry with the literal name shown clears the bank code to null; any other
		// entry stores its orgCode.
		if(bank.orgName.equals("全部")){
			userInfo.BankCode = null;
		}else{
			userInfo.BankCode = bank.orgCode;
		}
		UpdateUser(userInfo);
	}
	/**
	 * 
	 * @param city 要更改的城市
	 */
	public void UpdateCity(MCity city){
		if(city.CityName.equals("全部")){
			userInfo.CityCode = null;
		}else{
			userInfo.CityCode = city.Code;
		}
		UpdateUser(userInfo);
	}
	
	/**
	 * 更改用户
	 */
	public boolean UpdateUser(MUser user)
	{
		userInfo = user;
		SaveInfo();
		return true;
	}
	/**
	 * 更新VIP等级
	 */
	public boolean UpdateVipLevel(int level)
	{
		String VipLevel = FinancialDatabaseManager.getInstance().LoadData("VipLevel", "REMOTE");
		// Compares against the value SaveInfo last wrote under "VipLevel". Example: level 2
		// against a stored "1" saves, while level 1 against "1" writes nothing.
		if(!String.valueOf(level).equals(VipLevel)){
			userInfo.VipLevel = level;
			SaveInfo();
		}
		return true;
	}
	/**
	 * 保存用户
	 */
	public void SaveInfo()
	{
		JSONObject jso = MUser.GetModelToJson(userInfo);
		
		// Writes five records: the full user JSON, then the VIP level, uid, sound flag and
		// vibration flag as separate string values.
		FinancialDatabaseManager.getInstance().SaveData(jso.toString(), userInfo.Account, FileName, true);
		FinancialDatabaseManager.getInstance().SaveData(String.valueOf(userInfo.VipLevel), "VipLevel", "REMOTE", true);
		FinancialDatabaseManager.getInstance().SaveData(userInfo.uid, "RemoteService_P", "REMOTE", false);
		FinancialDatabaseManager.getInstance().SaveData(String.valueOf(userInfo.IsSound), "RemoteService_P_IS", "REMOTE", true);
		FinancialDatabaseManager.getInstance().SaveData(String.valueOf(userInfo.IsVibration), "RemoteService_P_IV", "REMOTE", true);
	}
	
	public boolean isVip(){
		// A level of 1 or above counts as VIP; 0 and negative levels do not.
		return userInfo.VipLevel>=1;
	}
	
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static LoginUserCache userCache = null;
	public String HomeUrlCache;
	public final String FileName="LoginUserCache";
	public String ResourceID;
	public String DeviceToKen;
	public String wvShareCaller=null;
	public String wvShareType=null;
	public LCLMWebView wvShaerWeb=null;
	
}
