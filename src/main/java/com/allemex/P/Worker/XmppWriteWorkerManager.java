/*
 * Queues outgoing chat jobs and dispatches them to CommonWorker instances from a
 * background-priority polling thread, with a pause after each dispatch. CheckAndDoWork peeks at
 * the head job without removing it, so the job is sent again once a 1-second wait has passed
 * unless RemoveWorkWithId removes it first. IsNoNeedToWait acts as the dispatch gate: it is
 * cleared on each dispatch and set again by RemoveWorkWithId or after 1000 ms.
 * RemoveWorkWithWorkId purges queued jobs by workId.
 */
package com.allemex.P.Worker;

import android.app.Activity;
import android.os.Process;

import com.allemex.P.Model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XmppWriteWorkerManager {
	private static XmppWriteWorkerManager writeManager = new XmppWriteWorkerManager();

	public static synchronized XmppWriteWorkerManager getInstance() {
		return writeManager; // 单例
	}

	private Lock workerArrayLock; // 工作集锁
	private Lock workingListLocker;

	private ArrayList<CommonWorker> workerArray; // 工作集
	private ArrayList<CommonWorkItem> workingList; // 当前工作的队列
	private boolean IsWorking; // 是否工作中
	/**
	 * Dispatch gate: false right after a job is handed to a worker, and true again after 1000 ms
	 * or when RemoveWorkWithId runs.
	 */
	private boolean IsNoNeedToWait; // 判断是否无需等待
	private Lock threadLocker;
	/**
	 * Holds the time of the last dispatch in epoch milliseconds; CheckAndDoWork measures the 1000
	 * ms wait from it.
	 */
	private long RetryData; // 上次开始工作的时间

	/**
	 * 构造方法
	 */
	public XmppWriteWorkerManager() {
		this.workingList = new ArrayList<CommonWorkItem>();
		this.workerArray = new ArrayList<CommonWorker>();
		this.workerArrayLock = new ReentrantLock();
		this.workingListLocker = new ReentrantLock();
		this.threadLocker = new ReentrantLock();
		this.workThread = null;
	}

	/**
	 * 开始工作
	 * 
	 */
	public void StartWork() {
		if (!IsWorking) {// 如果不在工作中
			// Another CommonWorker is appended on each start made while not running, so a stop
			// followed by a start leaves two workers in the set.
			workerArray.add(new CommonWorker());
			IsWorking = true;
			IsNoNeedToWait = true;
			RetryData = new Date().getTime();// 获取当前系统时间
			workThread = new WorkingThread(); // 创建工作线程
			workThread.start();// 通知工作线程开始
		}
	}

	/**
	 * 结束工作
	 */
	public void StopWorking() {
		// 将该参数更改
		IsWorking = false;
	}

	/**
	 * 判断当前工作队列是否为空
	 * 
	 * @return true 为空，false 不为空
	 */
	protected boolean IsWorkingEmpty() {
		boolean isNeedSleep = false;
		try {
			workingListLocker.lock();// 加锁
			if (workingList.size() == 0) // 队列为空
			{
				isNeedSleep = true;
			} else {
				isNeedSleep = false;
			}
			workingListLocker.unlock();// 解锁
		} catch (Exception ex) {
			workingListLocker.unlock();// 解锁
		}
		return isNeedSleep;
	}

	private Thread workThread;
	/**
	 * Counts dispatch attempts on the current head; RemoveWorkWithId resets it to 0.
	 */
	private int lineCount;

	/**
	 * 检查并执行工作
	 */
	protected void CheckAndDoWork() {
		try {
			CommonWorkItem workItem = null;
			workingListLocker.lock();
			if (workingList.size() > 0) // 队列长度大于0
			{
				workItem = workingList.get(0);// 获得第一个工作项
			}
			workingListLocker.unlock();
			if (workItem != null && IsNoNeedToWait) {
				workerArrayLock.lock();
				CommonWorker commonWorker = null;
				for (CommonWorker worker : workerArray) // 获得空闲的工作器
				{
					if (worker != null && !worker.IsWorking) {
						commonWorker = worker;
						break;
					}
				}
				workerArrayLock.unlock();
				// Counts every pass that finds a head job with the gate open, even when no worker
				// is free.
				lineCount++;
				if (workItem.isRemoveWorkItem) {
					// For removable items, parameters must be an Object[] with a ChatMessage
					// first; it is rebuilt as {msg, count} so the work function sees the attempt
					// number, for example {msg, 3} on the third attempt.
					ChatMessage msg = (ChatMessage) ((Object[]) workItem.parameters)[0];
					workItem.parameters = new Object[] { msg, lineCount };
					// On the 11th attempt, RemoveWorkWithId drops the head if the ids match and
					// resets the counter to 0. The local workItem is still dispatched below if a
					// worker is free, which makes this its last send.
					if (lineCount > 10) {
						RemoveWorkWithId(msg.MessageId);
					}
				}
				if (commonWorker != null) // 工作器不为空
				{
					IsNoNeedToWait = false;
					commonWorker.workItem = workItem; // 当前工作工作项设置
					commonWorker.StartWork(); // 开始工作
					RetryData = new Date().getTime();// 获取当前系统时间
				}
			}
			// Gate reopens 1000 ms after RetryData: dispatched at t=5000, the passes at 5100
			// through 5900 keep waiting, and at 6000 the still-queued head can be sent again.
			if (!IsNoNeedToWait) {
				long nowDate = new Date().getTime();
				if (nowDate - RetryData >= 1000) {
					IsNoNeedToWait = true;
				}
			}
		} catch (Exception ex) {
			// Only locks still held by this thread are released, because the exception may occur
			// after either unlock.
			if (((ReentrantLock) workingListLocker).isHeldByCurrentThread())
				workingListLocker.unlock();
			if (((ReentrantLock) workerArrayLock).isHeldByCurrentThread())
				workerArrayLock.unlock();
		}
	}

	/**
	 * 根据id移除当前工作项
	 * 
	 * @param Id
	 * @return 返回当前工作项
	 */
	public CommonWorkItem RemoveWorkWithId(String Id) {
		CommonWorkItem item = null;
		try {
			workingListLocker.lock();// 加锁
			if (workingList.size() > 0) // 工作项存在
			{
				lineCount = 0;
				item = workingList.get(0);// 第一项
				// Accepts both layouts: a plain ChatMessage from the first AddWork overload, or an
				// Object[] with the ChatMessage first from the second.
				ChatMessage msg = item.parameters instanceof ChatMessage ? (ChatMessage) item.parameters
						: (ChatMessage) ((Object[]) item.parameters)[0];
				// The head is removed only on an id match; otherwise the returned item is the
				// head, which stays queued.
				if (msg != null && msg.MessageId.equals(Id)) {
					item = workingList.remove(0);
				}
			}
			workingListLocker.unlock();// 解锁
			// The counter reset and gate reopening happen whether or not the id matched, so a
			// non-matching head is retried on the next pass.
			IsNoNeedToWait = true; // 是否无需等待
		} catch (Exception ex) {
			workingListLocker.unlock();// 解锁
		}
		return item;
	}

	/**
	 * 添加工作项
	 */
	public void AddWork(ChatMessage parameters, ChatMessageWorkFunction workingFun,
			ChatCallbackFunction callbackFun) {
		CommonWorkItem item = new CommonWorkItem();
		item.workFunction = workingFun;// 设置工作方法
		ArrayList<ChatCallbackFunction> callbacks = new ArrayList<ChatCallbackFunction>();
		callbacks.add(callbackFun);// 添加回调函数
		item.callbackFunction = callbacks;
		item.parameters = parameters;// 传递参数
		try {
			workingListLocker.lock();// 加锁
			workingList.add(item);// 添加新工作到工作项
			workingListLocker.unlock();// 解锁
		} catch (Exception ex) {
			workingListLocker.unlock();
		}
	}

	/**
	 * 增加新的工作项
	 * 
	 * @param activity
	 * @param isRemove
	 * @param parameters
	 * @param workingFun
	 * @param callbackFun
	 * @param workId
	 */
	public void AddWork(Activity activity, boolean isRemove,
			Object[] parameters, ChatMessageWorkFunction workingFun,
			ChatCallbackFunction callbackFun, String workId) {
		CommonWorkItem item = new CommonWorkItem();
		item.workFunction = workingFun;// 设置工作方法
		ArrayList<ChatCallbackFunction> callbacks = new ArrayList<ChatCallbackFunction>();
		callbacks.add(callbackFun);
		item.callbackFunction = callbacks;
		item.parameters = parameters;
		item.workId = workId;
		item.isRemoveWorkItem = isRemove;
		item.targetActivity = activity;
		try {
			workingListLocker.lock();// 加锁
			workingList.add(item);// 加入队列
			workingListLocker.unlock();// 解锁
		} catch (Exception ex) {
			workingListLocker.unlock();
		}
	}

	/**
	 * Removes every queued item with this workId, the head included; a job already handed to a
	 * worker is not affected.
	 */
	public void RemoveWorkWithWorkId(String workId) {
		try {
			workingListLocker.lock();
			Iterator<CommonWorkItem> iterator = workingList.iterator();
			while (iterator.hasNext()) {
				CommonWorkItem item = iterator.next();
				if (item.workId != null && item.workId.equals(workId)) // 工作id匹配
				{
					iterator.remove();
				}
			}
			workingListLocker.unlock();
		} catch (Exception ex) {
			workingListLocker.unlock();
		}
	}

	/*
	 * 工作线程
	 */
	private class WorkingThread extends Thread {
		private int mOSPriority = Process.THREAD_PRIORITY_BACKGROUND;

		/*
		 * 正在运行中 (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			Process.setThreadPriority(mOSPriority);
			while (IsWorking) {
				CheckAndDoWork(); // 检查并执行工作
				try {
					// Sleeping 100 ms while the queue is empty or the gate is closed means a
					// waiting head is rechecked about ten times before its 1000 ms window opens.
					if (IsWorkingEmpty() || !IsNoNeedToWait) {// 如果队列为空或者需要等待
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					FoundationalTools.markException(e);
				}
			}
		}
	}
}
