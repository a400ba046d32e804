package com.almeto.model.bean.wrapper;

import java.util.List;

/** Answer of a picture upload: the URLs in upload order. */
public class UploadFileWrapper extends EntityWrapper {
	private List<String> result;

	public List<String> getResult() {
		return result;
	}

	public void setResult(List<String> result) {
		this.result = result;
	}
}
