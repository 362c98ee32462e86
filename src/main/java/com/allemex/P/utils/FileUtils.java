/*
 * Builds the app's directory layout on external storage and reads and writes files there. Each
 * path getter composes its path from getAppPath and creates the directory on every call through
 * ensureDir. That logs instead of failing when mkdirs does not work, so callers always get a path
 * string. The user data path follows LoginUserCache's current uid, so it changes after login.
 * Stream helpers copy in 4096-byte chunks and close in finally blocks. Most IO failures go to
 * FoundationalTools.markException and end as null or no output. Bitmaps are decoded through
 * BitmapHelper and cached in ImageCache.
 */
package com.allemex.P.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.allemex.P.Cache.ImageCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Worker.FoundationalTools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用目录与文件读写
 *
 * Layout on external storage:
 * FinancialP/            getAppPath()
 * FinancialP/data/       getAppFinancialDataPath(), shared data
 * FinancialP/data/{uid}/ getAppUserDataPath(), data of the logged-in user
 * FinancialP/media/      getSDPath(), images and voice
 * FinancialP/download/   getDownLoadPath(), the update package
 */
public class FileUtils {

	/**
	 * Relative to the external storage root. The trailing slash lets subdirectory names be
	 * appended directly.
	 */
	private static final String APP_DIR = "FinancialP/";

	/**
	 * The app's root directory on external storage, with a trailing "/".
	 */
	public String getAppPath() {
		// getExternalStorageDirectory gives no trailing slash, hence the added "/".
		return ensureDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_DIR);
	}

	/**
	 * Shared data files, with a trailing "/".
	 */
	public static String getAppFinancialDataPath() {
		return ensureDir(new FileUtils().getAppPath() + "data/");
	}

	/**
	 * Data files of the logged-in user: the data directory plus uid + "/". With no user logged in
	 * (no uid yet) this is the data directory itself, so LoginUserCache.InitData adds the uid.
	 */
	public static String getAppUserDataPath() {
		// Both userInfo and its uid are checked, since either can be missing before login.
		String uid = LoginUserCache.getInstance().userInfo == null ? null
				: LoginUserCache.getInstance().userInfo.uid;
		if (uid == null || uid.isEmpty()) {
			return getAppFinancialDataPath();
		}
		return ensureDir(getAppFinancialDataPath() + uid + "/");
	}

	/**
	 * Images and voice files, with a trailing "/".
	 */
	public static String getSDPath() {
		return ensureDir(new FileUtils().getAppPath() + "media/");
	}

	/**
	 * Downloaded update packages, with a trailing "/".
	 */
	public static String getDownLoadPath() {
		return ensureDir(new FileUtils().getAppPath() + "download/");
	}

	private static String ensureDir(String path) {
		File dir = new File(path);
		// exists is checked first because mkdirs returns false for a directory that already
		// exists, which would otherwise be logged as a failure.
		if (!dir.exists() && !dir.mkdirs()) {
			FoundationalTools.LogE("FileUtils", "create directory failed: " + path);
		}
		return path;
	}

	/**
	 * Creates the directory and its parents if missing.
	 */
	public static File creatSDDir(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean isFileExist(String path) {
		// A null path counts as missing instead of reaching the File constructor.
		return path != null && new File(path).exists();
	}

	/**
	 * Length in bytes, 0 when the file does not exist.
	 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	public static void DeleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// A missing file is not an error; only a failed delete of an existing file is logged.
		if (file.exists() && !file.delete()) {
			FoundationalTools.LogE("FileUtils", "delete failed: " + path);
		}
	}

	/**
	 * Copies the file from fromPath to toPath, creating toPath's directory.
	 */
	public static void Copy(String fromPath, String toPath) {
		InputStream in = null;
		try {
			in = new FileInputStream(fromPath);
			// writeStream closes only its output, so the input opened here is closed in finally.
			writeStream(new File(toPath), in);
		} catch (IOException e) {
			FoundationalTools.markException(e);
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the stream to dirName/fileName, creating the directory. Gives the file, or null when
	 * writing failed.
	 */
	public static File write2SDFromInput(String dirName, String fileName, InputStream input) {
		// creatSDDir does not check mkdirs, so a missing directory shows up later as the
		// IOException from FileOutputStream.
		File file = new File(creatSDDir(dirName), fileName);
		try {
			writeStream(file, input);
			return file;
		} catch (IOException e) {
			FoundationalTools.markException(e);
			return null;
		}
	}

	private static void writeStream(File file, InputStream input) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			// The caller keeps ownership of input: it is read to the end but not closed here.
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			// Closed even when a write throws; the IOException still reaches the caller.
			out.close();
		}
	}

	/**
	 * The whole file as UTF-8 text, or null when it cannot be read.
	 */
	public static String readString(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded only after all bytes are in, so a multi-byte UTF-8 character split across
			// two 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			FoundationalTools.markException(e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the file's content with the UTF-8 text (null writes an empty file), creating the
	 * directory.
	 */
	public static void writeToFile(String path, String content) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// FileOutputStream truncates an existing file, so old content longer than the new text
			// does not remain.
			out = new FileOutputStream(file);
			if (content != null) {
				out.write(content.getBytes("UTF-8"));
			}
			out.flush();
		} catch (IOException e) {
			FoundationalTools.markException(e);
		} finally {
			close(out);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				FoundationalTools.markException(e);
			}
		}
	}

	/**
	 * Saves the bitmap as getSDPath() + fileName: PNG for a ".png" name, otherwise JPEG at full
	 * quality. Gives that path; the file exists only if saving worked.
	 */
	public static String SaveBitmapImg(String fileName, Bitmap bitmap) {
		String path = getSDPath() + fileName;
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// toLowerCase makes ".PNG" select PNG too. Any other name, such as ".webp", is written
			// as JPEG.
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// Quality 100 matters only for JPEG; PNG ignores it.
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (Exception e) {
			FoundationalTools.markException(e);
		} finally {
			close(out);
		}
		return path;
	}

	/**
	 * Decodes the file at full size, or null.
	 */
	public static Bitmap GetImageByAbsolutePath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes the file to fit within width x height and keeps it in ImageCache. The key includes
	 * the file's modification time, so a rewritten file is decoded again.
	 */
	public static Bitmap GetBitmapCache2(String path, int width, int height) {
		if (!isFileExist(path)) {
			return null;
		}
		// The key is the path, then "_200x200_" for a 200 x 200 request, then the lastModified
		// millis. A different size or a newer file gives a new key and leaves the old entry in the
		// cache.
		String key = path + "_" + width + "x" + height + "_" + new File(path).lastModified();
		Bitmap bitmap = ImageCache.getInstance().GetCachedBitmap(key);
		// A recycled cached bitmap cannot be drawn, so it is decoded again and replaces the entry.
		// A failed decode passes null to SetCachedBitmap and returns null.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapHelper.getCompressionImage2(path, width, height);
			ImageCache.getInstance().SetCachedBitmap(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * The file path behind a picked image Uri: file Uris, media and download documents, external
	 * storage documents and media content Uris. Gives null when there is no file path.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document Uris also use the content scheme, so they are matched by authority here before
		// the generic content query below.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.jpg"
				String[] split = docId.split(":");
				// Only the primary volume maps to a path. Other volumes, such as a removable card,
				// fall through to the null below.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// The download document id is parsed as a number; a non-numeric id is logged
					// and gives null.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					FoundationalTools.markException(e);
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42"
				String[] split = docId.split(":");
				// The part after the colon is the MediaStore id. It is looked up in the external
				// images table, whatever type comes before the colon.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A plain content Uri, such as one from the MediaStore, is queried directly for its
			// data column.
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no data column. The cursor is
				// still closed by finally, and the exception reaches the caller.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
