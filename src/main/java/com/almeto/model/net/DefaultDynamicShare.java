/*
 * Wraps the server's feed, like, comment, chat, start-up page and personal-feed endpoints. Each
 * method builds a URL from BaseURL.SERVERURL plus a fixed page name and collects its arguments in
 * a TreeMap. It adds the stored login token when there is one, turns the map into RequestParams
 * through ModelUtils.dealParam, and passes it to the get or post inherited from YSTHttpClient. No
 * state is kept between calls: the token is read fresh from BaseSharedPreUtils every time, so a
 * login or logout applies from the next request on. Results reach the caller only through the
 * supplied handler.
 */
package com.almeto.model.net;

import android.util.Log;

import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.BaseURL;
import com.almeto.model.base.ModelUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP verb is fixed per endpoint and does not follow read versus write: getChatData posts
 * although it only fetches, and deleteDynamicShare uses get. Keep each method's verb as it is when
 * changing it.
 */
public class DefaultDynamicShare extends YSTHttpClient{

	//获取全部动态列表接口   参数:lastid   过滤列表中的最后一个 动态 id
	public void getAllDynamic(int lastId,AsyncHttpResponseHandler handle) {
		String url = BaseURL.SERVERURL + "dynamic-all.html";
		// TreeMap keeps keys in alphabetical order, so dealParam always sees lastId before token,
		// whatever order they were put in.
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("lastId", lastId);
		String token  = BaseSharedPreUtils.getString("token");
		// The token is optional: when none is stored, the request still goes out, just without a
		// token key.
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//获取关注的动态列表
	public void getFollowDynamic(int lastId,AsyncHttpResponseHandler handle) {
		String url = BaseURL.SERVERURL + "dynamic-follow.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("lastId", lastId);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//用户点赞接口  参数id:动态的id
	public void clickSupport( int id,AsyncHttpResponseHandler handle) {
		String url = BaseURL.SERVERURL + "dynamic-zan.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	
	}
	//用户评论动态列表接口   id:动态id    content  :评论内容
	public void commentDynanicShare(int id,String content,AsyncHttpResponseHandler handle) {
		String url = BaseURL.SERVERURL + "dynamic-comments.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		params.put("content", content);
		Log.i("jim", "评论内容-->"+content);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//用户发私聊接口
	public void sendChat(int id,String content,int type,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "chat.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		// The recipient goes under the key to_id, not id as in the other methods of this class.
		params.put("to_id", id);
		params.put("content", content);
		params.put("type", type);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//获取聊天列表接口
	public void getChatData(AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "chat-getNew.html";
		// No argument is put here, so when no token is stored dealParam receives an empty map.
		Map<String, Object> params=new TreeMap<String, Object>();
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
	}
	//获取动态详情页 
	public void getDynamicShareDetail(int id,int p,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "dynamic-info.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("id", id);
		// p is the page number of the detail view and is sent exactly as given; no default page is
		// substituted here.
		params.put("p", p);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	//获取启动广告页
	public void getAdvctPage(AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "setting-sysStart.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	
	//获取个人的动态列表
	/**
	 * 获取个人动态
	 * @param lastId  lastId为0表示请求第一页 ,  lastId不为0表示请求当前id之前  的item
	 * @param uid  uid为0表示请求自己  ,  uid 不为 0 表示请求 他人的 item  
	 * @param handle
	 */
	public void getPersonalDynamic(int lastId,int uid, AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "dynamic-list.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		params.put("lastId", lastId);
		// A uid of 0 is left out of the map. getPersonalDynamic(0, 0, h) therefore sends only
		// lastId=0 and the token, for one's own first page, while getPersonalDynamic(0, 57, h)
		// also sends uid=57.
		if(uid!=0){
			params.put("uid", uid);
		}
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		get(url, requestParams, handle);
	}
	/**
	 * 添加动态
	 * @param content 内容
	 * @param pic    图片
	 * @param video    视频
	 * @param handle
	 */
	public void addDynamicShare(String content,String pic,String video,AsyncHttpResponseHandler handle){
		String url = BaseURL.SERVERURL + "dynamic-add.html";
		Map<String, Object> params=new TreeMap<String, Object>();
		// All three keys are always put, even for a text-only post with no picture or video.
		params.put("content", content);
		params.put("pic", pic);
		params.put("video", video);
		String token  = BaseSharedPreUtils.getString("token");
		if(!ModelUtils.isNullOrEmpty(token)){
			params.put("token", token);
		}
		RequestParams requestParams = ModelUtils.dealParam(params);
		post(url, requestParams, handle);
		
	}
	/**
	 * 删除个人的动态
	 * @param id 动态的id
	 * @param handle
	 */
	public void deleteDynamicShare(int id,AsyncHttpResponseHandler handle){
		// Deletion is sent with get, the same verb as the list reads above.
		String url = BaseURL.SERVERURL + "dynamic-del.html";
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
