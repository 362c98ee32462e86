/*
 * Holds the single shared recording state that the listener sets and the recorder thread polls. It
 * records whether recording runs, whether the result should be sent, and whether captured audio is
 * written. It also keeps the ids, file name and callback used when sending.
 */
package com.galdalio.broadcaster;

import android.content.Context;

/**
 * 
 * title : AmrEngine
 * @description 语音录制组件
 */
public class AmrEngine {
	//单例对象
	public static AmrEngine engine = new AmrEngine();
	//录音是否正在进行
	private boolean isRecordRunning = false;
	//发送是否在进行
	private boolean isSendRunning = false;
	//为 true 时录音数据被写入，为 false 时暂停录制
	private boolean isPauseRecord =false;
	//Amr文件名称
	public String AmrFileName = "";
	//录音上下文
	private Context mContext;
	//User 接收者ID，同时作为文件名前缀
	public String User = "";
	//SendID 发送者ID
	public String SendId = "";
	//时候执行发送指令
	public  boolean IsSend = false;
	//录音完成后回调
	public AudioRecordCallback CallbackFunction;

	
	private AmrEngine(){
		
	}
	
	public static AmrEngine getSingleEngine(){
		return engine;
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public boolean isRecordRunning(){
		return isRecordRunning;
	}
	
	public boolean isSendRunning(){
		return isSendRunning;
	}
	
	public boolean IsPauseRecording(){
		return isPauseRecord;
	}
	
	public void ContinueRecording(){
		// Setting the flag to true resumes writing, since the field is true while audio is being
		// written.
		isPauseRecord = true;
	}
	
	public void pauseRecording(){
		isPauseRecord =false;
	}
	
	public void startRecording(){
		isRecordRunning = true;
		isSendRunning = true;
		// Starting leaves the write flag false, so no audio is written until ContinueRecording is
		// called.
		isPauseRecord =false;
	}
	
	public void stopRecording(){
		isRecordRunning = false;
		// Stopping keeps the send flag true so the recorder posts the file; CancelRecording clears
		// it so the recorder deletes the file instead.
		isSendRunning = true;
		isPauseRecord =false;

	}
	
	public void CancelRecording(){
		isRecordRunning = false;
		isSendRunning = false;
		isPauseRecord =false;

	}
	

}
