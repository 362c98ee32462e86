/*
 * Shared singleton of recording flags and session data, written by the UI-side controller and
 * polled by the recording worker thread. The record flag keeps the capture loop alive, the send
 * flag picks upload or delete when it ends, and isPauseRecord must be true for samples to be
 * captured.
 */
package com.allemex.galdalio.broadcaster;

import android.content.Context;

//AMR录音发送引擎
public class AmrEngine {
    /**
     * 当前被响应的引擎对象
     */
    public static AmrEngine engine = new AmrEngine();

    private AmrEngine() {
    }

    /**
     * 获取录音引擎对象
     */
    public static AmrEngine getSingleEngine() {
        return engine;
    }

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public AudioRecordCallback CallbackFunction;

    public String AmrFileName = "";
    public String User = "";
    public String SendId = "";
    public boolean IsSend = false;

    /**
     * 是否正在录音
     */
    private boolean isRecordRunning = false;

    /**
     * 是否正在发送
     */
    private boolean isSendRunning = false;
    private boolean isPauseRecord = false;

    public boolean isRecordRunning() {
        return isRecordRunning;
    }

    /**
     * 计算发送任务是否还在执行
     */
    public boolean isSendRunning() {
        return isSendRunning;
    }

    /**
     * 是否处于录音（非暂停）状态
     */
    public boolean IsPauseRecording() {
        return isPauseRecord;
    }

    public void ContinueRecording() {
        isPauseRecord = true;
    }

    /**
     * 暂停正在执行的录音
     */
    public void pauseRecording() {
        isPauseRecord = false;
    }

    /**
     * Starts a session with isPauseRecord false, so the worker loops without reading until
     * ContinueRecording sets it.
     */
    public void startRecording() {
        isRecordRunning = true;
        isSendRunning = true;
        isPauseRecord = false;
    }

    public void stopRecording() {
        isRecordRunning = false;
        isSendRunning = true;
        isPauseRecord = false;
    }

    /**
     * Clearing the send flag as well makes the worker delete the recorded file instead of sending
     * it.
     */
    public void CancelRecording() {
        isRecordRunning = false;
        isSendRunning = false;
        isPauseRecord = false;
    }
}
