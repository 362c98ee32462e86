/*
 * Settings screen with two switches that mirror the cached logged-in user's sound and vibration
 * flags. Both listeners are attached before the switches are set from the user. Each listener
 * writes through LoginUserCache.UpdateUser only when the new value differs from the stored one.
 * The back button returns RESULT_OK with a "result" extra of "ok".
 */
package com.allemex.P.activity.PersonalCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.ui.view.SlideSwitch;

import java.io.File;

public class SettingActivity2 extends BaseActivity {
	/**
	 * 拍照的照片存储位置
	 */
	private File picCapture = null;
	Handler mHandler = new Handler();

	int i = 0;

	int j = 0;

	// 声音，震动开关
	SlideSwitch volumnSwitch, vibrateSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting2);
		volumnSwitch = (SlideSwitch) findViewById(R.id.switch_volumn);
		vibrateSwitch = (SlideSwitch) findViewById(R.id.switch_viribte);

		volumnSwitch
				.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
					@Override
					public void onSwitchChanged(SlideSwitch obj, int status) {

						// The user is read when the switch changes rather than captured earlier.
						// It is null when no user is logged in, and then nothing is written.
						MUser user = LoginUserCache.getInstance().userInfo;
						// A status of 0 means off and any other value means on; the comparison
						// then skips UpdateUser when the flag already matches.
						boolean sendStatus = (status == 0 ? false : true);
						if (user != null && sendStatus != user.IsSound) {
							user.IsSound = sendStatus;
							LoginUserCache.getInstance().UpdateUser(user);
						}
					}
				});

		vibrateSwitch
				.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
					@Override
					public void onSwitchChanged(SlideSwitch obj, int status) {
						// Same rule as the sound switch: the user is read when the switch changes,
						// and nothing is written when none is logged in.
						MUser user = LoginUserCache.getInstance().userInfo;
						boolean isReviceStatus = (status == 0 ? false : true);
						if (user != null && isReviceStatus != user.IsVibration) {
							user.IsVibration = isReviceStatus;
							LoginUserCache.getInstance().UpdateUser(user);

						}

					}
				});

		// Without a logged-in user the switches keep whatever state SlideSwitch starts with.
		MUser user = LoginUserCache.getInstance().userInfo;
		if (user != null) {

			volumnSwitch.setStatus(user.IsSound);
			vibrateSwitch.setStatus(user.IsVibration);

		}
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller receives RESULT_OK and "result"="ok" on every tap of this button,
				// whether or not a setting changed.
				Intent data = new Intent();
				data.putExtra("result", "ok");

				setResult(RESULT_OK, data);
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// The title is fixed text set in code rather than taken from the layout.
		tv_title.setText("设置");

	}

	@Override
	protected void onActivityCreate() {
	}


}
