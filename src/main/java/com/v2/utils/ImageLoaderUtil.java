/*
 * Loads images into ImageViews with Picasso. The overloads differ in how they treat an empty
 * source: the first leaves the view untouched and uses the caller's placeholder. The other two
 * fall back to the xiangce drawable, read URLs starting with "http" from the network and anything
 * else as a local file path, and the last also resizes.
 */
package com.v2.utils;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.valteren.mystore.R;

import java.io.File;

public class ImageLoaderUtil {
    public static void loadBitmap(String url, ImageView imageview, int defaultImage) {
        // Null or empty URLs return early, so the view keeps whatever image it already showed.
        if (url == null || url.isEmpty()) return;
        Picasso
                .with(imageview.getContext())
                .load(url)
                .placeholder(defaultImage)
                .into(imageview);
    }

    public static void loadBitmap(String url, ImageView imageview) {
        if (url != null && !url.isEmpty()) {
            RequestCreator requestCreator;
            // The "http" prefix also matches "https"; paths without it, such as "/sdcard/a.jpg",
            // are loaded from a File.
            if (url.startsWith("http"))
                requestCreator = Picasso
                        .with(imageview.getContext())
                        .load(url);
            else
                requestCreator = Picasso
                        .with(imageview.getContext())
                        .load(new File(url));
            requestCreator
                    .placeholder(R.drawable.xiangce)
                    .error(R.drawable.xiangce)
                    .into(imageview);
        } else {
            // With no URL the default drawable is set directly, replacing any earlier image in a
            // reused view.
            imageview.setImageResource(R.drawable.xiangce);
        }

    }

    public static void loadBitmap(String url, ImageView imageView, int w, int h) {
        if (url != null && !url.isEmpty()) {
            RequestCreator requestCreator;
            if (url.startsWith("http"))
                requestCreator = Picasso
                        .with(imageView.getContext())
                        .load(url);
            else
                requestCreator = Picasso
                        .with(imageView.getContext())
                        .load(new File(url));
            requestCreator
                    .placeholder(R.drawable.xiangce)
                    .resize(w, h)
                    .error(R.drawable.xiangce)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.xiangce);
        }
    }
}
