/*
 * Draws a heat bar by cropping the full drawable to a fraction of its width, with 0 or less
 * showing the empty drawable and 1 or more the whole one. Crops are cached in ImageCache by pixel
 * width, so equal widths reuse one bitmap. setHotImage parses a string score; setImageBitmap takes
 * a double and otherwise works the same.
 */
package com.allemex.P.activity.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.allemex.P.Cache.ImageCache;
import com.allemex.P.R;

public class ProductListViewHelper {
    //按比例截取图片宽度显示热度
    public static void setHotImage(Context mContext, String scaoreNotSafe, ImageView img) {
        // A null or unparsable score stays 0 and shows the empty image.
        double score = 0;
        try {
            score = Double.parseDouble(scaoreNotSafe);
        } catch (Exception ex) {
        }
        double ratio = score;
        if (ratio <= 0) {
            img.setImageResource(R.drawable.empty);
        } else if (ratio >= 1) {
            img.setImageResource(R.drawable.full);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.full);

            // Example: a ratio of 0.4 on a 100 px wide drawable gives 40 px and the cache key
            // hotimge_full_40.
            int intWidth = (int) (ratio * bitmap.getWidth());

            // A very small ratio truncates to 0, and createBitmap rejects a zero width.
            if (intWidth <= 0)
                intWidth = 1;

            String filename = "hotimge_full_" + intWidth;

            Bitmap bit = ImageCache.getInstance().GetCachedBitmap(filename);

            // Recycled cache entries are rebuilt, since a recycled bitmap cannot be drawn.
            if (bit == null || bit.isRecycled()) {
                bit = Bitmap.createBitmap(bitmap, 0, 0, intWidth,
                        bitmap.getHeight());
                if (bit != null) {
                    ImageCache.getInstance().SetCachedBitmap(filename, bit);
                }
            }

            img.setImageBitmap(bit);

            // Only the decoded source is recycled; the crop is narrower, so it is a separate
            // bitmap held by the view and the cache.
            bitmap.recycle();
        }
    }

    public static void setImageBitmap(Context mContext, double score, ImageView img) {
        double ratio = score;
        if (ratio <= 0) {
            img.setImageResource(R.drawable.empty);
        } else if (ratio >= 1) {
            img.setImageResource(R.drawable.full);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.full);

            // Same crop width as setHotImage, for example 0.25 * 120 = 30 px.
            int intWidth = (int) (ratio * bitmap.getWidth());

            if (intWidth <= 0)
                intWidth = 1;

            String filename = "hotimge_full_" + intWidth;

            Bitmap bit = ImageCache.getInstance().GetCachedBitmap(filename);

            if (bit == null || bit.isRecycled()) {
                bit = Bitmap.createBitmap(bitmap, 0, 0, intWidth,
                        bitmap.getHeight());
                if (bit != null) {
                    ImageCache.getInstance().SetCachedBitmap(filename, bit);
                }
            }

            img.setImageBitmap(bit);

            bitmap.recycle();
        }
    }
}
