/*
 * Uploads images and video as multipart POST bodies with xUtils HttpUtils, not through the
 * YSTHttpClient path used by the other request classes. Each method adds deviceId and, when one is
 * stored, the token to the body. It then adds a sign computed by
 * ModelUtils.dealUploadImageSignParam from a TreeMap holding just those same values, and finally
 * one or more file parts. A fresh HttpUtils is created per call, and the result reaches the caller
 * only through the RequestCallBack.
 */
package com.almeto.model.net;

import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.BaseURL;
import com.almeto.model.base.ModelUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DefaultUploadClient {

	/**
	 * 模特卡信息上传接口
	 * @param fileList
	 */
	public void uploadModelCardImage(String deviceId,Map fileList,
			RequestCallBack<String> requestCallBack) {
		String url = BaseURL.SERVERURL + "upload-img.html";
		RequestParams requestParams = new RequestParams();
		// This map mirrors the body fields that go into the sign; the files are added after the
		// sign and never enter it.
		Map<String, Object> params = new TreeMap<String, Object>();
		requestParams.addBodyParameter("deviceId", deviceId);
		params.put("deviceId", deviceId);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			params.put("token", token);
			requestParams.addBodyParameter("token", token);
		}
		// The sign has to be computed after the token branch; computed earlier, it would not cover
		// the token already placed in the body.
		requestParams.addBodyParameter("sign",ModelUtils.dealUploadImageSignParam(params));
		// fileList is a raw Map read with get(i), so its keys must be the Integer indices 0 to
		// size-1, each mapped to a path String. A three-entry map yields the parts file[0],
		// file[1] and file[2]. A missing index makes get return null, and new File then throws
		// NullPointerException.
		for(int i = 0 ;i<fileList.size();i++){
			requestParams.addBodyParameter("file["+i+"]", new File(
					(String) fileList.get(i)),"image/png");
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url,requestParams, requestCallBack);
	
	}
	/**
	 * 上传多图
	 * @param fileList
	 */
	public void uploadMutilImage(String deviceId,List fileList,
			RequestCallBack<String> requestCallBack) {
		String url = BaseURL.SERVERURL + "upload-img.html";
		RequestParams requestParams = new RequestParams();
		Map<String, Object> params = new TreeMap<String, Object>();
		requestParams.addBodyParameter("deviceId", deviceId);
		params.put("deviceId", deviceId);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			params.put("token", token);
			requestParams.addBodyParameter("token", token);
		}
		requestParams.addBodyParameter("sign",ModelUtils.dealUploadImageSignParam(params));
		// Each list entry must be a path String, or the cast throws ClassCastException. Two paths
		// produce the parts file[0] and file[1], all labelled image/png whatever their real
		// format.
		for(int i = 0 ;i<fileList.size();i++){
			requestParams.addBodyParameter("file["+i+"]", new File(
					(String) fileList.get(i)),"image/png");
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, requestCallBack);
	
	}
	/**
	 * 上传单张图片
	 */
	public void uploadSingleImage(String deviceId,String filePath,
		RequestCallBack<String> requestCallBack) {
		// A single image goes to upload-image.html under the plain part name file, not to the
		// upload-img.html page used by the multi-image methods.
		String url = BaseURL.SERVERURL + "upload-image.html";
		RequestParams requestParams = new RequestParams();
		Map<String, Object> params = new TreeMap<String, Object>();
		requestParams.addBodyParameter("deviceId", deviceId);
		params.put("deviceId", deviceId);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			params.put("token", token);
			requestParams.addBodyParameter("token", token);
		}
		requestParams.addBodyParameter("sign",ModelUtils.dealUploadImageSignParam(params));
		requestParams.addBodyParameter("file", new File(filePath),"image/png");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url,requestParams, requestCallBack);
	} 
	/**
	 * 上传视频
	 */
	public void uploadVideo(String deviceId,String filePath,
		RequestCallBack<String> requestCallBack) {
		String url = BaseURL.SERVERURL + "upload-video.html";
		RequestParams requestParams = new RequestParams();
		Map<String, Object> params = new TreeMap<String, Object>();
		requestParams.addBodyParameter("deviceId", deviceId);
		params.put("deviceId", deviceId);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			params.put("token", token);
			requestParams.addBodyParameter("token", token);
		}
		requestParams.addBodyParameter("sign",ModelUtils.dealUploadImageSignParam(params));
		// The video part is always labelled video/mp4, regardless of the file's real container.
		requestParams.addBodyParameter("file", new File(filePath),"video/mp4");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url,requestParams, requestCallBack);
	} 
}
