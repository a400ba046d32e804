package com.almeto.model.bean.wrapper;

import com.almeto.model.bean.DynamicBean;
import java.util.List;

/** Answer holding one page of posts. */
public class DynamicListWrapper extends EntityWrapper {
	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/** One page of posts and the next lastId. */
	public static class Result {
		private List<DynamicBean> list;
		private int lastId;

		public List<DynamicBean> getList() {
			return list;
		}

		public void setList(List<DynamicBean> list) {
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
