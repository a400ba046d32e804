/*
 * Envelope whose result is a list of NoticeApplyModelBean; the list stays null when the answer has
 * none.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.NoticeApplyModelBean;
import java.util.List;

/** Answer holding the applicants of a notice. */
public class NoticeApplyModelWrapper extends EntityWrapper {
	private List<NoticeApplyModelBean> result;

	public List<NoticeApplyModelBean> getResult() {
		return result;
	}

	public void setResult(List<NoticeApplyModelBean> result) {
		this.result = result;
	}
}
