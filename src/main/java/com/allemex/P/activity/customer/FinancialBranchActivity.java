/*
 * Shows a list screen whose title comes from the "title" intent extra and whose back button closes
 * it. onCreate sets the layout, collects views into a FinancialBranchUI holder, and copies the
 * bank code, branch code and business extras into public fields. Only after that does it build a
 * FinancialBranchCtr with the activity, so those views and fields are already set when the
 * controller is constructed.
 */
package com.allemex.P.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.FinancialBranchCtr;
import com.allemex.P.R;

public class FinancialBranchActivity extends BaseActivity implements
        View.OnClickListener {

    public FinancialBranchUI financialBranchUI;
    /**
     * Each is null when its intent extra is absent.
     */
    public String bankCode, branchCode, business;
    public boolean isbusiness;
    private FinancialBranchCtr branchCtr;

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void onActivityCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financial_branch);
        LoadUiView();
        bankCode = getIntent().getStringExtra("bankcode");
        branchCode = getIntent().getStringExtra("branchcode");
        business = getIntent().getStringExtra("Business");
        isbusiness = getIntent().getBooleanExtra("isBusiness", false);

        branchCtr = new FinancialBranchCtr(this);
    }

    private void LoadUiView() {
        financialBranchUI = new FinancialBranchUI();
        financialBranchUI.topView = findViewById(R.id.topview);
        // The back button is looked up inside the top bar view, while the title and list are
        // looked up in the whole window.
        financialBranchUI.backBt = (ImageButton) financialBranchUI.topView
                .findViewById(R.id.iv_left);
        financialBranchUI.backBt.setOnClickListener(this);
        financialBranchUI.listView = (ListView) findViewById(R.id.lv_financial);
        TextView title = (TextView) findViewById(R.id.tv_title);
        String param = getIntent().getStringExtra("title");
        title.setText(param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: {
                finish();
            }
            break;
        }
    }

    /**
     * Holds the views found in LoadUiView, reachable through the public financialBranchUI field.
     */
    public class FinancialBranchUI {
        public View topView;
        public ImageButton backBt;
        public ListView listView;
    }
}
