/*
 * Drives the planner's personal-center screen for its fragment: it turns taps on the fragment's
 * views into activities, dialogs and web pages, fills the fragment's widgets from the logged-in
 * user, and manages up to three honour images. The user object starts as the cached login user;
 * RefData redraws from it and then again from a copy fetched from the server. Honour images move
 * through a chain of activity results that the fragment must forward to AfterSelectMethod: request
 * 1100 (photo source) leads to 1 (camera) or 2 (gallery), then to 3 (crop), then to upload.
 * Deletion goes through 122 or a long press. The picCapture file, honoursList, the chosen slot
 * index, the busy flags and one shared progress dialog are the state these steps share.
 */
package com.allemex.P.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MQualification;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.SelectBusinessRangeActivity;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.PersonalCenter.AllianceCoinExplainActivity;
import com.allemex.P.activity.PersonalCenter.FeedbackActivity;
import com.allemex.P.activity.PersonalCenter.PersonalCardNoAuthActivity;
import com.allemex.P.activity.PersonalCenter.PersonalCenterFragment;
import com.allemex.P.activity.PersonalCenter.PersonalQrcodeActivity;
import com.allemex.P.activity.PersonalCenter.QualificationIntroduceActivity;
import com.allemex.P.activity.PersonalCenter.SettingActivity;
import com.allemex.P.activity.customer.ReviewMoreActivity;
import com.allemex.P.activity.qualification.QualificationActivity;
import com.allemex.P.activity.qualification.QualificationSuccessActivity;
import com.allemex.P.chat.UI.ChatMsgImageActivity;
import com.allemex.P.chat.UI.SelectPhotoPopupWindow;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.KeyboardHelper;
import com.allemex.P.utils.URLMacro;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Acts as the long-click listener for the three honour image slots, which loadHonorView attaches
 * on every redraw.
 */
public class PersonalCenterForPController implements View.OnLongClickListener {
    /**
     * Holds the fragment's activity as read at construction, so the fragment must already be
     * attached when the controller is built.
     */
    Context mContext;
    BusinessHelper helper;
    PersonalCenterFragment pFragment;
    /**
     * Starts as the cached login user; RefData replaces it with the server copy once that arrives.
     */
    MUser mUser;
    Handler mHandler = new Handler();
    /**
     * Honour image URLs in display order; entry i is drawn in slot i+1, and loadHonorView handles
     * sizes 0 to 3.
     */
    ArrayList<String> honoursList;
    /**
     * One dialog shared by every busy step; the delete callbacks set it back to null so the next
     * showProgress builds a fresh one with its own message.
     */
    private ProgressDialog progress;
    /**
     * True from the moment an upload starts until its callback runs; while true, add and delete
     * taps are refused with a toast.
     */
    private boolean isUploadingHonorImg = false;
    /**
     * Current temporary image file; createPicFileName replaces it each time it is called, so the
     * camera output, the saved copy and the crop output each get their own path.
     */
    private File picCapture = null;
    /**
     * True while a delete request is in flight; it blocks new adds and deletes in the same way as
     * the upload flag.
     */
    private boolean isDoingDelete = false;
    int honorIndex;
    /**
     * Slot chosen in HonorImgClickListener (0, 1 or 2), or -1 before any slot is tapped; it is
     * sent as a string with each upload.
     */
    private int honorImgIndex = -1;
    String pointId;

    // 选择方法
    public void SelectMethod(int tag) {
        // Created for every tag, though only the personal-description dialog uses it; it belongs
        // to the fragment's activity so the dialog can host it.
        final EditText textfield = new EditText(pFragment.getActivity());
        switch (tag) {
            case R.id.rl_certificate:
                GotoQualification();
                break;
            // All four certificate rows open the same introduction screen and differ only in the
            // "value" extra: afp 1, cfp 2, efp 3, cpb 4. The cpb and efp cases sit out of numeric
            // order below.
            case R.id.rl_afp: {
                Intent intent = new Intent(mContext,
                        QualificationIntroduceActivity.class);
                intent.putExtra("value", 1);
                pFragment.startActivity(intent);
            }
            break;
            case R.id.rl_cfp: {
                Intent intent = new Intent(mContext,
                        QualificationIntroduceActivity.class);
                intent.putExtra("value", 2);
                pFragment.startActivity(intent);
            }
            break;
            case R.id.rl_cpb: {
                Intent intent = new Intent(mContext,
                        QualificationIntroduceActivity.class);
                intent.putExtra("value", 4);
                pFragment.startActivity(intent);
            }
            break;
            case R.id.rl_efp: {
                Intent intent = new Intent(mContext,
                        QualificationIntroduceActivity.class);
                intent.putExtra("value", 3);
                pFragment.startActivity(intent);
            }
            break;

            // 推广二维码
            case R.id.rl_qrcode: {
                // A user with no qualification string gets the screen explaining that
                // authentication is needed; the promotion QR code page opens only for a qualified
                // user.
                if (mUser.QualficationStr == null
                        || mUser.QualficationStr == ""
                        || mUser.QualficationStr.isEmpty()) {
                    Intent intent = new Intent(mContext,
                            PersonalCardNoAuthActivity.class);
                    pFragment.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext,
                            PersonalQrcodeActivity.class);
                    pFragment.startActivity(intent);
                }
            }
            break;
            // 修改理财师名称
            case R.id.rl_plannerInfo: {
                // Request 1000 has no branch of its own in AfterSelectMethod, so its result falls
                // through to RefData and the screen is reloaded.
                Intent intent = new Intent(pFragment.getActivity(),
                        SettingActivity.class);
                pFragment.startActivityForResult(intent, 1000);
            }
            break;
            // 浏览次数
            case R.id.tv_browse: {
                // The browse-count label opens the same settings screen, but without asking for a
                // result, so nothing is reloaded on return.
                Intent intent = new Intent(pFragment.getActivity(),
                        SettingActivity.class);
                pFragment.startActivity(intent);
            }
            break;

            // The break inside each if ends the whole switch, so the large image wins over the
            // chat avatar; if neither URL is set, nothing opens.
            case R.id.iv_plannerHead: {
                // “专家观点有更新大图优先显示专家观点更新的大图，否则显示微聊头像”
                // 专家观点大图
                if (mUser.BigImageUrl != null && !mUser.BigImageUrl.isEmpty()) {
                    Intent intent = new Intent(pFragment.getActivity(),
                            ChatMsgImageActivity.class);
                    intent.putExtra("isURL", true);
                    intent.putExtra("url", mUser.BigImageUrl);
                    pFragment.startActivity(intent);
                    break;
                }
                // 微聊小图
                if (mUser.ImageUrl != null && !mUser.ImageUrl.isEmpty()) {
                    Intent intent = new Intent(pFragment.getActivity(),
                            ChatMsgImageActivity.class);
                    intent.putExtra("isURL", true);
                    intent.putExtra("url", mUser.ImageUrl);
                    pFragment.startActivity(intent);
                    break;
                }
            }
            break;
            case R.id.rl_coin: {
                Intent intent = new Intent(mContext,
                        AllianceCoinExplainActivity.class);
                pFragment.startActivity(intent);
            }
            break;
            // 个人描述
            case R.id.rl_personalDescribe:
            case R.id.btn_defpersonalDescribeInfo: {
                // The editor is prefilled with the text now shown and capped at 50 characters.
                textfield.setText(pFragment.personalCenterUIC.tv_personalDescribeInfo.getText()
                        .toString());
                textfield.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        50)});
                // The negative slot carries the confirm label and performs the save; the positive
                // slot carries the cancel label and has no listener.
                new AlertDialog.Builder(pFragment.getActivity())
                        .setTitle("请输入个人描述")
                        .setView(textfield)
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The typed text goes to the server, and the callback
                                        // decides what to show from that same text rather than
                                        // from the result object.
                                        helper.UpdatePlannerDescription(
                                                pFragment.getActivity(),
                                                UUID.randomUUID().toString(),
                                                textfield.getText().toString(),
                                                new CallBackFunction() {
                                                    @Override
                                                    public void OnBusinessReturn(
                                                            Object result) {
                                                        String content = textfield
                                                                .getText()
                                                                .toString();
                                                        // An empty entry, or the literal placeholder "无",
                                                        // counts as no description: the text row is hidden
                                                        // and the default add-description row is shown.
                                                        if (content == null
                                                                || content.isEmpty()
                                                                || content == ""
                                                                || content.equals("无")) {
                                                            pFragment.personalCenterUIC.rl_personalDescribeInfo
                                                                    .setVisibility(View.GONE);
                                                            pFragment.personalCenterUIC.tv_personalDescribeInfo
                                                                    .setText("无");
                                                            pFragment.personalCenterUIC.rl_defpersonalDescribeInfo
                                                                    .setVisibility(View.VISIBLE);
                                                        } else {
                                                            // A real description shows the text row and hides
                                                            // the default row.
                                                            pFragment.personalCenterUIC.rl_personalDescribeInfo
                                                                    .setVisibility(View.VISIBLE);
                                                            pFragment.personalCenterUIC.rl_defpersonalDescribeInfo
                                                                    .setVisibility(View.GONE);
                                                            pFragment.personalCenterUIC.tv_personalDescribeInfo
                                                                    .setText(mUser.Description);
                                                        }
                                                    }
                                                });
                                    }
                                }).setPositiveButton("取消", null)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling with back or outside touch goes through this
                                // listener, which closes the soft keyboard the editor opened.
                                KeyboardHelper.closeKeyboard(textfield);
                            }
                        }).show();
                // Runs after show() so the cursor lands at the end of the prefilled text instead
                // of the start.
                textfield.setSelection(pFragment.personalCenterUIC.tv_personalDescribeInfo
                        .getText().toString().length());
                break;
            }
            // 勾选擅长业务范围
            case R.id.rl_special: {
                Intent intent = new Intent(mContext,
                        SelectBusinessRangeActivity.class);
                // Special is stored as one "/"-separated string; "A/B" becomes the list [A, B],
                // which the selection screen receives as "selected" so it can pre-check those
                // items.
                if (mUser.Special != null && !mUser.Special.isEmpty()) {
                    String[] array = mUser.Special.split("/");
                    ArrayList<String> selArrayList = new ArrayList<String>();
                    for (String string : array) {
                        selArrayList.add(string);
                    }
                    intent.putStringArrayListExtra("selected", selArrayList);
                }
                // Request 10 comes back through AfterSelectMethod, which joins the chosen items
                // again and saves them.
                pFragment.startActivityForResult(intent, 10);
                break;
            }
            //个人专家观点查看的修改按钮(专家观点的有无判断)
            case R.id.iv_gopersonalView: {
                // 跳转到个人专家观点界面
                String url = URLMacro.HOMEURL + "/WebPage/PersonPoint.aspx";
                // Each expert-opinion action opens a page under HOMEURL in the web module, passing
                // the same third argument, 9.
                GlobalUIHelper.gotoWebModule(pFragment.getActivity(), url, 9);
                break;
            }
            //专家观点有, 跳转到专家观点详情页
            case R.id.rl_personalViewInfo: {
                // 跳转到专家观点详情页（参数传编号）
                String url = URLMacro.HOMEURL + "/WebPage/OpinionDetail.aspx?isFromCenter=1&id=" + pointId;
                // The detail page gets isFromCenter=1 and the pointId field as its id.
                GlobalUIHelper.gotoWebModule(pFragment.getActivity(), url, 9);
                break;
            }
            //专家观点没有,跳转到写专家观点界面
            case R.id.btn_defpersonalView: {
                // 跳转到写专家观点界面
                String url = URLMacro.HOMEURL + "/WebPage/WriteContnet.aspx";
                GlobalUIHelper.gotoWebModule(pFragment.getActivity(), url, 9);
                break;
            }
            //微蜜详情界面
            case R.id.iv_morecomments: {
                // The review list is opened for the logged-in user's uid; the comments-count label
                // below does the same.
                Intent intent = new Intent(pFragment.getActivity(), ReviewMoreActivity.class);
                intent.putExtra("UserId", mUser.uid);
                pFragment.startActivity(intent);
                break;
            }

            // 微蜜详情界面
            case R.id.tv_commentsCount: {
                Intent intent = new Intent(pFragment.getActivity(),
                        ReviewMoreActivity.class);
                intent.putExtra("UserId", mUser.uid);
                pFragment.startActivity(intent);
                break;
            }

            //意见反馈
            case R.id.rl_feedback: {
                // Started from the host activity rather than the fragment, and no result is
                // requested.
                Intent ntent = new Intent(pFragment.getActivity(), FeedbackActivity.class);
                pFragment.getActivity().startActivity(ntent);
                break;
            }
        }
    }


    /**
     * Reads the cached user and the business helper singleton, then loads the honour URLs. The
     * cache must already hold userInfo, because the fields are read from it here.
     */
    public PersonalCenterForPController(PersonalCenterFragment fragment) {
        pFragment = fragment;
        mContext = pFragment.getActivity();
        mUser = LoginUserCache.getInstance().userInfo;
        helper = BusinessHelper.getInstance();

        // 读取专家荣誉图片
        honoursList = new ArrayList<String>();
        honoursList.clear();
        if (mUser.Honours != null && !mUser.Honours.isEmpty()) {
            // Honours is split on ";" and Java drops trailing empty pieces, so "a.png;b.png;"
            // yields two entries.
            String[] array = mUser.Honours.split(";");
            String[] arraySource = null;
            if (mUser.HonoursSource != null && !mUser.HonoursSource.isEmpty()) {
                arraySource = mUser.HonoursSource.split(";");
            }
            if (arraySource != null && arraySource.length != array.length) {
                // 估计数据出问题了
            }

            for (String url : array) {
                honoursList.add(url);
            }
        }
    }

    // 显示进度
    public void showProgress(String message) {
        // The dialog is built only once; after that, later calls reuse it and keep its first
        // message until a delete callback resets it to null. A null or empty message falls back to
        // the re-authentication text.
        if (progress == null) {
            if (message != null && !message.isEmpty())
                progress = ProgressDialog.show(pFragment.getActivity(), null,
                        message);
            else
                progress = ProgressDialog.show(pFragment.getActivity(), null,
                        "正在重新认证...");
            // The back key may close it, but a touch outside may not.
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
        }
        // Shows the existing dialog again if it was dismissed and is being reused.
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    // 认证
    public void GotoQualification() {
        // 重新认证
        if (mUser.QualficationStr != null && !mUser.QualficationStr.isEmpty()) {
            new AlertDialog.Builder(mContext).setTitle("提示")
                    .setMessage("是否重新认证？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress(null);
                            // Re-authentication sends the user's name, card type and card number.
                            // The callback result is a status string.
                            BusinessHelper.getInstance()
                                    .plannerAuthentication(
                                            pFragment.getActivity(),
                                            UUID.randomUUID().toString(),
                                            mUser.UserName,
                                            mUser.CardType,
                                            mUser.CardNo,
                                            new CallBackFunction() {
                                                @Override
                                                public void OnBusinessReturn(
                                                        Object result) {
                                                    // Status "1" opens the success screen with isReAutho
                                                    // "1" under request 1001; "0" shows a not-found
                                                    // toast; "2" shows a dialog saying the card is held
                                                    // by someone else. Any other value only closes the
                                                    // progress dialog.
                                                    progress.dismiss();
                                                    String str = (String) result;
                                                    if (str.equals("1")) {
                                                        Intent intent = new Intent(
                                                                mContext,
                                                                QualificationSuccessActivity.class);
                                                        intent.putExtra(
                                                                "isReAutho",
                                                                "1");
                                                        pFragment.startActivityForResult(
                                                                intent, 1001);
                                                    } else if (str.equals("0")) {
                                                        // 未找到认证证书
                                                        Toast.makeText(mContext, "未找到认证证书！", Toast.LENGTH_SHORT).show();
                                                    } else if (str.equals("2")) {
                                                        new AlertDialog.Builder(mContext).setTitle("提示")
                                                                .setMessage("该证件已被他人认证，若有疑问请拨打400-000-0000。")
                                                                .setPositiveButton("确定", null).show();
                                                    }
                                                }
                                            });
                        }
                    }).setPositiveButton("取消", null).show();
        } else {
            // Request 1001, from either path, has no branch of its own and ends in RefData.
            Intent intent = new Intent(mContext, QualificationActivity.class);
            pFragment.startActivityForResult(intent, 1001);
        }
    }

    // 返回选择后调用
    public void AfterSelectMethod(int requestCode, int resultCode, Intent data) {
        // All branches run inside one try, so an exception at any step goes to markException and
        // quietly ends that step instead of crashing the screen.
        try {
            // Request 10 is the business-range picker; its result is saved only on RESULT_OK.
            if (requestCode == 10) {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> selectedArray = data
                            .getStringArrayListExtra("result");
                    // Joins the picked items with "/" and no trailing separator: [A, B, C] gives
                    // "A/B/C", and an empty list gives "".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < selectedArray.size(); i++) {
                        if (i == selectedArray.size() - 1) {
                            sb.append(selectedArray.get(i));
                            break;
                        }
                        sb.append(selectedArray.get(i)).append("/");
                    }
                    final String specialTxt = sb.toString();
                    // The local model and the label change before the server call, and the
                    // callback ignores the result, so the screen shows the new value even if
                    // saving fails.
                    mUser.Special = specialTxt;
                    pFragment.personalCenterUIC.tv_specialInfo.setText(specialTxt);
                    BusinessHelper.getInstance().SetUserSpecial(
                            pFragment.getActivity(),
                            UUID.randomUUID().toString(),
                            specialTxt, new CallBackFunction() {
                                @Override
                                public void OnBusinessReturn(Object result) {
                                }
                            });
                }
            } else if (requestCode == 1100) {
                // Request 1100 is the photo-source popup: result 5 means camera and 6 means
                // gallery. The camera starts only if createPicFileName found mounted storage.
                if (resultCode == 5) {
                    // 头像选择
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
                    if (createPicFileName()) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(picCapture));
                        // The camera writes the full image into picCapture, and request 1 reads it
                        // back from there.
                        pFragment.startActivityForResult(intent, 1);
                    }
                } else if (resultCode == 6) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The gallery pick returns a content uri as request 2.
                    pFragment.startActivityForResult(intent, 2);
                }
            }
            // 头像拍照
            else if (requestCode == 1) {
                // Only a successful capture with a known file moves on.
                if (picCapture != null && resultCode == Activity.RESULT_OK) {
                    // Reads the EXIF rotation, decodes the photo within 1440x1440, and rotates it
                    // upright. The result is saved as a new timestamp-named png, and picCapture
                    // moves to that copy.
                    String srcPath = picCapture.getAbsolutePath();
                    int degree = BitmapHelper.readPictureDegree(srcPath);
                    Bitmap bitmap_temp = BitmapHelper.getCompressionImage2(srcPath,
                            1440.0f, 1440.0f);

                    Bitmap bitmap = BitmapHelper.rotaingImageView(degree,
                            bitmap_temp);
                    if (bitmap != null) {
                        String savePath = FileUtils.SaveBitmapImg(
                                DateFormatUtils.ConverToString(new Date(),
                                        "yyyyMMddHHmmssSSSS") + ".png", bitmap);
                        picCapture = new File(savePath);
                    }
                    // These assignments only clear the local references; the bitmaps are not
                    // recycled here.
                    if (bitmap_temp != null && !bitmap_temp.isRecycled()) {
                        bitmap_temp = null;
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap = null;
                    }
                    // Hands whichever file picCapture now names, the saved copy or the raw
                    // capture, to the cropper.
                    if (picCapture.exists()) {
                        startPhotoZoom(Uri.fromFile(picCapture));
                    }
                }
            }

            // 荣誉照
            else if (requestCode == 3) {
                // Request 3 is the crop result. The upload below runs on RESULT_OK even if the
                // resize block is skipped because extras are missing or it threw.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // A bounds-only decode reads the size without loading pixels. Anything
                            // other than exactly 640x640 is read in full, scaled to 640 and
                            // rewritten at quality 80 into the same file.
                            opts.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
                            Bitmap bp = BitmapFactory.decodeFile(picCapture.getAbsolutePath(), opts);

                            if (opts.outWidth != 640 || opts.outHeight != 640) {
                                bp = BitmapHelper.ReadBitmap(picCapture);
                                bp = BitmapHelper.getScaleRectBiggerImage(bp, 640);//以宽度为准
                                BitmapHelper.compressBmpToFile(bp, picCapture, 80);
                            }

                            // 判断处理后的图片大小
                            if (bp != null && !bp.isRecycled()) bp = null;
                            // File size in KB, truncated: 150,000 bytes gives 146, which is over
                            // 80, so the image is decoded again within 640x640 and recompressed at
                            // quality 80.
                            int imageSize = (int) (picCapture.length() / 1024.0f);
                            FoundationalTools.LogE("图片大小", "压缩前:" + imageSize + "k");
                            if (imageSize > 80) {
                                Bitmap tmp = BitmapHelper.getCompressionImage2(picCapture.getAbsolutePath(),
                                        640, 640);
                                FoundationalTools.LogE("图片大小", tmp.getWidth() + "," + tmp.getHeight());
                                BitmapHelper.compressBmpToFile(tmp, picCapture, 80);

                                if (tmp != null && !tmp.isRecycled()) tmp = null;
                                FoundationalTools.LogE("图片大小", "压缩后:" + picCapture.length() / 1024 + "k");
                            }
                        }
                    } catch (Exception e) {
                        FoundationalTools.markException(e);
                    }

                    // The flag is raised before the upload starts and cleared in the upload
                    // callback.
                    isUploadingHonorImg = true;
                    uploadHonoursImage(picCapture.getAbsolutePath());
                }
            } else if (requestCode == 2) {
                // Request 2 is a gallery pick. The image is read from the uri, scaled to 640 and
                // saved under one fixed file name, so each pick overwrites the last.
                if (data != null) {
                    Uri uri = data.getData();
                    int[] sizeArray = BitmapHelper
                            .getImageSizeArray(mContext, uri);
                    Bitmap srcBmp = BitmapHelper.readBitmap(mContext, uri);
                    if (srcBmp != null) {
                        Bitmap scaleBmp = BitmapHelper.getScaleRectBiggerImage(
                                srcBmp, 640);
                        createPicFileName();
                        String filePath = FileUtils.SaveBitmapImg(
                                "personalCenterEditActivity_Gallery.png", scaleBmp);
                        if (srcBmp != null && !srcBmp.isRecycled()) {
                            srcBmp = null;
                        }
                        if (scaleBmp != null && !scaleBmp.isRecycled()) {
                            scaleBmp = null;
                        }
                        // When the uri's size could be read, the saved 640 copy is cropped;
                        // otherwise the original uri is cropped instead.
                        if (sizeArray != null && sizeArray.length == 2) {
                            startPhotoZoom(Uri.fromFile(new File(filePath)));
                        } else {
                            startPhotoZoom(data.getData());
                        }
                    } else {
                        // Shown when the picked uri could not be decoded into a bitmap.
                        Toast.makeText(mContext, "抱歉，未获取到图片!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else if (requestCode == 122 && data != null) {
                // Request 122 comes from the image viewer opened for an existing honour; a missing
                // index (-1) means no delete was requested.
                final int index = data.getIntExtra("index", -1);
                if (index != -1) {
                    isDoingDelete = true;
                    showProgress("正在删除荣誉...");
                    BusinessHelper.getInstance()
                            .RemoveHonoursImageForIndex(
                                    pFragment.getActivity(),
                                    UUID.randomUUID().toString(), index,
                                    new CallBackFunction() {
                                        @Override
                                        public void OnBusinessReturn(
                                                Object result) {
                                            // Removes by position, using the index the viewer
                                            // returned, whatever the server result holds; the
                                            // slots are then redrawn.
                                            honoursList.remove(index);
                                            loadHonorView();
                                            isDoingDelete = false;
                                            // Clearing the dialog lets the next showProgress call
                                            // build a new one with its own message.
                                            if (progress != null) {
                                                progress.dismiss();
                                                progress = null;
                                            }
                                        }
                                    });
                }
            } else if (requestCode == 128 && data != null) {
                // Request 128 reports a moments share; the toast appears only when the WXP extra
                // is true.
                Boolean sucess = data.getBooleanExtra("WXP", false);
                if (sucess) {
                    Toast.makeText(pFragment.getActivity(), "分享朋友圈成功！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other request code lands here, including 1000 and 1001, and also 122 or 128
                // arriving with null data; the screen is reloaded.
                RefData();
            }
        } catch (Exception e) {
            FoundationalTools.markException(e);
        }
    }

    /**
     * Splits on "/" and joins again, so the text is unchanged except that trailing separators are
     * dropped: "A/B/" gives "A/B". Null and "" both give "".
     */
    private CharSequence getSpecialTxt(String special) {
        if (special != null) {
            String[] list = special.split("/");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.length; i++) {
                if (i == list.length - 1) {
                    sb.append(list[i]);
                    break;
                }
                sb.append(list[i]).append("/");
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Uploads the file at the given path together with honorImgIndex as text, for example "1". A
     * non-null result is the server URL, which is appended to the end of honoursList, not placed
     * at the chosen slot, and the slots are redrawn.
     */
    private void uploadHonoursImage(final String honor_tmp) {
        showProgress("请稍候,荣誉图片正在上传...");
        BusinessHelper.getInstance().uploadHonoursImage(
                pFragment.getActivity(), UUID.randomUUID().toString(),
                honor_tmp, String.valueOf(honorImgIndex),
                new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object result) {
                        isUploadingHonorImg = false;
                        progress.dismiss();
                        if (result != null) {
                            String serviceUrl = (String) result;
                            // 添加到集合后刷新UI
                            honoursList.add(serviceUrl);
                            loadHonorView();
                        } else {
                            // On a null result, the flag is cleared here too and the user is asked
                            // to upload again.
                            isUploadingHonorImg = false;
                            Toast.makeText(mContext, "荣誉上传失败,请重新上传!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // 截取图片
    public void startPhotoZoom(Uri uri) {
        try {
            // Builds the system crop intent. On API 19 and above, the uri is turned into a file
            // path with FileUtils.getPath and wrapped again as a file uri before it is handed
            // over.
            Intent intent = new Intent("com.android.camera.action.CROP");

            if (Build.VERSION.SDK_INT >= 19) {// android 4.4
                String url = FileUtils.getPath(mContext, uri);
                intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
            } else {
                intent.setDataAndType(uri, "image/*");
            }

            // 分配输出文件名及格式
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.PNG.toString());

            // 设置可裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            // Forces a square selection, and the output is fixed at 640x640.
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            // With return-data false, the cropper writes to EXTRA_OUTPUT instead of returning the
            // bitmap in extras.
            intent.putExtra("return-data", false);
            // A fresh picCapture names the crop output, which request 3 then reads. If storage is
            // not mounted, the previous picCapture path is reused.
            createPicFileName();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picCapture));
            // Any failure to build or start the crop is only printed, and the flow stops without a
            // message to the user.
            pFragment.startActivityForResult(intent, 3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 图片缓存  荣耀截图文件命名
    private boolean createPicFileName() {
        // 检查是否已经挂载sdcard，只有挂载了之后才能存取数据
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // Works only when external storage is mounted and returns false otherwise. It makes
            // the public pictures folder if needed but does not create the file itself.
            File picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picPath.exists()) {
                if (picPath.mkdirs()) {
                    System.out.println("create picture save directory success.");
                } else {
                    System.out.println("create picture save directory failed.");
                }
            }

            final String tmpFile = "tmp_msg_"
                    + DateFormatUtils.makeDateString() + ".png";
            // Only the path is set: tmp_msg_ plus DateFormatUtils.makeDateString() plus .png,
            // inside the pictures folder.
            picCapture = new File(picPath, File.separator + tmpFile);
            return true;
        }
        return false;
    }

    /**
     * Redraws at once from the cache, then fetches the user by uid and redraws again with the
     * server copy. A null result keeps the cached display.
     */
    public void RefData() {
        mUser = LoginUserCache.getInstance().userInfo;
        InitData();
        // 从服务器加载自己的信息
        BusinessHelper.getInstance().GetPlannerById(pFragment.getActivity(),
                UUID.randomUUID().toString(), mUser.uid,
                new CallBackFunction() {
                    @Override
                    public void OnBusinessReturn(Object result) {
                        if (result != null) {
                            mUser = (MUser) result;
                            InitData();
                        }
                    }
                });
    }

    /**
     * Writes every personal-center widget from mUser. The VIP flag, card number, sex, avatar URL
     * and invite code are read from the login cache instead, so after RefData those fields still
     * come from the cached copy.
     */
    private void InitData() {
        // 个人描述
        if (mUser.Description == null || mUser.Description.isEmpty()
                || mUser.Description == "" || mUser.Description.equals("无")) {
            // No description, or the placeholder "无", hides the description row and clears its
            // text.
            pFragment.personalCenterUIC.rl_personalDescribeInfo.setVisibility(View.GONE);
            pFragment.personalCenterUIC.tv_personalDescribeInfo.setText("");
        } else {
            pFragment.personalCenterUIC.rl_personalDescribeInfo.setVisibility(View.VISIBLE);
            pFragment.personalCenterUIC.tv_personalDescribeInfo
                    .setText(mUser.Description);
        }

        // vip标志
        if (LoginUserCache.getInstance().isVip())
            pFragment.personalCenterUIC.iv_vip.setVisibility(View.VISIBLE);
        else
            pFragment.personalCenterUIC.iv_vip.setVisibility(View.GONE);

        // 实名制
        if (LoginUserCache.getInstance().userInfo.CardNo != null
                && !LoginUserCache.getInstance().userInfo.CardNo.isEmpty()) {
            // The real-name badge depends only on a non-empty cached card number; INVISIBLE keeps
            // its layout space.
            pFragment.personalCenterUIC.iv_realname.setVisibility(View.VISIBLE);
        } else
            pFragment.personalCenterUIC.iv_realname.setVisibility(View.INVISIBLE);

        // 性别
        String sex = "0";// 默认为男
        // A null sex counts as "0". "0" gets the male icon and default avatar, and any other value
        // gets the female ones.
        if (LoginUserCache.getInstance().userInfo.Sex != null)
            sex = LoginUserCache.getInstance().userInfo.Sex;

        // 性别 与默认头像
        int source;
        if (sex.equals("0")) {
            pFragment.personalCenterUIC.iv_sex.setImageResource(R.drawable.boy);
            source = R.drawable.headmale1;
        } else {
            pFragment.personalCenterUIC.iv_sex
                    .setImageResource(R.drawable.girl);
            source = R.drawable.female;
        }

        // 理财师头像
        ImageManager.from(pFragment.getActivity()).displayImage(
                pFragment.personalCenterUIC.iv_plannerHead,
                LoginUserCache.getInstance().userInfo.ImageUrl, source);

        // 姓名
        pFragment.personalCenterUIC.tv_plannerName.setText(mUser.UserName);
        // 专长范围
        pFragment.personalCenterUIC.tv_specialInfo.setText(getSpecialTxt(mUser.Special));

        // The organisation line is built as city name and a space, then the organisation text. For
        // hangye 1, the branch name or the not-at-a-branch text follows right after the org name,
        // with no separator.
        String bankString = "";
        // 所在城市
        if (mUser.CityCode != null && !mUser.CityCode.isEmpty()) {
            // The city name is looked up from CityCache by code; an unknown code simply adds
            // nothing.
            MCity city = CityCache.getInstance().GetById(mUser.CityCode);
            if (city != null) {
                bankString += city.CityName + " ";
            }
        }

        // 非银行机构老用户没有bankcode，需要判断
        if (mUser.hangye == 99) {
            // 所在其他机构名称
            bankString += mUser.getHangyeAlias();
        } else if (mUser.hangye == 99 || mUser.hangye == 1
                || !"".equals(mUser.BankCode)) {// 老银行用户没有banchcode，用户是值为1
            // Reached for hangye 1, or for any BankCode other than the empty string, including
            // null, since "".equals(null) is false.
            MOrg org = mUser.getOrg();
            if (org != null)
                bankString += org.orgName;

            if (mUser.hangye == 1) {// 添加网点名称
                MBranch branch = null;
                if (mUser.BranchCode != null && !mUser.BranchCode.isEmpty())
                    branch = BranchCache.getInstance().GetById(mUser.BranchCode);

                if (branch != null) {
                    bankString += branch.BankName;
                } else {
                    // A hangye-1 user with no branch code, or a code not in BranchCache, gets this
                    // fixed text.
                    bankString += "其他(不在网点工作)";
                }
            }
        } else {// 所在其他机构名称
            // Used only for a user whose hangye is not 99 or 1 and whose BankCode is exactly "".
            bankString += "其他" + mUser.getHangyeAlias() + "机构";
        }

        // 所在网点
        pFragment.personalCenterUIC.tv_plannerBranch.setText(bankString);

        // 改为显示工号
        if (mUser.JobNumber != null && !mUser.JobNumber.isEmpty()) {
            // This field shows the job number, or stays blank when there is none.
            pFragment.personalCenterUIC.tv_plannerNum.setText(mUser.JobNumber);
        } else {
            pFragment.personalCenterUIC.tv_plannerNum.setText("");
        }

        // 同盟币
        pFragment.personalCenterUIC.tv_coinNum.setText(mUser.Gold + "");

        // 业务范围(专长范围)
        if (mUser.Special != null && !mUser.Special.isEmpty())
            pFragment.personalCenterUIC.tv_specialInfo.setText(getSpecialTxt(mUser.Special));
        else
            pFragment.personalCenterUIC.tv_specialInfo.setText("请选择 >>");

        // 邀请码
        String smsStr = "邀请码"
                + (LoginUserCache.getInstance().userInfo.InviteCode == null ? " "
                : ":" + LoginUserCache.getInstance().userInfo.InviteCode)
                + " >>";
        // With a null invite code the label reads "邀请码 >>"; otherwise it reads "邀请码:" followed by
        // the code and " >>".
        pFragment.personalCenterUIC.tv_qrcode_info.setText(smsStr);

        // 证书
        ArrayList<MQualification> quaList = mUser
                .GetQulfication(mUser.QualficationStr);
        ArrayList<MQualification> hounspurList = new ArrayList<MQualification>();

        // 个人展示栏：被点赞率
        if (mUser != null && mUser.EvaluationRate != null
                && !mUser.EvaluationRate.isEmpty()) {
            // The rate is shown as sent plus "%", so "98" becomes "98%"; null or empty shows "--".
            pFragment.personalCenterUIC.tv_evaluation_rate.setText(mUser
                    .EvaluationRate + "%");
        } else {
            pFragment.personalCenterUIC.tv_evaluation_rate.setText("--");
        }

        // 个人展示栏：客户量
        if (mUser != null && mUser.CustomerCount >= 0) {
            // A negative customer count shows "--", and zero is shown as "0".
            pFragment.personalCenterUIC.tv_customer_count.setText(mUser.CustomerCount + "");
        } else {
            pFragment.personalCenterUIC.tv_customer_count.setText("--");
        }

        // The honour slots are redrawn from honoursList on every refresh, ahead of the certificate
        // rows.
        loadHonorView();
        // 初始化所有证书不显示
        pFragment.personalCenterUIC.rl_afp.setVisibility(View.GONE);
        pFragment.personalCenterUIC.rl_cfp.setVisibility(View.GONE);
        pFragment.personalCenterUIC.rl_efp.setVisibility(View.GONE);
        pFragment.personalCenterUIC.rl_cpb.setVisibility(View.GONE);

        ArrayList<String> disArray = new ArrayList<>();

        // 日期时间
        long nowDate = new Date().getTime();
        final int color = Color.parseColor("#A5A5A5");
        //获取证书
        if (quaList != null && quaList.size() > 0) {
            for (MQualification mQualification : quaList) {
                // 离失效的天数（天）:毫秒转天
                long outDay = (DateFormatUtils.ConverToDate("yyyy-MM-dd",
                        mQualification.OutOfDate).getTime() - nowDate)
                        / (24 * 3600 * 1000);
                // Days left are (expiry - now) / 86,400,000 in long division, which truncates
                // toward zero. Expiry 10.5 days ahead gives 10; 12 hours ahead or 12 hours past
                // both give 0.
                String outString;
                int outColor = color;
                // 1 to 29 days shows a grey countdown, and 0 or less shows "已过期" in red. 30 days
                // or more shows the expiry date as yyyy-MM-dd in grey.
                if (outDay > 0 && outDay < 30) {
                    // 还剩outString天到期
                    outString = "还有" + (int) outDay + "天过期";
                    disArray.add(mQualification.TypeName);
                } else if (outDay <= 0) {
                    // 已过期
                    outString = "已过期";
                    outColor = Color.RED;
                    disArray.add(mQualification.TypeName + outString);
                } else {
                    //日期转化，显示过期时间
                    Date date = DateFormatUtils.ConverToDate("yyyy-MM-dd",
                            mQualification.OutOfDate);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String startTime = sdf.format(date);
                    outString = "到期日  " + startTime;
                    disArray.add(mQualification.TypeName);
                }

                // Rows are matched by substring of TypeName, so a name holding two codes fills
                // both rows. A later certificate with the same code overwrites the earlier text.
                if (mQualification.TypeName.contains("AFP")) {
                    pFragment.personalCenterUIC.rl_afp.setVisibility(View.VISIBLE);
                    pFragment.personalCenterUIC.tv_afp_info.setText(outString);
                    pFragment.personalCenterUIC.tv_afp_info.setTextColor(outColor);
                }
                if (mQualification.TypeName.contains("CFP")) {
                    pFragment.personalCenterUIC.rl_cfp.setVisibility(View.VISIBLE);
                    pFragment.personalCenterUIC.tv_cfp_info.setText(outString);
                    pFragment.personalCenterUIC.tv_cfp_info.setTextColor(outColor);
                }
                if (mQualification.TypeName.contains("EFP")) {
                    pFragment.personalCenterUIC.rl_efp.setVisibility(View.VISIBLE);
                    pFragment.personalCenterUIC.tv_efp_info.setText(outString);
                    pFragment.personalCenterUIC.tv_efp_info.setTextColor(outColor);
                }
                if (mQualification.TypeName.contains("CPB")) {
                    pFragment.personalCenterUIC.rl_cpb.setVisibility(View.VISIBLE);
                    pFragment.personalCenterUIC.tv_cpb_info.setText(outString);
                    pFragment.personalCenterUIC.tv_cpb_info.setTextColor(outColor);
                }
            }
        }
    }

    /**
     * A long press on a slot whose tag is null, "-1" (the add slot) or "" (an empty slot) is
     * ignored. Otherwise it asks to delete, unless a delete or upload is running. It always
     * returns true, so the press never also fires as a click.
     */
    @Override
    public boolean onLongClick(final View v) {
        final int viewid = v.getId();
        // 添加按钮和空位不可删除
        Object tag = v.getTag();
        if (tag != null && !tag.equals("-1") && !tag.equals("")) {
            if (isDoingDelete) {
                Toast.makeText(mContext, "请稍候,荣誉图片正在删除...", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (isUploadingHonorImg) {
                Toast.makeText(mContext, "请稍候,荣誉图片正在上传...", Toast.LENGTH_SHORT).show();
                return true;
            }

            new AlertDialog.Builder(pFragment.getActivity())
                    .setTitle("提示")
                    .setMessage("亲，您确定要删除此荣誉吗？")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The slot view id maps to list position 0, 1 or 2; any other id
                            // leaves -1, and nothing is sent.
                            int indexx = -1;
                            if (viewid == R.id.iv_honor1) {
                                indexx = 0;
                            } else if (viewid == R.id.iv_honor2) {
                                indexx = 1;
                            } else if (viewid == R.id.iv_honor3) {
                                indexx = 2;
                            }
                            if (indexx != -1) {
                                isDoingDelete = true;
                                showProgress("正在删除荣誉...");
                                BusinessHelper.getInstance()
                                        .RemoveHonoursImageForIndex(pFragment.getActivity(),
                                                UUID.randomUUID().toString(), indexx, new CallBackFunction() {
                                                    @Override
                                                    public void OnBusinessReturn(Object result) {
                                                        // Unlike the viewer path, this removes the position
                                                        // the server callback returns, cast to int, rather
                                                        // than the one computed from the view.
                                                        int indexxx = (int) result;
                                                        honoursList.remove(indexxx);
                                                        loadHonorView();
                                                        isDoingDelete = false;
                                                        if (progress != null) {
                                                            progress.dismiss();
                                                            progress = null;
                                                        }
                                                    }
                                                });
                            }
                        }
                    }).setPositiveButton("取消", null)
                    .show();

        }

        return true;
    }


    /**
     * Every call makes all three slots visible and attaches the listeners again, then lays them
     * out by list size. With 0 entries, only slot 2 shows as add. With 1, slot 1 holds the image,
     * slot 2 is add and slot 3 is hidden. With 2, slot 3 is add. With 3, all hold images.
     */
    private void loadHonorView() {
        // 初始化显示第一张,第二张和第三张View默认都是可见的
        pFragment.personalCenterUIC.iv_honor1.setVisibility(View.VISIBLE);
        pFragment.personalCenterUIC.iv_honor3.setVisibility(View.VISIBLE);
        pFragment.personalCenterUIC.iv_honor2.setVisibility(View.VISIBLE);

        // 先为所有imagview设置点击事件
        HonorImgClickListener listener = new HonorImgClickListener();
        pFragment.personalCenterUIC.iv_honor1.setOnClickListener(listener);
        pFragment.personalCenterUIC.iv_honor2.setOnClickListener(listener);
        pFragment.personalCenterUIC.iv_honor3.setOnClickListener(listener);

        pFragment.personalCenterUIC.iv_honor1.setOnLongClickListener(this);
        pFragment.personalCenterUIC.iv_honor2.setOnLongClickListener(this);
        pFragment.personalCenterUIC.iv_honor3.setOnLongClickListener(this);

        // 判断集合Size
        if (honoursList.size() > 0) {
            if (honoursList.size() == 1) {
                setHonorImageView(pFragment.personalCenterUIC.iv_honor1, honoursList.get(0));
                // 添加
                pFragment.personalCenterUIC.iv_honor2.setImageResource(R.drawable.honoradd);
                pFragment.personalCenterUIC.iv_honor2.setScaleType(ImageView.ScaleType.FIT_XY);
                //remove
                pFragment.personalCenterUIC.iv_honor3.setVisibility(View.INVISIBLE);

                //tag
                pFragment.personalCenterUIC.iv_honor2.setTag("-1");
                pFragment.personalCenterUIC.iv_honor3.setTag("");

            } else if (honoursList.size() == 2) {
                setHonorImageView(pFragment.personalCenterUIC.iv_honor1, honoursList.get(0));
                setHonorImageView(pFragment.personalCenterUIC.iv_honor2, honoursList.get(1));
                // 添加
                pFragment.personalCenterUIC.iv_honor3.setImageResource(R.drawable.honoradd);
                pFragment.personalCenterUIC.iv_honor3.setScaleType(ImageView.ScaleType.FIT_XY);
                //tag
                pFragment.personalCenterUIC.iv_honor3.setTag("-1");
            } else if (honoursList.size() == 3) {
                setHonorImageView(pFragment.personalCenterUIC.iv_honor1, honoursList.get(0));
                setHonorImageView(pFragment.personalCenterUIC.iv_honor2, honoursList.get(1));
                setHonorImageView(pFragment.personalCenterUIC.iv_honor3, honoursList.get(2));
            }

        } else {
            // 添加
            pFragment.personalCenterUIC.iv_honor2.setImageResource(R.drawable.honoradd);
            pFragment.personalCenterUIC.iv_honor2.setScaleType(ImageView.ScaleType.FIT_XY);
            //remove
            pFragment.personalCenterUIC.iv_honor1.setVisibility(View.INVISIBLE);
            pFragment.personalCenterUIC.iv_honor3.setVisibility(View.INVISIBLE);
            //tag
            pFragment.personalCenterUIC.iv_honor1.setTag("");
            pFragment.personalCenterUIC.iv_honor2.setTag("-1");//添加
            pFragment.personalCenterUIC.iv_honor3.setTag("");
        }
    }

    /**
     * Images are centre-cropped, and 0 is passed as the fallback resource to ImageManager.
     */
    private void setHonorImageView(ImageView iv, String url) {
        //裁剪居中
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageManager.from(pFragment.getActivity()).displayImage(iv, url, 0);
    }


    /**
     * Handles taps on the honour slots by tag. "-1" is the add slot, which is refused while busy
     * and otherwise records the slot and asks for a photo source. "" does nothing, and any other
     * tag is treated as the image URL.
     */
    class HonorImgClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                if (tag.equals("-1")) {
                    if (isDoingDelete) {
                        Toast.makeText(mContext, "请稍候,荣誉图片正在删除...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isUploadingHonorImg) {
                        Toast.makeText(mContext, "请稍候,荣誉图片正在上传...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (v.getId() == R.id.iv_honor1) {
                        honorImgIndex = 0;
                    } else if (v.getId() == R.id.iv_honor2) {
                        honorImgIndex = 1;
                    } else if (v.getId() == R.id.iv_honor3) {
                        honorImgIndex = 2;
                    }
                    // The popup's answer arrives as request 1100, with result 5 for camera or 6
                    // for gallery.
                    Intent photointent = new Intent(pFragment.getActivity(), SelectPhotoPopupWindow.class);
                    pFragment.startActivityForResult(photointent, 1100);
                } else if (tag.equals("")) {
                    // 啥也不干.
                } else {
                    // For an existing image, the slot index goes to the viewer with isDelete set.
                    // If the viewer returns that index, request 122 removes it from honoursList.
                    if (v.getId() == R.id.iv_honor1) {
                        honorImgIndex = 0;
                    } else if (v.getId() == R.id.iv_honor2) {
                        honorImgIndex = 1;
                    } else if (v.getId() == R.id.iv_honor3) {
                        honorImgIndex = 2;
                    }
                    Intent intent = new Intent(pFragment.getActivity(),
                            ChatMsgImageActivity.class);
                    intent.putExtra("isURL", true);
                    intent.putExtra("url", tag.toString());
                    intent.putExtra("isDelete", true);
                    intent.putExtra("index", honorImgIndex);
                    pFragment.startActivityForResult(intent, 122);
                }
            }
        }
    }
}
