/*
 * Callbacks for a tap on a roster entry, a tap on part of a chat message identified by clickType
 * and a side flag, and a long press at a message position.
 */
package com.allemex.P.chat.UI;

import android.view.View;

import com.allemex.P.Model.ChatMessage;

import org.jivesoftware.smack.RosterEntry;

public interface ChatMsgClickListener {
	public void onRosterMsgClick(RosterEntry entry);

	public void onChatMsgClick(View v, ChatMessage chatMessage, int clickType, boolean isLeftMsg);

	public boolean onChatMsgLongClick(View v, ChatMessage chatMessage, int msgPos);
}
