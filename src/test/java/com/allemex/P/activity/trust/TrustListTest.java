package com.allemex.P.activity.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allemex.P.ActivityStack;
import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.SelectTrustCompanyActivity;
import com.allemex.P.activity.product.ProductSteps;
import com.allemex.P.activity.trustDetail.DescrptionActivity;
import com.allemex.P.activity.trustDetail.PrivateDeailAcvitity;
import com.allemex.P.activity.trustDetail.TrustDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrustListTest {
    private MainLeftMenuActivity main;
    private TrustListFragment page;

    @Before
    public void setUp() throws Exception {
        main = ProductSteps.signIn();
        ProductSteps.openFromProductCenter(main, "信托私募");
        page = (TrustListFragment) main.getFragment("private");
    }

    /** Waits until the main screen shows these texts. */
    private void waitForText(String... texts) {
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(main).containsAll(Arrays.asList(texts)), 5000));
    }

    private List<String> names(ListView list, int id) {
        return ProductSteps.rows(list, id);
    }

    /** The private-fund tab and the trust tab show their items from the server in their columns' order; a search finds both kinds. */
    @Test
    public void tabsSortAndSearch() {
        ListView list = page.listModel.listView;
        // by the last month's return, highest first
        List<String> privates = Arrays.asList("[北京淡水泉投资管理有限公司]淡水泉成长一期", "[上海重阳投资管理股份有限公司]重阳1期证券投资基金",
                "[上海朱雀投资发展中心]朱雀稳健配置");
        assertTrue(AppTestSupport.waitFor(() -> names(list, R.id.tv_private_name).equals(privates), 20000));

        // by expected return, highest first; then by term
        page.listModel.tv_module2.performClick();
        List<String> trusts = Arrays.asList("[平安信托]平安财富·汇泰127号集合资金信托", "[中融国际信托]中融-汇聚金1号货币市场集合资金信托",
                "[中国对外经济贸易信托]外贸信托-锐进16期重阳投资证券信托");
        assertTrue(AppTestSupport.waitFor(() -> names(list, R.id.tv_trust_name).equals(trusts), 5000));
        page.listModel.layout_trustCol_two.performClick();
        page.listModel.layout_trustCol_two.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names(list, R.id.tv_trust_name).toString().startsWith("[[中国对外经济贸易信托]"), 5000));

        page.listModel.searchBtn.performClick();
        ProductSteps.search(page.listModel.searchEditText, "重阳");
        assertTrue(AppTestSupport.waitFor(() -> page.listModel.searchListView.getVisibility() == View.VISIBLE, 5000));
        assertEquals(Arrays.asList("【信托】外贸信托-锐进16期重阳投资证券信托", "【私募】重阳1期证券投资基金"),
                names(page.listModel.searchListView, R.id.tv_name));
        ProductSteps.search(page.listModel.searchEditText, "没有这样的信托");
        assertTrue(AppTestSupport.waitFor(() -> page.listModel.noResultLayout.getVisibility() == View.VISIBLE, 5000));
    }

    /** The private tab's filter (two managers) and the trust tab's (one product type) each narrow their list. */
    @Test
    public void filtersNarrowPrivateFundsAndTrusts() {
        assertTrue(AppTestSupport.waitFor(() -> names(page.listModel.listView, R.id.tv_private_name).size() == 3, 20000));
        page.getView().findViewById(R.id.iv_right1).performClick();
        waitForText("管理公司");
        AppTestSupport.tap(main, "管理公司");
        SelectTrustCompanyActivity companies = AppTestSupport.next(SelectTrustCompanyActivity.class, 5000);
        AppTestSupport.tap(companies, "重阳投资");
        AppTestSupport.tap(companies, "朱雀投资");
        companies.btnComfirmClick(null);
        AppTestSupport.deliverResult(companies, main);
        assertTrue(AppTestSupport.texts(main).contains("共2家"));
        AppTestSupport.tap(main, "确定");
        TrustPEFilterActivity pe = AppTestSupport.next(TrustPEFilterActivity.class, 5000);
        assertTrue(AppTestSupport.waitFor(() -> names(pe.model.filterListView, R.id.tv_private_name).size() == 2, 5000));
        assertEquals(Arrays.asList("[上海重阳投资管理股份有限公司]重阳1期证券投资基金", "[上海朱雀投资发展中心]朱雀稳健配置"),
                names(pe.model.filterListView, R.id.tv_private_name));

        AppTestSupport.tap(main, "信托");
        AppTestSupport.tap(main, "产品类型");
        waitForText("选择产品类型", "证券信托");
        AppTestSupport.tap(main, "证券信托");
        // the option page lies over the condition page, whose own 确定 is under it
        main.getFragment("selectoption_right_menu").getView().findViewById(R.id.btn_comfirm).performClick();
        // closed, it leaves the condition page with the one type picked (its row lies below the screen's edge)
        TextView type = main.getFragment("trust_right_menu").getView().findViewById(R.id.tv_col12);
        assertTrue(AppTestSupport.texts(main).toString(), AppTestSupport.waitFor(() -> !AppTestSupport.texts(main).contains("选择产品类型")
                && type.getText().toString().equals("证券信托"), 5000));
        AppTestSupport.tap(main, "确定");
        TrustFilterActivity trusts = AppTestSupport.next(TrustFilterActivity.class, 5000);
        assertTrue(AppTestSupport.waitFor(() -> names(trusts.model.filterListView, R.id.tv_trust_name).size() == 2, 5000));
        assertEquals(Arrays.asList("[中融国际信托]中融-汇聚金1号货币市场集合资金信托", "[中国对外经济贸易信托]外贸信托-锐进16期重阳投资证券信托"),
                names(trusts.model.filterListView, R.id.tv_trust_name));
    }

    /** A trust's page shows its fields and the server's details, opens a long text, and dials the issuer's first number. */
    @Test
    public void trustDetailShowsItsFieldsAndDialsTheIssuer() throws Exception {
        ListView list = page.listModel.listView;
        assertTrue(AppTestSupport.waitFor(() -> names(list, R.id.tv_private_name).size() == 3, 20000));
        page.listModel.tv_module2.performClick();
        assertTrue(AppTestSupport.waitFor(() -> names(list, R.id.tv_trust_name).size() == 3, 5000));
        list.performItemClick(null, 2, 0); // the second trust under the header
        TrustDetailActivity detail = AppTestSupport.next(TrustDetailActivity.class, 5000);
        TrustDetailActivity.TrustDetailUI ui = detail.trustDetailUI;
        assertTrue(AppTestSupport.waitFor(() -> ui.phoneDesc.getText().toString().equals("010-59956666"), 20000));
        assertEquals(Arrays.asList("信托详情", "[中融国际信托]", "中融-汇聚金1号货币市场集合资金信托"), AppTestSupport.texts(detail).subList(0, 3));
        assertTrue(AppTestSupport.texts(detail).containsAll(Arrays.asList("7.50%-8.50%", "12月", "按季支付")));
        AppTestSupport.tap(detail, "基本信息");
        AppTestSupport.tap(detail, "其他信息");
        assertTrue(ui.basicLayout.isShown() && ui.otherLayout.isShown());
        assertEquals(Arrays.asList("100万元", "北京", "证券信托", "30000万元", "非结构性", "金融市场"), Arrays.asList(ui.startView.getText().toString(),
                ui.areaView.getText().toString(), ui.typeView.getText().toString(), ui.scaleView.getText().toString(),
                ui.structureView.getText().toString(), ui.drectionView.getText().toString()));
        assertEquals("中融国际信托有限公司", ui.companyDesc.getText().toString());
        assertEquals(View.GONE, ui.adviserLayout.getVisibility()); // "--": no adviser

        ui.profitLayout.performClick();
        DescrptionActivity text = AppTestSupport.next(DescrptionActivity.class, 3000);
        assertEquals(Arrays.asList("收益说明", "100-300万：7.5%；300万以上：8.5%"), AppTestSupport.texts(text));
        // closed with its arrow, the screen is let go of
        text.findViewById(R.id.iv_left).performClick();
        assertTrue(text.isFinishing());
        new Instrumentation().callActivityOnDestroy(text);
        Field global = ActivityStack.class.getDeclaredField("globalStack");
        global.setAccessible(true);
        assertFalse(((List<?>) global.get(ActivityStack.instance)).contains(text));

        ui.phoneDesc.performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-59956666", call.getDataString());
    }

    /** A private fund's page shows its net value, returns and the server's details. */
    @Test
    public void privateDetailShowsItsFields() {
        ListView list = page.listModel.listView;
        assertTrue(AppTestSupport.waitFor(() -> names(list, R.id.tv_private_name).size() == 3, 20000));
        list.performItemClick(null, 1, 0);
        PrivateDeailAcvitity detail = AppTestSupport.next(PrivateDeailAcvitity.class, 5000);
        PrivateDeailAcvitity.PrivateDetailUI ui = detail.privateDetailUI;
        assertTrue(AppTestSupport.waitFor(() -> ui.phoneDesc.getText().toString().equals("010-58303988"), 5000));
        assertEquals(Arrays.asList("私募详情", "[北京淡水泉投资管理有限公司]", "淡水泉成长一期"), AppTestSupport.texts(detail).subList(0, 3));
        assertEquals(Arrays.asList("3.3296", "4.95%", "5.19%", "0.20%"), Arrays.asList(ui.netView.getText().toString(),
                ui.oneMonthView.getText().toString(), ui.threeMonthView.getText().toString(), ui.sixMonthView.getText().toString()));
        AppTestSupport.tap(detail, "基本信息");
        assertEquals(Arrays.asList("100万元", "无固定", "80000万元", "股票"), Arrays.asList(ui.startView.getText().toString(),
                ui.periodView.getText().toString(), ui.scaleView.getText().toString(), ui.drectionView.getText().toString()));
        assertEquals("赵军", ui.companyDesc.getText().toString());
        assertEquals("北京淡水泉投资", ui.adviserDescTextView.getText().toString());
    }
}
