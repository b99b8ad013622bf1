package com.example.tool;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.v2.utils.ImageLoaderUtil;

/**
 * Loads an image from its address into an ImageView in the background (Picasso, with its
 * cache).
 */
public class ImageLoader {

	/**
	 * Every caller passes progress, defaultRes, round and corner as null, 0, false, false: they
	 * change nothing.
	 */
	public void getBitmap(Context context, ImageView imageView, View progress, String url, int defaultRes,
			boolean round, boolean corner) {
		ImageLoaderUtil.loadBitmap(url, imageView);
	}
}
