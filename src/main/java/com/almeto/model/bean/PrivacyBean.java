package com.almeto.model.bean;

/** Privacy settings. */
public class PrivacyBean {
	private String push;
	/** "1" the feed of followed users, "0" all shares. */
	private String msg;

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
