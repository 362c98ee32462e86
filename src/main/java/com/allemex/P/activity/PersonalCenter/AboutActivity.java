/*
 * Shows a titled About screen whose back arrow finishes it and whose text line reports this
 * package's installed versionName.
 */
package com.allemex.P.activity.PersonalCenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.FoundationalTools;

/**
 * "关于" page opened from SettingActivity: a static page that shows the installed version.
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Nothing happens here; the whole screen is set up in onCreate.
	 */
	@Override
	protected void onActivityCreate() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.tv_title)).setText("关于");
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The checked NameNotFoundException has to be caught for this app's own package. If it is
		// thrown, the version line keeps its layout text and the error is only logged.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv1)).setText("版本：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			FoundationalTools.markException(e);
		}
	}
}
