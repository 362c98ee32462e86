/*
 * Lists the customers to whom a given product was recommended and lets the user open any of them.
 * The product code and type arrive as intent extras. Only when both are non-empty is the
 * recommendation list fetched, together with the cached interested customers for the same product.
 * Both lists are passed to one adapter, and tapping a row opens that customer's info screen.
 */
package com.allemex.P.activity.collects;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.adapter.RecommandCustomerAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class RecommandCustomerActivity extends BaseActivity {
    private ArrayList<MCustomer> customers;
    private ArrayList<MCustomer> intertCustomers;
    private RecommandCustomerAdapter adapter;

    @Override
    protected void onActivityCreate() {
        super.setContentView(R.layout.recommand_customer);

        // These are read once at creation, and the callback below uses them again to look up
        // interests.
        String pdtCode = getIntent().getStringExtra("pdtCode");
        String pdtType = getIntent().getStringExtra("pdtType");

        ImageButton ibGoBack = (ImageButton) findViewById(R.id.iv_left);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ListView listView = (ListView) findViewById(R.id.lv_products);

        tvTitle.setText("推荐过的客户");

        ibGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommandCustomerActivity.this.finish();
            }
        });

        // Both lists start empty and are the same objects handed to the adapter; if the extras are
        // missing they stay empty.
        customers = new ArrayList<MCustomer>();
        intertCustomers = new ArrayList<MCustomer>();
        adapter = new RecommandCustomerAdapter(this, customers, intertCustomers);

        listView.setAdapter(adapter);
        if (pdtCode != null
                && !pdtCode.isEmpty()
                && pdtType != null
                && !pdtType.isEmpty()) {

            BusinessHelper.getInstance().GetRecommandCustomerById(this,
                    UUID.randomUUID().toString(), pdtCode, pdtType,
                    new CallBackFunction() {
                        @Override
                        public void OnBusinessReturn(Object result) {
                            // The callback result is expected to be the list of recommended
                            // customers.
                            ArrayList<MCustomer> cusList = (ArrayList<MCustomer>) result;
                            ArrayList<MCustomer> interests = InterestCache
                                    .getInstance().GetInterestCustomerByProductId(
                                            pdtCode, pdtType);

                            // The lists are refilled in place rather than reassigned, so the list
                            // objects given to the adapter constructor are the ones that change
                            // before notifyDataSetChanged.
                            customers.clear();
                            intertCustomers.clear();
                            customers.addAll(cusList);
                            intertCustomers.addAll(interests);
                            adapter.notifyDataSetChanged();
                        }
                    });

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row position indexes the recommended list, not the interest list; a null
                // entry is skipped.
                MCustomer cus = customers.get(position);
                if (cus != null) {
                    Intent intent = new Intent(RecommandCustomerActivity.this, CustomerInfoActivity.class);
                    intent.putExtra("customerId", cus.customerId);
                    startActivity(intent);
                }
            }
        });

    }
}
