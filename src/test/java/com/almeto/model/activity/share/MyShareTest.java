package com.almeto.model.activity.share;

import static com.almeto.model.activity.share.ShareHost.row;
import static com.almeto.model.activity.share.ShareHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.activity.user.MyShareActivity;
import com.almeto.model.activity.user.UserDetailActivity;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShareTest {
	private ModelServer server;
	private String amy;

	@Before
	public void setUp() {
		server = ModelServer.start();
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		amy = ShareHost.person(server, "amy@example.com", "Amy");
		ShareHost.share(server, amy, "mine 1");
		ShareHost.share(server, amy, "mine 2");
		ShareHost.share(server, ShareHost.person(server, "bob@example.com", "Bob"), "Bob's");
		AppHost.login(server, "amy@example.com", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static PullToRefreshListView list(MyShareActivity screen) {
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.shareListLv);
		AppHost.waitFor(() -> rows(list) == 2);
		AppHost.settle(100);
		return list;
	}

	@Test
	public void myOwnSharesAreListedFromMyPageAndOneIsDeletedAfterConfirming() {
		UserDetailActivity me = AppHost.launch(UserDetailActivity.class);
		me.findViewById(R.id.shareRL).performClick();
		MyShareActivity screen = (MyShareActivity) AppHost.follow();
		final PullToRefreshListView list = list(screen);
		assertFalse(AppHost.texts(screen).contains("Bob's"));

		View trash = row(list, 0).findViewById(R.id.trashIV);
		assertEquals(View.VISIBLE, trash.getVisibility());
		trash.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> rows(list) == 1);
		assertEquals(AppHost.app().getString(R.string.operatote_success), ShadowToast.getTextOfLatestToast());
		AppHost.settle(100);
		assertFalse(AppHost.texts(screen).contains("mine 2"));
		assertTrue(AppHost.texts(screen).contains("mine 1"));
		assertEquals(1, AppHost.post(server, "dynamic-list.html", "token", amy, "lastId", "0").getJSONObject("result")
				.getJSONArray("list").size());
	}

	@Test
	public void pullingOnTheLastPageNeverRepeatsRows() {
		final PullToRefreshListView list = list(AppHost.launch(MyShareActivity.class));
		AppHost.pull(list, false);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(2, rows(list));
		AppHost.pull(list, true);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(2, rows(list));
	}
}
