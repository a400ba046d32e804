package com.almeto.model.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Drop-down with two actions for a user profile or a notice: share (a system share chooser) and
 * report (pick a reason, then post it to the report page).
 */
public class PopShareAndWarn extends PopupWindow {
	private static final String tag = "PopShareAndWarn";

	/** Report reasons; the one picked is sent as its 1-based position in this list. */
	private static final String[] REASONS = { "色情低俗", "广告骚扰", "虚假信息", "其他" };

	private Activity activity;
	private String shareUrl;
	private String title;
	private String content;
	private String id;
	private String reportPath;
	private boolean isUser;

	/**
	 * @param shareUrl link base for sharing; the id is appended to it. "" shares without a link.
	 * @param reportPath report page, e.g. "/report-user.html"; the leading "/" is dropped because
	 *            DefaultNotice.report appends it to SERVERURL, which ends in "/".
	 * @param isUser true when reporting a user, false for a notice.
	 */
	public PopShareAndWarn(Activity activity, String shareUrl, String title, String content,
			String id, String reportPath, boolean isUser) {
		super(activity);
		this.activity = activity;
		this.shareUrl = shareUrl;
		this.title = title;
		this.content = content;
		this.id = id;
		this.reportPath = reportPath;
		this.isUser = isUser;

		View view = LayoutInflater.from(activity).inflate(R.layout.pop_share_warn, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for a touch outside to dismiss the window on older releases.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		view.findViewById(R.id.popShareTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				share();
			}
		});
		view.findViewById(R.id.popWarnTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				chooseReason();
			}
		});
	}

	private void share() {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			text.append(title);
		}
		if (!TextUtils.isEmpty(content)) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(content);
		}
		if (!TextUtils.isEmpty(shareUrl)) {
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(shareUrl).append(id);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	private void chooseReason() {
		new AlertDialog.Builder(activity)
				.setTitle(isUser ? "举报该用户" : "举报该通告")
				.setItems(REASONS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(String.valueOf(which + 1));
					}
				})
				.setNegativeButton(activity.getString(R.string.cancel), null)
				.create().show();
	}

	private void report(String type) {
		String path = reportPath.startsWith("/") ? reportPath.substring(1) : reportPath;
		ModelManager.getInstance().getDefaultNotice().report(id, type, path,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						EntityWrapper entityWrapper = JSON.parseObject(responseString.trim(),
								EntityWrapper.class);
						if (entityWrapper == null) {
							return;
						}
						if (entityWrapper.getCode() == 100) {
							Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
						} else if (!TextUtils.isEmpty(entityWrapper.getMessage())) {
							Toast.makeText(activity, entityWrapper.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
						Toast.makeText(activity, "举报失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
