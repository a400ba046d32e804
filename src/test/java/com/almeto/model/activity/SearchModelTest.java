/*
 * Drives the model-search screen end to end under Robolectric, against the test server that the
 * ServedTest base exposes as server. setUp registers two accounts of type 0 and logs the second
 * one in, so every search runs as that user. Results are read from the adapter's beans through
 * names, not from the drawn rows, and each check waits with AppHost.waitFor or a fixed settle
 * because answers arrive asynchronously. The tests check three things: the search opens from the
 * list header, a follow made there shows in that list, and stale or repeated answers add nothing.
 */
package com.almeto.model.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.fragment.LeftFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchModelTest extends ServedTest {
	@Before
	public void setUp() {
		AppHost.register(server, "amira@example.com", "secret", 0, "Amira");
		AppHost.register(server, "bob@example.com", "secret", 0, "Bob");
		AppHost.login(server, "bob@example.com", "secret");
	}

	/**
	 * Maps the adapter's beans to their names in adapter order, so the assertions compare the
	 * exact order of the results.
	 */
	private static List<String> names(ListView lv) {
		return AppHost.<ModelDetailBean>items(lv).stream().map(ModelDetailBean::getName).collect(Collectors.toList());
	}

	@Test
	public void searchFromTheListHeaderFindsAUserByNameAndAFollowThereShowsInTheList() {
		ModelActivity main = AppHost.launch(ModelActivity.class);
		// The navigation fragment sits in frame_navi. Tapping its newTV builds a further fragment
		// later, which is why the wait checks both the fragment and its view.
		final LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);
		left.getView().findViewById(R.id.newTV).performClick();
		AppHost.waitFor(() -> left.getNewFragment() != null && left.getNewFragment().getView() != null);
		// This list is kept so that the follow made on the search screen can be checked on it
		// later. The search entry is a row inside its refreshable list, not part of the pull
		// wrapper.
		final View list = left.getNewFragment().getView().findViewById(R.id.professionModelListLv);
		((PullToRefreshListView) list).getRefreshableView().findViewById(R.id.searchLL).performClick();

		final SearchModelActivity search = (SearchModelActivity) AppHost.follow();
		// The key "mir" matches only the first registered name, so exactly one result is expected.
		AppHost.type(search, R.id.searcheKeyET, "mir");
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.modelList)).getRefreshableView();
		AppHost.waitFor(() -> !names(found).isEmpty());
		assertEquals(Arrays.asList("Amira"), names(found));

		// The follow made on the search screen must reach the list the search was opened from. The
		// wait ends once that list holds the same user with follow set to 1.
		AppHost.row(found, 0).findViewById(R.id.followIV).performClick();
		AppHost.waitFor(() -> AppHost.<ModelDetailBean>items(list).stream().anyMatch(m -> "Amira".equals(m.getName()) && m.getFollow() == 1));
	}

	/**
	 * A follow whose answer arrives after the key changed must not refill the list. "mirx" matches
	 * no one, so after 1.5 s of settling the list must still be empty.
	 */
	@Test
	public void aFollowAnsweredAfterTheKeyChangedLeavesTheNewEmptyList() {
		SearchModelActivity search = AppHost.launch(SearchModelActivity.class);
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.modelList)).getRefreshableView();
		AppHost.type(search, R.id.searcheKeyET, "mir");
		AppHost.waitFor(() -> !names(found).isEmpty());
		AppHost.row(found, 0).findViewById(R.id.followIV).performClick();
		AppHost.type(search, R.id.searcheKeyET, "mirx");
		AppHost.settle(1500);
		assertEquals(0, names(found).size());
	}

	@Test
	public void anAnswerForAnEarlierKeyOrAPageAskedTwiceAddsNothing() {
		// Eleven more matching names make twelve matches with the first user, which is more than
		// one page.
		for (int i = 1; i <= 11; i++) {
			AppHost.register(server, "m" + i + "@example.com", "secret", 0, "Mira" + i);
		}
		SearchModelActivity search = AppHost.launch(SearchModelActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.modelList);
		final ListView found = list.getRefreshableView();
		// The answer for "b" may arrive after "mira" is typed, and it must be dropped rather than
		// mixed into these results.
		AppHost.type(search, R.id.searcheKeyET, "b");
		AppHost.type(search, R.id.searcheKeyET, "mira");
		AppHost.waitFor(() -> !names(found).isEmpty());
		AppHost.settle(1000);
		// The expected first page maps i = 2..11 to 13 − i, giving 11 down to 2. These are the ten
		// newest matches, newest first, so the oldest added name and the first user are left for
		// page two.
		assertEquals(IntStream.rangeClosed(2, 11).map(i -> 13 - i).mapToObj(i -> "Mira" + i).collect(Collectors.toList()), names(found));

		// The end of the list shows twice before the next page arrives.
		OnLastItemVisibleListener end = ReflectionHelpers.getField(list, "mOnLastItemVisibleListener");
		// The listener is read from the pull view's field so the end-of-list event can be fired
		// directly. Firing it twice asks for page two twice.
		end.onLastItemVisible();
		end.onLastItemVisible();
		AppHost.waitFor(() -> names(found).size() >= 12);
		AppHost.settle(1000);
		// Positions 10 onward must be exactly the two remaining matches, in this order. A page
		// added twice would make this tail longer than two.
		assertEquals(Arrays.asList("Mira1", "Amira"), names(found).subList(10, names(found).size()));
	}
}
