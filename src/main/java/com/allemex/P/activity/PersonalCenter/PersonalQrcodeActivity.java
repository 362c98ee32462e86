/*
 * Shows the logged-in user's business card (name, account, specialities, head image, QR code and
 * at most two unexpired qualification badges) and lets the user share it. onCreate binds the views
 * in LoadUiView, then fills them in InitData. InitData filters and places the badges. Once the QR
 * image has loaded and the content view is laid out, it closes the loading dialog and, when the
 * starting intent asks for it, snapshots the card and passes the file path to WXEntryActivity. The
 * share button opens SelectRecommandModeActivity, and onActivityResult turns its result code into
 * an SMS, in-app card messages to chosen customers, or a snapshot shared through WXEntryActivity.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MQualification;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.customer.SelectCustomerActivity;
import com.allemex.P.activity.productdetail.SelectRecommandModeActivity;
import com.allemex.P.module.helper.ShareStrHelper;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.DisplayUtil;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class PersonalQrcodeActivity extends BaseActivity {
    /**
     * Prefix for the snapshot file name; getViewShotUrl appends the account and .png, so each
     * account reuses and overwrites one file.
     */
    private static final String ContentViewImageFile = "PersonalQrcodeActivity_";
    public static final int ReqCode_WX = 127;
    public static final int ReqCode_WXP = 128;
    /**
     * Read from the sendWx intent extra once the QR image has loaded; when true, the card is
     * shared automatically after layout.
     */
    boolean isSendWx = false;
    /**
     * Guards the automatic share: onGlobalLayout can fire many times, and this flag limits the
     * snapshot and the WXEntryActivity launch to the first call.
     */
    boolean isDoneSendWx = false;
    public QrcodeUI qrcodeUI;
    private int hasCpb = 0;//是否有有效的CPB资质
    /**
     * Path of the most recent snapshot written by getViewShotUrl, sent to WXEntryActivity as the
     * url extra.
     */
    private String url = "";
    /**
     * Created in InitData; onCreate dismisses it if InitData throws, and otherwise the layout
     * listener or the no-QR branch closes it.
     */
    private ProgressDialog progress;
    /**
     * Request codes for the share-mode picker and the customer picker; onActivityResult dispatches
     * on them.
     */
    private final static int ReqCode_SelectRecommendMode = 100;
    private final static int ReqCode_SelectRecommendCustomer = 101;

    /**
     * Holds view references looked up once in LoadUiView, so that InitData and the click handlers
     * can reach them without repeating findViewById.
     */
    public class QrcodeUI {
        public View titleBar;
        public TextView title;
        public TextView name;
        public TextView phone;
        public TextView speciality;
        public ImageView qrcode;
        public ImageView iv_plannerHead;
        public ImageView shareImageView;
        public TextView afpOutDateTextView;
        public TextView cfpOutDateTextView;
        public TextView efpOutDateTextView;
        public TextView cpbOutDateTextView;
        public RelativeLayout rl_afp;
        public RelativeLayout rl_cfp;
        public RelativeLayout rl_efp;
        public RelativeLayout rl_cpb;
    }

    /**
     * Badge flags, together with hasCpb: 0 means hidden, 1 means valid and chosen for display, and
     * 3 means the badge already took the first slot. For CFP, EFP and CPB, 3 comes with a LEFT_OF
     * tv_centerLine rule, while AFP keeps its layout position; a later EFP or CPB badge then goes
     * right of the line.
     */
    private int hasAfp;
    private int hasCfp;
    private int hasEfp;

    @Override
    protected void onActivityCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before LoadUiView, because findViewById returns null when no
        // content view exists.
        setContentView(R.layout.plannerqrcodepage2);

        // Views are bound first because InitData writes into the qrcodeUI fields.
        LoadUiView();
        try {
            // Any exception here is recorded and the loading dialog is closed. The page then stays
            // open with whatever views were already filled.
            InitData();
        } catch (Exception e) {
            FoundationalTools.markException(e);
            if (progress != null) {
                progress.dismiss();
            }
        }

    }


    /**
     * Renders rl_content to a PNG named from the account (account abc gives
     * PersonalQrcodeActivity_abc.png under FileUtils.getSDPath()). It then recycles the in-memory
     * bitmap, since callers use only the returned path.
     */
    private String getViewShotUrl() {
        String imageFileName = ContentViewImageFile + LoginUserCache.getInstance().userInfo.Account + ".png";
        String imageFilePath = FileUtils.getSDPath() + imageFileName;
        Bitmap bitmap = getContentViewBitmap(imageFilePath);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return imageFilePath;
    }

    private void LoadUiView() {
        qrcodeUI = new QrcodeUI();
        qrcodeUI.titleBar = findViewById(R.id.titleBar);
        qrcodeUI.title = (TextView) findViewById(R.id.tv_title);
        qrcodeUI.name = (TextView) findViewById(R.id.tv_name);
        qrcodeUI.phone = (TextView) findViewById(R.id.tv_phone);
        qrcodeUI.speciality = (TextView) findViewById(R.id.tv_speciality);
        qrcodeUI.qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        qrcodeUI.iv_plannerHead = (ImageView) findViewById(R.id.iv_header);
        // The share icon sits inside the title bar, so it is looked up from titleBar rather than
        // from the activity.
        qrcodeUI.shareImageView = (ImageView) qrcodeUI.titleBar.findViewById(R.id.iv_right1);
        qrcodeUI.shareImageView.setImageResource(R.drawable.share);
        qrcodeUI.shareImageView.setVisibility(View.VISIBLE);

        qrcodeUI.shareImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker's result code (100 to 103) is handled in onActivityResult under
                // ReqCode_SelectRecommendMode.
                Intent intent = new Intent(PersonalQrcodeActivity.this, SelectRecommandModeActivity.class);
                startActivityForResult(intent, ReqCode_SelectRecommendMode);
            }
        });

        qrcodeUI.titleBar.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qrcodeUI.rl_afp = (RelativeLayout) findViewById(R.id.rl_afp);
        qrcodeUI.afpOutDateTextView = (TextView) findViewById(R.id.tv_afp_date);
        qrcodeUI.rl_cfp = (RelativeLayout) findViewById(R.id.rl_cfp);
        qrcodeUI.cfpOutDateTextView = (TextView) findViewById(R.id.tv_cfp_date);
        qrcodeUI.rl_efp = (RelativeLayout) findViewById(R.id.rl_efp);
        qrcodeUI.efpOutDateTextView = (TextView) findViewById(R.id.tv_efp_date);

        qrcodeUI.rl_cpb = (RelativeLayout) findViewById(R.id.rl_cpb);
        qrcodeUI.cpbOutDateTextView = (TextView) findViewById(R.id.tv_cpb_date);
    }

    private void InitData() throws Exception {
        // The dialog cannot be cancelled. It is dismissed inside the layout listener, which is
        // registered after the QR image load calls back, or at once when there is no QR code URL.
        progress = ProgressDialog.show(this, null, "正在加载...");;
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        MUser user = LoginUserCache.getInstance().userInfo;
        qrcodeUI.title.setText("我的名片");
        qrcodeUI.name.setText(user == null ? "" : user.UserName);
        qrcodeUI.phone.setText(user == null ? "" : user.Account);
        // Special is a comma-separated list shown with slashes after the prefix, so A,B becomes
        // A/B; null or empty shows nothing.
        String speciality = user == null ? "" : (user.Special == null || user.Special.isEmpty() ? "" : ("专长："
                + user.Special.replace(",", "/")));
        qrcodeUI.speciality.setText(speciality);
        ArrayList<MQualification> listQ = user == null ? null : user.GetQulfication(user.QualficationStr);
        // All four badges start hidden; only those that survive the filtering below are made
        // visible.
        qrcodeUI.rl_afp.setVisibility(View.GONE);
        qrcodeUI.rl_cfp.setVisibility(View.GONE);
        qrcodeUI.rl_efp.setVisibility(View.GONE);
        qrcodeUI.rl_cpb.setVisibility(View.GONE);
        if (null != listQ) {
            // 未过期的资质数量
            int ab = listQ.size();
            // First pass: ab starts at the list size and loses one for each AFP, CFP, EFP or CPB
            // entry that has expired. Each unexpired one of these sets its flag to 1. Entries of
            // any other type stay counted in ab.
            for (MQualification tmp : listQ) {
                if (tmp.TypeName.equals("AFP")) {
                    Date curDate = new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = dateFormat.parse(tmp.OutOfDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // OutOfDate parses as midnight at the start of that day, so a qualification
                    // expiring today already counts as expired here. continue skips the remaining
                    // type checks for this entry.
                    if (!date.after(curDate)) {
                        ab--;
                        continue;
                    } else hasAfp = 1;
                }
                if (tmp.TypeName.equals("CFP")) {
                    Date curDate = new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = dateFormat.parse(tmp.OutOfDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (!date.after(curDate)) {
                        ab--;
                        continue;
                    } else hasCfp = 1;
                }
                if (tmp.TypeName.equals("EFP")) {
                    Date curDate = new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = dateFormat.parse(tmp.OutOfDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (!date.after(curDate)) {
                        ab--;
                        continue;
                    } else hasEfp = 1;
                }

                if (tmp.TypeName.equals("CPB")) {
                    Date curDate = new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = dateFormat.parse(tmp.OutOfDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // CPB tests the same condition the other way round and needs no continue,
                    // since it is the last check.
                    if (date.after(curDate)) {
                        hasCpb = 1;
                    } else {
                        ab--;
                    }
                }
            }

            // At most two badges are shown, and extras are dropped by clearing flags. With two, a
            // valid AFP and CFP pair keeps only CFP and sets ab to 1 so that it is centered. With
            // three, AFP is dropped if both AFP and CFP are valid, otherwise EFP. With four, AFP
            // and EFP are dropped, leaving CFP and CPB side by side.
            if (ab == 2) {
                if (hasAfp == 1 && hasCfp == 1) {
                    hasAfp = 0;
                    ab = 1;
                }
            } else if (ab == 3) {
                if (hasAfp == 1 && hasCfp == 1) {
                    hasAfp = 0;
                } else {
                    hasEfp = 0;
                }
            } else if (ab == 4) {
                hasAfp = 0;
                hasEfp = 0;
            }
            // Second pass: each chosen, unexpired badge is made visible with its expiry date. When
            // ab is 1 the badge is centered horizontally (-1 is RelativeLayout.TRUE). Otherwise
            // the first badge placed takes the first slot and flags itself 3. Example: with AFP,
            // EFP and CPB valid in that list order, EFP was cleared and AFP is shown and set to 3,
            // so CPB goes right of tv_centerLine.
            for (MQualification tmp : listQ) {
                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    // The date is parsed before the type test, so every entry, including types not
                    // shown on the card, must carry an OutOfDate in yyyy-MM-dd form.
                    date = dateFormat.parse(tmp.OutOfDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (tmp.TypeName.equals("AFP")) {
                    if (date.after(curDate)) {
                        if (hasAfp == 1) {
                            qrcodeUI.rl_afp.setVisibility(View.VISIBLE);
                            qrcodeUI.afpOutDateTextView.setText("至" + tmp.OutOfDate);
                            if (ab == 1) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_afp
                                        .getLayoutParams();
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            } else {
                                // With two badges, AFP gets no extra rule; it keeps its position
                                // from the layout and only records that the first slot is taken.
                                hasAfp = 3;
                            }
                        }
                    }
                } else if (tmp.TypeName.equals("CFP")) {
                    if (hasCfp == 1) {

                        if (date.after(curDate)) {
                            qrcodeUI.rl_cfp.setVisibility(View.VISIBLE);
                            qrcodeUI.cfpOutDateTextView.setText("至" + tmp.OutOfDate);
                            if (ab == 1) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_cfp
                                        .getLayoutParams();
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            } else {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_cfp
                                        .getLayoutParams();
                                // With two badges, CFP always goes left of tv_centerLine and marks
                                // the first slot as taken.
                                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_centerLine);
                                hasCfp = 3;
                            }
                        }
                    }
                } else if (tmp.TypeName.equals("EFP")) {
                    if (hasEfp == 1) {
                        if (date.after(curDate)) {
                            qrcodeUI.rl_efp.setVisibility(View.VISIBLE);
                            qrcodeUI.efpOutDateTextView.setText("至" + tmp.OutOfDate);
                            if (ab == 1) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_efp
                                        .getLayoutParams();
                                // Passes 0 dp through DisplayUtil.dip2px to set the badge's top
                                // margin in this layout.
                                layoutParams.topMargin = DisplayUtil.dip2px(this, 0);
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            } else {
                                // The right slot is used when an earlier entry already flagged
                                // itself 3; otherwise EFP takes the left slot, so the result
                                // depends on the order of the list.
                                if (hasAfp == 3 || hasCfp == 3 || hasEfp == 3 || hasCpb == 3) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_efp
                                            .getLayoutParams();
                                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_centerLine);
                                    layoutParams.topMargin = DisplayUtil.dip2px(this, 0);
                                } else {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_efp
                                            .getLayoutParams();
                                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_centerLine);
                                    layoutParams.topMargin = DisplayUtil.dip2px(this, 0);
                                    hasEfp = 3;
                                }

                            }
                        }
                    }
                } else if (tmp.TypeName.equals("CPB")) {
                    if (hasCpb == 1) {
                        if (date.after(curDate)) {
                            qrcodeUI.rl_cpb.setVisibility(View.VISIBLE);
                            qrcodeUI.cpbOutDateTextView.setText("至" + tmp.OutOfDate);
                            if (ab == 1) {//只显示一项资质时居中显示
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_cpb
                                        .getLayoutParams();
                                layoutParams.topMargin = DisplayUtil.dip2px(this, 0);
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                            } else {
                                // Same slot choice as for EFP. When CFP and CPB are both shown,
                                // CPB goes right of tv_centerLine only if the CFP entry was
                                // processed first.
                                if (hasAfp == 3 || hasCfp == 3 || hasEfp == 3 || hasCpb == 3) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_cpb
                                            .getLayoutParams();
                                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_centerLine);
                                    layoutParams.topMargin = DisplayUtil.dip2px(this, 0);
                                } else {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) qrcodeUI.rl_cpb
                                            .getLayoutParams();
                                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_centerLine);
                                    layoutParams.topMargin = DisplayUtil.dip2px(this, 0);
                                    hasCpb = 3;
                                }

                            }
                        }
                    }
                }
            }

        }

        // Passes R.drawable.headmale1 as the default image for the head view.
        ImageManager.from(this).displayImage(qrcodeUI.iv_plannerHead, user == null ? null : user.ImageUrl, R.drawable.headmale1);

        // Without a QR code URL the dialog closes at once and the automatic share never runs,
        // because isSendWx is read only in the load callback.
        if (user != null && user.QrCodeServiceUrl != null && !user.QrCodeServiceUrl.isEmpty()) {
            ImageManager.from(this).displayImage(qrcodeUI.qrcode, user.QrCodeServiceUrl, 0, new CallBackFunction() {
                @Override
                public void OnBusinessReturn(Object object) {
                    isSendWx = getIntent().getBooleanExtra("sendWx", false);
                    // Waiting for a global layout after the QR image arrives gives rl_content a
                    // measured size. loadBitmapFromView needs this, because Bitmap.createBitmap
                    // rejects a zero width or height.
                    final View view = findViewById(R.id.rl_content);
                    ViewTreeObserver vto = view.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (isSendWx && !isDoneSendWx) {
                                isDoneSendWx = true;
                                url = getViewShotUrl();

                                Intent intent = new Intent(PersonalQrcodeActivity.this, WXEntryActivity.class);
                                intent.putExtra("type", 3);
                                intent.putExtra("url", url);
                                startActivity(intent);

                                progress.dismiss();
                            } else {
                                progress.dismiss();
                            }
                        }
                    });
                }
            });
        } else {
            progress.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ReqCode_SelectRecommendMode) {
            // Result code 0 (RESULT_CANCELED) does nothing. 100 opens the SMS app, 101 picks
            // customers for in-app cards, and 102 and 103 share a fresh snapshot through
            // WXEntryActivity with type 3, or type 4 plus isShareToFriendCircle.
            if (resultCode != 0) {
                if (resultCode == 100) {
                    String userId = LoginUserCache.getInstance().userInfo.uid;
                    String Account = LoginUserCache.getInstance().userInfo.Account;
                    String url = String.format(URLMacro.KJPCServerURL
                            + URLMacro.C_DOWN_LOAD_ADDR);
                    final String appDownLoadUrl = url + userId;

                    String id = UUID.randomUUID().toString();
                    // Records the send under a fresh random id with an empty phone string, before
                    // handing off to the SMS app.
                    BusinessHelper.getInstance().SaveSendSMSPhoneTOFile(
                            PersonalQrcodeActivity.this, id, "", null);
                    // An smsto: URI with no number lets the user pick the recipient in the SMS
                    // app. The body comes from ShareStrHelper.smsStr().
                    Uri smsToUri = Uri.parse("smsto:");
                    LogManager.getInstance().saveLogToFile("SMS");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", ShareStrHelper.smsStr());
                    startActivity(intent);
                } else if (resultCode == 101) {
                    // Passes an empty customerIds list and IsGoBack set to true; the chosen ids
                    // come back in the same extra and are handled under
                    // ReqCode_SelectRecommendCustomer.
                    ArrayList<String> customerIds = new ArrayList<String>();
                    Intent intent = new Intent(PersonalQrcodeActivity.this, SelectCustomerActivity.class);
                    intent.putExtra("IsGoBack", true);
                    intent.putStringArrayListExtra("customerIds", customerIds);
                    startActivityForResult(intent, ReqCode_SelectRecommendCustomer);
                } else if (resultCode == 102) {
                    // A new snapshot is written for each share, so the file always matches the
                    // card as it is currently laid out.
                    url = getViewShotUrl();

                    Intent intent = new Intent(PersonalQrcodeActivity.this, WXEntryActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (resultCode == 103) {
                    url = getViewShotUrl();

                    Intent intent = new Intent(PersonalQrcodeActivity.this, WXEntryActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("url", url);
                    intent.putExtra("isShareToFriendCircle", true);
                    startActivity(intent);
                }
            }
        } else if (requestCode == ReqCode_SelectRecommendCustomer) {
            // A null intent or a missing list does nothing. An empty list shows a prompt.
            // Otherwise one card message is sent per id, and a single success toast is shown after
            // the loop.
            if (data != null) {
                ArrayList<String> customerIds = data
                        .getStringArrayListExtra("customerIds");
                if (customerIds != null) {
                    if (customerIds != null && customerIds.size() > 0) {
                        for (String customerId : customerIds) {
                            sendCardMessage(customerId);
                        }
                        Toast.makeText(this, "发送成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "您没有选择客户哦！", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Builds an outgoing card message and hands it to BusinessHelper.sendMsg with no callback. Its
     * content is the sender's own uid, with mediaType 8 when the user has no qualification string
     * and 9 when there is one, status 0, a random MessageId and the current time in milliseconds.
     */
    private void sendCardMessage(String customerId) {
        MUser userinfo = LoginUserCache.getInstance().userInfo;
        ChatMessage msg = new ChatMessage();
        msg.isMyCard = true;
        msg.content = userinfo.uid;
        msg.MessageId = UUID.randomUUID().toString();
        if (userinfo.QualficationStr == null
                || userinfo.QualficationStr.isEmpty()) {
            msg.mediaType = 8;
        } else {
            msg.mediaType = 9;
        }
        msg.receiverId = customerId;
        msg.senderId = LoginUserCache.getInstance().userInfo.uid;
        msg.status = 0;
        msg.time = new Date().getTime();

        BusinessHelper.getInstance().sendMsg(
                PersonalQrcodeActivity.this,
                "",
                msg,
                null);
    }

    /**
     * Launches WXEntryActivity with type 3 and the given file path, the same request that the 102
     * result and the automatic share build inline.
     */
    private void sendCardToWX(String url) {
        Intent intent = new Intent(PersonalQrcodeActivity.this, WXEntryActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private String mycardshotPath;

    /**
     * Captures the whole window through the decor view's drawing cache and crops off the status
     * bar and title bar. With a 50 px status bar, a 100 px title bar and a 1920 px display height,
     * the kept region starts at y = 150 and is 1770 px tall. The crop is written to
     * screen_mycard.png at quality 80 and then recycled.
     */
    public String takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 去掉标题栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight + qrcodeUI.titleBar.getHeight(), width, height
                - statusBarHeight - qrcodeUI.titleBar.getHeight());
        view.destroyDrawingCache();


        File picCapture = new File(FileUtils.getSDPath() + "screen_mycard.png");

        BitmapHelper.compressBmpToFile(b, picCapture, 80);


        if (b != null && !b.isRecycled()) {
            b.recycle();
        }

        return mycardshotPath;
    }

    /**
     * Writes b as a PNG to strFileName; PNG is lossless, so the quality value 90 has no effect. A
     * missing path or a write error goes to FoundationalTools.markException instead of being
     * thrown.
     */
    public void savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            if (fos != null) {
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            FoundationalTools.markException(e);
        } catch (IOException e) {
            FoundationalTools.markException(e);
        }
    }

    /**
     * Turns on and builds rl_content's drawing cache, while the bitmap itself is drawn fresh by
     * loadBitmapFromView. The bitmap is written to picPath at quality 80, the cache is turned off
     * again, and the bitmap is returned for the caller to recycle.
     */
    private Bitmap getContentViewBitmap(String picPath) {
        View content = findViewById(R.id.rl_content);
        content.setDrawingCacheEnabled(true);
        content.buildDrawingCache();
        Bitmap bitmap = loadBitmapFromView(content);

        File picCapture = new File(picPath);

        BitmapHelper.compressBmpToFile(bitmap, picCapture, 80);

        content.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Draws v into a new ARGB_8888 bitmap of its current size and returns null for a null view.
     * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
     * throw.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        v.draw(c);
        return screenshot;
    }
}
