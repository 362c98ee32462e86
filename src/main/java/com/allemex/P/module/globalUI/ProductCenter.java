/*
 * Shows the product hub screen: a titled page whose scrolling list holds one row per product
 * category, separated by thin dividers. A tapped row is sent to the matching module through
 * GlobalUIHelper. onCreate stores this activity in a static field, then initView finds the list
 * and header, then bindList fills the list. getItem inflates rows through that static activity, so
 * it must be set before bindList runs. The five row arrays are read in parallel by index, and each
 * row's tag is the module number passed to gotoModule.
 */
package com.allemex.P.module.globalUI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.module.helper.GlobalUIHelper;

public class ProductCenter extends BaseActivity implements View.OnClickListener
{

    @Override
    protected void onActivityCreate()
    {
    }
    /**
     * Static so the static getItem can add to and inflate from this screen; both are replaced each
     * time onCreate runs.
     */
    private static LinearLayout common_scroll_ll;
    private static Activity activity;


    /**
     * Must not exceed the length of any of the five row arrays, since bindList indexes all of them
     * with the same i.
     */
    private static final int LIST_COUNT = 5;
    private static final String[] PDTC_CONTENT = {
            "各家银行专属理财",
            "上千只公募基金",
            "最新发行的信托项目",
            "牛市热销的阳光私募",
            "我收藏过的产品"};

    private static final String[] PDTC_TITLE = {
            "银行理财",
            "公募基金",
            "信托产品",
            "信托私募",
            "我的产品库"};

    private static final int[] PDTC_ICON = {
            R.drawable.icon_pdt_bank,
            R.drawable.icon_pdt_fund,
            R.drawable.icon_pdt_trust,
            R.drawable.icon_pdt_private,
            R.drawable.icon_pdt_collects};

    /**
     * These match GlobalUIHelper's module numbers: 1 product, 2 fund, 3 trust, 4 private, 5
     * collect.
     */
    private static final int[] PDTC_TAG = {
            1,
            2,
            3,
            4,
            5};

    /**
     * Index 2 is false, so the trust row is built but never added, and the list shows four rows.
     */
    private static final boolean[] IS_SHOW = {
            true,
            true,
            false,
            true,
            true};
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        activity=this;
        LogManager.getInstance().saveLogToFile("ExchangeProducts");
        initView();
        bindList();
    }

    private void initView()
    {


        common_scroll_ll = (LinearLayout) findViewById(R.id.common_scroll_ll);
        TextView title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_right1).setVisibility(View.GONE);
        findViewById(R.id.iv_right2).setVisibility(View.GONE);
        title.setText("产品汇");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }



    /**
     * The list starts with one divider and each shown row adds one after itself, so four visible
     * rows give five dividers.
     */
    private void bindList()
    {
        LinearLayout llListView = common_scroll_ll;
        View line = getLine();
        llListView.addView(line);
        for (int i = 0; i < LIST_COUNT; i++)
        {
            String title = PDTC_TITLE[i];
            String content = PDTC_CONTENT[i];
            int icon = PDTC_ICON[i];
            LinearLayout item = getItem(icon, title, content);
            // onClick reads this tag back as a string and parses it to an int.
            item.setTag(PDTC_TAG[i]);
            item.setOnClickListener(this);
            if (IS_SHOW[i] == true)
            {
                llListView.addView(item);
                View line1 = getLine();
                llListView.addView(line1);
            }
        }
    }

    private static LinearLayout getItem(int icons, String title, String content)
    {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.listitem_product_center, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_item_title);
        TextView tv_conten = (TextView) layout.findViewById(R.id.tv_item_content);
        ImageView icon = (ImageView) layout.findViewById(R.id.iv_item_icon);
        tv_title.setText(title);
        tv_conten.setText(content);
        icon.setImageResource(icons);
        return layout;
    }



    /**
     * Switches the main screen to its home page instead of taking the default back step, then
     * closes this screen.
     */
    @Override
    public void onBackPressed()
    {
        GlobalUIHelper.gotoHomePage();
        finish();
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // For the collect row, puts moduleIndex 0 on the main activity's intent before
            // switching, the same extra that showCollectPage sets.
            if(Integer.parseInt(v.getTag().toString()) ==5)
                MainLeftMenuActivity.instance.getIntent().putExtra("moduleIndex",0);
            // The short overload supplies an empty customerStr and a from of 1000.
            GlobalUIHelper.gotoModule(this, Integer.parseInt(v.getTag().toString()));
            finish();
        }catch(Exception ex){}
    }

    private View getLine()
    {
        View line = new View(this);
        // Full width and one pixel high, used as a row divider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
        line.setLayoutParams(params);
        line.setBackgroundColor(Color.parseColor("#DFDFDF"));
        return line;
    }
}
