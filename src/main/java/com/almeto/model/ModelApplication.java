/*
 * Sets up process-wide services once at startup, before any screen opens: the network manager, the
 * global image loader with a default configuration, and the shared preferences store.
 */
package com.almeto.model;

import android.app.Application;

import com.almeto.model.base.BaseSharedPreUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化网络客户端、图片加载器和本地存储
 */
public class ModelApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ModelManager.getInstance().initialize();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		// BaseActivity.onCreate calls init again later, but that call does nothing because the
		// application is the same.
		BaseSharedPreUtils.init(this);
	}
}
