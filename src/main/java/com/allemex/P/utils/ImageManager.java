/*
 * Puts a url's image into an ImageView in up to three steps: the placeholder at once, then a
 * bitmap BusinessHelper already holds locally, else an asynchronous download. The url stored in
 * the view's tag on every call is what the download callback checks, so only the latest request
 * for a view can set its image. The optional CallBackFunction is told the outcome on every path,
 * including early returns.
 */
package com.allemex.P.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;

import java.util.UUID;

/**
 * Shows a remote image in an ImageView: the default image first, then the copy from ImageCache
 * or storage, else the downloaded one. The view's tag is set to the url, so a late download is
 * dropped when the view has been given another url meanwhile (recycled list rows), and callers
 * can read the url back from the tag.
 */
public class ImageManager {

	/**
	 * Created once when the class loads and shared by all instances; it only moves download
	 * results from a worker thread onto the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Context context;

	private ImageManager(Context context) {
		this.context = context;
	}

	public static ImageManager from(Context context) {
		return new ImageManager(context);
	}

	public void displayImage(ImageView imageView, String url, int defaultResId) {
		displayImage(imageView, url, defaultResId, null);
	}

	/**
	 * defaultResId 0 means no default image: the view is cleared until the image arrives.
	 * callBack, if given, gets the Bitmap (null when it could not be loaded) on the UI thread once
	 * loading has finished.
	 */
	public void displayImage(final ImageView imageView, final String url, int defaultResId,
			final CallBackFunction callBack) {
		// Set before anything else, so a download still running from an earlier call for this view
		// fails the tag check in its callback.
		imageView.setTag(url);
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		} else {
			imageView.setImageDrawable(null);
		}
		// Null, empty and "--" all mean no image: the placeholder stays and the callback gets null
		// synchronously.
		if (url == null || url.isEmpty() || url.equals("--")) {
			if (callBack != null) {
				callBack.OnBusinessReturn(null);
			}
			return;
		}

		// A local hit is shown synchronously on the caller's thread, like the view calls above, so
		// Android requires this method to run on the UI thread.
		Bitmap local = BusinessHelper.getInstance().downLoadLocalImage(url);
		if (local != null) {
			imageView.setImageBitmap(local);
			if (callBack != null) {
				callBack.OnBusinessReturn(local);
			}
			return;
		}

		// With an activity the work is tied to it (removed when it pauses) and the result comes
		// back on its UI thread; otherwise it is posted to the main thread here.
		Activity activity = context instanceof Activity ? (Activity) context : null;
		BusinessHelper.getInstance().downloadImageOrFile(activity, UUID.randomUUID().toString(), url,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(final Object result) {
						Runnable show = new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = result instanceof Bitmap ? (Bitmap) result : null;
								// A bitmap recycled in the meantime cannot be drawn, and a view
								// re-tagged with another url keeps its image; the callback still
								// gets the bitmap in both cases.
								if (bitmap != null && !bitmap.isRecycled() && url.equals(imageView.getTag())) {
									imageView.setImageBitmap(bitmap);
								}
								if (callBack != null) {
									callBack.OnBusinessReturn(bitmap);
								}
							}
						};
						// When the result already arrives on the main thread, for example through
						// the activity, it runs at once instead of waiting for another message.
						if (Looper.myLooper() == Looper.getMainLooper()) {
							show.run();
						} else {
							mainHandler.post(show);
						}
					}
				});
	}
}
