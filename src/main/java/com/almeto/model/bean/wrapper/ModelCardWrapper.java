/*
 * Envelope whose result is a list of ModelCard; the list is null when the answer omits it.
 */
package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.ModelCard;
import java.util.List;

/** Answer holding a user's model cards. */
public class ModelCardWrapper extends EntityWrapper {
	private List<ModelCard> result;

	public List<ModelCard> getResult() {
		return result;
	}

	public void setResult(List<ModelCard> result) {
		this.result = result;
	}
}
