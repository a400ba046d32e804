/*
 * Holds one comment: name, avatar and shiming, plus the comment's date and content, all strings
 * read and written through plain accessors. NoticeCommentBean extends it without adding fields.
 */
package com.almeto.model.bean;

/** A comment on a post. */
public class DynamicComment {
	private String name;
	/**
	 * Kept as text, not parsed into a date or time value.
	 */
	private String date;
	private String content;
	private String avatar;
	private String shiming;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getShiming() {
		return shiming;
	}

	public void setShiming(String shiming) {
		this.shiming = shiming;
	}
}
