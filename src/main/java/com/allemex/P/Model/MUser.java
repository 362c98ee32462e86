/*
 * Holds one user's profile as public mutable fields and converts it to and from JSON in two key
 * layouts. The local layout, written by GetModelToJson and read by GetJsonTOModel, mostly uses the
 * field names as keys. The service layout, written by GetWSDictionaryForModel and read by
 * GetModelWs, renames keys such as Account to MobilePhoneNo and BankCode to HeadOfficeCode. Both
 * readers start from a new MUser and only overwrite a field when its key is present and not null.
 * Helpers decode the qualification string into MQualification entries, map the industry code to
 * and from Chinese labels, and resolve the user's organisation through OrgCache.
 */
package com.allemex.P.Model;

import com.allemex.P.Cache.OrgCache;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry no validation or encapsulation, so the conversion methods read and write them
 * directly; renaming a field or its JSON key means updating each conversion method that names it.
 */
public class MUser {
    public String uid;
    public String Account;
    public String loginToKen;
    public String UserName;
    public String Password;
    public String Sex;
    public String CityCode;
    public String BankCode;
    public String BranchCode;
    public String JobNumber;
    public String QrCodeServiceUrl;
    public String ImageUrl;
    public String QualficationStr;
    public boolean IsLogin;             //登陆状态
    public String CardNo;
    public String CardType;
    public String Signature;
    public String Interest;
    public String Special;

    /**
     * Starts true both here and in the constructor; since the readers only assign when the key is
     * present, a JSON object without IsSound leaves sound on.
     */
    public boolean IsSound = true;

    public boolean IsVibration = true;
    public boolean IsBroadcast ;
    public boolean IsFreeHarassment; //免打扰
    public String Description;
    public String Financepoint;
    public String Honours;
    /**
     * The local layout stores this as an int under StarLevel, while the service layout uses the
     * key Star and GetModelWs parses it from a string.
     */
    public int StarLevel;
    public int Gold;
    public String FilterCityCode;
    /**
     * Kept as one string and copied only by the local layout; FilterBank below is not filled from
     * it anywhere in this class.
     */
    public String FilterBankCodeList;

    public String LocalImageUrl;    //本地原图路径
    public String BigImageUrl;      //头像大功路径 
    public String  HonoursSource;
    public String UUId;
    /**
     * Industry code sent as "Industry" in both layouts; -1 is what getHangye returns for an
     * unknown label and what getHangyeAlias turns into an empty string, while 1 to 4, 50 and 99
     * have labels.
     */
    public int hangye = -1;
    public String  InviteCode;
    public String IntroducerInviteCode;
    public String CertificationOrg;
    public int CustomerCount;
    public String EvaluationRate;
    public int VipLevel;
    public String RegistrationID;
    /**
     * Written only by GetModelToJson; GetWSDictionaryForModel leaves it out although GetModelWs
     * reads it.
     */
    public int Source;

    /**
     * No method in this class reads or assigns it, and none of the JSON conversions include it.
     */
    public MBranch Branch;    //查询的机构对象

    /**
     * No method here assigns this field, so getOrg relies on its cache fallback whenever it is
     * null.
     */
    private MOrg org;
    /**
     * Reuses org only when its orgCode equals BankCode and its industry equals hangye; otherwise
     * it asks OrgCache for the pair and returns that result without storing it, so a later call
     * with the same mismatch goes to the cache again.
     */
    public MOrg getOrg(){
        if (org==null || !org.orgCode.equals(BankCode) || org.industry!=hangye) {
            // 访问缓存
            return OrgCache.getInstance().getByCode(BankCode, hangye);
        }
        return org;
    }
    /**
     * FilterCity and FilterBank are object forms of the filter settings; none of the JSON
     * conversions read or write them.
     */
    public MCity FilterCity;
    public ArrayList<MOrg> FilterBank;

    /**
     * Repeats the field initialisers so that a freshly created user always starts with hangye -1
     * and both alert flags on before any parser fills it.
     */
    public MUser(){
        hangye = -1;
        IsSound = true;
        IsVibration = true;
    }

    /**
     * Builds the service layout: uid goes out as Id, UserName as Name, Account as MobilePhoneNo,
     * BankCode as HeadOfficeCode, BranchCode as WhereTheDot, StarLevel as Star and hangye as
     * Industry. Password, login token, image URLs, card data and the alert flags are not included.
     * The user must be non-null, because only JSONException is caught below.
     */
    public static JSONObject GetWSDictionaryForModel(MUser user)
    {
        JSONObject jsonObject = new JSONObject();
        // A JSONException from any put stops the remaining puts, and the partly filled object is
        // still returned after the exception is recorded.
        try {
            jsonObject.put("Id",user.uid);
            jsonObject.put("Name",user.UserName);
            jsonObject.put("CityCode",user.CityCode);
            jsonObject.put("HeadOfficeCode",user.BankCode);
            jsonObject.put("WhereTheDot",user.BranchCode);
            jsonObject.put("JobNumber",user.JobNumber);
            jsonObject.put("MobilePhoneNo",user.Account);
            jsonObject.put("Special", user.Special);
            jsonObject.put("Signature",user.Signature);
            jsonObject.put("Interest",user.Interest);
            jsonObject.put("Star",user.StarLevel);
            jsonObject.put("Industry",user.hangye);
            jsonObject.put("Interest",user.Interest);
            jsonObject.put("UId",user.UUId);
            jsonObject.put("Gold",user.Gold);
            jsonObject.put("InviteCode",user.InviteCode);
            jsonObject.put("IntroducerInviteCode",user.IntroducerInviteCode);
            jsonObject.put("CertificationOrg",user.CertificationOrg);
            jsonObject.put("CustomerCount",user.CustomerCount);
            jsonObject.put("EvaluationRate",user.EvaluationRate);
            jsonObject.put("VipLevel",user.VipLevel);
            jsonObject.put("RegistrationID",user.RegistrationID);
        } catch (JSONException e) {
            FoundationalTools.markException(e);
        }

        return jsonObject;
    }
    //user转json
    public static JSONObject GetModelToJson(MUser user)
    {
        JSONObject jsonObject = new JSONObject();

        // Catching every Exception means a null user raises a NullPointerException at the first
        // put, which is recorded, and an empty object is returned.
        try {
            jsonObject.put("uid",user.uid);
            jsonObject.put("Account",user.Account);
            jsonObject.put("loginToKen",user.loginToKen);
            jsonObject.put("UserName",user.UserName);
            jsonObject.put("Password",user.Password);
            jsonObject.put("Sex",user.Sex);
            jsonObject.put("CityCode",user.CityCode);
            jsonObject.put("BankCode",user.BankCode);
            jsonObject.put("BranchCode",user.BranchCode);
            jsonObject.put("JobNumber",user.JobNumber);
            jsonObject.put("QrCodeServiceUrl",user.QrCodeServiceUrl);
            jsonObject.put("ImageUrl",user.ImageUrl);
            jsonObject.put("QualificationCertification",user.QualficationStr);
            jsonObject.put("IsLogin", user.IsLogin);
            jsonObject.put("CardNo",user.CardNo);
            jsonObject.put("CardType",user.CardType);
            jsonObject.put("Signature",user.Signature);
            jsonObject.put("Interest",user.Interest);
            jsonObject.put("Special",user.Special);
            jsonObject.put("IsSound",user.IsSound);
            jsonObject.put("IsVibration",user.IsVibration);
            jsonObject.put("IsBroadcast",user.IsBroadcast);
            jsonObject.put("IsFreeHarassment",user.IsFreeHarassment);
            jsonObject.put("Description",user.Description);
            jsonObject.put("FinancePoint",user.Financepoint);
            jsonObject.put("Honours",user.Honours);
            jsonObject.put("StarLevel",user.StarLevel);
            jsonObject.put("Gold", user.Gold);
            jsonObject.put("FilterCityCode",user.FilterCityCode);
            jsonObject.put("FilterBankCodeList",user.FilterBankCodeList);
            jsonObject.put("LocalImageUrl",user.LocalImageUrl);
            jsonObject.put("BigImageUrl",user.BigImageUrl);
            jsonObject.put("CertificateSourceUrl",user.HonoursSource);
            jsonObject.put("Industry",user.hangye);
            jsonObject.put("UId",user.UUId);
            jsonObject.put("InviteCode",user.InviteCode);
            jsonObject.put("IntroducerInviteCode",user.IntroducerInviteCode);
            jsonObject.put("CertificationOrg",user.CertificationOrg);
            jsonObject.put("CustomerCount",user.CustomerCount);
            jsonObject.put("EvaluationRate",user.EvaluationRate);
            jsonObject.put("VipLevel",user.VipLevel);
            jsonObject.put("RegistrationID",user.RegistrationID);
            jsonObject.put("Source",user.Source);
        }
        catch (Exception exception)
        {
            FoundationalTools.markException(exception);
        }

        return jsonObject;


    }

    //json转user
    public static MUser GetJsonTOModel(JSONObject jsonObject) {
        MUser user = new MUser();
        try {

            if(!jsonObject.isNull("uid")){
                user.uid = StringUtils.CheckNullToEmpty(jsonObject.getString("uid").toString());
            }
            // UId is assigned as read, without the CheckNullToEmpty pass the neighbouring string
            // fields get.
            if(!jsonObject.isNull("UId")){
                user.UUId = jsonObject.getString("UId").toString();
            }
            if(!jsonObject.isNull("Account")){
                user.Account = StringUtils.CheckNullToEmpty(jsonObject.getString("Account").toString());
            }
            if(!jsonObject.isNull("loginToKen")){
                user.loginToKen = StringUtils.CheckNullToEmpty(jsonObject.getString("loginToKen").toString());
            }
            if(!jsonObject.isNull("UserName")){
                user.UserName = StringUtils.CheckNullToEmpty(jsonObject.getString("UserName").toString());
            }
            if(!jsonObject.isNull("Password")){
                user.Password = StringUtils.CheckNullToEmpty(jsonObject.getString("Password").toString());
            }
            if(!jsonObject.isNull("Sex")){
                user.Sex = StringUtils.CheckNullToEmpty(jsonObject.getString("Sex").toString());
            }
            if(!jsonObject.isNull("CityCode")){
                user.CityCode = StringUtils.CheckNullToEmpty(jsonObject.getString("CityCode").toString());
            }
            if(!jsonObject.isNull("BankCode")){
                user.BankCode = StringUtils.CheckNullToEmpty(jsonObject.getString("BankCode").toString());
            }
            if(!jsonObject.isNull("BranchCode")){
                user.BranchCode = StringUtils.CheckNullToEmpty(jsonObject.getString("BranchCode").toString());
            }
            if(!jsonObject.isNull("JobNumber")){
                user.JobNumber = StringUtils.CheckNullToEmpty(jsonObject.getString("JobNumber").toString());
            }
            if(!jsonObject.isNull("QrCodeServiceUrl")){
                user.QrCodeServiceUrl = StringUtils.CheckNullToEmpty(jsonObject.getString("QrCodeServiceUrl").toString());
            }
            if(!jsonObject.isNull("ImageUrl")){
                user.ImageUrl = StringUtils.CheckNullToEmpty(jsonObject.getString("ImageUrl").toString());
            }
            if(!jsonObject.isNull("QualificationCertification")){
                user.QualficationStr = StringUtils.CheckNullToEmpty(jsonObject.getString("QualificationCertification").toString());
            }
            // The four flags use getBoolean, so a value that cannot be read as a boolean throws
            // and ends parsing here, leaving every field read after it at its default.
            if(!jsonObject.isNull("IsBroadcast")){
                user.IsBroadcast = jsonObject.getBoolean("IsBroadcast");
            }
            if(!jsonObject.isNull("IsFreeHarassment")){
                user.IsFreeHarassment = jsonObject.getBoolean("IsFreeHarassment");
            }
            if(!jsonObject.isNull("IsSound")){
                user.IsSound = jsonObject.getBoolean("IsSound");
            }
            if(!jsonObject.isNull("IsVibration")){
                user.IsVibration = jsonObject.getBoolean("IsVibration");
            }
            if(!jsonObject.isNull("Description")){
                user.Description = StringUtils.CheckNullToEmpty(jsonObject.getString("Description").toString());
            }
            if(!jsonObject.isNull("FinancePoint")){
                user.Financepoint = StringUtils.CheckNullToEmpty(jsonObject.getString("FinancePoint").toString());
            }
            if(!jsonObject.isNull("Honours")){
                user.Honours = StringUtils.CheckNullToEmpty(jsonObject.getString("Honours").toString());
            }
            // StarLevel and Gold are read with getInt, unlike GetModelWs, which parses its star
            // and gold values from strings.
            if(!jsonObject.isNull("StarLevel")){
                user.StarLevel = jsonObject.getInt("StarLevel");
            }
            if (!jsonObject.isNull("Gold")) {
                user.Gold = jsonObject.getInt("Gold");
            }
            if(!jsonObject.isNull("FilterCityCode")){
                user.FilterCityCode = StringUtils.CheckNullToEmpty(jsonObject.getString("FilterCityCode").toString());
            }
            if(!jsonObject.isNull("FilterBankCodeList")){
                user.FilterBankCodeList = StringUtils.CheckNullToEmpty(jsonObject.getString("FilterBankCodeList").toString());
            }
            if(!jsonObject.isNull("IsLogin")){
                user.IsLogin = jsonObject.getBoolean("IsLogin");
            }
            if(!jsonObject.isNull("CardNo")){
                user.CardNo = StringUtils.CheckNullToEmpty(jsonObject.getString("CardNo").toString());
            }
            if(!jsonObject.isNull("CardType")){
                user.CardType = StringUtils.CheckNullToEmpty(jsonObject.getString("CardType").toString());
            }
            if(!jsonObject.isNull("Signature")){
                user.Signature = StringUtils.CheckNullToEmpty(jsonObject.getString("Signature").toString());
            }
            if(!jsonObject.isNull("Interest")){
                user.Interest = StringUtils.CheckNullToEmpty(jsonObject.getString("Interest").toString());
            }
            if(!jsonObject.isNull("Special")){
                user.Special = StringUtils.CheckNullToEmpty(jsonObject.getString("Special").toString());
            }
            // From here the string fields are assigned as read, without CheckNullToEmpty.
            if(!jsonObject.isNull("LocalImageUrl")){
                user.LocalImageUrl = jsonObject.getString("LocalImageUrl");
            }
            if(!jsonObject.isNull("BigImageUrl")){
                user.BigImageUrl = jsonObject.getString("BigImageUrl");
            }
            if(!jsonObject.isNull("CertificateSourceUrl")){
                user.HonoursSource = jsonObject.getString("CertificateSourceUrl");
            }
            // Overwrites the -1 default only when Industry is present; a missing key keeps the
            // user at the no-industry code.
            if(!jsonObject.isNull("Industry")){
                user.hangye = jsonObject.getInt("Industry");
            }
            if(!jsonObject.isNull("InviteCode")){
                user.InviteCode = jsonObject.getString("InviteCode");
            }
            if(!jsonObject.isNull("IntroducerInviteCode")){
                user.IntroducerInviteCode = jsonObject.getString("IntroducerInviteCode");
            }

            if(!jsonObject.isNull("Source")){
                user.Source = jsonObject.getInt("Source");
            }
            if(!jsonObject.isNull("Source")){
                user.Source = jsonObject.getInt("Source");
            }
            if(!jsonObject.isNull("CertificationOrg")){
                user.CertificationOrg = jsonObject.getString("CertificationOrg");
            }
            if(!jsonObject.isNull("CustomerCount")){
                user.CustomerCount = jsonObject.getInt("CustomerCount");
            }
            if(!jsonObject.isNull("EvaluationRate")){
                user.EvaluationRate = jsonObject.getString("EvaluationRate");
            }
            if(!jsonObject.isNull("VipLevel")){
                user.VipLevel = jsonObject.getInt("VipLevel");
            }
            if(!jsonObject.isNull("RegistrationID")){
                user.RegistrationID = jsonObject.getString("RegistrationID");
            }





        }catch (Exception exception)
        {
            FoundationalTools.markException(exception);
        }
        return user;
    }

    //接口转换为user
    public static MUser GetModelWs(JSONObject jsonObject) {
        MUser user = new MUser();
        try {
            // CardNo is handled first because Sex is computed from it in the same step.
            if(!jsonObject.isNull("CardNo")){
                user.CardNo = StringUtils.CheckNullToEmpty(jsonObject.getString("CardNo").toString());
                // An 'x' in either case anywhere in a number that is not 18 characters long sets
                // Sex to "1" without reading any digits.
                if (user.CardNo.toLowerCase().contains("x") && user.CardNo.length() != 18) {
                    user.Sex = "1";
                } else {
                    // An 18-character number reaches this branch even if it holds an x, because
                    // the test above only fires for other lengths. For 15 characters the last
                    // character is parsed, so a number ending in 3 gives 3, which is odd, so "0";
                    // a non-digit there throws NumberFormatException, which ends the whole parse
                    // with CardNo already set.
                    if (user.CardNo.length() == 15) {
                        int sexnub = Integer.parseInt(user.CardNo.substring(14));
                        user.Sex = (sexnub % 2 == 0 ? "1" : "0");
                    } else if (user.CardNo.length() == 18) {
                        // substring(16, 17) of an 18-character number is the 17th character,
                        // so "...25" gives 2, which is even, so "1".
                        int sexnub = Integer.parseInt(user.CardNo.substring(16, 17));
                        user.Sex = (sexnub % 2 == 0 ? "1" : "0");
                    } else {
                        // Lengths other than 15 or 18 without an x only print this message,
                        // leaving Sex unset.
                        System.out.println("身份证位数不正确user.CardNo.substring(16)");
                    }
                }
            }
            if(!jsonObject.isNull("CardType")){
                user.CardType = StringUtils.CheckNullToEmpty(jsonObject.getString("CardType").toString());
            }
            if(!jsonObject.isNull("CertificateUrl")){
                user.Honours = StringUtils.CheckNullToEmpty(jsonObject.getString("CertificateUrl").toString());
            }
            if(!jsonObject.isNull("CityCode")){
                user.CityCode = StringUtils.CheckNullToEmpty(jsonObject.getString("CityCode").toString());
            }
            if(!jsonObject.isNull("Description")){
                user.Description = StringUtils.CheckNullToEmpty(jsonObject.getString("Description").toString());
            }
            if(!jsonObject.isNull("FastQrcodeUrl")){
                user.QrCodeServiceUrl = StringUtils.CheckNullToEmpty(jsonObject.getString("FastQrcodeUrl").toString());
            }
            if(!jsonObject.isNull("FastImageUrl")){
                user.ImageUrl = StringUtils.CheckNullToEmpty(jsonObject.getString("FastImageUrl").toString());
            }
            // Gold is parsed from its string form: an empty string becomes 0, "12" becomes 12, and
            // a value such as "12.5" throws from parseInt and ends parsing.
            String goldStr;
            if (!jsonObject.isNull("Gold")) {
                goldStr = StringUtils.CheckNullToEmpty(jsonObject.getString("Gold").toString());
                if (goldStr == null || goldStr.isEmpty()) {
                    user.Gold = 0;
                } else {
                    user.Gold = Integer.parseInt(goldStr);
                }
            }
            if(!jsonObject.isNull("WhereTheDot")){
                user.BranchCode = StringUtils.CheckNullToEmpty(jsonObject.getString("WhereTheDot").toString());
            }
            if(!jsonObject.isNull("HeadOfficeCode")){
                user.BankCode = StringUtils.CheckNullToEmpty(jsonObject.getString("HeadOfficeCode").toString());
            }
            if(!jsonObject.isNull("Id")){
                user.uid = StringUtils.CheckNullToEmpty(jsonObject.getString("Id").toString());
            }
            if(!jsonObject.isNull("UId")){
                user.UUId = jsonObject.getString("UId").toString();
            }
            if(!jsonObject.isNull("JobNumber")){
                user.JobNumber = StringUtils.CheckNullToEmpty(jsonObject.getString("JobNumber").toString());
            }
            // The service key is LoginToKen, while the local layout uses loginToKen.
            if(!jsonObject.isNull("LoginToKen")){
                user.loginToKen = StringUtils.CheckNullToEmpty(jsonObject.getString("LoginToKen").toString());
            }
            if(!jsonObject.isNull("Name")){
                user.UserName = StringUtils.CheckNullToEmpty(jsonObject.getString("Name").toString());
            }
            if(!jsonObject.isNull("MobilePhoneNo")){
                user.Account = StringUtils.CheckNullToEmpty(jsonObject.getString("MobilePhoneNo").toString());
            }
            if(!jsonObject.isNull("QualificationCertification")){
                user.QualficationStr = StringUtils.CheckNullToEmpty(jsonObject.getString("QualificationCertification").toString());
            }
            if (!jsonObject.isNull("Signature")) {
                user.Signature = StringUtils.CheckNullToEmpty(jsonObject.getString("Signature").toString());

            }
            if(!jsonObject.isNull("Interest")){
                user.Interest = StringUtils.CheckNullToEmpty(jsonObject.getString("Interest").toString());
            }
            // An empty Star string is replaced with "0", so StarLevel becomes 0 rather than
            // throwing; any other non-integer text throws from parseInt and ends parsing.
            if(!jsonObject.isNull("Star")){
                String starStr =StringUtils.CheckNullToEmpty(jsonObject.getString("Star").toString());
                if(starStr==null || starStr.isEmpty()){
                    starStr=0+"";
                }
                user.StarLevel = Integer.parseInt(starStr);
            }
            if(!jsonObject.isNull("Special")){
                user.Special = StringUtils.CheckNullToEmpty(jsonObject.getString("Special").toString());
            }
            if(!jsonObject.isNull("IsSound")){
                user.IsSound = jsonObject.getBoolean("IsSound");
            }
            if(!jsonObject.isNull("IsVibration")){
                user.IsVibration = jsonObject.getBoolean("IsVibration");
            }
            if(!jsonObject.isNull("LocalImageUrl")){
                user.LocalImageUrl = jsonObject.getString("LocalImageUrl");
            }
            // In this layout ImageUrl fills BigImageUrl, while the smaller image comes from
            // FastImageUrl and goes to the ImageUrl field.
            if(!jsonObject.isNull("ImageUrl")){
                user.BigImageUrl = jsonObject.getString("ImageUrl");
            }
            if(!jsonObject.isNull("CertificateSourceUrl")){
                user.HonoursSource = jsonObject.getString("CertificateSourceUrl");
            }
            if(!jsonObject.isNull("Industry")){
                user.hangye = jsonObject.getInt("Industry");
            }
            if(!jsonObject.isNull("InviteCode")){
                user.InviteCode = jsonObject.getString("InviteCode");
            }
            if(!jsonObject.isNull("IntroducerInviteCode")){
                user.IntroducerInviteCode = jsonObject.getString("IntroducerInviteCode");
            }
            if(!jsonObject.isNull("Source")){
                user.Source = jsonObject.getInt("Source");
            }
            if(!jsonObject.isNull("CertificationOrg")){
                user.CertificationOrg = jsonObject.getString("CertificationOrg");
            }
            if(!jsonObject.isNull("CustomerCount")){
                user.CustomerCount = jsonObject.getInt("CustomerCount");
            }
            if(!jsonObject.isNull("EvaluationRate")){
                user.EvaluationRate = jsonObject.getString("EvaluationRate");
            }
            if(!jsonObject.isNull("Password")){
                user.Password = StringUtils.CheckNullToEmpty(jsonObject.getString("Password").toString());
            }
            if(!jsonObject.isNull("VipLevel")){
                user.VipLevel = jsonObject.getInt("VipLevel");
            }
            if(!jsonObject.isNull("RegistrationID")){
                user.RegistrationID = jsonObject.getString("RegistrationID");
            }
        }catch (Exception exception)
        {
            FoundationalTools.markException(exception);
        }
        return user;
    }

    //获取认证情况
    public ArrayList<MQualification> GetQulfication(String qulficationStr)
    {
        ArrayList<MQualification> modelArray;
        if (qulficationStr == null || qulficationStr == "" || qulficationStr.isEmpty()) {
            return null;
        } else {
            String[] array = qulficationStr.split("卍");
            // split drops trailing empty strings, so an input made only of separators such as "卍卍"
            // gives a zero-length array and returns null.
            if (array.length == 0) {
                return null;
            }
            modelArray = new ArrayList<MQualification>();

            String[] array02 = array[0].split("\\|");

            for (String value : array02) {
                if (value != null && !value.isEmpty()) {
                    String[] array03 = value.split(":");
                    String typeName = array03[0];
                    String outDate = array03[1];
                    String cardNo = array03[2];
                    MQualification model = null;
                    // Each known type gets its display name, its type code and the three image
                    // resource names for the tag, the current logo and the expired logo.
                    if (typeName.equals("CFP")) {
                        model = new MQualification();
                        model.QName = "国际金融理财师";
                        model.TypeName = "CFP";
                        model.QLogoTag = "home_cfp_img";
                        model.QLogo = "cmn_cfp";
                        model.QLogoOutDate = "cmn_cfp_gray";
                    } else if (typeName.equals("AFP")) {
                        model = new MQualification();
                        model.QName = "金融理财师";
                        model.TypeName = "AFP";
                        model.QLogoTag = "home_afp_img";
                        model.QLogo = "cmn_afp";
                        model.QLogoOutDate = "cmn_afp_gray";
                    } else if (typeName.equals("EFP")) {
                        model = new MQualification();
                        model.QName = "金融理财管理师";
                        model.TypeName = "EFP";
                        model.QLogoTag = "home_efp_img";
                        model.QLogo = "cmn_efp";
                        model.QLogoOutDate = "cmn_efp_gray";
                    } else if (typeName.equals("CPB")) {
                        model = new MQualification();
                        model.QName = "认证私人银行家";
                        model.TypeName = "CPB";
                        model.QLogoTag = "home_cpb_img";
                        model.QLogo = "cmn_cpb";
                        model.QLogoOutDate = "cmn_cpb_gray";
                    }
                    if (model != null) {
                        // Today's date is formatted through the same helper each time an entry
                        // matches, so the comparison below is between two strings.
                        String toDay = DateFormatUtils.ConverToString(new Date());
                        // The comparison is between strings, so it matches date order only when
                        // the expiry is written in the same format as ConverToString returns.
                        // compareTo is zero for equal strings, so an entry that expires today
                        // still counts as effective.
                        model.IsEffective = (outDate.compareTo(toDay) > -1);
                        model.OutOfDate = outDate;
                        model.QId = cardNo;
                        modelArray.add(model);
                    }
                }
            }
        }
        return modelArray;
    }
    /**
     * Maps hangye to its Chinese label; -1 and any other unlisted code return an empty string. For
     * the six listed codes, getHangye turns the label back into the same code.
     */
    public String getHangyeAlias(){
        String val = "";
        switch (hangye){
            case 1:val = "银行";break;
            case 2:val = "保险";break;
            case 3:val = "证券";break;
            case 4:val = "基金";break;
            case 99:val = "其他金融行业"; break;
            case 50:val = "第三方理财"; break;
        }
        return val;
    }

    /**
     * Inverse of getHangyeAlias using exact string matches; text must be non-null, and any
     * unmatched label, including an empty string, returns -1.
     */
    public static int getHangye(String text){
        int result = -1;
        if(text.equals("银行"))
            result = 1;
        else if(text.equals("保险"))
            result = 2;
        else if(text.equals("证券"))
            result = 3;
        else if(text.equals("基金"))
            result = 4;
        else if(text.equals("第三方理财"))
            result = 50;
        else if(text.equals("其他金融行业"))
            result = 99;
        return result;
    }

}
