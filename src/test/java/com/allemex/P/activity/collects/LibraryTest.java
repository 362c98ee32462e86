/*
 * Tests the planner's collection library. Two bank products and one fund are added through the
 * "more" popup and a multi-select picker. They must then appear in the product and fund tabs, and
 * still be listed after signing in again. openLibrary switches the main activity to the collect
 * fragment and waits until it is ready. addFromList goes through the popup, the picker and the
 * confirm step. tapIn clicks a label inside the popup's view tree.
 */
package com.allemex.P.activity.collects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    @Test
    public void savedProductsAndFundStayAfterANewStart() {
        MainLeftMenuActivity main = AppTestSupport.signIn("13800138000", "123456");
        CollectListFragment library = openLibrary(main);

        // Two rows are picked in one visit, so the confirm label counts 2.
        addFromList(main, library, "添加银行理财", "(GY7T01)工银理财·七天共赢", "(GY3H18)工银理财共赢3号2015年第18期");
        addFromList(main, library, "添加基金", "天弘余额宝货币");

        // Checks use contains on the joined text list, so a name that sits inside a longer row
        // text still matches.
        library.getView().findViewById(R.id.iv_fund).performClick();
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(main).toString().contains("天弘余额宝货币"), 5000));
        library.getView().findViewById(R.id.iv_product).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.texts(main).toString().contains("工银理财共赢3号2015年第18期"), 5000);
        // The visible texts are copied once the product names have had time to load, and both
        // names are checked against that copy.
        List<String> shown = AppTestSupport.texts(main);
        assertTrue(shown.toString(), shown.toString().contains("工银理财·七天共赢"));
        assertTrue(shown.toString(), shown.toString().contains("工银理财共赢3号2015年第18期"));

        // Signing in again gives a new main activity, whose library has to load the saved items
        // anew.
        MainLeftMenuActivity again = AppTestSupport.signIn("13800138000", "123456");
        CollectListFragment library2 = openLibrary(again);
        library2.getView().findViewById(R.id.iv_product).performClick();
        assertTrue(AppTestSupport.texts(again).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(again).toString().contains("工银理财共赢3号2015年第18期")
                && AppTestSupport.texts(again).toString().contains("工银理财·七天共赢"), 5000));
        library2.getView().findViewById(R.id.iv_fund).performClick();
        assertTrue(AppTestSupport.texts(again).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(again).toString().contains("天弘余额宝货币"), 5000));
    }

    /**
     * After showContentPage, the fragment tagged "collect" is returned only once it has a view and
     * is resumed. The cast fails if another fragment type has that tag.
     */
    static CollectListFragment openLibrary(MainLeftMenuActivity main) {
        main.showContentPage("collect");
        AppTestSupport.waitFor(() -> main.getFragment("collect").getView() != null && main.getFragment("collect").isResumed(), 5000);
        return (CollectListFragment) main.getFragment("collect");
    }

    /** "More" menu → add page in multi-select mode → pick the rows → confirm. */
    static void addFromList(MainLeftMenuActivity main, CollectListFragment library, String menu, String... names) {
        // The "more" button opens a PopupWindow, found as the latest popup recorded by the
        // application's shadow.
        library.getView().findViewById(R.id.iv_right1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapIn(popup.getContentView(), menu);
        // The picker is another MainLeftMenuActivity instance, opened in multi-select mode.
        MainLeftMenuActivity picker = AppTestSupport.next(MainLeftMenuActivity.class, 5000);
        for (String name : names) {
            // Each row may load late, so it is waited for (up to 10 s) before it is tapped.
            AppTestSupport.waitFor(() -> AppTestSupport.texts(picker).contains(name), 10000);
            AppTestSupport.tap(picker, name);
        }
        // The confirm label carries the number picked, so two names give "确定(2)". Confirming must
        // close the picker.
        AppTestSupport.tap(picker, "确定(" + names.length + ")");
        assertTrue(picker.isFinishing());
    }

    /**
     * Searches the view tree depth first. When a TextView's text matches, it walks up the parents
     * to the first view with a click listener and clicks that, because the label itself often is
     * not clickable.
     */
    static void tapIn(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            for (View cur = root; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null)
                if (cur.hasOnClickListeners()) {
                    cur.performClick();
                    return;
                }
        }
        // Non-matching groups are searched child by child.
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                tapIn(((android.view.ViewGroup) root).getChildAt(i), text);
    }
}
