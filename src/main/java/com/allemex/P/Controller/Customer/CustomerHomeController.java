package com.allemex.P.Controller.Customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.ListIndexCusor;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.CustomerGroup;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.activity.customer.AddCustomerActivity;
import com.allemex.P.activity.customer.CustomerGroupInfoActivity;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.activity.customer.NewCustomerActivity;
import com.allemex.P.adapter.ChatHomeChatHistoryAdapter;
import com.allemex.P.adapter.customer.CustomerHomeGroupAdapter;
import com.allemex.P.adapter.customer.CustomerHomeMyCusAdapter;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * Customer home tab: recent chats (index 0) and my customers (index 1). The customer tab shows
 * either the customer list or the group page; the group page also lists the customers still
 * waiting for a recommendation and those already recommended. A search over all customers and the
 * QR-code lookup work on both tabs.
 */
public class CustomerHomeController implements View.OnClickListener {
	private static final String ALPHABET_SEQUENCE = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String NO_RECOMMAND_GROUP = "待推荐客户";
	private static final String RECOMMAND_GROUP = "已推荐客户";

	private CustomerHomeFragment fragment;
	private Activity activity;
	private HomeUI homeUI;

	/**
	 * True until the first DisplayShowView has loaded both tabs.
	 */
	public boolean isFirstLoad = true;
	/**
	 * True between the fragment's onResume and onPause.
	 */
	public boolean isShow = false;
	/**
	 * Set when the customer tab was opened from the chat tab, so Back returns to the chats.
	 */
	public boolean tagJump = false;
	/**
	 * 0 is the chat tab, 1 the customer tab.
	 */
	public int currIndex = 0;
	/**
	 * On the customer tab, true shows the group page instead of the customer list.
	 */
	private boolean isGroupPage = false;
	/**
	 * Null shows all customers; otherwise the name of the recommendation group shown in the list.
	 */
	private String filterName = null;

	// The adapters' lists are refilled in place, never replaced.
	private ArrayList<ChatMessage> chatList = new ArrayList<ChatMessage>();
	private ArrayList<MCustomer> customerList = new ArrayList<MCustomer>();
	private ArrayList<CustomerGroup> groupList = new ArrayList<CustomerGroup>();
	private ArrayList<MCustomer> searchList = new ArrayList<MCustomer>();
	private ArrayList<MCustomer> allCustomers = new ArrayList<MCustomer>();
	private ArrayList<MCustomer> noRecommandCustomers = new ArrayList<MCustomer>();
	private ArrayList<MCustomer> recommandCustomers = new ArrayList<MCustomer>();
	private ChatHomeChatHistoryAdapter chatAdapter;
	private CustomerHomeMyCusAdapter customerAdapter;
	private CustomerHomeGroupAdapter groupAdapter;
	private CustomerHomeMyCusAdapter searchAdapter;

	public CustomerHomeController(CustomerHomeFragment thisFragment, View rootView) {
		fragment = thisFragment;
		activity = thisFragment.getActivity();
		LoadUiView(rootView);
		SelectTab(0);
	}

	private void LoadUiView(View rootView) {
		homeUI = new HomeUI();
		BusinessHelper.TopViewUI topViewUI = BusinessHelper.getInstance().initTopView(rootView.findViewById(R.id.titleBar));
		topViewUI.tv_title.setText("客户");
		topViewUI.iv_left.setOnClickListener(this);
		topViewUI.iv_right1.setImageResource(R.drawable.addperson);
		topViewUI.iv_right1.setVisibility(View.VISIBLE);
		topViewUI.iv_right1.setOnClickListener(this);
		topViewUI.iv_right2.setImageResource(R.drawable.scan);
		topViewUI.iv_right2.setVisibility(View.VISIBLE);
		topViewUI.iv_right2.setOnClickListener(this);

		rootView.findViewById(R.id.rl_1).setOnClickListener(this);
		rootView.findViewById(R.id.rl_2).setOnClickListener(this);
		homeUI.tvChatTab = (TextView) rootView.findViewById(R.id.tv_1);
		homeUI.tvCustomerTab = (TextView) rootView.findViewById(R.id.tv_2);
		homeUI.ivChatRed = (ImageView) rootView.findViewById(R.id.iv_menu1);
		homeUI.ivCustomerRed = (ImageView) rootView.findViewById(R.id.iv_menu2);
		homeUI.ivNewCustomerRed = (ImageView) rootView.findViewById(R.id.iv_new_custom_Reddot);
		rootView.findViewById(R.id.rl_new_custom).setOnClickListener(this);
		homeUI.tvCustomerTitle = (TextView) rootView.findViewById(R.id.tv_custom_mine_title);
		homeUI.tvCustomerTitle.setOnClickListener(this);
		homeUI.tvGroupTitle = (TextView) rootView.findViewById(R.id.tv_group);
		homeUI.tvGroupTitle.setOnClickListener(this);
		homeUI.customerPage = rootView.findViewById(R.id.fl_customer);
		homeUI.groupPage = rootView.findViewById(R.id.ll_GroupPage);

		homeUI.lvChat = (ListView) rootView.findViewById(R.id.lv_chat_history);
		chatAdapter = new ChatHomeChatHistoryAdapter(activity, chatList);
		homeUI.lvChat.setAdapter(chatAdapter);
		homeUI.lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OpenChat(chatList.get(position));
			}
		});
		homeUI.lvChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DeleteChat(chatList.get(position));
				return true;
			}
		});

		homeUI.lvCustomer = (ListView) rootView.findViewById(R.id.lv_mine_custom);
		customerAdapter = new CustomerHomeMyCusAdapter(activity, customerList);
		customerAdapter.setSelectionIndexer(new AlphabetIndexer(new ListIndexCusor(customerAdapter), 0, ALPHABET_SEQUENCE));
		homeUI.lvCustomer.setAdapter(customerAdapter);
		homeUI.lvCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OpenCustomerInfo(customerList.get(position));
			}
		});
		homeUI.lvCustomer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DeleteCustomer(customerList.get(position));
				return true;
			}
		});

		homeUI.lvGroup = (ListView) rootView.findViewById(R.id.lv_mine_group);
		groupAdapter = new CustomerHomeGroupAdapter(activity, groupList);
		homeUI.lvGroup.setAdapter(groupAdapter);
		homeUI.lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CustomerGroup group = groupList.get(position);
				// The recommendation groups are not stored groups, so their members are shown in
				// the customer list instead of the group screen.
				if (group.GroupId == null) {
					filterName = group.GroupName;
					ShowCustomers();
					ShowCustomerPage(false);
				} else {
					Intent intent = new Intent(activity, CustomerGroupInfoActivity.class);
					intent.putExtra("GroupId", group.GroupId);
					activity.startActivity(intent);
				}
			}
		});

		homeUI.lvSearch = (ListView) rootView.findViewById(R.id.lv_search_result_list);
		searchAdapter = new CustomerHomeMyCusAdapter(activity, searchList);
		homeUI.lvSearch.setAdapter(searchAdapter);
		homeUI.lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MCustomer cus = searchList.get(position);
				if (currIndex == 0) {
					NavigateHelper.gotoChatActivity(activity, cus, 0);
				} else {
					OpenCustomerInfo(cus);
				}
			}
		});
		homeUI.etSearch = (EditText) rootView.findViewById(R.id.et_search);
		homeUI.etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				SearchCustomer(s.toString().trim());
			}
		});
	}

	/**
	 * Shows the tab's page, or the search results while a search text is entered.
	 */
	private void SelectTab(int index) {
		currIndex = index;
		homeUI.tvChatTab.setSelected(index == 0);
		homeUI.tvCustomerTab.setSelected(index == 1);
		boolean searching = homeUI.etSearch.getText().toString().trim().length() > 0;
		homeUI.lvSearch.setVisibility(searching ? View.VISIBLE : View.GONE);
		homeUI.lvChat.setVisibility(!searching && index == 0 ? View.VISIBLE : View.GONE);
		homeUI.customerPage.setVisibility(!searching && index == 1 ? View.VISIBLE : View.GONE);
		ShowCustomerPage(isGroupPage);
	}

	private void ShowCustomerPage(boolean groupPage) {
		isGroupPage = groupPage;
		homeUI.tvCustomerTitle.setSelected(!groupPage);
		homeUI.tvGroupTitle.setSelected(groupPage);
		homeUI.lvCustomer.setVisibility(groupPage ? View.GONE : View.VISIBLE);
		homeUI.groupPage.setVisibility(groupPage ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called on every onResume. The tab asked for by GlobalUIHelper (module 7 customers, module 8
	 * chats, through the host's "IsDisplayList" extra) is taken once, so a tab picked later
	 * survives returning from another screen.
	 */
	public void DisplayShowView() {
		Intent intent = activity.getIntent();
		if (intent.hasExtra("IsDisplayList")) {
			tagJump = false;
			SelectTab(intent.getBooleanExtra("IsDisplayList", false) ? 1 : 0);
			intent.removeExtra("IsDisplayList");
		}
		if (isFirstLoad) {
			isFirstLoad = false;
			loadDataByIndex(0);
			loadDataByIndex(1);
		} else {
			loadDataByIndex(currIndex);
		}
	}

	/**
	 * Index 0 reloads the recent chats and the new-customer dots (customer events refresh the
	 * home only through RefreshChatData); index 1 reloads the customers, the groups and the two
	 * recommendation groups.
	 */
	public void loadDataByIndex(int index) {
		if (index == 0) {
			LoadChats();
			RefCustomerRedDot();
		} else if (index == 1) {
			allCustomers = GetMyCustomers(BusinessHelper.getInstance().GetCustomerList());
			ShowCustomers();
			LoadGroups();
		}
	}

	private void LoadChats() {
		ArrayList<ChatMessage> list = BusinessHelper.getInstance().GetCustomersRecently();
		chatList.clear();
		if (list != null) {
			chatList.addAll(list);
		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Called for each incoming message, also from worker threads; the views are touched only in
	 * the callbacks, which run on the UI thread. While the tab is shown the chat list is reloaded
	 * too, since its order and per-row dots change.
	 */
	public void RefChatRedDot() {
		if (activity == null) {
			return;
		}
		BusinessHelper.getInstance().getChatInterestRedPointList(activity, UUID.randomUUID().toString(),
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						ArrayList<String> list = (ArrayList<String>) result;
						homeUI.ivChatRed.setVisibility(list != null && list.size() > 0 ? View.VISIBLE : View.GONE);
						if (isShow) {
							LoadChats();
						}
					}
				});
		RefCustomerRedDot();
	}

	/**
	 * The new-customer dots; while the tab is shown the customer list is reloaded too, since a
	 * customer who picked the planner joins it.
	 */
	private void RefCustomerRedDot() {
		BusinessHelper.getInstance().getCustomerRedPointCustomerIdList(activity, UUID.randomUUID().toString(),
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						ArrayList<String> list = (ArrayList<String>) result;
						int visibility = list != null && list.size() > 0 ? View.VISIBLE : View.GONE;
						homeUI.ivCustomerRed.setVisibility(visibility);
						homeUI.ivNewCustomerRed.setVisibility(visibility);
						if (isShow) {
							loadDataByIndex(1);
						}
					}
				});
	}

	public void SearchCustomerForQrCode(String qrCodeUrl) {
		fragment.showProgress("正在加载...");
		BusinessHelper.getInstance().GetCustomerByQrCodeUrl(activity, UUID.randomUUID().toString(), qrCodeUrl,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object obj) {
						fragment.progress.dismiss();
						MCustomer cus = (MCustomer) obj;
						// As in AddCustomerController, an empty id or "0" means no customer.
						if (cus != null && cus.customerId != null && !cus.customerId.isEmpty()
								&& !cus.customerId.equals("0")) {
							OpenCustomerInfo(cus);
						} else {
							Toast.makeText(activity, "获取客户信息失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left) {
			fragment.onBackPressed();
		} else if (v.getId() == R.id.iv_right1) {
			activity.startActivity(new Intent(activity, AddCustomerActivity.class));
		} else if (v.getId() == R.id.iv_right2) {
			// Started from the fragment, so request 100 comes back to its onActivityResult.
			fragment.startActivityForResult(new Intent(activity, CaptureActivity.class), 100);
		} else if (v.getId() == R.id.rl_1) {
			tagJump = false;
			SelectTab(0);
			loadDataByIndex(0);
		} else if (v.getId() == R.id.rl_2) {
			if (currIndex == 0) {
				tagJump = true;
			}
			SelectTab(1);
			loadDataByIndex(1);
		} else if (v.getId() == R.id.rl_new_custom) {
			activity.startActivity(new Intent(activity, NewCustomerActivity.class));
		} else if (v.getId() == R.id.tv_custom_mine_title) {
			filterName = null;
			ShowCustomers();
			ShowCustomerPage(false);
		} else if (v.getId() == R.id.tv_group) {
			ShowCustomerPage(true);
		}
	}

	private void OpenChat(ChatMessage msg) {
		if (msg.senderCustomer != null) {
			NavigateHelper.gotoChatActivity(activity, msg.senderCustomer, 0);
			return;
		}
		// The row's customer is still being fetched by the adapter, so it is fetched here too.
		String customerId = msg.isMySendMsg() ? msg.receiverId : msg.senderId;
		BusinessHelper.getInstance().GetCustomerByServiceId(activity, UUID.randomUUID().toString(), customerId,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						if (result instanceof MCustomer) {
							NavigateHelper.gotoChatActivity(activity, (MCustomer) result, 0);
						}
					}
				});
	}

	private void DeleteChat(ChatMessage msg) {
		final String customerId = msg.isMySendMsg() ? msg.receiverId : msg.senderId;
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("确定删除与该客户的聊天记录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BusinessHelper.getInstance().RemoveCustomerMessage(activity, UUID.randomUUID().toString(),
								customerId, new CallBackFunction() {
									@Override
									public void OnBusinessReturn(Object result) {
										loadDataByIndex(0);
										RefChatRedDot();
										if (MainLeftMenuActivity.instance != null) {
											MainLeftMenuActivity.instance.RefChatRedDot();
										}
									}
								});
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void OpenCustomerInfo(MCustomer cus) {
		// The red dot is cleared before the detail screen opens, as in the group screen.
		RedPointCache.getInstance().ReadCustomerInterest(cus.customerId);
		Intent intent = new Intent(activity, CustomerInfoActivity.class);
		intent.putExtra("customerId", cus.customerId);
		activity.startActivity(intent);
	}

	private void DeleteCustomer(final MCustomer cus) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("确定删除该客户？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cache delete is synchronous; the server request and the refresh of
						// the chat list follow inside DeleteCustomer.
						BusinessHelper.getInstance().DeleteCustomer(activity, UUID.randomUUID().toString(),
								cus.customerId, null);
						loadDataByIndex(1);
						RefChatRedDot();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Customers the planner has added (state 2), without the service accounts "0" and
	 * "500000000". The recommendation lists can hold null entries, which are dropped.
	 */
	private ArrayList<MCustomer> GetMyCustomers(ArrayList<MCustomer> list) {
		ArrayList<MCustomer> result = new ArrayList<MCustomer>();
		if (list != null) {
			for (MCustomer cus : list) {
				if (cus != null && cus.state == 2 && cus.customerId != null && !cus.customerId.equals("0")
						&& !cus.customerId.equals("500000000")) {
					result.add(cus);
				}
			}
		}
		return result;
	}

	/**
	 * Fills the customer list from all customers or from the chosen recommendation group, sorted
	 * by pinYin for the letter sections, and titles it with its size, e.g. "我的客户(12)".
	 */
	private void ShowCustomers() {
		ArrayList<MCustomer> source = allCustomers;
		String title = "我的客户";
		if (NO_RECOMMAND_GROUP.equals(filterName)) {
			source = noRecommandCustomers;
			title = filterName;
		} else if (RECOMMAND_GROUP.equals(filterName)) {
			source = recommandCustomers;
			title = filterName;
		}
		customerList.clear();
		customerList.addAll(source);
		Collections.sort(customerList, new Comparator<MCustomer>() {
			@Override
			public int compare(MCustomer lhs, MCustomer rhs) {
				return GetSortKey(lhs).compareTo(GetSortKey(rhs));
			}
		});
		customerAdapter.notifyDataSetChanged();
		homeUI.tvCustomerTitle.setText(title + "(" + customerList.size() + ")");
	}

	/**
	 * An empty pinYin sorts first, into the '#' section.
	 */
	private static String GetSortKey(MCustomer cus) {
		return cus.pinYin == null ? "" : cus.pinYin.toUpperCase();
	}

	/**
	 * The group page: the two recommendation groups first, then the user's own groups.
	 */
	private void LoadGroups() {
		BusinessHelper.getInstance().GetUserGroupList(activity, UUID.randomUUID().toString(), new CallBackFunction() {
			@Override
			public void OnBusinessReturn(Object result) {
				final ArrayList<CustomerGroup> groups = (ArrayList<CustomerGroup>) result;
				BusinessHelper.getInstance().GetNORecommandCustomer(activity, UUID.randomUUID().toString(),
						new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object result) {
								noRecommandCustomers = GetMyCustomers((ArrayList<MCustomer>) result);
								BusinessHelper.getInstance().GetRecommandCustomer(activity, UUID.randomUUID().toString(),
										new CallBackFunction() {
											@Override
											public void OnBusinessReturn(Object result) {
												recommandCustomers = GetMyCustomers((ArrayList<MCustomer>) result);
												ShowGroups(groups);
												if (filterName != null) {
													ShowCustomers();
												}
											}
										});
							}
						});
			}
		});
	}

	private void ShowGroups(ArrayList<CustomerGroup> groups) {
		groupList.clear();
		groupList.add(NewRecommandGroup(NO_RECOMMAND_GROUP, "待荐", noRecommandCustomers.size()));
		groupList.add(NewRecommandGroup(RECOMMAND_GROUP, "已荐", recommandCustomers.size()));
		if (groups != null) {
			for (CustomerGroup group : groups) {
				// A user group shows its first character; an empty one shows "无" on the no-data
				// background.
				group.BgDrawable = null;
				if (group.CustomerCount == 0) {
					group.TypeString = "无";
				} else {
					group.TypeString = group.GroupName.substring(0, 1);
					group.intDrawable = group.getTypeDrawable() != 0 ? group.getTypeDrawable() : R.drawable.linearlayout;
				}
				groupList.add(group);
			}
		}
		groupAdapter.notifyDataSetChanged();
	}

	/**
	 * A group row for a recommendation list. It has no GroupId, which marks it on tap, and counts
	 * as a system group for the row style.
	 */
	private CustomerGroup NewRecommandGroup(String name, String type, int count) {
		CustomerGroup group = new CustomerGroup();
		group.GroupName = name;
		group.IsSystemGroup = true;
		group.CustomerCount = count;
		group.TypeString = type;
		group.intDrawable = R.drawable.linearlayout_recommand;
		return group;
	}

	/**
	 * While a search text is entered, the matching customers replace the tab's page. A reply for
	 * an older text is dropped.
	 */
	private void SearchCustomer(final String key) {
		SelectTab(currIndex);
		if (key.isEmpty()) {
			return;
		}
		BusinessHelper.getInstance().SearchCustomerMessageFormKey(activity, UUID.randomUUID().toString(), key,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object result) {
						if (!key.equals(homeUI.etSearch.getText().toString().trim())) {
							return;
						}
						searchList.clear();
						searchList.addAll(GetMyCustomers((ArrayList<MCustomer>) result));
						searchAdapter.notifyDataSetChanged();
					}
				});
	}

	public class HomeUI {
		public TextView tvChatTab;
		public TextView tvCustomerTab;
		public ImageView ivChatRed;
		public ImageView ivCustomerRed;
		public ImageView ivNewCustomerRed;
		public EditText etSearch;
		public ListView lvSearch;
		public ListView lvChat;
		public View customerPage;
		public TextView tvCustomerTitle;
		public TextView tvGroupTitle;
		public ListView lvCustomer;
		public View groupPage;
		public ListView lvGroup;
	}
}
