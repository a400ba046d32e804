/*
 * Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest (the xUtils library is not
 * available): only the HttpMethod enum that the app passes to HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST, GET
	}
}
