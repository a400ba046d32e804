/*
 * Holds one page of notices: the rows in list and a lastId string next to them. Nothing in this
 * class ties lastId to the rows.
 */
package com.almeto.model.bean;

import java.util.List;

/** One page of notices. */
public class NoticeReturnBean {
	private List<NoticeListItemBean> list;
	private String lastId;

	public List<NoticeListItemBean> getList() {
		return list;
	}

	public void setList(List<NoticeListItemBean> list) {
		this.list = list;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}
}
