// Stand-in for UMeng share's UMImage (com.umeng.socialize): the image URL of a share, null allowed.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }
}
