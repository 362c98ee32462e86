/*
 * Queues business update jobs and runs them one at a time on a background-priority polling thread,
 * handing each to a single BusCommonWorker. AddWork appends items under workingArrayLock. Each
 * loop pass peeks at the head item, and starts it only when the 30-minute check against
 * lastWorkTime allows it and the worker is idle. StartWork must be called first, because it
 * creates the worker and the thread. StopWorking clears the flag, so the loop ends after its
 * current pass.
 */
package com.allemex.P.Worker;

import android.os.Process;

import com.allemex.P.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WsUpdateWorkManager {
	private static WsUpdateWorkManager updateManager = new WsUpdateWorkManager();

	public static synchronized WsUpdateWorkManager getInstance() {
		return updateManager; // 单例
	}

	private WorkingThread thread;// 工作线程
	/**
	 * Volatile so that the polling thread sees a StopWorking call made from another thread and
	 * leaves its loop.
	 */
	private volatile boolean IsWorking;// 判断工作工作情况
	private Lock workingArrayLock = new ReentrantLock();
	private ArrayList<BusCommonWorkItem> workingArray = new ArrayList<BusCommonWorkItem>();// 更新的队列
	private BusCommonWorker worker;
	/**
	 * Written by the polling thread after each start and by SetLastWorkTime; a null value means
	 * the next head item may start at once.
	 */
	private Date lastWorkTime;

	/**
	 * 启动业务更新工作
	 * 
	 */
	public void StartWork() {
		// StartWork does not check IsWorking, so each call creates a fresh worker and starts
		// another thread.
		worker = new BusCommonWorker();
		IsWorking = true;
		thread = new WorkingThread();
		thread.start();// 启动异步线程
	}

	/**
	 * 停止业务更新工作
	 * 
	 */
	public void StopWorking() {
		IsWorking = false;
		// Only drops the reference; the running thread exits on its own once it next reads
		// IsWorking as false.
		thread = null;
	}

	/**
	 * 添加业务更新工作
	 * 
	 * @param workingFun
	 *            工作方法
	 */
	public void AddWork(BusinessCallbackFunction workingFun) {
		BusCommonWorkItem item = new BusCommonWorkItem();
		item.workId = null;
		item.workingFun = workingFun;
		item.callbackFun = null;
		item.parameters = null;
		item.activity = null;
		try {
			workingArrayLock.lock();// 加锁:防止添加更新队列的时候被其他线程操作导致问题
			workingArray.add(item);
			workingArrayLock.unlock();// 解锁
		} catch (Exception ex) {
			workingArrayLock.unlock();
		}
	}

	/**
	 * 设置上次工作的时间
	 * 
	 * @param lastDate
	 */
	public void SetLastWorkTime(Date lastDate) {
		lastWorkTime = lastDate;
	}

	// 工作线程
	private class WorkingThread extends Thread {
		private int mOSPriority = Process.THREAD_PRIORITY_BACKGROUND;

		@Override
		public void run() {
			Process.setThreadPriority(mOSPriority);
			while (IsWorking) {
				try {
					boolean isWork = false;// 是否需要休眠
					workingArrayLock.lock();// 加锁
					int workCount = workingArray.size();// 队列数量
					workingArrayLock.unlock();// 解锁
					if (workCount > 0) {
						workingArrayLock.lock();
						// The first item is read here and taken off the queue once its work starts.
						BusCommonWorkItem item = workingArray.get(0);// 获取第1个队列元素
						workingArrayLock.unlock();
						// 30 * 60 * 1000L is 1,800,000 ms; while DateFormatUtils.getInterval
						// returns a non-positive value for that span, the head stays queued and
						// the thread waits.
						if (lastWorkTime != null
								&& DateFormatUtils.getInterval(new Date(),
										lastWorkTime, 30 * 60 * 1000L) <= 0) {// 如果上次操作的时间没超过30分钟
							Thread.sleep(1000);// 休眠1秒
							// 时间大于30 分钟
						} else if (!worker.IsWorking) {// 如果目前没有在工作
							isWork = true;
							workingArrayLock.lock();
							// The head is removed only at the moment it is handed to the worker,
							// so a job that is waiting on the time window or on a busy worker
							// keeps its place.
							workingArray.remove(0);
							workingArrayLock.unlock();
							worker.workItem = item;
							worker.StartWork();// 启动工作
							lastWorkTime = new Date();// 设置工作时间
						}
					}
					// The thread sleeps one second after any pass that started nothing, so an idle
					// queue is polled about once per second.
					if (!isWork) {
						Thread.sleep(1000);// 休眠1秒
					}
				} catch (InterruptedException e) {
					FoundationalTools.markException(e);
					workingArrayLock.unlock();
				}
			}
		}
	}
}
