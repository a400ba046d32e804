/*
 * Envelope whose result carries one DynamicDetailBean; result stays null when the answer has none.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.DynamicDetailBean;

/** Answer holding a post's detail. */
public class DynamicDetailWrapper extends EntityWrapper {
	private DynamicDetailBean result;

	public DynamicDetailBean getResult() {
		return result;
	}

	public void setResult(DynamicDetailBean result) {
		this.result = result;
	}
}
