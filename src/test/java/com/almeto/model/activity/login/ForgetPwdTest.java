package com.almeto.model.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.server.ModelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
	private ModelServer server;

	@Before
	public void setUp() {
		server = ModelServer.start();
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void commit(Activity forget, String email) {
		((EditText) forget.findViewById(R.id.emailET)).setText(email);
		forget.findViewById(R.id.commitTV).performClick();
	}

	@Test
	public void aForgottenPasswordIsResetFromTheLoginForm() {
		LoginActivity login = AppHost.launch(LoginActivity.class);
		login.findViewById(R.id.forgetTV).performClick();
		final Activity forget = AppHost.follow();
		assertTrue(forget instanceof ForgetPwdActivity);
		commit(forget, "amy@example.com");
		AppHost.waitFor(() -> forget.isFinishing());
		assertEquals("已发送邮件", ShadowToast.getTextOfLatestToast());
		assertEquals("amy@example.com", server.resets().get(0).getString("user"));
	}

	@Test
	public void anEmptyEmailIsRefusedAndAnUnknownOneGetsTheServersMessage() {
		final Activity forget = AppHost.launch(ForgetPwdActivity.class);
		commit(forget, "   ");
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		commit(forget, "nobody@example.com");
		AppHost.waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		assertTrue(server.resets().isEmpty());
	}
}
