package com.almeto.model.bean;

/** One role wanted by a notice, with its reward. */
public class NoticeDetailProfressType {
	private String name;
	private String reward;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}
}
