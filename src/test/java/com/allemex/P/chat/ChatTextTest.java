/*
 * Robolectric tests drive the chat screen against a test XMPP server, with a ChatCustomer playing
 * the customer's side of each conversation. ChatSteps.install runs before each test, each test
 * signs in and opens the chat with ChatSteps.ZHAO, and the server is stopped once after all tests.
 * What the screen sends is read from the customer with nextChat, and what it lists is read back
 * through ChatSteps.row and rows. The tests expect a row's status to be 1 once the customer
 * acknowledges it and 2 once it has failed. The helpers at the end long-press the last row and
 * feed raw touch events to the pull-to-refresh view.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.R;
import com.allemex.P.XmppTestServer;
import com.allemex.P.chat.UI.ChatActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    /** The planner and a customer exchange texts; the customer's receipt marks the planner's message sent. */
    @Test
    public void plannerAndCustomerExchangeTexts() throws Exception {
        ChatSteps.signIn();
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            ChatSteps.type(chat, "您好，赵女士");
            // nextChat waits up to the given milliseconds for the next message and gives null if
            // none arrives, which the assertion turns into a failure that prints the server log.
            JSONObject got = zhao.nextChat(10000);
            assertNotNull("the customer got nothing\n" + XmppTestServer.log(), got);
            assertEquals(1, got.getInt("mediaType"));
            assertEquals("您好，赵女士", got.getString("content"));
            assertTrue(waitFor(() -> ChatSteps.row(chat, "您好，赵女士").status == 1, 5000));

            zhao.sendChat(ChatSteps.PLANNER, 1, "我想了解一下稳健型产品");
            assertTrue(waitFor(() -> ChatSteps.row(chat, "我想了解一下稳健型产品") != null, 10000));

            // a closed chat takes no more messages; the chat opened again does
            chat.finish();
            // The destroy callback is run directly, so the old activity's teardown has happened
            // before the chat is opened again.
            new Instrumentation().callActivityOnDestroy(chat);
            // The closed activity's row count is taken now, so a later message that wrongly
            // reached it would raise the count checked at the end.
            int closedRows = ChatSteps.rows(chat).size();
            ChatActivity again = ChatSteps.openChat(ChatSteps.ZHAO);
            zhao.sendChat(ChatSteps.PLANNER, 1, "还在吗");
            assertTrue(waitFor(() -> ChatSteps.row(again, "还在吗") != null, 10000));
            // Idling the main looper runs anything still posted, so a late update to the closed
            // activity would be counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(closedRows, ChatSteps.rows(chat).size());
        }
    }

    /** An empty message is not sent; one the customer never acknowledges fails, and a tap on it sends it again. */
    @Test
    public void emptyIsNotSentAndAFailedOneIsResent() throws Exception {
        ChatSteps.signIn();
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            EditText field = (EditText) chat.findViewById(R.id.et_msg_send);
            // With the field empty the send button is hidden, so the empty send is tried through
            // the keyboard's send action instead.
            assertFalse(chat.findViewById(R.id.btn_send).isShown());
            field.onEditorAction(EditorInfo.IME_ACTION_SEND);
            // Two seconds with nothing at the customer, and no row added, show that the empty text
            // was dropped rather than sent.
            assertNull(zhao.nextChat(2000));
            assertEquals(0, ChatSteps.rows(chat).size());

            // the customer's phone takes the message but sends no receipt: after 11 tries it fails
            zhao.acknowledge = false;
            ChatSteps.type(chat, "收到请回复");
            assertNotNull(zhao.nextChat(5000));
            // The long wait leaves room for every retry before the row turns to status 2.
            assertTrue(waitFor(() -> ChatSteps.row(chat, "收到请回复").status == 2, 20000));
            View failed = ChatSteps.list(chat).getChildAt(ChatSteps.list(chat).getChildCount() - 1).findViewById(R.id.iv_msg_send_status_right);
            assertTrue(failed.isShown());

            zhao.acknowledge = true;
            // alertAfter runs the click and gives the dialog it opens; the customer acknowledges
            // again, so the resend can succeed.
            AlertDialog confirm = AppTestSupport.alertAfter(failed::performClick, 5000);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            JSONObject again = zhao.nextChat(5000);
            assertEquals("收到请回复", again.getString("content"));
            assertTrue(waitFor(() -> ChatSteps.row(chat, "收到请回复").status == 1, 5000));
            // The resend reuses the failed row, so the list still holds one message and not a
            // copy.
            assertEquals(1, ChatSteps.rows(chat).size());
        }
    }

    /** The chat opens on the last ten messages; a pull shows older ones; long-press copies or deletes. */
    @Test
    public void historyPullCopyAndDelete() throws Exception {
        ChatSteps.signIn();
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            for (int i = 1; i <= 12; i++)
                zhao.sendChat(ChatSteps.PLANNER, 1, "第" + i + "条");
            // Twelve messages fill page 0 with the newest ten, so page 1 holds the remaining two
            // once all have been stored.
            assertTrue(waitFor(() -> ChatCache.getInstance().GetMessageHistoryByRowIndex(1, ChatSteps.ZHAO).size() == 2, 15000));
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            assertEquals(10, ChatSteps.rows(chat).size());
            // The last ten of twelve start at 12 - 10 + 1 = 3, so the oldest row shown is the
            // third message.
            assertEquals("第3条", ChatSteps.rows(chat).get(0).content);

            // scrolled to the top, the planner pulls the list down
            ListView list = ChatSteps.list(chat);
            list.setSelection(0);
            // a pull starts only with the list's first row laid out at its top
            assertTrue(waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null
                    && list.getChildAt(0).getTop() >= list.getPaddingTop(), 5000));
            View pull = chat.findViewById(R.id.refreshable_view);
            // The drag goes down at y 50, then moves to 80 and 600, a pull of 550 pixels.
            drag(pull, MotionEvent.ACTION_DOWN, 50);
            drag(pull, MotionEvent.ACTION_MOVE, 80);
            drag(pull, MotionEvent.ACTION_MOVE, 600);
            // pulled far enough, the header offers to load the older ones on release
            TextView header = pull.findViewById(R.id.description);
            // The header's text is the failure message, so a failed pull shows how far the header
            // got.
            assertTrue(header.getText().toString(), waitFor(() -> header.getText().toString().equals(chat.getString(R.string.release_to_refresh)), 2000));
            drag(pull, MotionEvent.ACTION_UP, 600);
            assertTrue(waitFor(() -> ChatSteps.rows(chat).size() == 12, 8000));
            assertEquals("第1条", ChatSteps.rows(chat).get(0).content);

            // The list is scrolled to index 11, the last of twelve rows, so its last child is the
            // twelfth message.
            list.setSelection(11);
            assertTrue(waitFor(() -> list.getLastVisiblePosition() == 11, 5000));
            // The menu's first item copies and its second deletes.
            shadowOf(longPressLast(chat)).clickOnItem(0);
            ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("第12条", clip.getText().toString());

            shadowOf(longPressLast(chat)).clickOnItem(1);
            assertTrue(waitFor(() -> ChatSteps.row(chat, "第12条") == null, 5000));
            assertEquals(11, ChatSteps.rows(chat).size());
            assertFalse(ChatCache.getInstance().isMsgReceived(ChatSteps.rows(chat).get(0).MessageId) == false);
            // With eleven messages left, page 0 holds ten and page 1 only the first message.
            assertEquals(1, ChatCache.getInstance().GetMessageHistoryByRowIndex(1, ChatSteps.ZHAO).size());
        }
    }

    /** Long-presses the last message shown; gives the menu that the press opens. */
    private static AlertDialog longPressLast(ChatActivity chat) {
        ListView list = ChatSteps.list(chat);
        // The last row is one of the customer's messages, so its content view is the left-side
        // one.
        return AppTestSupport.alertAfter(() -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_msgcontent_left).performLongClick(), 2000);
    }

    private static void drag(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; x is fixed at 100 and only y changes between
        // calls.
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
