/*
 * A password reset request screen. It takes an email address, refuses blank input, and passes it
 * to the default user's resetpwd call together with a shared response handler. On a response code
 * of 100 the handler confirms with a toast and closes the screen. Otherwise it shows the server
 * message and stays open so the user can try again.
 */
package com.almeto.model.activity.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ForgetPwdActivity extends BaseActivity {

	ImageView backIV;
	EditText emailET;
	TextView commitTV;

	private String tag = "ForgetPwdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
		bindEvent();
	}

	private void initView() {
		emailET = (EditText) findViewById(R.id.emailET);
		backIV = (ImageView) findViewById(R.id.backIV);
		commitTV = (TextView) findViewById(R.id.commitTV);
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
			}
		});
		commitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and is never sent.
				String email = emailET.getText().toString().trim();
				if (ModelUtils.isNullOrEmpty(email)) {
					showToast(R.string.text_not_empty);
				} else {
					ModelManager.getInstance().getDefaultUser().resetpwd(email, responseCallBack);
				}
			}
		});
	}

	/**
	 * Created along with the activity and reused for every commit. Tapping commit again before a
	 * reply sends another request that reports to this same handler.
	 */
	TextHttpResponseHandler responseCallBack = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Log.e(tag, "error=" + responseString + "/Throwable=" + throwable);
			Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			String back = responseString.trim();
			EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
			if (entityWrapper != null) {
				// Only code 100 closes the screen. Any other code, or a null parse result, leaves
				// it open.
				if (entityWrapper.getCode() == 100) {
					showToast("已发送邮件");
					finish();
				} else if (!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())) {
					showToast(entityWrapper.getMessage() + "");
				}
			}
		}
	};
}
