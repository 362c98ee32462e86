/*
 * Shows a paged, sortable list of products under two tabs, with a slide-in search panel and a
 * bottom confirm bar for items that have been picked. onCreateView inflates the layout once,
 * stores every view in a TrustListModel holder and creates a TrustListController, which owns the
 * adapters, the result and selection lists, and the loading calls. The fragment keeps the sort
 * state (moduleIndex, sortColumnIndex or trustColumnIndex, descString and the page counters) and
 * passes it into CallInterface, LoadNext and the search calls. onResume chooses the tab from
 * selectType by sending a synthetic click through onClick, which resets the sort state and reloads
 * when the tab changes. Scroll listeners drive paging and a floating copy of the sort header, and
 * a Handler sequences the search-panel animations and the keyboard.
 */
package com.allemex.P.activity.trust;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Controller.trust.TrustListController;
import com.allemex.P.IOnBackPressed;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.KeyboardHelper;
import com.allemex.P.utils.UpdateManager;

import java.util.ArrayList;

public class TrustListFragment extends Fragment implements View.OnClickListener, IOnBackPressed {
	private View rootView = null;
	/**
	 * Copied into both adapters' isShow field in onCreateView and recommendStepAfterSelect, and
	 * passed to the right menu. It is forced to true whenever isRecommend or isProductLibAdd is
	 * set when the view is created.
	 */
	private boolean isShow = false;
	public boolean isRecommend = false;
	public boolean isProductLibAdd = false;
	private TrustListController listController;
	public ProgressDialog progress;
	private LayoutInflater layoutInf;
	public TrustListModel listModel;
	private Animation animation1, animation2, animation3, animation4;
	private Activity activity;
	/**
	 * Page counter for the main list: incremented just before LoadNext and reset to 0 on each tab
	 * switch or new sort request. searchPageIndex plays the same role for the search list and is
	 * reset when the search panel opens.
	 */
	public int PageIndex = 0;
	public int searchPageIndex = 0;
	/**
	 * 0 selects the first tab (private header, sortColumnIndex) and 1 the second tab (trust
	 * header, trustColumnIndex). This follows from onClick, where tv_module1 gives 0 and
	 * tv_module2 gives 1.
	 */
	public int moduleIndex;
	private String sortcolumn;

	public String descString;
	/**
	 * Index of the active sort column in each header, or -1 for none; descString holds "asc" or
	 * "desc" for whichever header is active. These values also set the indicator offset as index
	 * times column width, so -1 places the line one column width to the left.
	 */
	public int sortColumnIndex, trustColumnIndex;
	private ProgressDialog updateProgressDialog;
	/**
	 * Either "private" or "trust"; onResume reads it to decide which tab to open, so
	 * SelectTrustMenu must be called before the fragment resumes to take effect.
	 */
	private String selectType = "private";

	/**
	 * can call this method to select ModuleMenu.
	 * 
	 * @param type
	 *            1)private//私募. 2)trust//阳光信托
	 */
	public void SelectTrustMenu(String type) {
		// Only records the choice; nothing is reloaded until onResume fires the matching tab
		// click.
		selectType = type;
	}

	public void showProgress() {
		// The dialog is created once and then reused: hideProgress only cancels it, so later calls
		// just show the same instance again.
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.show();
	}

	public void hideProgress() {
		if (progress != null) {
			progress.cancel();
		}
	}

	/**
	 * @return the isShow
	 */
	public boolean IsShow() {
		return isShow;
	}

	/**
	 * @param isShow the isShow to set
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated tree is cached, so the controller, listeners and sort state survive when
		// the fragment's view is recreated. On later calls the cached root is detached from its
		// old parent first, because Android throws if a view that already has a parent is added to
		// a new container.
		if (rootView == null) {
			layoutInf = inflater;
			rootView = inflater.inflate(R.layout.list_trust, null);
			LoadUIView(rootView);
			// Created after LoadUIView, so listener code that runs before this point must tolerate
			// a null listController, as the scroll listeners do.
			listController = new TrustListController(this);
			descString = "desc";
			sortColumnIndex = -1;
			trustColumnIndex = -1;
			listModel.titleTextView.setText("信托私募汇");
			// the trusts and private funds changed on the server since the last download, then the list again
			BusinessHelper.getInstance().UpdateTrustPEFormService(getActivity(), "TrustList", new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object obj) {
					// The callback's result must be a Boolean; when it is true, the currently
					// shown tab is reloaded with its own sort column (sortColumnIndex for tab 0,
					// trustColumnIndex for tab 1) and the current direction.
					if ((Boolean) obj)
						listController.CallInterface(moduleIndex, moduleIndex == 0 ? sortColumnIndex : trustColumnIndex, descString);
				}
			});
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Recommend and add modes always show the selection UI, so isShow is forced on before the
		// flags are pushed into both adapters below.
		if (isRecommend || isProductLibAdd)
			isShow = true;
		LogManager.getInstance().saveLogToFile("PrivateAndTrustList"); // log key
		listController.adapter.isShow = IsShow();
		listController.adapter.isRecommend = isRecommend;

		listController.searchAdapter.isShow = IsShow();
		listController.searchAdapter.isRecommend = isRecommend;

		// Refreshes both lists so that rows redraw with the flags that were just assigned.
		listController.adapter.notifyDataSetChanged();
		listController.searchAdapter.notifyDataSetChanged();
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		updateTopbar();
		// Snaps the sort indicator back to the active column, since its earlier animation state
		// may not survive the fragment being paused.
		startRecoveryAni();
		if (listController != null) {
			listController.adapter.notifyDataSetChanged();
			listController.searchAdapter.notifyDataSetChanged();
		}
		activity = getActivity();
		if (selectType.equals("private")) {
			// moduleIndex is deliberately set to the opposite of the tab being clicked. onClick
			// then sees moduleIndex != sortIndex, resets the sort state and reloads. For example,
			// selectType "private" sets 1, and clicking tv_module1 gives sortIndex 0, so a load is
			// forced on every resume.
			moduleIndex = 1;
			onClick(listModel.tv_module1);
		}else{
			moduleIndex = 0;
			onClick(listModel.tv_module2);
		}
		// The update check only runs when UpdateManager's isUpdate flag is set, and it needs
		// Initdata with the current activity before checkUpdate is called.
		if(UpdateManager.getInstance().isUpdate) {
			UpdateManager.getInstance().Initdata(activity);
			UpdateManager.getInstance().checkUpdate();
		}
	}

	public void updateTopbar() {
		// Each of the three modes sets the back icon; only the title text differs. Recommend mode
		// takes priority over add mode.
		if (isRecommend) {
			listModel.topbarLeftBtn.setImageResource(R.drawable.back);
			listModel.topbarTitle.setText("推荐信托私募");
		} else if (isProductLibAdd) {
			listModel.topbarLeftBtn.setImageResource(R.drawable.back);
			listModel.topbarTitle.setText("添加信托私募");
		} else {
			listModel.topbarLeftBtn.setImageResource(R.drawable.back);
			listModel.topbarTitle.setText("信托私募汇");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Plain holder for the view references found in LoadUIView. Fields starting with tv_col,
	 * layout_col and iv_colImage belong to the four-column private header, while the trustCol
	 * fields belong to the three-column trust header.
	 */
	public class TrustListModel {
		public ListView listView;
		public LinearLayout lvHeaderView;
		public RelativeLayout privateHeaderView;
		public RelativeLayout trustHeaderView;
		public TextView tv_module1, tv_module2, tv_col_one, tv_col_two, tv_col_three, tv_col_four, tv_trustCol_one,
				tv_trustCol_two, tv_trustCol_three;
		public View layout_col_one, layout_col_two, layout_col_three, layout_col_four, layout_trustCol_one,
				layout_trustCol_two, layout_trustCol_three, title_left, title_right;
		public ImageView iv_colImage1, iv_colImage2, iv_colImage3, iv_colImage4, iv_trustColImage1, iv_trustColImage2,
				iv_trustColImage3;
		public View bottom_line, bottom_trustLine, listHeader, titleView, searchView, shadowView;
		public TextView btnComfirm, titleTextView;
		public LinearLayout bottomBtn, noResultLayout;
		public LinearLayout floatSortView;
		public EditText searchEditText;
		public ImageButton searchBtn;
		public Button cancelBtn;
		public View filterConditionView, searchEditView;
		public ListView searchListView;
		public FrameLayout searchLayout;
		public TextView topbarTitle;
		public ImageView topbarLeftBtn;
	}

	private void LoadUIView(View view) {
		listModel = new TrustListModel();
		listModel.listView = (ListView) view.findViewById(R.id.lv_products);
		// Both sort headers live inside this one list header view, so they scroll with the list
		// until showFloatHeader moves the sortable part into the floating container.
		listModel.lvHeaderView = (LinearLayout) layoutInf.inflate(R.layout.list_trust_header_view, null);
		listModel.listView.addHeaderView(listModel.lvHeaderView);// 添加到listView
		setListViewEvent();

		// header
		listModel.privateHeaderView = (RelativeLayout) listModel.lvHeaderView.findViewById(R.id.list_private_header);
		listModel.trustHeaderView = (RelativeLayout) listModel.lvHeaderView.findViewById(R.id.list_trust_header);
		// headerView1(private)
		listModel.tv_module1 = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_module1);
		listModel.tv_module1.setOnClickListener(this);
		listModel.tv_module2 = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_module2);
		listModel.tv_module2.setOnClickListener(this);
		// layout or textview onclick
		listModel.layout_col_one = listModel.lvHeaderView.findViewById(R.id.rl_col1);
		listModel.layout_col_one.setOnClickListener(this);
		// The tag on each sort column holds its isDown Boolean, which doSort and doTrustSort read
		// and toggle. A tag of false makes descString "desc".
		listModel.layout_col_one.setTag(false); // asc default > IsDown : false
		listModel.layout_col_two = listModel.lvHeaderView.findViewById(R.id.rl_col2);
		listModel.layout_col_two.setOnClickListener(this);
		listModel.layout_col_two.setTag(false);
		listModel.layout_col_three = listModel.lvHeaderView.findViewById(R.id.rl_col3);
		listModel.layout_col_three.setOnClickListener(this);
		listModel.layout_col_three.setTag(false);
		listModel.layout_col_four = listModel.lvHeaderView.findViewById(R.id.rl_col4);
		listModel.layout_col_four.setOnClickListener(this);
		listModel.layout_col_four.setTag(false);

		// textView
		listModel.tv_col_one = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_col1);
		listModel.tv_col_two = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_col2);
		listModel.tv_col_three = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_col3);
		listModel.tv_col_four = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_col4);
		listModel.tv_col_one.setText("单位净值");
		listModel.tv_col_two.setText("近1月");
		listModel.tv_col_three.setText("近3月");
		listModel.tv_col_four.setText("近6月");
		// ImageView
		listModel.iv_colImage1 = (ImageView) listModel.lvHeaderView.findViewById(R.id.iv_col1);
		listModel.iv_colImage2 = (ImageView) listModel.lvHeaderView.findViewById(R.id.iv_col2);
		listModel.iv_colImage3 = (ImageView) listModel.lvHeaderView.findViewById(R.id.iv_col3);
		listModel.iv_colImage4 = (ImageView) listModel.lvHeaderView.findViewById(R.id.iv_col4);
		listModel.bottom_line = listModel.lvHeaderView.findViewById(R.id.view_bottom_line);

		// headerView2(trust)
		// layout or textview onclick
		listModel.layout_trustCol_one = listModel.lvHeaderView.findViewById(R.id.rl_col_trust1);
		listModel.layout_trustCol_one.setOnClickListener(this);
		listModel.layout_trustCol_one.setTag(false); // asc default > IsDown : false
		listModel.layout_trustCol_two = listModel.lvHeaderView.findViewById(R.id.rl_col_trust2);
		listModel.layout_trustCol_two.setOnClickListener(this);
		listModel.layout_trustCol_two.setTag(false);
		listModel.layout_trustCol_three = listModel.lvHeaderView.findViewById(R.id.rl_col_trust3);
		listModel.layout_trustCol_three.setOnClickListener(this);
		listModel.layout_trustCol_three.setTag(false);
		// textView
		listModel.tv_trustCol_one = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_col_trust1);
		listModel.tv_trustCol_two = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_col_trust2);
		listModel.tv_trustCol_three = (TextView) listModel.lvHeaderView.findViewById(R.id.tv_col_trust3);
		// ImageView
		listModel.iv_trustColImage1 = (ImageView) listModel.lvHeaderView.findViewById(R.id.iv_col_trust1);
		listModel.iv_trustColImage2 = (ImageView) listModel.lvHeaderView.findViewById(R.id.iv_col_trust2);
		listModel.iv_trustColImage3 = (ImageView) listModel.lvHeaderView.findViewById(R.id.iv_col_trust3);
		listModel.bottom_trustLine = listModel.lvHeaderView.findViewById(R.id.view_bottom_trust_line);

		listModel.bottomBtn = (LinearLayout) view.findViewById(R.id.rl_bottom);
		listModel.btnComfirm = (TextView) view.findViewById(R.id.tv_disSelectView);
		listModel.btnComfirm.setOnClickListener(this);
		listModel.floatSortView = (LinearLayout) view.findViewById(R.id.ll_float_header);
		
		listModel.listHeader = view.findViewById(R.id.list_Header);
		listModel.titleView = view.findViewById(R.id.titlebar1);

		listModel.searchView = view.findViewById(R.id.include_search);
		listModel.searchBtn = (ImageButton) view.findViewById(R.id.iv_right2);
		listModel.searchBtn.setVisibility(View.VISIBLE);
		listModel.searchBtn.setOnClickListener(this);
		listModel.cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		listModel.cancelBtn.setOnClickListener(this);
		listModel.searchEditText = (EditText) view.findViewById(R.id.et_search_word);
		listModel.searchEditText.setHint("输入产品名称首字母");
		listModel.titleTextView = (TextView) view.findViewById(R.id.tv_title);
		listModel.searchLayout = (FrameLayout) view.findViewById(R.id.fl_search);
		listModel.searchLayout.setVisibility(View.GONE);
		listModel.searchListView = (ListView) view.findViewById(R.id.lv_search_result);
		listModel.searchListView.setVisibility(View.GONE);
		// Paging for search results works like the main list: when the last visible row comes
		// within three rows of the end, and the controller is not already loading, and
		// searchCurrPageSize equals 30, the next search page is requested using the text currently
		// in the box.
		listModel.searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The isLoading check stops repeated onScroll callbacks from requesting the same
				// page several times while a load is still running.
				if (listController != null && !listController.isLoading()) {
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 3
							&& listController.searchCurrPageSize == Integer.valueOf(30)) {
						searchPageIndex++;
						showProgress();
						listController.SearchLoadNext(listModel.searchEditText.getText().toString());
					}
				}
			}
		});
		listModel.searchListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so that closing the keyboard on touch does not swallow the event,
				// and the list still scrolls and handles clicks.
				KeyboardHelper.closeKeyboard(listModel.searchEditText);
				return false;
			}
		});
		listModel.shadowView = view.findViewById(R.id.view_shadow);
		listModel.shadowView.setOnClickListener(this);
		listModel.noResultLayout = (LinearLayout) view.findViewById(R.id.ll_nosearch);
		listModel.noResultLayout.setVisibility(View.GONE);

		listModel.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only the search key, runs a search with the full text in
				// the box. Returning false lets the default action handling continue.
				listController.searchRequestResults(listModel.searchEditText.getText().toString());
				return false;
			}
		});

		// 排序指示线位置与搜索框宽度
		int iWidthPixels = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Centres a 55dp span within the first of four equal columns. For example, on a 1080 px
		// screen where dip2px(55) gives 165 px, the margin is (270 - 165) / 2 = 52 px. The trust
		// line below does the same with three columns and 75dp.
		int bottom_lineLeft = (iWidthPixels / 4 - DisplayUtil.dip2px(getActivity(), 55)) / 2;
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) listModel.bottom_line.getLayoutParams();
		lParams.leftMargin = bottom_lineLeft;
		
		int bottom_trustLineLeft = (iWidthPixels / 3 - DisplayUtil.dip2px(getActivity(), 75)) / 2;
		RelativeLayout.LayoutParams lParamsTrust = (RelativeLayout.LayoutParams) listModel.bottom_trustLine.getLayoutParams();
		lParamsTrust.leftMargin = bottom_trustLineLeft;
		
		listModel.searchEditView = view.findViewById(R.id.rl_input);
		// The search input takes the screen width minus 60dp, leaving that space beside it for the
		// cancel button.
		listModel.searchEditView.getLayoutParams().width = iWidthPixels - DisplayUtil.dip2px(getActivity(), 60);
		listModel.title_left = view.findViewById(R.id.title_left);
		listModel.title_right = view.findViewById(R.id.title_right);

		initAni();

		// tv_title is looked up a second time here, so topbarTitle and titleTextView refer to the
		// same view.
		listModel.topbarTitle = (TextView) view.findViewById(R.id.tv_title);
		listModel.topbarLeftBtn = (ImageView) view.findViewById(R.id.iv_left);
		
		view.findViewById(R.id.iv_right1).setVisibility(View.VISIBLE);
		view.findViewById(R.id.iv_right1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host activity is a MainLeftMenuActivity; the null check covers the
				// fragment being detached when the click arrives.
				MainLeftMenuActivity menu = (MainLeftMenuActivity) getActivity();
				if (menu != null)
					menu.showRightMenu("trust_right_menu", IsShow());
			}
		});
		listModel.topbarLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// 透明的底部留白, 仅在添加产品模式下加入列表
		View footerView = null;
		// A 50dp transparent spacer so the last rows can scroll clear of the bottom confirm bar.
		// It is added as a non-selectable footer, and only when isProductLibAdd is already true
		// here, because LoadUIView runs only once for each cached root view.
		if (footerView == null) {
			footerView = new View(getActivity());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DisplayUtil.dip2px(getActivity(), 50));
			footerView.setLayoutParams(lp);
			footerView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (isProductLibAdd) {
			listModel.listView.addFooterView(footerView, null, false);
		}
	}

	private void setListViewEvent() {
		// Threshold of -68dp for the top of the list's first child: once that child has scrolled
		// more than 68dp above the list's top edge, the sort header floats.
		final int headerViewTop = DisplayUtil.dip2px(getActivity(), 68) * -1;
		listModel.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While row 0 is visible, its top offset decides whether to float or dock the
				// header. Once any later row is first, the header always floats. For example, with
				// a 3x density, a top of -210 px is below -204 px, so the header floats.
				if (firstVisibleItem == 0) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						if (childView.getTop() < headerViewTop)
							showFloatHeader();
						else
							hideFloatHeader();
					}
				} else if (firstVisibleItem > 0) {
					showFloatHeader();
				}
				if (listController != null && !listController.isLoading()) { // 判断是否正在加载
					// Loads the next page near the end of the list. For example, with
					// firstVisibleItem 30, visibleItemCount 8 and totalItemCount 40, 38 >= 37
					// triggers the load, but only while currPageSize equals 30 and no load is
					// running. The header and footer views are counted in totalItemCount.
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 3
							&& listController.currPageSize == Integer.valueOf(30)) {
						PageIndex++;
						showProgress();
						listController.LoadNext();
					}
				}
			}
		});
	}

	/**
	 * fakeView is a 42dp placeholder that stands in for listHeader inside the list header while
	 * the real one is floating. isFloatHeader guards both methods so that each move happens only
	 * once.
	 */
	private View fakeView;
	private boolean isFloatHeader = false;

	private void showFloatHeader() {
		if (!isFloatHeader) {
			isFloatHeader = true;
			listModel.floatSortView.setVisibility(View.VISIBLE);
			if (fakeView == null) {
				fakeView = new View(getActivity());
				LinearLayout.LayoutParams fakeViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DisplayUtil.dip2px(getActivity(), 42));
				fakeView.setLayoutParams(fakeViewLP);
			}
			// The real listHeader is moved rather than copied: it is removed from the list header
			// and replaced by the placeholder so the list's content does not jump, then added to
			// the floating container above the list.
			listModel.lvHeaderView.removeView(listModel.listHeader);
			listModel.lvHeaderView.addView(fakeView);
			listModel.floatSortView.addView(listModel.listHeader);
			startRecoveryAni();
		}
	}

	private void hideFloatHeader() {
		if (isFloatHeader) {
			isFloatHeader = false;
			listModel.floatSortView.setVisibility(View.GONE);
			// Reverses showFloatHeader by emptying the floating container before listHeader is
			// added back to the list header, since a view cannot have two parents.
			listModel.floatSortView.removeAllViews();
			listModel.lvHeaderView.removeView(fakeView);
			listModel.lvHeaderView.addView(listModel.listHeader);
			startRecoveryAni();
		}
	}

	/**
	 * Redraws the indicator under the active column without visible motion: it is a 1ms
	 * translation from and to index times column width, with fillAfter keeping the offset. Only
	 * the header that is currently visible is updated.
	 */
	private void startRecoveryAni() {
		if(listModel.privateHeaderView != null && listModel.privateHeaderView.getVisibility() == View.VISIBLE) {
			int iWidthPixels = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 4;
			Animation animation = new TranslateAnimation(sortColumnIndex * iWidthPixels, sortColumnIndex * iWidthPixels,
					0, 0);
			listModel.bottom_line.setAnimation(animation);
			animation.setFillAfter(true);
			animation.setDuration(1);
			animation.start();
		}else if(listModel.trustHeaderView != null && listModel.trustHeaderView.getVisibility() == View.VISIBLE) {
			int iWidthPixels = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3;
			Animation animation = new TranslateAnimation(trustColumnIndex * iWidthPixels, trustColumnIndex * iWidthPixels,
					0, 0);
			listModel.bottom_trustLine.setAnimation(animation);
			animation.setFillAfter(true);
			animation.setDuration(1);
			animation.start();
		}
	}

	/**
	 * onClick for module tabs, sort columns, search and confirm views
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// sortIndex stays -1 for every view except the two tab views; the tab handling at the end
		// uses it as the new moduleIndex.
		int sortIndex = -1;
		if (view.getId() == R.id.tv_module1) {
			selectType="private";
			PageIndex = 0;
			sortIndex = 0;
			// The selected tab gets the first colour and the arrow drawable at its bottom, the
			// other tab gets the second colour and no drawable; tv_module2 mirrors this.
			listModel.tv_module1.setBackgroundColor(Color.parseColor("#F56C0B"));
			listModel.tv_module2.setBackgroundColor(Color.parseColor("#FFAE00"));
			Drawable arrow1 = getResources().getDrawable(R.drawable.arrow1);
			arrow1.setBounds(0, 0, arrow1.getMinimumWidth(), arrow1.getMinimumHeight());
			listModel.tv_module1.setCompoundDrawables(null, null, null, arrow1);
			listModel.tv_module2.setCompoundDrawables(null, null, null, null);
			listModel.privateHeaderView.setVisibility(View.VISIBLE);
			listModel.trustHeaderView.setVisibility(View.GONE);
		} else if (view.getId() == R.id.tv_disSelectView) {
			// In recommend mode the confirm bar moves on to RecommendComfirmActivity; otherwise
			// the controller's AddToSelectedCell handles the selected items.
			if (isRecommend) {
				recommendStepAfterSelect();
			} else {
				listController.AddToSelectedCell();
			}
		} else if (view.getId() == R.id.tv_module2) {
			selectType = "trust";
			PageIndex = 0;
			sortIndex = 1;
			listModel.tv_module1.setBackgroundColor(Color.parseColor("#FFAE00"));
			listModel.tv_module2.setBackgroundColor(Color.parseColor("#F56C0B"));
			Drawable arrow1 = getResources().getDrawable(R.drawable.arrow1);
			arrow1.setBounds(0, 0, arrow1.getMinimumWidth(), arrow1.getMinimumHeight());
			listModel.tv_module1.setCompoundDrawables(null, null, null, null);
			listModel.tv_module2.setCompoundDrawables(null, null, null, arrow1);
			listModel.privateHeaderView.setVisibility(View.GONE);
			listModel.trustHeaderView.setVisibility(View.VISIBLE);
		}else if (view.getId() == R.id.rl_col1 || view.getId() == R.id.rl_col2 || view.getId() == R.id.rl_col3
				|| view.getId() == R.id.rl_col4) {
			doSort(view, true);
		} else if (view.getId() == R.id.rl_col_trust1 || view.getId() == R.id.rl_col_trust2
				|| view.getId() == R.id.rl_col_trust3) {
			doTrustSort(view, true);
		} else if (view.getId() == R.id.iv_right2) {
			listModel.searchLayout.setVisibility(View.VISIBLE);
			listModel.shadowView.setVisibility(View.VISIBLE);
			// Opening search starts from a clean state: page 0, no results, the list scrolled to
			// the top, an empty query, and any current selection cleared with the confirm bar
			// hidden.
			searchPageIndex = 0;
			listController.searchArrayList.clear();
			listModel.searchListView.setSelection(0);
			listModel.searchListView.scrollTo(0, 0);
			listController.searchAdapter.notifyDataSetChanged();
			listModel.searchEditText.setText("");
			LogManager.getInstance().saveLogToFile("TrustSearch"); // log key
			showSearchViewAni();

			if (listController.selectedArrayList != null) {
				listController.selectedArrayList.clear();
				hideComfirmView();
			}

		} else if (view.getId() == R.id.btn_cancel) {
			if (listController.selectedArrayList != null) {
				listController.selectedArrayList.clear();
				hideComfirmView();
			}
			listModel.searchLayout.setVisibility(View.GONE);
			listModel.shadowView.setVisibility(View.GONE);
			listModel.searchListView.setVisibility(View.GONE);
			listModel.noResultLayout.setVisibility(View.GONE);
			hideSearchViewAni();

		} else if (view.getId() == R.id.view_shadow) {
			// Tapping the shadow behind the search panel acts the same as pressing cancel.
			onClick(listModel.cancelBtn);
		}
		if (view.getId() == R.id.tv_module1 || view.getId() == R.id.tv_module2) {
			// setSortArray runs on every tab click, even when the tab does not change. The reset
			// and reload only happen when the tab really changes, and they use the default column
			// chosen by InitializationView.
			listController.setSortArray(sortIndex);
			if (moduleIndex != sortIndex) {
				moduleIndex = sortIndex;
				InitializationView();
				if (moduleIndex == 0) {
					showProgress();
					listController.CallInterface(moduleIndex, sortColumnIndex, descString);
				} else if (moduleIndex == 1) {
					showProgress();
					listController.CallInterface(moduleIndex, trustColumnIndex, descString);
				}
			}
			// The header visibility is set again here from moduleIndex, which overrides what the
			// tab branch above set. layout_col_one is disabled while tab 1 is shown.
			if (moduleIndex == 1) {
				listModel.layout_col_one.setEnabled(false);
				listModel.privateHeaderView.setVisibility(View.GONE);
				listModel.trustHeaderView.setVisibility(View.VISIBLE);
			} else {
				listModel.layout_col_one.setEnabled(true);
				listModel.privateHeaderView.setVisibility(View.VISIBLE);
				listModel.trustHeaderView.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Three-column counterpart of doSort, using trustColumnIndex, the trust column tags and a
	 * column width of one third of the screen. The getData flag lets InitializationView set up the
	 * state without fetching.
	 */
	public void doTrustSort(View view,boolean getData){
		int sortindex = -1;
		boolean isDown = (boolean) view.getTag();
		ImageView colImageView = null;
		if (view.getId() == R.id.rl_col_trust1) {
			sortindex = 0;
			colImageView = listModel.iv_trustColImage1;
			listModel.iv_trustColImage1.setVisibility(View.VISIBLE);
			listModel.iv_trustColImage2.setVisibility(View.GONE);
			listModel.iv_trustColImage3.setVisibility(View.GONE);
			listModel.iv_trustColImage1.setImageResource(isDown ? R.drawable.up : R.drawable.down);
			listModel.tv_trustCol_one.setTextColor(Color.parseColor("#393939"));
			listModel.tv_trustCol_two.setTextColor(Color.parseColor("#959590"));
			listModel.tv_trustCol_three.setTextColor(Color.parseColor("#959590"));
		
		} else if (view.getId() == R.id.rl_col_trust2) {
			sortindex = 1;
			colImageView = listModel.iv_trustColImage2;
			listModel.iv_trustColImage2.setVisibility(View.VISIBLE);
			listModel.iv_trustColImage1.setVisibility(View.GONE);
			listModel.iv_trustColImage3.setVisibility(View.GONE);
			listModel.iv_trustColImage2.setImageResource(isDown ? R.drawable.up : R.drawable.down);
			listModel.tv_trustCol_two.setTextColor(Color.parseColor("#393939"));
			listModel.tv_trustCol_one.setTextColor(Color.parseColor("#959590"));
			listModel.tv_trustCol_three.setTextColor(Color.parseColor("#959590"));
		} else if (view.getId() == R.id.rl_col_trust3) {
			sortindex = 2;
			colImageView = listModel.iv_trustColImage3;
			listModel.iv_trustColImage3.setVisibility(View.VISIBLE);
			listModel.iv_trustColImage1.setVisibility(View.GONE);
			listModel.iv_trustColImage2.setVisibility(View.GONE);
			listModel.iv_trustColImage3.setImageResource(isDown ? R.drawable.up : R.drawable.down);
			listModel.tv_trustCol_three.setTextColor(Color.parseColor("#393939"));
			listModel.tv_trustCol_two.setTextColor(Color.parseColor("#959590"));
			listModel.tv_trustCol_one.setTextColor(Color.parseColor("#959590"));
		
		}
		// A repeat click on the active column flips its direction tag and arrow. A click on a new
		// column slides the indicator from the old column to the new one over 200ms and keeps that
		// column's stored direction.
		if (trustColumnIndex == sortindex) {
			isDown = !isDown;
			view.setTag(isDown);
			colImageView.setImageResource(isDown ? R.drawable.up : R.drawable.down);
		} else {
			int iWidthPixels = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3;
			Animation animation = new TranslateAnimation(trustColumnIndex * iWidthPixels, sortindex * iWidthPixels, 0,
					0);
			listModel.bottom_trustLine.setAnimation(animation);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			animation.start();
			trustColumnIndex = sortindex;
		}

		// true maps to "asc" and false to "desc". PageIndex is reset because a new order starts
		// paging again from the first page.
		descString = isDown ? "asc" : "desc";
		if (getData) {
			showProgress();
			PageIndex = 0;
			listController.CallInterface(moduleIndex, trustColumnIndex, descString);
		}
	}
	
	/**
	 * Handles a click on a sort column of the four-column header. It highlights that column's
	 * text, shows only its arrow, then either toggles the direction or moves the indicator, and,
	 * when getData is true, reloads page 0. Example: from sortColumnIndex -1, clicking column two
	 * animates from -1 to 1 column widths with its tag false, giving "desc"; clicking it again
	 * flips the tag to true, the arrow to up and the order to "asc".
	 */
	public void doSort(View view, boolean getData) {
		int sortindex = -1;
		boolean isDown = (boolean) view.getTag();
		ImageView colImageView = null;
		if (view.getId() == R.id.rl_col1) {
			sortindex = 0;
			colImageView = listModel.iv_colImage1;
			listModel.iv_colImage1.setVisibility(View.VISIBLE);
			listModel.iv_colImage2.setVisibility(View.GONE);
			listModel.iv_colImage3.setVisibility(View.GONE);
			listModel.iv_colImage4.setVisibility(View.GONE);
			listModel.iv_colImage1.setImageResource(isDown ? R.drawable.up : R.drawable.down);
			listModel.tv_col_one.setTextColor(Color.parseColor("#393939"));
			listModel.tv_col_two.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_three.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_four.setTextColor(Color.parseColor("#959590"));
		
		} else if (view.getId() == R.id.rl_col2) {
			sortindex = 1;
			colImageView = listModel.iv_colImage2;
			listModel.iv_colImage2.setVisibility(View.VISIBLE);
			listModel.iv_colImage1.setVisibility(View.GONE);
			listModel.iv_colImage3.setVisibility(View.GONE);
			listModel.iv_colImage4.setVisibility(View.GONE);
			listModel.iv_colImage2.setImageResource(isDown ? R.drawable.up : R.drawable.down);
			listModel.tv_col_two.setTextColor(Color.parseColor("#393939"));
			listModel.tv_col_one.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_three.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_four.setTextColor(Color.parseColor("#959590"));
		} else if (view.getId() == R.id.rl_col3) {
			sortindex = 2;
			colImageView = listModel.iv_colImage3;
			listModel.iv_colImage3.setVisibility(View.VISIBLE);
			listModel.iv_colImage1.setVisibility(View.GONE);
			listModel.iv_colImage2.setVisibility(View.GONE);
			listModel.iv_colImage4.setVisibility(View.GONE);
			listModel.iv_colImage3.setImageResource(isDown ? R.drawable.up : R.drawable.down);
			listModel.tv_col_three.setTextColor(Color.parseColor("#393939"));
			listModel.tv_col_two.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_one.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_four.setTextColor(Color.parseColor("#959590"));
		
		} else if (view.getId() == R.id.rl_col4) {
			sortindex = 3;
			colImageView = listModel.iv_colImage4;
			listModel.iv_colImage4.setVisibility(View.VISIBLE);
			listModel.iv_colImage1.setVisibility(View.GONE);
			listModel.iv_colImage2.setVisibility(View.GONE);
			listModel.iv_colImage3.setVisibility(View.GONE);
			listModel.iv_colImage4.setImageResource(isDown ? R.drawable.up : R.drawable.down);
			listModel.tv_col_four.setTextColor(Color.parseColor("#393939"));
			listModel.tv_col_two.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_one.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_three.setTextColor(Color.parseColor("#959590"));
		}
		// The comparison with the previous index must run before sortColumnIndex is updated,
		// because the animation's start offset uses the old value.
		if (sortColumnIndex == sortindex) {
			isDown = !isDown;
			view.setTag(isDown);
			colImageView.setImageResource(isDown ? R.drawable.up : R.drawable.down);
		} else {
			int iWidthPixels = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 4;
			Animation animation = new TranslateAnimation(sortColumnIndex * iWidthPixels, sortindex * iWidthPixels, 0,
					0);
			listModel.bottom_line.setAnimation(animation);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			animation.start();
			sortColumnIndex = sortindex;
		}

		descString = isDown ? "asc" : "desc";
		if (getData) {
			showProgress();
			PageIndex = 0;
			listController.CallInterface(moduleIndex, sortColumnIndex, descString);
		}
	}

	private void InitializationView() {
		// Both indexes are set to -1 first so that the default column below counts as a new
		// column, not a repeat click. That keeps its direction false ("desc") instead of toggling
		// it.
		sortColumnIndex = -1;
		trustColumnIndex = -1;
		if (moduleIndex == 0) {
			listModel.layout_col_one.setTag(false);
			listModel.layout_col_two.setTag(false);
			listModel.layout_col_three.setTag(false);
			listModel.layout_col_four.setTag(false);
			// The default sort is column two (index 1) for tab 0 and the first trust column (index
			// 0) for tab 1. Both are applied without fetching, because onClick issues the load
			// itself.
			doSort(listModel.layout_col_two, false);
		}else if(moduleIndex == 1){
			listModel.layout_trustCol_one.setTag(false);
			listModel.layout_trustCol_two.setTag(false);
			listModel.layout_trustCol_three.setTag(false);
			doTrustSort(listModel.layout_trustCol_one, false);
		}
	}

	/**
	 * animation1 and animation2 push views out over 150ms, and animation3 and animation4 push them
	 * in over 200ms. The show and hide search methods share these instances.
	 */
	private void initAni() {
		animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
		animation1.setFillAfter(true);
		animation1.setDuration(150);
		animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);
		animation2.setFillAfter(true);
		animation2.setDuration(150);
		animation3 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
		animation3.setFillAfter(true);
		animation3.setFillBefore(true);
		animation3.setDuration(200);
		animation4 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
		animation4.setFillAfter(true);
		animation3.setFillBefore(true);
		animation4.setDuration(200);
	}

	public void showSearchViewAni() {
		// The listener is placed on the shared animation2, so each show or hide call replaces the
		// previous listener. The end of the right-hand view's push-out drives the next step
		// through mHandler.
		animation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				listModel.searchEditView.setVisibility(View.GONE);
				listModel.cancelBtn.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listModel.titleView.setVisibility(View.GONE);
				listModel.searchView.setVisibility(View.VISIBLE);
				// Message 0 makes the handler push in the search input and cancel button, and
				// 300ms later message 2 focuses the box and opens the keyboard.
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		listModel.title_left.clearAnimation();
		listModel.title_right.clearAnimation();

		listModel.title_left.startAnimation(animation1);
		listModel.title_right.startAnimation(animation2);

	}

	public void hideSearchViewAni() {
		animation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				listModel.title_left.setVisibility(View.GONE);
				listModel.title_right.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listModel.searchView.setVisibility(View.GONE);
				listModel.titleView.setVisibility(View.VISIBLE);
				// Message 1 pushes the title views back in, and 300ms later message 3 closes the
				// keyboard.
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		listModel.searchEditView.clearAnimation();
		listModel.cancelBtn.clearAnimation();

		listModel.searchEditView.startAnimation(animation1);
		listModel.cancelBtn.startAnimation(animation2);

	}

	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * fragment, and every step below runs on that thread. Messages 0 and 1 start the push-in
	 * animations; messages 2 and 3 handle the keyboard once those animations have had 300ms to
	 * run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listModel.searchEditText.clearAnimation();
						listModel.cancelBtn.clearAnimation();
						listModel.searchEditView.startAnimation(animation3);
						listModel.cancelBtn.startAnimation(animation4);
						listModel.searchEditView.setVisibility(View.VISIBLE);
						listModel.cancelBtn.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(2, 300);
					}
				});
			} else if (msg.what == 1) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listModel.title_left.clearAnimation();
						listModel.title_right.clearAnimation();
						listModel.title_left.startAnimation(animation3);
						listModel.title_right.startAnimation(animation4);
						listModel.title_left.setVisibility(View.VISIBLE);
						listModel.title_right.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(3, 300);
					}
				});
			} else if (msg.what == 2) {
				listModel.searchEditText.requestFocus();
				KeyboardHelper.openKeyboard(getActivity());
			} else if (msg.what == 3) {
				KeyboardHelper.closeKeyboard(listModel.searchEditText);
			}
		}
	};

	/**
	 * recommend help method after select TrustInfos.
	 */
	public void recommendStepAfterSelect() {
		// Clears the activity stack before starting the next screen, and turns off recommend mode
		// and the selection flags on both adapters, so a later return does not stay in recommend
		// mode.
		ActivityStack.instance.clearTask();
		Activity activity = getActivity();
		isRecommend = false;
		isShow = false;
		listController.adapter.isShow = isShow;
		listController.searchAdapter.isShow = isShow;
		Intent fromIntent = activity.getIntent();
		Intent intent = new Intent(activity, RecommendComfirmActivity.class);
		// customerIds are passed through unchanged from the intent that opened this activity.
		// trustIds holds the InnerCode of each selected item, and is an empty list when nothing is
		// selected.
		intent.putExtra("customerIds", fromIntent.getStringArrayListExtra("customerIds"));
		ArrayList<String> fundIds = new ArrayList<String>();
		if (listController.selectedArrayList != null) {
			for (MTrustPEInfo info : listController.selectedArrayList) {
				fundIds.add(info.InnerCode);
			}
		}
		intent.putExtra("trustIds", fundIds);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Recommend and add modes are both left by clearing the activity stack; the normal list
		// returns to module 0 through GlobalUIHelper.
		if(isRecommend)
			ActivityStack.instance.clearTask();
		else if(isProductLibAdd)
			ActivityStack.instance.clearTask();
		else GlobalUIHelper.gotoModule(getActivity(), 0);
	}

	public void showComfirmView() {
		// Slides the bar up from 50dp below its position over 100ms. The visibility check stops
		// the animation from replaying when the bar is already shown.
		if (listModel.bottomBtn.getVisibility() != View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, DisplayUtil.dip2px(getActivity(), 50), 0);
			animation.setFillAfter(true);
			animation.setDuration(100);
			listModel.bottomBtn.setAnimation(animation);
			listModel.bottomBtn.setVisibility(View.VISIBLE);
		}
	}

	public void hideComfirmView() {
		if (listModel.bottomBtn.getVisibility() == View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, DisplayUtil.dip2px(getActivity(), 50));
			animation.setFillAfter(true);
			animation.setDuration(100);
			listModel.bottomBtn.setAnimation(animation);
			// INVISIBLE rather than GONE keeps the bar's layout space. The 50dp list footer in add
			// mode covers the same height.
			listModel.bottomBtn.setVisibility(View.INVISIBLE);
		}
	}
}
