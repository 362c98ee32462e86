/*
 * Runs one chat job at a time on the calling thread. A caller sets workItem, and StartWork takes
 * the lock. DoWork then takes the same reentrant lock again, calls the work function with the
 * item's parameters, and passes the result to each non-null listener in list order. Listeners run
 * on this same thread, with no hop to the UI thread.
 */
package com.allemex.P.Worker;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommonWorker {
	private static CommonWorker commonWorker = new CommonWorker();
	public static synchronized CommonWorker getInstance() {
		return commonWorker;
	}
	
	 private Lock workingLocker = new ReentrantLock();
	 
	 public CommonWorkItem workItem = null;
	 public boolean IsWorking = false;
	 
	 
	 public void StartWork()
	 {
        try
        {
            workingLocker.lock();
            IsWorking = true;
             
            DoWork();
            
            workingLocker.unlock();
        }
        catch(Exception ex)
        {
        	workingLocker.unlock();
        }
	 }
	 
	 public void EndWork()
	 {
        try
        {
            workingLocker.lock();
            IsWorking = false;
            workingLocker.unlock();
        }
        catch(Exception ex)
        {
        	
            
            workingLocker.unlock();
        }
	 }
	 private void DoWork()
	 {
         try
         {
             workingLocker.lock();
             
             if(workItem != null)
             {
            	 final Object model = DoWorkWithBlock(workItem.workFunction,workItem.parameters);
                 
                 if(workItem.callbackFunction != null)
                 {
                	 // Each listener is wrapped in its own try, so one that throws still lets the
                	 // rest receive the result.
                	 for (ChatCallbackFunction item : workItem.callbackFunction) {
						if(item != null)
						{
							try
							{
								item.OnReceiveMessage(model);
							}
							catch(Exception listenerEx)
							{
								listenerEx.printStackTrace();
							}
						}
					}
                                     
                 workItem = null;
                 IsWorking = false;
                 }
             }
             
             workingLocker.unlock();
         }
         catch(Exception ex)
         {
             // If the work function itself fails, the item is dropped and the busy flag cleared,
             // so the next StartWork begins fresh.
             ex.printStackTrace();
             workItem = null;
             IsWorking = false;

             workingLocker.unlock();
             
         }
	 
	 }
	private Object DoWorkWithBlock(ChatMessageWorkFunction workFunc, Object parameter)
	 {
		return workFunc.OnWorkFunction(parameter);

	 }
	
}
