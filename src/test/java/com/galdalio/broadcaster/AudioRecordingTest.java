/*
 * Feeds a synthetic tone to Robolectric's AudioRecord, starts a voice recording and waits until
 * ten AMR frames are in the file. It then stops the recording with stopRecord(true). The test
 * checks the "#!AMR\n" header, that every frame carries the 12.2 kbit/s header byte, and that
 * stopping this way deletes the file without sending a message.
 */
package com.galdalio.broadcaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allemex.P.AppTestSupport;
import com.allemex.P.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordingTest {

    @Test
    public void aRecordingIsWrittenAsAmrFramesAndAGivenUpOneIsDropped() throws Exception {
        // the microphone: a 440 Hz tone in real time (320 bytes are 20 ms)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so each read continues the wave where the last one
            // ended.
            int sample;

            @Override
            public int readInByteArray(byte[] data, int off, int len, boolean blocking) {
                // Writes 16-bit little-endian samples of 8000·sin(2π·440·n/8000), that is 8000
                // samples a second. A 320-byte read therefore holds 160 samples, or 20 ms.
                for (int i = 0; i + 1 < len; i += 2, sample++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000));
                    data[off + i] = (byte) s;
                    data[off + i + 1] = (byte) (s >> 8);
                }
                try {
                    // Each read takes at least 20 ms, which is real time for 320-byte reads.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread reading the microphone still sees
                    // that it was interrupted.
                    Thread.currentThread().interrupt();
                }
                return len;
            }
        });
        boolean[] sent = { false };
        AudioRecording recording = new AudioRecording(RuntimeEnvironment.getApplication(), "p2", "u1", msg -> sent[0] = true);
        Activity chat = Robolectric.buildActivity(Activity.class).get();
        assertTrue(recording.startRecord(chat, true));
        recording.startRecord(chat, false);
        // ten frames (the encoder loads first)
        int size = 6 + 10 * 32;
        assertTrue(AppTestSupport.waitFor(() -> amrFile().length() >= size, 10000));
        // Copied before stopping, because stopRecord(true) deletes the file. Only the first 326
        // bytes are kept, since writing may go on past them.
        byte[] amr = Arrays.copyOf(Files.readAllBytes(amrFile().toPath()), size);
        recording.stopRecord(true);
        assertTrue(AppTestSupport.waitFor(() -> !amrFile().exists(), 5000));
        assertFalse(sent[0]);

        assertArrayEquals("#!AMR\n".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(amr, 6));
        // Steps from offset 6 in 32-byte strides to each frame's header byte. 0x3c is mode 7
        // shifted left three bits (0x38) plus the 0x04 quality bit.
        for (int frame = 6; frame < size; frame += 32)
            assertEquals(0x3c, amr[frame] & 0xff); // 12.2 kbit/s, quality bit set
    }

    private static File amrFile() {
        // AmrFileName is read on every call, so the path follows whatever name the engine holds at
        // that moment.
        return new File(FileUtils.getSDPath() + AmrEngine.getSingleEngine().AmrFileName + ".amr");
    }
}
