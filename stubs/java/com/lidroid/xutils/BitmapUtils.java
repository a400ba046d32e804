/*
 * Stand-in for xUtils' com.lidroid.xutils.BitmapUtils: display hands on to Universal Image
 * Loader. It takes an http URL or a local absolute path (shown as file://...).
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private DisplayImageOptions options;

	public BitmapUtils(Context context) {
		// xUtils needs no set-up; UIL does, so set it up here if the application has not.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		options = null;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		options = null;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		options = null;
		return this;
	}

	public void display(ImageView container, String uri) {
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		ImageLoader.getInstance().displayImage(uri, container, getOptions());
	}

	private DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(loadingImage)
					.showImageForEmptyUri(loadFailedImage)
					.showImageOnFail(loadFailedImage)
					.bitmapConfig(bitmapConfig)
					.considerExifParams(true)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return options;
	}
}
