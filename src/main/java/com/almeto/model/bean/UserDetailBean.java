/*
 * Plain serializable record of one user's profile. Each value sits in a private field with a
 * matching getter and setter, and no method checks, converts or derives anything. Measurements and
 * contact details are kept as text, while type, follow and the three counters are ints.
 * UserDetailWrapper carries it as the result of a server answer, so the accessor names,
 * underscores included, are the property names a bean-based JSON mapper matches against the
 * answer's keys.
 */
package com.almeto.model.bean;

import java.io.Serializable;

/** A user profile (own or another user's); stored with BaseSharedPreUtils.putObject. */
public class UserDetailBean implements Serializable {
	/**
	 * Changing this value makes Java serialization reject instances written with the old one
	 * (InvalidClassException), so a stored profile could no longer be read back.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * type is an int and user_type is a String; they are separate fields, and nothing in this
	 * class keeps them consistent.
	 */
	private int type;
	private String user_type;
	private String user;
	private String pwd;
	private String userToken;
	private String avatar;
	private String face_pic;
	private String name;
	private String sex;
	/**
	 * Height, weight and the body sizes below are strings, so no unit or numeric range is enforced
	 * here; a caller that needs a number must parse it.
	 */
	private String height;
	private String weight;
	private String chest;
	private String waist;
	private String hips;
	private String shoes_size;
	private String address;
	private String job_type;
	private String phone;
	private String qq;
	private String weixin;
	private String info;
	private String hair;
	private String skin_color;
	private String leg_length;
	private String eye;
	private String lang;
	private String others;
	private String shiming;
	private String renzheng;
	/**
	 * follow is a separate int from the follow_num count. Unset int fields stay 0 and unset String
	 * fields stay null, so an answer that lacks a key reads as 0 or null rather than failing.
	 */
	private int follow;
	private int follow_num;
	private int fans_num;
	private int entry_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Accessors keep the field's underscore; renaming one changes the bean property name it
	 * exposes.
	 */
	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getFace_pic() {
		return face_pic;
	}

	public void setFace_pic(String face_pic) {
		this.face_pic = face_pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getChest() {
		return chest;
	}

	public void setChest(String chest) {
		this.chest = chest;
	}

	public String getWaist() {
		return waist;
	}

	public void setWaist(String waist) {
		this.waist = waist;
	}

	public String getHips() {
		return hips;
	}

	public void setHips(String hips) {
		this.hips = hips;
	}

	public String getShoes_size() {
		return shoes_size;
	}

	public void setShoes_size(String shoes_size) {
		this.shoes_size = shoes_size;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getJob_type() {
		return job_type;
	}

	public void setJob_type(String job_type) {
		this.job_type = job_type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getHair() {
		return hair;
	}

	public void setHair(String hair) {
		this.hair = hair;
	}

	public String getSkin_color() {
		return skin_color;
	}

	public void setSkin_color(String skin_color) {
		this.skin_color = skin_color;
	}

	public String getLeg_length() {
		return leg_length;
	}

	public void setLeg_length(String leg_length) {
		this.leg_length = leg_length;
	}

	public String getEye() {
		return eye;
	}

	public void setEye(String eye) {
		this.eye = eye;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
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

	public int getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(int follow_num) {
		this.follow_num = follow_num;
	}

	public int getFans_num() {
		return fans_num;
	}

	public void setFans_num(int fans_num) {
		this.fans_num = fans_num;
	}

	public int getEntry_num() {
		return entry_num;
	}

	public void setEntry_num(int entry_num) {
		this.entry_num = entry_num;
	}
}
