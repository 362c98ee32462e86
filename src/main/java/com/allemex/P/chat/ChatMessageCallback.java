/*
 * Bundles a listener, the activity whose UI thread runs it, and an identifier.
 */
package com.allemex.P.chat;

import android.app.Activity;

public class ChatMessageCallback {

	public Activity TargetActivity;
	public ChatMessageCallbackFunction CallbackFunction;
	public String ID = "";

}
