package com.almeto.model.bean;

import java.util.List;

/** The post shown on its detail page: a post whose pictures come as "pics". */
public class DynamicInfoBean extends DynamicBean {
	private List<String> pics;

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}
}
