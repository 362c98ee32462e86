/*
 * Receives each ChatMessage the recorder reports before and after sending.
 */
package com.allemex.galdalio.broadcaster;

import com.allemex.P.Model.ChatMessage;

public interface AudioRecordCallback {
    public void OnWebServiceReturn(ChatMessage chat);
}
