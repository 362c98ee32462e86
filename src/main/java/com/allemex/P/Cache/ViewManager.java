package com.allemex.P.Cache;

import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.activity.customer.NewCustomerActivity;
import com.allemex.P.activity.webhome.WebHomePageFragment;
import com.allemex.P.chat.UI.ChatActivity;

/**
 * Registry of the screens that are alive now, so background work can refresh them. Each screen
 * sets its own field when it is shown; a null field means the screen is not open.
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
