/*
 * Implements ChatRecordListener on top of AmrEngine and AudioRecorder. A first startRecord copies
 * the user, sender and callback into the engine and starts a new recorder thread. Later
 * startRecord calls and pauseRecord only toggle isPauseRecord, and stopRecord ends the session by
 * uploading or discarding the file.
 */
package com.allemex.galdalio.broadcaster;

import android.app.Activity;
import android.content.Context;

import com.allemex.P.ui.ChatRecordListener;

public class AudioRecording implements ChatRecordListener {

    private Context mcontext;
    private String userId = "";
    private String sendId = "";
    private AudioRecorder Record = null;
    private AudioRecordCallback audioCallback;
    private Thread AudioThread = null;

    public AudioRecording(Context context, String uid, String sendid,
                          AudioRecordCallback callback) {
        mcontext = context;
        userId = uid;
        sendId = sendid;
        audioCallback = callback;
    }

    // 录音音量大小
    public double getRecordVolumnSize() {
        if (Record != null) {
            return Record.getRecordVolumnValue();
        } else {
            return 0;
        }
    }

    /*
     * 开始录音 true 第一次录音 false 续录
     */
    @Override
    public boolean startRecord(Activity activity, boolean isFirst) {
        if (isFirst) {
            // Refuses to start while the previous recorder's run() is still active.
            if (Record != null && Record.isRunningWork) {
                return false;
            }
            AmrEngine.getSingleEngine().setContext(mcontext);
            Record = new AudioRecorder(activity);
            Record.recordDuration = 0;
            AmrEngine.getSingleEngine().User = userId;
            AmrEngine.getSingleEngine().SendId = sendId;
            AmrEngine.getSingleEngine().CallbackFunction = audioCallback;
            // The engine flags are set before the thread starts, so run() sees the record flag on
            // its first check.
            AmrEngine.getSingleEngine().startRecording();
            AudioThread = new Thread(Record);
            AudioThread.start();
        } else {
            // Sets isPauseRecord, and capture in a new session also begins only through this call.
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
        // false stops and sends the file; true cancels, so the worker deletes it.
        if (!isGiveup) {
            AmrEngine.getSingleEngine().stopRecording();
            String amrFilePath = AmrEngine.getSingleEngine().AmrFileName;
        } else {
            AmrEngine.getSingleEngine().CancelRecording();
        }
    }

    public void setRecordDuration(int second) {
        if (Record != null) {
            Record.recordDuration = second;
        }
    }
}
