/*
 * Describes an organisation read from a JSON object and offers a static lookup from industry code
 * to label. It implements Parcelable so it can travel in an Android Parcel. Only orgCode and
 * orgName are written to the parcel, so pinyin, industry and index come back at their defaults.
 */
package com.allemex.P.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allemex.P.Worker.FoundationalTools;

import org.json.JSONObject;

/**
 * 机构模型
 */
public class MOrg implements Parcelable {
	public String orgCode;
	public String orgName;
	public String  pinyin;
	public int industry;
	public int index;

	public MOrg() {
	}

	public MOrg( JSONObject detail )
	{
		// A failing read is logged, and the keys after it stay unset.
		try
		{
			if( !detail.isNull( "bankCode" ) )
			{
				orgCode = detail.getString( "bankCode" );
			}

			if( !detail.isNull( "bankName" ) )
			{
				orgName = detail.getString( "bankName" );
			}
			if( !detail.isNull( "pinyin" ) )
			{
				pinyin = detail.getString( "pinyin" );
			}
			if( !detail.isNull( "industry" ) )
			{
				industry = detail.getInt( "industry" );
			}
			if( !detail.isNull( "index" ) )
			{
				index = detail.getInt( "index" );
			}
		}
		catch( Exception e )
		{
			FoundationalTools.markException( e );
		}
	}

	public static String getIndustryNameWithCode( int financeType) {
		// Codes 1 to 4 and 50 get labels; 99 and any unmatched code return the empty string this
		// starts as.
		String industryName = new String();
		switch ( financeType ) {
			case 1:
				industryName = "其他银行";
				break;
			case 2:
				industryName = "其他保险";
				break;
			case 3:
				industryName = "其他证券";
				break;
			case 4:
				industryName = "其他基金";
				break;
			case 99:
				industryName = "";
				break;
			case 50:
				industryName = "其他第三方";
				break;
		}
		return  industryName;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in MOrg(Parcel): orgCode first, then orgName.
		dest.writeString(orgCode);
		dest.writeString(orgName);
	}

	public MOrg(Parcel in){
		orgCode = in.readString();
		orgName = in.readString();
	}

	public static final Parcelable.Creator<MOrg> CREATOR = new Creator<MOrg>() {
		@Override
		public MOrg[] newArray( int size )
		{
			return new MOrg[ size ];
		}

		@Override
		public MOrg createFromParcel( Parcel in )
		{
			return new MOrg( in );
		}
	};
}
