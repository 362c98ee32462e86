/*
 * Base screen that ties each activity to a controller found in NavigationManager through the
 * intent's "ControllerKey" extra. On create it runs the subclass's onActivityCreate, then hands
 * itself to that controller and calls the controller's OnActivityCreate. On destroy it drops the
 * key from NavigationManager. Each resume pins the font scale. After the app has been in the
 * background, it re-checks login on the next resume, or restarts at AppStart and clears the
 * activity stack.
 */
package com.allemex.P.Base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.allemex.P.ActivityStack;
import com.allemex.P.AppStart;
import com.allemex.P.GlobalLoginInfo;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.BusinessWorkManager;

public abstract class BaseActivity extends Activity {
	public Activity activity;
	/**
	 * Resolved lazily by GetController; it stays null when the intent has no key or the key is
	 * unknown, and then every controller call is skipped.
	 */
	private BaseController activityController;
	
	/***判断App(前后台)切换的标识符***/
	private boolean isActive = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		isActive = true;
		
		// Subclass setup runs first, so it is in place before the controller's OnActivityCreate
		// sees this activity.
		onActivityCreate();
		if (GetController() != null) {
			activityController.SetUIActivity(this);
			activityController.OnActivityCreate();
		}
		BusinessWorkManager.getInstance().RemoveWorkWithAll(this.activity, false);

	}

	protected abstract void onActivityCreate();
	


	protected void onDestroy() {
		super.onDestroy();
		// Removing the key also takes the controller out of NavigationManager's stack and entrance
		// list.
		String controllerKey = getIntent().getStringExtra("ControllerKey");
		if (controllerKey != null)
			NavigationManager.getInstance().RemoveNavigationController(controllerKey);
		BusinessWorkManager.getInstance().RemoveWorkWithAll(this.activity, true);
	};
	
	public void SetUIActivity(BaseActivity activity) {
		if (GetController() != null) {
			activityController.SetUIActivity(activity);
		}
	}

	protected BaseController GetController() {
		if (activityController == null) {
			// Looked up only while the field is still null, so the first controller found is
			// cached for this activity's lifetime.
			String controllerKey = getIntent().getStringExtra("ControllerKey");
			if (controllerKey != null)
				activityController = NavigationManager.getInstance().GetBaseControllerByKey(controllerKey);
		}
		return activityController;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//设置字体大小不跟随系统文字大小改变
		Resources resource = getResources();
		Configuration c = resource.getConfiguration();
		// Forced to 1.0 on every resume, so the system text size setting never scales this app's
		// fonts.
		c.fontScale = 1.0f;
		resource.updateConfiguration(c, resource.getDisplayMetrics());
		// isActive turns false only in onStop when the app has left the foreground, so this branch
		// runs on the first resume after a return from the background.
		if(!isActive){
			isActive = true;
			boolean islogin = GlobalLoginInfo.instance.checkLoginStatus(activity);
			if(islogin)
				BusinessHelper.getInstance().CheckLogin(activity);
			else{
				// Logged out: relaunch AppStart with "reload" set, clear both activity stacks,
				// then finish this screen.
				Intent intent = new Intent(this, AppStart.class);
				intent.putExtra("reload", true);
				startActivity(intent);
				ActivityStack.instance.clearTask();
				ActivityStack.instance.removeGlobalAll();
				finish();

			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(!BusinessHelper.getInstance().isAppOnForeground(activity)){
			isActive = false;
		}
	}


}
