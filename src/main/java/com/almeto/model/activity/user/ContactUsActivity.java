/*
 * Shows the contact screen, whose only behaviour is a back icon that finishes the activity.
 */
package com.almeto.model.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;

public class ContactUsActivity extends BaseActivity{
	ImageView backIV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initView();
		bindEvent();
	}
	/**
	 * 初始化View控件
	 */
	private void initView(){
		backIV = (ImageView) findViewById(R.id.backIV);
	}
	/**
	 * 绑定事件
	 */
	private void bindEvent(){
		// The back icon closes the screen without setting a result.
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
