/*
 * Shows a radar-style ripple: three image views share one ripple bitmap and each runs a
 * grow-and-fade animation, started 900 ms apart so a new ring appears every third of the 2700 ms
 * cycle. startAnimation loads the bitmap if needed, fills and shows the views, and attaches one
 * animation set per view the first time, reusing it later. stopAnimation drops the bitmap and
 * hides the views. The three array slots must hold views before either public method is called.
 */
package com.allemex.P.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allemex.P.R;
import com.allemex.P.Worker.FoundationalTools;

import java.lang.ref.SoftReference;

public class AnimationFrameLayout extends FrameLayout {
	/**
	 * Held softly so the garbage collector may clear the decoded bitmap under memory pressure;
	 * get() then yields null and the views show no image.
	 */
	private SoftReference<Bitmap> m_bitmapRipple=null;//波纹
	public ImageView[] m_imageVRadars;
	public AnimationFrameLayout(Context context) {
		super(context);
		init();
	}

	public AnimationFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		loadRadarBitmap();
		m_imageVRadars = new ImageView[3];
	}

	private void loadRadarBitmap() {
		try {
			// A decode failure or out-of-memory error is only logged and leaves the field as it
			// was, so startAnimation may still hand a null bitmap to the views.
			m_bitmapRipple = new SoftReference<Bitmap>(BitmapFactory.decodeStream(this.getContext().getResources().openRawResource(R.drawable.bolang)));
		} catch (Exception e) {
			com.allemex.P.Worker.FoundationalTools.LogE("WTSearchAnimationFrameLayout", Log.getStackTraceString(e));
		} catch (OutOfMemoryError e) {
			com.allemex.P.Worker.FoundationalTools.LogE("WTSearchAnimationFrameLayout", Log.getStackTraceString(e));
			System.gc();
		}
	}

	public void stopAnimation() {
		for (int i=0; i<m_imageVRadars.length; ++i) {
			// Clearing the reference makes the next startAnimation decode the bitmap again.
			m_bitmapRipple = null;
			m_imageVRadars[i].setImageBitmap(null);
			m_imageVRadars[i].setVisibility(View.GONE);
			m_imageVRadars[i].clearAnimation();
		}
	}

	public void startAnimation() {
		if (m_bitmapRipple == null) {
			loadRadarBitmap();
		}
		for (int i=0; i<m_imageVRadars.length; ++i) {
			//初始化圆形动画，后期只需要复用view
			ImageView imageVRadar = m_imageVRadars[i];
			imageVRadar.setImageBitmap(m_bitmapRipple != null ? m_bitmapRipple.get() : null);
			imageVRadar.setVisibility(View.VISIBLE);
			// Offsets are 0, 900 and 1800 ms for views 0, 1 and 2.
			long startOffset = i * 900;
			if (imageVRadar.getAnimation() == null) {
				//缩放
				ScaleAnimation sa = new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setRepeatCount(0);
				//透明
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				AnimationSet set = new AnimationSet(true);
				alphaAnimation.setRepeatCount(0);
				set.addAnimation(sa);
				set.addAnimation(alphaAnimation);

				set.setDuration(2700);
				set.setFillEnabled(true);
				// Fill-before applies the starting state, scale 1 and full opacity, while the view
				// waits out its offset.
				set.setFillBefore(true);
				set.setStartOffset(startOffset);
				set.setInterpolator(new AccelerateDecelerateInterpolator());
				MySearchAnimationHandler animationListener = new MySearchAnimationHandler(this, imageVRadar);
				set.setAnimationListener(animationListener);
				imageVRadar.setAnimation(set);
			} else {
				imageVRadar.getAnimation().start();
			}
		}
	}

	public class MySearchAnimationHandler implements Animation.AnimationListener {
		private ImageView m_imageVRadar;

		public MySearchAnimationHandler(AnimationFrameLayout animationFrameLayout, ImageView imageVRadar) {
			m_imageVRadar = imageVRadar;
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (m_imageVRadar.getAnimation() != null) {
				m_imageVRadar.getAnimation().reset();
				// Dropping the offset after the first run makes the ring restart at once. View 2
				// first ends at 1800+2700=4500 ms and then repeats every 2700 ms, still 900 ms
				// behind view 1.
				m_imageVRadar.getAnimation().setStartOffset(0);
				m_imageVRadar.getAnimation().startNow();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
