/*
 * Holds one fund-investment record as public fields, mixing int counts and changes with double
 * ratios and values; no behaviour of its own.
 */
package com.allemex.P.Item;

public class MFundInvestment {
	
	public String Code;
	public String Name;
	public int NetValueChang;
	public double PositionsCount;
	public int IndustryCount;
	public int HeatDegree;
	public int HeatChang;
	public int IncreaseAmount;
	public int DecreaseAmount;
	public int NetIncreaseAmount;
	public double Proportion;
	public double FairValue;
	public double CoverDegree;
	public double NetIncreaseRatio;

}
