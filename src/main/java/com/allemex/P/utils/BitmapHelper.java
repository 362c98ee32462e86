/*
 * Bitmap utilities built on BitmapFactory and Canvas. They decode from resources, files and
 * content Uris, scale down, centre-crop, round corners, compose group heads, read rotation from
 * EXIF data and encode JPEG or PNG. Large images are decoded in two passes: a bounds-only decode
 * gives the size, sampleSize picks a power-of-two subsample, and fitWithin then scales exactly to
 * the limit and recycles the intermediate bitmap. IO failures are passed to
 * FoundationalTools.markException and end as null, 0 or no output. Every opened stream is closed
 * through close in a finally block.
 */
package com.allemex.P.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import com.allemex.P.Worker.FoundationalTools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片读取、缩放、旋转、压缩与拼接
 */
public class BitmapHelper {

	// Side of a spliced group head, and the gap between its cells, in px.
	private static final int SPLICE_SIZE = 200;
	/**
	 * With SPLICE_SIZE 200 and this gap, each cell of a multi-head image is (200 - 12) / 2 = 94
	 * px.
	 */
	private static final int SPLICE_GAP = 4;
	// WeChat rejects thumbnails over 32 KB.
	private static final int WX_THUMB_MAX_BYTES = 32 * 1024;
	/**
	 * Longest side allowed for a thumbnail. Smaller images are not enlarged.
	 */
	private static final int WX_THUMB_SIZE = 150;
	// Upper bound for readBitmap(Context, Uri), so a camera photo does not exhaust memory.
	private static final int READ_MAX_SIZE = 2048;

	public static Bitmap ReadBitmap(Context context, int resId) {
		return ReadBitmap(context.getResources(), resId);
	}

	/**
	 * Gives null for resId 0 (getIdentifier's "not found") or an undecodable resource.
	 */
	public static Bitmap ReadBitmap(Resources res, int resId) {
		if (resId == 0) {
			return null;
		}
		return BitmapFactory.decodeResource(res, resId);
	}

	public static Bitmap ReadBitmap(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Decodes the picked image, scaled down to fit within 2048 x 2048. Null when it cannot be read.
	 */
	public static Bitmap readBitmap(Context context, Uri uri) {
		return getCompressionImage(context, uri, READ_MAX_SIZE, READ_MAX_SIZE);
	}

	public static Drawable BitmapToDrawable(Bitmap bitmap) {
		// Resources.getSystem() supplies the system density, not the app's, for the drawable's
		// scaling.
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * Crops the centre square and rounds its corners with radius roundPx. Null in, null out.
	 */
	public static Bitmap GetRoundedCornerBitmap2(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		// The output is a square of the shorter side, so a 300 x 200 bitmap gives 200 x 200 taken
		// from its middle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect dst = new Rect(0, 0, size, size);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, so this order is required.
		canvas.drawRoundRect(new RectF(dst), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, centerSquare(bitmap), dst, paint);
		return output;
	}

	/**
	 * Group head from two members: side by side in a square.
	 */
	public static Bitmap SpliceBitMap(Bitmap b1, Bitmap b2) {
		return splice(b1, b2);
	}

	/**
	 * Group head from three members: one centred on top, two below.
	 */
	public static Bitmap SpliceBitMap(Bitmap b1, Bitmap b2, Bitmap b3) {
		return splice(b1, b2, b3);
	}

	/**
	 * Group head from four members: a 2 x 2 grid.
	 */
	public static Bitmap SpliceBitMap(Bitmap b1, Bitmap b2, Bitmap b3, Bitmap b4) {
		return splice(b1, b2, b3, b4);
	}

	// Each head is centre-cropped into a square cell; missing (null) heads are skipped, and no
	// head at all gives null.
	private static Bitmap splice(Bitmap... bitmaps) {
		ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		for (Bitmap b : bitmaps) {
			// Recycled bitmaps cannot be drawn, so they are treated like missing ones and the
			// layout follows how many remain. Three heads with one null are laid out as two.
			if (b != null && !b.isRecycled()) {
				list.add(b);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(SPLICE_SIZE, SPLICE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		int n = list.size();
		if (n == 1) {
			// A single remaining head fills the whole square.
			canvas.drawBitmap(list.get(0), centerSquare(list.get(0)), new Rect(0, 0, SPLICE_SIZE, SPLICE_SIZE), paint);
			return output;
		}
		// For SPLICE_SIZE 200 and SPLICE_GAP 4: cell is 94, left and top are 4, right and bottom
		// are 102, and middle is 53. Cells therefore sit 4 px from the edges and 4 px apart.
		int cell = (SPLICE_SIZE - 3 * SPLICE_GAP) / 2;
		int left = SPLICE_GAP;
		int right = 2 * SPLICE_GAP + cell;
		int top = SPLICE_GAP;
		int bottom = 2 * SPLICE_GAP + cell;
		int middle = (SPLICE_SIZE - cell) / 2;
		int[][] cells;
		if (n == 2) {
			cells = new int[][] { { left, middle }, { right, middle } };
		} else if (n == 3) {
			cells = new int[][] { { middle, top }, { left, bottom }, { right, bottom } };
		} else {
			// Four or more heads use the 2 x 2 grid. The loop runs over cells, so heads beyond the
			// fourth are not drawn.
			cells = new int[][] { { left, top }, { right, top }, { left, bottom }, { right, bottom } };
		}
		for (int i = 0; i < cells.length; i++) {
			Bitmap b = list.get(i);
			Rect dst = new Rect(cells[i][0], cells[i][1], cells[i][0] + cell, cells[i][1] + cell);
			canvas.drawBitmap(b, centerSquare(b), dst, paint);
		}
		return output;
	}

	private static Rect centerSquare(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();
		int size = Math.min(w, h);
		// An odd difference rounds down, so a 101 x 100 bitmap gives the square starting at x 0.
		int x = (w - size) / 2;
		int y = (h - size) / 2;
		return new Rect(x, y, x + size, y + size);
	}

	/**
	 * Decodes the file scaled down to fit within maxWidth x maxHeight, keeping the aspect ratio.
	 * Null when it cannot be decoded.
	 */
	public static Bitmap getCompressionImage2(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated. An unreadable file leaves them at 0 or below, which the check below treats as
		// failure.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxWidth, maxHeight);
		// Must be reset before the real decode, otherwise decodeFile returns no bitmap.
		opts.inJustDecodeBounds = false;
		return fitWithin(BitmapFactory.decodeFile(path, opts), maxWidth, maxHeight);
	}

	/**
	 * Same as getCompressionImage2, for an image behind a content Uri.
	 */
	public static Bitmap getCompressionImage(Context context, Uri uri, float maxWidth, float maxHeight) {
		int[] size = getImageSizeArray(context, uri);
		if (size == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The size comes from a separate bounds pass in getImageSizeArray. A content stream cannot
		// be read twice, so the Uri is opened again below.
		opts.inSampleSize = sampleSize(size[0], size[1], maxWidth, maxHeight);
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return fitWithin(BitmapFactory.decodeStream(in, null, opts), maxWidth, maxHeight);
		} catch (Exception e) {
			FoundationalTools.markException(e);
			return null;
		} finally {
			close(in);
		}
	}

	// Largest power of two that still decodes at least the target size, so that the exact
	// scaling in fitWithin only shrinks.
	private static int sampleSize(int width, int height, float maxWidth, float maxHeight) {
		int sample = 1;
		// Example: 4000 x 3000 with a 2048 limit stays at 1, because 2000 is below 2048. With 1000
		// x 1000 limits it reaches 2 (decoding 2000 x 1500), since 4 would give a height of 750.
		while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap fitWithin(Bitmap bitmap, float maxWidth, float maxHeight) {
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio makes both sides fit. Fitting 2000 x 1500 into 1000 x 1000 gives
		// min(0.5, 0.667) = 0.5, so the result is 1000 x 750.
		float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
		// An image that already fits is returned as decoded and never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap may return the same bitmap, which must not be recycled. Otherwise the
		// decoded intermediate is freed here.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Scales so that the longer side becomes size, keeping the aspect ratio. Null in, null out.
	 */
	public static Bitmap getScaleRectBiggerImage(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		// Scales up as well as down: a 100 x 50 bitmap with size 200 gives 200 x 100. The source
		// is not recycled here.
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * {width, height} of the image behind the Uri, or null when it cannot be read.
	 */
	public static int[] getImageSizeArray(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			return new int[] { opts.outWidth, opts.outHeight };
		} catch (Exception e) {
			FoundationalTools.markException(e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Clockwise rotation (0, 90, 180 or 270) stored in the JPEG's EXIF data; 0 when there is none.
	 */
	public static int readPictureDegree(String path) {
		try {
			return exifDegree(new ExifInterface(path));
		} catch (IOException e) {
			FoundationalTools.markException(e);
			return 0;
		}
	}

	/**
	 * Same as readPictureDegree, for an image behind a content Uri.
	 */
	public static int getOrientation(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// openInputStream can give null for some providers, and that counts as no rotation.
			return in == null ? 0 : exifDegree(new ExifInterface(in));
		} catch (Exception e) {
			FoundationalTools.markException(e);
			return 0;
		} finally {
			close(in);
		}
	}

	private static int exifDegree(ExifInterface exif) {
		// Mirrored or transposed orientations fall into the default case and give 0.
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Rotates clockwise by degree. With 0 (or a multiple of 360) the same bitmap comes back; the
	 * source is never recycled here. Null in, null out.
	 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		// In Java's remainder, negative multiples of 360 also give 0 and return the same bitmap.
		// Other negative angles rotate counter-clockwise.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The last argument filters the pixels while rotating. For 90 or 270 degrees the result
		// has width and height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Writes the bitmap as JPEG at quality (0-100), whatever the file's extension, creating the
	 * directory. A null bitmap writes nothing.
	 */
	public static void compressBmpToFile(Bitmap bitmap, File file, int quality) {
		if (bitmap == null) {
			return;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			FoundationalTools.markException(e);
		} finally {
			close(out);
		}
	}

	/**
	 * PNG bytes of the bitmap (a WeChat thumbnail); recycles it afterwards when needRecycle.
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value and keeps every pixel, so the byte count depends only on
		// the image.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The bytes are already in out, so recycling before toByteArray does not affect the
		// result.
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * WeChat thumbnail of any image: scaled to fit 150 x 150, then JPEG with falling quality until
	 * it is at most 32 KB. Recycles the source when needRecycle. Null in, null out.
	 */
	public static byte[] compressWXImage(Bitmap bitmap, boolean needRecycle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// The min with 1 keeps a small image at its own size. A 600 x 300 image scales by 0.25 to
		// 150 x 75.
		float scale = Math.min(1f, Math.min((float) WX_THUMB_SIZE / bitmap.getWidth(),
				(float) WX_THUMB_SIZE / bitmap.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps through 90, 80 and so on down to 10. If quality 10 is still over the
		// limit, those bytes are returned anyway.
		while (out.size() > WX_THUMB_MAX_BYTES && quality > 10) {
			quality -= 10;
			out.reset();
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// createScaledBitmap may give back the source when the size is unchanged. Only a separate
		// copy is recycled here; the source is left to needRecycle.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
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
}
