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

	/** One notice the user applied to. */
	public static class EnrollNotice {
		private String id;
		private String name;
		private String avatar;
		private String shiming;
		private String date;
		private String title;
		private String end_time;
		private String type;
		private String address_area;
		private String notify;
		private int status;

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

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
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

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getAddress_area() {
			return address_area;
		}

		public void setAddress_area(String address_area) {
			this.address_area = address_area;
		}

		public String getNotify() {
			return notify;
		}

		public void setNotify(String notify) {
			this.notify = notify;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
