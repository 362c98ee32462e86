/*
 * Runs one CommonWorkItem: it calls the item's work function with the item's parameters and passes
 * the result to every callback in the item's list. StartWork marks the worker busy and calls
 * DoWork on the caller's thread, still holding the reentrant lock, which DoWork then takes a
 * second time. Once the callbacks have run, or if the work throws, the item is cleared and
 * IsWorking is reset so a manager can assign the next item.
 */
package com.allemex.P.Worker;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XmppReaderWorker {
	private static XmppReaderWorker readWorker = new XmppReaderWorker();

	public static synchronized XmppReaderWorker getInstance() {
		return readWorker; // 单例
	}

	private Lock workingLocker;
	/**
	 * Public because XmppReadWorkerManager reads it to decide whether to hand over the next item.
	 */
	public boolean IsWorking;// 判断是否工作
	public CommonWorkItem workItem = null;// 当前工作项

	/**
	 * 构造方法
	 */
	public XmppReaderWorker() {
		workingLocker = new ReentrantLock();
		IsWorking = false;
	}

	/**
	 * 开始工作
	 */
	public void StartWork() {
		try {
			workingLocker.lock();// 加锁
			IsWorking = true;
			DoWork();// 开始工作
			workingLocker.unlock();// 解锁
		} catch (Exception ex) {
			workingLocker.unlock();
		}

	}

	/**
	 * 结束工作
	 */
	public void EndWork() {
		try {
			workingLocker.lock();
			IsWorking = false;
			workingLocker.unlock();
		} catch (Exception ex) {
			workingLocker.unlock();
		}
	}

	/**
	 * 工作
	 */
	private void DoWork() {
		try {
			workingLocker.lock();
			if (workItem != null) {// 存在工作项
				Object model = DoWorkWithBlock(workItem.workFunction,
						 workItem.parameters);// 执行方法
				// workItem and IsWorking are reset only inside this branch, so an item with a null
				// callback list leaves the worker marked busy until EndWork is called.
				if (workItem.callbackFunction != null) {// 存在回调方法
					for (ChatCallbackFunction item : workItem.callbackFunction) {
						if (item != null) {
							item.OnReceiveMessage(model);// 回调
						}
					}
					workItem = null;
					IsWorking = false;
				}
			}
			workingLocker.unlock();
		} catch (Exception ex) {
			// On any exception from the work function or a callback, the item is dropped and the
			// worker freed, so later callbacks in the list are skipped.
			workItem = null;
			IsWorking = false;
			workingLocker.unlock();// 解锁
		}
	}

	/**
	 * 执行工作方法
	 * 
	 * @param workFunc
	 *            工作方法
	 * @param parameter
	 *            工作参数
	 * @return 返回对象
	 */
	private Object DoWorkWithBlock(ChatMessageWorkFunction workFunc,
			 Object parameter) {
		if (workFunc != null) {
			// When no work function is set, callbacks still run and receive null as their result.
			return workFunc.OnWorkFunction(parameter);
		}
		return null;
	}
}
