/*
 * Holds the server addresses, service paths and share-page fragments from which request URLs are
 * built. Only VersionCode and ISDEBUG are final, and every other field is a public static that any
 * code can reassign at run time. The two external request templates contain upper-case placeholder
 * tokens such as APPID, CODE and ACCESS_TOKEN, which callers must replace before sending.
 */
package com.allemex.P.utils;

//
//URL 相关宏
//
public class URLMacro {
    /**
     * Static final literals are compile-time constants that javac copies into calling classes, so
     * changing them needs those callers recompiled.
     */
    public static final String VersionCode = "2.5.1.29666";
    public static final boolean ISDEBUG = false;
    
	/**
	 * These base addresses end in "/", so relative service paths can be appended directly;
	 * KHeadImageURL has none, so anything appended to it must start with one.
	 */
	public static String KJPCServerURL = "http://ws.app-server.example/";
    public static String KJPCLogServerURL = "http://log.app-server.example:8080/";
	public static String KJPCFileServerURL = "http://img.app-server.example/"; 
    public static String KHeadImageURL ="http://img.app-server.example";
    
    /**
     * The host, port and service name are kept as separate values instead of one URL.
     */
    public static int SERVER_PORT = 80;
    public static String SERVER_HOST = "im.app-server.example";
    public static String SERVER_NAME = "im-openfire";
	
	public static String KFalog = "FALog/FALogService";
    
    /**
     * VIP_HOME is built from this value once, when the class initializes, so reassigning HOMEURL
     * later does not change it.
     */
    public static String HOMEURL = "http://wx.app-home.example";
    public static String WEIXIN_APP_CODE = "YOUR_WEIXIN_APP_ID";
    
    // For Planner
    public static String KPlannerService ="Service/Planner/PlannerService.svc";
    public static String KPlannerInfoService ="Service/Planner/PlannerInfoService.svc";
    public static String KCommonDataService ="Service/Common/CommonDataService.svc";
    public static String KCustomerService ="Service/Customer/CustomerService.svc";
    public static String KProductService ="Service/Products/ProductCusService.svc";
    public static String KFundService ="Service/Products/FundCusService.svc";
    public static String KProductPriceService ="Service/Common/CProductsPriceService.svc";
    public static String KHeadImageService ="Service/Common/HeadImageService.svc";
    

	/**
     * 分享Planner的推广App的推荐人地址后面的代码
     */
    public static String P_DOWN_LOAD_ADDR = "SharePlannerApp.aspx?type=1&id=";
    
    /**
     * 分享客户的推广App的推荐人地址后面的代码
     */
    public static String C_DOWN_LOAD_ADDR = "ShareApp.aspx?type=1&id=";

    /**
     * 分享产品地址后面的代码
     */
    public static String C_SHARE_PRODUCT_ADDR = "ShareProduct.aspx?type=1&ptype=1";
    
    /**
     * 分享基金地址后面的代码
     */
    public static String C_SHARE_FUND_ADDR = "ShareProduct.aspx?type=1&ptype=2";
    
    /**
     * VIP购买页面地址
     */
    public static String VIP_HOME = HOMEURL + "/VIPHome/Product_Home.aspx"; 
    
    /***
     * 获取AccessToken的URL
     */
    public static String GET_REQUEST_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
        
    /**
     * 获取用户信息的URL
     */
    public static String GET_REQUEST_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
}
