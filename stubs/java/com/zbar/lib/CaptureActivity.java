// Stand-in for the ZBar camera scanner com.zbar.lib.CaptureActivity. This host has no camera, so it
// decodes the QR code in the image file that the EXTRA_IMAGE_PATH extra names, with ZXing, and
// returns its text as the scanner does: RESULT_OK with the text in the "QrCodeUrl" extra, or
// RESULT_CANCELED when there is no readable code.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	private static final String TAG = "CaptureActivity";

	/** Path of the image to scan. */
	public static final String EXTRA_IMAGE_PATH = "imagePath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("QrCodeUrl", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The text of the QR code in the image at path, or null. */
	private static String decode(String path) {
		Bitmap bitmap = null;
		if (path != null) {
			try (FileInputStream in = new FileInputStream(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				Log.w(TAG, "cannot read " + path + ": " + e);
			}
		}
		if (bitmap == null) {
			Log.w(TAG, "no image to scan: " + path);
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (ReaderException e) {
			Log.w(TAG, "no QR code in " + path + ": " + e);
			return null;
		}
	}
}
