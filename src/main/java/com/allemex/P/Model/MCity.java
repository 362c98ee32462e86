/*
 * Holds one city record (code, province, name, pinyin, index) and can be filled from a JSON object
 * whose lower-case keys map onto these fields.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;

import java.io.Serializable;

import org.json.JSONObject;

public class MCity  implements Serializable {
	/**
	 * 城市编码
	 */
	public String Code;
	/**
	 * 省份名称
	 */
	public String Province;
	/**
	 * 城市名称
	 */
	public String CityName;
	/**
	 * 拼音
	 */
	public String PinYin;
	/**
	 * 索引
	 */
	public String Index;
	
	public MCity(){}
	
	/**
	 * Each key is copied only when present and not JSON null, so absent fields stay null; a
	 * failure midway keeps the fields already read and goes to markException.
	 */
	public MCity(JSONObject object){
		try{
			if(!object.isNull("code")){
				this.Code = object.getString("code");
			}
			if(!object.isNull("province")){
				this.Province = object.getString("province");
			}
			if(!object.isNull("city")){
				this.CityName = object.getString("city");
			}
			if(!object.isNull("pinyin")){
				this.PinYin = object.getString("pinyin");
			}
			if(!object.isNull("index")){
				this.Index = object.getString("index");
			}
		}catch(Exception ex){
			FoundationalTools.markException(ex);
		}
	}
}
