/*
 * Envelope whose result is one UserDetailBean; result stays null when the answer carries none.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.UserDetailBean;

/** Answer holding a user profile. */
public class UserDetailWrapper extends EntityWrapper {
	private UserDetailBean result;

	public UserDetailBean getResult() {
		return result;
	}

	public void setResult(UserDetailBean result) {
		this.result = result;
	}
}
