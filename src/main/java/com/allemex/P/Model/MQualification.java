package com.allemex.P.Model;

import java.util.Date;

/**
 * 资质的数据结构
 */

public class MQualification {
    /**
     * Plain holder. Nothing here parses or checks these fields.
     */
    public Date Valid;
    public String TypeName;
    public String OutOfDate;//过期时间
    public String QName;//资质名称
    public boolean IsEffective;//是否长期有效
    public String QId;//资质Id
    public String QLogo;//资质Logo
    public String QLogoOutDate;//资质Logo文件过期时间
    public String QLogoTag;//资质Logo Tag
}
