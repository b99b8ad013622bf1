/*
 * Sends the user's feedback text to the server. The button handler trims the input and requires at
 * least 10 characters. It then posts the token, a submit flag of "1" and the content on a worker
 * thread behind a progress dialog. On result 1 it shows a toast and closes the screen.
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

public class GzwFeedbackActivity extends BaseActivity {
	private Button feedback_but;
	private EditText feedback_text;
	/**
	 * Holds the last trimmed text read by the click handler.
	 */
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_user_feedback);
		setTitleBar(100);
		feedback_text = (EditText) findViewById(R.id.feedback_text);
		feedback_but = (Button) findViewById(R.id.feedback_but);
		feedback_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = feedback_text.getText().toString().trim();
				
				// The length is checked after trimming. For example, "  hi there  " becomes "hi
				// there", which has 8 characters and is refused. Input made only of spaces becomes
				// empty and is refused too.
				if(!content.equals("") && content != null && content.length() >= 10){
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", GzwUtils.getToken(mContext));
					params.put("submit", "1");
					params.put("content", content);
					
					final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(
							GzwFeedbackActivity.this);
					dialog.setMessage("正在提交中···");
					dialog.show();
					
					new Thread() {
						@Override
						public void run() {
							String feedback_data = GzwHttpUtils.submitPostData(
									"https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=feedBack",
									params, "utf-8");
							Log.i("data", feedback_data);

							// Prepares a Looper on this worker thread so the Toast calls below can
							// run here.
							Looper.prepare();
							if (feedback_data.startsWith("{")) {
								dialog.dismiss();
								List<Map<String, Object>> data = GzwParse
										.parse(feedback_data);
								int result = (Integer) data.get(0).get("result");
								String msg = (String) data.get(0).get("msg");
								// A result of 1 closes the screen, and -1 hands off to the base
								// handler and returns at once. Any other result shows msg and
								// keeps the screen open for another try.
								if (result == 1) {
									Toast.makeText(GzwFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									finish();
								} else if (result == -1) {
									mBaseHandler.sendEmptyMessage(0x111178);
									return;
								} else {
									Toast.makeText(GzwFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							} else {
								dialog.dismiss();
								Toast.makeText(GzwFeedbackActivity.this, "请检查网络连接···", Toast.LENGTH_SHORT)
										.show();
							}
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					}.start();
				}else{
					Toast.makeText(GzwFeedbackActivity.this, "反馈字数不符合要求", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
