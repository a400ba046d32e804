/*
 * Edits and saves the template text for one notice. onCreate loads the stored user bean and the
 * noticeId extra before the views are filled with the contact name, phone and any text cached
 * locally under the notice id. Saving posts the text to the server. Only a response code of 100
 * caches the text under the same key and closes the screen.
 */
package com.almeto.model.activity.notice;

import android.content.Intent;
import android.os.Bundle;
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
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class WriteNewNotificateForNoticeActivity extends BaseActivity {
	ImageView backIV;
	TextView saveTV, contactNameTV, contactNumTV;
	EditText noticeContentET;
	UserDetailBean userDetailBean;
	String noticeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_new_notifacate_for_notice);
		BaseSharedPreUtils.init(this);
		// initView reads this bean's name and phone, so it must be present by then.
		userDetailBean = (UserDetailBean) BaseSharedPreUtils
				.getObject("userdetailbean");
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is absent, noticeId becomes null and that null is used as the cache key
			// and sent with the save.
			noticeId = intent.getStringExtra("noticeId");
		}
		initView();
		bindEvent();
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		saveTV = (TextView) findViewById(R.id.saveTV);
		contactNameTV = (TextView) findViewById(R.id.contactNameTV);
		contactNumTV = (TextView) findViewById(R.id.contactNumTV);
		noticeContentET = (EditText) findViewById(R.id.noticeContentET);
		contactNameTV.setText(userDetailBean.getName());
		contactNumTV.setText(userDetailBean.getPhone());
		// Prefills the editor with the text cached under noticeId, or leaves it empty when nothing
		// is cached.
		noticeContentET.setText(BaseSharedPreUtils.getString(noticeId, ""));
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModelManager
						.getInstance()
						.getDefaultNotice()
						.saveTemplate(
								noticeId,
								noticeContentET.getText().toString(),
								new TextHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String responseString) {
										EntityWrapper entityWrapper = JSON
												.parseObject(responseString.trim(),
														EntityWrapper.class);
										// The text is cached only on code 100, so the local copy
										// tracks what the server accepted.
										if (entityWrapper.getCode() == 100) {
											// The text is read again when the response arrives, so
											// edits typed while the request was pending are what
											// gets cached.
											BaseSharedPreUtils.putString(
													noticeId,
													noticeContentET.getText()
															.toString());
											Toast.makeText(
													getApplicationContext(),
													"保存成功", Toast.LENGTH_SHORT)
													.show();
											finish();
										} else {
											Toast
													.makeText(
															getApplicationContext(),
															"保存失败",
															Toast.LENGTH_SHORT)
													.show();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers, String responseString,
											Throwable throwable) {
										Toast
												.makeText(
														getApplicationContext(),
														"网络异常",
														Toast.LENGTH_SHORT)
												.show();
									}
								});
			}
		});

	}
}
