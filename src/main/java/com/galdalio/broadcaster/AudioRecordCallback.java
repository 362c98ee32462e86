/*
 * Receives the voice message built after recording, and again when sending returns.
 */
package com.galdalio.broadcaster;

import com.allemex.P.Model.ChatMessage;

public interface AudioRecordCallback {
	public void OnWebServiceReturn(ChatMessage msg);
	

}
