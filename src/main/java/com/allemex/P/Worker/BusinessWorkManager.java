/*
 * Queues business jobs and runs them one after another on a background thread. Three shared
 * instances exist, and each has its own queue, lock, thread and BusCommonWorker. AddWork appends
 * an item. WorkingThread peeks at the queue head, hands it to cacheWorker, runs it synchronously,
 * and only then removes it; while idle it polls every 100 ms. The remove methods drop matching
 * items, and for the item that is running they swap in a no-op callback so its result is
 * discarded.
 */
package com.allemex.P.Worker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BusinessWorkManager {
	private boolean IsWorking;
	private WorkingThread thread;
	private LinkedList<BusCommonWorkItem> workingArray = new LinkedList<BusCommonWorkItem>();
	private static BusinessWorkManager businessManager = new BusinessWorkManager();
	private static BusinessWorkManager WsManager = new BusinessWorkManager();
	private static BusinessWorkManager businessManager2 = new BusinessWorkManager();
	private Lock workingArrayLock = new ReentrantLock();
	private BusCommonWorker cacheWorker;
	public static synchronized BusinessWorkManager getInstance() {
		return businessManager;
	}
	
	public static synchronized BusinessWorkManager getWsInstance(){return WsManager;}

	public static synchronized BusinessWorkManager getLocalWorksInstance(){
		return businessManager2;
	}
	public void StartWork() {
		// A second start (AppStart's reload) keeps the running thread: two threads sharing
		// cacheWorker would hand one item's result to another item's callback.
		if (thread != null)
			return;
		cacheWorker = new BusCommonWorker();
		IsWorking = true;
		thread = new WorkingThread();
		thread.start();
	}

	/**
	 * Interrupting ends a pending sleep; the loop then stops after its current iteration finishes.
	 */
	public void StopWorking() {
		try {
			if ((thread != null)) {
				thread.interrupt();
				IsWorking = false;
				thread = null;
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	/**
	 * No-op callback swapped into a running item whose work has been cancelled.
	 */
	private CallBackFunction callbackNothingtodo = new CallBackFunction() {
		@Override
		public void OnBusinessReturn(Object data) {

		}
	};

	public void AddWork(Activity targetActivity, Object[] Parameters,
                        BusinessCallbackFunction workFunction, CallBackFunction callBackFunction,
                        String workId) {
		try {
			// A dead thread is replaced. StopWorking clears the field first because StartWork
			// returns early while a thread is set. A manager that was never started is not started
			// here, so its items wait until StartWork runs.
			if(thread != null && !thread.isAlive()) {
				StopWorking();
				StartWork();
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);

		}

		BusCommonWorkItem item = new BusCommonWorkItem();
		// The activity's simple class name is used as a prefix so RemoveWorkWithAll can find the
		// item later; for example, MainActivity and id load give MainActivity_load.
		if (targetActivity != null)
			item.workId = targetActivity.getClass().getSimpleName() + "_"
					+ workId;
		else
			item.workId = workId;
		item.workingFun = workFunction;
		item.callbackFun = callBackFunction;
		item.parameters = Parameters;
		item.activity = targetActivity;

		try {
			workingArrayLock.lock();
			workingArray.add(item);

			workingArrayLock.unlock();
		} catch (Exception e) {

			workingArrayLock.unlock();

		}
	}

	/**
	 * With isCurrent true, this removes items whose id contains the activity's simple class name;
	 * with false, it removes all the others. A null activity removes nothing, and items with a
	 * null id are never removed. Matching is by substring, so activity Home also matches
	 * HomeDetail_load.
	 */
	public void RemoveWorkWithAll(Activity activity, boolean isCurrent) {
		try {
			workingArrayLock.lock();
			ArrayList<BusCommonWorkItem> removeArray = new ArrayList<BusCommonWorkItem>();
			if (workingArray.size() > 0) {
				for (BusCommonWorkItem item : workingArray) {
					if (isCurrent) {
						if (activity != null && item.workId != null
								&& item.workId.contains(activity.getClass()
										.getSimpleName())) {
							removeArray.add(item);
							if (cacheWorker != null
									&& cacheWorker.workItem == item)
								cacheWorker.workItem.callbackFun = callbackNothingtodo;
						}
					} else if (activity != null && item.workId != null
							&& !item.workId.contains(activity.getClass()
									.getSimpleName())) {
						removeArray.add(item);
						if (cacheWorker != null
								&& cacheWorker.workItem == item)
							cacheWorker.workItem.callbackFun = callbackNothingtodo;
					}
				}
			}

			workingArray.removeAll(removeArray);

			workingArrayLock.unlock();
		} catch (Exception e) {

			FoundationalTools.markException(e);

			workingArrayLock.unlock();
		}
	}

	/**
	 * Removes every queued item whose id contains workId as a substring, so load matches both
	 * MainActivity_load and MainActivity_reload.
	 */
	public void RemoveWorkWithWorkId(String workId) {
		ArrayList<BusCommonWorkItem> removeArray = new ArrayList<BusCommonWorkItem>();
		try {
			workingArrayLock.lock();
			if (workingArray.size() > 0) {
				for (BusCommonWorkItem item : workingArray) {
					if (item.workId != null && item.workId.contains(workId)) {
						removeArray.add(item);
						if (cacheWorker != null
								&& cacheWorker.workItem == item)
							cacheWorker.workItem.callbackFun = callbackNothingtodo;
					}
				}
			}
			workingArray.removeAll(removeArray);

			workingArrayLock.unlock();

		} catch (Exception e) {

			workingArrayLock.unlock();
		}
	}

	private class WorkingThread extends Thread {

		@Override
		public void run() {

			// StopWorking clears IsWorking. An interrupt during sleep is caught, and the loop then
			// checks the flag again.
			while (IsWorking) {
				if (workingArray.size() > 0) {
					BusCommonWorkItem item = null;
					boolean isWork = false;
					if (workingArray.size() > 0) {
						workingArrayLock.lock();
						try {
							// The item stays queued while it runs, so a remove call finds it
							// and silences its callback.
							item = workingArray.peek();
							if (cacheWorker != null && item != null)
								cacheWorker.workItem = item;
						} finally {
							workingArrayLock.unlock();
						}
					}

					if (cacheWorker != null && item != null) {
						isWork = true;
						cacheWorker.StartWork();
						workingArrayLock.lock();
						// remove(Object) does nothing if a remove call already dropped the item
						// while it was running.
						workingArray.remove(item);
						workingArrayLock.unlock();
					}

					if (!isWork) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							FoundationalTools.markException(e);
						}
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						FoundationalTools.markException(e);
					}

				}
			}

		}
	}
}
