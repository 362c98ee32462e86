/*
 * Collects read jobs and registered chat callbacks, and runs the jobs one at a time through a
 * single XmppReaderWorker on a background-priority polling thread. AddMessageFunc appends jobs to
 * workingList, while AddCallbackFunc and RemoveCallBackWithWorkId maintain a map of callbacks
 * keyed by workId. On each pass, CheckAndDoWork peeks at the head job, attaches a snapshot of
 * every registered callback, and, if the worker is idle, removes the job and runs it.
 * OnCallbackFunc skips the queue and delivers a message straight to every registered callback.
 */
package com.allemex.P.Worker;

import android.os.Process;

import com.allemex.P.Model.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/*
 * 读取作业管理者
 */
public class XmppReadWorkerManager {
	private static XmppReadWorkerManager readManager = new XmppReadWorkerManager();

	public static synchronized XmppReadWorkerManager getInstance() {
		return readManager; // 单例
	}

	private ArrayList<CommonWorkItem> workingList;
	private boolean IsWorking; // 是否在工作
	private XmppReaderWorker worker; // 具体工作者
	/**
	 * Keyed by workId, so registering a second callback under the same id replaces the first.
	 */
	private Map<String, ChatCallbackFunction> callbackMessageList; // 回调函数队列
	private Lock callBackListLocker;
	private Lock workingListLocker;

	/**
	 * 构造方法
	 */
	public XmppReadWorkerManager() {
		callBackListLocker = new ReentrantLock();
		workingListLocker = new ReentrantLock();
		workingList = new ArrayList<CommonWorkItem>();
		callbackMessageList = new HashMap<String, ChatCallbackFunction>();
	}

	/**
	 * 开始作业
	 */
	public void StartWork() {
		// Guards against a second polling thread while the flag is still set; after StopWorking, a
		// new call creates a new worker and thread.
		if (!IsWorking) {// 如果没在工作
			worker = new XmppReaderWorker();// 具体工作的方法
			IsWorking = true;// 更改状态
			new WorkingThread().start();// 启动新线程循环
		}
	}

	/**
	 * 结束作业
	 */
	public void StopWorking() {
		IsWorking = false;
	}

	/**
	 * 添加回调方法到队列
	 * 
	 * @param func
	 * @param workId
	 */
	public void AddCallbackFunc(ChatCallbackFunction func, String workId) {
		try {
			callBackListLocker.lock();// 加锁
			callbackMessageList.put(workId, func);
			callBackListLocker.unlock();// 解锁
		} catch (Exception ex) {
			callBackListLocker.unlock();// 解锁
		}
	}

	/**
	 * 执行回调方法
	 * 
	 * @param msg
	 */
	public void OnCallbackFunc(ChatMessage msg) {
		// Iterates over a copied list, so callbacks added or removed during delivery do not change
		// this pass.
		ArrayList<ChatCallbackFunction> array = new ArrayList<ChatCallbackFunction>(
				callbackMessageList.values());
		if (array != null) {
			for (ChatCallbackFunction item : array) {
				if (item != null) {
					item.OnReceiveMessage(msg);// 执行回调方法
				}
			}
		}
	}

	/**
	 * 添加方法
	 * 
	 * @param parameter
	 * @param func
	 */
	public void AddMessageFunc(Object parameter, ChatMessageWorkFunction func) {
		CommonWorkItem item = new CommonWorkItem();
		item.workFunction = func;
		item.parameters = parameter;
		try {
			workingListLocker.lock();// 加锁
			workingList.add(item);
			workingListLocker.unlock();// 解锁
		} catch (Exception ex) {
			workingListLocker.unlock();// 解锁
		}
	}

	/**
	 * 移除回调方法根据workId
	 * 
	 * @param workId
	 */
	public void RemoveCallBackWithWorkId(String workId) {
		try {
			callBackListLocker.lock();// 加锁
			// Removes the entry only when the mapped callback is non-null.
			if (null != callbackMessageList.get(workId)) {
				// 如果包含该元素
				callbackMessageList.remove(workId);
			}
			callBackListLocker.unlock();// 解锁
		} catch (Exception ex) {
			callBackListLocker.unlock();// 解锁
		}
	}

	/**
	 * 判断当前的队列是否为空
	 * 
	 * @return true 为空 false 不为空
	 */
	protected boolean IsWorkingEmpty() {
		boolean isNeedSleep = false;
		try {
			workingListLocker.lock();
			if (workingList.size() == 0) {// 如果当前队列为空
				isNeedSleep = true;// 需要休眠
			} else {
				isNeedSleep = false;
			}
			workingListLocker.unlock();
		} catch (Exception ex) {
			workingListLocker.unlock();
		}
		return isNeedSleep;
	}

	/**
	 * 检查并且执行工作
	 */
	protected void CheckAndDoWork() {
		CommonWorkItem workItem = null;
		try {
			workingListLocker.lock();
			if (workingList.size() > 0) {// 当前队列有元素
				workItem = workingList.get(0);// 获取第一个元素
			}
			workingListLocker.unlock();
			if (null != workItem) {
				workingListLocker.lock();
				// The callback snapshot is retaken on each pass while the job waits, so it holds
				// whatever callbacks were registered on the pass that dispatches it; callbacks
				// added later never see this job.
				workItem.callbackFunction = new ArrayList<ChatCallbackFunction>(
						callbackMessageList.values());
				workItem.parameters = workItem.parameters;
				workingListLocker.unlock();
				// The worker is null until StartWork has run, so no job is dispatched before that.
				if (worker != null && !worker.IsWorking) {// 前台工作器没有在工作
					// Sets the running flag again, so a StopWorking call that lands just before
					// this point is overwritten and the loop keeps going.
					IsWorking = true;
					worker.workItem = workItem;// 设置工作项
					workingListLocker.lock();
					workingList.remove(0);
					workingListLocker.unlock();
					// XmppReaderWorker.StartWork runs the job and its callbacks on this same
					// thread, so the loop is blocked until they return.
					worker.StartWork();// 执行开始工作项
				}
			}
		} catch (Exception ex) {
			// The exception may come after the lock was released, so it is unlocked only if this
			// thread still holds it.
			if (((ReentrantLock) workingListLocker).isHeldByCurrentThread()) {
				workingListLocker.unlock();
			}
		}
	}

	/*
	 * 工作线程
	 */
	private class WorkingThread extends Thread {
		private int mOSPriority = Process.THREAD_PRIORITY_BACKGROUND; // 优先级

		/*
		 * 线程运行 (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			Process.setThreadPriority(mOSPriority);
			while (IsWorking)// 如果工作中
			{
				CheckAndDoWork();// 检查并执行工作
				try {
					// The thread sleeps only when the queue is empty, so queued jobs run back to
					// back without the 100 ms pause.
					if (IsWorkingEmpty()) {// 如果当前队列为空
						Thread.sleep(100);// 休眠
					}
				} catch (InterruptedException e) {
					FoundationalTools.markException(e);
				}
			}
		}
	}
}
