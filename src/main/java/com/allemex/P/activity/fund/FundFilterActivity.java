/*
 * Shows a list of funds matching a filter condition passed in the launching Intent, sorted by one
 * of four header columns. The activity reads its mode flags, builds the FilterModel view holder,
 * gives a FundFilterController the condition, and runs an initial sort. Each header click updates
 * arrows, header colours and a sliding underline, then asks the controller for data with the
 * column index and "asc" or "desc". The mode flags decide whether the activity is tracked as a
 * task or a global entry in ActivityStack. They also decide whether the confirm button forwards
 * the selected fund codes to RecommendComfirmActivity or calls the controller's AddToSelectedCell.
 */
package com.allemex.P.activity.fund;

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
import com.allemex.P.Controller.FundFilterController;
import com.allemex.P.Model.MFund;
import com.allemex.P.R;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.utils.DisplayUtil;

import java.util.ArrayList;

public class FundFilterActivity extends BaseActivity implements View.OnClickListener {
    private FundFilterController filterController;
    /**
     * View holder filled by LoadUIView; it must exist before doSort runs, since doSort reads every
     * header view from it.
     */
    public FilterModel model;
    public boolean isShow = false;
    public boolean isRecommend = false;
    public boolean isProductLibAdd = false;
    private String sortcolumn;

    /**
     * -1 means no column is sorted yet, so the first doSort always takes the underline-animation
     * branch.
     */
    public int sortColumnIndex; // 当前第几列
    public String descString; // asc
                              // desc

    public ProgressDialog progress;

    /**
     * The dialog is created once and reused; back can cancel it, but a touch outside it cannot.
     */
    public void showProgress() {
        if (progress == null) {
            progress = ProgressDialog.show(this, null, "正在加载...");
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
        }
        progress.show();
    }

    @Override
    protected void onActivityCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_result_funds);

        // Flags are read before LoadUIView because isShow sets the bottom bar's visibility and
        // isProductLibAdd decides whether the list footer is added.
        Intent intent = getIntent();
        if (intent != null) {
            isShow = intent.getBooleanExtra("isShow", false);
            isRecommend = intent.getBooleanExtra("isRecommend", false);
            isProductLibAdd = intent.getBooleanExtra("isProductLibAdd", false);
        }

        LoadUIView();

        filterController = new FundFilterController(this, isShow);
        // These defaults must be set before the first doSort, which compares against
        // sortColumnIndex and overwrites descString.
        sortColumnIndex = -1;
        descString = "desc";
        if (intent != null) {
            MFilterCondition fcondition = (MFilterCondition) intent
                    .getSerializableExtra("condition");
            filterController.setFilterCondition(fcondition);
        }
        // Initial sort on the second column, 近1月: its tag is false and -1 differs from 1, so the
        // underline slides in, descString becomes "desc" and the controller is called with (1,
        // "desc").
        doSort(model.rl_col_view2);

        // Recommend and product-library flows are registered as task entries; any other launch is
        // registered as a global entry.
        if (isRecommend || isProductLibAdd) {
            ActivityStack.instance.addTask(this);
        } else {
            ActivityStack.instance.addGlobal(this);
        }
    }

    private void LoadUIView() {
        model = new FilterModel();
        model.filterListView = (ListView) findViewById(R.id.lv_products);
        model.rl_col_view1 = findViewById(R.id.rl_col1);
        model.rl_col_view1.setOnClickListener(this);
        // The first column's header is disabled, so it never reaches onClick; each tag starts
        // false, meaning that column sorts descending.
        model.rl_col_view1.setEnabled(false);
        model.rl_col_view1.setTag(false);
        model.rl_col_view2 = findViewById(R.id.rl_col2);
        model.rl_col_view2.setOnClickListener(this);
        model.rl_col_view2.setTag(false);
        model.rl_col_view3 = findViewById(R.id.rl_col3);
        model.rl_col_view3.setOnClickListener(this);
        model.rl_col_view3.setTag(false);
        model.rl_col_view4 = findViewById(R.id.rl_col4);
        model.rl_col_view4.setOnClickListener(this);
        model.rl_col_view4.setTag(false);
        model.iv_col_imageView1 = (ImageView) findViewById(R.id.iv_col1);
        model.iv_col_imageView2 = (ImageView) findViewById(R.id.iv_col2);
        model.iv_col_imageView3 = (ImageView) findViewById(R.id.iv_col3);
        model.iv_col_imageView4 = (ImageView) findViewById(R.id.iv_col4);
        model.ll_nosearch = (LinearLayout) findViewById(R.id.ll_nosearch);

        model.tv_col_one = (TextView) findViewById(R.id.tv_col1);
        model.tv_col_one.setText("单位净值");
        model.tv_col_two = (TextView) findViewById(R.id.tv_col2);
        model.tv_col_two.setText("近1月");
        model.tv_col_three = (TextView) findViewById(R.id.tv_col3);
        model.tv_col_three.setText("近3月");
        model.tv_col_four = (TextView) findViewById(R.id.tv_col4);
        model.tv_col_four.setText("近6月");

        model.bottom_line = findViewById(R.id.view_bottom_line);

        model.backBtn = (ImageButton) findViewById(R.id.iv_left);
        model.backBtn.setOnClickListener(this);

        model.bottomBtn = (LinearLayout) findViewById(R.id.rl_bottom);

        model.btnComfirm = (TextView) findViewById(R.id.tv_disSelectView);
        model.btnComfirm.setOnClickListener(this);

        model.bottomBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);

        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        // 下划线居中于每列的四分之一宽度
        int left = (screenWidth / 4 - DisplayUtil.dip2px(this, 55)) / 2;
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) model.bottom_line
                .getLayoutParams();
        lParams.leftMargin = left;
        // A transparent 50dp spacer row, added as a non-selectable footer only in product-library
        // mode.
        View mFootBarView = null;
        if (mFootBarView == null) {
            mFootBarView = new View(this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    DisplayUtil.dip2px(this, 50));
            mFootBarView.setLayoutParams(lp);
            mFootBarView.setBackgroundColor(Color.TRANSPARENT);

        }
        if (isProductLibAdd) {
            model.filterListView.addFooterView(mFootBarView, null, false);
        }
    }

    // 列头与按钮点击
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_col1 || v.getId() == R.id.rl_col2 || v.getId() == R.id.rl_col3
                || v.getId() == R.id.rl_col4) {
            doSort(v);
        } else if (v.getId() == R.id.iv_left) {
            // In task mode the activity only removes itself from the task list here; otherwise it
            // finishes and leaves the global list.
            if (isRecommend || isProductLibAdd) {
                ActivityStack.instance.removeTask(this);
            } else {
                finish();
                ActivityStack.instance.removeGlobal(this);
            }
        } else if (v.getId() == R.id.tv_disSelectView) {
            // In recommend mode the selection is sent on to the confirm screen; otherwise the
            // controller handles it.
            if (isRecommend) {
                recommendStepAfterSelect();
            } else {
                filterController.AddToSelectedCell();
            }
        }
    }

    /**
     * Sorts by the clicked header, whose Boolean tag holds that column's current direction (true =
     * ascending). Switching to another column keeps that column's stored direction, and
     * re-clicking the same column flips it. The controller is called on every click.
     */
    public void doSort(View columnView) {
        // 根据columnIndex对列表数据进行排序
        int uddrawable = R.drawable.up;
        int ddrawable = R.drawable.down;
        ImageView imageview = null;
        // The tag is read before the branches below draw the arrow, so the arrow first shows the
        // stored direction.
        boolean isasc = (Boolean) columnView.getTag();
        int columnIndex = -1;

        if (columnView.getId() == R.id.rl_col1) {
            columnIndex = 0;
            imageview = model.iv_col_imageView1;
            model.iv_col_imageView1.setVisibility(View.VISIBLE);
            model.iv_col_imageView2.setVisibility(View.GONE);
            model.iv_col_imageView3.setVisibility(View.GONE);
            model.iv_col_imageView4.setVisibility(View.GONE);
            model.iv_col_imageView1
                    .setImageResource(isasc ? R.drawable.up : R.drawable.down);

            model.tv_col_one.setTextColor(Color.parseColor("#393939"));
            model.tv_col_two.setTextColor(Color.parseColor("#959590"));
            model.tv_col_three.setTextColor(Color.parseColor("#959590"));
            model.tv_col_four.setTextColor(Color.parseColor("#959590"));

        } else if (columnView.getId() == R.id.rl_col2) {
            columnIndex = 1;
            imageview = model.iv_col_imageView2;
            model.iv_col_imageView2.setVisibility(View.VISIBLE);
            model.iv_col_imageView1.setVisibility(View.GONE);
            model.iv_col_imageView3.setVisibility(View.GONE);
            model.iv_col_imageView4.setVisibility(View.GONE);
            model.iv_col_imageView2
                    .setImageResource(isasc ? R.drawable.up : R.drawable.down);
            model.tv_col_two.setTextColor(Color.parseColor("#393939"));
            model.tv_col_one.setTextColor(Color.parseColor("#959590"));
            model.tv_col_three.setTextColor(Color.parseColor("#959590"));
            model.tv_col_four.setTextColor(Color.parseColor("#959590"));

        } else if (columnView.getId() == R.id.rl_col3) {
            columnIndex = 2;
            imageview = model.iv_col_imageView3;
            model.iv_col_imageView3.setVisibility(View.VISIBLE);
            model.iv_col_imageView1.setVisibility(View.GONE);
            model.iv_col_imageView2.setVisibility(View.GONE);
            model.iv_col_imageView4.setVisibility(View.GONE);
            model.iv_col_imageView3
                    .setImageResource(isasc ? R.drawable.up : R.drawable.down);
            model.tv_col_three.setTextColor(Color.parseColor("#393939"));
            model.tv_col_two.setTextColor(Color.parseColor("#959590"));
            model.tv_col_one.setTextColor(Color.parseColor("#959590"));
            model.tv_col_four.setTextColor(Color.parseColor("#959590"));

        } else if (columnView.getId() == R.id.rl_col4) {
            columnIndex = 3;
            imageview = model.iv_col_imageView4;
            model.iv_col_imageView4.setVisibility(View.VISIBLE);
            model.iv_col_imageView1.setVisibility(View.GONE);
            model.iv_col_imageView2.setVisibility(View.GONE);
            model.iv_col_imageView3.setVisibility(View.GONE);
            model.iv_col_imageView4
                    .setImageResource(isasc ? R.drawable.up : R.drawable.down);
            model.tv_col_four.setTextColor(Color.parseColor("#393939"));
            model.tv_col_two.setTextColor(Color.parseColor("#959590"));
            model.tv_col_one.setTextColor(Color.parseColor("#959590"));
            model.tv_col_three.setTextColor(Color.parseColor("#959590"));
        }

        // Example: column 2 is descending and is clicked again, so isasc becomes true, the tag
        // stores true, the up arrow shows and descString becomes "asc".
        if (sortColumnIndex == columnIndex) { // same column clicked again
            isasc = !isasc;
            columnView.setTag(isasc);

            imageview.setImageResource(isasc ? uddrawable : ddrawable);

        } else {

            int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

            int i = screenWidth / 4;
            // Moves the underline from the old column's offset to the new one, in quarter-screen
            // steps; with width 1080 and a move from column 1 to column 3, it goes from x=270 to
            // x=810. Because of setFillAfter the line stays at the end position.
            Animation animationless = new TranslateAnimation(sortColumnIndex * i, columnIndex
                    * i, 0, 0);
            model.bottom_line.setAnimation(animationless);
            animationless.setFillAfter(true);
            animationless.setDuration(200);
            animationless.start();
            sortColumnIndex = columnIndex;
        }

        if (isasc) {
            descString = "asc";
        } else {
            descString = "desc";
        }
        // Passes the column index (0 to 3) and "asc" or "desc" to the controller.
        filterController.CallInterface(sortColumnIndex,
                descString);// 给接口设置参数
    }

    /**
     * Clears the task stack before starting the confirm screen. It forwards the incoming
     * "customerIds" extra unchanged, plus the codes of the controller's selected funds; a null
     * selection gives an empty "fundIds" list.
     */
    public void recommendStepAfterSelect() {
        ActivityStack.instance.clearTask();
        Intent sender = getIntent();

        Intent intent = new Intent(FundFilterActivity.this,
                RecommendComfirmActivity.class);
        intent.putExtra("customerIds",
                sender.getStringArrayListExtra("customerIds"));
        ArrayList<String> ids = new ArrayList<String>();
        if (filterController.selectedArrayList != null) {
            for (MFund fnd : filterController.selectedArrayList) {
                ids.add(fnd.code);
            }
        }
        intent.putExtra("fundIds", ids);
        startActivity(intent);
    }

    /**
     * Plain holder for the views found in LoadUIView; the controller can reach them through the
     * public model field.
     */
    public class FilterModel {
        public ListView filterListView;
        public View rl_col_view1;
        public View rl_col_view2;
        public View rl_col_view3;
        public View rl_col_view4;
        public LinearLayout ll_nosearch;
        public ImageView iv_col_imageView1;
        public ImageView iv_col_imageView2;
        public ImageView iv_col_imageView3;
        public ImageView iv_col_imageView4;
        public TextView tv_col_one;
        public TextView tv_col_two;
        public TextView tv_col_three;
        public TextView tv_col_four;

        public View bottom_line;

        public ImageButton backBtn;

        public TextView btnComfirm;

        public LinearLayout bottomBtn;
    }

}
