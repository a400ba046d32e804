/*
 * Drives the notice screens of a publishing account through Robolectric against the server from
 * ServedTest. The tests publish a notice, tag and notify applicants, save a notification template,
 * and tap rows of the account's own notice list. setUp registers one publisher and two applicants,
 * keeps the first applicant's id for later checks, and logs the publisher in, so every screen the
 * tests launch acts as the publisher. Most checks read the outcome back from the server with
 * AppHost.post rather than from the views. The apply helper makes an applicant join a notice under
 * that applicant's own token.
 */
package com.almeto.model.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.login.ProfressionTypeActivity;
import com.almeto.model.activity.user.MyPublishActivity;
import com.almeto.model.activity.user.UserDetailForOtherActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The casting-notice jobs of a publishing account (user_type "1"), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NoticePublishTest extends ServedTest {
	/**
	 * Id returned when the first applicant registers; compared with the uid the server reports for
	 * notified members and sent as the recipient in the template test.
	 */
	private String amyId;

	@Before
	public void setUp() {
		// Account type 1 is the publisher and the two accounts below use 0; logging in last leaves
		// the app acting as the publisher.
		AppHost.register(server, "pat@example.com", "secret", 1, "Pat");
		amyId = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.register(server, "bea@example.com", "secret", 0, "Bea");
		AppHost.login(server, "pat@example.com", "secret");
	}

	/**
	 * Fetches a token for the given applicant, so the application is recorded under that applicant
	 * and not under the logged-in publisher.
	 */
	private void apply(String user, String id) {
		AppHost.post(server, "notice-apply.html", "token", AppHost.token(server, user, "secret"), "id", id);
	}

	@Test
	public void aNoticeWithThreeRolesAndPhotosIsPublishedAndListed() throws Exception {
		// Launched with a notice extra; the test then waits until the write button exists before
		// clicking it.
		final ModelActivity main = AppHost.launch(ModelActivity.class,
				new Intent(AppHost.app(), ModelActivity.class).putExtra("notice", "notice"));
		AppHost.waitFor(() -> main.findViewById(R.id.writeNoticeIV) != null);
		main.findViewById(R.id.writeNoticeIV).performClick();
		final PublishNoticeActivity publish = (PublishNoticeActivity) AppHost.follow();
		AppHost.type(publish, R.id.subjectET, "夏装画册");
		AppHost.type(publish, R.id.locationET, "海河影棚");
		AppHost.type(publish, R.id.noticeContentET, "三套造型");
		publish.findViewById(R.id.noticeOverTimeRL).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 0, day 5 is 5 January 2099, which the server
		// later returns as 2099/1/5.
		date.updateDate(2099, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Reuses the city picker from NoticeModelTest; the address_area assertion below expects
		// the city it chooses.
		NoticeModelTest.pickCity(publish, R.id.noticeAreaRL);

		final ProfressionTypeActivity roles = (ProfressionTypeActivity) AppHost.open(publish, R.id.noticeProfesstionRL);
		final ListView roleList = roles.findViewById(R.id.professionModelListLv);
		AppHost.waitFor(() -> roleList.getAdapter() != null);
		// Ticks the first three roles in list order, and that order decides which price field each
		// role gets, e.g. the first role gets 300.
		for (int i = 0; i < 3; i++) {
			roleList.performItemClick(null, i, i);
		}
		roles.findViewById(R.id.saveTV).performClick();
		// Goes back from the role screen to the publish screen so the three price fields can be
		// typed into.
		AppHost.back(publish, roles);
		AppHost.type(publish, R.id.professionOnePriceET, "300");
		AppHost.type(publish, R.id.professionTwoPriceET, "200");
		AppHost.type(publish, R.id.professionThreePriceET, "100");
		AppHost.pickPhoto(publish, R.id.examplePhotoOneLL, true);
		AppHost.pickPhoto(publish, R.id.examplePhotoTwoLL, true);
		AppHost.pickPhoto(publish, R.id.examplePhotoThreeLL, false);
		AppHost.pickPhoto(publish, R.id.examplePhotoOneLL, false); // retaken: replaces slot one's photo

		publish.findViewById(R.id.submitLL).performClick();
		// Submitting finishes the publish screen, and only after that is the next started activity
		// the main screen being returned to.
		AppHost.waitFor(() -> publish.isFinishing());
		final ModelActivity back = (ModelActivity) AppHost.follow();
		AppHost.waitFor(() -> AppHost.texts(back).contains("夏装画册"));
		// Reads notice id 1, which the assertions treat as the notice submitted above.
		JSONObject notice = AppHost.post(server, "notice-info.html", "id", "1").getJSONObject("result");
		assertEquals("2099/1/5", notice.getString("end_time"));
		assertEquals("天津 天津市", notice.getString("address_area"));
		assertEquals("海河影棚", notice.getString("address"));
		// Four picks over three slots must leave exactly three pictures on the server.
		assertEquals(3, notice.getJSONArray("pics").size());
		StringBuilder picked = new StringBuilder();
		for (Object role : notice.getJSONArray("type")) {
			picked.append(((JSONObject) role).getString("name")).append(((JSONObject) role).getString("reward"));
		}
		// Each role adds its name followed by its reward, in ticking order, so the prices 300, 200
		// and 100 must land on the first, second and third role.
		assertEquals("平面模特300T台模特200车展模特100", picked.toString());
	}

	@Test
	public void thePublisherNotifiesTheApplicantTheArrowsReachAndTheTabsSplit() {
		String boss = AppHost.token(server, "pat@example.com", "secret");
		// Publishes directly on the server with the publisher's token, then both applicants join,
		// so the member screen has two entries.
		String id = NoticeModelTest.publish(server, boss, "春装拍摄", "北京 北京市", "300");
		apply("amy@example.com", id);
		apply("bea@example.com", id);

		final MyPublishActivity mine = AppHost.launch(MyPublishActivity.class);
		// Waits until the row shows its tag for new applications, then taps that tag to open the
		// member screen.
		AppHost.waitFor(() -> AppHost.texts(mine).contains("新报名"));
		mine.findViewById(R.id.notifyTag).performClick();
		// The member screen is built through a controller from the intent the tag started, so the
		// test can later pause and resume it to force reloads.
		ActivityController<ViewNoticeMemActivity> members = Robolectric.buildActivity(ViewNoticeMemActivity.class,
				shadowOf(AppHost.app()).getNextStartedActivity()).setup();
		final ViewNoticeMemActivity mem = members.get();
		final GridView grid = mem.findViewById(R.id.memsGV);
		AppHost.waitFor(() -> AppHost.texts(mem).contains("已报名2人"));

		// Bea tapped, the left arrow goes to Amy, and the notification goes to Amy.
		final UserDetailForOtherActivity other = member(grid, 1);
		AppHost.waitFor(() -> AppHost.texts(other).contains("Bea"));
		// The left arrow moves from the second grid member to the first, so the notification sent
		// next must reach the first applicant, not the one first tapped.
		other.findViewById(R.id.leftIV).performClick();
		AppHost.waitFor(() -> AppHost.texts(other).contains("Amy"));
		other.findViewById(R.id.sendNotificateTV).performClick();
		AppHost.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// With notify set to 1 the query is expected to return only notified members, and that is
		// exactly one: the first applicant.
		JSONArray notified = AppHost.post(server, "notice-model.html", "token", boss, "id", id, "notify", "1")
				.getJSONArray("result");
		assertEquals(1, notified.size());
		assertEquals(amyId, notified.getJSONObject(0).getString("uid"));

		// Keeps the adapter instance so a reload can be detected, since resuming must replace it
		// with a new one.
		final Object before = grid.getAdapter();
		members.pause().resume();
		AppHost.waitFor(() -> grid.getAdapter() != before);
		mem.findViewById(R.id.alreadyNotify).performClick();
		AppHost.waitFor(() -> AppHost.texts(mem).contains("已通知1人"));
		// On the notified tab the grid holds only the one notified member.
		assertEquals(1, grid.getAdapter().getCount());
		final Object notifiedTab = grid.getAdapter();
		members.pause().resume(); // back on the notified tab: it reloads that tab
		AppHost.waitFor(() -> grid.getAdapter() != notifiedTab);
		assertEquals(1, grid.getAdapter().getCount());
		// Switching back to the applied tab must show both applicants again.
		mem.findViewById(R.id.alreadyApply).performClick();
		AppHost.waitFor(() -> grid.getAdapter().getCount() == 2);
		// Reloaded three times: Bea is still the last member.
		member(grid, 1).findViewById(R.id.rightIV).performClick();
		// The right arrow on the second member finds nobody after it, so it shows a toast instead
		// of moving.
		assertEquals("最后一个", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the cell at the given position straight from the adapter with no recycled view,
	 * clicks its icon, and returns the profile screen that the click started.
	 */
	private static UserDetailForOtherActivity member(GridView grid, int position) {
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.userIconIV).performClick();
		return (UserDetailForOtherActivity) AppHost.follow();
	}

	@Test
	public void theTemplateIsSavedAndSentAsTheNotification() {
		String boss = AppHost.token(server, "pat@example.com", "secret");
		String id = NoticeModelTest.publish(server, boss, "春装拍摄", "北京 北京市", "300");
		apply("amy@example.com", id);
		ViewNoticeMemActivity mem = AppHost.launch(ViewNoticeMemActivity.class,
				new Intent(AppHost.app(), ViewNoticeMemActivity.class).putExtra("id", id));
		// The publisher writes the template from the member screen's notice button.
		mem.findViewById(R.id.noticeIV).performClick();
		final WriteNewNotificateForNoticeActivity write = (WriteNewNotificateForNoticeActivity) AppHost.follow();
		AppHost.type(write, R.id.noticeContentET, "周六九点到场");
		write.findViewById(R.id.saveTV).performClick();
		// Saving finishes the writing screen, and the test treats that as the template being
		// stored.
		AppHost.waitFor(() -> write.isFinishing());

		// The notification is then sent through the server with the first applicant as its only
		// recipient.
		AppHost.post(server, "notice-notify.html", "token", boss, "id", id, "uids", amyId);
		// The message is read with the applicant's token, and its content must equal the template
		// text typed above.
		JSONObject message = AppHost.post(server, "notice-message.html", "token",
				AppHost.token(server, "amy@example.com", "secret"), "id", id).getJSONObject("result");
		assertEquals("周六九点到场", message.getString("content"));
	}

	@Test
	public void aRecycledRowOfMyNoticesOpensOnlyItsOwnApplicants() {
		String boss = AppHost.token(server, "pat@example.com", "secret");
		String id = NoticeModelTest.publish(server, boss, "春装拍摄", "北京 北京市", "300");
		apply("amy@example.com", id);
		// Built through a controller so that pause and resume can refresh the list after a second
		// notice is published.
		ActivityController<MyPublishActivity> controller = Robolectric.buildActivity(MyPublishActivity.class).setup();
		final MyPublishActivity mine = controller.get();
		AppHost.waitFor(() -> AppHost.texts(mine).contains("新报名"));
		// A second notice with no applicants; after the reload it is expected at the top, in the
		// row that first showed the notice with an applicant.
		NoticeModelTest.publish(server, boss, "秋装拍摄", "北京 北京市", "300");
		controller.pause().resume();
		AppHost.waitFor(() -> AppHost.texts(mine).contains("已审核"));
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.noticeListLv)).getRefreshableView();
		// Child positions include the pull-to-refresh header views, so the first notice row comes
		// after getHeaderViewsCount of them.
		TextView first = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.notifyTag);
		assertEquals("已审核", first.getText().toString());
		first.performClick();
		// The tag of a notice with no applicants must start no activity, even when its row earlier
		// belonged to a notice that had one.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}
}
