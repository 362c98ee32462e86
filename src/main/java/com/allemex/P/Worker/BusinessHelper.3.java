package com.allemex.P.Worker;

import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MUser;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.ws.FinancialDatabaseManager;
import com.allemex.P.ws.WebServiceHelper;
import java.util.Date;
import java.util.UUID;
import org.json.JSONObject;

/**
 * Turns incoming chat messages and customer events into stored records,
 * red-dot updates and notification messages.
 */
public class BusinessHelper {



	/**
	 * Resolves uploaded file keys into local file names for images and voice.
	 */
	private WebServiceHelper serviceHelper = new WebServiceHelper();
	public int countCustomer = 0;

    public void addReceivedChatMessageWithModel(final ChatMessage msg, String createDate) {
        // Only messages from others, or type 5 messages, are handled. Type 0 returns before
        // anything is sent or stored.
        if (!msg.isMySendMsg() || msg.mediaType == 5) {
            if (msg.mediaType == 0)
            {
                return;
            }
            // 已读
            final ChatMessage model = new ChatMessage();
            // The type 5 reply swaps sender and receiver and carries createDate as its content.
            // Every handler below sends the same kind of reply.
            model.mediaType = 5;
            model.senderId = msg.receiverId;
            model.receiverId = msg.senderId;
            model.content = createDate;
            // The acknowledgement goes out before the duplicate check below, so a repeated
            // delivery is still acknowledged even though it is not stored again.
            sendMsg(null, null, model,null);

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
     * Restores the logged-in uid from stored data when none is set, then loads the chat and
     * customer caches. Every path that reads those caches calls this first. If no stored uid
     * exists, the caches are left untouched.
     */
    private void CheckIsLoadingUser()
    {
        if (LoginUserCache.getInstance().userInfo == null
                || LoginUserCache.getInstance().userInfo.uid == null
                || LoginUserCache.getInstance().userInfo.uid
                .isEmpty()) {
            String v = FinancialDatabaseManager.getInstance().LoadData("RemoteService_P","REMOTE");
            if (v != null && !v.isEmpty()) {
                // The restored user has only uid set.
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
     * The work function runs later on XmppReadWorkerManager. It returns the stored model, or null
     * when the message was a duplicate or was dropped.
     */
    public void addReceivedChatMessageForXMPPRead(ChatMessage msg) {
        XmppReadWorkerManager.getInstance().AddMessageFunc(msg,
                new ChatMessageWorkFunction() {

                    @Override
                    public Object OnWorkFunction(Object result) {
                        CheckIsLoadingUser();
                        
                        ChatMessage model = (ChatMessage) result;

                        // The received check is repeated inside the worker. A copy of the same
                        // message queued earlier may have been stored after the check in
                        // addReceivedChatMessageWithModel ran.
                        if (ChatCache.getInstance()
                                .isMsgReceived(model.MessageId) == true) {
                            model = null;
                        } else {
                            ChatMessage lastModel = ChatCache.getInstance().getLastChatItem(model);
                            // A reply whose parent is not the latest stored message, and which is
                            // older than that message, is dropped here before it is stored, marked
                            // with a red dot or announced.
                            if (model.parentId != null && lastModel != null)
                            {
                                if (!model.parentId.equals(lastModel.MessageId) &&
                                        lastModel.time > model.time)
                                {
                                    return null;
                                }
                            }
                            // These types are stored at once with status 1. Types 2 and 3 are
                            // stored only when a url exists, and the url is first resolved to
                            // localFileName through the service helper.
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
                                    // An empty url means the file was never uploaded, so nothing
                                    // is stored for it.
                                    String url = model.url;
                                    String fileUrl = serviceHelper
                                            .GetServiceFileByKey(url);
                                    model.localFileName = fileUrl;
                                    model.status = 1;
                                    ChatCache.getInstance().addMsg(model);
                                }
                            }


                            String msgText = "发来了一段话";
                            if(model.mediaType == 6)
                            {
                                // Content has the form "<id>@<flag>". For example, "F001@0" looks
                                // up fund F001 and reads as a recommendation; any flag other than
                                // "0" reads as interest in a product.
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

                            // The red dot entry is keyed by message id and sender. The views
                            // refreshed below read it.
                            RedPointCache.getInstance().AddChatMessage(model.MessageId, model.senderId);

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

                            final MCustomer cus = CustomerCache.getInstance().GetCustomerById(model.senderId);
                            // msgText and model are reassigned above, so the anonymous callback
                            // can only capture final copies such as this one and senderCustomerId.
                            final String mtString = msgText;
                            // An unknown sender is fetched from the service asynchronously, and
                            // the notification is built in the callback. When no customer comes
                            // back, a generic text with the raw sender id is used.
                            if (cus == null) {
                                final String senderCustomerId = model.senderId;
                                GetCustomerByServiceId(null, UUID.randomUUID().toString(), model.senderId, new CallBackFunction() {
                                    @Override
                                    public void OnBusinessReturn(Object result) {
                                        MCustomer customer = (MCustomer) result;
                                        if (customer != null) {
                                            // The new-customer red dot is added only once, guarded
                                            // by IsRedPoint, and only for state 3.
                                            if (customer.state == 3 && customer.IsRedPoint == false) {
                                                customer.IsRedPoint = true;
                                                CustomerCache.getInstance().SaveCustomer(customer);
                                                RedPointCache.getInstance().AddNewCustomer(customer.customerId);
                                            }


                                            if (MainLeftMenuActivity.instance != null) {
                                                // The refresh goes through runOnUiThread because
                                                // this code runs on the worker thread.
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
                                            String nameString = customer.remarkName;
                                            // The display name uses remarkName unless it is empty
                                            // or "--", then falls back to nickName, then to a
                                            // generic phrase.
                                            if (nameString == null || nameString.isEmpty() || nameString.equals("--")) {
                                                nameString = customer.nickName;
                                            }
                                            if (nameString == null || nameString.isEmpty()) {
                                                nameString = "您的一位客户";
                                            }
                                            final String mTickerString = nameString + ":" + mtString;
                                            final String mContentString = nameString + ":" + mtString;
                                            // countCustomer is raised once for every notification
                                            // sent, in every handler.
                                            countCustomer++;
                                            // The integer differs per event: 8 for chat, 7 for
                                            // attention and registration, and 17 for a risk test.
                                            sendMessageReal(mTickerString,"理财联盟",
                                                    mContentString,  "chat",8, customer.customerId);
                                        } else {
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
                                // A known sender moves to state 3 unless it is already 2. State 2
                                // is never lowered here.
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

                                // For a cached sender only nickName is used, not remarkName, and
                                // the fallback text differs from the callback branch.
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
     * Handles a customer choosing this planner. Null json is ignored. A cached customer is
     * preferred over the parsed one, and only customers not yet in state 2 are announced and
     * updated.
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
                if(customer1 == null)
                    customer1 = customer;
                // The notification must run before the state update below, because both blocks
                // test state != 2 and the update sets it to 2. If the update ran first, the
                // notification would never fire.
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
                    // Among these handlers, only this event plays the tip sound.
                    PlayTipMedia();
                }
                if(customer1.state != 2)
                {
                    customer1.customerSource = 1;
                    customer1.stateDate = System.currentTimeMillis();
                    // The phone number always comes from the server copy. When no cached copy
                    // exists, customer1 is that copy and this line changes nothing.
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
     * Handles a new risk test result. After the acknowledgement, the method returns without
     * notifying when the customer is not cached or has no earlier score.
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

                // This is read after the new score has been copied in and saved.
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
     * Handles a customer registering. A customer already in state 2 gets only the acknowledgement,
     * with no state change, notification or view refresh.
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
                    // The parsed server copy gets state 3 and source 0 and is saved. The display
                    // name below is still taken from customer1.
                    customer.customerSource = 0;
                    customer.stateDate = System.currentTimeMillis();
                    customer.createDate = new Date();
                    customer.state = 3;
                    CustomerCache.getInstance().SaveCustomer(customer);
                    RedPointCache.getInstance().AddNewCustomer(customer.customerId);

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

}
