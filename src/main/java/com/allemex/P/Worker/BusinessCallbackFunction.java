/*
 * Work step run on the worker thread; it takes the job's arguments and returns its result.
 */
package com.allemex.P.Worker;

public interface BusinessCallbackFunction {

	Object OnBusinessReturn(Object data);
	
}
