/*
 * Holds one notice's detail: the id, uid, avatar, name and shiming, address_area and address,
 * title, end_time and content, the ints entry_num, hasApply and status, and three lists: the roles
 * wanted, the pictures and the comments. Each accessor only reads or writes its field. None of the
 * lists is created here, so each stays null until it is set.
 */
package com.almeto.model.bean;

import java.util.List;

/** One notice with its roles, pictures and comments. */
public class NoticesDetailBean {
	private String id;
	private String uid;
	private String avatar;
	private String name;
	private String shiming;
	private String address_area;
	private String title;
	private String end_time;
	private String address;
	private String content;
	private int entry_num;
	/**
	 * An int rather than a boolean; the class puts no limit on its values.
	 */
	private int hasApply;
	private int status;
	/**
	 * A list of roles with rewards, unlike the single String type field of NoticeListItemBean,
	 * even though both fields share the same name.
	 */
	private List<NoticeDetailProfressType> type;
	private List<String> pics;
	/**
	 * The comments as NoticeCommentBean, which carries the same fields as DynamicComment.
	 */
	private List<NoticeCommentBean> comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getAddress_area() {
		return address_area;
	}

	public void setAddress_area(String address_area) {
		this.address_area = address_area;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getEntry_num() {
		return entry_num;
	}

	public void setEntry_num(int entry_num) {
		this.entry_num = entry_num;
	}

	public int getHasApply() {
		return hasApply;
	}

	public void setHasApply(int hasApply) {
		this.hasApply = hasApply;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<NoticeDetailProfressType> getType() {
		return type;
	}

	public void setType(List<NoticeDetailProfressType> type) {
		this.type = type;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public List<NoticeCommentBean> getComment() {
		return comment;
	}

	public void setComment(List<NoticeCommentBean> comment) {
		this.comment = comment;
	}
}
