package com.allemex.P.Model;

/**
 * 聊天消息的类型
 */
public class ChatMediaType {
	
	/**未规定类型(发送未成功回滚前可用)*/
	public static final int ChatMediaType_Undefined = 0;
	
	/**文本*/
	public static final int ChatMediaType_Text = 1;
	
	/**图片*/
	public static final int ChatMediaType_Image = 2;
	
	/**语音*/
	public static final int ChatMediaType_Radio = 3;
	
	/**产品*/
	public static final int ChatMediaType_Product = 4;
	
	/**确认框*/
	public static final int ChatMediaType_Confirm = 5;
	
	/**资讯*/
	public static final int ChatMediaType_News =6;
}
