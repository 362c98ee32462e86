/*
 * Checks that a recommendation made from the chat screen reaches the customer. recommend() walks
 * the "+" menu, the product picker and the confirm page, then feeds the returned intent back into
 * the open ChatActivity; a ChatCustomer client on the test chat server reads what arrives. A bank
 * product with words arrives as a text message followed by a card of mediaType 4. A fund with
 * empty words arrives as a single card of mediaType 6. tapLastCard() then opens each card's detail
 * page. Fixtures are installed before every test, and the shared chat server is stopped once after
 * the class.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.XmppTestServer;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.activity.productdetail.FundDetailActivity;
import com.allemex.P.activity.productdetail.ProductDetailActivity;
import com.allemex.P.chat.UI.ChatActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatCardTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    /** A product and a fund picked from the chat's "+" menu reach the customer as cards; a tap on a card opens its page. */
    @Test
    public void productAndFundCardsReachTheCustomerAndOpenTheirPages() throws Exception {
        ChatSteps.signIn();
        // try-with-resources disconnects the customer client even when an assertion fails.
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            recommend(chat, "银行理财", "(GY3H18)工银理财共赢3号2015年第18期", "这款产品适合您");
            // With words given, the text message (mediaType 1) is sent before the card, so the two
            // arrive in that order.
            JSONObject text = zhao.nextChat(10000);
            assertNotNull("the customer got nothing", text);
            assertEquals(1, text.getInt("mediaType"));
            assertEquals("这款产品适合您", text.getString("content"));
            JSONObject product = zhao.nextChat(10000);
            assertEquals(4, product.getInt("mediaType"));
            // The card content starts with the product's code and '@0@'; only that prefix is
            // checked.
            assertTrue(product.getString("content"), product.getString("content").startsWith("ICBCGY3H18@0@"));
            tapLastCard(chat);
            ProductDetailActivity detail = AppTestSupport.next(ProductDetailActivity.class, 5000);
            assertTrue(waitFor(() -> AppTestSupport.texts(detail).toString().contains("工银理财共赢3号2015年第18期"), 10000));

            // Empty words send no text message, so the next message the customer gets is the fund
            // card itself.
            recommend(chat, "基金", "天弘余额宝货币", "");
            JSONObject fund = zhao.nextChat(10000);
            assertEquals(6, fund.getInt("mediaType"));
            assertEquals("000198@0", fund.getString("content"));
            tapLastCard(chat);
            FundDetailActivity fundPage = AppTestSupport.next(FundDetailActivity.class, 5000);
            assertTrue(waitFor(() -> AppTestSupport.texts(fundPage).toString().contains("天弘余额宝货币"), 10000));
        }
    }

    /**
     * "+" → a list in recommend mode → the row → 确定(1) → the confirm page with the words → 发送;
     * the confirm page sends the picks back into the open chat, as Android does for SINGLE_TOP.
     */
    static void recommend(ChatActivity chat, String menu, String row, String words) {
        chat.findViewById(R.id.iv_more_menu).performClick();
        waitFor(() -> chat.findViewById(R.id.rl_menu).isShown(), 2000);
        AppTestSupport.tap(chat, menu);
        MainLeftMenuActivity picker = AppTestSupport.next(MainLeftMenuActivity.class, 5000);
        // The picker loads its list from the server, so the row may take up to ten seconds to
        // appear; on failure the message lists the screen's texts.
        assertTrue(AppTestSupport.texts(picker).toString(), waitFor(() -> AppTestSupport.texts(picker).toString().contains(row), 10000));
        AppTestSupport.tap(picker, row);
        // The button's label counts the picked rows, so "(1)" also checks that exactly one row was
        // picked.
        AppTestSupport.tap(picker, "确定(1)");
        RecommendComfirmActivity confirm = AppTestSupport.next(RecommendComfirmActivity.class, 5000);
        assertTrue(AppTestSupport.texts(confirm).toString(), AppTestSupport.texts(confirm).contains("您将推荐以下产品(共1个)："));
        ((EditText) confirm.findViewById(R.id.et_msg)).setText(words);
        AppTestSupport.tap(confirm, "发送");
        // The confirm page starts ChatActivity again instead of returning a result. Robolectric
        // does not route that intent, so the test reads it and delivers it to the open chat by
        // hand.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The row count before delivery, so the wait below can tell a new row from the old ones.
        int before = ChatSteps.rows(chat).size();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(chat, back);
        // the chat handles the intent: the card (4 a bank product, 6 a fund) is its last row
        int card = menu.equals("基金") ? 6 : 4;
        // Waits up to five seconds until a row has been added and the last row has the expected
        // card type.
        assertTrue(waitFor(() -> ChatSteps.rows(chat).size() > before
                && ChatSteps.rows(chat).get(ChatSteps.rows(chat).size() - 1).mediaType == card, 5000));
    }

    /** Taps the button of the last card in the chat. */
    static void tapLastCard(ChatActivity chat) {
        ListView list = ChatSteps.list(chat);
        // Scrolling the last item into view makes the list create its view; getChildAt counts only
        // visible children, so the last child is the last card.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Waits for layout to catch up and for the last child to carry the card's button, which
        // text rows lack.
        assertTrue(waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_interest) != null, 5000));
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_interest).performClick();
    }
}
