/*
 * Previews one image given by the launching intent's "image_url" and passes it on for publishing.
 * onCreate builds the load options and views before loading, because displayImage needs both. The
 * next-step button opens PublishShareActivity with the same image_source and image_url extras.
 */
package com.almeto.model.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeto.model.R;
import com.almeto.model.activity.share.PublishShareActivity;
import com.almeto.model.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 预览图片
 */
public class SeeImageActivity extends BaseActivity{
	int imageSource;
	String image_url="";
	ImageView backIV;
	TextView nextStepTV;
	ImageView image;
	DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_image);
		initOption();
		initView();
		bindEvent();
		
		Intent intent=this.getIntent();
		if(intent!=null){
			// Defaults to 0 when the extra is missing, and is forwarded unchanged.
			this.imageSource=intent.getIntExtra("image_source", 0);
			image_url=intent.getStringExtra("image_url");
			ImageLoader.getInstance().displayImage(image_url, image, options);
			if(imageSource!=13){
				
			}
		}
	}
	
	/**
	 * 图片加载选项
	 */
	private void initOption() {
		// A null or empty url shows ic_empty, and a failed load shows user_icon. The view is
		// cleared before each load, and results are cached on disk and scaled to fit exactly.
		// Images are decoded as RGB_565 at two bytes per pixel, turned by their EXIF orientation
		// and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.user_icon).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
	
	private void initView() {
		backIV=(ImageView)findViewById(R.id.backIV);
		nextStepTV=(TextView)findViewById(R.id.nextStepTV);
		image=(ImageView)findViewById(R.id.image);
	}
	
	private void bindEvent() {
		backIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nextStepTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SeeImageActivity.this, PublishShareActivity.class);
				intent.putExtra("image_source", imageSource);
				intent.putExtra("image_url", image_url);
				startActivity(intent);
			}
		});
	}
	
	
}
