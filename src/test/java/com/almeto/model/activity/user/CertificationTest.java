package com.almeto.model.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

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
public class CertificationTest {
	private ModelServer server;

	@Before
	public void setUp() {
		server = ModelServer.start();
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.login(server, "amy@example.com", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits until the screen has handed over to the profile and returns its certification label. */
	private static String profileLabel(Activity screen, String expected) {
		AppHost.waitFor(() -> screen.isFinishing());
		Activity profile = AppHost.follow();
		assertTrue(profile instanceof UserDetailActivity);
		TextView label = profile.findViewById(R.id.authInfTV);
		AppHost.waitFor(() -> expected.equals(label.getText().toString()));
		return label.getText().toString();
	}

	@Test
	public void jobCertificationWithACertificatePhotoShowsTheCompanyOnTheProfile() {
		JobAuthActivity screen = AppHost.launch(JobAuthActivity.class);
		((EditText) screen.findViewById(R.id.nameET)).setText("星光模特公司");
		screen.findViewById(R.id.submitLL).performClick();
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.jobImageLL).performClick();
		ModelCardTest.deliverPhoto(screen); // camera
		ModelCardTest.deliverPhoto(screen); // crop
		screen.findViewById(R.id.submitLL).performClick();
		assertEquals("星光模特公司", profileLabel(screen, "星光模特公司"));
	}

	@Test
	public void realNameCertificationWithBothPhotosMarksTheProfile() {
		RealNameAuthActivity screen = AppHost.launch(RealNameAuthActivity.class);
		((EditText) screen.findViewById(R.id.nameET)).setText("王小美");
		((EditText) screen.findViewById(R.id.numberET)).setText("110101199001011234");
		screen.findViewById(R.id.faceLL).performClick();
		ModelCardTest.deliverPhoto(screen);
		ModelCardTest.deliverPhoto(screen);
		screen.findViewById(R.id.handLL).performClick();
		ModelCardTest.deliverPhoto(screen);
		ModelCardTest.deliverPhoto(screen);
		screen.findViewById(R.id.submitLL).performClick();
		assertEquals("已实名认证", profileLabel(screen, "已实名认证"));
	}

	@Test
	public void realNameWithOnlyTheHandPhotoIsRefusedBeforeAnyUpload() {
		RealNameAuthActivity screen = AppHost.launch(RealNameAuthActivity.class);
		((EditText) screen.findViewById(R.id.nameET)).setText("王小美");
		screen.findViewById(R.id.handLL).performClick();
		ModelCardTest.deliverPhoto(screen);
		ModelCardTest.deliverPhoto(screen);
		screen.findViewById(R.id.submitLL).performClick();
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		AppHost.settle(300);
		assertFalse(screen.isFinishing());
	}
}
