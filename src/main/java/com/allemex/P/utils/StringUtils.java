/*
 * Static helpers that turn raw values, mostly strings, into display text. Missing values (null,
 * empty, or the literal text "null") become the "--" placeholder or an empty string. Numbers are
 * formatted as percentages, two-decimal values, or amounts with 万 or 亿 suffixes, numeric codes map
 * to Chinese labels, and signs map to colors. The methods share no state and can be called in any
 * order. Several numeric ones throw NumberFormatException on non-numeric text instead of falling
 * back.
 */
package com.allemex.P.utils;

import android.graphics.Color;

import com.allemex.P.Worker.FoundationalTools;

import java.text.DecimalFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {
	
	/**
	 * 对象转字符串，空值返回"--"
	 */
	public static String convertObjectToString (final Object obj) {
		// Null returns the "--" placeholder at once; an object whose toString() is empty gets the
		// same placeholder, so callers never receive blank text.
		if (obj == null) {
			return "--" ;
		}
		String  strReturnValue = "";
		strReturnValue = obj.toString();
		if (strReturnValue == null || strReturnValue.equals("") || strReturnValue.isEmpty())
			strReturnValue = "--";
		return strReturnValue;
	}
	
	/**
	 * 百分比-小数点后两位
	 * eg:0.1234->12.34%
	 */
	public static String convertToPercent (final double d){
		// A "%" suffix in DecimalFormat multiplies by 100 before rounding to two places, so 0.1234
		// gives "12.34%" and 1.5 gives "150.00%".
		DecimalFormat df = new DecimalFormat("0.00%");
		return df.format(d);
	}	
	
	/**
	 * 百分比-小数点后两位
	 * eg:0.1234->12.34%
	 */
	public static String convertToPercent (final Object obj){
		if (obj == null) {
			return "--" ;
		}
		// Formats the object's text form, so a Number and a numeric String both go through
		// Double.parseDouble; non-numeric text throws NumberFormatException instead of returning
		// "--".
		String  strReturnValue = obj.toString();
		if (strReturnValue == null || strReturnValue.equals("") || strReturnValue.isEmpty())
			strReturnValue = "--";
		else{
			DecimalFormat df = new DecimalFormat("0.00%");
			strReturnValue = df.format(Double.parseDouble(strReturnValue));
		}
		return strReturnValue;
	}
	
	public static String convertToPercentStr (final String strValue){
		String  strReturnValue = strValue;
		if (strReturnValue == null)
			strReturnValue = "--";
		else if (strReturnValue == null || strReturnValue.equals("") || strReturnValue.isEmpty())
			strReturnValue = "--";
		else{
			DecimalFormat df = new DecimalFormat("0.00%");
			strReturnValue = df.format(Double.parseDouble(strReturnValue));
		}
		return strReturnValue;
	}
	
	/**
	 * 两位小数
	 */
	public static String convertToNumber (final Object obj){
		if (obj == null) {
			return "--" ;
		}
		String  strReturnValue = obj.toString();
		if (strReturnValue == null || strReturnValue.equals("") || strReturnValue.isEmpty())
			strReturnValue = "--";
		else{
			// Always two decimals, padded with zeros: "3" becomes "3.00".
			DecimalFormat df = new DecimalFormat("0.00");
			strReturnValue = df.format(Double.parseDouble(strReturnValue));
		}
		return strReturnValue;
	}
	
	/**
	 * Returns 0 for null, empty, non-numeric or out-of-range input, so a result of 0 cannot tell a
	 * parsed zero from a failure.
	 */
	public static long tryParseLong(final String someString) {
		long num = 0;
	    try 
	    {
	    	num = Long.parseLong(someString);
	    }
	    catch (Exception e) 
	    {
	    	
	    }
	    return num;
	}
	
	public static String GetGUID(){
		UUID uuid = UUID.randomUUID();
		String strReturn= uuid.toString();
		return strReturn;
	}
	
	public static String formatNull(String str) {
		// The literal text "null" counts as a null reference; unlike CheckNull, an empty string
		// comes back unchanged.
		if(str == null || str.equals("null")) {
			return "";
		}
		return str;
	}
	
	/**
	 * Null, the text "null" and the empty string all become "--"; CheckNullToEmpty turns "--" back
	 * into an empty string.
	 */
	public static String CheckNull(String strValue)
	{
		// 传入参数空引用检查
		if (strValue == null)
			return  "--";
		else if (strValue.equals("null"))
			return "--";
		else if (strValue.isEmpty())
			return "--";
		else
			return strValue;
		
	}
	
	public static String CheckNullAndEmpty(String strValue)
	{
		// 传入参数空引用检查
		if (strValue == null)
			return  "--";
		else if (strValue.equals("null"))
			return "--";
		else if (strValue.isEmpty())
			return "--";
		else if (strValue.equals(""))
			return "--";
		else
			return strValue;
		
	}
	
	/**
	 * null、"null" 或 "--" 转为空字符串
	 */
	public static String CheckNullToEmpty(String strValue)
	{
		// 传入参数空引用检查
		if (strValue == null)
			return  "";
		else if (strValue.equals("null"))
			return "";
		else if (strValue.equals("--"))
			return "";
		else
			return strValue;
		
	}
	
	/**
	 * Only values of at least 10000 produce output: they are divided by 10000 and passed with a
	 * grouping, two-decimal pattern to ModelHelper.GetModelDoubleData, e.g. 25000 becomes 2.5
	 * first. Smaller values and the missing markers return an empty string with no unit.
	 */
	public static String DoubleToAmount1(String strData)
	{

		String GetReturnData ="";
		if (strData!=null && !(strData.isEmpty()) && !(strData.equals("null")) 
				&& !(strData.equals("--")))
		{
			// Double.valueOf throws NumberFormatException on non-numeric text, so callers must
			// pass a number or one of the missing markers; the amount methods below share this
			// rule.
			double dbValue = Double.valueOf((strData));
			if (dbValue >= 10000)
			{
			dbValue = dbValue/10000.00;
			GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"###,##0.00");
			}
		}
				
		return GetReturnData;
	
		
				
				
				
	}
	/*
	 * 功能：将元变为万元或亿元
	 * 输入参数：strData 待处理的数值 
	 * 输出参数：string 
	 * */
	public static String DoubleToAmount(String strData)
	{

		String GetReturnData ="";
		if (strData!=null && !(strData.isEmpty()) && !(strData.equals("null")) 
				&& !(strData.equals("--")))
		{
			double dbValue = Double.valueOf((strData));
			// Values of 10,000,000 or more are divided by 100,000,000 and get "亿", so 25,000,000
			// becomes 0.25 and 10,000,000 shows as 0.1. Values of 1,000,000 or more are divided by
			// 10,000 and get "万", so 3,500,000 becomes 350.0. Anything smaller is the raw double
			// with no unit, e.g. "500.0".
			if (dbValue >= 10000000)
			{
			dbValue = dbValue/100000000.00;
			GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"#0.0#");
			GetReturnData = GetReturnData+"亿";
			}
			else if (dbValue >= 1000000)
			{
			dbValue = dbValue/10000.00;
			GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"#0.0#");;
			GetReturnData = GetReturnData+"万";
			}
			else 
			{
			GetReturnData = String.valueOf(dbValue);
			}
		}
				
		return GetReturnData;
	
		
				
		
	}
	public static String DelegateToAmount(String strData)
	{
		 
		 String GetReturnData ="";
		 if (strData!=null && !(strData.isEmpty()) && !(strData.equals("null")) && !(strData.equals("--")))
		    {
			 double dbValue = Double.valueOf((strData));
			 // 1000 or more is divided by 10000 and gets "亿" (1500 becomes 0.15). From 100 up, the
			 // value is formatted unscaled with "万". Below 100, including negatives,
			 // String.valueOf is used with "万", so 50 gives "50.0万".
			 if (dbValue >= 1000)
				{
				dbValue = dbValue/10000.00;
				GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"#0.##");
				
				GetReturnData =GetReturnData + "亿";
				}
				else if (dbValue >= 100)
				{
				GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"#0.##");;
				GetReturnData =GetReturnData + "万";
				}
				else 
				{
				GetReturnData = String.valueOf(dbValue);
				GetReturnData =  GetReturnData + "万";
				}
		        
		
		    }
		 return GetReturnData;

	}
	
	/**
	 * 去0（四舍五入）
	 * @param strData
	 * @return
	 */
	public static String DelegateToAmountForNODot(String strData)
	{
		 
		 String GetReturnData ="";
		 if (strData!=null && !(strData.isEmpty()) && !(strData.equals("null")) && !(strData.equals("--")))
		    {
			 double dbValue = Double.valueOf((strData));
			 // Same scaling as DelegateToAmount with the "###.##" pattern, but the plain 万 branch
			 // starts at 1. Values below 1, including negatives, use "#0.00" instead.
			 if (dbValue >= 1000)
				{
					dbValue = dbValue/10000.00;
					GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"###.##");
					GetReturnData = GetReturnData + "亿";
				}
				else if (dbValue >= 1)
				{
					GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"###.##");
					GetReturnData =GetReturnData + "万";
				}
				else 
				{
					GetReturnData = ModelHelper.GetModelDoubleData(String.valueOf(dbValue),"#0.00");
					GetReturnData =  GetReturnData + "万";
				}
		        
		
		    }
		 return GetReturnData;		
	}
	
	public static String GetRedemptionState(String state) {
		String result = "未知";
		if(state != null && !state.isEmpty()) {
			// Integer.valueOf throws NumberFormatException on non-numeric text, so only null or
			// empty input falls back to "未知"; an unlisted number reaches the default branch.
			switch(Integer.valueOf(state)){
				case 0:
					result = "认购期";
					break;
				case 1:
					result = "封闭期";
					break;
				case 2:
					result = "开放赎回";
					break;
				case 3:
					result = "暂停赎回";
					break;
				case 4:
					result = "场内卖出";
					break;
				default:
					result = "未知";
			}
		}
		return result;
	}
	
	/**
	 * Codes 0 and 1 match GetRedemptionState, but codes 2 to 5 carry different labels, so the two
	 * lookups are not interchangeable.
	 */
	public static String GetPurchaseState(String state) {
		String result = "未知";
		if(state != null && !state.isEmpty()) {
			switch(Integer.valueOf(state)){
				case 0:
					result = "认购期";
					break;
				case 1:
					result = "封闭期";
					break;
				case 2:
					result = "开放申购";
					break;
				case 3:
					result = "暂停申购";
					break;
				case 4:
					result = "限制大额";
					break;
				case 5:
					result = "场内买入";
					break;
				default:
					result = "未知";
			}
		}
		return result;
	}
	
	public static String GetInvestmentStyle(String strData)
	{
		 
		 String GetReturnData ="";
		 if (strData!=null && !(strData.isEmpty()) && !(strData.equals("null")))
		    {
			 // Starting at -1 sends a failed parse to the default "未知" after
			 // FoundationalTools.markException records it, rather than letting the exception
			 // escape; null, empty or "null" input returns an empty string instead.
			 int nStyle = -1;
			 try {
			    nStyle = Integer.parseInt(strData);
			 }
			 catch (Exception e) {
		    	FoundationalTools.markException(e);
			 }
			 switch (nStyle)
			    {
    			case 1:
    				GetReturnData = "成长型";
    				break;
    			case 2:
    				GetReturnData = "收益型";
    				break;
    			case 3:
    				GetReturnData = "平衡型";
    				break;
    			case 4:
    				GetReturnData = "价值型";
    				break;
    			case 5:
    				GetReturnData = "指数型";
    				break;
    			case 6:
    				GetReturnData = "保本型";
    				break;
    			case 7:
    				GetReturnData = "其他";
    				break;
    			default:
    				GetReturnData = "未知";
    				break;
			    }
		 }
		 else {
			 GetReturnData = "";
		 }
		 
		 return GetReturnData;

	}
	
	public static String GetFundType(String strData)
	{
		 String GetReturnData ="未知";
		 if (strData!=null && !(strData.isEmpty()))
		    {
			    // Unlike GetInvestmentStyle, a parse failure is not caught here and
			    // NumberFormatException reaches the caller.
			    switch (Integer.valueOf(strData))
			    {
    			case 0:
    				GetReturnData = "混合型";
    				break;
    			case 1:
    				GetReturnData = "股票型";
    				break;
    			case 2:
    				GetReturnData = "债券型";
    				break;
    			case 3:
    				GetReturnData = "货币型";
    				break;
    			case 4:
    				GetReturnData = "QDII";
    				break;
    			case 5:
    				GetReturnData = "封闭式";
    				break;
    			case 6:
    				GetReturnData = "短期理财";
    				break;
    			default:
    				GetReturnData = "未知";
			    }
		
		    }
		 return GetReturnData;

	}
	
	public static String getChinaCurrency(String currency)
	{
		String returnString = "";
		if (currency!=null && !(currency.isEmpty())){
			// Comparisons are exact and case-sensitive, and any code not listed comes back
			// unchanged, so "usd" returns "usd".
			if (currency.equals("CNY") || currency.equals("RMB")){
				returnString = "人民币";
			}
			else if (currency.equals("AUD")){
				returnString = "澳元";
			}
			else if (currency.equals("USD")){
				returnString = "美元";
			}
			else if (currency.equals("ECU")){
				returnString = "欧元";
			}
			else if (currency.equals("HKD")){
				returnString = "港币";
			}
			else if (currency.equals("GRP")){
				returnString = "英镑";
			}
			else if (currency.equals("NZD")){
				returnString = "新西兰元";
			}
			else if (currency.equals("JPY")){
				returnString = "日元";
			}
			else
			{
				returnString = currency;
			}
			
		}		
		return returnString;		
	}
	
	public static int PositiveAndNegative(double dbValue)
	{
		int nValue = -1;
		// Zero gets the same color as positive values; NaN fails the comparison and gets the other
		// color.
		if (dbValue>= 0)
		{
			nValue = Color.parseColor("#F46E65");
		}
		else
		{
		    nValue = Color.parseColor("#097C25");
		}
		return nValue;
		
	}
	
	public static int PositiveAndNegative(String strvalue)
	{
		int nValue = -1;
		// Checked before the single "-" test because the "--" placeholder also starts with "-"; in
		// the other order a missing value would get the negative color. Null gets the non-negative
		// color.
		if (strvalue !=null && strvalue.startsWith("--")) {
			nValue = Color.parseColor("#F46E65");
		}
        else if (strvalue !=null && strvalue.startsWith("-")){
        	nValue = Color.parseColor("#097C25");
        }
        else {
        	nValue = Color.parseColor("#F46E65");
        }
		return nValue;
		
	}

	/**
	 * Returns {byte-length estimate, wide-character count, narrow count limited by position}, e.g.
	 * "ab中" gives {4, 1, 2}. Null input throws NullPointerException.
	 */
	public static int[] calculatePlaces(String str)
	{
		int[] num = new int[3];
		int lenOfByte = 0;
		int cntOfZh = 0;
		int len = 0;
		char[] strChar = str.toCharArray();
		for (int i=0; i<strChar.length; i++)
		{
			if (strChar[i]>=0x0391 && strChar[i]<=0xFFE5)
			{
				lenOfByte += 2;
				cntOfZh++;
			}
			else if (strChar[i]>=0x0000 && strChar[i]<=0x00FF)
			{
				// The else-if and else branches do the same work, so every char outside the wide
				// range counts one byte. The narrow count only includes chars whose index is below
				// 13, and wide chars still take up index positions.
				if (i < 13) len ++;
				lenOfByte++;
			}
			else
			{
				if (i < 13) len ++;
				lenOfByte++;
			}
		}
		num[0] = lenOfByte;
		num[1] = cntOfZh;
		num[2] = len;
		return num;
	}
	
	public static String getRiskTestType(int total)
	{
		
		String returnText = "";
		// Bands use inclusive upper bounds of 10, 27, 58 and 77, so 30 gives "平衡型" and 78 or more
		// gives "进取型"; zero or negative totals give an empty string.
		if (total<=0){
			returnText = "";
		}
		else if (total<=10){
			returnText = "保守型";
		}
		else if (total<=27){
			returnText = "稳健型";
		}
		else if (total<=58){
			returnText = "平衡型";
		}
		else if (total<=77){
			returnText = "成长型";
		}
		else{
			returnText = "进取型";
		}
		return returnText;		
	}
	/**
	 * 全角转半角
	 * @param input String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
	     char[] c = input.toCharArray();
	     for (int i = 0; i< c.length; i++) {
	       // 12288 becomes an ASCII space, and chars 65281 to 65374 shift down by 65248, e.g.
	       // 65313 (Ａ) becomes 65 (A). Null input throws NullPointerException.
	       if (c[i] == 12288) {
	         c[i] = (char) 32;
	         continue;
	       }if (c[i]> 65280&& c[i]< 65375)
	          c[i] = (char) (c[i] - 65248);
	       }
	     return new String(c);
	  }
	
	public static String stringFilter( String strParam)
	{
		// replaceAll reads each pattern as a regex, but these full-width characters have no
		// special meaning in one, so each is replaced literally before 『 and 』 are removed and the
		// result trimmed.
		String outPutString=strParam.replaceAll("【","[").replaceAll("】","]").replaceAll("！","!").replaceAll("：",":");
		String regEx="[『』]"; // 清除掉特殊字符 
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(outPutString);
	    return m.replaceAll("").trim();	    
	}
	
	/**
	 * 替换产品名称中的(为（号，)为）号
	 */
	public static String getPdtName( String strPdtName){
		// Each parenthesis becomes its full-width form plus a space, so "A(B)" becomes "A（ B） ".
		String strData = "";
		if (strPdtName == null)
			strData = "";
		else 
			strData = strPdtName.replace("(", "（ ").replace(")", "） ");
		
	    return strData;	    
	}
	
	public static String stringFilterForName( String strParam) throws PatternSyntaxException
	{
		// In the character class, \\: is an escaped colon, so the characters removed are / : * ? <
		// > | " plus newline and tab, and the later replace strips every ASCII space; "a b/c"
		// becomes "abc".
		String regEx = "[/\\:*?<>|\"\n\t]"; //要替换掉的字符串
		 Pattern p = Pattern.compile(regEx);
		 Matcher m = p.matcher(strParam);
		 return m.replaceAll("").replace(" ", "");
		} 
}
