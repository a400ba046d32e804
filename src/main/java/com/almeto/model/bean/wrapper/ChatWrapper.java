package com.almeto.model.bean.wrapper;

/** Answer of sending a chat message. */
public class ChatWrapper extends EntityWrapper {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
