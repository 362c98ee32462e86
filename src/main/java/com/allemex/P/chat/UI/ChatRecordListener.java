/*
 * Callbacks a recording control uses to start, pause and stop recording.
 */
package com.allemex.P.chat.UI;

public interface ChatRecordListener {

	/**
	 * 开始录音
	 */
	public boolean startRecord(boolean isContinue);

	/**
	 * 停止录音
	 */
	public void stopRecord(boolean isSave);

	/**
	 * 暂停录音
	 */
	public void pauseRecord();
}
