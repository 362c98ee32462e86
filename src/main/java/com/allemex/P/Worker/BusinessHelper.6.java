package com.allemex.P.Worker;

import android.app.Activity;
import android.content.SharedPreferences;
import com.android.volley.Request;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.ws.Volley.VolleyHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Business operations for customers, customer groups, recommendations and the logged-in
// user's profile, each sent through the volley helper or the business work manager.
public class BusinessHelper {
    //region Customer
    public void UpdateCustomer(final Activity context, String callbackId, final MCustomer cus,String typeStr, final CallBackFunction cl) {
        // The cache is updated before the request is sent, so the local edit stays even if the
        // server call fails or its callback never runs.
        CustomerCache.getInstance().UpdateCustomer(cus);
        String plannerId = LoginUserCache.getInstance().userInfo.uid;
        // The order here is fixed: planner id, customer id, key, value. The JSON below reads the
        // entries back by index 0 to 3.
        ArrayList<String> list = new ArrayList<String>();
        list.add(plannerId);
        list.add(cus.customerId);
        // typeStr must not be null. "0" sends the remark name under the key CustomerName, and any
        // other value sends the remark under CustomerComment.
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
            json.put("PlannerId", list.get(0));
            json.put("CustomerId", list.get(1));
            json.put("Key", list.get(2));
            json.put("Value", list.get(3));

            VolleyHelper.getInstance().VolleyMethodRequestToString(Request.Method.POST,WebServiceType.WebServiceType_UpdateCustomerValue,json,new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    String result = (String)data;
                    // An empty reply leaves the cached customer as it is. Only a non-empty one is
                    // written back.
                    if (result != null && !result.equals(""))
                    {
                        MCustomer cachedCus = CustomerCache.getInstance().GetCustomerById(cus.customerId);
                        if (typeStr.equals("0"))
                            cachedCus.pinYin = result.replace("\"","");
                        CustomerCache.getInstance().SaveCustomer(cachedCus);
                    }
                    if (cl != null)
                    {
                        // Any non-null reply reports true, an empty string included. Only a null
                        // reply reports false.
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
        String uid = LoginUserCache.getInstance().userInfo.uid;
        SharedPreferences perf = context.getSharedPreferences("VersionDate", 0);
        // The version date is stored per user under uid + "CustomerVersionDate" in the
        // "VersionDate" preferences, opened in private mode. With no stored date, an empty string
        // is sent.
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
                                // The raw JSON reply, or null, is handed on unchanged. No version
                                // date is written back here.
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
        // The local delete, the chat message removal and the clearing of both red points happen
        // before the request. They are not undone whatever the server answers.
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
                        // The refresh runs on the main activity's UI thread because it touches
                        // fragments and activity views. If that activity is gone, no refresh
                        // happens.
                        MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomerHomeFragment chtFrag =(CustomerHomeFragment)MainLeftMenuActivity.instance.getFragment("planner");
                                if (chtFrag != null)
                                {
                                    chtFrag.RefreshChatData();
                                }
                                // This is checked again inside run because instance can be cleared
                                // between posting the runnable and running it.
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
                        // The caller gets the result of the local cache delete, not the server
                        // reply.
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
        // The cache work reads its arguments only from the array given to AddWork. The order of
        // elements there must match the casts inside OnBusinessReturn.
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupName }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[])array;
                String groupName = (String)param[0];
                // Every call creates a fresh random id, so saving the same name twice is passed to
                // the cache as two different group ids.
                String groupId = UUID.randomUUID().toString();
                return CustomerCache.getInstance().SaveGroup(groupName, groupId);
            }
        }, cl, callbackId);
    }

    public void UpdateGroup(final Activity context, String callbackId, final String groupId, final String groupName, final CallBackFunction cl)
    {
        // The name comes first and the id second, matching the argument order of
        // CustomerCache.UpdateGroup below.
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
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { groupId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[]) array;
                boolean isBack = CustomerCache.getInstance().DeleteGroup((String)param[0]);
                // 执行其他业务逻辑，比如刷新界面
                if (MainLeftMenuActivity.instance != null) {
                    // The group delete runs as queued work, so the view refresh is posted to the
                    // UI thread rather than done here.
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
        // The array holds the group id first, but CustomerCache.RemoveCustomerGroup takes the
        // customer id first. The two are swapped on purpose when read back.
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
    /**
     * This overload passes only a group id, selecting the single-argument RemoveCustomerGroup in
     * the cache.
     */
    public void RemoveCustomerGroup(final Activity context, String callbackId, final String groupId, final CallBackFunction cl)
    {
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
        // Both arrays go to the cache as they are, with no copy, so the caller should not change
        // them until the work has run.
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
        BusinessWorkManager.getInstance().AddWork(context, new Object[] { customerIdArray, groupId }, new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object array) {
                Object[] param = (Object[])array;
                String[] arr = (String[])param[0];
                String gId = (String)param[1];
                // Arrays.asList gives a fixed-size view of the array. Copying it into an ArrayList
                // gives the cache a list it can grow or shrink. A null customerIdArray throws
                // here.
                return CustomerCache.getInstance().SaveCustomerArrayFromGroupId(new ArrayList<String>(Arrays.asList(arr)), gId);
            }
        }, cl, callbackId);
    }
    //endregion

    //region Recommand
    public void SaveRecommandCustomer(final Activity context, String workId, final String[] customerids, final String[] recommandids, final String recommandType, final CallBackFunction cl)
    {
        // The order is customer ids, recommendation ids, then type, matching the reads into
        // cusids, rcdids and type.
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
        // An empty array is passed because the cache query takes no arguments.
        BusinessWorkManager.getInstance().AddWork(context, new Object[0], new BusinessCallbackFunction() {
            @Override
            public Object OnBusinessReturn(Object param) {
                return CustomerCache.getInstance().GetRecommandCustomer();
            }
        }, cl, workId);
    }
    public void GetNORecommandCustomer(final Activity context, String workId, final CallBackFunction cl)
    {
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
        // The url string itself is the request body, not a JSON object. A null reply gives the
        // callback null instead of a customer model.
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
            param.put("Id", getUserInfo().uid);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(Request.Method.POST,WebServiceType.WebServiceType_GetCustomerByPhone,param,new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    JSONObject res = (JSONObject) data;
                    if (cl != null) {
                        // The reply is converted even when it is null. A JSON error while building
                        // the request skips the request and the callback entirely.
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
        // Each entry sends only the phone number and remark name. The customer id is not sent, so
        // results are matched back by phone number.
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
            // A snapshot of the list is taken, so later changes to the caller's list do not affect
            // the loop in the callback. The MCustomer objects are shared, so their state fields
            // are set on the caller's own objects.
            final ArrayList<MCustomer> cloneCus = new ArrayList<MCustomer>();
            cloneCus.addAll(array);
            VolleyHelper.getInstance().VolleyMethodRequestToArray(Request.Method.POST, WebServiceType.WebServiceType_UpdatePlannerAddress, param, new CallBackFunction(){
                @Override
                public void OnBusinessReturn(Object data) {
                    Map<String, MCustomer> resultList = new HashMap<String, MCustomer>();
                    // This array is the server reply: a list of phone numbers. It hides the array
                    // parameter inside this callback.
                    JSONArray array = (JSONArray) data;
                    if (array != null)
                    {
                        ArrayList<String> list = new ArrayList<String>();
                        try {
                            // If reading an element fails, the numbers read before it are still
                            // used. The remaining customers are treated as not matched.
                            for (int i = 0; i < array.length(); i++) {
                                String ob = array.getString(i);
                                list.add(ob);
                            }
                        } catch (JSONException e) {
                            FoundationalTools.markException(e);
                        }
                        for (MCustomer cus : cloneCus
                        ) {
                            // Matching is exact string equality on phoneNo. The same number
                            // formatted differently does not match.
                            if (list.contains(cus.phoneNo))
                            {
                                // A matched number becomes 2 when a cached customer already has it
                                // and 3 otherwise. An unmatched number becomes 1 if it was marked
                                // as sent and 0 if not.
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
                            // Results are keyed by customerId. Two entries with the same id keep
                            // only the last one.
                            resultList.put(cus.customerId, cus);
                        }
                    }
                    else
                    {
                        // With no reply, no number counts as matched, so every customer ends up as
                        // 1 or 0.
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
                        // startIndex and endindex are not used above. They are echoed back so the
                        // caller knows which slice of its list this result covers.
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
        // The signature is changed and saved locally before the request, and is not rolled back if
        // the server rejects it.
        getUserInfo().Signature = signature;
        LoginUserCache.getInstance().UpdateUser(getUserInfo());
        LoginUserCache.getInstance().SaveInfo();
        JSONObject json = new JSONObject();
        try {
            // The key names the property to change on the shared UpdatePlannerProperty endpoint.
            json.put("key", "UpdatePlannerSignature");
            json.put("value", signature);
            json.put("Id", LoginUserCache.getInstance().userInfo.uid);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(Request.Method.POST, WebServiceType.WebServiceType_UpdatePlannerProperty, json, new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object data) {
                    // The callback gets true only when the reply has a non-null BoolValue that is
                    // true. A null reply, a missing field or a parse error all report false.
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
        // This stores the value as the user's Interest, even though the parameter is named
        // signature. The local save comes before the request, as for the signature.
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
                    // This has the same rule as the signature update: false unless BoolValue is
                    // present and true.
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
        getUserInfo().Special = gpname;
        LoginUserCache.getInstance().UpdateUser(getUserInfo());
        LoginUserCache.getInstance().SaveInfo();
        // Special and Sex are not sent as a single key. The whole user model is rebuilt and
        // posted, so every other field of the cached user goes with it.
        JSONObject json = MUser.GetWSDictionaryForModel(getUserInfo());
        VolleyHelper.getInstance().VolleyMethodRequestToArray(Request.Method.POST,WebServiceType.WebServiceType_UpdatePlanner,json,new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object data) {
                if (cl != null)
                {
                    // The raw reply array, or null, goes to the caller with no success check.
                    cl.OnBusinessReturn(data);
                }
            }
        });
    }
    public void SetUserSex(final Activity context, String workId, String sex, final CallBackFunction cl)
    {
        // As with Special, the local user is changed and saved first, and the full model is then
        // posted.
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
}
