/*
 * Holds the content, name, phone and status strings of one notification, each read and written
 * through a plain getter and setter.
 */
package com.almeto.model.bean;

/** The notification sent to an applicant of a notice. */
public class NoticeMsg {
	private String content;
	private String name;
	/**
	 * Kept as a string, so leading zeros and a plus sign survive.
	 */
	private String phone;
	private String status;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
