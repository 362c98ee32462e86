/*
 * Draws a two-state switch from three drawables: the background for the current status is
 * stretched over the whole view, and the thumb is drawn on top at full height. Touch events drive
 * the shared fields status and dragX. ACTION_DOWN records downX, ACTION_MOVE starts a drag once
 * the finger passes the touch slop, and ACTION_UP settles status and clears dragX. Each change
 * calls invalidate, so onDraw repaints from those fields alone. Outside a drag, the thumb position
 * depends only on status.
 */
package com.allemex.P.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.allemex.P.R;

/**
 * On/off switch: a tap toggles it, a drag leaves it on the side where the thumb is let go. The
 * listener hears only changes made by the user; setStatus does not call it.
 */
public class SlideSwitch extends View {

	/**
	 * Values held in status and passed to the listener.
	 */
	public static final int SWITCH_OFF = 0;
	public static final int SWITCH_ON = 1;

	private Drawable bgOn;
	private Drawable bgOff;
	private Drawable thumb;
	private int status = SWITCH_OFF;
	private OnSwitchChangedListener onSwitchChangedListener;

	/**
	 * Distance in px a finger must move before a touch counts as a drag, as given by
	 * ViewConfiguration.
	 */
	private int touchSlop;
	private float downX;
	/** Thumb centre while dragging, or -1 when the thumb rests at one end. */
	private float dragX = -1;

	@SuppressWarnings("deprecation")
	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = getResources().getDrawable(R.drawable.bg_switch_on);
		bgOff = getResources().getDrawable(R.drawable.bg_switch_off);
		thumb = getResources().getDrawable(R.drawable.switch_thumb);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		onSwitchChangedListener = listener;
	}

	public void setStatus(boolean on) {
		status = on ? SWITCH_ON : SWITCH_OFF;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers the on background's intrinsic size, and resolveSize lets an exact or at-most
		// spec override it. A drawable with no intrinsic size reports a negative value, which
		// becomes 0 here.
		setMeasuredDimension(resolveSize(Math.max(bgOn.getIntrinsicWidth(), 0), widthMeasureSpec),
				resolveSize(Math.max(bgOn.getIntrinsicHeight(), 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		Drawable bg = status == SWITCH_ON ? bgOn : bgOff;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);

		// The thumb keeps its aspect ratio at the full height of the switch.
		int thumbW = thumb.getIntrinsicHeight() > 0
				? thumb.getIntrinsicWidth() * h / thumb.getIntrinsicHeight() : h;
		int left;
		if (dragX >= 0) {
			// The thumb is centred on the finger but clamped to the track. With w 200, thumbW 80
			// and dragX 190, the value 190 - 40 = 150 is clamped to 200 - 80 = 120.
			left = (int) Math.max(0, Math.min(w - thumbW, dragX - thumbW / 2f));
		} else {
			left = status == SWITCH_ON ? w - thumbW : 0;
		}
		thumb.setBounds(left, 0, left + thumbW, h);
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Keeps a scrolling parent from taking the gesture away while the thumb is dragged
			// sideways.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once dragging has started (dragX >= 0), every move counts, so the thumb keeps
			// following small movements after the slop is passed.
			if (dragX >= 0 || Math.abs(event.getX() - downX) > touchSlop) {
				dragX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			int newStatus;
			if (dragX >= 0) {
				// A drag ends on the side of the view's middle where the finger is released, not
				// where the clamped thumb was last drawn.
				newStatus = event.getX() > getWidth() / 2f ? SWITCH_ON : SWITCH_OFF;
			} else {
				newStatus = status == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
			}
			// The drag is cleared before the redraw, so the thumb snaps to the end matching the
			// new status.
			dragX = -1;
			boolean changed = newStatus != status;
			status = newStatus;
			invalidate();
			if (changed && onSwitchChangedListener != null) {
				onSwitchChangedListener.onSwitchChanged(this, status);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture keeps the old status and only snaps the thumb back.
			dragX = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Every event is consumed while the view is enabled, because a view that declines DOWN
		// does not receive the MOVE and UP that follow.
		return true;
	}

	public interface OnSwitchChangedListener {
		/**
		 * @param status SWITCH_OFF (0) or SWITCH_ON (1)
		 */
		void onSwitchChanged(SlideSwitch obj, int status);
	}
}
