package com.almeto.model.bean.wrapper;

/** Answer of a single file upload: its URL. */
public class UploadVideoWrapper extends EntityWrapper {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
