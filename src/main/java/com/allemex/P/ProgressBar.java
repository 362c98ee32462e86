/*
 * Horizontal bar that shows a share of the full drawable by cropping it from the left.
 */
package com.allemex.P;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ProgressBar extends FrameLayout {
	private ImageView ivbar;

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		li.inflate(R.layout.progress_bar, this);

		ivbar = (ImageView) findViewById(R.id.ivbar);
	}

	public ProgressBar(Context context) {
		super(context);
	}

	/**
	 * width is a fraction. A value of 0 or less hides the bar, 1 or more shows the whole image,
	 * and anything between keeps that share of the pixels. With a 200-pixel image, 0.3 keeps 60.
	 */
	public void setImageBitmap(double width) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.full);
		if (width <= 0) {
			ivbar.setVisibility(View.GONE);
		} else {
			int intWidth;
			if (width >= 1) {
				intWidth = bitmap.getWidth();
			} else {
				intWidth = (int) (width * bitmap.getWidth());
			}
			// createBitmap needs a positive width, so a tiny fraction such as 0.001 keeps 1 pixel
			// instead of 0.
			if (intWidth<=0) {
				intWidth=1;
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, intWidth,
					bitmap.getHeight());
			ivbar.setImageBitmap(bitmap);
		}
	}

}
