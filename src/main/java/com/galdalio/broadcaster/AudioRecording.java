/*
 * Adapts the chat UI's record listener to the recorder. A first start sets up the shared engine
 * with ids, context and callback and launches a recorder thread. Later starts resume writing, and
 * pause and stop only change the engine flags that the running thread polls.
 */
package com.galdalio.broadcaster;

import android.app.Activity;
import android.content.Context;

import com.allemex.P.ui.ChatRecordListener;

/**
 * 
 * title : AudioRecording
 * @description 语音录制辅助类
 *              语音数据录制完成后通过回调发送
 */
public class AudioRecording implements ChatRecordListener {
	
    private AudioRecorder Record = null;
    private String userId = "";
    private String sendId = "";
    private AudioRecordCallback audioCallback;
    private Context mcontext;
    private Thread AudioThread = null;
    
	public AudioRecording(final Context context, String uid,String sendid, AudioRecordCallback callback){
		mcontext = context;
	    userId = uid;
	    sendId = sendid;
	    audioCallback = callback;
	}
	/**
	 * 
	 * @Description (监听) 获得音频的振幅
	 */
	public double getRecordVolumnSize() {
		if(Record!=null){
		return Record.getRecordVolumnValue();
		}
		return 0;
	}

	@Override
	public boolean startRecord(final Activity activity,boolean firstStart) {
			if(firstStart){
				// A new recorder starts only when none exists or the previous one has finished its
				// run; otherwise the call returns false.
				if(Record==null || !Record.isRunningWork){   
					AmrEngine.getSingleEngine().setContext(mcontext);
					Record = new AudioRecorder(activity);
					Record.recordDuration = 0;
				    AmrEngine.getSingleEngine().User = userId;
                    AmrEngine.getSingleEngine().SendId = sendId;
                    AmrEngine.getSingleEngine().CallbackFunction = audioCallback;
                    // Engine flags are set before the thread starts so its loop sees recording
                    // running; writing stays off until a later non-first start.
                    AmrEngine.getSingleEngine().startRecording();
                    AudioThread = new Thread(Record);
                    AudioThread.start();
				}else{
					return false;
				}
			}else{
				    AmrEngine.getSingleEngine().ContinueRecording();
				
			}
		  return true;
	}

	@Override
	public void pauseRecord() {
			AmrEngine.getSingleEngine().pauseRecording();

	}
	
	@Override
	public void stopRecord(boolean isGiveup) {
		if(!isGiveup){
			// Stopping keeps the send flag so the thread sends the file when its loop ends; giving
			// up clears it so the file is deleted.
			AmrEngine.getSingleEngine().stopRecording();
			String FileNameTemp = AmrEngine.getSingleEngine().AmrFileName;
		}else{
			AmrEngine.getSingleEngine().CancelRecording();
		}
	}
	
	/**
	 * Sets the duration placed in the sent message; it has no effect before the first start
	 * creates a recorder.
	 */
	public void setRecordDuration(int timeSec){
		if(Record!=null){
			Record.recordDuration = timeSec;
		}
	}
}
