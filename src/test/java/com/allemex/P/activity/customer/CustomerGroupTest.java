/*
 * Walks through the group feature on screen. A new group is created from a customer's page and the
 * customer is put in it. The test then checks the member counts on the customer tab's group list,
 * opens the group, adds a second customer through the picker and removes the first with a long
 * press. Each screen is reached with next, which waits for the activity the last click started.
 * Results are handed back to the calling screen with deliverResult.
 */
package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.deliverResult;
import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static com.allemex.P.activity.customer.CustomerSteps.tapDialog;
import static com.allemex.P.activity.customer.CustomerSteps.text;
import static com.allemex.P.activity.customer.CustomerSteps.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.R;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerGroupTest {
    /** The texts of one id in each row of a list. */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    @Test
    public void aPlannerMakesAGroupThenAddsAndRemovesMembers() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerInfoActivity info = CustomerSteps.openCustomer(home, "孙总");
        info.findViewById(R.id.rl_group).performClick();
        SelectGroupActivity select = next(SelectGroupActivity.class, 5000);
        // The screen opens with a prompt to create a group when there are none. The prompt is
        // cancelled here, so the group is made with the header button instead.
        tapDialog("取消"); // 您还没有用户组，是否创建一个?
        select.findViewById(R.id.btn_right).performClick(); // 新建组
        typeInDialog("高净值");
        tapDialog("确定");
        // The button label carries the number of selected groups, so 确定(1) means the new group
        // exists and is selected. The wait is long because creating the group goes through the
        // server.
        assertTrue(waitFor(() -> text(select, R.id.btn_comfirm).equals("确定(1)"), 20000));
        select.findViewById(R.id.btn_comfirm).performClick();
        deliverResult(select, info);
        // The info page is finished so that the following steps work on the customer home again.
        info.finish();

        CustomerSteps.view(home, R.id.rl_2).performClick();
        CustomerSteps.view(home, R.id.tv_group).performClick();
        ListView groups = (ListView) CustomerSteps.view(home, R.id.lv_mine_group);
        assertTrue(waitFor(() -> rows(groups, R.id.tv_name).contains("高净值"), 5000));
        // Rows are looked up by name rather than by position. The group 待推荐客户 must count 3
        // members.
        assertEquals("3人", rows(groups, R.id.tv_RiskTest).get(rows(groups, R.id.tv_name).indexOf("待推荐客户")));
        int at = rows(groups, R.id.tv_name).indexOf("高净值");
        assertEquals("1人", rows(groups, R.id.tv_RiskTest).get(at));
        // The item is clicked with no view, and its position also serves as its id.
        groups.performItemClick(null, at, at);

        CustomerGroupInfoActivity group = next(CustomerGroupInfoActivity.class, 5000);
        ListView members = (ListView) group.findViewById(R.id.lv_mine_custom);
        // This wait is not asserted. The assertion on the next line reports the actual list if the
        // wait times out.
        waitFor(() -> rows(members, R.id.textView1).equals(List.of("孙总")), 5000);
        assertEquals(List.of("孙总"), rows(members, R.id.textView1));
        group.findViewById(R.id.btn_right).performClick(); // 添加
        SelectCustomerActivity pick = next(SelectCustomerActivity.class, 5000);
        ListView all = (ListView) pick.findViewById(R.id.listview1);
        // The picker opens with the group's current member already ticked, so its button reads one
        // before any tap.
        assertEquals("确定(1)", text(pick, R.id.btn_comfirm));
        int zhao = rows(all, R.id.tv_name).indexOf("赵敏");
        all.performItemClick(null, zhao, zhao);
        pick.findViewById(R.id.btn_comfirm).performClick();
        deliverResult(pick, group);
        assertTrue(waitFor(() -> rows(members, R.id.textView1).size() == 2, 5000));

        int sun = rows(members, R.id.textView1).indexOf("孙总");
        // The long-press listener is called directly with a null view instead of through a
        // simulated touch.
        members.getOnItemLongClickListener().onItemLongClick(members, (View) null, sun, sun);
        // Confirming the prompt must leave only the customer added above in the group.
        tapDialog("确定");
        assertTrue(waitFor(() -> rows(members, R.id.textView1).equals(List.of("赵敏")), 5000));
    }
}
