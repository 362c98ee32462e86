/*
 * Holds a fund company's code, name and pinyin, built either directly or from a JSON object with
 * the keys "bankCode", "bankName", "pinyin" and "index". Equality and hashing both use only code.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;

import org.json.JSONObject;

/**
 * 基金公司的数据结构
 */

public class MFundCompany {
    public String code;
    public String name;
	public String pinyin;
	public int index;

    public MFundCompany(String vCode, String vName , String pinyin){
        code = vCode;
        name = vName;
        this.pinyin = pinyin;
    }

	public MFundCompany( JSONObject detail )
	{
		// A failing read is logged and stops the remaining keys, so the object may be only partly
		// filled.
		try
		{
			if( !detail.isNull( "bankName" ) )
			{
				name = detail.getString( "bankName" );
			}

			if( !detail.isNull( "bankCode" ) )
			{
				code = detail.getString( "bankCode" );
			}
			if( !detail.isNull( "pinyin" ) )
			{
				pinyin = detail.getString( "pinyin" );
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

    @Override
    public int hashCode()
    {
        // Hashes only code, matching equals; a null code gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        MFundCompany other = ( MFundCompany )obj;
        // Two companies with null codes are equal, and names are never compared.
        if( code == null )
        {
            if( other.code != null )
            {
                return false;
            }
        }
        else if( !code.equals( other.code ) )
        {
            return false;
        }
        return true;
    }
}
