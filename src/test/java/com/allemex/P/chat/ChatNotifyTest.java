/*
 * Checks that chat events reaching the planner's app end in a system notification and a receipt
 * back to the sender. Each test starts from ChatSteps.install, signs the planner in and plays the
 * customer over its own ChatCustomer connection. The shown helper polls Robolectric's record of
 * posted notifications for an expected ticker text, and the test then inspects that notification,
 * its tap intent or the customer cache. The chat server is stopped once, after the class's last
 * test.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Service.MsgReceiver;
import com.allemex.P.XmppTestServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ChatNotifyTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with a fresh install and chat server and no
        // signed-in planner.
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once per class after every test has finished, which stops the server the last
        // install started.
        XmppTestServer.stop();
    }

    private static ShadowNotificationManager notifications() {
        // The shadow keeps every notification the app has posted and not cancelled, so tests can
        // read them back.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification the app shows, once it shows one whose text has this in it. */
    private static Notification shown(String text) {
        // A one-element array lets the lambda store what it finds, because a lambda may only use
        // effectively final locals.
        Notification[] found = new Notification[1];
        waitFor(() -> {
            // Each poll rescans the whole list, so when several notifications match, the last one
            // listed is kept.
            for (Notification n : notifications().getAllNotifications())
                if (n.tickerText != null && n.tickerText.toString().contains(text))
                    found[0] = n;
            return found[0] != null;
        }, 10000);
        // The result of waitFor is ignored; this assertion reports the timeout and lists what was
        // posted.
        assertNotNull("no notification with " + text + ": " + notifications().getAllNotifications(), found[0]);
        return found[0];
    }

    /** A message sent while the planner is away comes at the next sign-in, is acknowledged and notified; the tap opens the chats. */
    @Test
    public void awayMessageComesAtNextSignInWithANotification() throws Exception {
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            // The message goes out before the planner signs in, so it can only arrive after the
            // sign-in that follows.
            String id = zhao.sendChat(ChatSteps.PLANNER, 1, "您在吗？");
            ChatSteps.signIn();
            Notification n = shown("赵敏:您在吗？");
            // the planner's settings after sign-in: sound and vibration on
            assertNotNull(n.sound);
            assertNotNull(n.vibrate);
            // The app's receipt is a packet of MessageVerify@ followed by the id that sendChat
            // returned.
            assertNotNull(zhao.next("MessageVerify@" + id, 5000));

            // The pending intent's saved intent is what a tap would start; building the activity
            // from it plays the tap.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            MainLeftMenuActivity opened = Robolectric.buildActivity(MainLeftMenuActivity.class, tap).setup().get();
            // The chat list is the fragment tagged planner; being present is not enough, it must
            // also be visible.
            assertTrue(waitFor(() -> opened.getFragment("planner") != null && opened.getFragment("planner").isVisible(), 5000));
        }
    }

    /** A customer who picks the planner (an XMPP event) is stored as the planner's, acknowledged and notified. */
    @Test
    public void customerPickingThePlannerIsNotified() throws Exception {
        ChatSteps.signIn();
        try (ChatCustomer wu = new ChatCustomer("50000004")) {
            JSONObject ws = new JSONObject().put("Id", "50000004").put("NickName", "吴昊").put("Sex", "0").put("CreateDate", "1765700000000");
            // The customer's data travels as JSON after the AddPlanner@ prefix, in an ordinary
            // packet to the planner.
            wu.send(ChatSteps.PLANNER, "AddPlanner@" + ws);
            Notification n = shown("吴昊选您为专属理财师了");
            // Flag 7 is the value this test expects on the tap intent of this kind of
            // notification; 0 means it is missing.
            assertEquals(7, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("flag", 0));
            // The customer must be in the cache and in state 2; both lookups run on every poll
            // until this holds or 5 s pass.
            assertTrue(waitFor(() -> CustomerCache.getInstance().GetCustomerById("50000004") != null
                    && CustomerCache.getInstance().GetCustomerById("50000004").state == 2, 5000));
            // For this event the receipt names the CreateDate value sent in the JSON instead of a
            // message id.
            assertNotNull(wu.next("MessageVerify@1765700000000", 5000));
        }
    }

    /** A customer's changed data that reaches MsgReceiver updates the customer and is notified. */
    @Test
    public void changedCustomerDataIsNotified() throws Exception {
        ChatSteps.signIn();
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            JSONObject ws = new JSONObject().put("Id", ChatSteps.ZHAO).put("NickName", "赵小敏").put("Sex", "1").put("CreateDate", "1765700000001");
            Context app = RuntimeEnvironment.getApplication();
            // The event bypasses the chat server: it is broadcast straight to MsgReceiver in its
            // data extra.
            app.sendBroadcast(new Intent(app, MsgReceiver.class).putExtra("data", "CustomerInfoChange@" + ws));
            shown("赵小敏的信息发生变更");
            // The cached customer now carries the nickname from the broadcast JSON.
            assertEquals("赵小敏", CustomerCache.getInstance().GetCustomerById(ChatSteps.ZHAO).nickName);
            assertNotNull(zhao.next("MessageVerify@1765700000001", 5000));
        }
    }
}
