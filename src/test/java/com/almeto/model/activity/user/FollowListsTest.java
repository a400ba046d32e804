package com.almeto.model.activity.user;

import static com.almeto.model.activity.user.UserScreens.pull;
import static com.almeto.model.activity.user.UserScreens.rows;
import static com.almeto.model.activity.user.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.DataSetObserver;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {
	private ModelServer server;
	private String amyToken;

	@Before
	public void setUp() {
		server = ModelServer.start();
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String amy = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		for (int i = 1; i <= 12; i++) {
			String user = "fan" + i + "@example.com";
			AppHost.register(server, user, "secret", 1, "Fan" + i);
			AppHost.post(server, "follow-add.html", "id", amy, "token", UserScreens.token(server, user));
		}
		amyToken = UserScreens.token(server, "amy@example.com");
		AppHost.login(server, "amy@example.com", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Activity openFromMyProfile(int countId, final String count) {
		final UserDetailActivity detail = AppHost.launch(UserDetailActivity.class);
		AppHost.waitFor(() -> count.equals(text(detail, countId)));
		detail.findViewById(countId).performClick();
		return AppHost.follow();
	}

	private static ListAdapter rowsOf(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void myFansComeInPagesAPullDownReloadsAndARowOpensThatProfile() throws Exception {
		Activity fans = openFromMyProfile(R.id.fansNumTV, "12");
		assertEquals(UserFollowMeListActivity.class, fans.getClass());
		PullToRefreshListView pullable = (PullToRefreshListView) fans.findViewById(R.id.professionModelListLv);
		final ListView list = pullable.getRefreshableView();
		AppHost.waitFor(() -> rows(list).size() == 10);
		assertTrue(rows(list).get(0).startsWith("Fan12|"));

		final int[] redraws = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		pull(pullable, true);
		AppHost.waitFor(() -> redraws[0] == 1);
		assertEquals(10, rows(list).size());
		pull(pullable, false);
		AppHost.waitFor(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(11).startsWith("Fan1|"));

		rowsOf(list).getView(11, null, list).findViewById(R.id.userIconIV).performClick();
		final Activity profile = AppHost.follow();
		assertEquals(UserDetailForOtherActivity.class, profile.getClass());
		AppHost.waitFor(() -> "Fan1".equals(text(profile, R.id.userNameTV)));
	}

	@Test
	public void myFollowsListWhomIFollowAndTheRowsIconUnfollows() {
		AppHost.post(server, "follow-add.html", "id", "3", "token", amyToken);
		Activity follows = openFromMyProfile(R.id.focusNumTV, "1");
		assertEquals(UserAttentionActivity.class, follows.getClass());
		final ListView list = ((PullToRefreshListView) follows.findViewById(R.id.professionModelListLv)).getRefreshableView();
		AppHost.waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("Fan2|"));

		rowsOf(list).getView(0, null, list).findViewById(R.id.followIV).performClick();
		AppHost.waitFor(() -> AppHost.post(server, "user-info.html", "token", amyToken).getJSONObject("result")
				.getIntValue("follow_num") == 0);
	}
}
