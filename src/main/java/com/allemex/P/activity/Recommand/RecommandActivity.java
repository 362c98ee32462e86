/*
 * Shows a screen with two tabbed lists, each under its own header row of sortable columns, and
 * tracks which column is sorted and in which direction. LoadUIView binds every view into a
 * collectListModel and routes all tab and header taps to onClick. A tab tap swaps the visible list
 * and header, then InitializationView resets the column tags and sort position and picks a default
 * column through doSort. doSort moves the arrow and text highlight to the tapped column, flips the
 * direction when the same column is tapped again, and slides the header underline when the column
 * changes.
 */
package com.allemex.P.activity.Recommand;

import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.RecommandListController;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.utils.DisplayUtil;

public class RecommandActivity extends BaseActivity implements View.OnClickListener {

	public collectListModel collectModel;

	/**
	 * Selected tab: 0 for the product list, 1 for the fund list, -1 before any tab is tapped.
	 */
	public int moduleIndex;
	private RecommandListController listCtr;
	/**
	 * Position of the active header column within the current header, or -1 after a reset; doSort
	 * uses it as the start of the underline slide.
	 */
	private int sortColumnIndex;
	/**
	 * "asc" or "desc", taken from the active column's Boolean tag at the end of each doSort call.
	 */
	private String descString;
	private View rootView;
	
	@Override
	protected void onActivityCreate() {
		setContentView(R.layout.list_recommands);
		// The decor view serves as the root for every findViewById in LoadUIView.
		rootView = getWindow().getDecorView();
		LoadUIView(rootView);
		// The "type" extra defaults to 0 when absent and is passed straight to the list
		// controller.
		int intExtra = getIntent().getIntExtra("type",0);
		listCtr=new RecommandListController(this,intExtra);
		collectModel.titleTextView.setText("向TA推荐过的产品");
		
		moduleIndex = -1;
		sortColumnIndex = -1;

		descString = "desc";
		if (moduleIndex == 1)
			onClick(collectModel.tv_module2);
		else if (moduleIndex == 2)
			onClick(collectModel.tv_module1);
	}

	
	// 加载页面
		private void LoadUIView(View v) {
			collectModel = new collectListModel();
			collectModel.collectProductView = (ListView) v.findViewById(R.id.lv_products);
			collectModel.colListFundView = (ListView) v.findViewById(R.id.lv_funds);
			collectModel.tv_module1 = (TextView) v.findViewById(R.id.tv_module1);
			collectModel.tv_module1.setOnClickListener(this);
			collectModel.tv_module2 = (TextView) v.findViewById(R.id.tv_module2);
			collectModel.tv_module2.setOnClickListener(this);

			collectModel.productHeardView = v.findViewById(R.id.product);
			collectModel.fundHeardView = v.findViewById(R.id.fund);
			// Only the product header is visible until the second tab is chosen.
			collectModel.fundHeardView.setVisibility(View.GONE);
			collectModel.product_layout_one = collectModel.productHeardView
					.findViewById(R.id.rl_col1);
			collectModel.product_layout_two = collectModel.productHeardView
					.findViewById(R.id.rl_col2);
			collectModel.product_layout_three = collectModel.productHeardView
					.findViewById(R.id.rl_col3);

			collectModel.fund_layout_one = collectModel.fundHeardView
					.findViewById(R.id.rl_col1);
			collectModel.fund_layout_two = collectModel.fundHeardView
					.findViewById(R.id.rl_col2);
			collectModel.fund_layout_three = collectModel.fundHeardView
					.findViewById(R.id.rl_col3);
			collectModel.fund_layout_four = collectModel.fundHeardView
					.findViewById(R.id.rl_col4);
			collectModel.product_layout_one.setOnClickListener(this);
			collectModel.product_layout_two.setOnClickListener(this);
			collectModel.product_layout_three.setOnClickListener(this);
			collectModel.fund_layout_one.setOnClickListener(this);
			collectModel.fund_layout_two.setOnClickListener(this);
			collectModel.fund_layout_three.setOnClickListener(this);
			collectModel.fund_layout_four.setOnClickListener(this);
			collectModel.fund_tv_one = (TextView) collectModel.fundHeardView
					.findViewById(R.id.tv_col1);
			collectModel.fund_tv_two = (TextView) collectModel.fundHeardView
					.findViewById(R.id.tv_col2);
			collectModel.fund_tv_three = (TextView) collectModel.fundHeardView
					.findViewById(R.id.tv_col3);
			collectModel.fund_tv_four = (TextView) collectModel.fundHeardView
					.findViewById(R.id.tv_col4);
			collectModel.fund_iv_colImage1 = (ImageView) collectModel.fundHeardView
					.findViewById(R.id.iv_col1);

			collectModel.fund_iv_colImage2 = (ImageView) collectModel.fundHeardView
					.findViewById(R.id.iv_col2);
			collectModel.fund_iv_colImage3 = (ImageView) collectModel.fundHeardView
					.findViewById(R.id.iv_col3);
			collectModel.fund_iv_colImage4 = (ImageView) collectModel.fundHeardView
					.findViewById(R.id.iv_col4);

			collectModel.product_tv_one = (TextView) collectModel.productHeardView
					.findViewById(R.id.tv_col1);
			collectModel.product_tv_two = (TextView) collectModel.productHeardView
					.findViewById(R.id.tv_col2);
			collectModel.product_tv_three = (TextView) collectModel.productHeardView
					.findViewById(R.id.tv_col3);
			collectModel.product_iv_colImage1 = (ImageView) collectModel.productHeardView
					.findViewById(R.id.iv_col1);
			// Product arrows start as the down image, matching the false tag that
			// InitializationView later gives each column.
			collectModel.product_iv_colImage1.setImageResource(R.drawable.down);
			collectModel.product_iv_colImage2 = (ImageView) collectModel.productHeardView
					.findViewById(R.id.iv_col2);
			collectModel.product_iv_colImage2.setImageResource(R.drawable.down);
			collectModel.product_iv_colImage3 = (ImageView) collectModel.productHeardView
					.findViewById(R.id.iv_col3);
			collectModel.product_iv_colImage3.setImageResource(R.drawable.down);

			collectModel.product_bottom_line = collectModel.productHeardView
					.findViewById(R.id.view_bottom_line);
			collectModel.fund_bottom_line = collectModel.fundHeardView
					.findViewById(R.id.view_bottom_line);

			collectModel.titleTextView = (TextView) v.findViewById(R.id.tv_title);
			collectModel.searchBtn = (ImageButton) v.findViewById(R.id.iv_right2);
			collectModel.searchBtn.setVisibility(View.GONE);
			collectModel.moreBtn = (ImageButton) v.findViewById(R.id.iv_right1);
			collectModel.moreBtn.setVisibility(View.GONE);

			// Display.getWidth gives the screen width in pixels; doSort reads it again to size
			// each underline step.
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();

			// Offsets the product underline within the first of three equal columns by half of
			// what is left of a third of the screen after 75dp. On a 1080px screen where
			// dip2px(this, 75) gives 225: (360 - 225) / 2 = 67 with integer division.
			int marginForModule1 = (screenWidth / 3 - DisplayUtil.dip2px(
					this, 75)) / 2;
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) collectModel.product_bottom_line
					.getLayoutParams();
			lParams.leftMargin = marginForModule1;

			// Same for the four-column fund header with 55dp: on a 1080px screen where dip2px
			// gives 165, (270 - 165) / 2 = 52.
			int marginForModule2 = (screenWidth / 4 - DisplayUtil.dip2px(
					this, 55)) / 2;
			RelativeLayout.LayoutParams lParams2 = (RelativeLayout.LayoutParams) collectModel.fund_bottom_line
					.getLayoutParams();
			lParams2.leftMargin = marginForModule2;
			v.findViewById(R.id.iv_left).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The left title icon opens the side menu through
							// MainLeftMenuActivity's static instance instead of closing this page.
							MainLeftMenuActivity.instance.openMenu();
						}
					});
		}

	// 点击切换屏幕
	@Override
	public void onClick(View item) {
		// The two module tabs switch modules here; header column taps sort once a tab has set the
		// column tags. Choosing a tab always resets the sort state, even if that tab is already
		// selected.
		int tmpNum = -1;
		if (item.getId() == R.id.tv_module1) {
			tmpNum = 0;
			collectModel.tv_module1
					.setBackgroundResource(R.drawable.licai_selected);
			collectModel.tv_module2.setBackgroundResource(R.drawable.huobi);

			collectModel.collectProductView.setVisibility(View.VISIBLE);
			collectModel.colListFundView.setVisibility(View.GONE);

			collectModel.productHeardView.setVisibility(View.VISIBLE);
			collectModel.fundHeardView.setVisibility(View.GONE);

		} else if (item.getId() == R.id.tv_module2) {
			tmpNum = 1;
			collectModel.tv_module1.setBackgroundResource(R.drawable.favproduct_btn);
			collectModel.tv_module2
					.setBackgroundResource(R.drawable.favfund_btn_select);
			collectModel.collectProductView.setVisibility(View.GONE);
			collectModel.colListFundView.setVisibility(View.VISIBLE);

			collectModel.fund_layout_one.setEnabled(true);
			collectModel.fund_tv_one.setText("万份收益");
			collectModel.fund_tv_two.setText("七日年化");
			collectModel.fund_tv_three.setText("近1月");
			collectModel.fund_tv_four.setText("近3月");

			collectModel.productHeardView.setVisibility(View.GONE);
			collectModel.fundHeardView.setVisibility(View.VISIBLE);

		}
		if (item.getId() == R.id.tv_module1
				|| item.getId() == R.id.tv_module2) {
			// Only tab taps reach this branch, so tmpNum is 0 or 1 here.
			if (moduleIndex != tmpNum) {
				moduleIndex = tmpNum;
			}
			InitializationView();
		} else if (item.getTag() != null) {
			doSort(item);
		}
	}
	/**
	 * Callers pass only one of the seven header column views, each carrying a Boolean tag set by
	 * InitializationView; true means ascending with the up arrow.
	 */
	private void doSort(View v) {
		int tmpNum = -1;
		ImageView tmpImage = null;
		boolean sortBool = (Boolean) v.getTag();

		// Column identity is found by reference comparison, and tmpNum is the column's position
		// within its own header, so product and fund columns share the values 0 to 2.
		if (v == collectModel.fund_layout_one) {
			tmpNum = 0;
			tmpImage = collectModel.fund_iv_colImage1;
			collectModel.fund_iv_colImage1.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage2.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setVisibility(View.GONE);

			collectModel.fund_iv_colImage1.setImageResource(sortBool?R.drawable.up:R.drawable.down);
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#959590"));

		} else if (v == collectModel.fund_layout_two) {
			tmpNum = 1;
			tmpImage = collectModel.fund_iv_colImage2;
			collectModel.fund_iv_colImage2.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage1.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setVisibility(View.GONE);
			collectModel.fund_iv_colImage2.setImageResource(sortBool?R.drawable.up:R.drawable.down);

			collectModel.fund_tv_two.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#959590"));
		} else if (v == collectModel.fund_layout_three) {
			tmpNum = 2;
			tmpImage = collectModel.fund_iv_colImage3;
			collectModel.fund_iv_colImage3.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage1.setVisibility(View.GONE);
			collectModel.fund_iv_colImage2.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setImageResource(sortBool?R.drawable.up:R.drawable.down);
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#959590"));
		} else if (v == collectModel.fund_layout_four) {
			tmpNum = 3;
			tmpImage = collectModel.fund_iv_colImage4;
			collectModel.fund_iv_colImage4.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage1.setVisibility(View.GONE);
			collectModel.fund_iv_colImage2.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setImageResource(sortBool?R.drawable.up:R.drawable.down);
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#959590"));
		} else if (v == collectModel.product_layout_one) {// 排序

			tmpNum = 0;
			tmpImage = collectModel.product_iv_colImage1;
			collectModel.product_iv_colImage1.setVisibility(View.VISIBLE);
			collectModel.product_iv_colImage2.setVisibility(View.GONE);
			collectModel.product_iv_colImage3.setVisibility(View.GONE);

			collectModel.product_iv_colImage1.setImageResource(sortBool?R.drawable.up:R.drawable.down);
			collectModel.product_tv_one.setTextColor(Color.parseColor("#393939"));
			collectModel.product_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.product_tv_three.setTextColor(Color.parseColor("#959590"));

		} else if (v == collectModel.product_layout_two) {

			tmpNum = 1;
			tmpImage = collectModel.product_iv_colImage2;
			collectModel.product_iv_colImage2.setVisibility(View.VISIBLE);
			collectModel.product_iv_colImage1.setVisibility(View.GONE);
			collectModel.product_iv_colImage3.setVisibility(View.GONE);

			collectModel.product_iv_colImage2.setImageResource(sortBool?R.drawable.up:R.drawable.down);
			collectModel.product_tv_two.setTextColor(Color.parseColor("#393939"));
			collectModel.product_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.product_tv_three.setTextColor(Color.parseColor("#959590"));

		} else if (v == collectModel.product_layout_three) {
			tmpNum = 2;
			tmpImage = collectModel.product_iv_colImage3;
			collectModel.product_iv_colImage3.setVisibility(View.VISIBLE);
			collectModel.product_iv_colImage1.setVisibility(View.GONE);
			collectModel.product_iv_colImage2.setVisibility(View.GONE);

			collectModel.product_iv_colImage3.setImageResource(sortBool?R.drawable.up:R.drawable.down);
			collectModel.product_tv_three.setTextColor(Color.parseColor("#393939"));
			collectModel.product_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.product_tv_one.setTextColor(Color.parseColor("#959590"));
		}
		// Tapping the already active column flips its direction and stores it back in the tag,
		// then redraws the arrow that was set from the old value above. After a reset the first
		// tap leaves tag false (down, "desc"); a second tap on the same column makes it true (up,
		// "asc").
		if (sortColumnIndex == tmpNum) {
			if(sortBool){
				sortBool=false;
			}else{
				sortBool=true;
			}
			v.setTag(sortBool);
			tmpImage.setImageResource(sortBool?R.drawable.up:R.drawable.down);
		} else {
			if (moduleIndex == 0) {// 第一模块是理财
				int bottomLineWidth = this.getWindowManager()
						.getDefaultDisplay().getWidth() / 3;
				// The slide runs from the old column's x offset to the new one, measured in column
				// widths. Right after a reset sortColumnIndex is -1, so on a 1080px screen the
				// fund default (position 1, width 270) slides from -270 to 270, and the product
				// default (position 0, width 360) from -360 to 0.
				Animation animationNew = new TranslateAnimation(
						sortColumnIndex * bottomLineWidth, tmpNum
								* bottomLineWidth, 0, 0);
				collectModel.product_bottom_line.setAnimation(animationNew);
				// Fill-after keeps the line drawn at its end position, but its layout position
				// never moves, which is why the next start offset comes from sortColumnIndex
				// rather than from the view.
				animationNew.setFillAfter(true);
				animationNew.setDuration(200);
				animationNew.start();
			} else {// 第二模块是货币基金
				int bottomLineWidth = this.getWindowManager()
						.getDefaultDisplay().getWidth() / 4;
				Animation animationNew = new TranslateAnimation(
						sortColumnIndex * bottomLineWidth, tmpNum
								* bottomLineWidth, 0, 0);
				collectModel.fund_bottom_line.setAnimation(animationNew);
				animationNew.setFillAfter(true);
				animationNew.setDuration(200);
				animationNew.start();
			}
			// Updated only when the column changes, so repeated taps on one column keep toggling
			// instead of animating.
			sortColumnIndex = tmpNum;
		}
		if (sortBool)
			descString = "asc";
		else
			descString = "desc";
	}
	// 每次切换页面初始化
	private void InitializationView() {
		// Clearing every tag to false makes each column start descending, and the -1 index makes
		// the following doSort take the animation path, sliding the underline onto the default
		// column.
		collectModel.product_layout_one.setTag(false);
		collectModel.product_layout_two.setTag(false);
		collectModel.product_layout_three.setTag(false);
		collectModel.fund_layout_one.setTag(false);
		collectModel.fund_layout_two.setTag(false);
		collectModel.fund_layout_three.setTag(false);
		collectModel.fund_layout_four.setTag(false);
		sortColumnIndex = -1;

		// Tab 0 defaults to its first product column; tab 1 defaults to the second fund column,
		// labelled 七日年化 by onClick.
		if (moduleIndex == 0)
			doSort(collectModel.product_layout_one);
		else
			doSort(collectModel.fund_layout_two);
	}

	// 内嵌listView界面类
	public class collectListModel {

		/**
		 * Shown for tab 0 under the three-column product header; colListFundView is shown for tab
		 * 1 under the four-column fund header.
		 */
		public ListView collectProductView;

		public ListView colListFundView;

		public TextView tv_module1;

		public TextView tv_module2;

		public TextView titleTextView;

		public ImageButton searchBtn;

		public ImageButton moreBtn;

		/**
		 * The two headers share child ids such as rl_col1 and tv_col1, so each column view below
		 * is looked up inside its own header.
		 */
		public View productHeardView;

		public View fundHeardView;

		/**
		 * Tappable header columns; besides their sort tag they are the references doSort compares
		 * against to find the tapped column.
		 */
		public View product_layout_one;

		public View product_layout_two;

		public View product_layout_three;

		public View fund_layout_one;

		public View fund_layout_two;

		public View fund_layout_three;

		public View fund_layout_four;

		public TextView product_tv_one;

		public TextView product_tv_two;

		public TextView product_tv_three;

		public TextView fund_tv_one;
		public TextView fund_tv_two;
		public TextView fund_tv_three;
		public TextView fund_tv_four;

		/**
		 * Arrow images; doSort keeps only the active column's arrow visible in each header.
		 */
		public ImageView product_iv_colImage1;

		public ImageView product_iv_colImage2;

		public ImageView product_iv_colImage3;

		public ImageView fund_iv_colImage1;

		public ImageView fund_iv_colImage2;

		public ImageView fund_iv_colImage3;

		public ImageView fund_iv_colImage4;

		/**
		 * Underlines that doSort slides between columns; LoadUIView sets their left margins.
		 */
		public View product_bottom_line;

		public View fund_bottom_line;

	}
}
