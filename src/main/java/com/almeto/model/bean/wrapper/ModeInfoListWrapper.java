package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.ModelDetailBean;
import java.util.List;

/** Answer holding one page of model/user rows. */
public class ModeInfoListWrapper extends EntityWrapper {
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/** One page of model/user rows and the next lastId. */
	public static class Result {
		private List<ModelDetailBean> list;
		private int lastId;

		public List<ModelDetailBean> getList() {
			return list;
		}

		public void setList(List<ModelDetailBean> list) {
			this.list = list;
		}

		public int getLastId() {
			return lastId;
		}

		public void setLastId(int lastId) {
			this.lastId = lastId;
		}
	}
}
