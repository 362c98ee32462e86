/*
 * Turns a request-type string and an Object[] of arguments into one call to a server endpoint, and
 * returns the reply as raw text, a parsed JSON object or array, a number, a flag or a Bitmap.
 * callWebService picks a private handler by matching the type against the WebServiceType
 * constants. Each handler builds a URL from URLMacro's server base, a service path and a method
 * name, then builds a JSON or raw-string body and posts it through GetWebServiceResult, which uses
 * the HttpClient singleton. Many handlers read the logged-in user from LoginUserCache, so a user
 * must be cached before they run. File uploads stream through HttpSender, and downloads are
 * written under FileUtils.getSDPath, with images also kept in ImageCache.
 */
package com.allemex.P.ws;

import android.graphics.Bitmap;
import android.os.Environment;

import com.allemex.P.Cache.ImageCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.URLMacro;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own; all shared state lives in the HttpClient, LoginUserCache and
 * ImageCache singletons it reads.
 */
public class WebServiceHelper {




	/**
	 * Posts postData to uRL with false as PostData's third argument and returns the reply text.
	 * Any exception is recorded through markException and gives null, so every caller treats null
	 * as a failed request.
	 */
	public String GetWebServiceResult(String uRL,String postData)
	{
		String resultString = null;
		try{
			// the request body may carry passwords, so only the URL is logged
			FoundationalTools.LogE(uRL, "");
			HttpClient httpClient = HttpClient.getInstance();
			resultString = httpClient.PostData(uRL, postData,false);
		}
		catch(Exception e)
		{
			FoundationalTools.markException(e);
		}
		return resultString;
	}
	/**
	 * Works like GetWebServiceResult, but passes true to PostData and logs the body along with the
	 * URL. In this class only updateCustomerLog uses it.
	 */
	public String GetLogServiceResult(String uRL,String postData)
	{
		String resultString = null;
		try{
			FoundationalTools.LogE(uRL, postData);
			HttpClient httpClient = HttpClient.getInstance();
			resultString = httpClient.PostData(uRL, postData,true);
		}
		catch(Exception e)
		{
			FoundationalTools.markException(e);
		}
		return resultString;
	}
	/**
	 * type is compared with ==, so callers pass the WebServiceType constant itself. The return
	 * type depends on the branch: Bitmap, String, JSONObject, JSONArray, or a boxed int or
	 * boolean, which the caller must cast. Each handler expects its own Object[] layout, which is
	 * passed through unchanged.
	 */
	public Object callWebService(String type,Object[] parameter)
	{
		if (type == WebServiceType.WebServiceType_DownloadFileByUrl)
			return DownLoadFileByUrl(parameter);
		else if (type == WebServiceType.WebServiceType_UploadFile) {
			// UploadFile and UploadHeadImage share UpdateFile. The flag chooses the endpoint and
			// how the reply is read.
			return UpdateFile(parameter,false);
		}
		else if (type == WebServiceType.WebServiceType_UploadHeadImage) {
			return UpdateFile(parameter,true);
		}
		else if (type == WebServiceType.WebServiceType_DownloadFundInfo) {
			return DownLoadFundInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DownloadProductInfo) {
			return DownLoadProductInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DownloadFundProductBaseInfo) {
			return DownLoadFundProductBaseInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DownloadBaobaoInfo) {
			return DownLoadBaobaoInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DownloadProductHotInfo) {
			return DownLoadProductHotInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DownloadMyProduct) {
			return GetCustomerFavorites(parameter);
		}
		else if (type == WebServiceType.WebServiceType_AddMyProduct) {
			return SaveCustomerFavorites(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DeleteMyProduct) {
			return DeleteCustomerFavorites(parameter);
		}
		else if (type == WebServiceType.WebServiceType_ProductDetail) {
			return GetProductDetail(parameter);
		}
		else if (type == WebServiceType.WebServiceType_FundManager) {
			return GetFundManager(parameter);
		}
		else if (type == WebServiceType.WebServiceType_FundDetail) {
			return GetFundDetail(parameter);
		}
		else if (type == WebServiceType.WebServiceType_FundCompany) {
			return GetFundCompany(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdateCustomerBanks) {
			// The UpdateCustomerBanks type is served by the UpdateCustomerBanks2 handler.
			return UpdateCustomerBanks2(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdateCustomerCity) {
			return UpdateCustomerCity(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdateCustomerBranch) {
			return UpdateCustomerBranch(parameter);
		}
		else if (type == WebServiceType.WebServiceType_SendSuggest) {
			return SendSuggest(parameter);
		}
		else if (type == WebServiceType.WebServiceType_FundLineInfo) {
			return GetFundLineInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_CheckNo) {
			return GetCheckNo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_RegisterOne) {
			return RegisterFirst(parameter);
		}
		else if (type == WebServiceType.WebServiceType_RegisterTwo) {
			return RegisterSecond(parameter);
		}
		else if (type == WebServiceType.WebServiceType_isMobilePhoneExist) {
			return isMobilePhoneExist(parameter);
		}
		else if (type == WebServiceType.WebServiceType_login) {
			return Login(parameter);
		}
		else if (type == WebServiceType.WebServiceType_PlannerAuthentication) {
			return PlannerAuthentication(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetCustomerByPhone) {
			return GetCustomerByPhone(parameter);
		}
		else if (type == WebServiceType.WebServiceType_AddPlannerAttentionCustomer) {
			return AddPlannerAttentionCustomer(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdatePlannerAddress) {
			return UpdatePlannerAddress(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetQrCodeFromCustomer) {
			return GetCustomerByQrCodeUrl(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetPeerAcquaintance) {
			return GetPeerAcquaintance(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetNewList) {
			return GetNewList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetAudioNewList) {
			return GetAudioNewList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetCustomerById) {
			return GetCustomerById(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetCommitteeNewList) {
			return GetCommitteeNewsList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DownloadVoiceFileByUrl) {
			return DownloadVoiceFileUrl(parameter);
		}
		else if (type == WebServiceType.WebServiceType_SavePlannerCertificate) {
			return SavePlannerCertificate(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdatePlannerProperty) {
			return UpdatePlannerProperty(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdatePlanner) {
			return UpdatePlanner(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetMoreNewList) {
			return GetMoreNewsList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetMoreCommitteeNewList) {
			return GetMoreCommitteeNewsList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetPlannerById) {
			return GetPlannerById(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetCompare) {
			return GetCompareList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetBrowsePlannerCount) {
			return GetBrowsePlannerCount(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetAdvertisementList) {
			return GetAdvertisementList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetNewClient) {
			return GetNewClient(parameter);
		}
		else if (type == WebServiceType.WebServiceType_CustomerAddGold) {
			return CustomerAddGold(parameter);
		}

		else if (type == WebServiceType.WebServiceType_UpdateCustomerLog) {
			return updateCustomerLog(parameter);
		}
		else if (type == WebServiceType.WebServiceType_ChangePlannerPassword) {
			return ChangePlannerPassword(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdatePlannerLoginoutDate) {
			return UpdatePlannerLoginoutDate(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DeleteCustomer) {
			return deleteCustomer(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetCustomerList) {
			return getCustomerList(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetRemoveProduct) {
			return GetRemoveProduct(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdateCustomerValue) {
			return updateCustomerDescription(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DownloadTrustPEInfo) {
			return DownLoadTrustPEInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetPTDetail) {
			return GetTrustDetailInfo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_UpdateDeviceToken) {
			return UpdateDeviceToken(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetSystemPara) {
			return GetSystemPara(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetPointByUserId) {
			return GetPointByUserId(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetNewestEvaluationToMe) {
			return GetNewestEvaluationToMe(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetEvaluationToMe) {
			return GetEvaluationToMe(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetNewestEvaluationFromTo) {
			return GetNewestEvaluationFromTo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetEvaluationFromTo) {
			return GetEvaluationFromTo(parameter);
		}
		else if (type == WebServiceType.WebServiceType_DeletePointById) {
			return DeletePointById(parameter);
		}
		else if (type == WebServiceType.WebServiceType_GetPlannerNewsList_All) {
			return GetPlannerNewsList_All(parameter);
		}
		else if (type == WebServiceType.WebServiceType_LoginPlannerCheck) {
			return LoginPlannerCheck(parameter);
		}
		// A type that matches no constant gives null, the same value many handlers return on
		// failure.
		return null;
	}

	/**
	 * Expects phone, password, device token and resource id at indexes 0 to 3. A null or empty
	 * reply gives -1. Any exception gives -2, including a reply that is not an integer or no
	 * cached user. For example, reply "3" gives 3 and reply "ok" gives -2.
	 */
	private int LoginPlannerCheck(Object[] parameter) {

		int result = -1;
		try
		{
			// If no user is cached, the NullPointerException lands in the catch below and the
			// result is -2.
			String loginToKen = GetUserInfo().loginToKen;
			JSONObject param = new JSONObject();
			param.put("Phone", parameter[0].toString());
			param.put("Password", parameter[1].toString());
			param.put("LoginToKen", loginToKen);
			param.put("DeviceToKen", parameter[2].toString());
			param.put("ResourceID", parameter[3].toString());
			// Sends the same body shape as Login but to the LoginPlannerCheck endpoint, and reads
			// the reply as a bare number rather than JSON.
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"LoginPlannerCheck";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null&& !data.isEmpty()){

				result = Integer.parseInt(data);
			}
		}
		catch(Exception e)
		{
			FoundationalTools.markException(e);
			result = -2;
		}

		return result;

	}

	/**
	 * parameter[0] is the page size and parameter[1] the page index, put into the body as given. A
	 * null reply gives null, and a reply that is not a JSON object is caught and also gives null.
	 */
	private JSONObject GetPlannerNewsList_All(Object[] parameter) {
		JSONObject result = null;
		JSONObject param = new JSONObject();
		try{
			String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerNewsList_All";
			param.put("UserId", GetUserInfo().uid);
			param.put("PageSize", parameter[0]);
			param.put("PageIndex", parameter[1]);

			String data = GetWebServiceResult(url, param.toString());
			if(data != null){

				result = new JSONObject(data);
			}

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Sends FromId and ToId from parameter[0] and parameter[1]. Both a null and an empty reply
	 * give null.
	 */
	private JSONObject GetNewestEvaluationFromTo(Object[] parameter) {
		JSONObject result = null;

		try{
			JSONObject json = new JSONObject();
			json.put("FromId", parameter[0]);
			json.put("ToId", parameter[1]);
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"GetNewestEvaluationFromTo";
			String data = GetWebServiceResult(urlStr, json.toString());
			if(data != null && !data.isEmpty()){

				result = new JSONObject(data);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}
	/**
	 * Paged form of GetNewestEvaluationFromTo: parameter[2] is the page size and parameter[3] the
	 * page index.
	 */
	private JSONObject GetEvaluationFromTo(Object[] parameter) {
		JSONObject result = null;

		try{
			JSONObject json = new JSONObject();
			json.put("FromId", parameter[0]);
			json.put("ToId", parameter[1]);
			json.put("PageSize", parameter[2]);
			json.put("PageIndex", parameter[3]);
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"GetEvaluationFromTo";
			String data = GetWebServiceResult(urlStr, json.toString());
			if(data != null && !data.isEmpty()){

				result = new JSONObject(data);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}
	/**
	 * Takes the user id from parameter[0] rather than from the login cache, so it can ask about
	 * any user.
	 */
	private JSONObject GetEvaluationToMe(Object[] parameter) {
		JSONObject result = null;

		try{
			JSONObject json = new JSONObject();
			json.put("UserId", parameter[0]);
			json.put("PageSize", parameter[1]);
			json.put("PageIndex", parameter[2]);
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"GetEvaluationToMe";
			String data = GetWebServiceResult(urlStr, json.toString());
			if(data != null && !data.isEmpty()){

				result = new JSONObject(data);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * The caller builds the whole JSON body. Anything but a JSONObject at parameter[0] throws a
	 * ClassCastException inside the try and gives null.
	 */
	private JSONObject GetNewestEvaluationToMe(Object[] parameter) {
		JSONObject result = null;

		try{
			JSONObject json = (JSONObject)parameter[0];
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"GetNewestEvaluationToMe";
			String data = GetWebServiceResult(urlStr, json.toString());
			if(data != null && !data.isEmpty()){

				result = new JSONObject(data);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * parameter[0] must already be the body as a String. Another type fails the cast, which is
	 * caught and gives null.
	 */
	private JSONObject GetPointByUserId(Object[] parameter) {
		JSONObject result = null;

		try{
			String json = (String)parameter[0];
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPointByUserId";
			String data = GetWebServiceResult(urlStr, json.toString());
			if(data != null && !data.isEmpty()){

				result = new JSONObject(data);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}
	/**
	 * Sends an empty body and ignores parameter. Returns the raw reply, or null on failure,
	 * without parsing.
	 */
	private String GetSystemPara(Object[] parameter) {

		String urlStr = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"GetSystemPara";
		String result =  GetWebServiceResult(urlStr, "");
		return result;
	}
	/**
	 * A null reply is turned into "", so callers never see null from a failed request. Only
	 * JSONException is caught, so a missing cached user throws out to the caller.
	 */
	private String UpdateDeviceToken(Object[] parameter)
	{
		String result = "";
		try{

			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"UpdateDeviceToken";
			JSONObject param = new JSONObject();
			param.put("UserId", LoginUserCache.getInstance().userInfo.uid);
			param.put("DeviceToken", parameter[0].toString());
			result = GetWebServiceResult(url, param.toString());
			if (result == null) {
				result = "";
			}
		}
		catch(JSONException e)
		{
			FoundationalTools.markException(e);
		}
		return result;
	}
	/**
	 * Posts parameter[0].toString() to the GetTrustPeDetail endpoint. An empty reply fails to
	 * parse and gives null, the same as a failed request.
	 */
	private JSONObject GetTrustDetailInfo(Object[] parameter) {
		JSONObject result = null;
		try{
			String url = URLMacro.KJPCServerURL + URLMacro.KProductService +"/"+"GetTrustPeDetail";
			String data = GetWebServiceResult(url, parameter[0].toString());
			if(data != null){

				result = new JSONObject(data);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}


	/**
	 * Returns the raw list text. A failed request becomes "", so callers cannot tell it apart from
	 * an empty reply.
	 */
	private String DownLoadTrustPEInfo(Object[] parameter)
	{
		String url = URLMacro.KJPCServerURL + URLMacro.KProductService + "/"+"GetTrustPEInfoList";
		String data = GetWebServiceResult(url, parameter[0].toString());
		if (data == null) {
			data = "";
		}
		return data;
	}
	/**
	 * parameter[0] is a list of four strings in order: planner id, customer id, key, value. The
	 * cast sits outside the try, so a wrong type throws to the caller. An exception inside the try
	 * is dropped without being recorded and leaves "". A failed request leaves null.
	 */
	private String updateCustomerDescription(Object[] parameter) {
		String str="";
		ArrayList<String> arrayList = (ArrayList<String>) parameter[0];
		try{
			JSONObject json = new JSONObject();
			json.put("PlannerId", arrayList.get(0));
			json.put("CustomerId", arrayList.get(1));
			json.put("Key", arrayList.get(2));
			json.put("Value", arrayList.get(3));
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"UpdateCustomerValue";
			str = GetWebServiceResult(urlStr, json.toString());
		}catch(Exception e) {

		}

		return str;
	}

	/**
	 * A null VersionDate is sent as "" so the field is always present. Returns the raw reply, or
	 * null when the request fails.
	 */
	private String GetRemoveProduct(Object[] parameter) {
		String data = null;
		String VersionDate = (String)parameter[0];
		if(VersionDate == null)
			VersionDate = "";
		try{
			JSONObject param = new JSONObject();
			param.put("Id", LoginUserCache.getInstance().userInfo.uid);
			param.put("VersionDate", VersionDate);
			String urlStr = URLMacro.KJPCServerURL	+ URLMacro.KProductPriceService +"/"+"GetRemoveProduct";
			data = GetWebServiceResult(urlStr, param.toString());

		}catch(JSONException e) {
			FoundationalTools.markException(e);
		}

		return data;
	}

	/**
	 * Posts the cached user id and a version date (null becomes "") to
	 * GetPlannerAttentionCustomer. Returns the parsed object, or null on a null or empty reply or
	 * any exception, which is dropped without being recorded.
	 */
	private JSONObject getCustomerList(Object[] parameter) {

		JSONObject data = null;
		String versionStr = (String)parameter[0];
		if(versionStr == null){
			versionStr = "";
		}
		try{
			JSONObject param = new JSONObject();
			param.put("Id", LoginUserCache.getInstance().userInfo.uid);
			param.put("VersionDate", versionStr);
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerAttentionCustomer";
			String data1 = GetWebServiceResult(urlStr, param.toString());
			if(data1 != null && !data1.isEmpty()){
				data = new JSONObject(data1);
			}
		}catch(Exception e) {

		}

		return data;
	}

	/**
	 * Posts the cached planner id and parameter[0] as the customer id.
	 */
	private boolean deleteCustomer(Object[] parameter) {

		String customerId = (String)parameter[0];
		// This starts as true, so a null or empty reply still reports the delete as done. A
		// non-empty reply other than "true", or an exception, gives false.
		boolean isDelete = true;
		try{
			JSONObject param = new JSONObject();
			param.put("PlannerId", LoginUserCache.getInstance().userInfo.uid);
			param.put("CustomerId", customerId);
			String urlStr = URLMacro.KJPCServerURL+ URLMacro.KPlannerInfoService +"/"+"DeletePlannerAttentionCustomer";
			String data  = GetWebServiceResult(urlStr, param.toString());
			if(data != null && !data.isEmpty()){

				if(data.equals("true")){
					isDelete = true;
				}else{
					isDelete =false;
				}
			}

		}catch(Exception e) {
			isDelete = false;
			FoundationalTools.markException(e);
		}
		return isDelete;
	}

	/**
	 * This method has no try, so only the String cast can throw out of it; GetWebServiceResult
	 * already catches request errors and returns null.
	 */
	private boolean DeletePointById(Object[] parameter) {

		String commentId = (String)parameter[0];
		// Only a non-empty reply other than "true" gives false. The
		// comment id is sent as the raw body, not wrapped in JSON.
		boolean isDelete = true;
			String urlStr = URLMacro.KJPCServerURL+ URLMacro.KCommonDataService +"/"+"DeletePointById";
			System.out.println(urlStr);
			String data  = GetWebServiceResult(urlStr, commentId);
			if(data != null && !data.isEmpty()){

				if(data.equals("true")){
					isDelete = true;
				}else{
					isDelete =false;
				}
			}
		return isDelete;
	}

	/**
	 * Sends only the cached user id. Returns the raw reply, or null on failure.
	 */
	private String UpdatePlannerLoginoutDate(Object[] parameter) {
		String data = null;
		try{
			JSONObject param = new JSONObject();
			param.put("Id", LoginUserCache.getInstance().userInfo.uid);
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"UpdatePlannerLoginoutDate";

			data = GetWebServiceResult(urlStr, param.toString());

		}catch(JSONException e) {
			FoundationalTools.markException(e);
		}

		return data;
	}

	/**
	 * parameter[0] is the current password and parameter[1] the new one. Returns the raw reply or
	 * null. Only JSONException is caught, so a null argument or a missing cached user throws to
	 * the caller.
	 */
	private String ChangePlannerPassword(Object[] parameter) {

		String data = null;

		try{
			JSONObject param = new JSONObject();
			param.put("Id", LoginUserCache.getInstance().userInfo.uid);
			param.put("Password", parameter[0].toString());
			param.put("newPassword", parameter[1].toString());
			String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"UpdatePlannerPassWord";

			data = GetWebServiceResult(urlStr, param.toString());

		}catch(JSONException e) {
			FoundationalTools.markException(e);
		}



		return data;
	}

	/**
	 * The caller supplies the JSON body. A failed request yields "0" rather than null, so callers
	 * that parse the result as a number get 0.
	 */
	private String CustomerAddGold(Object[] parameter) {

		JSONObject param = (JSONObject) parameter[0];
		String urlStr = URLMacro.KJPCServerURL + URLMacro.KCustomerService +"/"+"CustomerAddGold";
		 String data = GetWebServiceResult(urlStr, param.toString());

		if(data == null){
			data = "0";
		}
		return data;
	}

	/**
	 * Returns the cached user object as stored, with no null check of its own.
	 */
	private MUser GetUserInfo(){
		return LoginUserCache.getInstance().userInfo;
	}


	/**
	 * Public, and the service path is written out here instead of coming from URLMacro.
	 * parameter[0] must be the body as a String. Returns the raw reply, or null.
	 */
	public String GetNewClient(Object[] parameter) {
		String json = (String)parameter[0];
		String urlStr = URLMacro.KJPCServerURL + "Service/Common/OnlineInfoService.svc" +"/"+"GetNewClient";
		String result;
		try{
			result = GetWebServiceResult(urlStr, json.toString());

		}catch(Exception e) {
			FoundationalTools.markException(e);
			result = null;
		}
		return result;
	}

	/**
	 * Wraps parameter[0] as {"Id": ...} and returns the raw reply text, or null.
	 */
	private String GetBrowsePlannerCount(Object[] parameter) {
		String result = null;
		String plannerId = (String)parameter[0];

		String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetBrowsePlannerCount";

		try{
			JSONObject json = new JSONObject();
			json.put("Id", plannerId);
			result = GetWebServiceResult(urlStr, json.toString());
		}catch(Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Wraps the planner id as {"Id": ...}. An empty reply fails to parse and, like a null reply,
	 * gives null.
	 */
	private JSONObject GetPlannerById(Object[] parameter) {
		JSONObject result = null;
		try{
			String plannerId = (String)parameter[0];

			String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerById";
			JSONObject json = new JSONObject();
			json.put("Id", plannerId);
			String data = GetWebServiceResult(urlStr, json.toString());
			if(data !=null)
			{
				result = new JSONObject(data);
			}

		}catch(Exception e) {
			FoundationalTools.markException(e);
		}

		return result;
	}

	/**
	 * Streams the local file at parameter[3] to a URL whose extra path segments are, in order, the
	 * cached user id, file name, extension and index. The reply is cleaned like UpdateFile's
	 * upload reply, so "\"c\\/1.png\"" comes back as c/1.png. Any exception gives null.
	 */
	private String SavePlannerCertificate(Object[] parameter){

		String result = null;
		try{

			String fileName = (String)parameter[0];
			String ext = (String)parameter[1];
			String index = (String)parameter[2];
			String pathFileStr = (String)parameter[3];
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			String urlStr =URLMacro.KJPCServerURL + URLMacro.KHeadImageService +"/"+"SavePlannerCertificate";
			String pathFile = pathFileStr;
			String financialId = GetUserInfo().uid;
			urlStr += "/"+financialId+"/"+fileName+"/"+ext+"/"+index;
			result = UpLoadFileByKey(urlStr, pathFile);
			result = result.replace("\"", "");
			result = result.replace("\\/", "/");
		}
		catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Posts parameter[0].toString() and returns the reply's BoolValue. A null reply, an unparsable
	 * reply or a missing or null BoolValue all give false.
	 */
	private boolean UpdatePlanner(Object[] parameter)
	{
		boolean result = false;
		String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"UpdatePlanner";
		String data = GetWebServiceResult(urlStr, parameter[0].toString());
		if(data != null)
		{
			try {

				JSONObject pText =  new JSONObject(data);
				if(!pText.isNull("BoolValue"))
				{
					result = pText.getBoolean("BoolValue");
				}

			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}
	/**
	 * Same reply handling as UpdatePlanner, sent to the UpdatePlannerProperty endpoint.
	 */
	private boolean UpdatePlannerProperty(Object[] parameter)
	{
		boolean result = false;
		String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"UpdatePlannerProperty";
		String data = GetWebServiceResult(urlStr, parameter[0].toString());
		if(data != null)
		{
			try {

				JSONObject pText =  new JSONObject(data);
				if(!pText.isNull("BoolValue"))
				{
					result = pText.getBoolean("BoolValue");
				}

			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}
	/**
	 * Posts the raw customer id as the body. A reply whose ExceptionStatus is 1 is turned into
	 * null, while any other status keeps the object. For example, {"ExceptionStatus":0,"Name":"x"}
	 * is returned as is. If parsing itself fails, result stays null.
	 */
	private JSONObject GetCustomerById(Object[] parameter) {
		JSONObject result = null;
		String customerId = (String)parameter[0];
		String urlStr = URLMacro.KJPCServerURL + URLMacro.KCustomerService +"/"+"FindCustomerInfoById";
		String data  = GetWebServiceResult(urlStr, customerId);
		if(data != null)
		{
			try {
				result =  new JSONObject(data);
				if(!result.isNull("ExceptionStatus"))
				{
					if(result.getInt("ExceptionStatus") == 1)
						result = null;
				}
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}
	/**
	 * Ignores parameter and always sends the fixed body "3". The reply is parsed as an array, and
	 * null comes back on failure.
	 */
	private JSONArray GetNewList(Object[] parameter) {
		JSONArray result = null;
		String count = "3";

		String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerNewsList";
		String data  = GetWebServiceResult(url, count);
		if(data != null)
		{
			try {
				result =  new JSONArray(data);

			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}

	/**
	 * Sends only the cached user id and expects an array back.
	 */
	private JSONArray GetMoreNewsList(Object[] parameter) {
		JSONArray result = null;
		JSONObject param = new JSONObject();
		try{
			String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerNewsMoreList";
			param.put("Id", GetUserInfo().uid);

			String data = GetWebServiceResult(url, param.toString());
			if(data != null){

				result = new JSONArray(data);
			}

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Same fixed body "3" as GetNewList, sent to the council news endpoint.
	 */
	private JSONArray GetCommitteeNewsList(Object[] parameter) {
		JSONArray result = null;
		String count = "3";

		String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerCouncilNewsList";
		String data  = GetWebServiceResult(url, count);
		if(data != null)
		{
			try {
				result =  new JSONArray(data);

			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}

	/**
	 * Council-news counterpart of GetMoreNewsList, keyed by the cached user id.
	 */
	private JSONArray GetMoreCommitteeNewsList(Object[] parameter) {
		JSONArray result = null;
		JSONObject param = new JSONObject();
		try{
			String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerCouncilNewsMoreList";
			param.put("Id", GetUserInfo().uid);

			String data = GetWebServiceResult(url, param.toString());
			if(data != null){

				result = new JSONArray(data);
			}

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Posts parameter[0].toString() to GetContrastExpectedReturn and parses the reply as an
	 * object.
	 */
	private JSONObject GetCompareList(Object[] parameter) {
		JSONObject result = null;

		String url = URLMacro.KJPCServerURL + URLMacro.KProductService +"/"+"GetContrastExpectedReturn";
		String data  = GetWebServiceResult(url, parameter[0].toString());
		if(data != null)
		{
			try {
				result =  new JSONObject(data);
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}

	/**
	 * A null, empty or literal "[]" reply all give null, so callers cannot tell "no acquaintances"
	 * from a failed call. "[{...}]" gives an array of one.
	 */
	private JSONArray GetPeerAcquaintance(Object[] parameter) {
		JSONArray result = null;

		String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPeerAcquaintance";
		String data  = GetWebServiceResult(url, parameter[0].toString());
		if(data != null&&!data.isEmpty()&&data.length()>0&&!data.equals("[]"))
		{
			try {
				result =  new JSONArray(data);
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}

	/**
	 * Sends an empty body and ignores parameter. Returns the parsed object, or null.
	 */
	private JSONObject GetAudioNewList(Object[] parameter) {
		JSONObject result = null;
		String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetPlannerAudioNewsByDay";
		String data  = GetWebServiceResult(url, "");
		if(data != null)
		{
			try {
				result =  new JSONObject(data);
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}

	/**
	 * parameter[0].toString() is the body. A null or empty reply gives null.
	 */
	private JSONObject GetCustomerByQrCodeUrl(Object[] parameter) {
		JSONObject result = null;

		String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetCustomerByQrCodeUrl";
		String data  = GetWebServiceResult(url, parameter[0].toString());
		if(data != null&&!data.isEmpty())
		{
			try {
				result =  new JSONObject(data);
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}

	/**
	 * The caller builds the JSON body. The cast is outside any try, so a wrong type throws to the
	 * caller.
	 */
	private JSONObject AddPlannerAttentionCustomer(Object[] parameter) {
		JSONObject result = null;
		JSONObject param = (JSONObject)parameter[0];
		String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"AddPlannerAttentionCustomer";
		String data  = GetWebServiceResult(url, param.toString());
		if(data != null)
		{
			try {
				result =  new JSONObject(data);
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
		return result;
	}
	/**
	 * Sends MobilePhoneNo from parameter[0] and the cached user id. Returns the parsed reply, or
	 * null on a null or empty reply or any exception.
	 */
	private JSONObject GetCustomerByPhone(Object[] parameter) {
		JSONObject result = null;
		try{
			JSONObject param = new JSONObject();
			param.put("MobilePhoneNo", parameter[0]);
			param.put("Id", GetUserInfo().uid);
			String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"AddPlannerAttentionCustomer";
			String data  = GetWebServiceResult(url, param.toString());
		if(data != null&&!data.isEmpty())
		{
				result =  new JSONObject(data);

		}
		}
		catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}
	/**
	 * The caller's JSONObject is the body, and the reply is parsed as an array. Any exception,
	 * including a wrong argument type, gives null.
	 */
	private JSONArray UpdatePlannerAddress(Object[] parameter) {
		JSONArray result = null;
		try{
			JSONObject param = (JSONObject)parameter[0];
			String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"UpdatePlannerAddress";
			String data  = GetWebServiceResult(url, param.toString());
		if(data != null)
		{
				result =  new JSONArray(data);
						}
		}
		catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}
	/**
	 * parameter[0] must be a JSONArray. It is sent as the body to the UpdateCustomerBanks
	 * endpoint, and the reply is parsed as an object.
	 */
	private JSONObject UpdateCustomerBanks2(Object[] parameter) {
		JSONObject result = null;
		try{
			JSONArray param = (JSONArray)parameter[0];
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"UpdateCustomerBanks";
			String data  = GetWebServiceResult(url, param.toString());
		if(data != null)
		{
				result =  new JSONObject(data);
		}
		}
		catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Maps the reply's BoolValue to 1 for true and 0 for false. A null reply, an unparsable reply
	 * or a missing BoolValue gives -1. For example, {"BoolValue":true} gives 1.
	 */
	private int isMobilePhoneExist(Object[] parameter) {
		int result = -1;

		try {
			JSONObject json = new JSONObject();
			json.put("Phone", parameter[0].toString());
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"VerificationPlannerPhoneExists";
			String data = GetWebServiceResult(url, json.toString());
			if(data != null){
				JSONObject obj = new JSONObject(data);
				boolean isok = obj.getBoolean("BoolValue");
				if(isok ==true){
					result  = 1;
				}else{
					result  = 0;
				}
			}

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;

	}

	/**
	 * Same four-argument body as LoginPlannerCheck, plus the cached login token. A null or empty
	 * reply, or any exception, gives null.
	 */
	private JSONObject Login(Object[] parameter) {
		JSONObject result = null;

		try	{
			String loginToKen = GetUserInfo().loginToKen;
			JSONObject param = new JSONObject();
			param.put("Phone", parameter[0].toString());
			param.put("Password", parameter[1].toString());
			param.put("LoginToKen", loginToKen);
			param.put("DeviceToKen", parameter[2].toString());
			param.put("ResourceID", parameter[3].toString());
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"LoginPlanner";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null&& !data.isEmpty()){

				result = new JSONObject(data);
			}
		}
		catch(Exception e)	{
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * parameter[0] is the phone and parameter[1] the type, posted to GetValCode. Returns the
	 * reply's BoolValue, and false on any failure.
	 */
	private boolean GetCheckNo(Object[] parameter) {
		boolean result = false;

		try	{
			JSONObject obj=new JSONObject();
			obj.put("Phone", parameter[0].toString());
			obj.put("Type", parameter[1].toString());
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"GetValCode";
			String data = GetWebServiceResult(url, obj.toString());
			if(data != null){

				result = new JSONObject(data).getBoolean("BoolValue");
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		return result;
	}

	/**
	 * parameter holds phone, verification code and password at indexes 0 to 2, put into the body
	 * as given objects.
	 */
	private JSONObject RegisterFirst(Object[] parameter) {
		JSONObject result = null;

		try	{
			JSONObject param = new JSONObject();
			param.put("MobilePhoneNo", parameter[0]);
			param.put("ValCode", parameter[1]);
			param.put("PassWord", parameter[2]);
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"RegisterPlannerOne";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null){

				result = new JSONObject(data);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		return result;
	}

	/**
	 * Needs eight entries; note that index 5 is Industry, 6 is DeviceToKen and 7 is ResourceID.
	 * The cached user id supplies Id. Returns the reply's QrCode, or null when it is absent or the
	 * call fails.
	 */
	private String RegisterSecond(Object[] parameter) {
		String result = null;

		try	{
			JSONObject param = new JSONObject();
			param.put("Name", parameter[0]);
			param.put("CityCode", parameter[1]);
			param.put("HeadOfficeCode", parameter[2]);
			param.put("Id", GetUserInfo().uid);
			param.put("WhereTheDot", parameter[3]);
			param.put("JobNumber", parameter[4]);
			param.put("DeviceToKen", parameter[6]);
			param.put("Industry", parameter[5]);
			param.put("ResourceID", parameter[7]);
			String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"RegisterPlannerTwo";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null){

				JSONObject registerResult = new JSONObject(data);
				if(registerResult!= null){

					if(!registerResult.isNull("QrCode")){
						result = registerResult.getString("QrCode");
					}
				}
			}
		} catch (Exception e) {
				FoundationalTools.markException(e);
		}

		return result;
	}

	/**
	 * Sends name, card type and card number from parameter[0..2] with the cached user id. Returns
	 * the reply's StringValue, or null.
	 */
	private String PlannerAuthentication(Object[] parameter) {
		String result = null;

		try	{
			JSONObject param = new JSONObject();
			param.put("Name", parameter[0]);
			param.put("CardType", parameter[1]);
			param.put("CardNo", parameter[2]);
			param.put("Id", GetUserInfo().uid);

			String url = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"PlannerAuthentication";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null){

				JSONObject authResult = new JSONObject(data);
				if(authResult!= null){

					if(!authResult.isNull("StringValue")){
						result = authResult.getString("StringValue");
					}
				}
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		return result;
	}

	/**
	 * Posts parameter[0].toString() and parses the reply as an object. Any failure gives null.
	 */
	private JSONObject UpdateCustomerCity(Object[] parameter) {
		JSONObject result = null;
		try{
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"UpdateCustomerCity";
			String data  = GetWebServiceResult(url, parameter[0].toString());
			if(data != null)
			{
				result =  new JSONObject(data);
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Same flow as UpdateCustomerCity, sent to the UpdateCustomerBranch endpoint.
	 */
	private JSONObject UpdateCustomerBranch(Object[] parameter) {
		JSONObject result = null;
		try{
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"UpdateCustomerBranch";
			String data  = GetWebServiceResult(url, parameter[0].toString());
			if(data != null)
			{
				result =  new JSONObject(data);
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Posts parameter[0].toString() to GetCusProductDetail. A null or unparsable reply gives null.
	 */
	private JSONObject GetProductDetail(Object[] parameter) {
		JSONObject result = null;
		try{
			String url = URLMacro.KJPCServerURL + URLMacro.KProductService +"/"+"GetCusProductDetail";
			String data = GetWebServiceResult(url, parameter[0].toString());
			if(data != null)
			{
				result = new JSONObject(data);
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Wraps the argument as {"StringValue": ...} before posting it to the fund service.
	 */
	private JSONObject GetFundManager(Object[] parameter) {
		JSONObject result = null;
		try{

			JSONObject param = new JSONObject();
			param.put("StringValue", parameter[0].toString());
			String url = URLMacro.KJPCServerURL + URLMacro.KFundService +"/"+"GetFundManager";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null)
			{
				result = new JSONObject(data);
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * The caller's JSONObject is sent as is to GetFundDetail.
	 */
	private JSONObject GetFundDetail(Object[] parameter) {
		JSONObject result = null;
		try{
			JSONObject param = (JSONObject) parameter[0];
			String url = URLMacro.KJPCServerURL + URLMacro.KFundService +"/"+"GetFundDetail";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null)
			{
				result = new JSONObject(data);
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Same {"StringValue": ...} wrapping as GetFundManager, sent to GetFundCompany.
	 */
	private JSONObject GetFundCompany(Object[] parameter) {
		JSONObject result = null;
		try{
			JSONObject param = new JSONObject();
			param.put("StringValue", parameter[0].toString());
			String url = URLMacro.KJPCServerURL + URLMacro.KFundService +"/"+"GetFundCompany";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null)
			{
				result = new JSONObject(data);
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Posts the caller's JSONObject to the GetProductPrice endpoint and parses the reply as an
	 * array of points.
	 */
	private JSONArray GetFundLineInfo(Object[] parameter) {
		JSONArray result = null;
		try{
			JSONObject param = (JSONObject) parameter[0];
			String url = URLMacro.KJPCServerURL + URLMacro.KProductPriceService +"/"+"GetProductPrice";
			String data = GetWebServiceResult(url, param.toString());
			if(data != null)
			{
				result = new JSONArray(data);
			}
		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * parameter[0] is the local file path. parameter[1] and parameter[2] are appended as URL path
	 * segments; the head-image branch puts the cached user id before them.
	 */
	private String UpdateFile(Object[] parameter,boolean isHeadImage) {
		String result = null;
		String filePath = parameter[0].toString();

		if(isHeadImage==false){
		String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"UploadFile";
		url += "/"+parameter[1]+"/"+parameter[2];
		String data = UpLoadFileByKey(url, filePath);
		// The reply is stripped of double quotes and has escaped slashes restored, so
		// "\"up\\/a.jpg\"" becomes up/a.jpg.
		result = data.replace("\"", "");
		result = result.replace("\\/", "/");
		}
		else{
			String url = URLMacro.KJPCServerURL + URLMacro.KHeadImageService+"/"+"SaveHeadImage"+"/";
			url += GetUserInfo().uid+"/"+parameter[1]+"/"+parameter[2];
			String data = UpLoadFileByKey(url, filePath);
			// For a head image, only the reply's StringValue is returned. An empty reply or a
			// missing StringValue leaves null.
			if(data != null && !data.isEmpty()){
				try {
					JSONObject object = new JSONObject(data);
					if(object != null){
						if(!object.isNull("StringValue")){
							result = object.getString("StringValue");
						}
					}
				} catch (Exception e) {
					FoundationalTools.markException(e);
				}
			}
		}

		return result;
	}

	/**
	 * Looks up an image in three tiers: the ImageCache entry keyed by the local path, then the
	 * file on disk, then a download through GetServiceFileByKey. Each image loaded from disk or
	 * the network is stored back into the cache. The "--" check uses !=, so only that same literal
	 * object is skipped. Any miss gives null.
	 */
	private Bitmap DownLoadFileByUrl(Object[] parameter) {
		Bitmap image = null;
		Object parm = parameter[0];
		if(parm != "--"){
			if(parm != null) {
				String url = parm.toString();
				if(url != null && !url.equals("")) {
					// The local name is the last path segment, so "img/head/a.png" maps to
					// getSDPath() + "a.png". split drops trailing empty strings, so "/" yields an
					// empty array and is skipped by the length check.
					String[] splitStr = url.split("/");
					if(splitStr != null && splitStr.length != 0) {
						String fileName = splitStr[splitStr.length - 1];
						String filePath = FileUtils.getSDPath() + fileName;
						FoundationalTools.LogE("DownLoadFileByUrl", filePath);
						image = ImageCache.getInstance().GetCachedBitmap(filePath);
						// A recycled bitmap can no longer be drawn, so it counts as a miss and is
						// reloaded.
						if(image == null || image.isRecycled()) {
							boolean isExist = FileUtils.isFileExist(filePath);
							if(!isExist) {
								if(url != null && !url.isEmpty()) {
									Object[] param = new Object[1];
									param[0] = url;
									// GetServiceFileByKey downloads the file if needed and returns
									// its local path, or null or "" when it cannot.
									String path = GetServiceFileByKey(param);
									if(path != null && !path.isEmpty()) {
										image = FileUtils.GetImageByAbsolutePath(path);
										ImageCache.getInstance().SetCachedBitmap(filePath, image);
									}
									else {
										image = null;
									}
								}
								else {
									image = null;
								}
							}
							else {
								image = FileUtils.GetImageByAbsolutePath(filePath);
								ImageCache.getInstance().SetCachedBitmap(filePath, image);
							}
						}
					}
				}
			}
		}
		return image;
	}

	/**
	 * Passes parameter straight to GetServiceFileByKey and returns the local file path, "" or
	 * null.
	 */
	private String DownloadVoiceFileUrl(Object[] parameter) {
		String result;
		{
			result = GetServiceFileByKey(parameter);
		}
		return result;
	}

	/**
	 * Like the four download methods below it, posts parameter[0].toString() and returns the raw
	 * reply text, with a failed request turned into "".
	 */
	private String DownLoadFundInfo(Object[] parameter)
	{
		String url = URLMacro.KJPCServerURL + URLMacro.KFundService + "/"+"GetCusFund";
		String data = GetWebServiceResult(url, parameter[0].toString());
		if (data == null) {
			data = "";
		}
		return data;
	}

	private String DownLoadProductInfo(Object[] parameter) {
		String url = URLMacro.KJPCServerURL + URLMacro.KProductService +"/"+"GetCusProduct";
		String data = GetWebServiceResult(url, parameter[0].toString());
		if (data == null) {
			data = "";
		}
		return data;
	}

	private String DownLoadProductHotInfo(Object[] parameter)
	{
		String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService + "/"+"GetProductAttention";
		String data = GetWebServiceResult(url, parameter[0].toString());
		if (data == null) {
			data = "";
		}
		return data;
	}

	private String DownLoadFundProductBaseInfo(Object[] parameter)
	{
		String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService + "/"+"GetFinanceBaseData";
		String data = GetWebServiceResult(url, parameter[0].toString());
		if (data == null) {
			data = "";
		}
		return data;
	}

	private String DownLoadBaobaoInfo(Object[] parameter)
	{
		String url = URLMacro.KJPCServerURL + URLMacro.KFundService + "/"+"GetCusBabyFund";
		String data = GetWebServiceResult(url, parameter[0].toString());
		if (data == null) {
			data = "";
		}
		return data;
	}

	/**
	 * A null reply gives null. An unparsable reply throws inside the try and also leaves null.
	 */
	private JSONArray GetCustomerFavorites(Object[] parameter){
		JSONArray array = null;
		try
		{
			String url = URLMacro.KJPCServerURL + URLMacro.KCustomerService +"/"+"GetCustomerFavorites";
			String data = GetWebServiceResult(url, parameter[0].toString());
			if (data == null) {
				array = null;
			}
			else{
				array = new JSONArray(data);
			}

		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return array;
	}

	/**
	 * Same flow as GetCustomerFavorites, but the reply is parsed as an object.
	 */
	private JSONObject SaveCustomerFavorites(Object[] parameter){
		JSONObject array = null;
		try
		{
			String url = URLMacro.KJPCServerURL + URLMacro.KCustomerService +"/"+"SaveCustomerFavorites";
			String data = GetWebServiceResult(url, parameter[0].toString());
			if (data == null) {
				array = null;
			}
			else{
				array = new JSONObject(data);
			}

		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return array;
	}

	/**
	 * Posts to the DeleteFavorites endpoint; the reply handling matches SaveCustomerFavorites.
	 */
	private JSONObject DeleteCustomerFavorites(Object[] parameter){
		JSONObject array = null;
		try
		{
			String url = URLMacro.KJPCServerURL + URLMacro.KCustomerService +"/"+"DeleteFavorites";
			String data = GetWebServiceResult(url, parameter[0].toString());
			if (data == null) {
				array = null;
			}
			else{
				array = new JSONObject(data);
			}

		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return array;
	}

	/**
	 * Sends the cached user id, fixed UserType "1" and MessageType "0", and the text from
	 * parameter[0]. Returns the reply's BoolValue. Only JSONException is caught.
	 */
	private boolean SendSuggest(Object[] parameter){
		JSONObject json = new JSONObject();
		boolean result = false;
		try {
			json.put("Id", GetUserInfo().uid);
			json.put("UserType", "1");
			json.put("MessageType", "0");
			json.put("Content", parameter[0].toString());
			String url = URLMacro.KJPCServerURL + URLMacro.KCommonDataService +"/"+"SaveSuggestInfo";
			String data = GetWebServiceResult(url, json.toString());
			if (data != null) {
				result = new JSONObject(data).getBoolean("BoolValue");
			}

		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		return result;

	}
	/**
	 * Opens the HttpSender, then streams the file in 256-byte chunks until end of file or until
	 * Send reports failure. For example, a 600-byte file goes out as 256, 256 and 88 bytes.
	 * EndSend runs even when StartSend failed, and its reply is the result. Any exception gives
	 * "".
	 */
	private String UpLoadFileByKey(String serviePath, String filePath) {
		String resultString = "";
		try
		{
			FoundationalTools.LogE("", "--------------Media上传中-----------------");
			HttpSender sendPost = new HttpSender(serviePath);
			FileInputStream fileInput;
			fileInput = new FileInputStream(filePath);
			byte[] buffer = new byte[256];
			int readLength = 0;
			int totalLen = 0;
			boolean result = sendPost.StartSend();
			if (result) {
				// readLength starts at 0 so the loop runs at least once. The -1 returned at end of
				// file ends the loop after the last chunk.
				while (readLength != -1) {
					readLength = fileInput.read(buffer, 0, 256);
					if (readLength != -1) {
						result = sendPost.Send(buffer, readLength);
						totalLen += readLength;
					}

					if (!result) {
						break;
					}
				}
			}
			resultString = sendPost.EndSend();
			fileInput.close();
			FoundationalTools.LogE("", "--------------Media上传完成-----------------");
		} catch (FileNotFoundException e) {
			FoundationalTools.markException(e);
		} catch (IOException e) {
			FoundationalTools.markException(e);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return resultString;
	}

	/**
	 * Maps a server file reference to a local path and downloads the file if it is not already
	 * there. A reference containing "(null)" gives "". Escaped slashes and quotes are cleaned
	 * first, so "\"v\\/a1.mp3\"" becomes v/a1.mp3, stored locally as a1.mp3.
	 */
	public String GetServiceFileByKey(Object[] parameter) {

		String path = parameter[0].toString();
		String res = null;
		if(path.contains("(null)") == true)
			res = "";
		else {
			path = path.replace("\\/", "/");
			path = path.replace("\"", "");
			String filename = path.substring(path.lastIndexOf("/") + 1, path.length());

			res = FileUtils.getSDPath() + filename;
			if (parameter.length > 0)// 如果需要缓存在本地，先检测是否存在
			{
				String address =  URLMacro.KHeadImageURL + path;
				if(path.startsWith("http://")){
					address = path;
				}
				URL url = null;
				try {
					url = new URL(address);
				} catch (MalformedURLException e) {
					FoundationalTools.markException(e);
				}
				// A malformed address gives null. An existing local file is returned at once, with
				// no network call.
				if (url == null)
					res = null;
				else {
					boolean isExist = FileUtils.isFileExist(res);
					if (isExist == false) {
						// A failed download makes this return null.
						res = SaveLocalFileFromWebService(address, filename);

					}
				}
			}
		}
		return res;
	}
	/**
	 * Parses the address and passes it to the URL overload. A malformed address is recorded and
	 * gives null.
	 */
	public String SaveLocalFileFromWebService(String address,String fileName)
	{
		URL url = null;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			FoundationalTools.markException(e);
		}

		return url == null ? null : SaveLocalFileFromWebService(url, fileName);
	}
	/**
	 * Writes the body under getSDPath only when the response code is 200, and returns that
	 * directory plus fileName. Any other status, or an IOException, leaves null.
	 */
	public String SaveLocalFileFromWebService(URL url,String fileName)
	{
		HttpURLConnection urlConn = null;
		String result = null;
		try {
			urlConn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			FoundationalTools.markException(e);
		}

		try {
			if (urlConn.getResponseCode() == 200) {
				InputStream istream = urlConn.getInputStream();
				String dirName = FileUtils.getSDPath();
				FileUtils.write2SDFromInput(dirName, fileName, istream);
				result = dirName + fileName;
				istream.close();
			}
			urlConn.disconnect();
		} catch (IOException e) {
			FoundationalTools.markException(e);
		}
		return result;
	}


	/**
	 * Works with no one logged in: when there is no cached user or uid, "-1" is sent as the raw
	 * body. A null or empty reply gives null.
	 */
	private JSONArray GetAdvertisementList(Object[] parameter){
		JSONArray result = null;
		try
		{
			String uidString = "-1";
			if(LoginUserCache.getInstance().userInfo != null)
			{
				if(LoginUserCache.getInstance().userInfo.uid != null)
					uidString = LoginUserCache.getInstance().userInfo.uid;
			}

			String urlStr = URLMacro.KJPCServerURL + URLMacro.KPlannerInfoService +"/"+"GetAdvertisementList";
			String data = GetWebServiceResult(urlStr, uidString);
			if (data != null && !data.isEmpty())
			{
				result = new JSONArray(data);
			}

		}catch(Exception e){
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * The content is prefixed with a fixed tag, joined by '#', and sent to the separate log server
	 * through GetLogServiceResult. Returns true only when the reply is exactly "1". Any exception,
	 * such as no cached user, gives false.
	 */
	public boolean updateCustomerLog(Object[] parameter) {
		boolean z = false;
		try {
			String content = (String) parameter[0];
			JSONObject json = new JSONObject();
			json.put("userId", LoginUserCache.getInstance().userInfo.uid);
			json.put("content", "2.5.1.29666#androidP#" + content);
			String urlStr = URLMacro.KJPCLogServerURL + URLMacro.KFalog + "/addFALog";
			String data  = GetLogServiceResult(urlStr, json.toString());
			if (data != null && !data.isEmpty()) {
				z = data.equals("1");
			}
		}
		catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return z;
	}
}
