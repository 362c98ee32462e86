/*
 * Shows the post-registration screen: it registers itself with ActivityStack, asks BusinessHelper
 * for the planner matching the cached login uid, and fills in the gold amount and a star-level
 * title when the callback returns. One button opens QualificationActivity, tagged with this
 * class's simple name, while the close button opens MainLeftMenuActivity and clears ActivityStack.
 * The back key is swallowed.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.activity.qualification.QualificationActivity;

import java.util.UUID;

public class RegistSuccessActivity extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_register_success);
		ActivityStack.instance.addTask(this);
		
		TextView btnQualification=(TextView)findViewById(R.id.tv_Btn_Qualification);
		TextView btnClose=(TextView)findViewById(R.id.tv_Btn_close);
		TextView tvTitle=(TextView)findViewById(R.id.tv_title);
		((ImageView)findViewById(R.id.iv_left)).setVisibility(View.GONE);
		tvTitle.setText("注册成功");
		btnQualification.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		final Activity activity=this;
		
		 // Requires a logged-in user in LoginUserCache; a fresh random UUID is passed along with
		 // each request.
		 final String plannerId=LoginUserCache.getInstance().userInfo.uid;
		 BusinessHelper.getInstance().GetPlannerById(this, UUID.randomUUID().toString(), plannerId, new CallBackFunction() {
				@Override
				public void OnBusinessReturn(Object result) {
					MUser user=(MUser)result;
					// A null result leaves both fields untouched; star levels outside 1–5 leave
					// the title text unchanged.
					if(user!=null){
						TextView tvStart=(TextView)activity.findViewById(R.id.tv_startLevel);
						TextView tvGold=(TextView)activity.findViewById(R.id.tv_gold);
						
						tvGold.setText(String.valueOf(user.Gold));
						if(user.StarLevel==1){
							tvStart.setText("一星理财师");
						}else if(user.StarLevel==2){
							tvStart.setText("二星理财师");
						}else if(user.StarLevel==3){
							tvStart.setText("三星理财师");
						}else if(user.StarLevel==4){
							tvStart.setText("四星理财师");
						}else if(user.StarLevel==5){
							tvStart.setText("五星理财师");
						}
					}					
				}										
				
			});

	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_Btn_Qualification){
			Intent intent =new Intent(this,QualificationActivity.class);
			intent.putExtra("fromActivity", RegistSuccessActivity.class.getSimpleName());
			this.startActivity(intent);
		}else if(v.getId()==R.id.tv_Btn_close){
			Intent intent=new Intent(this,MainLeftMenuActivity.class);
			this.startActivity(intent);
			// The main screen is started before the stack is cleared, so this screen is not left
			// as the only thing running.
			ActivityStack.instance.clearTask();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning false without calling super skips the default back handling, so back cannot
		// leave this screen; only the two buttons lead on.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
