package com.allemex.P.Model;

/**
 * 消息发送接受状态实体
 */
public class ChatSendReceiveStatus {

	/**发送中*/
	public static final int ChatSendReceiveStatus_Doing = 0;
	
	/**发送(接受)成功*/
	public static final int ChatSendReceiveStatus_Done = 1;
	
	/**发送(接受)失败*/
	public static final int ChatSendReceiveStatus_UnDone = 2;
}
