package com.allemex.P.activity.PersonalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsNotSent() {
        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        PersonalSteps.openCenter().getView().findViewById(R.id.rl_feedback).performClick();
        FeedbackActivity feedback = AppTestSupport.next(FeedbackActivity.class, 5000);
        feedback.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());

        String words = "希望增加基金定投提醒 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.et_msg_send)).setText(words);
        feedback.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(AppTestSupport.waitFor(feedback::isFinishing, 10000));
        assertEquals("您的意见已提交，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.server.suggestions().contains(words));
    }
}
