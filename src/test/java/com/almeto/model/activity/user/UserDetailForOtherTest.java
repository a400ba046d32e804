/*
 * A Robolectric test checks another user's profile as Bob sees Amy; setUp stores her share and one
 * model card on the test server. The test follows and unfollows her, checking each change on the
 * screen's bean and on the server. It then opens her card list, her shares and a chat with her.
 */
package com.almeto.model.activity.user;

import static com.almeto.model.AppHost.rows;
import static com.almeto.model.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDetailForOtherTest extends ServedTest {
	private String amy, bobToken;

	@Before
	public void setUp() {
		amy = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.register(server, "bob@example.com", "secret", 1, "Bob");
		String amyToken = AppHost.token(server, "amy@example.com", "secret");
		AppHost.share(server, amyToken, "Amy on the runway");
		// The card's single picture URL points at the test server's upload path.
		AppHost.post(server, "setting-card.html", "template", "1", "pics", "[\"" + server.baseUrl() + "upload/none.png\"]",
				"token", amyToken);
		bobToken = AppHost.token(server, "bob@example.com", "secret");
		AppHost.login(server, "bob@example.com", "secret");
	}

	/** Amy as Bob sees her: 10 when he follows her, plus her fans. */
	private int follow() {
		JSONObject amyForBob = AppHost.post(server, "user-info.html", "id", amy, "token", bobToken).getJSONObject("result");
		// Packs two values into one number. Following her while she has one fan gives 1 * 10 + 1 =
		// 11, and neither gives 0; this holds while her fans stay under 10.
		return amyForBob.getIntValue("follow") * 10 + amyForBob.getIntValue("fans_num");
	}

	@Test
	public void anotherUsersProfileFollowsUnfollowsAndOpensCardsSharesAndChat() {
		// The screen takes the user id as an int extra under "uid".
		Intent open = new Intent(AppHost.app(), UserDetailForOtherActivity.class).putExtra("uid", Integer.parseInt(amy));
		final UserDetailForOtherActivity profile = AppHost.launch(UserDetailForOtherActivity.class, open);
		AppHost.waitFor(() -> "Amy".equals(text(profile, R.id.userNameTV)));
		assertEquals("0", text(profile, R.id.fansNumTV));

		profile.findViewById(R.id.addFriendLL).performClick();
		// Each tap on the add-friend row toggles following, seen first in the screen's bean and
		// then on the server.
		AppHost.waitFor(() -> profile.userDetailBean.getFollow() == 1);
		assertEquals(11, follow());
		profile.findViewById(R.id.addFriendLL).performClick();
		AppHost.waitFor(() -> profile.userDetailBean.getFollow() == 0);
		assertEquals(0, follow());

		profile.findViewById(R.id.modelCardTV).performClick();
		ListView cards = (ListView) profile.findViewById(R.id.modelcardLV);
		// The card tab shows its list in place, with each row named by the card text and its
		// number.
		assertEquals(View.VISIBLE, cards.getVisibility());
		AppHost.waitFor(() -> rows(cards).size() == 1);
		assertEquals(AppHost.app().getString(R.string.model_card_text) + "1", rows(cards).get(0));

		profile.findViewById(R.id.shareTV).performClick();
		final Activity shares = AppHost.follow();
		assertEquals(MyShareActivity.class, shares.getClass());
		AppHost.waitFor(() -> rows(shares.findViewById(R.id.shareListLv)).toString()
				.contains("Amy on the runway"));

		profile.findViewById(R.id.messageLL).performClick();
		Activity chat = AppHost.follow();
		assertEquals(ChatRoomActivity.class, chat.getClass());
		assertEquals("Amy", text(chat, R.id.explainTV));
		// The chat is opened with Amy's id and her name as its title.
		assertTrue(chat.getIntent().getStringExtra("id").equals(amy));
	}
}
