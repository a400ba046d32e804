/*
 * A city selection screen. It shows the city reported by a CityPicker in a label and, on either
 * save or back, returns that city to the caller as the "city" result extra. If the selection is
 * empty, it shows a toast and stays open instead.
 */
package com.almeto.model.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;
import com.almeto.model.utils.CityPicker;

public class CityActivity extends BaseActivity {

	CityPicker cityPicker;
	TextView cityTV;
	TextView saveTV;
	ImageView backIV;

	/**
	 * Value returned if the picker never reports a selection. The label is set on its own in
	 * initView, so the two can differ until the first selection.
	 */
	String selectCityStr = "北京";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		initView();
		bindEvent();
	}

	private void initView() {
		cityPicker = (CityPicker) findViewById(R.id.citypicker);
		cityTV = (TextView) findViewById(R.id.cityTV);
		saveTV = (TextView) findViewById(R.id.saveTV);
		backIV = (ImageView) findViewById(R.id.backIV);

		cityTV.setText("北京市");
	}

	private void bindEvent() {
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
			@Override
			public void selected(boolean selected) {
				// The picker is queried on each selection callback. getCity supplies both the
				// returned value and the label text.
				cityPicker.getCity_string();
				selectCityStr = cityPicker.getCity();
				cityTV.setText(selectCityStr);
			}
		});

		saveTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save and back do the same thing: both return the current selection and close
				// only if it is non-empty.
				if (!TextUtils.isEmpty(selectCityStr)) {
					Intent intent = new Intent();
					intent.putExtra("city", selectCityStr);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast(R.string.text_not_empty);
				}
			}
		});

		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(selectCityStr)) {
					Intent intent = new Intent();
					intent.putExtra("city", selectCityStr);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast(R.string.text_not_empty);
				}
			}
		});
	}
}
