/*
 * Opens the home page's average-return overview through the page's script bridge, first for bank
 * products and then for baby funds. It checks the compared figures, the heights of the bars and
 * that the average line is drawn. open calls the bridge as the page's script would and waits until
 * the chart is laid in and the progress dialog has closed. greenPixels renders the chart into a
 * bitmap and counts the pixels of the line's colour, which is why native graphics are needed.
 */
package com.allemex.P.activity.webhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.activity.home.ProfitAvgOverviewActivity;
import com.allemex.P.module.helper.FATBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the line is checked in the pixels drawn
public class ProfitAvgOverviewTest {

    /** The home page opens the overview of 90-180 day bank products, then of the baby funds: four bars and the average line. */
    @Test
    public void overviewComparesAndDrawsTheAverage() throws Exception {
        AppTestSupport.install();
        MainLeftMenuActivity main = AppTestSupport.signIn("13800138000", "123456");
        WebHomePageFragment home = (WebHomePageFragment) main.getFragment("daily");
        // The object that the home page's script calls is taken from the WebView's registered
        // JavaScript interface. The test uses it in the page's place.
        FATBridge bridge = (FATBridge) shadowOf((WebView) home.webView).getJavascriptInterface("FATBridge");

        // averageID "7" selects the 90 to 180 day bank products. The first six texts are the
        // title, the chart heading, and the highest and average figures with their captions.
        ProfitAvgOverviewActivity bank = open(bridge, "7");
        List<String> texts = AppTestSupport.texts(bank);
        assertEquals(Arrays.asList("90~180天理财产品概览", "预期收益率对比", "5.55%", "最高\n预期收益", "5.36%", "平均\n预期收益"),
                texts.subList(0, 6));
        assertTrue(texts.contains("宝宝们\n平均收益") && texts.contains("银行同期\n存款收益") && texts.contains("平均预期收益率走势"));
        // the highest return fills the bar height, the others in proportion
        assertEquals(180, bank.llBgGreen.getLayoutParams().height);
        // The bar heights are worked out from the figures. For example, 5.36 / 5.55 × 180 ≈ 173.8,
        // which the cast makes 173. The tolerance of 1 covers rounding in the app.
        assertEquals((int) (5.36 / 5.55 * 180), bank.llBgBlue.getLayoutParams().height, 1);
        // More than 50 pixels of the exact line colour means the average line was drawn, not just
        // an empty chart area.
        assertTrue(greenPixels(bank.llProfitAvgLayout.getChildAt(0)) > 50);

        // averageID "0" opens the baby-fund overview. Its captions differ: highest, average and
        // lowest, compared with the bank's demand deposit rate.
        ProfitAvgOverviewActivity baby = open(bridge, "0");
        texts = AppTestSupport.texts(baby);
        assertEquals(Arrays.asList("宝宝基金概览", "年化收益率对比"), texts.subList(0, 2));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("最高收益", "平均收益", "最低收益", "银行\n活期存款", "0.35%")));
        assertTrue(greenPixels(baby.llProfitAvgLayout.getChildAt(0)) > 50);
    }

    private static ProfitAvgOverviewActivity open(FATBridge bridge, String type) {
        // The bridge argument is the JSON the page would send, here {"averageID":"7"} or
        // {"averageID":"0"}. "done" is the name of the script callback.
        bridge.gotoAverageIncome("{\"averageID\":\"" + type + "\"}", "done");
        ProfitAvgOverviewActivity page = AppTestSupport.next(ProfitAvgOverviewActivity.class, 5000);
        // Both conditions are needed: the chart view has been added and the loading dialog is
        // gone, so the texts and sizes are final.
        assertTrue(AppTestSupport.waitFor(() -> page.llProfitAvgLayout.getChildCount() > 0 && !page.progress.isShowing(), 5000));
        return page;
    }

    /** Pixels of the line's colour in the chart as drawn. */
    private static int greenPixels(View chart) {
        // The chart has to be laid out already, because a bitmap with zero width or height cannot
        // be created.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int count = 0;

        // Only pixels exactly equal to the opaque line colour are counted. Blended, anti-aliased
        // edge pixels are left out.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == Color.parseColor("#25C383"))
                    count++;
        return count;
    }
}
