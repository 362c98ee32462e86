/*
 * Checks the red dots that real-time events raise on the customer home. ChatSteps installs the app
 * and signs in against an XMPP test server. A ChatCustomer plays a customer who sends either a
 * chat message or an AddPlanner event. The tests wait for the tab, row and page dots to appear,
 * then for them to vanish once the planner opens the conversation or the new customer. The XMPP
 * server is stopped once, after all the tests.
 */
package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.XmppTestServer;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.chat.ChatCustomer;
import com.allemex.P.chat.ChatSteps;
import com.allemex.P.chat.UI.ChatActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The red dots of the customer home, from customers' messages and events. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRedDotTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    /**
     * Inflates row i through the adapter, so a dot's visibility read here reflects the adapter's
     * current data.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String name(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCustomersMessageShowsTheChatDotsUntilTheChatIsOpened() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(ChatSteps.signIn());
        View tabDot = CustomerSteps.view(home, R.id.iv_menu1);
        ListView chats = (ListView) CustomerSteps.view(home, R.id.lv_chat_history);
        assertFalse(tabDot.isShown());
        // try-with-resources closes the customer's connection when the block ends.
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            zhao.sendChat(ChatSteps.PLANNER, 1, "在吗？想问下理财");
            assertTrue(waitFor(tabDot::isShown, 20000));
            // her conversation comes under the service account's greeting, with its own dot
            assertTrue(waitFor(() -> chats.getAdapter().getCount() == 2 && "赵敏".equals(name(row(chats, 1), R.id.tv_name))
                    && row(chats, 1).findViewById(R.id.ivReddot).getVisibility() == View.VISIBLE, 5000));
            View hers = row(chats, 1);
            // The first row's dot stays hidden, because only the new conversation is marked.
            assertEquals(View.GONE, row(chats, 0).findViewById(R.id.ivReddot).getVisibility());

            // The item click passes the row view, position 1 and id 0.
            chats.performItemClick(hers, 1, 0);
            ChatActivity chat = next(ChatActivity.class, 5000);
            // Leaving by back press returns to the chats as a user would.
            chat.onBackPressed(); // back to the chats
            assertTrue(waitFor(() -> !tabDot.isShown(), 5000));
            assertEquals(View.GONE, row(chats, 1).findViewById(R.id.ivReddot).getVisibility());
        }
    }

    @Test
    public void aCustomerPickingThePlannerShowsTheNewCustomerDotUntilOpened() throws Exception {
        MainLeftMenuActivity main = ChatSteps.signIn();
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(main);
        CustomerSteps.view(home, R.id.rl_2).performClick(); // 客户 tab
        View newDot = CustomerSteps.view(home, R.id.iv_new_custom_Reddot);
        assertFalse(newDot.isShown());
        try (ChatCustomer wu = new ChatCustomer("50000004")) {
            // The JSON describes the customer who picks the planner and is sent after AddPlanner@
            // as the message body.
            JSONObject ws = new JSONObject().put("Id", "50000004").put("NickName", "吴刚").put("PinYin", "WUGANG").put("Sex", "0").put("CreateDate", "1765700000000");
            wu.send(ChatSteps.PLANNER, "AddPlanner@" + ws);
            assertTrue(waitFor(newDot::isShown, 20000));
            // The customer tab's own dot shows alongside the new-customer dot.
            assertTrue(CustomerSteps.view(home, R.id.iv_menu2).isShown());
        }
        // he joins the list on screen, his row dotted
        ListView mine = (ListView) CustomerSteps.view(home, R.id.lv_mine_custom);
        // 孙总, 吴刚, 赵敏, 周婷
        assertTrue(waitFor(() -> mine.getAdapter().getCount() == 4 && "吴刚".equals(name(row(mine, 1), R.id.textView1))
                && row(mine, 1).findViewById(R.id.ivReddot).getVisibility() == View.VISIBLE, 5000));

        // the planner opens 新的客户: the customer's row carries the dot, which goes once he is opened
        // (the main screen is paused and resumed by hand: Robolectric doesn't for screens built apart)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        CustomerSteps.view(home, R.id.rl_new_custom).performClick();
        NewCustomerActivity page = next(NewCustomerActivity.class, 5000);
        ListView list = (ListView) page.findViewById(R.id.lv_new_customer);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4 && "吴刚".equals(name(row(list, 0), R.id.iv_new_userName))
                && row(list, 0).findViewById(R.id.iv_redDot).getVisibility() == View.VISIBLE, 5000));
        View wu = row(list, 0);
        list.performItemClick(wu, 0, 0);
        CustomerInfoActivity info = next(CustomerInfoActivity.class, 5000);
        // Opening the customer clears that row's dot on the page right away.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_redDot).getVisibility());
        info.finish();
        page.finish();
        // The main screen is resumed by hand only after both pages are finished, so the home can
        // recheck and hide both dots.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(waitFor(() -> !newDot.isShown(), 5000));
        assertFalse(CustomerSteps.view(home, R.id.iv_menu2).isShown());
    }
}
