/*
 * Robolectric tests drive the two certification screens for a registered, logged-in account on the
 * test server. Each test checks the result on the profile the screen hands over to after a submit.
 * Job certification needs a company name and a certificate photo. Real-name certification needs a
 * name, a number and both a face and a hand photo. A submit with a photo missing must show the
 * not-empty toast and leave the screen open.
 */
package com.almeto.model.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends ServedTest {
	@Before
	public void setUp() {
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.login(server, "amy@example.com", "secret");
	}

	/** Waits until the screen has handed over to the profile and returns its certification label. */
	private static String profileLabel(Activity screen, String expected) {
		// The screen finishing is the sign that the submit was accepted. Only after that is the
		// profile the next started activity, so follow() must come after this wait.
		AppHost.waitFor(() -> screen.isFinishing());
		Activity profile = AppHost.follow();
		assertTrue(profile instanceof UserDetailActivity);
		TextView label = profile.findViewById(R.id.authInfTV);
		// The label is filled from a later server answer, so the text is returned only once it
		// matches.
		AppHost.waitFor(() -> expected.equals(label.getText().toString()));
		return label.getText().toString();
	}

	/** Taps the slot, takes a photo with the camera and crops it, as a person would. */
	private static void shoot(Activity screen, int slot) {
		screen.findViewById(slot).performClick();
		// The first call answers the camera request and the second answers the crop request it
		// leads to.
		AppHost.photo(screen);
		AppHost.photo(screen);
	}

	@Test
	public void jobCertificationWithACertificatePhotoShowsTheCompanyOnTheProfile() {
		JobAuthActivity screen = AppHost.launch(JobAuthActivity.class);
		AppHost.type(screen, R.id.nameET, "星光模特公司");
		screen.findViewById(R.id.submitLL).performClick();
		// A name alone is refused with the not-empty toast, because the certificate photo is still
		// missing.
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());

		shoot(screen, R.id.jobImageLL);
		screen.findViewById(R.id.submitLL).performClick();
		assertEquals("星光模特公司", profileLabel(screen, "星光模特公司"));
	}

	@Test
	public void realNameCertificationWithBothPhotosMarksTheProfile() {
		RealNameAuthActivity screen = AppHost.launch(RealNameAuthActivity.class);
		AppHost.type(screen, R.id.nameET, "王小美");
		AppHost.type(screen, R.id.numberET, "110101199001011234");
		shoot(screen, R.id.faceLL);
		shoot(screen, R.id.handLL);
		screen.findViewById(R.id.submitLL).performClick();
		assertEquals("已实名认证", profileLabel(screen, "已实名认证"));
	}

	@Test
	public void realNameWithOnlyTheHandPhotoIsRefusedBeforeAnyUpload() {
		RealNameAuthActivity screen = AppHost.launch(RealNameAuthActivity.class);
		AppHost.type(screen, R.id.nameET, "王小美");
		shoot(screen, R.id.handLL);
		screen.findViewById(R.id.submitLL).performClick();
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());
		// Settling gives any upload the submit might have started time to finish the screen. The
		// screen must still be open afterwards.
		AppHost.settle(300);
		assertFalse(screen.isFinishing());
	}
}
