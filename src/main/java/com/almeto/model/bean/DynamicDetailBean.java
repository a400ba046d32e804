/*
 * Holds a post's detail page: the post itself in info, one page of its comments in data, and the
 * ints page and pagecount. None of these is derived from the others, and data stays null until
 * set.
 */
package com.almeto.model.bean;

import java.util.List;

/** A post with one page of its comments. */
public class DynamicDetailBean {
	private int page;
	private int pagecount;
	private DynamicInfoBean info;
	private List<DynamicComment> data;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public DynamicInfoBean getInfo() {
		return info;
	}

	public void setInfo(DynamicInfoBean info) {
		this.info = info;
	}

	public List<DynamicComment> getData() {
		return data;
	}

	public void setData(List<DynamicComment> data) {
		this.data = data;
	}
}
