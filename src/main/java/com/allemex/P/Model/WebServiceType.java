/*
 * Holds the addresses the app's web calls go to, as public static strings. Most are built by
 * joining a server base from URLMacro, a service path from URLMacro and a slash-prefixed method
 * name. A few are plain tags whose value equals the field name, one starts from a separate log
 * server base, one has a literal service path, and one starts from a home address with a query
 * already attached. Each value is computed once, when the class is first initialized, and since
 * the fields are not final, any code may reassign them for all later readers.
 */
package com.allemex.P.Model;

import com.allemex.P.utils.URLMacro;

public class WebServiceType {
	/**
	 * The first three values are bare identifiers equal to their own field names, not addresses,
	 * so they can only serve as tags to compare against.
	 */
	public static String WebServiceType_DownloadFileByUrl = "WebServiceType_DownloadFileByUrl";
	public static String WebServiceType_UploadHeadImage = "WebServiceType_UploadHeadImage";
	public static String WebServiceType_DownloadVoiceFileByUrl = "WebServiceType_DownloadVoiceFileByUrl";
	/**
	 * Pattern for the addresses below is base + service + "/Method", with nothing inserted between
	 * base and service, so any slash there must already be in the URLMacro values.
	 */
	public static String WebServiceType_UploadFile = URLMacro.KJPCServerURL
			+ URLMacro.KCommonDataService + "/UploadFile";
	public static String WebServiceType_DownloadFundInfo = URLMacro.KJPCServerURL
			+ URLMacro.KFundService + "/GetCusFund";
	public static String WebServiceType_DownloadProductInfo = URLMacro.KJPCServerURL
			+ URLMacro.KProductService + "/GetCusProduct";
	public static String WebServiceType_DownloadFundProductBaseInfo = URLMacro.KJPCServerURL
			+ URLMacro.KCommonDataService + "/GetFinanceBaseData";
	public static String WebServiceType_DownloadBaobaoInfo = URLMacro.KJPCServerURL
			+ URLMacro.KFundService + "/GetCusBabyFund";
	public static String WebServiceType_DownloadProductHotInfo = URLMacro.KJPCServerURL
			+ URLMacro.KCommonDataService + "/GetProductAttention";
	public static String WebServiceType_DownloadMyProduct = URLMacro.KJPCServerURL
			+ URLMacro.KCustomerService+ "/GetCustomerFavorites";
	public static String WebServiceType_FundDetail = URLMacro.KJPCServerURL
			+ URLMacro.KFundService + "/GetFundDetail";
	public static String WebServiceType_ProductDetail = URLMacro.KJPCServerURL
			+ URLMacro.KProductService + "/GetCusProductDetail";
	public static String WebServiceType_FundManager = URLMacro.KJPCServerURL
			+ URLMacro.KFundService + "/GetFundManager";
	public static String WebServiceType_FundCompany = URLMacro.KJPCServerURL
			+ URLMacro.KFundService + "/GetFundCompany";
	/**
	 * From here the same three-part join is written on one line; the result is identical to the
	 * split form above.
	 */
	public static String WebServiceType_AddMyProduct=URLMacro.KJPCServerURL+URLMacro.KCustomerService+"/SaveCustomerFavorites";
	public static String WebServiceType_DeleteMyProduct=URLMacro.KJPCServerURL+URLMacro.KCustomerService+"/DeleteFavorites";
	public static String WebServiceType_UpdateCustomerCity=URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/UpdateCustomerCity";
	public static String WebServiceType_UpdateCustomerBanks=URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/UpdateCustomerBanks";
	public static String WebServiceType_UpdateCustomerBranch=URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/UpdateCustomerBranch";
	public static String WebServiceType_SendSuggest = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/SaveSuggestInfo";
	/**
	 * Price data comes from the product price service rather than the fund or product service, so
	 * changing that macro moves this address and the removal check further down together.
	 */
	public static String WebServiceType_FundLineInfo = URLMacro.KJPCServerURL+URLMacro.KProductPriceService+"/GetProductPrice";
	

	//理财师模块
    public static String WebServiceType_CheckNo = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/GetValCode"; //获取验证码
    /**
     * The two registration steps live under different services: common data for step one and
     * planner info for step two. Moving either service relocates only one step.
     */
    public static String WebServiceType_RegisterOne = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/RegisterPlannerOne";// 提交注册信息（第一步）
    public static String WebServiceType_RegisterTwo = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/RegisterPlannerTwo";// 提交注册信息（第二步）
    public static String WebServiceType_isMobilePhoneExist = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/VerificationPlannerPhoneExists";//检查手机号是否存在
    public static String WebServiceType_login = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/LoginPlanner";// 登录
    /**
     * This name and WebServiceType_AddPlannerAttentionCustomer two lines down resolve to the same
     * address, so callers of either reach one endpoint, yet reassigning one string does not change
     * the other.
     */
    public static String WebServiceType_GetCustomerByPhone = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/AddPlannerAttentionCustomer";
    public static String WebServiceType_UpdatePlannerAddress= URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/UpdatePlannerAddress";
    public static String WebServiceType_AddPlannerAttentionCustomer= URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/AddPlannerAttentionCustomer";
    public static String WebServiceType_GetQrCodeFromCustomer = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetCustomerByQrCodeUrl";
    public static String WebServiceType_PlannerAuthentication = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/PlannerAuthentication";
    public static String WebServiceType_GetPeerAcquaintance = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPeerAcquaintance";
    public static String WebServiceType_GetNewList = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerNewsList";   // 理财师动态列表
    public static String WebServiceType_GetAudioNewList = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerAudioNewsByDay";
    public static String WebServiceType_GetCustomerById = URLMacro.KJPCServerURL + URLMacro.KCustomerService + "/FindCustomerInfoById";
    public static String WebServiceType_GetCommitteeNewList = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerCouncilNewsList";
    /**
     * Certificate saving goes through the head image service, the only use of that macro in this
     * class.
     */
    public static String WebServiceType_SavePlannerCertificate = URLMacro.KJPCServerURL+URLMacro.KHeadImageService+"/SavePlannerCertificate";//保存理财师证书
    public static String WebServiceType_UpdatePlannerProperty = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/UpdatePlannerProperty";
    public static String WebServiceType_UpdatePlanner = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/UpdatePlanner";
    public static String WebServiceType_GetMoreNewList = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerNewsMoreList";
    public static String WebServiceType_GetMoreCommitteeNewList =  URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerCouncilNewsMoreList";   // 获取理财师委员会更多动态列表
    public static String WebServiceType_GetPlannerById = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerById";  // 获取理财师信息
    public static String WebServiceType_GetCompare = URLMacro.KJPCServerURL+URLMacro.KProductService+"/GetContrastExpectedReturn";  // 比较功能
    public static String WebServiceType_GetBrowsePlannerCount=URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetBrowsePlannerCount"; // 查询 我的客户查看我的信息次数 和人数。
    public static String WebServiceType_GetAdvertisementList = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetAdvertisementList"; // 获得广告列表
    
    /**
     * Unlike its neighbours, this address has its service path written out literally, so it does
     * not follow changes to the URLMacro service names.
     */
    public static String WebServiceType_GetNewClient = URLMacro.KJPCServerURL+"Service/Common/OnlineInfoService.svc/GetNewClient";
    public static String WebServiceType_CustomerAddGold = URLMacro.KJPCServerURL+URLMacro.KCustomerService+"/CustomerAddGold";
    /**
     * The log address starts from a separate log server base and log path, so it can point at a
     * different host than the main server base used elsewhere.
     */
    public static String WebServiceType_UpdateCustomerLog=URLMacro.KJPCLogServerURL+URLMacro.KFalog+"/addFALog";
    public static String WebServiceType_ChangePlannerPassword = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/UpdatePlannerPassWord";
    public static String WebServiceType_UpdatePlannerLoginoutDate=URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/UpdatePlannerLoginoutDate";
    public static String WebServiceType_GetCustomerList=URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerAttentionCustomer";
    public static String WebServiceType_DeleteCustomer=URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/DeletePlannerAttentionCustomer";
    public static String WebServiceType_GetRemoveProduct = URLMacro.KJPCServerURL+URLMacro.KProductPriceService + "/GetRemoveProduct";//判断是否下架 
    
    public static String WebServiceType_UpdateCustomerValue = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService + "/UpdateCustomerValue";//更新客户价值
    public static String WebServiceType_DownloadTrustPEInfo = URLMacro.KJPCServerURL+URLMacro.KProductService + "/GetTrustPEInfoList";//获取信托PE列表
    public static String WebServiceType_GetPTDetail = URLMacro.KJPCServerURL+URLMacro.KProductService + "/GetTrustPeDetail";
    
    public static String WebServiceType_UpdateDeviceToken = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/UpdateDeviceToken";
    public static String WebServiceType_GetSystemPara= URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/GetSystemPara";
    
    public static String WebServiceType_GetPointByUserId = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPointByUserId";
    /**
     * The four evaluation addresses come in pairs: a newest variant and a full variant for the
     * ToMe query and for the FromTo query, all on the common data service.
     */
    public static String WebServiceType_GetNewestEvaluationToMe = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/GetNewestEvaluationToMe";
    public static String WebServiceType_GetEvaluationToMe = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/GetEvaluationToMe";
    public static String WebServiceType_GetNewestEvaluationFromTo = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/GetNewestEvaluationFromTo";
    public static String WebServiceType_GetEvaluationFromTo = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/GetEvaluationFromTo";
    public static String WebServiceType_DeletePointById = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/DeletePointById";
    
    /**
     * The suffix _All is part of the method name sent to the server, so the underscore must stay
     * as written.
     */
    public static String WebServiceType_GetPlannerNewsList_All  = URLMacro.KJPCServerURL+URLMacro.KPlannerInfoService+"/GetPlannerNewsList_All";
    public static String WebServiceType_LoginPlannerCheck  = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/LoginPlannerCheck";
    
    /**
     * Password recovery is on the common data service, while the password change above uses the
     * planner info service, so the two are configured separately.
     */
    public static String WebServiceType_ForgetPwd = URLMacro.KJPCServerURL+URLMacro.KCommonDataService+"/ForgetPwd";
    
    
    /**
     * This address starts from HOMEURL, not the server base, and already carries a switch query
     * parameter, so any further parameters must be appended with an ampersand rather than a
     * question mark.
     */
    public static String WebServiceType_QrCodeService = URLMacro.HOMEURL+"/api/qrCodeService.ashx?switch=LoginQrCode";
}
