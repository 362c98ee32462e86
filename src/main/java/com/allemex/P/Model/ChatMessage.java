/*
 * Models one chat message and moves it between JSON and object form in several shapes.
 * initWithArray reads the lowercase-key shape that ModelToJson writes. initWithReceivedJson reads
 * the uppercase MessageId shape that getSendDictionary writes, where "content" carries either text
 * or a url. JsonToModel reads a similar shape but fills defaults for missing keys, and
 * getKeyValues flattens a record into KeyValue pairs. When no keyId is supplied, each reader
 * builds it as the logged-in user's id, then "##", then the other party's id, so LoginUserCache
 * must already hold a user.
 */
package com.allemex.P.Model;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Worker.FoundationalTools;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {
	
	/**消息Id*/
	public String MessageId;
	
    /**接受者Id*/
	public String receiverId;
	
	/**发送者Id*/
	public String senderId;
	
	/**消息类型*/
	public int mediaType;
	
	/**时间*/
	public long time;
	
	/**父Id*/
	public String parentId;
	
	/**其它补充*/
	public String content="";
	
	/**路径*/
	public String url;
	
	/**本地文件名*/
	public String localFileName;
	
	/**发送状态*/
	public int status;
	
	/**是否是只能推荐里的消息*/
	public boolean isMyCard=false;
	
	/**录音时间*/
	public String recordDuration;

    /**
    * 标题名字
    */
	public String titleName;
	
	/**
	 * 是否已点击
	 */
	public String isAudioing;
	
	/**
	 * 客户信息
	 */
	public MCustomer senderCustomer;
	
	/**
	 * 主键Id senderId##receiverId
	 */
	public String keyId;
	
	/**
	 * Copy了当前mode
	 */
	public ChatMessage Copy(){
		// Field-by-field shallow copy: senderCustomer is the same MCustomer reference in both
		// objects, so changes to it show through either message.
		ChatMessage chatMsg =new ChatMessage();
		chatMsg.MessageId=MessageId;
		chatMsg.receiverId=receiverId;
		chatMsg.senderId=senderId;
		chatMsg.mediaType=mediaType;
		chatMsg.time=time;
		chatMsg.parentId=parentId;
		chatMsg.content=content;
		chatMsg.url=url;
		chatMsg.localFileName=localFileName;
		chatMsg.status=status;
		chatMsg.isMyCard=isMyCard;
		chatMsg.recordDuration=recordDuration;
		chatMsg.titleName=titleName;
		chatMsg.isAudioing=isAudioing;
		chatMsg.senderCustomer=senderCustomer;
		chatMsg.keyId=keyId;
		return chatMsg;
	}
	
	/**
	 * 从JSONObject到List<KeyValue>
	 */
	public static ArrayList<KeyValue> getKeyValues(JSONObject json){
		// Only keys that are present and non-null become pairs, all as strings except status,
		// which stays an int; an empty JSON object still ends with an attempted keyId lookup.
		ArrayList<KeyValue> list=new ArrayList<KeyValue>();
		try {
			if (!json.isNull("messageId")) {
				list.add(new KeyValue("messageId",json.getString("messageId")));
			}
			// Both id spellings are passed on when both exist, so the list can hold two id pairs.
			if (!json.isNull("MessageId")) {
				list.add(new KeyValue("MessageId",json.getString("MessageId")));
			}
			if (!json.isNull("receiverId")) {
				list.add(new KeyValue("receiverId",json.getString("receiverId")));	
			}
			if (!json.isNull("senderId")) {
				list.add(new KeyValue("senderId",json.getString("senderId")));
			}
			if (!json.isNull("mediaType")) {
				list.add(new KeyValue("mediaType", json.getString("mediaType")));
			}
			if (!json.isNull("time")) {			
				list.add(new KeyValue("time", json.getString("time")));
			}
			
			if (!json.isNull("parentId")) {		
				list.add(new KeyValue("parentId", json.getString("parentId")));
			}
			if (!json.isNull("content")) {
				list.add(new KeyValue("content", json.getString("content")));
			}
			if (!json.isNull("url")) {
				list.add(new KeyValue("url",json.getString("url")));
			}
			if (!json.isNull("localFileName")) {
				list.add(new KeyValue("localFileName", json.getString("localFileName")));
			}
			if (!json.isNull("status")) {
				int status=json.getInt("status");
				// A status of -1 is stored as 1; every other value passes through unchanged.
				if (status==-1) {
					status=1;
				}
				list.add(new KeyValue("status", status));
			}
			if (!json.isNull("recordDuration")) {
				list.add(new KeyValue("recordDuration", json.getString("recordDuration")));
			}
			if(!json.isNull("keyId")){
				list.add(new KeyValue("keyId", json.getString("keyId")));
			}else {
				// Both ids are required here; if either is missing, getString throws, the
				// exception is logged, and the list comes back without a keyId pair.
				String senderId =json.getString("senderId");
				String receiverId =json.getString("receiverId");
				
				// Example: uid "u1", senderId "u1", receiverId "u2" gives "u1##u2"; with sender
				// "u2" and receiver "u1" it gives "u1##u2" as well, so both directions share one
				// key.
				String uid =LoginUserCache.getInstance().userInfo.uid;
				boolean isok = senderId.equals(uid);
				if (isok) {
					list.add(new KeyValue("keyId", senderId+"##"+receiverId));
				} else {
					list.add(new KeyValue("keyId", receiverId+"##"+senderId));
				}
			}
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		return list;
	}
	
	
	/**
	* 根据JSONObject构造
	* 
	*/
	public static ChatMessage initWithArray(JSONObject json) {
		ChatMessage model = new ChatMessage();
		try {
			if (!json.isNull("messageId")) {
				model.MessageId=json.getString("messageId");
			}
			// Checked after "messageId", so the uppercase key wins when a record has both.
			if (!json.isNull("MessageId")) {
				model.MessageId=json.getString("MessageId");
			}
			if (!json.isNull("receiverId")) {
				model.receiverId=json.getString("receiverId");	
			}
			if (!json.isNull("senderId")) {
				model.senderId=json.getString("senderId");
			}
			if (!json.isNull("mediaType")) {
				model.mediaType=json.getInt("mediaType");
			}
			if (!json.isNull("time")) {
				model.time=json.getLong("time");
			}
			
			if (!json.isNull("parentId")) {
				model.parentId=json.getString("parentId");
			}
			if (!json.isNull("content")) {
				model.content=json.getString("content");
			}
			if (!json.isNull("url")) {
				model.url=json.getString("url");
			}
			if (!json.isNull("localFileName")) {
				model.localFileName=json.getString("localFileName");
			}
			if (!json.isNull("status")) {
				model.status=json.getInt("status");
			}
			if (!json.isNull("recordDuration")) {
				model.recordDuration=json.getString("recordDuration");
			}
			if(!json.isNull("keyId")){				
				model.keyId=json.getString("keyId");
			}else {
				// Same keyId rule as getKeyValues, but read through isMySendMsg on the fields just
				// filled in.
				if (model.isMySendMsg()) {
					model.keyId=model.senderId+"##"+model.receiverId;
				} else {
					model.keyId=model.receiverId+"##"+model.senderId;
				}
			}
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		return model;
	}
	
    public JSONObject ModelToJson(){
    	JSONObject jsonObject = new JSONObject();
		try {
			// Keys match the ones initWithArray reads, so its output can be parsed back by that
			// method.
			jsonObject.put("messageId", MessageId);
			jsonObject.put("receiverId", receiverId);
			jsonObject.put("senderId", senderId);
			jsonObject.put("mediaType", mediaType);
			jsonObject.put("time", time);
			jsonObject.put("parentId", parentId);
			// Every single quote in the content is turned into a double quote, e.g. it's becomes
			// it"s.
			jsonObject.put("content", content.replaceAll("\'", "\""));
			jsonObject.put("url", url);
			jsonObject.put("localFileName", localFileName);
			jsonObject.put("status", status);
			jsonObject.put("recordDuration", recordDuration);
			jsonObject.put("keyId", keyId);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return jsonObject;
    }
    
    /**
     * json数据转实体
     * @param json
     * @return
     */
    public static ChatMessage JsonToModel(JSONObject json){
    	ChatMessage chatMessage = new ChatMessage();
    	try {
			// Missing keys become "" or 0 rather than null, so the senderId comparison in
			// isMySendMsg below always has a string to work on.
			chatMessage.MessageId = (json.isNull("MessageId")?"":json.getString("MessageId"));
			chatMessage.mediaType = (json.isNull("mediaType")?0:json.getInt("mediaType"));
			// Types 1, 4, 6, 8, 9 and 10 keep "content" as text; every other type treats it as a
			// url and leaves content at its "" default.
			if(chatMessage.mediaType == ChatMediaType.ChatMediaType_Text || 
					chatMessage.mediaType == ChatMediaType.ChatMediaType_Product || 
					chatMessage.mediaType == ChatMediaType.ChatMediaType_News ||
					chatMessage.mediaType == 9 ||
					chatMessage.mediaType == 8 ||
					chatMessage.mediaType == 10){
				chatMessage.content = (json.isNull("content")?"":json.getString("content"));
			}else{
				chatMessage.url = (json.isNull("content")?"":json.getString("content"));
			}
			chatMessage.receiverId = (json.isNull("receiverId")?"":json.getString("receiverId"));
			chatMessage.senderId = (json.isNull("senderId")?"":json.getString("senderId"));
			chatMessage.parentId = (json.isNull("parentId")?"":json.getString("parentId"));
			// Without a "time" key the message is stamped with the current time in epoch
			// milliseconds.
			chatMessage.time= (json.isNull("time")?new Date().getTime():json.getLong("time"));
			chatMessage.status = (json.isNull("status")?0:json.getInt("status"));
			chatMessage.localFileName = (json.isNull("localFileName")?"":json.getString("localFileName"));
			if(!json.isNull("recordDuration")){
				chatMessage.recordDuration = json.getString("recordDuration");
			}
			
			if (chatMessage.isMySendMsg()) {
				chatMessage.keyId = chatMessage.senderId+"##"+chatMessage.receiverId;
			} else {
				chatMessage.keyId = chatMessage.receiverId+"##"+chatMessage.senderId;
			}
		} catch (Exception e) {
			// Any failure is only printed, and the partly filled message is still returned.
			e.printStackTrace();
		} 
    	return chatMessage;
    }
    
    /**
	 * 判断是否是自己发送的消息
	 * @return
	 */
	public boolean isMySendMsg(){
		// Reads the cached login user on every call; the result is true only when senderId equals
		// that uid exactly.
		String uid =LoginUserCache.getInstance().userInfo.uid;
		return this.senderId.equals(uid);
	}
    
	/**
	* 从服务端数据实体化
	*/
	public static ChatMessage initWithReceivedJson(JSONObject json) {
		ChatMessage model = new ChatMessage();
		try {
			if (!json.isNull("MessageId")) {
				model.MessageId=json.getString("MessageId");
			}
			if (!json.isNull("mediaType")) {
				model.mediaType=json.getInt("mediaType");
			}
			
			if (!json.isNull("time")) {
				model.time=json.getLong("time");
			}
			
			if (!json.isNull("parentId")) {
				model.parentId=json.getString("parentId");
			}
			if (!json.isNull("receiverId")) {
				model.receiverId=json.getString("receiverId");
			}
			if (!json.isNull("senderId")) {
				model.senderId=json.getString("senderId");
			}
			
			// Image and voice messages require both "content" and "recordDuration"; a missing one
			// throws, which skips the keyId step below. Types not listed get neither content nor
			// url.
			if (model.mediaType == ChatMediaType.ChatMediaType_Text || 
					model.mediaType == ChatMediaType.ChatMediaType_Product || 
					model.mediaType == ChatMediaType.ChatMediaType_News ||
					model.mediaType == 9 ||
					model.mediaType == 8 ||
					model.mediaType == 10) {
				model.content = json.getString("content");
			} else if (model.mediaType == ChatMediaType.ChatMediaType_Image || 
					model.mediaType == ChatMediaType.ChatMediaType_Radio) {
				model.url = json.getString("content");
				model.recordDuration = json.getString("recordDuration");
			}
		
			// Always reset to 0, the ChatSendReceiveStatus_Doing value, whatever the incoming JSON
			// says.
			model.status = 0;
			
			if (model.isMySendMsg()) {
				model.keyId = model.senderId+"##"+model.receiverId;
			} else {
				model.keyId = model.receiverId+"##"+model.senderId;
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return model;
	}
	
	public static JSONObject getSendDictionary(ChatMessage model) {
		JSONObject json = new JSONObject();
		try {
			// Uses the uppercase "MessageId" key that initWithReceivedJson reads.
			json.put("MessageId", model.MessageId);
			json.put("mediaType", model.mediaType);
			json.put("time", model.time);
			// Text-like types 1, 4, 6, 8 and 9 send content; types not matched by any branch send
			// only MessageId, mediaType and time.
			if(model.mediaType == ChatMediaType.ChatMediaType_Text || 
					model.mediaType == ChatMediaType.ChatMediaType_Product || 
					model.mediaType == ChatMediaType.ChatMediaType_News ||
					model.mediaType == 9 ||
					model.mediaType == 8 ){
				json.put("content", model.content);
			}else if (model.mediaType == ChatMediaType.ChatMediaType_Image){
				json.put("content", model.url);
				json.put("recordDuration", model.receiverId);
			}else if(model.mediaType == ChatMediaType.ChatMediaType_Radio){
				json.put("content", model.url);
				json.put("recordDuration", model.recordDuration);
			}
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		return json;
	}
	
	/**
	 * 重写的 equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ChatMessage other = (ChatMessage) obj;
		// Identity rests only on MessageId, so two copies with different status or content still
		// compare equal, and two messages with null ids are equal.
		if (MessageId == null) {
			if (other.MessageId != null) {
				return false;
			}
		} else if (!MessageId.equals(other.MessageId)) {
			return false;
		}
		return true;
	}
	
	
}
