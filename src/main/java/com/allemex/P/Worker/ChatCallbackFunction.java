/*
 * Listener that CommonWorker calls with the result of a chat work function.
 */
package com.allemex.P.Worker;

public interface ChatCallbackFunction {
	void OnReceiveMessage(Object data);
}
