package com.allemex.P.activity.PersonalCenter;

import static com.allemex.P.activity.PersonalCenter.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;
import com.allemex.P.SelectBusinessRangeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterEditTest {
    private JSONObject before;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        before = AppTestSupport.server.planner("10001");
    }

    @After
    public void tearDown() {
        AppTestSupport.server.restorePlanner(before);
    }

    @Test
    public void specialitiesDescriptionAndHonoursEditedInPlaceComeBackAfterANewStart() throws Exception {
        JSONObject seeded = AppTestSupport.server.planner("10001");
        seeded.put("CertificateUrl", "/qrcode/planner_10002.png;/qrcode/planner_10003.png");
        AppTestSupport.server.restorePlanner(seeded);
        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        PersonalCenterFragment center = PersonalSteps.openCenter();
        View root = center.getView();

        root.findViewById(R.id.rl_special).performClick();
        SelectBusinessRangeActivity range = AppTestSupport.next(SelectBusinessRangeActivity.class, 5000);
        AppTestSupport.tap(range, "资产配置");
        AppTestSupport.tap(range, "基金");
        AppTestSupport.tap(range, "保险");
        range.findViewById(R.id.btn_comfirm).performClick();
        AppTestSupport.deliverResult(range, center.getActivity());
        assertEquals("基金/保险", text(root, R.id.tv_specialInfo));

        AlertDialog describe = AppTestSupport.alertAfter(() -> root.findViewById(R.id.rl_personalDescribe).performClick(), 5000);
        ((EditText) shadowOf(describe).getView()).setText("十年理财经验");
        describe.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "十年理财经验".equals(text(root, R.id.tv_personalDescribeInfo)), 5000));

        // two honours shown: the third slot adds one
        assertEquals("-1", root.findViewById(R.id.iv_honor3).getTag());
        root.findViewById(R.id.iv_honor3).performClick();
        PersonalSteps.pickFromAlbum(center.getActivity());
        assertTrue(AppTestSupport.waitFor(() -> !"-1".equals(root.findViewById(R.id.iv_honor3).getTag()), 10000));
        String added = (String) root.findViewById(R.id.iv_honor3).getTag();
        assertTrue(added, added.startsWith("/upload/honour/"));

        AppTestSupport.alertAfter(() -> root.findViewById(R.id.iv_honor1).performLongClick(), 5000)
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "-1".equals(root.findViewById(R.id.iv_honor3).getTag()), 10000));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.server.planner("10001").optString("CertificateUrl")
                .equals("/qrcode/planner_10003.png;" + added), 10000));

        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        View again = PersonalSteps.openCenter().getView();
        AppTestSupport.waitFor(() -> text(again, R.id.tv_customer_count).equals("3"), 5000);
        assertEquals("基金/保险", text(again, R.id.tv_specialInfo));
        assertEquals("十年理财经验", text(again, R.id.tv_personalDescribeInfo));
        assertEquals("/qrcode/planner_10003.png", again.findViewById(R.id.iv_honor1).getTag());
        assertEquals(added, again.findViewById(R.id.iv_honor2).getTag());
    }
}
