package com.almeto.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part in tests: the server replacement, launching and following screens, waiting for
 * answers on the main looper, and seeding accounts over HTTP.
 */
public final class AppHost {

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app(), type));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the next activity the app started; fails when it started none. */
	public static Activity follow() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started");
		}
		return launchIntent(next);
	}

	@SuppressWarnings("unchecked")
	public static Activity launchIntent(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (and its clock) for the given time, for answers that change nothing visible. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The texts of the visible text views under the activity's window, one a line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Posts a form to the server replacement and returns its envelope. */
	public static JSONObject post(ModelServer server, String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = c.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return JSON.parseObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers an account (type 0 model, 1 other) and returns its id. */
	public static String register(ModelServer server, String user, String pwd, int type, String name) {
		JSONObject answer = post(server, "register-commit.html", "user", user, "pwd", pwd,
				"type", String.valueOf(type), "name", name, "sex", "女", "address", "北京 北京市");
		if (answer.getIntValue("code") != 100) {
			throw new AssertionError(answer.toJSONString());
		}
		JSONObject login = post(server, "login-up.html", "user", user, "pwd", pwd);
		return login.getJSONObject("result").getString("id");
	}

	/** Logs in as a person would have before: the stored token, login and profile. */
	public static UserDetailBean login(ModelServer server, String user, String pwd) {
		JSONObject login = post(server, "login-up.html", "user", user, "pwd", pwd);
		UserDetailBean bean = JSON.parseObject(login.getString("result"), UserDetailBean.class);
		BaseSharedPreUtils.init(app());
		BaseSharedPreUtils.putString("token", bean.getUserToken());
		BaseSharedPreUtils.putString("user", user);
		BaseSharedPreUtils.putString("pwd", pwd);
		BaseSharedPreUtils.putObject("userdetailbean", bean);
		return bean;
	}

	/**
	 * A person's pull released past the threshold: down from the top, or up at the end of the list.
	 * PullToRefresh 2.1.1 calls its listener only from touch release, so this does what its
	 * ACTION_UP does: the refreshing state, then OnRefreshListener or else OnRefreshListener2.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase view, boolean up) {
		try {
			Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
			mode.setAccessible(true);
			mode.set(view, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
			Method state = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
			state.setAccessible(true);
			state.invoke(view, PullToRefreshBase.State.REFRESHING, new boolean[] { true });
			Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			one.setAccessible(true);
			two.setAccessible(true);
			if (one.get(view) != null) {
				((PullToRefreshBase.OnRefreshListener) one.get(view)).onRefresh(view);
			} else if (up) {
				((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullUpToRefresh(view);
			} else {
				((PullToRefreshBase.OnRefreshListener2) two.get(view)).onPullDownToRefresh(view);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
