/*
 * A search form that collects a minimum price, a maximum price and an area, then opens
 * NoticeListActivity with them. The area comes from CityActivity, started with request code 11,
 * and is shown in areaNameTV.
 */
package com.almeto.model.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almeto.model.R;
import com.almeto.model.activity.login.CityActivity;

public class SearchNoticeActivity extends Activity {

	ImageView backIV;
	TextView searchTV;
	EditText minPriceET;
	EditText maxPriceET;
	RelativeLayout areaRL;
	TextView areaNameTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_notice);

		initView();
		bindEvent();
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		searchTV = (TextView) findViewById(R.id.searchTV);
		minPriceET = (EditText) findViewById(R.id.minPriceET);
		maxPriceET = (EditText) findViewById(R.id.maxPriceET);
		areaRL = (RelativeLayout) findViewById(R.id.areaRL);
		areaNameTV = (TextView) findViewById(R.id.areaNameTV);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying data updates the area label; a cancelled pick keeps the
		// previous text.
		if (resultCode == RESULT_OK && requestCode == 11 && data != null) {
			areaNameTV.setText(data.getStringExtra("city"));
		}
	}

	private void bindEvent() {
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchNoticeActivity.this,
						NoticeListActivity.class);
				// Values go as raw text with no checks, so empty fields send empty strings and min
				// may exceed max; the area is whatever the label currently shows.
				intent.putExtra("min", minPriceET.getText().toString());
				intent.putExtra("max", maxPriceET.getText().toString());
				intent.putExtra("area", areaNameTV.getText().toString());
				startActivity(intent);

			}
		});
		
		areaRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent cityIntent = new Intent(SearchNoticeActivity.this,CityActivity.class);
				startActivityForResult(cityIntent, 11);
				
			}
		});
	}

}
