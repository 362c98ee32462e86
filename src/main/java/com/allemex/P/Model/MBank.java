/*
 * Bank model built from lowercase JSON keys, or passed between components as a Parcelable. Only
 * BankCode and BankName cross a parcel, so PinYin and Index are null on the receiving side.
 */
package com.allemex.P.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allemex.P.Worker.FoundationalTools;

import org.json.JSONObject;

public class MBank implements  Parcelable{
	/** 银行编号 */
	public String BankCode;
	/** 银行名称 */
	public String BankName;
	/**拼音*/
	public String PinYin;
	/**拼音首字母*/
	public String Index;

	public MBank(JSONObject json){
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
			if(!json.isNull("index")){
				Index = json.getString("index");
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	public MBank(){

	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in MBank(Parcel), or the two values swap.
		dest.writeString(BankCode);
		dest.writeString(BankName);
	}
	
	public static final Parcelable.Creator<MBank> CREATOR = new Creator<MBank>() {
		@Override
		public MBank[] newArray(int size) {
			return new MBank[size];
		}

		@Override
		public MBank createFromParcel(Parcel source) {
			return new MBank(source);
		}
	};
	
	public MBank(Parcel in){
		BankCode = in.readString();
		BankName = in.readString();
	}
}
