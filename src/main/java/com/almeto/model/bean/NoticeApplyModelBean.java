/*
 * Holds one applicant row: uid, name, avatar and status, all strings read and written through
 * plain getters and setters.
 */
package com.almeto.model.bean;

/** A user who applied to a notice. */
public class NoticeApplyModelBean {
	private String uid;
	private String status;
	private String name;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
}
