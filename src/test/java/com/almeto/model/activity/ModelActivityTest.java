/*
 * Tests the main screen against the server replacement that ServedTest starts before each test.
 * Each test begins with Amy registered as a model account and logged in, so the stored token, user
 * and profile are in place before the screen launches. The sliding menu is read through the
 * LeftFragment in frame_navi. waitFor runs the main looper until a server answer shows, and settle
 * runs it when an answer should change nothing visible.
 */
package com.almeto.model.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.activity.user.MyMessageListActivity;
import com.almeto.model.activity.user.UserDetailActivity;
import com.almeto.model.db.dao.MesListDao;
import com.almeto.model.fragment.LeftFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelActivityTest extends ServedTest {
	private String amyId;

	@Before
	public void setUp() {
		// Amy's id is the to_id that Bob's chat messages are addressed to.
		amyId = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.login(server, "amy@example.com", "secret");
	}

	private static LeftFragment left(ModelActivity main) {
		// The menu lives in the fragment held by frame_navi, so menu lookups work only once that
		// fragment has its view.
		return (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);
	}

	private static View menu(ModelActivity main, int id) {
		return left(main).getView().findViewById(id);
	}

	@Test
	public void menuShowsTheUserSwitchesTabsAndOpensProfileAndMessages() {
		final ModelActivity main = AppHost.launch(ModelActivity.class);
		// The user name appearing shows the profile answer arrived and the menu is bound.
		AppHost.waitFor(() -> "Amy".equals(((TextView) menu(main, R.id.userNameTV)).getText().toString()));

		menu(main, R.id.professionTV).performClick();
		AppHost.waitFor(() -> AppHost.texts(main).contains("职业模特"));
		assertTrue(menu(main, R.id.professionTV).isSelected());
		menu(main, R.id.otherTV).performClick();
		AppHost.waitFor(() -> AppHost.texts(main).contains("经纪人"));
		// texts reads only visible views, so the model tab's title has gone once the other tab is
		// shown.
		assertFalse(AppHost.texts(main).contains("职业模特"));

		// backIV in the other tab's fragment opens the sliding menu again.
		left(main).getOtherFragment().getView().findViewById(R.id.backIV).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		menu(main, R.id.userIconIV).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next check sees only the
		// message list start.
		assertEquals(UserDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu(main, R.id.msgListRL).performClick();
		assertEquals(MyMessageListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newMessageBadgeShowsOnlyWhenMessagesArrive() {
		AppHost.register(server, "bob@example.com", "secret", 0, "Bob");
		String bobToken = AppHost.token(server, "bob@example.com", "secret");
		// Bob's chat to Amy, sent before launch, is the pending message that should raise the
		// badge.
		AppHost.post(server, "chat.html", "token", bobToken, "to_id", amyId, "content", "hello");

		final ModelActivity first = AppHost.launch(ModelActivity.class);
		AppHost.waitFor(() -> menu(first, R.id.newMsgTV).getVisibility() == View.VISIBLE);

		// Delivered once: the next start gets an empty code-100 answer.
		final ModelActivity second = AppHost.launch(ModelActivity.class);
		AppHost.waitFor(() -> "Amy".equals(((TextView) menu(second, R.id.userNameTV)).getText().toString()));
		// This uses settle rather than waitFor because the badge should stay gone and nothing
		// visible changes to wait for.
		AppHost.settle(800);
		assertEquals(View.GONE, menu(second, R.id.newMsgTV).getVisibility());
	}

	@Test
	public void updateDialogShowsOnlyForANewerVersion() {
		// When the server reports 1.0, ModelActivity.version reads 1.0 after launch and no dialog
		// shows.
		server.setVersion("1.0");
		AppHost.launch(ModelActivity.class);
		AppHost.settle(1500);
		assertEquals("1.0", ModelActivity.version);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.setVersion("1.1");
		ModelActivity main = AppHost.launch(ModelActivity.class);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getTitle().toString().contains("1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The positive button opens the newer version's apk URL with ACTION_VIEW.
		assertTrue(view.getDataString().endsWith("model-1.1.apk"));
	}

	@Test
	public void aRecreatedScreenShowsOneMenuAndOneTab() {
		ActivityController<ModelActivity> screen = Robolectric.buildActivity(ModelActivity.class).setup();
		final ModelActivity before = screen.get();
		screen.recreate();
		final ModelActivity main = screen.get();
		assertNotSame(before, main);
		AppHost.waitFor(() -> "Amy".equals(((TextView) menu(main, R.id.userNameTV)).getText().toString()));
		// mAdded is the support FragmentManager's list of added fragments. Two means one menu and
		// one tab, with no copies restored from saved state beside new ones.
		List<Fragment> added = ReflectionHelpers.getField(main.getSupportFragmentManager(), "mAdded");
		assertEquals(2, added.size());
		// The destroyed instance must no longer be registered on EventBus.
		assertFalse(EventBus.getDefault().isRegistered(before));
	}

	@Test
	public void answersArrivingAfterTheScreenClosedAreStillTaken() {
		AppHost.register(server, "bob@example.com", "secret", 0, "Bob");
		AppHost.post(server, "chat.html", "token", AppHost.token(server, "bob@example.com", "secret"), "to_id", amyId, "content", "hi");
		// The screen is closed at once, yet the messages answer must still be stored in the local
		// message list.
		Robolectric.buildActivity(ModelActivity.class).create().start().stop().destroy();
		AppHost.waitFor(() -> new MesListDao(AppHost.app()).findMessageList().size() == 1);

		// The server rejects this unknown token, and the closed screen must still show the login
		// toast.
		BaseSharedPreUtils.putString("token", "ended");
		Robolectric.buildActivity(ModelActivity.class).create().start().stop().destroy();
		AppHost.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
