/*
 * Lets a signed-in user change the password and then forces a fresh login. Save copies both fields
 * and sends them through the default user's modifyPwd request. On a success code the stored token,
 * account, password and profile are blanked, and the login screen opens in a new task. Two
 * identical text watchers cap each field at 20 characters by undoing the latest insertion.
 * BaseSharedPreUtils.init runs in onCreate, so it has run before any tap can lead to the
 * preference writes in the response callback.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.almeto.model.ModelManager;
import com.almeto.model.R;
import com.almeto.model.activity.login.LoginActivity;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ModifyPassWordActivity extends BaseActivity {
	ImageView backIV;
	TextView saveTV;
	EditText oldPasswordET;
	EditText newPasswordET;
	 /**
	  * Both values are refreshed from the fields on every save tap and are only passed on to
	  * modifyPwd.
	  */
	 String oldPwd ;// 原密码
	 String newPwd;//新密码
	String tag = "ModifyPassWordActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
		bindEvent();
		BaseSharedPreUtils.init(this);
	}

	private void initView() {
		saveTV =  (TextView) findViewById(R.id.saveTV);
		backIV = (ImageView) findViewById(R.id.backIV);
		oldPasswordET=(EditText) findViewById(R.id.oldPasswordET);
		newPasswordET=(EditText) findViewById(R.id.newPasswordET);
	
	}
		/**
		 * 修改密码,成功后清除登录信息并跳转登录页
		 */
		private void modifyPwd(String newPwd,String oldPwd) {
			// The parameters arrive new-then-old, but the request call takes the old password
			// first.
			ModelManager.getInstance().getDefaultUser().modifyPwd(oldPwd, newPwd, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// The body is trimmed before parsing. When parsing gives null the callback
					// ends and nothing is shown.
					String back = responseString.trim();
					EntityWrapper entityWrapper=JSON.parseObject(back, EntityWrapper.class);
					if(entityWrapper!=null){
						// Code 100 is the only success case; any other code shows the server's
						// message and leaves the screen open.
						if (entityWrapper.getCode() == 100) {
							showToast("修改成功,请重新登录");
							// The keys are overwritten with empty strings rather than removed, so
							// later reads of them get an empty value.
							BaseSharedPreUtils.putString("token", "");
							BaseSharedPreUtils.putString("user", "");
							BaseSharedPreUtils.putString("pwd", "");
							BaseSharedPreUtils.putObject("userdetailbean", "");
							Intent intent=new Intent(ModifyPassWordActivity.this,LoginActivity.class);
							// In a fresh task, so back cannot return to the logged-in screens.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}else{
							showToast(entityWrapper.getMessage());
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
	private void bindEvent() {
		 backIV.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
		 finish();
		 }
		 });
		 saveTV.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 oldPwd=oldPasswordET.getText().toString();
				 newPwd=newPasswordET.getText().toString();
				 modifyPwd(newPwd,oldPwd);
				 }
			 });
		 	
		oldPasswordET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;// 改变文字的标志

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
				selectionStart = oldPasswordET.getSelectionStart();
				selectionEnd = oldPasswordET.getSelectionEnd();
				// temp is captured in beforeTextChanged. Once the text passes 20 characters a
				// toast is shown and the character before the cursor, normally the one just typed,
				// is deleted before the text is set back: typing a 21st character at the end gives
				// cursor 21, so delete(20, 21) drops it.
				if (temp.length() > 20) {
					Toast.makeText(ModifyPassWordActivity.this, R.string.max_length, Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					oldPasswordET.setText(s);
					oldPasswordET.setSelection(tempSelection);
				}
			}
		});
		newPasswordET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;// 改变文字的标志

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = newPasswordET.getSelectionStart();
				selectionEnd = newPasswordET.getSelectionEnd();
				// Applies the same 20-character cap to the new-password field, with the same
				// delete-before-cursor step.
				if (temp.length() > 20) {
					Toast.makeText(ModifyPassWordActivity.this, R.string.max_length, Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					newPasswordET.setText(s);
					newPasswordET.setSelection(tempSelection);
				}
			}
		});
	}
}
