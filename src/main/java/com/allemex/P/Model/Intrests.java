/*
 * Converts interest records to and from one stored string. Records are joined with a full-width
 * "＠" and fields with "¤", in the order customerId, date as "yyyy-MM-dd HH:mm:ss", productId and
 * type. GetDBDataList writes that string and GetModelList reads it back, one record at a time
 * through GetDBData and GetModel.
 */
package com.allemex.P.Model;

import com.allemex.P.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;

public class Intrests {

    public String customerId;
    public Date createDate;
    public String productId;
    public int type;

    public static ArrayList<Intrests> GetModelList(String strIntrests) {
        ArrayList<Intrests> list = new ArrayList<Intrests>();
        if (strIntrests != null && !strIntrests.isEmpty()) {
            // Empty pieces are skipped, which absorbs the leading "＠" that GetDBDataList writes,
            // and records GetModel rejects are dropped.
            String[] strs = strIntrests.split("＠");
            for (String str : strs) {
                if (str != null && !str.isEmpty()) {
                    Intrests intrests = Intrests.GetModel(str);
                    if (intrests != null) {
                        list.add(intrests);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 把喜好的列表数据转成保存数据库保存格式的存放 Intrests1＋时间＋产品ID＋产品类型＠…
     * 
     * @param intrestsList
     * @return
     */
    public static String GetDBDataList(ArrayList<Intrests> intrestsList) {
        StringBuilder sb = new StringBuilder();
        if (intrestsList != null) {
            for (Intrests intrest : intrestsList) {
                if (intrest != null) {
                    String dbData = Intrests.GetDBData(intrest);
                    if (dbData != null && !dbData.isEmpty()) {
                        // The separator goes before each record, so two records give "＠r1＠r2", and
                        // an empty or null list gives "".
                        sb.append("＠");
                        sb.append(dbData);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 把喜好的实体转换成保存数据库保存格式的存放 用户ID＋时间＋产品ID＋产品类型
     * 
     * @param intrests
     * @return
     */
    public static String GetDBData(Intrests intrests) {
        StringBuilder sb = new StringBuilder();
        if (intrests != null) {
            // Null field values are appended as the text "null", which GetModel would then read
            // back as that string.
            sb.append(intrests.customerId);
            sb.append("¤");
            sb.append(DateFormatUtils.getFormatString("yyyy-MM-dd HH:mm:ss",
                    intrests.createDate));
            sb.append("¤");
            sb.append(intrests.productId);
            sb.append("¤");
            sb.append(String.valueOf(intrests.type));
        }
        return sb.toString();
    }

    /**
     * 把保存数据库中储存的用户ID＋时间＋产品ID＋产品类型＠…一条记录的格式转成喜好实体 用户ID＋时间＋产品ID＋产品类型
     * 
     * @param strIntrests
     * @return
     */
    public static Intrests GetModel(String strIntrests) {
        Intrests intrests = null;
        if (strIntrests != null && !strIntrests.isEmpty()) {
            String[] strs = strIntrests.split("¤");
            // Anything other than exactly four fields returns null, e.g. "A¤T¤B" is rejected; a
            // non-numeric type still makes parseInt throw.
            if (strs.length <= 0 || strs.length != 4) {
                return intrests;
            }
            intrests = new Intrests();
            intrests.customerId = strs[0];
            intrests.createDate = DateFormatUtils.ConverToDate(
                    "yyyy-MM-dd HH:mm:ss", strs[1]);
            intrests.productId = strs[2];
            intrests.type = Integer.parseInt(strs[3]);
        }
        return intrests;
    }
}
