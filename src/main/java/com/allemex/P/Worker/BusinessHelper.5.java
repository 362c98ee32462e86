package com.allemex.P.Worker;

import android.app.Activity;
import com.allemex.P.Cache.BankCache;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.ws.Volley.VolleyHelper;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over the caches and VolleyHelper. Methods that return a value read a cache directly on
 * the calling thread; the others either queue work with BusinessWorkManager or send a request
 * whose result goes to the callback.
 */
public class BusinessHelper {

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
		// The eleven filter values are packed into one array and read back by position in
		// OnBusinessReturn, so the order here and the indices there must stay in step. Index 10 is
		// pageIndex: it is autoboxed to Integer here and unboxed there.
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
		// The code string itself is sent as the request body, not wrapped in a JSONObject as in
		// getFundDetail.
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,WebServiceType.WebServiceType_GetPTDetail,code,callback);
	}

	public ArrayList<MOrg> getBankData() {
		return BankCache.getInstance().getHotDicFormLocal();
	}

	public ArrayList<MOrg> getSearchBanks(String withSearchKey) {
			return BankCache.getInstance().SearchBankFromKey(withSearchKey);
	}

	public ArrayList<MCity> getCityData(){
		return CityCache.getInstance().getAll();
	}
	public ArrayList<MCity> getSearchCitys(String withSearchKey){
		return CityCache.getInstance().SearchCityFromKey(withSearchKey);
	}

	public void getFundDetail(Activity activity, String workId,
			String fundCode, String fundType, CallBackFunction callback) {
		JSONObject json = new JSONObject();
		try {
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
			json.put("StringValue", fundCompnayCode);
			VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
					WebServiceType.WebServiceType_FundCompany, json, callback);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	public void getProductDetail(Activity activity, String workId,
			String productCode, int productType, CallBackFunction callback) {
		VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
				WebServiceType.WebServiceType_ProductDetail, productCode,
				callback);
	}

	public void getFundLineInfo(Activity activity, String workId,
			JSONObject json, CallBackFunction callback) {
		// The caller-built JSON is passed through unchanged, and the request goes through the
		// Array variant instead of the Json one used elsewhere.
		VolleyHelper.getInstance().VolleyMethodRequestToArray(1,
				WebServiceType.WebServiceType_FundLineInfo, json, callback);
	}

	public void saveCustomerProductFavorites(Activity activity, String workId,
			String productCode, String productName) {
		saveCustomerFavorites(activity, workId, productCode, "1", productName);
	}

	public void saveCustomerFundFavorites(Activity activity, String workId,
			String fundCode, String fundName) {
		saveCustomerFavorites(activity, workId, fundCode, "2", fundName);
	}

	public void saveCustomerTrustFavorites(Activity activity, String workId,
			String TrustCode, String TrustName) {
		saveCustomerFavorites(activity, workId, TrustCode, "3", TrustName);
	}

	// type: "1" product, "2" fund, "3" trust
	public void saveCustomerFavorites(Activity activity, String workdId,
			String code, String type, String name) {
		// A type other than "1", "2" or "3" does nothing, and a null type throws
		// NullPointerException. The log line is written before the cache changes.
		if (type.equals("1")) {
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
	 * The bulk overload writes no log entry, unlike the single-code one. An empty list passes an
	 * empty array to the cache.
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
	 * Same type codes as saveCustomerFavorites. Unknown types are ignored without logging.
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

	public void deleteProductFavorites(Activity activity, String workId,
			String productCode, String productName) {
		deleteFavorites(activity, workId, productCode, "1", productName);
	}

	public void deleteFundFavorites(Activity activity, String workId,
			String fundCode, String fundName) {
		deleteFavorites(activity, workId, fundCode, "2", fundName);
	}

	public void deleteTrsutFavorites(Activity activity, String workId,
			String trustCode, String trustName) {
		deleteFavorites(activity, workId, trustCode, "3", trustName);
	}

	public void deleteFavorites(Activity activity, String workdId,
			String code, String type, String name) {
		// Each delete is logged as a tag plus "@" plus the code, before the cache entry is
		// removed.
		if (type.equals("1")) {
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
	 * Answered synchronously from MyProductCache on the calling thread.
	 */
	public boolean GetMyFundState(String fundCode) {
		return MyProductCache.getInstance().getMyFundState(fundCode);
	}

	public boolean GetMyTrustState(String trustCode) {
		return MyProductCache.getInstance().getMyTrustState(trustCode);
	}

	public boolean GetMyProductState(String productCode) {
		return MyProductCache.getInstance().getMyProductState(productCode);
	}

	/**
	 * sortColumn and desc go into the queued work unchanged and are read back at indices 0 and 1.
	 */
	public void getMyFundList(Activity activity, String workId,String sortColumn,String desc,
			CallBackFunction callback) {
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
			// The suggestion is sent under the current user's uid, with fixed UserType "1" and
			// MessageType "0".
			json.put("Id", getUserInfo().uid);
			json.put("UserType", "1");
			json.put("MessageType", "0");
			json.put("Content", content);
			VolleyHelper
					.getInstance()
					.VolleyMethodRequestToJson(1,WebServiceType.WebServiceType_SendSuggest, json, new CallBackFunction(){
						@Override
						public void OnBusinessReturn(Object object) {
							// res stays false for a null response, a non-String response,
							// unparsable JSON or a missing BoolValue. The callback always gets a
							// Boolean.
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
		// The array holds customerId, type, productId in that order, but the cache is called with
		// indices 0, 2, 1, which gives customerId, productId, type. Reordering either side
		// silently swaps which string lands in which parameter.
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
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{customerId}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				Object[] arr = (Object[])object;
				return  CustomerCache.getInstance().GetRecommandProductByCusId(((String)arr[0]));
			}
		}, callback, workId);
	}
	/**
	 * The queued work always returns null, so the callback receives no result from the save.
	 */
	public void SaveSendSMSPhoneTOFile(Activity activity, String workId,String phone,CallBackFunction callback){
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
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				return  CustomerCache.getInstance().GetCustomerPhones();
			}
		}, callback, workId);
		
	}
	public void SearchCustomerMessageFormKey(Activity activity, String workId,String key,CallBackFunction callback){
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
	 * Synchronous cache lookup on the calling thread, unlike the queued group queries around it.
	 */
	public boolean GetGroupByCustomerId(String customerId,String groupId){
		return  CustomerCache.getInstance().GetGroupByCustomerId(customerId,groupId);
	}
	public void GetGroupList(Activity activity, String workId,CallBackFunction callback){
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				return CustomerCache.getInstance().GetGroupList();
			}
		}, callback, workId);
		
	}
	public void GetUserGroupList(Activity activity, String workId,CallBackFunction callback){
		BusinessWorkManager.getInstance().
		AddWork(activity, new Object[]{}, new BusinessCallbackFunction() {
			@Override
			public Object OnBusinessReturn(Object object) {
				return CustomerCache.getInstance().GetUserGroupList();
			}
		}, callback, workId);
		
	}
	
	public ArrayList<MCustomer> GetCustomerList() {
		return CustomerCache.getInstance().GetCustomerList();
	}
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
	 * Taken from ChatCache, ordered by message date.
	 */
	public ArrayList<ChatMessage> GetCustomersRecently() {
		return ChatCache.getInstance().GetMessageOrderByDate();
	}

	/**
	 * cus must be non-null, because its phoneNo is read before any request is sent.
	 */
	public void SaveCustomer(Activity activity, String workId, final MCustomer cus,final CallBackFunction callback) {
		String fid = LoginUserCache.getInstance().userInfo.uid;
		// A missing uid is sent as the Id "0" rather than as null.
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
						// A null response reaches the callback as null, and nothing is saved to
						// the cache.
						if(json!=null){
							MCustomer newCus = MCustomer.getModelFromServerModel(json);
							// These three fields are taken from the caller's object and override
							// whatever the server model held for them.
							newCus.state = cus.state;
							newCus.customerSource=cus.customerSource;
							newCus.remarkName = cus.remarkName;
							// The cache is written before the UI refresh is posted, so the
							// refreshed views read the new customer.
							CustomerCache.getInstance().SaveCustomer(newCus);
							if(MainLeftMenuActivity.instance!=null){
								// The refresh goes through runOnUiThread, so the views are touched
								// on the main thread whichever thread delivers the response.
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
							// runOnUiThread may only post the refresh, so the callback can run
							// before or after the views have refreshed.
							if(callback!=null){callback.OnBusinessReturn(newCus);}
						}else{
							if(callback!=null){callback.OnBusinessReturn(null);}
						}
					}
		});
	}
}
