/*
 * Turns a currency fund's daily values into a cumulative value series that starts at 1, for
 * products CheckScope accepts. DealProductPrice walks the list from ProductPriceList in order and
 * builds each item's Price from the one before it. Values add linearly within a month and compound
 * when the month changes; products out of scope are returned unchanged.
 */
package com.allemex.P.Cache.price.calculate;

import com.allemex.P.Cache.price.PriceCacheModel;
import com.allemex.P.Cache.price.PriceItemCacheModel;
import com.allemex.P.Model.CFPInvestType;
import com.allemex.P.Model.FinancialType;
import com.allemex.P.Model.FundTypeEnumByUtility;

import java.util.ArrayList;

/**
 * 货币基金的净值处理方式
 */

public class CurrencyFundCalculate implements IPriceCalculate {
    @Override
    public PriceCacheModel DealProductPrice(PriceCacheModel p) {
        // CheckScope is only reached after the null and size checks, because it reads p's fields
        // directly.
        if (p != null && p.ProductPriceDic != null && p.ProductPriceDic.size() != 0 && CheckScope(p)) {
            ArrayList<PriceItemCacheModel> dayList = p.ProductPriceList();
            double cost = 1d;
            int length = dayList.size();
            if (length > 1) {
                PriceItemCacheModel secondItemCacheModel = dayList.get(1);
                // Item 1 seeds the chain without reading item 0; for example, an OriginalPrice of
                // 2 gives a Price of 1.0002.
                secondItemCacheModel.Price = secondItemCacheModel.OriginalPrice / 10000 + 1;
                secondItemCacheModel.ProductRate = secondItemCacheModel.Price - 1;
            }
            for (int i = 2; i < length; i++) {
                PriceItemCacheModel todayCacheModel = dayList.get(i);
                PriceItemCacheModel lastItemCacheModel = dayList.get(i - 1);
                // Starting from 1.0002, a same-month OriginalPrice of 3 adds 0.0003 times cost (1)
                // to give 1.0005. A new month with OriginalPrice 2 then resets cost to 1.0005 and
                // gives 1.0005 times 1.0002, which is 1.00070001.
                if (todayCacheModel.DateTime.getMonth() != lastItemCacheModel.DateTime.getMonth()) {//时间戳不在同一个月份
                    cost = lastItemCacheModel.Price;
                    todayCacheModel.Price = cost * (1 + todayCacheModel.OriginalPrice / 10000);
                } else {
                    todayCacheModel.Price = lastItemCacheModel.Price + (todayCacheModel.OriginalPrice / 10000 * cost);
                }
                todayCacheModel.ProductRate = todayCacheModel.Price - 1;
            }

            // Item 0 is set to the base value 1 only after the loop, and get(0) throws if the list
            // is empty.
            dayList.get(0).Price = 1d;
            dayList.get(0).ProductRate = 0d;
            return p;
        } else {
            return p;
        }
    }

    @Override
    public boolean CheckScope(PriceCacheModel p) {
        return (p.ProductType == String.valueOf(FinancialType.FUND) || p.ProductType == String.valueOf(FinancialType.FUND_INFO_UNIT) || p.ProductType == String.valueOf(FinancialType.FUND_INFO_YIELDS)) && (p.ProductSubType == String.valueOf(FundTypeEnumByUtility.CURRENCY_CLASS)) || p.ProductType == String.valueOf(FinancialType.TRADER_PRODUCT) && p.ProductSubType == String.valueOf(CFPInvestType.CURRENCY_CLASS);
    }
}
