package com.almeto.model.bean.wrapper;

/** Answer whose result is a string. */
public class ResultToStringWrapper extends EntityWrapper {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
