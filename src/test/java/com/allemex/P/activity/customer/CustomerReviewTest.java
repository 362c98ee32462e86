/*
 * Checks a customer's reviews: the detail page shows the count and the newest comment first, and
 * the full list opened from it holds both reviews.
 */
package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static com.allemex.P.activity.customer.CustomerSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.allemex.P.R;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerReviewTest {
    @Test
    public void aCustomersCommentsShowOnTheirPageAndInTheFullList() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        CustomerInfoActivity info = CustomerSteps.openCustomer(home, "赵敏");
        assertTrue(waitFor(() -> text(info, R.id.tv_ReviewInfo).equals("2 条"), 5000));
        // Child 0 of the comments layout must be the newest of the two sample comments.
        LinearLayout newest = (LinearLayout) ((LinearLayout) info.findViewById(R.id.ll_comments_list)).getChildAt(0);
        assertEquals("第二次购买了，很放心。", ((android.widget.TextView) newest.findViewById(R.id.tv_commentslist_text)).getText().toString());

        info.findViewById(R.id.rl_Review).performClick();
        ReviewMoreActivity all = next(ReviewMoreActivity.class, 5000);
        ListView list = (ListView) all.findViewById(R.id.lv_ReviewList);
        // Both reviews must load into the full list.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 5000));
    }
}
