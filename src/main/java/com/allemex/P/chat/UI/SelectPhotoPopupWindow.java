/*
 * Activity styled as a bottom sheet, with BOTTOM gravity and full width. It offers three text
 * options, and each one sets a result and finishes.
 */
package com.allemex.P.chat.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.allemex.P.R;

/**
 * Bottom sheet that picks a photo source. Result codes: 5 camera, 6 album, RESULT_CANCELED
 * cancel. The caller starts the camera or the gallery itself.
 */
public class SelectPhotoPopupWindow extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_select_photo);

		// The window attributes are edited after setContentView and written back with
		// setAttributes so the gravity and width take effect.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);

		findViewById(R.id.tv_camera).setOnClickListener(this);
		findViewById(R.id.tv_album).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_camera: // 拍照
			setResult(5);
			break;
		case R.id.tv_album: // 相册
			setResult(6);
			break;
		// Any other id, tv_cancel included, cancels, so a click on an unexpected view never
		// returns a photo code.
		default: // 取消
			setResult(RESULT_CANCELED);
			break;
		}
		finish();
	}
}
