package com.allemex.P.activity.PersonalCenter;

import static com.allemex.P.activity.PersonalCenter.PersonalSteps.text;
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
public class PersonalCenterViewTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    @Test
    public void showsMyProfileFromTheServer() {
        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        View root = PersonalSteps.openCenter().getView();
        assertTrue(AppTestSupport.waitFor(() -> text(root, R.id.tv_customer_count).equals("3"), 10000));
        assertEquals("王晓明", text(root, R.id.tv_plannerName));
        assertEquals("北京市 中国工商银行中国工商银行北京分行营业部", text(root, R.id.tv_plannerBranch));
        assertEquals("A0125", text(root, R.id.tv_plannerNum));
        assertEquals("120", text(root, R.id.tv_coinNum));
        assertEquals("资产配置", text(root, R.id.tv_specialInfo));
        assertEquals("从业九年，专注家庭资产配置与稳健型理财规划。", text(root, R.id.tv_personalDescribeInfo));
        assertEquals("75%", text(root, R.id.tv_evaluation_rate));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_realname).getVisibility());
        assertEquals("到期日  2029-12-31", text(root, R.id.tv_afp_info));
        assertEquals("到期日  2030-06-30", text(root, R.id.tv_cfp_info));
        assertEquals(View.GONE, root.findViewById(R.id.rl_efp).getVisibility());
    }
}
