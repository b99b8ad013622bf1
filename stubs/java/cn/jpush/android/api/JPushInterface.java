// Stand-in for the JPush SDK (cn.jpush.android.api): no push service here, so there is nothing to tell.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
