/*
 * Shared steps for the product, fund and trust tests. signIn must come before
 * openFromProductCenter. signIn installs the test setup, starts AppStart, waits for GuideActivity
 * and then signs in. openFromProductCenter takes the main screen to the product centre and back to
 * one of its pages. rows, search and tapInDialog then read and drive the pages reached.
 */
package com.allemex.P.activity.product;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.AppStart;
import com.allemex.P.AppTestSupport;
import com.allemex.P.GuideActivity;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.module.globalUI.ProductCenter;
import com.allemex.P.module.helper.GlobalUIHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the product, fund and trust tests share: a signed-in planner, the product centre, list rows. */
public final class ProductSteps {
    private ProductSteps() {
    }

    /** Starts the app (it runs its start-up until it shows the guide) and signs the sample planner in on the login screen. */
    public static MainLeftMenuActivity signIn() throws Exception {
        AppTestSupport.install();
        Robolectric.buildActivity(AppStart.class).setup();
        AppTestSupport.next(GuideActivity.class, 20000);
        return AppTestSupport.signIn("13800138000", "123456");
    }

    /** Opens the product centre from the main screen and taps the row with this title; returns once the main screen shows its page. */
    public static void openFromProductCenter(MainLeftMenuActivity main, String title) {
        // gotoModule starts ProductCenter as a separate activity, and next waits up to 5000 for
        // it.
        GlobalUIHelper.gotoModule(main, GlobalUIHelper.Module_ProductCenter);
        ProductCenter center = AppTestSupport.next(ProductCenter.class, 5000);
        // Rows are found by the text of tv_item_title inside common_scroll_ll, so changing that
        // title text in the layout breaks the lookup.
        View row = findRow(center.findViewById(R.id.common_scroll_ll), title);
        row.performClick();
        // Maps the tapped title to the tag of the fragment main should show. Any title other than
        // the first three falls through to Menu_Collect.
        String tag = title.equals("银行理财") ? MainLeftMenuActivity.Menu_Product
                : title.equals("公募基金") ? MainLeftMenuActivity.Menu_Fund
                : title.equals("信托私募") ? MainLeftMenuActivity.Menu_Private : MainLeftMenuActivity.Menu_Collect;
        assertTrue("no page " + tag, AppTestSupport.waitFor(() -> {
            android.support.v4.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
            // isShown requires the view and all its ancestors to be visible, so a fragment that is
            // added but hidden does not pass.
            return page != null && page.isAdded() && page.getView() != null && page.getView().isShown();
        }, 5000));
    }

    private static View findRow(View root, String title) {
        android.widget.LinearLayout list = (android.widget.LinearLayout) root;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_item_title);
            // contentEquals compares against the CharSequence directly, and rows without a
            // tv_item_title are skipped.
            if (t != null && title.contentEquals(t.getText()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** The text of one view in each data row the list shows (headers left out). */
    public static List<String> rows(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        // With headers present, the wrapped adapter is read. Its indexes therefore start at the
        // first data row, while ListView positions also count the header.
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built new by getView with no recycled view, so rows that are off screen
            // are read as well.
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Types a search word and sends it as the keyboard's search key does. */
    public static void search(EditText box, String word) {
        box.setText(word);
        // The editor action is sent after the text is set, so the search acts on the new word.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps a view in the dialog shown last. */
    public static void tapInDialog(int id) {
        // Only the most recently shown dialog is searched, so this call must follow the action
        // that opens it.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }
}
