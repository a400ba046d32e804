/*
 * Exercises publishing a share from the main feed: taking a photo or recording a video,
 * previewing, adding more photos, typing text and submitting. It then checks what the server
 * stored and how the feed shows it. feed opens the publish menu on an empty feed and picks an
 * entry, publish submits from the publishing screen and waits for the single new row, and newest
 * reads the latest share back from the server. The last two tests check the publishing screen's
 * state when it is recreated mid-capture and the release of the video preview's player.
 */
package com.almeto.model.activity.share;

import static com.almeto.model.AppHost.items;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.SeeImageActivity;
import com.almeto.model.activity.VideoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublishShareTest extends ServedTest {
	@Before
	public void setUp() {
		AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.login(server, "amy@example.com", "secret");
	}

	/** The empty feed, with the person's pick in its publish menu. */
	private static ModelActivity feed(int item) {
		ModelActivity main = AppHost.launch(ModelActivity.class);
		// Waits for the empty-feed view first, so the menu is opened only on a loaded, empty feed;
		// item 0 leads to the photo flow and item 2 to video recording.
		AppHost.waitFor(() -> main.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.publishIV).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return main;
	}

	/**
	 * Submits the text and returns the main screen reached after the publishing screen finishes.
	 * Waiting for exactly one row holds because each test starts on an empty feed and publishes
	 * once.
	 */
	private static ModelActivity publish(final PublishShareActivity screen, String text) {
		AppHost.type(screen, R.id.shareContentET, text);
		screen.findViewById(R.id.publishTV).performClick();
		AppHost.waitFor(() -> screen.isFinishing());
		ModelActivity main = (ModelActivity) AppHost.follow();
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.shareListLv);
		AppHost.waitFor(() -> items(list).size() == 1);
		AppHost.settle(100);
		assertTrue(AppHost.texts(main).contains(text));
		return main;
	}

	/**
	 * First entry of the public share list from lastId 0, which these tests treat as the share
	 * just published.
	 */
	private JSONObject newest() {
		return AppHost.post(server, "dynamic-all.html", "lastId", "0").getJSONObject("result").getJSONArray("list")
				.getJSONObject(0);
	}

	@Test
	public void aPhotoIsPreviewedThenPublishedWithTextAndShowsInTheFeed() throws Exception {
		ModelActivity main = feed(0);
		byte[] taken = AppHost.photo(main);
		SeeImageActivity see = (SeeImageActivity) AppHost.follow();
		see.findViewById(R.id.nextStepTV).performClick();
		PublishShareActivity screen = (PublishShareActivity) AppHost.follow();
		// Publishing without text is refused with a toast and leaves the screen open for the real
		// submit below.
		screen.findViewById(R.id.publishTV).performClick();
		assertEquals(AppHost.app().getString(R.string.text_not_empty), ShadowToast.getTextOfLatestToast());

		publish(screen, "Sunset shoot");
		// The server's first picture must match the taken photo byte for byte.
		assertArrayEquals(taken, AppHost.download(newest().getJSONArray("pic").getString(0)));
	}

	@Test
	public void aRecordedVideoIsPublishedAndPlaysFromTheFeed() throws Exception {
		ModelActivity main = feed(2);
		// The recorder request carries an output Uri; the test writes a few bytes to that file and
		// then reports RESULT_OK, as a recorder does once it has finished.
		Intent record = shadowOf(main).getNextStartedActivityForResult().intent;
		File clip = new File(((Uri) record.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		shadowOf(main).receiveResult(record, Activity.RESULT_OK, null);
		PublishShareActivity screen = (PublishShareActivity) AppHost.follow();
		// A returned video switches the publishing screen to its video layout.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.publicVideoLL).getVisibility());

		main = publish(screen, "Runway clip");
		String video = newest().getString("video");
		// The uploaded video must equal the written file exactly, and tapping the feed's video
		// frame must open the player with the server's video address.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), AppHost.download(video));
		main.findViewById(R.id.videoFL).performClick();
		VideoActivity player = (VideoActivity) AppHost.follow();
		assertEquals(video, player.getIntent().getStringExtra("VideoUrl"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void twoPhotosArePublishedAndOpenFullSizeAtTheTappedOne() throws Exception {
		ModelActivity main = feed(0);
		AppHost.photo(main);
		((SeeImageActivity) AppHost.follow()).findViewById(R.id.nextStepTV).performClick();
		PublishShareActivity screen = (PublishShareActivity) AppHost.follow();
		AppHost.settle(100);
		AppHost.pickPhoto(screen, R.id.addLL, true);
		// Two photos give three grid cells, while the server stores two pictures below, so the
		// grid has one cell besides the photos.
		assertEquals(3, ((GridView) screen.findViewById(R.id.picGV)).getAdapter().getCount());

		main = publish(screen, "Two looks");
		assertEquals(2, newest().getJSONArray("pic").size());
		// Clears earlier toasts so that the null check below only sees toasts raised while the
		// viewer loads.
		ShadowToast.reset();
		((GridView) main.findViewById(R.id.photoGV)).performItemClick(null, 1, 1);
		SeeImageViewPagerActivity viewer = (SeeImageViewPagerActivity) AppHost.follow();
		final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// Tapping the second photo (position 1) must open the pager on page 1, not page 0.
		assertEquals(1, pager.getCurrentItem());
		AppHost.waitFor(() -> pager.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScreenRecreatedWhileTheCameraIsOpenKeepsItsPhotosAndAddsTheNewOne() {
		AppHost.photo(feed(0));
		((SeeImageActivity) AppHost.follow()).findViewById(R.id.nextStepTV).performClick();
		// Built through a controller from the started intent, so the same screen can be recreated
		// while the camera request is still outstanding.
		ActivityController<PublishShareActivity> screen = Robolectric.buildActivity(PublishShareActivity.class,
				shadowOf(AppHost.app()).getNextStartedActivity()).setup();
		AppHost.settle(100);
		AppHost.pickPhoto(screen.get(), R.id.addLL, true);
		AppHost.settle(100);
		AppHost.click(screen.get(), R.id.addLL);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// Recreation replaces the activity, and the camera result is then delivered to the new
		// instance, which must still keep the earlier photos and accept the new one.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		AppHost.photo(screen.get());
		// Four cells: the two earlier photos, the new one, and the extra cell seen in the
		// two-photo test.
		assertEquals(4, ((GridView) screen.get().findViewById(R.id.picGV)).getAdapter().getCount());
	}

	@Test
	public void theVideoPreviewReleasesItsPlayerWhenItsTextureGoes() {
		String clip = "/sdcard/clip.mp4";
		// Registers the clip path with a 1000 ms duration so the shadow player can prepare it; the
		// create listener records every MediaPlayer in creation order.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> made = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		// Launched with image_source 20 and the clip path, the screen sets up a video preview in
		// its TextureView.
		PublishShareActivity screen = AppHost.launch(PublishShareActivity.class, new Intent(AppHost.app(),
				PublishShareActivity.class).putExtra("image_source", 20).putExtra("image_url", clip));
		// Shown, hidden and shown again: what the framework tells a hardware-drawn TextureView's listener.
		TextureView.SurfaceTextureListener preview = ((TextureView) screen.findViewById(R.id.preview_video))
				.getSurfaceTextureListener();
		// A SurfaceTexture with texture name 0 is enough here, because the test only drives the
		// listener callbacks.
		SurfaceTexture texture = new SurfaceTexture(0);
		preview.onSurfaceTextureAvailable(texture, 320, 240);
		// Returning true tells the framework that the listener has finished with the texture.
		assertTrue(preview.onSurfaceTextureDestroyed(texture));
		preview.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
		// The first player must be released (END) when its texture goes, and the second texture
		// must get a new player that reaches PREPARED.
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(made.get(0))).getState());
		assertEquals(ShadowMediaPlayer.State.PREPARED, ((ShadowMediaPlayer) Shadow.extract(made.get(1))).getState());
	}
}
