/*
 * Shows a message's HTML content with clickable links and, at the same time, posts its id and the
 * token to mark it read. The reply is only checked for result "-1", which goes to the base
 * handler. Any other result is ignored, and a reply that cannot be parsed is only logged.
 */
package com.example.mystore;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.utils.AUtils;
import com.example.utils.GzwConstant;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情：显示消息内容并标为已读
 */
public class MessageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		setTitleBar(100);
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(Html.fromHtml(getIntent().getStringExtra("content")));
		content.setMovementMethod(LinkMovementMethod.getInstance());
		changeMessage(getIntent().getStringExtra("id"));
	}

	/**
	 * 标为已读
	 */
	private void changeMessage(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("id", id);
		AUtils.post(GzwConstant.CHANGEMESSAGE, params, new AUtils.Callback() {

			@Override
			public void response(String arg0, byte[] arg1) {
				try {
					JSONObject obj = new JSONObject(new String(arg1, "utf-8"));
					// optString gives an empty string when result is missing, so a reply without
					// that key is treated like success.
					if (obj.optString("result").equals("-1")) {
						mBaseHandler.sendEmptyMessage(0x111178);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean isCanncel(String arg0) {
				return false;
			}
		});
	}
}
