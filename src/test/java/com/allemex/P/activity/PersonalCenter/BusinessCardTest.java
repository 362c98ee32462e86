package com.allemex.P.activity.PersonalCenter;

import static com.allemex.P.activity.PersonalCenter.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.R;
import com.allemex.P.activity.customer.SelectCustomerActivity;
import com.allemex.P.activity.productdetail.SelectRecommandModeActivity;
import com.allemex.P.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        WXAPIFactory.sentMessages.clear();
    }

    /** Taps the share button and picks a channel on SelectRecommandModeActivity. */
    private static void share(Activity card, int channel) {
        card.findViewById(R.id.iv_right1).performClick();
        SelectRecommandModeActivity mode = AppTestSupport.next(SelectRecommandModeActivity.class, 5000);
        mode.findViewById(channel).performClick();
        AppTestSupport.deliverResult(mode, card);
    }

    @Test
    public void myCardIsSharedBySmsToCustomersAndToWeChat() {
        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        PersonalSteps.openCenter().getView().findViewById(R.id.rl_qrcode).performClick();
        PersonalQrcodeActivity card = AppTestSupport.next(PersonalQrcodeActivity.class, 5000);
        View root = card.getWindow().getDecorView();
        assertEquals("王晓明", text(root, R.id.tv_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_cfp).getVisibility());

        share(card, R.id.iv_sms_recommend);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("WXM888"));

        share(card, R.id.iv_sys_recommend);
        SelectCustomerActivity pick = AppTestSupport.next(SelectCustomerActivity.class, 5000);
        ListView list = (ListView) pick.findViewById(R.id.listview1);
        AppTestSupport.waitFor(() -> list.getChildCount() > 0, 5000);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        pick.findViewById(R.id.btn_comfirm).performClick();
        AppTestSupport.deliverResult(pick, card);
        String customerId = pick.getIntent() == null ? null
                : shadowOf(pick).getResultIntent().getStringArrayListExtra("customerIds").get(0);
        ChatMessage sent = ChatCache.getInstance().GetMessageHistoryByRowIndex(0, customerId).get(0);
        assertEquals(9, sent.mediaType);
        assertEquals("10001", sent.content);

        share(card, R.id.iv_wx_recommend);
        AppTestSupport.next(WXEntryActivity.class, 5000);
        assertEquals(1, WXAPIFactory.sentMessages.size());
        assertTrue(WXAPIFactory.sentMessages.get(0).message.mediaObject instanceof WXImageObject);

        // another planner signs in on the same phone: the SMS carries that planner's own code and link
        PersonalSteps.signOutAndIn("13700137000", "112233");
        PersonalSteps.openCenter().getView().findViewById(R.id.rl_qrcode).performClick();
        PersonalCardNoAuthActivity other = AppTestSupport.next(PersonalCardNoAuthActivity.class, 5000);
        share(other, R.id.iv_sms_recommend);
        String body = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(body, body.contains("CZQ666") && body.endsWith("ShareApp.aspx?type=1&id=10003"));
    }

    @Test
    public void anUncertifiedPlannerGetsTheCardWithoutCertificates() {
        PersonalSteps.signIn("13700137000", "112233");
        PersonalSteps.openCenter().getView().findViewById(R.id.rl_qrcode).performClick();
        PersonalCardNoAuthActivity card = AppTestSupport.next(PersonalCardNoAuthActivity.class, 5000);
        assertEquals("陈志强", text(card.getWindow().getDecorView(), R.id.tv_name));

        share(card, R.id.iv_wxp_recommend);
        AppTestSupport.next(WXEntryActivity.class, 5000);
        assertEquals(1, WXAPIFactory.sentMessages.size());
    }
}
