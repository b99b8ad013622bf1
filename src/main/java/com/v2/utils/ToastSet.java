package com.v2.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the whole app: a new text replaces the one on screen instead of queueing
 * behind it.
 */
public class ToastSet {
    private static Toast mToast;

    public static void showText(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, int resId) {
        showText(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
