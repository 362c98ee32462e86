/*
 * Runs the new-customer list screen. The constructor sets up the title, the back button and a list
 * whose adapter shares the `customers` list with this controller. `LoadData` fetches from
 * BusinessHelper and refills that list in place. A tap clears the customer's red dot and opens
 * CustomerInfoActivity. A long press confirms, deletes and then reloads. The adapter's button
 * calls back into `SetNewCustomerOnClick`, which marks the row added at once and reverts it if the
 * save returns null.
 */
package com.allemex.P.Controller.Customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.activity.customer.NewCustomerActivity;
import com.allemex.P.adapter.customer.NewCustomerAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * New-customer screen: customers who chose the planner (state 3) and those already added
 * (state 2), newest first. A row's "添加" button adds the customer; a long press deletes it.
 */
public class NewCustomerController implements NewCustomerAdapter.newCustomerClickEvent {
	/**
	 * The activity owns every view; the controller only looks them up and sets listeners on them.
	 */
	private NewCustomerActivity activity;
	/**
	 * The adapter's list; it is refilled in place, never replaced.
	 */
	private ArrayList<MCustomer> customers = new ArrayList<MCustomer>();
	private NewCustomerAdapter adapter;

	/**
	 * Builds the screen only; the list stays empty until the owner calls `LoadData`.
	 */
	public NewCustomerController(NewCustomerActivity thisActivity) {
		activity = thisActivity;
		LoadUiView();
	}

	private void LoadUiView() {
		TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.title_activity_new_customer);
		activity.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		ListView listView = (ListView) activity.findViewById(R.id.lv_new_customer);
		// The adapter holds this same list object, so later clear and addAll calls show up after
		// `notifyDataSetChanged`.
		adapter = new NewCustomerAdapter(activity, customers);
		// Registering itself is what routes the row button to `SetNewCustomerOnClick`.
		adapter.event = this;
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes `customers` directly; no header views are added to this
				// ListView, so the two line up.
				MCustomer cus = customers.get(position);
				// The red dot is cleared before the detail screen opens, as in the group list.
				RedPointCache.getInstance().ReadCustomerInterest(cus.customerId);
				// Redraws the rows so this row no longer shows its dot when the user comes back.
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(activity, CustomerInfoActivity.class);
				intent.putExtra("customerId", cus.customerId);
				activity.startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Final, so the dialog's listener keeps the customer that was pressed, even if the
				// list is refilled before the user confirms.
				final MCustomer cus = customers.get(position);
				new AlertDialog.Builder(activity)
						.setTitle("提示")
						.setMessage("确定删除该客户？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cache delete is synchronous; the server request and the
								// refresh of the other screens follow inside DeleteCustomer.
								BusinessHelper.getInstance().DeleteCustomer(activity,
										UUID.randomUUID().toString(), cus.customerId, null);
								// Refetches instead of removing the row locally, so the screen
								// shows whatever `GetNewCustomer` returns after the delete.
								LoadData();
							}
						})
						.setNegativeButton("取消", null)
						.show();
				// Consumed, so no item click follows the long press.
				return true;
			}
		});
	}

	/**
	 * Every request gets a fresh random UUID string as its first argument after the activity.
	 */
	public void LoadData() {
		BusinessHelper.getInstance().GetNewCustomer(activity, UUID.randomUUID().toString(),
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						// Unchecked cast: a non-null result of another type throws
						// `ClassCastException` here.
						ArrayList<MCustomer> list = (ArrayList<MCustomer>) result;
						// A null result leaves the current list on screen.
						if (list != null) {
							// Clear and addAll keep the adapter's list reference, so no new
							// adapter is needed.
							customers.clear();
							customers.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Only the "添加" button of a state-3 row is enabled, so this adds that customer.
	 */
	@Override
	public void SetNewCustomerOnClick(final MCustomer c) {
		// State 2 is set before saving, as CustomerInfoController does, because SaveCustomer copies
		// it into the stored customer. It is put back if the server does not answer.
		c.state = 2;
		// Redraws immediately so the row shows as added before the server answers.
		adapter.notifyDataSetChanged();
		BusinessHelper.getInstance().SaveCustomer(activity, UUID.randomUUID().toString(), c,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						// Any non-null result counts as success; only null rolls back to state 3,
						// redraws and shows the retry toast.
						if (result == null) {
							c.state = 3;
							adapter.notifyDataSetChanged();
							Toast.makeText(activity, "添加客户失败,请重试！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
