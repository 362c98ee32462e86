/*
 * Checks the customer home against the sample server data. It covers the order and title count of
 * the planner's customer list, search by name, remark or pinyin, the new-customer page, and
 * deleting a customer with a long press. The delete test also asks the server over HTTP whether
 * the deletion arrived. It then signs in again on a fresh install to show that the list rebuilt
 * from the server still leaves the customer out.
 */
package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomerHomeTest {
    /**
     * Inflates row i through the adapter and reads its name label, so row i must exist.
     */
    private static String rowName(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void theCustomerTabListsThePlannersCustomersByRemarkOrName() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        // Sorted by pinyin: SUNLEI (remark 孙总), ZHAOMIN, ZHOUTING.
        assertEquals(Arrays.asList("孙总", "赵敏", "周婷"), CustomerSteps.customerNames(home));
        // The title's count must match the three customers listed.
        assertEquals("我的客户(3)", ((TextView) CustomerSteps.view(home, R.id.tv_custom_mine_title)).getText().toString());
    }

    /** Whether the server lists the customer among the sample planner's deleted ones. */
    private static boolean deletedOnServer(String customerId) {
        // Posts the planner id as JSON to the attention-customer service and searches the reply's
        // DelList array for the id in quotes. The quotes keep a shorter id from matching inside a
        // longer one: "5000000" with its quotes does not match within "50000003".
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server.url()
                    + "Service/Planner/PlannerInfoService.svc/GetPlannerAttentionCustomer").openConnection();
            // With output enabled, HttpURLConnection sends a POST carrying the body written next.
            c.setDoOutput(true);
            c.getOutputStream().write("{\"Id\":\"10001\"}".getBytes(StandardCharsets.UTF_8));
            String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            c.disconnect();
            return new JSONObject(reply).getJSONArray("DelList").toString().contains("\"" + customerId + "\"");
        } catch (Exception e) {
            // A network or JSON failure becomes a test failure instead of a false result.
            throw new AssertionError(e);
        }
    }

    @Test
    public void searchFindsCustomersByNameRemarkOrPinyin() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerSteps.view(home, R.id.rl_2).performClick();
        ListView results = (ListView) CustomerSteps.view(home, R.id.lv_search_result_list);
        EditText search = (EditText) CustomerSteps.view(home, R.id.et_search);
        // ZH matches two of the three customers through their pinyin; the remarked customer's
        // pinyin does not contain it.
        search.setText("ZH");
        // the two matches themselves, not any two rows on the way
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 2
                && java.util.Set.of("赵敏", "周婷").equals(java.util.Set.of(rowName(results, 0), rowName(results, 1))), 20000));
        // While a query is present, the results list is the one shown.
        assertTrue(results.isShown());
        search.setText("孙总");
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 1 && rowName(results, 0).equals("孙总"), 20000));
        // Clearing the query brings the normal customer list back into view.
        search.setText("");
        assertTrue(CustomerSteps.view(home, R.id.lv_mine_custom).isShown());
    }

    @Test
    public void theNewCustomerPageListsTheCustomersWithTheirState() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerSteps.view(home, R.id.rl_2).performClick();
        CustomerSteps.view(home, R.id.rl_new_custom).performClick();
        NewCustomerActivity page = next(NewCustomerActivity.class, 5000);
        ListView list = (ListView) page.findViewById(R.id.lv_new_customer);
        // The sample data gives the new-customer page three rows. The first row's button reads 已添加
        // for a customer who is already the planner's.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        TextView button = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_add);
        assertEquals("已添加", button.getText().toString());
    }

    @Test
    public void aLongPressDeletesACustomerHereAndOnTheServer() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        // Called for its side effects only: it switches to the customer tab and builds the list
        // before the long press.
        CustomerSteps.customerNames(home);
        ListView list = (ListView) CustomerSteps.view(home, R.id.lv_mine_custom);
        // Position 2 is the last of the three rows as sorted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2); // 周婷
        CustomerSteps.tapDialog("确定");
        assertEquals(Arrays.asList("孙总", "赵敏"), CustomerSteps.customerNames(home));
        // the delete (sent after the list changed) has reached the server before the new start:
        // a new process sends nothing an earlier one left in its queue
        assertTrue(waitFor(() -> deletedOnServer("50000003"), 10000));
        // A new sign-in syncs the list from the server: she stays away.
        home = CustomerSteps.openCustomerHome(CustomerSteps.signInAgain());
        // signInAgain keeps the server, so the server's record of the deletion survives the
        // reinstall.
        assertEquals(Arrays.asList("孙总", "赵敏"), CustomerSteps.customerNames(home));
    }
}
