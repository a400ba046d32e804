/*
 * Robolectric tests cover one-to-one chat between accounts registered on the test server. In the
 * first test, Bob sends Amy a message with a face; it shows in her inbox and her chat, and her
 * reply reaches Bob on a pull. The second test checks that messages reach only their receiver and
 * join an open chat only from its partner. It also checks that they count as unread in the inbox
 * until seen. Helpers post messages straight to the server, open a chat as a given user, type into
 * its box and unwrap pull-to-refresh lists. Switching user means logging in again before launching
 * the next screen.
 */
package com.almeto.model.activity.user;

import static com.almeto.model.AppHost.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServedTest {
	private String amy, bob, carol;

	@Before
	public void setUp() {
		amy = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		bob = AppHost.register(server, "bob@example.com", "secret", 1, "Bob");
		carol = AppHost.register(server, "carol@example.com", "secret", 1, "Carol");
	}

	private void send(String from, String to, String content) {
		// Sends as `from` through the server's chat call, with type 0 and no screen involved. The
		// token comes from logging `from` in with the shared password.
		AppHost.post(server, "chat.html", "to_id", to, "content", content, "type", "0", "token",
				AppHost.token(server, from + "@example.com", "secret"));
	}

	/** The chat with one user as the profile opens it, logged in as `me`. */
	private ChatRoomActivity chat(String me, String id, String name) {
		AppHost.login(server, me + "@example.com", "secret");
		// The chat reads the partner's id, name and avatar from these extras; the avatar is left
		// empty.
		Intent open = new Intent(AppHost.app(), ChatRoomActivity.class).putExtra("id", id).putExtra("name", name)
				.putExtra("avatar", "");
		return AppHost.launch(ChatRoomActivity.class, open);
	}

	/** Types into the chat's box, which then has the focus and the cursor at the end. */
	private static EditText type(Activity chat, String text) {
		EditText box = (EditText) chat.findViewById(R.id.sendET);
		box.requestFocus();
		shadowOf(chat).setCurrentFocus(box); // Robolectric answers getCurrentFocus() from here
		box.setText(text);
		// With the cursor at the end, a face picked next is appended after the text, which the "hi
		// [f37]" check relies on.
		box.setSelection(text.length());
		return box;
	}

	private static ListView list(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	@Test
	public void aMessageWithAFaceReachesTheOtherAccountAndTheReplyComesBack() throws Exception {
		ChatRoomActivity bobsChat = chat("bob", amy, "Amy");
		EditText box = type(bobsChat, "hi ");
		bobsChat.findViewById(R.id.expression).performClick();
		ViewPager faces = (ViewPager) bobsChat.findViewById(R.id.faceTabpager);
		// Index 3 is the fourth face page; clicking its first cell inserts that face token into
		// the box.
		GridView lastPage = AppHost.swipeFaces(faces).get(3);
		lastPage.performItemClick(null, 0, 0);
		assertEquals("hi [f37]", box.getText().toString());
		bobsChat.findViewById(R.id.sendCommentTV).performClick();
		// The sent message is already in Bob's own list after the click, before the send's answer
		// is waited for.
		assertTrue(rows(list(bobsChat, R.id.msgListView)).get(0).contains("hi "));
		AppHost.settle(1500); // the send's answer changes nothing on screen

		AppHost.login(server, "amy@example.com", "secret");
		final MyMessageListActivity inbox = AppHost.launch(MyMessageListActivity.class);
		final ListView rows = list(inbox, R.id.msgListLv);
		AppHost.waitFor(() -> rows(rows).size() == 1);
		assertTrue(rows(rows).get(0).startsWith("Bob|"));
		// Row strings are fields joined by "|", with the name first. The trailing 1 is the count
		// for the one message Amy has not yet seen.
		assertTrue(rows(rows).get(0).endsWith("|1"));
		TextView last = (TextView) AppHost.freshRow(rows, 0).findViewById(R.id.shareMsgTV);
		// The face token in the last message is drawn as exactly one ImageSpan in the inbox row.
		assertEquals(1, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);

		// Item positions include the list's header views, so the first message row sits at
		// getHeaderViewsCount().
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Activity amysChat = AppHost.follow();
		assertEquals(bob, amysChat.getIntent().getStringExtra("id"));
		assertTrue(rows(list(amysChat, R.id.msgListView)).get(0).contains("hi "));
		type(amysChat, "hello Bob");
		amysChat.findViewById(R.id.sendCommentTV).performClick();
		AppHost.settle(1500); // the send's answer changes nothing on screen

		final ChatRoomActivity bobAgain = chat("bob", amy, "Amy");
		final ListView lines = list(bobAgain, R.id.msgListView);
		// Bob's reopened chat shows Amy's reply only after a pull down fetches new messages.
		AppHost.pull(bobAgain.findViewById(R.id.msgListView), false);
		AppHost.waitFor(() -> rows(lines).size() == 2);
		assertTrue(rows(lines).get(1).contains("hello Bob"));
	}

	@Test
	public void messagesAreDeliveredOnceToTheirReceiverAndCountAsUnreadUntilSeen() throws Exception {
		send("bob", amy, "one");
		send("bob", amy, "two");
		send("carol", amy, "from Carol");
		// The sender's own fetch of new messages is empty, so Bob's messages are not delivered
		// back to him.
		assertEquals(0, AppHost.post(server, "chat-getNew.html", "token", AppHost.token(server, "bob@example.com", "secret"))
				.getJSONArray("result").size());

		// Amy has Bob's chat open: only his messages join it, and they count as read.
		final ChatRoomActivity withBob = chat("amy", bob, "Bob");
		final ListView lines = list(withBob, R.id.msgListView);
		AppHost.pull(withBob.findViewById(R.id.msgListView), false);
		// Amy has three incoming messages, but only Bob's two join his open chat; Carol's stays
		// out.
		AppHost.waitFor(() -> rows(lines).size() == 2);
		assertTrue(rows(lines).toString().contains("two") && !rows(lines).toString().contains("from Carol"));

		send("carol", amy, "again");
		final MyMessageListActivity inbox = AppHost.launch(MyMessageListActivity.class);
		final ListView list = list(inbox, R.id.msgListLv);
		AppHost.waitFor(() -> rows(list).toString().contains("again"));
		// Bob's row has no unread count, because his messages were seen in the open chat. Carol's
		// row counts her two unseen messages. strip drops the dates so the rows compare exactly.
		assertEquals(Arrays.asList("Bob|two", "Carol|again|2"), strip(rows(list)));

		// A second look fetches nothing again: Bob's chat still holds two messages.
		assertEquals(2, rows(list(chat("amy", bob, "Bob"), R.id.msgListView)).size());

		// Header count plus one targets the second row, Carol's. Confirming the dialog must shrink
		// the list, and a fresh inbox launch shows the removal also reached the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> rows(list).size() == 1);
		assertEquals(1, rows(list(AppHost.launch(MyMessageListActivity.class), R.id.msgListLv)).size());
	}

	/** Rows without their dates. */
	private static List<String> strip(List<String> rows) {
		List<String> out = new ArrayList<String>();
		for (String row : rows) {
			// Removes every "|" followed by a date and time of the form dddd-dd-dd, two spaces,
			// dd:dd:dd. Other fields, and rows with no such date, are left as they are.
			out.add(row.replaceAll("\\|\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d", ""));
		}
		return out;
	}
}
