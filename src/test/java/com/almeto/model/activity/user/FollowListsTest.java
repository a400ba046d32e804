/*
 * Robolectric tests cover the follower and following lists opened from the counts on Amy's own
 * profile. Twelve fan accounts each follow her. The fans list loads ten rows, reloads them on a
 * pull down, and adds the rest on a pull up; a row's avatar opens that fan's profile. The follows
 * list shows whom Amy follows, and its row icon unfollows on the server. A third test stops the
 * server and checks that every list's pulls end and that a profile takes taps without loaded data.
 */
package com.almeto.model.activity.user;

import static com.almeto.model.AppHost.freshRow;
import static com.almeto.model.AppHost.rows;
import static com.almeto.model.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.net.YSTHttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FollowListsTest extends ServedTest {
	private String amyToken;

	@Before
	public void setUp() {
		String amy = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		// Fans register in order Fan1 to Fan12, after Amy, and each follows her with its own
		// token.
		for (int i = 1; i <= 12; i++) {
			String user = "fan" + i + "@example.com";
			AppHost.register(server, user, "secret", 1, "Fan" + i);
			AppHost.post(server, "follow-add.html", "id", amy, "token", AppHost.token(server, user, "secret"));
		}
		amyToken = AppHost.token(server, "amy@example.com", "secret");
		AppHost.login(server, "amy@example.com", "secret");
	}

	private static Activity openFromMyProfile(int countId, final String count) {
		final UserDetailActivity detail = AppHost.launch(UserDetailActivity.class);
		// The tap waits until the count shows the expected value, so the profile's data has
		// arrived from the server.
		AppHost.waitFor(() -> count.equals(text(detail, countId)));
		detail.findViewById(countId).performClick();
		return AppHost.follow();
	}

	@Test
	public void myFansComeInPagesAPullDownReloadsAndARowOpensThatProfile() throws Exception {
		Activity fans = openFromMyProfile(R.id.fansNumTV, "12");
		assertEquals(UserFollowMeListActivity.class, fans.getClass());
		PullToRefreshListView pullable = (PullToRefreshListView) fans.findViewById(R.id.professionModelListLv);
		final ListView list = pullable.getRefreshableView();
		AppHost.waitFor(() -> rows(list).size() == 10);
		// Fan12, the last to follow, comes first, so the list runs newest first.
		assertTrue(rows(list).get(0).startsWith("Fan12|"));

		// A one-element array lets the anonymous observer change the count. It is registered after
		// the first page, so it counts only the reload.
		final int[] redraws = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		AppHost.pull(pullable, false);
		// A pull down reloads: the adapter reports one change and the list still holds one page of
		// ten.
		AppHost.waitFor(() -> redraws[0] == 1);
		assertEquals(10, rows(list).size());
		AppHost.pull(pullable, true);
		// A pull up appends the remaining two fans, 10 + 2 = 12, with Fan1 last.
		AppHost.waitFor(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(11).startsWith("Fan1|"));

		// freshRow gives a view for row 11 whose avatar can be tapped to open the other-user
		// profile.
		freshRow(list, 11).findViewById(R.id.userIconIV).performClick();
		final Activity profile = AppHost.follow();
		assertEquals(UserDetailForOtherActivity.class, profile.getClass());
		AppHost.waitFor(() -> "Fan1".equals(text(profile, R.id.userNameTV)));
	}

	@Test
	public void myFollowsListWhomIFollowAndTheRowsIconUnfollows() {
		// Id 3 is the third account registered (Amy, Fan1, Fan2), which the "Fan2|" row check
		// below confirms.
		AppHost.post(server, "follow-add.html", "id", "3", "token", amyToken);
		Activity follows = openFromMyProfile(R.id.focusNumTV, "1");
		assertEquals(UserAttentionActivity.class, follows.getClass());
		final ListView list = ((PullToRefreshListView) follows.findViewById(R.id.professionModelListLv)).getRefreshableView();
		AppHost.waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("Fan2|"));

		freshRow(list, 0).findViewById(R.id.followIV).performClick();
		// The unfollow is checked on the server: Amy's follow_num drops to 0.
		AppHost.waitFor(() -> AppHost.post(server, "user-info.html", "token", amyToken).getJSONObject("result")
				.getIntValue("follow_num") == 0);
		final PullToRefreshListView pullable = (PullToRefreshListView) follows.findViewById(R.id.professionModelListLv);
		AppHost.pull(pullable, false);
		// Once the pull has ended, the reloaded list is empty because the follow is gone.
		AppHost.waitFor(() -> !pullable.isRefreshing());
		assertEquals(0, rows(list).size());
	}

	@Test
	public void withTheServerDownEveryPullIsReleasedAndAProfileIgnoresTaps() {
		server.stop();
		// Refused at once, not after loopj's five retries 1.5 s apart.
		AsyncHttpClient client = ReflectionHelpers.getStaticField(YSTHttpClient.class, "client");
		client.setMaxRetriesAndTimeout(0, 0);
		// Each screen is paired with the list id at the same index in lists.
		Class<?>[] screens = { EnrollNoticeActivity.class, MyPublishActivity.class, UserAttentionActivity.class,
				UserFollowMeListActivity.class, MyShareActivity.class };
		int[] lists = { R.id.noticeListLv, R.id.noticeListLv, R.id.professionModelListLv, R.id.professionModelListLv,
				R.id.shareListLv };
		try {
			for (int i = 0; i < screens.length; i++) {
				// failed waits until each first request has shown its toast. Both pulls must then
				// end with refreshing off instead of hanging.
				final PullToRefreshListView pullable = (PullToRefreshListView) failed(screens[i], 1).findViewById(lists[i]);
				for (boolean up : new boolean[] { false, true }) {
					AppHost.pull(pullable, up);
					AppHost.waitFor(() -> !pullable.isRefreshing());
				}
			}
			// The hate and add-friend taps are made with no profile loaded; the test passes if
			// they throw nothing.
			Activity profile = failed(UserDetailForOtherActivity.class, 3); // profile, shares and cards
			profile.findViewById(R.id.hateIV).performClick();
			profile.findViewById(R.id.addFriendLL).performClick();
		} finally {
			// The client is static and shared with later tests, so loopj's default retries and
			// sleep are restored even when an assertion fails.
			client.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
		}
	}

	/** Launches the screen for user 2 and waits until its first requests have failed. */
	private static Activity failed(Class<?> type, int requests) {
		// Counting from the current toast total keeps toasts from earlier screens in the loop from
		// satisfying the wait.
		final int failures = ShadowToast.shownToastCount() + requests;
		Activity screen = AppHost.launch(type.asSubclass(Activity.class), new Intent(AppHost.app(), type).putExtra("uid", 2));
		AppHost.waitFor(() -> ShadowToast.shownToastCount() == failures);
		return screen;
	}
}
