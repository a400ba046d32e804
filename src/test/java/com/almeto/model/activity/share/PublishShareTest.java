package com.almeto.model.activity.share;

import static com.almeto.model.activity.share.ShareHost.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.SeeImageActivity;
import com.almeto.model.activity.VideoActivity;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PublishShareTest {
	private ModelServer server;
	private Intent started;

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

	/** A person's pick in the dialog shown last; the camera or recorder then writes its file. */
	private File pick(Activity screen, int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		started = shadowOf(screen).getNextStartedActivityForResult().intent;
		return new File(((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** The person's OK in the camera, gallery or crop screen started last. */
	private void answer(Activity screen) {
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
	}

	private static ModelActivity feed() {
		ModelActivity main = AppHost.launch(ModelActivity.class);
		AppHost.waitFor(() -> main.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.publishIV).performClick();
		return main;
	}

	private static ModelActivity publish(final PublishShareActivity screen, String text) {
		((EditText) screen.findViewById(R.id.shareContentET)).setText(text);
		screen.findViewById(R.id.publishTV).performClick();
		AppHost.waitFor(() -> screen.isFinishing());
		ModelActivity main = (ModelActivity) AppHost.follow();
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.shareListLv);
		AppHost.waitFor(() -> rows(list) == 1);
		AppHost.settle(100);
		assertTrue(AppHost.texts(main).contains(text));
		return main;
	}

	private JSONObject newest() {
		return AppHost.post(server, "dynamic-all.html", "lastId", "0").getJSONObject("result").getJSONArray("list")
				.getJSONObject(0);
	}

	@Test
	public void aPhotoIsPreviewedThenPublishedWithTextAndShowsInTheFeed() throws Exception {
		ModelActivity main = feed();
		File shot = pick(main, 0);
		byte[] taken = ShareHost.photo(shot);
		answer(main);
		SeeImageActivity see = (SeeImageActivity) AppHost.follow();
		see.findViewById(R.id.nextStepTV).performClick();
		PublishShareActivity screen = (PublishShareActivity) AppHost.follow();
		screen.findViewById(R.id.publishTV).performClick();
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());

		publish(screen, "Sunset shoot");
		assertArrayEquals(taken, ShareHost.get(newest().getJSONArray("pic").getString(0)));
	}

	@Test
	public void aRecordedVideoIsPublishedAndPlaysFromTheFeed() throws Exception {
		ModelActivity main = feed();
		File clip = pick(main, 2);
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		answer(main);
		PublishShareActivity screen = (PublishShareActivity) AppHost.follow();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.publicVideoLL).getVisibility());

		main = publish(screen, "Runway clip");
		String video = newest().getString("video");
		assertArrayEquals(Files.readAllBytes(clip.toPath()), ShareHost.get(video));
		main.findViewById(R.id.videoFL).performClick();
		VideoActivity player = (VideoActivity) AppHost.follow();
		assertEquals(video, player.getIntent().getStringExtra("VideoUrl"));
	}

	@Test
	public void twoPhotosArePublishedAndOpenFullSizeAtTheTappedOne() throws Exception {
		ModelActivity main = feed();
		ShareHost.photo(pick(main, 0));
		answer(main);
		((SeeImageActivity) AppHost.follow()).findViewById(R.id.nextStepTV).performClick();
		PublishShareActivity screen = (PublishShareActivity) AppHost.follow();
		AppHost.settle(100);
		screen.findViewById(R.id.addLL).performClick();
		ShareHost.photo(pick(screen, 0));
		answer(screen);
		started = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", started.getAction());
		answer(screen);
		assertEquals(3, ((GridView) screen.findViewById(R.id.picGV)).getAdapter().getCount());

		main = publish(screen, "Two looks");
		assertEquals(2, newest().getJSONArray("pic").size());
		ShadowToast.reset();
		((GridView) main.findViewById(R.id.photoGV)).performItemClick(null, 1, 1);
		SeeImageViewPagerActivity viewer = (SeeImageViewPagerActivity) AppHost.follow();
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		AppHost.waitFor(() -> pager.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
