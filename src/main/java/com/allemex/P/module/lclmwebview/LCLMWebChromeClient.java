/*
 * Chrome client for LCLMWebView screens. It holds the activity, the view, an optional title view,
 * an optional progress bar and an upload callback. All three file-chooser entry points funnel into
 * the single OpenFileChooserCallBack method with a one-Uri ValueCallback, so a screen handles
 * uploads the same way on every Android version.
 */
package com.allemex.P.module.lclmwebview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Chrome client of the app's web views: drives the load progress bar, puts the page title into
 * the title view when that view is a TextView, and hands {@code <input type=file>} requests to
 * the screen's OpenFileChooserCallBack.
 */
public class LCLMWebChromeClient extends WebChromeClient {

    Activity activity;
    LCLMWebView webView;
    View title;
    public ProgressBar pb;
    OpenFileChooserCallBack openFileChooserCallBack;

    public LCLMWebChromeClient(Activity activity, LCLMWebView webView, View title, ProgressBar pb,
            OpenFileChooserCallBack openFileChooserCallBack) {
        this.activity = activity;
        this.webView = webView;
        this.title = title;
        this.pb = pb;
        this.openFileChooserCallBack = openFileChooserCallBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // A screen without a progress bar passes null, and progress is then ignored.
        if (pb == null)
            return;
        // The bar hides at 100, and any lower value shows it again, so the next page load brings
        // it back.
        if (newProgress >= 100) {
            pb.setVisibility(View.GONE);
        } else {
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String titleStr) {
        super.onReceivedTitle(view, titleStr);
        // A title bar layout is left alone: the page sets it through the JS bridge (wvSetTitle).
        if (title instanceof TextView) {
            ((TextView) title).setText(titleStr);
        }
    }

    /** Called by the pre-Lollipop WebView (Android 4.1-4.4). */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // capture is ignored; only the accept type reaches the callback.
        openFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    /** Android 3.0-4.0. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    /** Android 5.0 and later: one chosen file is passed back as a one-element array. */
    @Override
    public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        String acceptType = TextUtils.join(",", fileChooserParams.getAcceptTypes());
        openFileChooserCallBack.openFileChooserCallBack(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // A null Uri, meaning nothing was chosen, is passed on as null rather than as an
                // empty array.
                filePathCallback.onReceiveValue(uri != null ? new Uri[] { uri } : null);
            }
        }, acceptType);
        // Returning true tells the WebView this client will answer filePathCallback, so it must
        // always be answered, even with null.
        return true;
    }

    /**
     * Implemented by the screen, which must answer uploadMsg exactly once with the chosen Uri or
     * null.
     */
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }
}
