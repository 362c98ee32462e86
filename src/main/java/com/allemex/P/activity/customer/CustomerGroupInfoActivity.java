/*
 * Shows the customers of one customer group, identified by the "GroupId" extra and read from
 * CustomerCache, with an alphabetical section index. Members are fetched from the server into a
 * list shared with the adapter, and tapping a row marks that customer's interest read before
 * opening the customer. For groups that are not system groups, the user can add members through
 * SelectCustomerActivity, and the returned ids are saved to the group before the list is reloaded.
 * The user can also delete a member by long press. A missing GroupId closes the screen at once.
 */
package com.allemex.P.activity.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.ListIndexCusor;
import com.allemex.P.Model.CustomerGroup;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.adapter.customer.CustomerHomeMyCusAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class CustomerGroupInfoActivity extends BaseActivity
{
    private InfoUI infoUI;
    private CustomerGroup group;
    private ArrayList<MCustomer> customerArrayList;
    private CustomerHomeMyCusAdapter cusAdapter;
    /**
     * Section letters for the indexer: '#' plus A to Z, 27 sections in all.
     */
    private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.customergroup_info);

        customerArrayList = new ArrayList<MCustomer>();
        infoUI = new InfoUI();

        // Without a non-empty id there is no group to show, so the activity finishes.
        String groupId = getIntent().getStringExtra("GroupId");
        if (groupId != null && !groupId.isEmpty())
        {
            this.group = CustomerCache.getInstance().GetGroupByGroupId(groupId);
            // LoadUI needs the group for the title and the system-group checks, so it runs after
            // the lookup.
            LoadUI();

            cusAdapter = new CustomerHomeMyCusAdapter(CustomerGroupInfoActivity.this, customerArrayList);

            // The indexer reads column 0 of a ListIndexCusor built over the adapter and maps its
            // entries to the letters above.
            SectionIndexer mIndexer = new AlphabetIndexer(
                    new ListIndexCusor(cusAdapter),
                    0,
                    ALPHABET_SEQUENCE);
            cusAdapter.setSelectionIndexer(mIndexer);
            infoUI.listView.setAdapter(cusAdapter);

            LoadData();
        }
        else
        {
            finish();
        }
    }

    private void LoadData()
    {
        // Each load uses a fresh work id and fetches members by the group's id.
        BusinessHelper.getInstance().GetCustomerByGroupId(CustomerGroupInfoActivity.this,
                UUID.randomUUID().toString(),
                group.GroupId, new CallBackFunction()
                {
                    @Override
                    public void OnBusinessReturn(Object result)
                    {
                        ArrayList<MCustomer> list = (ArrayList<MCustomer>) result;
                        // A null result leaves the current list untouched; otherwise the list is
                        // refilled in place so the adapter sees the new members.
                        if (list != null)
                        {
                            customerArrayList.clear();
                            customerArrayList.addAll(list);
                            cusAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void LoadUI()
    {
        infoUI.iv_left = (ImageButton) findViewById(R.id.iv_left);
        infoUI.tv_title = (TextView) findViewById(R.id.tv_title);
        infoUI.btn_right = (Button) findViewById(R.id.btn_right);
        infoUI.listView = (ListView) findViewById(R.id.lv_mine_custom);

        infoUI.tv_title.setText(this.group.GroupName);
        infoUI.btn_right.setText("添加");

        // System groups hide the add button and, further down, get no long-press delete.
        if (group.IsSystemGroup)
        {
            infoUI.btn_right.setVisibility(View.GONE);
        }
        else
        {
            infoUI.btn_right.setVisibility(View.VISIBLE);
        }

        infoUI.iv_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomerGroupInfoActivity.this.finish();
            }
        });

        infoUI.btn_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current member ids go to the selection screen with IsGoBack set, and request
                // code 100 brings the choice back to onActivityResult.
                ArrayList<String> customerIds = new ArrayList<String>();
                for (MCustomer cus : customerArrayList)
                {
                    customerIds.add(cus.customerId);
                }

                Intent intent = new Intent(CustomerGroupInfoActivity.this, SelectCustomerActivity.class);
                intent.putExtra("IsGoBack", true);
                intent.putStringArrayListExtra("customerIds", customerIds);

                startActivityForResult(intent, 100);
            }
        });

        if (!group.IsSystemGroup)
        {
            final Object activity = CustomerGroupInfoActivity.this;
            infoUI.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Copied into a final local so the dialog listener can use it.
                    final int postion = position;
                    // The confirm label sits on the negative button and the cancel label on the
                    // positive one, which has no listener, so only the confirm choice deletes.
                    new AlertDialog.Builder((Activity) activity)
                            .setTitle("删除提示框")
                            .setMessage("确定删除该客户？")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    DeleteCustomerByIndex(postion);
                                }
                            })
                            .setPositiveButton("取消", null)
                            .show();

                    // Returning true consumes the long press, so releasing does not also
                    // deliver an item click.
                    return true;
                }
            });
        }

        final Object activity = CustomerGroupInfoActivity.this;
        infoUI.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                MCustomer cus = customerArrayList.get(position);
                // The customer's interest is marked read before the info screen opens.
                RedPointCache.getInstance().ReadCustomerInterest(cus.customerId);

                Intent intent = new Intent((Activity) activity, CustomerInfoActivity.class);
                intent.putExtra("customerId", cus.customerId);
                CustomerGroupInfoActivity.this.startActivity(intent);
            }
        });
    }

    private void DeleteCustomerByIndex(final int index)
    {
        // The entry is removed locally only in the server callback, using the index captured when
        // the long press happened.
        MCustomer cus = customerArrayList.get(index);

        BusinessHelper.getInstance().RemoveCustomerGroup(CustomerGroupInfoActivity.this, UUID.randomUUID().toString(), group.GroupId, cus.customerId, new CallBackFunction()
        {
            @Override
            public void OnBusinessReturn(Object result)
            {
                // notifyDataSetChanged redraws the list without the removed member.
                CustomerGroupInfoActivity.this.customerArrayList.remove(index);
                cusAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null)
        {
            // The returned ids become an array saved to this group; for example, three selected
            // customers make a three-element array. The whole member list is then fetched again
            // rather than patched.
            ArrayList<String> customerIds = data.getStringArrayListExtra("customerIds");
            if (customerIds != null)
            {
                String[] array = customerIds.toArray(new String[customerIds.size()]);

                BusinessHelper.getInstance().SaveCustomerArrayFromGroupId(CustomerGroupInfoActivity.this,
                        UUID.randomUUID().toString(),
                        array,
                        this.group.GroupId,
                        new CallBackFunction()
                        {
                            @Override
                            public void OnBusinessReturn(Object result)
                            {
                                LoadData();
                            }
                        });
            }
        }
    }

    /**
     * Unused here; all setup happens in onCreate.
     */
    @Override
    protected void onActivityCreate()
    {
    }

    /**
     * Holds the view references that LoadUI looks up.
     */
    public class InfoUI
    {
        public ImageButton iv_left;
        public TextView tv_title;
        public Button btn_right;
        public ListView listView;
    }
}
