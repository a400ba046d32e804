/*
 * A form screen for six free-text profile fields: hair, skin, leg, eye, lang and others. onResume
 * pre-fills the fields from the user bean in shared preferences. Both the back icon and the save
 * text call saveData. That method copies every field into the stored bean, then either sends the
 * bean to the server (from_type 23) or returns the six strings to the caller as an activity
 * result.
 */
package com.almeto.model.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class BackUpActivity extends BaseActivity implements View.OnClickListener {

	ImageView backIV;
	TextView saveTV;
	EditText hairET;
	EditText skinET;
	EditText legET;
	EditText eyeET;
	EditText langET;
	EditText othersET;
	/**
	 * Read from the "from_type" extra, defaulting to 22. Only 23 selects the server update in
	 * saveData.
	 */
	int fromType;
	UserDetailBean userDetailBean;

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		saveTV = (TextView) findViewById(R.id.saveTV);
		hairET = (EditText) findViewById(R.id.hairET);
		skinET = (EditText) findViewById(R.id.skinET);
		legET = (EditText) findViewById(R.id.legET);
		eyeET = (EditText) findViewById(R.id.eyeET);
		langET = (EditText) findViewById(R.id.langET);
		othersET = (EditText) findViewById(R.id.othersET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on each resume and replaces any bean loaded there. For the
		// registration path this is the only place the bean is loaded.
		userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
		if (userDetailBean != null) {
			if (!TextUtils.isEmpty(userDetailBean.getHair())) {
				hairET.setText(userDetailBean.getHair());
			}
			if (!TextUtils.isEmpty(userDetailBean.getSkin_color())) {
				skinET.setText(userDetailBean.getSkin_color());
			}
			if (!TextUtils.isEmpty(userDetailBean.getLeg_length())) {
				legET.setText(userDetailBean.getLeg_length());
			}
			if (!TextUtils.isEmpty(userDetailBean.getEye())) {
				eyeET.setText(userDetailBean.getEye());
			}
			if (!TextUtils.isEmpty(userDetailBean.getLang())) {
				langET.setText(userDetailBean.getLang());
			}
			if (!TextUtils.isEmpty(userDetailBean.getOthers())) {
				othersET.setText(userDetailBean.getOthers());
			}
		}
	}

	private void bindEvent() {
		backIV.setOnClickListener(this);
		saveTV.setOnClickListener(this);
	}

	private void saveData() {
		// All six fields are copied even when empty, so clearing a field clears the stored value
		// too.
		if (userDetailBean != null) {
			userDetailBean.setHair(hairET.getText().toString());
			userDetailBean.setSkin_color(skinET.getText().toString());
			userDetailBean.setLeg_length(legET.getText().toString());
			userDetailBean.setEye(eyeET.getText().toString());
			userDetailBean.setLang(langET.getText().toString());
			userDetailBean.setOthers(othersET.getText().toString());
			BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
		}
		if (fromType == 23) {
			// The bean is sent as it is, after the local copy has been updated above.
			ModelManager.getInstance().getDefaultUser()
					.updateUserInfo(userDetailBean, false, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
							Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(int i, Header[] headers, String s) {
							String back = s.trim();
							EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
							if (entityWrapper != null) {
								if (entityWrapper.getCode() == 100) {
									showToast(R.string.operatote_success);
								} else if (!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())) {
									showToast(entityWrapper.getMessage() + "");
								}
							}
							// Closes after any HTTP success, whatever the response code. On
							// failure the screen stays open.
							finish();
						}
					});
		} else {
			// Registration path: the values go back under the keys hair, skin, leg, eye, lang and
			// others. Note that the key "skin" differs from the bean field name.
			Intent intent = new Intent(BackUpActivity.this,
					RegisteStepThreeActivity.class);
			intent.putExtra("hair", hairET.getText().toString());
			intent.putExtra("skin", skinET.getText().toString());
			intent.putExtra("leg", legET.getText().toString());
			intent.putExtra("eye", eyeET.getText().toString());
			intent.putExtra("lang", langET.getText().toString());
			intent.putExtra("others", othersET.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_up);
		initView();
		bindEvent();
		// This runs after the views are bound but before any stored bean is read, here or in
		// onResume.
		BaseSharedPreUtils.init(this);
		Intent intent = getIntent();
		if (intent != null) {
			fromType = intent.getIntExtra("from_type", 22);
			if (fromType == 23) {
				userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back icon falls through to save, so leaving by that icon always keeps the edits.
			case R.id.backIV:
			case R.id.saveTV:
				saveData();
				break;
		}

	}
}
