// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils): display hands the image on to Picasso.
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {

    private final Context mContext;

    public BitmapUtils(Context context) {
        mContext = context;
    }

    /** A null or empty uri clears the view instead of loading. */
    public void display(ImageView container, String uri) {
        Picasso.with(mContext).load(TextUtils.isEmpty(uri) ? null : uri).into(container);
    }
}
