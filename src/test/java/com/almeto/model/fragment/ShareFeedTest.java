/*
 * Tests the share feed of ModelActivity against the test server. Bob is created before each test
 * so his id and token can post shares. Each test then logs in as Amy, launches the activity and
 * drives the shareListLv rows: liking, paging up and down, and the followed-only privacy filter.
 * The last test sends two likes whose answers are still pending.
 */
package com.almeto.model.fragment;

import static com.almeto.model.AppHost.items;
import static com.almeto.model.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.user.PrivacySettingActivity;
import com.almeto.model.bean.DynamicBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareFeedTest extends ServedTest {
	/**
	 * bob holds Bob's token, which AppHost.share needs to post as him; bobId is what follow-add
	 * takes.
	 */
	private String bob, bobId;

	@Before
	public void setUp() {
		bobId = AppHost.register(server, "bob@example.com", "secret", 0, "Bob");
		bob = AppHost.token(server, "bob@example.com", "secret");
	}

	/**
	 * Amy is the viewer in every feed test. The method returns only once the list holds exactly
	 * the expected number of items, so callers pass the count the server should yield.
	 */
	private PullToRefreshListView openFeed(int rows) {
		AppHost.person(server, "amy@example.com", "Amy");
		AppHost.login(server, "amy@example.com", "secret");
		ModelActivity main = AppHost.launch(ModelActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.shareListLv);
		AppHost.waitFor(() -> items(list).size() == rows);
		AppHost.settle(100);
		return list;
	}

	@Test
	public void theFeedShowsSharesAPersonLikesOnceAndTheMenuIconOpensTheMenu() {
		AppHost.share(server, bob, "Bob's first look");
		final PullToRefreshListView list = openFeed(1);
		ModelActivity main = (ModelActivity) list.getContext();
		assertTrue(AppHost.texts(main).contains("Bob's first look"));
		final TextView likes = (TextView) row(list, 0).findViewById(R.id.goodNumTV);
		// The first tap raises the count from 0 to 1. A second tap leaves it at 1 and instead
		// shows the already-liked toast, so one person counts once.
		assertEquals("0", likes.getText().toString());

		row(list, 0).findViewById(R.id.goodRL).performClick();
		AppHost.waitFor(() -> "1".equals(likes.getText().toString()));
		row(list, 0).findViewById(R.id.goodRL).performClick();
		AppHost.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", likes.getText().toString());

		// The back icon on the main screen opens the sliding menu rather than leaving the
		// activity.
		main.findViewById(R.id.backIV).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void pullingUpAddsTheNextPageUntilTheLastAndPullingDownStartsAgain() {
		for (int i = 1; i <= 12; i++) {
			AppHost.share(server, bob, "post " + i);
		}
		// Twelve posts arrive as a page of ten.
		final PullToRefreshListView list = openFeed(10);
		AppHost.pull(list, true);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(12, items(list).size());
		// After the first pull up has loaded the last two, a second pull up adds nothing and
		// duplicates nothing, so the size stays at 12.
		AppHost.pull(list, true);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(12, items(list).size());
		// Pulling down reloads from page one, replacing the list: 10 items, again starting with
		// the newest post.
		AppHost.pull(list, false);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(10, items(list).size());
		assertTrue(AppHost.texts((ModelActivity) list.getContext()).contains("post 12"));
	}

	@Test
	public void withFollowedSharesChosenInPrivacyTheFeedShowsOnlyFollowedPeople() {
		String carl = AppHost.person(server, "carl@example.com", "Carl");
		AppHost.share(server, bob, "from Bob");
		AppHost.share(server, carl, "from Carl");
		String amy = AppHost.person(server, "amy@example.com", "Amy");
		// Amy follows Bob but not Carl before she logs in.
		AppHost.post(server, "follow-add.html", "token", amy, "id", bobId);
		AppHost.login(server, "amy@example.com", "secret");
		PrivacySettingActivity privacy = AppHost.launch(PrivacySettingActivity.class);
		privacy.findViewById(R.id.msgSettingLL).performClick();
		// Picks the second choice of the privacy dialog. Afterwards only followed people's shares
		// reach the feed: one row, from Bob, with the no-data view hidden.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		ModelActivity main = AppHost.launch(ModelActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.shareListLv);
		AppHost.waitFor(() -> items(list).size() == 1);
		String shown = AppHost.texts(main);
		assertTrue(shown.contains("from Bob"));
		assertFalse(shown.contains("from Carl"));
		assertEquals(View.GONE, main.findViewById(R.id.noData).getVisibility());
	}

	@Test
	public void likesOnTwoRowsBeforeEitherAnswerEachCountOnTheirOwnPost() {
		AppHost.share(server, bob, "one");
		AppHost.share(server, bob, "two");
		final PullToRefreshListView list = openFeed(2);
		// Both taps go out before either answer returns. Each post must still end at zan_num 1, so
		// every answer has to update the post it was sent for, not the row tapped last.
		row(list, 0).findViewById(R.id.goodRL).performClick();
		row(list, 1).findViewById(R.id.goodRL).performClick();
		AppHost.waitFor(() -> AppHost.<DynamicBean>items(list).stream().allMatch(d -> d.getZan_num() == 1));
	}
}
