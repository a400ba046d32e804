/*
 * Envelope whose result is one NoticeMsg; it stays null when the answer omits it.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.NoticeMsg;

/** Answer holding a notice notification. */
public class NoticeMsgWrapper extends EntityWrapper {
	private NoticeMsg result;

	public NoticeMsg getResult() {
		return result;
	}

	public void setResult(NoticeMsg result) {
		this.result = result;
	}
}
