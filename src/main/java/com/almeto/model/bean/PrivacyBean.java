package com.almeto.model.bean;

/** Privacy settings. */
public class PrivacyBean {
	private String push;

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}
}
