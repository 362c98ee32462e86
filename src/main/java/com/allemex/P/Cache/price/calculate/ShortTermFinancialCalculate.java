/*
 * Builds a cumulative value series starting at 1 for short-term financial fund products, using
 * month-aware accumulation. Within a month, each item adds OriginalPrice / 10000 times the value
 * held at the start of that month. Crossing into a new month compounds on the previous Price
 * instead.
 */
package com.allemex.P.Cache.price.calculate;

import com.allemex.P.Cache.price.PriceCacheModel;
import com.allemex.P.Cache.price.PriceItemCacheModel;
import com.allemex.P.Model.FinancialType;
import com.allemex.P.Model.FundTypeEnumByUtility;

import java.util.ArrayList;

/**
 * 短期理财的加权计算方式
 */

public class ShortTermFinancialCalculate implements IPriceCalculate {

    @Override
    public PriceCacheModel DealProductPrice(PriceCacheModel p) {
        if (p != null && p.ProductPriceDic != null && p.ProductPriceDic.size() != 0 && CheckScope(p)) {
            ArrayList<PriceItemCacheModel> dayList = p.ProductPriceList();
            double cost = 1d;
            int length = dayList.size();

            if (length > 1) {
                // Despite its name, this variable holds item 1; item 0 is only set to the base of
                // 1 after the loop.
                PriceItemCacheModel firstItemCacheModel = dayList.get(1);
                firstItemCacheModel.Price = firstItemCacheModel.OriginalPrice / 10000 + 1;
                firstItemCacheModel.ProductRate = firstItemCacheModel.Price - 1;
            }

            for (int i = 2; i < length; i++) {
                PriceItemCacheModel todayCacheModel = dayList.get(i);
                PriceItemCacheModel lastItemCacheModel = dayList.get(i - 1);
                if (todayCacheModel.DateTime.getMonth() != lastItemCacheModel.DateTime.getMonth()) {//时间戳不在同一个月份
                    // cost keeps the Price from the last month boundary (initially 1), so
                    // additions within a month do not compound. With cost 1.0005 and an
                    // OriginalPrice of 4 on two same-month days, each day adds 0.0004002.
                    cost = lastItemCacheModel.Price;
                    todayCacheModel.Price = cost * (1 + todayCacheModel.OriginalPrice / 10000);
                } else {
                    todayCacheModel.Price = lastItemCacheModel.Price + (todayCacheModel.OriginalPrice / 10000 * cost);
                }
                todayCacheModel.ProductRate = todayCacheModel.Price - 1;
            }
            dayList.get(0).Price = 1d;
            dayList.get(0).ProductRate = 0d;
            return p;
        }
        return p;
    }

    @Override
    public boolean CheckScope(PriceCacheModel p) {
        // Only the fund, unit or yields types combined with the short-term subtype qualify.
        return (p.ProductType == String.valueOf(FinancialType.FUND) || p.ProductType == String.valueOf(FinancialType.FUND_INFO_UNIT) || p.ProductType == String.valueOf(FinancialType.FUND_INFO_YIELDS)) && (p.ProductSubType == String.valueOf(FundTypeEnumByUtility.SHORT_TERM_FINANCIAL));
    }
}
