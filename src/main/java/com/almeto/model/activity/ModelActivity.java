/*
 * Hosts the main screen behind a left sliding menu, whose LeftFragment owns the list tabs and the
 * new-message marker. On creation it reads an optional notice text for the menu, records the app's
 * version name, and sends that version to the user client with responseHandler. It then builds the
 * menu. An answer with code 100 opens an update dialog whose confirm button opens the download
 * link. Events from the bus either refresh one list tab or reveal the new-message marker.
 */
package com.almeto.model.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.login.SplashActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.wrapper.VersionWrapper;
import com.almeto.model.fragment.LeftFragment;
import com.almeto.model.utils.EventBusHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.Header;

/**
 * 模特主页面
 */
public class ModelActivity extends SlidingFragmentActivity {
	protected String tag = "ModelActivity";
	/**
	 * Static, so it keeps the version name from the most recent onCreate beyond this activity's
	 * life; it is null when the package lookup failed.
	 */
	public static String version;
	private PackageManager pm;
	private LeftFragment leftFragment;
	/**
	 * Handed to LeftFragment; it becomes null when the launching intent has no "notice" extra,
	 * replacing the empty default.
	 */
	private String notice = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: initFragment builds the menu and its tabs anew, and
		// restored tabs would stay visible under the new ones.
		super.onCreate(null);

		MobclickAgent.setCatchUncaughtExceptions(false);
		setContentView(R.layout.center_frame);
		BaseSharedPreUtils.init(this);

		Intent intent = getIntent();
		if (intent != null) {
			this.notice = intent.getStringExtra("notice");
		}

		pm = getPackageManager();
		version = getVersion();
		// Must run after pm and version are set, since it sends that version. responseHandler
		// already exists here because field initializers run before onCreate.
		ModelManager.getInstance().getDefaultUser().UpdateVersion(version, null, null, responseHandler);
		initFragment();

		EventBusHelper.getInstance().registEventBus(this);
		SplashActivity.IS_JUST_LOGIN = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Returns this app's own versionName, or null when the lookup throws NameNotFoundException. pm
	 * must be set before the call.
	 */
	public String getVersion() {
		String version = null;
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			version = info.versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	private void initFragment() {
		SlidingMenu mSlidingMenu = getSlidingMenu();
		// 设置menu调去
		setBehindContentView(R.layout.frame_navi);
		leftFragment = new LeftFragment(notice);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_navi, leftFragment).commit();

		// customize the SlidingMenu
		mSlidingMenu.setMode(SlidingMenu.LEFT); // 设置从左过来的菜单
		// Mode 1 matches SlidingMenu.TOUCHMODE_FULLSCREEN, so a swipe anywhere over the content
		// opens the menu.
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// 拉动menu的效果设置
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setFadeDegree(0.5f);
		mSlidingMenu.setMenu(R.layout.frame_navi);
		mSlidingMenu.setOnOpenListener(new OnOpenListener() {

			@Override
			public void onOpen() {
			}
		});
		mSlidingMenu.setOnClosedListener(new OnClosedListener() {

			@Override
			public void onClosed() {
			}
		});
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		SlidingMenu mSlidingMenu = getSlidingMenu();
		mSlidingMenu.showMenu();

	}

	/**
	 * 刷新模特列表，或显示新消息提示
	 * 
	 * @param result
	 */
	public void onEventMainThread(Map<String, Object> result) {
		// greenrobot EventBus calls methods named onEventMainThread on the main thread, so views
		// may be touched here.
		if (EventBusHelper.getInstance().isRefreshModelList(result)) {
			// The map must carry Integer "grade" and "userType" values, because unboxing a missing
			// one throws NullPointerException. userType 0 with grade 0 refreshes the new tab and
			// with grade 1 the profession tab. userType 1 refreshes the other tab whatever its
			// grade. Any other pair, or a tab not yet created, is skipped.
			int grade = (Integer) result.get("grade");
			int userType = (Integer) result.get("userType");

			if (leftFragment != null) {
				if (userType == 0) {
					if (grade == 0) {
						if (leftFragment.getNewFragment() != null) {
							leftFragment.getNewFragment().onRefreshList();
						}
					} else if (grade == 1) {
						if (leftFragment.getProfessionFragment() != null) {
							leftFragment.getProfessionFragment().onRefreshList();
						}
					}
				} else if (userType == 1) {
					if (leftFragment.getOtherFragment() != null) {
						leftFragment.getOtherFragment().onRefreshList();
					}
				}
			}
		} else if (EventBusHelper.getInstance().isReceiveMsg(result)) {
			if (leftFragment != null) {
				leftFragment.newMsgTV.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * The dialog is not cancelable, so only a button closes it. Confirm opens url with
	 * ACTION_VIEW, and cancel just dismisses the dialog.
	 */
	private void showUpdateDialog(final String version, final String url,
			String title, String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				ModelActivity.this.startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			String back = responseString.trim();
			// fastjson returns null for an empty body, and that case skips both branches below.
			VersionWrapper wrapper = JSON.parseObject(back,
					VersionWrapper.class);
			if (wrapper != null) {
				// Code 100 means an update is offered; the result and its app_update part are then
				// read without null checks. Any other code shows the fixed text_not_empty toast,
				// but only when the server sent a message.
				if (wrapper.getCode() == 100) {
					showUpdateDialog(wrapper.getResult().getApp_update()
							.getVersion(), wrapper.getResult().getApp_update()
							.getAndroid_url(), wrapper.getResult()
							.getApp_update().getTitle(), wrapper.getResult()
							.getApp_update().getContent());
				} else {
					if (!ModelUtils.isNullOrEmpty(wrapper.getMessage())) {
						Toast.makeText(ModelActivity.this,
								R.string.text_not_empty, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	};

}
