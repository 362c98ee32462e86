package com.allemex.P.activity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.activity.product.ProductSteps;
import com.allemex.P.activity.productdetail.FundDetailActivity;
import com.allemex.P.activity.productdetail.FundManagersActivity;
import com.allemex.P.ws.DataBaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FundListTest {
    private MainLeftMenuActivity main;
    private FundListFragment page;

    @Before
    public void setUp() throws Exception {
        main = ProductSteps.signIn();
        ProductSteps.openFromProductCenter(main, "公募基金");
        page = (FundListFragment) main.getFragment("fund");
    }

    private List<String> names() {
        return ProductSteps.rows(page.listModel.listView, R.id.tv_product_name);
    }

    /** Each tab shows its funds from the server in the chosen column's order; a search narrows them. */
    @Test
    public void tabsSortAndSearch() {
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 2, 20000));
        // 宝宝基金 by seven-day yield, highest first
        assertEquals(Arrays.asList("汇添富现金宝货币", "天弘余额宝货币"), names());

        page.listModel.tv_module3.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 3, 5000));
        assertEquals("(110022)易方达消费行业股票", names().get(0));
        page.listModel.layout_col_two.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names().get(0).equals("(110027)易方达安心回报债券A"), 5000));

        page.listModel.searchBtn.performClick();
        page.listModel.searchEditText.setText("易方达");
        assertTrue(AppTestSupport.waitFor(() -> page.listModel.searchListView.getVisibility() == View.VISIBLE, 5000));
        assertEquals(Arrays.asList("(110022)易方达消费行业股票", "(110027)易方达安心回报债券A"),
                ProductSteps.rows(page.listModel.searchListView, R.id.tv_name));
        page.listModel.searchEditText.setText("没有这只基金");
        assertTrue(AppTestSupport.waitFor(() -> page.listModel.noResultLayout.getVisibility() == View.VISIBLE, 5000));
    }

    /** Scrolled to the end of a full page whose next page is empty, the list asks for no further pages. */
    @Test
    public void theEndOfTheListAsksForNoMorePages() {
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 2, 20000));
        for (int i = 0; i < 28; i++) {
            ContentValues fund = new ContentValues();
            fund.put("FundCode", String.valueOf(990100 + i));
            fund.put("FundName", "货币基金" + i);
            fund.put("FundType", 7);
            fund.put("PurchaseState", 0);
            DataBaseService.getInstance().Save("Fund", fund);
        }
        page.listModel.tv_module3.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 3, 5000));
        page.listModel.tv_module1.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 30 && !page.progress.isShowing(), 5000));
        ListView list = page.listModel.listView;
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 28, 3, 31); // the last rows are shown
        assertTrue(AppTestSupport.waitFor(() -> !page.progress.isShowing(), 5000));
        int asked = page.PageIndex;
        scroll.onScroll(list, 28, 3, 31);
        assertEquals(asked, page.PageIndex);
        assertEquals(30, names().size());
    }

    /** A fund's detail page shows its fields, its net-value line, allocation radars and share-change bars, and its manager. */
    @Test
    public void detailShowsTheFundAndItsCharts() {
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 2, 20000));
        page.listModel.tv_module3.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 3, 5000));
        page.listModel.listView.performItemClick(null, 1, 0);
        FundDetailActivity detail = AppTestSupport.next(FundDetailActivity.class, 5000);
        assertEquals("(110022)易方达消费行业股票", detail.tvProudctName.getText().toString());
        assertTrue(AppTestSupport.waitFor(() -> detail.tvFundManager.getText().toString().equals("王晓宇"), 5000));
        assertEquals("易方达基金管理有限公司", detail.tvFundCompany.getText().toString());
        assertTrue(AppTestSupport.waitFor(() -> detail.viewLine != null && detail.viewLine.getParent() != null, 5000));
        assertTrue(detail.viewCombinationOne.getChildCount() > 0);
        assertTrue(detail.llShareChange.getChildCount() > 0);
        draw(detail.viewLine);
        draw(detail.viewCombinationOne.getChildAt(detail.viewCombinationOne.getChildCount() - 1));
        draw(detail.llShareChange.getChildAt(detail.llShareChange.getChildCount() - 1));

        detail.findViewById(R.id.ivFundManagerJump).performClick();
        FundManagersActivity managers = AppTestSupport.next(FundManagersActivity.class, 5000);
        assertTrue(AppTestSupport.waitFor(() -> managers.tvFundManagersName.getText().toString().equals("王晓宇"), 5000));
    }

    /** A money fund's chart draws three lines: the fund, the money funds' average and the index. */
    @Test
    public void aMoneyFundsChartDrawsItsThreeLines() {
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 2, 20000));
        page.listModel.searchBtn.performClick();
        page.listModel.searchEditText.setText("华夏现金");
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(page.listModel.searchListView, R.id.tv_name)
                .contains("(288101)华夏现金增利货币A"), 20000));
        AppTestSupport.tap(main, "(288101)华夏现金增利货币A");
        FundDetailActivity detail = AppTestSupport.next(FundDetailActivity.class, 5000);
        List<Integer> colours = new ArrayList<>();
        Canvas recorder = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                colours.add(paint.getColor());
            }
        };
        List<Integer> lines = Arrays.asList(Color.parseColor("#25C383"), Color.parseColor("#9B57BA"), Color.parseColor("#3C9EDE"));
        boolean drawn = AppTestSupport.waitFor(() -> {
            colours.clear();
            if (detail.viewLine != null)
                detail.viewLine.draw(recorder);
            return colours.containsAll(lines);
        }, 10000);
        assertTrue(colours.toString(), drawn);
    }

    private static void draw(View chart) {
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
    }
}
