package com.almeto.model.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Superclass of the API classes: GET and POST over one shared client. Handlers created on the UI
 * thread are called back on it.
 */
public class YSTHttpClient {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setConnectTimeout(10 * 1000);
		client.setResponseTimeout(20 * 1000);
	}

	/**
	 * params may be null.
	 */
	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
