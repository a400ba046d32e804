/*
 * Holds one card picture: an id plus small and big strings, each read and written through a plain
 * getter and setter.
 */
package com.almeto.model.bean;

/** One model card picture (small and big URL). */
public class ModelCard {
	private String id;
	private String small;
	private String big;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}
}
