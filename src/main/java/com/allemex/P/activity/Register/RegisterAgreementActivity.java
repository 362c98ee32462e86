/*
 * Shows the agreement screen. It loads a bundled HTML asset into a WebView, shrinks the activity
 * window to 90% of the display in each dimension, and finishes when the close button is tapped.
 */
package com.allemex.P.activity.Register;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allemex.P.R;

/**
 * The registration agreement as a screen, shown the way AgreementDialog shows it: the bundled
 * agreement page in a window of 90% of the screen. Closing it returns RESULT_CANCELED.
 */
public class RegisterAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature request after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_agreement);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
		// Links open inside this WebView instead of another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/agreement.html");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Both sizes are truncated to whole pixels: a 1920x1080 display gives a 1728x972 window.
		lp.height = (int) (dm.heightPixels * 0.9);
		lp.width = (int) (dm.widthPixels * 0.9);
		getWindow().setAttributes(lp);

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
