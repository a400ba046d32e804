/*
 * Covers the comment screen of one share: opening it from the feed, sending a comment containing a
 * face picked from the face panel, paging comments with pull-up and pull-down, and pulls that meet
 * a deleted share or a stopped server. setUp has one account publish a share and keeps that
 * share's id from the server's newest entry. It then creates and logs in a second account, so
 * comments are written by someone other than the share's owner.
 */
package com.almeto.model.activity.share;

import static com.almeto.model.AppHost.items;
import static com.almeto.model.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.bean.DynamicComment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareCommentTest extends ServedTest {
	/**
	 * bob is used as the owner's token; shareId is the share's id as text and is parsed to an int
	 * wherever the screen's intent needs one.
	 */
	private String bob, shareId;

	@Before
	public void setUp() {
		bob = AppHost.person(server, "bob@example.com", "Bob");
		AppHost.share(server, bob, "Bob's look");
		shareId = AppHost.post(server, "dynamic-all.html", "lastId", "0").getJSONObject("result").getJSONArray("list")
				.getJSONObject(0).getString("id");
		AppHost.person(server, "amy@example.com", "Amy");
		AppHost.login(server, "amy@example.com", "secret");
	}

	@Test
	public void aCommentWithAFaceFromThePanelsThirdPageIsSentFromTheFeedAndShownWithTheFace() {
		ModelActivity main = AppHost.launch(ModelActivity.class);
		final PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.shareListLv);
		AppHost.waitFor(() -> items(feed).size() == 1);
		AppHost.settle(100);
		// The comment area of the only feed row opens the comment screen for that share.
		row(feed, 0).findViewById(R.id.commentRL).performClick();
		DynamicShareCommentListActivity screen = (DynamicShareCommentListActivity) AppHost.follow();
		final TextView text = (TextView) screen.findViewById(R.id.shareMsgTV);
		AppHost.waitFor(() -> "Bob's look".equals(text.getText().toString()));
		assertEquals("Bob", AppHost.text(screen, R.id.userNameTV));

		screen.findViewById(R.id.expression).performClick();
		View faces = screen.findViewById(R.id.faceTabpager);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Swipes the face pager and takes the grid of its third page; the third cell of that grid
		// is expected to insert the [f27] token into the box.
		GridView page = AppHost.swipeFaces((ViewPager) faces).get(2);
		page.performItemClick(null, 2, 2);
		EditText box = (EditText) screen.findViewById(R.id.sendET);
		box.getText().append("好看");
		assertEquals("[f27]好看", box.getText().toString());
		screen.findViewById(R.id.sendCommentTV).performClick();
		// Sending also hides the face panel again.
		assertEquals(View.GONE, faces.getVisibility());

		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.commentListLV);
		AppHost.waitFor(() -> items(list).size() == 1);
		AppHost.settle(100);
		// The list shows the token as an ImageSpan whose source is the face_27 drawable id, while
		// the server keeps the raw token text.
		Spanned shown = (Spanned) ((TextView) row(list, 0).findViewById(R.id.shareMsgTV)).getText();
		ImageSpan[] face = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(String.valueOf(R.drawable.face_27), face[0].getSource());
		assertTrue(shown.toString().endsWith("好看"));
		assertEquals("[f27]好看", AppHost.post(server, "dynamic-info.html", "id", shareId).getJSONObject("result")
				.getJSONArray("data").getJSONObject(0).getString("content"));
	}

	@Test
	public void pullingUpAppendsTheNextCommentPageAndPullingDownShowsTheFirstAgain() {
		// Twelve comments from the share's owner, so with ten on the first page a second page of
		// two exists.
		for (int i = 1; i <= 12; i++) {
			AppHost.post(server, "dynamic-comments.html", "token", bob, "id", shareId, "content", "comment " + i);
		}
		Intent open = new Intent(AppHost.app(), DynamicShareCommentListActivity.class);
		open.putExtra("id", Integer.parseInt(shareId));
		open.putExtra("username", "Bob");
		DynamicShareCommentListActivity screen = AppHost.launch(DynamicShareCommentListActivity.class, open);
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.commentListLV);
		AppHost.waitFor(() -> items(list).size() == 10);

		AppHost.pull(list, true);
		AppHost.waitFor(() -> items(list).size() == 12 && !list.isRefreshing());
		// Index 11 is the oldest comment, so comments come newest first: page one holds comments
		// 12 down to 3, and page two holds 2 and 1.
		assertEquals("comment 1", AppHost.<DynamicComment>items(list).get(11).getContent());
		// A further pull-up past the last page must add nothing.
		AppHost.pull(list, true);
		AppHost.waitFor(() -> !list.isRefreshing());
		assertEquals(12, items(list).size());
		// Pull-down reloads only the first page, so the list drops back to ten rows.
		AppHost.pull(list, false);
		AppHost.waitFor(() -> items(list).size() == 10 && !list.isRefreshing());
	}

	/**
	 * Opens the comment screen with only the share id and no username extra.
	 */
	private DynamicShareCommentListActivity comments() {
		Intent open = new Intent(AppHost.app(), DynamicShareCommentListActivity.class).putExtra("id", Integer.parseInt(shareId));
		return AppHost.launch(DynamicShareCommentListActivity.class, open);
	}

	@Test
	public void aPullThatFindsNoShareOrNoServerReleasesTheList() {
		final DynamicShareCommentListActivity screen = comments();
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.commentListLV);
		AppHost.waitFor(() -> "Bob's look".equals(AppHost.text(screen, R.id.shareMsgTV)));
		AppHost.settle(1100);
		// With the share deleted on the server, the pull-down must still end its refreshing state.
		AppHost.post(server, "dynamic-del.html", "token", bob, "id", shareId);
		AppHost.pull(list, false);
		AppHost.waitFor(() -> !list.isRefreshing());

		// With the server stopped, a new screen shows the network error toast on load, and every
		// later pull must still release the list.
		server.stop();
		final PullToRefreshListView offline = (PullToRefreshListView) comments().findViewById(R.id.commentListLV);
		AppHost.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.pull(offline, true);
		AppHost.waitFor(() -> !offline.isRefreshing());
		// Cleared so that the last wait only passes on a toast raised by the pull-down.
		ShadowToast.reset();
		AppHost.pull(offline, false);
		AppHost.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !offline.isRefreshing());
	}
}
