package com.allemex.P.ui;

import android.app.Activity;

/**
 * startRecord comes first. When it returns false, recording did not start.
 */
public interface ChatRecordListener {

	/**
	 * 在此开启录制对象
	 * 
	 * @param activity
	 *            当前acitvity
	 * @param isVoice
	 *            是否录制语音
	 * @return true:成功启动<br>
	 *         false:开启失败
	 */
	boolean startRecord(Activity activity, boolean isVoice);

	/**
	 * 录制暂停时调用
	 */
	void pauseRecord();

	/**
	 * 结束录制
	 * 
	 * @param isSend
	 *            是否发送语音消息
	 */
	void stopRecord(boolean isSend);
}
