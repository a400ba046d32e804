/*
 * Builds and sends the user-account requests of the app's network layer. Each public method joins
 * a fixed page name to BaseURL.SERVERURL and gathers its arguments in a TreeMap under the server's
 * field names; most methods also add the token held by BaseSharedPreUtils. The map is turned into
 * RequestParams by ModelUtils.dealParam and passed, with the caller's handler, to the inherited
 * get or post of YSTHttpClient. Every method returns void and leaves the outcome to the supplied
 * AsyncHttpResponseHandler. No fields are kept, and the token is read afresh on each call, so the
 * methods may be called in any order.
 */
package com.almeto.model.net;

import android.text.TextUtils;
import android.util.Log;

import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.BaseURL;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用户API
 */
public class DefaultUser extends YSTHttpClient {

	/**
	 * Sends the client version, clientId and deviceId by GET. Because paramsMap is a TreeMap, its
	 * keys reach dealParam in natural String order: with a stored token that order is clientId,
	 * deviceId, token, version.
	 */
	public void UpdateVersion(String version, String clientId, String deviceId,
			AsyncHttpResponseHandler responseHandler) {
		String url = BaseURL.SERVERURL + "sys-update.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		// The token is read from BaseSharedPreUtils on every call, not held in a field, so a token
		// stored or cleared elsewhere affects the very next request. When isNullOrEmpty reports
		// true, the key is left out entirely rather than sent blank. The same step recurs in most
		// methods below.
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		paramsMap.put("version", version);
		paramsMap.put("clientId", clientId);
		paramsMap.put("deviceId", deviceId);
		// The map goes to ModelUtils.dealParam to become RequestParams, so the key names chosen
		// here are exactly what dealParam receives.
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);

	}

	/**
	 * 登录
	 * 
	 * @param user
	 * @param pwd
	 * @param deviceId
	 * @param responseHandler
	 */
	public void Login(String user, String pwd, String deviceId,
			AsyncHttpResponseHandler responseHandler) {
		// Login attaches no token, only the credentials and deviceId, and uses POST.
		String url = BaseURL.SERVERURL + "login-up.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("user", user);
		paramsMap.put("pwd", pwd);
		paramsMap.put("deviceId", deviceId);
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	// 注册
	public void register(int type,String user, String pwd, String avatar, String name,
			String sex, String height, String weight, String chest,
			String waist, String hips, String shoes_size, String address,
			String job_type, String phone, String qq, String weixin,
			String info, String hair, String skin_color, String leg_length,
			String eye, String lang, String others, AsyncHttpResponseHandler responseHandler) {
		// Registration also sends no token. All twenty-four fields are put whether or not they
		// hold anything, so the map always has twenty-four keys, some of which may carry null
		// values, which a TreeMap accepts.
		String url = BaseURL.SERVERURL + "register-commit.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		// The int type is autoboxed to Integer in this Object-valued map, whereas updateUserInfo
		// sends type as a String.
		paramsMap.put("type", type);
		paramsMap.put("user", user);
		paramsMap.put("pwd", pwd);
		paramsMap.put("avatar", avatar);
		paramsMap.put("name", name);
		paramsMap.put("sex", sex);
		Log.i("jim", "sex-->" + sex);
		paramsMap.put("height", height);
		paramsMap.put("weight", weight);
		paramsMap.put("chest", chest);
		paramsMap.put("waist", waist);
		paramsMap.put("hips", hips);
		paramsMap.put("shoes_size", shoes_size);
		paramsMap.put("address", address);
		paramsMap.put("job_type", job_type);
		Log.i("jim", "job_type-->" + job_type);
		paramsMap.put("phone", phone);
		paramsMap.put("qq", qq);
		paramsMap.put("weixin", weixin);
		paramsMap.put("info", info);
		paramsMap.put("hair", hair);
		paramsMap.put("skin_color", skin_color);
		paramsMap.put("leg_length", leg_length);
		paramsMap.put("eye", eye);
		paramsMap.put("lang", lang);
		paramsMap.put("others", others);
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 重置密码
	 * 
	 * @param email
	 * @param responseHandler
	 */
	public void resetpwd(String email, AsyncHttpResponseHandler responseHandler) {
		// The email argument is sent under the key "user", not "email".
		String url = BaseURL.SERVERURL + "password-reset.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("user", email);
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 获取职业类型
	 * 
	 * @param responseHandler
	 */
	public void getJobType(AsyncHttpResponseHandler responseHandler) {
		// No map is built here, and null is passed as the params, so this call adds no token or
		// other parameter.
		String url = BaseURL.SERVERURL + "job-type.html";
		get(url, null, responseHandler);
	}

	/**
	 * 退出登录
	 * 
	 * @param responseHandler
	 */
	public void loginOut(AsyncHttpResponseHandler responseHandler) {
		// Only the token is sent. If none is stored, an empty map is still converted and the GET
		// still goes out.
		String url = BaseURL.SERVERURL + "login-out.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @param responseHandler
	 */
	public void getUserInfo(int uid, AsyncHttpResponseHandler responseHandler) {
		// Sends the id under the key "uid". getUser calls the same page but uses the key "id".
		String url = BaseURL.SERVERURL + "user-info.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("uid", uid);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @param nid
	 * @param responseHandler
	 */
	public void getUser(int uid, String nid,
			AsyncHttpResponseHandler responseHandler) {
		// Shares the user-info page with getUserInfo but sends the id as "id", plus nid when one
		// is given. Example: getUser(7, "") sends id=7 and the token, with no nid.
		String url = BaseURL.SERVERURL + "user-info.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("id", uid);
		// TextUtils.isEmpty is true for both null and "", so either one omits the nid key.
		if (!TextUtils.isEmpty(nid)) {
			paramsMap.put("nid", nid);
			Log.i("jim", "nid-->" + nid);
		}
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 更新头像和背景图片
	 * 
	 * @param isUserIcon
	 * @param face_pic
	 * @param responseHandler
	 */
	public void updateImg(boolean isUserIcon, String face_pic, AsyncHttpResponseHandler responseHandler) {
		String url = BaseURL.SERVERURL + "setting-info.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		// The flag only chooses the key: true puts the value under "avatar", false under
		// "face_pic". The same string is sent either way, and exactly one of the two keys is
		// present.
		if (isUserIcon) {
			paramsMap.put("avatar", face_pic);
		}else {
			paramsMap.put("face_pic", face_pic);
		}
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		// complete=1 is always sent here and in updateUser, but updateUserInfo does not send it.
		paramsMap.put("complete", 1);
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 更新个人资料
	 * 
	 * @param type,user,pwd,avatar,name,sex,height,weight,chest,waist,hips,shoes_size,address,
	 *            job_type,phone,qq,weixin,info,hair,skin_color,
	 *            leg_length,eye,lang,others
	 * @param responseHandler
	 */
	public void updateUser(int type, String user, String pwd, String avatar,
			String name, String sex, String height, String weight,
			String chest, String waist, String hips, String shoes_size,
			String address, String job_type, String phone, String qq,
			String weixin, String info, String hair, String skin_color,
			String leg_length, String eye, String lang, String others,
			AsyncHttpResponseHandler responseHandler) {
		// Posts the profile to the same setting-info page as updateImg and updateUserInfo. Each
		// field listed below is put unconditionally, nulls included.
		String url = BaseURL.SERVERURL + "setting-info.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("user", user);
		paramsMap.put("name", name);
		paramsMap.put("sex", sex);
		paramsMap.put("height", height);
		paramsMap.put("weight", weight);
		paramsMap.put("chest", chest);
		paramsMap.put("waist", waist);
		paramsMap.put("hips", hips);
		paramsMap.put("shoes_size", shoes_size);
		paramsMap.put("address", address);
		paramsMap.put("job_type", job_type);
		paramsMap.put("phone", phone);
		paramsMap.put("qq", qq);
		paramsMap.put("weixin", weixin);
		paramsMap.put("info", info);
		paramsMap.put("hair", hair);
		paramsMap.put("skin_color", skin_color);
		paramsMap.put("leg_length", leg_length);
		paramsMap.put("eye", eye);
		paramsMap.put("lang", lang);
		paramsMap.put("others", others);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		paramsMap.put("complete", 1);// 资料基本完整
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * Reads every profile field from the bean and posts it to setting-info. The boolean decides
	 * only whether job_type travels with the rest, letting the caller leave the server's job type
	 * unchanged in the request.
	 */
	public void updateUserInfo(UserDetailBean userDetailBean, boolean updateJobType, AsyncHttpResponseHandler responseHandler) {
		String url = BaseURL.SERVERURL + "setting-info.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		// Concatenating with "" turns the value into its decimal text, for example 3 becomes "3",
		// so type is sent as a String rather than the Integer that register uses.
		String type = userDetailBean.getType()+"";
		String user = userDetailBean.getUser();
		String name = userDetailBean.getName();
		String sex = userDetailBean.getSex()+"";
		String height = userDetailBean.getHeight();
		String weight = userDetailBean.getWeight();
		String chest = userDetailBean.getChest();
		String waist = userDetailBean.getWaist();
		String hips = userDetailBean.getHips();
		String shoes_size = userDetailBean.getShoes_size();
		String address = userDetailBean.getAddress();
		// When updateJobType is false, the job_type key is absent from the map, not present with
		// an empty value.
		if (updateJobType) {
			String job_type = userDetailBean.getJob_type();
			paramsMap.put("job_type", job_type);
		}
		String phone = userDetailBean.getPhone();
		String qq = userDetailBean.getQq();
		String weixin = userDetailBean.getWeixin();
		String info = userDetailBean.getInfo();
		String hair = userDetailBean.getHair();
		String skin_color = userDetailBean.getSkin_color();
		String leg_length = userDetailBean.getLeg_length();
		String eye = userDetailBean.getEye();
		String lang = userDetailBean.getLang();
		String others = userDetailBean.getOthers();
		
		// The values are put only after all getters have run; a getter that throws therefore stops
		// the call before anything is sent.
		paramsMap.put("type", type);
		paramsMap.put("user", user);
		paramsMap.put("name", name);
		paramsMap.put("sex", sex);
		paramsMap.put("height", height);
		paramsMap.put("weight", weight);
		paramsMap.put("chest", chest);
		paramsMap.put("waist", waist);
		paramsMap.put("hips", hips);
		paramsMap.put("shoes_size", shoes_size);
		paramsMap.put("address", address);
		paramsMap.put("phone", phone);
		paramsMap.put("qq", qq);
		paramsMap.put("weixin", weixin);
		paramsMap.put("info", info);
		paramsMap.put("hair", hair);
		paramsMap.put("skin_color", skin_color);
		paramsMap.put("leg_length", leg_length);
		paramsMap.put("eye", eye);
		paramsMap.put("lang", lang);
		paramsMap.put("others", others);
		// Unlike updateUser and updateImg, no complete flag is added here.
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 搜索模特
	 * 
	 * @param userType
	 * @param name
	 * @param grade
	 * @param lastId
	 * @param responseHandler
	 */
	public void searchUser(String userType, String name, String grade,
			int lastId, AsyncHttpResponseHandler responseHandler) {
		// All four search fields are always put, and lastId is boxed from int. A null name or
		// grade is stored as a null value rather than skipped, unlike makeModelCard's check on
		// others.
		String url = BaseURL.SERVERURL + "user-search.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("userType", userType);
		paramsMap.put("name", name);
		paramsMap.put("grade", grade);
		paramsMap.put("lastId", lastId);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 上传认证信息
	 * 
	 * @param real_name
	 * @param cid_number
	 * @param fileList
	 * @param responseHandler
	 */
	public void realNameAuth(String real_name, String cid_number,
			List fileList, AsyncHttpResponseHandler responseHandler) {
		// fileList must hold at least two elements: index 0 is sent as cid_pic and index 1 as
		// photo_pic, and any further elements are ignored. With fewer than two, get throws
		// IndexOutOfBoundsException before the request is built. The elements are put as plain
		// Objects, so their runtime type passes to dealParam unchanged.
		String url = BaseURL.SERVERURL + "assessment-realName.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("real_name", real_name);
		paramsMap.put("cid_number", cid_number);
		paramsMap.put("cid_pic", fileList.get(0));
		paramsMap.put("photo_pic", fileList.get(1));
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	public void jobAuth(String company_name, String job_cert_pic,
			AsyncHttpResponseHandler responseHandler) {
		// job_cert_pic is put as a String value, not attached as a file as uploadHead does with
		// its image.
		String url = BaseURL.SERVERURL + "assessment-professional.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("company_name", company_name);
		paramsMap.put("job_cert_pic", job_cert_pic);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 获取模卡信息
	 * 
	 * @param id
	 * @param responseHandler
	 */
	public void getModelCard(int id, AsyncHttpResponseHandler responseHandler) {
		// Fetches a card by its int id using GET.
		String url = BaseURL.SERVERURL + "user-card.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("id", id);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	public void deleteModelCard(String id, AsyncHttpResponseHandler responseHandler) {
		// Deletion uses the setting-cardDel page and POST, and takes the id as a String, unlike
		// getModelCard's int.
		String url = BaseURL.SERVERURL + "setting-cardDel.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("id", id);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPwd
	 * @param newPwd
	 * @param responseHandler
	 */
	public void modifyPwd(String oldPwd, String newPwd,
			AsyncHttpResponseHandler responseHandler) {
		// Both passwords and the token go in one POST to setting-pwd.
		String url = BaseURL.SERVERURL + "setting-pwd.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("oldPwd", oldPwd);
		paramsMap.put("newPwd", newPwd);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 关注的人
	 * 
	 * @param lastId
	 * @param id
	 * @param responseHandler
	 */
	public void getFollowOthers(int lastId, int id,
			AsyncHttpResponseHandler responseHandler) {
		// getFollowOthers and getFollowMe send the same lastId, id and token keys, and differ only
		// in the page they call.
		String url = BaseURL.SERVERURL + "follow-others.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("lastId", lastId);
		paramsMap.put("id", id);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 粉丝
	 * 
	 * @param lastId
	 * @param id
	 * @param responseHandler
	 */
	public void getFollowMe(int lastId, int id,
			AsyncHttpResponseHandler responseHandler) {
		// Same parameter set as getFollowOthers, sent to follow-me.
		String url = BaseURL.SERVERURL + "follow-me.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("lastId", lastId);
		paramsMap.put("id", id);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 上传头像
	 * 
	 * @param deviceId
	 * @param filePath
	 * @param responseHandler
	 */
	public void uploadHead(String deviceId, String filePath,
			AsyncHttpResponseHandler responseHandler) {
		// Upload builds the text fields through dealParam first and then adds the image straight
		// to the returned RequestParams, so the file never passes through the map.
		String url = BaseURL.SERVERURL + "upload-image.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("deviceId", deviceId);
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		// Constructing a File does not check that the path exists; that check happens in
		// params.put, which throws FileNotFoundException for a missing file.
		File myFile = new File(filePath);
		try {
			// The image is always labelled image/png, whatever the file's actual format or
			// extension.
			params.put("file", myFile, "image/png");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Without its file the request is not sent; the caller hears of the failure.
			responseHandler.sendFailureMessage(0, null, null, e);
			return;
		}
		post(url, params, responseHandler);
	}

	/**
	 * 生成模卡
	 * 
	 * @param template,pics,others
	 * @param responseHandler
	 */
	public void makeModelCard(int template, String pics, String others,
			AsyncHttpResponseHandler responseHandler) {
		// template and pics are always sent, and pics is a single String.
		String url = BaseURL.SERVERURL + "setting-card.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		paramsMap.put("template", template);
		paramsMap.put("pics", pics);
		// others is omitted when it is null or "", so an empty value never reaches the server.
		if (!TextUtils.isEmpty(others)) {
			paramsMap.put("others", others);
		}
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		post(url, params, responseHandler);
	}

	/**
	 * 私信列表
	 * 
	 * @param responseHandler
	 */
	public void getMessageList(AsyncHttpResponseHandler responseHandler) {
		// Sends only the token by GET.
		String url = BaseURL.SERVERURL + "chat-getNew.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 隐私设置
	 * 
	 * @param responseHandler
	 */
	public void getPrivacy(AsyncHttpResponseHandler responseHandler) {
		// Reads the privacy settings from setting-privacy, sending only the token; savePrivacy
		// uses the same page.
		String url = BaseURL.SERVERURL + "setting-privacy.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

	/**
	 * 保存隐私设置
	 * 
	 * @param push
	 * @param msg
	 * @param responseHandler
	 */
	public void savePrivacy(int push, int msg,
			AsyncHttpResponseHandler responseHandler) {
		String url = BaseURL.SERVERURL + "setting-privacy.html";
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		String token = BaseSharedPreUtils.getString("token");
		if (!ModelUtils.isNullOrEmpty(token)) {
			paramsMap.put("token", token);
		}
		// action=save is what sets this request apart from getPrivacy on the same page. push and
		// msg are boxed ints, and the whole request goes by GET, not POST.
		paramsMap.put("action", "save");
		paramsMap.put("push", push);
		paramsMap.put("msg", msg);
		RequestParams params = ModelUtils.dealParam(paramsMap);
		get(url, params, responseHandler);
	}

}
