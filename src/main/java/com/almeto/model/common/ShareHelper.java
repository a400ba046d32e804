package com.almeto.model.common;

import android.app.Activity;
import android.content.Intent;

import com.almeto.model.R;
import com.almeto.model.base.BaseURL;

/**
 * Recommends the app to friends: a system share chooser (titled share_app) with the app's name
 * and its address.
 */
public class ShareHelper {

	public void share(Activity activity) {
		String appName = activity.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, appName + " " + BaseURL.SERVERURL);
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.share_app)));
	}
}
