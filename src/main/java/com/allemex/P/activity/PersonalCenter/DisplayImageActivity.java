/*
 * Shows one image whose path comes from the ImagePath intent extra, loading it into iv_displayImg
 * through ImageManager, under a title bar whose back button closes the screen.
 */
package com.allemex.P.activity.PersonalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.utils.ImageManager;

public class DisplayImageActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_displayimage);
	    String uri = getIntent().getStringExtra("ImagePath");
	    
	    // With a missing or empty ImagePath the title, back listener and image are all skipped,
	    // leaving only the bare layout.
	    if(uri != null && !uri.isEmpty())
	    {
	    	TextView textView = (TextView)findViewById(R.id.tv_title);
	    	textView.setText("图片浏览");

	    	
	    	findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    	
	    	
			ImageView iv = (ImageView)findViewById(R.id.iv_displayImg);
			ImageManager.from(this).displayImage(iv, uri, 0);
			
			
	    }
	    	

	}
	@Override
	protected void onActivityCreate() {

	}

}
