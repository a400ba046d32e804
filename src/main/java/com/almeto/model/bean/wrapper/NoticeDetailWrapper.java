/*
 * Envelope whose result is one NoticesDetailBean; code and message come from EntityWrapper, and
 * result may be null.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.NoticesDetailBean;

/** Answer holding one notice's detail. */
public class NoticeDetailWrapper extends EntityWrapper {
	private NoticesDetailBean result;

	public NoticesDetailBean getResult() {
		return result;
	}

	public void setResult(NoticesDetailBean result) {
		this.result = result;
	}
}
