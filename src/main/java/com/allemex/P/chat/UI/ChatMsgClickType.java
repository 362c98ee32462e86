/*
 * Integer codes from 0 to 6, each naming a tappable element: the user heads, the send time, the
 * content, the two buttons and the resend.
 */
package com.allemex.P.chat.UI;

public final class ChatMsgClickType {
	public static final int LeftUserHead = 0;
	public static final int MsgSendTime = 1;
	public static final int MsgContent = 2;
	public static final int ButtonInterest = 3;
	public static final int ButtonSendToWechat = 4;
	public static final int RightUserHead = 5;
	public static final int MsgRefSend = 6;
}
