/*
 * Robolectric tests cover model cards: choosing a template, filling its photo slots and extras,
 * uploading the card to the test server, and listing one's own cards. makeCard checks the prompt
 * on an empty submit, fills the slots and submits. It then checks the stored card image and the
 * return to the main screen. cameraAcrossRecreation checks that a camera photo still lands in the
 * tapped slot when the screen is recreated while the camera is open; UserDetailTest reuses it. The
 * list test checks order, full-size viewing and deletion.
 */
package com.almeto.model.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.share.SeeImageViewPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ModelCardTest extends ServedTest {
	private String token, userId;

	@Before
	public void setUp() {
		userId = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		token = AppHost.login(server, "amy@example.com", "secret").getUserToken();
	}

	private JSONArray cards() {
		// Fetches the logged-in user's cards from the server with id "0". Index 0 is the newest
		// card, which the list test relies on.
		return AppHost.post(server, "user-card.html", "token", token, "id", "0").getJSONArray("result");
	}

	private void makeCard(Activity editor, int... slots) {
		editor.findViewById(R.id.produceModelCardLL).performClick();
		// A submit before any slot is filled only shows the pick-a-picture prompt.
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < slots.length; i++) {
			// The first slot gets a camera photo (true) and every other slot a gallery pick.
			AppHost.pickPhoto(editor, slots[i], i == 0);
		}
		editor.findViewById(R.id.produceModelCardLL).performClick();
		// The submit uploads the photos and then the card; the wait on the server's list shows the
		// card was stored.
		AppHost.waitFor(() -> cards().size() == 1);
		try { // the card is laid out from the uploaded photos, not from empty cells
			// Reads one pixel of the stored full-size image. The assertion message is its hex
			// value, which helps when the colour check fails.
			int rgb = ImageIO.read(new URL(cards().getJSONObject(0).getString("big"))).getRGB(120, 160);
			// Bits 16 to 23 are red and the low byte is blue. For example, 0xFFC83214 gives red
			// 200 and blue 20, which passes.
			assertTrue(Integer.toHexString(rgb), (rgb >> 16 & 0xff) > 150 && (rgb & 0xff) < 100);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		AppHost.waitFor(() -> AppHost.app().getString(R.string.operatote_success).equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast, the next started screen is the main one.
		assertTrue(AppHost.follow() instanceof ModelActivity);
	}

	@Test
	public void fivePhotosAndChosenExtrasMakeACard() {
		MakeModelCardActivity templates = AppHost.launch(MakeModelCardActivity.class);
		templates.findViewById(R.id.computerTypeOneIV).performClick();
		Activity editor = AppHost.follow();
		assertTrue(editor instanceof ComputerTypeOneActivity);
		// The editor shows the logged-in user's name from the start.
		assertTrue(AppHost.texts(editor).contains("Amy"));

		ModelBackUpActivity extras = (ModelBackUpActivity) AppHost.open(editor, R.id.publicBackupLL);
		ListView rows = extras.findViewById(R.id.professionModelListLv);
		// Chooses the third and then the first extra. After saving and going back, both appear in
		// the editor's summary line.
		rows.performItemClick(null, 2, 2);
		rows.performItemClick(null, 0, 0);
		extras.findViewById(R.id.saveTV).performClick();
		AppHost.back(editor, extras);
		assertTrue(AppHost.texts(editor).contains("备选信息:腿长/头发"));

		makeCard(editor, R.id.bigImageFL, R.id.midImageOneIV, R.id.midImageTwoIV, R.id.midImageThreeIV, R.id.midImageFourIV);
	}

	@Test
	public void tenPhotosMakeAPhoneCard() {
		MakeModelCardActivity templates = AppHost.launch(MakeModelCardActivity.class);
		templates.findViewById(R.id.mobileTypeOneIV).performClick();
		Activity editor = AppHost.follow();
		assertTrue(editor instanceof ComputerTypeTwoActivity);
		makeCard(editor, R.id.bigImageIV, R.id.smallImageOneIV, R.id.smallImageTwoIV, R.id.smallImageThreeIV,
				R.id.smallImageFourIV, R.id.smallImageFiveIV, R.id.smallImageSixIV, R.id.smallImageSevenIV,
				R.id.smallImageEightIV, R.id.smallImageNineIV);
	}

	/** Taps the slot and chooses the camera; the system recreates the screen before the camera and its crop answer. */
	static <T extends Activity> T cameraAcrossRecreation(Class<T> type, int slot) {
		// setup() takes the screen through create, start and resume, so it is showing before the
		// slot is tapped.
		ActivityController<T> shown = Robolectric.buildActivity(type).setup();
		AppHost.click(shown.get(), slot);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Recreation replaces the instance, so the tapped slot must survive in saved state. The
		// results below go to the new instance returned by shown.get().
		shown.recreate();
		// The camera result goes straight to the recreated instance with request code 5 and no
		// data.
		shadowOf(shown.get()).callOnActivityResult(5, Activity.RESULT_OK, null);
		AppHost.photo(shown.get());
		return shown.get();
	}

	@Test
	public void aPhotoTakenWhileTheEditorIsRecreatedLandsInTheTappedSlot() {
		// imageMap is keyed by slot index. Only the tapped slot is filled: key 2 for the second
		// middle image and key 3 for the third small image.
		assertEquals("[2]", cameraAcrossRecreation(ComputerTypeOneActivity.class, R.id.midImageTwoIV).imageMap.keySet().toString());
		assertEquals("[3]", cameraAcrossRecreation(ComputerTypeTwoActivity.class, R.id.smallImageThreeIV).imageMap.keySet().toString());
	}

	@Test
	public void myCardsListNewestFirstOpenFullSizeAndDeleteOne() {
		// Two cards are stored directly, the second with two pictures, so the template-2 card is
		// the newest.
		AppHost.post(server, "setting-card.html", "token", token, "template", "1", "pics", "[\"a\"]");
		AppHost.post(server, "setting-card.html", "token", token, "template", "2", "pics", "[\"b\",\"c\"]");
		JSONArray before = cards();
		String newest = before.getJSONObject(0).getString("big");

		Intent open = new Intent(AppHost.app(), MyModelCardActivity.class);
		open.putExtra("userId", userId);
		MyModelCardActivity mine = AppHost.launch(MyModelCardActivity.class, open);
		ListView list = mine.findViewById(R.id.modelCardLV);
		// The adapter exists only after the list's request answers, hence the null check.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Card rows are named by number; the first row's text is "模卡1" followed by a line break.
		assertTrue(AppHost.texts(mine).contains("模卡1\n"));

		list.performItemClick(null, 0, 0);
		// Tapping a card starts the image viewer with that card's full-size URL first.
		Intent viewer = shadowOf(mine).getNextStartedActivity();
		assertEquals(SeeImageViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		List<String> urls = viewer.getStringArrayListExtra("imageUrls");
		assertEquals(newest, urls.get(0));

		// getView builds a new row for position 0, so its delete icon can be tapped without a
		// laid-out list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteModelCardIV).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		JSONArray after = cards();
		assertEquals(1, after.size());
		// The newest card was deleted, so the one left is the card that was at index 1 before.
		assertEquals(before.getJSONObject(1).getString("id"), after.getJSONObject(0).getString("id"));
	}
}
