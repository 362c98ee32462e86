/*
 * Draws the 27 index characters in equal vertical slots, plus a translucent backdrop while
 * pressed. Each touch is mapped from its y position to a slot index, clamped to 0..26, and passed
 * with the event to the listener, whose return value becomes the touch result.
 */
package com.allemex.P.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index bar. A touch is reported with the index of the touched letter in
 * "#ABC…Z", the same sequence the pickers give their AlphabetIndexer.
 */
public class SideBar extends View {

	private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private OnSidebarTouchListener onSidebarTouchListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * True during DOWN and MOVE and false after any other action; it drives the backdrop.
	 */
	private boolean pressed = false;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSidebarTouchListener(OnSidebarTouchListener listener) {
		onSidebarTouchListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pressed) {
			canvas.drawColor(Color.parseColor("#22000000"));
		}
		int count = SECTIONS.length();
		// Slot height is the view height divided by 27, so an 810 px bar gives 30 px per letter.
		float itemHeight = (float) getHeight() / count;
		// The text size is 80% of the smaller of the slot height and the width, so letters also
		// fit in a narrow bar.
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		float x = getWidth() / 2f;
		// Baseline that centres the glyphs vertically in each slot.
		float offset = (itemHeight - paint.ascent() - paint.descent()) / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawText(SECTIONS.substring(i, i + 1), x, i * itemHeight + offset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// UP, CANCEL and any other action count as released, which clears the backdrop.
		boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		// Invalidates only when the pressed state changes, not on every MOVE.
		if (pressed != down) {
			pressed = down;
			invalidate();
		}
		if (onSidebarTouchListener == null) {
			// Without a listener the default View handling runs.
			return super.onTouchEvent(event);
		}
		// With an 810 px height, y 95 gives 95 / 810 * 27 = 3.17, so slot 3, "C".
		int section = (int) (event.getY() / getHeight() * SECTIONS.length());
		// Clamping covers a finger dragged above or below the bar, where y is negative or past the
		// height.
		section = Math.max(0, Math.min(SECTIONS.length() - 1, section));
		return onSidebarTouchListener.OnTouch(event, section);
	}

	public interface OnSidebarTouchListener {
		/**
		 * @param section index of the touched letter in "#ABC…Z"
		 */
		boolean OnTouch(MotionEvent event, int section);
	}
}
