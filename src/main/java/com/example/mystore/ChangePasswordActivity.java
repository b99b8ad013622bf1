/*
 * Lets the user change a withdrawal password or a shop password, or walk through the
 * verification-code screen for a forgotten withdrawal password, chosen by the integer "tag" extra.
 * onCreate reads the tag once, shows either the code layout (tag 3) or the password layout, and
 * wires two buttons. One button sends the typed phone to GzwUtils.getCode. The other reads every
 * field again on each click and builds a parameter map for the tag's branch with the token from
 * the "shared" preferences. For tags 1 and 2 it hands that map and the endpoint URL to
 * GzwUtils.xiuGai.
 */
package com.example.mystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.utils.GzwUtils;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity {

    private EditText xg_password_et1;
    private EditText xg_password_et2;
    private EditText xg_password_et3;
    private EditText xg_password_et4;
    private EditText xg_password_et5;
    private Button xg_but;
    private LinearLayout xg_code_layout;
    private LinearLayout xg_phone_layout; //获取验证码界面
    private LinearLayout xg_password_layout;//修改界面
    private String phone; //手机号码
    private String auth;//验证码
    private String password; //原密码
    private String r_password; //新密码
    private String rr_password;//确认密码

    /**
     * Set once in onCreate; both click handlers branch on it.
     */
    private int tag = 0;
    private Button xg_password_but;
    private Map<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzw_xiugai_password);
        setTitleBar(100);
        // The extra is cast from Serializable to Integer and unboxed into the int field.
        tag = (Integer) getIntent().getSerializableExtra("tag");
        /*1修改提现密码，2修改店铺密码，其他值为忘记提现密码*/

        xg_password_et1 = (EditText) findViewById(R.id.xg_password_et1);
        xg_password_et2 = (EditText) findViewById(R.id.xg_password_et2);
        xg_password_et3 = (EditText) findViewById(R.id.xg_password_et3);
        xg_password_et4 = (EditText) findViewById(R.id.xg_password_et4);
        xg_password_et5 = (EditText) findViewById(R.id.xg_password_et5);
        xg_phone_layout = (LinearLayout) findViewById(R.id.xg_phone_layout);
        xg_password_layout = (LinearLayout) findViewById(R.id.xg_password_layout);
        xg_code_layout = (LinearLayout) findViewById(R.id.xg_code_layout);
        // With tag 3 only the code layout is made visible and the other layouts keep their
        // layout-file visibility; any other tag shows the password form and hides the phone
        // layout.
        if (tag == 3) {
            xg_code_layout.setVisibility(View.VISIBLE);
        } else {
            xg_password_layout.setVisibility(View.VISIBLE);
            xg_phone_layout.setVisibility(View.GONE);
        }
        //等于3代表忘记提现密码。第一步加载验证码
        xg_but = (Button) findViewById(R.id.xg_but);
        xg_password_but = (Button) findViewById(R.id.xg_password_but);
        //获取验证码
        xg_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clickable is turned off before the request, so further taps are ignored until
                // something makes it clickable again; the button itself is handed to getCode along
                // with the phone.
                xg_but.setClickable(false);
                phone = xg_password_et1.getText().toString();
                GzwUtils.getCode(phone, ChangePasswordActivity.this, xg_but);
            }
        });

        xg_password_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All inputs are read afresh on each click, so the String fields always hold the
                // values of the latest tap.
                phone = xg_password_et1.getText().toString();
                auth = xg_password_et2.getText().toString();
                r_password = xg_password_et3.getText().toString();
                rr_password = xg_password_et4.getText().toString();
                params = new HashMap<String, String>();
                // Missing "token" or "username" entries come back as empty strings, not null.
                SharedPreferences sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
                String token = sharedPreferences.getString("token", "");// 用户标识码
                String username = sharedPreferences.getString("username", "");
                if (tag == 1) {
                    Log.i("GzwXiugaiTixianActivity 修改提现密码", "访问到了");
                    // Only the new password is checked: "abc12345" (8 characters) passes the
                    // length test and still has to satisfy Util.isLetterDigit, while "abc123" (6)
                    // falls through to the toast without any request.
                    if (r_password.length() >= 8 && Util.isLetterDigit(r_password)) {
                        password = xg_password_et5.getText().toString();
                        params.put("token", token);
                        params.put("submit", "1");
                        // Server keys 1, 2 and 3 carry old, new and confirmation passwords in that
                        // order.
                        params.put("bank_pass1", password);
                        params.put("bank_pass2", r_password);
                        params.put("bank_pass3", rr_password);
                        GzwUtils.xiuGai(password, r_password, rr_password, params,
                                ChangePasswordActivity.this,
                                "https://shop.example/weshop/index.php?g=AppInterface&m=Income&a=updateBankPasswd");
                    } else {
                        ToastSet.showText(
                                ChangePasswordActivity.this,
                                "密码大于8位(包括8位)\n必须包含数字和字母", Toast.LENGTH_LONG);
                    }

                } else if (tag == 2) {
                    // The shop-password branch runs no length or character check before sending
                    // the same three values under data[shop_pass*] keys.
                    password = xg_password_et5.getText().toString();
                    params.put("token", token);
                    params.put("submit", "1");
                    params.put("data[shop_pass1]", password);
                    params.put("data[shop_pass2]", r_password);
                    params.put("data[shop_pass3]", rr_password);
                    GzwUtils.xiuGai(password, r_password, rr_password, params,
                            ChangePasswordActivity.this,
                            "https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=changePasswd");
                } else {
                    Log.i("GzwXiugaiTixianActivity 忘记提现密码", "访问到了");
                    params.put("phone", phone);
                    params.put("bank_pass", r_password);
                    params.put("code", auth);
                    params.put("submit", "1");
                    // This branch compares the typed phone with the saved username and shows a
                    // short toast when they differ.
                    if (!phone.equals(username)) {
                        Toast.makeText(ChangePasswordActivity.this,
                                "只限修改当前账号的密码", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
