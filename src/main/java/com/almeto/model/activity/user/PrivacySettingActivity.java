/*
 * Loads the user's privacy settings from the server, shows them as a push switch and a
 * message-sharing label, and sends the edited values back on save. onCreate binds the views,
 * starts the asynchronous fetch and wires the click handlers, in that order. The fetch callback
 * later fills privacyBean, the switch and the label. The dialog changes only the label text and a
 * stored flag. The save handler reads the switch and the label, so the views hold the state that
 * is sent.
 */
package com.almeto.model.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.PrivacyBean;
import com.almeto.model.bean.wrapper.PrivacyWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class PrivacySettingActivity extends BaseActivity {
	ImageView backIV;
	RelativeLayout msgSettingLL;
	TextView msgsettingTV, saveTV;
	Switch pushSwitch;
	/**
	 * Last fetched settings. It is set only when the fetch returns code 100, and the save path
	 * never reads it.
	 */
	PrivacyBean privacyBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_setting);
		BaseSharedPreUtils.init(this);
		initView();
		// The request is asynchronous, so bindEvent below runs before this response arrives.
		ModelManager.getInstance().getDefaultUser()
				.getPrivacy(new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						String back = responseString.trim();
						// If parsing yields null, nothing happens. A parsed wrapper with any code
						// other than 100 shows the server's message and leaves the views as they
						// were.
						PrivacyWrapper privacyWrapper = JSON.parseObject(back,
								PrivacyWrapper.class);
						if (privacyWrapper != null) {
							if (privacyWrapper.getCode() == 100) {
								privacyBean = privacyWrapper.getResult();
								// Only the exact string "0" means off. Any other value, including
								// null, turns the switch on. The label follows msg, as saving sends it.
								pushSwitch.setChecked(!"0".equals(privacyBean.getPush()));
								if ("0".equals(privacyBean.getMsg())) {
									msgsettingTV
											.setText(getString(R.string.all_share));
								} else {
									msgsettingTV
											.setText(getString(R.string.my_focus_share));
								}
							} else {
								showToast(privacyWrapper.getMessage());
							}
						}

					}
				});
		bindEvent();
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		msgSettingLL = (RelativeLayout) findViewById(R.id.msgSettingLL);
		msgsettingTV = (TextView) findViewById(R.id.msgsettingTV);
		saveTV = (TextView) findViewById(R.id.saveTV);
		pushSwitch = (Switch) findViewById(R.id.pushSwitch);
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msgSettingLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msgSettings();
			}
		});
		saveTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values come from the views. A checked switch gives push 1, otherwise 0. A
				// label equal to my_focus_share gives msg 1, and any other text gives 0. Example:
				// switch on with "my focus" chosen sends (1, 1).
				int push, msg;
				if (pushSwitch.isChecked()) {
					push = 1;
				} else {
					push = 0;
				}
				// The comparison uses the same localized string that the fetch callback and the
				// dialog put into the label, so it matches their exact text.
				if (getString(R.string.my_focus_share).equals(
						msgsettingTV.getText().toString())) {
					msg = 1;
				} else {
					msg = 0;
				}
				ModelManager.getInstance().getDefaultUser()
						.savePrivacy(push, msg, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								Toast.makeText(getApplicationContext(), "网络异常",
										Toast.LENGTH_LONG).show();

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								String back = responseString.trim();
								PrivacyWrapper privacyWrapper = JSON
										.parseObject(back, PrivacyWrapper.class);
								if (privacyWrapper != null) {
									// Code 100 closes the screen. Other codes keep it open with
									// the server's message, so the user can try again.
									if (privacyWrapper.getCode() == 100) {
										finish();
									} else {
										showToast(privacyWrapper.getMessage());
									}
								}

							}
						});

			}
		});
	}

	private void msgSettings() {
		// Item order matters. Index 0 pairs with all_share and index 1 with my_focus_share, the
		// same pairing the fetch uses for msg "0" and any other value.
		final CharSequence[] items = {
				getResources().getString(R.string.all_share),
				getResources().getString(R.string.my_focus_share) };
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.msg_setting))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// What save sends depends only on the label text set next. This stored
							// flag is written alongside it.
							BaseSharedPreUtils.putBoolean("all_share", true);
							msgsettingTV
									.setText(getString(R.string.all_share));
						} else if (item == 1) {
							BaseSharedPreUtils.putBoolean("all_share", false);
							msgsettingTV
									.setText(getString(R.string.my_focus_share));
						}
					}
				}).create().show();
	}

}
