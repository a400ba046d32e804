/*
 * Part of the backend stand-in (see ModelServer): accounts and everything that hangs on one user.
 * Register, login/logout with tokens, password change and reset requests, profiles, follows,
 * model lists and search, privacy settings, certifications, reports, model cards, the job types
 * and the version check.
 */
package com.almeto.model.server;

import static com.almeto.model.server.ModelServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Accounts {

	/** Profile fields, named as the app sends and reads them. */
	static final String[] PROFILE = { "avatar", "face_pic", "name", "sex", "height", "weight", "chest", "waist",
			"hips", "shoes_size", "address", "job_type", "phone", "qq", "weixin", "info", "hair", "skin_color",
			"leg_length", "eye", "lang", "others" };

	/** The job types the server keeps (job-type.html); job_type values are their ids. */
	static final String[][] JOB_TYPES = { { "1", "平面模特" }, { "2", "T台模特" }, { "3", "车展模特" }, { "4", "礼仪模特" },
			{ "5", "试衣模特" }, { "6", "广告演员" }, { "7", "手模" }, { "8", "主持人" } };

	static final class User {
		final int id;
		final String user;
		/** 0 model, anything else another trade (agent). */
		int type;
		String pwd;
		final Map<String, String> info = new HashMap<String, String>();
		/** Non-empty once real-name certified. */
		String shiming = "";
		/** The certified company, once professionally certified. */
		String renzheng = "";
		String push = "1";
		/** The share feed: "0" all shares (the app's default), "1" followed users only. */
		String msg = "0";

		User(int id, String user) {
			this.id = id;
			this.user = user;
		}

		String get(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}
	}

	static final class Follow {
		final int id, from, to;

		Follow(int id, int from, int to) {
			this.id = id;
			this.from = from;
			this.to = to;
		}
	}

	/** A comment on a notice or a share. */
	static final class Comment {
		final int uid;
		final String content, date;

		Comment(int uid, String content) {
			this.uid = uid;
			this.content = content;
			this.date = ModelServer.now();
		}
	}

	static final class Card {
		int id, uid, template;
		String pics, others, big;
	}

	private final ModelServer server;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final List<Follow> follows = new ArrayList<Follow>();
	private final List<Card> cards = new ArrayList<Card>();
	final List<JSONObject> certifications = new ArrayList<JSONObject>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	final List<JSONObject> resets = new ArrayList<JSONObject>();
	/** The version sys-update offers, null for none. */
	String version = System.getProperty("model.server.version");
	private int nextUser = 1, nextFollow = 1, nextCard = 1;

	Accounts(ModelServer server) {
		this.server = server;
	}

	void routes(Map<String, ModelServer.Handler> r) {
		r.put("register-commit.html", this::register);
		r.put("login-up.html", this::login);
		r.put("login-out.html", this::logout);
		r.put("password-reset.html", this::resetPassword);
		r.put("setting-pwd.html", this::changePassword);
		r.put("user-info.html", this::userInfo);
		r.put("setting-info.html", this::updateInfo);
		r.put("job-type.html", this::jobTypes);
		r.put("user-list.html", req -> userList(req, false));
		r.put("user-search.html", req -> userList(req, true));
		r.put("follow-add.html", this::follow);
		r.put("follow-del.html", this::unfollow);
		r.put("follow-others.html", req -> followList(req, true));
		r.put("follow-me.html", req -> followList(req, false));
		r.put("setting-privacy.html", this::privacy);
		r.put("assessment-professional.html", this::professional);
		r.put("assessment-realName.html", this::realName);
		r.put("report-user.html", req -> report(req, "user"));
		r.put("report-notice.html", req -> report(req, "notice"));
		r.put("user-card.html", this::cardList);
		r.put("setting-card.html", this::cardAdd);
		r.put("setting-cardDel.html", this::cardDelete);
		r.put("sys-update.html", this::update);
		r.put("setting-sysStart.html", req -> {
			throw new ModelServer.Fail(""); // no start picture is configured
		});
	}

	// ---- lookups shared with the other parts ----

	User byToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	/** The user with this id text; a checked mistake when there is none. */
	User user(String id) {
		User u = null;
		try {
			u = users.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			// answered below
		}
		if (u == null) {
			throw new ModelServer.Fail("用户不存在");
		}
		return u;
	}

	boolean follows(User from, User to) {
		if (from == null) {
			return false;
		}
		for (Follow f : follows) {
			if (f.from == from.id && f.to == to.id) {
				return true;
			}
		}
		return false;
	}

	List<User> followed(User u) {
		List<User> list = new ArrayList<User>();
		for (Follow f : follows) {
			if (f.from == u.id) {
				list.add(users.get(f.to));
			}
		}
		return list;
	}

	/** A row of the user lists (ModelDetailBean). */
	JSONObject row(User u, User viewer) {
		return obj("id", u.id, "avatar", u.get("avatar"), "name", u.get("name"), "shiming", u.shiming,
				"renzheng", u.renzheng, "follow", follows(viewer, u) ? 1 : 0);
	}

	/** The whole profile (UserDetailBean), without the password. */
	JSONObject profile(User u, User viewer) {
		JSONObject o = obj("id", String.valueOf(u.id), "type", u.type, "user_type", u.type == 0 ? "0" : "1",
				"user", u.user);
		for (String key : PROFILE) {
			o.put(key, u.get(key));
		}
		o.put("job_type", jobTypeNames(u.get("job_type")));
		int followNum = 0, fansNum = 0;
		for (Follow f : follows) {
			followNum += f.from == u.id ? 1 : 0;
			fansNum += f.to == u.id ? 1 : 0;
		}
		o.put("shiming", u.shiming);
		o.put("renzheng", u.renzheng);
		o.put("follow", follows(viewer, u) ? 1 : 0);
		o.put("follow_num", followNum);
		o.put("fans_num", fansNum);
		o.put("entry_num", server.notices.entryNum(u));
		return o;
	}

	/** A comment as the app reads it (NoticeCommentBean, DynamicComment). */
	JSONObject comment(Comment c) {
		User u = users.get(c.uid);
		return obj("name", u.get("name"), "avatar", u.get("avatar"), "shiming", u.shiming, "content", c.content,
				"date", c.date);
	}

	/** The names of job_type ids as the app sends them ("1, 3"), joined by "/", for display. */
	static String jobTypeNames(String ids) {
		StringBuilder names = new StringBuilder();
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				names.append(names.length() == 0 ? "" : "/").append(jobTypeName(id.trim()));
			}
		}
		return names.toString();
	}

	static String jobTypeName(String id) {
		for (String[] t : JOB_TYPES) {
			if (t[0].equals(id)) {
				return t[1];
			}
		}
		return id;
	}

	// ---- accounts ----

	/** The account of this email (case ignored), or null. */
	private User byEmail(String email) {
		for (User u : users.values()) {
			if (u.user.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private Object register(Req r) {
		String name = r.need("user", "邮箱");
		String pwd = r.need("pwd", "密码");
		if (byEmail(name) != null) {
			throw new ModelServer.Fail("该邮箱已注册");
		}
		User u = new User(nextUser++, name);
		u.pwd = pwd;
		u.type = r.num("type", 0);
		for (String key : PROFILE) {
			if (r.has(key)) {
				u.info.put(key, r.str(key));
			}
		}
		users.put(u.id, u);
		r.message = "注册成功";
		return null;
	}

	private Object login(Req r) {
		String name = r.need("user", "账号");
		String pwd = r.need("pwd", "密码");
		User u = byEmail(name);
		if (u == null) {
			throw new ModelServer.Fail("用户不存在");
		}
		if (!u.pwd.equals(pwd)) {
			throw new ModelServer.Fail("密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		JSONObject o = profile(u, u);
		o.put("userToken", token);
		r.message = "登录成功";
		return o;
	}

	private Object logout(Req r) {
		if (tokens.remove(r.str("token")) == null) {
			throw new ModelServer.Fail(102, "未登录");
		}
		return null;
	}

	/** Records the request; the mail itself is not sent from here. */
	private Object resetPassword(Req r) {
		User u = byEmail(r.need("user", "邮箱"));
		if (u == null) {
			throw new ModelServer.Fail("该邮箱未注册");
		}
		resets.add(obj("user", u.user, "date", ModelServer.now()));
		r.message = "已发送邮件";
		return null;
	}

	private Object changePassword(Req r) {
		User me = r.login();
		String oldPwd = r.need("oldPwd", "原密码");
		String newPwd = r.need("newPwd", "新密码");
		if (!me.pwd.equals(oldPwd)) {
			throw new ModelServer.Fail("原密码错误");
		}
		me.pwd = newPwd;
		return null;
	}

	// ---- profiles ----

	/**
	 * getUserInfo sends uid (0: oneself), getUser sends id and, from a notice's applicants, nid:
	 * the notice's publisher looking at an applicant marks that application as seen.
	 */
	private Object userInfo(Req r) {
		User me = r.me();
		int id = r.num("id", r.num("uid", 0));
		User u = id == 0 ? r.login() : user(String.valueOf(id));
		if (me != null && r.has("nid")) {
			server.notices.seen(r.str("nid"), me, u);
		}
		return profile(u, me);
	}

	private Object updateInfo(Req r) {
		User me = r.login();
		if (r.has("name") && r.str("name").trim().isEmpty()) {
			throw new ModelServer.Fail("昵称不能为空");
		}
		if (r.has("type")) {
			me.type = r.num("type", me.type);
		}
		for (String key : PROFILE) {
			if (r.has(key)) {
				me.info.put(key, r.str(key));
			}
		}
		r.message = "保存成功";
		return null;
	}

	private Object jobTypes(Req r) {
		JSONArray list = new JSONArray();
		for (String[] t : JOB_TYPES) {
			list.add(obj("id", t[0], "name", t[1]));
		}
		return list;
	}

	// ---- model lists and follows ----

	/**
	 * user-list and user-search: users of one userType, newest first; for models (userType 0)
	 * grade 1 keeps the professionally certified ones, grade 0 the others, -1 all. lastId is the
	 * id of the page's last row; a page past the end is empty and keeps the cursor, because the
	 * callers append every non-empty page.
	 */
	private Object userList(Req r, boolean search) {
		User me = r.me();
		int userType = r.num("userType", 0);
		int grade = r.num("grade", -1);
		int lastId = r.num("lastId", 0);
		String name = search ? r.need("name", "搜索内容").toLowerCase() : null;
		List<User> rows = new ArrayList<User>();
		for (User u : users.values()) {
			if ((u.type == 0) != (userType == 0)) {
				continue;
			}
			if (userType == 0 && grade == 1 && u.renzheng.isEmpty() || userType == 0 && grade == 0 && !u.renzheng.isEmpty()) {
				continue;
			}
			if (name != null && !u.get("name").toLowerCase().contains(name)) {
				continue;
			}
			rows.add(u);
		}
		Collections.reverse(rows);
		ModelServer.Page<User> page = ModelServer.page(rows, u -> u.id, lastId);
		JSONArray list = new JSONArray();
		for (User u : page.rows) {
			list.add(row(u, me));
		}
		return obj("lastId", page.lastKey, "list", list);
	}

	private Object follow(Req r) {
		User me = r.login();
		User u = user(r.str("id"));
		if (u == me) {
			throw new ModelServer.Fail("不能关注自己");
		}
		if (follows(me, u)) {
			throw new ModelServer.Fail("已经关注过了");
		}
		follows.add(new Follow(nextFollow++, me.id, u.id));
		r.message = "关注成功";
		return null;
	}

	private Object unfollow(Req r) {
		User me = r.login();
		User u = user(r.str("id"));
		for (Follow f : follows) {
			if (f.from == me.id && f.to == u.id) {
				follows.remove(f);
				r.message = "已取消关注";
				return null;
			}
		}
		throw new ModelServer.Fail("还没有关注");
	}

	/**
	 * follow-others (whom id follows) and follow-me (who follows id); id 0 is oneself. Newest
	 * follow first. lastId is the page's last follow; a page past the end is empty and keeps the
	 * cursor, because the callers append every non-empty page after the first.
	 */
	private Object followList(Req r, boolean others) {
		User me = r.me();
		int id = r.num("id", 0);
		User u = id == 0 ? r.login() : user(String.valueOf(id));
		List<Follow> rows = new ArrayList<Follow>();
		for (Follow f : follows) {
			if (others ? f.from == u.id : f.to == u.id) {
				rows.add(f);
			}
		}
		Collections.reverse(rows);
		ModelServer.Page<Follow> page = ModelServer.page(rows, f -> f.id, r.num("lastId", 0));
		JSONArray list = new JSONArray();
		for (Follow f : page.rows) {
			list.add(row(users.get(others ? f.to : f.from), me));
		}
		return obj("lastId", page.lastKey, "list", list);
	}

	// ---- settings, certifications, reports ----

	private Object privacy(Req r) {
		User me = r.login();
		if ("save".equals(r.str("action"))) {
			me.push = String.valueOf(r.num("push", Integer.parseInt(me.push)));
			me.msg = String.valueOf(r.num("msg", Integer.parseInt(me.msg)));
			r.message = "保存成功";
			return null;
		}
		return obj("push", me.push, "msg", me.msg);
	}

	/** Professional certification: granted at once, the company shown as renzheng. */
	private Object professional(Req r) {
		User me = r.login();
		String company = r.need("company_name", "公司名称");
		String pic = r.need("job_cert_pic", "证明图片");
		certifications.add(obj("kind", "professional", "uid", me.id, "company_name", company, "job_cert_pic", pic,
				"date", ModelServer.now()));
		me.renzheng = company;
		r.message = "认证成功";
		return null;
	}

	/** Real-name certification: granted at once, which sets shiming. */
	private Object realName(Req r) {
		User me = r.login();
		String name = r.need("real_name", "真实姓名");
		String number = r.need("cid_number", "身份证号");
		String cidPic = r.need("cid_pic", "身份证照片");
		String photoPic = r.need("photo_pic", "手持身份证照片");
		certifications.add(obj("kind", "realName", "uid", me.id, "real_name", name, "cid_number", number,
				"cid_pic", cidPic, "photo_pic", photoPic, "date", ModelServer.now()));
		me.shiming = "1";
		r.message = "认证成功";
		return null;
	}

	private Object report(Req r, String kind) {
		User me = r.login();
		String id = r.need("id", "举报对象");
		if ("user".equals(kind)) {
			user(id);
		} else {
			server.notices.notice(id);
		}
		reports.add(obj("kind", kind, "id", id, "type", r.str("type"), "by", me.id, "date", ModelServer.now()));
		r.message = "举报成功";
		return null;
	}

	// ---- model cards ----

	/** A user's cards, newest first; id 0 is oneself. */
	private Object cardList(Req r) {
		int id = r.num("id", 0);
		User u = id == 0 ? r.login() : user(String.valueOf(id));
		JSONArray list = new JSONArray();
		for (int i = cards.size() - 1; i >= 0; i--) {
			Card c = cards.get(i);
			if (c.uid == u.id) {
				list.add(obj("id", String.valueOf(c.id), "small", c.big + "-size-200x300", "big", c.big));
			}
		}
		return list;
	}

	/** Makes a card: the chosen pictures laid out on one image. */
	private Object cardAdd(Req r) throws IOException {
		User me = r.login();
		List<String> pics = ModelServer.urlList(r.need("pics", "模卡图片"));
		if (pics.isEmpty()) {
			throw new ModelServer.Fail("模卡图片不能为空");
		}
		Card c = new Card();
		c.id = nextCard++;
		c.uid = me.id;
		c.template = r.num("template", 1);
		c.pics = r.str("pics");
		c.others = r.str("others");
		List<java.nio.file.Path> files = new ArrayList<java.nio.file.Path>();
		for (String url : pics) {
			files.add(server.fileOf(url));
		}
		c.big = server.saveBytes(Images.card(files), ".png");
		cards.add(c);
		r.message = "模卡生成成功";
		return null;
	}

	private Object cardDelete(Req r) {
		User me = r.login();
		String id = r.need("id", "模卡");
		for (Card c : cards) {
			if (String.valueOf(c.id).equals(id.trim()) && c.uid == me.id) {
				cards.remove(c);
				r.message = "删除成功";
				return null;
			}
		}
		throw new ModelServer.Fail("模卡不存在");
	}

	// ---- version ----

	/** Code 100 only when the configured version is newer than the one sent. */
	private Object update(Req r) {
		String current = r.need("version", "版本号");
		if (version == null || version.trim().isEmpty() || compareVersions(version, current) <= 0) {
			throw new ModelServer.Fail(""); // no newer version: empty message, nothing to show
		}
		return obj("app_update", obj("version", version, "android_url", server.base + "model-" + version + ".apk",
				"title", "发现新版本 " + version, "content", "新版本 " + version + " 已发布"));
	}

	/** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\D+"), y = b.trim().split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
