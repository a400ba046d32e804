/*
 * Holds one post: an int id, the uid, avatar, name and shiming, the date, content and video
 * strings, a list of pictures, an int zan_num and a String comment_num. Each accessor only reads
 * or writes its field. DynamicInfoBean extends this class with its own pics list.
 */
package com.almeto.model.bean;

import java.util.List;

/** One post of a share feed. */
public class DynamicBean {
	private int id;
	private String uid;
	private String avatar;
	private String name;
	private String shiming;
	private String date;
	private String content;
	private String video;
	/**
	 * Not created here, so it stays null until set; on a DynamicInfoBean the pictures may be in
	 * pics instead, leaving this one null.
	 */
	private List<String> pic;
	/**
	 * zan_num is an int while comment_num is a String, so code that compares or adds the two needs
	 * a conversion.
	 */
	private int zan_num;
	private String comment_num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public int getZan_num() {
		return zan_num;
	}

	public void setZan_num(int zan_num) {
		this.zan_num = zan_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}
}
