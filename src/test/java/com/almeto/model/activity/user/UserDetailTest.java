package com.almeto.model.activity.user;

import static com.almeto.model.activity.user.UserScreens.back;
import static com.almeto.model.activity.user.UserScreens.open;
import static com.almeto.model.activity.user.UserScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.activity.login.BWHActivity;
import com.almeto.model.activity.login.BackUpActivity;
import com.almeto.model.activity.login.ProfressionTypeActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.server.ModelServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserDetailTest {
	private ModelServer server;

	@Before
	public void setUp() {
		server = ModelServer.start();
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String amy = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.register(server, "bob@example.com", "secret", 1, "Bob");
		AppHost.post(server, "follow-add.html", "id", amy, "token", UserScreens.token(server, "bob@example.com"));
		AppHost.login(server, "amy@example.com", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static UserDetailBean cached() {
		return (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
	}

	/** Picks menu item `item` of the photo dialog and answers the picker with a fresh JPEG. */
	private static byte[] pickPhoto(Activity screen, int viewId, int item) throws Exception {
		screen.findViewById(viewId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		FileOutputStream out = new FileOutputStream(new File(((Uri) picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		out.write(jpeg.toByteArray());
		out.close();
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null);
		return jpeg.toByteArray();
	}

	@Test
	public void myProfileShowsTheCountsAndTakesANewAvatarAndBackground() throws Exception {
		final UserDetailActivity detail = AppHost.launch(UserDetailActivity.class);
		AppHost.waitFor(() -> "1".equals(text(detail, R.id.fansNumTV)));
		assertEquals("Amy", text(detail, R.id.userNameTV));
		assertEquals("0", text(detail, R.id.focusNumTV));

		// Camera, then the crop it asks for: the taken picture becomes the avatar.
		byte[] photo = pickPhoto(detail, R.id.userIconIV, 0);
		Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
		AppHost.waitFor(() -> !cached().getAvatar().isEmpty());
		assertEquals(AppHost.app().getString(R.string.operatote_success), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(photo, UserScreens.download(cached().getAvatar()));

		// The gallery: the picked picture, made smaller, becomes the background.
		pickPhoto(detail, R.id.backGroundIV, 1);
		AppHost.waitFor(() -> !cached().getFace_pic().isEmpty());
		assertNotEquals(cached().getAvatar(), cached().getFace_pic());
		assertFalse(UserScreens.download(cached().getFace_pic()).length == 0);
	}

	@Test
	public void editedProfileFieldsShowWhenTheEditorIsOpenedAgain() {
		UserDetailActivity detail = AppHost.launch(UserDetailActivity.class);
		detail.findViewById(R.id.userDetailRL).performClick();
		final Activity edit = AppHost.follow();
		AppHost.waitFor(() -> "Amy".equals(text(edit, R.id.userNameTV)));
		((EditText) edit.findViewById(R.id.userNameTV)).setText("Amy Lee");
		((EditText) edit.findViewById(R.id.qqTV)).setText("12345");
		edit.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(() -> AppHost.app().getString(R.string.operatote_success).equals(ShadowToast.getTextOfLatestToast()));

		final Activity bwh = open(edit, R.id.bwhRL);
		assertEquals(BWHActivity.class, bwh.getClass());
		((EditText) bwh.findViewById(R.id.chestET)).setText("86");
		((EditText) bwh.findViewById(R.id.waistET)).setText("60");
		((EditText) bwh.findViewById(R.id.hipsET)).setText("88");
		bwh.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(bwh::isFinishing);
		back(edit, bwh);
		AppHost.waitFor(() -> "86/60/88".equals(text(edit, R.id.bwhTV)));

		final Activity jobs = open(edit, R.id.professionTypeRL);
		assertEquals(ProfressionTypeActivity.class, jobs.getClass());
		final ListView list = (ListView) jobs.findViewById(R.id.professionModelListLv);
		AppHost.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		jobs.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(jobs::isFinishing);
		back(edit, jobs);
		AppHost.waitFor(() -> "平面模特/车展模特".equals(text(edit, R.id.professionTypeTV)));

		Activity backup = open(edit, R.id.alternativeRL);
		assertEquals(BackUpActivity.class, backup.getClass());
		((EditText) backup.findViewById(R.id.hairET)).setText("黑色长发");
		backup.findViewById(R.id.saveTV).performClick();
		AppHost.waitFor(backup::isFinishing);

		final ModifyUserDetialActivity again = AppHost.launch(ModifyUserDetialActivity.class);
		AppHost.waitFor(() -> "Amy Lee".equals(text(again, R.id.userNameTV)));
		assertEquals("12345", text(again, R.id.qqTV));
		assertEquals("86/60/88", text(again, R.id.bwhTV));
		assertEquals("平面模特/车展模特", text(again, R.id.professionTypeTV));
		assertEquals("黑色长发", text(open(again, R.id.alternativeRL), R.id.hairET));
	}
}
