/*
 * Checks the screen that lists the logged-in person's own shares. It opens from the profile page,
 * leaves out other people's shares, deletes a share after a confirm dialog, and must keep its rows
 * consistent across pulls. setUp gives the logged-in account two shares and another account one,
 * so no check here expects more than two rows.
 */
package com.almeto.model.activity.share;

import static com.almeto.model.AppHost.items;
import static com.almeto.model.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.user.MyShareActivity;
import com.almeto.model.activity.user.UserDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyShareTest extends ServedTest {
	/**
	 * Passed as the token in direct server calls and to AppHost.share for this account.
	 */
	private String amy;

	@Before
	public void setUp() {
		amy = AppHost.person(server, "amy@example.com", "Amy");
		AppHost.share(server, amy, "mine 1");
		AppHost.share(server, amy, "mine 2");
		AppHost.share(server, AppHost.person(server, "bob@example.com", "Bob"), "Bob's");
		AppHost.login(server, "amy@example.com", "secret");
	}

	/**
	 * Returns only once both of the account's shares are loaded, then settles for 100 so that rows
	 * can be read.
	 */
	private static PullToRefreshListView list(MyShareActivity screen) {
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.shareListLv);
		AppHost.waitFor(() -> items(list).size() == 2);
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
		// Deletion goes through only on the dialog's positive button, and only after that does the
		// row count drop to one.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> items(list).size() == 1);
		assertEquals(AppHost.app().getString(R.string.operatote_success), ShadowToast.getTextOfLatestToast());
		AppHost.settle(100);
		// The removed row was the second share created, so row 0 holds the newest share.
		assertFalse(AppHost.texts(screen).contains("mine 2"));
		assertTrue(AppHost.texts(screen).contains("mine 1"));
		// The server's list for this account must also hold one share, which shows the delete
		// reached the server and not only the list.
		assertEquals(1, AppHost.post(server, "dynamic-list.html", "token", amy, "lastId", "0").getJSONObject("result")
				.getJSONArray("list").size());
	}

	@Test
	public void pullingOnTheLastPageNeverRepeatsRows() {
		final PullToRefreshListView list = list(AppHost.launch(MyShareActivity.class));
		// pull(list, false) is a pull-down refresh and pull(list, true) a pull-up for more;
		// neither may add rows once every share is already shown.
		AppHost.pull(list, false);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(2, items(list).size());
		AppHost.pull(list, true);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(2, items(list).size());
		// Both deleted elsewhere: the next pull-down empties the list.
		AppHost.post(server, "dynamic-del.html", "token", amy, "id", "1");
		AppHost.post(server, "dynamic-del.html", "token", amy, "id", "2");
		AppHost.pull(list, false);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(0, items(list).size());
	}
}
