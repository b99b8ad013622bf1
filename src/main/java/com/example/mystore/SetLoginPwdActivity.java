/*
 * Collects a new password twice, checks it, and posts it with the shop phone number to one of
 * three server endpoints chosen in onCreate from the "tag" intent extra. ok validates the input,
 * builds the parameter map and hands it to register, which posts it through AUtils and reacts to
 * the JSON reply. On a "result" of "1", a "forget" tag opens the login screen, "income" just
 * finishes, and any other tag opens the login screen with the new phone and password. The ok
 * button is disabled while a check or request is in progress and re-enabled on each path that ends
 * one.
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
import com.example.utils.AUtils;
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

public class SetLoginPwdActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private TextView back;
    private Typeface iconfont;
    @ViewInject(R.id.tel)
    private EditText tel;
    @ViewInject(R.id.tel_again)
    private EditText tel_again;
    @ViewInject(R.id.ok)
    private Button mOk;
    private String shop_phone;
    private String pwd;
    private Map<String, String> params;
    private String pwd2;
    private String url;
    /**
     * Read once in onCreate, this picks both the endpoint below and which success branch register
     * takes.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login_pwd);
        ViewUtils.inject(this);
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        back.setTypeface(iconfont);
        shop_phone = getIntent().getStringExtra("shop_phone");
        tag = getIntent().getStringExtra("tag");
        // Any tag other than the two named values selects the registration endpoint.
        if (tag.equals("income")) {
            url = "https://shop.example/weshop/index.php?g=AppInterface&m=Income&a=findBankPasswd";
        } else if (tag.equals("forget")) {
            url = "https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=findPasswd";
        } else {
            url = "https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=register";
        }
    }

    @OnClick(R.id.ok)
    public void ok(View view) {
        // Disabling first blocks repeated taps; each branch below re-enables the button, except a
        // valid matching pair, where register's callbacks do it.
        mOk.setClickable(false);
        pwd = tel.getText().toString();
        pwd2 = tel_again.getText().toString();
        // Both fields need at least six characters, so "abc12" (5) fails; this branch re-enables
        // the button without any message.
        if (pwd.length() >= 6 && pwd2.length() >= 6) {
            // The income password has a stricter rule: eight or more characters and passing
            // Util.isLetterDigit, which the message describes as needing digits and letters. For
            // example, "abc123" is rejected here at length 6.
            if (tag.equals("income") && (pwd.length() < 8 || !Util.isLetterDigit(pwd))) {
                ToastSet.showText(this, "密码大于8位(包括8位)\n必须包含数字和字母", Toast.LENGTH_LONG);
                mOk.setClickable(true);
            } else if (pwd.equals(pwd2)) {
                params = new HashMap<String, String>();
                params.put("shop_phone", shop_phone);
                params.put("shop_pass", pwd);
                // These two fixed values are sent the same way to all three endpoints.
                params.put("shop_mark", "0");
                params.put("submit2", "1");
                register(params);
            } else {
                mOk.setClickable(true);
                Toast.makeText(getApplicationContext(), "您两次输入的密码不一致!",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            mOk.setClickable(true);
        }
    }

    @OnClick(R.id.back_layout)
    public void back_layout(View v) {
        finish();
    }


    /**
     * Posts to the url chosen in onCreate; the progress dialog stays up until one of the callbacks
     * below hides it.
     */
    public void register(final Map<String, String> params) {
        showProgressDialog("提交中...");
        AUtils.post(url, params, new AUtils.Callback() {
            @Override
            public boolean isCanncel(String url) {
                hideProgressDialog();
                mOk.setClickable(true);
                return false;
            }

            @Override
            public void response(String url, byte[] bytes) {
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject obj = new JSONObject(json);
                    // A missing "result" or "msg" key throws JSONException, which is caught below
                    // so the cleanup still runs.
                    if(obj.getString("result").equals("1")){
                        if(tag.equals("forget")){
                            Toast.makeText(getApplicationContext(), "设置成功",
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setClass(SetLoginPwdActivity.this,
                                    GzwLoginActivity.class);
                            startActivity(intent);
                        }else if(tag.equals("income")){
                            Toast.makeText(getApplicationContext(), "设置成功",
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), "设置成功",
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            // Only the registration path passes the phone and plain password on to
                            // GzwLoginActivity.
                            intent.putExtra("login"   , "login");
                            intent.putExtra("phone",shop_phone);
                            intent.putExtra("password",pwd);
                            intent.setClass(SetLoginPwdActivity.this,
                                    GzwLoginActivity.class);
                            startActivity(intent);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a server error message or a caught parse failure alike, so
                // the dialog is hidden and the button re-enabled after every response.
                hideProgressDialog();
                mOk.setClickable(true);
            }
        });
    }

}
