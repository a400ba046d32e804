/*
 * Shows the splash layout for one second, then sets the static just-launched flag, starts
 * LoginActivity and finishes itself, so back does not return to the splash screen.
 */
package com.almeto.model.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.almeto.model.R;

/**
 * 启动页：稍作停留后进入登录（自动登录或登录表单）
 */
public class SplashActivity extends Activity {

	/** 刚从启动页进入，进入主页面后清除 **/
	public static boolean IS_JUST_LOGIN = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The flag is static, so it outlives this activity and stays true until other code
				// clears it.
				IS_JUST_LOGIN = true;
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			}
		}, 1000);
	}
}
