// Stand-in for UMeng share's Log (com.umeng.socialize): writes to Android's log.
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
