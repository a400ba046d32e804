/*
 * Menu for choosing a model card template: four image buttons each open one of two template
 * activities with a modelCardType extra from 1 to 4, and the back button closes the screen.
 */
package com.almeto.model.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.almeto.model.R;
import com.almeto.model.base.BaseActivity;

/**
 * 
 * 制作模卡
 */
public class MakeModelCardActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView backIV;
	ImageView computerTypeOneIV;
	ImageView computerTypeTwoIV;
	ImageView mobileTypeOneIV;
	ImageView mobileTypeTwoIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_model_card);
		initView();
		bindEvent();
	}

	private void initView() {
		backIV = (ImageView) findViewById(R.id.backIV);
		computerTypeOneIV = (ImageView) findViewById(R.id.computerTypeOneIV);
		computerTypeTwoIV = (ImageView) findViewById(R.id.computerTypeTwoIV);
		mobileTypeOneIV = (ImageView) findViewById(R.id.mobileTypeOneIV);
		mobileTypeTwoIV = (ImageView) findViewById(R.id.mobileTypeTwoIV);
	}

	private void bindEvent() {
		backIV.setOnClickListener(this);
		computerTypeOneIV.setOnClickListener(this);
		computerTypeTwoIV.setOnClickListener(this);
		mobileTypeOneIV.setOnClickListener(this);
		mobileTypeTwoIV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIV:
			finish();
			break;
		case R.id.computerTypeOneIV:
			Intent computerTypeOne = new Intent(this,
					ComputerTypeOneActivity.class);
			computerTypeOne.putExtra("modelCardType", 1);
			startActivity(computerTypeOne);
			break;
		case R.id.computerTypeTwoIV:
			Intent computerTypeTwo = new Intent(this,
					ComputerTypeTwoActivity.class);
			computerTypeTwo.putExtra("modelCardType", 2);
			startActivity(computerTypeTwo);
			break;
		// The mobile buttons reuse the computer activities: type 3 opens ComputerTypeTwoActivity
		// and type 4 opens ComputerTypeOneActivity, so the modelCardType extra is what tells them
		// apart from types 2 and 1.
		case R.id.mobileTypeOneIV:
			Intent mobileTypeOne = new Intent(this,
					ComputerTypeTwoActivity.class);
			mobileTypeOne.putExtra("modelCardType", 3);
			startActivity(mobileTypeOne);
			break;
		case R.id.mobileTypeTwoIV:
			Intent mobileTypeTwo = new Intent(this,
					ComputerTypeOneActivity.class);
			mobileTypeTwo.putExtra("modelCardType", 4);
			startActivity(mobileTypeTwo);
			break;
		default:
			break;
		}
	}
}
