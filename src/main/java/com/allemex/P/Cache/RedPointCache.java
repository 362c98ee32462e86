package com.allemex.P.Cache;

import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unread "red dot" marks of the logged-in user: unread chat message ids per sender, and new
 * customers not yet opened. Stored as one JSON record under the user's uid, like CustomerCache,
 * so the dots survive a restart.
 */
public class RedPointCache {
	private static RedPointCache redPointCache = new RedPointCache();

	public static synchronized RedPointCache getInstance() {
		return redPointCache;
	}

	private static final String FILE_NAME = "RedPoint";

	/** sender id -> ids of the unread messages from that sender */
	private Map<String, LinkedHashSet<String>> chatMessages = new HashMap<String, LinkedHashSet<String>>();
	/** ids of new customers whose details were not opened yet */
	private LinkedHashSet<String> newCustomers = new LinkedHashSet<String>();

	/**
	 * Replaces the marks in memory with the ones stored for the current user. Without a user only
	 * the memory is cleared.
	 */
	public synchronized void InitData() {
		ClearMapData();
		String uid = getUid();
		if (uid == null) {
			return;
		}
		String data = FinancialDatabaseManager.getInstance().LoadUserData(FILE_NAME, uid);
		if (data == null || data.isEmpty()) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			JSONObject chat = json.optJSONObject("chat");
			if (chat != null) {
				Iterator<String> senders = chat.keys();
				while (senders.hasNext()) {
					String senderId = senders.next();
					JSONArray ids = chat.getJSONArray(senderId);
					LinkedHashSet<String> set = new LinkedHashSet<String>();
					for (int i = 0; i < ids.length(); i++) {
						set.add(ids.getString(i));
					}
					if (!set.isEmpty()) {
						chatMessages.put(senderId, set);
					}
				}
			}
			JSONArray customers = json.optJSONArray("customer");
			if (customers != null) {
				for (int i = 0; i < customers.length(); i++) {
					newCustomers.add(customers.getString(i));
				}
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	/**
	 * Clears memory only; the stored marks are untouched.
	 */
	public synchronized void ClearMapData() {
		chatMessages.clear();
		newCustomers.clear();
	}

	public synchronized void AddChatMessage(String messageId, String senderId) {
		if (senderId == null || messageId == null) {
			return;
		}
		LinkedHashSet<String> set = chatMessages.get(senderId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			chatMessages.put(senderId, set);
		}
		if (set.add(messageId)) {
			save();
		}
	}

	public synchronized void AddNewCustomer(String customerId) {
		if (customerId != null && newCustomers.add(customerId)) {
			save();
		}
	}

	/**
	 * The customer was opened, so its new-customer dot goes.
	 */
	public synchronized void ReadCustomerInterest(String customerId) {
		if (newCustomers.remove(customerId)) {
			save();
		}
	}

	/**
	 * The chat with the customer was read, so all its unread messages go.
	 */
	public synchronized void ReadChatMessageInterest(String customerId) {
		if (chatMessages.remove(customerId) != null) {
			save();
		}
	}

	public synchronized boolean IsRedPointCustomer(String customerId) {
		return newCustomers.contains(customerId);
	}

	public synchronized boolean IsRedPointChatMessage(String customerId) {
		return chatMessages.containsKey(customerId);
	}

	/**
	 * Ids of the senders with unread chat messages. MainLeftMenuActivity needs exactly an ArrayList.
	 */
	public synchronized ArrayList<String> getChatInterestRedPointList() {
		return new ArrayList<String>(chatMessages.keySet());
	}

	public synchronized ArrayList<String> getCustomerRedPointCustomerIdList() {
		return new ArrayList<String>(newCustomers);
	}

	// writes the current marks for the logged-in user; without a user they stay in memory only
	private void save() {
		String uid = getUid();
		if (uid == null) {
			return;
		}
		try {
			JSONObject chat = new JSONObject();
			for (Map.Entry<String, LinkedHashSet<String>> entry : chatMessages.entrySet()) {
				chat.put(entry.getKey(), new JSONArray(entry.getValue()));
			}
			JSONObject json = new JSONObject();
			json.put("chat", chat);
			json.put("customer", new JSONArray(newCustomers));
			FinancialDatabaseManager.getInstance().SaveData(json.toString(), FILE_NAME, uid, true);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	private String getUid() {
		MUser user = LoginUserCache.getInstance().userInfo;
		return (user == null || user.uid == null || user.uid.isEmpty()) ? null : user.uid;
	}
}
