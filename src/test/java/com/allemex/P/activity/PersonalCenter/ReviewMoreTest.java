/*
 * Signs in, taps the comment count in the personal centre, and checks that the planner's review
 * list loads at least four reviews from the server, one of them with a known text.
 */
package com.allemex.P.activity.PersonalCenter;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;
import com.allemex.P.activity.customer.ReviewMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewMoreTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    @Test
    public void myCommentsListTheEvaluationsCustomersGaveMe() {
        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        PersonalSteps.openCenter().getView().findViewById(R.id.tv_commentsCount).performClick();
        ReviewMoreActivity reviews = AppTestSupport.next(ReviewMoreActivity.class, 5000);
        ListView list = (ListView) reviews.findViewById(R.id.lv_ReviewList);
        // The adapter is set only after the server replies. Four is a lower bound, so any reviews
        // added later still pass.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4, 10000));
        // If the known review text never appears, the message argument prints every visible text
        // on the screen.
        assertTrue(AppTestSupport.texts(reviews).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(reviews).contains("还可以，希望多推荐短期产品。"), 5000));
    }
}
