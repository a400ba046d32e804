/*
 * Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo: the answer handed to
 * RequestCallBack.onSuccess; result is the response body text.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
