/*
 * Declares native AMR narrowband and wideband decoder calls from the AmrCodec library; each init
 * call returns an int handle that the matching decode and destroy calls take.
 */
package com.allemex.galdalio.broadcaster;

//AMR编码解码
public class AmrCodec {
    static {
        System.loadLibrary("AmrCodec");
    }

    public static native int nbInit();

    public static native int wbInit();

    public static native int nbDecode(int nbHandle, byte[] output,
                                      int outputLength, byte[] outputRef, int outputStart);

    public static native int wbDecode(int luyinHandle, byte[] output,
                                      int outputLength, byte[] outputRef, int outputStart);

    public static native void nbDestroy(int nbHandle);

    public static native void wbDestroy(int luyinHandle);
}
