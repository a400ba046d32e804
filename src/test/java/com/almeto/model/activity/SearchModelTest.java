package com.almeto.model.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.ServedTest;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.fragment.LeftFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchModelTest extends ServedTest {
	@Before
	public void setUp() {
		AppHost.register(server, "amira@example.com", "secret", 0, "Amira");
		AppHost.register(server, "bob@example.com", "secret", 0, "Bob");
		AppHost.login(server, "bob@example.com", "secret");
	}

	private static List<String> names(ListView lv) {
		return AppHost.<ModelDetailBean>items(lv).stream().map(ModelDetailBean::getName).collect(Collectors.toList());
	}

	@Test
	public void searchFromTheListHeaderFindsAUserByNameAndAFollowThereShowsInTheList() {
		ModelActivity main = AppHost.launch(ModelActivity.class);
		final LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);
		left.getView().findViewById(R.id.newTV).performClick();
		AppHost.waitFor(() -> left.getNewFragment() != null && left.getNewFragment().getView() != null);
		final View list = left.getNewFragment().getView().findViewById(R.id.professionModelListLv);
		((PullToRefreshListView) list).getRefreshableView().findViewById(R.id.searchLL).performClick();

		final SearchModelActivity search = (SearchModelActivity) AppHost.follow();
		AppHost.type(search, R.id.searcheKeyET, "mir");
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.modelList)).getRefreshableView();
		AppHost.waitFor(() -> !names(found).isEmpty());
		assertEquals(Arrays.asList("Amira"), names(found));

		AppHost.row(found, 0).findViewById(R.id.followIV).performClick();
		AppHost.waitFor(() -> AppHost.<ModelDetailBean>items(list).stream().anyMatch(m -> "Amira".equals(m.getName()) && m.getFollow() == 1));
	}
}
