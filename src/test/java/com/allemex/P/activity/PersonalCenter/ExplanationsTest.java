package com.allemex.P.activity.PersonalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExplanationsTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    @Test
    public void theCoinAndCertificateExplanationsOpenFromMyCentre() {
        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        View center = PersonalSteps.openCenter().getView();
        center.findViewById(R.id.rl_coin).performClick();
        AllianceCoinExplainActivity coin = AppTestSupport.next(AllianceCoinExplainActivity.class, 5000);
        assertTrue(AppTestSupport.texts(coin).contains("什么是 联盟币"));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(coin).stream().anyMatch(t -> t.startsWith("联盟币是") && t.contains("打赏")), 5000));

        AppTestSupport.waitFor(() -> center.findViewById(R.id.rl_cfp).getVisibility() == View.VISIBLE, 5000);
        center.findViewById(R.id.rl_cfp).performClick();
        QualificationIntroduceActivity intro = AppTestSupport.next(QualificationIntroduceActivity.class, 5000);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.il_cfp).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.il_afp).getVisibility());
    }
}
