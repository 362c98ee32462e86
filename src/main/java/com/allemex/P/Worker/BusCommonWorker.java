/*
 * Runs one business job at a time: a caller sets workItem, then StartWork runs the item's work
 * function on the calling thread and hands the result to the item's callback. The callback runs on
 * the UI thread when the item names an activity. StartWork and DoWork take the same ReentrantLock,
 * so DoWork can lock again while StartWork holds it, and each lock is paired with one unlock.
 */
package com.allemex.P.Worker;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BusCommonWorker {


	
	private static BusCommonWorker commonWorker = new BusCommonWorker();
	
	public static synchronized BusCommonWorker getInstance() {
		return commonWorker;
	}
	
	 private Lock workingLocker = new ReentrantLock();
	 
	 public BusCommonWorkItem workItem = null;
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
            	 // The Object[] arguments reach the work function as a single Object, so the
            	 // function must cast them back.
            	 final Object model = DoWorkWithBlock(workItem.workingFun,workItem.parameters);
                 
                 if(workItem.callbackFun != null)
                 {
                	// Captured here, so a callback swapped onto workItem after this point no
                	// longer changes who receives the result.
                	final CallBackFunction callBackFunction = workItem.callbackFun;

					if(workItem.activity != null){
						workItem.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callBackFunction.OnBusinessReturn(model);
							}
						});
					}
					else{
						callBackFunction.OnBusinessReturn(model);
					}
                 }
                 
               
                 // Cleared whether or not a callback existed, so the worker is ready for the next
                 // item.
                 workItem = null;
                 IsWorking = false;
             }
             
             workingLocker.unlock();
         }
         catch(Exception ex)
         {
             ex.printStackTrace();
             workItem = null;
             IsWorking = false;

             workingLocker.unlock();
             
         }
	 
	 }
	 
	 private Object DoWorkWithBlock(BusinessCallbackFunction workFunc, Object parameter)
	 {
		return workFunc.OnBusinessReturn(parameter);

	 }
	
}
