/*
 * Maps remote script and image URLs to files bundled with the app, so a WebView can be given local
 * copies instead of fetching them. The single enum constant fills two tables once in its
 * constructor: one from URL to relative path, and one from URL to MIME type for the scripts only.
 * Both lookups lowercase the URL first. A URL with a local path gets that path from
 * getURLSubsPath, and getURLMimeType supplies its content type.
 */
package com.allemex.P.utils;

import android.annotation.SuppressLint;

import java.util.HashMap;

/**
 * HTML页面WebView加载时，本地缓存替换枚举
 */
public enum LocalURLCache
{
	/**
	 * 单例模式
	 */
	INSTANCE;
	
	/**
	 * Keys are full URLs compared after lowercasing; values are paths relative to the bundle
	 * folder that getURLSubsPath prefixes.
	 */
	private HashMap<String, String> subsPaths = new HashMap<String, String>();
	/**
	 * Holds entries for the script URLs only; images rely on the default in getURLMimeType.
	 */
	private HashMap<String, String> mimeTypes = new HashMap<String, String>();
	
	/**
	 * Runs once, when INSTANCE is first used, so both tables are filled before any lookup; no
	 * method here changes them afterwards.
	 */
	LocalURLCache()
	{
		subsPaths.put("http://res.allemex.cn/js/jquery-1.6.4.min.js", "js/jquery-1.6.4.min.js");
		subsPaths.put("http://res.allemex.cn/js/jquery-1.8.3.min.js", "js/jquery-1.8.3.min.js");
		subsPaths.put("http://res.allemex.cn/js/iscroll-probe.js", "js/iscroll-probe.js");
		subsPaths.put("http://res.allemex.cn/js/fat-util-0.2.js", "js/fat-util-0.2.js");
		subsPaths.put("http://res.allemex.cn/js/lclm-js-0.2.js", "js/lclm-js-0.2.js");
		subsPaths.put("http://res.allemex.cn/js/lclm-js-0.9.js", "js/lclm-js-0.9.js");
		subsPaths.put("http://res.allemex.cn/js/lclm-js-1.0.js", "js/lclm-js-1.0.js");
		subsPaths.put("http://res.allemex.cn/js/lclm-js-1.1.js", "js/lclm-js-1.1.js");
		subsPaths.put("http://res.allemex.cn/img/cdialogpoint.png", "img/cdialogpoint.png");
		subsPaths.put("http://res.allemex.cn/img/cdialog.png", "img/cdialog.png");
		subsPaths.put("http://res.allemex.cn/img/cvoice.png", "img/cvoice.png");
		subsPaths.put("http://res.allemex.cn/img/csearch.png", "img/csearch.png");
		subsPaths.put("http://res.allemex.cn/img/cpick.png", "img/cpick.png");
		subsPaths.put("http://res.allemex.cn/img/cproduct.png", "img/cproduct.png");
		subsPaths.put("http://res.allemex.cn/img/cbank.png", "img/cbank.png");
		subsPaths.put("http://res.allemex.cn/img/caddress.png", "img/caddress.png");
		subsPaths.put("http://res.allemex.cn/img/cpersonalcenter.png", "img/cpersonalcenter.png");
		subsPaths.put("http://res.allemex.cn/img/plannertesthead.png", "img/plannertesthead.png");
		subsPaths.put("http://res.allemex.cn/img/pdialog.png", "img/pdialog.png");
		subsPaths.put("http://res.allemex.cn/img/pdialogpoint.png", "img/pdialogpoint.png");
		subsPaths.put("http://res.allemex.cn/img/pcustomer.png", "img/pcustomer.png");
		subsPaths.put("http://res.allemex.cn/img/pcustomerpoint.png", "img/pcustomerpoint.png");
		subsPaths.put("http://res.allemex.cn/img/pmoney.png", "img/pmoney.png");
		subsPaths.put("http://res.allemex.cn/img/padd.png", "img/padd.png");
		subsPaths.put("http://res.allemex.cn/img/pproduct.png", "img/pproduct.png");
		subsPaths.put("http://res.allemex.cn/img/pcenter.png", "img/pcenter.png");
		subsPaths.put("http://res.allemex.cn/img/pvoice.png", "img/pvoice.png");
		subsPaths.put("http://res.allemex.cn/img/popinion.png", "img/popinion.png");
		subsPaths.put("http://res.allemex.cn/img/financialHead.png", "img/financialHead.png");
		subsPaths.put("http://res.allemex.cn/img/crighttriangle.png", "img/crighttriangle.png");
		subsPaths.put("http://res.allemex.cn/img/nocontentlogo.png", "img/nocontentlogo.png");
		
		// Every script URL listed above has a matching entry here; a script added above without
		// one here would be reported as image/png.
		mimeTypes.put("http://res.allemex.cn/js/jquery-1.6.4.min.js", "text/javascript");
		mimeTypes.put("http://res.allemex.cn/js/jquery-1.8.3.min.js", "text/javascript");
		mimeTypes.put("http://res.allemex.cn/js/iscroll-probe.js", "text/javascript");
		mimeTypes.put("http://res.allemex.cn/js/fat-util-0.2.js", "text/javascript");
		mimeTypes.put("http://res.allemex.cn/js/lclm-js-0.2.js", "text/javascript");
		mimeTypes.put("http://res.allemex.cn/js/lclm-js-0.9.js", "text/javascript");
		mimeTypes.put("http://res.allemex.cn/js/lclm-js-1.0.js", "text/javascript");
		mimeTypes.put("http://res.allemex.cn/js/lclm-js-1.1.js", "text/javascript");
	}
	
	/**
	 * 按照外部URL，获取UI包内文件的相对路径
	 * @param url 外部URL
	 * @return UI包内文件相对路径
	 */
	@SuppressLint("DefaultLocale")
	public String getURLSubsPath(String url)
	{
		// The incoming URL is lowercased, so a request differing only in letter case matches the
		// same entry, and a key is found only if it is stored in lower case.
		String subsPath = subsPaths.get(url.toLowerCase());
		// Unmapped URLs return null; mapped ones gain the bundle folder, so the iscroll-probe.js
		// URL yields "resWV.bundle/js/iscroll-probe.js".
		if(subsPath != null)
			subsPath = "resWV.bundle/" + subsPath;
		
		return subsPath;
	}
	
	/**
	 * 按照外部URL，获取文件类型
	 * @param url 外部URL
	 * @return 文件类型
	 */
	@SuppressLint("DefaultLocale")
	public String getURLMimeType(String url)
	{
		String mimeType = mimeTypes.get(url.toLowerCase());
		
		// Any URL not in the script table, whether an image or not mapped at all, is reported as
		// image/png.
		if(mimeType == null)
			mimeType = "image/png";
		
		return mimeType;
	}
}
