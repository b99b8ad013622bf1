/*
 * Sets the withdrawal password for the shop's income account. The click handler checks that both
 * fields are filled, that the first has at least 8 characters and passes Util.isLetterDigit, and
 * that the two match. It then posts the token and password to setBankPasswd on a worker thread. A
 * JSON reply with result 1 shows the server message and moves on to MyIncomeActivity, -1 goes to
 * mBaseHandler, and anything else is shown as a toast.
 */
package com.example.mystore;

import android.content.Intent;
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
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GzwPasswordActivity extends BaseActivity {

	private Button password_but;

	private EditText password_et1, password_et2;

	private String tixian_password, c_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_password);
		setTitleBar(100);

		password_et1 = (EditText) findViewById(R.id.password_et1);
		password_et2 = (EditText) findViewById(R.id.password_et2);
		password_but = (Button) findViewById(R.id.password_but);

		password_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tixian_password = password_et1.getText().toString();
				c_password = password_et2.getText().toString();
				if (c_password != null && tixian_password != null && !c_password.equals("")
						&& !tixian_password.equals("")) {
					// Length is checked first: "abc1234" has 7 characters and gets the long toast
					// asking for 8 or more with letters and digits, without isLetterDigit being
					// called.
					if ((tixian_password.length() >= 8) && Util.isLetterDigit(tixian_password)) {
						if (c_password.equals(tixian_password)) {

							Map<String, String> params = new HashMap<String, String>();
							params.put("submit", "1");
							params.put("token", GzwUtils.getToken(mContext));
							params.put("bank_pass", tixian_password);

							final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(
									GzwPasswordActivity.this);
							dialog.setMessage("正在保存中···");
							dialog.show();
							// The post runs off the main thread; the dialog shown above stays up
							// until the reply is checked below.
							new Thread() {
								@Override
								public void run() {
									String tixian_data = GzwHttpUtils.submitPostData(
											"https://shop.example/weshop/index.php?g=AppInterface&m=Income&a=setBankPasswd",
											params, "utf-8");
									Log.i("tixian_data", tixian_data);
									// Looper.prepare lets this worker thread call Toast.makeText;
									// quitSafely before loop makes the loop stop instead of
									// waiting forever, so the thread can end.
									Looper.prepare();
									// A reply not starting with "{" is treated as a network
									// failure and reported with the connection toast.
									if (tixian_data.startsWith("{")) {
										dialog.dismiss();
										List<Map<String, Object>> data = GzwParse.parse(tixian_data);
										int result = (Integer) data.get(0).get("result");
										String msg = (String) data.get(0).get("msg");
										if (result == 1) {

											// 密码保存正确后
											Toast.makeText(GzwPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();

											Intent intent = new Intent(GzwPasswordActivity.this, MyIncomeActivity.class);
											intent.putExtra("title", "我的收入");
											startActivity(intent);

											finish();

										} else if (result == -1) {
											// Result -1 is not handled here but passed to
											// mBaseHandler as message 0x111178.
											mBaseHandler.sendEmptyMessage(0x111178);
										} else {
											Toast.makeText(GzwPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
										}
									} else {
										dialog.dismiss();
										Toast.makeText(GzwPasswordActivity.this, "请检查网络连接···", Toast.LENGTH_SHORT)
												.show();
									}
									Looper.myLooper().quitSafely();
									Looper.loop();
								}
							}.start();

						} else {
							Toast.makeText(GzwPasswordActivity.this, "两次输入不一样", Toast.LENGTH_SHORT).show();
						}
					} else {
						ToastSet.showText(GzwPasswordActivity.this, "密码大于8位(包括8位)\n" + "必须包含数字和字母", Toast.LENGTH_LONG);
					}
				} else {
					Toast.makeText(GzwPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
}
