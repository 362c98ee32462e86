/*
 * Declares native entry points for narrow-band and wide-band AMR decoding; each init returns an
 * int handle that the matching decode and destroy calls take.
 */
package com.galdalio.broadcaster;

public class AmrCodec {
	public AmrCodec(){
		
	}
	
	public native static int nbInit(); 
	public native static void nbDestroy(int ptr); 
	public native static int nbDecode(int ptr, byte[] input, int input_size,byte[] output, int out_size);
	
	public native static int wbInit(); 
	public native static void wbDestroy(int ptr); 
	public native static int wbDecode(int ptr, byte[] input, int input_size,byte[] output, int out_size);
	
	static{ 
		// Loads the native library when the class is first initialized, before any native method
		// can run.
		System.loadLibrary("AmrCodec"); 
	} 
}
