/*
 * Tests the path from splash to login, and logging in both through the form and from stored
 * credentials, against the test server. setUp registers one account and keeps its id for checks on
 * the stored profile and on messages sent to it. submit fills both fields and taps login, and
 * loginForm opens the login screen before doing so. Success shows as the login screen finishing, a
 * token and profile stored in BaseSharedPreUtils, and the main screen following. Failure shows as
 * a toast with the login screen left open.
 */
package com.almeto.model.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.user.MyMessageListActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.fragment.LeftFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServedTest {
	/**
	 * Id returned by register for the account the tests log in as. It is compared with the stored
	 * profile's id and used as a message recipient.
	 */
	private String amyId;

	@Before
	public void setUp() {
		amyId = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
	}

	/** Fills the login form and taps login. */
	public static void submit(Activity login, String user, String pwd) {
		// Kept public and static because RegisterTest logs a newly registered account in through
		// it.
		AppHost.type(login, R.id.emailET, user);
		AppHost.type(login, R.id.passwordET, pwd);
		AppHost.click(login, R.id.loginTV);
	}

	private LoginActivity loginForm(String user, String pwd) {
		LoginActivity login = AppHost.launch(LoginActivity.class);
		submit(login, user, pwd);
		return login;
	}

	@Test
	public void splashHandsOverToTheLoginFormAndAGoodPasswordStoresTheProfileAndOpensTheMainScreenWithTheMessagesWaiting() {
		// A second account, of type 1, sends a chat message to the first account before it logs
		// in, so the main screen has something unread to flag.
		AppHost.register(server, "bob@example.com", "secret", 1, "Bob");
		AppHost.post(server, "chat.html", "to_id", amyId, "content", "welcome", "type", "0", "token",
				AppHost.token(server, "bob@example.com", "secret"));
		AppHost.launch(SplashActivity.class);
		// Splash hands over after a delay, and settling for 1.1 s lets it start the login screen.
		AppHost.settle(1100);
		Activity next = AppHost.follow();
		assertTrue(next instanceof LoginActivity);
		// The flag is set on the way to the login form and must be cleared once the main screen is
		// reached, as checked below.
		assertTrue(SplashActivity.IS_JUST_LOGIN);

		final LoginActivity login = loginForm("amy@example.com", "secret");
		AppHost.waitFor(() -> login.isFinishing());
		// A good password must store a non-empty token and a profile whose id matches the
		// registered account.
		assertFalse(BaseSharedPreUtils.getString("token").isEmpty());
		assertEquals(amyId, ((UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean")).getId());
		final LeftFragment left = (LeftFragment) ((ModelActivity) AppHost.follow()).getSupportFragmentManager()
				.findFragmentById(R.id.frame_navi);
		assertFalse(SplashActivity.IS_JUST_LOGIN);

		// newMsgTV turns visible once the unread message is seen. The inbox row reads as fields
		// joined by '|', with the sender's name first.
		AppHost.waitFor(() -> left.newMsgTV.getVisibility() == View.VISIBLE);
		ListView inbox = ((PullToRefreshListView) AppHost.launch(MyMessageListActivity.class).findViewById(R.id.msgListLv))
				.getRefreshableView();
		String row = AppHost.rows(inbox).get(0);
		assertTrue(row, row.startsWith("Bob|") && row.contains("|welcome"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		final LoginActivity login = loginForm("amy@example.com", "wrong");
		AppHost.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// On a wrong password no token key is written at all, so the stored value is null rather
		// than empty.
		assertNull(BaseSharedPreUtils.getString("token"));
	}

	@Test
	public void anEmptyEmailIsRefusedBeforeAnyRequest() {
		loginForm("", "secret");
		// The empty email is caught locally with the name_empty message, and no user is stored.
		assertEquals(AppHost.app().getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		assertNull(BaseSharedPreUtils.getString("user"));
	}

	@Test
	public void anAutoLoginWithoutTheServerShowsTheForm() {
		// init is called by hand because the preferences are written before any activity has
		// started.
		BaseSharedPreUtils.init(AppHost.app());
		BaseSharedPreUtils.putString("user", "amy@example.com");
		BaseSharedPreUtils.putString("pwd", "secret");
		// Stored credentials with the server down make the automatic login fail with the network
		// toast, and the form's login button must then exist.
		server.stop();
		final LoginActivity login = AppHost.launch(LoginActivity.class);
		AppHost.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.findViewById(R.id.loginTV) != null);
	}

	@Test
	public void storedCredentialsLogInWithoutTheForm() {
		BaseSharedPreUtils.init(AppHost.app());
		BaseSharedPreUtils.putString("user", "amy@example.com");
		BaseSharedPreUtils.putString("pwd", "secret");
		final LoginActivity login = AppHost.launch(LoginActivity.class);
		// With stored credentials the form is not shown at all: loginTV is absent while the
		// automatic login runs, and the main screen follows.
		assertNull(login.findViewById(R.id.loginTV));
		AppHost.waitFor(() -> login.isFinishing());
		assertTrue(AppHost.follow() instanceof ModelActivity);
	}
}
