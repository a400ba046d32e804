/*
 * Robolectric tests cover the settings screen of a logged-in account: privacy choices, password
 * change, logout, and the protocol, recommend and contact rows. setUp launches a fresh
 * SettingActivity for each test and keeps the login token. Results are checked both on screen and
 * on the test server with that token. Password change and logout must both end on a login screen
 * started with FLAG_ACTIVITY_CLEAR_TASK, with the cached profile gone.
 */
package com.almeto.model.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.WebActivity;
import com.almeto.model.activity.login.LoginActivity;
import com.almeto.model.activity.login.LoginTest;
import com.almeto.model.base.BaseSharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServedTest {
	private String token;
	private SettingActivity settings;

	@Before
	public void setUp() {
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		token = AppHost.login(server, "amy@example.com", "secret").getUserToken();
		settings = AppHost.launch(SettingActivity.class);
	}

	/** The login screen the app went back to, started without the logged-in screens below it. */
	private static LoginActivity loginScreen() {
		Intent next = shadowOf(AppHost.app()).peekNextStartedActivity();
		// Masking tests just that one flag, whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Peeking leaves the intent queued, so follow() can still start it.
		return (LoginActivity) AppHost.follow();
	}

	private Activity open(int row) {
		settings.findViewById(row).performClick();
		return AppHost.follow();
	}

	private JSONObject privacy() {
		return AppHost.post(server, "setting-privacy.html", "token", token).getJSONObject("result");
	}

	@Test
	public void privacyChoicesAreSavedAndShownAgainAndTheShareFeedChoiceIsKept() {
		Activity screen = open(R.id.privacySettingRL);
		Switch push = screen.findViewById(R.id.pushSwitch);
		TextView feed = screen.findViewById(R.id.msgsettingTV);
		// The switch turns on once the stored privacy settings have loaded from the server.
		AppHost.waitFor(() -> push.isChecked());
		screen.findViewById(R.id.msgSettingLL).performClick();
		// Picking item 1 in the feed dialog stores all_share as false locally at once, before any
		// save.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(BaseSharedPreUtils.getBoolean("all_share", true));
		push.setChecked(false);
		screen.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(() -> screen.isFinishing());
		// Each value is read back through its own privacy request: push is "0" and msg is "1".
		assertEquals("0", privacy().getString("push"));
		assertEquals("1", privacy().getString("msg"));

		Activity again = open(R.id.privacySettingRL);
		TextView feedAgain = again.findViewById(R.id.msgsettingTV);
		// The reopened screen shows the followed-shares feed label and the switch still off.
		AppHost.waitFor(() -> AppHost.app().getString(R.string.my_focus_share).equals(feedAgain.getText().toString()));
		assertFalse(((Switch) again.findViewById(R.id.pushSwitch)).isChecked());
	}

	private Activity changePassword(String oldPwd, String newPwd) {
		Activity screen = open(R.id.modifyPasswordRL);
		AppHost.type(screen, R.id.oldPasswordET, oldPwd);
		AppHost.type(screen, R.id.newPasswordET, newPwd);
		screen.findViewById(R.id.saveTV).performClick();
		return screen;
	}

	@Test
	public void aChangedPasswordMustBeUsedToLogInAgain() {
		Activity screen = changePassword("secret", "fresh1");
		AppHost.waitFor(() -> screen.isFinishing());
		// A successful change sends the user back to log in rather than keeping the session.
		assertEquals("修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
		LoginActivity login = loginScreen();
		// The cached profile is removed along with the session.
		assertNull(BaseSharedPreUtils.getObject("userdetailbean"));
		// Logging in with the new password reaches the main screen.
		LoginTest.submit(login, "amy@example.com", "fresh1");
		AppHost.waitFor(() -> login.isFinishing());
		assertTrue(AppHost.follow() instanceof ModelActivity);
	}

	@Test
	public void aWrongOldPasswordIsRefusedWithTheServersMessage() {
		Activity screen = changePassword("guess", "fresh1");
		AppHost.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// After the refusal, the stored password is still "secret".
		assertEquals("secret", BaseSharedPreUtils.getString("pwd"));
		// The server is unchanged too: logging in with the old password answers code 100.
		assertEquals(100, AppHost.post(server, "login-up.html", "user", "amy@example.com", "pwd", "secret").getIntValue("code"));
	}

	@Test
	public void logoutEndsTheSessionAndTheLoginScreenWaitsForTheForm() {
		settings.findViewById(R.id.loginoutTV).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> settings.isFinishing());
		// Logout leaves an empty stored token and no cached profile.
		assertEquals("", BaseSharedPreUtils.getString("token"));
		assertNull(BaseSharedPreUtils.getObject("userdetailbean"));
		// The session also ended on the server: a privacy request with the old token now answers
		// code 102.
		assertEquals(102, AppHost.post(server, "setting-privacy.html", "token", token).getIntValue("code"));
		LoginActivity login = loginScreen();
		assertNotNull(login.findViewById(R.id.loginTV));
		// The login screen must still be open after time passes, waiting for the form instead of
		// finishing itself.
		AppHost.settle(300);
		assertFalse(login.isFinishing());
	}

	@Test
	public void protocolPageRecommendationAndContactRowsOpenTheirScreens() throws Exception {
		WebActivity web = (WebActivity) open(R.id.userProtocolRL);
		// The URL the WebView was last told to load is fetched directly, to check that it serves
		// HTML.
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));

		settings.findViewById(R.id.recommendRL).performClick();
		// The recommend row starts a chooser wrapping an ACTION_SEND whose text holds the server's
		// base URL.
		Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(server.baseUrl()));

		assertTrue(open(R.id.contactUsRL) instanceof ContactUsActivity);
	}
}
