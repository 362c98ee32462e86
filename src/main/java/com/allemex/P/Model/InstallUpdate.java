/*
 * Fills update details from a JSON object. Every key is required, so the first missing key throws,
 * is logged, and leaves the later fields unset; the description comes from "Version_describe".
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;

import org.json.JSONObject;

public class InstallUpdate {
	public String Version;
	public String DownAddress;
	public int MustUp;
	public int PackageType;
	public int Type;
	public String VersionDescribe;
	
	public void GetModel(JSONObject json){
		try {
			Version = json.getString("Version");
			DownAddress = json.getString("DownAddress");
			MustUp = json.getInt("MustUp");
			PackageType = json.getInt("PackageType");
			Type = json.getInt("Type");
			VersionDescribe = json.getString("Version_describe");
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

}
