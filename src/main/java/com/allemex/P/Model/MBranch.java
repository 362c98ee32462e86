/*
 * Branch model filled from lowercase JSON keys; missing keys leave fields null, and on an
 * exception the partly filled object is kept after logging.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;

import org.json.JSONObject;

public class MBranch{
	/** 银行编号 */
	public String BankCode;
	/** 银行名称 */
	public String BankName;
	/**拼音*/
	public String PinYin;

	/**所属行编号*/
	public String OwnBankCode;
	/**地区编号*/
	public String RegionCode;
	/**分行编号*/
	public String BranchCode;
	public MBranch(JSONObject json){
		try {
			if(!json.isNull("bankCode")){
				BankCode = json.getString("bankCode");
			}
			if(!json.isNull("bankName")){
				BankName = json.getString("bankName");
			}
			if(!json.isNull("pinyin")){
				PinYin = json.getString("pinyin");
			}
			if(!json.isNull("regionCode")){
				RegionCode = json.getString("regionCode");
			}
			if(!json.isNull("ownBankCode")){
				OwnBankCode = json.getString("ownBankCode");
			}
			if(!json.isNull("branchCode")){
				BranchCode = json.getString("branchCode");
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}
	public MBranch(){

	}
	
}
