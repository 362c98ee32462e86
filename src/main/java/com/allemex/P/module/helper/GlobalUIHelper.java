/*
 * Central navigation for the app. Each screen or page has a module number, and gotoModule switches
 * on it to either start an activity or ask MainLeftMenuActivity.instance to show one of its
 * content pages by key. The overloads only fill in defaults, an empty customerStr and a from of
 * 1000, before reaching the four-argument form. currentModule is shared static state that records
 * the last module opened, and gotoModule returns it. The detail helpers look up the cache first
 * and refresh from the service only on a miss.
 */
package com.allemex.P.module.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.NavigateHelper;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.activity.PersonalCenter.PlannerInfoActivity;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.activity.productdetail.SelectRecommendModeActivity;
import com.allemex.P.activity.productdetail.SelectRecommendModeActivity2;
import com.allemex.P.activity.webhome.WebHomePageFragment;
import com.allemex.P.module.globalUI.ProductCenter;
import com.allemex.P.module.lclmwebview.LCLMWebViewActivity;

import java.util.UUID;

public class GlobalUIHelper
{

    /**
     * Numbers 1 to 5 are also ProductCenter's row tags, so renumbering them changes which page its
     * rows open.
     */
    public final static int Module_ProductCenter = 0;
    public final static int Module_Product = 1;
    public final static int Module_Fund = 2;
    public final static int Module_Trust = 3;
    public final static int Module_Private = 4;
    public final static int Module_Collect = 5;
    public final static int Module_HomePage = 6;
    public final static int Module_Planner = 7;
    public final static int Module_Chat = 8;
    public final static int Module_PCenter = 9;
    public final static int Module_Webview = 10;
    public final static int Module_Share = 11;
    public final static int Module_ProductDetail = 12;
    public final static int Module_FundDetail = 13;
    public final static int Module_PrivateDetail = 14;
    public final static int Module_TrustDetail = 15;
    public final static int Module_PlannerInfo = 16;
    public final static int Module_CustomerInfo = 17;


    /**
     * Request codes for the share flows; a caller can pass one as from so the result comes back to
     * onActivityResult with that code.
     */
    public final static int SHARE_RREQUESTCODE_WX = 11001;
    public final static int SHARE_RREQUESTCODE_WX_SMS = 11002;
    public final static int SHARE_RREQUESTCODE_WEB = 11003;

    /**
     * The Module_Share case compares customerStr with these to pick which share screen to open.
     */
    public final static String SHARE_WX_SYS = "0";
    public final static String SHARE_WX_SMS = "1";


    /**
     * Starts at the home page and is overwritten by most gotoModule cases; the share, planner-info
     * and customer-info cases leave it unchanged.
     */
    public static int currentModule = Module_HomePage;

    public static void gotoModule(Activity activity, int moduleIndex)
    {
        gotoModule(activity, moduleIndex, "", 1000);
    }

    public static void gotoWebModule(Activity activity, String url, int from)
    {
        gotoModule(activity, Module_Webview, url, from);
    }


    public static void gotoModule(Activity activity, int moduleIndex, String customerStr)
    {
        gotoModule(activity, moduleIndex, customerStr, 1000);
    }



    public static void gotoModule(Activity activity, int moduleIndex, int from)
    {
        gotoModule(activity, moduleIndex, "", from);
    }
    /**
     * 涉及客户信息时，必须用对应的参数传递GUID
     * @param activity
     * @param moduleIndex
     * @param customerStr
     * @param from
     * @return
     */
    public static int gotoModule(Activity activity, int moduleIndex, String customerStr, int from)
    {
        // customerStr means something different for each module: the URL for the web view, the
        // share mode, a product, fund or trust code for the detail pages, or the planner or
        // customer id. Unknown module numbers fall to the default and open the home page.
        switch (moduleIndex)
        {
            case Module_ProductCenter://产品汇
            {
                currentModule = Module_ProductCenter;
                Intent intent = new Intent(activity, ProductCenter.class);
                activity.startActivity(intent);
                break;
            }
            // These page cases only switch the page shown inside the main activity. The calling
            // activity stays on the stack unless the caller finishes it, as ProductCenter does.
            case Module_Product://理财
                currentModule = Module_Product;
                MainLeftMenuActivity.instance.showContentPage("product");
                break;
            case Module_Fund://基金
                currentModule = Module_Fund;
                MainLeftMenuActivity.instance.showContentPage("fund");
                break;
            case Module_Trust://信托
                currentModule = Module_Trust;
                MainLeftMenuActivity.instance.showContentPage("turst");
                break;
            case Module_Private://私募
                currentModule = Module_Private;
                MainLeftMenuActivity.instance.showContentPage("private");
                break;
            case Module_Collect://我的收藏
                currentModule = Module_Collect;
                MainLeftMenuActivity.instance.showContentPage("collect");
                break;
            case Module_HomePage://首页
                currentModule = Module_HomePage;
                gotoHomePage();
                break;
            case Module_Planner://客户视角
            {
                currentModule = Module_Planner;
                CustomerHomeFragment f = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                // The planner and chat cases show the same page. The IsDisplayList extra, set on
                // the main activity's intent before the switch, tells them apart: true for the
                // list here and false for chat.
                MainLeftMenuActivity.instance.getIntent().putExtra("IsDisplayList", true);
                MainLeftMenuActivity.instance.showContentPage("planner");
                break;
            }
            case Module_Chat://IM
            {
                currentModule = Module_Chat;
                CustomerHomeFragment f = (CustomerHomeFragment) MainLeftMenuActivity.instance.getFragment("planner");
                MainLeftMenuActivity.instance.getIntent().putExtra("IsDisplayList", false);
                MainLeftMenuActivity.instance.showContentPage("planner");
                break;
            }
            case Module_PCenter://个人中心
                MainLeftMenuActivity.instance.showContentPage("pcenter");
                currentModule = Module_PCenter;
                break;
            case Module_Webview://内链
                currentModule = Module_Webview;
                gotoWebView(activity, customerStr, from);
                break;
            case Module_Share://分享
                // Mode "1" opens the second share screen with number "5". Otherwise a mode ending
                // in "0" opens the first share screen, and any other mode opens nothing. from is
                // used as the request code for the result.
                if (customerStr.equals(SHARE_WX_SMS))
                {
                    Intent intent_share = new Intent(activity, SelectRecommendModeActivity2.class);
                    intent_share.putExtra("number", "5");
                    intent_share.putExtra("from", "hardware");
                    activity.startActivityForResult(intent_share, from);
                } else if (customerStr.endsWith(SHARE_WX_SYS))
                {
                    Intent intent_share = new Intent(activity, SelectRecommendModeActivity.class);
                    intent_share.putExtra("from", "hardware");
                    activity.startActivityForResult(intent_share, from);
                }
                break;
            case Module_ProductDetail: // 产品详情
                currentModule = Module_ProductDetail;
                gotoProductDetail(activity, customerStr);
                break;
            case Module_FundDetail: // 基金详情
                currentModule = Module_FundDetail;
                gotoFundDetail(activity, customerStr);
                break;
            case Module_PrivateDetail: // 私募详情
                currentModule = Module_PrivateDetail;
                gotoPrivateDetail(activity, customerStr);
                break;
            case Module_TrustDetail: // 信托详情
                currentModule = Module_TrustDetail;
                gotoTrustDetail(activity, customerStr);
                break;
            case Module_PlannerInfo: // 理财经理信息
                // The two info cases start their activity with the id as an extra and do not
                // change currentModule.
                Intent mIntent = new Intent(activity, PlannerInfoActivity.class);
                mIntent.putExtra("plannerId", customerStr);
                activity.startActivity(mIntent);
                break;
            case Module_CustomerInfo: // 客户信息
                Intent intent1= new Intent(activity, CustomerInfoActivity.class);
                intent1.putExtra("customerId", customerStr);
                activity.startActivity(intent1);
                break;
            default:
                currentModule = Module_HomePage;
                gotoHomePage();
                break;
        }
        Log.d("GlobalUIHelper", "currentModule:" + currentModule);
        return currentModule;
    }

    /**
     * Passes the URL and the from value as extras; from is 1000 when the caller used an overload
     * without it.
     */
    private static void gotoWebView(Activity activity, String customerStr, int from)
    {
        Intent intent = new Intent(activity, LCLMWebViewActivity.class);
        intent.putExtra("url", customerStr);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing main activity in the task and finishes the
     * activities above it, instead of stacking a second one.
     */
    public static void gotoHomePage(Activity activity)
    {
        Intent intent = new Intent(activity, MainLeftMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Reloads the home URL only when the daily fragment exists and its isAttached flag is set.
     * Clearing the flag first means the reload happens once until something sets the flag again.
     */
    public static void gotoHomePage()
    {
        MainLeftMenuActivity.instance.showContentPage("daily");
        WebHomePageFragment f = (WebHomePageFragment) MainLeftMenuActivity.instance.getFragment("daily");
        if (f != null && f.isAttached)
        {
            f.isAttached = false;
            f.LoadHOMEURL();
        }
    }

    /**
     * Unlike gotoHomePage, always reloads the home URL and does not check whether the daily
     * fragment exists.
     */
    public static void gotoHomePageAndRfresh()
    {
        MainLeftMenuActivity.instance.showContentPage("daily");
        WebHomePageFragment f = (WebHomePageFragment) MainLeftMenuActivity.instance.getFragment("daily");
        f.LoadHOMEURL();
    }

    /**
     * Stores moduleIndex on the main activity's intent before switching to the collect page, so
     * the page can read it there.
     */
    public static void showCollectPage(Activity activity, int moduleIndex)
    {
        MainLeftMenuActivity.instance.getIntent().putExtra("moduleIndex", moduleIndex);
        gotoModule(activity, Module_Collect);
    }

    /**
     * On a cache hit this navigates at once. On a miss it asks the service to refresh funds under
     * a fresh random request id, and the callback looks the code up again. If the refresh succeeds
     * but the code is still missing, nothing happens; if it fails, a load-failed toast is shown.
     */
    private static void gotoFundDetail(final Activity activity, final String fundCode)
    {
        final MFund fd = FundCache.getInstance().getFund(fundCode);
        // This log entry is written for every fund detail request, whether the cache hits or not.
        LogManager.getInstance().saveLogToFile("Hotsale@FundDetail@" + fundCode);
        if (fd != null)
        {
            NavigateHelper.gotoFundDetail(activity, fd);
        } else
        {
            BusinessHelper.getInstance().UpdateFundsFormService(activity, UUID.randomUUID()
                    .toString(), new CallBackFunction()
            {

                @Override
                public void OnBusinessReturn(Object returnValue)
                {
                    // returnValue is cast straight to Boolean, so the callback must deliver a
                    // Boolean.
                    if ((Boolean) returnValue)
                    {
                        MFund f = FundCache.getInstance().getFund(fundCode);
                        if (f != null)
                        {
                            NavigateHelper.gotoFundDetail(activity, f);
                        }
                    } else
                    {
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Follows the same cache-then-refresh flow as gotoFundDetail, using the product cache and the
     * product refresh.
     */
    private static void gotoProductDetail(final Activity activity, final String productCode)
    {
        MProduct p = ProductCache.getInstance().GetProduct(productCode);
        if (p != null)
        {
            NavigateHelper.gotoProductDetail(activity, p);
        } else
        {
            BusinessHelper.getInstance().UpdateProductsFormService(activity, UUID.randomUUID().toString(), new CallBackFunction()
            {
                @Override
                public void OnBusinessReturn(Object returnValue)
                {
                    if ((Boolean) returnValue)
                    {
                        MProduct p1 = ProductCache.getInstance().GetProduct(productCode);
                        if (p1 != null)
                        {
                            NavigateHelper.gotoProductDetail(activity, p1);
                        }
                    } else
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    /**
     * Private and trust details share TrustCache and the same refresh call; only the detail screen
     * opened differs.
     */
    private static void gotoPrivateDetail(final Activity activity,final String PrivateCode){
        MTrustPEInfo p = TrustCache.getInstance().getTrust(PrivateCode);
        if (p != null)
        {
            NavigateHelper.gotoPrivateDetail(activity, p);
        } else
        {
            BusinessHelper.getInstance().UpdateTrustPEFormService(activity, UUID.randomUUID().toString(), new CallBackFunction()
            {
                @Override
                public void OnBusinessReturn(Object returnValue)
                {
                    if ((Boolean) returnValue)
                    {
                        MTrustPEInfo p1 = TrustCache.getInstance().getTrust(PrivateCode);
                        if (p1 != null)
                        {
                            NavigateHelper.gotoPrivateDetail(activity, p1);
                        }
                    } else
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Works like gotoPrivateDetail but opens the trust detail screen for the entry it finds.
     */
    private static void gotoTrustDetail(final Activity activity,final String TrustCode){
        MTrustPEInfo p = TrustCache.getInstance().getTrust(TrustCode);
        if (p != null)
        {
            NavigateHelper.gotoTrustDetail(activity, p);
        } else
        {
            BusinessHelper.getInstance().UpdateTrustPEFormService(activity, UUID.randomUUID().toString(), new CallBackFunction()
            {
                @Override
                public void OnBusinessReturn(Object returnValue)
                {
                    if ((Boolean) returnValue)
                    {
                        MTrustPEInfo p1 = TrustCache.getInstance().getTrust(TrustCode);
                        if (p1 != null)
                        {
                            NavigateHelper.gotoTrustDetail(activity, p1);
                        }
                    } else
                        Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
