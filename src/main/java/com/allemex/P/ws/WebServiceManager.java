package com.allemex.P.ws;

import android.app.Activity;

import com.allemex.P.Worker.FoundationalTools;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide queue of web service calls, saved per account and drained one at a time, in
 * insertion order, by a background thread.
 */
public class WebServiceManager {
	public class WebServiceWorker{
		public String WebServiceType;
		public Object[] Parameters;
		public WebServiceWorkerState WorkState;
		public WebServiceCallback CallbackFunction;
		public byte[] UploadData;
		public Activity UIActivity;
	}
	public enum WebServiceWorkerState
	{
		Working, Done,NotHandle
	}
	
	/**
	 * Single shared instance; WorkingThread calls back into it directly.
	 */
	public static WebServiceManager Instance = new WebServiceManager();
	
	private Lock WorkingListLocker = new ReentrantLock();
	
	private volatile boolean IsWorking;
	
	private volatile Thread workingThread;
	
	private String Account="";
	
	private WebServiceHelper webServiceHelper = new WebServiceHelper();
	
	private ArrayList<WebServiceWorker> WorkingList = new ArrayList<WebServiceManager.WebServiceWorker>();
	
	private WebServiceManager()
	{
	}
	
	/**
	 * Queues a call and rewrites the saved queue at once, so it outlives a restart. The callback
	 * runs later on the working thread, or on uiActivity's UI thread when one is given.
	 */
	public void CallWebService(Activity uiActivity,String webServiceType,Object[] parameters,WebServiceCallback callbackFunction)
	{
		WebServiceWorker worker = new WebServiceWorker();
		worker.WebServiceType = webServiceType;
		worker.Parameters = parameters;
		worker.WorkState = WebServiceWorkerState.NotHandle;
		worker.CallbackFunction = callbackFunction;
		worker.UIActivity = uiActivity;
		
		WorkingListLocker.lock();
		WorkingList.add(worker);
		WriteFile();	
		WorkingListLocker.unlock();
	}
	
	/**
	 * Loads the calls saved for the current account before the thread starts, so SetAccount must
	 * be called first. The saved calls are read only into an empty queue: each save rewrites the
	 * whole queue, so calls still queued are the saved ones. Reloaded calls have no callback or
	 * activity, so their results go nowhere.
	 */
	public void StartWorking()
	{
		if(IsWorking == false)
		{
			if(WorkingList.isEmpty())
				ReadFile();
			
			IsWorking = true;
		
			workingThread = new WorkingThread();
			workingThread.start();
		}
	}
	
	public void StopWorking()
	{
		IsWorking = false;
	}
	
	/**
	 * The head is taken under the lock but run outside it, so callers can enqueue during a slow
	 * call. It is removed only after DoWork returns, whatever the result, and stays in storage
	 * until then. Synchronized, so a thread that is being replaced finishes the head before the
	 * new one can take it.
	 */
	public synchronized void CheckAndDoWork()
	{
		WebServiceWorker worker = null;
		
		WorkingListLocker.lock();
		if(WorkingList.size()>0)
			worker = WorkingList.get(0);
		WorkingListLocker.unlock();
		
		if(worker != null)
		{
			DoWork(worker);

			WorkingListLocker.lock();
			WorkingList.remove(worker);
			WriteFile();
			WorkingListLocker.unlock();
		}
	}
	
	private class WorkingThread extends Thread
	{
		public void run() 
		{
			// A thread that a later StartWorking replaced stops here.
			while(IsWorking && workingThread == this)
			{
				Instance.CheckAndDoWork();
				
				try {
					boolean isNeedSleep = false;
					WorkingListLocker.lock();
					isNeedSleep = WorkingList.size() == 0;
					WorkingListLocker.unlock();
					
					// Sleeps only when idle; with work pending the loop goes straight to the next
					// item.
					if(isNeedSleep){
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					FoundationalTools.markException(e);
				}
			}
		}
	}
	
	private boolean DoWork(final WebServiceWorker worker)
	{
		worker.WorkState = WebServiceWorkerState.Working;
		
		final Object result = webServiceHelper.callWebService(worker.WebServiceType, worker.Parameters);
		
		if(worker.CallbackFunction != null)
		{
			if(worker.UIActivity != null)
			{
				worker.UIActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						worker.CallbackFunction.OnWebServiceReturn(result);
					}					
				});
			}
			else{
				worker.CallbackFunction.OnWebServiceReturn(result);
			}
		}

		// Can be set before a UI-thread callback has run.
		worker.WorkState = WebServiceWorkerState.Done;
		
		return result != null;
	}
	
	/**
	 * Caller must hold WorkingListLocker. Only workers with at least one parameter are saved; the
	 * others still run but are not stored.
	 */
	private void WriteFile()
	{
		JSONArray jsonArray = new JSONArray();
	
		for(WebServiceWorker fileWorker:WorkingList)
		{
			try
			{
				JSONObject fileWorkerJsonObject = new JSONObject();
				
				if(fileWorker.Parameters!= null && fileWorker.Parameters.length>0)
				{
					JSONArray fileParametersArray = new JSONArray();
					
					for(int i=0;i<fileWorker.Parameters.length;i++){
						fileParametersArray.put(fileWorker.Parameters[i]);
					}
					fileWorkerJsonObject.put("WebService_Parameters", fileParametersArray.toString());
					fileWorkerJsonObject.put("WebService_Type", fileWorker.WebServiceType);
					jsonArray.put(fileWorkerJsonObject);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	
		FinancialDatabaseManager.getInstance().SaveData(jsonArray.toString(), GetAccount(),"webService",true);
	}
	
	private String GetAccount() {
		return Account;
	}

	public void SetAccount(String uid) {
		this.Account = uid;
	}
	
	private void ReadFile()
	{
		String fileTxt = FinancialDatabaseManager.getInstance().LoadData(GetAccount(), "webService");
		
		JSONArray fileArray = null;
		
		try
		{
			if(fileTxt != "" && fileTxt != null)
			{
				fileArray = new JSONArray(fileTxt);
				
				for(int i=0;i<fileArray.length();i++)
				{
					JSONObject fileObj = fileArray.getJSONObject(i);
					
					WebServiceWorker fileWorker = new WebServiceWorker();
					fileWorker.WebServiceType = fileObj.getString("WebService_Type");
					
					ArrayList<Object> fileParameters = new ArrayList<Object >();
					
					String fileParametersStr = fileObj.getString("WebService_Parameters");
					
					JSONArray fileParametersJsonArray = new JSONArray(fileParametersStr);
					
					for(int j = 0;j<fileParametersJsonArray.length();j++){
						fileParameters.add(fileParametersJsonArray.get(j));
					}
					

					// Parameters come back as the values org.json parsed, not as the original
					// objects.
					fileWorker.Parameters = fileParameters.toArray();
					
					fileWorker.WorkState = WebServiceWorkerState.NotHandle;
					fileWorker.CallbackFunction = null;
					fileWorker.UIActivity = null;
					
					// A malformed entry throws and ends the loop; entries read before it stay
					// queued.
					WorkingListLocker.lock();
					WorkingList.add(fileWorker);
					WorkingListLocker.unlock();
				}
			}
		}catch(JSONException e)
		{
			FoundationalTools.markException(e);
		}
	}
	
}
