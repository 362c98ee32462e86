/*
 * Hosts the app's main screen: a content area flanked by a left menu drawer and a right filter
 * drawer, with pages swapped in and out as fragments keyed by string tags. getFragment resolves a
 * tag to the fragment already held by the FragmentManager or to a new one. attachFragment and
 * detachFragment queue work on one shared pending transaction that ensureTransaction opens lazily
 * and the commit methods commit and clear. onCreate picks the first page from intent extras or
 * saved state, onResume refreshes login-dependent menu state and routes a notification flag
 * carried in the intent, and onKeyDown decides what the back key closes or forwards.
 */
package com.allemex.P;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allemex.P.Base.NavigationManager;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.PersonalCenter.PersonalCenterFragment;
import com.allemex.P.activity.Register.RegisterViewActivity;
import com.allemex.P.activity.collects.CollectListFragment;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.activity.fund.FundFilterConditionFragment;
import com.allemex.P.activity.fund.FundListFragment;
import com.allemex.P.activity.product.ProductFilterConditionFragment;
import com.allemex.P.activity.product.ProductListFragment;
import com.allemex.P.activity.trust.TrustFilterConditionFragment;
import com.allemex.P.activity.trust.TrustListFragment;
import com.allemex.P.activity.webhome.WebHomePageFragment;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.utils.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.OnDrawerStateChangeListener;
import net.simonvt.menudrawer.MenuDrawer.OnInterceptMoveEventListener;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

/**
 * Implements View.OnClickListener so the rows of the inflated left menu can report clicks straight
 * to onClick.
 */
public class MainLeftMenuActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Used by LoadLeftMenuUI to inflate the left menu, so onCreate assigns it before calling that
     * method.
     */
    private LayoutInflater layoutInf;

    /**
     * These values serve both as FragmentManager tags and as values compared with the
     * "showPageFlag" extra; onCreate also compares against the literals "collect", "product",
     * "fund" and "turst", so those literals and these constants must stay equal.
     */
    public static final String Menu_Daily = "daily";
    public static final String Menu_Product = "product";
    public static final String Menu_Fund = "fund";
    /**
     * Its value is compared as a literal in onCreate, so changing it here alone would stop the
     * trust branch there from matching.
     */
    public static final String Menu_Trust = "turst";
    public static final String Menu_Planner = "planner";
    public static final String Menu_Private = "private";
    public static final String Menu_Collect = "collect";
    public static final String Menu_PCenter = "pcenter";
    public static final String Right_Menu_Product = "product_right_menu";
    public static final String Right_Menu_Fund = "fund_right_menu";
    public static final String Right_Menu_Trust = "trust_right_menu";
    public static final String Right_Menu_SelectOption = "selectoption_right_menu";
    /**
     * Bundle key under which onSaveInstanceState stores the current content tag, read back in
     * onCreate on re-creation.
     */
    private static final String STATE_CURRENT_FRAGMENT = "frag_ment";
    /**
     * Assigned only on the normal launch path in onCreate, not when the activity starts in
     * recommend, product-library or personal-center mode, so in those launches the static
     * reference is left unchanged.
     */
    public static MainLeftMenuActivity instance;
    /**
     * onStop sets this false once the app is no longer in the foreground; the next LoadData sees
     * false, runs CheckLogin again and sets it back to true.
     */
    public boolean isActive = true;
    protected MenuDrawer mMenuDrawer;
    protected MenuDrawer mMenuDrawer_right;
    public LeftMenuUI leftMenuUI;
    /**
     * Records the last non-null fragment handed to attachFragment.
     */
    private Fragment mFragment;
    /**
     * Tag of the page in the content container; detachFragment, the drag intercept listener,
     * setMenuSelectStatus and onKeyDown all branch on it.
     */
    private String mCurrentFragmentTag;
    /**
     * Tag of the fragment in the right drawer; stays null until the first showRightMenu call,
     * which is why those methods test for null before detaching.
     */
    private String mRightCurrentFragmentTag;
    private FragmentManager mFragmentManager;
    /**
     * The single pending transaction shared by all attach and detach helpers; null means nothing
     * is pending, and both commit methods reset it to null so the next ensureTransaction begins a
     * new one.
     */
    private FragmentTransaction mFragmentTransaction;
    private Bundle mBundle;
    private int screenWidth = 0;
    /**
     * When true, every onResume rebuilds the current page through replaceContentPage.
     */
    public boolean needRefresh = false;
    /**
     * Launch-mode flags read from the intent in onCreate; they are copied onto the list and filter
     * fragments and change how onKeyDown treats the back key.
     */
    private boolean isRecommend = false;
    private boolean isProductLibAdd = false;
    /**
     * Tag of the page to open in recommend or product-library mode, taken from the "showPageFlag"
     * extra.
     */
    private String recommendToPage = "";
    private boolean IsUpdate = true;
    /**
     * Set when the intent asks to open the personal center directly instead of the normal home
     * page.
     */
    private boolean isGoPCenter = false;
    /**
     * Set true in onCreate and cleared by the first LoadData that reaches the logged-in branch, so
     * that branch's CheckLogin runs once per activity creation.
     */
    private boolean isfirstload = false;
    /**
     * Lets a fragment shown in the right drawer send a result back through back(); showRightMenu
     * with a callback stores it and closing the right drawer clears it.
     */
    public interface OnFragmentBackCallback {
        void onFragmentBack(Bundle data);
    }
    public OnFragmentBackCallback fragmentBackCallback;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        mBundle = inState;

        // Publishes this activity as the shared context for the navigation, notification and cache
        // helpers.
        NavigationManager.getInstance().mainContext = this;
        BusinessHelper.getInstance().initNotification(this);
        CacheManager.AppContext = this;


        DisplayUtil.initScreenParam(this);
        isActive = true;
        Intent intent = getIntent();
        // Both flags are reset on every creation so values from an earlier instance of this
        // activity do not carry over.
        isGoPCenter = false;
        isfirstload = true;
        if (intent != null) {

            intent.getIntExtra("flag", 6);

            intent.getStringExtra("from");

            // If both isRecommend and isProductLibAdd are true, showPageFlag is read twice and the
            // same value is kept.
            isRecommend = intent.getBooleanExtra("isRecommend", false);
            if (isRecommend) {

                recommendToPage = intent.getStringExtra("showPageFlag");

            }
            isProductLibAdd = intent.getBooleanExtra("isProductLibAdd", false);
            if (isProductLibAdd) {
                recommendToPage = intent.getStringExtra("showPageFlag");
            }
            isGoPCenter = intent.getBooleanExtra("isGoPCenter",false);
        }
        // leftMenuUI must exist before the left drawer below calls setMenuView with
        // leftMenuUI.view.
        layoutInf = LayoutInflater.from(this);
        LoadLeftMenuUI();


        // 检测版本
        if (UpdateManager.getInstance().isUpdate) {
            // Runs only when UpdateManager's isUpdate flag is set.
            UpdateManager.getInstance().Initdata(this);
            UpdateManager.getInstance().checkUpdate();
        }
        // Both drawers are sized from this width: the left one gets half, the right one seven
        // eighths, with integer division first, so a width of 1001 gives 500 and 1001 / 8 * 7 =
        // 125 * 7 = 875.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        mFragmentManager = getSupportFragmentManager();

        // 初始化左侧菜单
        mMenuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.LEFT, 1);
        // With touch mode off the drawer cannot be dragged open by the user; it moves only through
        // openMenu/closeMenu or after turnOnSlidAction enables full-screen dragging.
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        mMenuDrawer.setMenuSize(screenWidth / 2);
        mMenuDrawer.setMenuView(leftMenuUI.view);
        mMenuDrawer.setDropShadow(R.drawable.comn_leftshadow);
        mMenuDrawer.setDropShadowSize(DisplayUtil.dip2px(this, 20f));
        // 设置左侧菜单监听
        mMenuDrawer.setOnDrawerStateChangeListener(new OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {

            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }
        });
        // On the daily page only, a view with id hs_profit_avg that is scrolled away from its
        // start (getScrollX() > 0) is reported as draggable, so the drawer leaves that horizontal
        // move to the view; every other view and page returns false.
        mMenuDrawer.setOnInterceptMoveEventListener(new OnInterceptMoveEventListener() {
            @Override
            public boolean isViewDraggable(View v, int dx, int x, int y) {
                if (mCurrentFragmentTag.equals("daily")) {
                    if (v.getId() == R.id.hs_profit_avg && v.getScrollX() > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        // 初始化右侧菜单
        mMenuDrawer_right = MenuDrawer.attach(this, Type.BEHIND, Position.RIGHT, 1);
        // With a 1080-pixel screen this is 1080 / 8 * 7 = 945 pixels, while the left menu gets
        // 540.
        mMenuDrawer_right.setMenuSize(screenWidth / 8 * 7);
        mMenuDrawer_right.setMenuView(R.layout.menu_frame_right);
        mMenuDrawer_right.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
        mMenuDrawer_right.setDropShadow(R.drawable.hori_shadow);
        mMenuDrawer_right.setDropShadowSize(DisplayUtil.dip2px(this, 20f));
        mMenuDrawer_right.setOnDrawerStateChangeListener(new OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // On close, the callback is cleared so a later back() cannot reach a screen that
                // is gone, and the select-option fragment's back-stack entry is popped and the
                // fragment removed. getFragmentManager() returns null for a fragment not attached
                // to a manager, so the pop can throw; the exception is swallowed so the removal
                // and commit below still run.
                if (newState == MenuDrawer.STATE_CLOSED) {
                    fragmentBackCallback = null;
                    Fragment f = getFragment(Right_Menu_SelectOption);
                    try {
                        f.getFragmentManager().popBackStack();
                    } catch (Exception e) {

                    }
                    ensureTransaction();
                    mFragmentTransaction.remove(f);
                    commitAllowingStateLoss();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }


        });

        // Deep-link launch: the page named by showPageFlag is shown directly and the launch flags
        // are copied onto it. The casts rely on getFragment returning the list class that matches
        // each tag, and each branch highlights the same menu index that setMenuSelectStatus uses
        // for that tag.
        if(isRecommend||isProductLibAdd){
            // Registers this activity with ActivityStack.instance only in these launch modes.
            ActivityStack.instance.addTask(this);
            mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
            mCurrentFragmentTag = recommendToPage;
            Fragment fragment = getFragment(mCurrentFragmentTag);
            if (recommendToPage.equals("collect")){
                ((CollectListFragment) fragment).isRecommend = isRecommend;
                setSelectStyle(5);
            }else if(recommendToPage.equals("product")) {
                ((ProductListFragment) fragment).isRecommend = isRecommend;
                ((ProductListFragment) fragment).isProductLibAdd = isProductLibAdd;
                setSelectStyle(1);
            }else if(recommendToPage.equals("fund")){
                ((FundListFragment) fragment).isRecommend = isRecommend;
                ((FundListFragment) fragment).isProductLibAdd = isProductLibAdd;
                setSelectStyle(2);
            }else if(recommendToPage.equals("turst")) {
                ((TrustListFragment) fragment).isRecommend = isRecommend;
                ((TrustListFragment) fragment).isProductLibAdd = isProductLibAdd;
                setSelectStyle(3);
            }
            // attachFragment already commits whatever is pending, so the commitTransactions call
            // after it commits only if something was queued since.
            attachFragment(mMenuDrawer.getContentContainer().getId(), fragment, mCurrentFragmentTag);
            commitTransactions();
        }else {
            // Personal-center launch: the fragment is shown without the normal home setup, and its
            // isAttachToMenu flag is cleared first.
            if (isGoPCenter) {
                mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
                mCurrentFragmentTag = Menu_PCenter;

                Fragment fragment = getFragment(mCurrentFragmentTag);
                ((PersonalCenterFragment) fragment).isAttachToMenu = false;
                attachFragment(mMenuDrawer.getContentContainer().getId(), fragment, mCurrentFragmentTag);
                commitTransactions();
            }else {
                instance = this;
                // Sets the standard system property that asks java.util.Arrays to use legacy merge
                // sort, before the native library is loaded.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                System.loadLibrary("galdalio");

                // On re-creation the FragmentManager restores the fragments itself, so only the
                // tag is read back and nothing is attached here; on a fresh start the daily page
                // is attached and committed.
                if (inState != null) {
                    mCurrentFragmentTag = inState.getString(STATE_CURRENT_FRAGMENT);
                } else {
                    mCurrentFragmentTag = Menu_Daily;
                    // 初始化内容
                    attachFragment(mMenuDrawer.getContentContainer().getId(), getFragment(mCurrentFragmentTag),
                            mCurrentFragmentTag);
                    commitTransactions();
                }
                // 延时关闭菜单
                mHandler.sendEmptyMessageDelayed(1, 500);

            }
        }


        // 加载数据
        LoadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Moves data files from the root data folder into a per-user subfolder named after userId.
     * Names are matched case-insensitively on marker substrings and skipped when they contain
     * "null"; for example "Abc_Chat.dat" goes to root + userId + "/Abc_Chat.dat" with its original
     * case. If the target already exists the root copy is deleted without copying, so the per-user
     * file wins.
     */
    private void isCheckOldData(String userId) {
        File pathFile = new File(FileUtils.getAppFinancialDataPath());
        if (pathFile != null) {
            // listFiles returns null when the path is not a readable directory, which skips the
            // loop.
            File[] files = pathFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String fileName = file.getName();
                    // The original name is kept because matching uses the lower-cased form but the
                    // copy must keep the real file name.
                    String OldfileName = fileName;
                    fileName = fileName.toLowerCase(Locale.CHINA);
                    if ((fileName.contains("_chat")
                            || fileName.contains("_redpoint")
                            || fileName.contains("_customer")
                            || fileName.contains("_myfund")
                            || fileName.contains("_myproduct")
                            || fileName.contains("loginusercache")
                            || fileName.contains("webservice")
                            || fileName.contains("_group")) && !fileName.contains("null")) {
                        // The root path is joined directly with userId and "/", and the subfolder
                        // is created on the first matching file.
                        String path = FileUtils.getAppFinancialDataPath() + userId + "/";
                        String fileTo = path + OldfileName;
                        if (!FileUtils.isFileExist(path)) {
                            FileUtils.creatSDDir(path);
                        }
                        if (!FileUtils.isFileExist(fileTo)) {
                            FileUtils.Copy(file.getAbsolutePath(), fileTo);
                            FileUtils.DeleteFile(file.getAbsolutePath());
                        } else {
                            FileUtils.DeleteFile(file.getAbsolutePath());
                        }
                    }

                }
            }
        }
    }

    /**
     * Refreshes the left menu from login state. When logged in with non-empty stored Account and
     * UserId it migrates old files, runs CheckLogin on first load or after a return from the
     * background, fills the user cache if incomplete, initialises data, updates the device token
     * and shows the logged-in view. When logged in without stored ids the views are left as they
     * were. Any exception goes to markException so onCreate and onResume carry on.
     */
    private void LoadData() {
        try {
            MUser user = LoginUserCache.getInstance().userInfo;
            // name is captured before the cache is refilled and replaced at the refill below only
            // when InitData runs.
            String name = user.UserName;
            SharedPreferences sp = getSharedPreferences("share", Context.MODE_PRIVATE);
            boolean islogin = GlobalLoginInfo.instance.checkLoginStatus(this);

            if (islogin) {
                String account = sp.getString("Account", "");
                String userId = sp.getString("UserId", "");
                if (account != null && !account.isEmpty()
                        && userId != null && !userId.isEmpty()) {
                    isCheckOldData(userId);
                    if(isfirstload){
                        isfirstload = false;
                        BusinessHelper.getInstance().CheckLogin(this);
                    }
                    // Together with the isfirstload check above, both checks can run on the same
                    // call only if isActive was already false at creation, which onCreate prevents
                    // by setting it true.
                    if (!isActive) {
                        isActive = true;
                        BusinessHelper.getInstance().CheckLogin(this);
                    }

                    // The cached user is rebuilt from the stored ids when any of Account, UserName
                    // or uid is missing.
                    if (user.Account == null || user.UserName == null
                            || user.uid == null) {
                        LoginUserCache.getInstance().InitData(account, userId);
                        name = LoginUserCache.getInstance().userInfo.UserName;
                    }
                    BusinessHelper.getInstance().initDataAfterLogin(this);
                    BusinessHelper.getInstance().UpdateDeviceToken(this);
                    // A null or empty name falls back to the fixed placeholder text.
                    leftMenuUI.tvUserName.setText((name == null || name.isEmpty()) ? "游客" : name);
                    leftMenuUI.loginedView.setVisibility(View.VISIBLE);
                    leftMenuUI.unLoginedView.setVisibility(View.GONE);
                }
            } else {
                leftMenuUI.loginedView.setVisibility(View.GONE);
                leftMenuUI.unLoginedView.setVisibility(View.VISIBLE);
            }
            // A missing uid is logged as an empty field.
            String s = LoginUserCache.getInstance().userInfo.uid == null ? "" : LoginUserCache.getInstance().userInfo.uid;


            // Writes one log line whose fields are joined with "@": the literal "DeviceId", the
            // loginLog result, the uid and a fixed build string.
            LogManager.getInstance().saveLogToFile("DeviceId@" + GlobalLoginInfo.instance.loginLog(this) + "@" + s + "@2.5.1.29666");

            RefChatRedDot();
        } catch (Exception e) {
            FoundationalTools.markException(e);
        }

    }

    /**
     * Loads the user's avatar from ImageUrl into the header view, with headmale1 shown as the
     * default image.
     */
    private void LoadLocalImage(MUser muser) {
        ImageManager.from(this).displayImage(leftMenuUI.ivUserHeader,
                muser.ImageUrl, R.drawable.headmale1);
    }

    /**
     * Asks for the chat-interest red-point list under a fresh random request id and shows the red
     * dot when the list has entries, hiding it when empty. A null result or any type other than
     * exactly ArrayList (equals on getClass, so subclasses fail) leaves the dot as it was.
     */
    public void RefChatRedDot() {
        try {
            final ImageView ivRed = (ImageView) findViewById(R.id.ivReddot);
            BusinessHelper.getInstance().getChatInterestRedPointList(this,
                    UUID.randomUUID().toString(), new CallBackFunction() {
                        @Override
                        public void OnBusinessReturn(Object obj) {
                            if (obj != null
                                    && obj.getClass().equals(ArrayList.class)) {
                                ArrayList<String> list = (ArrayList<String>) obj;
                                if (list != null && list.size() > 0) {
                                    ivRed.setVisibility(View.VISIBLE);
                                } else {
                                    ivRed.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            FoundationalTools.markException(e);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tag is saved; the fragments are restored by the FragmentManager and onCreate
        // reads this tag back.
        outState.putString(STATE_CURRENT_FRAGMENT, mCurrentFragmentTag);
    }

    /**
     * Drawer commands by message code: 0 shows the product page and opens the left drawer, 1
     * closes the left drawer, 2 opens it, 3 closes the right drawer, 4 opens it; other codes are
     * ignored. The field is created during activity construction, so the Handler is bound to that
     * thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showContentPage(Menu_Product);
                    mMenuDrawer.openMenu(true);
                    break;
                case 1:
                    mMenuDrawer.closeMenu(true);
                    break;
                case 2:
                    mMenuDrawer.openMenu(true);
                    break;
                case 3:
                    mMenuDrawer_right.closeMenu(true);
                    break;
                case 4:
                    mMenuDrawer_right.openMenu(true);
                    break;
            }
        }
    };

    /**
     * These wrappers post messages instead of moving the drawer directly, so the drawer call runs
     * later on the handler's looper rather than inside the caller.
     */
    public void openMenu() {
        mHandler.sendEmptyMessage(2);
    }

    public void closeMenu() {
        mHandler.sendEmptyMessage(1);
    }

    public void closeRightMenu() {
        mHandler.sendEmptyMessage(3);
    }

    public void openRightMenu() {
        mHandler.sendEmptyMessage(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Resources resource = getResources();
        Configuration c = resource.getConfiguration();
        // Forcing fontScale to 1 on each resume keeps the system font-size setting from scaling
        // this app's text.
        c.fontScale = 1;
        resource.updateConfiguration(c, resource.getDisplayMetrics());

        LoadData();
        if (needRefresh) {
            // replaceContentPage detaches and re-attaches the same fragment, which makes it
            // rebuild its view.
            replaceContentPage(mCurrentFragmentTag, false);
        }
        Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("flag", 6);
            intent.getStringExtra("from");
            // Runs on every resume; NotificationRes removes the flag and from extras once handled,
            // so the same notification is not routed again on the next resume.
            NotificationRes(intent);

        }
    }

    /**
     * Routes a notification intent. When logged out it calls LoginOut and leaves the extras in
     * place; when logged in it maps flag to a module call, then strips flag and from. The default
     * flag 6 matches no branch, so an intent without a flag only has its extras cleared.
     */
    private void NotificationRes(Intent intent) {


        getSharedPreferences("share",
                Context.MODE_PRIVATE);
        boolean islogin = GlobalLoginInfo.instance.checkLoginStatus(this);
        if (!islogin) {
            BusinessHelper.getInstance().LoginOut(this);
        } else {

            int flag = intent.getIntExtra("flag", 6);
            String from = intent.getStringExtra("from");

            if (flag == 8) {
                GlobalUIHelper.gotoModule(this, 8);
            } else if (flag == 7) {
                GlobalUIHelper.gotoModule(this, 7);
            } else if (flag == 10) {
                String newsUrl = from;
                if (!newsUrl.startsWith("http://")
                        && !newsUrl.startsWith("https://")) {
                    newsUrl = URLMacro.KJPCServerURL + newsUrl;
                }
                GlobalUIHelper.gotoWebModule(this, newsUrl, 6);
            } else if (flag == 13) {
                GlobalUIHelper.gotoModule(this, 13, from);
            } else if (flag == 12) {
                GlobalUIHelper.gotoModule(this, 12, from);
            } else if (flag == 15) {
                GlobalUIHelper.gotoModule(this, 15, from);
            } else if (flag == 14) {
                GlobalUIHelper.gotoModule(this, 14, from);
            } else if (flag == 9) {
                GlobalUIHelper.gotoModule(this, 9);
            } else if (flag == 17) {
                GlobalUIHelper.gotoModule(this, 17, from);
            } else if (flag == 16) {
                GlobalUIHelper.gotoModule(this, 16, from);
            }

            intent.removeExtra("flag");
            intent.removeExtra("from");
            // The stripped intent is stored back so the next getIntent in onResume reads the
            // default flag 6.
            setIntent(intent);
        }
    }

    /**
     * Swaps the content page without touching the menu highlight or the left drawer, unlike
     * showContentPage; the queued detach is committed by attachFragment.
     */
    private void replaceContentPage(String tag, boolean isFirst) {
        detachFragment(getFragment(mCurrentFragmentTag));
        attachFragment(mMenuDrawer.getContentContainer().getId(), getFragment(tag), tag);
        mCurrentFragmentTag = tag;

    }

    /**
     * true selects moduleIndex 0 and false selects 1 before the collect page is shown.
     */
    public void showCollectPage(boolean isProduct) {
        CollectListFragment fundCollectFragment = (CollectListFragment) getFragment(Menu_Collect);
        if (fundCollectFragment != null) {
            fundCollectFragment.moduleIndex = isProduct ? 0 : 1;
        }
        showContentPage(Menu_Collect);
    }

    public void showCollectPage(int moduleIndex) {
        CollectListFragment fundCollectFragment = (CollectListFragment) getFragment(Menu_Collect);
        if (fundCollectFragment != null) {
            fundCollectFragment.moduleIndex = moduleIndex;
        }
        showContentPage(Menu_Collect);
    }

    public void showContentPage(String tag) {
        showContentPage(tag, false);
    }

    /**
     * Maps the current tag to a menu index: daily 0, product 1, fund 2, trust 3, planner 4,
     * collect 5, pcenter 6; Menu_Private and unknown tags set nothing.
     */
    public void setMenuSelectStatus(){
        if (mCurrentFragmentTag.equals(Menu_Product)) {

            setSelectStyle(1);
        } else if (mCurrentFragmentTag.equals(Menu_Fund)) {

            setSelectStyle(2);
        } else if (mCurrentFragmentTag.equals(Menu_Daily)) {

            setSelectStyle(0);

        } else if (mCurrentFragmentTag.equals(Menu_Trust)) {

            setSelectStyle(3);

        } else if (mCurrentFragmentTag.equals(Menu_Planner)) {

            setSelectStyle(4);

        } else if (mCurrentFragmentTag.equals(Menu_Collect)) {

            setSelectStyle(5);

        } else if (mCurrentFragmentTag.equals(Menu_PCenter)) {

            setSelectStyle(6);

        }
    }

    /**
     * Hides or detaches the outgoing page, prepares the incoming one, attaches and commits, then
     * updates the tag and highlight and closes the left drawer after 500 ms. Because
     * detachFragment checks mCurrentFragmentTag before it changes, leaving daily hides it, so its
     * view survives, while leaving fund for daily detaches fund and then shows the hidden daily
     * fragment again.
     */
    public void showContentPage(String tag, boolean isFirst) {
        Fragment fragment = getFragment(mCurrentFragmentTag);
        detachFragment(fragment);

        Fragment nextFragment = getFragment(tag);
        // Only the product page also refreshes its data on each show; fund and trust only receive
        // the isFirst flag.
        if (tag.equals(Menu_Product)) {
            ((ProductListFragment) nextFragment).setShow(isFirst);
            ((ProductListFragment) nextFragment).refreshData();
        } else if (tag.equals(Menu_Fund)) {
            ((FundListFragment) nextFragment).setShow(isFirst);
        } else if (tag.equals(Menu_Trust)) {
            ((TrustListFragment) nextFragment).setShow(isFirst);
        }
        attachFragment(mMenuDrawer.getContentContainer().getId(), nextFragment, tag);
        mCurrentFragmentTag = tag;
        setMenuSelectStatus();

        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Replaces the right drawer's fragment and opens the drawer at once rather than through the
     * handler. The old fragment is removed only when its tag differs, and whether it is hidden or
     * detached follows the content page tag checked inside detachFragment.
     */
    public void showRightMenu(String tag) {
        if (mRightCurrentFragmentTag == null || mRightCurrentFragmentTag.equals(tag)) {

        } else {
            detachFragment(getFragment(mRightCurrentFragmentTag));
        }
        attachFragment(mMenuDrawer_right.getMenuView().getId(), getFragment(tag), tag);
        mRightCurrentFragmentTag = tag;
        mMenuDrawer_right.openMenu(true);
    }

    /**
     * Same swap as the one-argument version, but the filter fragments for product, fund and trust
     * also receive isFirst and both launch-mode flags before being attached.
     */
    public void showRightMenu(String tag, boolean isFirst) {
        if (mRightCurrentFragmentTag == null || mRightCurrentFragmentTag.equals(tag)) {

        } else {
            detachFragment(getFragment(mRightCurrentFragmentTag));
        }
        Fragment fragment = getFragment(tag);
        if (tag.equals(Right_Menu_Product)) {
            ProductFilterConditionFragment pfcFragment = (ProductFilterConditionFragment) fragment;
            if (pfcFragment != null) {
                pfcFragment.setShow(isFirst);
                pfcFragment.isRecommend = isRecommend;
                pfcFragment.isProductLibAdd = isProductLibAdd;
            }
        } else if (tag.equals(Right_Menu_Fund)) {
            FundFilterConditionFragment tfcFragment = (FundFilterConditionFragment) fragment;
            if (tfcFragment != null) {
                tfcFragment.setShow(isFirst);
                tfcFragment.isRecommend = isRecommend;
                tfcFragment.isProductLibAdd = isProductLibAdd;
            }
        } else if (tag.equals(Right_Menu_Trust)) {
            TrustFilterConditionFragment tfcFragment = (TrustFilterConditionFragment) fragment;
            if (tfcFragment != null) {
                tfcFragment.setShow(isFirst);
                tfcFragment.isRecommend = isRecommend;
                tfcFragment.isProductLibAdd = isProductLibAdd;
            }
        }

        attachFragment(mMenuDrawer_right.getMenuView().getId(), fragment, tag);
        mRightCurrentFragmentTag = tag;

        mMenuDrawer_right.openMenu(true);
    }

    /**
     * Pushes a fragment into the right drawer with arguments and an optional slide animation,
     * adding the transaction to the back stack so the close listener can pop it. The animations
     * are set before the attach because they apply only to operations queued after them. It does
     * not open the drawer, and any exception, such as setArguments on a fragment whose state was
     * saved, is dropped silently.
     */
    public void showRightMenu(String tag, Bundle bundle, boolean isAnimation, OnFragmentBackCallback callback) {
        try {
            fragmentBackCallback = callback;
            if (isAnimation) {
                ensureTransaction();
                mFragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out);
            }
            Fragment f = getFragment(tag);
            ensureTransaction().addToBackStack(null);

            f.setArguments(bundle);
            attachFragment(mMenuDrawer_right.getMenuView().getId(), f, tag);
            mRightCurrentFragmentTag = tag;
        } catch (Exception ep) {
        }
    }

    /**
     * Does nothing once the right drawer has closed, because the close listener clears
     * fragmentBackCallback.
     */
    public void back(Bundle data) {
        if (fragmentBackCallback != null) {
            fragmentBackCallback.onFragmentBack(data);
        }
    }

    /**
     * Opens a transaction with a fade transition only when none is pending and otherwise returns
     * the pending one, so several detach and attach calls batch into a single commit.
     */
    protected FragmentTransaction ensureTransaction() {
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return mFragmentTransaction;
    }

    /**
     * Returns the fragment held under tag unless it is missing or detached, in which case a new
     * instance is created for known tags; an unknown tag with nothing held returns null.
     * Menu_Trust and Menu_Private both map to TrustListFragment, and SelectTrustMenu(tag) is
     * called on every lookup, whether the instance is new or existing.
     */
    public Fragment getFragment(String tag) {
        // 获取Fragment实例对象
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null || fragment.isDetached()) {

            if (tag.equals(Menu_Product)) {
                fragment = new ProductListFragment();
            } else if (tag.equals(Menu_Fund)) {
                fragment = new FundListFragment();
            } else if (tag.equals(Menu_Planner)) {
                fragment = new CustomerHomeFragment();
            } else if (tag.equals(Menu_Daily)) {
                fragment = new WebHomePageFragment();
            } else if (tag.equals(Menu_Collect)) {
                fragment = new CollectListFragment();
            } else if (tag.equals(Right_Menu_Product)) {
                fragment = new ProductFilterConditionFragment();
            } else if (tag.equals(Right_Menu_Fund)) {
                fragment = new FundFilterConditionFragment();
            } else if (tag.equals(Right_Menu_SelectOption)) {
                fragment = new SelectOptionFragment();
            } else if (tag.equals(Right_Menu_Trust)) {
                fragment = new TrustFilterConditionFragment();
            } else if (tag.equals(Menu_PCenter)) {
                fragment = new PersonalCenterFragment();
            } else if (tag.equals(Menu_Trust) || tag.equals(Menu_Private)) {
                fragment = new TrustListFragment();
                ((TrustListFragment) fragment).SelectTrustMenu(tag);
            }
        } else if (tag.equals(Menu_Trust) || tag.equals(Menu_Private)) {
            ((TrustListFragment) fragment).SelectTrustMenu(tag);
        }
        return fragment;
    }

    /**
     * Picks one operation by fragment state: attach if detached, show if hidden, add into layout
     * under tag if not yet added, otherwise detach, attach and show to rebuild its view. It then
     * commits allowing state loss, so every call also commits anything queued earlier, even when f
     * is null.
     */
    protected void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            mFragment = f;
            if (f.isDetached()) {
                ensureTransaction();
                mFragmentTransaction.attach(f);
            } else if (f.isHidden()) {
                ensureTransaction();
                mFragmentTransaction.show(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                mFragmentTransaction.add(layout, f, tag);
            } else {
                ensureTransaction();
                mFragmentTransaction.detach(f);
                mFragmentTransaction.attach(f);
                mFragmentTransaction.show(f);
            }
        }
        commitAllowingStateLoss();
    }

    /**
     * Only queues work and does not commit; the next attachFragment or commit call applies it. The
     * daily page is hidden instead of detached so it keeps its view.
     */
    protected void detachFragment(Fragment f) {
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            if (Menu_Daily.equals(mCurrentFragmentTag)) {
                mFragmentTransaction.hide(f);
            } else {
                mFragmentTransaction.detach(f);
            }

        }
    }

    /**
     * A regular commit, which Android rejects after the activity has saved its state; the field is
     * cleared so the next call starts a fresh transaction.
     */
    protected void commitTransactions() {
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            mFragmentTransaction = null;
        }
    }

    /**
     * Used by the attach path so transactions still go through after state has been saved; any
     * exception is passed to markException.
     */
    protected void commitAllowingStateLoss() {
        try {
            if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
                mFragmentTransaction.commitAllowingStateLoss();
                mFragmentTransaction = null;
            }
        } catch (Exception ex) {
            FoundationalTools.markException(ex);
        }
    }

    /**
     * Inflates left_menu with no parent, since the drawer becomes its container through
     * setMenuView, caches its child views in leftMenuUI and makes this activity the click listener
     * for the seven menu rows.
     */
    private void LoadLeftMenuUI() {
        leftMenuUI = new LeftMenuUI();
        leftMenuUI.view = layoutInf.inflate(R.layout.left_menu, null);
        leftMenuUI.ivDaily = (ImageView) leftMenuUI.view.findViewById(R.id
                .iv_daily);
        leftMenuUI.ivProducts = (ImageView) leftMenuUI.view.findViewById(R.id.iv_products);
        leftMenuUI.ivFunds = (ImageView) leftMenuUI.view.findViewById(R.id.iv_funds);
        leftMenuUI.ivTrust = (ImageView) leftMenuUI.view.findViewById(R.id.iv_trust);
        leftMenuUI.ivPlanners = (ImageView) leftMenuUI.view.findViewById(R.id.iv_planner);
        leftMenuUI.ivCollects = (ImageView) leftMenuUI.view.findViewById(R.id.iv_collect);
        leftMenuUI.loginedView = leftMenuUI.view.findViewById(R.id.rl_logined);
        leftMenuUI.ivUserHeader = (ImageView) leftMenuUI.view.findViewById(R.id.iv_user_header);
        leftMenuUI.tvUserName = (TextView) leftMenuUI.view.findViewById(R.id.tv_user_name);
        leftMenuUI.unLoginedView = leftMenuUI.view.findViewById(R.id.tv_youke);
        leftMenuUI.maskLogin = leftMenuUI.view.findViewById(R.id.view_mask_login);
        leftMenuUI.maskDaily = leftMenuUI.view.findViewById(R.id.view_mask_daily);
        leftMenuUI.maskProduct = leftMenuUI.view.findViewById(R.id.view_mask_products);
        leftMenuUI.maskFund = leftMenuUI.view.findViewById(R.id.view_mask_funds);
        leftMenuUI.maskTrust = leftMenuUI.view.findViewById(R.id.view_mask_trust);
        leftMenuUI.maskCollect = leftMenuUI.view.findViewById(R.id.view_mask_collect);
        leftMenuUI.maskPlanner = leftMenuUI.view.findViewById(R.id.view_mask_planner);

        leftMenuUI.viewProduct = leftMenuUI.view.findViewById(R.id.rl_products);
        leftMenuUI.viewFund = leftMenuUI.view.findViewById(R.id.rl_funds);
        leftMenuUI.viewTrust = leftMenuUI.view.findViewById(R.id.rl_trust);
        leftMenuUI.viewDaily = leftMenuUI.view.findViewById(R.id.rl_daily);
        leftMenuUI.viewPlanner = leftMenuUI.view.findViewById(R.id.rl_planner);
        leftMenuUI.viewCollect = leftMenuUI.view.findViewById(R.id.rl_collect);
        leftMenuUI.viewLogin = leftMenuUI.view.findViewById(R.id.rl_login);


        leftMenuUI.viewProduct.setOnClickListener(this);
        leftMenuUI.viewFund.setOnClickListener(this);
        leftMenuUI.viewTrust.setOnClickListener(this);
        leftMenuUI.viewDaily.setOnClickListener(this);
        leftMenuUI.viewPlanner.setOnClickListener(this);
        leftMenuUI.viewCollect.setOnClickListener(this);
        leftMenuUI.viewLogin.setOnClickListener(this);
    }


    /**
     * Products and funds open other modules via gotoModule codes 7 and 8, the same codes the
     * notification flags use, instead of swapping the content page. The login row shows the
     * personal center when logged in, otherwise it starts registration and finishes this activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_products) {
            GlobalUIHelper.gotoModule(this, 7);
        } else if (view.getId() == R.id.rl_funds) {
            GlobalUIHelper.gotoModule(this, 8);
        } else if (view.getId() == R.id.rl_trust) {
            setSelectStyle(3);
            showContentPage(Menu_Trust, false);
        } else if (view.getId() == R.id.rl_daily) {
            setSelectStyle(0);
            showContentPage(Menu_Daily);
            WebHomePageFragment whpFragment = (WebHomePageFragment) getFragment(Menu_Daily);

        } else if (view.getId() == R.id.rl_planner) {
            setSelectStyle(4);
            showContentPage(Menu_Planner);
        } else if (view.getId() == R.id.rl_collect) {
            setSelectStyle(5);
            showContentPage(Menu_Collect);
        } else if (view.getId() == R.id.rl_login) {
            setSelectStyle(6);
            if(LoginUserCache.getInstance().userInfo.IsLogin){
                showContentPage(Menu_PCenter);
            }else {
                Intent intent = new Intent(MainLeftMenuActivity.this, RegisterViewActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 设置样式
     *
     * @param menuIndex 菜单索引
     */
    public void setSelectStyle(int menuIndex) {
    }

    /**
     * Holds the left menu's views; LoadLeftMenuUI fills the fields it looks up, and the activity
     * keeps this single instance in leftMenuUI.
     */
    public class LeftMenuUI {
        public ImageView ivDaily;
        public ImageView ivProducts;
        public ImageView ivFunds;
        public ImageView ivTrust;
        public ImageView ivChat;
        public ImageView ivPlanners;
        public ImageView ivCollects;
        public ImageView ivUserHeader;
        public TextView tvUserName;
        public View loginedView;
        public View unLoginedView;

        public View maskLogin;
        public View maskDaily;
        public View maskProduct;
        public View maskFund;
        public View maskTrust;
        public View maskChat;
        public View maskCollect;
        public View maskPlanner;
        public View view;

        public View viewProduct;
        public View viewFund;
        public View viewTrust;
        public View viewDaily;
        public View viewPlanner;
        public View viewCollect;
        public View viewLogin;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void turnOffSlideAction() {
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
    }

    /**
     * Lets the left drawer be opened by dragging anywhere on screen; turnOffSlideAction restores
     * the no-touch mode set in onCreate.
     */
    public void turnOnSlidAction() {
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
    }


    /**
     * Back key order: close the right drawer if open; else let the collect page handle back while
     * it is in recommend or remove state; else in any launch mode pass back to the current
     * fragment. Otherwise a left drawer state of 0 passes back to the fragment and any other state
     * sends the user to the home screen without finishing the activity. The back key is always
     * consumed; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isConsumeKey = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuDrawer_right.getDrawerState() == MenuDrawer.STATE_OPEN) {
                mMenuDrawer_right.closeMenu(true);
            } else {
                if(Menu_Collect.equals(mCurrentFragmentTag)){
                    CollectListFragment fundCollectFragment = (CollectListFragment)getFragment(Menu_Collect);
                    if(fundCollectFragment != null){
                        if(fundCollectFragment.isCurrentPageRecommend||fundCollectFragment.isRemoveState){
                            // The cast expects CollectListFragment to implement IOnBackPressed;
                            // the key is consumed here so none of the later branches run.
                            IOnBackPressed onBackHandler = (IOnBackPressed) fundCollectFragment;
                            if (onBackHandler != null) {
                                onBackHandler.onBackPressed();
                                return isConsumeKey;
                            }
                        }
                    }
                }
                if(isRecommend||isGoPCenter||isProductLibAdd){
                    Fragment f = getFragment(mCurrentFragmentTag);
                    IOnBackPressed onBackHandler = (IOnBackPressed) f;
                    if (onBackHandler != null) {
                        onBackHandler.onBackPressed();
                    }
                }else{
                    if (mMenuDrawer.getDrawerState() == 0) {
                        Fragment f = getFragment(mCurrentFragmentTag);
                        IOnBackPressed onBackHandler = (IOnBackPressed) f;
                        if (onBackHandler != null) {
                            onBackHandler.onBackPressed();
                        }
                    } else {
                        // ACTION_MAIN with CATEGORY_HOME opens the launcher, moving this task to
                        // the background.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    }
                }

            }
        } else {
            isConsumeKey = false;
        }
        return isConsumeKey;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isActive is cleared only when the whole app has left the foreground, so LoadData
        // re-checks login after a real return from the background and not after every screen
        // change inside the app.
        if (!BusinessHelper.getInstance().isAppOnForeground(this)) {
            isActive = false;
        }
    }


}
