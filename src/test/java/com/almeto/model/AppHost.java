package com.almeto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part in tests: the server replacement, launching and following screens, waiting for
 * answers on the main looper, a person's taps, picks and pulls, reading lists, and seeding accounts
 * over HTTP.
 */
public final class AppHost {

	private AppHost() {
	}

	/** The application under test. */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the server replacement, with the phone-state permission granted that the screens ask for. */
	public static ModelServer serve() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// On this JVM, loopj 1.4.6 over httpclient 4.5 now and then finds a pooled connection shut
		// down under concurrent requests ("Connection has been shut down"); let loopj retry it.
		AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
		return ModelServer.start();
	}

	/** Launches the screen as the app would start it, through onResume. */
	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(app(), type));
	}

	/** Launches the screen with the intent, as the app would start it, through onResume. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the screen the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity launchIntent(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the next activity the app started; fails when it started none. */
	public static Activity follow() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started");
		}
		return launchIntent(next);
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

	/** Taps the view id. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Types the text into the field id, replacing what it held. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the text view (or field) id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view id and launches the screen it started for a result. */
	public static Activity open(Activity caller, int id) {
		click(caller, id);
		return launchIntent(shadowOf(caller).getNextStartedActivityForResult().intent);
	}

	/** Hands the finished screen's result back to the caller that opened it. */
	public static void back(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Answers the next screen started for a result as a person's pick: a real JPEG in its EXTRA_OUTPUT file, then RESULT_OK; returns the JPEG. */
	public static byte[] photo(Activity screen) {
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 120, 40));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		try {
			Files.write(Paths.get(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg.toByteArray());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null);
		return jpeg.toByteArray();
	}

	/** Taps the slot, chooses camera (then its crop) or gallery in the photo dialog and picks a photo; returns the JPEG it ends as. */
	public static byte[] pickPhoto(Activity screen, int slot, boolean camera) {
		click(screen, slot);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		byte[] picked = photo(screen);
		if (camera) {
			assertEquals("com.android.camera.action.CROP", shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
			picked = photo(screen);
		}
		return picked;
	}

	/**
	 * A person's pull released past the threshold: down from the top, or up at the end of the list.
	 * PullToRefresh 2.1.1 calls its listener only from touch release, so this does what its
	 * ACTION_UP does: the refreshing state, then OnRefreshListener or else OnRefreshListener2.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase view, boolean up) {
		ReflectionHelpers.setField(PullToRefreshBase.class, view, "mCurrentMode",
				up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, view, "setState",
				ClassParameter.from(PullToRefreshBase.State.class, PullToRefreshBase.State.REFRESHING),
				ClassParameter.from(boolean[].class, new boolean[] { true }));
		PullToRefreshBase.OnRefreshListener one = ReflectionHelpers.getField(view, "mOnRefreshListener");
		PullToRefreshBase.OnRefreshListener2 two = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (one != null) {
			one.onRefresh(view);
		} else if (up) {
			two.onPullUpToRefresh(view);
		} else {
			two.onPullDownToRefresh(view);
		}
	}

	/** Swipes the face panel through its pages as a person would, each shown with 12 faces; returns the pages' grids. */
	public static List<GridView> swipeFaces(ViewPager panel) {
		List<GridView> pages = ReflectionHelpers.getField(panel.getAdapter(), "mlistViews");
		for (int n = 0; n < pages.size(); n++) {
			panel.setCurrentItem(n);
			settle(50);
			assertSame(panel, pages.get(n).getParent());
			assertEquals(12, pages.get(n).getAdapter().getCount());
		}
		return pages;
	}

	/** The texts of the visible text views under the activity's window, one a line. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		for (String text : shown(activity.getWindow().getDecorView(), new ArrayList<String>())) {
			out.append(text).append('\n');
		}
		return out.toString();
	}

	/** Adds the non-empty texts of the visible text views under the view to out, in layout order. */
	private static List<String> shown(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The ListView itself, or the one inside a PullToRefreshListView. */
	private static ListView listOf(View view) {
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** The list's own items, header and footer rows left out (none while it has no adapter). */
	@SuppressWarnings("unchecked")
	public static <T> List<T> items(View view) {
		ListView list = listOf(view);
		ListAdapter adapter = list.getAdapter();
		List<T> out = new ArrayList<T>();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.add((T) adapter.getItem(i));
		}
		return out;
	}

	/** The list's own rows, each as the visible texts of a view the adapter makes for it, joined by "|". */
	public static List<String> rows(View view) {
		List<String> out = new ArrayList<String>();
		for (int i = 0, n = items(view).size(); i < n; i++) {
			out.add(String.join("|", shown(freshRow(view, i), new ArrayList<String>())));
		}
		return out;
	}

	/** The shown view of the list's own row i. */
	public static View row(View view, int i) {
		ListView list = listOf(view);
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A new view of the list's own row i, as its adapter makes it, whether shown or not. */
	public static View freshRow(View view, int i) {
		ListView list = listOf(view);
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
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
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
			}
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

	/** The token of a login with the account. */
	public static String token(ModelServer server, String user, String pwd) {
		return post(server, "login-up.html", "user", user, "pwd", pwd).getJSONObject("result").getString("userToken");
	}

	/** Registers a model account with the password "secret" and returns its token. */
	public static String person(ModelServer server, String user, String name) {
		register(server, user, "secret", 0, name);
		return token(server, user, "secret");
	}

	/** Publishes a share as the token's user. */
	public static void share(ModelServer server, String token, String content) {
		post(server, "dynamic-add.html", "token", token, "content", content);
	}

	/** The bytes the server replacement serves at the URL. */
	public static byte[] download(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
