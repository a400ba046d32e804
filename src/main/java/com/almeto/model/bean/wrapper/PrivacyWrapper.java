/*
 * Envelope whose result is one PrivacyBean; it stays null when the answer omits it.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.PrivacyBean;

/** Answer holding the privacy settings. */
public class PrivacyWrapper extends EntityWrapper {
	private PrivacyBean result;

	public PrivacyBean getResult() {
		return result;
	}

	public void setResult(PrivacyBean result) {
		this.result = result;
	}
}
