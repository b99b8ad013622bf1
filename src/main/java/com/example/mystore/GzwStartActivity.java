/*
 * Acts as a splash screen that either logs in again with saved details or opens the login screen.
 * It reads username, password and isLogin from the "shared" preferences. When a login is stored, a
 * Timer thread posts them after one second and passes the raw reply to GzwUtils.setLogin.
 * Otherwise GzwLoginActivity opens after two seconds and this screen finishes. JPush is told of
 * each resume and pause.
 */
package com.example.mystore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.tool.SharedPreferencesUtil;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GzwStartActivity extends ExitActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String login_data;
    private String username;
    private String password;
    private String id;
    private String token;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzw_start);

        preferences = getSharedPreferences("shared", MODE_PRIVATE);
        editor = preferences.edit();
        // Resets the update-check state to "0" on every launch.
        SharedPreferencesUtil.writeCheckUpdateState("0", getApplicationContext());

        // Default values of "" make a missing entry fail the login check below, just as an empty
        // one does.
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");
        boolean isLogin = preferences.getBoolean("isLogin", false);
        Log.i("GzwStartActivity", username + " isLogin" + isLogin);

        final Map<String, String> params = new HashMap<String, String>();
        params.put("data[shop_phone]", username);
        params.put("data[shop_pass]", password);
        params.put("submit", "1");
        Timer timer = new Timer();
        if (isLogin && username != null && password != null && !username.equals("") && !password.equals("")) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    login_data = GzwHttpUtils.submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=login", params, "utf-8");
                    Log.i("login_data", login_data);
                    // Prepared before GzwUtils.setLogin runs, so code it calls on this Timer
                    // thread has a Looper available.
                    Looper.prepare();

                    GzwUtils.setLogin(GzwStartActivity.this, login_data, password, 0, null);

                    // The task runs only once, so cancelling the Timer stops its thread
                    // afterwards.
                    timer.cancel();
                    // Quitting before loop lets loop drain the messages already queued and then
                    // return.
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }

            };
            // Waits one second before the silent login; the path below instead waits two seconds
            // before showing the login screen.
            timer.schedule(task, 1000);

        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(GzwStartActivity.this, GzwLoginActivity.class);
                    startActivity(intent);
                    GzwStartActivity.this.finish();
                }

            };
            timer.schedule(task, 2000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
