/*
 * Hands GalleryFinal's image display to Picasso, tagging each load with its activity so that all
 * of that activity's loads can be paused and resumed together.
 */
package com.v2.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * GalleryFinal 的图片加载，交给 Picasso
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        // The same drawable shows while loading and on failure, and centerInside fits the whole
        // picture within width by height.
        Picasso.with(activity).load(new File(path)).placeholder(defaultDrawable).error(defaultDrawable)
                .resize(width, height).centerInside().tag(activity).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
