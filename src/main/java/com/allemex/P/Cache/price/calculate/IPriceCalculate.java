/*
 * Contract for turning a product's raw price items into normalised values.
 */
package com.allemex.P.Cache.price.calculate;

import com.allemex.P.Cache.price.PriceCacheModel;

/**
 * 产品净值处理方式
 */

public interface IPriceCalculate {
    /**
     * 根据不同的净值类型对每条净值数据进行处理，得到归一值
     * 同时，将计算归一后的数据返回
     */
    PriceCacheModel DealProductPrice(PriceCacheModel p);

    /**
     * Reports whether this calculation applies to p.
     */
    boolean CheckScope(PriceCacheModel p);
}
