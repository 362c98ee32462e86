/*
 * Callback that ChatManager invokes with each delivered chat message.
 */
package com.allemex.P.chat;

import com.allemex.P.Model.ChatMessage;

public interface ChatMessageCallbackFunction {
	public void OnReceiveMessage(ChatMessage msg);
}
