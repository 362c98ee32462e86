/*
 * Robolectric tests of the bank-product list page: column sorting, search, adding a product to the
 * library by long press, and opening a product's detail page. setUp signs in, opens 银行理财, and
 * stores the main activity and the product fragment, and names() returns the data rows of that
 * fragment's list. Every test first waits up to 20000 for the three rows of the planner's bank.
 * Later steps poll again because each sort, search and detail load depends on a reply. The library
 * check reads MyProductCache by a key made of a prefix followed by the code shown in the row's
 * parentheses.
 */
package com.allemex.P.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.activity.productdetail.FinancliaStarDescActivity;
import com.allemex.P.activity.productdetail.ProductDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    private MainLeftMenuActivity main;
    private ProductListFragment page;

    @Before
    public void setUp() throws Exception {
        main = ProductSteps.signIn();
        ProductSteps.openFromProductCenter(main, "银行理财");
        page = (ProductListFragment) main.getFragment("product");
    }

    private List<String> names() {
        return ProductSteps.rows(page.model.listView, R.id.tv_product_name);
    }

    /** The planner's city and bank (ICBC) pick the rows, sorted by expected return, then by term. */
    @Test
    public void listShowsTheBanksProductsInTheChosenOrder() {
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 3, 20000));
        assertEquals(Arrays.asList("(QXQY182)工银全鑫权益182天", "(GY3H18)工银理财共赢3号2015年第18期", "(GY7T01)工银理财·七天共赢"), names());

        // the first tap sorts by term, longest first: the same order here, so the header's arrow and the reply tell the sort
        page.model.layout_col_two.performClick();
        // The wait also requires the progress dialog to be closed, so the order compared below is
        // the reply's and not the list as it was before the sort.
        assertTrue(AppTestSupport.waitFor(() -> page.model.iv_colImage2.isShown() && !page.progress.isShowing(), 5000));
        // Only one column header shows its arrow at a time.
        assertFalse(page.model.iv_colImage1.isShown());
        assertEquals(Arrays.asList("(QXQY182)工银全鑫权益182天", "(GY3H18)工银理财共赢3号2015年第18期", "(GY7T01)工银理财·七天共赢"), names());
        // A second tap on the same column reverses the term order, which brings the seven-day
        // product to the top.
        page.model.layout_col_two.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names().get(0).contains("七天"), 3000));

        EditText box = page.model.searchEditText;
        page.model.searchBtn.performClick();
        // Unlike the fund list, this search is sent with the keyboard's search key, through
        // ProductSteps.search.
        ProductSteps.search(box, "招银");
        assertTrue(AppTestSupport.waitFor(() -> page.model.searchListView.getVisibility() == View.VISIBLE, 5000));
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(page.model.searchListView, R.id.tv_product_name).size() == 3, 10000));
        List<String> found = ProductSteps.rows(page.model.searchListView, R.id.tv_product_name);
        // Every result must contain the word, so a wrong set of three rows cannot pass on its
        // count alone.
        for (String name : found)
            assertTrue(name, name.contains("招银"));

        ProductSteps.search(box, "没有这样的产品");
        assertTrue(AppTestSupport.waitFor(() -> page.model.noResultLayout.getVisibility() == View.VISIBLE, 5000));
        // With no match, the results list itself is GONE rather than just empty.
        assertEquals(View.GONE, page.model.searchListView.getVisibility());
    }

    /** A long press on a row puts the product in the library after the planner confirms. */
    @Test
    public void longPressAddsToTheLibrary() {
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 3, 20000));
        ListView list = page.model.listView;
        // The listener is called directly because performItemClick only reaches the click
        // listener. Position 1 is the first data row after the single header, which is the QXQY182
        // product.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ProductSteps.tapInDialog(R.id.btn_comfirm);
        assertTrue(MyProductCache.getInstance().getMyProductState("ICBCQXQY182"));

        // in the search results too: the pressed row, not the one above it
        page.model.searchBtn.performClick();
        ProductSteps.search(page.model.searchEditText, "招银");
        assertTrue(AppTestSupport.waitFor(() -> ProductSteps.rows(page.model.searchListView, R.id.tv_product_name).size() == 3, 10000));
        List<String> found = ProductSteps.rows(page.model.searchListView, R.id.tv_product_name);
        ListView results = page.model.searchListView;
        // Here position 1 is the second row, because the search list has no header, so it maps to
        // found.get(1).
        results.getOnItemLongClickListener().onItemLongClick(results, null, 1, 0);
        ProductSteps.tapInDialog(R.id.btn_comfirm);
        // Takes the code between the parentheses. For a name like (JKHJJ)招银金葵花季季盈 this gives
        // JKHJJ, and the key checked becomes CMBJKHJJ.
        String pressed = found.get(1).substring(1, found.get(1).indexOf(')'));
        String above = found.get(0).substring(1, found.get(0).indexOf(')'));
        assertTrue(AppTestSupport.waitFor(() -> MyProductCache.getInstance().getMyProductState("CMB" + pressed), 5000));
        // The row above must not be added. This catches an off-by-one between the list position
        // and the data index.
        assertFalse(MyProductCache.getInstance().getMyProductState("CMB" + above));
    }

    /** A tap opens the detail page with the product's fields, the server's detail and its stars. */
    @Test
    public void detailShowsTheProduct() {
        assertTrue(AppTestSupport.waitFor(() -> names().size() == 3, 20000));
        // Position 2 maps to names().get(1), the GY3H18 product, because position 0 is the header.
        page.model.listView.performItemClick(null, 2, 0);
        ProductDetailActivity detail = AppTestSupport.next(ProductDetailActivity.class, 5000);
        ProductDetailActivity.ProductDetailUI ui = detail.productDetailUI;
        // The detail title joins the code, the bank name and the product name, whereas the list
        // row shows only the code and the product name.
        assertEquals("(GY3H18)中国工商银行工银理财共赢3号2015年第18期", ui.tvProductName.getText().toString());
        assertEquals("5.20%", ui.tvProfitRate.getText().toString());
        assertEquals("91天", ui.tvInvestPeriod.getText().toString());
        // The delegate amount and the planner count come from a later reply, so they are polled,
        // while the fields above are already set when the page opens.
        assertTrue(AppTestSupport.waitFor(() -> ui.tvDelegateAmount.getText().toString().equals("5万"), 5000));
        assertEquals("本产品为保本浮动收益型，到期保障本金。", ui.ivRiskTips.getText().toString());
        assertEquals("保本 ", ui.tvIsPreservation.getText().toString());
        assertTrue(AppTestSupport.waitFor(() -> ui.tvPlannerCount.getText().toString().contains("共0人"), 5000));

        ui.tvEvaluationDesc.performClick();
        FinancliaStarDescActivity stars = AppTestSupport.next(FinancliaStarDescActivity.class, 3000);
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(stars).stream().anyMatch(t -> t.startsWith("产品星级是")), 5000));
    }
}
