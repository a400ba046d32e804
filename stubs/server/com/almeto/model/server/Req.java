/*
 * Part of the backend stand-in (see ModelServer): one request's parameters (GET query, POST form
 * or multipart text fields), its uploaded files, and the user its "token" acts for.
 */
package com.almeto.model.server;

import java.util.Map;

final class Req {
	final Map<String, String> params;
	final Map<String, ModelServer.Upload> files;
	private final Accounts accounts;
	/** The envelope's message on success. */
	String message = "操作成功";

	Req(Map<String, String> params, Map<String, ModelServer.Upload> files, Accounts accounts) {
		this.params = params;
		this.files = files;
		this.accounts = accounts;
	}

	/** The value, or "" when absent. */
	String str(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	boolean has(String key) {
		return params.containsKey(key);
	}

	/** A value that must not be empty; what names it in the message. */
	String need(String key, String what) {
		String v = str(key).trim();
		if (v.isEmpty()) {
			throw new ModelServer.Fail(what + "不能为空");
		}
		return v;
	}

	/** A whole number; def when absent or empty. */
	int num(String key, int def) {
		String v = str(key).trim();
		if (v.isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new ModelServer.Fail(key + " 格式错误");
		}
	}

	ModelServer.Upload file(String name) {
		ModelServer.Upload u = files.get(name);
		if (u == null) {
			throw new ModelServer.Fail("没有上传文件");
		}
		return u;
	}

	/** The user of the token, or null. */
	Accounts.User me() {
		return accounts.byToken(params.get("token"));
	}

	/** The user of the token; answers code 102 when there is none. */
	Accounts.User login() {
		Accounts.User u = me();
		if (u == null) {
			throw new ModelServer.Fail(102, "请先登录");
		}
		return u;
	}
}
