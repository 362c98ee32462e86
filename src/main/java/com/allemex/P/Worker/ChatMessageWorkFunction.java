package com.allemex.P.Worker;

/**
 * Work step that CommonWorker runs with the item's parameters; its return value goes to the item's
 * listeners.
 */
public interface ChatMessageWorkFunction {
	public Object OnWorkFunction(final Object data);
}
