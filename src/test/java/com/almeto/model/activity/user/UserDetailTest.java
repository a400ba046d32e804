/*
 * Robolectric tests cover the logged-in user's own profile and its editor; Bob follows Amy so her
 * fan count is 1. The tests check the counts, a new avatar taken by camera and crop, and a
 * background picked from the gallery. They also check an avatar taken while the profile is
 * recreated and the editor's behaviour offline. The last test checks that edits made in the editor
 * and its sub-screens show on the profile and when the editor opens again. The UserDetailBean
 * cached in shared preferences is read to see what was saved.
 */
package com.almeto.model.activity.user;

import static com.almeto.model.AppHost.back;
import static com.almeto.model.AppHost.open;
import static com.almeto.model.AppHost.text;
import static com.almeto.model.AppHost.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.login.BWHActivity;
import com.almeto.model.activity.login.BackUpActivity;
import com.almeto.model.activity.login.ProfressionTypeActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.UserDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserDetailTest extends ServedTest {
	@Before
	public void setUp() {
		String amy = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.register(server, "bob@example.com", "secret", 1, "Bob");
		AppHost.post(server, "follow-add.html", "id", amy, "token", AppHost.token(server, "bob@example.com", "secret"));
		AppHost.login(server, "amy@example.com", "secret");
	}

	private static UserDetailBean cached() {
		// Each call reads the profile as currently stored under "userdetailbean".
		return (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
	}

	@Test
	public void myProfileShowsTheCountsAndTakesANewAvatarAndBackground() throws Exception {
		final UserDetailActivity detail = AppHost.launch(UserDetailActivity.class);
		// Once the fan count shows, the profile request has answered and the other fields can be
		// read.
		AppHost.waitFor(() -> "1".equals(text(detail, R.id.fansNumTV)));
		assertEquals("Amy", text(detail, R.id.userNameTV));
		assertEquals("0", text(detail, R.id.focusNumTV));

		// Camera, then the crop it asks for: the picture taken and cropped becomes the avatar.
		byte[] photo = AppHost.pickPhoto(detail, R.id.userIconIV, true);
		AppHost.waitFor(() -> !cached().getAvatar().isEmpty());
		assertEquals(AppHost.app().getString(R.string.operatote_success), ShadowToast.getTextOfLatestToast());
		// The stored avatar matches the photo byte for byte, so the cropped camera picture is
		// uploaded unchanged.
		assertArrayEquals(photo, AppHost.download(cached().getAvatar()));

		// The gallery: the picked picture, made smaller, becomes the background.
		AppHost.pickPhoto(detail, R.id.backGroundIV, false);
		AppHost.waitFor(() -> !cached().getFace_pic().isEmpty());
		// The background is a separate upload with its own URL. Because the gallery picture is
		// shrunk first, its bytes are only checked to be non-empty.
		assertNotEquals(cached().getAvatar(), cached().getFace_pic());
		assertFalse(AppHost.download(cached().getFace_pic()).length == 0);
	}

	@Test
	public void anAvatarTakenWhileTheProfileIsRecreatedBecomesTheAvatar() {
		ModelCardTest.cameraAcrossRecreation(UserDetailActivity.class, R.id.userIconIV);
		AppHost.waitFor(() -> !cached().getAvatar().isEmpty());
		// Only the avatar changes; face_pic stays empty.
		assertEquals("", cached().getFace_pic());
	}

	@Test
	public void offlineTheEditorNeitherSavesNorDropsTheStoredProfile() {
		server.stop();
		ModifyUserDetialActivity edit = AppHost.launch(ModifyUserDetialActivity.class);
		// The failed load shows the network error toast, so the taps below run with no profile
		// loaded.
		AppHost.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		edit.findViewById(R.id.saveTV).performClick();
		edit.findViewById(R.id.sexRL).performClick();
		// Without loaded data, the sex row opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		edit.findViewById(R.id.bwhRL).performClick();
		// None of the taps overwrote the cached profile: the name is still Amy.
		assertEquals("Amy", cached().getName());
	}

	@Test
	public void editedProfileFieldsShowOnReturnToTheProfileAndWhenTheEditorIsOpenedAgain() {
		// The controller is kept so the profile can be taken through its lifecycle by hand later.
		ActivityController<UserDetailActivity> shown = Robolectric.buildActivity(UserDetailActivity.class).setup();
		final UserDetailActivity detail = shown.get();
		AppHost.waitFor(() -> "1".equals(text(detail, R.id.fansNumTV)));
		detail.findViewById(R.id.userDetailRL).performClick();
		final Activity edit = AppHost.follow();
		AppHost.waitFor(() -> "Amy".equals(text(edit, R.id.userNameTV)));
		type(edit, R.id.userNameTV, "Amy Lee");
		type(edit, R.id.qqTV, "12345");
		edit.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(() -> AppHost.app().getString(R.string.operatote_success).equals(ShadowToast.getTextOfLatestToast()));
		// Taking the profile through pause, stop, restart and resume shows the saved name without
		// relaunching it.
		shown.pause().stop().restart().start().resume();
		assertEquals("Amy Lee", text(detail, R.id.userNameTV));

		final Activity bwh = open(edit, R.id.bwhRL);
		assertEquals(BWHActivity.class, bwh.getClass());
		type(bwh, R.id.chestET, "86");
		type(bwh, R.id.waistET, "60");
		type(bwh, R.id.hipsET, "88");
		bwh.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(bwh::isFinishing);
		back(edit, bwh);
		// The saved measurements show joined by slashes, in chest, waist, hips order.
		AppHost.waitFor(() -> "86/60/88".equals(text(edit, R.id.bwhTV)));

		final Activity jobs = open(edit, R.id.professionTypeRL);
		assertEquals(ProfressionTypeActivity.class, jobs.getClass());
		final ListView list = (ListView) jobs.findViewById(R.id.professionModelListLv);
		AppHost.waitFor(() -> list.getAdapter() != null);
		// Picks the first and third professions; the editor shows both joined by a slash.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		jobs.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(jobs::isFinishing);
		back(edit, jobs);
		AppHost.waitFor(() -> "平面模特/车展模特".equals(text(edit, R.id.professionTypeTV)));

		Activity backup = open(edit, R.id.alternativeRL);
		assertEquals(BackUpActivity.class, backup.getClass());
		type(backup, R.id.hairET, "黑色长发");
		backup.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(backup::isFinishing);

		// A newly launched editor shows every saved field, including the hair value inside the
		// extras screen.
		final ModifyUserDetialActivity again = AppHost.launch(ModifyUserDetialActivity.class);
		AppHost.waitFor(() -> "Amy Lee".equals(text(again, R.id.userNameTV)));
		assertEquals("12345", text(again, R.id.qqTV));
		assertEquals("86/60/88", text(again, R.id.bwhTV));
		assertEquals("平面模特/车展模特", text(again, R.id.professionTypeTV));
		assertEquals("黑色长发", text(open(again, R.id.alternativeRL), R.id.hairET));
	}
}
