/*
 * Robolectric tests of the bank-product filter. They sign in, open 银行理财, wait for its three rows,
 * and open the condition page through the product fragment's right-hand icon. Conditions are set
 * either through the bank-picking activity, whose result is delivered back to main, or through
 * option pages handled by pick. Pressing 确定 then starts ProductFilterActivity. One test checks
 * which rows match and in what order, and the other checks the empty state and that a second
 * sign-in shows the same conditions again.
 */
package com.allemex.P.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductFilterTest {

    /** All banks and a term of 3-6 months narrow the products to those terms, highest return first. */
    @Test
    public void filterNarrowsTheProducts() throws Exception {
        MainLeftMenuActivity main = ProductSteps.signIn();
        ProductSteps.openFromProductCenter(main, "银行理财");
        waitForList(main);
        main.getFragment("product").getView().findViewById(R.id.iv_right1).performClick();
        // 中国工商银行 is the bank condition's current value, shown once the page is built. It therefore
        // marks the page as ready and is also the row tapped next.
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(main).contains("中国工商银行"), 5000));

        AppTestSupport.tap(main, "中国工商银行");
        SelectCityBankActivity banks = AppTestSupport.next(SelectCityBankActivity.class, 5000);
        banks.findViewById(R.id.btn_right).performClick(); // 清除: all banks
        // Confirming the cleared selection and delivering the result to main sets the bank
        // condition to all banks before the term is picked.
        banks.btnComfirmClick(null);
        AppTestSupport.deliverResult(banks, main);

        AppTestSupport.tap(main, "投资期限");
        pick(main, "选择投资期限", "3-6个月");
        AppTestSupport.tap(main, "确定");
        ProductFilterActivity result = AppTestSupport.next(ProductFilterActivity.class, 5000);
        // Four rows are expected across all banks, against three when only the planner's bank is
        // listed. The count is awaited first because the rows arrive after a reply.
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(result.model.filterListView, R.id.tv_product_name).size() == 4, 5000));
        assertEquals(Arrays.asList("(AXLD150)农银理财安心·灵动150天", "(JKHJJ)招银金葵花季季盈", "(DLB132)交银得利宝·至尊132天",
                "(GY3H18)工银理财共赢3号2015年第18期"), ProductSteps.rows(result.model.filterListView, R.id.tv_product_name));
        // ll_nosearch is the empty-state view, and it stays hidden while rows match.
        assertEquals(View.GONE, result.model.ll_nosearch.getVisibility());
    }

    /** A filter nothing matches shows the empty state; the conditions chosen stay for the next start of the app. */
    @Test
    public void noMatchShowsTheEmptyStateAndConditionsAreKept() throws Exception {
        MainLeftMenuActivity main = ProductSteps.signIn();
        ProductSteps.openFromProductCenter(main, "银行理财");
        waitForList(main);
        main.getFragment("product").getView().findViewById(R.id.iv_right1).performClick();
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(main).contains("币种"), 5000));
        AppTestSupport.tap(main, "币种");
        pick(main, "选择币种", "美元"); // the one dollar product is not the planner's bank's
        AppTestSupport.tap(main, "确定");
        ProductFilterActivity result = AppTestSupport.next(ProductFilterActivity.class, 5000);
        // With no match, ll_nosearch is shown and the list itself is GONE, the reverse of the
        // first test.
        assertTrue(AppTestSupport.waitFor(() -> result.model.ll_nosearch.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, result.model.filterListView.getVisibility());

        // This second sign-in starts a new main activity with no new install call. The conditions
        // shown next must therefore come from what the first run stored.
        MainLeftMenuActivity again = AppTestSupport.signIn("13800138000", "123456");
        ProductSteps.openFromProductCenter(again, "银行理财");
        waitForList(again);
        again.getFragment("product").getView().findViewById(R.id.iv_right1).performClick();
        List<String> kept = Arrays.asList("中国工商银行", "美元");
        // The condition page must show both the bank and 美元, the currency picked before signing in
        // again.
        assertTrue(AppTestSupport.texts(again).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(again).containsAll(kept), 5000));
    }

    /** Waits for the option page with this title, taps the option, and waits until the page is closed and the condition page shows the pick. */
    private static void pick(MainLeftMenuActivity main, String title, String option) {
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(main).containsAll(Arrays.asList(title, option)), 5000));
        AppTestSupport.tap(main, option);
        // Both checks are needed. The title disappearing alone could pass before the condition
        // page shows the choice, and the option's text alone is already present on the option page
        // itself.
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> !AppTestSupport.texts(main).contains(title)
                && AppTestSupport.texts(main).contains(option), 5000));
    }

    /** The list shows the planner's bank's products once the server's products are in. */
    private static void waitForList(MainLeftMenuActivity main) {
        ProductListFragment list = (ProductListFragment) main.getFragment("product");
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(list.model.listView, R.id.tv_product_name).size() == 3, 20000));
    }
}
