/*
 * Drives the detail page of planner "10002" from start to finish. It writes certificate data onto
 * that planner's server record, signs in and opens the page through GlobalUIHelper. It then
 * follows each tappable area to the screen that area opens. setUp takes a copy of the planner's
 * server record and tearDown writes it back, so the edits made here do not carry into later tests
 * that share the same server state.
 */
package com.allemex.P.activity.PersonalCenter;

import static com.allemex.P.activity.PersonalCenter.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.activity.customer.ReviewMoreActivity;
import com.allemex.P.module.helper.GlobalUIHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlannerInfoTest {
    /**
     * Server record of planner "10002" as it stood before the test. install must run first so that
     * AppTestSupport.server exists when this is read.
     */
    private JSONObject before;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        before = AppTestSupport.server.planner("10002");
    }

    @After
    public void tearDown() {
        AppTestSupport.server.restorePlanner(before);
    }

    @Test
    public void anotherPlannersPageShowsTheirProfileHonoursAndComments() throws Exception {
        // The edited record is written back with restorePlanner before sign-in, so the page loads
        // it. The qualification string holds a single EFP entry, so only the EFP row is expected
        // to appear.
        JSONObject seeded = AppTestSupport.server.planner("10002");
        seeded.put("CertificateUrl", "/qrcode/planner_10003.png");
        seeded.put("QualificationCertification", "EFP:2030-06-30:EFP201200789");
        AppTestSupport.server.restorePlanner(seeded);
        MainLeftMenuActivity main = AppTestSupport.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        GlobalUIHelper.gotoModule(main, GlobalUIHelper.Module_PlannerInfo, "10002");
        // Waits up to 5000 ms for the activity that gotoModule started.
        PlannerInfoActivity page = AppTestSupport.next(PlannerInfoActivity.class, 5000);
        View root = page.getWindow().getDecorView();
        // The profile fills in after the server replies, so the name is polled for up to 10 s
        // rather than read at once.
        assertTrue(AppTestSupport.waitFor(() -> "李娜".equals(text(root, R.id.tv_plannerName)), 10000));
        assertEquals("保险规划", text(root, R.id.tv_specialInfo));
        assertTrue(AppTestSupport.waitFor(() -> root.findViewById(R.id.rl_efp).isShown(), 10000));
        // Only EFP was seeded, so each of the other three certificate rows must be GONE, not
        // merely invisible.
        for (int row : new int[] {R.id.rl_afp, R.id.rl_cfp, R.id.rl_cpb})
            assertEquals(View.GONE, root.findViewById(row).getVisibility());
        AppTestSupport.tap(page, "EFP");
        QualificationIntroduceActivity intro = AppTestSupport.next(QualificationIntroduceActivity.class, 5000);
        // The introduction screen must show the EFP description string from the app's resources.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(intro).contains(intro.getString(R.string.efp_intro)), 5000));

        root.findViewById(R.id.iv_honor1).performClick();
        DisplayImageActivity image = AppTestSupport.next(DisplayImageActivity.class, 5000);
        // The honour image opens with the exact path seeded as CertificateUrl, passed in the
        // "ImagePath" extra.
        assertEquals("/qrcode/planner_10003.png", image.getIntent().getStringExtra("ImagePath"));

        root.findViewById(R.id.fsEvaluation).performClick();
        FinancialAuthoExplainActivity stars = AppTestSupport.next(FinancialAuthoExplainActivity.class, 5000);
        assertTrue(AppTestSupport.texts(stars).contains("理财师认证星级说明"));
        // The star explanation loads later. It is matched by its prefix plus the word for
        // certificate, not by the full sentence.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(stars).stream().anyMatch(t -> t.startsWith("理财师认证星级") && t.contains("证书")), 5000));

        root.findViewById(R.id.iv_morecomments).performClick();
        ReviewMoreActivity reviews = AppTestSupport.next(ReviewMoreActivity.class, 5000);
        // The review list is opened for the planner being viewed ("10002"), which shows in the
        // "UserId" extra.
        assertEquals("10002", reviews.getIntent().getStringExtra("UserId"));
    }
}
