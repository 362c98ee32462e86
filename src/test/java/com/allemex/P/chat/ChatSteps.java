package com.allemex.P.chat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.R;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.ws.DataBaseService;
import com.allemex.P.XmppTestServer;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.chat.UI.ChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Steps the chat tests share: the chat server, a signed-in planner and a chat with a customer. */
public final class ChatSteps {
    public static final String PLANNER = "10001";
    public static final String ZHAO = "50000001"; // 赵敏, one of the sample planner's customers

    private ChatSteps() {
    }

    /**
     * A fresh install and a fresh chat server. The app of an earlier test is still in memory, as
     * one process: its planner is signed out of it first, so that its chat session ends and its
     * login thread idles,
     */
    public static void install() throws Exception {
        BusinessHelper.getInstance().QuitWork();
        XmppConnection.getInstance().closeConnection();
        // and its open databases are let go, as a new process would not have them
        if (CacheManager.AppContext != null) {
            DataBaseService db = DataBaseService.getInstance();
            DataBaseService userDb = DataBaseService.getInstance("userdatabase");
            if (db.dbOpenHelper != null)
                db.dbOpenHelper.close();
            if (userDb.dbOpenHelper2 != null)
                userDb.dbOpenHelper2.close();
            db.dbOpenHelper = null;
            userDb.dbOpenHelper2 = null;
        }
        XmppTestServer.start();
        AppTestSupport.install();
        // sounds and voice files play as on a phone (Robolectric's player knows no media by itself)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Signs the stand-in's sample planner in; returns once its customers are loaded. */
    public static MainLeftMenuActivity signIn() {
        MainLeftMenuActivity main = AppTestSupport.signIn("13800138000", "123456");
        assertTrue(AppTestSupport.waitFor(() -> CustomerCache.getInstance().GetCustomerById(ZHAO) != null, 20000));
        return main;
    }

    /** Opens the customer's page and taps its chat button ("聊天"). */
    static ChatActivity openChat(String customerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class).putExtra("customerId", customerId);
        CustomerInfoActivity info = Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
        // the button is shown once the page has the customer (a customer's page, not a stranger's)
        assertTrue("no 聊天 on the customer's page", AppTestSupport.waitFor(() -> info.findViewById(R.id.tv_talk).isShown(), 5000));
        info.findViewById(R.id.tv_talk).performClick();
        return AppTestSupport.next(ChatActivity.class, 5000);
    }

    /** Types a text and taps send, as the planner does. */
    static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg_send)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    static ListView list(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.listview_msg);
    }

    /** The messages the chat lists. */
    static java.util.List<ChatMessage> rows(ChatActivity chat) {
        java.util.List<ChatMessage> out = new java.util.ArrayList<>();
        ListView list = list(chat);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add((ChatMessage) list.getAdapter().getItem(i));
        return out;
    }

    /** The listed message with this content, or null. */
    static ChatMessage row(ChatActivity chat, String content) {
        for (ChatMessage m : rows(chat))
            if (content.equals(m.content))
                return m;
        return null;
    }
}
