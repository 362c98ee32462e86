/*
 * Declares a native 422SP to 420SP conversion between two ByteBuffers.
 */
package com.allemex.galdalio.broadcaster;

import java.nio.ByteBuffer;

public final class NativeUtils {
    public static native void convert422SPTo420SP(ByteBuffer input, int width, int height, ByteBuffer output);
}
