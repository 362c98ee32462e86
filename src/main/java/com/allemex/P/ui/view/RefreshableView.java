/*
 * Vertical LinearLayout that inserts a pull_to_refresh header at index 0 and hides it with a
 * negative top margin equal to its height. Dragging moves the header by changing that margin.
 * Touches are intercepted only for a downward pull past the touch slop while the content child at
 * index 1 is at its top; onTouchEvent then steps the status through pull, release, refreshing and
 * finished. The last refresh time is kept in default SharedPreferences under one key per listener
 * id and shown in the header as a relative age.
 */
package com.allemex.P.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allemex.P.R;

/**
 * Pull-down-to-refresh container. Its first child (after the header it adds) is the content;
 * pulling down while the content is at its top shows the pull_to_refresh header, and letting go
 * past the header's height calls the listener's onRefresh on a worker thread. The listener ends
 * the refresh with finishRefreshing(), which may be called from any thread.
 */
@SuppressWarnings("deprecation")
public class RefreshableView extends LinearLayout {

	/**
	 * 0 means pulled but not far enough, 1 pulled past the full header, 2 a refresh is running, 3
	 * idle.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * A month counts as 30 days and a year as 12 such months, 360 days, for the coarse age text.
	 */
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;
	private static final long ONE_YEAR = 12 * ONE_MONTH;

	/** Preference key prefix of the last refresh time; the listener id is appended. */
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;
	private MarginLayoutParams headerLayoutParams;
	/**
	 * Stays -1 until setOnRefreshListener, so the key is then "updated_at-1".
	 */
	private int mId = -1;
	/**
	 * Becomes the negated header height after the first layout, for example -150 for a 150 px
	 * header. It is 0 before that.
	 */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * -1 matches no status, so the first updateHeaderView always redraws.
	 */
	private int lastStatus = -1;
	private float yDown;
	private int touchSlop;
	/**
	 * Set after the first layout with a measured header; until then every touch is ignored.
	 */
	private boolean loadOnce;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Runs before any listener is set, so this first text reads the key for id -1.
		refreshUpdatedAtValue();
		// Index 0 puts the header above the content, which is why isContentAtTop looks at child 1.
		addView(header, 0);
	}

	/**
	 * @param id keeps the last refresh time apart for each screen that uses this view
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		// Reads the time again now that the key includes the real id.
		refreshUpdatedAtValue();
	}

	/**
	 * Ends a refresh: records the time and hides the header. Safe to call off the UI thread.
	 */
	public void finishRefreshing() {
		// post runs the block on the UI thread, where the header views and status fields are
		// touched.
		post(new Runnable() {
			@Override
			public void run() {
				currentStatus = STATUS_REFRESH_FINISHED;
				// The key is the prefix plus the id, for example "updated_at3" for id 3.
				preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
				setHeaderTopMargin(hideHeaderHeight);
				updateHeaderView();
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header height is known only after the first layout; it then starts hidden above.
		if (!loadOnce && header.getHeight() > 0) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			setHeaderTopMargin(hideHeaderHeight);
			loadOnce = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// No interception before layout, without a listener or during a refresh, so the children
		// then get every touch.
		if (!loadOnce || mListener == null || currentStatus == STATUS_REFRESHING)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN arrives before any MOVE, so yDown holds the gesture start for the slop test.
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Take the gesture over only for a downward pull while the content shows its top.
			if (event.getRawY() - yDown > touchSlop && isContentAtTop()) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!loadOnce || mListener == null || currentStatus == STATUS_REFRESHING)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With a 150 px header, a 200 px drag gives 100 - 150 = -50, still pulling. A 400 px
			// drag gives 200 - 150 = 50, so letting go refreshes. An upward drag is clamped to the
			// hidden position.
			int distance = (int) (event.getRawY() - yDown);
			// Half the finger distance, so the header follows with some resistance.
			int topMargin = Math.max(hideHeaderHeight, distance / 2 + hideHeaderHeight);
			// The status flips to release once the whole header is showing, that is, once the drag
			// passes twice the header height.
			currentStatus = topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderTopMargin(topMargin);
			updateHeaderView();
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is handled like lifting the finger, so it can start a refresh too.
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(hideHeaderHeight);
				updateHeaderView();
			}
			break;
		default:
			break;
		}
		// Every event is consumed so the rest of the gesture keeps arriving here.
		return true;
	}

	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		// Margin 0 shows exactly the full header while the refresh runs.
		setHeaderTopMargin(0);
		updateHeaderView();
		// The listener is copied before the thread starts, so a later setOnRefreshListener does
		// not change which listener runs.
		final PullToRefreshListener listener = mListener;
		// onRefresh may block (ChatActivity waits in it), so it must not run on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onRefresh();
			}
		}).start();
	}

	private boolean isContentAtTop() {
		// With no content child a pull is always allowed.
		View content = getChildAt(1);
		if (content == null)
			return true;
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			View first = list.getChildAt(0);
			// An empty list counts as at top. Otherwise the first item must be visible and not
			// scrolled above the top padding.
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		// Direction -1 asks whether the view can still scroll up.
		return !content.canScrollVertically(-1);
	}

	private void setHeaderTopMargin(int topMargin) {
		// Before the first layout there are no params to change, so the call is ignored.
		if (headerLayoutParams == null)
			return;
		headerLayoutParams.topMargin = topMargin;
		// Setting the params again requests a new layout with the changed margin.
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		// Skips the redraw when the status has not changed, which is the case for most MOVE
		// events.
		if (lastStatus == currentStatus)
			return;
		lastStatus = currentStatus;
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(getResources().getString(currentStatus == STATUS_PULL_TO_REFRESH
					? R.string.pull_to_refresh : R.string.release_to_refresh));
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(currentStatus == STATUS_PULL_TO_REFRESH ? 0 : 180);
			progressBar.setVisibility(View.GONE);
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(getResources().getString(R.string.refreshing));
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// When finished only the arrow is reset for the next pull; the caller hides the header
			// through the margin.
			arrow.setRotation(0);
		}
		refreshUpdatedAtValue();
	}

	/**
	 * Shows how long ago this screen was last refreshed, in the largest whole unit.
	 */
	private void refreshUpdatedAtValue() {
		// -1 means no time has been stored for this id yet.
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String text;
		if (lastUpdateTime == -1) {
			text = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			text = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			text = getResources().getString(R.string.updated_just_now);
		} else {
			String value;
			// Integer division floors to the largest whole unit: 90 minutes gives "1小时" and 45
			// days gives "1个月".
			if (timePassed < ONE_HOUR) {
				value = timePassed / ONE_MINUTE + "分钟";
			} else if (timePassed < ONE_DAY) {
				value = timePassed / ONE_HOUR + "小时";
			} else if (timePassed < ONE_MONTH) {
				value = timePassed / ONE_DAY + "天";
			} else if (timePassed < ONE_YEAR) {
				value = timePassed / ONE_MONTH + "个月";
			} else {
				value = timePassed / ONE_YEAR + "年";
			}
			// The resource supplies the surrounding text, and value fills its single placeholder.
			text = String.format(getResources().getString(R.string.updated_at), value);
		}
		updateAt.setText(text);
	}

	public interface PullToRefreshListener {
		/**
		 * Called on a worker thread; end it with finishRefreshing().
		 */
		void onRefresh();
	}
}
