package com.almeto.model.bean;

import java.util.List;

/** The post shown on its detail page. */
public class DynamicInfoBean {
	private String shiming;
	private String date;
	private String content;
	private String video;
	private List<String> pics;

	public String getShiming() {
		return shiming;
	}

	public void setShiming(String shiming) {
		this.shiming = shiming;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}
}
