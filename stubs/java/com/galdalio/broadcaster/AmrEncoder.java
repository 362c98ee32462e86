// Stand-in for the native AMR-NB encoder of the renamed Bambuser broadcaster SDK (its libgaldalio.so
// is not in the repo). It hands each frame to Debian's libopencore-amrnb (package libopencore-amrnb0)
// through JNA.
package com.galdalio.broadcaster;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.lang.ref.Cleaner;
import java.util.Arrays;

/**
 * AMR-NB encoder: 160 samples (20 ms) of 8 kHz mono 16-bit little-endian PCM in, one 12.2 kbit/s
 * storage-format frame (with its frame header byte) out, to follow the "#!AMR\n" file header.
 */
public class AmrEncoder {

	/** The opencore-amrnb interface (interf_enc.h). */
	private interface OpenCoreAmrNb extends Library {
		Pointer Encoder_Interface_init(int dtx);

		int Encoder_Interface_Encode(Pointer state, int mode, short[] speech, byte[] out, int forceSpeech);

		void Encoder_Interface_exit(Pointer state);
	}

	private static final OpenCoreAmrNb AMRNB = Native.load("opencore-amrnb", OpenCoreAmrNb.class);
	private static final Cleaner CLEANER = Cleaner.create();
	private static final int MODE_MR122 = 7; // enum Mode: MR122, 12.2 kbit/s
	private static final int FRAME_SAMPLES = 160;
	private static final int MAX_FRAME_BYTES = 32; // header byte + 244 bits of MR122

	private final Pointer state;

	public AmrEncoder() {
		final Pointer encoder = AMRNB.Encoder_Interface_init(0);
		if (encoder == null) {
			throw new IllegalStateException("Encoder_Interface_init failed");
		}
		state = encoder;
		CLEANER.register(this, () -> AMRNB.Encoder_Interface_exit(encoder));
	}

	/**
	 * Encodes len bytes of PCM at off in 320-byte frames (a short last frame is padded with
	 * silence) and returns the number of bytes written to out at outOff.
	 */
	public int encode(byte[] pcm, int off, int len, byte[] out, int outOff) {
		short[] speech = new short[FRAME_SAMPLES];
		byte[] frame = new byte[MAX_FRAME_BYTES];
		int written = 0;
		for (int pos = 0; pos + 1 < len; pos += FRAME_SAMPLES * 2) {
			int samples = Math.min(FRAME_SAMPLES, (len - pos) / 2);
			Arrays.fill(speech, (short) 0);
			for (int i = 0; i < samples; i++) {
				int b = off + pos + i * 2;
				speech[i] = (short) ((pcm[b] & 0xff) | (pcm[b + 1] & 0xff) << 8);
			}
			int size = AMRNB.Encoder_Interface_Encode(state, MODE_MR122, speech, frame, 0);
			if (size <= 0 || outOff + written + size > out.length) {
				break;
			}
			System.arraycopy(frame, 0, out, outOff + written, size);
			written += size;
		}
		return written;
	}
}
