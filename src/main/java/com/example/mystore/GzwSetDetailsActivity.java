/*
 * Collects a service phone number and a QQ number, checks them, and submits them with the user
 * token on a worker thread. While a progress dialog shows, the thread posts the form through
 * GzwHttpUtils. It then toasts the server's msg, closing the screen when the result is 1.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzwSetDetailsActivity extends BaseActivity {

    private EditText set_phone;
    private EditText set_qq;
    private Button set_tijiao;
    /**
     * Reassigned from the input fields on each click, before any check.
     */
    private String phone;
    private String qq;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzw_set_msg);
        setTitleBar(100);

        set_phone = (EditText) findViewById(R.id.set_phone);
        set_qq = (EditText) findViewById(R.id.set_qq);
        set_tijiao = (Button) findViewById(R.id.set_tijiao);


        set_tijiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phone = set_phone.getText().toString();
                qq = set_qq.getText().toString();
                // Built before validation, so it is filled even when the input is then rejected;
                // it is final so the worker thread can read it.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("token", GzwUtils.getToken(mContext));
                params.put("shopServicePhone", phone);
                params.put("shopQQ", qq);
                // Both fields must be non-empty and the phone must pass GzwUtils.isMobileNum; the
                // QQ value gets no format check.
                if (!phone.equals("") && !qq.equals("")) {
                    if (phone != null && qq != null) {
                        if (GzwUtils.isMobileNum(phone)) {
                            final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(mContext);
                            dialog.setMessage("正在提交中···");
                            dialog.show();
                            // The network call runs off the main thread, and the captured dialog
                            // is dismissed from this worker.
                            new Thread() {

                                @Override
                                public void run() {

                                    String msg_data = GzwHttpUtils.submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=retail&a=submitRetailInfo", params, "utf-8");
                                    Log.i("msg_data", msg_data);
                                    // Gives this worker thread a Looper, which Toast.makeText
                                    // needs when called off the main thread.
                                    Looper.prepare();
                                    // Any reply not starting with "{", an empty string for
                                    // example, is reported as a connection problem.
                                    if (msg_data.startsWith("{")) {
                                        dialog.dismiss();
                                        List<Map<String, Object>> data = GzwParse.parse(msg_data);
                                        // Only the first parsed map is read, and its "result" is
                                        // cast to Integer, so the parser must store it as one.
                                        int result = (Integer) data.get(0).get("result");
                                        String msg = (String) data.get(0).get("msg");
                                        Log.i("msg", msg);
                                        Log.i("result", String.valueOf(result));
                                        if (result == 1) {
                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                            // The screen closes only on success; on failure the
                                            // user stays to correct the input and resubmit.
                                            finish();
                                        } else {
                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        dialog.dismiss();
                                        Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                                    }

                                    // Quitting before loop makes loop handle the messages already
                                    // queued, such as the toast, and then return so the thread can
                                    // end.
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                }
                            }.start();

                        } else {
                            Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        Toast.makeText(mContext, "您可能忘记输入某一项", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(mContext, "您可能忘记输入某一项", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
