/*
 * Integer constants 0 to 2 passed as clickType to the chat message click callback.
 */
package com.allemex.P.ui;

public final class ChatMsgClickType {

	public static final int UserHead = 0;
	public static final int MsgSendTime = 1;
	public static final int MsgContent = 2;

}
