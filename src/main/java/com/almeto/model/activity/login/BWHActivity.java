/*
 * A form screen for chest, waist and hip measurements. It pre-fills the three fields from the user
 * bean stored in shared preferences and caps each field at three characters while typing. On save
 * it checks that all three fields hold only digits. When opened with from_type 23 it writes the
 * values into the stored bean and sends that bean to the server. Otherwise it hands the three
 * strings back to the calling screen as an activity result.
 */
package com.almeto.model.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.almeto.model.base.BaseActivity;
import com.almeto.model.base.BaseSharedPreUtils;
import com.almeto.model.base.ModelUtils;
import com.almeto.model.bean.UserDetailBean;
import com.almeto.model.bean.wrapper.EntityWrapper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class BWHActivity extends BaseActivity {

	ImageView backIV;
	TextView saveTV;
	EditText chestET;
	EditText waistET;
	EditText hipsET;

	/**
	 * Taken from the "from_type" extra, defaulting to 22. Only 23 takes the server-update path;
	 * any other value, including the default, returns the values to the caller.
	 */
	int fromType;

	String from;

	String tag = "BWHActivity";

	UserDetailBean userDetailBean;

	String chest;
	String waist;
	String hips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bwh);
		// Must run before onResume, because onResume reads the stored bean through the same
		// helper.
		BaseSharedPreUtils.init(this);
		initView();
		bindEvent();
		Intent intent = getIntent();
		if (intent != null) {
			fromType = intent.getIntExtra("from_type",
					22);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen and replaces the bean fetched earlier. Only non-empty
		// stored values overwrite a field, so a blank stored value leaves whatever is already in
		// the field.
		userDetailBean = (UserDetailBean) BaseSharedPreUtils.getObject("userdetailbean");
		if (userDetailBean != null) {
			if (!TextUtils.isEmpty(userDetailBean.getChest())) {
				chestET.setText(userDetailBean.getChest());
			}
			if (!TextUtils.isEmpty(userDetailBean.getWaist())) {
				waistET.setText(userDetailBean.getWaist());
			}
			if (!TextUtils.isEmpty(userDetailBean.getHips())) {
				hipsET.setText(userDetailBean.getHips());
			}
		}
	}

	private void initView() {
		saveTV = (TextView) findViewById(R.id.saveTV);
		backIV = (ImageView) findViewById(R.id.backIV);
		chestET = (EditText) findViewById(R.id.chestET);
		waistET = (EditText) findViewById(R.id.waistET);
		hipsET = (EditText) findViewById(R.id.hipsET);
	}

	private void bindEvent() {
		saveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String chest = chestET.getText().toString();
				String waist = waistET.getText().toString();
				String hips = hipsET.getText().toString();
				// isInputValid() is true only when all three fields are filled with digits, so this is
				// the valid-input branch.
				if (isInputValid()) {
					// Update path: the local copy is changed first, then the server request is
					// made with that same bean object.
					if (fromType == 23) {
						// With no stored bean nothing is saved locally, and the null bean is still
						// passed to the request.
						if (userDetailBean != null) {
							userDetailBean.setChest(chest);
							userDetailBean.setWaist(waist);
							userDetailBean.setHips(hips);
							BaseSharedPreUtils.putObject("userdetailbean", userDetailBean);
						}
						ModelManager.getInstance().getDefaultUser()
								.updateUserInfo(userDetailBean, false, new TextHttpResponseHandler() {
									@Override
									public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
										Log.e(tag, "error=" + s + "/Throwable=" + throwable);
										Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_LONG).show();
									}

									@Override
									public void onSuccess(int i, Header[] headers, String s) {
										String back = s.trim();
										EntityWrapper entityWrapper = JSON.parseObject(back, EntityWrapper.class);
										if (entityWrapper != null) {
											// Code 100 shows the success string. Any other code
											// shows the server's message, but only if it is
											// non-empty.
											if (entityWrapper.getCode() == 100) {
												showToast(R.string.operatote_success);
											} else if (!ModelUtils.isNullOrEmpty(entityWrapper.getMessage())) {
												showToast(entityWrapper.getMessage() + "");
											}
										}
										// The screen closes after any HTTP success, even when
										// parsing gives null or the code is not 100. In onFailure
										// it stays open.
										finish();
									}
								});
					} else {
						// Registration path: the three values go back through setResult under the
						// keys chest, waist and hips. The class set on the intent plays no part in
						// delivering the result.
						Intent intent = new Intent(BWHActivity.this,
								RegisteStepTwoActivity.class);
						intent.putExtra("chest", chestET.getText().toString());
						intent.putExtra("waist", waistET.getText().toString());
						intent.putExtra("hips", hipsET.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					showToast(R.string.text_not_empty);
				}
			}
		});

		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon saves nothing. It closes the screen only when all three fields
				// would pass validation, so it blocks leaving with empty or non-numeric fields.
				if (!isInputValid()) {
					showToast(R.string.text_not_empty);
				} else {
					finish();
				}
			}
		});

		// Length guard, repeated for each field. temp keeps the CharSequence passed to
		// beforeTextChanged, and afterTextChanged checks its length against 3.
		chestET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;   //输入前的总文字数量
			private boolean isEdit=true;
			private int selectionStart;  //输入框中光标的位置
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;                //temp 记录着输入前的总文字
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = chestET.getSelectionStart();
				selectionEnd = chestET.getSelectionEnd();
				// When the length passes 3, the character just before the cursor is removed. For
				// example, with 1234 and the cursor at 4, delete(3, 4) leaves 123 and the cursor
				// moves back to 3.
				if (temp.length() > 3) {
					Toast.makeText(BWHActivity.this,R.string.max_length, Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1,selectionEnd);
					selectionStart = selectionStart;
					// setText fires this watcher again with the shortened text, and setSelection
					// then puts the cursor back at the deletion point.
					chestET.setText(s);
					chestET.setSelection(selectionStart);
				}
			}
		});

		waistET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;   //输入前的总文字数量
			private boolean isEdit=true;
			private int selectionStart;  //输入框中光标的位置
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;                //temp 记录着输入前的总文字
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = waistET.getSelectionStart();
				selectionEnd = waistET.getSelectionEnd();
				if (temp.length() > 3) {
					Toast.makeText(BWHActivity.this,R.string.max_length, Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1,selectionEnd);
					selectionStart = selectionStart;
					waistET.setText(s);
					waistET.setSelection(selectionStart);
				}
			}
		});

		hipsET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;   //输入前的总文字数量
			private boolean isEdit=true;
			private int selectionStart;  //输入框中光标的位置
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;                //temp 记录着输入前的总文字
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = hipsET.getSelectionStart();
				selectionEnd = hipsET.getSelectionEnd();
				if (temp.length() > 3) {
					Toast.makeText(BWHActivity.this,R.string.max_length, Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1,selectionEnd);
					selectionStart = selectionStart;
					hipsET.setText(s);
					hipsET.setSelection(selectionStart);
				}
			}
		});
	}

	/**
	 * Each field must be non-empty and pass TextUtils.isDigitsOnly. "" fails, "8a" fails, "86"
	 * passes, and one failing field makes the whole result false.
	 */
	private boolean isInputValid() {
		boolean isChestValid;
		boolean isWaistValid;
		boolean isHipsValid;
		if (TextUtils.isEmpty(chestET.getText().toString()) || !TextUtils.isDigitsOnly(chestET.getText().toString())) {
			isChestValid = false;
		} else {
			isChestValid = true;
		}
		if (TextUtils.isEmpty(waistET.getText().toString()) || !TextUtils.isDigitsOnly(waistET.getText().toString())) {
			isWaistValid = false;
		} else {
			isWaistValid = true;
		}
		if (TextUtils.isEmpty(hipsET.getText().toString()) || !TextUtils.isDigitsOnly(hipsET.getText().toString())) {
			isHipsValid = false;
		} else {
			isHipsValid = true;
		}
		if (!isChestValid || !isWaistValid || !isHipsValid) {
			return false;
		} else {
			return true;
		}
	}
}
