/*
 * Part of the backend stand-in (see ModelServer): casting notices. Publishing (roles with prices,
 * photos), lists and search by price and city, comments, applications, the publisher's view of
 * the applicants, the notification template, notifying applicants, and their replies.
 */
package com.almeto.model.server;

import static com.almeto.model.server.ModelServer.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Notices {
	private static final int COMMENT_PAGE = 20;

	static final class Notice {
		int id, uid;
		String title, endTime, content, address, area, date, template = "";
		List<String> pics;
		/** Roles: {id, name, reward}. */
		JSONArray roles;
		final List<Accounts.Comment> comments = new ArrayList<Accounts.Comment>();
	}

	/** One user's application to one notice, and the notification it got. */
	static final class Apply {
		int id, nid, uid;
		/** The publisher has looked at it (a new one makes the notice's status 3). */
		boolean seen;
		boolean notified;
		/** The applicant has opened the notification. */
		boolean read;
		/** -1 no reply yet, 1 can take part, 0 cannot. */
		int reply = -1;
		String content = "";
	}

	private final ModelServer server;
	private final Map<Integer, Notice> notices = new LinkedHashMap<Integer, Notice>();
	private final List<Apply> applies = new ArrayList<Apply>();
	private int nextNotice = 1, nextApply = 1;

	Notices(ModelServer server) {
		this.server = server;
	}

	void routes(Map<String, ModelServer.Handler> r) {
		r.put("notice-add.html", this::add);
		r.put("notice-list.html", this::list);
		r.put("notice-search.html", this::search);
		r.put("app/android/notice-search.html", this::search);
		r.put("notice-applyList.html", this::applied);
		r.put("notice-info.html", this::info);
		r.put("notice-comments.html", this::comment);
		r.put("notice-apply.html", this::apply);
		r.put("notice-model.html", this::applicants);
		r.put("notice-saveTemplate.html", this::saveTemplate);
		r.put("notice-template.html", req -> own(req).template);
		r.put("notice-notify.html", this::notifyApplicants);
		r.put("notice-message.html", this::message);
		r.put("notice-reply.html", this::reply);
	}

	Notice notice(String id) {
		Notice n = null;
		try {
			n = notices.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
			// answered below
		}
		if (n == null) {
			throw new ModelServer.Fail("通告不存在");
		}
		return n;
	}

	/** The notices a model applied to, or the ones another user published. */
	int entryNum(Accounts.User u) {
		int count = 0;
		if (u.type == 0) {
			for (Apply a : applies) {
				count += a.uid == u.id ? 1 : 0;
			}
		} else {
			for (Notice n : notices.values()) {
				count += n.uid == u.id ? 1 : 0;
			}
		}
		return count;
	}

	/** The publisher of notice nid has looked at applicant's profile. */
	void seen(String nid, Accounts.User publisher, Accounts.User applicant) {
		for (Apply a : applies) {
			if (String.valueOf(a.nid).equals(nid.trim()) && a.uid == applicant.id
					&& notices.get(a.nid).uid == publisher.id) {
				a.seen = true;
			}
		}
	}

	private Apply applyOf(Notice n, Accounts.User u) {
		for (Apply a : applies) {
			if (a.nid == n.id && a.uid == u.id) {
				return a;
			}
		}
		return null;
	}

	private List<Apply> appliesOf(Notice n) {
		List<Apply> list = new ArrayList<Apply>();
		for (Apply a : applies) {
			if (a.nid == n.id) {
				list.add(a);
			}
		}
		return list;
	}

	/** Ended the day after end_time ("2024/6/5", as the date picker writes it). */
	private static boolean ended(Notice n) {
		try {
			long end = new SimpleDateFormat("yyyy/M/d").parse(n.endTime).getTime();
			return System.currentTimeMillis() >= end + 24L * 3600 * 1000;
		} catch (ParseException e) {
			return false;
		}
	}

	/** -1 ended, 3 applications the publisher has not looked at, else 1 (published at once). */
	private int status(Notice n) {
		if (ended(n)) {
			return -1;
		}
		for (Apply a : appliesOf(n)) {
			if (!a.seen) {
				return 3;
			}
		}
		return 1;
	}

	/** A row of the notice lists (NoticeListItemBean, EnrollNoticeBean.EnrollNotice). */
	private JSONObject item(Notice n) {
		Accounts.User u = server.accounts.users.get(n.uid);
		int fresh = 0;
		for (Apply a : appliesOf(n)) {
			fresh += a.seen ? 0 : 1;
		}
		StringBuilder type = new StringBuilder();
		for (int i = 0; i < n.roles.size(); i++) {
			type.append(i > 0 ? " " : "").append(n.roles.getJSONObject(i).getString("name"));
		}
		return obj("id", String.valueOf(n.id), "uid", String.valueOf(n.uid), "name", u.get("name"), "avatar",
				u.get("avatar"), "shiming", u.shiming, "address_area", n.area, "date", n.date, "title", n.title,
				"end_time", n.endTime, "type", type.toString(), "status", status(n), "entry_num",
				appliesOf(n).size(), "new_num", fresh);
	}

	/**
	 * A notice page: lastId is the id of the page's last row, or the request's own lastId on an
	 * empty page, so a pull-up past the end adds nothing.
	 */
	private JSONObject noticePage(List<Notice> newestFirst, Req r) {
		ModelServer.Page<Notice> page = ModelServer.page(newestFirst, n -> n.id, r.num("lastId", 0));
		JSONArray list = new JSONArray();
		for (Notice n : page.rows) {
			list.add(item(n));
		}
		return obj("lastId", String.valueOf(page.lastKey), "list", list);
	}

	private List<Notice> newestFirst() {
		List<Notice> list = new ArrayList<Notice>(notices.values());
		Collections.reverse(list);
		return list;
	}

	private Notice own(Req r) {
		Accounts.User me = r.login();
		Notice n = notice(r.str("id"));
		if (n.uid != me.id) {
			throw new ModelServer.Fail("只有发布者可以操作");
		}
		return n;
	}

	// ---- publishing, lists, search ----

	private Object add(Req r) {
		Accounts.User me = r.login();
		Notice n = new Notice();
		n.uid = me.id;
		n.title = r.need("title", "标题");
		n.endTime = r.need("end_time", "截止时间");
		n.content = r.str("content");
		n.address = r.str("address");
		n.area = r.str("address_area");
		n.pics = ModelServer.urlList(r.str("pic"));
		n.roles = new JSONArray();
		if (!r.str("types").trim().isEmpty()) {
			try {
				for (Object o : JSON.parseArray(r.str("types"))) {
					JSONObject role = (JSONObject) o;
					String id = role.getString("id");
					n.roles.add(obj("id", id, "name", Accounts.jobTypeName(id), "reward", role.getString("reward")));
				}
			} catch (RuntimeException e) {
				throw new ModelServer.Fail("职业类型格式错误");
			}
		}
		n.date = ModelServer.now();
		n.id = nextNotice++;
		notices.put(n.id, n);
		r.message = "发布成功";
		return null;
	}

	/** uid "" lists every notice, a user id that user's. */
	private Object list(Req r) {
		String uid = r.str("uid").trim();
		int only = uid.isEmpty() ? 0 : server.accounts.user(uid).id;
		List<Notice> rows = new ArrayList<Notice>();
		for (Notice n : newestFirst()) {
			if (only == 0 || n.uid == only) {
				rows.add(n);
			}
		}
		return noticePage(rows, r);
	}

	/** By city (address_area contains it) and by price (some role's reward within min..max). */
	private Object search(Req r) {
		Double min = bound(r, "min"), max = bound(r, "max");
		String area = r.str("address_area").trim();
		List<Notice> rows = new ArrayList<Notice>();
		for (Notice n : newestFirst()) {
			if (n.area.contains(area) && priced(n, min, max)) {
				rows.add(n);
			}
		}
		return noticePage(rows, r);
	}

	private static Double bound(Req r, String key) {
		String v = r.str(key).trim();
		if (v.isEmpty()) {
			return null;
		}
		try {
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			throw new ModelServer.Fail("价格请填写数字");
		}
	}

	private static boolean priced(Notice n, Double min, Double max) {
		if (min == null && max == null) {
			return true;
		}
		for (int i = 0; i < n.roles.size(); i++) {
			try {
				double reward = Double.parseDouble(n.roles.getJSONObject(i).getString("reward").trim());
				if ((min == null || reward >= min) && (max == null || reward <= max)) {
					return true;
				}
			} catch (RuntimeException e) {
				// a role without a price matches no price range
			}
		}
		return false;
	}

	/** The notices one has applied to, newest application first, with the notification state. */
	private Object applied(Req r) {
		Accounts.User me = r.login();
		List<Apply> rows = new ArrayList<Apply>();
		for (Apply a : applies) {
			if (a.uid == me.id) {
				rows.add(0, a);
			}
		}
		ModelServer.Page<Apply> page = ModelServer.page(rows, a -> a.id, r.num("lastId", 0));
		JSONArray list = new JSONArray();
		for (Apply a : page.rows) {
			JSONObject o = item(notices.get(a.nid));
			o.put("notify", !a.notified ? "0" : a.read ? "2" : "1");
			list.add(o);
		}
		return obj("lastId", String.valueOf(page.lastKey), "list", list);
	}

	/** The notice with its roles, photos and page p of its comments (oldest first). */
	private Object info(Req r) {
		Accounts.User me = r.me();
		Notice n = notice(r.str("id"));
		Accounts.User u = server.accounts.users.get(n.uid);
		int p = Math.max(1, r.num("p", 1));
		JSONArray comments = new JSONArray();
		for (int i = (p - 1) * COMMENT_PAGE; i < Math.min(n.comments.size(), p * COMMENT_PAGE); i++) {
			comments.add(server.accounts.comment(n.comments.get(i)));
		}
		return obj("id", String.valueOf(n.id), "uid", String.valueOf(n.uid), "avatar", u.get("avatar"), "name",
				u.get("name"), "shiming", u.shiming, "hasApply", me != null && applyOf(n, me) != null ? 1 : 0,
				"status", status(n), "address_area", n.area, "address", n.address, "title", n.title, "end_time",
				n.endTime, "entry_num", appliesOf(n).size(), "content", n.content, "date", n.date, "pics",
				new ArrayList<String>(n.pics), "type", n.roles.clone(), "comment", comments);
	}

	private Object comment(Req r) {
		Accounts.User me = r.login();
		Notice n = notice(r.str("id"));
		n.comments.add(new Accounts.Comment(me.id, r.need("content", "评论内容")));
		r.message = "评论成功";
		return null;
	}

	// ---- applications and notifications ----

	private Object apply(Req r) {
		Accounts.User me = r.login();
		Notice n = notice(r.str("id"));
		if (n.uid == me.id) {
			throw new ModelServer.Fail("不能报名自己发布的通告");
		}
		if (ended(n)) {
			throw new ModelServer.Fail("报名已结束");
		}
		if (applyOf(n, me) != null) {
			throw new ModelServer.Fail("已经报名了");
		}
		Apply a = new Apply();
		a.id = nextApply++;
		a.nid = n.id;
		a.uid = me.id;
		applies.add(a);
		r.message = "报名成功";
		return null;
	}

	/**
	 * The publisher's view of the applicants (notify "1": only the notified ones); looking marks
	 * them seen. status: "-1" not notified yet, "0" notified without reply, "1" can take part,
	 * "2" cannot.
	 */
	private Object applicants(Req r) {
		Notice n = own(r);
		boolean notifiedOnly = "1".equals(r.str("notify").trim());
		JSONArray list = new JSONArray();
		for (Apply a : appliesOf(n)) {
			if (notifiedOnly && !a.notified) {
				continue;
			}
			a.seen = true;
			Accounts.User u = server.accounts.users.get(a.uid);
			String status = !a.notified ? "-1" : a.reply == -1 ? "0" : a.reply == 1 ? "1" : "2";
			list.add(obj("uid", String.valueOf(u.id), "status", status, "avatar", u.get("avatar"), "name",
					u.get("name")));
		}
		return list;
	}

	private Object saveTemplate(Req r) {
		Notice n = own(r);
		n.template = r.need("content", "通知内容");
		r.message = "保存成功";
		return null;
	}

	/** Sends the notice's template (or a plain default) to the applicants in uids. */
	private Object notifyApplicants(Req r) {
		Notice n = own(r);
		List<Apply> targets = new ArrayList<Apply>();
		for (String uid : r.need("uids", "通知对象").split("[,\\s]+")) {
			if (uid.isEmpty()) {
				continue;
			}
			Apply a = applyOf(n, server.accounts.user(uid));
			if (a == null) {
				throw new ModelServer.Fail("该用户没有报名");
			}
			if (!a.notified) {
				targets.add(a);
			}
		}
		if (targets.isEmpty()) {
			throw new ModelServer.Fail("已经通知过了");
		}
		String content = n.template.isEmpty() ? "你报名的通告《" + n.title + "》有新通知，请与我联系。" : n.template;
		for (Apply a : targets) {
			a.notified = true;
			a.content = content;
		}
		r.message = "通知已发送";
		return null;
	}

	/** The applicant's notification for notice id, with the publisher's contact. */
	private Object message(Req r) {
		Accounts.User me = r.login();
		Notice n = notice(r.str("id"));
		Apply a = applyOf(n, me);
		if (a == null) {
			throw new ModelServer.Fail("没有报名该通告");
		}
		if (!a.notified) {
			throw new ModelServer.Fail("还没有收到通知");
		}
		a.read = true;
		Accounts.User publisher = server.accounts.users.get(n.uid);
		return obj("content", a.content, "name", publisher.get("name"), "phone", publisher.get("phone"), "status",
				a.reply == -1 ? "0" : a.reply == 1 ? "1" : "2");
	}

	/** type 1: can take part, 0: cannot; once. */
	private Object reply(Req r) {
		Accounts.User me = r.login();
		Apply a = applyOf(notice(r.str("id")), me);
		if (a == null || !a.notified) {
			throw new ModelServer.Fail("还没有收到通知");
		}
		if (a.reply != -1) {
			throw new ModelServer.Fail("已经回复过了");
		}
		int type = r.num("type", -1);
		if (type != 0 && type != 1) {
			throw new ModelServer.Fail("回复类型错误");
		}
		a.reply = type;
		r.message = "回复成功";
		return null;
	}
}
