package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomerHomeTest {
    private static String rowName(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void theCustomerTabListsThePlannersCustomersByRemarkOrName() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        // Sorted by pinyin: SUNLEI (remark 孙总), ZHAOMIN, ZHOUTING.
        assertEquals(Arrays.asList("孙总", "赵敏", "周婷"), CustomerSteps.customerNames(home));
        assertEquals("我的客户(3)", ((TextView) CustomerSteps.view(home, R.id.tv_custom_mine_title)).getText().toString());
    }

    @Test
    public void searchFindsCustomersByNameRemarkOrPinyin() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerSteps.view(home, R.id.rl_2).performClick();
        ListView results = (ListView) CustomerSteps.view(home, R.id.lv_search_result_list);
        EditText search = (EditText) CustomerSteps.view(home, R.id.et_search);
        search.setText("ZH");
        waitFor(() -> results.getAdapter().getCount() == 2, 20000);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals(java.util.Set.of("赵敏", "周婷"), java.util.Set.of(rowName(results, 0), rowName(results, 1)));
        assertTrue(results.isShown());
        search.setText("孙总");
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 1 && rowName(results, 0).equals("孙总"), 20000));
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
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        TextView button = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_add);
        assertEquals("已添加", button.getText().toString());
    }

    @Test
    public void aLongPressDeletesACustomerHereAndOnTheServer() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerSteps.customerNames(home);
        ListView list = (ListView) CustomerSteps.view(home, R.id.lv_mine_custom);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2); // 周婷
        CustomerSteps.tapDialog("确定");
        assertEquals(Arrays.asList("孙总", "赵敏"), CustomerSteps.customerNames(home));
        // A new sign-in syncs the list from the server: she stays away.
        home = CustomerSteps.openCustomerHome(CustomerSteps.signInAgain());
        assertEquals(Arrays.asList("孙总", "赵敏"), CustomerSteps.customerNames(home));
    }
}
