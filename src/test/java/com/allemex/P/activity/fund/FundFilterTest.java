package com.allemex.P.activity.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.SelectFundCompanyActivity;
import com.allemex.P.activity.product.ProductSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FundFilterTest {

    /** The condition screen's picker lists a condition's options; the one tapped shows on the condition. */
    @Test
    public void theConditionPickerListsItsOptions() throws Exception {
        AppTestSupport.install();
        FundFilterComdotionActivity conditions = Robolectric.buildActivity(FundFilterComdotionActivity.class).setup().get();
        conditions.findViewById(R.id.ly_col2).performClick();
        SelectOptionActivity picker = AppTestSupport.next(SelectOptionActivity.class, 5000);
        assertEquals(6, ((ListView) picker.findViewById(R.id.lv_products)).getAdapter().getCount());
        assertTrue(AppTestSupport.texts(picker).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(picker).contains("5-30亿"), 5000));
        AppTestSupport.tap(picker, "5-30亿");
        AppTestSupport.deliverResult(picker, conditions);
        assertEquals("5-30亿", ((TextView) conditions.findViewById(R.id.tv_col2)).getText().toString());
    }

    /** Three fund types and one company narrow the funds to that company's funds of those types. */
    @Test
    public void filterNarrowsTheFunds() throws Exception {
        MainLeftMenuActivity main = ProductSteps.signIn();
        ProductSteps.openFromProductCenter(main, "公募基金");
        waitForList(main);
        main.getFragment("fund").getView().findViewById(R.id.iv_right1).performClick();
        waitForText(main, "基金类型");

        AppTestSupport.tap(main, "基金类型");
        waitForText(main, "选择基金类型", "股票型", "混合型", "债券型");
        for (String type : new String[] {"股票型", "混合型", "债券型"})
            AppTestSupport.tap(main, type);
        // the option page lies over the condition page, whose own 确定 is under it
        main.getFragment("selectoption_right_menu").getView().findViewById(R.id.btn_comfirm).performClick();
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(main).contains("共3种"), 5000));

        AppTestSupport.tap(main, "基金公司");
        SelectFundCompanyActivity companies = AppTestSupport.next(SelectFundCompanyActivity.class, 5000);
        AppTestSupport.tap(companies, "易方达基金");
        companies.btnComfirmClick(null);
        AppTestSupport.deliverResult(companies, main);
        assertTrue(AppTestSupport.texts(main).contains("共1家"));

        AppTestSupport.tap(main, "确定");
        FundFilterActivity result = AppTestSupport.next(FundFilterActivity.class, 5000);
        // by the last month's return, highest first
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(result.model.filterListView, R.id.tv_product_name).size() == 2, 5000));
        assertEquals(Arrays.asList("(110022)易方达消费行业股票", "(110027)易方达安心回报债券A"),
                ProductSteps.rows(result.model.filterListView, R.id.tv_product_name));
    }

    /** The scale options pick funds by their size band: above 10 billion yuan are the three money funds. */
    @Test
    public void scalePicksFundsBySize() throws Exception {
        MainLeftMenuActivity main = ProductSteps.signIn();
        ProductSteps.openFromProductCenter(main, "公募基金");
        waitForList(main);
        main.getFragment("fund").getView().findViewById(R.id.iv_right1).performClick();
        waitForText(main, "基金规模");
        AppTestSupport.tap(main, "基金规模");
        waitForText(main, "选择基金规模", "100亿以上");
        AppTestSupport.tap(main, "100亿以上");
        // a single pick closes the option page; the condition page shows it
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> !AppTestSupport.texts(main).contains("选择基金规模")
                && AppTestSupport.texts(main).contains("100亿以上"), 5000));
        AppTestSupport.tap(main, "确定");
        FundFilterActivity result = AppTestSupport.next(FundFilterActivity.class, 5000);
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(result.model.filterListView, R.id.tv_product_name).size() == 3, 5000));
        // by the last month's return, highest first
        assertEquals(Arrays.asList("汇添富现金宝货币", "天弘余额宝货币", "(288101)华夏现金增利货币A"),
                ProductSteps.rows(result.model.filterListView, R.id.tv_product_name));
    }

    /** Waits until the screen shows these texts. */
    private static void waitForText(MainLeftMenuActivity main, String... texts) {
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(main).containsAll(Arrays.asList(texts)), 5000));
    }

    /** The list shows the two baby funds once the server's funds are in. */
    private static void waitForList(MainLeftMenuActivity main) {
        FundListFragment list = (FundListFragment) main.getFragment("fund");
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(list.listModel.listView, R.id.tv_product_name).size() == 2, 20000));
    }
}
