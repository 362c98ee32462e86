/*
 * Shows a paged, sortable list of filtered products. onCreate reads the mode flags and the
 * serialized condition from the intent, builds the view model, creates the controller, and then
 * fakes a click on the first header so that doTrustSort issues the opening query. Header clicks go
 * through doTrustSort, which restyles the headers, flips the order or slides the underline, and
 * then calls CallInterface with a column index and "asc" or "desc". The scroll listener asks the
 * controller for further pages. The back and confirm buttons depend on the same isRecommend and
 * isProductLibAdd flags that decide how the activity registers with ActivityStack.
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
import com.allemex.P.Controller.trust.TrustFilterController;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;

public class TrustFilterActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * View references filled once by LoadUIView and read by doTrustSort and the scroll listener.
	 */
	public FilterModel model;
	public boolean isShow = false;
	public boolean isRecommend = false;
	public boolean isProductLibAdd = false;
	/**
	 * Currently sorted header, 0 to 2 once a sort has run; onCreate sets it to -1 before the first
	 * sort.
	 */
	public int trustColumnIndex = 0;

	/**
	 * Direction string passed to the controller, only ever "asc" or "desc", taken from the clicked
	 * header's Boolean tag.
	 */
	public String descString;
	
	private TrustFilterController filterController;
	public String sortcolumn;
	/**
	 * Pages requested since the last sort; the scroll listener adds one per extra page and a
	 * loading doTrustSort sets it back to 0.
	 */
	public int pageIndex = 0;
	
	public ProgressDialog progress;
	
	/**
	 * Creates the dialog on first use and reuses it afterwards; back can cancel it but a touch
	 * outside cannot.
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
	 * Does nothing if showProgress has never run; otherwise cancels the shared dialog.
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
		setContentView(R.layout.filter_result_trusts);
		Intent intent = getIntent();
		if(intent != null)
		{
			isShow = intent.getBooleanExtra("isShow", false);
			isRecommend = intent.getBooleanExtra("isRecommend", false);
			isProductLibAdd = intent.getBooleanExtra("isProductLibAdd", false);
		}
		// Must run before doTrustSort, which casts the header tags set here and writes to the
		// model's views.
		LoadUIView();
		filterController = new TrustFilterController(this, isShow);
		// The field starts at 0, so without this reset the opening call would take the
		// repeat-click branch and flip to ascending. With -1, the opening call on column 0 (tag
		// false) takes the column-change branch, animates the line from -width to 0 and queries
		// column 0 "desc".
		trustColumnIndex = -1;
		descString = "desc";
		
		if(intent != null) {
			MFilterCondition mf = (MFilterCondition)intent.getSerializableExtra("condition");
			filterController.setFilterCondition(mf);
		}
		// Issues the first query, so the controller and its filter condition must already be set.
		doTrustSort(model.layout_trustCol_one, true);
		
		// Recommend and product-library launches register as a task entry, which
		// recommendStepAfterSelect later clears with clearTask; other launches register globally.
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
					// Example: with 30 rows loaded and rows 20 to 27 on screen, 20 + 8 = 28 >= 27,
					// so the next page is requested. A page shorter than 30 stops further
					// requests.
					if((firstVisibleItem + visibleItemCount >= totalItemCount - 3) && filterController.currPageSize == 30) {
						pageIndex ++;
						showProgress();
						filterController.LoadNext();
					}
				}
			}
			
		});
		model.layout_trustCol_one = findViewById(R.id.rl_col_trust1);
		model.layout_trustCol_one.setOnClickListener(this);
		// Each header's tag stores its current direction as a Boolean, where false means
		// descending; doTrustSort casts it without checking.
		model.layout_trustCol_one.setTag(false);
		model.layout_trustCol_two = findViewById(R.id.rl_col_trust2);
		model.layout_trustCol_two.setOnClickListener(this);
		model.layout_trustCol_two.setTag(false);
		model.layout_trustCol_three = findViewById(R.id.rl_col_trust3);
		model.layout_trustCol_three.setOnClickListener(this);
		model.layout_trustCol_three.setTag(false);

		
		model.tv_trustCol_one = (TextView)findViewById(R.id.tv_col_trust1);
		model.tv_trustCol_two = (TextView)findViewById(R.id.tv_col_trust2);
		model.tv_trustCol_three = (TextView)findViewById(R.id.tv_col_trust3);
		
		model.iv_trustColImage1 = (ImageView)findViewById(R.id.iv_col_trust1);
		model.iv_trustColImage2 = (ImageView)findViewById(R.id.iv_col_trust2);
		model.iv_trustColImage3 = (ImageView)findViewById(R.id.iv_col_trust3);
		
		model.bottom_trustLine = findViewById(R.id.view_bottom_trust_line);
		model.ll_nosearch = (LinearLayout)findViewById(R.id.ll_nosearch);
		
		model.bottom_trustLine = findViewById(R.id.view_bottom_trust_line);
		model.backBtn = (ImageButton)findViewById(R.id.iv_left);
		model.backBtn.setOnClickListener(this);
		
		model.bottomBtn = (LinearLayout)findViewById(R.id.rl_bottom);
		model.btnComfirm = (TextView)findViewById(R.id.tv_disSelectView);
		model.btnComfirm.setOnClickListener(this);
		model.bottomBtn.setVisibility(isShow ? View.VISIBLE: View.GONE);
		
		// Left margin for the underline in the first third of the screen. Example: width 1080 and
		// dip2px returning 225 give (360 - 225) / 2 = 67, with integer division.
		int width = (this.getWindowManager().getDefaultDisplay().getWidth()/3 - DisplayUtil.dip2px(this, 75))/2;
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)model.bottom_trustLine.getLayoutParams();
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
		
		// All three headers share one handler; doTrustSort tells them apart by view id.
		if(v.getId() == R.id.rl_col_trust1 
				|| v.getId() == R.id.rl_col_trust2
				|| v.getId() == R.id.rl_col_trust3)
		{
			doTrustSort(v, true);
		}
		else if(v.getId() == R.id.iv_left)
		{
			// Undoes the registration made in onCreate. Only the global path calls finish here.
			if(isRecommend||isProductLibAdd)
				ActivityStack.instance.removeTask(this);
			else	{
				finish();
				ActivityStack.instance.removeGlobal(this);
			}
		}
		
		else if (v.getId() == R.id.tv_disSelectView){
			// In recommend mode, the selection moves to the confirm screen; otherwise the
			// controller's AddToSelectedCell handles it.
			if(isRecommend)
				recommendStepAfterSelect();
			else
				filterController.AddToSelectedCell();
		}
	}

	/**
	 * Clears the task entries, forwards the incoming customerIds extra, and sends the InnerCode of
	 * each selected item as trustIds. A null selection list sends an empty list.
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

	/**
	 * Left empty; setup happens in onCreate.
	 */
	@Override
	protected void onActivityCreate() {
	}
	
	/**
	 * Restyles the headers so only the clicked one shows an arrow and the dark text, then updates
	 * the sort state. When load is true, it restarts paging and queries the controller. Every
	 * caller shown passes true.
	 */
	public void doTrustSort(View v, boolean load) {

		int columnIndexTmp = -1;
		boolean isAsc = (Boolean) v.getTag();
				
		ImageView currImage = null;
		if(v.getId() == R.id.rl_col_trust1){

			columnIndexTmp = 0;
			currImage = model.iv_trustColImage1;
			model.iv_trustColImage1.setVisibility(View.VISIBLE);
			model.iv_trustColImage2.setVisibility(View.GONE);
			model.iv_trustColImage3.setVisibility(View.GONE);

			model.iv_trustColImage1.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			
			model.tv_trustCol_one.setTextColor(Color.parseColor("#393939"));		
			model.tv_trustCol_two.setTextColor(Color.parseColor("#959590"));
			model.tv_trustCol_three.setTextColor(Color.parseColor("#959590"));
		}else if(v.getId() == R.id.rl_col_trust2){
			
			columnIndexTmp = 1;
			currImage = model.iv_trustColImage2;
			model.iv_trustColImage2.setVisibility(View.VISIBLE);
			model.iv_trustColImage1.setVisibility(View.GONE);
			model.iv_trustColImage3.setVisibility(View.GONE);
			
			model.iv_trustColImage2.setImageResource(isAsc ? R.drawable.up : R.drawable.down);

			model.tv_trustCol_two.setTextColor(Color.parseColor("#393939"));		
			model.tv_trustCol_one.setTextColor(Color.parseColor("#959590"));
			model.tv_trustCol_three.setTextColor(Color.parseColor("#959590"));
		}else if(v.getId() == R.id.rl_col_trust3){
			
			columnIndexTmp = 2;
			currImage = model.iv_trustColImage3;
			model.iv_trustColImage3.setVisibility(View.VISIBLE);
			model.iv_trustColImage1.setVisibility(View.GONE);
			model.iv_trustColImage2.setVisibility(View.GONE);
			
			model.iv_trustColImage3.setImageResource(isAsc ? R.drawable.up : R.drawable.down);

			model.tv_trustCol_three.setTextColor(Color.parseColor("#393939"));		
			model.tv_trustCol_two.setTextColor(Color.parseColor("#959590"));
			model.tv_trustCol_one.setTextColor(Color.parseColor("#959590"));
		}
	
		// Only a repeat click flips and stores the direction. Switching columns reuses the new
		// column's stored direction. Example: column 0 is sorted and column 1 (tag false) is
		// clicked, giving column 1 "desc"; clicking column 1 again stores true and gives "asc".
		if(trustColumnIndex == columnIndexTmp) {

			// same column clicked again: toggle the sort order
			isAsc = !isAsc;
			v.setTag(isAsc);
			if(!isAsc)
				currImage.setImageResource(R.drawable.down);
			else
				currImage.setImageResource(R.drawable.up);
		}
		else {

			int width = (this.getWindowManager().getDefaultDisplay().getWidth()/3);
			
			// The offsets are measured from the line's laid-out spot under column 0, so index
			// times one third of the screen places it under each column. On the first call the
			// start index is -1, so the line slides in from one column-width to the left.
			Animation anmi = new TranslateAnimation(trustColumnIndex * width, columnIndexTmp * width, 0, 0);
			model.bottom_trustLine.setAnimation(anmi);
			
			// The view's layout never moves, so fill-after keeps the line drawn at the animation's
			// end column.
			anmi.setFillAfter(true);
			anmi.setDuration(200);
			anmi.start();

			trustColumnIndex = columnIndexTmp;
		}	
		
		
		if(isAsc){
			descString = "asc";
		}
		else
			descString = "desc";
		
		// A new query always starts from page 0 with the resolved column and direction.
		if(load)
		{
			pageIndex = 0;
			filterController.CallInterface(trustColumnIndex, descString);
		}
	}
	
	//界面各种元素
	public class FilterModel {

		public ListView filterListView;
		
		public View layout_trustCol_one;
		public View layout_trustCol_two;
		public View layout_trustCol_three;

		public TextView tv_trustCol_one;
		public TextView tv_trustCol_two;
		public TextView tv_trustCol_three;
	
		public LinearLayout ll_nosearch;
		public ImageView iv_trustColImage1;
		public ImageView iv_trustColImage2;
		public ImageView iv_trustColImage3;

		/**
		 * Underline whose left margin is set in LoadUIView; doTrustSort slides it between the
		 * columns.
		 */
		public View bottom_trustLine;
		
		public ImageButton backBtn;
		
		public LinearLayout bottomBtn;
		public TextView btnComfirm;
	}
}
