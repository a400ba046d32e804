/*
 * Stand-in for xUtils' com.lidroid.xutils.HttpUtils: send hands the request on to a loopj
 * AsyncHttpClient and reports back through the RequestCallBack. Called on the UI thread, so
 * every callback arrives on it.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.FileNotFoundException;

import org.apache.http.Header;

public class HttpUtils {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setConnectTimeout(15 * 1000);
		client.setResponseTimeout(60 * 1000);
	}

	public void send(HttpRequest.HttpMethod method, String url,
			RequestParams params, final RequestCallBack<String> callBack) {
		com.loopj.android.http.RequestParams loopjParams;
		try {
			loopjParams = params == null ? null : params.toLoopjParams();
		} catch (FileNotFoundException e) {
			callBack.onFailure(new HttpException(0, e.getMessage(), e), e.getMessage());
			return;
		}
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// isUploading is always true here, while xUtils passes false once progress comes
				// from downloading the response.
				callBack.onLoading(totalSize, bytesWritten, true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				callBack.onSuccess(new ResponseInfo<String>(
						responseString == null ? "" : responseString, statusCode));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				String msg = throwable != null && throwable.getMessage() != null ? throwable
						.getMessage() : responseString;
				callBack.onFailure(new HttpException(statusCode, msg, throwable), msg);
			}
		};
		if (method == HttpRequest.HttpMethod.GET) {
			client.get(url, loopjParams, handler);
		} else {
			client.post(url, loopjParams, handler);
		}
	}
}
