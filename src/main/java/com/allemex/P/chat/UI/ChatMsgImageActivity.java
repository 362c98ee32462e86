/*
 * Shows one image, named by the "url" extra, with a title and a back arrow that finishes the
 * activity. When the "isDelete" extra is true, a right button returns result code 120 with the
 * "index" extra echoed back. The image comes from BusinessHelper.downLoadLocalImage, or, if that
 * returns null, from a download filed under the work id "honours". onPause removes work under that
 * id. A progress dialog runs until an image is shown or the download callback fires, and any
 * exception during setup goes to markException.
 */
package com.allemex.P.chat.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;

public class ChatMsgImageActivity extends BaseActivity {
	ImageView iv;
	ProgressDialog progress;
	View titlebarLeft;
	TextView titlebarTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_msg_image_detail);
		iv = (ImageView) findViewById(R.id.image);
		titlebarLeft = findViewById(R.id.iv_left);
		try
        {
         Button btn =(Button)findViewById(R.id.btn_right);
         boolean isDelete=this.getIntent().getBooleanExtra("isDelete", false); 
         if(isDelete)
         {
        	btn.setText("删除");
        	btn.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			Intent intent=new Intent();
        			// Echoes -1 when the caller sent no index, so the caller must check for it
        			// along with result code 120.
        			int index=ChatMsgImageActivity.this.getIntent().getIntExtra("index", -1); 
        			intent.putExtra("index", index);
        			ChatMsgImageActivity.this.setResult(120,intent);
        			ChatMsgImageActivity.this.finish();
        		}
        	});
            btn.setVisibility(View.VISIBLE);
          }
         else
         {
            btn.setVisibility(View.GONE);
         }
         titlebarTitle = (TextView) findViewById(R.id.tv_title);
		titlebarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebarTitle.setVisibility(View.VISIBLE);
		titlebarTitle.setText("图片");
        
		showProgress();
		String url = this.getIntent().getStringExtra("url");
		Bitmap bitmap = BusinessHelper.getInstance().downLoadLocalImage(url);
		if (bitmap != null)
		{
			iv.setImageBitmap(bitmap);
			progress.dismiss();
		}
		else
		{
			// The callback dismisses the progress dialog even when the result is null, which
			// leaves the view empty.
			BusinessHelper.getInstance().downloadImageOrFile(
					this, "honours", url,
					new CallBackFunction() {
						@Override
						public void OnBusinessReturn(Object result) {
							Bitmap bmBitmap = (Bitmap) result;

							if (bmBitmap != null)
								iv.setImageBitmap(bmBitmap);
							progress.dismiss();
						}
					});
		}
        }
		catch(Exception e)
		{
			FoundationalTools.markException(e);
		}
	}

	/**
	 * The dialog is created once and reused. The first press of back, not a repeat, dismisses it
	 * and finishes the activity, and returning false lets the dialog handle the key too.
	 */
	public void showProgress() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						progress.dismiss();
						finish();
					}
					return false;
				}
			});
		}
		progress.show();
	}

	@Override
	protected void onActivityCreate() {
	}
	@Override
	protected void onPause() {
		// Uses the same work id as the download started in onCreate.
		BusinessHelper.getInstance().RemoveWorkWithWorkId("honours");
		super.onPause();
	}
}
