/*
 * Tests the password-reset screen against the test server, with one account registered in setUp.
 * commit fills the email field and taps the commit button, which is the step both tests share. A
 * known email must finish the screen, show the sent toast and leave one reset on the server naming
 * that email. A blank or unknown email must keep the screen open, and no reset may be recorded.
 */
package com.almeto.model.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest extends ServedTest {
	@Before
	public void setUp() {
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
	}

	private static void commit(Activity forget, String email) {
		AppHost.type(forget, R.id.emailET, email);
		forget.findViewById(R.id.commitTV).performClick();
	}

	@Test
	public void aForgottenPasswordIsResetFromTheLoginForm() {
		LoginActivity login = AppHost.launch(LoginActivity.class);
		login.findViewById(R.id.forgetTV).performClick();
		final Activity forget = AppHost.follow();
		// The forget link on the login form must start the reset screen itself.
		assertTrue(forget instanceof ForgetPwdActivity);
		commit(forget, "amy@example.com");
		AppHost.waitFor(() -> forget.isFinishing());
		assertEquals("已发送邮件", ShadowToast.getTextOfLatestToast());
		// The server records each reset request, and the user field of the first one must be the
		// submitted email.
		assertEquals("amy@example.com", server.resets().get(0).getString("user"));
	}

	@Test
	public void anEmptyEmailIsRefusedAndAnUnknownOneGetsTheServersMessage() {
		final Activity forget = AppHost.launch(ForgetPwdActivity.class);
		// Three spaces count as empty and get the local not-empty message.
		commit(forget, "   ");
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		commit(forget, "nobody@example.com");
		// An unknown email gets the server's own message as a toast, so the test waits for the
		// answer.
		AppHost.waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		assertTrue(server.resets().isEmpty());
	}
}
