/*
 * Hosts a news list. It inflates the layout, wires the shared top bar's back arrow to
 * onBackPressed and titles the bar from the controller's first list entry. It exposes the list
 * views and a lazily built progress dialog as public fields.
 */
package com.allemex.P.activity.home;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.home.NewsMoreController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;

import java.util.ArrayList;

/**
 * "More news" list. NewsMoreController fills llNews and pages on SllNews; the views are bound in
 * onActivityCreate because the controller reads them right after it.
 */
public class NewsMoreActivity extends BaseActivity {
	public BusinessHelper.TopViewUI topViewUI;
	public ScrollView SllNews;
	public LinearLayout llNews;
	public ProgressDialog progress;

	/**
	 * The dialog is built once and reused. Back can cancel it, a touch outside cannot.
	 */
	public void showProgress() {
		// On the first call ProgressDialog.show has already displayed the dialog, so the show
		// below only matters when a dismissed dialog is reused.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.show();
	}

	@Override
	protected void onActivityCreate() {
		setContentView(R.layout.homepage_news_more);
		topViewUI = BusinessHelper.getInstance().initTopView(findViewById(R.id.titleBar));
		// getFeedTitle runs here, so whatever GetController returns at this moment decides the
		// title; a null controller falls back to the plain news title.
		topViewUI.tv_title.setText(getFeedTitle());
		topViewUI.iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		SllNews = (ScrollView) findViewById(R.id.Sll_news);
		llNews = (LinearLayout) findViewById(R.id.ll_news);
	}

	/**
	 * Title for the feed the controller shows: "0" news, "1" committee voices, "2" planner news.
	 */
	private String getFeedTitle() {
		NewsMoreController controller = (NewsMoreController) GetController();
		ArrayList<String> list = controller != null ? controller.list : null;
		// An empty or missing list, or any other type code such as "3", gives "新闻".
		String newsType = list != null && list.size() > 0 ? list.get(0) : null;
		if ("1".equals(newsType))
			return "委员声音";
		if ("2".equals(newsType))
			return "规划师新闻";
		return "新闻";
	}
}
