/*
 * Runs delayed and repeating callbacks from one background thread, shared process-wide through
 * getInstance. CreateTimerTask computes a due time, appends a UITimerTask to callbackList under
 * callbackListLocker, starts the worker if none exists and notifies it. The worker polls every 10
 * ms and fires each task whose due time has passed, either posted to its activity's UI thread or
 * run directly. It reschedules repeating tasks, removes the rest, and waits on its own monitor
 * while the list is empty. StopWorking clears IsWorking and drops workingThread, which ends the
 * loop.
 */
package com.allemex.P.timer;

import android.app.Activity;

import com.allemex.P.Worker.FoundationalTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TimerHelper
{
	private static TimerHelper timerHelper = new TimerHelper();
	/**
	 * Guards every read and change of callbackList; it is held only briefly and never while a
	 * callback runs, so callbacks can add or remove timers.
	 */
	private Lock callbackListLocker = new ReentrantLock();
	/**
	 * The worker compares this with itself on each pass, so replacing it or setting it to null
	 * retires an old thread.
	 */
	private volatile Thread workingThread = null;
	private volatile boolean IsWorking     = false;
	private ArrayList<UITimerTask> callbackList = new ArrayList<UITimerTask>();
	
    private class WorkingThread extends Thread
	{
		public void run()
		{
			// Finished tasks are collected during the pass and removed in one step afterwards, so
			// the indexed walk is not shifted under itself.
			ArrayList<UITimerTask> removeList = new ArrayList<UITimerTask>();
			
			while(IsWorking == true && workingThread == this)
			{
				try
				{
					callbackListLocker.lock();
					// Size is read once, and the loop below rechecks each index because other
					// threads can shrink the list between lock holds.
					int length = callbackList.size();
					callbackListLocker.unlock();
					
					//没有定时器，线程进入等待模式
					if(length == 0)
					{
						// The emptiness check is repeated while holding this thread's monitor,
						// which CreateTimerTask also takes before it calls notify. A task added
						// before the check is seen here, and one added later cannot notify until
						// wait releases the monitor, so no wake-up is lost.
						synchronized(this)
						{
							try
							{
								callbackListLocker.lock();
								boolean isEmpty = callbackList.isEmpty();
								callbackListLocker.unlock();
								if(isEmpty)
								{
									this.wait();
								}
							}
							catch(Exception e)
							{
								FoundationalTools.markException(e);
							}
						}
						
						// After waking, whether by notify or by StopWorking's interrupt, the loop
						// restarts and rechecks its condition.
						continue;
					}
					
					// One timestamp serves the whole pass, so every task is compared against the
					// same now.
					long nowDate = new Date().getTime();
					for(int i = 0; i < length; i++)
					{
						callbackListLocker.lock();
						if(i >= callbackList.size()) //可能会随时改变，安全检测
						{
							callbackListLocker.unlock();
							break;
						}
						
						final UITimerTask callback = callbackList.get(i);
						callbackListLocker.unlock();
						
						if(callback == null)
						{
							// A null entry is queued too, and removeAll later drops null elements
							// from the list.
							removeList.add(callback);
							continue;
						}
						
						//时间点到了，执行回调函数
						if(callback.StartDate < nowDate)
						{
							//1.如果定时器不是重复的，删除在列表中的项目
							//2.如果定时器是重复的，更新参数，下次再执行
							if(callback.IsRepeat == false)
							{
								removeList.add(callback);
							}
							else
							{
								// The next due time counts from this pass, so a late pass delays
								// later firings instead of adding extra ones: with Second 0.5, a
								// task found due at 1000 ms is next due at 1500 ms.
								callback.StartDate = (int)(callback.Second * 1000) + nowDate;
							}
							
							//回调，判断切换到UI线程
							if(callback.TargetActivity != null)
							{
								final UITimerCallback callbackFinal = callback.CallbackFunction;
								// The callback is queued for the activity's main thread and runs
								// after this pass moves on, possibly after the task has already
								// been removed.
								callback.TargetActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										callbackFinal.OnUITimerCallback();
									}
								});
							}
							else
							{
								//非UI线程直接回调
								callback.CallbackFunction.OnUITimerCallback();
							}
						}//据执行时间点还有一段时间
					}//List参数遍历结束
					
					callbackListLocker.lock();
					//移除已执行完毕的定时器
					callbackList.removeAll(removeList);
					callbackListLocker.unlock();
					
					//清理垃圾
					removeList.clear();
					
					//轮询休息
					try
					{
						// Polling means a task fires up to about 10 ms after its due time, plus
						// the time of any direct callbacks run earlier in the same pass.
						Thread.sleep(10);
					}
					catch(Exception e)
					{
						FoundationalTools.markException(e);
					}
				}
				catch(Exception e)
				{
					// Any exception from a pass is logged, including one thrown by a callback run
					// directly on this thread, and the loop continues.
					FoundationalTools.markException(e);
					callbackListLocker.lock();
					synchronized(callbackList)
					{
						callbackList.notifyAll();
					}
					callbackListLocker.unlock();
				}
			}//while (IsWorking == true)
		}//public void run()
	}
    
	public static synchronized TimerHelper getInstance()
	{
		return timerHelper;
	}
	
	/**
	 * Starts a new worker only when not already working; any existing thread object is interrupted
	 * and replaced first.
	 */
	public synchronized void StartWorking()
	{
		if(IsWorking == false)
		{
			IsWorking = true;
			
			if(workingThread != null)
			{
				try
				{
					workingThread.interrupt();
					workingThread = null;
				}
				catch(Exception e)
				{
					workingThread = null;
				}
			}
			
			workingThread = new WorkingThread();
			workingThread.start();
		}
	}
	
	public synchronized void StopWorking()
	{
		// Pending tasks stay in the list and run again once a later CreateTimerTask finds
		// workingThread null and restarts the worker.
		IsWorking     = false;
		try
		{
			// The interrupt wakes the worker from wait or sleep; with no worker this throws inside
			// the try and is ignored.
			workingThread.interrupt();
		}
		catch(Exception e)
		{
		}
		
		workingThread = null;
	}
	
	/**
	 * Removes every task whose ID equals id; tasks made through the shorter overloads all share
	 * the ID Default, so that id cancels all of them.
	 */
	public void RemoveTimerListener(String id)
	{
		try
		{
			// The reentrant lock is held for the whole method, and each inner lock has a matching
			// unlock, so the outer hold lasts until removeAll is done.
			callbackListLocker.lock();
			int length = callbackList.size();
			
			ArrayList<UITimerTask> removeList = new ArrayList<UITimerTask>();
			
			for(int i = 0; i < length; i++)
			{
				callbackListLocker.lock();
				UITimerTask callback = callbackList.get(i);
				callbackListLocker.unlock();
				
				if(callback != null)
				{
					if(callback.ID.equals(id))
					{
						removeList.add(callback);
					}
				}
			}
			
			callbackList.removeAll(removeList);
			callbackListLocker.unlock();
		}
		catch(Exception e)
		{
			callbackListLocker.unlock();
		}
	}
	
	public void RemoveTimerListener(Activity uiActivity)
	{
		try
		{
			callbackListLocker.lock();
			int length = callbackList.size();
			
			ArrayList<UITimerTask> removeList = new ArrayList<UITimerTask>();
			
			for(int i = 0; i < length; i++)
			{
				callbackListLocker.lock();
				UITimerTask callback = callbackList.get(i);
				callbackListLocker.unlock();
				
				if(callback != null)
				{
					// Matches by reference, so passing null removes the tasks that call back
					// directly on the worker thread.
					if(callback.TargetActivity == uiActivity)
					{
						removeList.add(callback);
					}
				}
			}
			
			callbackList.removeAll(removeList);
			callbackListLocker.unlock();
		}
		catch(Exception e)
		{
			callbackListLocker.unlock();
		}
	}
	
	public void CreateTimerTask(double second, Activity uiActivity,
			                    UITimerCallback uiTimerCallback)
	{
		CreateTimerTask(second, uiActivity, uiTimerCallback, false);
	}
	
	public void CreateTimerTask(double second, Activity uiActivity,
                                UITimerCallback uiTimerCallback, Boolean isRepeat)
	{
		CreateTimerTask(second, uiActivity, uiTimerCallback, isRepeat, "Default");
	}
	
	public void CreateTimerTask(double second, Activity uiActivity,
                         UITimerCallback uiTimerCallback, Boolean isRepeat, String id)
	{
		try
		{
        	//创建了新的定时信息
			UITimerTask task = new UITimerTask();
			
			task.Second           = second;
			task.TargetActivity   = uiActivity;
			task.CallbackFunction = uiTimerCallback;
			// Milliseconds are truncated to int: 1.5 seconds gives now plus 1500, and 0.0004 gives
			// now, which fires on the first pass at least a millisecond later.
			task.StartDate        = new Date().getTime() +
					                    (int)(1000 * second);
			task.IsRepeat         = isRepeat;
			task.ID               = id;
			
			//向队列内存池压入
			callbackListLocker.lock();
        	callbackList.add(task);
			callbackListLocker.unlock();
			
			//启动线程
        	if(workingThread == null)
        	{
        		StartWorking();
        	}
        	
        	//唤醒可能处于wait状态的线程
        	synchronized(workingThread)
        	{
        		workingThread.notify();
        	}
		}
		catch(Exception e)
		{
			callbackListLocker.unlock();
		}
	}
}
