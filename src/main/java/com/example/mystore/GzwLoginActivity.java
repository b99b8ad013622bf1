/*
 * Signs a shop owner in by phone number and password, and shows the owner's avatar once a number
 * is recognised. onCreate fills the fields from the "shared" preferences. The prefilled number,
 * and any later edit that passes GzwUtils.isMobileNum, go to the login_first endpoint through
 * checkUser, whose reply swaps the default icon for a downloaded image. The login button, or an
 * incoming intent carrying the LOGIN extra, leads to login, which builds the credential map and
 * hands it, with a progress dialog, to GzwUtils.login. The register, forget and agreement links
 * only start other activities.
 */
package com.example.mystore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dialog.RuntCustomProgressDialog;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.utils.ChangeTitleColor;
import com.example.utils.GzwUtils;
import com.example.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GzwLoginActivity extends ExitActivity {
	@ViewInject(R.id.login)
	private TextView login;
	@ViewInject(R.id.username)
	private TextView uname;
	@ViewInject(R.id.password)
	private TextView pwd;

	@ViewInject(R.id.image_layout)
	private LinearLayout img_layout;
	@ViewInject(R.id.img_head)
	private RoundImageView img_head;

	@ViewInject(R.id.default_img_head)
	private LinearLayout default_img_head;
	@ViewInject(R.id.default_icon)
	private TextView default_icon;

	@ViewInject(R.id.username_icon)
	private TextView username_icon;

	@ViewInject(R.id.lock_icon)
	private TextView lock_icon;

	private BitmapUtils bitmapUtils;

	private Typeface iconfont;

	private SharedPreferences preferences;

	private String username, password, imgUrl;

	/**
	 * Shared by the startup check and the text watcher; each caller puts shop_phone into this same
	 * map just before checkUser, so the request carries the number just put.
	 */
	Map<String, String> params = new HashMap<>();

	/**
	 * Intent extra keys read in onNewIntent: any non-null LOGIN value starts an automatic login
	 * with the PHONE and PASSWORD values.
	 */
	public static final String LOGIN = "login";
	public static final String PHONE = "phone";
	public static final String PASSWORD = "password";

	private String mPhone;
	private String mPassword;
	/**
	 * Set by onNewIntent and used once in onResume, which clears it before logging in so that a
	 * later resume does not repeat the login.
	 */
	private boolean isShowDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(this);
		ChangeTitleColor.setActionBar(this);
		bitmapUtils = new BitmapUtils(this);
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		default_icon.setTypeface(iconfont);
		username_icon.setTypeface(iconfont);
		lock_icon.setTypeface(iconfont);

		// Stored credentials come from the private "shared" file; a missing key yields an empty
		// string, which leaves its field blank.
		preferences = this.getSharedPreferences("shared", Context.MODE_PRIVATE);
		SharedPreferencesUtil.writeCheckUpdateState("0", getApplicationContext());
		String passwordStr = preferences.getString("password", "");
		String usernamestr = preferences.getString("username", "");

		// The saved number is set before the text watcher is added below, so this setText fires no
		// watcher and the avatar check has to be started by hand here.
		if (!usernamestr.equals("") && usernamestr != null) {
			uname.setText(usernamestr);
			params.put("submit", "1");
			params.put("shop_phone", usernamestr);
			checkUser(params);
		}

		if (!passwordStr.equals("") && passwordStr != null) {
			pwd.setText(passwordStr);
		}

		this.uname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit; a request goes out each time the whole text passes
				// GzwUtils.isMobileNum, and partial numbers send nothing.
				if (GzwUtils.isMobileNum(s.toString())) {
					// 判断手机号是否存在，是否需要动态加载用户头像
					params.put("submit", "1");
					params.put("shop_phone", s.toString());
					checkUser(params);
				}
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = uname.getText().toString();
				password = pwd.getText().toString();
				// Blank fields are refused before the format check, so an empty number gets the
				// empty-field toast rather than the format one.
				if (username == null || password == null || username.equals("") || password.equals("")) {
					Toast.makeText(GzwLoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 开始验证是否是正确的手机号，验证过后在获取数据
					boolean isOK = GzwUtils.isMobileNum(username);
					if (isOK) {
						login(username, password);
					} else {
						Toast.makeText(GzwLoginActivity.this, "手机格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
            // Only an intent with a non-null LOGIN extra arms the auto-login; other intents leave
            // the flag and the stored values as they were.
            if (null != intent.getStringExtra(LOGIN)) {
                isShowDialog = true;
                mPhone = intent.getStringExtra(PHONE);
                mPassword = intent.getStringExtra(PASSWORD);
            }
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onNewIntent before the activity resumes again, so the values it stored are
        // ready here.
        if (isShowDialog) {
            isShowDialog = false;
            login(mPhone, mPassword);
        }
    }

    /**
     * Uses its own map, not the field, with the server's data[...] key names plus submit=1; the
     * dialog shown here is passed to GzwUtils.login together with the password and the value 1.
     */
    private void login(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("data[shop_phone]", phone);
        params.put("data[shop_pass]", password);
        params.put("submit", "1");
        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(this);
        dialog.setMessage("正在登录中···");
        dialog.show();
        GzwUtils.login(params, GzwLoginActivity.this, password, 1, dialog);
    }

	private void checkUser(Map<String, String> params) {
		// A reply whose result is the string "1" carries the avatar URL in data; any other result
		// brings back the default icon, and unreadable JSON is only logged, leaving the views as
		// they were.
		AUtils.post("https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=login_first", params,
				new AUtils.Callback() {
			@Override
			public void response(String url, byte[] buf) {
				String json;
				try {
					json = new String(buf, "utf-8");
					JSONObject obj = new JSONObject(json);
					if (obj.getString("result").equals("1")) {
						imgUrl = obj.getString("data");
						default_img_head.setVisibility(View.GONE);
						img_layout.setVisibility(View.VISIBLE);
						bitmapUtils.display(img_head, imgUrl);
					} else {
						img_layout.setVisibility(View.GONE);
						default_img_head.setVisibility(View.VISIBLE);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Answers false for every URL.
			@Override
			public boolean isCanncel(String url) {
				return false;
			}
		});
	}

	// click -- register
	@OnClick(R.id.register)
	public void register(View v) {
		// Register and forget open the same screen; only the extras differ, with title and tag set
		// to "register" values here and "forget" values below.
		Intent intent = new Intent(GzwLoginActivity.this, GzwRegisterActivity.class);
		intent.putExtra("title", "注册");
		intent.putExtra("tag", "register");
		startActivity(intent);
	}

	// click --- forget
	@OnClick(R.id.forget)
	public void forget(View v) {
		Intent intent = new Intent(GzwLoginActivity.this, GzwRegisterActivity.class);
		intent.putExtra("title", "找回密码");
		intent.putExtra("tag", "forget");
		startActivity(intent);
	}

	// click --- xieyi
	@OnClick(R.id.xieyi)
	public void xieyi(View v) {
		Intent intent = new Intent(GzwLoginActivity.this, GzwAgreementActivity.class);
		intent.putExtra("title", "用户注册协议");
		startActivity(intent);
	}

	/**
	 * Defers entirely to the inherited key handling of ExitActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
