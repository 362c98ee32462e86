/*
 * Keeps one shared chat listener and hands it incoming message text. AddChatListener asks
 * XmppConnection to fetch messages and installs the callback. AddCallbackMessage wraps the content
 * in a ChatMessage, and SendCallback delivers it on the activity's UI thread when an activity was
 * given, otherwise on the calling thread. Messages that arrive before any listener is registered
 * are dropped.
 */
package com.allemex.P.chat;

import android.app.Activity;

import com.allemex.P.Model.ChatMessage;

/**
 * Receives chat messages and passes them on to the registered callback.
 */
public class ChatManager {
	
	private static ChatManager chatManager = new ChatManager();
	
	private ChatMessageCallback callbackFun;
	public String CurrentUserName;
	public String TargetUserName;
	public static synchronized ChatManager getInstance()
	{
		return chatManager;
	}

	public void AddChatListener(Activity uiActivity,ChatMessageCallbackFunction callbackFunction,String id)
	{
		XmppConnection.getInstance().GetMessage();
		// Each call replaces the earlier callback, so only the latest listener is notified.
		callbackFun=new ChatMessageCallback();
		callbackFun.TargetActivity=uiActivity;
		callbackFun.CallbackFunction=callbackFunction;
		callbackFun.ID = id;
	}

	public void AddCallbackMessage(String targetUser,String content,boolean isReceive)
	{
		ChatMessage chatMessage=new ChatMessage();
		chatMessage.content = content;
		SendCallback(chatMessage);
	}
	
	private void SendCallback(final ChatMessage message) 
	{
		if (callbackFun == null) {
			return;
		}
		if (callbackFun.TargetActivity != null) {
			// The Runnable uses this captured reference, so it still delivers to the callback that
			// was current when the message was posted.
			final ChatMessageCallback callbackFinal = callbackFun;
			callbackFun.TargetActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callbackFinal.CallbackFunction.OnReceiveMessage(message);
				}
			});
		} else {
			callbackFun.CallbackFunction.OnReceiveMessage(message);
		}
	}

}
