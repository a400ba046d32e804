package com.almeto.model.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.base.BaseSharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServedTest {
	@Before
	public void setUp() {
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
	}

	/** Fills the login form and taps login. */
	public static void submit(Activity login, String user, String pwd) {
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
	public void splashHandsOverToTheLoginFormAndAGoodPasswordOpensTheMainScreen() {
		AppHost.launch(SplashActivity.class);
		AppHost.settle(1100);
		Activity next = AppHost.follow();
		assertTrue(next instanceof LoginActivity);
		assertTrue(SplashActivity.IS_JUST_LOGIN);

		final LoginActivity login = loginForm("amy@example.com", "secret");
		AppHost.waitFor(() -> login.isFinishing());
		assertFalse(BaseSharedPreUtils.getString("token").isEmpty());
		assertTrue(AppHost.follow() instanceof ModelActivity);
		assertFalse(SplashActivity.IS_JUST_LOGIN);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		final LoginActivity login = loginForm("amy@example.com", "wrong");
		AppHost.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(BaseSharedPreUtils.getString("token"));
	}

	@Test
	public void anEmptyEmailIsRefusedBeforeAnyRequest() {
		loginForm("", "secret");
		assertEquals(AppHost.app().getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		assertNull(BaseSharedPreUtils.getString("user"));
	}

	@Test
	public void anAutoLoginWithoutTheServerShowsTheForm() {
		BaseSharedPreUtils.init(AppHost.app());
		BaseSharedPreUtils.putString("user", "amy@example.com");
		BaseSharedPreUtils.putString("pwd", "secret");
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
		assertNull(login.findViewById(R.id.loginTV));
		AppHost.waitFor(() -> login.isFinishing());
		assertTrue(AppHost.follow() instanceof ModelActivity);
	}
}
