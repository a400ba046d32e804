/*
 * Holds one chat message: the id, messageid and fromid strings, the name and avatar, and the
 * content and date, each read and written through a plain getter and setter. MessageListBean keeps
 * a list of these for each conversation.
 */
package com.almeto.model.bean;

/** One chat message (Gson: fields are the JSON keys). */
public class Message {
	private String id;
	private String messageid;
	private String fromid;
	private String name;
	private String avatar;
	private String content;
	/**
	 * Stored as a string, so sorting messages by it compares text rather than time.
	 */
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
