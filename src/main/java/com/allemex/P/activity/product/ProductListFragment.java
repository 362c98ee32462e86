/*
 * Shows the bank product list inside MainLeftMenuActivity. On the first onCreateView it inflates
 * the layout, binds its widgets into a ProductUIModel and creates a ProductListController. That
 * controller owns the two adapters, the sort column and the selected products. The public flags
 * isRecommend and isProductLibAdd are read when the view is built and set the mode: the title,
 * whether selection (isShow) starts on, and what confirm and back do. A scroll listener moves the
 * sort header between the list header and a floating container, and mHandler chains the
 * title/search bar swap animations with the keyboard.
 */
package com.allemex.P.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.allemex.P.Controller.ProductListController;
import com.allemex.P.IOnBackPressed;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MProduct;
import com.allemex.P.R;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.KeyboardHelper;
import com.allemex.P.utils.UpdateManager;

import java.util.ArrayList;

/**
 * Host activity is cast to MainLeftMenuActivity in onAttach and in the right-menu click, so the
 * fragment only works inside that activity.
 */
public class ProductListFragment extends Fragment implements IOnBackPressed {
    private View rootView = null;
    private LayoutInflater layoutInf;
    public ProductUIModel model;

    private ProductListController listController;
    /**
     * Selection mode flag: forced true in onCreateView when either entry flag is set, copied into
     * both adapters, passed to the right menu, and cleared by recommendStepAfterSelect.
     */
    private boolean isShow = false; //是否右侧菜单展开
    public boolean isRecommend = false; //是否是推荐进入的过来
    public boolean isProductLibAdd = false; //是否是产品库添加过来的
    public ProgressDialog progress;

    public boolean IsShow() {
        return isShow;
    }

    private Animation animation1;
    private Animation animation2;
    private Animation animation3;
    private Animation animation4;

    /**
     * Negative pixel threshold for the list header's top edge; past it the sort header floats.
     * With density 2 it is 48 * 2 * -1 = -96 px.
     */
    private int headerViewTop = 0;
    /**
     * Placeholder that takes the sort header's slot in headerView while the real header sits in
     * the floating container, so the list content does not jump; built once, 42dp tall.
     */
    private View fakeView;
    /**
     * On the first call ProgressDialog.show both creates and displays the dialog; later calls
     * reuse that instance. The back key can cancel it but a touch outside cannot.
     */
    public void showProgress() {
        if (progress == null) {
            progress = ProgressDialog.show(
                    getActivity(), null, "正在加载...");
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);

        }

        progress.show();
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so LoadUiView and the controller run only once
        // per fragment instance. A reused view may still have its old parent, and adding it to a new
        // container would throw, so it is detached first when it has one.
        if (rootView == null) {
            layoutInf = inflater;

            rootView = inflater.inflate(R.layout.list_products, null);

            LoadUiView(rootView);

            listController = new ProductListController(this);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // The entry flags can only switch selection on here; a true isShow left from an earlier
        // pass is never reset to false.
        if (isRecommend || isProductLibAdd) {
            isShow = true;  //是否右侧菜单展开
        }
        updateTopbar();


        // The adapters read these flags while binding rows, so the notify calls below are needed
        // to redraw rows already shown in the old mode.
        listController.adapter.isShow = IsShow();
        listController.adapter.isRecommend = isRecommend;
        listController.searchAdapter.isShow = IsShow();
        listController.searchAdapter.isRecommend = isRecommend;


        listController.adapter.notifyDataSetChanged();
        listController.searchAdapter.notifyDataSetChanged();

        // The listener is set again on each view creation. Recommend mode skips AddToSelectedCell
        // and goes straight to the confirm screen.
        model.btnComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecommend) { //推荐模式 直接下一步操作，不检测差异值了
                    recommendStepAfterSelect();
                } else {
                    listController.AddToSelectedCell();
                }
            }

        });

        LogManager.getInstance().saveLogToFile("ProductList");

        // Reset after updateTopbar; every branch there yields the same -48dp value.
        headerViewTop = DisplayUtil.dip2px(getActivity(), 48) * -1;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View footerView = null;

    @SuppressLint("ResourceAsColor")
    private void LoadUiView(View fragmentView) {
        // Runs once per fragment instance and needs layoutInf, which onCreateView assigns just
        // before the call, to inflate the header.
        model = new ProductUIModel();

        model.btnComfirm = (TextView) fragmentView.findViewById(R.id.tv_disSelectView);
        model.topbarTitle = (TextView) fragmentView.findViewById(R.id.tv_title);
        model.topbarLeftBtn = (ImageView) fragmentView.findViewById(R.id.iv_left);

        // Inflated without a parent and added as the list's header view at 182, so module tabs,
        // city/bank pickers and sort columns all scroll with the list.
        model.headerView = (LinearLayout) layoutInf.inflate(R.layout.list_product_header_view, null);
        model.listHeader = model.headerView.findViewById(R.id.list_header);
        model.moduleView = model.headerView.findViewById(R.id.module_view);
        model.tv_module1 = (TextView) model.headerView.findViewById(R.id.tv_module1);
        model.tv_module2 = (TextView) model.headerView.findViewById(R.id.tv_module2);
        model.tv_module3 = (TextView) model.headerView.findViewById(R.id.tv_module3);

        model.layout_col_one = model.headerView.findViewById(R.id.rl_col1);
        model.layout_col_two = model.headerView.findViewById(R.id.rl_col2);
        model.layout_col_three = model.headerView.findViewById(R.id.rl_col3);

        model.tv_col_one = (TextView) model.headerView.findViewById(R.id.tv_col1);
        model.tv_col_two = (TextView) model.headerView.findViewById(R.id.tv_col2);
        model.tv_col_three = (TextView) model.headerView.findViewById(R.id.tv_col3);

        model.cityTextView = (TextView)model.headerView.findViewById(R.id.tv_city);
        model.bankTextView = (TextView)model.headerView.findViewById(R.id.tv_bank);
        model.citySelView = model.headerView.findViewById(R.id.rl_city_sel);
        model.bankSelView = model.headerView.findViewById(R.id.rl_bank_sel);

        model.iv_colImage1 = (ImageView)model.headerView.findViewById(R.id.iv_col1);
        model.iv_colImage2 = (ImageView)model.headerView.findViewById(R.id.iv_col2);
        model.iv_colImage3 = (ImageView)model.headerView.findViewById(R.id.iv_col3);

        //滑动线
        model.sort_bottom_line = model.headerView.findViewById(R.id.view_bottom_line);

        model.listView = (ListView) fragmentView.findViewById(R.id.lv_products);
        model.listView.addHeaderView(model.headerView);
        model.floatHeaderView = (LinearLayout) fragmentView.findViewById(R.id.ll_float_header);

        model.titleView = fragmentView.findViewById(R.id.titlebar1);
        model.searchView = fragmentView.findViewById(R.id.include_search);
        model.searchBtn = (ImageButton) fragmentView.findViewById(R.id.iv_right2);
        model.searchBtn.setVisibility(View.VISIBLE);
        model.cancelBtn = (Button) fragmentView.findViewById(R.id.btn_cancel);
        model.searchEditText = (EditText) fragmentView.findViewById(R.id.et_search_word);
        model.searchLayout = (FrameLayout) fragmentView.findViewById(R.id.fl_search);
        model.searchListView = (ListView) fragmentView.findViewById(R.id.lv_search_result);
        model.shadowView = fragmentView.findViewById(R.id.view_shadow);
        model.noResultLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_nosearch);
        model.noResultLayout.setVisibility(View.GONE);

        model.bottomBtn = (LinearLayout) fragmentView.findViewById(R.id.rl_bottom);


        // Width in pixels; it drives both the search box width and the one-third column maths
        // below.
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        model.searchEditView = fragmentView.findViewById(R.id.rl_input);
        // Search box takes the screen minus 60dp, for example 1080 - 60 * 3 = 900 px at density 3.
        model.searchEditView.getLayoutParams().width = screenWidth - DisplayUtil.dip2px(getActivity(), 60);
        model.title_left = fragmentView.findViewById(R.id.title_left);
        model.title_right = fragmentView.findViewById(R.id.title_right);
        model.nondataImageView = (ImageView)fragmentView.findViewById(R.id.iv_nondata);



        //滚动条位置
        int marginLeft = (screenWidth/3 -  DisplayUtil.dip2px(getActivity(),75))/2;
        // marginLeft centres a 75dp span inside the first of three equal columns: at 1080 px and
        // density 3, (360 - 225) / 2 = 67 px.
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)model.sort_bottom_line.getLayoutParams();
        lParams.leftMargin = marginLeft;

        // Scroll handling and the shared animations are set up before any click can start them.
        setListViewEvent();

        initAni();

        fragmentView.findViewById(R.id.iv_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is null once the fragment is detached, hence the check before
                // opening the right menu.
                MainLeftMenuActivity menuActivity = (MainLeftMenuActivity) getActivity();
                if (menuActivity != null) {
                    menuActivity.showRightMenu("product_right_menu", IsShow());
                }
            }
        });
        fragmentView.findViewById(R.id.iv_right1).setVisibility(View.VISIBLE);

        model.topbarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A transparent 50dp spacer, the same height the bottom confirm bar slides, added only in
        // product-library mode. Passing false makes it unselectable.
        if (footerView == null) {
            footerView = new View(getActivity());
            AbsListView.LayoutParams lp =  new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getActivity(), 50));
            footerView.setLayoutParams(lp);
            footerView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (isProductLibAdd){
            model.listView.addFooterView(footerView, null, false);
        }
    }


    /**
     * Guards the reparenting below. onScroll fires repeatedly, and adding a view that already has
     * a parent throws.
     */
    private boolean isFloatHeader = false;
    private void setListViewEvent() {
        model.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header view. Once its top passes headerViewTop (say -100 px
                // against -96) the sort header floats; scrolling back restores it. Any later first
                // row means the header is fully gone.
                if (firstVisibleItem == 0) {
                    View childView = absListView.getChildAt(0);

                    if (childView != null) {
                        if (childView.getTop() < headerViewTop) {
                            showFloatHeader();
                        } else {
                            hideFloatHeader();
                        }
                    }
                } else if (firstVisibleItem > 0) { //headerView 已经消失，一定要显示头部
                    showFloatHeader();
                }
            }
        });
    }

    /**
     * Order matters: listHeader must leave headerView before it can be added to floatHeaderView,
     * and fakeView fills its slot first.
     */
    private void showFloatHeader() {
        if (!isFloatHeader) {
            isFloatHeader = true;

            model.floatHeaderView.setVisibility(View.VISIBLE);

            if (fakeView == null) {
                fakeView = new View(getActivity());
                LinearLayout.LayoutParams fakeViewLP = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(getActivity(), 42));
                fakeView.setLayoutParams(fakeViewLP);
            }
            model.headerView.removeView(model.listHeader);
            model.headerView.addView(fakeView);
            model.floatHeaderView.addView(model.listHeader);

            // Re-applies the underline offset for the current sort column after the header changes
            // parent.
            startRecoveryAni();
        }
    }

    /**
     * removeAllViews detaches listHeader from the floating container so it can be put back under
     * the list header in place of fakeView.
     */
    private void hideFloatHeader() {
        if (isFloatHeader) {
            isFloatHeader = false;

            model.floatHeaderView.setVisibility(View.GONE);
            model.floatHeaderView.removeAllViews();
            model.headerView.removeView(fakeView);
            model.headerView.addView(model.listHeader);

            startRecoveryAni();
        }
    }

    /**
     * A 1ms translation from and to the same X, filled before and after, pins the underline at
     * sortColumnIndex times one third of the screen. For example, column 2 at 1080 px is 720 px,
     * added to the left margin set in LoadUiView.
     */
    private void startRecoveryAni() {
        int tempSelectItem = listController.sortColumnIndex;
        int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        //分三栏
        int startPoint = screenW/3;
        Animation animation=new TranslateAnimation(tempSelectItem* startPoint,tempSelectItem * startPoint,0,0);
        model.sort_bottom_line.setAnimation(animation);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animation.setDuration(1);
        model.sort_bottom_line.setAnimation(animation);

        animation.start();
    }

    /**
     * Shared animations: 1 and 2 push views out over 150ms, 3 and 4 push them in over 200ms.
     * fillAfter holds the end state until the next clearAnimation.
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

    //显示搜索框动画
    public void showSearchViewAni() {
        // The listener is replaced on every call because hideSearchViewAni reuses animation2. When
        // the title halves finish sliding out, the bars are swapped and message 0 slides the
        // search box in.
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                model.searchEditView.setVisibility(View.GONE);
                model.cancelBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                model.titleView.setVisibility(View.GONE);
                model.searchView.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(0);
            }
        });
        model.title_left.clearAnimation();
        model.title_right.clearAnimation();
        model.title_left.startAnimation(animation1);
        model.title_right.startAnimation(animation2);
    }

    /**
     * Reverse of the show sequence: the search box and cancel slide out, the title bar returns
     * through message 1, and message 3 then closes the keyboard.
     */
    public void hideSearchViewAni() {
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                model.title_left.setVisibility(View.GONE);
                model.title_right.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                model.searchView.setVisibility(View.GONE);
                model.titleView.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(1);
            }
        });
        model.searchEditView.clearAnimation();
        model.cancelBtn.clearAnimation();
        model.searchEditView.startAnimation(animation1);
        model.cancelBtn.startAnimation(animation2);
    }


    /**
     * Message codes: 0 slides the search box in, 1 slides the title back in, 2 focuses the field
     * and opens the keyboard, and 3 closes it. It is bound to the looper of the thread that builds
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Posting defers the new animations to the next loop pass, after the finished
                // animation's callback returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        model.searchEditText.clearAnimation();
                        model.cancelBtn.clearAnimation();
                        model.searchEditView.startAnimation(animation3);
                        model.cancelBtn.startAnimation(animation4);

                        model.searchEditView.setVisibility(View.VISIBLE);
                        model.cancelBtn.setVisibility(View.VISIBLE);
                        // The 300ms delay outlasts the 200ms slide-in, so the keyboard opens after
                        // the box has settled.
                        mHandler.sendEmptyMessageDelayed(2, 300);
                    }
                });
            } else if (msg.what == 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        model.title_left.clearAnimation();
                        model.title_right.clearAnimation();
                        model.title_left.startAnimation(animation3);
                        model.title_right.startAnimation(animation4);

                        model.title_left.setVisibility(View.VISIBLE);
                        model.title_right.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(3, 300);
                    }
                });
            } else if (msg.what == 2) {
                model.searchEditText.requestFocus();
                KeyboardHelper.openKeyboard(getActivity());
            } else if (msg.what == 3){
                KeyboardHelper.closeKeyboard(model.searchEditText);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results reach the controller; cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            listController.onActivityReturn(requestCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException for any host other than MainLeftMenuActivity; style 1 marks
        // this section in the host's menu.
        super.onAttach(activity);
        ((MainLeftMenuActivity) activity).setSelectStyle(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-applies the title and sort state; the controller is null until the first
        // onCreateView.
        updateTopbar();
        if (listController != null) {
            listController.reloadSort();
        }
        //需要时刷新银行和城市

        if (isNeedRefreshBank) {
            // The flag from refreshData is used up once, so bank and city lists reload on a single
            // resume only.
            isNeedRefreshBank = false;
            if (listController != null) {
                listController.RefreshBankAndCity();
                listController.adapter.notifyDataSetChanged();
                listController.searchAdapter.notifyDataSetChanged();
            }
        }

        Resources resource = getResources();
        Configuration config = resource.getConfiguration();
        // Pins the font scale to 1 on the shared app Resources, so the system font size setting is
        // ignored from here on.
        config.fontScale = 1f;//设置字体倍数为1;
        resource.updateConfiguration(config, resource.getDisplayMetrics());

        // Runs the update check on resume only while UpdateManager's isUpdate flag is set.
        if (UpdateManager.getInstance().isUpdate) {
            UpdateManager.getInstance().Initdata(getActivity());
            UpdateManager.getInstance().checkUpdate();
        }
    }

    private boolean isNeedRefreshBank = false;
    /**
     * Only marks a refresh for the next onResume; calls made before the controller exists are
     * dropped.
     */
    public void refreshData() {
        if (listController != null) {
            isNeedRefreshBank = true;
        }
    }

    /**
     * Ends recommend mode before leaving: clears the activity stack, turns selection off in both
     * adapters, then opens the confirm screen.
     */
    public void recommendStepAfterSelect() {
        ActivityStack.instance.clearTask();

        isRecommend = false;
        isShow = false;

        listController.adapter.isShow = false;
        listController.searchAdapter.isShow = false;

        Activity activity = getActivity();


        Intent previousIntent = activity.getIntent();

        Intent intent = new Intent(activity,
                RecommendComfirmActivity.class);
        // customerIds is passed through from the intent that launched the host activity.
        intent.putExtra("customerIds", previousIntent.getStringArrayListExtra("customerIds"));

        // Codes of the selected products; an empty list is sent when nothing was selected or the
        // list is null.
        ArrayList<String> pros = new ArrayList<>();
        if (listController.selectedArrayList != null) {
            for (MProduct product : listController.selectedArrayList) {
                pros.add(product.code);
            }
        }
        intent.putExtra("bankProductIds", pros);

        startActivity(intent);
    }

    /**
     * All three branches set the same back icon and threshold and differ only in title and module
     * row. The default branch never shows the module row again after a mode hid it.
     */
    public void updateTopbar() {
        if (isRecommend) {
            model.topbarLeftBtn.setImageResource(R.drawable.back);
            model.topbarTitle.setText("推荐银行理财");
            model.moduleView.setVisibility(View.GONE);
            headerViewTop = DisplayUtil.dip2px(getActivity(), 48) * -1;
        } else if(isProductLibAdd) {
            model.topbarLeftBtn.setImageResource(R.drawable.back);
            model.topbarTitle.setText("添加银行理财");
            model.moduleView.setVisibility(View.GONE);
            headerViewTop = DisplayUtil.dip2px(getActivity(), 48) * -1;
        }else {
            model.topbarLeftBtn.setImageResource(R.drawable.back);
            model.topbarTitle.setText("银行理财产品汇");
            headerViewTop = DisplayUtil.dip2px(getActivity(), 48) * -1;
        }
    }

    /**
     * Slides the bar up 50dp over 100ms; the visibility check keeps repeated calls from restarting
     * the slide.
     */
    public void showComfirmView() {
        if (model.bottomBtn.getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(0f,0f,DisplayUtil.dip2px(this.getActivity(), 50), 0f);
            animation.setFillAfter(true);
            animation.setDuration(100);
            model.bottomBtn.setAnimation(animation);
            model.bottomBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space after it slides down.
     */
    public void hideComfirmView() {
        if (model.bottomBtn.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(0f,0f, 0f,DisplayUtil.dip2px(this.getActivity(), 50));
            animation.setFillAfter(true);
            animation.setDuration(100);
            model.bottomBtn.setAnimation(animation);
            model.bottomBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Both entry modes clear the activity stack; normal mode switches to module 0 instead.
        if (isRecommend) {
            ActivityStack.instance.clearTask();
        } else if (isProductLibAdd) {
            ActivityStack.instance.clearTask();
        } else {
            GlobalUIHelper.gotoModule(getActivity(), 0);
        }
    }

    /**
     * Widget references filled once by LoadUiView and used by the fragment and the controller
     * through the public model field.
     */
    public class ProductUIModel {

        public View searchEditView;
        public ImageView topbarLeftBtn;
        public TextView topbarTitle;
        public TextView btnComfirm;
        public LinearLayout bottomBtn; //确认按钮
        public ListView listView;
        public ListView searchListView;
        public LinearLayout headerView;
        public LinearLayout noResultLayout;
        public View listHeader;
        public LinearLayout floatHeaderView;

        public View moduleView;  //模块
        public TextView tv_module1;
        public TextView tv_module2;
        public TextView tv_module3;

        public ImageView iv_colImage1;
        public ImageView iv_colImage2;
        public ImageView iv_colImage3;

        public View layout_col_one;
        public View layout_col_two;
        public View layout_col_three;

        public TextView tv_col_one;
        public TextView tv_col_two;
        public TextView tv_col_three;

        public View sort_bottom_line; //滑动线

        public EditText searchEditText;
        public TextView cityTextView;
        public TextView bankTextView;
        public ImageButton searchBtn;

        public View titleView;
        public View searchView;
        public Button cancelBtn;
        public FrameLayout searchLayout;
        public View shadowView;
        public ImageView nondataImageView;

        public View title_left;
        public View title_right;
        public View citySelView; //城市选择按钮
        public View bankSelView; //银行选择按钮
    }


}
