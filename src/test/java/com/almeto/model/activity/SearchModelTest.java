package com.almeto.model.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.R;
import com.almeto.model.bean.ModelDetailBean;
import com.almeto.model.fragment.LeftFragment;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchModelTest {
	private ModelServer server;

	@Before
	public void setUp() {
		server = ModelServer.start();
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppHost.register(server, "amira@example.com", "secret", 0, "Amira");
		AppHost.register(server, "bob@example.com", "secret", 0, "Bob");
		AppHost.login(server, "bob@example.com", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((ModelDetailBean) lv.getItemAtPosition(i)).getName());
		}
		return out;
	}

	@Test
	public void searchFromTheListHeaderFindsAUserByName() {
		ModelActivity main = AppHost.launch(ModelActivity.class);
		final LeftFragment left = (LeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_navi);
		left.getView().findViewById(R.id.newTV).performClick();
		AppHost.waitFor(() -> left.getNewFragment() != null && left.getNewFragment().getView() != null);
		View list = left.getNewFragment().getView().findViewById(R.id.professionModelListLv);
		((PullToRefreshListView) list).getRefreshableView().findViewById(R.id.searchLL).performClick();

		final SearchModelActivity search = (SearchModelActivity) AppHost.follow();
		((EditText) search.findViewById(R.id.searcheKeyET)).setText("mir");
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.modelList)).getRefreshableView();
		AppHost.waitFor(() -> !names(found).isEmpty());
		assertEquals(Arrays.asList("Amira"), names(found));
	}
}
