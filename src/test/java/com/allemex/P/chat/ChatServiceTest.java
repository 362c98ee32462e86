/*
 * Checks the chat service's notification calls and what a tap on one of its notifications does
 * when the app is started from it. The test builds RemoteService itself and registers its binder
 * with the shadow application, so the bindService that follows sign-in hands that binder to
 * ServiceManager. After showing and cancelling a notification, it starts AppStart from the
 * notification's saved intent, which must pass the sign-in again and land on the chat list.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.allemex.P.AppStart;
import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.Service.RemoteService;
import com.allemex.P.Service.ServiceManager;
import com.allemex.P.XmppTestServer;
import com.allemex.P.activity.Register.LoginActivity;
import com.allemex.P.activity.Register.RegisterViewActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The chat service (RemoteService, bound through IPicService) and the tap on its notification; its own class, so its timer stops with it. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    /**
     * The service that ServiceManager binds at sign-in shows a chat notification and takes it
     * down; with the app closed, a tap on it opens the chat list after the silent sign-in.
     */
    @Test
    public void aTapOnTheServicesNotificationOpensTheChatsAfterTheSilentSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the service, as Android starts it for ServiceManager's bindService
        RemoteService service = Robolectric.setupService(RemoteService.class);
        // The binder is registered under RemoteService's component name, so any bind to that
        // component gets this one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteService.class), service.onBind(null));

        // the planner signs in once (guide, login); the app binds the service
        LoginActivity login = AppTestSupport.openLogin();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        // The login tap starts the sign-in; the main screen can take up to 20 s to open.
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.next(MainLeftMenuActivity.class, 20000);
        // mRemoteService is set only once the app has bound the service, which follows sign-in.
        assertTrue(waitFor(() -> ServiceManager.mRemoteService != null, 5000));

        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ServiceManager.mRemoteService.showNotification("赵敏:您在吗？", "赵敏", "您在吗？", ChatSteps.ZHAO);
        // The shadow counts notifications still posted, so one show gives exactly one.
        assertEquals(1, shown.size());
        // The customer id passed as the last argument of showNotification is what
        // cancelNotification takes it down by.
        ServiceManager.mRemoteService.cancelNotification(ChatSteps.ZHAO);
        assertEquals(0, shown.size());
        // Shown again so that a notification exists whose tap intent the rest of the test uses.
        ServiceManager.mRemoteService.showNotification("赵敏:您在吗？", "赵敏", "您在吗？", ChatSteps.ZHAO);
        Notification n = shown.getAllNotifications().get(0);
        assertEquals("赵敏:您在吗？", n.tickerText.toString());

        // the app is closed; the tap starts it again
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // AppStart is built from the tap's intent as a fresh launch would be, with no activity of
        // the app open.
        Robolectric.buildActivity(AppStart.class, tap).setup();
        // The launch passes through RegisterViewActivity before the main screen; each next waits
        // for its screen in turn.
        AppTestSupport.next(RegisterViewActivity.class, 20000);
        MainLeftMenuActivity main = AppTestSupport.next(MainLeftMenuActivity.class, 5000);
        // The tap's purpose is met only when the chat list fragment is visible, not just added.
        assertTrue(waitFor(() -> main.getFragment("planner") != null && main.getFragment("planner").isVisible(), 5000));
    }
}
