/*
 * Runs the app from its launcher intent to the main screen as a standalone program, not as part of
 * the test suite. main runs AppWalk through JUnitCore, prints any failure and exits with 0 or 1.
 * walk drives each screen by its visible texts, pick handles the picker screens that return a
 * choice, and show prints and saves every screen reached, numbered in order. The registration's
 * SMS code is read back from AppTestSupport.server, so the walk needs no real phone.
 */
package com.allemex.P.tools;

import static com.allemex.P.AppTestSupport.deliverResult;
import static com.allemex.P.AppTestSupport.tap;
import static com.allemex.P.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.GuideActivity;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;
import com.allemex.P.activity.Register.BankWDSelect;
import com.allemex.P.activity.Register.HangyeSelect;
import com.allemex.P.activity.Register.RegistSuccessActivity;
import com.allemex.P.activity.Register.RegisterInfoActivity;
import com.allemex.P.activity.Register.RegisterViewActivity;
import com.allemex.P.activity.webhome.WebHomePageFragment;
import com.allemex.P.module.helper.LclmJSBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B -q test-compile exec:java@run-app`. Starts the stand-in server, launches the
 * app under Robolectric as the launcher would, walks the guide and a registration made through the
 * screens, and stops on the main screen. Each screen the app opens is printed with its visible
 * texts and saved as target/screens/NN-Name.png.
 */
public final class RunApp {
    /**
     * A private constructor: the class is only run through main.
     */
    private RunApp() {
    }

    public static void main(String[] args) {
        // The property is set before JUnitCore runs, so Robolectric reads it when the walk's
        // runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The walk runs as a JUnit class so that RobolectricTestRunner sets up the Android
        // environment.
        Result result = JUnitCore.runClasses(AppWalk.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        // The printed outcome and the exit code that follows both come from the same wasSuccessful
        // result.
        System.out.println(result.wasSuccessful() ? "the app reached its main screen" : "the walk stopped");
        // Robolectric leaves a non-daemon thread behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The walk; its name keeps `mvn test` from running it. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class AppWalk {
        /**
         * A path relative to the working directory, so screens land under target of the project
         * the walk runs from.
         */
        private static final File SCREENS = new File("target/screens");
        /**
         * Numbers the saved screens; show increments it before use, so the first picture is 01.
         */
        private int count;

        @Test
        public void walk() throws Exception {
            AppTestSupport.install();
            SCREENS.mkdirs();
            // The launcher activity is found through the package manager, so the walk starts where
            // the manifest points.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            show(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get());

            // The guide follows the launch screen, which may take up to 20 s to move on.
            GuideActivity guide = open(GuideActivity.class, 20000);
            ViewPager pager = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
            // Page 0 was saved when the guide opened; this saves pages 1 to 3, four pictures of
            // the guide in all.
            for (int page = 1; page < 4; page++) {
                pager.setCurrentItem(page, false);
                show(guide);
            }
            tap(guide, "开始使用");

            String phone = "13655550000";
            RegisterViewActivity reg = open(RegisterViewActivity.class, 5000);
            ((EditText) reg.findViewById(R.id.et_phonenum)).setText(phone);
            // The code button becomes usable only once the field holds a phone number.
            waitFor(() -> reg.findViewById(R.id.iv_get_authcode).isEnabled(), 5000);
            tap(reg, "获取验证码");
            // Waits until the server has recorded a code for this number; the screen is filled
            // with that code.
            waitFor(() -> AppTestSupport.server.lastCode(phone) != null, 5000);
            System.out.println("SMS code the stand-in sent to " + phone + ": " + AppTestSupport.server.lastCode(phone));
            ((EditText) reg.findViewById(R.id.et_verify)).setText(AppTestSupport.server.lastCode(phone));
            ((EditText) reg.findViewById(R.id.et_password)).setText("246810");
            ((EditText) reg.findViewById(R.id.et_sure_password)).setText("246810");
            show(reg);
            tap(reg, "下一步");

            RegisterInfoActivity info = open(RegisterInfoActivity.class, 5000);
            ((EditText) info.findViewById(R.id.et_name)).setText("张伟");
            pick(info, "选择城市", SelectCityBankActivity.class, "北京市");
            pick(info, "选择行业", HangyeSelect.class, "银行");
            pick(info, "其他银行", SelectCityBankActivity.class, "中国工商银行"); // the bank row reads 其他银行 until one is picked
            pick(info, "选择网点", BankWDSelect.class, "中国工商银行北京分行营业部");
            ((EditText) info.findViewById(R.id.et_remark)).setText("A0777");
            show(info);
            tap(info, "完成");

            RegistSuccessActivity done = AppTestSupport.next(RegistSuccessActivity.class, 5000);
            // Waits until the gold view no longer reads 0, so the saved picture shows the amount
            // awarded.
            waitFor(() -> !"0".equals(((TextView) done.findViewById(R.id.tv_gold)).getText().toString()), 5000);
            show(done);
            tap(done, "进入首页");

            MainLeftMenuActivity main = AppTestSupport.next(MainLeftMenuActivity.class, 5000);
            // The home page is the fragment added under the Menu_Daily tag.
            WebHomePageFragment fragment = (WebHomePageFragment) main.getSupportFragmentManager()
                    .findFragmentByTag(MainLeftMenuActivity.Menu_Daily);
            String page;
            // The page is fetched again from the web view's URL, because Robolectric's web view
            // loads no content.
            try (InputStream in = new URL(fragment.webView.getUrl()).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // the page's script puts its title into the app's title bar when it loads
            ((LclmJSBridge) shadowOf(fragment.webView).getJavascriptInterface("lclmJSBridge"))
                    .wvSetTitle(page.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
            // Saved after the title is set, so the picture shows it in the title bar.
            show(main);
            // The printed text is the page with scripts, title and tags removed and whitespace
            // collapsed.
            System.out.println("   its web view loads " + fragment.webView.getUrl()
                    + " (drawn blank: Robolectric runs no browser); the page's links: "
                    + page.replaceAll("(?s)<script.*?</script>", "").replaceAll("(?s)<title>.*?</title>", "")
                            .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }

        /** Taps the row that opens a picker, picks an entry there and hands the choice back. */
        private void pick(Activity form, String row, Class<? extends Activity> picker, String entry) throws Exception {
            // The row's tap opens the picker; the entry's tap sets its result, which deliverResult
            // hands back to the form.
            tap(form, row);
            Activity p = open(picker, 5000);
            tap(p, entry);
            deliverResult(p, form);
        }

        private <T extends Activity> T open(Class<T> type, long millis) throws Exception {
            // Every screen opened this way is also printed and saved.
            T activity = AppTestSupport.next(type, millis);
            show(activity);
            return activity;
        }

        /** Prints the screen's name and visible texts and saves a picture of it. */
        private void show(Activity activity) throws Exception {
            // The condition is never true, so this just lets the app run for 200 ms before the
            // screen is read.
            waitFor(() -> false, 200);
            String name = activity.getClass().getSimpleName();
            System.out.println("== " + name + ": " + String.join(" | ", AppTestSupport.texts(activity)));
            View decor = activity.getWindow().getDecorView();
            // A bitmap must be at least 1 by 1, so a view not yet laid out still gives a blank
            // picture instead of an error.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Counting pictures in order, the registration screen opens as the sixth:
            // 06-RegisterViewActivity.png, and 07 once filled in.
            File file = new File(SCREENS, String.format("%02d-%s.png", ++count, name));
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        }
    }
}
