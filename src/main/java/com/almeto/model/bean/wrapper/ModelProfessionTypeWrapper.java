/*
 * Envelope whose result is a list of ModelProfessionTypeBean; callers must handle a null list when
 * the answer omits it.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.ModelProfessionTypeBean;
import java.util.List;

/** Answer holding the profession types. */
public class ModelProfessionTypeWrapper extends EntityWrapper {
	private List<ModelProfessionTypeBean> result;

	public List<ModelProfessionTypeBean> getResult() {
		return result;
	}

	public void setResult(List<ModelProfessionTypeBean> result) {
		this.result = result;
	}
}
