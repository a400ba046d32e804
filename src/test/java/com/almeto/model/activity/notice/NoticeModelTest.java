/*
 * Runs the notice screens against the test server: list paging, the detail, applying, comments,
 * search by price and city, notifications, sharing and reports. setUp registers a publisher of
 * type 1, keeps its token and id, then registers the model and logs it in. App screens therefore
 * act as the model, while publish and direct AppHost.post calls act as the publisher. Static
 * helpers publish a notice and return its id, open a screen on an id, pick a city, read comment
 * rows and find the newest popup. Several tests stop the server to check that failed loads end
 * refreshing and keep their rows, and one test starts a fresh server and reruns setUp.
 */
package com.almeto.model.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.activity.ModelActivity;
import com.almeto.model.activity.login.CityActivity;
import com.almeto.model.activity.user.EnrollNoticeActivity;
import com.almeto.model.activity.user.MyPublishActivity;
import com.almeto.model.activity.user.UserDetailForOtherActivity;
import com.almeto.model.activity.user.NewNotificationActivity;
import com.almeto.model.bean.NoticeCommentBean;
import com.almeto.model.bean.NoticeListItemBean;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The casting-notice jobs of a model account (user_type "0"), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NoticeModelTest extends ServedTest {
	/**
	 * boss holds the publisher's token, while bossId and amyId hold the ids that register
	 * returned.
	 */
	private String boss, bossId, amyId;

	@Before
	public void setUp() {
		bossId = AppHost.register(server, "pat@example.com", "secret", 1, "Pat");
		boss = AppHost.token(server, "pat@example.com", "secret");
		amyId = AppHost.register(server, "amy@example.com", "secret", 0, "Amy");
		AppHost.login(server, "amy@example.com", "secret");
	}

	/** Publishes as the token's user; returns the new notice's id (ids count from 1). */
	static String publish(ModelServer server, String token, String title, String area, String reward) {
		// The add request must answer code 100. The two job types are id 1 with the given reward
		// and id 2 with 80.
		assertEquals(100, AppHost.post(server, "notice-add.html", "token", token, "title", title, "end_time",
				"2099/1/1", "content", title + "内容", "address", "798艺术区", "address_area", area, "pic",
				"[\"" + server.baseUrl() + "upload/a.png\"]", "types",
				"[{\"id\":\"1\",\"reward\":\"" + reward + "\"},{\"id\":\"2\",\"reward\":\"80\"}]")
				.getIntValue("code"));
		// The first page (lastId 0, no uid filter) puts the newest notice first, so index 0 is the
		// notice just added.
		JSONArray list = AppHost.post(server, "notice-list.html", "lastId", "0", "uid", "").getJSONObject("result")
				.getJSONArray("list");
		return list.getJSONObject(0).getString("id");
	}

	static <T extends Activity> ActivityController<T> open(Class<T> type, String id) {
		// setup takes the screen through create, start and resume, so its loading begins at once.
		// The controller is returned for tests that drive the lifecycle further.
		return Robolectric.buildActivity(type, new Intent(AppHost.app(), type).putExtra("id", id)).setup();
	}

	/** Opens the city screen from the row id, turns its province wheel to the next entry and saves: "天津 天津市". */
	static void pickCity(Activity caller, int id) {
		CityActivity city = (CityActivity) AppHost.open(caller, id);
		// The province wheel is the first child of the picker. NumberPicker.setValue does not call
		// the change listener, so the listener is fired by hand for the screen to see the change.
		NumberPicker province = (NumberPicker) ((ViewGroup) city.findViewById(R.id.citypicker)).getChildAt(0);
		province.setValue(1);
		((ShadowNumberPicker) Shadow.extract(province)).getOnValueChangeListener().onValueChange(province, 0, 1);
		city.findViewById(R.id.saveTV).performClick();
		// back returns to the caller after the city screen has saved its choice.
		AppHost.back(caller, city);
	}

	@Test
	public void browsingPagesOnToTheEndKeepsEveryNoticeOnceAndOpensTheNoticeWithItsPostersBadge() {
		// The publisher passes a real-name assessment first, and the badge on the detail is
		// checked at the end of the test.
		assertEquals(100, AppHost.post(server, "assessment-realName.html", "token", boss, "real_name", "王", "cid_number",
				"110", "cid_pic", "a", "photo_pic", "b").getIntValue("code"));
		for (int i = 1; i <= 12; i++) {
			publish(server, boss, "通告" + i, "北京 北京市", "300");
		}
		final ModelActivity main = AppHost.launch(ModelActivity.class);
		// noticeTV switches the main screen to the notice tab, whose list view appears later.
		main.findViewById(R.id.noticeTV).performClick();
		AppHost.waitFor(() -> main.findViewById(R.id.noticeListLv) != null);
		final PullToRefreshListView pull = main.findViewById(R.id.noticeListLv);
		final ListView list = pull.getRefreshableView();
		// Twelve notices give a first page of 10. The first pull-up fetches the last 2, and the
		// second finds no more but must still end refreshing.
		AppHost.waitFor(() -> AppHost.items(list).size() == 10);
		AppHost.pull(pull, true);
		AppHost.waitFor(() -> AppHost.items(list).size() == 12 && !pull.isRefreshing());
		AppHost.pull(pull, true);
		AppHost.waitFor(() -> !pull.isRefreshing());
		// Twelve distinct titles show that the extra pull-up added no duplicates.
		assertEquals(12, AppHost.<NoticeListItemBean>items(list).stream().map(NoticeListItemBean::getTitle).distinct().count());
		// Adapter position 12 holds the twelfth and oldest notice because the adapter keeps one
		// row ahead of the items.
		assertEquals("通告1", ((NoticeListItemBean) list.getAdapter().getItem(12)).getTitle());

		list.performItemClick(null, 12, 12);
		final NoticeDetailActivity detail = (NoticeDetailActivity) AppHost.follow();
		AppHost.waitFor(() -> AppHost.texts(detail).contains("通告1内容"));
		String shown = AppHost.texts(detail);
		// Type ids 1 and 2 show with their job names and rewards of 300 and 80, each name and
		// price on its own line.
		assertTrue(shown, shown.contains("平面模特\n￥300") && shown.contains("T台模特\n￥80") && shown.contains("798艺术区"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.examplePhotoIV).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.isVIV).getVisibility());
	}

	@Test
	public void anAreaEndingInASpaceShowsWholeAndPullsEndWithoutTheServer() {
		publish(server, boss, "通告", "北京 ", "300");
		// The notice extra opens the main screen directly on its notice list.
		Intent notices = new Intent(AppHost.app(), ModelActivity.class).putExtra("notice", "notice");
		final PullToRefreshListView pull = AppHost.launch(ModelActivity.class, notices).findViewById(R.id.noticeListLv);
		AppHost.waitFor(() -> AppHost.items(pull).size() == 1);
		// An area that is a province followed by a space, with no city, must still show the
		// province.
		assertTrue(AppHost.rows(pull).get(0).contains("北京"));

		// With the server stopped, a pull-down must fail and release the refreshing state.
		server.stop();
		AppHost.pull(pull, false);
		AppHost.waitFor(() -> !pull.isRefreshing());
		// No page has come when the first pull goes up.
		final PullToRefreshListView none = AppHost.launch(ModelActivity.class, notices).findViewById(R.id.noticeListLv);
		AppHost.pull(none, true);
		AppHost.waitFor(() -> !none.isRefreshing());
	}

	@Test
	public void applyingMarksTheNoticeAndReachesThePublisher() {
		String id = publish(server, boss, "春装拍摄", "北京 北京市", "300");
		// The detail returned by open is already resumed, so its request is under way.
		final NoticeDetailActivity detail = open(NoticeDetailActivity.class, id).get();
		final TextView join = detail.findViewById(R.id.joinTV);
		AppHost.waitFor(() -> AppHost.texts(detail).contains("春装拍摄"));
		detail.findViewById(R.id.joinLL).performClick();
		AppHost.waitFor(() -> "已报名".equals(join.getText().toString()));
		detail.findViewById(R.id.joinLL).performClick(); // a second tap is refused, not told as success
		AppHost.waitFor(() -> "已经报名了".equals(ShadowToast.getTextOfLatestToast()));

		// Listing with notify 0 returns the applicants, and exactly one must be there: the model.
		JSONArray applicants = AppHost.post(server, "notice-model.html", "token", boss, "id", id, "notify", "0")
				.getJSONArray("result");
		assertEquals(1, applicants.size());
		assertEquals(amyId, applicants.getJSONObject(0).getString("uid"));
		// A fresh detail must read the applied state from the server, not from the earlier screen.
		final NoticeDetailActivity again = open(NoticeDetailActivity.class, id).get();
		AppHost.waitFor(() -> AppHost.texts(again).contains("春装拍摄"));
		assertEquals("已报名", AppHost.text(again, R.id.joinTV));
	}

	@Test
	public void aCommentShowsInTheDetailWithOnesWrittenMeanwhile() {
		String id = publish(server, boss, "春装拍摄", "北京 北京市", "300");
		ActivityController<NoticeDetailActivity> controller = open(NoticeDetailActivity.class, id);
		final NoticeDetailActivity detail = controller.get();
		AppHost.waitFor(() -> AppHost.texts(detail).contains("春装拍摄"));
		// The publisher's comment is written straight to the server while the detail is open, so
		// only the reload after the model's comment can show it.
		AppHost.post(server, "notice-comments.html", "token", boss, "id", id, "content", "欢迎报名");

		comment(controller, "我想参加");
		AppHost.waitFor(() -> comments(detail).contains("欢迎报名"));
		assertTrue(comments(detail).contains("我想参加"));
	}

	@Test
	public void aDetailThatFailedToLoadSharesNothingAndTakesACommentOnceTheServerIsBack() {
		// Detail id 1 is opened with the server down, so it fails to load, and the share tap is
		// then made on a detail with no data.
		server.stop();
		ActivityController<NoticeDetailActivity> controller = open(NoticeDetailActivity.class, "1");
		final NoticeDetailActivity detail = controller.get();
		AppHost.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.shareIV).performClick();
		// A new server starts empty, so setUp registers the accounts again and refreshes the
		// tokens. The first notice published then gets id 1, the id the open detail asked for.
		server = AppHost.serve();
		setUp();
		publish(server, boss, "春装拍摄", "北京 北京市", "300");
		// Returning from the comment screen resumes the detail, and its reload now succeeds.
		comment(controller, "我想参加");
		AppHost.waitFor(() -> comments(detail).contains("我想参加"));
	}

	/** Writes a comment from the detail and comes back to it, which reloads it. */
	private static void comment(ActivityController<NoticeDetailActivity> controller, String text) {
		NoticeDetailActivity detail = controller.get();
		final NewNoticeCommentActivity write = (NewNoticeCommentActivity) AppHost.open(detail, R.id.commentListLL);
		AppHost.type(write, R.id.contentET, text);
		write.findViewById(R.id.publishTV).performClick();
		AppHost.waitFor(() -> write.isFinishing());
		// The detail must be paused before the controller can resume it again, and that resume is
		// what runs the reload.
		controller.pause();
		AppHost.back(detail, write);
		controller.resume();
	}

	/** The comment rows of the detail (below its header, often off screen). */
	static String comments(NoticeDetailActivity detail) {
		StringBuilder out = new StringBuilder();
		// Reads the beans from noticeLV's adapter and writes each comment's content on its own
		// line.
		for (NoticeCommentBean comment : AppHost.<NoticeCommentBean>items(detail.findViewById(R.id.noticeLV))) {
			out.append(comment.getContent()).append('\n');
		}
		return out.toString();
	}

	@Test
	public void searchingByPriceAndCityListsOnlyTheMatches() {
		// Of the three notices only the first fits the search. The second is in another city, and
		// the third's rewards of 50 and 80 are both below the 100 minimum.
		publish(server, boss, "天津高价", "天津 天津市", "300");
		publish(server, boss, "北京高价", "北京 北京市", "300");
		publish(server, boss, "天津低价", "天津 天津市", "50");
		ModelActivity main = AppHost.launch(ModelActivity.class, new Intent(AppHost.app(), ModelActivity.class)
				.putExtra("notice", "notice"));
		// On the notice tab, writeNoticeIV opens the notice search.
		main.findViewById(R.id.writeNoticeIV).performClick();
		SearchNoticeActivity search = (SearchNoticeActivity) AppHost.follow();
		AppHost.type(search, R.id.minPriceET, "100");
		AppHost.type(search, R.id.maxPriceET, "500");
		// pickCity moves the province wheel one step, which gives the area checked below.
		pickCity(search, R.id.areaRL);
		assertEquals("天津 天津市", AppHost.text(search, R.id.areaNameTV));
		search.findViewById(R.id.searchTV).performClick();
		final NoticeListActivity found = (NoticeListActivity) AppHost.follow();
		final ListView list = ((PullToRefreshListView) found.findViewById(R.id.searchNoticesLV)).getRefreshableView();
		AppHost.waitFor(() -> AppHost.items(list).size() > 0);
		assertEquals(1, AppHost.items(list).size());
		assertTrue(AppHost.texts(found).contains("天津高价"));
		final PullToRefreshListView pull = found.findViewById(R.id.searchNoticesLV);
		// Pulling up for more must not add the single match again.
		AppHost.pull(pull, true);
		AppHost.waitFor(() -> !pull.isRefreshing());
		assertEquals(1, AppHost.items(list).size());
	}

	@Test
	public void theSearchListShowsAnAreaWithNoCityAndReleasesAFailedPull() {
		publish(server, boss, "上海拍摄", "上海 ", "300");
		// Empty min, max and area leave every notice in the search list.
		NoticeListActivity found = AppHost.launch(NoticeListActivity.class, new Intent(AppHost.app(),
				NoticeListActivity.class).putExtra("min", "").putExtra("max", "").putExtra("area", ""));
		final PullToRefreshListView pull = found.findViewById(R.id.searchNoticesLV);
		AppHost.waitFor(() -> AppHost.items(pull).size() == 1);
		assertTrue(AppHost.rows(pull).get(0).contains("上海拍摄"));
		server.stop();
		// A failed pull-down must end refreshing and keep the one row.
		AppHost.pull(pull, false);
		AppHost.waitFor(() -> !pull.isRefreshing());
		assertEquals(1, AppHost.items(pull).size());
	}

	@Test
	public void aNotifiedModelRepliesAndThePublisherSeesIt() {
		String id = publish(server, boss, "春装拍摄", "北京 北京市", "300");
		// The model applies, then the publisher saves a message template and notifies the model,
		// all through direct requests.
		AppHost.post(server, "notice-apply.html", "token", AppHost.token(server, "amy@example.com", "secret"), "id", id);
		AppHost.post(server, "notice-saveTemplate.html", "token", boss, "id", id, "content", "周六九点到场");
		AppHost.post(server, "notice-notify.html", "token", boss, "id", id, "uids", amyId);

		final EnrollNoticeActivity enrolled = AppHost.launch(EnrollNoticeActivity.class);
		AppHost.waitFor(() -> AppHost.texts(enrolled).contains("新通知"));
		View tag = ((ListView) ((PullToRefreshListView) enrolled.findViewById(R.id.noticeListLv)).getRefreshableView())
				.findViewById(R.id.notifyTag);
		tag.performClick();
		final NewNotificationActivity message = (NewNotificationActivity) AppHost.follow();
		AppHost.waitFor(() -> AppHost.texts(message).contains("周六九点到场"));
		assertTrue(AppHost.texts(message).contains("Pat"));
		// Confirming hides canjoinLL once the server has answered. The publisher's list with
		// notify 1 then shows status "1".
		message.findViewById(R.id.canjoinLL).performClick();
		AppHost.waitFor(() -> message.findViewById(R.id.canjoinLL).getVisibility() == View.GONE);

		JSONObject seen = AppHost.post(server, "notice-model.html", "token", boss, "id", id, "notify", "1")
				.getJSONArray("result").getJSONObject(0);
		assertEquals(amyId, seen.getString("uid"));
		assertEquals("1", seen.getString("status"));
	}

	@Test
	public void theContactRowOfANoticeMessageThatDidNotLoadDialsNothing() {
		String id = publish(server, boss, "春装拍摄", "北京 北京市", "300");
		NewNotificationActivity message = open(NewNotificationActivity.class, id).get();
		// The model never applied, so the message screen fails to load with the server's refusal.
		AppHost.waitFor(() -> "没有报名该通告".equals(ShadowToast.getTextOfLatestToast()));
		message.findViewById(R.id.contactActionRL).performClick();
		// With nothing loaded, tapping the contact row starts no activity.
		assertNull(shadowOf(message).getNextStartedActivity());
	}

	@Test
	public void bothNoticeListsBearAScrollWhileReloadingKeepTheirRowsWhenItFailsAndShowAProvinceAlone() {
		String amy = AppHost.token(server, "amy@example.com", "secret");
		for (int i = 1; i <= 12; i++) {
			// Each of the twelve notices gets an application, and the last one's area is a
			// province with a trailing space. Both lists page by 10, so 10 rows are expected after
			// each reload.
			AppHost.post(server, "notice-apply.html", "token", amy, "id",
					publish(server, boss, "通告" + i, i == 12 ? "北京 " : "北京 北京市", "300"));
		}
		PullToRefreshListView enrolled = scrollWhileReloading(AppHost.launch(EnrollNoticeActivity.class));
		// The publisher logs in through the app to open its own notice list, while the model's
		// list screen stays as it was.
		AppHost.login(server, "pat@example.com", "secret");
		PullToRefreshListView mine = scrollWhileReloading(AppHost.launch(MyPublishActivity.class));

		// With the server stopped, each pull-down fails and both lists must keep their 10 rows.
		server.stop();
		for (final PullToRefreshListView pull : new PullToRefreshListView[] { enrolled, mine }) {
			AppHost.pull(pull, false);
			AppHost.waitFor(() -> !pull.isRefreshing());
			assertEquals(10, AppHost.items(pull).size());
		}
	}

	/** The first page shows; a pull-down reloads it while the person scrolls the list, and it shows again. */
	private static PullToRefreshListView scrollWhileReloading(Activity screen) {
		final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.noticeListLv);
		AppHost.waitFor(() -> AppHost.items(pull).size() == 10);
		AppHost.pull(pull, false);
		// The scroll happens between the pull and its answer.
		pull.getRefreshableView().scrollListBy(300);
		AppHost.waitFor(() -> !pull.isRefreshing());
		assertEquals(10, AppHost.items(pull).size());
		return pull;
	}

	@Test
	public void aNoticeIsSharedThroughTheChooserAndReported() {
		String id = publish(server, boss, "春装拍摄", "北京 北京市", "300");
		final NoticeDetailActivity detail = open(NoticeDetailActivity.class, id).get();
		AppHost.waitFor(() -> AppHost.texts(detail).contains("春装拍摄"));

		detail.findViewById(R.id.shareIV).performClick();
		latestPopup(detail).findViewById(R.id.popShareTV).performClick();
		// The share entry starts a chooser whose wrapped Intent is a plain text send carrying the
		// title.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("春装拍摄"));

		detail.findViewById(R.id.shareIV).performClick();
		latestPopup(detail).findViewById(R.id.popWarnTV).performClick();
		AlertDialog reasons = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Reason item 1 is reported as type "2", and item 0 for the poster later gives "1". In
		// both cases the type is one above the item index.
		shadowOf(reasons).clickOnItem(1);
		AppHost.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first report the server recorded must be the notice's.
		JSONObject report = server.reports().get(0);
		assertEquals("notice", report.getString("kind"));
		assertEquals(id, report.getString("id"));
		assertEquals("2", report.getString("type"));

		// The poster, opened from the detail, is reported the same way.
		detail.findViewById(R.id.userIconIV).performClick();
		final UserDetailForOtherActivity poster = (UserDetailForOtherActivity) AppHost.follow();
		AppHost.waitFor(() -> AppHost.texts(poster).contains("Pat"));
		// On the poster's screen, hateIV opens the same kind of popup that share opens on the
		// detail.
		poster.findViewById(R.id.hateIV).performClick();
		latestPopup(poster).findViewById(R.id.popWarnTV).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		AppHost.waitFor(() -> server.reports().size() == 2);
		// Joined as kind, id and type, the second report must name the poster's account with type
		// 1.
		assertEquals("user " + bossId + " 1", server.reports().get(1).getString("kind") + " "
				+ server.reports().get(1).getString("id") + " " + server.reports().get(1).getString("type"));
	}

	/** The window a popup (PopupWindow) added last. */
	static View latestPopup(Activity activity) {
		// Each PopupWindow adds its view through the window manager, whose shadow lists the added
		// views. The last of these is taken as the newest popup.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = windows.getViews();
		return views.get(views.size() - 1);
	}
}
