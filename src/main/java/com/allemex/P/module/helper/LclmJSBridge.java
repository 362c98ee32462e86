/*
 * Exposes methods that JavaScript in an LCLMWebView page can call to open native screens, fetch
 * fund, product and trust records from cache or service, and drive the host screen's title bar.
 * Web view navigation is tracked in the shared URLCache: wvGoback pops entries, switchHomepage
 * hands a new home to HomeSwitch, and the back arrow and share icon change when fewer than two
 * entries remain. The constructor chosen sets isFragment, which decides whether going back from
 * the last entry asks before exiting the app or simply finishes the activity. View work is posted
 * with runOnUiThread because JavaScript interface methods are invoked off the UI thread.
 */
package com.allemex.P.module.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.NavigationManager;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.Controller.home.NewsMoreController;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.PersonalCenter.PlannerInfoActivity;
import com.allemex.P.activity.Register.LoginActivity;
import com.allemex.P.activity.Register.RegisterViewActivity;
import com.allemex.P.activity.customer.AddCustomerActivity;
import com.allemex.P.activity.home.ProfitAvgOverviewActivity;
import com.allemex.P.activity.productdetail.SelectRecommendModeActivity2;
import com.allemex.P.module.lclmwebview.LCLMWebView;
import com.allemex.P.module.lclmwebview.URLCache;
import com.allemex.P.utils.DialogHelper;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class LclmJSBridge {
    private Activity activity;
    private LCLMWebView webView;
    private URLCache urlCache;
    private View title;
    private Fragment fragment;
    /**
     * Created lazily by wvGoback the first time the last entry is reached in fragment mode, then
     * reused for later presses; keylistener also refers to it.
     */
    private AlertDialog.Builder builder;
    /**
     * isFragment is set by each constructor and read by wvGoback, wvSetShareVisibility and
     * wvShareCenter to pick fragment or activity behaviour.
     */
    public boolean isFragment = false, isfirstload = false, isRefresh = false;
    /**
     * Attached to the exit dialog builder. Returning false leaves the key unconsumed, so the
     * dialog's own back handling still runs.
     */
    public DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                builder.create().dismiss();
            }
            return false;
        }
    };

    /**
     * Activity host: fragment stays null, so wvShareCenter starts its screen from the activity.
     */
    public LclmJSBridge(Activity activity, LCLMWebView webView, View title, URLCache urlCache) {
        this.activity = activity;
        this.urlCache = urlCache;
        this.webView = webView;
        this.title = title;
        isFragment = false;
    }

    /**
     * The activity is captured once here and used by every later call, so the fragment should
     * already be attached when the bridge is built.
     */
    public LclmJSBridge(Fragment fragment, LCLMWebView webView, View title, URLCache urlCache) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.urlCache = urlCache;
        this.webView = webView;
        this.title = title;
        isFragment = true;
    }

    @JavascriptInterface
    public void JustCallback(final String callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:" + callback + "()");
            }
        });
    }

    @JavascriptInterface
    public void gotoRegister() {
        // Opens LoginActivity and leaves the current activity running.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoPersonalCenter() {
        // A signed-in user goes to module index 9; otherwise RegisterViewActivity opens and the
        // current activity finishes, so back does not return here.
        if (LoginUserCache.getInstance().userInfo.IsLogin)
            GlobalUIHelper.gotoModule(this.activity, 9);
        else {
            Intent intent = new Intent(activity, RegisterViewActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * This and the similar methods below each pass one fixed index to GlobalUIHelper.gotoModule
     * and add nothing else.
     */
    @JavascriptInterface
    public void gotoChatList() {
        GlobalUIHelper.gotoModule(this.activity, 8);
    }

    @JavascriptInterface
    public void gotoCustomerList() {
        GlobalUIHelper.gotoModule(this.activity, 7);
    }

    @JavascriptInterface
    public void gotoProductCenter() {
        GlobalUIHelper.gotoModule(this.activity, 0);
    }

    @JavascriptInterface
    public void gotoProductList() {
        GlobalUIHelper.gotoModule(this.activity, 1);
    }

    @JavascriptInterface
    public void gotoFundList() {
        GlobalUIHelper.gotoModule(this.activity, 2);
    }

    @JavascriptInterface
    public void gotoTrustList() {
        GlobalUIHelper.gotoModule(this.activity, 3);
    }

    @JavascriptInterface
    public void gotoPrivateList() {
        GlobalUIHelper.gotoModule(this.activity, 4);
    }

    @JavascriptInterface
    public void gotoFavorite() {
        GlobalUIHelper.gotoModule(this.activity, 5);
    }

    @JavascriptInterface
    public void gotoNewsList() {
        // The single list item "2" is passed to NavigationManager as the argument list for
        // NewsMoreController; the activity field is not used.
        ArrayList<String> intentlist = new ArrayList<String>();
        intentlist.add("2");
        NavigationManager.getInstance().StartActivity(intentlist, NewsMoreController.class);
    }

    @JavascriptInterface
    public void gotoAddCustomer() {
        Intent intent = new Intent(activity, AddCustomerActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoPlannerInfo(String UUId) {
        // The log entry is written before the check, so null and empty ids are logged too, and
        // then the method returns without navigating.
        LogManager.getInstance().saveLogToFile("Hotsale@PlannerInfo@" + UUId);

        if (UUId == null || UUId.isEmpty())
            return;

        Intent intent = new Intent(activity, PlannerInfoActivity.class);
        intent.putExtra("plannerId", UUId);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoFundDetail(final String code) {
        // On a cache hit the detail screen opens at once. On a miss the fund list is refreshed
        // from the service and the lookup is retried in the callback.
        final MFund result = FundCache.getInstance().getFund(code);

        LogManager.getInstance().saveLogToFile("Hotsale@FundDetail@" + code);

        if (result != null) {
            NavigateHelper.gotoFundDetail(this.activity, result);
            return;
        } else {
            // Each refresh request gets a fresh random UUID string as its id.
            BusinessHelper.getInstance().UpdateFundsFormService(this.activity, UUID.randomUUID().toString(), new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object o) {
                    // If the refresh succeeds but the code is still not in the cache, nothing
                    // opens and no message is shown; only a failed refresh shows the short toast.
                    if ((Boolean) o) {
                        MFund result = FundCache.getInstance().getFund(code);
                        if (result != null) {
                            NavigateHelper.gotoFundDetail(activity, result);
                            return;
                        }
                    } else {
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void gotoProductDetail(final String code) {
        // Same cache-then-refresh pattern as gotoFundDetail, using ProductCache, without the log
        // entry.
        final MProduct result = ProductCache.getInstance().GetProduct(code);
        if (result != null) {
            NavigateHelper.gotoProductDetail(this.activity, result);
            return;
        } else {
            BusinessHelper.getInstance().UpdateProductsFormService(this.activity, UUID.randomUUID().toString(), new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object o) {
                    if ((Boolean) o) {
                        MProduct result = ProductCache.getInstance().GetProduct(code);
                        if (result != null) {
                            NavigateHelper.gotoProductDetail(activity, result);
                            return;
                        }
                    } else {
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void gotoPrivateDetail(final String code) {
        // Shares TrustCache and the UpdateTrustPEFormService refresh with gotoTrustDetail; the two
        // differ only in which NavigateHelper screen they open.
        final MTrustPEInfo result = TrustCache.getInstance().getTrust(code);
        if (result != null) {
            NavigateHelper.gotoPrivateDetail(this.activity, result);
            return;
        } else {
            BusinessHelper.getInstance().UpdateTrustPEFormService(this.activity, UUID.randomUUID().toString(), new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object o) {
                    if ((Boolean) o) {
                        MTrustPEInfo result = TrustCache.getInstance().getTrust(code);
                        if (result != null) {
                            NavigateHelper.gotoPrivateDetail(activity, result);
                            return;
                        }
                    } else {
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void gotoTrustDetail(final String code) {
        // Same lookup and refresh as gotoPrivateDetail, ending in NavigateHelper.gotoTrustDetail
        // instead.
        final MTrustPEInfo result = TrustCache.getInstance().getTrust(code);
        if (result != null) {
            NavigateHelper.gotoTrustDetail(this.activity, result);
            return;
        } else {
            BusinessHelper.getInstance().UpdateTrustPEFormService(this.activity, UUID.randomUUID().toString(), new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object o) {
                    if ((Boolean) o) {
                        MTrustPEInfo result = TrustCache.getInstance().getTrust(code);
                        if (result != null) {
                            NavigateHelper.gotoTrustDetail(activity, result);
                            return;
                        }
                    } else {
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void wvGoback() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // With more than one entry, the current page is dropped and the new last entry
                // becomes the target.
                if (urlCache.getSize() > 1) {
                    urlCache.removeURL();
                    String lasturl = urlCache.getLastURL();
                    FoundationalTools.LogE("WebView", "gobackto:" + lasturl);
                    // Entries equal to a single space are skipped. For example, with entries home,
                    // " ", page: page is removed, the last entry is " " so it is removed too, and
                    // home is loaded.
                    while (lasturl.equals(" ")) {
                        urlCache.removeURL();
                        lasturl = urlCache.getLastURL();
                    }
                    // An empty target URL ends navigation: the activity finishes and
                    // ActivityStack's global list is cleared.
                    if (!lasturl.isEmpty())
                        webView.loadUrl(lasturl);
                    else {
                        activity.finish();
                        ActivityStack.instance.removeGlobalAll();
                    }
                } else {
                    // With one entry left, a fragment host asks before exiting and an activity
                    // host just finishes.
                    if (isFragment) {
                        if (builder == null) {
                            // Later presses show the same builder again through create().show()
                            // without setting up its buttons a second time.
                            builder = DialogHelper.createDialog(activity, "温馨提示", "确定退出理财联盟？");
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // VIP users get the page's GoOut() called before the activity
                                    // stack is cleared and System.exit(0) ends the process.
                                    if (LoginUserCache.getInstance().isVip()) {
                                        webView.loadUrl("javascript:GoOut()");
                                    }
                                    ActivityStack.instance.removeGlobalAll();
                                    System.exit(0);
                                }
                            });
                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    builder.create().dismiss();
                                }
                            });
                            builder.setOnKeyListener(keylistener).setCancelable(true);
                            builder.create().show();
                        } else {
                            builder.create().show();
                        }
                    } else {
                        activity.finish();
                        ActivityStack.instance.removeGlobalAll();
                    }

                }

                // Runs after the pop above, so the back arrow iv_left is hidden in fragment mode
                // once fewer than two entries remain and shown otherwise. This looks the view up
                // through the activity, not the title view.
                if (urlCache.getSize() < 2 && isFragment) {
                    activity.findViewById(R.id.iv_left).setVisibility(View.GONE);
                } else {
                    activity.findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
                }

            }

        });

    }


    @JavascriptInterface
    public void wvURLRemove() {
        // Never removes the last entry, so the cache keeps at least one URL. This runs on the
        // calling thread without posting to the UI thread.
        if (urlCache.getSize() > 1)
            urlCache.removeURL();
    }

    @JavascriptInterface
    public String wvGetURLList() {
        // Returns the toString form of whatever GetURLList returns.
        return urlCache.GetURLList().toString();
    }

    @JavascriptInterface
    public void wvSetShareVisibility(final boolean isShow) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ImageButton share = ((ImageButton) title.findViewById(R.id.iv_right1));
                if (urlCache.getSize() < 2 && isFragment) {
                    share.setImageResource(R.drawable.btn_xiaoxihezi);
                    share.setTag(R.drawable.btn_xiaoxihezi);
                } else {
                    share.setImageResource(R.drawable.share);
                    share.setTag(R.drawable.share);
                }
                if (isShow)
                    share.setVisibility(View.VISIBLE);
                else
                    share.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void wvShareCenter(String title, String content, String url, String imgurl) {
        Intent i;
        if (isFragment) {
            i = new Intent(fragment.getActivity(), SelectRecommendModeActivity2.class);
        } else {
            i = new Intent(activity, SelectRecommendModeActivity2.class);
        }
        i.putExtra("shareTitle", title);
        i.putExtra("shareContent", content);
        i.putExtra("shareImgUrl", imgurl);
        i.putExtra("shareUrl", url);
        i.putExtra("number", "5");
        if (isFragment)
            fragment.startActivityForResult(i, 11003);
        else
            activity.startActivityForResult(i, 11003);
    }

    @JavascriptInterface
    public void wvSetTitle(final String titleStr) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                TextView viewTitle = ((TextView) title.findViewById(R.id.tv_title));
                ImageView iv_title = (ImageView) title.findViewById(R.id.iv_title);
                // The logo resource is set on every call, whatever the title.
                iv_title.setImageResource(R.drawable.logo_lclm);
                if (titleStr == null || titleStr.isEmpty() || titleStr.equals("undefined")) {
                    viewTitle.setVisibility(View.INVISIBLE);
                    iv_title.setVisibility(View.VISIBLE);
                } else {
                    viewTitle.setVisibility(View.VISIBLE);
                    iv_title.setVisibility(View.INVISIBLE);
                }
                viewTitle.setText(titleStr);
            }

        });
    }

    @JavascriptInterface
    public void gotoAverageIncome(final String averageID) {
        // The id must parse as an int, e.g. "12" gives type 12. A value such as "abc" is logged,
        // then the NumberFormatException is caught and nothing opens.
        if (averageID == null || averageID.isEmpty())
            return;
        try {
            LogManager.getInstance().saveLogToFile("ProfitAvg@" + averageID);

            Intent intent = new Intent(activity, ProfitAvgOverviewActivity.class);
            int type = Integer.parseInt(averageID);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public String getCurrentUserInfo() {
        JSONObject jsonObject = new JSONObject();
        // Only the app's own sites (URLHelper's list) get the signed-in user.
        if (!URLHelper.isMayHost(urlCache.getLastURL()))
            return jsonObject.toString();
        // Fields are added in order and any exception stops the rest, so a failure at the city
        // lookup still returns the earlier fields.
        try {
            jsonObject.put("userid", LoginUserCache.getInstance().userInfo.uid);
            jsonObject.put("uuid", LoginUserCache.getInstance().userInfo.UUId);
            jsonObject.put("phone", LoginUserCache.getInstance().userInfo.Account);
            jsonObject.put("username", LoginUserCache.getInstance().userInfo.UserName);
            // A null image URL is sent as an empty string rather than left out.
            jsonObject.put("imageurl", LoginUserCache.getInstance().userInfo.ImageUrl == null ? "" : LoginUserCache.getInstance().userInfo.ImageUrl);
            jsonObject.put("citycode", LoginUserCache.getInstance().userInfo.CityCode);
            jsonObject.put("invitecode", LoginUserCache.getInstance().userInfo.InviteCode);
            jsonObject.put("city", CityCache.getInstance().GetById(LoginUserCache.getInstance().userInfo.CityCode).CityName);
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void popAlert(String title, String message, String time) {
        // The time is given in seconds, e.g. "5" gives 5000 ms; null or non-numeric input falls
        // back to 3000 ms.
        int time2 = 0;

        try {
            time2 = Integer.parseInt(time) * 1000;
        } catch (Exception e) {
            FoundationalTools.LogE("time", "time error");
            time2 = 3 * 1000;
        }

        LayoutInflater menuFlater = LayoutInflater.from(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        // The dialog is shown first, and then its window content is replaced with the popalert
        // layout.
        dlg.show();

        Window window = dlg.getWindow();

        View menuView = menuFlater.inflate(R.layout.popalert, null);
        window.setContentView(menuView);
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        // Width is four fifths of the display width, e.g. 1080 px gives 864 px, applied to the
        // ll_dialog container below.
        int dialogWidth = (int) (((float) activity.getWindowManager().getDefaultDisplay().getWidth() / 5.0f) * 4.0f);
        WindowManager.LayoutParams lp = window.getAttributes();


        // An alpha of 0.9 makes the whole dialog window slightly translucent.
        lp.alpha = 0.9f;
        window.setAttributes(lp);

        View view = menuView.findViewById(R.id.ll_dialog);
        view.getLayoutParams().width = dialogWidth;


        TextView messageTextView = (TextView) menuView.findViewById(R.id.tv_message);
        TextView titleTextView = (TextView) menuView.findViewById(R.id.tv_title);
        titleTextView.setText(title);
        // The title row is hidden when the time argument is null or empty, even if the title text
        // is not.
        if (time == null || time.isEmpty()) {
            titleTextView.setVisibility(View.GONE);
        }

        messageTextView.setText(message);

        final int finalTime = time2;
        // The Handler posts on the calling thread's looper and closes the dialog after the
        // computed delay; any error from dismiss is ignored.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    dlg.dismiss();
                } catch (Exception e) {

                }
            }
        }, finalTime);


    }

    @JavascriptInterface
    public String switchHomepage(String url) {
        final String urllocal = URLHelper.UpdateURLParameters(url);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                FoundationalTools.LogE("UrlCache", urllocal);
                urlCache.HomeSwitch(urllocal);
                webView.loadUrl(urllocal);
            }

        });
        // The reply is always {"result":"success"}; a failure of the posted work does not change
        // it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", "success");
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }
}
