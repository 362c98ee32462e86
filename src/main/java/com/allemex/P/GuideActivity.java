/*
 * Shows the first-run guide. Four page views are inflated once and kept in `pages`, and the pager
 * adapter adds and removes these same views. The page listener lights the matching dot. It also
 * follows scroll states to spot a drag past the last page. Both that drag and a tap on the last
 * page call `startApp`, which a flag limits to one run. `startApp` writes the preferences,
 * forwards any notification extras to the register screen and finishes.
 */
package com.allemex.P;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allemex.P.activity.Register.RegisterViewActivity;

import java.util.ArrayList;

/**
 * First-run guide opened by AppStart: four swipeable pages. A tap on the last page, or a swipe
 * past it, marks the guide as shown in AppStart's preferences and goes on to RegisterViewActivity.
 */
public class GuideActivity extends Activity {

	/**
	 * One dot per page; the two arrays are matched by index.
	 */
	private static final int[] PAGE_LAYOUTS = { R.layout.welcome_page1, R.layout.welcome_page2,
			R.layout.welcome_page3, R.layout.welcome_page4 };
	private static final int[] DOT_IDS = { R.id.page0, R.id.page1, R.id.page2, R.id.page3 };

	private ViewPager viewPager;
	private ArrayList<View> pages = new ArrayList<View>();
	private ImageView[] dots = new ImageView[DOT_IDS.length];
	/**
	 * True once a settle animation has started since the last idle state.
	 */
	private boolean settling = false;
	/**
	 * Keeps `startApp` to one run when a tap and a drag-past both happen.
	 */
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int layout : PAGE_LAYOUTS) {
			// Inflated with no parent; each page is created once and reused for the whole
			// activity.
			pages.add(inflater.inflate(layout, null));
		}
		pages.get(pages.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startApp();
			}
		});
		for (int i = 0; i < DOT_IDS.length; i++) {
			dots[i] = (ImageView) findViewById(DOT_IDS[i]);
		}

		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					// A swipe from page 3 to the last page passes through SETTLING, so arriving
					// there does not itself start the app.
					settling = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					// A drag on the last page that ends without settling was a swipe past the end.
					if (!settling && viewPager.getCurrentItem() == pages.size() - 1) {
						startApp();
					}
					// Reset on every idle, so each gesture is judged on its own.
					settling = false;
				}
			}
		});
		// Dots change only on page selection, so the first page's dot is lit here.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.leder_index_light
					: R.drawable.leder_index_gray);
		}
	}

	/**
	 * Stores the values AppStart reads to skip this guide, then opens the register screen with the
	 * notification extras AppStart passed on.
	 */
	private void startApp() {
		if (finished)
			return;
		finished = true;
		// The file is named after AppStart's class, so both activities read and write the same
		// preferences.
		SharedPreferences sharedPref = getSharedPreferences(AppStart.class.getSimpleName(),
				Activity.MODE_PRIVATE);
		// AppStart shows the guide again unless OldVersionCode equals this literal.
		sharedPref.edit().putBoolean("showdWelcome", true)
				.putString("OldVersionCode", "2.5.1.29666").commit();

		Intent intent = new Intent(this, RegisterViewActivity.class);
		// The extras are copied only when `fromNotifationKey` is present; `flag` falls back to 6
		// when it is missing.
		String fromNotifationKey = getIntent().getStringExtra("fromNotifationKey");
		if (fromNotifationKey != null) {
			intent.putExtra("fromNotifationKey", fromNotifationKey);
			intent.putExtra("flag", getIntent().getIntExtra("flag", 6));
			intent.putExtra("from", getIntent().getStringExtra("from"));
		}
		startActivity(intent);
		// Finishing means Back from the register screen does not return to the guide.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// The same View instance comes back each time; `destroyItem` removes it first, so it
			// never has two parents.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object.
			return view == object;
		}
	}
}
