/*
 * Shows a static page explaining product star ratings under the shared title bar. All setup is
 * done in onCreate, since onActivityCreate is empty. Tapping the title bar's left icon hands
 * result code 100 back to the caller and closes the page.
 */
package com.allemex.P.activity.productdetail;

import android.os.Bundle;
import android.view.View;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;

public class FinancliaStarDescActivity extends BaseActivity {

	private View title;
	public BusinessHelper.TopViewUI topViewUI;
	@Override
	protected void onActivityCreate() {
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.financlia_star_desc);
        title = findViewById(R.id.titleBar);
        topViewUI = BusinessHelper.getInstance().initTopView(title);
        topViewUI.iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FinancliaStarDescActivity.this.setResult(100);
				FinancliaStarDescActivity.this.finish();
			}
		});
        topViewUI.tv_title.setText("产品星级说明");
    }
}
