/*
 * Title-less dialog that shows a bundled HTML agreement from the app assets in a WebView. Its
 * window is sized to 90% of the screen in each direction, and a button closes it. All setup runs
 * in the constructor, so a new instance is ready to show.
 */
package com.allemex.P.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.allemex.P.R;

public class AgreementDialog extends Dialog {

	private Context mContext;

	public AgreementDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_agreement);
		WebView webView = (WebView) findViewById(R.id.webView1);
		WebChromeClient wvcc = new WebChromeClient();
		webView.setWebChromeClient(wvcc);

		WebViewClient client = new WebViewClient();
		webView.setWebViewClient(client);
		webView.loadUrl("file:///android_asset/agreement.html");
		// Example: a 1080x1920 display gives a 972x1728 window, with fractions dropped by the int
		// casts.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		double ph = dm.heightPixels * 0.9;
		double pw = dm.widthPixels * 0.9;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = (int) ph;
		lp.width = (int) pw;
		getWindow().setAttributes(lp);
		Button close = (Button) findViewById(R.id.btn_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
