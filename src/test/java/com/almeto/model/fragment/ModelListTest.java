/*
 * Exercises the three account-list tabs of ModelActivity against the test server inherited from
 * ServedTest. Each test registers accounts on that server and launches the activity. It then
 * clicks a tab in the LeftFragment held in frame_navi and reads the rows of that tab's
 * PullToRefreshListView back as ModelDetailBean names. Two tests go further: one checks paging and
 * refresh, the other the follow icon against the server's fan count. A last test rebinds a
 * recycled row to check the avatar placeholder.
 */
package com.almeto.model.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almeto.model.AppHost;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.bean.ModelDetailBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ModelListTest extends ServedTest {
	/**
	 * Set by each test after its accounts exist, because tab() reads the navigation fragment from
	 * it.
	 */
	private ModelActivity main;

	@Before
	public void setUp() {
		// Every test therefore starts with a kind-1 account named Viewer logged in. That is why
		// the first test expects Viewer in the other tab beside Agent.
		AppHost.register(server, "viewer@example.com", "secret", 1, "Viewer");
		AppHost.login(server, "viewer@example.com", "secret");
	}

	/**
	 * Clicks the tab view with the given id in the navigation fragment. The fragment is fetched
	 * through the Callable on every poll, so a getter that still returns null, or a fragment
	 * without a view yet, just keeps the wait going.
	 */
	private Fragment tab(int id, Callable<Fragment> which) throws Exception {
		main.getSupportFragmentManager().findFragmentById(R.id.frame_navi).getView().findViewById(id).performClick();
		// The wait also needs a non-empty list, so a tab whose query returns no accounts would
		// never satisfy it.
		AppHost.waitFor(() -> which.call() != null && which.call().getView() != null && !names(which.call()).isEmpty());
		return which.call();
	}

	private static PullToRefreshListView list(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.professionModelListLv);
	}

	/**
	 * Names come out in adapter order, which is the order the assertions compare.
	 */
	private static List<String> names(Fragment f) {
		return AppHost.<ModelDetailBean>items(list(f)).stream().map(ModelDetailBean::getName).collect(Collectors.toList());
	}

	/**
	 * Sends the user's freshly fetched token plus company and certificate fields. The first test
	 * shows that this moves a kind-0 account from the new tab into the profession tab.
	 */
	private void certify(String user) {
		AppHost.post(server, "assessment-professional.html", "token", AppHost.token(server, user, "secret"), "company_name", "Acme",
				"job_cert_pic", "x");
	}

	@Test
	public void eachTabListsItsKindOfRegisteredAccounts() throws Exception {
		// Pro and Newbie are both kind 0, and only certification separates them. Agent is kind 1
		// and joins Viewer in the other tab.
		AppHost.register(server, "pro@example.com", "secret", 0, "Pro");
		certify("pro@example.com");
		AppHost.register(server, "newbie@example.com", "secret", 0, "Newbie");
		AppHost.register(server, "agent@example.com", "secret", 1, "Agent");
		main = AppHost.launch(ModelActivity.class);
		final LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);

		assertEquals(Arrays.asList("Pro"), names(tab(R.id.professionTV, left::getProfessionFragment)));
		assertEquals(Arrays.asList("Newbie"), names(tab(R.id.newTV, left::getNewFragment)));
		assertEquals(Arrays.asList("Agent", "Viewer"), names(tab(R.id.otherTV, left::getOtherFragment)));
	}

	@Test
	public void firstPageReplacesAndNextPageAppendsByLastId() throws Exception {
		for (int i = 1; i <= 12; i++) {
			AppHost.register(server, "m" + i + "@example.com", "secret", 0, "M" + i);
		}
		main = AppHost.launch(ModelActivity.class);
		final LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);
		final Fragment fresh = tab(R.id.newTV, left::getNewFragment);
		// Twelve accounts, but the first page holds ten, newest first: M12 down to M3.
		assertEquals(Arrays.asList("M12", "M11", "M10", "M9", "M8", "M7", "M6", "M5", "M4", "M3"), names(fresh));

		// Pulling with true loads the next page and appends it. The list grows from 10 to 12, and
		// M2 and M1 land at indexes 10 and 11.
		AppHost.pull(list(fresh), true);
		AppHost.waitFor(() -> names(fresh).size() == 12);
		assertEquals(Arrays.asList("M2", "M1"), names(fresh).subList(10, 12));

		// The refresh icon reloads page one and replaces the list instead of appending to it. The
		// size drops back to 10, with M12 first again.
		fresh.getView().findViewById(R.id.noticeRefreshIV).performClick();
		AppHost.waitFor(() -> names(fresh).size() == 10 && !list(fresh).isRefreshing());
		assertEquals("M12", names(fresh).get(0));

		// With the server stopped, both a pull down and a pull up fail. The check at the end
		// proves that neither failure clears nor extends the ten rows.
		server.stop();
		AppHost.pull(list(fresh), false);
		AppHost.waitFor(() -> !list(fresh).isRefreshing());
		AppHost.pull(list(fresh), true);
		AppHost.waitFor(() -> !list(fresh).isRefreshing());
		assertEquals(10, names(fresh).size());
	}

	@Test
	public void followFromARowFlipsTheIconAndTheOtherUsersFansGrow() throws Exception {
		String bobId = AppHost.register(server, "bob@example.com", "secret", 1, "Bob");
		main = AppHost.launch(ModelActivity.class);
		final LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);
		Fragment others = tab(R.id.otherTV, left::getOtherFragment);
		// row() only sees rows attached to the ListView, so it gives null until Bob's row is laid
		// out.
		AppHost.waitFor(() -> row(others, "Bob") != null);

		// The row is looked up again before each click and each poll, because the view shown for
		// Bob may be rebound between loads.
		row(others, "Bob").findViewById(R.id.followIV).performClick();
		AppHost.waitFor(() -> icon(row(others, "Bob")) == R.drawable.follow);
		// Each tap reverses the follow state: the icon goes to follow and Bob's fans_num goes to
		// 1. The second tap sets them back to unfollow and 0.
		assertEquals(1, fans(bobId));

		row(others, "Bob").findViewById(R.id.followIV).performClick();
		AppHost.waitFor(() -> icon(row(others, "Bob")) == R.drawable.unfollow);
		assertEquals(0, fans(bobId));
	}

	/**
	 * Scans only the child views currently attached, not adapter items. Children without a
	 * userNameTV, such as headers, give a null TextView and are skipped.
	 */
	private static View row(Fragment f, String name) {
		ListView lv = list(f).getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.userNameTV);
			if (tv != null && name.contentEquals(tv.getText())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Relies on Robolectric recording which resource id the drawable was created from. A drawable
	 * built from a resource compares equal to R.drawable constants this way.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.followIV)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the follower count straight from the server's user-info answer, so the check does not
	 * depend on what the UI shows.
	 */
	private int fans(String id) {
		return AppHost.post(server, "user-info.html", "id", id).getJSONObject("result").getIntValue("fans_num");
	}

	@Test
	public void aRecycledRowOfAUserWithoutAvatarShowsThePlaceholder() throws Exception {
		// A real 40x40 JPEG in the cache dir gives uploadHead a readable file to send as Viewer,
		// the default user.
		File face = new File(AppHost.app().getCacheDir(), "face.jpg");
		try (FileOutputStream out = new FileOutputStream(face)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		final String[] url = new String[1];
		ModelManager.getInstance().getDefaultUser().uploadHead("d", face.getPath(), new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				url[0] = JSON.parseObject(s).getString("result");
			}
		});
		AppHost.waitFor(() -> url[0] != null);
		// The uploaded URL becomes Ann's avatar. Ann is created before Bob, who has none, so Bob
		// is newer and lists first, with Ann at row 1.
		AppHost.post(server, "setting-info.html", "token", AppHost.person(server, "ann@example.com", "Ann"), "avatar", url[0]);
		AppHost.register(server, "bob@example.com", "secret", 0, "Bob");
		main = AppHost.launch(ModelActivity.class);
		final LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);
		ListView lv = list(tab(R.id.newTV, left::getNewFragment)).getRefreshableView();
		final View ann = AppHost.row(lv, 1);
		final ImageView icon = (ImageView) ann.findViewById(R.id.userIconIV);
		// Waits until Ann's real avatar has replaced the user_icon placeholder, so the view about
		// to be reused really carries an image.
		AppHost.waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.user_icon);

		// Hands Ann's row back as the convertView for Bob's position. That position is the first
		// data item after any header views. The asserts then require the adapter to reset the icon
		// to the placeholder, not leave Ann's avatar on Bob.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), ann, lv);
		assertEquals("Bob", ((TextView) ann.findViewById(R.id.userNameTV)).getText().toString());
		assertEquals(R.drawable.user_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
