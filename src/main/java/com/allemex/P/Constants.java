/*
 * Shared constant values: third-party app keys, intent keys, and integer or string codes for share
 * modes, chat target kinds, detail-screen sources, industries and product types.
 */
package com.allemex.P;

public class Constants {
    // Weixin
    public static final String Weixin_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
    public static final String WeiXin_Scope = "";
    public static final String WeiXin_AppSecret = "";

    // Weibo
    public static final String Weibo_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";

    // parameter
    public static final String Param_Navigate_To = "param_navigate_to";

    // Navigate Activities
    public static class NavigateActivity {
        /**
         * Derived from the class's simple name, so it follows any rename of MainLeftMenuActivity.
         */
        public static final String Main = MainLeftMenuActivity.class.getSimpleName();
    }

    // 非理财师的用户评级入口
    public static final int FINANCIAL_PLANNER_lIVEL_LIMIT = 0;

    // 通过微信发送信息
    public static class ShowMsgActivity {
        /**
         * Intent extra keys for the message screen: title, message and thumbnail data.
         */
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }

    // 分享方式
    public static final class RecommendMode {
        /**
         * Each share channel has its own code in the range 100 to 104.
         */
        public static final int SMS = 100; //短信
        public static final int SYSTEM = 101; //系统
        public static final int WX = 102; //微信
        public static final int WXP = 103; //朋友圈
        public static final int WB = 104; //微博
    }

    /**
     * Codes 0 to 4 for the kind of chat target; NavigateHelper.gotoChatActivity takes such an int
     * as chatToType.
     */
    public static class ChatToType {
        public static final int MCustomer = 0;
        public static final int JsonString = 1;
        public static final int MFinancialInfo_With_Product = 2;
        public static final int MFinancialInfo_With_Fund = 3;
        public static final int MFinancialInfo_With_Card = 4;
    }


    // From Value
    public static class ProductDetailJumpFlag {
        /**
         * Source tags for detail screens. "product" and "fund" equal the third entry that
         * NavigateHelper puts in the detail para lists.
         */
        public static final String PRODUCT_DETAIL_FLAG_HOMEPAGE = "homepage";
        public static final String PRODUCT_DETAIL_FLAG_PROFIT = "product_profit";
        public static final String PRODUCT_DETAIL_FLAG_PRODUCT = "product";
        public static final String PRODUCT_DETAIL_FLAG_FUND = "fund";
        public static final String PRODUCT_DETAIL_FLAG_MYPRODUCT = "myproduct";
    }


    /**
     * Industry codes. The values are not contiguous, so treat them as fixed identifiers and not as
     * ordinals.
     */
    public static final class HangyeConst {

        /**
         * 银行
         */
        public final static int Bank = 1;
        /**
         * 保险
         */
        public final static int Insurance = 2;
        /**
         * 证券
         */
        public final static int ZQ = 3;
        /**
         * 基金
         */
        public final static int Fund = 4;
        /**
         * 信托
         */
        public final static int Trust = 5;

        /**
         * 第三方
         */
        public final static int DSF = 50;

        /**
         * 互网
         */
        public final static int HW = 999;

        /**
         * 其他
         */
        public final static int Other = 99;


    }


    /**
     * 产品类型
     *
     */
    public static class ProductType {

        /**
         * PRODUCT has the same value as the leading "1" that NavigateHelper.gotoProductDetail puts
         * in its list.
         */
        public final static int PRODUCT = 1;
        public final static int FUND = 2;

    }

    /**
     * 服务电话
     */
    public static final String Service_phone="4000000000 ";

}
