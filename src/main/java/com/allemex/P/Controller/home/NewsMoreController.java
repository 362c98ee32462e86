/*
 * Shows a scrolling list of news grouped under header rows, fetched through BusinessHelper for one
 * of three news types picked by the first navigation parameter. StartActivityNavigationCallback
 * stores that parameter, then OnActivityCreate attaches the scroll listener and runs the first
 * load. loadMoreNews builds one header row per group and one clickable item per entry, using
 * addNews, and appends them to the activity's llNews. The touch listener and loadMoreNews share
 * pageIndex, PageCount and isLoading, so further pages are requested only when the previous
 * response has finished and the server has reported more pages.
 */
package com.allemex.P.Controller.home;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Base.BaseController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.home.NewsMoreActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.StringUtils;
import com.allemex.P.utils.URLMacro;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMoreController extends BaseController {

	private static final int pageSize = 20;
	/**
	 * Generated once per controller and passed with every BusinessHelper request this screen
	 * makes.
	 */
	private String workId = StringUtils.GetGUID();
	/**
	 * Navigation parameter; only element 0 is read, and it selects the news type "0", "1" or "2".
	 */
	public ArrayList<String> list = null;
	private int pageIndex = 1;// 当前页数
	private final int PAGECOUNT_STRING = 20;// 每页数量
	private int CurrPageSize = 0;// 当前页数量
	/**
	 * Set true when a load starts and back to false at the end of its callback, so the scroll
	 * listener cannot start a second request while one is pending.
	 */
	private boolean isLoading = false;
	private ScrollView SllNews;

	public ProgressDialog progress = null;

	/**
	 * Total pages reported by the server. Only type "2" responses set it; for types "0" and "1" it
	 * stays 0, so pageIndex < PageCount is false and scrolling never loads more.
	 */
	private int PageCount = 0;

	public void showProgress() {
		if (progress == null) {
			// Created once on the first call; later calls reuse and re-show the same dialog.
			progress = ProgressDialog.show(this.uiActivity, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.show();
	}

	// --------------------------------------流程处理---Override-----------------------------------------------

	@Override
	public BaseActivity GetUIActivity() {
		return this.uiActivity;
	}

	@Override
	public Class<NewsMoreActivity> GetUIActivityType() {
		return NewsMoreActivity.class;
	}

	@Override
	public void StartActivityNavigationCallback(Object para) {
		// Unchecked cast; a non-list parameter fails here, while null leaves list null and no news
		// type gets loaded.
		list = (ArrayList<String>) para;
	}

	@Override
	public void OnActivityCreate() {
		// The scroll view must be taken from the activity before the listener is attached, because
		// the listener measures SllNews's first child.
		SllNews = ((NewsMoreActivity) uiActivity).SllNews;
		SllNews.setOnTouchListener(new TouchListenerImpl());
		// 获取数据
		loadMoreNews(true);
	}

	/**
	 * Detects that the scroll view has reached its bottom during a drag and requests the next
	 * page.
	 */
	private class TouchListenerImpl implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = SllNews.getChildAt(0)
						.getMeasuredHeight();
				// Bottom is reached when the visible height plus scroll offset equals the content
				// height. For example, content 2000 px and view 800 px match only at scrollY 1200.
				// The test is exact equality, so it fires only when the offset lands on that
				// value.
				if (scrollY + height == scrollViewMeasuredHeight && !isLoading) {
					if (pageIndex < PageCount) {
						pageIndex++;
						loadMoreNews(false);
					}
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the ScrollView still scrolls
			// normally.
			return false;
		}
	}

	/**
	 * With isInit true the list is cleared and paging restarts at page 1. With false, new groups
	 * are appended below the existing ones.
	 */
	private void loadMoreNews(boolean isInit) {
		isLoading = true;
		LinearLayout llNews = ((NewsMoreActivity) uiActivity).llNews;
		if (llNews != null) {
			if (isInit) {
				pageIndex = 1;
				llNews.removeAllViews();
			}
			String newsType = null;
			if (list != null) {
				newsType = list.get(0);
			}
			// Types "0" and "1" fetch their whole list in one call without page parameters. Only
			// type "2" is paged.
			if (newsType != null && newsType.equals("0"))// 一般新闻
			{
				((NewsMoreActivity) uiActivity).showProgress();
				BusinessHelper.getInstance().GetMoreNewsList(uiActivity,
						workId, new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object result) {
								((NewsMoreActivity) uiActivity).progress
										.dismiss();
								if (result != null) {
									JSONArray jsonArray = (JSONArray) result;
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										try {
											LayoutInflater tempInflater = LayoutInflater
													.from(uiActivity);
											for (int i = 0; i < jsonArray
													.length(); i++) {
												LinearLayout linView = (LinearLayout) tempInflater
														.inflate(
																R.layout.homepage_news_more_item,
																null);
												// Each group's "Value" is a string holding a JSON
												// array of entries, so it is parsed again here.
												// "Key" becomes the group header text.
												JSONArray jsonArray1 = new JSONArray(
														jsonArray
																.getJSONObject(i)
																.getString(
																		"Value"));

												TextView itemNewsDate = (TextView) linView
														.findViewById(R.id.tv_news_date);
												itemNewsDate.setText(jsonArray
														.getJSONObject(i)
														.getString("Key"));
												LinearLayout content = (LinearLayout) linView
														.findViewById(R.id.ll_news_more_List);

												if (jsonArray1 != null
														&& jsonArray1.length() > 0) {
													for (int j = 0; j < jsonArray1
															.length(); j++) {
														JSONObject jsonObject = jsonArray1
																.getJSONObject(j);
														Date date = DateFormatUtils
																.JsonDateToDate(jsonObject
																		.getString("CreateDate"));
														String dateString = DateFormatUtils
																.ConverToString(
																		date,
																		"HH:mm");
														addNews(
																content,
																jsonObject
																		.getString("Title"),
																dateString,
																jsonObject
																		.getString("Url"),
																jsonObject
																		.getString("TitleImage"));
													}
												}
												llNews.addView(linView);
											}
										} catch (JSONException e) {
											FoundationalTools.LogE(
													"loadMoreNews",
													e.getMessage());
										}
									}
								}
								// Cleared whether or not the result held data, so scrolling can
								// trigger the next load.
								isLoading = false;
							}
						});

			} else if (newsType != null && newsType.equals("1"))// 委员声音
			{
				BusinessHelper.getInstance().getMoreCommitteeNewsList(
						uiActivity, workId, new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object result) {
								if (result != null) {
									JSONArray jsonArray = (JSONArray) result;
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										try {
											LayoutInflater tempInflater = LayoutInflater
													.from(uiActivity);
											for (int i = 0; i < jsonArray
													.length(); i++) {
												LinearLayout linView = (LinearLayout) tempInflater
														.inflate(
																R.layout.homepage_news_more_item,
																null);
												JSONArray jsonArray1 = new JSONArray(
														jsonArray
																.getJSONObject(i)
																.getString(
																		"Value"));

												TextView itemNewsDate = (TextView) linView
														.findViewById(R.id.tv_news_date);
												itemNewsDate.setText(jsonArray
														.getJSONObject(i)
														.getString("Key"));
												LinearLayout content = (LinearLayout) linView
														.findViewById(R.id.ll_news_more_List);

												if (jsonArray1 != null
														&& jsonArray1.length() > 0) {
													for (int j = 0; j < jsonArray1
															.length(); j++) {
														JSONObject jsonObject = jsonArray1
																.getJSONObject(j);
														Date date = DateFormatUtils
																.JsonDateToDate(jsonObject
																		.getString("CreateDate"));
														String dateString = DateFormatUtils
																.ConverToString(
																		date,
																		"HH:mm");
														addNews(
																content,
																jsonObject
																		.getString("Title"),
																dateString,
																jsonObject
																		.getString("Url"),
																jsonObject
																		.getString("TitleImage"));
													}
												}
												llNews.addView(linView);
											}
										} catch (JSONException e) {
											FoundationalTools.LogE(
													"loadMoreNews",
													e.getMessage());
										}
									}
								}
								isLoading = false;
							}
						});
			} else if (newsType != null && newsType.equals("2"))// 规划师新闻，分页加载
			{
				// Sends page size 20 and the current pageIndex; pageIndex was either reset to 1 or
				// incremented by the touch listener before this call.
				BusinessHelper.getInstance().getAllPlannerNewsList(uiActivity,
						workId, PAGECOUNT_STRING, pageIndex,
						new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object result) {
								if (result != null) {
									// A paged response is an object rather than an array:
									// "PageCount" gives the total pages and "NewsDic" holds the
									// same Key/Value groups as the other two types.
									JSONObject mJsonObject = (JSONObject) result;
									if (mJsonObject != null
											&& mJsonObject.length() > 0) {
										try {
											PageCount = mJsonObject
													.getInt("PageCount");
											JSONArray jsonArray = mJsonObject
													.getJSONArray("NewsDic");
											LayoutInflater tempInflater = LayoutInflater
													.from(uiActivity);
											for (int i = 0; i < jsonArray
													.length(); i++) {
												LinearLayout linView = (LinearLayout) tempInflater
														.inflate(
																R.layout.homepage_news_more_item,
																null);
												JSONArray jsonArray1 = new JSONArray(
														jsonArray
																.getJSONObject(i)
																.getString(
																		"Value"));

												TextView itemNewsDate = (TextView) linView
														.findViewById(R.id.tv_news_date);
												itemNewsDate.setText(jsonArray
														.getJSONObject(i)
														.getString("Key"));
												LinearLayout content = (LinearLayout) linView
														.findViewById(R.id.ll_news_more_List);

												if (jsonArray1 != null
														&& jsonArray1.length() > 0) {
													for (int j = 0; j < jsonArray1
															.length(); j++) {
														JSONObject jsonObject = jsonArray1
																.getJSONObject(j);
														Date date = DateFormatUtils
																.JsonDateToDate(jsonObject
																		.getString("CreateDate"));
														String dateString = DateFormatUtils
																.ConverToString(
																		date,
																		"HH:mm");
														addNews(
																content,
																jsonObject
																		.getString("Title"),
																dateString,
																jsonObject
																		.getString("Url"),
																jsonObject
																		.getString("TitleImage"));
													}
												}
												llNews.addView(linView);
											}
										} catch (JSONException e) {
											FoundationalTools.LogE(
													"loadMoreNews",
													e.getMessage());
										}
									}
								}
								isLoading = false;
							}
						});
			}
		}
	}

	// //===================加载图片===================================
	private void loadImage(ImageView iv, String imageURL) {
		ImageManager.from(uiActivity).displayImage(iv, imageURL, 0);
	}

	// //===================加载图片===================================

	private void addNews(LinearLayout llNews, final String title,
			String newDate, final String url, String imageURL) {

		LayoutInflater inflater = LayoutInflater.from(uiActivity);

		LinearLayout item = (LinearLayout) inflater.inflate(
				R.layout.homepage_item4, null);

		ImageView newsImage = (ImageView) item
				.findViewById(R.id.iv_news_title_image);
		// Null or empty image URLs fall back to a bundled drawable instead of going to
		// ImageManager.
		if (imageURL == null || imageURL.isEmpty()) {
			newsImage.setImageResource(R.drawable.headmale1);
		} else {
			loadImage(newsImage, imageURL);
		}

		TextView titleTextView = (TextView) item
				.findViewById(R.id.item_news_title);
		titleTextView.setText(title);

		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is copied to a local so each click starts again from the original value
				// captured for this item.
				String newsUrl = url;
				// 相对地址拼接服务器地址
				if (!newsUrl.startsWith("http://")) {
					newsUrl = URLMacro.KJPCServerURL + url;
				}
				GlobalUIHelper.gotoWebModule(uiActivity, newsUrl, 6);
			}
		});

		TextView dateTextView = (TextView) item.findViewById(R.id.item_news_date);
		dateTextView.setText(newDate);
		// The item is appended to the group container passed in as llNews, not to the activity's
		// top-level list.
		llNews.addView(item);
	}

}
