/*
 * Serializable set of product filter criteria, read from the "condition" intent extra by the
 * filter results screen.
 */
package com.allemex.P.activity.product;

import java.io.Serializable;

public class MFilterCondtion implements Serializable {
	//币种、产品的形态(固定收益,净值型) 币种、产品截止年份、投资范围、起购金额
	public String baobenType;
	public String currency;
	public String profit;
	public String deadline;
	public String[] bankCodes;
	public int investAmount;
	public String cityCode;
}
