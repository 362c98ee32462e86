/*
 * Builds the "more" screen for preferred products: a title bar with a back button, and a list
 * whose header carries three module labels plus product and fund sort headers. initView collects
 * these views into a ProductPreferredUIModel held in a public field and positions each sort
 * underline. bindingEvent then wires the back button, so it must run after initView has set
 * topViewUI.
 */
package com.allemex.P.activity.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.utils.DisplayUtil;

/**
 * 注释：产品优选更多
 */
public class ProductPreferredMoreActivity extends BaseActivity {
	private View title;
	public BusinessHelper.TopViewUI topViewUI;
	public ProductPreferredUIModel uiModel=null;
	/**
	 * Groups the views found in initView so other code can reach them through uiModel. The
	 * floating header comes from the activity layout; every other view comes from the inflated
	 * list header.
	 */
	public class ProductPreferredUIModel{
		public TextView tv_module1,tv_module2,tv_module3;
		public ListView listView;
		public LinearLayout floatHeaderLayout;
		public LinearLayout normalHeaderLayout;
		public View productSortLine,fundSortLine;
		public View productHeader,fundHeader;
		public View headerView;
	}
	@Override
	protected void onActivityCreate() {
		setContentView(R.layout.homepage_chanpinyouxuan_more);
		initView();
		bindingEvent();
	}

	private void initView() {
		title = findViewById(R.id.titleBar);
		topViewUI = BusinessHelper.getInstance().initTopView(title);
		topViewUI.tv_title.setText("更多");
		uiModel=new ProductPreferredUIModel();
		// 在listview里面有个头布局
		uiModel.floatHeaderLayout = (LinearLayout) findViewById(R.id.ll_float_header);
		uiModel.listView = (ListView) findViewById(R.id.lv_products);
		LayoutInflater lf = LayoutInflater.from(this);
		uiModel.headerView = lf.inflate(R.layout.homepage_chanpinyouxuan_more_header,
				null);
		uiModel.tv_module1=(TextView)uiModel.headerView.findViewById(R.id.tv_module1);
		uiModel.tv_module2=(TextView)uiModel.headerView.findViewById(R.id.tv_module2);
		uiModel.tv_module3=(TextView)uiModel.headerView.findViewById(R.id.tv_module3);
		uiModel.normalHeaderLayout = (LinearLayout) uiModel.headerView.findViewById(R.id.ll_header);
		uiModel.productHeader=uiModel.headerView.findViewById(R.id.product_header);
		uiModel.productSortLine=uiModel.productHeader.findViewById(R.id.view_bottom_line);
		uiModel.fundHeader=uiModel.headerView.findViewById(R.id.fund_header);
		uiModel.fundSortLine=uiModel.fundHeader.findViewById(R.id.view_bottom_line);
		// Added as a list header, this view scrolls together with the list rows.
		uiModel.listView.addHeaderView(uiModel.headerView);
		int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		// Centers a 75 dp line in one third of the screen width. On a 1080 px screen where dip2px
		// returns 225, the margin is (360-225)/2 = 67 px after integer division.
		int margin=(screenWidth/3-DisplayUtil.dip2px(this,75))/2;
		RelativeLayout.LayoutParams lParams=(RelativeLayout.LayoutParams)uiModel.productSortLine.getLayoutParams();
		lParams.leftMargin=margin;
		// Same centering for a 55 dp line in one quarter of the width. 1080/4 = 270, so with 165
		// px the margin is (270-165)/2 = 52 px.
		int margin1=(screenWidth/4-DisplayUtil.dip2px(this,55))/2;
		RelativeLayout.LayoutParams lParams1=(RelativeLayout.LayoutParams)uiModel.fundSortLine.getLayoutParams();
		lParams1.leftMargin=margin1;
	}

	private void bindingEvent() {
		if( topViewUI.iv_left!=null){
			topViewUI.iv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
}
