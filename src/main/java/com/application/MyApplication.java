/*
 * Initialises the shared Universal Image Loader with its default configuration when the process
 * starts, before any screen runs, and keeps a download flag that callers set.
 */
package com.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	private boolean download;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
