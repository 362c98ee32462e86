/*
 * Sizes chat-message images into an ImageView around a target box held in static fields, and frees
 * bitmaps from views. autoImageSize chooses a path by shape: wide images go to getFitSizeByWidth,
 * tall ones to getFitSizeByHeight, and small ones keep their natural size. The fit methods derive
 * bounds from the target box (3/2 and 4/3 above, 2/3 and 3/4 below) and set the view's layout
 * size. They may recurse once with a larger target, or cut a centered crop through createFixImage,
 * which caches crops in ImageCache. The mask view is then matched to the image view's size or
 * hidden.
 */
package com.allemex.P.chat.UI;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.allemex.P.Cache.ImageCache;

/**
 * 图片适配
 */
public class ChatMsgImageUtil {
	/**
	 * Target box for images. Both must be set above zero before autoImageSize runs, because it
	 * throws otherwise and every bound is derived from them.
	 */
	public static int imagePerfectWidth = 0;
	public static int imagePerfectHeight = 0;
	public static int imageMaxWidth = 0;
	public static int imageMaxHeight = 0;

	/**
	 * 获取ImageView里面的Bitamp，以及释放Bitamp
	 */
	public static void freeBitmap(ImageView iv) {
		if (iv == null || iv.getDrawable() == null)
			return;
		// Assumes the drawable is a BitmapDrawable. After recycle the bitmap's pixels are gone, so
		// the view must not draw it again.
		BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
		Bitmap bp = bd.getBitmap();
		if (bp != null && !bp.isRecycled())
			bp.recycle();
	}

	/**
	 * A null bitmap leaves both views untouched. The mask is shown at the image view's size when
	 * the image was fitted, and hidden when the image keeps its natural size.
	 */
	public static void autoImageSize(Bitmap bp, ImageView iv, ImageView ivMask) {
		if (bp == null) {
			return;
		} else {
			if (imagePerfectWidth < 1 || imagePerfectHeight < 1)
				throw new RuntimeException(
						"imagePerfectWidth and imagePerfectHeight must be > 0.");
		}
		int bpWidth = bp.getWidth();
		int bpHeight = bp.getHeight();
		// With a 300x400 target these are 200 and 300.
		int minWidth = (int) (imagePerfectWidth * 2.0f / 3);
		int minHeight = (int) (imagePerfectHeight * 3.0f / 4);
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		boolean isMaskNeed = true;
		// An image counts as wide unless its height exceeds its width by 20 or more, so a 100x115
		// image takes this path.
		if (bpWidth > bpHeight - 20) {// 宽大于高
			if (bpWidth >= minWidth) {// 宽充满
				// For a 600x400 bitmap with a 300x400 target, scale 0.5 gives height 200, below
				// 300. The method retries at 450 and ends with 450x300.
				getFitSizeByWidth(bp, iv, imagePerfectWidth);
			} else {// 全显示
				LayoutParams lp = iv.getLayoutParams();
				lp.width = bpWidth;
				lp.height = bpHeight;
				iv.setLayoutParams(lp);
				iv.setImageBitmap(bp);
				isMaskNeed = false;
			}
		} else {
			if (bpHeight < minHeight) {// 全显示
				LayoutParams lp = iv.getLayoutParams();
				lp.width = bpWidth;
				lp.height = bpHeight;
				iv.setLayoutParams(lp);
				iv.setImageBitmap(bp);
				isMaskNeed = false;
			} else {// 高充满
				getFitSizeByHeight(bp, iv, imagePerfectHeight);
			}
		}
		if (isMaskNeed) {
			LayoutParams lp = iv.getLayoutParams();
			LayoutParams lpMask = ivMask.getLayoutParams();
			lpMask.height = lp.height;
			lpMask.width = lp.width;
			ivMask.setLayoutParams(lpMask);
			ivMask.setScaleType(ScaleType.FIT_XY);
			ivMask.setVisibility(View.VISIBLE);
		} else {
			ivMask.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据Width去截取并填充于固定宽高
	 */
	private static void getFitSizeByWidth(Bitmap bp, ImageView iv, int width) {
		int bpWidth = bp.getWidth();
		int bpHeight = bp.getHeight();
		int maxWidth = (int) (imagePerfectWidth * 3.0f / 2);
		int maxHeight = (int) (imagePerfectHeight * 4.0f / 3);
		int minWidth = (int) (imagePerfectWidth * 2.0f / 3);
		int minHeight = (int) (imagePerfectHeight * 3.0f / 4);
		float wScale = 1;
		// Scales only down: a bitmap narrower than the target keeps scale 1 and its own width.
		if (bpWidth >= width) {
			wScale = 1.0f * width / bpWidth;

		} else {
			wScale = 1;
			width = bpWidth;
		}
		int height = (int) (bpHeight * wScale);
		// When the scaled image is too tall, the view is capped at maxHeight and gets a centered
		// crop of the original pixels, which CENTER_INSIDE then fits.
		if (height > maxHeight) {
			LayoutParams lp = iv.getLayoutParams();
			lp.width = imagePerfectWidth;
			lp.height = maxHeight;
			iv.setLayoutParams(lp);
			Bitmap ivBp = createFixImage(bp, width, maxHeight);
			iv.setImageBitmap(ivBp);
		} else if (height < minHeight) {
			// compareValue is the widest the image may become, which is bpWidth capped at
			// maxWidth. If width already equals it, the short image is kept; otherwise the method
			// recurses with that wider target.
			int compareValue;
			if (bpWidth > maxWidth) {
				compareValue = maxWidth;
			} else {
				compareValue = bpWidth;
			}
			if (width == compareValue) {// 按照宽充满
				LayoutParams lp = iv.getLayoutParams();
				lp.width = width;
				Bitmap bp1;
				if (bpHeight >= maxHeight) {
					bp1 = createFixImage(bp, width, maxHeight);
					iv.setScaleType(ScaleType.CENTER_INSIDE);
					lp.height = maxHeight;
				} else {
					bp1 = createFixImage(bp, width, bpHeight);
					iv.setScaleType(ScaleType.CENTER_INSIDE);
					lp.height = bpHeight;
				}
				iv.setLayoutParams(lp);
				iv.setImageBitmap(bp1);
			} else if (bpWidth > maxWidth) {// 按照maxWidth充满
				getFitSizeByWidth(bp, iv, maxWidth);
			} else {// 按照bpWidth充满
				getFitSizeByWidth(bp, iv, bpWidth);
			}
		} else {
			LayoutParams lp = iv.getLayoutParams();
			lp.width = width;
			lp.height = height;
			iv.setLayoutParams(lp);
			iv.setImageBitmap(bp);
		}
	}

	/**
	 * 根据Height去截取并填充于固定宽高
	 */
	private static void getFitSizeByHeight(Bitmap bp, ImageView iv, int height) {
		try {
			int bpWidth = bp.getWidth();
			int bpHeight = bp.getHeight();
			int maxWidth = (int) (imagePerfectWidth * 3.0f / 2);
			int maxHeight = (int) (imagePerfectHeight * 4.0f / 3);
			int minWidth = (int) (imagePerfectWidth * 2.0f / 3);
			int minHeight = (int) (imagePerfectHeight * 3.0f / 4);
			float fScale = 1;
			if (bpHeight >= height) {
				fScale = 1.0f * height / bpHeight;
			} else {
				fScale = 1;
				height = bpHeight;
			}
			int width = (int) (bpWidth * fScale);
			if (width > maxWidth) {
				LayoutParams lp = iv.getLayoutParams();
				lp.width = maxWidth;
				lp.height = imagePerfectHeight;
				iv.setLayoutParams(lp);
				Bitmap ivBp = createFixImage(bp, maxWidth, imagePerfectHeight);
				iv.setImageBitmap(ivBp);
			} else if (width < minWidth) {
				int compareValue;
				if (bpHeight > maxHeight) {
					compareValue = maxHeight;
				} else {
					compareValue = bpHeight;
				}
				// Allows 20 pixels of slack, so a height just under the cap counts as already at
				// its largest.
				if (height == compareValue
						|| (Math.abs(height - compareValue)) <= 20) {
					LayoutParams lp = iv.getLayoutParams();
					lp.height = height;
					Bitmap bp1;
					if (bpWidth >= maxWidth) {
						bp1 = createFixImage(bp, maxWidth, height);
						iv.setScaleType(ScaleType.CENTER_INSIDE);
						lp.width = maxWidth;
					} else {
						bp1 = createFixImage(bp, bpWidth, height);
						iv.setScaleType(ScaleType.CENTER_INSIDE);
						lp.width = bpWidth;
					}
					iv.setLayoutParams(lp);
					iv.setImageBitmap(bp1);
				} else {
					if (bpHeight > maxHeight) {// 按照maxHeight充满
						getFitSizeByHeight(bp, iv, maxHeight);
					} else {// 按照height充满
						LayoutParams lp = iv.getLayoutParams();
						lp.height = height;
						lp.width = width;
						iv.setLayoutParams(lp);
						iv.setImageBitmap(bp);
					}
				}
			} else {
				LayoutParams lp = iv.getLayoutParams();
				lp.height = height;
				lp.width = width;
				iv.setLayoutParams(lp);
				iv.setImageBitmap(bp);
			}
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Cuts a centered width-by-height region without scaling, so neither size may exceed the
	 * source's. The key joins the source's string form with the size, so a repeated request
	 * returns the cached crop.
	 */
	private static Bitmap createFixImage(Bitmap bp, int width, int height) {
		String key = bp.toString() + "_" + width + "_" + height;
		Bitmap bp1 = ImageCache.getInstance().GetCachedBitmap(key);
		if (bp1 == null) {
			int x = (int) ((bp.getWidth() - width) / 2f);
			int y = (int) ((bp.getHeight() - height) / 2f);
			bp1 = Bitmap.createBitmap(bp, x, y, width, height);
			ImageCache.getInstance().SetCachedBitmap(key, bp1);
		}
		return bp1;
	}

}
