/*
 * Sets the layout, then builds an AddFromAddressListController on this activity and has it load
 * data; no other logic lives in this class.
 */
package com.allemex.P.activity.customer;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.Customer.AddFromAddressListController;
import com.allemex.P.R;

/**
 * 从通讯录添加客户
 *
 */
public class AddFromAddressListActivity extends BaseActivity {

    AddFromAddressListController controller;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityCreate() {
        setContentView(R.layout.activity_add_from_address_list);

        controller = new AddFromAddressListController(this);
        controller.LoadData();

    }
}
