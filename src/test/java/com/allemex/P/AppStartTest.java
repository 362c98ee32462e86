/*
 * Robolectric tests of app start. A first launch on an empty install must copy the packaged
 * financial database and show the guide, whose last page leads to registration; a second launch
 * goes straight to registration. A boot broadcast with no saved login must start no service.
 */
package com.allemex.P;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.allemex.P.activity.Register.RegisterViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    @Test
    public void firstStartShowsTheGuideAndTheNextSkipsIt() {
        Robolectric.buildActivity(AppStart.class).setup();
        // The file must be non-empty right after AppStart's setup, so the copy happens during
        // start-up.
        assertTrue(new java.io.File(AppTestSupport.APP_DATA, "databases/financialdata").length() > 0);
        GuideActivity guide = AppTestSupport.next(GuideActivity.class, 20000);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
        pager.setCurrentItem(3, false);
        // The click handler on the pager's last child view is what opens the registration screen.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        AppTestSupport.next(RegisterViewActivity.class, 5000);

        // Same data folder and preferences as the first launch, so the guide is skipped this time.
        Robolectric.buildActivity(AppStart.class).setup();
        AppTestSupport.next(RegisterViewActivity.class, 20000);
    }

    /** The phone's boot with no login saved for the service: the receiver starts no service. */
    @Test
    public void aBootWithNoSavedLoginStartsNothing() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver's work on the main looper before checking that no service start was
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
