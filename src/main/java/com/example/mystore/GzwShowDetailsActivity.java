/*
 * On opening, loads the stored service phone and QQ number for the current token and shows them in
 * two text views. A worker thread does the HTTP post and parsing and sends results back through a
 * Handler. A progress dialog stays up until a reply arrives.
 */
package com.example.mystore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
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

public class GzwShowDetailsActivity extends BaseActivity {

    private TextView show_phone;
    private TextView show_qq;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * where the TextViews may be touched.
     */
    private Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzw_show_msg);
        setTitleBar(100);

        show_phone = (TextView) findViewById(R.id.show_phone);
        show_qq = (TextView) findViewById(R.id.show_qq);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", GzwUtils.getToken(mContext));
		    /*
		     * 初始化数据并更新
			 */
        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(mContext);
        dialog.setMessage("正在加载中···");
        dialog.show();
        new Thread() {

            @Override
            public void run() {

                String msg_data = GzwHttpUtils.submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=retail&a=getRetailInfo", params, "utf-8");
                Log.i("客服联系方式msg_data", msg_data);
                Looper.prepare();
                // A reply not starting with "{" is treated as a network failure and only shows a
                // toast.
                if (msg_data.startsWith("{")) {
                    dialog.dismiss();
                    // Reads "result" and "msg" from the first map this parser returns, plus
                    // "phone" and "qq" when result is 1.
                    List<Map<String, Object>> data = GzwParse.showDisContectParse(msg_data);
                    int result = (Integer) data.get(0).get("result");
                    final String msg = (String) data.get(0).get("msg");
                    Log.i("msg", msg);
                    Log.i("result", String.valueOf(result));
                    if (result == 1) {
                        final String phone = (String) data.get(0).get("phone");
                        final String qq = (String) data.get(0).get("qq");
                        // Text updates go through the main thread, while the failure toast below
                        // is shown directly on this worker using its prepared Looper.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                show_phone.setText(phone);
                                show_qq.setText(qq);

                            }
                        });
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    dialog.dismiss();
                    Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                }

                // Quit then loop lets pending messages, such as the toast, be handled before the
                // thread exits.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();


    }
}
