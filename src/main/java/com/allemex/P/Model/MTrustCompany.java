/*
 * Holds one trust company's code, name, pinyin and sort index, filled either directly or from a
 * JSON object whose keys bankCode and bankName feed code and name. Equality and hashing use code
 * alone, so instances with the same code count as one in hash sets and maps.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;

import org.json.JSONObject;

public class MTrustCompany {
    /**
     * 信托公司ID
     */
    public String code;
    /**
     * 信托公司名称
     */
    public String name;

    /**
     * 信托公司名称拼音
     */
    public String pinyin;
    /**
     * 排序索引
     */
    public int index;

    /**
     *
     * constructor for MTrustCompany
     *
     * @param code code of the trust company
     * @param name name of the trust company
     * @param pinyin pinyin letter of the trust company
     *
     */
    public  MTrustCompany(String code,String name,String pinyin){
        this.code=code;
        this.name=name;
        this.pinyin=pinyin;
    }

    /**
     * A key that is absent or JSON null leaves its field at the default, which is null for the
     * strings and 0 for index. If a getter throws, the keys after it are not read and the
     * exception goes to markException instead of out of the constructor.
     */
    public  MTrustCompany(JSONObject jsonObject){
        try{
            if(!jsonObject.isNull("bankName")) this.name=jsonObject.getString("bankName");
            if(!jsonObject.isNull("bankCode")) this.code=jsonObject.getString("bankCode");
            if(!jsonObject.isNull("pinyin")) this.pinyin=jsonObject.getString("pinyin");
            if(!jsonObject.isNull("index")) this.index=jsonObject.getInt("index");
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null code the hash is 31; otherwise it is 31 plus the code's hash, matching
        // equals below.
        result = prime * result + ((this.code == null) ? 0 : this.code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MTrustCompany other = (MTrustCompany) obj;
        // Two instances whose codes are both null are equal.
        if (this.code == null) {
            if (other.code != null)
                return false;
        } else if (!this.code.equals(other.code))
            return false;
        return true;
    }

}
