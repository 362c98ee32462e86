/*
 * Holds the steps the customer tests share. It signs the sample planner in through the real start
 * and login screens, opens the customer home and a customer's page, and finds and answers dialogs.
 * signIn restarts the sample server first so every test starts from the same data. signInAgain
 * keeps the server's state, so a test can check what persisted. The dialog helpers poll
 * Robolectric's latest AlertDialog until it is showing and matches what the step needs.
 */
package com.allemex.P.activity.customer;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.allemex.P.AppStart;
import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.activity.Register.LoginActivity;

import com.allemex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the customer tests share: a signed-in planner and the customer home. */
final class CustomerSteps {
    /**
     * The login that the sample server data accepts for the planner.
     */
    static final String PHONE = "13800138000";
    static final String PASSWORD = "123456";

    private CustomerSteps() {
    }

    /** Signs the sample planner in through the login screen, as a fresh start of the app would. */
    static MainLeftMenuActivity signIn() throws Exception {
        // The server is reset before the install, so the sign-in syncs from sample data only.
        freshServer();
        return signInAgain();
    }

    /** The same on a fresh install, the server keeping what earlier steps did. */
    static MainLeftMenuActivity signInAgain() throws Exception {
        AppTestSupport.install();
        // A new process: nothing of an earlier sign-in is left in memory.
        BusinessHelper.getInstance().QuitWork();
        // Starts the app with reload set, then waits up to 20 seconds for the login screen it
        // leads to.
        Robolectric.buildActivity(AppStart.class, new Intent().putExtra("reload", true)).setup();
        LoginActivity login = AppTestSupport.next(LoginActivity.class, 20000);
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        MainLeftMenuActivity main = AppTestSupport.next(MainLeftMenuActivity.class, 20000);
        // The planner's customers come from the server once after sign-in.
        assertTrue(AppTestSupport.waitFor(() -> CustomerCache.getInstance().GetCustomerList().size() > 0, 20000));
        return main;
    }

    /**
     * The stand-in again with its sample data only, at the same address (the app keeps its URLs),
     * so customers added by an earlier test are not the planner's yet.
     */
    static void freshServer() throws Exception {
        // With no server running there is nothing to reset, and the step is skipped.
        if (AppTestSupport.server == null)
            return;
        int port = AppTestSupport.server.port();
        // The old server is stopped first so the new one can take the same port.
        AppTestSupport.server.stop();
        AppTestSupport.server = StubServer.start(port, "stubs/server/sample-data.json");
    }

    /** Opens the customer home from the left menu. */
    static CustomerHomeFragment openCustomerHome(MainLeftMenuActivity main) {
        main.findViewById(R.id.rl_planner).performClick();
        // Waits for the planner fragment to have a view and be resumed. The wait is not asserted,
        // so a timeout shows up later when the fragment's view is used.
        AppTestSupport.waitFor(() -> main.getFragment("planner").getView() != null
                && main.getFragment("planner").isResumed(), 5000);
        return (CustomerHomeFragment) main.getFragment("planner");
    }

    /** The customer tab's list as the user sees it: the names shown, in order. */
    static java.util.List<String> customerNames(CustomerHomeFragment home) {
        // Switches to the customer tab first, so calling this also changes which tab is shown.
        view(home, R.id.rl_2).performClick();
        android.widget.ListView list = (android.widget.ListView) view(home, R.id.lv_mine_custom);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((android.widget.TextView) row.findViewById(R.id.textView1)).getText().toString());
        }
        return names;
    }

    /** Opens a customer from the customer tab's list by the name it shows. */
    static com.allemex.P.activity.PersonalCenter.CustomerInfoActivity openCustomer(CustomerHomeFragment home, String name) {
        // The name must match a row's label exactly; an unknown name gives position -1.
        int i = customerNames(home).indexOf(name);
        android.widget.ListView list = (android.widget.ListView) view(home, R.id.lv_mine_custom);
        list.performItemClick(null, i, i);
        return AppTestSupport.next(com.allemex.P.activity.PersonalCenter.CustomerInfoActivity.class, 10000);
    }

    /**
     * The dialog on top, once it is showing and is the one the step needs (a progress dialog or
     * the dialog of the step before may be on top first).
     */
    static android.app.AlertDialog dialog(String what, java.util.function.Predicate<android.app.AlertDialog> wanted) {
        // Polls for up to 20 seconds. The predicate decides which dialog counts, so a dialog that
        // is showing but is the wrong one keeps the wait going.
        if (!AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && wanted.test(ShadowAlertDialog.getLatestAlertDialog()), 20000))
            throw new AssertionError("no dialog with " + what + " showing");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the field of the dialog on top. */
    static void typeInDialog(String text) {
        // Waits for a dialog that contains an edit field, then takes the first EditText in its
        // decor view.
        EditText field = findEditText(dialog("a field", d -> findEditText(d.getWindow().getDecorView()) != null).getWindow().getDecorView());
        // Clears any existing text so the field holds only what is typed.
        field.setText("");
        field.append(text);
    }

    private static EditText findEditText(View v) {
        // Searches depth first and returns the first EditText in child order, or null if the tree
        // has none.
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    /** Taps the button with this label on the dialog on top. */
    static void tapDialog(String label) {
        // Waits for a dialog that shows a button with this exact label, clicks it, then gives the
        // dialog up to two seconds to close. That last wait is not asserted.
        android.app.AlertDialog d = dialog("the button " + label, shown -> button(shown, label) != null);
        button(d, label).performClick();
        AppTestSupport.waitFor(() -> !d.isShowing(), 2000);
    }

    private static android.widget.Button button(android.app.AlertDialog d, String label) {
        // Checks the positive, negative and neutral buttons in that order, taking only shown
        // buttons whose text matches exactly.
        for (int which : new int[] {android.content.DialogInterface.BUTTON_POSITIVE,
                android.content.DialogInterface.BUTTON_NEGATIVE, android.content.DialogInterface.BUTTON_NEUTRAL}) {
            android.widget.Button b = d.getButton(which);
            if (b != null && b.isShown() && label.equals(b.getText().toString()))
                return b;
        }
        return null;
    }

    /**
     * Reads the text of a TextView found by id in an activity; the id must name a TextView there.
     */
    static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up under the fragment's root view, so the fragment's view must already exist.
     */
    static View view(CustomerHomeFragment home, int id) {
        return home.getView().findViewById(id);
    }
}
