/*
 * Settings screen: it shows rows for feedback, password change and logout, and can check the
 * server for a newer app version. onCreate loads the layout, injects the annotated views and sets
 * the icon font. It then wires the rows to their screens or to the exit dialog. If the starting
 * Intent's "push" extra is "push", checkUpdate runs at once: it posts to the update endpoint,
 * stores the download URL and compares the server's versionCode with the installed one. When the
 * server's is higher, showDialog offers an upgrade, which opens the download screen and sets the
 * application's download flag.
 */
package com.example.mystore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.MyApplication;
import com.example.base.BaseActivity;
import com.example.dialog.GzwExitDialog;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class GzwHomeSetActivity extends BaseActivity{
	
	/**
	 * Set in onCreate to the most recently created settings screen; because it is public static,
	 * other classes can read it.
	 */
	public  static Activity instance=null;
	//初始化字体图标
	private Typeface iconfont;
	//反馈
	@ViewInject(R.id.fankui_icon)
	private TextView fankui_icon;
	//检测更新
	@ViewInject(R.id.update_icon)
	private TextView update_icon;
	//app升级
	@ViewInject(R.id.update_app_icon)
	private TextView update_app_icon;
	//安全退出
	@ViewInject(R.id.exit_icon)
	private TextView exit_icon;
	//箭头
	@ViewInject(R.id.next1)
	private TextView next1;
	@ViewInject(R.id.next2)
	private TextView next2;
	@ViewInject(R.id.next3)
	private TextView next3;
	@ViewInject(R.id.next4)
	private TextView next4;
	//返回
	@ViewInject(R.id.back)
	private TextView back;
	/**
	 * The clickable rows, looked up with findViewById instead of being injected.
	 */
	private RelativeLayout home_set_layout1,home_set_layout2,home_set_layout3,home_set_layout4;
	
	/**
	 * addr holds the full download URL and versionCode the server's version string, both filled by
	 * checkUpdate; reciverPush holds the "push" Intent extra.
	 */
	private String addr,versionCode,reciverPush;
	private MyApplication app;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		instance=this;
		app=(MyApplication) getApplication();
		setContentView(R.layout.gzw_home_set);
		// Must come after setContentView so the @ViewInject fields resolve and back_layout is
		// bound; initIcon needs those fields to be non-null.
		ViewUtils.inject(this);
		initIcon();
		
		home_set_layout1=(RelativeLayout) findViewById(R.id.home_set_layout1);
		home_set_layout2=(RelativeLayout) findViewById(R.id.home_set_layout2);
		home_set_layout3=(RelativeLayout) findViewById(R.id.home_set_layout3);
		home_set_layout4=(RelativeLayout) findViewById(R.id.home_set_layout4);
		//接收push字段
		reciverPush=getIntent().getStringExtra("push");
		// Only an extra equal to "push" starts the update check on open; any other value leaves
		// the screen idle.
		if (reciverPush.equals("push")) {
			checkUpdate();
		}
		
		
		
		home_set_layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GzwHomeSetActivity.this, GzwFeedbackActivity.class);
				intent.putExtra("title", "用户反馈");
				startActivity(intent);
			}
		});
		
		
		home_set_layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GzwHomeSetActivity.this, ChangePasswordActivity.class);
				intent.putExtra("title", "修改密码");
				intent.putExtra("tag", 2);
				startActivity(intent);
			}
		});
		
		home_set_layout4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GzwExitDialog dialog=new GzwExitDialog(GzwHomeSetActivity.this, R.style.gzwDialogTheme);
				dialog.show();
				
			}
		});
	}
	/**
	 * The icon TextViews and arrows hold glyph characters that only draw as icons with the
	 * iconfont typeface loaded from assets.
	 */
	private void initIcon() {
		//设置字体图标
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		fankui_icon.setTypeface(iconfont);
		update_icon.setTypeface(iconfont);
		update_app_icon.setTypeface(iconfont);
		exit_icon.setTypeface(iconfont);
		next1.setTypeface(iconfont);
		next2.setTypeface(iconfont);
		next3.setTypeface(iconfont);
		next4.setTypeface(iconfont);
		back.setTypeface(iconfont);
		
	}
	
	
	/**
	 * Bound to the back view by ViewUtils.inject, not by a listener set in code.
	 */
	@OnClick(R.id.back)
	public void back_layout(View v){
		finish();
	}
	
	/**
	 * 检查版本更新接口
	 */
	public void checkUpdate(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", "token");
		showProgressDialog("正在检查更新...");
		AUtils.post("https://api.shop.example/weshop/index.php?g=AppInterface&m=Update&a=appUpdate", params, new AUtils.Callback() {
			
			@Override
			public void response(String url, byte[] bytes) {
				try {
					String json=new String(bytes,"utf-8");
					JSONObject obj=new JSONObject(json);
					// "result" is compared as the string "1". For any other value nothing is
					// stored and the final hideProgressDialog closes the spinner.
					String result=obj.getString("result");
					if (result.equals("1")) {
						hideProgressDialog();
						JSONObject data=obj.getJSONObject("data");
						// The file name from "data.app" is appended to the upload base path. The
						// URL is saved before the version comparison, so it is stored even when no
						// upgrade is offered.
						addr="https://files.shop.example/weshop/data/upload/app/"+data.getString("app");
						versionCode=data.getString("versionCode");
						SharedPreferencesUtil.writeDownloadUrl(addr, mContext);
						PackageManager manager = GzwHomeSetActivity.this.getPackageManager();  
				          PackageInfo info;
						try {
							info = manager.getPackageInfo(GzwHomeSetActivity.this.getPackageName(), 0);
							 int currentVersionCode = info.versionCode;
							 
							  // An empty, null or "null" version does nothing. An exact string
							  // match shows "already latest". Otherwise the values are compared as
							  // numbers: a server value of "12" against installed 11 opens the
							  // dialog, while "10" against 11 shows the toast.
							  if (versionCode == null || versionCode.equals("")|| versionCode.equals("null")) {
							               
							              }else if (versionCode.equals(currentVersionCode+"")) {
							            	  Toast.makeText(getApplicationContext(), "已是最新版本，无需更新!", Toast.LENGTH_SHORT).show();
							              }else {
							            	if (Integer.parseInt(versionCode)>currentVersionCode) {
							            		showDialog();
											}else {
												Toast.makeText(getApplicationContext(), "已是最新版本，无需更新!", Toast.LENGTH_SHORT).show();
											}
												
							              }
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}  
					
					}
					
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every path through the try, including JSON or encoding failures, so
				// the spinner never stays open after a response.
				hideProgressDialog();
			}
			
			@Override
			public boolean isCanncel(String url) {
				hideProgressDialog();
				return false;
			}
		});
	}
	/**
	 * 提示用户是否升级dialog
	 */
	private void showDialog() {
		// Builds a full-width, centred dialog from update_dialog; dialog_qd confirms and dialog_qx
		// cancels.
		View view = getLayoutInflater().inflate(R.layout.update_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		Button qd=(Button) view.findViewById(R.id.dialog_qd);
		Button qx=(Button) view.findViewById(R.id.dialog_qx);
		
		qd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent(GzwHomeSetActivity.this, NotificationUpdateActivity.class);
				intent.putExtra("title", "下载管理");
				startActivity(intent);
				// The download screen is started first, then the application-wide download flag is
				// set to true.
				app.setDownload(true);
			
			}
		});

		qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		
		// A tap outside the dialog dismisses it, the same as pressing cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
