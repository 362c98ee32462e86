/*
 * Static helpers that start detail and chat screens by packing data into Intent extras. Fund and
 * product details receive a positional list under "para" plus an "isShow" flag, and the
 * two-argument overloads pass false. The receiving screens read entries by index, so any change in
 * order or count here must be matched there. Private and trust details get only the inner code as
 * "pdtCode". Both chat overloads pass the customer and chat type, and one of them also adds
 * "code".
 */
package com.allemex.P;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.allemex.P.Cache.BankCache;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.activity.productdetail.FundDetailActivity;
import com.allemex.P.activity.productdetail.ProductDetailActivity;
import com.allemex.P.activity.trustDetail.PrivateDeailAcvitity;
import com.allemex.P.activity.trustDetail.TrustDetailActivity;
import com.allemex.P.chat.UI.ChatActivity;
import com.allemex.P.utils.StringUtils;

import java.util.ArrayList;

public class NavigateHelper {

    /**
     * 跳转基金详情
     *
     * @param thisActivity
     * @param fund
     */
    public static void gotoFundDetail(Activity thisActivity, MFund fund) {
        gotoFundDetail(thisActivity, fund, false);
    }

    /**
     * fund.fundType must be non-null, because equals is called on it. The list always has eight
     * entries, but indexes 5 to 7 depend on the type. For "3" or "7" they are accumulated net
     * value, one-month yield and three-month yield; otherwise they are one-month, three-month and
     * six-month yield.
     */
    public static void gotoFundDetail(Activity thisActivity, MFund fund, boolean ishow) {
        ArrayList<Object> ds = new ArrayList<Object>();
        ds.add(fund.fundType);
        ds.add(fund.code);
        // Matches Constants.ProductDetailJumpFlag.PRODUCT_DETAIL_FLAG_FUND.
        ds.add("fund");
        if (fund.fundType.equals("3") || fund.fundType.equals("7")) {//货币基金
            ds.add(fund.fundName);
            ds.add(fund.netWorth);
            ds.add(fund.accumulatedNetValue);
            ds.add(fund.oneMonthYield);
            ds.add(fund.threeMonthYield);
        } else {
            ds.add(fund.fundName);
            ds.add(fund.netWorth);
            ds.add(fund.oneMonthYield);
            ds.add(fund.threeMonthYield);
            ds.add(fund.sixMonthYield);
        }
        Intent intent = new Intent(thisActivity, FundDetailActivity.class);
        intent.putExtra("para", ds);
        intent.putExtra("isShow", ishow);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        thisActivity.startActivity(intent);
    }

    /**
     * 跳转产品详情
     *
     * @param thisActivity
     * @param product
     */
    public static void gotoProductDetail(Activity thisActivity, MProduct product) {
        gotoProductDetail(thisActivity, product, false);
    }

    public static void gotoProductDetail(Activity thisActivity, MProduct product, boolean ishow) {
        // Fourteen string entries: "1", code, "product", the org and product codes, the display
        // name, the hot state pair, expected return, three period fields and the two end dates.
        ArrayList<String> ds = new ArrayList<String>();
        ds.add(String.valueOf(1));
        ds.add(product.code);
        ds.add("product");
        ds.add(product.orgCode);
        ds.add(product.pdtCode);
        // The display name is the bank's orgName prefixed to pdtName when BankCache knows orgCode,
        // and an empty string otherwise.
        if (BankCache.getInstance().GetById(product.orgCode) != null) {
            ds.add(BankCache.getInstance().GetById(product.orgCode).orgName + product.pdtName);
        } else {
            ds.add("");
        }
        ds.add(product.hotState);
        ds.add(product.hotStateValue);
        double exp = 0.0;
        try {
            // A null or non-numeric expectAmount leaves exp at 0.0, which shows as "--" just like
            // a real zero.
            exp = Double.parseDouble(product.expectAmount);
        } catch (Exception e) {
        }
        if (exp == 0.0) {
            ds.add("--");
        } else {
            ds.add(StringUtils.convertToPercent(exp));
        }
        ds.add(product.managePeriod);
        ds.add(product.managePeriodUnit);
        ds.add(product.managePeriodToDays);
        ds.add(product.endSaleDate);
        ds.add(product.endDate);
        Intent intent = new Intent(thisActivity, ProductDetailActivity.class);
        intent.putExtra("para", ds);
        intent.putExtra("isShow", ishow);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        thisActivity.startActivity(intent);
    }

    /**
     * 普通客户聊天
     *
     * @param context ,chatTo
     */
    public static void gotoChatActivity(Context context, MCustomer chatTo, int chatToType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatTo", chatTo);
        intent.putExtra("chatToType", chatToType);
        context.startActivity(intent);
    }

    /**
     * 直销客户聊天
     *
     * @param context ,chatTo
     */
    public static void gotoChatActivity(Context context, MCustomer chatTo, int chatToType, String code) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatTo", chatTo);
        intent.putExtra("chatToType", chatToType);
        // Only this overload adds the extra "code" value.
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    /**
     * 私募产品详情
     *
     * @param thisActivity
     * @param info
     */
    public static void gotoPrivateDetail(Activity thisActivity, MTrustPEInfo info) {
        Intent intent = new Intent(thisActivity, PrivateDeailAcvitity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only InnerCode is sent, under the key pdtCode.
        intent.putExtra("pdtCode", info.InnerCode);
        thisActivity.startActivity(intent);
    }

    /**
     * 信托产品
     *
     * @param thisActivity
     * @param info
     */
    public static void gotoTrustDetail(Activity thisActivity, MTrustPEInfo info) {
        Intent intent = new Intent(thisActivity, TrustDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pdtCode", info.InnerCode);
        thisActivity.startActivity(intent);
    }
}
