package com.almeto.model.activity.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.almeto.model.AppHost;
import com.almeto.model.server.ModelServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The host's part in the share tests: seeding over HTTP, reading lists, a person's photo. */
public final class ShareHost {

	private ShareHost() {
	}

	public static String token(ModelServer server, String user, String pwd) {
		return AppHost.post(server, "login-up.html", "user", user, "pwd", pwd).getJSONObject("result")
				.getString("userToken");
	}

	/** Registers and returns the token. */
	public static String person(ModelServer server, String user, String name) {
		AppHost.register(server, user, "secret", 0, name);
		return token(server, user, "secret");
	}

	public static void share(ModelServer server, String token, String content) {
		AppHost.post(server, "dynamic-add.html", "token", token, "content", content);
	}

	/** Rows of the list's own adapter (without the pull headers). */
	public static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The shown view of row i. */
	public static View row(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Writes a small JPEG as a camera would and returns its bytes. */
	public static byte[] photo(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Files.readAllBytes(file.toPath());
	}

	public static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
