/*
 * Lists the branches of the bank whose code arrives as the "bankcode" extra, and opens the
 * branch's financial-planner screen when one is tapped. Setup runs in onCreate rather than
 * onActivityCreate. Views are bound first, then the adapter is attached, then the branch list is
 * read from BranchCache and pushed into the adapter. The activity's list field and the adapter's
 * list are kept pointing at the same list so that row positions match.
 */
package com.allemex.P.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Model.MBranch;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.adapter.BankBranchAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class BankBranchActivity extends BaseActivity implements View.OnClickListener{

    private String workId;
    BankBranchUI bankBranchUI;
    private BusinessHelper helper;
    private ArrayList<MBranch> dataArrayList;
    private BankBranchAdapter adapter;
    private String bankCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_branch);
        bankCode = getIntent().getStringExtra("bankcode");
        helper = BusinessHelper.getInstance();
        workId = UUID.randomUUID().toString();
        dataArrayList = new ArrayList<MBranch>();
        // LoadView must run first, because the adapter is attached to the list view it finds.
        LoadView();
        adapter = new BankBranchAdapter(this, dataArrayList);
        bankBranchUI.listView.setAdapter(adapter);
        // This runs after the adapter exists because requestData writes straight into it.
        requestData();
    }


    private void LoadView() {
        bankBranchUI = new BankBranchUI();
        bankBranchUI.topView = findViewById(R.id.topview);
        bankBranchUI.backBt = (ImageButton) bankBranchUI.topView.findViewById(R.id.iv_left);
        bankBranchUI.backBt.setOnClickListener(this);
        bankBranchUI.listView = (ListView) findViewById(R.id.lv_bank_branch);
        bankBranchUI.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Intent intent = new Intent(BankBranchActivity.this, FinancialBranchActivity.class);
                intent.putExtra("bankcode", bankCode);
                // Passes the tapped branch's code along with the bank code and a screen title.
                intent.putExtra("branchcode", dataArrayList.get(position).BranchCode);
                intent.putExtra("paramStr", "网点理财师");
                startActivity(intent);

            }
        });
    }

    private void requestData() {
        // Replaces the list with the cache result for this bank and a fixed second argument;
        // assigning it to the adapter as well keeps the click handler's lookups aligned with what
        // is displayed.
        dataArrayList = BranchCache.getInstance().getBranchByBankCode(bankCode, "110100");
        adapter.branchsarrArrayList = dataArrayList;
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    @Override
    protected void onActivityCreate() {

    }

    public class BankBranchUI {
        public View topView;
        public ImageButton backBt;
        public ListView listView;
    }

}
