/*
 * Shows the fund list screen: three fund-category tabs, a four-column sort bar with an animated
 * underline, a search overlay, and a bottom confirm bar for picking funds. onCreateView inflates
 * the layout once, wires every control through LoadUIView, and selects the first tab, which resets
 * the sort to the second column in descending order and asks the controller to load data. The
 * fragment and FundListController share the public fields moduleIndex, sortColumnIndex and
 * descString, which are passed to CallInterface on each reload. isRecommend and isProductLibAdd
 * switch the screen between plain browsing and selecting funds, and change the title, the back
 * action and what the confirm bar does.
 */
package com.allemex.P.activity.fund;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.allemex.P.Controller.FundListController;
import com.allemex.P.IOnBackPressed;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MFund;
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

/**
 * Serves as the click listener for the tabs, sort columns, search and cancel buttons, shadow and
 * confirm bar. onClick tells them apart by view id.
 */
public class FundListFragment extends Fragment implements OnClickListener, IOnBackPressed {

	/**
	 * Holds the view references found in LoadUIView. Every field is null until onCreateView has
	 * run for the first time, so no method that reads listModel may run before that.
	 */
	public class fundListModel {
		public LinearLayout lvHeaderView;
		public ListView listView;
		public TextView tv_module1;
		public TextView tv_module2;
		public TextView tv_module3;
		//sort bar
		public View layout_col_one;
		public View layout_col_two;
		public View layout_col_three;
		public View layout_col_four;
		
		public TextView tv_col_one;
		public TextView tv_col_two;
		public TextView tv_col_three;
		public TextView tv_col_four;
		
		public ImageView iv_colImage1;
		public ImageView iv_colImage2;
		public ImageView iv_colImage3;
		public ImageView iv_colImage4;
		
		public View bottom_line;
		
	 
		public View filterConditionView;
		public LinearLayout floatSortView;
		public LinearLayout bottomBtn;
		
		public View listHeader;
		public TextView btnComfirm;
		
		
//		search view
		public EditText searchEditText;
		public TextView titleTextView;
		public FrameLayout searchLayout;
		public ListView searchListView;
		public View shadowView;
		public LinearLayout noResultLayout;
		public View titleView;
		public View searchView;
		
		public View searchEditView;
		public View title_left;
		public View title_right;
		public TextView topbarTitle;
		
		public ImageView topbarLeftBtn;
		
//		search button, cancel button
		public ImageButton searchBtn;
		public Button  cancelBtn;
		
	}
	public ProgressDialog progress;
	/**
	 * Builds the dialog on the first call, which also shows it, and after that shows the same
	 * instance again. Back can cancel it, but a touch outside it cannot.
	 */
	public void showProgress(){
		if(progress==null){
			progress = ProgressDialog.show(getActivity(), null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.show();
	}
	private Animation animation1;
	private Animation animation2;
	private Animation animation3;
	private Animation animation4;
	
	private View rootView = null;
	private FundListController listController;
	private LayoutInflater layoutInf;
	
	/**
	 * Whether the adapters show their selection state. onCreateView turns it on in either picking
	 * mode but never turns it off; only recommendStepAfterSelect clears it.
	 */
	private boolean isShow = false;
	public boolean IsShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
		
	}
	public fundListModel listModel;
 
	/**
	 * Set these by the caller before the view is first created: LoadUIView reads isProductLibAdd
	 * once when it decides whether to add the list footer.
	 */
	public boolean isRecommend = false;
	public boolean isProductLibAdd = false;
	
	public int PageIndex = 0;
	public int searchPageIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 
	{
		// The inflated view is cached and reused across calls. On a repeat call it may still be
		// attached to its old parent, and adding a view that already has a parent throws. So it is
		// detached first when it has one, and returned as is.
		if (rootView == null) {
			// Must be stored before LoadUIView, which inflates the list header with it.
			layoutInf = inflater;
			rootView = inflater.inflate(R.layout.list_products, null);
			LoadUIView(rootView);
			
			listModel.tv_module1.setText("宝宝基金");
			listModel.tv_module2.setText("高于宝宝的\n货币基金");
			listModel.tv_module3.setText("跑赢大盘的\n非货币基金");
			// Created after LoadUIView, because the controller is built from this fragment after
			// listModel is filled, and before the onClick below, which calls into the controller.
			listController = new FundListController(this);
			// These starting values are overwritten at once. moduleIndex -1 makes
			// onClick(tv_module1) treat tab 0 as a change, so it runs InitializationView and
			// leaves the sort at column 1 ("desc") before the first load.
			descString  = "desc";
			moduleIndex = -1;
			sortColumnIndex = 0;
			
			onClick(listModel.tv_module1);
			// the funds changed on the server since the last download, then the list again
			BusinessHelper.getInstance().UpdateFundsFormService(getActivity(), "FundList", new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object obj) {
					// Reloads with whatever module and sort are current when the update finishes,
					// and only when the callback reports true; the cast assumes a Boolean result.
					if ((Boolean) obj)
						listController.CallInterface(moduleIndex, sortColumnIndex, descString);
				}
			});
			// titleTextView and topbarTitle point to the same R.id.tv_title view, so updateTopbar
			// in onResume replaces this text.
			listModel.titleTextView.setText("基金汇");
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		 
		
		if (isRecommend!= false||isProductLibAdd!= false) {
			isShow = true;
		}
 
		// Pushes the current mode to both the main and the search adapters and redraws them, so
		// rows reflect the mode even when a cached view is reused.
		listController.adapter.isShow = IsShow();
		listController.adapter.isRecommend = isRecommend;

		listController.searchAdapter.isShow = IsShow();
		listController.searchAdapter.isRecommend = isRecommend;
		 
		listController.adapter.notifyDataSetChanged();
		listController.searchAdapter.notifyDataSetChanged();
		 
		
		LogManager.getInstance().saveLogToFile("FundList");
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Needs listModel, which is filled in onCreateView before the fragment resumes; reloadSort
		// puts the underline back under the sorted column.
		updateTopbar();
		reloadSort();
		
		if (listController!=null) {
			listController.adapter.notifyDataSetChanged();
			listController.searchAdapter.notifyDataSetChanged();
		}
		
		if (UpdateManager.getInstance().isUpdate) {
			UpdateManager.getInstance().Initdata(getActivity());
			UpdateManager.getInstance().checkUpdate();
		}
	}
	
	public void updateTopbar(){
		// Each branch sets the same back icon; only the title changes, and isRecommend wins if
		// both flags are set.
		if (isRecommend) {
			listModel.topbarLeftBtn.setImageResource(R.drawable.back);
			listModel.topbarTitle.setText("推荐基金");
		}else if (isProductLibAdd) {
			listModel.topbarLeftBtn.setImageResource(R.drawable.back);
			listModel.topbarTitle.setText("添加基金");
		}else {
			listModel.topbarLeftBtn.setImageResource(R.drawable.back);
			listModel.topbarTitle.setText("基金汇");
		}
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void LoadUIView(View view) {
		listModel = new fundListModel();
		listModel.listView = (ListView)view.findViewById(R.id.lv_products);
		
		// add a header to ListView
		listModel.lvHeaderView =(LinearLayout)layoutInf.inflate(R.layout.list_fund_header_view, null);
		// The tabs and sort bar live in this header, so they scroll with the list until
		// setListViewEvent floats the sort bar.
		listModel.listView.addHeaderView(listModel.lvHeaderView);
		setListViewEvent();
		
		OnClickListener listener = this;
		
		listModel.tv_module1 = (TextView)listModel.lvHeaderView.findViewById(R.id.tv_module1);
		listModel.tv_module1.setOnClickListener(listener);
		listModel.tv_module2 = (TextView)listModel.lvHeaderView.findViewById(R.id.tv_module2);
		listModel.tv_module2.setOnClickListener(listener);
		listModel.tv_module3 = (TextView)listModel.lvHeaderView.findViewById(R.id.tv_module3);
		listModel.tv_module3.setOnClickListener(listener);
		
		listModel.layout_col_one = listModel.lvHeaderView.findViewById(R.id.rl_col1);
		listModel.layout_col_one.setOnClickListener(listener);
		// Each column's tag stores whether its next sort is ascending. false means the first sort
		// on that column is descending.
		listModel.layout_col_one.setTag(false);
		 
		listModel.layout_col_two = listModel.lvHeaderView.findViewById(R.id.rl_col2);
		listModel.layout_col_two.setOnClickListener(listener);
		listModel.layout_col_two.setTag(false);

		listModel.layout_col_three = listModel.lvHeaderView.findViewById(R.id.rl_col3);
		listModel.layout_col_three.setOnClickListener(listener);
		listModel.layout_col_three.setTag(false);
		
		listModel.layout_col_four = listModel.lvHeaderView.findViewById(R.id.rl_col4);
		listModel.layout_col_four.setOnClickListener(listener);
		listModel.layout_col_four.setTag(false);
		
		listModel.tv_col_one = (TextView)listModel.lvHeaderView.findViewById(R.id.tv_col1);
		listModel.tv_col_two = (TextView)listModel.lvHeaderView.findViewById(R.id.tv_col2);
		listModel.tv_col_three = (TextView)listModel.lvHeaderView.findViewById(R.id.tv_col3);
		listModel.tv_col_four = (TextView)listModel.lvHeaderView.findViewById(R.id.tv_col4);
		
		listModel.iv_colImage1 = (ImageView)listModel.lvHeaderView.findViewById(R.id.iv_col1);
		listModel.iv_colImage2 = (ImageView)listModel.lvHeaderView.findViewById(R.id.iv_col2);
		listModel.iv_colImage3 = (ImageView)listModel.lvHeaderView.findViewById(R.id.iv_col3);
		listModel.iv_colImage4 = (ImageView)listModel.lvHeaderView.findViewById(R.id.iv_col4);
		 
		listModel.bottomBtn = (LinearLayout)view.findViewById(R.id.rl_bottom);
 
		listModel.btnComfirm = (TextView)view.findViewById(R.id.tv_disSelectView);
		listModel.btnComfirm .setOnClickListener(listener);
		listModel.bottom_line = listModel.lvHeaderView.findViewById(R.id.view_bottom_line);
		
		listModel.floatSortView = (LinearLayout)view.findViewById(R.id.ll_float_header);
		
		listModel.listHeader = view.findViewById(R.id.list_header);
		
		//		search view
		listModel.titleView = view.findViewById(R.id.titlebar1);
		listModel.searchView = view.findViewById(R.id.include_search);
		
		listModel.searchBtn = (ImageButton)view.findViewById(R.id.iv_right2);
		listModel.searchBtn .setOnClickListener(listener);
		listModel.searchBtn.setVisibility(View.VISIBLE);
		
		listModel.cancelBtn = (Button)view.findViewById(R.id.btn_cancel);
		listModel.cancelBtn .setOnClickListener(listener);
		
		listModel.searchEditText = (EditText)view.findViewById(R.id.et_search_word);
		listModel.titleTextView = (TextView)view.findViewById(R.id.tv_title);
		 
		listModel.searchLayout = (FrameLayout)view.findViewById(R.id.fl_search);
		listModel.searchLayout.setVisibility(View.GONE);
		 
		listModel.searchListView = (ListView)view.findViewById(R.id.lv_search_result);
		listModel.searchListView.setVisibility(View.GONE);
		//处理点击搜索列表隐藏输入键盘的问题
		listModel.searchListView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  KeyboardHelper.closeKeyboard(listModel.searchEditText);
				// Returning false closes the keyboard without consuming the touch, so the list
				// still scrolls and its rows still get clicks.
				return false;
			}
		});
		
		
		listModel.shadowView = view.findViewById(R.id.view_shadow);
		listModel.shadowView .setOnClickListener(listener);
		
		listModel.noResultLayout =(LinearLayout )view.findViewById(R.id.ll_nosearch);
		listModel.noResultLayout.setVisibility(View.GONE);
		
		// Runs a search on every text change. It is attached only while the search overlay is
		// open, and is added and removed in onClick.
		watcher = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				listController.searchRequestResults(listModel.searchEditText.getText().toString());
			}
			
		};
		
		 

		 
		// sortbar view
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width =  display.getWidth();
		 
		// Centers the 55dp underline inside one quarter-width column. For example, width 1080 px
		// with 55dp = 165 px gives (270 - 165) / 2 = 52 px of left margin.
		int space = (width/4 - DisplayUtil.dip2px(getActivity(), 55))/2;
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)listModel.bottom_line.getLayoutParams();
		lParams.leftMargin = space;
		   
		//		search view
		listModel.searchEditView = view.findViewById(R.id.rl_input);
		// Leaves 60dp of the screen width for the cancel button next to the search field.
		listModel.searchEditView.getLayoutParams().width = width - DisplayUtil.dip2px(getActivity(), 60);
		listModel.title_left = view.findViewById(R.id.title_left);
		listModel.title_right = view.findViewById(R.id.title_right);
		
		initAni();
		
		listModel.topbarTitle = (TextView)view.findViewById(R.id.tv_title);
		listModel.topbarLeftBtn = (ImageView)view.findViewById(R.id.iv_left);
		
		//right menu
		view.findViewById(R.id.iv_right1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				
				MainLeftMenuActivity mainRecoomendActivity = (MainLeftMenuActivity) getActivity();
				// getActivity can be null while the fragment is detached, and the cast assumes the
				// host is a MainLeftMenuActivity.
				if (mainRecoomendActivity != null) {
					mainRecoomendActivity.showRightMenu("fund_right_menu",IsShow());
				}
			}
		});
		view.findViewById(R.id.iv_right1).setVisibility(View.VISIBLE);
		
		listModel.topbarLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Adds 50dp of empty, non-selectable space after the last row in product-library mode.
		// That matches the height the confirm bar slides in by.
		View footerView = null;
		if(footerView==null){
			footerView = new View(getActivity());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getActivity(), 50)); 
			footerView.setLayoutParams(lp);
			footerView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if(isProductLibAdd){
			listModel.listView.addFooterView(footerView, null, false);
		} 
	}
	
	private boolean isFloatHeader = false;
	private View fakeView;
	
	private void setListViewEvent(){
		// A negative offset: the sort bar floats once the header's top has scrolled more than 68dp
		// above the list's top edge.
		int headerViewTop = DisplayUtil.dip2px(getActivity(), 68)*-1;
		
		
		listModel.listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Item 0 is the header view. If its top is, say, -250 px against a limit of -204
				// px, the bar floats; if it is -100 px, it docks back.
				if(firstVisibleItem == 0){
					View v = view.getChildAt(0);
					if(v!=null){
						int top = v.getTop();
						if(top<headerViewTop){
							//显示浮动栏
							showFloatHeader();
						}else{
							//隐藏浮动栏
							hideFloatHeader();
						}
						
					}
				}else if(firstVisibleItem>0){
					// Any position past the header means the header is off screen, so the bar
					// always floats.
					showFloatHeader();
				}
				
				
				
			}
			
		});
	}
	
	/**
	 * isFloatHeader makes repeated scroll callbacks harmless: the views are moved only on a change
	 * of state.
	 */
	private void showFloatHeader(){
		if(!isFloatHeader){
			isFloatHeader = true;
			listModel.floatSortView.setVisibility(View.VISIBLE);
			if(fakeView==null){
				fakeView = new View(getActivity());
				LinearLayout.LayoutParams fakeViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
						, DisplayUtil.dip2px(getActivity(), 42));
				fakeView.setLayoutParams(fakeViewLP);
			}
			
			// Swaps the sort bar for a 42dp spacer, so the header keeps its height and the list
			// does not jump when the bar moves into the floating container.
			listModel.lvHeaderView.removeView(listModel.listHeader);
			listModel.lvHeaderView.addView(fakeView);
			listModel.floatSortView.addView(listModel.listHeader);
			
			// put the underline back under the sorted column
			startRecoveryAni();
		}
	}
	
	private void hideFloatHeader(){
		if(isFloatHeader){
			isFloatHeader = false;
			listModel.floatSortView.setVisibility(View.GONE);
			// Clears the floating container first, because listHeader must have no parent before
			// it can be added back to the header.
			listModel.floatSortView.removeAllViews();
			
			listModel.lvHeaderView.removeView(fakeView);
			listModel.lvHeaderView.addView(listModel.listHeader);
			
			// put the underline back under the sorted column
			startRecoveryAni();
		}
	}
	
	/**
	 * A 1 ms translate that starts and ends at the same x and keeps its end state moves the
	 * underline at once. For example, width 1080 and column 2 gives 2 * 270 = 540 px.
	 */
	private void startRecoveryAni(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width =  display.getWidth();
		int index = sortColumnIndex;
		int widthCol =  width/4;
		TranslateAnimation animation = new TranslateAnimation(index*widthCol,index*widthCol, 0, 0);
		listModel.bottom_line.setAnimation(animation);
		animation.setFillAfter(true);
		animation.setDuration(1);
		animation.start();
	}
	
	/**
	 * The sort state sent to the controller: descString is "asc" or "desc", moduleIndex 0 to 2 (-1
	 * before the first tab), and sortColumnIndex 0 to 3 (-1 only inside InitializationView).
	 */
	public String descString;
	public int moduleIndex;
	public int sortColumnIndex;
	public String sortcolumn;

	@Override
	public void onClick(View view) {
		// Set only by the three tab branches; the block at the end uses it only for those ids.
		int sortIndex = -1;
		if (view.getId() == R.id.tv_module1) {
			sortIndex = 0;
			listModel.tv_module1.setBackgroundColor(Color.parseColor("#F56C0B"));
			listModel.tv_module2.setBackgroundColor(Color.parseColor("#FFAE00"));
			listModel.tv_module3.setBackgroundColor(Color.parseColor("#FFAE00"));

			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; the arrow goes below the chosen tab.
			Drawable drawable = getResources().getDrawable(R.drawable.arrow1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			listModel.tv_module1.setCompoundDrawables(null,null, null, drawable); 
			listModel.tv_module2.setCompoundDrawables(null,null, null, null); 
			listModel.tv_module3.setCompoundDrawables(null,null, null, null); 
		} else if (view.getId() == R.id.tv_module2) {
			sortIndex= 1;
			listModel.tv_module1.setBackgroundColor(Color.parseColor("#FFAE00"));
			listModel.tv_module2.setBackgroundColor(Color.parseColor("#F56C0B"));
			listModel.tv_module3.setBackgroundColor(Color.parseColor("#FFAE00"));

			Drawable drawable = getResources().getDrawable(R.drawable.arrow1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			listModel.tv_module1.setCompoundDrawables(null,null, null, null); 
			listModel.tv_module2.setCompoundDrawables(null,null, null, drawable); 
			listModel.tv_module3.setCompoundDrawables(null,null, null, null); 
		} else if (view.getId() == R.id.tv_module3) {
			sortIndex= 2;
			listModel.tv_module1.setBackgroundColor(Color.parseColor("#FFAE00"));
			listModel.tv_module2.setBackgroundColor(Color.parseColor("#FFAE00"));
			listModel.tv_module3.setBackgroundColor(Color.parseColor("#F56C0B"));
			Drawable drawable = getResources().getDrawable(R.drawable.arrow1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			listModel.tv_module1.setCompoundDrawables(null,null, null, null); 
			listModel.tv_module2.setCompoundDrawables(null,null, null, null); 
			listModel.tv_module3.setCompoundDrawables(null,null, null, drawable); 
		} else if (view.getId() == R.id.tv_disSelectView) {
			// In recommend mode the confirm bar moves on to the next screen; otherwise the
			// controller adds the selected funds.
			if(isRecommend){
				recommendStepAfterSelect();
			}else{
				listController.AddToSelectedCell();
			}
		}else if(view.getId() == R.id.rl_col1||view.getId() == R.id.rl_col2
				||view.getId() == R.id.rl_col3||view.getId() == R.id.rl_col4){
			doSort(view,true);
		}else if(view.getId() == R.id.iv_right2){
			 
			 
			listModel.searchLayout.setVisibility(View.VISIBLE);
			listModel.shadowView.setVisibility(View.VISIBLE);
			// The watcher is detached while the field is emptied, so clearing old text does not
			// start a search for an empty string.
			listModel.searchEditText.removeTextChangedListener(watcher);
			listModel.searchEditText.setText("");
			listModel.searchEditText.addTextChangedListener(watcher);
			
			LogManager.getInstance().saveLogToFile("FundSearch");
			showSearchViewAni();
			
			// Opening search drops any selection made in the main list and hides the confirm bar
			// with it.
			if(listController.selectedArrayList!=null){
				listController.selectedArrayList.clear();
				hideComfirmView();
			}
			
		}else if(view.getId() == R.id.btn_cancel){
			 
			if(listController.selectedArrayList!=null){
				listController.selectedArrayList.clear();
				hideComfirmView();
			}
			listModel.searchEditText.removeTextChangedListener(watcher);
			listModel.searchLayout.setVisibility(View.GONE);
			listModel.shadowView.setVisibility(View.GONE);
			listModel.searchListView.setVisibility(View.GONE);
			listModel.noResultLayout.setVisibility(View.GONE);
			
			hideSearchViewAni();
			 
		}else if(view.getId() == R.id.view_shadow){
			// A tap on the shadow behind the search box acts exactly like cancel.
			onClick(listModel.cancelBtn);
		}
		// Tabs 0 and 1 share one set of column headings; tab 2 has its own.
		if (view.getId() == R.id.tv_module1 || view.getId() == R.id.tv_module2) {
			listModel.tv_col_one.setText("万份收益");
			listModel.tv_col_two.setText("七日年化");
			listModel.tv_col_three.setText("近1月");
			listModel.tv_col_four.setText("近3月");
		}else if (view.getId() == R.id.tv_module3) {
			listModel.tv_col_one.setText("单位净值");
			listModel.tv_col_two.setText("近1月");
			listModel.tv_col_three.setText("近3月");
			listModel.tv_col_four.setText("近6月");
		}

		if (view.getId() == R.id.tv_module1 || view.getId() == R.id.tv_module2 || view.getId() == R.id.tv_module3) {
			// setSortArray runs on every tab click, but the sort is reset and data reloaded only
			// when the tab actually changes. Clicking the current tab does not reload.
			listController.setSortArray(sortIndex);
			if (moduleIndex != sortIndex) {
				moduleIndex = sortIndex;
				InitializationView();
				listController.CallInterface(moduleIndex, sortColumnIndex, descString);
			}

			// Column one is disabled for tab 2, so it cannot be clicked as a sort key there.
			if (moduleIndex == 2) {
				listModel.layout_col_one.setEnabled(false);
			} else {
				listModel.layout_col_one.setEnabled(true);
			}
		}
	}

	/**
	 * view must be one of the four column layouts, because colImageView stays null for any other
	 * view. getData false updates only the bar's state and sends no request.
	 */
	public void doSort(View view,boolean getData) {
		// The tag holds the column's last direction. A column keeps it when the user switches away
		// and back, until InitializationView resets all four tags to false.
		boolean isAsc = (Boolean) view.getTag();
		int sortindex = -1;
		
		ImageView colImageView = null;
		if (view.getId() == R.id.rl_col1) {
			sortindex = 0;
			colImageView = listModel.iv_colImage1;
			listModel.iv_colImage1.setVisibility(View.VISIBLE);
			listModel.iv_colImage2.setVisibility(View.GONE);
			listModel.iv_colImage3.setVisibility(View.GONE);
			listModel.iv_colImage4.setVisibility(View.GONE);
			listModel.iv_colImage1.setImageResource(isAsc?R.drawable.up:R.drawable.down);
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
			listModel.iv_colImage2.setImageResource(isAsc?R.drawable.up:R.drawable.down);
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
			listModel.iv_colImage3.setImageResource(isAsc?R.drawable.up:R.drawable.down);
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
			listModel.iv_colImage4.setImageResource(isAsc?R.drawable.up:R.drawable.down);
			listModel.tv_col_four.setTextColor(Color.parseColor("#393939"));
			listModel.tv_col_two.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_one.setTextColor(Color.parseColor("#959590"));
			listModel.tv_col_three.setTextColor(Color.parseColor("#959590"));
		}

		// Clicking the current column flips its direction: tag false becomes true, the arrow turns
		// up and descString becomes "asc". Clicking another column keeps that column's stored
		// direction and only moves the underline.
		if (sortColumnIndex == sortindex) {
			isAsc = isAsc ? false : true;
			view.setTag(isAsc);
			colImageView.setImageResource(isAsc?R.drawable.up:R.drawable.down);
 
		} else {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int width =  display.getWidth();
			int index = sortColumnIndex;
			int widthCol =  width/4;
			// Slides the underline over 200 ms from the old column to the new one, for example
			// from 270 to 540 px going from column 1 to 2 at width 1080.
			TranslateAnimation animation = new TranslateAnimation(index*widthCol, sortindex*widthCol, 0, 0);
			listModel.bottom_line.setAnimation(animation);
			animation.setFillAfter(true);
			animation.setDuration(200);
			animation.start();
			sortColumnIndex = sortindex;
		}

		if (isAsc)
			descString = "asc";
		else
			descString = "desc";

		if (getData) {
			// Sends the new sort together with the current tab to the controller for reloading.
			listController.CallInterface(moduleIndex, sortColumnIndex, descString);
		}
	}
	
	  

	  
	private void InitializationView() {
		 
		// Resets every column to its first-click direction (descending) when the tab changes.
		listModel.layout_col_one.setTag(false);
		 
		listModel.layout_col_two.setTag(false);
		 
		listModel.layout_col_three.setTag(false);
		 
		listModel.layout_col_four.setTag(false);
		
		// -1 matches no column, so doSort takes the move branch instead of flipping column 1, and
		// the default becomes column 1 descending without a request.
		sortColumnIndex = -1;
		doSort(listModel.layout_col_two, false);
	}
	
	/**
	 * animation1 and animation2 slide views out in 150 ms; animation3 and animation4 slide them in
	 * in 200 ms. All keep their end state, so hidden views stay off screen.
	 */
	private void initAni(){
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
	public void showSearchViewAni(){
		// animation2 is shared by show and hide, so each call installs its own listener, replacing
		// the last one. Only the right-hand view runs animation2, so one listener fires per
		// transition.
		animation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				listModel.searchEditView.setVisibility(View.GONE);
				listModel.cancelBtn.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				listModel.titleView.setVisibility(View.GONE);
				listModel.searchView.setVisibility(View.VISIBLE);
				// Message 0 makes the handler slide in the search field and cancel button, and
				// then open the keyboard.
				mHandler.sendEmptyMessage(0);
			}
		});
		listModel.title_left.clearAnimation();
		listModel.title_right.clearAnimation();
		listModel.title_left.startAnimation(animation1);
		listModel.title_right.startAnimation(animation2);
	}
	public void hideSearchViewAni(){
		// The reverse of showSearchViewAni: the search field and cancel slide out, the title bar
		// comes back, and message 1 slides the title parts in.
		animation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				listModel.title_left.setVisibility(View.GONE);
				listModel.title_right.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				listModel.searchView.setVisibility(View.GONE);
				listModel.titleView.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(1);
			}
		});
		listModel.searchEditView.clearAnimation();
		listModel.cancelBtn.clearAnimation();
		listModel.searchEditView.startAnimation(animation1);
		listModel.cancelBtn.startAnimation(animation2);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				// Posting the runnable instead of running it inline moves the start of the new
				// animations to a later pass of the message loop, after the end callback returns.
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
			}else if(msg.what==1){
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
			}else if(msg.what == 2){
				listModel.searchEditText.requestFocus();
				KeyboardHelper.openKeyboard(getActivity());
			}else if(msg.what==3){
				KeyboardHelper.closeKeyboard(listModel.searchEditText);
			}
		};
	};
	
	public void recommendStepAfterSelect() {
		// Resets the picking flags in the fragment and both adapters, so the list returns to plain
		// display when it is shown again.
		ActivityStack.instance.clearTask();
		isRecommend = false;
		isShow = false;
		listController.adapter.isShow = false;
		listController.searchAdapter.isShow = false;
		 
		Activity activity = getActivity();
		Intent fromIntent = activity.getIntent();
		Intent intent = new Intent(activity, RecommendComfirmActivity.class);
		// Passes on the customer ids the host activity was started with, unchanged.
		intent.putExtra("customerIds", fromIntent.getStringArrayListExtra("customerIds"));
		ArrayList<String> fundIds = new ArrayList<String>();
		// Sends the codes of the selected funds; with no selection list, an empty list is sent.
		if (listController.selectedArrayList !=null) {
			for (MFund fund: listController.selectedArrayList) {
				fundIds.add(fund.code);
			}
		}
		intent.putExtra("fundIds", fundIds);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		if (isRecommend) {
			ActivityStack.instance.clearTask();
		} else if(isProductLibAdd) {
			ActivityStack.instance.clearTask();
		}else{
			GlobalUIHelper.gotoModule(getActivity(), 0);
		} 
	}
	
	
	private TextWatcher watcher = null;

	public void showComfirmView(){
		// Slides the confirm bar up from 50dp below over 100 ms. The visibility check keeps
		// repeated calls from restarting the animation.
		if(listModel.bottomBtn.getVisibility()!=View.VISIBLE){
			//显示动画
			TranslateAnimation animation = new TranslateAnimation(0, 0, DisplayUtil.dip2px(getActivity(), 50), 0);
			animation.setFillAfter(true);
			animation.setDuration(100);
			listModel.bottomBtn.setAnimation(animation);
			
			listModel.bottomBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideComfirmView(){
		if(listModel.bottomBtn.getVisibility()==View.VISIBLE){
			//隐藏动画
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, DisplayUtil.dip2px(getActivity(), 50));
			animation.setFillAfter(true);
			animation.setDuration(100);
			listModel.bottomBtn.setAnimation(animation);
			// INVISIBLE rather than GONE keeps the bar's space in the layout while it slides out
			// of view.
			listModel.bottomBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	public void reloadSort(){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width =  display.getWidth();
		int index = sortColumnIndex;
		int widthCol =  width/4;
		// Starts from the underline's current translationX and settles in 1 ms under column
		// sortColumnIndex, for example 3 * 270 = 810 px for column 3 at width 1080.
		TranslateAnimation animation = new TranslateAnimation(listModel.bottom_line.getTranslationX(), index*widthCol, 0, 0);
		listModel.bottom_line.setAnimation(animation);
		animation.setFillAfter(true);
		animation.setDuration(1);
		animation.start();
		
	}
	
}
