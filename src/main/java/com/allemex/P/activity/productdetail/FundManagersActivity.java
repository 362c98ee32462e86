/*
 * Binds the fund manager screen's views into public fields and sets its title bar text. All of
 * this happens in onActivityCreate, so every field stays null until that hook has run. Nothing in
 * this class fills the views with data.
 */
package com.allemex.P.activity.productdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;

/**
 * Fund manager screen. onActivityCreate sets the layout and binds its views.
 */
public class FundManagersActivity extends BaseActivity {
  public TextView tvFundManagersName = null;
  public ImageView ivFundManagers = null;
  public ImageView ivFundManagersSex = null;
  public TextView tvWorkYear = null;
  public TextView tvFund = null;
  public ImageView ivFund = null;
  public TextView tvFundSameType = null;
  public ImageView ivFundSameType = null;
  public TextView tvTheCSI = null;
  public ImageView ivTheCSI = null;
  public TextView tvSummary = null;
  
  /**
   * Root of the title bar, passed to initTopView to get topViewUI.
   */
  private View title;
  public  BusinessHelper.TopViewUI topViewUI;
  /**
   * setContentView must come first: each following findViewById searches the fund_managers layout,
   * and would return null if the layout were not yet set.
   */
  @Override
  protected void onActivityCreate() {
    setContentView(R.layout.fund_managers);
    title = findViewById(R.id.titleBar);
    topViewUI = BusinessHelper.getInstance().initTopView(title);
    topViewUI.tv_title.setText("基金经理人");
    
    tvFundManagersName = (TextView) findViewById(R.id.tvFundManagersName);
    ivFundManagers = (ImageView) findViewById(R.id.ivFundManagers);
    ivFundManagersSex = (ImageView) findViewById(R.id.ivFundManagersSex);
    tvWorkYear = (TextView) findViewById(R.id.tvWorkYear);
    tvFund = (TextView) findViewById(R.id.tvFund);
    ivFund = (ImageView) findViewById(R.id.ivFund);
    tvFundSameType = (TextView) findViewById(R.id.tvFundSameType);
    ivFundSameType = (ImageView) findViewById(R.id.ivFundSameType);
    tvTheCSI = (TextView) findViewById(R.id.tvTheCSI);
    ivTheCSI = (ImageView) findViewById(R.id.ivTheCSI);
    tvSummary = (TextView) findViewById(R.id.tvSummary);
  }
}
