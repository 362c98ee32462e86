/*
 * Builds the intents for a web file upload and recovers the resulting file path. choosePicture
 * opens the gallery and takeBigPicture the camera, and retrievePath reads back whichever one
 * produced a file. The camera intent is the only record of the capture file, so the caller has to
 * keep it until the result arrives.
 */
package com.allemex.P.module.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.allemex.P.utils.FileUtils;

import java.io.File;

/**
 * Picks or captures the image for a WebView file upload (&lt;input type=file&gt;).
 */
public class ImageUtil {

	/**
	 * Directory of the photos taken for an upload, without a trailing "/".
	 */
	public static String getDirPath() {
		// getAppPath's result is joined directly to "WebUpload", so it needs a trailing separator
		// for the folder to land inside it.
		return new FileUtils().getAppPath() + "WebUpload";
	}

	/**
	 * Lets the user pick an existing image.
	 */
	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// A null chooser title leaves the system's default title.
		return Intent.createChooser(intent, null);
	}

	/**
	 * Takes a full-size photo into a new file in getDirPath(); retrievePath finds it again through
	 * the intent's EXTRA_OUTPUT.
	 */
	public static Intent takeBigPicture() {
		// A millisecond timestamp names each capture, as in "<millis>.jpg". Nothing here creates
		// the directory.
		File file = new File(getDirPath(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * The chosen image's file: the picked Uri in data, else the capture file named in
	 * sourceIntent. Null when neither names an existing file.
	 */
	public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
		if (data != null && data.getData() != null) {
			// A picked Uri is resolved to a path first. If that path is null or not a regular
			// file, the capture file is tried next.
			String path = FileUtils.getPath(context, data.getData());
			if (isFile(path)) {
				return path;
			}
		}
		if (sourceIntent != null) {
			Uri output = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Only file: Uris are accepted, since only their getPath is a filesystem path.
			if (output != null && "file".equals(output.getScheme()) && isFile(output.getPath())) {
				return output.getPath();
			}
		}
		return null;
	}

	private static boolean isFile(String path) {
		return path != null && new File(path).isFile();
	}
}
