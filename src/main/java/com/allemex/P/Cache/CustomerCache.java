/*
 * Holds the logged-in user's customers, customer groups, group memberships, product
 * recommendations and SMS-sent phone numbers in memory, behind one shared instance. Each
 * collection is stored through FinancialDatabaseManager as one string under a data name
 * ("Customer", "Group", "CustomerGroup", "Recommand", "SendSms") and the user's uid. InitData
 * fills the maps from storage and needs LoginUserCache to hold a user first. After that, each
 * mutating method rewrites the whole stored string for the collections it touched. Group customer
 * counts are copies of membership list sizes, so any method that edits a list also resets the
 * matching count.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.CustomerGroup;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCache {

	/**
	 * Created when the class loads; getInstance hands out this one object, so every caller shares
	 * the same maps.
	 */
	private static CustomerCache cusCache = new CustomerCache();
	/**
	 * Keyed by customerId. It also holds the service entry with id "0", which InitData and
	 * GetCustomerById create.
	 */
	public Map<String, MCustomer> Customers = new HashMap<String, MCustomer>();
	/**
	 * Keyed by GroupId. Ids "-1" to "-5" are the system groups built by InitSystemGroup; any other
	 * id is a user group added through SaveGroup.
	 */
	public Map<String, CustomerGroup> Groups = new HashMap<String, CustomerGroup>();
	/**
	 * Maps a group id to its ordered member customer ids. Each group's CustomerCount in Groups is
	 * kept equal to the size of this list.
	 */
	public Map<String, ArrayList<String>> CustomerGroups = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps a customer id to "productId#type" strings. SaveRecommandCustomer appends without
	 * checking, so a list can hold the same entry more than once.
	 */
	public Map<String, ArrayList<String>> RecommandPdtCus = new HashMap<String, ArrayList<String>>();
	/**
	 * Kept free of duplicates by SavePhoneToSendSMS and stored as one "#"-joined string.
	 */
	public ArrayList<String> cusSendSMSPhones = new ArrayList<String>();

	/**
	 * Each lock guards the map of the same name. They are ReentrantLocks, so the catch blocks can
	 * cast them and ask isHeldByCurrentThread.
	 */
	private Lock customerLock = new ReentrantLock();
	private Lock groupLock = new ReentrantLock();
	private Lock customerGroupLock = new ReentrantLock();
	private Lock recommandLock = new ReentrantLock();

	public static synchronized CustomerCache getInstance() {
		return cusCache;
	}
	/**
	 * Empties memory only; the stored strings are untouched, so a later InitData reloads them. The
	 * system groups stay gone until InitSystemGroup runs again.
	 */
	public void ClearMapData(){
		Customers.clear();
		Groups.clear();
		CustomerGroups.clear();
		RecommandPdtCus.clear();
		cusSendSMSPhones.clear();
	}

	/**
	 * The steps run in a set order. System groups come first so stored groups with the same ids
	 * replace them. Groups are loaded before memberships because a membership list whose group id
	 * is not in Groups is dropped. Counts are recomputed once both are loaded. Nothing is cleared
	 * first, so loaded entries are added to what memory already holds.
	 */
	public void InitData() {

		InitSystemGroup();

		// 加载手机联系人索引
		String smsJson = FinancialDatabaseManager.getInstance().LoadUserData("SendSms", getUserInfo().uid);
		if (smsJson != null) {
			// The stored form is "a#b#". String.split drops the trailing empty piece, so
			// "123#456#" gives ["123", "456"].
			String[] array = smsJson.split("#");
			for (String cid : array) {
				cusSendSMSPhones.add(cid);
			}
		}

		// 加载推荐联系人索引
		String recommandJson = FinancialDatabaseManager.getInstance().LoadUserData("Recommand", getUserInfo().uid);
		if (recommandJson != null) {
			try {
				// Expected shape: [{"customerId": id, "data": ["productId#type", ...]}, ...].
				JSONArray array = new JSONArray(recommandJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					String cid = json.getString("customerId");
					JSONArray jsonArray = json.getJSONArray("data");
					ArrayList<String> reArray = new ArrayList<String>();
					for (int j = 0; j < jsonArray.length(); j++) {
						String data = jsonArray.getString(j);
						reArray.add(data);
					}
					RecommandPdtCus.put(cid, reArray);
				}
			} catch (JSONException e) {
				// A malformed entry ends this block. Entries put before it stay in
				// RecommandPdtCus.
				FoundationalTools.markException(e);
			}
		}

		// 加载客户
		String cusJson = FinancialDatabaseManager.getInstance().LoadUserData("Customer", getUserInfo().uid);
		if (cusJson != null) {
			try {
				JSONArray array = new JSONArray(cusJson);
				LoadArrayToCustomerCache(array);
			} catch (JSONException e) {
				FoundationalTools.markException(e);
			}
		}

		// 加载群组
		String groupJson = FinancialDatabaseManager.getInstance().LoadUserData("Group", getUserInfo().uid);
		if (groupJson != null) {
			try {
				JSONArray array = new JSONArray(groupJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					CustomerGroup group = new CustomerGroup();
					group.InitData(json);
					// Stored system groups get their flag back, and their CreateDate is reset to
					// now.
					if (GetSystemGroupId().contains(group.GroupId)) {
						group.IsSystemGroup = true;
						group.CreateDate = new Date();
					}
					// CustomerGroups is only loaded further down, so here it holds only what was
					// already in memory. The loop after the membership block sets the counts
					// again.
					ArrayList<String> arrayList = CustomerGroups.get(group.GroupId);
					if (arrayList != null) {
						group.CustomerCount = arrayList.size();
					}
					// Replaces a same-id group made by InitSystemGroup with the stored one.
					Groups.remove(group.GroupId);
					Groups.put(group.GroupId, group);
				}
			} catch (JSONException e) {
				FoundationalTools.markException(e);
			}
		}

		// 加载群组客户信息
		String cgJson = FinancialDatabaseManager.getInstance().LoadUserData("CustomerGroup", getUserInfo().uid);
		if (cgJson != null) {
			try {
				JSONArray array = new JSONArray(cgJson);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					String gid = json.getString("groupId");
					String data = json.getString("data");
					ArrayList<String> reArray = new ArrayList<String>();
					// The stored form is "a;b;", which splits to ["a", "b"]. Empty pieces, such as
					// those from ";;", are skipped.
					String[] parts = data.split(";");
					for (String str : parts) {
						if (str != null && str.length() > 0) {
							reArray.add(str);
						}
					}
					// Membership is kept only for groups that are already in Groups.
					if (Groups.get(gid) != null) {
						CustomerGroups.put(gid, reArray);
					}
				}
			} catch (JSONException e) {
				FoundationalTools.markException(e);
			}
		}

		// 初始化群组数量
		Iterator<String> iter = Groups.keySet().iterator();
		// A group with no membership list keeps the count it already had, whether from its stored
		// JSON or from creation.
		while (iter.hasNext()) {
			String key = iter.next();
			CustomerGroup cus = Groups.get(key);
			ArrayList<String> arrayList = CustomerGroups.get(cus.GroupId);
			if (arrayList != null) {
				cus.CustomerCount = arrayList.size();
			}
		}

		// 联盟客服-小盟
		MCustomer cus = new MCustomer();
		cus.nickName = "联盟客服[小盟]";
		cus.remarkName = "联盟客服[小盟]";
		cus.customerId = "0";
		cus.state =0;
		SaveCustomer(cus);
	}

	/**
	 * Returns the cached object itself, so the fallback-name fix on a placeholder nickName changes
	 * the cached customer. A missing id gives null, except "0", which is recreated and saved. With
	 * a null id, Customers.get returns null, and then customerId.equals throws; the exception is
	 * caught and null is returned.
	 */
	public MCustomer GetCustomerById(String customerId) {
		MCustomer customerInfo = new MCustomer();
		try {
			customerLock.lock();
			customerInfo = Customers.get(customerId);
			customerLock.unlock();
			if (customerInfo != null) {
				if (customerInfo.nickName == null || customerInfo.nickName.equals("(null)")
						|| customerInfo.nickName.equals("null") || customerInfo.nickName.equals("(NULL)")
						|| customerInfo.nickName.equals("NULL")) {
					customerInfo.nickName = "某客户";
				}
			} else {
				if (customerId.equals("0")) {
					// 联盟客服-小盟
					MCustomer cus = new MCustomer();
					cus.nickName = "联盟客服[小盟]";
					cus.remarkName = "联盟客服[小盟]";
					cus.customerId = "0";
					cus.state = 0;
					SaveCustomer(cus);
					customerInfo = cus;
				}
			}
		} catch (Exception e) {
			// The exception may come after the unlock, so the lock is released only if this thread
			// still holds it.
			if (((ReentrantLock) customerLock).isHeldByCurrentThread())
				customerLock.unlock();
		}
		return customerInfo;
	}

	/**
	 * Gives the id "0" entry, creating and saving it if it is missing.
	 */
	public MCustomer GetCustomerService(){
		return GetCustomerById("0");
	}

	/**
	 * Keeps customers in state 2 or 3, leaves out ids "0" and "500000000", and sorts with
	 * MCustomer's "desc" comparator.
	 */
	public ArrayList<MCustomer> GetNewCustomer() {
		ArrayList<MCustomer> array = new ArrayList<MCustomer>();
		for (MCustomer cus : Customers.values()) {
			if (cus != null && cus.customerId != null && !cus.customerId.equals("0")
					&& !cus.customerId.equals("500000000") && (cus.state == 3 || cus.state == 2)) {
				array.add(cus);
			}
		}
		Collections.sort(array, MCustomer.GetComparator("desc"));
		return array;
	}

	/**
	 * Adds a phone only once. Each new phone rewrites the whole stored SendSms string.
	 */
	public void SavePhoneToSendSMS(String phone) {
		if (!cusSendSMSPhones.contains(phone)) {
			cusSendSMSPhones.add(phone);
			SaveSendSMS();
		}
	}

	public boolean GetPhoneIsSend(String phone) {
		return cusSendSMSPhones.contains(phone);
	}

	/**
	 * Covers every cached customer, including the id "0" entry. A customer with no phone adds
	 * null, and shared numbers repeat.
	 */
	public ArrayList<String> GetCustomerPhones(){
		ArrayList<String> array = new ArrayList<String>();
		for(MCustomer cus : Customers.values()){
			array.add(cus.phoneNo);
		}
		return array;
	}

	/**
	 * Matches are case-sensitive substrings of nickName, remarkName or pinYin; a null field (an
	 * empty remark name is set to null by GetCustomerList) does not match.
	 */
	public ArrayList<MCustomer> SearchCustomerMessageFormKey(String searchkey) {
		ArrayList<MCustomer> array = new ArrayList<MCustomer>();
		for (MCustomer friend : Customers.values()) {
			if ((friend.nickName != null && friend.nickName.contains(searchkey))
					|| (friend.remarkName != null && friend.remarkName.contains(searchkey))
					|| (friend.pinYin != null && friend.pinYin.contains(searchkey))) {
				array.add(friend);
			}
		}
		return array;
	}

	/**
	 * Builds a new list on each call. Its ids match the -1 to -5 loop in InitSystemGroup.
	 */
	private ArrayList<String> GetSystemGroupId() {
		ArrayList<String> systemGroups = new ArrayList<String>();
		systemGroups.add("-1");
		systemGroups.add("-2");
		systemGroups.add("-3");
		systemGroups.add("-4");
		systemGroups.add("-5");
		return systemGroups;
	}

	/**
	 * Returns only non-system groups, in HashMap order without sorting.
	 */
	public ArrayList<CustomerGroup> GetUserGroupList() {
		ArrayList<CustomerGroup> array = new ArrayList<CustomerGroup>();
		try {
			groupLock.lock();
			Iterator<String> iter = Groups.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				CustomerGroup cus = Groups.get(key);
				if (!GetSystemGroupId().contains(cus.GroupId)) {
					array.add(cus);
				}
			}
			groupLock.unlock();
			return array;
		} catch (Exception e) {
			groupLock.unlock();
		}
		return array;
	}

	/**
	 * Puts system groups that have members first, then all user groups, newest first. For example,
	 * "-2" with count 0 is left out, "-2" with count 3 goes to groupList, and user group "17" with
	 * count 0 goes to array. Sorting happens after the unlock, on the local list.
	 */
	public ArrayList<CustomerGroup> GetGroupList() {
		ArrayList<CustomerGroup> result = new ArrayList<CustomerGroup>();
		try {
			groupLock.lock();
			Iterator<String> iter = Groups.keySet().iterator();
			ArrayList<CustomerGroup> array = new ArrayList<CustomerGroup>();
			ArrayList<CustomerGroup> groupList = new ArrayList<CustomerGroup>();
			while (iter.hasNext()) {
				String key = iter.next();
				CustomerGroup cus = Groups.get(key);
				if (!GetSystemGroupId().contains(cus.GroupId) || cus.CustomerCount != 0) {
					if (GetSystemGroupId().contains(cus.GroupId)) {
						groupList.add(cus);
					} else {
						array.add(cus);
					}
				}
			}
			groupLock.unlock();
			Collections.sort(array, GetComparator("desc"));
			result.addAll(groupList);
			result.addAll(array);
			return result;
		} catch (Exception e) {
			if (((ReentrantLock) groupLock).isHeldByCurrentThread())
				groupLock.unlock();
		}
		return result;

	}

	/**
	 * Any direction containing "asc" sorts by CreateDate ascending, and anything else sorts
	 * descending. A null date sorts before a set one, and two nulls compare equal.
	 */
	public Comparator<CustomerGroup> GetComparator(final String sortDirection) {
		return new Comparator<CustomerGroup>() {
			@Override
			public int compare(CustomerGroup s1, CustomerGroup s2) {
				int result = -1;
				if (s2.CreateDate != null && s1.CreateDate != null) {
					if (sortDirection.contains("asc")) {
						if (s1.CreateDate.getTime() > s2.CreateDate.getTime()) {
							result = 1;
						} else if (s1.CreateDate.getTime() == s2.CreateDate.getTime()) {
							result = 0;
						} else {
							result = -1;
						}
					} else {
						// In the descending branch, with s1 at 200 ms and s2 at 100 ms, the result
						// is -1, so the newer s1 sorts first.
						if (s2.CreateDate.getTime() > s1.CreateDate.getTime()) {
							result = 1;
						} else if (s1.CreateDate.getTime() == s2.CreateDate.getTime()) {
							result = 0;
						} else {
							result = -1;
						}
					}
				} else if (s1.CreateDate != null) {
					result = 1;
				} else if (s2.CreateDate == null) {
					result = 0;
				}
				return result;
			}
		};
	}

	/**
	 * Turns a null, empty or "--" remarkName into null on every cached customer, including those
	 * not returned. Returns customers in state 2 or 3 other than ids "0" and "500000000".
	 */
	public ArrayList<MCustomer> GetCustomerList() {
		ArrayList<MCustomer> array = new ArrayList<MCustomer>();
		for (MCustomer cus : Customers.values()) {
			cus.remarkName = (cus.remarkName == null || cus.remarkName.isEmpty() || cus.remarkName.equals("--")) ? null
					: cus.remarkName;
			if ((cus.state == 2 || cus.state == 3) && !cus.customerId.equals("0") && !cus.customerId.equals("500000000")) {
				array.add(cus);
			}
		}
		return array;
	}

	/**
	 * Goes through all customers without stopping, so when several match, the last one in HashMap
	 * order is returned. A null phone gives null.
	 */
	public MCustomer IsCustomerExist(String phone) {
		MCustomer mCustomer = null;
		for (MCustomer cus : Customers.values()) {
			if ((phone != null && cus.phoneNo != null) && cus.state == 2 && cus.phoneNo.equals(phone)) {
				mCustomer = cus;
			}
		}
		return mCustomer;
	}

	/**
	 * Returns false only for a null customer. A customer in state 2 is also moved into the system
	 * group for its risk type, and that step saves both groups and memberships. The full customer
	 * list is then rewritten.
	 */
	public boolean SaveCustomer(MCustomer cus) {
		boolean isok = true;
		if (cus == null) {
			isok = false;
		} else {
			try {
				customerLock.lock();
				Customers.remove(cus.customerId);
				Customers.put(cus.customerId, cus);
				customerLock.unlock();
				if (cus.state == 2) {
					UpdateCustomerIntoSystemGroup(cus.customerId, cus.getRiskTestType());
				}
				SaveCustomer();
			} catch (Exception e) {
				customerLock.unlock();
			}
		}
		return isok;
	}

	/**
	 * Keeps the cached state, so a caller cannot change state through this method. An unknown id
	 * is ignored, and true is still returned.
	 */
	public boolean UpdateCustomer(MCustomer cus) {
		boolean isok = true;
		MCustomer customer = Customers.get(cus.customerId);
		if (customer != null) {
			cus.state = customer.state;
			SaveCustomer(cus);
		}
		return isok;
	}

	/**
	 * Runs InitData first, which reloads stored data on top of memory. Each server customer is
	 * then stored as state 2 with the current time and placed in a system group. An entry that
	 * fails to parse is skipped. Customers are saved once, at the end.
	 */
	public void addServiceCustomer(JSONArray array) {
		InitData();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				MCustomer customer = MCustomer.getModelFromServerModel(json);
				customer.state = 2;
				customer.stateDate = System.currentTimeMillis();

				Customers.remove(customer.customerId);
				Customers.put(customer.customerId, customer);
				UpdateCustomerIntoSystemGroup(customer.customerId, customer.getRiskTestType());
			} catch (Exception e) {
				continue;
			}
		}
		SaveCustomer();
	}

	/**
	 * Removes the customer, saves, then takes the id out of every membership list. Recommendations
	 * for the id stay. The result does not tell whether anything was removed.
	 */
	public boolean DeleteCustomer(String customerId) {
		try {
			MCustomer cus = Customers.get(customerId);
			if (cus != null) {
				customerLock.lock();
				Customers.remove(cus.customerId);
				customerLock.unlock();
				SaveCustomer();
				RemoveCustomerGroupByCustomerId(customerId);
			}
		} catch (Exception e) {
			customerLock.unlock();
		}
		return true;
	}

	/**
	 * Creates a group only when the id is new, and persists only in that case. An existing group
	 * keeps its name; UpdateGroup renames.
	 */
	public boolean SaveGroup(String groupName, String groupid) {
		try {
			groupLock.lock();
			CustomerGroup group = Groups.get(groupid);
			if (group == null) {
				CustomerGroup cg = new CustomerGroup();
				cg.GroupId = groupid;
				cg.GroupName = groupName;
				cg.IsSystemGroup = false;
				cg.CreateDate = new Date();
				Groups.put(groupid, cg);
				SaveGroup();
			}
			groupLock.unlock();
		} catch (Exception e) {
			groupLock.unlock();
		}
		return true;
	}

	/**
	 * Reads without the lock and returns null for an unknown id.
	 */
	public CustomerGroup GetGroupByGroupId(String groupId) {
		CustomerGroup g = Groups.get(groupId);
		return g;
	}

	public boolean UpdateGroup(String groupName, String groupId) {
		try {
			groupLock.lock();
			CustomerGroup group = Groups.get(groupId);
			if (group != null) {
				group.GroupName = groupName;
				SaveGroup();
			}
			groupLock.unlock();
		} catch (Exception e) {
			groupLock.unlock();
		}
		return true;
	}

	/**
	 * Tests membership. It is false when the group has no list.
	 */
	public boolean GetGroupByCustomerId(String customerId, String groupId) {
		ArrayList<String> array = CustomerGroups.get(groupId);
		boolean r = (array != null && array.contains(customerId));
		return r;
	}

	/**
	 * Removes the group and its list but writes only the Group data. The stored CustomerGroup
	 * string keeps the old list until another method rewrites it, and InitData drops lists whose
	 * group is not in Groups.
	 */
	public boolean DeleteGroup(String groupId) {
		try {
			groupLock.lock();
			CustomerGroup group = Groups.get(groupId);
			if (group != null) {
				Groups.remove(groupId);
			}
			groupLock.unlock();
			customerGroupLock.lock();
			if (CustomerGroups.get(groupId) != null) {
				CustomerGroups.remove(groupId);
			}
			customerGroupLock.unlock();
		} catch (Exception e) {
			groupLock.unlock();
			customerGroupLock.unlock();
		}
		SaveGroup();
		return true;
	}

	/**
	 * Replaces the group's members with cusArray, copying them into the existing list. The count
	 * is written onto the group, so groupId is expected to be in Groups.
	 */
	public boolean SaveCustomerArrayFromGroupId(ArrayList<String> cusArray, String groupId) {
		try {
			customerGroupLock.lock();
			if (!CustomerGroups.containsKey(groupId)) {
				CustomerGroups.put(groupId, new ArrayList<String>());
			}
			CustomerGroups.get(groupId).clear();
			CustomerGroups.get(groupId).addAll(cusArray);
			ArrayList<String> array = CustomerGroups.get(groupId);
			if (array != null) {
				Groups.get(groupId).CustomerCount = array.size();
			}
			customerGroupLock.unlock();
		} catch (Exception e) {
			customerGroupLock.unlock();
		}
		SaveCustomerGroup();
		SaveGroup();
		return true;
	}

	/**
	 * Remove-then-add keeps a single copy of each id and moves it to the end. For example, [a, b]
	 * plus [b, c] gives [a] → [a, b] → [a, b, c].
	 */
	public boolean SaveCustomerArrayToGroupArray(String[] customerIds, String[] groupIds) {
		for (String groupId : groupIds) {
			if (!CustomerGroups.containsKey(groupId)) {
				CustomerGroups.put(groupId, new ArrayList<String>());
			}
			for (String cid : customerIds) {
				CustomerGroups.get(groupId).remove(cid);
				CustomerGroups.get(groupId).add(cid);
			}
			ArrayList<String> array = CustomerGroups.get(groupId);
			if (array != null) {
				Groups.get(groupId).CustomerCount = array.size();
			}
		}
		SaveGroup();
		SaveCustomerGroup();
		return true;
	}

	/**
	 * Takes one customer out of one group and resets that group's count from the list.
	 */
	public boolean RemoveCustomerGroup(String customerId, String groupId) {
		try {
			customerGroupLock.lock();
			CustomerGroups.get(groupId).remove(customerId);
			customerGroupLock.unlock();

			ArrayList<String> array = CustomerGroups.get(groupId);
			if (array != null) {
				Groups.get(groupId).CustomerCount = array.size();
			} else {
				Groups.get(groupId).CustomerCount = 0;
			}
		} catch (Exception e) {
			customerGroupLock.unlock();
		}
		SaveGroup();
		SaveCustomerGroup();
		return true;
	}

	/**
	 * Drops both the group and its list, and unlike DeleteGroup it rewrites both stored strings.
	 */
	public boolean RemoveCustomerGroup(String groupId) {
		try {
			customerGroupLock.lock();
			CustomerGroups.remove(groupId);
			Groups.remove(groupId);
			customerGroupLock.unlock();
		} catch (Exception e) {
			customerGroupLock.unlock();
		}
		SaveGroup();
		SaveCustomerGroup();
		return true;
	}

	/**
	 * Appends one "productId#type" entry per customer-product pair. For example, customer c1 with
	 * products [p1, p2] and type "1" gets ["p1#1", "p2#1"]. Repeating a call adds the entries
	 * again.
	 */
	public boolean SaveRecommandCustomer(String[] customerIds, String[] productIds, String pdtType) {
		try {
			recommandLock.lock();
			for (String cusId : customerIds) {
				for (String pdtId : productIds) {
					String newString = pdtId + "#" + pdtType;
					if (RecommandPdtCus.get(cusId) == null) {
						RecommandPdtCus.put(cusId, new ArrayList<String>());
					}
					RecommandPdtCus.get(cusId).add(newString);
				}
			}
			recommandLock.unlock();
		} catch (Exception e) {
			recommandLock.unlock();
		}
		SaveRecommandPdt();
		return true;
	}

	/**
	 * Counts customers whose list holds the key. A customer with duplicate entries is counted
	 * once.
	 */
	public int GetRecommandCustomerNo(String pdtId, String pdtType) {
		String json = pdtId + "#" + pdtType;
		ArrayList<String> array = new ArrayList<>();
		Iterator<String> iter = RecommandPdtCus.keySet().iterator();
		while (iter.hasNext()) {
			String cusId = iter.next();
			ArrayList<String> arrayList = RecommandPdtCus.get(cusId);
			if (arrayList.contains(json)) {
				array.add(cusId);
			}
		}
		return array.size();
	}

	/**
	 * Resolves ids through GetCustomerById, so an id not in Customers adds null, and "0" is
	 * recreated.
	 */
	public ArrayList<MCustomer> GetRecommandCustomerById(String productId, String type) {
		String json = productId + "#" + type;
		ArrayList<MCustomer> array = new ArrayList<>();
		Iterator<String> iter = RecommandPdtCus.keySet().iterator();
		while (iter.hasNext()) {
			String cusId = iter.next();
			ArrayList<String> arrayList = RecommandPdtCus.get(cusId);
			if (arrayList.contains(json)) {
				array.add(GetCustomerById(cusId));
			}
		}
		return array;
	}

	/**
	 * Counts distinct entries; ["p1#1", "p1#1", "p2#2"] gives 2. Despite the variable name, the
	 * loop goes over recommendation entries.
	 */
	public int GetRecommandProductNo(String customerId) {
		ArrayList<String> newArray = new ArrayList<String>();
		ArrayList<String> array = RecommandPdtCus.get(customerId);
		if (array != null) {
			for (String cusId : array) {
				if (!newArray.contains(cusId)) {
					newArray.add(cusId);
				}
			}
		}
		return newArray.size();
	}

	// 得到同一个客户推荐的所有产品
	public ArrayList<Object> GetRecommandProductByCusId(String customerId) {
		// Returns two lists: index 0 holds products for entries of type "1", and index 1 holds
		// funds for every other type.
		ArrayList<Object> result = new ArrayList<>();
		try {
			ArrayList<MProduct> productArray = new ArrayList<MProduct>();
			ArrayList<MFund> fundArray = new ArrayList<>();
			recommandLock.lock();
			ArrayList<String> array = RecommandPdtCus.get(customerId);
			recommandLock.unlock();
			if (array != null) {
				for (String s : array) {
					String[] arr = s.split("#");
					if (arr[1].equals("1")) {
						MProduct pdt = ProductCache.getInstance().GetProduct(arr[0]);
						productArray.add(pdt);
					} else {
						MFund fund = FundCache.getInstance().getFund(arr[0]);
						fundArray.add(fund);
					}
				}
			}
			result.add(productArray);
			result.add(fundArray);
		} catch (Exception e) {
			recommandLock.unlock();
		}
		return result;
	}

	/**
	 * Lists each customer that has a recommendation key. Keys not found in Customers add null.
	 */
	public ArrayList<MCustomer> GetRecommandCustomer() {
		ArrayList<MCustomer> array = new ArrayList<MCustomer>();
		Iterator<String> iter = RecommandPdtCus.keySet().iterator();
		while (iter.hasNext()) {
			String cusId = iter.next();
			MCustomer cus = Customers.get(cusId);
			array.add(cus);
		}
		return array;
	}


	/**
	 * Lists customers with no recommendation key, including the id "0" entry.
	 */
	public ArrayList<MCustomer> GetNORecommandCustomer() {
		ArrayList<MCustomer> array = new ArrayList<MCustomer>();
		Iterator<String> iter = Customers.keySet().iterator();
		while (iter.hasNext()) {
			String cusId = iter.next();
			if (!RecommandPdtCus.containsKey(cusId)) {
				array.add(Customers.get(cusId));
			}
		}
		return array;
	}

	/**
	 * Gives the ids of the user groups holding the customer. System ids, and ids no longer in
	 * Groups, are skipped.
	 */
	public ArrayList<String> GetGroupByCustomerId(String customerId) {
		ArrayList<String> array = new ArrayList<>();
		try {
			customerGroupLock.lock();
			Iterator<String> iter = CustomerGroups.keySet().iterator();
			while (iter.hasNext()) {
				String gid = iter.next();
				if (!GetSystemGroupId().contains(gid)) {
					ArrayList<String> customerArray = CustomerGroups.get(gid);
					if (customerArray.contains(customerId) && Groups.get(gid) != null) {
						array.add(gid);
					}
				}
			}
			customerGroupLock.unlock();
			return array;
		} catch (Exception e) {
			customerGroupLock.unlock();
		}
		return array;
	}

	/**
	 * Ids that GetCustomerById cannot resolve are skipped, except "0", which is recreated.
	 */
	public ArrayList<MCustomer> GetCustomerByGroupId(String groupId) {
		ArrayList<MCustomer> array = new ArrayList<>();
		ArrayList<String> customers = CustomerGroups.get(groupId);
		if (customers != null) {
			for (String cusId : customers) {
				MCustomer cus = GetCustomerById(cusId);
				if (cus != null) {
					array.add(cus);
				}
			}
		}
		return array;
	}

	/**
	 * Builds groups -1 to -5, naming each from CustomerGroup.GetTypeById plus a suffix. Any
	 * same-id entry is replaced with a count of 0. Nothing is persisted here.
	 */
	public void InitSystemGroup() {
		for (int i = -1; i >= -5; i--) {
			CustomerGroup group = new CustomerGroup();
			group.GroupId = String.valueOf(i);
			String type = CustomerGroup.GetTypeById(i);
			group.GroupName = type + "型客户";
			group.IsSystemGroup = true;
			group.CreateDate = new Date();
			Groups.put(group.GroupId, group);
		}
	}

	/**
	 * Moves the customer into the one system group for the type. It first removes the customer
	 * from every system group that has a list, then appends it to the target list, creating that
	 * list if needed. A null or empty type leaves memberships unchanged. The count is set only if
	 * the target group exists.
	 */
	public void UpdateCustomerIntoSystemGroup(String customerId, String type) {
		if (type == null || type.isEmpty()) {
			return;
		}
		String groupId = CustomerGroup.GetIdByType(type);
		Iterator<String> iter = CustomerGroups.keySet().iterator();
		while (iter.hasNext()) {
			String gid = iter.next();
			CustomerGroup group = Groups.get(gid);
			if (group != null && group.IsSystemGroup) {
				if (CustomerGroups.get(gid) != null) {
					CustomerGroups.get(gid).remove(customerId);
				}
				group.CustomerCount = CustomerGroups.get(gid).size();
			}
		}

		if (CustomerGroups.get(groupId) == null) {
			CustomerGroups.put(groupId, new ArrayList<String>());
		}
		CustomerGroups.get(groupId).remove(customerId);
		CustomerGroups.get(groupId).add(customerId);
		ArrayList<String> array = CustomerGroups.get(groupId);
		if (array != null) {
			CustomerGroup group = Groups.get(groupId);
			if (group != null) {
				Groups.get(groupId).CustomerCount = array.size();
			}
		}
		SaveCustomerGroup();
		SaveGroup();
	}

	/**
	 * Builds on GetCustomerList, so it also normalizes remark names. Matching is exact; a null
	 * riskType matches nothing.
	 */
	public ArrayList<MCustomer> GetRiskTypeCustomer(String riskType) {
		ArrayList<MCustomer> array = new ArrayList<>();
		ArrayList<MCustomer> customerlist = GetCustomerList();
		if (customerlist != null) {
			for (MCustomer mCustomer : customerlist) {
				String riskTestType = mCustomer.getRiskTestType();
				if (riskType != null && riskType.equals(riskTestType)) {
					array.add(mCustomer);
				}
			}
		}
		return array;
	}

	/**
	 * Removes the id from every list, system groups included, and updates their counts. Only
	 * CustomerGroup is rewritten, so the stored Group counts keep their old values.
	 */
	public void RemoveCustomerGroupByCustomerId(String customerId) {
		try {
			customerGroupLock.lock();
			Iterator<String> iter = CustomerGroups.keySet().iterator();
			while (iter.hasNext()) {
				String groupId = iter.next();
				CustomerGroups.get(groupId).remove(customerId);
				int count = 0;
				ArrayList<String> list = CustomerGroups.get(groupId);
				if (list != null) {
					count = list.size();
				}
				CustomerGroup group = Groups.get(groupId);
				if (group != null) {
					Groups.get(groupId).CustomerCount = count;
				}
			}
			customerGroupLock.unlock();
			SaveCustomerGroup();
		} catch (Exception e) {
			customerGroupLock.unlock();
		}
	}

	/**
	 * Adds or replaces customers by id without persisting. A failing entry stops the loop, but
	 * entries added before it stay. The unlock comes after the catch, so the lock is released
	 * either way.
	 */
	public void LoadArrayToCustomerCache(JSONArray array) {
		customerLock.lock();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				MCustomer cus = new MCustomer();
				cus.InitJson(json);
				Customers.put(cus.customerId, cus);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		customerLock.unlock();
	}

	/**
	 * Every load and save goes through this, so LoginUserCache must hold a user before any of them
	 * run.
	 */
	private MUser getUserInfo() {
		return LoginUserCache.getInstance().userInfo;
	}

	/**
	 * Serializes every cached customer, the id "0" entry included, into a single array.
	 */
	public void SaveCustomer() {
		JSONArray array = new JSONArray();
		for (MCustomer cus : Customers.values()) {
			JSONObject json = cus.getJson();
			array.put(json);
		}
		FinancialDatabaseManager.getInstance().SaveData(array.toString(), "Customer", getUserInfo().uid, true);
	}

	/**
	 * Stores each group's GetJson output, system groups included.
	 */
	private void SaveGroup() {
		JSONArray array = new JSONArray();
		Iterator<String> iter = Groups.keySet().iterator();
		while (iter.hasNext()) {
			String gid = iter.next();
			CustomerGroup group = Groups.get(gid);
			JSONObject json = group.GetJson();
			array.put(json);
		}
		FinancialDatabaseManager.getInstance().SaveData(array.toString(), "Group", getUserInfo().uid, true);
	}

	/**
	 * Stores [{"groupId": id, "data": "a;b;"}], the format InitData splits on ";".
	 */
	private void SaveCustomerGroup() {
		JSONArray array = new JSONArray();
		Iterator<String> iter = CustomerGroups.keySet().iterator();
		while (iter.hasNext()) {
			String gid = iter.next();
			ArrayList<String> group = CustomerGroups.get(gid);
			JSONObject json = new JSONObject();
			try {
				StringBuilder stringBuilder = new StringBuilder();
				for (String str : group) {
					stringBuilder.append(str).append(";");
				}
				json.put("groupId", gid);
				json.put("data", stringBuilder.toString());
			} catch (JSONException e) {
				FoundationalTools.markException(e);
			}
			array.put(json);
		}
		FinancialDatabaseManager.getInstance().SaveData(array.toString(), "CustomerGroup", getUserInfo().uid, true);
	}

	/**
	 * Stores [{"customerId": id, "data": [entries]}], keeping duplicate entries.
	 */
	private void SaveRecommandPdt() {
		JSONArray array = new JSONArray();
		Iterator<String> iter = RecommandPdtCus.keySet().iterator();
		while (iter.hasNext()) {
			String cid = iter.next();
			ArrayList<String> group = RecommandPdtCus.get(cid);
			JSONObject json = new JSONObject();
			try {
				json.put("customerId", cid);
				JSONArray dataArray = new JSONArray();
				for (String str : group) {
					dataArray.put(str);
				}
				json.put("data", dataArray);
			} catch (JSONException e) {
				FoundationalTools.markException(e);
			}
			array.put(json);
		}
		FinancialDatabaseManager.getInstance().SaveData(array.toString(), "Recommand", getUserInfo().uid, true);
	}

	/**
	 * Every phone, including the last, ends with "#", which InitData's split tolerates.
	 */
	private void SaveSendSMS() {
		StringBuilder str = new StringBuilder();
		for (String cid : cusSendSMSPhones) {
			str.append(cid).append("#");
		}
		FinancialDatabaseManager.getInstance().SaveData(str.toString(), "SendSms", getUserInfo().uid, true);
	}
}
