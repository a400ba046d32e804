/*
 * Edits the signed-in user's profile. Every onResume and every return from a child screen
 * refetches the profile with getUserInfo, keeps the result in userDetailBean, fills the form
 * through initData and caches the bean in preferences under userdetailbean. Typed fields are
 * copied into the bean only when save is tapped, while sex is written into it directly by a
 * dialog. Body measurements, job type and the alternative group are edited on separate screens
 * launched for a result. A successful save writes the bean back to the same preference key.
 */
package com.almeto.model.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.login.BWHActivity;
import com.almeto.model.activity.login.BackUpActivity;
import com.almeto.model.activity.login.ProfressionTypeActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.almeto.model.bean.wrapper.UserDetailWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ModifyUserDetialActivity extends BaseActivity implements View.OnClickListener {
	ImageView backIV;
	RelativeLayout alternativeRL;
	RelativeLayout sexRL;
	RelativeLayout bwhRL;
	RelativeLayout heightRL;
	RelativeLayout weightRL;
	RelativeLayout professionTypeRL;
	RelativeLayout shoesRL;
	/**
	 * Sex, measurements and job type are display-only views changed through the dialog or other
	 * screens; the EditTexts on the next line are typed into directly.
	 */
	TextView sexTV, bwhTV,professionTypeTV, saveTV;
	EditText userNameTV,heightTV, weightTV,shoesTV,qqTV, weichatTV, mobilePhoneTV, introTV;
	/**
	 * Shared by getData, initData, the sex dialog, updateUser and the child-screen launches. It is
	 * reassigned on every code-100 fetch and is null until the first one.
	 */
	UserDetailBean userDetailBean;
	String tag = "ModifyUserDetialActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_userdetail);
		initView();
		bindEvent();
		BaseSharedPreUtils.init(this);
	}

	@Override
	protected void onResume() {
		// A refetch on every resume means unsaved typing is replaced by the server copy once that
		// fetch succeeds.
		super.onResume();
		getData();
	}

	private void updateUser() {
		// Only the free-text fields are copied into the bean here; sex is written into the bean by
		// the dialog. userDetailBean is assigned only by getData, so it is null until a fetch has
		// succeeded, and until then there is nothing to save.
		if (userDetailBean == null) {
			return;
		}
		userDetailBean.setName(userNameTV.getText().toString());
		userDetailBean.setHeight(heightTV.getText().toString());
		userDetailBean.setWeight(weightTV.getText().toString());
		userDetailBean.setShoes_size(shoesTV.getText().toString());
		userDetailBean.setQq(qqTV.getText().toString());
		userDetailBean.setWeixin(weichatTV.getText().toString());
		userDetailBean.setPhone(mobilePhoneTV.getText().toString());
		userDetailBean.setInfo(introTV.getText().toString());

		// On code 100 the edited bean becomes the cached profile. Other codes show the server
		// message only if it is non-empty, a null parse shows nothing, and in no case is the form
		// reloaded here.
		ModelManager.getInstance().getDefaultUser().updateUserInfo(userDetailBean, false, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String back = responseString.trim();
				EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);

				if (entityWrapper != null) {
					if (entityWrapper.getCode() == 100) {
						showToast(R.string.operatote_success);
						BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
					} else {
						if (!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())) {
							showToast(entityWrapper.getMessage() + "");
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// 请求失败的处理方法
				Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void getData() {
		// Each call sends a new request and none cancels an earlier one, so when several are in
		// flight the last response to arrive fills the form.
		ModelManager.getInstance().getDefaultUser().getUserInfo(0, new TextHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String back = responseString.trim();
				UserDetailWrapper userDetailWrapper = JSON.parseObject(back, UserDetailWrapper.class);

				if (userDetailWrapper != null) {
					// Only a code-100 response refreshes the bean, and the form and cache change
					// only when the result is non-null. A null result still clears userDetailBean,
					// so save and the sex dialog do nothing until the next successful fetch.
					if (userDetailWrapper.getCode() == 100) {
						userDetailBean = userDetailWrapper.getResult();
						if (userDetailBean != null) {
							initData();
							BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
						}
					} else {
						Log.i("devlog", userDetailWrapper.getMessage() + "");
						if (!ModelUtils.isNullOrEmpty(userDetailWrapper.getMessage())) {
							Toast.makeText(ModifyUserDetialActivity.this, userDetailWrapper.getMessage() + "", Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// 请求失败的处理方法
				Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
			}
		});

	}

	private void initData() {
		// User type "1" hides the measurement, height, weight, shoe, job-type and alternative
		// rows. The hidden height, weight and shoe fields are still filled here and are still sent
		// on save.
		if ("1".equals(userDetailBean.getUser_type())) {
			heightRL.setVisibility(View.GONE);
			weightRL.setVisibility(View.GONE);
			bwhRL.setVisibility(View.GONE);
			shoesRL.setVisibility(View.GONE);
			professionTypeRL.setVisibility(View.GONE);
			alternativeRL.setVisibility(View.GONE);
		}
		userNameTV.setText(userDetailBean.getName());
		// Sex "0" shows the women label; every other value, including null, shows the man label.
		if ("0".equals(userDetailBean.getSex())) {
			sexTV.setText(getResources().getString(R.string.women));
		} else {
			sexTV.setText(getResources().getString(R.string.man));
		}
		Log.i("devlog", "userdetail-sex-->" + userDetailBean.getSex());
		// Shown as chest/waist/hips, for example 86/60/88. A null part appears as the text null
		// through string concatenation.
		bwhTV.setText(userDetailBean.getChest() + "/" + userDetailBean.getWaist() + "/" + userDetailBean.getHips());
		heightTV.setText(userDetailBean.getHeight());
		weightTV.setText(userDetailBean.getWeight());
		shoesTV.setText(userDetailBean.getShoes_size());
		professionTypeTV.setText(userDetailBean.getJob_type());
		qqTV.setText(userDetailBean.getQq());
		weichatTV.setText(userDetailBean.getWeixin());
		mobilePhoneTV.setText(userDetailBean.getPhone());
		introTV.setText(userDetailBean.getInfo());

	}

	private void initView() {
		userNameTV=(EditText) findViewById(R.id.userNameTV);
		sexTV = (TextView) findViewById(R.id.sexTV);
		bwhTV = (TextView) findViewById(R.id.bwhTV);
		heightTV = (EditText) findViewById(R.id.heightTV);
		weightTV = (EditText) findViewById(R.id.weightTV);
		shoesTV=(EditText) findViewById(R.id.shoesTV);
		qqTV=(EditText) findViewById(R.id.qqTV);
		weichatTV = (EditText) findViewById(R.id.weichatTV);
		mobilePhoneTV = (EditText) findViewById(R.id.mobilePhoneTV);
		introTV = (EditText) findViewById(R.id.introTV);

		professionTypeTV = (TextView) findViewById(R.id.professionTypeTV);
		alternativeRL = (RelativeLayout) findViewById(R.id.alternativeRL);
		professionTypeRL = (RelativeLayout) findViewById(R.id.professionTypeRL);
		bwhRL = (RelativeLayout) findViewById(R.id.bwhRL);
		sexRL = (RelativeLayout) findViewById(R.id.sexRL);
		backIV = (ImageView) findViewById(R.id.backIV);
		heightRL = (RelativeLayout) findViewById(R.id.heightRL);
		weightRL = (RelativeLayout) findViewById(R.id.weightRL);
		shoesRL=(RelativeLayout) findViewById(R.id.shoesRL);
		saveTV = (TextView) findViewById(R.id.saveTV);

	}

	private void bindEvent() {
		alternativeRL.setOnClickListener(this);
		professionTypeRL.setOnClickListener(this);
		bwhRL.setOnClickListener(this);
		sexRL.setOnClickListener(this);
		backIV.setOnClickListener(this);
		saveTV.setOnClickListener(this);
	}

	private void choseSexDialog() {
		final CharSequence[] items = { getResources().getString(R.string.women), getResources().getString(R.string.man) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sex)).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Index 0 is the women entry and stores "0", the code initData reads back. The
				// change reaches the server only when save is tapped.
				if (item == 0) {
					sexTV.setText("女");
					userDetailBean.setSex("0");
				} else {
					sexTV.setText("男");
					userDetailBean.setSex("1");
				}
			}
		}).create().show();// 显示对话框
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backIV:
				finish();
				break;
			case R.id.saveTV:
				updateUser();
				break;
			case R.id.sexRL:
				// The sex is written into the bean, so it is chosen once the profile has loaded.
				if (userDetailBean != null) {
					choseSexDialog();
				}
				break;
			case R.id.bwhRL:// 三围
				Intent bwhIntent = new Intent(this, BWHActivity.class);
				// The measurement and backup screens get the current bean through preferences
				// under "userdetailbean" before launch; the job-type screen is started without it.
				// Before the profile has loaded the stored one stays (a null would remove it).
				if (userDetailBean != null) {
					BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
				}
				bwhIntent.putExtra("from_type", 23);
				startActivityForResult(bwhIntent, 27);
				break;
			case R.id.professionTypeRL://  修改职业类型
				Intent proIntent = new Intent(this,ProfressionTypeActivity.class);
				proIntent.putExtra("from_type", 23);
				startActivityForResult(proIntent, 26);
				break;
			case R.id.alternativeRL:// 修改备选人群
				Intent backIntent = new Intent(this, BackUpActivity.class);
				backIntent.putExtra("from_type", 23);
				if (userDetailBean != null) {
					BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
				}
				startActivityForResult(backIntent, 28);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When returning from a child screen this runs before onResume, so each return triggers
		// two fetches: this one and the one in onResume. Request and result codes are ignored, so
		// even a cancelled child screen causes a refetch.
		super.onActivityResult(requestCode, resultCode, data);
		getData();
	}

}
