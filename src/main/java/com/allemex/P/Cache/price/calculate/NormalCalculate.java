/*
 * Keeps each item's raw value as its Price and measures ProductRate against the first item's
 * value; CheckScope accepts every product.
 */
package com.allemex.P.Cache.price.calculate;

import com.allemex.P.Cache.price.PriceCacheModel;
import com.allemex.P.Cache.price.PriceItemCacheModel;

import java.util.ArrayList;

/**
 * 无特殊要求的一般计算方式
 */

public class NormalCalculate implements IPriceCalculate {
    @Override
    public PriceCacheModel DealProductPrice(PriceCacheModel p) {
        if (p != null && p.ProductPriceDic != null && p.ProductPriceDic.size() != 0 && CheckScope(p)) {
            ArrayList<PriceItemCacheModel> dataList = p.ProductPriceList();
            int length = dataList.size();
            double startPrice = 0;
            //开始净值
            if (length > 0) {
                // The first item's OriginalPrice is the base for all rates, so that item itself
                // gets a rate of 0.
                startPrice = dataList.get(0).OriginalPrice;
            }

            for (int i = 0; i < length; i++) {
                PriceItemCacheModel priceItemCacheModel = dataList.get(i);
                priceItemCacheModel.Price = priceItemCacheModel.OriginalPrice;
                priceItemCacheModel.ProductRate = GetProductRate(startPrice, priceItemCacheModel.Price);
            }
        }
        return p;
    }

    @Override
    public boolean CheckScope(PriceCacheModel p) {
        return true;
    }

    private static double GetProductRate(double startPrice, double currentPrice) {
        // Gives the relative change from startPrice: 2.0 to 2.5 gives 0.25. A zero start yields 0
        // rather than dividing by zero.
        return startPrice != 0 ? currentPrice / startPrice - 1 : 0;
    }
}
