package com.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.mystore.GzwLoginActivity;
import com.example.utils.DateUtils;
import com.valteren.mystore.R;

import java.io.File;
import java.net.URLDecoder;

public class Util {

    /**
     * The login is no longer valid: says so, then logs out.
     */
    public static void exit(Context context) {
        Toast.makeText(context, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
        logout(context);
    }

    /**
     * Logs out: forgets the login and the saved phone and password (as a password change does), closes the main
     * screen and opens the login screen.
     */
    public static void logout(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        editor.putString("token", "");
        editor.putString("username", "");
        editor.putString("password", "");
        editor.putBoolean("isLogin", false);
        editor.commit();
        context.sendBroadcast(new Intent("closeMainActivity"));
        Intent intent = new Intent(context, GzwLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * For a request that failed: tells the user whether the network is down or the request
     * failed, and returns whether the network is up.
     */
    public static boolean isNetAvailable(Context context) {
        boolean connected = isNetworkConnect(context);
        ToastSet.showText(context, connected ? context.getString(R.string.all_request_fail) : "网络不可用,请连接网络！");
        return connected;
    }

    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when an EditText has the focus and the touch is outside it.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1];
            return event.getX() < left || event.getX() > left + v.getWidth()
                    || event.getY() < top || event.getY() > top + v.getHeight();
        }
        return false;
    }

    /**
     * The app's folder on the external storage, or null when there is none.
     */
    public static String getSDCardPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getPath();
    }

    public static String URLDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // a time in milliseconds, as text, shown as "yyyy-MM-dd HH:mm:ss"
    public static String stringTime(String millis) {
        return DateUtils.formatData("yyyy-MM-dd HH:mm:ss", Long.parseLong(millis) / 1000);
    }

    // holds at least one digit and one letter
    public static boolean isLetterDigit(String s) {
        return s.matches(".*[0-9].*") && s.matches(".*[a-zA-Z].*");
    }

    // a price as the price fields take it: digits with at most one decimal point, such as "12", "12." or "12.5"
    public static boolean isPrice(String s) {
        return s.matches("\\d+\\.?\\d*|\\.\\d+");
    }
}
