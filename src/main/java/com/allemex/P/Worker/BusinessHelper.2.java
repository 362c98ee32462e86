package com.allemex.P.Worker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MUser;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.Service.ServiceManager;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.ws.Volley.VolleyHelper;
import com.allemex.P.ws.WebServiceCallback;
import com.allemex.P.ws.WebServiceHelper;
import com.allemex.P.ws.WebServiceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务逻辑类
 *
 */
public class BusinessHelper {

    private Thread xmppThread;

    /**
     * 和服务器交互的帮助类
     */
    private WebServiceHelper serviceHelper = new WebServiceHelper();

    private Context notificationContext = null;

    private boolean isInitLoading = false;

    private boolean isXMPPThreadOpen = true;


    /**
     * 图片上传接口
     * @param activity
     * @param businessId
     * @param localUrl
     * @param isSaveHead
     * @param callback
     */
    public void uploadImage(final Activity activity, final String businessId, final String localUrl,boolean isSaveHead, final CallBackFunction callback) {
        String type = WebServiceType.WebServiceType_UploadFile;

        if(isSaveHead){
            type = WebServiceType.WebServiceType_UploadHeadImage;
        }


        // The file name without its extension is sent, e.g. "/sdcard/pic/head01.png" gives
        // "head01". The last path segment must contain a dot, or substring(0, -1) throws.
        String[] names = localUrl.split("/");
        String name = names[names.length - 1];
        name = name.substring(0, name.lastIndexOf("."));

        // The format is "png" whenever "png" appears anywhere in the path, not just the extension;
        // every other file is sent as "amr".
        Object[] objs = new Object[] { localUrl, name ,localUrl.contains("png")?"png":"amr"};
        WebServiceManager.Instance.CallWebService(activity, type, objs, new WebServiceCallback() {

            @Override
            public void OnWebServiceReturn(Object result) {
                String url = (String) result;
                // A null result is the only failure signal. On success the user's BigImageUrl and
                // LocalImageUrl are overwritten whether or not isSaveHead was set.
                if (url == null){
                    callback.OnBusinessReturn(false);
                }
                else {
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

            VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
                    WebServiceType.WebServiceType_login, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            JSONObject ret = (JSONObject)object;
                            // A null response means failure and reports 0.
                            if (ret == null) {
                                callback.OnBusinessReturn(0);
                            } else {
                                MUser user = MUser.GetModelWs(ret);
                                // The profile counts as complete only when hangye is above 0 and
                                // CityCode is non-empty. Both branches store the same user with
                                // sound, vibration and the entered password; only the result code
                                // (1 or 2) differs.
                                if (user.hangye > 0 && user.CityCode != null && !user.CityCode.isEmpty()) {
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
        // isInitLoading is set and never cleared here, so the body runs at most once per
        // BusinessHelper instance, even if login happens again.
        if (!isInitLoading) {
            isInitLoading = true;
            isXMPPThreadOpen = true;
            MUser user = getUserInfo();
            // Nothing is initialised, and the flag stays set, when there is no stored user or uid.
            if (user != null && user.uid != null) {
                // ResourceID is cached before the thread and workers start.
                LoginUserCache.getInstance().ResourceID = getInstance().GetResourceID(activity);
                xmppThread = new Thread(runnable);
                xmppThread.start();
                InterestCache.getInstance().InitData();
                CustomerCache.getInstance().InitData();
                RedPointCache.getInstance().InitData();
                ChatCache.getInstance().initData();
                MyProductCache.getInstance().InitData();
                XmppReadWorkerManager.getInstance().StartWork();
                XmppWriteWorkerManager.getInstance().StartWork();
                ServiceManager.getInstance().Logout(notificationContext);
                ChangeServiceCustomer(activity);
                String registrationId = JPushInterface.getRegistrationID(CacheManager.AppContext);
                // The server record is updated only when the push registration id is new: the
                // stored id is empty, or differs from the current one. An unchanged id causes no
                // request.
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
                    // An empty registration id only shows a toast. The stored RegistrationID is
                    // left as it was.
                    Toast.makeText(notificationContext, "Get registration fail, JPush init failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 同步服务器上的客户数据
     */
    public void ChangeServiceCustomer(final Activity activity) {
        getInstance().changeLocalCustomer(activity, UUID.randomUUID().toString(), new CallBackFunction() {
            @Override
            public void OnBusinessReturn(Object object) {
                try{
                    JSONObject ret = (JSONObject)object;
                    if (ret != null) {
                        String uid = LoginUserCache.getInstance().userInfo.uid;
                        String versionDate = ret.getString("CreateDate");
                        // Mode 0 is Context.MODE_PRIVATE. The key is per user, e.g. uid "u1" gives
                        // "u1CustomerVersionDate".
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("VersionDate", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(uid + "CustomerVersionDate", versionDate);
                        // The version date is committed before the lists are read. If "List" or
                        // "DelList" is missing, getJSONArray throws and neither list is applied,
                        // but the new date stays saved.
                        editor.commit();
                        JSONArray customerList = ret.getJSONArray("List");
                        JSONArray deleteList = ret.getJSONArray("DelList");
                        if (customerList != null) {
                            CustomerCache.getInstance().addServiceCustomer(customerList);
                        }
                        if (deleteList != null) {
                            // Each DelList entry is a customer code removed from the local cache
                            // after the server list has been merged.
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
        try{
            JSONObject json = new JSONObject();

            json.put("Phone", phoneNumber);

            VolleyHelper.getInstance().VolleyMethodRequestToJson(1,
                    WebServiceType.WebServiceType_isMobilePhoneExist, json, new CallBackFunction() {

                        @Override
                        public void OnBusinessReturn(Object object) {
                            // On a null response the callback is never called. Otherwise it
                            // receives 1 if BoolValue is true, else 0.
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
                                    // The response arrives as a string and is parsed here. The
                                    // callback gets the Boolean BoolValue and is not called on a
                                    // null or unparsable reply.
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
                            // An empty string reports success; any other value is an error text
                            // for display. This callback is always invoked exactly once.
                            String result = "";
                            if (ret != null) {
                                try {
                                    // Success means ExceptionStatus is absent, JSON null or empty.
                                    // Only then is a new local user stored with the server Id and
                                    // LoginToken.
                                    if(ret == null || ret.isNull("ExceptionStatus") || ret.getString("ExceptionStatus").isEmpty()){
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
                                    // The callback fires only when QrCode is present. A missing
                                    // QrCode or a parse error leaves the caller without any reply.
                                    if(ret != null && !ret.isNull("QrCode")){
                                        String qrcode = ret.getString("QrCode");
                                        if(qrcode!=null){
                                            // The local user is updated from the submitted values
                                            // only after the server accepts them.
                                            getUserInfo().UserName = filancialName;
                                            getUserInfo().CityCode = cityCode;
                                            getUserInfo().BankCode = bankCode;
                                            getUserInfo().BranchCode = branchCode;
                                            getUserInfo().JobNumber = workNo;
                                            getUserInfo().QrCodeServiceUrl = qrcode;
                                            getUserInfo().IsLogin = true;
                                            LoginUserCache.getInstance().UpdateUser(getUserInfo());
                                            // Chat and product caches are initialised here because
                                            // registration completes a login.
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
                        // A synthetic "other" entry always heads the list, ahead of the search
                        // hits. Its BranchCode is "-" + cityCode + bankCode, e.g. city "0571" and
                        // bank "B01" give "-0571B01".
                        MBranch other = new MBranch();
                        other.BankCode = "";
                        other.BankName = "其它(不在网点工作)";
                        other.PinYin = "QT";
                        other.RegionCode = cityCode;
                        other.OwnBankCode = bankCode;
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
                                            // StringValue holds fields split on "卍": [0]
                                            // qualification, [1] star level, [2] gold, [3] a flag
                                            // where "1" marks failure.
                                            String[] strs = stringValue.split("卍");
                                            boolean isAuthoWrong = true;

                                            // With fewer than four fields, isAuthoWrong stays
                                            // true, so the reply counts as failed ("2").
                                            if(strs.length > 3){
                                                isAuthoWrong = "1".equals(strs[3]);
                                            }
                                            // Result codes are "0" for an empty StringValue, "1"
                                            // for verified, "2" for failed. A null response or a
                                            // missing StringValue sends nothing.
                                            if(isAuthoWrong){
                                                if(callback!=null){
                                                    callback.OnBusinessReturn("2");
                                                }
                                            }else{
                                                getUserInfo().UserName = userName;
                                                getUserInfo().CardType = cardType;
                                                getUserInfo().CardNo = cardNo;
                                                getUserInfo().QualficationStr = strs[0];
                                                // Values pass through Double and are truncated, so
                                                // "3.0" gives 3 and "4.7" gives 4.
                                                getUserInfo().StarLevel = (int)Double.parseDouble(strs[1]) ;
                                                getUserInfo().Gold = (int)Double.parseDouble(strs[2]);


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
        int postionRowIndex = rowIndex;
        // A null relateId is treated as "".
        if(null == relateId){relateId = "";}
        return ChatCache.getInstance().GetMessageHistoryByRowIndex(postionRowIndex,relateId);
    }

    /**
     * 聊天接收者，和接收到消息后的反馈
     * @param workId
     * @param callback
     */
    public void addChatReceiver(String workId, ChatCallbackFunction callback) {
           XmppReadWorkerManager.getInstance().AddCallbackFunc(callback, workId);
    }

    /**
     * 删除消息
     * @param activity
     * @param businessId
     * @param callback
     */
    public void deleteChatMessage(Activity activity, String businessId, final ChatMessage message, final CallBackFunction callback) {
        // The message is first dropped from the write queue by MessageId, so a still-pending send
        // is not sent after its local copy is deleted.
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
        BusinessWorkManager.getInstance().RemoveWorkWithWorkId(businessId);
    }
    /**
     * 移除指定的聊天接收者
     * @param businessId
     */
    public void removeChatReceiver(String businessId){
        XmppReadWorkerManager.getInstance().RemoveCallBackWithWorkId(businessId);
    }


    /**
     * 消息发送后的反馈
     * @param activity
     * @param messageId
     */
    public void addSendConfirm(final Activity activity, String messageId) {
        // The registered function runs when the send confirmation for messageId arrives.
        XmppReadWorkerManager.getInstance().AddMessageFunc(messageId,new ChatMessageWorkFunction() {
            @Override
            public Object OnWorkFunction(Object param) {
                final String messageId = (String)param;
                final ChatMessage model = ChatCache.getInstance().getSendMsgWithId(messageId);
                // Status 1 marks the message as confirmed. The cache is updated and its queued
                // send is removed before the UI is told.
                model.status = 1;
                ChatCache.getInstance().refreshMsgStatus(model);
                XmppWriteWorkerManager.getInstance().RemoveWorkWithId(messageId);
                if(ViewManager.getInstance().chatActivity !=null){
                    final ChatMessage message = model;
                    // View updates must run on the Android UI thread, so the refresh is posted to
                    // MainLeftMenuActivity.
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
        if(json != null){
            ChatMessage chatMessage = ChatMessage.initWithReceivedJson(json);
            // Without a notice id, the message time is used as the id, e.g. time 1700 gives
            // "1700".
            if(noticeId == null || noticeId.isEmpty()){
                noticeId = String.valueOf(chatMessage.time);
            }
            addReceivedChatMessageWithModel(chatMessage,noticeId);
        }
    }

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
                            // The index goes through Double, so both "2" and "2.0" give 2. A
                            // non-numeric index throws and yields null.
                            int Index = (int)Double.parseDouble(objs[1].toString());
                            Object obj = serviceHelper.callWebService(
                                    WebServiceType.WebServiceType_SavePlannerCertificate,
                                    new Object[] {name.replace(".png", ""), "png",
                                            (String)objs[1], url });
                            // A null or empty reply returns null and leaves Honours unchanged.
                            if (obj == null || obj.toString().isEmpty())
                                return null;
                            String imageUrl = obj.toString();
                            String UserHonours = LoginUserCache.getInstance().userInfo.Honours;
                            if(UserHonours==null) {
                                ArrayList<String> array = new ArrayList<>();
                                array.add(imageUrl);
                                getUserInfo().Honours = getArrayToString(array);
                            }else{
                                // Honours is kept as a ";"-separated list of image URLs.
                                String[] arrays = UserHonours.split(";");
                                ArrayList<String> wallArrays = new ArrayList<>(Arrays.asList(arrays));
                                // An index beyond the list length appends. Otherwise the URL is
                                // inserted at that position and later entries shift, e.g. "a;b"
                                // with index 1 becomes a, new, b. A negative index throws and
                                // yields null.
                                if(Index>arrays.length){
                                    wallArrays.add(imageUrl);
                                }else{
                                    wallArrays.add(Index, imageUrl);
                                }
                                getUserInfo().Honours = getArrayToString(new ArrayList<>(wallArrays));
                            }
                            // Honours is saved before the local copy is made, so a failed copy
                            // still keeps the new URL but returns null.
                            LoginUserCache.getInstance().SaveInfo();

                            names = imageUrl.split("/");
                            name = names[names.length - 1];
                            // The local file is copied to the SD path under the server's file
                            // name, the last segment of imageUrl.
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
}
