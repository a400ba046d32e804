/*
 * Holds one chat conversation row: the id and messagelistid, fromid and from_uid, name, avatar and
 * date, an int num, the lastMessage text, and a list of Message objects. Apart from num and list,
 * every field is a String. Each accessor only reads or writes its field, and list stays null until
 * set.
 */
package com.almeto.model.bean;

import java.util.List;

/** One chat conversation with its new messages (Gson: fields are the JSON keys). */
public class MessageListBean {
	private String id;
	private String messagelistid;
	private String fromid;
	private String from_uid;
	private String name;
	private String avatar;
	private String date;
	/**
	 * The only numeric field; it is not computed from list here, so num and list.size() can
	 * differ.
	 */
	private int num;
	private String lastMessage;
	private List<Message> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessagelistid() {
		return messagelistid;
	}

	public void setMessagelistid(String messagelistid) {
		this.messagelistid = messagelistid;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public List<Message> getList() {
		return list;
	}

	public void setList(List<Message> list) {
		this.list = list;
	}
}
