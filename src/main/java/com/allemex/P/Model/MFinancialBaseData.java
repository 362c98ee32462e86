/*
 * Carries eleven double fields of fund-performance averages with no methods, so every value is 0.0
 * until a caller assigns it; unlike MCity and MCustomer it does not implement Serializable.
 */
package com.allemex.P.Model;

public class MFinancialBaseData  {
    /**
     * 货币基金平均利率
     */
    public double MoneyFundAvg;

    /**
     * 债券基金近一年业绩平均
     */
    public double Above1Age;

    /**
     * 债券基金近三年业绩平均
     */
    public double Above3Age;

    /**
     * 债券基金近六个月以来业绩平均
     */
    public double Above6Age;

    /**
     * 混合基金近一年内业绩平均
     */
    public double AboveAge;

    /**
     * 混合基金近一年内业绩超越沪深300平均
     */
    public double Above1Market;

    /**
     * 混合基金近三年内业绩超越沪深300平均
     */
    public double Above3Market;

    /**
     * 混合基金近一个月内业绩超越沪深300平均
     */
    public double Above6Market;

    /**
     * 股票基金近一年业绩平均
     */
    public double Above12InAge;

    /**
     * 股票基金近一年业绩超越沪深300平均
     */
    public double Above12OutAge;

    /**
     * 宝宝货币型基金业绩平均
     */
    public double AboveBabyFund;


}
