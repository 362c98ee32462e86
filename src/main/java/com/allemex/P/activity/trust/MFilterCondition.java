/*
 * Serializable set of filter selections that travels in the "condition" intent extra and is handed
 * to a filter controller by both filter activities. Every criterion is a list of selected strings
 * except the two structured flags.
 */
package com.allemex.P.activity.trust;

import java.io.Serializable;
import java.util.ArrayList;

public class MFilterCondition implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public ArrayList<String> invFld; //投资领域
	public ArrayList<String> trustCompany; //信托公司
	public ArrayList<String> expectAmountMin; //预期收益
	public ArrayList<String> minCap; //最低投资额
	public String isStru; //是否结构化
	public ArrayList<String> trustType; //信托类型
	public ArrayList<String> trustPeri; //投资期限
	public ArrayList<String> payInterests; //利息类型
	
	public ArrayList<String> trustPECompany; //基金公司
	/**
	 * Fields with a PE suffix are the second product kind's criteria, alongside the trust ones
	 * above.
	 */
	public String isStruPE; //是否结构化
	public ArrayList<String> minCapPE; //最低投资额
	public ArrayList<String> trustTypePE; //证券类型
	public ArrayList<String> trustPeriPE; //封闭期限
	
}
