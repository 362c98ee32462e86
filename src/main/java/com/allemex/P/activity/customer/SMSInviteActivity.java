/*
 * Shows the SMS invite screen: onActivityCreate sets its layout and then creates an
 * SMSInviteController with this activity.
 */
package com.allemex.P.activity.customer;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.Customer.SMSInviteController;
import com.allemex.P.R;

public class SMSInviteActivity extends BaseActivity
{
    SMSInviteController controller;

    @Override
    protected void onActivityCreate() {
        this.setContentView(R.layout.activity_smsinvite);
        this.controller=new SMSInviteController(this);
    }
}
