package com.allemex.P.Controller.Customer;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ListIndexCusor;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.customer.AddFromAddressListActivity;
import com.allemex.P.adapter.customer.CustomerPhoneAddressAdapter;
import com.allemex.P.module.helper.ShareStrHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Add customers from the phone's contacts. Each mobile number is checked with the server: a
 * registered user can be added, anyone else can be invited by SMS. The contact reading, the
 * server check and the SMS draft are shared with SMSInviteController.
 */
public class AddFromAddressListController implements CustomerPhoneAddressAdapter.phoneAddressClickEvent {
	/**
	 * '#' first, then A to Z, matching the first letter of each contact's pinYin.
	 */
	private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Contacts sent per UpdatePhoneToServiceCheck request.
	 */
	private static final int CHECK_PAGE_SIZE = 100;

	private AddFromAddressListActivity activity;
	/**
	 * The adapter's list; it is refilled in place, never replaced.
	 */
	private ArrayList<MCustomer> contacts = new ArrayList<MCustomer>();
	private CustomerPhoneAddressAdapter adapter;
	private ImageView ivNoPermission;

	public AddFromAddressListController(AddFromAddressListActivity thisActivity) {
		activity = thisActivity;
		LoadUiView();
	}

	private void LoadUiView() {
		TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.title_activity_add_from_address_list);
		activity.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		ivNoPermission = (ImageView) activity.findViewById(R.id.iv_nondata);
		ivNoPermission.setVisibility(View.GONE);

		ListView listView = (ListView) activity.findViewById(R.id.lv_add_from_address_book);
		adapter = new CustomerPhoneAddressAdapter(activity, contacts);
		// The adapter reads the indexer on every row, so it is set before the list is shown.
		adapter.setSelectionIndexer(new AlphabetIndexer(new ListIndexCusor(adapter), 0, ALPHABET_SEQUENCE));
		adapter.event = this;
		listView.setAdapter(adapter);
	}

	public void LoadData() {
		if (!CanReadContacts(activity)) {
			ivNoPermission.setImageResource(R.drawable.no_contact_permission);
			ivNoPermission.setVisibility(View.VISIBLE);
			return;
		}
		BusinessHelper.getInstance().GetCustomerPhones(activity, UUID.randomUUID().toString(),
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						contacts.clear();
						contacts.addAll(ReadContacts(activity, (ArrayList<String>) result));
						adapter.notifyDataSetChanged();
						CheckContacts(activity, contacts, adapter);
					}
				});
	}

	@Override
	public void SetphoneAddressOnClick(final MCustomer con) {
		if (con.state == 3) {
			// Registered but not yet a customer: a customer added meanwhile (for example from the
			// new-customer list) is only marked, not added twice.
			BusinessHelper.getInstance().IsCustomerExist(activity, UUID.randomUUID().toString(), con.phoneNo,
					new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object result) {
							if (result != null) {
								con.state = 2;
								adapter.notifyDataSetChanged();
							} else {
								AddCustomer(con);
							}
						}
					});
		} else if (con.state == 0 || con.state == 1) {
			ArrayList<MCustomer> invitees = new ArrayList<MCustomer>();
			invitees.add(con);
			SendInviteSMS(activity, invitees);
			adapter.notifyDataSetChanged();
		}
	}

	private void AddCustomer(final MCustomer con) {
		// State 2 is set before saving because SaveCustomer copies it, with the contact name as
		// the remark name and source 2, into the stored customer. It is put back on failure.
		con.state = 2;
		adapter.notifyDataSetChanged();
		BusinessHelper.getInstance().SaveCustomer(activity, UUID.randomUUID().toString(), con,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						if (result == null) {
							con.state = 3;
							adapter.notifyDataSetChanged();
							Toast.makeText(activity, "添加客户失败,请重试！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * True when READ_CONTACTS is granted. Otherwise, from Android 6 on, the permission is asked
	 * for, so the screen works on its next opening.
	 */
	static boolean CanReadContacts(Activity activity) {
		if (FoundationalTools.CheckPermissions(activity, Manifest.permission.READ_CONTACTS)) {
			return true;
		}
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 0);
		}
		return false;
	}

	/**
	 * One customer model per distinct mobile number in the contacts, sorted by pinYin. The contact
	 * name is both nickName and remarkName, and customerSource is 2 (手机联系人). Numbers that
	 * belong to a cached customer start in state 2, all others in state 0, until
	 * UpdatePhoneToServiceCheck answers.
	 */
	static ArrayList<MCustomer> ReadContacts(Activity activity, ArrayList<String> customerPhones) {
		LinkedHashMap<String, MCustomer> byPhone = new LinkedHashMap<String, MCustomer>();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.Contacts.SORT_KEY_PRIMARY },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String phone = GetMobileNo(cursor.getString(1));
				if (phone == null || byPhone.containsKey(phone)) {
					continue;
				}
				MCustomer cus = new MCustomer();
				cus.nickName = cursor.getString(0) == null ? phone : cursor.getString(0);
				cus.remarkName = cus.nickName;
				cus.phoneNo = phone;
				cus.pinYin = GetIndexKey(cursor.getString(2), cus.nickName);
				cus.customerSource = 2;
				cus.state = (customerPhones != null && customerPhones.contains(phone)) ? 2 : 0;
				byPhone.put(phone, cus);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ArrayList<MCustomer> list = new ArrayList<MCustomer>(byPhone.values());
		// AlphabetIndexer needs rows in the order of its sections.
		Collections.sort(list, new Comparator<MCustomer>() {
			@Override
			public int compare(MCustomer lhs, MCustomer rhs) {
				return lhs.pinYin.compareTo(rhs.pinYin);
			}
		});
		return list;
	}

	/**
	 * The 11 digits of a mainland mobile number, without separators or the 86 prefix; null for
	 * any other number.
	 */
	private static String GetMobileNo(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return (digits.length() == 11 && digits.startsWith("1")) ? digits : null;
	}

	/**
	 * The contact's sort key (pinyin in a Chinese locale) in upper case, or the name without one.
	 * A key not starting with A to Z gets a leading '#', so it falls in the '#' section.
	 */
	private static String GetIndexKey(String sortKey, String name) {
		String key = (sortKey == null || sortKey.isEmpty()) ? name : sortKey;
		key = key.toUpperCase(Locale.ENGLISH);
		char first = key.isEmpty() ? '#' : key.charAt(0);
		return (first >= 'A' && first <= 'Z') ? key : "#" + key;
	}

	/**
	 * Sends the numbers to the server in pages. Each answer sets the state of the listed models
	 * (2 added, 3 registered, 1 invited, 0 neither) and redraws the list.
	 */
	static void CheckContacts(Activity activity, ArrayList<MCustomer> contacts, final BaseAdapter adapter) {
		for (int start = 0; start < contacts.size(); start += CHECK_PAGE_SIZE) {
			int end = Math.min(start + CHECK_PAGE_SIZE, contacts.size());
			BusinessHelper.getInstance().UpdatePhoneToServiceCheck(activity, UUID.randomUUID().toString(), start, end,
					new ArrayList<MCustomer>(contacts.subList(start, end)), new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object result) {
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * Opens an SMS draft with the invite text addressed to all invitees, then records each number
	 * as invited: state 0 becomes 1. False when no app can take the draft.
	 */
	static boolean SendInviteSMS(Activity activity, ArrayList<MCustomer> invitees) {
		StringBuilder to = new StringBuilder();
		for (MCustomer cus : invitees) {
			if (to.length() > 0) {
				to.append(';');
			}
			to.append(cus.phoneNo);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", ShareStrHelper.smsStr());
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可发送短信的应用", Toast.LENGTH_SHORT).show();
			return false;
		}
		for (MCustomer cus : invitees) {
			BusinessHelper.getInstance().SaveSendSMSPhoneTOFile(activity, UUID.randomUUID().toString(), cus.phoneNo, null);
			if (cus.state == 0) {
				cus.state = 1;
			}
		}
		return true;
	}
}
