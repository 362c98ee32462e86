/*
 * Integer result codes for H5 bridge calls: 0 means success and -1 means the system is busy. 1xxxx
 * codes are system, version and parameter errors, 2xxxx codes are calls from unsupported platforms
 * or other apps, and 4xxxx codes are WeChat and SMS sharing outcomes.
 */
package com.allemex.P.module.helper;

public class FATBridge_ErrCode
{
    public final static int errCode_OK = 0;

    //系统繁忙
    public final static int errCode_SystemBusy = -1;

    //系统错误
    public final static int errCode_SystemError = 10001;

    //H5的JS版本太低，不支持某些接口
    public final static int errCode_UnsupportedJSVersion = 10002;

    //参数错误
    public final static int errCode_InvalidParameter = 10003;

    //当前环境不支持调用的统一网页返回接口
    public final static int errCode_JS_UnsupportedPlatform = 20001;

    //非本应用的H5调用统一网页接口
    public final static int errCode_JS_InvalidAPP = 20002;

    //微信通用错误
    public final static int errCode_WXCommonError = 40001;

    //微信用户取消
    public final static int errCode_WXUserCancel = 40002;
    //微信发送失败
    public final static int errCode_WXSentFail = 40003;
    //微信授权被拒绝
    public final static int errCode_WXAuthDeny = 40004;
    //微信不支持
    public final static int errCode_WXUnsupport = 40005;

    //短信分享取消
    public final static int errCode_SMSShareCancelled = 40006;
    //短信分享失败
    public final static int errCode_SMSShareFailed = 40007;
}
