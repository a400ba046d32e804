/*
 * Stand-in for xUtils' com.lidroid.xutils.exception.HttpException: the failure passed to
 * RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(int exceptionCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.exceptionCode = exceptionCode;
	}

	/**
	 * The HTTP status code, or 0 when no answer arrived.
	 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
