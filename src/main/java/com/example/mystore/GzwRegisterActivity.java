/*
 * Runs a two-step phone check shared by registration and password recovery, with the flow picked
 * by the "tag" Intent extra. The code button validates the number, then checkUser asks the server
 * about it and, depending on tag, requests an SMS code through GzwUtils.getCode. The next button
 * sends the number and typed code to checkCode, which picks its endpoint from tag. On a "1" result
 * checkCode passes phone and tag on to SetLoginPwdActivity and closes this screen. Each click
 * replaces the shared params map before its request.
 */
package com.example.mystore;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.utils.GzwUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GzwRegisterActivity extends BaseActivity {
    @ViewInject(R.id.title_name)
    private TextView tn;
    @ViewInject(R.id.back)
    private TextView back;

    private EditText tel;
    private EditText code;
    private Button getcode, next;
    private Typeface iconfont;
    /**
     * tag is read once in onCreate and compared again in both callbacks; url is overwritten on
     * each checkCode call.
     */
    private String tag, url;
    /**
     * Rebuilt by each button click, so a request always carries the values from the latest click.
     */
    private Map<String, String> params;

    /**
     * Holds whether the latest checkUser reply had result "1"; it is read only inside that same
     * callback.
     */
    private boolean flag = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Must run before back and tn are used below, since those two fields are filled by
        // annotation injection, not findViewById.
        ViewUtils.inject(this);

        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        back.setTypeface(iconfont);
        // Only used by the "income" case, where the number comes from stored preferences.
        String phone = SharedPreferencesUtil.readPhone(this);

        // equals is called on this value below with no null check, so every caller must supply a
        // "tag" extra.
        tag = getIntent().getStringExtra("tag");

        tel = (EditText) findViewById(R.id.tel);
        code = (EditText) findViewById(R.id.code);

        getcode = (Button) findViewById(R.id.getcode);
        next = (Button) findViewById(R.id.next);

        // "register" leaves the number editable, "income" fills in the stored phone and locks the
        // field, and any other tag, such as "forget", shows the recovery title with an editable
        // field.
        if (tag.equals("register")) {
            tn.setText("注册");
            tel.setEnabled(true);
        } else if (tag.equals("income")) {
            tn.setText("找回密码");
            tel.setText(phone);
            tel.setEnabled(false);
        } else {
            tn.setText("找回密码");
            tel.setEnabled(true);
        }

        getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.isNetworkConnect(GzwRegisterActivity.this)) {
                    if (GzwUtils.isMobileNum(tel.getText().toString())) {
                        // Stays unclickable until checkUser's callback reaches an outcome, so taps
                        // made during the request are ignored.
                        getcode.setClickable(false);
                        params = new HashMap<String, String>();
                        params.put("submit", "1");
                        params.put("shop_phone", tel.getText().toString());
                        checkUser(params);

                    } else {
                        Toast.makeText(mContext, "请输入正确的手机号码!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToastSet.showText(GzwRegisterActivity.this, "当前网络不可用!");
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number must pass GzwUtils.isMobileNum and the code must be non-empty; either
                // failure shows the same generic toast.
                if (GzwUtils.isMobileNum(tel.getText().toString()) && !code.getText().toString().equals("") && code.getText().toString() != null) {
                    params = new HashMap<String, String>();
                    params.put("shop_phone", tel.getText().toString());
                    params.put("code", code.getText().toString());
                    params.put("submit", "1");
                    checkCode(params);
                } else {
                    Toast.makeText(getApplicationContext(), "请检查您的输入是否有误!", Toast.LENGTH_LONG).show();
                }
            }

        });


    }

    @OnClick(R.id.back_layout)
    public void back_layout(View view) {
        finish();
    }

    /**
     * "forget" selects the password-recovery endpoint, "register" the registration endpoint, and
     * any other tag, such as "income", the bank-password endpoint.
     */
    public void checkCode(Map<String, String> params) {
        String reg = "https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=register";
        String findPwd = "https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=findPasswd";

        if (tag.equals("forget")) {
            url = findPwd;
        } else if (tag.equals("register")) {
            url = reg;
        } else {
            url = "https://shop.example/weshop/index.php?g=AppInterface&m=Income&a=findBankPasswd";
        }

        AUtils.post(url, params, new AUtils.Callback() {

            @Override
            public void response(String url, byte[] bytes) {
                try {
                    // Encoding or JSON failures are only printed, so the user sees no message in
                    // those cases.
                    String json = new String(bytes, "utf-8");
                    JSONObject obj = new JSONObject(json);
                    // "result" is compared as the string "1"; any other value counts as rejection
                    // and the server's "msg" is toasted.
                    if (obj.getString("result").equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(GzwRegisterActivity.this, SetLoginPwdActivity.class);
                        intent.putExtra("shop_phone", tel.getText().toString());
                        intent.putExtra("tag", tag);
                        startActivity(intent);
                        // Finishing here drops this screen from the back stack, so going back from
                        // SetLoginPwdActivity skips the check.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public boolean isCanncel(String url) {
                return false;
            }


        });
    }

    /**
     * Posts the number and lets the reply, together with tag, decide between requesting a code and
     * showing an error.
     */
    private void checkUser(Map<String, String> params) {
        String url = "https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=login_first";

        AUtils.post(url, params, new AUtils.Callback() {

            @Override
            public void response(String url, byte[] bytes) {
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject obj = new JSONObject(json);
                    if (obj.getString("result").equals("1")) {
                        flag = true;
                    } else {
                        flag = false;
                    }

                    // Example: with "forget", a result of "1" requests a code and anything else
                    // reports a missing account. "income" always requests one. "register" and
                    // other tags request one only when the result is not "1", and otherwise report
                    // that the account exists.
                    if (tag.equals("forget")) {

                        if (flag) {
                            GzwUtils.getCode(tel.getText().toString(), GzwRegisterActivity.this, getcode);
                            // Branches that call GzwUtils.getCode return here, so the re-enable at
                            // the end is skipped; getcode was handed to that call.
                            return;
                        } else {
                            Toast.makeText(mContext, "该账户不存在!", Toast.LENGTH_LONG).show();
                        }

                    } else if (tag.equals("income")) {
                        GzwUtils.getCode(tel.getText().toString(), GzwRegisterActivity.this, getcode);
                        return;

                    } else {
                        if (!flag) {
                            GzwUtils.getCode(tel.getText().toString(), GzwRegisterActivity.this, getcode);
                            return;
                        } else {
                            Toast.makeText(getApplicationContext(), "账户已存在!", Toast.LENGTH_LONG).show();

                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the error toasts and after exceptions, making the button clickable
                // again.
                getcode.setClickable(true);

            }

            @Override
            public boolean isCanncel(String url) {
                // Makes the code button clickable again each time AUtils calls this check, and
                // always answers false.
                getcode.setClickable(true);
                return false;

            }

        });


    }

}
