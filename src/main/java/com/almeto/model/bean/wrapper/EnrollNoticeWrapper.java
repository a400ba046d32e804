package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.EnrollNoticeBean;

/** Answer holding one page of applied notices. */
public class EnrollNoticeWrapper extends EntityWrapper {
	private EnrollNoticeBean result;

	public EnrollNoticeBean getResult() {
		return result;
	}

	public void setResult(EnrollNoticeBean result) {
		this.result = result;
	}
}
