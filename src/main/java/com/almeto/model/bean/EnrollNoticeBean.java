package com.almeto.model.bean;

import java.util.List;

/** One page of the notices the user applied to. */
public class EnrollNoticeBean {
	private List<EnrollNotice> list;
	private String lastId;

	public List<EnrollNotice> getList() {
		return list;
	}

	public void setList(List<EnrollNotice> list) {
		this.list = list;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	/** One notice the user applied to: a notice row and whether the user was notified. */
	public static class EnrollNotice extends NoticeListItemBean {
		private String notify;

		public String getNotify() {
			return notify;
		}

		public void setNotify(String notify) {
			this.notify = notify;
		}
	}
}
