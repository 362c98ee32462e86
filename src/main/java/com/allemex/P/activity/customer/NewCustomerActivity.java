/*
 * Customer list screen that registers itself in ViewManager while alive, so other code can call
 * RefreshData. RefreshData reloads through the NewCustomerController built at creation.
 */
package com.allemex.P.activity.customer;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.Controller.Customer.NewCustomerController;
import com.allemex.P.R;

public class NewCustomerActivity extends BaseActivity {

    private NewCustomerController controller;

    @Override
    protected void onActivityCreate() {

        setContentView(R.layout.activity_new_customer);

        ViewManager.getInstance().newCustomerActivity = this;

        controller = new NewCustomerController(this);
        controller.LoadData();
    }

    public void RefreshData() {

        controller.LoadData();
    }

    @Override
    protected void onDestroy() {
        // Clears the slot only if it still points at this instance, so an older instance being
        // destroyed never unregisters a newer one.
        if (ViewManager.getInstance().newCustomerActivity == this) {
            ViewManager.getInstance().newCustomerActivity = null;
        }
        super.onDestroy();
    }
}
