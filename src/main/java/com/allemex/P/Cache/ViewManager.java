package com.allemex.P.Cache;

import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.activity.customer.NewCustomerActivity;
import com.allemex.P.activity.webhome.WebHomePageFragment;
import com.allemex.P.chat.UI.ChatActivity;

/**
 * Registry of the screens that background work refreshes. Each screen sets its own field when it
 * is shown; only the chat clears its field (in finish), the others keep their last instance.
 */
public class ViewManager {
	private static ViewManager viewManager = new ViewManager();

	public static synchronized ViewManager getInstance() {
		return viewManager;
	}

	/** The open chat, refreshed when a sent message is confirmed. */
	public volatile ChatActivity chatActivity;

	/** The customer home tab, whose chat red dot is refreshed on new messages. */
	public volatile CustomerHomeFragment customerHomeFragment;

	/** The web home page, whose red dots are refreshed on new messages and customers. */
	public volatile WebHomePageFragment webHomePageFragment;

	/** The new-customer list, reloaded when a customer arrives or changes. */
	public volatile NewCustomerActivity newCustomerActivity;
}
