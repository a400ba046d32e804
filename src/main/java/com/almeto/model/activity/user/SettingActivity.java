/*
 * Settings menu that routes each row tap to another screen, a share action or logout. onClick
 * switches on the tapped view's id. Logout first asks for confirmation. Only after the logout
 * request succeeds does it clear the stored login data and restart at the login screen.
 */
package com.almeto.model.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.WebActivity;
import com.almeto.model.activity.login.LoginActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.BaseURL;
import com.almeto.model.common.ShareHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout modifyPasswordRL, privacySettingRL, userProtocolRL,
			recommendRL, contactUsRL;
	ImageView backIV;
	TextView loginoutTV;
	String tag = "SettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Set up before any click can happen, so loginOut can later write to the stored
		// preferences.
		BaseSharedPreUtils.init(this);
		initView();
		bindEvent();
	}

	private void initView() {
		modifyPasswordRL = (RelativeLayout) findViewById(R.id.modifyPasswordRL);
		privacySettingRL = (RelativeLayout) findViewById(R.id.privacySettingRL);
		userProtocolRL = (RelativeLayout) findViewById(R.id.userProtocolRL);
		recommendRL = (RelativeLayout) findViewById(R.id.recommendRL);
		contactUsRL = (RelativeLayout) findViewById(R.id.contactUsRL);
		backIV = (ImageView) findViewById(R.id.backIV);
		loginoutTV = (TextView) findViewById(R.id.loginoutTV);
	}

	private void bindEvent() {
		modifyPasswordRL.setOnClickListener(this);
		privacySettingRL.setOnClickListener(this);
		userProtocolRL.setOnClickListener(this);
		recommendRL.setOnClickListener(this);
		contactUsRL.setOnClickListener(this);
		backIV.setOnClickListener(this);
		loginoutTV.setOnClickListener(this);
	}

	private void createDialog() {
		final CharSequence[] items = {
				getResources().getString(R.string.share_to_friend_group),
				getResources().getString(R.string.share_to_wechat),
				getResources().getString(R.string.share_to_sina),
				getResources().getString(R.string.share_to_facebook) };
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.share_app))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
					}
				}).create().show();
	}

	/**
	 * Only the positive button calls loginOut. Cancel just closes the dialog.
	 */
	private void createLoginoutDialog() {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.comform_login_out))
				.setPositiveButton(getResources().getString(R.string.comfirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								loginOut();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.modifyPasswordRL:
			Intent modifyPassword = new Intent(SettingActivity.this,
					ModifyPassWordActivity.class);
			startActivity(modifyPassword);
			break;
		case R.id.privacySettingRL:
			Intent privacySetting = new Intent(SettingActivity.this,
					PrivacySettingActivity.class);
			startActivity(privacySetting);
			break;
		case R.id.userProtocolRL:
			// The protocol page is served from the server: SERVERURL plus the page name, passed to
			// WebActivity in the "url" extra.
			String url = BaseURL.SERVERURL + "help-protocol.html";
			Intent protocolIntent = new Intent(this, WebActivity.class);
			protocolIntent.putExtra("url", url);
			startActivity(protocolIntent);
			break;
		case R.id.recommendRL:
			// A new helper is created for each tap and given this activity to share from.
			ShareHelper shareHelper = new ShareHelper();
			shareHelper.share(SettingActivity.this);
			break;
		case R.id.contactUsRL:
			Intent contact = new Intent(SettingActivity.this,
					ContactUsActivity.class);
			startActivity(contact);
			break;
		case R.id.loginoutTV:
			createLoginoutDialog();
			break;
		default:
			break;
		}
	}

	public void loginOut() {
		// The request is asynchronous. Only the success callback changes local state.
		ModelManager.getInstance().getDefaultUser()
				.loginOut(new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On failure nothing stored is cleared, so the user stays logged in
						// locally and sees a network error toast.
						Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// The success callback does not inspect the response body. The token, user
						// name, password and cached user detail object are all overwritten with
						// empty strings.
						BaseSharedPreUtils.putString("token", "");
						BaseSharedPreUtils.putString("user", "");
						BaseSharedPreUtils.putString("pwd", "");
						BaseSharedPreUtils.putObject("userdetailbean", "");
						Intent finishIntent = new Intent(SettingActivity.this,
								LoginActivity.class);
						// In a fresh task, so back cannot return to the logged-in screens.
						finishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(finishIntent);
						// Closes this screen as well. The clear-task flag already removes the rest
						// of the old task when the login screen starts.
						finish();
					}
				});
	}

}
