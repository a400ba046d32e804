/*
 * Holds one list row: an int id, the avatar, name, shiming and renzheng strings, and an int
 * follow. Each is read and written through a plain getter and setter.
 */
package com.almeto.model.bean;

/** One row of a model/user list. */
public class ModelDetailBean {
	private int id;
	private String avatar;
	private String name;
	private String shiming;
	private String renzheng;
	/**
	 * An int rather than a boolean; the class puts no limit on its values.
	 */
	private int follow;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getRenzheng() {
		return renzheng;
	}

	public void setRenzheng(String renzheng) {
		this.renzheng = renzheng;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}
}
