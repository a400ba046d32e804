package com.almeto.model.base;

/**
 * 服务器地址
 * 
 * SERVERURL comes from the system property "model.server" (default a loopback address) and always
 * ends in "/", because every caller appends a relative name such as "sys-update.html".
 */
public class BaseURL {
	public static final String SERVERURL = withSlash(System.getProperty(
			"model.server", "http://127.0.0.1:18080/"));

	/**
	 * 用户分享链接，后面接用户id
	 */
	public static final String SHAREURL = SERVERURL + "share-user.html?id=";

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
