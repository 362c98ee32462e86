/*
 * Runs on a worker thread to capture 8000 Hz mono 16-bit microphone audio, encode it to AMR and
 * append it to a new .amr file. The loop is driven by the AmrEngine flags: it runs while the
 * record flag is set and reads only while isPauseRecord is true. On exit SendPost either sends the
 * file as a chat message or deletes it. The last block's RMS level is kept for
 * getRecordVolumnValue, which the UI polls.
 */
package com.allemex.galdalio.broadcaster;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galdalio.broadcaster.AmrEncoder;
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

//录制AMR工作线程
public class AudioRecorder implements Runnable {
    File file;
    AmrEncoder mAmrEncoder;
    AudioRecord mAudioRecorder;
    FileOutputStream fos;
    public String FilePath = "";
    AudioRecorder player;
    MediaPlayer mediaPlayer = null;
    final int SampleRateInHz = 8000;
    private Activity activity;
    private double recordVolumnValue = 0.0;
    public int recordDuration = 0;
    final byte[] head = {0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};

    public AudioRecorder(Activity activityThis) {
        this.activity = activityThis;
    }

    /**
     * Clears per-run fields so each run starts with no file, stream or recorder.
     */
    public void InitParameter() {
        player = null;
        file = null;
        fos = null;
        mAudioRecorder = null;
        mAmrEncoder = null;
        FilePath = "";
        mediaPlayer = null;
    }

    /**
     * Set for the whole of run(); SendPost sends only while it is still true, and AudioRecording
     * refuses a new session while it is set.
     */
    public boolean isRunningWork = false;

    /**
     * Names the file from the engine's User plus a millisecond timestamp and stores that name in
     * AmrFileName so SendPost can rebuild the path. Any failure only shows a toast, and FilePath
     * is returned as far as it was set.
     */
    public String CreateFileStream() {
        try {
            String sdPath = FileUtils.getSDPath();
            File FileDir = new File(sdPath);
            if (!FileDir.exists()) {
                FileDir.mkdirs();
            }
            // 创建文件
            String file_Name = AmrEngine.getSingleEngine().User
                    + DateFormatUtils.ConverToString(new Date(),
                    "yyyyMMddHHmmssSSSS");
            AmrEngine.getSingleEngine().AmrFileName = file_Name;
            FilePath = sdPath + file_Name + ".amr";
            file = new File(FilePath);
            if (!file.exists()) {
                try {
                    FoundationalTools.LogE("完成文件创建：", FilePath);
                    file.createNewFile();
                } catch (IOException e) {
                    FoundationalTools.markException(e);
                }
            }
        } catch (Exception e) {
            showToast("临时文件创建失败，请检查SD卡！");
        }
        return FilePath;
    }

    @Override
    public void run() {
        isRunningWork = true;
        InitParameter();
        CreateFileStream();
        // 初始化录音
        byte[] buffer = new byte[2560];
        byte[] newbuffer = new byte[1280];
        // AMR文件头 "#!AMR\n"
        byte[] head = new byte[6];
        head[0] = 0x23;
        head[1] = 0x21;
        head[2] = 0x41;
        head[3] = 0x4D;
        head[4] = 0x52;
        head[5] = 0x0A;

        try {
            FoundationalTools.LogE("", "-----------------初始化录音状态-------------------");

            mAmrEncoder = new AmrEncoder();
            FoundationalTools.LogE("", "创建录音对象");
            int min = AudioRecord.getMinBufferSize(SampleRateInHz,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);// 计算最小缓冲区
            FoundationalTools.LogE("", "min:" + min);
            // Example: with a minimum of 640 bytes, max(2560, 640) * 4 gives a 10240-byte internal
            // buffer.
            int FrameSize = Math.max(buffer.length, min) * 4;
            FoundationalTools.LogE("", "FrameSize:" + FrameSize);
            mAudioRecorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, SampleRateInHz,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, FrameSize);
            int RecordState = mAudioRecorder.getState();
            // Clearing the record flag here makes the capture loop below exit at once.
            if (RecordState == AudioRecord.STATE_UNINITIALIZED) {
                FoundationalTools.LogE("","录音设备初始化失败！");
                AmrEngine.getSingleEngine().stopRecording();
            } else {
                fos = new FileOutputStream(file);
                // The header goes first so every encoded block follows the AMR magic bytes.
                fos.write(head);
                mAudioRecorder.startRecording();
            }
        } catch (FileNotFoundException e) {
            FoundationalTools.LogE("",e.toString());
            showToast("临时文件创建失败，请检查SD卡！");
        } catch (IOException e) {
            FoundationalTools.LogE("",e.toString());
            showToast("临时文件创建失败，请检查SD卡！");
        }
        FoundationalTools.LogE("", "-----------------初始化完成-------------------");
        int read;
        short[] mShortBuffer = new short[buffer.length / 2];
        while (AmrEngine.getSingleEngine().isRecordRunning()) {
            if (AmrEngine.getSingleEngine().IsPauseRecording()) {
                try {
                    // 320 bytes is 160 16-bit samples, 20 ms at 8000 Hz; a negative result is an
                    // error code and resets the level.
                    read = mAudioRecorder.read(buffer, 0, 320);
                    if (read < 0) {
                        recordVolumnValue = 0;
                        continue;
                    }
                    mShortBuffer = byteArray2shortArray(buffer, read);

                    double sum_square = 0;
                    // The level is the RMS of the block: samples 3 and 4 give (9+16)/2 = 12.5, and
                    // its root 3.54 is cut to 3. Each square fits in an int, and an empty block
                    // gives 0/0 = NaN, which the int cast turns into 0.
                    for (int i = 0; i < mShortBuffer.length; i++) {
                        sum_square += mShortBuffer[i] * mShortBuffer[i];
                    }
                    double currentTime = sum_square / mShortBuffer.length;
                    recordVolumnValue = (int) Math.sqrt(currentTime);
                    // Only the read bytes are encoded, and encLength bytes of newbuffer are
                    // appended.
                    int encLength = mAmrEncoder.encode(buffer, 0, read, newbuffer, 0);
                    FoundationalTools.LogE("", "read:" + read + ";encodeLength:" + encLength);
                    fos.write(newbuffer, 0, encLength);
                } catch (IOException e) {
                    FoundationalTools.LogE("",e.toString());
                    showToast("临时文件写入失败！");
                }
            }
        }

        try {
            // The recorder is released and the file closed before SendPost, so the file is
            // complete when sent; isRunningWork stays true until after SendPost, which checks it.
            recordVolumnValue = 0;
            mAudioRecorder.stop();
            mAudioRecorder.release();
            mAudioRecorder = null;
            fos.close();
            SendPost();
            isRunningWork = false;
        } catch (Exception e) {
            // Any exception here, including one from SendPost, releases a still-held recorder and
            // clears isRunningWork.
            if (mAudioRecorder != null) {
                mAudioRecorder.release();
            }
            mAudioRecorder = null;
            isRunningWork = false;
            FoundationalTools.markException(e);
        }
        FoundationalTools.LogE("", "Amr Stop");
    }

    /**
     * Sends only while the engine's send flag is set, as after stopRecording, and otherwise
     * deletes the file. The callback gets the local message at once with status 0, then the result
     * message from sendMsg.
     */
    public void SendPost() {
        if (AmrEngine.getSingleEngine().isSendRunning() && isRunningWork) {
            ChatMessage msg = new ChatMessage();
            msg.content = "";
            msg.senderId = AmrEngine.getSingleEngine().SendId;
            msg.receiverId = AmrEngine.getSingleEngine().User;
            msg.mediaType = 3;
            msg.MessageId = UUID.randomUUID().toString();
            // Rebuilt from getSDPath and AmrFileName, the same parts CreateFileStream used for
            // FilePath.
            msg.localFileName = FileUtils.getSDPath() + AmrEngine.getSingleEngine().AmrFileName + ".amr";
            msg.recordDuration = String.valueOf(recordDuration);
            msg.status = 0;
            msg.time = new Date().getTime();
            if (AmrEngine.getSingleEngine().CallbackFunction != null) {
                AmrEngine.getSingleEngine().CallbackFunction.OnWebServiceReturn(msg);
            }
            BusinessHelper.getInstance().sendMsg(activity, "", msg, new ChatCallbackFunction() {
                @Override
                public void OnReceiveMessage(Object result) {
                    ChatMessage chat = (ChatMessage) result;
                    AudioRecorder.this.recordDuration = 0;
                    AmrEngine.getSingleEngine().IsSend = true;
                    if (AmrEngine.getSingleEngine().CallbackFunction != null) {
                        AmrEngine.getSingleEngine().CallbackFunction.OnWebServiceReturn(chat);
                    }
                }
            });
        } else {
            FileUtils.DeleteFile(FilePath);
        }
    }

    /**
     * Returns the last block's level only while recording and capturing; otherwise 0.
     */
    public double getRecordVolumnValue() {

        if (AmrEngine.getSingleEngine().isRecordRunning()) {
            if (AmrEngine.getSingleEngine().IsPauseRecording()) {
                return recordVolumnValue;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Joins byte pairs little-endian, so 0x34, 0x12 gives 0x1234; items is a byte count, and an
     * odd last byte is dropped.
     */
    public short[] byteArray2shortArray(byte[] data, int items) {
        short[] retVal = new short[items / 2];
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
        return retVal;
    }

    /**
     * Posts to the main looper so the Toast is shown from the main thread, not from the worker
     * thread run() executes on.
     */
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AmrEngine.getSingleEngine().getContext(), text,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
