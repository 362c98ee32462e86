/*
 * Turns raw string fields from data models into display text. Most methods first pass the input
 * through GetModelData with an empty unit. That turns null, empty or the literal text "null" into
 * the placeholder "--" and leaves other text as is. They then parse a double, scale or format it,
 * and add a unit or percent sign; unparseable numbers are treated as 0 rather than failing. The
 * remaining methods translate numeric type codes to Chinese labels, or a label back to its code.
 */
package com.allemex.P.utils;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 业务含义处理数据帮助类
 *
 */
public class ModelHelper {
    
    /**
     * Returns "--" for null, the text "null", and empty or whitespace-only input; "  " gives "--",
     * while " 5 " is returned untrimmed.
     */
    public static String GetModelData(String strInput){
        String strOut = strInput == null || strInput.equals("null") || strInput.isEmpty() || strInput.trim().length()<1 ? "--" : strInput;
        return  strOut;
    }
    
    /**
     * Same checks as the one-argument form, but the caller's temp replaces "--" as the fallback.
     */
    public static String GetModelData(String strInput, String temp, int TEMP){
        String strOut = strInput == null || strInput.equals("null") || strInput.isEmpty() || strInput.trim().length()<1 ? temp : strInput;
        return  strOut;
    }
    
    /**
     * No trim check here, so whitespace-only input still gets the unit appended; "5" with "%"
     * gives "5%". Passing "" as unit makes this a pure missing-value test.
     */
    public static String GetModelData(String strInput,String unit){
        String strOut = strInput == null || strInput.equals("null") || strInput.isEmpty() ? "--" : strInput+unit;
        return  strOut;
    }
    
    /**
     * Gives "不固定" for missing input, for "--", for the codes "-1" and "9999", or when unit itself
     * is "不固定"; otherwise value plus unit, so "12" with "月" gives "12月". unit must be non-null
     * once the input is present.
     */
    public static String GetModelDeadlineData(String strInput,String unit){
        String strOut = strInput == null || strInput.equals("null") || strInput.isEmpty() || strInput.equals("--") 
                ? "不固定"
                : (strInput.equals("-1") || strInput.equals("9999") || unit.equals("不固定")) ? "不固定" : strInput+unit ;
        return  strOut;
    }
    
    /**
     * Treats the input as a fraction and shows it as a percentage with exactly two decimals: "0.5"
     * becomes "50.00%", and text that is not a number becomes "0.00%".
     */
    public static String GetModelPercentData(String str_value){
        String str_result = "--";	
        String _str_value = GetModelData(str_value,"");	 
        // Input that is already "--" also stays "--", because GetModelData passes it through
        // unchanged and it matches here.
        if (!_str_value.equals("--")) {
            DecimalFormat decFormat = new DecimalFormat("#0.00");	     
            double dvalue = 0;		
            try {			
                dvalue = Double.valueOf(_str_value);		
            } catch (Exception e) {					
                dvalue = 0;		
            }	     
            dvalue = dvalue *100;	     
            String temp = String.valueOf(decFormat.format(dvalue));		
            str_result = temp + "%";
        }
        return str_result;
    }
    
    /**
     * Same as the one-argument form but with the caller's DecimalFormat pattern; with "#0.0",
     * "0.5" becomes "50.0%".
     */
    public static String GetModelPercentData(String str_value,String pattern){
        String str_result = "--";	 
        String _str_value = GetModelData(str_value,"");	 
        if (!_str_value.equals("--")) {
            DecimalFormat decFormat = new DecimalFormat(pattern);	     
            double dvalue = 0;		
            try {			
                dvalue = Double.valueOf(_str_value);		
            } catch (Exception e) {					
                dvalue = 0;		
            }	     
            dvalue = dvalue *100;	     
            String temp = String.valueOf(decFormat.format(dvalue));		
            str_result = temp + "%";
        }
        return str_result;
    }
    
    /**
     * Applies pattern to the number with no scaling and no suffix; with "#0.00", "3" gives "3.00".
     */
    public static String GetModelDoubleData(String str_value,String pattern){
    	String str_result = "--";	 
    	String _str_value = GetModelData(str_value,"");	 
    	if (!_str_value.equals("--")) {
    		DecimalFormat decFormat = new DecimalFormat(pattern);	     
    		double dvalue = 0;		
    		try {			
    			dvalue = Double.valueOf(_str_value);		
    		} catch (Exception e) {					
    			dvalue = 0;		
    		}	     		     
    		str_result = decFormat.format(dvalue);
    	}
    	return str_result;
    }

    /**
     * Values of 1000 or more are divided by 10000 and shown with two decimals plus unit_wan, so
     * "25000" gives "2.50" and "1500" gives "0.15"; smaller values keep the original text plus
     * unit, so "800" gives "800" followed by unit.
     */
    public static String GetModelWanData(String str_value,String unit,String unit_wan){
        String str_result = "--";	 
        String _str_value = GetModelData(str_value,"");	 
        if (!_str_value.equals("--")) {		     
            double dvalue = 0;
            try {			
                dvalue = Double.valueOf(_str_value);		
            } catch (Exception e) {					
                dvalue = 0;		
            }
            // Unparseable text parses to 0 and so takes the else branch, where the original text,
            // not 0, is shown.
            if (dvalue >=1000) {
                dvalue = dvalue / 10000;
                DecimalFormat decFormat = new DecimalFormat("#0.00");	
                String temp = String.valueOf(decFormat.format(dvalue));		
                str_result = temp + unit_wan;
            }else{
                str_result = _str_value + unit;
            }
        }
        return str_result; 
    }
    
    /**
     * Returns number text and unit as a two-element array: {"--", ""} for missing input, otherwise
     * the value with up to two decimals and the unit "万", with no scaling, so "2.00" gives {"2",
     * "万"}.
     */
    public static String[] getModelUnit(String str_value){
        String _str_value = GetModelData(str_value,"");	
        String[] datas = new String[2];
        if (_str_value.equals("--")) {
            datas[0] = "--";	
            datas[1] = "";	
        }else{
            double dvalue = 0;
            try {			
                dvalue = Double.valueOf(_str_value);		
            } catch (Exception e) {					
                dvalue = 0;		
            }
            String unit = "万";
            
            DecimalFormat df = new DecimalFormat("#.##");
            datas[0] = df.format(dvalue);
            datas[1] = unit;
        }
        return datas;
    }
    
    /**
     * Maps codes "0" to "7" to fund category labels and any other code to "--"; fundType must not
     * be null, since equals is called on it.
     */
    public static String GetFundType(String fundType) {
        if (fundType.equals("0")) {
            return "混合型";
        } else if (fundType.equals("1")) {
            return "股票型";
        } else if (fundType.equals("2")) {
            return "债券型";
        } else if (fundType.equals("3")) {
            return "货币型";
        } else if (fundType.equals("4")) {
            return "QDII";
        } else if (fundType.equals("5")) {
            return "封闭式";
        } else if (fundType.equals("6")) {
            return "短期理财";
        } else if (fundType.equals("7")) {
            return "宝宝基金";
        } else {
            return "--";
        }

    }

    /**
     * Reverse lookup for the labels of codes 0 to 6; any other text, including "--", gives -1.
     * fundType must not be null.
     */
    public static int GetFundTypeInt(String fundType) {
        if (fundType.equals("混合型")) {
            return 0;
        } else if (fundType.equals("股票型")) {
            return 1;
        } else if (fundType.equals("债券型")) {
            return 2;
        } else if (fundType.equals("货币型")) {
            return 3;
        } else if (fundType.equals("QDII")) {
            return 4;
        } else if (fundType.equals("封闭式")) {
            return 5;
        } else if (fundType.equals("短期理财")) {
            return 6;
        } else {
            return -1;
        }
    }
    
    /**
     * Null or empty input gives "--", as do integers outside 0 to 14; non-numeric text makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public static String GetProductTypeName(String pdtType){
		String typeName = "--";
		if (pdtType == null || pdtType.isEmpty()) {
			return typeName;
		}
		int type = Integer.parseInt(pdtType);
		switch (type) {
		case 0:
			typeName = "股票类";
			break;
		case 1:
			typeName = "债券类";
			break;
		case 2:
			typeName = "票据类";
			break;
		case 3:
			typeName = "信托类-信贷";
			break;
		case 4:
			typeName = "信托类-债权";
			break;
		case 5:
			typeName = "信托类-股权";
			break;
		case 6:
			typeName = "挂钩类-股票";
			break;
		case 7:
			typeName = "挂钩类-外汇";
			break;
		case 8:
			typeName = "挂钩类-利率";
			break;
		case 9:
			typeName = "挂钩类-指数";
			break;
		case 10:
			typeName = "挂钩类-贵金属";
			break;
		case 11:
			typeName = "挂钩类-石油";
			break;
		case 12:
			typeName = "混合类";
			break;
		case 13:
			typeName = "QDII";
			break;
		case 14:
			typeName = "挂钩类-商品期货";
			break;
		default:
			break;
		}
		
		return typeName;
    }

    public static String GetTrustTypeName(String pdtType) {
    	String typeName = null;
    	// The catch absorbs NumberFormatException; typeName already holds "--" by then, so
    	// non-numeric text returns "--" instead of throwing.
    	try {
    		typeName = "--";
    		if (pdtType == null || pdtType.isEmpty()) {
    			return typeName;
    		}
    		int type = Integer.parseInt(pdtType);
    		switch (type) {
    		case 1:
    			typeName = "货款信托";
    			break;
    		case 2:
    			typeName = "权益信托";
    			break;
    		case 3:
    			typeName = "证券信托";
    			break;
    		case 4:
    			typeName = "股权信托";
    			break;
    		case 5:
    			typeName = "房地产信托";
    			break;
    		case 6:
    			typeName = "组合信托";
    			break;
    		case 7:
    			typeName = "其他信托";
    			break;
    		case 8:
    			typeName = "TOT信托";
    			break;
    		default:
    			typeName = "--";
    			break;
    		}
    	} catch (Exception e) {
    	} 
    	
    	return typeName;
    }
    
    /**
     * Maps an investment-field label to its code string, "1" to "6"; unknown labels, null and
     * empty input all give "--". The table is rebuilt on every call.
     */
    public static String GetTrustInvFldType(String InvFld) {
		String typeName = "--";
		if (InvFld == null || InvFld.isEmpty()) {
			return typeName;
		}
    	
    	String BaseStation = "1";
    	String Estate = "2";
    	String FinancialMarket = "3";
    	String Enterprise = "4";
    	String MiningEnterprises = "5";
    	String Other = "6";
    	
    	HashMap<String, String> data = new HashMap<String, String>();
		data.put("基础设施", BaseStation);
		data.put("房地产", Estate);
		data.put("金融市场", FinancialMarket);
		data.put("工商企业", Enterprise); 
		data.put("工矿企业", MiningEnterprises);
		data.put("其他", Other);
		
		if (data.containsKey(InvFld)) {
			typeName = data.get(InvFld);
		}
		
		return typeName;
    }
    
}
