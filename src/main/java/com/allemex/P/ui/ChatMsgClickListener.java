package com.allemex.P.ui;

import android.view.View;

import org.jivesoftware.smack.RosterEntry;

/**
 * Callbacks for taps and long presses on chat message items. The clickType passed to
 * onChatMsgClick is one of the ChatMsgClickType values.
 */
public interface ChatMsgClickListener {

	/**
	 * 点击消息的回调
	 * 
	 * @param view
	 *            itemView
	 * @param clickType
	 *            {@link ChatMsgClickType}
	 * @param isLocalUser
	 *            用户发送的消息(true)还是接收到的消息(false)
	 */
	void onChatMsgClick(View view, ChatMsgEntity data, int clickType,
			boolean isLocalUser);

	/**
	 * 长按消息
	 * 
	 * @param view
	 *            被长按的消息view
	 * @param data
	 *            该消息的数据
	 * @param listViewPosition
	 *            被长按的消息所在的itemView position
	 * @return 消息是否已处理 true:已处理
	 */
	boolean onChatMsgLongClick(View view, ChatMsgEntity data,
			int listViewPosition);

	void onRosterMsgClick(RosterEntry data);

}
