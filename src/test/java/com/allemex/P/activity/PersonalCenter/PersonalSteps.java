package com.allemex.P.activity.PersonalCenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.activity.Register.LoginActivity;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.chat.UI.SelectPhotoPopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Steps the personal-centre tests share: a fresh start, a sign-in and the personal centre. */
public final class PersonalSteps {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private PersonalSteps() {
    }

    private static MainLeftMenuActivity main;

    /** A new start of the app and a sign-in through the login screen (AppTestSupport.signIn). */
    public static void signIn(String phone, String password) {
        main = AppTestSupport.signIn(phone, password);
    }

    /** Settings → 退出, then another planner's sign-in on the login screen it opens, in the same process. */
    public static void signOutAndIn(String phone, String password) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppTestSupport.alertAfter(() -> AppTestSupport.tap(settings, "退出"), 5000).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main = AppTestSupport.logIn(AppTestSupport.next(LoginActivity.class, 5000), phone, password);
    }

    /** The personal centre as the home page's gotoPersonalCenter opens it (module 9), with the profile loaded from the server. */
    public static PersonalCenterFragment openCenter() {
        GlobalUIHelper.gotoModule(main, 9);
        AppTestSupport.waitFor(() -> main.getFragment("pcenter").isResumed(), 5000);
        PersonalCenterFragment center = (PersonalCenterFragment) main.getFragment("pcenter");
        if (center.getView() == null)
            throw new AssertionError("the personal centre did not open");
        return center;
    }

    /**
     * Picks a photo from the album through SelectPhotoPopupWindow (opened by the tap just made),
     * playing the gallery and the cropper: the gallery hands back a picture file, the cropper writes
     * its square into the file the app named.
     */
    public static void pickFromAlbum(Activity host) throws Exception {
        // a phone with its storage mounted, where the camera and the cropper put their pictures
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectPhotoPopupWindow popup = AppTestSupport.next(SelectPhotoPopupWindow.class, 5000);
        popup.findViewById(R.id.tv_album).performClick();
        AppTestSupport.deliverResult(popup, host);
        Intent gallery = nextForResult(host, Intent.ACTION_GET_CONTENT);
        File picture = new File(AppTestSupport.APP_DATA, "album.png");
        writePng(picture, 900, 700);
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = nextForResult(host, "com.android.camera.action.CROP");
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(output.getPath()), 640, 640);
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextForResult(Activity host, String action) {
        Intent[] found = new Intent[1];
        AppTestSupport.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !action.equals(i.getAction()))
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = i;
            return i != null;
        }, 5000);
        if (found[0] == null)
            throw new AssertionError("the app did not start " + action);
        return found[0];
    }

    private static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
