/*
 * Envelope whose result is one NoticeReturnBean holding a page; result stays null if absent.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.NoticeReturnBean;

/** Answer holding one page of notices. */
public class NoticeListWrapper extends EntityWrapper {
	private NoticeReturnBean result;

	public NoticeReturnBean getResult() {
		return result;
	}

	public void setResult(NoticeReturnBean result) {
		this.result = result;
	}
}
