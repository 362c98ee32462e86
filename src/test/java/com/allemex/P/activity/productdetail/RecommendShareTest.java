/*
 * Robolectric tests of recommending from a detail page. setUp installs the test setup, signs in,
 * and waits until CustomerCache holds customers for the customer picker to list. One test
 * recommends a bank product to two customers in the app and reads both chat histories from
 * ChatCache. The other shares a fund by SMS, checking the intent started, and then by WeChat,
 * checking the request recorded in WXAPIFactory.sentMessages. Each choice of mode is made on
 * SelectRecommendModeActivity and handed back to the detail page with deliverResult.
 */
package com.allemex.P.activity.productdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.activity.customer.SelectCustomerActivity;
import com.allemex.P.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendShareTest {
    private MainLeftMenuActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        main = AppTestSupport.signIn("13800138000", "123456");
        assertTrue(AppTestSupport.waitFor(() -> CustomerCache.getInstance().GetCustomerList().size() > 0, 20000));
    }

    private ProductDetailActivity openProduct(String row) {
        // showContentPage switches main to the product page directly, without going through the
        // product centre as ProductSteps does.
        main.showContentPage("product");
        AppTestSupport.waitFor(() -> AppTestSupport.texts(main).contains(row), 10000);
        AppTestSupport.tap(main, row);
        return AppTestSupport.next(ProductDetailActivity.class, 10000);
    }

    @Test
    public void aProductRecommendedToTwoCustomersReachesBothChats() {
        ProductDetailActivity detail = openProduct("(GY3H18)工银理财共赢3号2015年第18期");
        detail.findViewById(R.id.rl_btnrecommend).performClick();
        SelectRecommendModeActivity mode = AppTestSupport.next(SelectRecommendModeActivity.class, 5000);
        mode.findViewById(R.id.iv_sys_recommend).performClick();
        AppTestSupport.deliverResult(mode, detail);

        SelectCustomerActivity pick = AppTestSupport.next(SelectCustomerActivity.class, 5000);
        ListView list = (ListView) pick.findViewById(R.id.listview1);
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // The adapter items are MCustomer objects. Their ids are saved before tapping so each
            // customer's chat can be looked up afterwards.
            chosen.add(((MCustomer) list.getAdapter().getItem(i)).customerId);
            list.performItemClick(list.getChildAt(i), i, 0);
        }
        // The button's text includes the number chosen, so tapping 确定(2) also confirms that both
        // taps registered.
        AppTestSupport.tap(pick, "确定(2)");

        RecommendComfirmActivity confirm = AppTestSupport.next(RecommendComfirmActivity.class, 5000);
        assertTrue(AppTestSupport.texts(confirm).toString(), AppTestSupport.texts(confirm).contains("您将发送消息给2位客户"));
        ((EditText) confirm.findViewById(R.id.et_msg)).setText("这款产品适合您");
        AppTestSupport.tap(confirm, "发送");

        for (String customerId : chosen) {
            // Each chosen customer's history is read on its own, so a message sent to only one of
            // them fails the other's check.
            List<ChatMessage> chat = ChatCache.getInstance().GetMessageHistoryByRowIndex(0, customerId);
            StringBuilder seen = new StringBuilder();
            boolean text = false, card = false;
            for (ChatMessage m : chat) {
                seen.append(m.mediaType).append(':').append(m.content).append(' ');
                // Both flags are ORed over the whole history, so message order and any other
                // messages do not matter, and seen lists everything found if the check fails.
                text |= m.mediaType == 1 && "这款产品适合您".equals(m.content);
                card |= m.mediaType == 4 && m.content.startsWith("ICBCGY3H18@0@");
            }
            assertTrue(customerId + " got " + seen, text && card);
        }
    }

    @Test
    public void aFundIsSharedBySmsAndByWeChat() {
        main.showContentPage("fund");
        AppTestSupport.waitFor(() -> AppTestSupport.texts(main).toString().contains("天弘余额宝货币"), 10000);
        AppTestSupport.tap(main, "天弘余额宝货币");
        FundDetailActivity detail = AppTestSupport.next(FundDetailActivity.class, 10000);

        detail.findViewById(R.id.rl_btnrecommend).performClick();
        SelectRecommendModeActivity mode = AppTestSupport.next(SelectRecommendModeActivity.class, 5000);
        mode.findViewById(R.id.iv_sms_recommend).performClick();
        AppTestSupport.deliverResult(mode, detail);
        // The SMS choice starts an ACTION_SENDTO activity. The test reads it as the next intent
        // started on the Robolectric application.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // Only the end of the body is fixed: the share link carrying the fund's id and code.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body")
                .endsWith("ShareProduct.aspx?type=1&ptype=2&id=10001&pcode=000198"));

        detail.findViewById(R.id.rl_btnrecommend).performClick();
        mode = AppTestSupport.next(SelectRecommendModeActivity.class, 5000);
        mode.findViewById(R.id.iv_wx_recommend).performClick();
        AppTestSupport.deliverResult(mode, detail);
        // The count is taken first so that the single request added by this share can be found by
        // its index.
        int before = WXAPIFactory.sentMessages.size();
        // The request is checked only after WXEntryActivity has been reached.
        AppTestSupport.next(WXEntryActivity.class, 5000);
        assertEquals(before + 1, WXAPIFactory.sentMessages.size());
        SendMessageToWX.Req sent = WXAPIFactory.sentMessages.get(before);
        // WXSceneSession sends the message to a chat rather than to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        String text = ((WXTextObject) sent.message.mediaObject).text;
        assertTrue(text, text.startsWith("推荐给您一只货币基金") && text.endsWith("&pcode=000198"));
    }
}
