/*
 * Runs the batch SMS invite screen. `contacts` holds every contact, and `showContacts` is the
 * filtered subset that the adapter draws. Ticks live on the shared MCustomer objects, so a contact
 * keeps its tick when a search hides it. After a permission check, `LoadData` passes the phone
 * list from BusinessHelper to AddFromAddressListController to build the contacts. Every change
 * ends in `RefreshSelection`, the single point that redraws the rows and labels. Invite gathers
 * every ticked contact, hands them to `SendInviteSMS`, and clears their ticks only when that
 * returns true.
 */
package com.allemex.P.Controller.Customer;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.customer.SMSInviteActivity;
import com.allemex.P.adapter.customer.SMSInviteAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Batch SMS invite: tick contacts, then one SMS draft with the invite text goes to all of them.
 * Contacts who are already customers (state 2) cannot be ticked.
 */
public class SMSInviteController implements View.OnClickListener {
	private SMSInviteActivity activity;
	/**
	 * Every contact; showContacts is the adapter's list, filtered by the search text.
	 */
	private ArrayList<MCustomer> contacts = new ArrayList<MCustomer>();
	private ArrayList<MCustomer> showContacts = new ArrayList<MCustomer>();
	private SMSInviteAdapter adapter;
	private EditText etSearch;
	private TextView tvSelectAll;
	private TextView tvInvite;

	/**
	 * Views are bound before `LoadData`, because its callback uses `adapter` and `etSearch`.
	 */
	public SMSInviteController(SMSInviteActivity thisActivity) {
		activity = thisActivity;
		LoadUiView();
		LoadData();
	}

	private void LoadUiView() {
		TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.title_activity_smsinvite);
		activity.findViewById(R.id.iv_left).setOnClickListener(this);
		activity.findViewById(R.id.ib_search_sms_customer).setOnClickListener(this);

		etSearch = (EditText) activity.findViewById(R.id.et_search);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Also reacts to any key event, such as Enter on a hardware keyboard, whatever the
				// action id. Returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null) {
					ShowContacts();
				}
				return false;
			}
		});

		tvSelectAll = (TextView) activity.findViewById(R.id.tv_selected);
		tvSelectAll.setOnClickListener(this);
		tvInvite = (TextView) activity.findViewById(R.id.tv_invite_sms);
		tvInvite.setOnClickListener(this);

		ListView listView = (ListView) activity.findViewById(R.id.lv_sms_customer);
		adapter = new SMSInviteAdapter(activity, showContacts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MCustomer cus = showContacts.get(position);
				// Taps on state-2 rows are ignored, so they can never be ticked from the list.
				if (cus.state != 2) {
					cus.isSelected = !cus.isSelected;
					RefreshSelection();
				}
			}
		});
		// With both lists empty the count is 0 and `IsAllShownSelected` is false, so the labels
		// start as "邀请(0)" and "全选".
		RefreshSelection();
	}

	private void LoadData() {
		// Without the permission no request is made and the list stays empty.
		if (!AddFromAddressListController.CanReadContacts(activity)) {
			Toast.makeText(activity, "请允许读取通讯录后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		BusinessHelper.getInstance().GetCustomerPhones(activity, UUID.randomUUID().toString(),
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						contacts.clear();
						// `contacts` is refilled before `ShowContacts`, so the filter runs over
						// the new set. `CheckContacts` then gets the full list and the adapter.
						contacts.addAll(AddFromAddressListController.ReadContacts(activity, (ArrayList<String>) result));
						ShowContacts();
						AddFromAddressListController.CheckContacts(activity, contacts, adapter);
					}
				});
	}

	/**
	 * Shows the contacts whose name or number contains the search text; all of them when it is
	 * empty. Ticks are kept on hidden contacts.
	 */
	private void ShowContacts() {
		// Trimming means a search of only spaces shows every contact.
		String key = etSearch.getText().toString().trim();
		showContacts.clear();
		for (MCustomer cus : contacts) {
			// `contains` is case-sensitive and matches anywhere in the string. For example, the
			// key "138" keeps every contact whose number includes "138".
			if (key.isEmpty() || cus.nickName.contains(key) || cus.phoneNo.contains(key)) {
				showContacts.add(cus);
			}
		}
		RefreshSelection();
	}

	/**
	 * Redraws the ticks, the invite count and the select-all label, which offers to clear when
	 * every tickable shown contact is ticked.
	 */
	private void RefreshSelection() {
		adapter.notifyDataSetChanged();
		// Counts over `contacts`, not `showContacts`, so hidden ticks still count. For example,
		// with 3 ticked and 1 shown by the search, the label reads "邀请(3)".
		int count = 0;
		for (MCustomer cus : contacts) {
			if (cus.isSelected) {
				count++;
			}
		}
		tvInvite.setText("邀请(" + count + ")");
		tvSelectAll.setText(IsAllShownSelected() ? "取消全选" : "全选");
	}

	/**
	 * True only when at least one shown contact can be ticked and all such contacts are ticked. An
	 * empty view, or one with only state-2 rows, gives false, so the label reads "全选".
	 */
	private boolean IsAllShownSelected() {
		boolean any = false;
		for (MCustomer cus : showContacts) {
			if (cus.state != 2) {
				if (!cus.isSelected) {
					return false;
				}
				any = true;
			}
		}
		return any;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left) {
			activity.finish();
		} else if (v.getId() == R.id.ib_search_sms_customer) {
			ShowContacts();
		} else if (v.getId() == R.id.tv_selected) {
			// Uses the same test as the label, so the button does what its text says: it clears
			// all under "取消全选" and ticks all otherwise.
			boolean select = !IsAllShownSelected();
			// Only shown contacts change; contacts hidden by the search keep their ticks.
			for (MCustomer cus : showContacts) {
				if (cus.state != 2) {
					cus.isSelected = select;
				}
			}
			RefreshSelection();
		} else if (v.getId() == R.id.tv_invite_sms) {
			ArrayList<MCustomer> invitees = new ArrayList<MCustomer>();
			// Collects from `contacts`, so ticked contacts hidden by the search are invited too.
			for (MCustomer cus : contacts) {
				if (cus.isSelected) {
					invitees.add(cus);
				}
			}
			if (invitees.isEmpty()) {
				Toast.makeText(activity, "请选择要邀请的联系人", Toast.LENGTH_SHORT).show();
				return;
			}
			// Ticks stay when `SendInviteSMS` returns false, so the user can retry without ticking
			// again.
			if (AddFromAddressListController.SendInviteSMS(activity, invitees)) {
				for (MCustomer cus : invitees) {
					cus.isSelected = false;
				}
				RefreshSelection();
			}
		}
	}
}
