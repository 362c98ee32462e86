/*
 * Records 8 kHz mono 16-bit microphone audio on its own thread, encodes it to AMR frames and
 * writes them after an AMR header into a file named from the receiver id and a timestamp. The run
 * loop polls the shared AmrEngine flags: it keeps going while recording runs, and it only reads
 * and encodes while the write flag is true. When recording stops, it releases the device and
 * closes the file. It then either deletes the file or builds a chat message, hands it to the
 * callback and sends it. The loop also keeps an RMS volume level that getRecordVolumnValue
 * reports.
 */
package com.galdalio.broadcaster;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.ChatCallbackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class AudioRecorder implements Runnable {
	final int SampleRateInHz = 8000;
	File file ;
	public String FilePath = "";
	FileOutputStream fos;
	AudioRecord mAudioRecorder;
	AmrEncoder mAmrEncoder;
	private double recordVolumnValue = 0.00;
	public int recordDuration = 0;
	private Activity activity;
	//AMR 文件头 "#!AMR\n"
	final byte[] head = {0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A };
	public boolean isRunningWork = false;
	
	public AudioRecorder(Activity activityThis){
		activity = activityThis;
	}

	MediaPlayer mediaPlayer = null;
	/**
	 * Resets per-run references so a reused recorder starts without an old file, stream or device.
	 */
	public  void InitParameter (){
		player = null;
		file = null;
		fos = null;	
		mAudioRecorder = null;
		mAmrEncoder = null;
		FilePath = "";
		mediaPlayer = null;
	}
	
	AudioRecorder player;
	public String CreateFileStream (){
		try {
		String sdPath = FileUtils.getSDPath();
		File FileDir = new File(sdPath);
		if (!FileDir.exists()){
			FileDir.mkdirs();
			}
			// The name is stored in the engine because SendPost rebuilds the message path from it.
			String file_Name = AmrEngine.getSingleEngine().User + DateFormatUtils.ConverToString(new Date(), "yyyyMMddHHmmssSSSS");
			AmrEngine.getSingleEngine().AmrFileName = file_Name;
			FilePath = sdPath+file_Name+".amr";
			file = new File(FilePath);
			if(!file.exists()){
				try {
					FoundationalTools.LogE("完成文件创建：",FilePath);
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		} catch(Exception e){
			showToastOnUiThread("临时文件创建失败，请检查SD卡！");
		}
		return FilePath;
	}
	
	
	@Override
	public void run() {
		isRunningWork = true;
		InitParameter();
		CreateFileStream();
		int frameSize = 2560;
		byte[] readBuffer = new byte[frameSize];
		byte[] encodeBuffer = new byte[frameSize/2];
		final byte[] head = {0x23,0x21, 0x41, 0x4D, 0x52, 0x0A};
		short[] shortBuffer;
		
		try {
			FoundationalTools.LogE("", "-----------------初始化录音状态-------------------");
			mAmrEncoder = new AmrEncoder();
			FoundationalTools.LogE("", "创建录音对象");
			int min = AudioRecord.getMinBufferSize(SampleRateInHz,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			FoundationalTools.LogE("", "min:" + min);
			// The device buffer is four times the larger of 2560 bytes and the platform minimum;
			// for example, a 640-byte minimum gives 10240 bytes. The read buffer keeps its 2560
			// bytes.
			frameSize = Math.max(frameSize, min) * 4;
			FoundationalTools.LogE("", "FrameSize:" + frameSize);
			mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SampleRateInHz,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					frameSize);
			int RecordState = mAudioRecorder.getState();
			// State 0 is AudioRecord.STATE_UNINITIALIZED; stopping the engine here makes the loop
			// below exit at once.
			if(RecordState == 0){
				FoundationalTools.LogE("", "录音设备初始化失败！");
				AmrEngine.getSingleEngine().stopRecording();
			}else{
			fos = new FileOutputStream(file);
			fos.write(head);
			mAudioRecorder.startRecording();
			}
		} catch (FileNotFoundException e) {
			FoundationalTools.LogE("", e.toString());
			showToastOnUiThread("临时文件创建失败，请检查SD卡！");
		} catch (IOException e) {
			FoundationalTools.LogE("", e.toString());
			showToastOnUiThread("临时文件创建失败，请检查SD卡！");
		}
		FoundationalTools.LogE("", "-----------------初始化完成-------------------");
		int bufferReadResult = 0;
		int encodeLength = 0;
		shortBuffer = new short[readBuffer.length/2];
		while(AmrEngine.getSingleEngine().isRecordRunning()){
			// A true flag means writing is on; while it is false the loop keeps polling without
			// reading.
			if(AmrEngine.getSingleEngine().IsPauseRecording()){
			try {
				// Reads 320 bytes, which is 160 16-bit samples or 20 ms at 8 kHz, the input size
				// of one AMR frame.
				bufferReadResult =mAudioRecorder.read(readBuffer, 0,320);
				// A negative result is an AudioRecord error code, so the volume is zeroed and the
				// chunk is skipped.
				if(bufferReadResult<0){
					recordVolumnValue=0.00;
					 continue;
				}

				// The volume is the RMS of the samples; for example, samples 3 and -4 give
				// (9+16)/2 = 12.5, whose square root truncates to 3.
				shortBuffer = byteArray2shortArray(readBuffer, bufferReadResult);
			    double amplitude = 0;
		        for (int j = 0; j < shortBuffer.length; j++) {
		            amplitude += shortBuffer[j] * shortBuffer[j];
		        }
		        amplitude /= shortBuffer.length;
		        recordVolumnValue = (int) Math.sqrt(amplitude);
                System.out.println("recordVolumnValue:"+recordVolumnValue);
			// The returned length says how many bytes of encodeBuffer form the frame written next.
			encodeLength = mAmrEncoder.encode(
				readBuffer, 0, bufferReadResult, encodeBuffer, 0);
			FoundationalTools.LogE("", "read:" + bufferReadResult + ";encodeLength:"
					+ encodeLength);
			fos.write(encodeBuffer, 0, encodeLength);
				}catch (IOException e) {
					FoundationalTools.LogE("", e.toString());
					showToastOnUiThread("临时文件写入失败！");
				}
		  }
		}
		// The device is stopped and released and the file closed before SendPost, so the posted
		// file is complete. isRunningWork is still true here, so only the engine send flag decides
		// between sending and deleting.
		try{  
				recordVolumnValue=0.00;
				mAudioRecorder.stop();
				mAudioRecorder.release();
				mAudioRecorder = null;
			    fos.close();
			    SendPost();
			    isRunningWork = false;
		}catch(Exception ex){       
			if(mAudioRecorder != null){
				mAudioRecorder.release();
			}
	    	mAudioRecorder = null;
	    	isRunningWork = false;
		    ex.printStackTrace();   
	    }
		FoundationalTools.LogE("", "Amr Stop");
	}
	
	
	/**
	 * Toasts must be shown on the UI thread, so the message is posted through the activity using
	 * the engine's stored context.
	 */
	private void showToastOnUiThread(final String text){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(AmrEngine.getSingleEngine().getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Deletes the file when the recording was cancelled or no run is active. Otherwise it builds a
	 * voice message and reports it twice: once straight away, and again with the result from
	 * sending.
	 */
	public void SendPost(){
		 if(!AmrEngine.getSingleEngine().isSendRunning() || !isRunningWork){
	    		 FileUtils.DeleteFile(FilePath);
	    	 }
	    	 else{
				 ChatMessage msg=new ChatMessage();
				 msg.content = "";
				 msg.senderId=AmrEngine.getSingleEngine().SendId;
				 msg.receiverId=AmrEngine.getSingleEngine().User;
				 msg.mediaType=3;
				 msg.MessageId=UUID.randomUUID().toString();
				 // The path is rebuilt from the SD path and the engine's file name, the same parts
				 // CreateFileStream used for FilePath.
				 msg.localFileName = FileUtils.getSDPath()+AmrEngine.getSingleEngine().AmrFileName+".amr";
				 msg.recordDuration = String.valueOf(recordDuration);
				 msg.status = 0;
				 msg.time = new Date().getTime();
				 if(AmrEngine.getSingleEngine().CallbackFunction != null){
					AmrEngine.getSingleEngine().CallbackFunction.OnWebServiceReturn(msg);
				 }
				 BusinessHelper.getInstance().sendMsg(activity, "", msg, new ChatCallbackFunction(){
						@Override
					     public void OnReceiveMessage(Object result) {
							ChatMessage Chat=(ChatMessage) result;
							// After a send result, the duration is reset and the engine's IsSend
							// flag is set before the callback sees the returned message.
							recordDuration = 0;
							AmrEngine.getSingleEngine().IsSend = true;
							if(AmrEngine.getSingleEngine().CallbackFunction != null){
								AmrEngine.getSingleEngine().CallbackFunction.OnWebServiceReturn(Chat);
							}
						 }
					});
	    	 }
	}	
	
	/**
	 * Reports the last volume only while recording runs and writing is on; otherwise it returns 0.
	 */
	public double getRecordVolumnValue(){
		if (AmrEngine.getSingleEngine().isRecordRunning()) {
			if (AmrEngine.getSingleEngine().IsPauseRecording()) {
				return recordVolumnValue;
			}
		}
		return 0.00;
	}
	
	 /**
	  * Decodes little-endian 16-bit PCM; for example, bytes 0x34, 0x12 become 0x1234, and an odd
	  * trailing byte is dropped.
	  */
	 public short[] byteArray2shortArray(byte[] bytes, int read) { 
		 short[] retVal = new short[read / 2]; 
		 for (int i = 0; i < retVal.length; i++) 
			 retVal[i] = (short) ((bytes[i * 2] & 0xff) | (bytes[i * 2 + 1] & 0xff) << 8); 
		 return retVal; 
		 }
}
