/*
 * Checks the evaluation banner and the coin reward it leads to. Once five messages have gone each
 * way in one chat the banner shows; tapping it opens the reward page, and sending two coins lowers
 * the planner's gold on the server by two. The planner's messages are typed on the chat screen,
 * and the customer's come over its own ChatCustomer connection.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;
import com.allemex.P.XmppTestServer;
import com.allemex.P.chat.UI.ChatActivity;
import com.allemex.P.chat.UI.RewardActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRewardTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    /** After five messages each way the evaluation banner shows; it leads to the reward page, which sends the coins. */
    @Test
    public void bannerAfterFiveEachWayLeadsToTheReward() throws Exception {
        ChatSteps.signIn();
        // The gold is read before the chat starts so the final check can compare against it.
        int gold = AppTestSupport.server.planner(ChatSteps.PLANNER).getInt("Gold");
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            for (int i = 1; i <= 5; i++) {
                String text = "问题" + i;
                ChatSteps.type(chat, text);
                // Each message must be acknowledged (status 1) before the next is typed, so all
                // five count as sent.
                assertTrue(waitFor(() -> ChatSteps.row(chat, text) != null && ChatSteps.row(chat, text).status == 1, 5000));
            }
            for (int i = 1; i <= 4; i++)
                zhao.sendChat(ChatSteps.PLANNER, 1, "回答" + i);
            // Waiting for the fourth answer to be listed means the first four have all arrived
            // before the banner check.
            assertTrue(waitFor(() -> ChatSteps.row(chat, "回答4") != null, 10000));
            // Four answers are one short: the banner must still be hidden here.
            assertFalse(chat.findViewById(R.id.ll_pjTopPage).isShown());
            zhao.sendChat(ChatSteps.PLANNER, 1, "回答5");
            assertTrue(waitFor(() -> chat.findViewById(R.id.ll_pjTopPage).isShown(), 10000));

            chat.findViewById(R.id.ll_pjTopPage).performClick();
            // The tap hides the banner as it opens the reward page.
            assertFalse(chat.findViewById(R.id.ll_pjTopPage).isShown());
            RewardActivity reward = AppTestSupport.next(RewardActivity.class, 5000);
            // The second coin choice is the one the last assertion expects to cost 2; a planner
            // with 100 gold would end with 98.
            reward.findViewById(R.id.iv_gold2).performClick();
            reward.findViewById(R.id.btn_sumbit).performClick();
            // Submitting finishes the page; the server's gold is read only after that.
            assertTrue(waitFor(reward::isFinishing, 5000));
            assertEquals(gold - 2, AppTestSupport.server.planner(ChatSteps.PLANNER).getInt("Gold"));
        }
    }
}
