/*
 * Memoizes drawables by resource id and bitmaps by name in two LRU caches, shared through one
 * instance. Each cache keeps at most 100 entries, because LruCache counts every entry as one
 * unless sizeOf is overridden.
 */
package com.allemex.P.Cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class ImageCache {
	
	public static synchronized ImageCache getInstance() {
		return imageCache;
	}
	
 	public Drawable GetCachedDrawable(Context cxt,int resID) {
		Drawable dr = drawableCache.get(String.valueOf(resID));
		if(dr==null){
			// On a miss the drawable is loaded once and then kept under the decimal string of its
			// id.
			dr = cxt.getResources().getDrawable(resID);
			drawableCache.put(String.valueOf(resID), dr);
		}
		return dr;
	}
	public Bitmap GetCachedBitmap(String name) {
		return bitmapCache.get(name);
	}
	public void SetCachedBitmap(String name, Bitmap bitmap) {
		
		// Null keys or bitmaps are dropped, because LruCache rejects nulls.
		if(bitmap!=null&&name!=null){
			bitmapCache.put(name, bitmap);
		}
	}
	
	public interface GetBitmapCacheCallback{
		Bitmap GetBitmap(String key);
	}
	
	public Bitmap GetCachedBitmap(String key,GetBitmapCacheCallback callback) {
		Bitmap bitmap = bitmapCache.get(key);
		if(bitmap==null){
			// The callback runs only on a miss, so it may be null only when the key is known to be
			// cached. A null bitmap is not stored, so the next call asks the callback again.
			bitmap = callback.GetBitmap(key);
			SetCachedBitmap(key, bitmap);
		}
		return bitmap;
	}
	
	
	
    private LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(100);
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(100);
    
    private static ImageCache imageCache = new ImageCache();
}
