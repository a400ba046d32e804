/*
 * Part of the backend stand-in (see ModelServer): the share feed (posts with pictures or a video,
 * likes, comments, all / followed / one user's, delete) and private chat messages, which
 * chat-getNew delivers to the receiver once, grouped by sender.
 */
package com.almeto.model.server;

import static com.almeto.model.server.ModelServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Shares {
	private static final int COMMENT_PAGE = 10;

	static final class Share {
		int id, uid;
		String content, video, date;
		List<String> pics;
		final Set<Integer> likes = new HashSet<Integer>();
		final List<Accounts.Comment> comments = new ArrayList<Accounts.Comment>();
	}

	static final class Chat {
		int id, from, to, type;
		String content, date;
		boolean delivered;
	}

	private final ModelServer server;
	/** Newest first. */
	private final List<Share> shares = new ArrayList<Share>();
	private final List<Chat> chats = new ArrayList<Chat>();
	private int nextShare = 1, nextChat = 1;

	Shares(ModelServer server) {
		this.server = server;
	}

	void routes(Map<String, ModelServer.Handler> r) {
		r.put("dynamic-add.html", this::add);
		r.put("dynamic-all.html", req -> feed(req, shares));
		r.put("dynamic-follow.html", this::followed);
		r.put("dynamic-list.html", this::personal);
		r.put("dynamic-zan.html", this::like);
		r.put("dynamic-comments.html", this::comment);
		r.put("dynamic-info.html", this::info);
		r.put("dynamic-del.html", this::delete);
		r.put("chat.html", this::send);
		r.put("chat-getNew.html", this::receive);
	}

	private Share share(String id) {
		for (Share s : shares) {
			if (String.valueOf(s.id).equals(id.trim())) {
				return s;
			}
		}
		throw new ModelServer.Fail("动态不存在");
	}

	// ---- the feed ----

	private Object add(Req r) {
		Accounts.User me = r.login();
		Share s = new Share();
		s.uid = me.id;
		s.content = r.str("content");
		s.pics = ModelServer.urlList(r.str("pic"));
		s.video = r.str("video").trim();
		if (s.content.trim().isEmpty() && s.pics.isEmpty() && s.video.isEmpty()) {
			throw new ModelServer.Fail("内容不能为空");
		}
		s.date = ModelServer.now();
		s.id = nextShare++;
		shares.add(0, s);
		r.message = "发布成功";
		return null;
	}

	/**
	 * A feed page (DynamicBean rows). lastId is the id of the page's last post while more follow;
	 * 1 marks the last page, as the callers read it (MyShareActivity, UserDetailForOtherActivity).
	 */
	private Object feed(Req r, List<Share> newestFirst) {
		ModelServer.Page<Share> page = ModelServer.page(newestFirst, s -> s.id, r.num("lastId", 0));
		JSONArray list = new JSONArray();
		for (Share s : page.rows) {
			Accounts.User u = server.accounts.users.get(s.uid);
			list.add(obj("id", s.id, "uid", String.valueOf(s.uid), "avatar", u.get("avatar"), "name", u.get("name"),
					"shiming", u.shiming, "date", s.date, "content", s.content, "pic", new ArrayList<String>(s.pics),
					"video", s.video, "zan_num", s.likes.size(), "comment_num", String.valueOf(s.comments.size())));
		}
		return obj("lastId", page.more ? page.lastKey : 1, "list", list);
	}

	/** Posts of the users one follows. */
	private Object followed(Req r) {
		Set<Integer> followed = new HashSet<Integer>();
		for (Accounts.User u : server.accounts.followed(r.login())) {
			followed.add(u.id);
		}
		List<Share> rows = new ArrayList<Share>();
		for (Share s : shares) {
			if (followed.contains(s.uid)) {
				rows.add(s);
			}
		}
		return feed(r, rows);
	}

	/** One user's posts; without uid one's own. */
	private Object personal(Req r) {
		int uid = r.num("uid", 0);
		Accounts.User u = uid == 0 ? r.login() : server.accounts.user(String.valueOf(uid));
		List<Share> rows = new ArrayList<Share>();
		for (Share s : shares) {
			if (s.uid == u.id) {
				rows.add(s);
			}
		}
		return feed(r, rows);
	}

	/** One like per user; the result is the new count. */
	private Object like(Req r) {
		Accounts.User me = r.login();
		Share s = share(r.str("id"));
		if (!s.likes.add(me.id)) {
			throw new ModelServer.Fail("已经赞过了");
		}
		r.message = "点赞成功";
		return String.valueOf(s.likes.size());
	}

	private Object comment(Req r) {
		Accounts.User me = r.login();
		Share s = share(r.str("id"));
		s.comments.add(new Accounts.Comment(me.id, r.need("content", "评论内容")));
		r.message = "评论成功";
		return null;
	}

	/** The post and page p of its comments, newest first (p 0 and 1 are the first page). */
	private Object info(Req r) {
		Share s = share(r.str("id"));
		Accounts.User u = server.accounts.users.get(s.uid);
		int p = Math.max(1, r.num("p", 1));
		int pageCount = Math.max(1, (s.comments.size() + COMMENT_PAGE - 1) / COMMENT_PAGE);
		JSONArray data = new JSONArray();
		for (int i = (p - 1) * COMMENT_PAGE; i < Math.min(s.comments.size(), p * COMMENT_PAGE); i++) {
			data.add(server.accounts.comment(s.comments.get(s.comments.size() - 1 - i)));
		}
		JSONObject info = obj("shiming", u.shiming, "date", s.date, "content", s.content, "pics",
				new ArrayList<String>(s.pics), "video", s.video);
		return obj("page", p, "pagecount", pageCount, "info", info, "data", data);
	}

	private Object delete(Req r) {
		Accounts.User me = r.login();
		Share s = share(r.str("id"));
		if (s.uid != me.id) {
			throw new ModelServer.Fail("只能删除自己的动态");
		}
		shares.remove(s);
		r.message = "删除成功";
		return null;
	}

	// ---- chat ----

	private Object send(Req r) {
		Accounts.User me = r.login();
		Accounts.User to = server.accounts.user(r.str("to_id"));
		if (to == me) {
			throw new ModelServer.Fail("不能给自己发私信");
		}
		Chat c = new Chat();
		c.content = r.need("content", "消息内容");
		c.id = nextChat++;
		c.from = me.id;
		c.to = to.id;
		c.type = r.num("type", 0);
		c.date = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date());
		chats.add(c);
		r.message = "发送成功";
		return String.valueOf(c.id);
	}

	/** The messages not yet delivered to the caller, grouped by sender; each is delivered once. */
	private Object receive(Req r) {
		Accounts.User me = r.login();
		Map<Integer, JSONObject> bySender = new LinkedHashMap<Integer, JSONObject>();
		for (Chat c : chats) {
			if (c.to != me.id || c.delivered) {
				continue;
			}
			c.delivered = true;
			JSONObject group = bySender.get(c.from);
			if (group == null) {
				Accounts.User from = server.accounts.users.get(c.from);
				group = obj("from_uid", String.valueOf(from.id), "name", from.get("name"), "avatar",
						from.get("avatar"), "num", 0, "list", new JSONArray());
				bySender.put(c.from, group);
			}
			group.getJSONArray("list").add(obj("content", c.content, "date", c.date));
			group.put("num", group.getIntValue("num") + 1);
			group.put("date", c.date);
			group.put("lastMessage", c.content);
		}
		return new ArrayList<JSONObject>(bySender.values());
	}
}
