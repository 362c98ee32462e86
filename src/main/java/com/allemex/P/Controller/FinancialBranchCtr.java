/*
 * Sets up the financial branch list screen. It copies the bank code, branch code and business
 * value from the activity, and binds an adapter over a new list to the activity's list view. Then
 * it calls one of two loaders, chosen by the activity's isbusiness flag.
 */
package com.allemex.P.Controller;

import android.view.LayoutInflater;

import com.allemex.P.Model.MFinancialInfo;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.activity.customer.FinancialBranchActivity;
import com.allemex.P.adapter.FinancialBranchAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class FinancialBranchCtr {

    private FinancialBranchActivity branchActivity;
    private LayoutInflater layoutInflater;

    private FinancialBranchAdapter branchAdapter;
    private ArrayList<MFinancialInfo> branchArrayList;

    private String bankCode;
    private String branchCode;
    private String special;
    private String cityCode = "110100";
    private String workId = UUID.randomUUID().toString();
    private BusinessHelper helper = BusinessHelper.getInstance();

    public FinancialBranchCtr(FinancialBranchActivity branchActivity) {
        this.branchActivity = branchActivity;
        // These activity fields are read once, here. The activity must set them before it builds
        // this controller.
        bankCode = branchActivity.bankCode;
        branchCode = branchActivity.branchCode;
        special = branchActivity.business;
        layoutInflater = LayoutInflater.from(branchActivity);
        branchArrayList = new ArrayList<>();
        branchAdapter = new FinancialBranchAdapter(branchActivity, branchArrayList);
        branchActivity.financialBranchUI.listView.setAdapter(branchAdapter);

        // The isbusiness flag decides the loader: true calls getFinancialByBusiness, false calls
        // getBranchFinancialInfo.
        if (branchActivity.isbusiness) {
            getFinancialByBusiness();
        } else {
            getBranchFinancialInfo();
        }
    }

    private void getBranchFinancialInfo() {
    }

    private void getFinancialByBusiness() {
    }


}
