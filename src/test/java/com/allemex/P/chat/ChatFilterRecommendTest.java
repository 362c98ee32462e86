/*
 * Follows a recommendation that goes through the product filter instead of the plain list. From an
 * open chat, the "+" menu opens the product picker, its filter icon shows the condition page, and
 * 确定 there starts ProductFilterActivity with the matching products. Picking the row and sending
 * from the confirm page must keep the chat's customer as the single recipient. The returned intent
 * is fed into the open chat by hand, after which the customer's client receives a product card.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.XmppTestServer;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.activity.product.ProductFilterActivity;
import com.allemex.P.activity.product.ProductListFragment;
import com.allemex.P.activity.product.ProductSteps;
import com.allemex.P.chat.UI.ChatActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** A product found through the filter page of the chat's product list reaches the customer of the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatFilterRecommendTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    @Test
    public void aProductFromTheFilterPageKeepsTheChatsCustomer() throws Exception {
        ChatSteps.signIn();
        // The customer's client is signed in before the chat opens and disconnected when the block
        // ends.
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            chat.findViewById(R.id.iv_more_menu).performClick();
            waitFor(() -> chat.findViewById(R.id.rl_menu).isShown(), 2000);
            chat.findViewById(R.id.rl_menu2).performClick(); // 银行理财产品汇
            MainLeftMenuActivity picker = AppTestSupport.next(MainLeftMenuActivity.class, 5000);
            // the list shows the product once the server's products are in the cache that the filter searches
            String row = "(GY3H18)工银理财共赢3号2015年第18期";
            // The fragment's view exists only once the picker has attached it, so it is checked
            // for null before the list's product names are read; twenty seconds leave time for the
            // server load.
            assertTrue(waitFor(() -> picker.getFragment("product").getView() != null && ProductSteps.rows(
                    ((ProductListFragment) picker.getFragment("product")).model.listView, R.id.tv_product_name).contains(row), 20000));
            // The right icon of the product list opens its filter conditions.
            picker.getFragment("product").getView().findViewById(R.id.iv_right1).performClick();
            // the condition page, whose 确定 is tapped next
            List<String> conditions = Arrays.asList("投资期限", "确定");
            // Waits until both a condition heading and the confirm button are on screen.
            assertTrue(AppTestSupport.texts(picker).toString(), waitFor(() -> AppTestSupport.texts(picker).containsAll(conditions), 5000));
            AppTestSupport.tap(picker, "确定");

            ProductFilterActivity found = AppTestSupport.next(ProductFilterActivity.class, 5000);
            assertTrue(AppTestSupport.texts(found).toString(), waitFor(() -> AppTestSupport.texts(found).contains(row), 10000));
            AppTestSupport.tap(found, row);
            AppTestSupport.tap(found, "确定(1)");

            RecommendComfirmActivity confirm = AppTestSupport.next(RecommendComfirmActivity.class, 5000);
            // The confirm page addresses exactly one customer, named from the open chat; the
            // filter path must not lose who the chat is with.
            assertTrue(AppTestSupport.texts(confirm).toString(), AppTestSupport.texts(confirm).contains("您将发送消息给1位客户"));
            assertTrue(AppTestSupport.texts(confirm).toString(), AppTestSupport.texts(confirm).contains("赵敏"));
            AppTestSupport.tap(confirm, "发送");
            // back into the open chat, as Android does for SINGLE_TOP
            Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
            // The chat gets this intent as if it had come from Android, and sends the card to its
            // customer in response.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(chat, back);

            JSONObject card = zhao.nextChat(10000);
            assertNotNull("the customer got nothing", card);
            assertEquals(4, card.getInt("mediaType"));
            // Bank product cards are mediaType 4, with the product code at the start of the
            // content.
            assertTrue(card.getString("content"), card.getString("content").startsWith("ICBCGY3H18@0@"));
        }
    }
}
