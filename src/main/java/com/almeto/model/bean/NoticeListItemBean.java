/*
 * Holds one notice row: id, title, type, date, end_time and address_area, the name, avatar and
 * shiming strings, and the ints status, entry_num and new_num. Each accessor only reads or writes
 * its field. EnrollNoticeBean.EnrollNotice extends this class with a notify field, and
 * NoticeReturnBean carries a list of these rows.
 */
package com.almeto.model.bean;

/** One notice row of a notice list. */
public class NoticeListItemBean {
	private String id;
	private String name;
	private String avatar;
	private String shiming;
	private String title;
	private String end_time;
	private String address_area;
	private String date;
	private String type;
	/**
	 * status is an int here, while NoticeApplyModelBean keeps its status as a String, so the two
	 * cannot be compared without a conversion.
	 */
	private int status;
	private int entry_num;
	private int new_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getShiming() {
		return shiming;
	}

	public void setShiming(String shiming) {
		this.shiming = shiming;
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

	public String getAddress_area() {
		return address_area;
	}

	public void setAddress_area(String address_area) {
		this.address_area = address_area;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEntry_num() {
		return entry_num;
	}

	public void setEntry_num(int entry_num) {
		this.entry_num = entry_num;
	}

	public int getNew_num() {
		return new_num;
	}

	public void setNew_num(int new_num) {
		this.new_num = new_num;
	}
}
