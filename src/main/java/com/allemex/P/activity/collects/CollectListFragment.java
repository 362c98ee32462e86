/*
 * Shows the user's saved products as a sortable list with four tabs (the iv_product, iv_fund,
 * iv_private and iv_trust icons, indices 0 to 3), and switches the same list between browsing,
 * choosing items to remove and choosing items to recommend. A tab click resets every column's sort
 * state and calls doSort on that tab's default column. doSort moves the underline and asks
 * CollectsListController.CallInterface to reload with the tab, column and direction. moduleIndex,
 * sortColumnIndex and descString are shared by these paths, and the tab is also written into the
 * host activity's intent so onResume can reopen it. The flags isRemoveState, isRecommend and
 * isCurrentPageRecommend decide what the bottom confirm button and the back key do, and scrolling
 * past the list header shows a floating copy of the current tab's column header.
 */
package com.allemex.P.activity.collects;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Controller.CollectsListController;
import com.allemex.P.IOnBackPressed;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.customer.SelectCustomerActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.PopupHelper;
import com.allemex.P.utils.UpdateManager;

import java.util.ArrayList;

/*
 * 产品库 ---> 我的产品页面
 */
@SuppressLint("ShowToast")
public class CollectListFragment extends Fragment implements View.OnClickListener, PopupHelper.OnPopupItemClickListener, IOnBackPressed {
	/**
	 * Holds every view reference found by LoadUIView; it is replaced only when rootView is first
	 * inflated.
	 */
	public collectListModel collectModel;
	/**
	 * Created once together with rootView. It supplies the adapter, the loaded item lists, the
	 * four per-tab selection lists and the reload call used throughout.
	 */
	private CollectsListController listCtr;
	/**
	 * Kept across onCreateView calls so the fragment hands back the same view tree instead of
	 * inflating a new one.
	 */
	private View rootView;
	private PopupHelper popupHelper;

	/**
	 * Either "asc" or "desc". doSort derives it from the clicked column's tag and passes it to
	 * CallInterface.
	 */
	private String descString;
	/**
	 * Index of the column the list is sorted by, or -1 when none is chosen yet. It is multiplied
	 * by the column width to place the underline, so a first sort slides the underline in from one
	 * column width left of the first column.
	 */
	private int sortColumnIndex;
	/**
	 * Active tab, 0 to 3. Any other value matches no branch in switchTopModule, showFloatHeader,
	 * startRecoveryAni, doSort or InitializationView, so nothing is switched or loaded.
	 */
	public int moduleIndex = 0;
	/**
	 * Set to the same 0 to 3 value as moduleIndex by a tab click. After a removal it picks which
	 * tab icon is clicked again to reload.
	 */
	public int productType;

	/**
	 * True while the user picks items to remove. The more menu's last entry sets it, and the
	 * confirm button or the back key clears it.
	 */
	public boolean isRemoveState = false;
	/**
	 * Nothing in this class sets it to true. When it is true at view creation, the bottom bar is
	 * hidden and the list opens in recommend selection, and the confirm and back keys check it
	 * before the other modes.
	 */
	public boolean isRecommend = false;
	/**
	 * A transparent spacer 50 dip tall, built once in LoadUIView and made visible when remove mode
	 * starts.
	 */
	private View footerView = null;
	// 客户匹配，选择推荐过去标志
	public boolean isCurrentPageRecommend = false;

	/**
	 * Guards showFloatHeader and hideFloatHeader so each runs its body once per change, rather
	 * than on every scroll callback.
	 */
	private boolean isFloatHeader = false;// 是否浮动
	/**
	 * Built lazily in showFloatHeader with a height of 42 dip.
	 */
	private View fakeView;

	/**
	 * On the first call it inflates and wires the view, then builds the controller, starting with
	 * no sort column and "desc". On later calls the kept rootView is first removed from its old
	 * parent, since Android throws if a view that already has a parent is added to another. Every
	 * call writes a "MyProduct" log entry, and when isRecommend is set the list is put into
	 * selection for recommending.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.list_collects, null);
			LoadUIView(rootView);
			listCtr = new CollectsListController(this);
			collectModel.titleTextView.setText("我的产品库");
			sortColumnIndex = -1;
			descString = "desc";
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		LogManager.getInstance().saveLogToFile("MyProduct");
		if (isRecommend) {
			// setSelectStatus turns selection on, and UpdateHeadState(true) sets the removal title
			// and turns the adapter's recommend flag off. The following lines override both, so
			// the adapter ends in recommend mode rather than remove mode and the title stays the
			// library title.
			listCtr.setSelectStatus(true);
			UpdateHeadState(true);
			listCtr.adapter.isRemoveState = false;
			listCtr.adapter.isRecommend = true;
			// 修改头部栏的标题、左右两个按钮的资源文件
			collectModel.titleTextView.setText("我的产品库");
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the tab saved in the activity intent, defaulting to 0. onClick and onItemClick
		// write it there, so returning to this page reopens the last tab.
		moduleIndex = this.getActivity().getIntent().getIntExtra("moduleIndex", 0);

		// Simulates a tap on that tab's icon, which resets sorting and reloads the list on every
		// resume.
		switchTopModule(moduleIndex);
		// When the update manager's flag is set, it is given the activity before the check starts.
		if (UpdateManager.getInstance().isUpdate) {
			UpdateManager.getInstance().Initdata(getActivity());
			UpdateManager.getInstance().checkUpdate();
		}
	}

	/**
	 * Maps 0 to 3 to the four tab icons and routes through onClick, so a switch made in code runs
	 * the same steps as a tap. Other values only store the index.
	 */
	public void switchTopModule(int moduleIndex) {
		this.moduleIndex = moduleIndex;
		// 点击不同模块跳转到不同的页面，排序为默认的排序
		if (moduleIndex == 0) {
			onClick(collectModel.iv_module1);
		} else if (moduleIndex == 1) {
			onClick(collectModel.iv_module2);
		} else if (moduleIndex == 2) {
			onClick(collectModel.iv_module3);
		} else if (moduleIndex == 3) {
			onClick(collectModel.iv_module4);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Finds and wires every widget into a fresh collectModel. The column headers live in a layout
	 * added to the ListView as its first row, so they scroll with the list, while the tab icons
	 * come from ll_header in the page layout. All four header variants reuse the ids rl_col1 to
	 * rl_col4. Each must therefore be searched inside its own parent view, and doSort compares
	 * view identity, not ids. Only the product header starts visible. The display width is read
	 * here, so the fragment must already be attached.
	 */
	private void LoadUIView(View view) {
		collectModel = new collectListModel();
		collectModel.collectProductView = (ListView) view.findViewById(R.id.lv_products);

		// 添加固定头部
		View listviewHead = LayoutInflater.from(getActivity()).inflate(R.layout.list_collects_header_view, null);
		// Passing false makes the header row not selectable in the list.
		collectModel.collectProductView.addHeaderView(listviewHead, null, false); // 固定头部

		View listHeaderView = view.findViewById(R.id.ll_header);
		collectModel.normalHeaderLayout = (LinearLayout) listHeaderView.findViewById(R.id.list_header_view_parent);
		collectModel.floatHeaderLayout = (LinearLayout) listviewHead.findViewById(R.id.list_header_view_parent);

		collectModel.iv_module1 = (ImageView) listHeaderView.findViewById(R.id.iv_product);
		collectModel.iv_module1.setOnClickListener(this);
		collectModel.iv_module2 = (ImageView) listHeaderView.findViewById(R.id.iv_fund);
		collectModel.iv_module2.setOnClickListener(this);
		collectModel.iv_module3 = (ImageView) listHeaderView.findViewById(R.id.iv_private);
		collectModel.iv_module3.setOnClickListener(this);
		collectModel.iv_module4 = (ImageView) listHeaderView.findViewById(R.id.iv_trust);
		collectModel.iv_module4.setOnClickListener(this);

		collectModel.productHeardView = listviewHead.findViewById(R.id.product);
		collectModel.fundHeardView = listviewHead.findViewById(R.id.fund);
		collectModel.fundHeardView.setVisibility(View.GONE);// 当前默认展示理财产品页面的表头
		collectModel.privateHeadView = listviewHead.findViewById(R.id.prvate);
		collectModel.privateHeadView.setVisibility(View.GONE);
		collectModel.trustHeadView = listviewHead.findViewById(R.id.trust);
		collectModel.trustHeadView.setVisibility(View.GONE);

		collectModel.product_layout_one = collectModel.productHeardView.findViewById(R.id.rl_col1);
		collectModel.product_layout_one.setOnClickListener(this);
		collectModel.product_layout_two = collectModel.productHeardView.findViewById(R.id.rl_col2);
		collectModel.product_layout_two.setOnClickListener(this);
		collectModel.product_layout_three = collectModel.productHeardView.findViewById(R.id.rl_col3);
		collectModel.product_layout_three.setOnClickListener(this);

		collectModel.fund_layout_one = collectModel.fundHeardView.findViewById(R.id.rl_col1);
		collectModel.fund_layout_one.setOnClickListener(this);
		collectModel.fund_layout_two = collectModel.fundHeardView.findViewById(R.id.rl_col2);
		collectModel.fund_layout_two.setOnClickListener(this);
		collectModel.fund_layout_three = collectModel.fundHeardView.findViewById(R.id.rl_col3);
		collectModel.fund_layout_three.setOnClickListener(this);
		collectModel.fund_layout_four = collectModel.fundHeardView.findViewById(R.id.rl_col4);
		collectModel.fund_layout_four.setOnClickListener(this);

		collectModel.prat_layout_one = collectModel.privateHeadView.findViewById(R.id.rl_col1);
		collectModel.prat_layout_two = collectModel.privateHeadView.findViewById(R.id.rl_col2);
		collectModel.prat_layout_three = collectModel.privateHeadView.findViewById(R.id.rl_col3);
		collectModel.prat_layout_four = collectModel.privateHeadView.findViewById(R.id.rl_col4);
		collectModel.prat_layout_one.setOnClickListener(this);
		collectModel.prat_layout_two.setOnClickListener(this);
		collectModel.prat_layout_three.setOnClickListener(this);
		collectModel.prat_layout_four.setOnClickListener(this);

		collectModel.trust_layout_one = collectModel.trustHeadView.findViewById(R.id.rl_col_trust1);
		collectModel.trust_layout_two = collectModel.trustHeadView.findViewById(R.id.rl_col_trust2);
		collectModel.trust_layout_three = collectModel.trustHeadView.findViewById(R.id.rl_col_trust3);
		collectModel.trust_layout_one.setOnClickListener(this);
		collectModel.trust_layout_two.setOnClickListener(this);
		collectModel.trust_layout_three.setOnClickListener(this);

		// 基金表头
		collectModel.fund_tv_one = (TextView) collectModel.fundHeardView.findViewById(R.id.tv_col1);
		collectModel.fund_tv_two = (TextView) collectModel.fundHeardView.findViewById(R.id.tv_col2);
		collectModel.fund_tv_three = (TextView) collectModel.fundHeardView.findViewById(R.id.tv_col3);
		collectModel.fund_tv_four = (TextView) collectModel.fundHeardView.findViewById(R.id.tv_col4);

		collectModel.fund_iv_colImage1 = (ImageView) collectModel.fundHeardView.findViewById(R.id.iv_col1);

		collectModel.fund_iv_colImage2 = (ImageView) collectModel.fundHeardView.findViewById(R.id.iv_col2);

		collectModel.fund_iv_colImage3 = (ImageView) collectModel.fundHeardView.findViewById(R.id.iv_col3);

		collectModel.fund_iv_colImage4 = (ImageView) collectModel.fundHeardView.findViewById(R.id.iv_col4);

		// 理财产品表头
		collectModel.product_tv_one = (TextView) collectModel.productHeardView.findViewById(R.id.tv_col1);
		collectModel.product_tv_two = (TextView) collectModel.productHeardView.findViewById(R.id.tv_col2);
		collectModel.product_tv_three = (TextView) collectModel.productHeardView.findViewById(R.id.tv_col3);

		collectModel.product_iv_colImage1 = (ImageView) collectModel.productHeardView.findViewById(R.id.iv_col1);
		// The product, private and trust arrows start as down arrows. The fund arrows keep
		// whatever the layout gives them.
		collectModel.product_iv_colImage1.setImageResource(R.drawable.down);
		collectModel.product_iv_colImage2 = (ImageView) collectModel.productHeardView.findViewById(R.id.iv_col2);
		collectModel.product_iv_colImage2.setImageResource(R.drawable.down);
		collectModel.product_iv_colImage3 = (ImageView) collectModel.productHeardView.findViewById(R.id.iv_col3);
		collectModel.product_iv_colImage3.setImageResource(R.drawable.down);

		// 信托私募表头
		collectModel.prat_tv_one = (TextView) collectModel.privateHeadView.findViewById(R.id.tv_col1);
		collectModel.prat_tv_two = (TextView) collectModel.privateHeadView.findViewById(R.id.tv_col2);
		collectModel.prat_tv_three = (TextView) collectModel.privateHeadView.findViewById(R.id.tv_col3);
		collectModel.prat_tv_four = (TextView) collectModel.privateHeadView.findViewById(R.id.tv_col4);

		collectModel.prat_iv_colImage1 = (ImageView) collectModel.privateHeadView.findViewById(R.id.iv_col1);
		collectModel.prat_iv_colImage2 = (ImageView) collectModel.privateHeadView.findViewById(R.id.iv_col2);
		collectModel.prat_iv_colImage3 = (ImageView) collectModel.privateHeadView.findViewById(R.id.iv_col3);
		collectModel.prat_iv_colImage4 = (ImageView) collectModel.privateHeadView.findViewById(R.id.iv_col4);
		collectModel.prat_iv_colImage1.setImageResource(R.drawable.down);
		collectModel.prat_iv_colImage2.setImageResource(R.drawable.down);
		collectModel.prat_iv_colImage3.setImageResource(R.drawable.down);
		collectModel.prat_iv_colImage4.setImageResource(R.drawable.down);

		// 信托产品表头
		collectModel.trust_tv_one = (TextView) collectModel.trustHeadView.findViewById(R.id.tv_col_trust1);
		collectModel.trust_tv_two = (TextView) collectModel.trustHeadView.findViewById(R.id.tv_col_trust2);
		collectModel.trust_tv_three = (TextView) collectModel.trustHeadView.findViewById(R.id.tv_col_trust3);

		collectModel.trust_iv_colImage1 = (ImageView) collectModel.trustHeadView.findViewById(R.id.iv_col_trust1);
		collectModel.trust_iv_colImage2 = (ImageView) collectModel.trustHeadView.findViewById(R.id.iv_col_trust2);
		collectModel.trust_iv_colImage3 = (ImageView) collectModel.trustHeadView.findViewById(R.id.iv_col_trust3);
		collectModel.trust_iv_colImage1.setImageResource(R.drawable.down);
		collectModel.trust_iv_colImage2.setImageResource(R.drawable.down);
		collectModel.trust_iv_colImage3.setImageResource(R.drawable.down);

		collectModel.product_bottom_line = collectModel.productHeardView.findViewById(R.id.view_bottom_line);
		collectModel.fund_bottom_line = collectModel.fundHeardView.findViewById(R.id.view_bottom_line);
		collectModel.prat_bottom_line = collectModel.privateHeadView.findViewById(R.id.view_bottom_line);
		// The trust header uses its own underline id as well as its own column ids, unlike the
		// other three headers.
		collectModel.trust_bottom_line = collectModel.trustHeadView.findViewById(R.id.view_bottom_trust_line);

		collectModel.nondataiImageView = (ImageView) view.findViewById(R.id.iv_nondata);
		collectModel.titleTextView = (TextView) view.findViewById(R.id.tv_title);

		// 默认隐藏搜索按钮
		collectModel.searchBtn = (ImageButton) view.findViewById(R.id.iv_right2);
		collectModel.searchBtn.setVisibility(View.GONE);

		collectModel.moreBtn = (ImageButton) view.findViewById(R.id.iv_right1);
		collectModel.moreBtn.setVisibility(View.VISIBLE);
		collectModel.ivLeft = (ImageButton) view.findViewById(R.id.iv_left);
		collectModel.bottomBtn = (LinearLayout) view.findViewById(R.id.rl_bottom);
		// LoadUIView runs only once per rootView, so isRecommend must already be true before the
		// first onCreateView for the bar to be hidden here.
		if (isRecommend) {
			collectModel.bottomBtn.setVisibility(View.GONE);
		}
		collectModel.btnComfirm = (TextView) view.findViewById(R.id.tv_disSelectView);
		collectModel.btnComfirm.setOnClickListener(this);

		collectModel.moreBtn.setImageResource(R.drawable.more2);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = 50;
		lp.height = 50;
		lp.setMargins(0, 40, 40, 0);
		collectModel.moreBtn.setOnClickListener(this);
		collectModel.bottomBtn.setOnClickListener(this);
		// 获取屏幕的宽
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Centres the product underline in the first of three equal columns. With a 1080 pixel
		// wide screen and dip2px(75) returning 225, this gives (360 - 225) / 2 = 67 after integer
		// division.
		int left = (screenWidth / 3 - DisplayUtil.dip2px(getActivity(), 75)) / 2;
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) collectModel.product_bottom_line.getLayoutParams();
		lParams.leftMargin = left;
		// Does the same for the fund header's four columns: with 1080 pixels and dip2px(55)
		// returning 165, (270 - 165) / 2 = 52. The private and trust underlines keep their layout
		// margins.
		int left1 = (screenWidth / 4 - DisplayUtil.dip2px(getActivity(), 55)) / 2;
		RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) collectModel.fund_bottom_line.getLayoutParams();
		lParams1.leftMargin = left1;
		// The left button routes through the same handler as the system back key, so both leave
		// the current mode in the same order.
		collectModel.ivLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setListViewEvent();

		// Created only once per fragment instance, even if LoadUIView runs for a new rootView.
		if (footerView == null) {
			footerView = new View(getActivity());
			AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getActivity(), 50));
			footerView.setLayoutParams(lp1);
			footerView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	// 设置ListView滑动事件，控制悬浮头部显隐
	private void setListViewEvent() {
		// Converts 75 dip to pixels and negates it to get the scroll threshold. The float header
		// is shown when the first visible row is past the list header, or when the list header
		// (row 0) has its top more than 75 dip above the list's top. For example, with dip2px
		// returning 225, a top of -230 triggers it and -200 does not. A null first child is
		// skipped, which happens before any rows are laid out.
		final int headerViewTop = 0 - DisplayUtil.dip2px(getActivity(), 75);
		collectModel.collectProductView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						if (childView.getTop() < headerViewTop) {
							showFloatHeader();
						}
					}
				} else if (firstVisibleItem > 0) {
					showFloatHeader();
				}
			}
		});
	}

	// 头部悬浮显示
	private void showFloatHeader() {
		// Makes the floating layout visible and shows only the column header for the current tab,
		// then reapplies the underline offset through startRecoveryAni. isFloatHeader stays true,
		// so later scroll callbacks do nothing until hideFloatHeader clears it.
		if (!isFloatHeader) {
			isFloatHeader = true;
			collectModel.floatHeaderLayout.setVisibility(View.VISIBLE);

			if (fakeView == null) {
				fakeView = new View(getActivity());
				LinearLayout.LayoutParams fakeViewLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getActivity(), 42));
				fakeView.setLayoutParams(fakeViewLP);
			}

			if (moduleIndex == 0) {
				collectModel.productHeardView.setVisibility(View.VISIBLE);
				collectModel.fundHeardView.setVisibility(View.GONE);
				collectModel.privateHeadView.setVisibility(View.GONE);
				collectModel.trustHeadView.setVisibility(View.GONE);

			} else if (moduleIndex == 1) {
				collectModel.productHeardView.setVisibility(View.GONE);
				collectModel.fundHeardView.setVisibility(View.VISIBLE);
				collectModel.privateHeadView.setVisibility(View.GONE);
				collectModel.trustHeadView.setVisibility(View.GONE);

			} else if (moduleIndex == 2) {
				collectModel.productHeardView.setVisibility(View.GONE);
				collectModel.fundHeardView.setVisibility(View.GONE);
				collectModel.privateHeadView.setVisibility(View.VISIBLE);
				collectModel.trustHeadView.setVisibility(View.GONE);

			} else if (moduleIndex == 3) {
				collectModel.productHeardView.setVisibility(View.GONE);
				collectModel.fundHeardView.setVisibility(View.GONE);
				collectModel.privateHeadView.setVisibility(View.GONE);
				collectModel.trustHeadView.setVisibility(View.VISIBLE);
			}

			// bottom line
			startRecoveryAni(moduleIndex);
		}
	}

	// 头部悬浮隐藏
	private void hideFloatHeader() {
		// Reverses showFloatHeader: it hides the floating layout and all four column headers,
		// clears the flag so the next scroll past the threshold shows it again, and reapplies the
		// underline offset.
		if (isFloatHeader) {
			isFloatHeader = false;
			collectModel.floatHeaderLayout.setVisibility(View.GONE);
			collectModel.productHeardView.setVisibility(View.GONE);
			collectModel.fundHeardView.setVisibility(View.GONE);
			collectModel.privateHeadView.setVisibility(View.GONE);
			collectModel.trustHeadView.setVisibility(View.GONE);
			startRecoveryAni(moduleIndex);
		}
	}

	private void startRecoveryAni(int moduleIndex) {
		// 获取屏幕的宽
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		if (moduleIndex == 0) {
			int width = screenWidth / 3;
			Animation animation = new TranslateAnimation(sortColumnIndex * width, sortColumnIndex * width, 0, 0);
			collectModel.product_bottom_line.setAnimation(animation);
			animation.setFillBefore(true);
			animation.setFillAfter(true);
			animation.setDuration(1);
			collectModel.product_bottom_line.setAnimation(animation);
			animation.start();
		} else if (moduleIndex == 1) {
			int width = screenWidth / 4;
			Animation animation = new TranslateAnimation(sortColumnIndex * width, sortColumnIndex * width, 0, 0);
			collectModel.fund_bottom_line.setAnimation(animation);
			animation.setFillBefore(true);
			animation.setFillAfter(true);
			animation.setDuration(1);
			collectModel.fund_bottom_line.setAnimation(animation);
			animation.start();
		} else if (moduleIndex == 2) {
			int width = screenWidth / 4;
			Animation animation = new TranslateAnimation(sortColumnIndex * width, sortColumnIndex * width, 0, 0);
			collectModel.prat_bottom_line.setAnimation(animation);
			animation.setFillBefore(true);
			animation.setFillAfter(true);
			animation.setDuration(1);
			collectModel.prat_bottom_line.setAnimation(animation);
			animation.start();
		} else if (moduleIndex == 3) {
			int width = screenWidth / 3;
			Animation animation = new TranslateAnimation(sortColumnIndex * width, sortColumnIndex * width, 0, 0);
			collectModel.trust_bottom_line.setAnimation(animation);
			animation.setFillBefore(true);
			animation.setFillAfter(true);
			animation.setDuration(1);
			collectModel.trust_bottom_line.setAnimation(animation);
			animation.start();
		}
	}

	/**
	 * Switches the title bar and adapter between browsing (false) and selecting (true). Browsing
	 * restores the library title, the more button and the "推荐产品" label, and turns off the
	 * adapter's check boxes and remove flag. Selecting shows the removal title, hides the more
	 * button, resets the count label to zero and turns the adapter's recommend flag off.
	 * notifyDataSetChanged redraws the rows so the check boxes appear or vanish at once.
	 */
	public void UpdateHeadState(boolean isSelect) {
		if (isSelect == false) {

			collectModel.titleTextView.setText("我的产品库");
			// 显示右上角的更多按钮
			collectModel.moreBtn.setVisibility(View.VISIBLE);
			collectModel.ivLeft.setImageResource(R.drawable.back);
			collectModel.btnComfirm.setText("推荐产品");

			listCtr.adapter.isShow = false;
			listCtr.adapter.isRemoveState = false;
			listCtr.adapter.notifyDataSetChanged();
		} else {
			collectModel.titleTextView.setText("选择移出产品");
			// 隐藏右上角的更多按钮
			collectModel.moreBtn.setVisibility(View.GONE);
			collectModel.ivLeft.setImageResource(R.drawable.back);
			collectModel.btnComfirm.setText("确定(0)");
			listCtr.adapter.isShow = true;
			listCtr.adapter.isRecommend = false;
			listCtr.adapter.notifyDataSetChanged();
		}
	}

	// 点击右上角更多按钮是的弹出菜单
	private void showMoreMenu() {
		// The popup is built once and reused, and the order of its four labels must match the case
		// indices in onItemClick. Each time it is shown, its width is set to the screen width
		// divided by 2.5, e.g. 1080 / 2.5 = 432 pixels.
		if (popupHelper == null) {
			popupHelper = new PopupHelper(getActivity(), new String[] { "添加银行理财", "添加基金", "添加信托私募", "移出产品" }, this);
		}
		// The listener reads the activity through this local when the popup is about to show.
		CollectListFragment fragment = this;
		popupHelper.showPopupAsDropDown(collectModel.moreBtn, new PopupHelper.PopupWillShowListener() {
			@Override
			public void setPopupLookLike(PopupWindow popupWin) {
				if (popupWin != null) {
					double width = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2.5;
					popupWin.setWidth((int) width);
				}
			}
		});
	}

	/**
	 * Indices outside 0 to 3 are ignored. The first three save the matching tab into this
	 * activity's intent, so onResume reopens it on return. They then open MainLeftMenuActivity
	 * with isProductLibAdd set and a page flag naming which kind of product to add. The last index
	 * enters remove mode.
	 */
	@Override
	public void onItemClick(String[] funcArr, int selectedIndex) {
		if (selectedIndex > -1 && selectedIndex < 4) {
			switch (selectedIndex) {
			case 0:
				getActivity().getIntent().putExtra("moduleIndex", 0);
				Intent intent0 = new Intent(getActivity(), MainLeftMenuActivity.class);
				intent0.putExtra("isProductLibAdd", true);// 是否为添加产品到我的产品库
				intent0.putExtra("showPageFlag", "product");
				startActivity(intent0);
				break;
			case 1:
				getActivity().getIntent().putExtra("moduleIndex", 1);
				Intent intent1 = new Intent(getActivity(), MainLeftMenuActivity.class);
				intent1.putExtra("isProductLibAdd", true);// 是否为添加产品到我的产品库
				intent1.putExtra("showPageFlag", "fund");
				startActivity(intent1);
				break;
			case 2:
				getActivity().getIntent().putExtra("moduleIndex", 2);
				Intent intent2 = new Intent(getActivity(), MainLeftMenuActivity.class);
				intent2.putExtra("isProductLibAdd", true);// 是否为添加产品到我的产品库
				intent2.putExtra("showPageFlag", "turst");
				startActivity(intent2);
				break;
			case 3:// 移出产品
				// Remove mode shows the footer spacer and switches the header to selection. It
				// then empties all four selection lists, so the count starts at zero across every
				// tab.
				footerView.setVisibility(View.VISIBLE);
				collectModel.titleTextView.setText("选择移出产品");
				// 隐藏右上角的更多按钮
				collectModel.moreBtn.setVisibility(View.GONE);
				isRemoveState = true;
				listCtr.adapter.isRemoveState = true;
				collectModel.ivLeft.setImageResource(R.drawable.back);
				collectModel.btnComfirm.setText("确定(0)");
				listCtr.adapter.isShow = true;
				listCtr.adapter.notifyDataSetChanged();// 重新绑定当前选择项
				listCtr.selectedProductArray.clear();
				listCtr.selectedFundArray.clear();
				listCtr.selectedPrivateArray.clear();
				listCtr.selectedTrustArray.clear();// 清空之前的选择项，重新开始选择
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Single dispatcher for every click on the page. A tab icon highlights its own image, shows
	 * its column header and reloads through RefViewData. In remove mode it then refreshes the
	 * confirm count with the total selected over all four tabs, e.g. 2 products and 1 trust give
	 * "确定(3)". The more button opens the popup, the confirm button acts on the current mode, and
	 * any header column starts a sort.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_product) {
			productType = 0;
			collectModel.iv_module1.setImageResource(R.drawable.product_selected);
			collectModel.iv_module2.setImageResource(R.drawable.fund_unselected);
			collectModel.iv_module3.setImageResource(R.drawable.privateunselected);
			collectModel.iv_module4.setImageResource(R.drawable.trustunselected);
			collectModel.productHeardView.setVisibility(View.VISIBLE);
			collectModel.fundHeardView.setVisibility(View.GONE);
			collectModel.privateHeadView.setVisibility(View.GONE);
			collectModel.trustHeadView.setVisibility(View.GONE);
			RefViewData(view, 0);
			if (isRemoveState) {
				int px = listCtr.selectedProductArray.size() + listCtr.selectedFundArray.size() + listCtr.selectedPrivateArray.size() + listCtr.selectedTrustArray.size();
				collectModel.btnComfirm.setText("确定(" + px + ")");
			}
			// Written after RefViewData has updated moduleIndex, so the intent holds the newly
			// chosen tab for onResume.
			getActivity().getIntent().putExtra("moduleIndex", moduleIndex);
		} else if (view.getId() == R.id.iv_fund) {
			productType = 1;
			collectModel.iv_module1.setImageResource(R.drawable.product_unselected);
			collectModel.iv_module2.setImageResource(R.drawable.fund_selected);
			collectModel.iv_module3.setImageResource(R.drawable.privateunselected);
			collectModel.iv_module4.setImageResource(R.drawable.trustunselected);
			collectModel.fund_layout_one.setEnabled(true);
			collectModel.productHeardView.setVisibility(View.GONE);
			collectModel.fundHeardView.setVisibility(View.VISIBLE);
			collectModel.privateHeadView.setVisibility(View.GONE);
			collectModel.trustHeadView.setVisibility(View.GONE);
			RefViewData(view, 1);
			if (isRemoveState) {
				int px = listCtr.selectedProductArray.size() + listCtr.selectedFundArray.size() + listCtr.selectedPrivateArray.size() + listCtr.selectedTrustArray.size();
				collectModel.btnComfirm.setText("确定(" + px + ")");
			}
			getActivity().getIntent().putExtra("moduleIndex", moduleIndex);
		} else if (view.getId() == R.id.iv_private) {
			productType = 2;
			collectModel.iv_module1.setImageResource(R.drawable.product_unselected);
			collectModel.iv_module2.setImageResource(R.drawable.fund_unselected);
			collectModel.iv_module3.setImageResource(R.drawable.privateselected);
			collectModel.iv_module4.setImageResource(R.drawable.trustunselected);
			collectModel.prat_layout_one.setEnabled(true);

			collectModel.productHeardView.setVisibility(View.GONE);
			collectModel.fundHeardView.setVisibility(View.GONE);
			collectModel.privateHeadView.setVisibility(View.VISIBLE);
			collectModel.trustHeadView.setVisibility(View.GONE);
			RefViewData(view, 2);
			if (isRemoveState) {
				int px = listCtr.selectedProductArray.size() + listCtr.selectedFundArray.size() + listCtr.selectedPrivateArray.size() + listCtr.selectedTrustArray.size();
				collectModel.btnComfirm.setText("确定(" + px + ")");
			}
			getActivity().getIntent().putExtra("moduleIndex", moduleIndex);

		} else if (view.getId() == R.id.iv_trust) {

			productType = 3;
			collectModel.iv_module1.setImageResource(R.drawable.product_unselected);
			collectModel.iv_module2.setImageResource(R.drawable.fund_unselected);
			collectModel.iv_module3.setImageResource(R.drawable.privateunselected);
			collectModel.iv_module4.setImageResource(R.drawable.trustselected);
			collectModel.productHeardView.setVisibility(View.GONE);
			collectModel.fundHeardView.setVisibility(View.GONE);
			collectModel.privateHeadView.setVisibility(View.GONE);
			collectModel.trustHeadView.setVisibility(View.VISIBLE);
			RefViewData(view, 3);
			if (isRemoveState) {
				int px = listCtr.selectedProductArray.size() + listCtr.selectedFundArray.size() + listCtr.selectedPrivateArray.size() + listCtr.selectedTrustArray.size();
				collectModel.btnComfirm.setText("确定(" + px + ")");
			}
			getActivity().getIntent().putExtra("moduleIndex", moduleIndex);
		} else if (view.getId() == R.id.iv_right1) {
			showMoreMenu();
		} else if (view.getId() == R.id.tv_disSelectView) { // 完成

			// In remove mode, codes are collected per kind from two sources: the items flagged
			// isSelected in the loaded lists and the per-tab selection lists. Products are sent
			// with type "1" and funds with "2". Private and trust items both go into the third
			// list and are sent with type "3". Each of the three calls is made even when its array
			// is empty.
			if (isRemoveState) {
				ArrayList<String> fundcodes = new ArrayList<String>();
				ArrayList<String> productcodes = new ArrayList<String>();
				ArrayList<String> trustcodes = new ArrayList<String>();
				// Only product and fund removals are logged. The private and trust loops below add
				// codes without a log entry.
				for (MProduct pdt : listCtr.pdtArrayList) {
					if (pdt.isSelected) {
						LogManager.getInstance().saveLogToFile("MyProductDelete@" + pdt.code);
						productcodes.add(pdt.code);
					}
				}
				for (MProduct pdt : listCtr.selectedProductArray) {
					LogManager.getInstance().saveLogToFile("MyProductDelete@" + pdt.code);
					productcodes.add(pdt.code);
				}

				for (MFund pdt : listCtr.fundArrayList) {
					if (pdt.isSelected) {
						LogManager.getInstance().saveLogToFile("MyFundDelete@" + pdt.code);
						fundcodes.add(pdt.code);
					}
				}
				for (MFund pdt : listCtr.selectedFundArray) {
					LogManager.getInstance().saveLogToFile("MyFundDelete@" + pdt.code);
					fundcodes.add(pdt.code);
				}

				for (MTrustPEInfo prate : listCtr.prateArrayList) {
					if (prate.isSelected) {
						trustcodes.add(prate.InnerCode);
					}
				}

				for (MTrustPEInfo prate : listCtr.selectedPrivateArray) {
					trustcodes.add(prate.InnerCode);
				}

				for (MTrustPEInfo trust : listCtr.trustArrayList) {
					if (trust.isSelected)
						trustcodes.add(trust.InnerCode);
				}

				for (MTrustPEInfo trust : listCtr.selectedTrustArray) {
					trustcodes.add(trust.InnerCode);
				}
				// 理财产品
				BusinessHelper.getInstance().deleteCustomerFavorites(productcodes.toArray(new String[productcodes.size()]), "1");
				// 基金
				BusinessHelper.getInstance().deleteCustomerFavorites(fundcodes.toArray(new String[fundcodes.size()]), "2");

				// 信托
				BusinessHelper.getInstance().deleteCustomerFavorites(trustcodes.toArray(new String[trustcodes.size()]), "3");

				// Clicking the current tab's icon again reloads it while isRemoveState is still
				// true. The mode is then cleared, and UpdateHeadState(false) resets the title and
				// confirm label.
				if (productType == 0) {
					onClick(collectModel.iv_module1);

				} else if (productType == 1) {
					onClick(collectModel.iv_module2);
				} else if (productType == 2) {
					onClick(collectModel.iv_module3);
				} else if (productType == 3) {
					onClick(collectModel.iv_module4);

				}

				// 重新加载页面
				isRemoveState = false;
				listCtr.setSelectStatus(false);
				UpdateHeadState(false);
			} else if (isRecommend) {
				listCtr.recommendStepAfterSelect();
			} else {
				// Second press of the in-page recommend flow: only the selected bank product and
				// fund codes are passed to the customer picker, together with the fromDetailPage
				// flag. Private and trust selections are not read here.
				if (isCurrentPageRecommend) {// 此时为客户匹配后的结果点击推荐过来的
					isCurrentPageRecommend = false;
					// 恢复标题栏并隐藏复选框
					UpdateHeadState(false);
					// 去选择客户列表页面
					Intent intent = new Intent(getActivity(), SelectCustomerActivity.class);
					ArrayList<String> bankProductIds = new ArrayList<String>();
					ArrayList<String> bankFundIds = new ArrayList<String>();

					for (MFund fund : listCtr.selectedFundArray) {
						bankFundIds.add(fund.code);
					}
					for (MProduct pdt : listCtr.selectedProductArray) {
						bankProductIds.add(pdt.code);
					}
					// 银行理财的id
					intent.putExtra("bankProductIds", bankProductIds);
					// 基金的id
					intent.putExtra("fundIds", bankFundIds);
					// 从产品详情页面跳转过去的标识
					intent.putExtra("fromDetailPage", true);
					startActivity(intent);
				} else {
					// First press: with no cached customers, a toast is shown and no mode changes.
					// Otherwise selection for recommending starts with the product and fund
					// selections emptied and the confirm bar hidden.
					if (CustomerCache.getInstance().GetCustomerList().size() == 0) {// 没有客户数据，提醒去添加
						Toast.makeText(getActivity(), "您还没有客户呢！快去添加吧！", 2).show();
					} else {
						// 修改标题并显示复选框
						collectModel.titleTextView.setText("选择推荐产品");
						// 隐藏右上角的更多按钮
						collectModel.moreBtn.setVisibility(View.GONE);
						collectModel.ivLeft.setImageResource(R.drawable.back);
						listCtr.adapter.isRecommend = true;
						isCurrentPageRecommend = true;
						listCtr.adapter.isShow = true;
						listCtr.adapter.notifyDataSetChanged();// 重新绑定当前选择项
						listCtr.selectedProductArray.clear();
						listCtr.selectedFundArray.clear();
						hideComfirmView();
					}
				}
			}
		} else if (view.getId() == R.id.rl_col1 || view.getId() == R.id.rl_col2 || view.getId() == R.id.rl_col3 || view.getId() == R.id.rl_col4 || view.getId() == R.id.rl_col_trust1 || view.getId() == R.id.rl_col_trust2 || view.getId() == R.id.rl_col_trust3) {

			// Every header column id across the four headers leads here, and doSort tells them
			// apart by view identity.
			doSort(view);
		}
	}

	/**
	 * A tab icon view stores i as the active tab and resets sorting for that tab through
	 * InitializationView. Any other view is sorted directly.
	 */
	private void RefViewData(View view, int i) {
		if (view.getId() == R.id.iv_product || view.getId() == R.id.iv_fund || view.getId() == R.id.iv_private || view.getId() == R.id.iv_trust) {
			if (moduleIndex != i) {
				moduleIndex = i;
			}
			InitializationView();
		} else {
			doSort(view);
		}
	}

	// 排序
	private void doSort(View view) {
		// The view must be one of the header column layouts carrying a Boolean tag. The matching
		// branch picks the column index, shows only that column's arrow and darkens only its
		// label. Clicking the column already sorted flips the direction, stores it back in the tag
		// and redraws the arrow. Clicking another column keeps that column's stored direction and
		// slides the underline over 200 ms from the old column to the new one. Finally the
		// direction becomes "asc" or "desc" and the controller reloads.
		boolean isAsc = (boolean) view.getTag();
		int sortindex = -1;
		ImageView colImageView = null;
		if (view == collectModel.fund_layout_one) {
			sortindex = 0;
			colImageView = collectModel.fund_iv_colImage1;
			collectModel.fund_iv_colImage1.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage2.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setVisibility(View.GONE);
			collectModel.fund_iv_colImage1.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.fund_layout_two) {
			sortindex = 1;
			colImageView = collectModel.fund_iv_colImage2;
			collectModel.fund_iv_colImage2.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage1.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setVisibility(View.GONE);
			collectModel.fund_iv_colImage2.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.fund_tv_two.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.fund_layout_three) {
			sortindex = 2;
			colImageView = collectModel.fund_iv_colImage3;
			collectModel.fund_iv_colImage3.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage1.setVisibility(View.GONE);
			collectModel.fund_iv_colImage2.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.fund_layout_four) {
			sortindex = 3;
			colImageView = collectModel.fund_iv_colImage4;
			collectModel.fund_iv_colImage4.setVisibility(View.VISIBLE);
			collectModel.fund_iv_colImage1.setVisibility(View.GONE);
			collectModel.fund_iv_colImage2.setVisibility(View.GONE);
			collectModel.fund_iv_colImage3.setVisibility(View.GONE);
			collectModel.fund_iv_colImage4.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.fund_tv_four.setTextColor(Color.parseColor("#393939"));
			collectModel.fund_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.fund_tv_three.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.product_layout_one) {
			sortindex = 0;
			colImageView = collectModel.product_iv_colImage1;
			collectModel.product_iv_colImage1.setVisibility(View.VISIBLE);
			collectModel.product_iv_colImage2.setVisibility(View.GONE);
			collectModel.product_iv_colImage3.setVisibility(View.GONE);
			collectModel.product_iv_colImage1.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.product_tv_one.setTextColor(Color.parseColor("#393939"));
			collectModel.product_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.product_tv_three.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.product_layout_two) {
			sortindex = 1;
			colImageView = collectModel.product_iv_colImage2;
			collectModel.product_iv_colImage2.setVisibility(View.VISIBLE);
			collectModel.product_iv_colImage1.setVisibility(View.GONE);
			collectModel.product_iv_colImage3.setVisibility(View.GONE);
			collectModel.product_iv_colImage2.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.product_tv_two.setTextColor(Color.parseColor("#393939"));
			collectModel.product_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.product_tv_three.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.product_layout_three) {
			sortindex = 2;
			colImageView = collectModel.product_iv_colImage3;
			collectModel.product_iv_colImage3.setVisibility(View.VISIBLE);
			collectModel.product_iv_colImage1.setVisibility(View.GONE);
			collectModel.product_iv_colImage2.setVisibility(View.GONE);
			collectModel.product_iv_colImage3.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.product_tv_three.setTextColor(Color.parseColor("#393939"));
			collectModel.product_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.product_tv_one.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.prat_layout_one) {
			sortindex = 0;
			colImageView = collectModel.prat_iv_colImage1;
			collectModel.prat_iv_colImage1.setVisibility(View.VISIBLE);
			collectModel.prat_iv_colImage2.setVisibility(View.GONE);
			collectModel.prat_iv_colImage3.setVisibility(View.GONE);
			collectModel.prat_iv_colImage4.setVisibility(View.GONE);
			collectModel.prat_iv_colImage1.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.prat_tv_one.setTextColor(Color.parseColor("#393939"));
			collectModel.prat_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_three.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_four.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.prat_layout_two) {
			sortindex = 1;
			colImageView = collectModel.prat_iv_colImage2;
			collectModel.prat_iv_colImage2.setVisibility(View.VISIBLE);
			collectModel.prat_iv_colImage1.setVisibility(View.GONE);
			collectModel.prat_iv_colImage3.setVisibility(View.GONE);
			collectModel.prat_iv_colImage4.setVisibility(View.GONE);
			collectModel.prat_iv_colImage2.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.prat_tv_two.setTextColor(Color.parseColor("#393939"));
			collectModel.prat_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_three.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_four.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.prat_layout_three) {
			sortindex = 2;
			colImageView = collectModel.prat_iv_colImage3;
			collectModel.prat_iv_colImage3.setVisibility(View.VISIBLE);
			collectModel.prat_iv_colImage1.setVisibility(View.GONE);
			collectModel.prat_iv_colImage2.setVisibility(View.GONE);
			collectModel.prat_iv_colImage4.setVisibility(View.GONE);
			collectModel.prat_iv_colImage3.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.prat_tv_three.setTextColor(Color.parseColor("#393939"));
			collectModel.prat_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_four.setTextColor(Color.parseColor("#959590"));

		} else if (view == collectModel.prat_layout_four) {
			sortindex = 3;
			colImageView = collectModel.prat_iv_colImage4;
			collectModel.prat_iv_colImage4.setVisibility(View.VISIBLE);
			collectModel.prat_iv_colImage1.setVisibility(View.GONE);
			collectModel.prat_iv_colImage2.setVisibility(View.GONE);
			collectModel.prat_iv_colImage3.setVisibility(View.GONE);
			collectModel.prat_iv_colImage4.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.prat_tv_four.setTextColor(Color.parseColor("#393939"));
			collectModel.prat_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.prat_tv_three.setTextColor(Color.parseColor("#959590"));

		} else if (view == collectModel.trust_layout_one) {
			sortindex = 0;
			colImageView = collectModel.trust_iv_colImage1;
			collectModel.trust_iv_colImage1.setVisibility(View.VISIBLE);
			collectModel.trust_iv_colImage2.setVisibility(View.GONE);
			collectModel.trust_iv_colImage3.setVisibility(View.GONE);
			collectModel.trust_iv_colImage1.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.trust_tv_one.setTextColor(Color.parseColor("#393939"));
			collectModel.trust_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.trust_tv_three.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.trust_layout_two) {
			sortindex = 1;
			colImageView = collectModel.trust_iv_colImage2;
			collectModel.trust_iv_colImage2.setVisibility(View.VISIBLE);
			collectModel.trust_iv_colImage1.setVisibility(View.GONE);
			collectModel.trust_iv_colImage3.setVisibility(View.GONE);
			collectModel.trust_iv_colImage2.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.trust_tv_two.setTextColor(Color.parseColor("#393939"));
			collectModel.trust_tv_one.setTextColor(Color.parseColor("#959590"));
			collectModel.trust_tv_three.setTextColor(Color.parseColor("#959590"));
		} else if (view == collectModel.trust_layout_three) {
			sortindex = 2;
			colImageView = collectModel.trust_iv_colImage3;
			collectModel.trust_iv_colImage3.setVisibility(View.VISIBLE);
			collectModel.trust_iv_colImage1.setVisibility(View.GONE);
			collectModel.trust_iv_colImage2.setVisibility(View.GONE);
			collectModel.trust_iv_colImage3.setImageResource(isAsc ? R.drawable.up : R.drawable.down);
			collectModel.trust_tv_three.setTextColor(Color.parseColor("#393939"));
			collectModel.trust_tv_two.setTextColor(Color.parseColor("#959590"));
			collectModel.trust_tv_one.setTextColor(Color.parseColor("#959590"));
		}
		// Example: after a tab switch, sortColumnIndex is -1 and every tag is false, so the
		// default column takes the else branch and loads "desc". Clicking that column again finds
		// the same index, flips the tag to true and loads "asc". A third click flips it back to
		// "desc".
		if (sortColumnIndex == sortindex) {
			// 相同情况下，反向排序
			if (isAsc) {
				isAsc = false;
			} else {
				isAsc = true;
			}
			view.setTag(isAsc);
			// Replaces the arrow set in the branch above, which still showed the direction from
			// before the flip.
			colImageView.setImageResource(!isAsc ? R.drawable.down : R.drawable.up);
		} else {
			if (moduleIndex == 0) {
				// 获取屏幕的宽
				int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3;

				// For tab 0 on a 1080 pixel screen, moving from column 0 to 2 slides from 0 to 720
				// pixels. From the initial -1 to 0 it slides from -360 to 0.
				Animation animation = new TranslateAnimation(sortColumnIndex * width, sortindex * width, 0, 0);
				collectModel.product_bottom_line.setAnimation(animation);
				animation.setFillAfter(true);
				animation.setDuration(200);
				animation.start();
			} else if (moduleIndex == 1) {
				// 获取屏幕的宽
				int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 4;
				Animation animation = new TranslateAnimation(sortColumnIndex * width, sortindex * width, 0, 0);
				collectModel.fund_bottom_line.setAnimation(animation);
				animation.setFillAfter(true);
				animation.setDuration(200);
				animation.start();
			} else if (moduleIndex == 2) {
				// 获取屏幕的宽
				int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 4;
				Animation animation = new TranslateAnimation(sortColumnIndex * width, sortindex * width, 0, 0);
				collectModel.prat_bottom_line.setAnimation(animation);
				animation.setFillAfter(true);
				animation.setDuration(200);
				animation.start();
			} else if (moduleIndex == 3) {
				// 获取屏幕的宽
				int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3;
				Animation animation = new TranslateAnimation(sortColumnIndex * width, sortindex * width, 0, 0);
				collectModel.trust_bottom_line.setAnimation(animation);
				animation.setFillAfter(true);
				animation.setDuration(200);
				animation.start();
			}
			// Updated only after the animation has read the old index as its start point.
			sortColumnIndex = sortindex;
		}
		if (isAsc) {
			descString = "asc";
		} else {
			descString = "desc";
		}
		// sortColumnIndex now equals sortindex in both branches.
		listCtr.CallInterface(moduleIndex, sortColumnIndex, descString);
	}

	/**
	 * Sets every column's direction tag to false and sortColumnIndex to -1, so doSort treats the
	 * default column as newly chosen. It then sorts the tab by its default: the first column for
	 * tabs 0 and 3, the second for tabs 1 and 2. doSort unboxes the tag, so this must run before
	 * any column click; the tab switch made in onResume does that.
	 */
	private void InitializationView() {
		collectModel.product_layout_one.setTag(false);
		collectModel.product_layout_two.setTag(false);
		collectModel.product_layout_three.setTag(false);
		collectModel.fund_layout_one.setTag(false);
		collectModel.fund_layout_two.setTag(false);
		collectModel.fund_layout_three.setTag(false);
		collectModel.fund_layout_four.setTag(false);
		collectModel.prat_layout_one.setTag(false);
		collectModel.prat_layout_two.setTag(false);
		collectModel.prat_layout_three.setTag(false);
		collectModel.prat_layout_four.setTag(false);
		collectModel.trust_layout_one.setTag(false);
		collectModel.trust_layout_two.setTag(false);
		collectModel.trust_layout_three.setTag(false);
		sortColumnIndex = -1;
		if (moduleIndex == 0) {
			doSort(collectModel.product_layout_one);
		} else if (moduleIndex == 1) {
			doSort(collectModel.fund_layout_two);
		} else if (moduleIndex == 2) {
			doSort(collectModel.prat_layout_two);
		} else if (moduleIndex == 3) {
			doSort(collectModel.trust_layout_one);
		}
	}

	// UI控件类
	public class collectListModel {

		/**
		 * Non-static inner class holding the page's widgets. Each of the four column headers has
		 * its own fields because they reuse the same child ids.
		 */
		public ListView collectProductView;
		// fund header view
		public View fundHeardView, privateHeadView, trustHeadView, productHeardView;
		public TextView fund_tv_one, fund_tv_two, fund_tv_three, fund_tv_four;
		public ImageView fund_iv_colImage1, fund_iv_colImage2, fund_iv_colImage3, fund_iv_colImage4;
		public View fund_layout_one, fund_layout_two, fund_layout_three, fund_layout_four;
		// Private Header View
		public TextView prat_tv_one, prat_tv_two, prat_tv_three, prat_tv_four;
		public ImageView prat_iv_colImage1, prat_iv_colImage2, prat_iv_colImage3, prat_iv_colImage4;
		public View prat_layout_one, prat_layout_two, prat_layout_three, prat_layout_four;

		// Trust Header View
		public TextView trust_tv_one, trust_tv_two, trust_tv_three;
		public ImageView trust_iv_colImage1, trust_iv_colImage2, trust_iv_colImage3;
		public View trust_layout_one, trust_layout_two, trust_layout_three, trust_layout_four;

		// product header vew
		public TextView product_tv_one, product_tv_two, product_tv_three;
		public ImageView product_iv_colImage1, product_iv_colImage2, product_iv_colImage3;
		public View product_layout_one, product_layout_two, product_layout_three;

		public View fund_bottom_line, product_bottom_line, prat_bottom_line, trust_bottom_line;
		public ImageView nondataiImageView;

		public TextView titleTextView, btnComfirm;
		public ImageButton ivLeft, searchBtn, moreBtn;
		public LinearLayout bottomBtn;
		public ImageView iv_module1, iv_module2, iv_module3, iv_module4;

		public LinearLayout normalHeaderLayout; // 表头(默认)
		public LinearLayout floatHeaderLayout; // 悬浮表头(下拉时显示)
	}

	/**
	 * Leaves the current mode in priority order: recommend mode, then remove mode, then the
	 * in-page recommend selection. Only with none of them active does it move to module 0 through
	 * GlobalUIHelper. Leaving recommend mode also calls ActivityStack.instance.clearTask and
	 * empties the adapter's product and fund selections.
	 */
	@Override
	public void onBackPressed() {
		if (isRecommend) {// 代表正在进行推荐过程,点击返回键关闭推荐状态
			isRecommend = false;
			ActivityStack.instance.clearTask();
			listCtr.adapter.selectedFundArray.clear();
			listCtr.adapter.selectedProductArray.clear();
			UpdateHeadState(false);
		} else if (isRemoveState) {
			isRemoveState = false;
			UpdateHeadState(false);

		} else if (isCurrentPageRecommend) {
			isCurrentPageRecommend = false;
			UpdateHeadState(false);

			// After leaving the in-page recommend selection, the confirm bar is shown again only
			// if the current tab's loaded list has at least one item.
			if (moduleIndex == 0) {
				if (listCtr.pdtArrayList.size() < 1)
					hideComfirmView();
				else
					showComfirmView();
			} else if (moduleIndex == 1) {
				if (listCtr.fundArrayList.size() < 1) {
					hideComfirmView();
				} else {
					showComfirmView();
				}
			} else if (moduleIndex == 2) {
				if (listCtr.prateArrayList.size() < 1) {
					hideComfirmView();
				} else {
					showComfirmView();
				}
			} else if (moduleIndex == 3) {
				if (listCtr.trustArrayList.size() < 1) {
					hideComfirmView();
				} else {
					showComfirmView();
				}
			}
		} else {
			GlobalUIHelper.gotoModule(getActivity(), 0);

		}
	}

	// 显示底部“确定按钮”
	public void showComfirmView() {
		// Slides the bar up from 50 dip below its place over 100 ms. The visibility check keeps
		// repeated calls from restarting the animation.
		if (collectModel.bottomBtn.getVisibility() != View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, DisplayUtil.dip2px(getActivity(), 50), Animation.ABSOLUTE, 0);
			animation.setFillAfter(true);
			animation.setDuration(100);
			collectModel.bottomBtn.setAnimation(animation);
			collectModel.bottomBtn.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏底部“确定按钮”
	public void hideComfirmView() {
		// Slides the bar down by 50 dip over 100 ms and sets it INVISIBLE, which, unlike GONE,
		// keeps its space in the layout.
		if (collectModel.bottomBtn.getVisibility() == View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, DisplayUtil.dip2px(getActivity(), 50));
			animation.setFillAfter(true);
			animation.setDuration(100);
			collectModel.bottomBtn.setAnimation(animation);
			collectModel.bottomBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adds nothing to the base class, so rootView and collectModel stay held by the fragment after
	 * it detaches.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

}
