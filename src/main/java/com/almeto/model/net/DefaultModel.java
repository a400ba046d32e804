/*
 * Wraps the user directory, user search and follow endpoints. Each method puts its arguments in a
 * TreeMap and adds the stored token when one exists. It then turns the map into RequestParams
 * through ModelUtils.dealParam and sends it with the get inherited from YSTHttpClient. All four
 * calls use GET, including the ones that add or remove a follow, and replies come back only
 * through the handler.
 */
package com.almeto.model.net;

import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.BaseURL;
import com.almeto.model.base.ModelUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

public class DefaultModel extends YSTHttpClient{

	/**
	 * 经纪人或模特列表接口 列表
	 */
	public void getModelInfoList(int lastId,int userType,int  grade,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "user-list.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("lastId", lastId);
		params.put("userType", userType);
		// userType and grade are always sent, even when zero; unlike uid in the personal-feed
		// call, no value here is dropped.
		params.put("grade", grade);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	/**
	 * 搜索好友接口
	 * @param userType 用户类型
	 * @param name
	 * @param grade
	 * @param lastId
	 * @param handle
	 */
	public void searchUser(int userType,String name,int grade,int lastId,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "user-search.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("userType", userType);
		// name goes in unchanged, so an empty search string is still sent under its key.
		params.put("name", name);
		params.put("grade", grade);
		params.put("lastId", lastId);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	/**
	 * 添加关注
	 * @param id 
	 * @param handle
	 */
	public void addFollow(int id,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "follow-add.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		// id is the user to follow; addFollow and delFollow send the same single key and differ
		// only in the page name.
		params.put("id", id);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	
	}
	/**
	 * 取消关注
	 * @param id
	 * @param handle
	 */
	public void delFollow(int id,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "follow-del.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	
	}
}
