/*
 * Fits a chat image bitmap into an ImageView against shared "perfect" width and height values, and
 * shows or hides a mask overlay sized to match. autoImageSize picks a width-driven or
 * height-driven fit from the bitmap's shape. The two fit methods set the layout size and, when the
 * result would be too large, swap in a centre crop from createFixImage, which caches crops in
 * ImageCache. The static sizes are global state that must be set above zero before autoImageSize
 * runs, or it throws.
 */
package com.allemex.P.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allemex.P.Cache.ImageCache;

public class ChatMsgImageUtil {

	/**
	 * 完美展现时的宽度
	 */
	public static int imagePerfectWidth = 0;
	/**
	 * 完美展现时的高度
	 */
	public static int imagePerfectHeight = 0;
	/**
	 * 允许的图片的最大宽度
	 */
	public static int imageMaxWidth = 0;
	/**
	 * 允许的图片的最大高度
	 */
	public static int imageMaxHeight = 0;

	/**
	 * Assumes the drawable is a BitmapDrawable, since the cast throws otherwise. After recycling,
	 * the bitmap can no longer be drawn by any view that still holds it.
	 */
	public static void freeBitmap(ImageView imageView) {
		if (imageView != null) {
			if (imageView.getDrawable() != null) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
						.getDrawable();
				Bitmap bm = bitmapDrawable.getBitmap();
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
		}

	}

	/**
	 * A null bitmap does nothing. Example with perfect size 300x400 (wLimit 200, hLimit 300): a
	 * 150x100 bitmap takes the width branch, is under 200 wide, so it is shown at its natural size
	 * with no mask.
	 */
	public static void autoImageSize(Bitmap bp, ImageView iv, ImageView ivMask) {
		if (bp != null) {
			if (imagePerfectWidth < 1 || imagePerfectHeight < 1)
				throw new RuntimeException(
						"imagePerfectWidth and imagePerfectHeight must be > 0.");
			boolean isMaskNeed = true;
			int bpWidth = bp.getWidth();
			int bpHeight = bp.getHeight();
			int wLimit = (int) (imagePerfectWidth * 2 / 3f);
			int hLimit = (int) (imagePerfectHeight * 3 / 4f);

			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Takes the width path unless the height is at least 20 px more than the width, so
			// near-square images are fitted by width.
			if (bpWidth > (bpHeight - 20)) {
				if (bpWidth >= wLimit) {
					getFitSizeByWidth(bp, iv, imagePerfectWidth);
				} else {
					ViewGroup.LayoutParams lp = iv.getLayoutParams();
					lp.width = bpWidth;
					lp.height = bpHeight;
					iv.setLayoutParams(lp);
					iv.setImageBitmap(bp);
					isMaskNeed = false;
				}
			} else {
				if (bpHeight < hLimit) {
					ViewGroup.LayoutParams lp = iv.getLayoutParams();
					lp.width = bpWidth;
					lp.height = bpHeight;
					iv.setLayoutParams(lp);
					iv.setImageBitmap(bp);
					isMaskNeed = false;
				} else {
					getFitSizeByHeight(bp, iv, imagePerfectHeight);
				}
			}

			// add Mask
			if (isMaskNeed) {
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				ViewGroup.LayoutParams lp1 = ivMask.getLayoutParams();
				lp1.height = lp.height;
				lp1.width = lp.width;
				ivMask.setLayoutParams(lp1);
				ivMask.setScaleType(ImageView.ScaleType.FIT_XY);// 拉伸图片
				ivMask.setVisibility(View.VISIBLE);
			} else {
				ivMask.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Scales the width down to mWidth, keeping the aspect ratio, then branches on the resulting
	 * height. Example with perfect size 300x400 (maxWidth 450, maxHeight 533, hLimit 300) and a
	 * 900x600 bitmap: the scale is 1/3, giving 300x200. The height is below 300 and tempWc is 450,
	 * not 300, so it recurses with 450. Now the scale is 1/2, giving 450x300, which is in range,
	 * so the view is 450x300 showing the original. It recurses at most once, because the second
	 * call's mWidth equals tempWc.
	 */
	private static void getFitSizeByWidth(Bitmap bp, ImageView iv, int mWidth) {
		int bpWidth = bp.getWidth();
		int bpHeight = bp.getHeight();
		int maxWidth = (int) (imagePerfectWidth * 3 / 2f);
		int maxHeight = (int) (imagePerfectHeight * 4 / 3f);
		int wLimit = (int) (imagePerfectWidth * 2 / 3f);
		int hLimit = (int) (imagePerfectHeight * 3 / 4f);
		int wc = 0;
		float wScale = 1f;

		if (bpWidth > mWidth) {
			wScale = 1f * mWidth / bpWidth;
			wc = mWidth;
		} else {
			wc = bpWidth;
		}

		int finalHeight = (int) (bpHeight * wScale);
		// Too tall: the view is fixed at the perfect width by maxHeight, and a centre strip of the
		// unscaled bitmap is cut. bpHeight is at least finalHeight here, so the crop fits.
		if (finalHeight > maxHeight) {
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = imagePerfectWidth;
			lp.height = maxHeight;
			iv.setLayoutParams(lp);
			Bitmap bp2 = createFixImage(bp, wc, maxHeight);
			iv.setImageBitmap(bp2);
		} else if (finalHeight < hLimit) {
			int tempWc = 0;
			if (bpWidth > maxWidth) {
				tempWc = maxWidth;
			} else {
				tempWc = bpWidth;
			}
			// Width is already at its cap, so the height is capped at maxHeight and the centre is
			// cropped instead of scaling further.
			if (wc == tempWc) {
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.width = wc;

				Bitmap bp2;
				if (bpHeight >= maxHeight) {
					bp2 = createFixImage(bp, wc, maxHeight);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					lp.height = maxHeight;
				} else {
					bp2 = createFixImage(bp, wc, bpHeight);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					lp.height = bpHeight;
				}
				iv.setLayoutParams(lp);
				iv.setImageBitmap(bp2);
			} else {
				if (bpWidth > maxWidth) {
					getFitSizeByWidth(bp, iv, maxWidth);
				} else {
					getFitSizeByWidth(bp, iv, bpWidth);
				}

			}
		} else {
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = wc;
			lp.height = finalHeight;
			iv.setLayoutParams(lp);
			iv.setImageBitmap(bp);
		}
	}

	/**
	 * Mirror of getFitSizeByWidth with width and height swapped: it scales the height to mHeight
	 * and branches on the resulting width against wLimit and maxWidth. It recurses at most once in
	 * the same way.
	 */
	private static void getFitSizeByHeight(Bitmap bp, ImageView iv, int mHeight) {
		int bpWidth = bp.getWidth();
		int bpHeight = bp.getHeight();
		int maxWidth = (int) (imagePerfectWidth * 3 / 2f);
		int maxHeight = (int) (imagePerfectHeight * 4 / 3f);
		int wLimit = (int) (imagePerfectWidth * 2 / 3f);
		int hLimit = (int) (imagePerfectHeight * 3 / 4f);

		float fScale = 1f;
		int hc = 0;
		if (bpHeight > mHeight) {
			fScale = 1f * mHeight / bpHeight;
			hc = mHeight;
		} else {
			hc = bpHeight;
		}
		int finalWidth = (int) (bpWidth * fScale);

		// Too wide: the view is maxWidth by the perfect height, showing a centre crop maxWidth
		// wide and hc tall.
		if (finalWidth > maxWidth) {

			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = maxWidth;
			lp.height = imagePerfectHeight;
			iv.setLayoutParams(lp);
			Bitmap bp2 = createFixImage(bp, maxWidth, hc);
			iv.setImageBitmap(bp2);
		} else if (finalWidth < wLimit) {
			int tempHc = 0;
			if (bpHeight > maxHeight) {
				tempHc = maxHeight;
			} else {
				tempHc = bpHeight;
			}
			if (hc == tempHc) {
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.height = hc;

				Bitmap bp2;
				if (bpWidth >= maxWidth) {
					bp2 = createFixImage(bp, maxWidth, hc);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					lp.width = maxWidth;
				} else {
					bp2 = createFixImage(bp, bpWidth, hc);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					lp.width = bpWidth;
				}
				iv.setLayoutParams(lp);
				iv.setImageBitmap(bp2);
			} else {
				if (bpHeight > maxHeight) {
					getFitSizeByHeight(bp, iv, maxHeight);
				} else {
					getFitSizeByHeight(bp, iv, bpHeight);
				}
			}
		} else {
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.height = hc;
			lp.width = finalWidth;
			iv.setLayoutParams(lp);
			iv.setImageBitmap(bp);
		}

	}

	/**
	 * Cuts a centred region by offsetting half of the surplus on each axis. For example, 900x600
	 * to 450x600 starts at (225, 0). The width and height must not exceed the source's, or
	 * Bitmap.createBitmap throws. Cache keys combine the source's toString with the size, so the
	 * same source and size reuse one crop.
	 */
	private static Bitmap createFixImage(Bitmap source, int width, int height) {
		String key = source.toString() + "_" + width + "_" + height;
		Bitmap bp2 = ImageCache.getInstance().GetCachedBitmap(key);
		if (bp2 == null) {
			int xCenter = (int) ((source.getWidth() - width) / 2f);
			int yCenter = (int) ((source.getHeight() - height) / 2f);
			bp2 = Bitmap.createBitmap(source, xCenter, yCenter, width, height);
			ImageCache.getInstance().SetCachedBitmap(key, bp2);
		}

		return bp2;

	}
}
