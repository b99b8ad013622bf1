/*
 * Shows and toggles the supplier's automatic-verification setting. getPort fetches the current
 * supplyAuto value on a worker thread, stores it in status_code through the Handler, and picks the
 * button's on or off image. A click sends the opposite value through setAuditPort, which on
 * success calls getPort again so the button matches the server. status_code is the state shared by
 * these paths.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzwSupplierSetActivity extends BaseActivity {

    private Button sup_set_but;
    /**
     * Holds the value sent by the next setAuditPort call; the click sets it just before that call.
     */
    private String supplyAuto = "";
    /**
     * Last status read by getPort, written on the UI thread; it stays empty until the first fetch
     * succeeds.
     */
    private String status_code = "";
    private Handler handler = new Handler();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzw_sup_set);
        setTitleBar(100);

        sup_set_but = (Button) findViewById(R.id.sup_set_but);

        // Fetched at start so the first click knows which way to toggle.
        getPort();

        sup_set_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example: a status of "1" sends "0", while "0" or a still-empty status sends "1",
                // so a click made before the first fetch finishes asks to turn the setting on.
                if (status_code.equals("1")) {
                    supplyAuto = "0";
                    Log.i("设置不自动", "访问到了");
                    setAuditPort();
                } else {
                    supplyAuto = "1";
                    Log.i("设置自动", "访问到了");
                    setAuditPort();
                }

            }
        });

    }


    private void setAuditPort() {
        final Map<String, String> params = new HashMap<String, String>();
        // Values are copied into the map on the UI thread before the worker starts, so later
        // clicks don't change this request.
        params.put("token", GzwUtils.getToken(mContext));
        params.put("supplyAuto", supplyAuto);
        Log.i("传入参数的设置码", supplyAuto);
        new Thread() {

            @Override
            public void run() {

                String dis_data = GzwHttpUtils.submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=supply&a=setAutoVerify", params, "utf-8");
                // Lets this worker thread show toasts.
                Looper.prepare();
                if (dis_data.startsWith("{")) {
                    List<Map<String, Object>> data = GzwParse.parse(dis_data);
                    int result = (Integer) data.get(0).get("result");
                    String msg = (String) data.get(0).get("msg");
                    Log.i("msg", msg);
                    if (result == 1) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        // The refresh starts from the main thread through the Handler, and getPort
                        // then starts its own worker.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                getPort();
                            }
                        });
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                }

                // Quitting first lets loop handle the queued toast and then return.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * 获取审核状态的方法
     */
    private void getPort() {

        // Sends only the token; the reply decides both status_code and the button image.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", GzwUtils.getToken(mContext));

        new Thread() {

            @Override
            public void run() {

                String get_examine_data = GzwHttpUtils.submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=Supply&a=getAutoVerify", params, "utf-8");
                Log.i("get_examine_data", get_examine_data);
                Looper.prepare();
                if (get_examine_data.startsWith("{")) {
                    // Declared final so the Runnable posted below can read its "supplyAuto" entry.
                    final List<Map<String, Object>> data = GzwParse.getExamineParse(get_examine_data);
                    int result = (Integer) data.get(0).get("result");
                    String msg = (String) data.get(0).get("msg");
                    Log.i("msg", msg);
                    if (result == 1) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Assigned inside the posted Runnable, so it is written on the UI
                                // thread, the same thread where the click listener reads it.
                                status_code = (String) data.get(0).get("supplyAuto");
                                Log.i("返回审核状态码", status_code);
                                if (status_code.equals("1")) {
                                    sup_set_but.setBackgroundResource(R.drawable.sup_set_kaiqi);
                                } else {
                                    sup_set_but.setBackgroundResource(R.drawable.sup_set_guanbi);
                                }
                            }
                        });
                    } else if (result == -1) {
                        // A result of -1 goes to the inherited mBaseHandler as an empty message
                        // instead of a toast; any other result besides 1 shows msg.
                        mBaseHandler.sendEmptyMessage(0x111178);
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-JSON reply leaves status_code and the button image unchanged.
                    Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                }

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

}
