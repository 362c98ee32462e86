/*
 * Checks the three media kinds a planner can send from the chat screen: a camera photo, an album
 * photo and a held voice recording. Each test opens a chat with a signed-in customer client and
 * plays the outside device: it writes the camera's JPEG, registers the album's content stream or
 * feeds a synthetic microphone. It then waits for the chat message the customer receives and
 * downloads the file named by its content path from the test server, to compare with the app's
 * local copy. External storage is marked mounted before each test, and the microphone source is
 * cleared after it.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.AnimationDrawable;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;
import com.allemex.P.XmppTestServer;
import com.allemex.P.chat.UI.ChatActivity;
import com.allemex.P.chat.UI.ChatMsgImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
        // External storage reports mounted for every test, which the photo and voice steps expect.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The audio source is static state in ShadowAudioRecord, so it is cleared to keep it out
        // of the next test.
        ShadowAudioRecord.clearSource();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    /** A photo taken with the camera is uploaded, sent, and held by the server as the customer gets it; tapping it opens the viewer. */
    @Test
    public void photoReachesTheCustomerAsAFileOnTheServer() throws Exception {
        ChatSteps.signIn();
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            chat.findViewById(R.id.iv_more_menu).performClick();
            waitFor(() -> chat.findViewById(R.id.rl_menu).isShown(), 2000);
            AppTestSupport.tap(chat, "拍照");
            // The camera is started for a result; the test answers it below with receiveResult.
            Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // the camera app writes its photo where it was asked to
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(30, 120, 200));
            // The JPEG is written to the path of the file Uri the chat passed as EXTRA_OUTPUT,
            // where the chat reads the photo after RESULT_OK.
            File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            try (FileOutputStream os = new FileOutputStream(out)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            // RESULT_OK with no data: the chat takes the photo from the file it named, not from
            // the result intent.
            shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);

            JSONObject got = zhao.nextChat(15000);
            assertNotNull("the customer got no photo", got);
            // mediaType 2 is a picture, and its content is a server-relative path.
            assertEquals(2, got.getInt("mediaType"));
            byte[] held = fetch(got.getString("content"));
            com.allemex.P.Model.ChatMessage row = ChatSteps.rows(chat).get(ChatSteps.rows(chat).size() - 1);
            assertEquals(2, row.mediaType);
            // The server's file matches the local file byte for byte, so the upload sent it
            // unchanged.
            assertArrayEquals(Files.readAllBytes(new File(row.localFileName).toPath()), held);
            // The row's status reaches 1 some time after the customer has the message, so it is
            // polled rather than read once.
            assertTrue(waitFor(() -> row.status == 1, 5000));

            // the planner taps the photo: the viewer opens on it
            View image = ChatSteps.list(chat).getChildAt(ChatSteps.list(chat).getChildCount() - 1).findViewById(R.id.iv_msg_image_right);
            image.performClick();
            ChatMsgImageActivity viewer = AppTestSupport.next(ChatMsgImageActivity.class, 5000);
            // The viewer gets the same server path as its url extra.
            assertEquals(got.getString("content"), viewer.getIntent().getStringExtra("url"));
        }
    }

    /** A photo chosen in the album (a content: address) is scaled to 720×960 at most, and the server holds it as the customer gets it. */
    @Test
    public void albumPhotoReachesTheCustomerScaledDown() throws Exception {
        ChatSteps.signIn();
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            chat.findViewById(R.id.iv_more_menu).performClick();
            waitFor(() -> chat.findViewById(R.id.rl_menu).isShown(), 2000);
            AppTestSupport.tap(chat, "照片");
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("image/*", pick.getType());
            // the album hands back the media address of a 1200×1600 photo
            Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(200, 80, 40));
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // A content: address has no file path, so the chat must read it through the content
            // resolver, which returns the registered stream.
            Uri uri = Uri.parse("content://media/external/images/media/7");
            // The supplier makes a fresh stream on each call, so the image can be opened more than
            // once.
            shadowOf(chat.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

            JSONObject got = zhao.nextChat(15000);
            assertNotNull("the customer got no photo", got);
            assertEquals(2, got.getInt("mediaType"));
            byte[] held = fetch(got.getString("content"));
            com.allemex.P.Model.ChatMessage row = ChatSteps.rows(chat).get(ChatSteps.rows(chat).size() - 1);
            assertArrayEquals(Files.readAllBytes(new File(row.localFileName).toPath()), held);
            Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(held, 0, held.length);
            // 1200×1600 scaled to fit within 720×960 keeps its 3:4 shape: both sides shrink by
            // 0.6, to exactly 720×960.
            assertEquals(720, sent.getWidth());
            assertEquals(960, sent.getHeight());
        }
    }

    /** Holding the voice button records the microphone; sliding up cancels, letting go sends an AMR file that the server holds. */
    @Test
    public void heldVoiceReachesTheCustomerAsAnAmrFile() throws Exception {
        ChatSteps.signIn();
        // Recording needs RECORD_AUDIO granted; the shadow AudioRecord then reads its samples from
        // the source set here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new Microphone());
        try (ChatCustomer zhao = new ChatCustomer(ChatSteps.ZHAO)) {
            ChatActivity chat = ChatSteps.openChat(ChatSteps.ZHAO);
            // The mode switch swaps the text field for the hold-to-talk button.
            chat.findViewById(R.id.iv_setmode).performClick();
            View hold = chat.findViewById(R.id.tv_voice_record);
            assertTrue(hold.isShown());

            // Down starts recording; a move at the same height keeps it in send mode.
            touch(chat, hold, MotionEvent.ACTION_DOWN, 0);
            touch(chat, hold, MotionEvent.ACTION_MOVE, 0);
            // A wait that never succeeds simply runs the main looper for 1.5 s while the
            // microphone delivers about 1.5 s of sound.
            waitFor(() -> false, 1500);
            // A move 200 px above the touch point enters cancel mode, shown by the cancel tip.
            touch(chat, hold, MotionEvent.ACTION_MOVE, -200);
            assertTrue(chat.findViewById(R.id.tv_record_state_cancel_tips).isShown());
            touch(chat, hold, MotionEvent.ACTION_UP, -200);
            // The cancelled recording sends nothing within two seconds and leaves no chat row.
            assertEquals(null, zhao.nextChat(2000));
            assertEquals(0, ChatSteps.rows(chat).size());

            touch(chat, hold, MotionEvent.ACTION_DOWN, 0);
            touch(chat, hold, MotionEvent.ACTION_MOVE, 0);
            // About 2.5 s of recording, so the reported recordDuration must be at least 2 seconds.
            waitFor(() -> false, 2500);
            touch(chat, hold, MotionEvent.ACTION_UP, 0);
            JSONObject got = zhao.nextChat(15000);
            assertNotNull("the customer got no voice message", got);
            assertEquals(3, got.getInt("mediaType"));
            assertTrue(got.getInt("recordDuration") >= 2);
            byte[] held = fetch(got.getString("content"));
            // An AMR file begins with the six-byte "#!AMR\n" header.
            assertEquals("#!AMR\n", new String(held, 0, 6, "US-ASCII"));
            // Beyond the header the file must hold more than 50 blocks of 32 bytes, so more than
            // 1606 bytes in all, which rules out a nearly empty recording.
            assertTrue("only " + held.length + " bytes", held.length > 6 + 32 * 50);
            assertEquals(1, ChatSteps.rows(chat).size());

            // a tap plays it
            ImageView voice = (ImageView) ChatSteps.list(chat).getChildAt(0).findViewById(R.id.iv_msg_voice_right);
            // A tap starts playback, which the row shows by giving its icon an AnimationDrawable.
            voice.performClick();
            assertTrue(voice.getDrawable() instanceof AnimationDrawable);
        }
    }

    /**
     * Builds one touch event at the centre of v, shifted dy pixels down (negative is up), and
     * dispatches it through the activity so the view's touch handling receives it.
     */
    private static void touch(Activity a, View v, int action, int dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f + dy, 0);
        a.dispatchTouchEvent(e);
        // Returned to the pool it was obtained from.
        e.recycle();
    }

    private static byte[] fetch(String path) throws Exception {
        // Content paths are server-relative, so they are appended to the server's origin.
        try (InputStream in = new URL(AppTestSupport.server.origin() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A microphone that gives a 440 Hz tone at its real pace (8 kHz, 16 bit). */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * A running sample index kept across reads, so the tone continues without a jump between
         * buffers.
         */
        private long sample;

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // Two bytes per 16-bit sample; an odd last byte is left unfilled.
            int n = sizeInBytes / 2;
            for (int i = 0; i < n; i++, sample++) {
                // Amplitude 8000 out of 32767; sample / 8000.0 is the time in seconds at 8 kHz.
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
                // Little-endian: the low byte first, then the high byte.
                audioData[offsetInBytes + 2 * i] = (byte) v;
                audioData[offsetInBytes + 2 * i + 1] = (byte) (v >> 8);
            }
            // n samples at 8000 a second take n/8 ms, so sleeping that long keeps reads at real
            // time; for example, 1600 bytes are 800 samples and 100 ms.
            SystemClock.sleep(n / 8);
            // Reports the filled byte count, which is sizeInBytes rounded down to an even number.
            return n * 2;
        }
    }
}
