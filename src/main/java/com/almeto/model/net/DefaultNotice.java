/*
 * Wraps the notice endpoints: listing, detail, comments, applying, publishing, searching,
 * reporting, choosing applicants, messages and address-book templates. Every method follows one
 * path: it builds a URL from BaseURL.SERVERURL plus a page name and fills a TreeMap with its
 * arguments. It adds the stored token when non-empty, builds RequestParams with
 * ModelUtils.dealParam, and calls the get or post inherited from YSTHttpClient with the caller's
 * handler. Every id arrives as a String and is sent as given, so no number parsing happens here.
 * The class holds no state, and each call reads the token fresh.
 */
package com.almeto.model.net;

import android.text.TextUtils;
import android.util.Log;

import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.BaseURL;
import com.almeto.model.base.ModelUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * Writes go out as POST: commenting, applying, publishing, reporting, replying, saving a template
 * and notifying all post. Every list, detail, search, message and template read uses get.
 */
public class DefaultNotice extends YSTHttpClient{

	
	//获取通告列表   参数uid:用户id
	public void getAllotices(String lastId ,String uid ,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "notice-list.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("lastId", lastId);
		// lastId and uid are both put unconditionally, so a null or empty argument still appears
		// as a key in the map.
		params.put("uid", uid);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//模特端通告列表   经纪人通告列表	
 	public void getModelAllotices(String lastId,AsyncHttpResponseHandler handle){
 		// Hits the same notice-applyList page with the same single lastId key as
 		// getAppleNoticeList, so the two methods build identical requests.
 		String url = BaseURL.SERVERURL + "notice-applyList.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("lastId", lastId);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//通告详情页   id:通告id  p :当前页码
	public void getNoticeDetail(String id,String p,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-info.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		// TextUtils.isEmpty treats null and "" alike. getNoticeDetail("8", null, h) and
		// getNoticeDetail("8", "", h) both ask for p=1, while a p of "3" is passed through
		// unchanged.
		params.put("p", TextUtils.isEmpty(p)?"1":p);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//用户评论通知接口
	public void commentNotice(String id,String content,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-comments.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		params.put("content", content);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//用户接受通知接口
	public void acceptNotice(String id,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-apply.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//用户发布通告接口
	public void publishNotice(String title,String end_time,String content,String address,
			String pic,String address_area,String types,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-add.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		// All seven fields go in unconditionally; end_time, address_area and types are sent as the
		// caller formatted them, since nothing here converts or checks them.
		params.put("title", title);
		params.put("end_time", end_time);
		params.put("content", content);
		params.put("address", address);
		params.put("pic", pic);
		params.put("address_area", address_area);
		params.put("types", types);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//用户申请通告列表
	public void getAppleNoticeList(String id,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-applyList.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		// The argument named id is sent under the key lastId, so it acts as the paging cursor of
		// the list rather than a notice id.
		params.put("lastId", id);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//通告搜索
	public void getNoticeSearch(String lastId,int min,int max,String address_area,AsyncHttpResponseHandler handle){
 		// This search targets app/android/notice-search.html and takes min and max as ints.
 		// searchNotice below sends the same four keys as Strings to notice-search.html, so the two
 		// reach different URLs.
 		String url = BaseURL.SERVERURL + "app/android/notice-search.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("lastId", lastId);
		params.put("min", min);
		params.put("max", max);
		params.put("address_area", address_area);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//老板端通告申请人列表 接口
	public void getApplyModelList(String id,String notify,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-model.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		params.put("notify", notify);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//通告举报
	public void reportNotice(String id,String type,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "report-notice.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//举报接口  urlString:举报接口地址
	public void report(String id,String type,String urlString,AsyncHttpResponseHandler handle){
 		// urlString is appended directly to SERVERURL, so report(id, type, "report-notice.html",
 		// h) builds exactly the request that reportNotice(id, type, h) builds.
 		String url = BaseURL.SERVERURL + urlString;
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//老板选中模特接口 
	public void replyNotice(String id,int type,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-reply.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		// type is an int here, unlike the String type taken by the report calls.
		params.put("type", type);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//通告消息接口 notice-message.html  
	public void getNoticeMsg(String id,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-message.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//通讯录保存模板接口
	public void saveTemplate(String id,String content,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-saveTemplate.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		Log.i("jim", "id------》"+id);
		params.put("content", content);
		Log.i("jim", "id------》"+content);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//通讯录获取模板内容接口
	public void getNoticeTemplate(String id,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-template.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		// Only the notice id and the optional token are sent; the template text comes back through
		// the handler.
		params.put("id", id);
		
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//通讯录通知接口
	public void noticeNotify(String id,String uid,String ids,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-notify.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		// The ids argument goes out under the key uids, next to the notice id.
		params.put("uids", ids);
		
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//通告搜索
	public void searchNotice(String min,String max,String address_area,String lastId,AsyncHttpResponseHandler handle){
 		String url = BaseURL.SERVERURL + "notice-search.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		// The TreeMap orders these keys as address_area, lastId, max, min, token before dealParam
		// sees them, whatever order they are put in.
		params.put("min", min);
		params.put("max", max);
		params.put("address_area", address_area);
		params.put("lastId", lastId);
		
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
}
