/*
 * Shows the products that match a filter and lets the user re-sort them by one of three columns.
 * onCreate reads mode flags from the launching intent, builds the views into a FilterModel, then
 * passes the serialized filter condition and the current sort column and direction to
 * ProductFilterController through CallInterface. Each column tap goes to doSort, which updates the
 * arrows, text colours and sliding underline, then calls the controller again. In selection modes
 * a bottom confirm button either forwards the chosen product codes to the recommendation confirm
 * screen or hands confirmation to the controller.
 */
package com.allemex.P.activity.product;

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
import com.allemex.P.Controller.ProductFilterController;
import com.allemex.P.Model.MProduct;
import com.allemex.P.R;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;

/** 产品筛选版面 */
public class ProductFilterActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Holds every view reference; LoadUIView fills it, so it stays null until onCreate has run
	 * that step.
	 */
	public FilterModel model;
	private ProductFilterController filterController;
	
	public ProgressDialog	progress;
	/**
	 * The dialog is built on the first call and reused afterwards; the back key can cancel it but
	 * a touch outside cannot.
	 */
	public void showProgress() 
	{
		if (progress == null)
		{
			progress = ProgressDialog.show(ProductFilterActivity.this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.show();
	}
	
	public boolean isShow = false;//是否选择添加
	public boolean isRecommend = false;//是否为推荐产品过来
	public boolean isProductLibAdd = false;//是否为产品库添加过来
	
	public String sortcolumn;//排序字段
	/**
	 * -1 means no column has been tapped yet; doSort uses this both to detect repeat taps and as
	 * the start position of the underline animation.
	 */
	public int sortColumnIndex;//排序列的索引
	public String descString;//排序规则
	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_result_products);
		
		Intent intent = getIntent();
		if(intent != null){
			isShow = intent.getBooleanExtra("isShow", false);
			isRecommend = intent.getBooleanExtra("isRecommend", false);
			isProductLibAdd = intent.getBooleanExtra("isProductLibAdd", false);
			// Both the recommendation and product-library entries imply selection, so the confirm
			// bar is forced visible.
			if(isRecommend || isProductLibAdd)
			{
				isShow = true;
			}
		}
		
		// The first request sorts by expected income descending, which matches column one's down
		// arrow, though no column is marked active yet.
		sortcolumn= "ExpectedIncome";
		sortColumnIndex= -1;
		descString = "desc";
		
		//初始化界面组件
		LoadUIView();
		// The flags are read before LoadUIView because it uses isShow and isProductLibAdd to set
		// up the bottom bar and footer; the controller is built afterwards, and the confirm
		// listener only reaches it when clicked.
		filterController = new ProductFilterController(this,isShow);	
		if(intent != null){			
			// The condition may be absent from the extras; it is passed to the controller as is
			// before the first load.
			MFilterCondtion condition = (MFilterCondtion)intent.getSerializableExtra("condition");
			filterController.setFilterCondition(condition);
			filterController.CallInterface(this, sortcolumn, descString);
		}
		
		// Selection modes are registered on the task stack, matching the removeTask call on back
		// and clearTask in recommendStepAfterSelect; plain browsing uses the global stack and is
		// removed with removeGlobal.
		if(!isRecommend && !isProductLibAdd)
		{
			ActivityStack.instance.addGlobal(this);//放入全局堆栈
		}
		else
		{
			ActivityStack.instance.addTask(this);//放入任务堆栈
		}
	}
	
	@Override
	protected void onActivityCreate() 
	{

	}
	
	//初始化界面组件
	private void LoadUIView()
	{
		model = new FilterModel();
		model.filterListView = (ListView) findViewById(R.id.lv_products);
		model.rl_col_view1 = findViewById(R.id.rl_col1);
		model.rl_col_view1.setOnClickListener(this);
		// Each column view's tag holds the Boolean ascending flag that doSort unboxes and toggles,
		// so it must be set here before any tap.
		model.rl_col_view1.setTag(false);
		model.rl_col_view2 = findViewById(R.id.rl_col2);
		model.rl_col_view2.setOnClickListener(this);
		model.rl_col_view2.setTag(false);
		model.rl_col_view3 = findViewById(R.id.rl_col3);
		model.rl_col_view3.setOnClickListener(this);
		model.rl_col_view3.setTag(false);
		
		model.iv_col_imageView1 = (ImageView) findViewById(R.id.iv_col1);
		model.iv_col_imageView1.setImageResource(R.drawable.down);
		model.iv_col_imageView2 = (ImageView) findViewById(R.id.iv_col2);
		model.iv_col_imageView2.setImageResource(R.drawable.down);
		model.iv_col_imageView3 = (ImageView) findViewById(R.id.iv_col3);
		model.iv_col_imageView3.setImageResource(R.drawable.down);
		model.tv_col_one = (TextView)findViewById(R.id.tv_col1);
		model.tv_col_two = (TextView)findViewById(R.id.tv_col2);
		model.tv_col_three = (TextView)findViewById(R.id.tv_col3);
		model.bottom_line = findViewById(R.id.view_bottom_line);
		model.backBtn = (ImageButton)findViewById(R.id.iv_left);
		
		model.ll_nosearch = (LinearLayout) findViewById(R.id.ll_nosearch);
		
		model.bottomBtn  =(LinearLayout) findViewById(R.id.rl_bottom);
		model.backBtn.setOnClickListener(this);
		model.btnComfirm = (TextView)findViewById(R.id.tv_disSelectView);
		
		model.bottomBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
		model.btnComfirm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(isRecommend)
				{
					//跳转到推荐确认页面
					recommendStepAfterSelect();
				}
				else
				{
					//由控制器处理确定
					filterController.AddToSelectedCell();
				}
			}
		});
		//初始化排序条的位置
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); 
		// Centres the 75dp underline in the first third of the screen; e.g. at 1080px wide, if
		// 75dp converts to 225px, the left margin is (360 - 225) / 2 = 67px.
		int translateLength = (screenWidth / 3 - DisplayUtil.dip2px(this, 75)) / 2;  
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)model.bottom_line.getLayoutParams();
		lParams.leftMargin=translateLength; 
		//底部添加一个50dp高度的透明view
		if(footerView == null)
		{
			footerView = new View(this);
			// Full-width, 50dp-tall transparent spacer.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DisplayUtil.dip2px(this, 50));
			footerView.setLayoutParams(lp);
			footerView.setBackgroundColor(Color.TRANSPARENT);
		}

		// Added only in product-library mode, as a non-selectable footer with no data object.
		if(isProductLibAdd)
			model.filterListView.addFooterView(footerView,null,false);
	}
	/**
	 * Kept on the activity; the null check in LoadUIView builds it only once.
	 */
	public View footerView;
	
	public void onClick(View v) 
	{
		// Column taps re-sort; the back button leaves according to the stack the screen was
		// registered on in onCreate.
		if(	v.getId() == R.id.rl_col1 || 
			v.getId() == R.id.rl_col2 || 
			v.getId() == R.id.rl_col3 )
		{
			doSort(v);
		}
		else if(v.getId() == R.id.iv_left)
		{
			if(isRecommend || isProductLibAdd)
			{
				ActivityStack.instance.removeTask(this);
			}
			else
			{
				finish();
				ActivityStack.instance.removeGlobal(this);
			}
		}
	}
	
	/**
	 * 排序操作
	 * @param v 被点击的排序列
	 */
	private void doSort(View v)
	{
		// Callers pass only the three column views, so exactly one branch sets sortindex and iv;
		// the tag read here is that column's last stored direction.
		boolean isAsc = (Boolean) v.getTag();
		int sortindex = -1;
		ImageView iv = null;
		if(v.getId() == R.id.rl_col1)
		{
			sortindex = 0;
			sortcolumn= "ExpectedIncome";
			iv = model.iv_col_imageView1;
			
			model.iv_col_imageView1.setVisibility(View.VISIBLE);
			model.iv_col_imageView2.setVisibility(View.GONE);
			model.iv_col_imageView3.setVisibility(View.GONE);
			model.iv_col_imageView1.setImageResource(isAsc?R.drawable.up:R.drawable.down);
			model.tv_col_one.setTextColor(Color.parseColor("#393939"));
			model.tv_col_two.setTextColor(Color.parseColor("#959590"));
			model.tv_col_three.setTextColor(Color.parseColor("#959590"));
		}
		else if(v.getId() == R.id.rl_col2)
		{
			sortindex = 1;
			sortcolumn= "InvestmentHorizonDay";
			iv = model.iv_col_imageView2;
			
			model.iv_col_imageView2.setVisibility(View.VISIBLE);
			model.iv_col_imageView1.setVisibility(View.GONE);
			model.iv_col_imageView3.setVisibility(View.GONE);
			model.iv_col_imageView2.setImageResource(isAsc?R.drawable.up:R.drawable.down);
			model.tv_col_two.setTextColor(Color.parseColor("#393939"));
			model.tv_col_one.setTextColor(Color.parseColor("#959590"));
			model.tv_col_three.setTextColor(Color.parseColor("#959590"));
		}
		else if(v.getId() == R.id.rl_col3)
		{
			sortindex = 2;
			sortcolumn= "AttentionPercentage";
			iv = model.iv_col_imageView3;
			
			model.iv_col_imageView3.setVisibility(View.VISIBLE);
			model.iv_col_imageView1.setVisibility(View.GONE);
			model.iv_col_imageView2.setVisibility(View.GONE);
			model.iv_col_imageView3.setImageResource(isAsc?R.drawable.up:R.drawable.down);
			model.tv_col_three.setTextColor(Color.parseColor("#393939"));
			model.tv_col_two.setTextColor(Color.parseColor("#959590"));
			model.tv_col_one.setTextColor(Color.parseColor("#959590"));
		}
		
		// A repeat tap on the active column flips and stores its direction, e.g. a second tap on
		// column one turns desc into asc; a tap on a new column keeps that column's stored
		// direction and only moves the underline.
		if(sortColumnIndex==sortindex)
		{
			isAsc = !isAsc;
			v.setTag(isAsc);
			//图片变化
			iv.setImageResource(isAsc?R.drawable.up:R.drawable.down);
		}
		else
		{
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); 
			int translateLength = screenWidth / 3; 

			// Moves the underline in whole screen thirds from the old column to the new one; on
			// the first tap sortColumnIndex is -1, so at 1080px it slides from -360 to 0.
			// setFillAfter keeps it at the end position.
			Animation animation = new TranslateAnimation(sortColumnIndex * translateLength, sortindex * translateLength, 0, 0);  
			model.bottom_line.setAnimation(animation);
			animation.setFillAfter(true);
			animation.setDuration(200);
			animation.start();
			sortColumnIndex = sortindex;
		}
		if(isAsc)
		{
			descString="asc";
		}
		else
		{
			descString="desc";
		}
		// Every tap reloads through the controller with the resulting column and direction.
		filterController.CallInterface(this, sortcolumn, descString);
	}
	
	//产品筛选的界面显示组件集
	public class FilterModel 
	{
		public ListView filterListView;
		public ImageButton backBtn ;
		public View rl_col_view1;
		public View rl_col_view2;
		public View rl_col_view3;
		public ImageView iv_col_imageView1;
		public ImageView iv_col_imageView2;
		public ImageView iv_col_imageView3;
		public TextView tv_col_one;
		public TextView tv_col_two;
		public TextView tv_col_three;
		//排序条
		public View bottom_line;
		//底部确定按钮
		public TextView btnComfirm;
		public LinearLayout ll_nosearch;
		public LinearLayout bottomBtn;
	}
	public void recommendStepAfterSelect()
	{
		// The task stack is cleared before leaving, and the customer ids from the launching intent
		// are forwarded unchanged.
		ActivityStack.instance.clearTask();
		Intent i = getIntent();	
		Intent next = new Intent(this,RecommendComfirmActivity.class);
		ArrayList<String> customerIds = i.getStringArrayListExtra("customerIds");
		next.putExtra("customerIds", customerIds);
		
		// Only product codes are sent; a null selection list gives an empty list rather than a
		// missing extra.
		ArrayList<String> bankProductIds = new ArrayList<String>();
		if(filterController.selectedArrayList != null)
		{
			for (MProduct product : filterController.selectedArrayList) 
			{
				bankProductIds.add(product.code);
			}
		}
		
		next.putExtra("bankProductIds", bankProductIds);
		startActivity(next);
	}
}
