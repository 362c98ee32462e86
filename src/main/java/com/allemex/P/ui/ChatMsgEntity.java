/*
 * Mutable holder for one chat message: an id, an int type, text or raw bytes, a duration, a
 * picture file name, the sender and whether the local user sent it, plus the send time and two
 * display flags and a send status. Every field is private and is reached only through a plain
 * getter and setter with no checks. Callers therefore own validation and keep the fields
 * consistent with each other.
 */
package com.allemex.P.ui;

import java.util.Date;

public class ChatMsgEntity {

	private String id;

	/**
	 * Any int is accepted; nothing here limits the range.
	 */
	private int msgType;
	private String text;
	/**
	 * The setter keeps the caller's array itself and the getter hands that same array back, so
	 * changes through either reference show in both places.
	 */
	private byte[] byteArray;
	private int duration;
	private String picfileName;
	private ChatMsgSender sender;
	private boolean senderSelf; // 是否为本人发送的消息
	private Date sendTime; // 消息发送时间
	/**
	 * Starts true, so a new message shows its send time until a caller turns this off.
	 */
	private boolean sendTimeVisiable = true; // 是否显示消息发送时间，默认会显示。
	/**
	 * Starts true, so each new object counts as unread until set to false.
	 */
	private boolean voiceMsgUnread = true;
	/**
	 * 消息发送状态
	 */
	private int sendStatus = 1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public void setByteArray(byte[] byteArray) {
		this.byteArray = byteArray;
	}

	public ChatMsgSender getSender() {
		return sender;
	}

	public void setSender(ChatMsgSender sender) {
		this.sender = sender;
	}

	public boolean isSenderSelf() {
		return senderSelf;
	}

	public void setSenderSelf(boolean senderSelf) {
		this.senderSelf = senderSelf;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isSendTimeVisiable() {
		return sendTimeVisiable;
	}

	public void setSendTimeVisiable(boolean sendTimeVisiable) {
		this.sendTimeVisiable = sendTimeVisiable;
	}

	public String getPicfileName() {
		return picfileName;
	}

	public void setPicfileName(String picfileName) {
		this.picfileName = picfileName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isVoiceMsgUnread() {
		return voiceMsgUnread;
	}

	public void setVoiceMsgUnread(boolean voiceMsgUnread) {
		this.voiceMsgUnread = voiceMsgUnread;
	}

	/**
	 * Returns 1 for a new object unless a caller has set another value.
	 */
	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

}
