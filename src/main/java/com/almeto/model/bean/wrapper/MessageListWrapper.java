package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.MessageListBean;
import java.util.List;

/** Answer holding the conversations with new messages (Gson). */
public class MessageListWrapper extends EntityWrapper {
	private List<MessageListBean> result;

	public List<MessageListBean> getResult() {
		return result;
	}

	public void setResult(List<MessageListBean> result) {
		this.result = result;
	}
}
