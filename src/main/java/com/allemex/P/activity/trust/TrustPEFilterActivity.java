/*
 * Same flow as the trust filter list, but for the PE list with four sortable return columns
 * labeled in code. onCreate reads the mode flags and condition from the intent, builds the view
 * model and controller, and then calls doSort on the second header to issue the opening query.
 * Each doSort call restyles the headers, flips the order or slides the underline, resets paging
 * and calls CallInterface with a column index from 0 to 3 and "asc" or "desc". The scroll listener
 * loads further pages. The back and confirm buttons follow the same recommend and product-library
 * flags as the ActivityStack registration.
 */
package com.allemex.P.activity.trust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.trust.TrustPEFilterController;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;

public class TrustPEFilterActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * View references filled once by LoadUIView and used by doSort and the scroll listener.
	 */
	public FilterModel model;
	public boolean isShow = false;
	public boolean isRecommend = false;
	public boolean isProductLibAdd = false;

	/**
	 * Currently sorted header, 0 to 3 once a sort has run; onCreate sets it to -1 so the opening
	 * doSort counts as a column change.
	 */
	public int sortColumnIndex;
	public String descString;
	
	private TrustPEFilterController filterController;
	/**
	 * Extra pages requested since the last sort; each doSort call resets it to 0.
	 */
	public int pageIndex = 0;
	
	public ProgressDialog progress;
	
	/**
	 * Builds the dialog once and reuses it afterwards; it is cancelable by back but not by a touch
	 * outside.
	 */
	public void showProgress()
	{
		if(progress == null) {
			progress = ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.show();
	}
	
	/**
	 * Does nothing until showProgress has created the dialog.
	 */
	public void hideProgress()
	{
		if(progress != null) {
			progress.cancel();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_result_trustspe);
		Intent intent = getIntent();
		if(intent != null) {
			isShow = intent.getBooleanExtra("isShow", false);
			isRecommend = intent.getBooleanExtra("isRecommend", false);
			isProductLibAdd = intent.getBooleanExtra("isProductLibAdd", false);
		}
		// Must precede doSort, which relies on the header tags and the model views set here.
		LoadUIView();
		filterController = new TrustPEFilterController(this, isShow);
		// The field defaults to 0. Trace of the opening call with -1: column index 1 differs from
		// -1, so the line slides from -width to +width, the index becomes 1, and tag false yields
		// "desc".
		sortColumnIndex = -1;
		descString = "desc";
		
		if(intent != null) {
			MFilterCondition mf = (MFilterCondition)intent.getSerializableExtra("condition");
			filterController.setFilterCondition(mf);
		}
		// Opens sorted on the second column; the controller and condition must already exist
		// because doSort always queries.
		doSort(model.rl_col_view2);
		
		// Task registration for recommend or product-library flows, which clearTask later empties;
		// global registration otherwise.
		if(isRecommend||isProductLibAdd)
			ActivityStack.instance.addTask(this);
		else
			ActivityStack.instance.addGlobal(this);
	}
	
	private void LoadUIView() {
		
		model = new FilterModel();
		
		model.filterListView = (ListView)findViewById(R.id.lv_products);
		model.filterListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page when near the end and the last page was full
				if(filterController != null && !filterController.isLoading()) 
				{
					// Example: with 60 rows loaded and rows 50 to 57 visible, 50 + 8 = 58 >= 57,
					// and if the last page held 30 rows, page 2 is requested.
					if((firstVisibleItem + visibleItemCount >= totalItemCount - 3) && filterController.currPageSize == 30) {
						pageIndex ++;
						showProgress();
						filterController.LoadNext();
					}
				}
			}
			
		});
		//单位净值
		model.rl_col_view1 = findViewById(R.id.rl_col1);
		model.rl_col_view1.setOnClickListener(this);
		// Each header's Boolean tag is its stored direction, where false means descending; doSort
		// casts it without a null check.
		model.rl_col_view1.setTag(false);
		//近1月回报
		model.rl_col_view2 = findViewById(R.id.rl_col2);
		model.rl_col_view2.setOnClickListener(this);
		model.rl_col_view2.setTag(false);
		//近3月回报
		model.rl_col_view3 = findViewById(R.id.rl_col3);
		model.rl_col_view3.setOnClickListener(this);
		model.rl_col_view3.setTag(false);
		//近6月回报
		model.rl_col_view4 = findViewById(R.id.rl_col4);
		model.rl_col_view4.setOnClickListener(this);
		model.rl_col_view4.setTag(false);
		
		model.iv_col_imageView1 = (ImageView)findViewById(R.id.iv_col1);
		model.iv_col_imageView2 = (ImageView)findViewById(R.id.iv_col2);
		model.iv_col_imageView3 = (ImageView)findViewById(R.id.iv_col3);
		model.iv_col_imageView4 = (ImageView)findViewById(R.id.iv_col4);
		model.ll_nosearch = (LinearLayout)findViewById(R.id.ll_nosearch);
		
		model.tv_col_one = (TextView)findViewById(R.id.tv_col1);
		// The labels set here replace whatever text the layout gives these views.
		model.tv_col_one.setText("单位净值");
		model.tv_col_two = (TextView)findViewById(R.id.tv_col2);
		model.tv_col_two.setText("近1月");
		model.tv_col_three = (TextView)findViewById(R.id.tv_col3);
		model.tv_col_three.setText("近3月");
		model.tv_col_four = (TextView)findViewById(R.id.tv_col4);
		model.tv_col_four.setText("近6月");
		model.bottom_line = findViewById(R.id.view_bottom_line);
		model.backBtn = (ImageButton)findViewById(R.id.iv_left);
		model.backBtn.setOnClickListener(this);
		
		model.bottomBtn = (LinearLayout)findViewById(R.id.rl_bottom);
		model.btnComfirm = (TextView)findViewById(R.id.tv_disSelectView);
		model.btnComfirm.setOnClickListener(this);
		model.bottomBtn.setVisibility(isShow ? View.VISIBLE: View.GONE);
		
		// Underline margin inside the first quarter of the screen. Example: width 1080 and dip2px
		// returning 165 give (270 - 165) / 2 = 52.
		int width = (this.getWindowManager().getDefaultDisplay().getWidth()/4 - DisplayUtil.dip2px(this, 55))/2;
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)model.bottom_line.getLayoutParams();
		lParams.leftMargin = width;
		
		View footerView = null;
		if (footerView == null) {
			footerView = new View(this);
		    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, DisplayUtil.dip2px(this, 50));
		    footerView.setLayoutParams(lp);
		    footerView.setBackgroundColor(Color.TRANSPARENT);
		}
		// Only in product-library mode, a transparent, non-selectable 50dp footer adds empty
		// scroll space after the last row.
		if(isProductLibAdd)
			model.filterListView.addFooterView(footerView, null, false);
		
	}
	
	@Override
	public void onClick(View v) {
		
		// All four headers share doSort, which resolves the column from the view id.
		if(v.getId() == R.id.rl_col1 
				|| v.getId() == R.id.rl_col2 
				|| v.getId() == R.id.rl_col3 
				|| v.getId() == R.id.rl_col4)
		{
			doSort(v);
		}
		else if(v.getId() == R.id.iv_left)
		{
			
			// Mirrors onCreate's registration. Only the global path finishes the activity here.
			if(isRecommend||isProductLibAdd)
				ActivityStack.instance.removeTask(this);
			else	{
				finish();
				ActivityStack.instance.removeGlobal(this);
			}
		}
		
		else if (v.getId() == R.id.tv_disSelectView){
			// Recommend mode forwards the selection to the confirm screen; other modes let the
			// controller add it.
			if(isRecommend)
				recommendStepAfterSelect();
			else
				filterController.AddToSelectedCell();
		}
	}

	@Override
	protected void onActivityCreate() {
	}
	
	/**
	 * Unlike doTrustSort, this always reloads, with no load flag. Only the clicked header keeps
	 * its arrow and dark text.
	 */
	public void doSort(View v) {

		int columnIndexTmp = -1;
		boolean isAsc = (Boolean) v.getTag();
				
		ImageView currImage = null;
		if(v.getId() == R.id.rl_col1){

			columnIndexTmp = 0;
			currImage = model.iv_col_imageView1;
			model.iv_col_imageView1.setVisibility(View.VISIBLE);
			model.iv_col_imageView2.setVisibility(View.GONE);
			model.iv_col_imageView3.setVisibility(View.GONE);
			model.iv_col_imageView4.setVisibility(View.GONE);

			model.iv_col_imageView1.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			
			model.tv_col_one.setTextColor(Color.parseColor("#393939"));		
			model.tv_col_two.setTextColor(Color.parseColor("#959590"));
			model.tv_col_three.setTextColor(Color.parseColor("#959590"));
			model.tv_col_four.setTextColor(Color.parseColor("#959590"));
		}else if(v.getId() == R.id.rl_col2){
			
			columnIndexTmp = 1;
			currImage = model.iv_col_imageView2;
			model.iv_col_imageView2.setVisibility(View.VISIBLE);
			model.iv_col_imageView1.setVisibility(View.GONE);
			model.iv_col_imageView3.setVisibility(View.GONE);
			model.iv_col_imageView4.setVisibility(View.GONE);
			
			model.iv_col_imageView2.setImageResource(isAsc ? R.drawable.up : R.drawable.down);

			model.tv_col_two.setTextColor(Color.parseColor("#393939"));		
			model.tv_col_one.setTextColor(Color.parseColor("#959590"));
			model.tv_col_three.setTextColor(Color.parseColor("#959590"));
			model.tv_col_four.setTextColor(Color.parseColor("#959590"));
		}else if(v.getId() == R.id.rl_col3){
			
			columnIndexTmp = 2;
			currImage = model.iv_col_imageView3;
			model.iv_col_imageView3.setVisibility(View.VISIBLE);
			model.iv_col_imageView1.setVisibility(View.GONE);
			model.iv_col_imageView2.setVisibility(View.GONE);
			model.iv_col_imageView4.setVisibility(View.GONE);
			
			model.iv_col_imageView3.setImageResource(isAsc ? R.drawable.up : R.drawable.down);

			model.tv_col_three.setTextColor(Color.parseColor("#393939"));		
			model.tv_col_two.setTextColor(Color.parseColor("#959590"));
			model.tv_col_one.setTextColor(Color.parseColor("#959590"));
			model.tv_col_four.setTextColor(Color.parseColor("#959590"));
		}
		else if(v.getId() == R.id.rl_col4){
			
			columnIndexTmp = 3;
			currImage = model.iv_col_imageView4;
			model.iv_col_imageView4.setVisibility(View.VISIBLE);
			model.iv_col_imageView1.setVisibility(View.GONE);
			model.iv_col_imageView2.setVisibility(View.GONE);
			model.iv_col_imageView3.setVisibility(View.GONE);
			
			model.iv_col_imageView4.setImageResource(isAsc ? R.drawable.up : R.drawable.down);

			model.tv_col_four.setTextColor(Color.parseColor("#393939"));		
			model.tv_col_two.setTextColor(Color.parseColor("#959590"));
			model.tv_col_one.setTextColor(Color.parseColor("#959590"));
			model.tv_col_three.setTextColor(Color.parseColor("#959590"));
		}
	
		// A repeat click flips and stores the direction. A new column uses its own stored tag, so
		// a column left ascending comes back ascending.
		if(sortColumnIndex == columnIndexTmp) {

			// same column clicked again: toggle the sort order
			isAsc = !isAsc;
			v.setTag(isAsc);
			if(!isAsc)
				currImage.setImageResource(R.drawable.down);
			else
				currImage.setImageResource(R.drawable.up);
		}
		else {

			// One column-width is a quarter of the screen. Example on 1080px: moving from index 1
			// to 3 animates from 270 to 810.
			int width = (this.getWindowManager().getDefaultDisplay().getWidth()/4);
			
			Animation anmi = new TranslateAnimation(sortColumnIndex * width, columnIndexTmp * width, 0, 0);
			model.bottom_line.setAnimation(anmi);
			
			// Keeps the line at the end column, since its layout position stays under column 0.
			anmi.setFillAfter(true);
			anmi.setDuration(200);
			anmi.start();

			sortColumnIndex = columnIndexTmp;
		}	
		
		
		if(isAsc){
			
			descString = "asc";
		}
		else
			descString = "desc";
		
		// Each new sort restarts paging before querying the controller.
		pageIndex = 0;
		filterController.CallInterface(sortColumnIndex, descString);
	}
	
	/**
	 * Clears task entries and forwards customerIds plus each selected item's InnerCode as
	 * trustIds; a null selection sends an empty list.
	 */
	public void recommendStepAfterSelect() {
		ActivityStack.instance.clearTask();
		Intent intent1 = getIntent();
		Intent intent = new Intent(this, RecommendComfirmActivity.class);
		intent.putExtra("customerIds", intent1.getStringArrayListExtra("customerIds"));
		ArrayList<String> trustIds = new ArrayList<String>();
		if(filterController.selectedArrayList != null) {
			for(MTrustPEInfo mti : filterController.selectedArrayList) {
				trustIds.add(mti.InnerCode);
			}
		}
		intent.putExtra("trustIds", trustIds);
		startActivity(intent);
	}
	
	//界面各种元素
	public class FilterModel {

		public ListView filterListView;
		
		public View rl_col_view1;
		public View rl_col_view2;
		public View rl_col_view3;
		public View rl_col_view4;

		public TextView tv_col_one;
		public TextView tv_col_two;
		public TextView tv_col_three;
		public TextView tv_col_four;
	
		public LinearLayout ll_nosearch;
		public ImageView iv_col_imageView1;
		public ImageView iv_col_imageView2;
		public ImageView iv_col_imageView3;
		public ImageView iv_col_imageView4;

		/**
		 * Underline positioned in LoadUIView and slid between the four columns by doSort.
		 */
		public View bottom_line;
		
		public ImageButton backBtn;
		
		public LinearLayout bottomBtn;
		public TextView btnComfirm;
	}
}
