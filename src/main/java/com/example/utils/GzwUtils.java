/*
 * Sends this app's account, bank and supplier requests to the shop server. Each public entry
 * checks form input on the calling thread and shows a Toast when input is missing or malformed. It
 * then starts a worker Thread that posts the params through GzwHttpUtils, parses the JSON reply
 * with GzwParse, and answers with Toasts, SharedPreferences writes or a new Activity. A reply that
 * does not start with "{" counts as a network failure. setPort and xiuGai pass their replies to
 * setProcess, which dismisses the static dialog they created; setProcess also shares the static
 * msg field with setLogin.
 */
package com.example.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.mystore.GzwLoginActivity;
import com.example.mystore.MainActivity;
import com.example.mystore.MyIncomeActivity;
import com.example.mystore.RuntHisStoreActivity;
import com.example.tool.SharedPreferencesUtil;
import com.v2.ui.ImBossActivity;
import com.v2.ui.RequestBossActivity;
import com.valteren.mystore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class GzwUtils 
{	
	/**
	 * Created when the class loads, so it binds to the Looper of the thread that first touches
	 * GzwUtils, and that thread must have one; worker threads use it to reach that thread for view
	 * updates and for getCode's failure handling.
	 */
	private static Handler handler = new Handler();
	/**
	 * Assigned by setPort and xiuGai just before their worker starts and dismissed in setProcess,
	 * so setProcess must only run after one of them has set it; each new call replaces the
	 * previous reference.
	 */
	private static RuntCustomProgressDialog dialog;
	/**
	 * Holds the msg of the latest reply parsed by setLogin or setProcess, which read it back when
	 * building their Toasts.
	 */
	private static String msg;
	/**
	 * Requests an SMS code for phone; gain is the button that triggers it, and only the
	 * empty-phone branch makes it clickable again, while a bad format leaves it as the caller set
	 * it.
	 */
	public static void getCode(String phone, final Context context,final Button gain)
    {	
		if (phone==null || phone.equals("")) 
		{
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			gain.setClickable(true);
		}
		else if ( isMobileNum(phone))
		{
	        final  Map<String, String> params =new HashMap<String, String>();
	        params.put("phone", phone);
		    params.put("submit", "1");
		    
		    // The countdown is built with 60000 and 1000 and the button and is started before the
		    // request is sent; on failure the worker calls its onFinish through the handler.
		    final GzwTimeCountUtil countUtil = new GzwTimeCountUtil((Activity) context, 60000, 1000, gain);	
		    countUtil.start();
		    
		    new Thread()
		    {
			    public void run() 
			    {
			    	// Starting at -111 means any exception in the request or parse leaves a non-1
			    	// result, so the failure branch still runs, with msg possibly still null.
			    	int result = -111;
			    	String msg = null;
			    	try 
			    	{
						String code_data=GzwHttpUtils.submitPostData("https://api.example/weshop/index.php?g=AppInterface&m=Shop&a=sendSms", params, "utf-8");
						Log.i("验证码数据codedata_str", code_data);
						
						// Looper.prepare comes after the blocking request; if submitPostData or
						// the parse throws first, the thread reaches myLooper with no Looper
						// prepared.
						Looper.prepare();
						List<Map<String, Object>> data=GzwParse.codeParse(code_data);
						// GzwParse returns a list whose first map carries the reply fields; result
						// is cast straight to Integer, so a reply without it throws into the
						// catch.
						result=(Integer)data.get(0).get("result");
						msg=(String)data.get(0).get("msg");		
			    	} 
			    	catch (Exception e) 
			    	{
						e.printStackTrace();
					}
			    	Log.i("到这了么？2", "到了");
			    	if (result != 1) 
			    	{
						final String msg2=msg;
						handler.post(new Runnable() {						
							@Override
							public void run() {
								Toast.makeText(context, msg2, Toast.LENGTH_SHORT).show();
								countUtil.onFinish();
							}
						});	
					}
			    	// quitSafely before loop lets loop run the messages already due on this thread
			    	// and then return, so the worker thread ends instead of blocking forever.
			    	Looper.myLooper().quitSafely();
			    	Looper.loop();
			    }
		    }.start();

		}
		else 
		{
			Toast.makeText(context, "手机号码格式不正确，重新输入", Toast.LENGTH_SHORT).show();
		}	
    }
	
	
	/**
	 * Checks the registration or password-reset form and posts params to path; phone, auth and
	 * both passwords must be non-empty, phone must pass isMobileNum, and r_password needs at least
	 * six characters and must equal rr_password, each failure giving its own Toast.
	 */
	public static void setPort(String phone, String auth, String r_password, 
			String rr_password, final Map<String, String> params, final Context context, final String path)	
	{
		if (phone==null || auth==null || r_password==null || rr_password==null 
				|| phone.equals("") || auth.equals("") || r_password.equals("") 
				|| rr_password.equals("")) 
		{
			Toast.makeText(context, "您可能忘记输入某一项", Toast.LENGTH_SHORT).show();
		}
		else if (isMobileNum(phone)) 
		{
			if (r_password.length()>=6) 
			{
				if (r_password.equals(rr_password)) 
				{
					// Must be assigned here before the thread starts because setProcess dismisses
					// this static field on every JSON reply.
					dialog = new RuntCustomProgressDialog(context);
					dialog.setMessage("正在保存中···");
					dialog.show();
					new Thread()
					{
						@Override
						 public void run() 
						{					 
							 String register_data=GzwHttpUtils.submitPostData(path, params, "utf-8");
							 Looper.prepare();								
							 // Register and findPasswd replies use setProcess tag 1, which returns
							 // to the login screen; any other path uses tag 2.
							 if (register_data.startsWith("{"))
							 {
								 
								 if (path.equals("https://api.example/weshop/index.php?g=AppInterface&m=Shop&a=register")) 
								 {
									 setProcess(context, register_data, 1);
								 }
								 else if (path.equals("https://api.example/weshop/index.php?g=AppInterface&m=Shop&a=findPasswd")) 
								 {
									 Log.i("忘记密码", "访问到了");
									 setProcess(context, register_data, 1);
								 }
								 else 
								 {
									 setProcess(context, register_data, 2);
								 }
								
							 }
							 else 
							 {
								 dialog.dismiss();
								 Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
							 }
							 Looper.myLooper().quitSafely();
							 Looper.loop();
						};
					}.start();
				}
				else 
				{
					Toast.makeText(context, "两次密码输入不同，请重新输入", Toast.LENGTH_SHORT).show();		
				}				
			}
			else 
			{
				Toast.makeText(context, "密码不能小于六位数", Toast.LENGTH_SHORT).show();
			}			
		}
		else 
		{
			Toast.makeText(context, "手机格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * Password-change form, the same as setPort without the phone check: password, r_password and
	 * rr_password must be non-empty, and the new password needs six or more characters and must
	 * match its confirmation.
	 */
	public static void xiuGai(String password, String r_password, String rr_password
			, final Map<String, String> params, final Context context, final String path)
	{
		 if (password==null || r_password==null || rr_password==null 
					|| password.equals("") || r_password.equals("") 
					|| rr_password.equals("")) 
			{
				Toast.makeText(context, "您可能忘记输入某一项", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				if (r_password.length()>=6) 
				{
					if (r_password.equals(rr_password)) 
					{
						dialog = new RuntCustomProgressDialog(context);
						dialog.setMessage("正在保存中···");
						// For an Activity context the dialog is shown only while the Activity is
						// not finishing; any other context shows it unconditionally.
						if (context instanceof Activity) 
						{
							if (context != null && !((Activity)context).isFinishing()) 
							{
								dialog.show();
							}
						}
						else 
						{
							dialog.show();
						}
						new Thread()
						{
							@Override
							public void run() 
							{
								 String change_data=GzwHttpUtils.submitPostData(path, params, "utf-8");
								 Log.i("修改  data", change_data);
								 Looper.prepare();
								 if (change_data.startsWith("{"))
								 {
									 // Paths are matched by suffix: updateBankPasswd leads to
									 // setProcess tag 2 and changePasswd to tag 3; a JSON reply
									 // for any other path takes neither branch.
									 if (path.endsWith("/weshop/index.php?g=AppInterface&m=Income&a=updateBankPasswd")) 
									 {
										 Log.i("修改提现密码", "访问到了");
										 setProcess(context, change_data, 2);
									 }
									 else if(path.endsWith("/weshop/index.php?g=AppInterface&m=Shop&a=changePasswd")) 
									 {
										 Log.i("修改登陆密码", "访问到了");
										 setProcess(context, change_data, 3);
									 }
								 }
								 else 
								 {
									 // isShowing is checked because the dialog may never have been
									 // shown for a finishing Activity.
									 if (dialog.isShowing()) 
									 {
										 dialog.dismiss();
									}								 
									 Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
								 }
								 Looper.myLooper().quitSafely();
								 Looper.loop();
							}
						}.start();	
					} 
					else 
					{
						Toast.makeText(context, "两次密码输入不同，请重新输入", Toast.LENGTH_SHORT).show();	
					}
				}
				else 
				{
					Toast.makeText(context, "密码不能小于六位数", Toast.LENGTH_SHORT).show();
				}
				
			}		
	}

	
	/**
	 * Posts the login params on a worker thread and hands the raw reply to setLogin on that same
	 * thread; tag and dialog are passed through unchanged.
	 */
	public static void login(final  Map<String, String> params, final Context context
			, final String password, final int tag, final Dialog dialog)
	{
			new Thread()
			{
				public void run() 
				{
					String login_data=GzwHttpUtils.submitPostData("https://api.example/weshop/index.php?g=AppInterface&m=Shop&a=login", params, "utf-8");
					// the response carries the session token, so only its size is logged
					Log.i("login_data", "length:" + (login_data == null ? 0 : login_data.length()));

					Looper.prepare();
					setLogin(context, login_data, password, tag, dialog);
					Looper.myLooper().quitSafely();
					Looper.loop();
				};
			}.start();		
	}
	
	/**
	 * tag 1 means the caller supplied a visible dialog to dismiss; tag 0 means a failed login
	 * reply should reopen GzwLoginActivity. dialog is only touched when tag is 1.
	 */
	public static void setLogin(Context context, String login_data, String password
			, int tag, Dialog dialog)
	{
		if (login_data.startsWith("{")) 
		{	
			if (tag==1 && dialog.isShowing()) 
			{
				dialog.dismiss();
			}
			List<Map<String, Object>> data=GzwParse.loginParse(login_data);
			Log.i("data", String.valueOf(data.get(0).keySet()));
			
			// result must be an Integer in the first parsed map, or the cast throws.
			int result=(Integer)data.get(0).get("result");
			msg=(String)data.get(0).get("msg");		
			
			if (result==1) 
			{
				String id=(String)data.get(0).get("id");
				String token=(String)data.get(0).get("token");
				String shop_phone=(String)data.get(0).get("shop_phone");
				String shop_name=(String)data.get(0).get("shop_name");
				String shop_service_phone=(String)data.get(0).get("shop_service_phone");
				String shop_qq=(String)data.get(0).get("shop_qq");
				String inform=(String)data.get(0).get("inform");
				String last_time=(String)data.get(0).get("last_time");
				String create_time=(String)data.get(0).get("create_time");
				String portrait_img=(String)data.get(0).get("portrait_img");			
				String head_title=(String)data.get(0).get("head_title");
				String bg_img=(String)data.get(0).get("bg_img");
				String bg_title=(String)data.get(0).get("bg_title");
				
				String shop_url=(String)data.get(0).get("shop_url");
				
				String his_shop_root=(String)data.get(0).get("his_shop_root");
				
				String weshop_explain=(String)data.get(0).get("weshop_explain");
				
				// The explicit puts below store the fixed fields under known keys; the loop
				// afterwards copies every remaining reply field, so a key that appears in both
				// gets the reply value, since the later put wins before commit.
				SharedPreferencesUtil.writePhone(shop_phone, context);
				SharedPreferences preferences = context.getSharedPreferences("shared",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("username", shop_phone);
				editor.putString("password", password);
				editor.putBoolean("isLogin", true);
				editor.putString("portrait_img", portrait_img);
				editor.putString("bg_img", bg_img);
				editor.putString("id", id);				
				editor.putString("token", token);
				editor.putString("shop_url", shop_url);
				editor.putString("his_shop_root", his_shop_root);
			    editor.putString("weshop_explain", weshop_explain);
			    Log.i("商店的链接", shop_url);
				// result is removed because it is the Integer field; the loop casts every
				// remaining value to String, and any other non-String value would throw
				// ClassCastException.
				data.get(0).remove("result");
				Set<String> set =data.get(0).keySet();
				for (String key : set) {
					editor.putString(key, (String)data.get(0).get(key));
				    Log.i("GzwUtils", String.format("key:%s", key));
				}
				editor.commit();
				
				Intent intent = new Intent(context,MainActivity.class);
				context.startActivity(intent);				
			}
			else 
			{
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				if (tag==0) 
				{
					Intent intent = new Intent(context,GzwLoginActivity.class);
					context.startActivity(intent);
				}
			}
		}
		else 
		{
			// For a non-JSON reply with tag 1, a showing dialog is dismissed; otherwise, including
			// tag 1 with the dialog already gone, GzwLoginActivity is opened. The network Toast
			// shows in both cases.
			if (tag==1 && dialog.isShowing()) 
			{
				dialog.dismiss();
			}
			else 
			{
				Intent intent = new Intent(context,GzwLoginActivity.class);
				context.startActivity(intent);
			}
			Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Saves bank account details: name, bank and bank_NO must all be non-empty before params are
	 * posted to path. The dialog here is local, so it does not touch the static field.
	 */
	public static void setAccount(String name, String bank, String bank_NO, 
			final Map<String, String> params, final Context context, final String path, final String tag)
	{
		if (name==null || bank==null || bank_NO==null
				|| name.equals("") || bank.equals("") || bank_NO.equals("")) 
		{
			Toast.makeText(context, "您输入的信息不完整!", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(context);
			dialog.setMessage("正在保存中···");
			dialog.show();
			new Thread()
			{
			public void run() 
			{
				String bank_data=GzwHttpUtils.submitPostData(path, params, "utf-8");
				Log.i("设置银行账户data", bank_data);
				Looper.prepare();
				if (bank_data.startsWith("{"))
				{
					dialog.dismiss();
					// path is passed to the parser along with the reply; a result of 1 shows msg
					// as a long Toast and anything else as a short one.
					List<Map<String, Object>> data=GzwParse.setBankparse(bank_data, path);
					int result=(Integer)data.get(0).get("result");
					String msg=(String)data.get(0).get("msg");
					if (result==1)
					{
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();	
					}
					else 
					{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();	
					}
				}
				else 
				{
					dialog.dismiss();
					Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();	
		}		
	}
	
	/**
	 * Loads the stored withdrawal and bank details with the saved token and fills the four
	 * TextViews.
	 */
	public static void getBankInfor(final Context context, final TextView canDesText, final TextView bank_view
    		, final TextView bankUser_view, final TextView bankCard_view)
	{
		final Map<String, String> params = new HashMap<String, String>();
		String token=getToken(context);
		params.put("token", token);
		
		final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(context);
		dialog.setMessage("正在加载数据···");
		dialog.show();
		
		new Thread()
		{
			public void run() 
			{
				String bankInfor=GzwHttpUtils.submitPostData("https://api.example/weshop/index.php?g=AppInterface&m=MyIncome&a=getShopBankInfo", params, "utf-8");
				// Only the length is logged, not the bank details themselves.
				Log.i("银行账户信息", "length:" + bankInfor.length());
				Looper.prepare();
				if (bankInfor.startsWith("{"))
				{
					dialog.dismiss();
					final List<Map<String, Object>> data=GzwParse.getBankInforParse(bankInfor);
					int result=(Integer)data.get(0).get("result");
					String msg=(String)data.get(0).get("msg");
					if (result==1)
					{
						// The TextViews are updated through handler because views must be changed
						// on the thread that owns them, not on this worker.
						handler.post(new Runnable() {					
							@Override
							public void run() {
								canDesText.setText((String)data.get(0).get("totalWithdrawal"));
						    	bank_view.setText((String)data.get(0).get("bank"));
						    	bankUser_view.setText((String)data.get(0).get("bankUser"));
						    	bankCard_view.setText((String)data.get(0).get("bankCard"));
							}
						});
								
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();		
					}
					else 
					{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();	
					}
				}
				else 
				{
					dialog.dismiss();
					Toast.makeText(context, "请检查网络连接···", Toast.LENGTH_SHORT).show();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	 
	 
    /**
     * Checks supplier status with the saved token. tag "1" routes on status: null, "null" or
     * empty, or failed review ("未通过审核", which also Toasts msg), opens RequestBossActivity; passed
     * review ("审核通过") opens ImBossActivity; under review ("审核中") only shows a Toast.
     */
    public static void isSupplier(final Context mContext,final String tag) {

    	final Map<String, String> params = new HashMap<String, String>();
        params.put("token", getToken(mContext));

        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(mContext);
		dialog.setMessage("正在加载数据···");
		dialog.show();
        
        new Thread(){
            @Override
            public void run() {
                String url = "https://api.example/weshop/index.php?g=AppInterface&m=supply&a=checkSupply";
                String isSup_data = GzwHttpUtils.submitPostData(url, params, "utf-8");
                Log.i("isSup_data", isSup_data);
                Looper.prepare();
                if (isSup_data.startsWith("{")) {
                	dialog.dismiss();
                    List<Map<String,Object>> data = GzwParse.isSupParse(isSup_data);
                    int result = (Integer) data.get(0).get("result");
                    final String msg = (String) data.get(0).get("msg");
                    Log.i("msg", msg);
                    Log.i("result", String.valueOf(result));
                    if (result == 1) {
                        // toString is called on the raw value, so status is the literal "null"
                        // when the parser stored a JSON null object, which is why the next check
                        // compares against that string.
                        String status = data.get(0).get("status").toString();
                        if (tag.equals("1")) {
                        	
                        	if (status == null || status.equals("null") || status.length() <= 0) {
                                Intent intent = new Intent(mContext, RequestBossActivity.class);
                                intent.putExtra("title", mContext.getString(R.string.extend_str1));
                                mContext.startActivity(intent);
							}else 
							if (status.equals("未通过审核")) {
                                Intent intent = new Intent(mContext, RequestBossActivity.class);
                                intent.putExtra("title", mContext.getString(R.string.extend_str1));
                                mContext.startActivity(intent);
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}  else
                            if (status.equals("审核通过")) {
                                Intent intent = new Intent(mContext, ImBossActivity.class);
                                intent.putExtra("title", mContext.getString(R.string.extend_str1));
                                mContext.startActivity(intent);
                            }else
                                if (status.equals("审核中")) {
                                    Toast.makeText(mContext, "您已提交申请供应商资料，审核中···", Toast.LENGTH_SHORT).show();
                                }
                        }else {
							// For any other tag, a numeric status shows the distribution hint. For
							// example "3" parses to 3 and Toasts, while "审核通过" throws, leaves
							// count at -1 and opens RuntHisStoreActivity. A status of "-1" also
							// parses to -1 and then matches neither string.
							int count = -1;
							try {
								count = Integer.parseInt(status);
								if (count > -1) {
                                    Toast.makeText(mContext, "请到我的分销，申请成为老板", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}
                        	if (count == -1) {
                                Log.i("msg", "catch count:" + count);
                                if (status.equals("审核通过")) {
                                    Intent intent = new Intent(mContext, RuntHisStoreActivity.class);
                                    intent.putExtra("title", "他的商店");
                                    mContext.startActivity(intent);
                                }else
                                    if (status.equals("审核中")) {
                                        Toast.makeText(mContext, "您已提交申请供应商资料，审核中···", Toast.LENGTH_SHORT).show();
                                    }
							}
						}
					}else if (result == -1) {
                        // result -1 sends an empty message to the BaseActivity's mBaseHandler;
                        // other contexts get no response.
                        if (mContext instanceof BaseActivity) {
                            ((BaseActivity)mContext).mBaseHandler.sendEmptyMessage(0x111178);
                        }
                    }
                    else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }else {
                	dialog.dismiss();
                    Toast.makeText(mContext, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();

    }
		    
    /**
     * Returns the token saved by setLogin, or "" when none has been stored.
     */
    public static String getToken(Context context)
    {
		SharedPreferences sharedPreferences = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("token", "");
	}
    
	/**
	 * Cuts any prefix before the first "{"; with no brace, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String subString(String data)
	{
		return data.substring(data.indexOf("{"));
	}
	
	/**
	 * Accepts 11 digits starting with 1 and then one of 3, 4, 5, 7 or 8: "13812345678" passes,
	 * "16012345678" fails on its second digit. The regex already fixes the length at 11.
	 */
	public static boolean isMobileNum(String mobiles) 
	{
        Pattern p = Pattern
                .compile("^(1(3|4|5|8|7)[0-9]{9})$");
        Matcher m = p.matcher(mobiles);
        return m.matches() && mobiles.length()==11;
    }
	
	/**
	 * Treats time as epoch seconds and appends "000" to make milliseconds: "1500000000" becomes
	 * 1500000000000 ms and is formatted in the device's default time zone. Null, empty or
	 * non-numeric input is caught and yields "".
	 */
	public static String getDateToString(String time) 
	{ 
		String formatted="";
		try 
		{
			 String time_date=time+"000";
			 long log_time=Long.parseLong(time_date);
			 Date d = new Date(log_time);   
		     SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		     formatted= sf.format(d);
		} catch (Exception e) {
		}		 		
	    return formatted; 
	}
	
	/**
	 * Handles replies from setPort and xiuGai and dismisses their static dialog. On result 1, tag
	 * 1 opens login and finishes context, tag 2 reopens MyIncomeActivity, and any other tag clears
	 * the saved username and password. Tags 1 and 2 require an Activity context.
	 */
	public static void setProcess(Context context, String json, int tag)
	{
		List<Map<String, Object>> data=GzwParse.parse(json);
		int result=(Integer)data.get(0).get("result");
		Log.i("result", String.valueOf(result));
		msg=(String)data.get(0).get("msg");
		if (result == 1) 
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();	
			dialog.dismiss();
			if (tag == 1) 
			{
				Intent intent = new Intent(context, GzwLoginActivity.class);
				context.startActivity(intent);		
				((Activity)context).finish();					
			}
			else if (tag == 2)
			{
				Log.i("修改提现密码 tag==2", "访问到了");
				Intent intent = new Intent(context, MyIncomeActivity.class);
				intent.putExtra("title", "我的收入");
				context.startActivity(intent);
				((Activity)context).finish();
				// Finishes the MyIncomeActivity held in its static instance field so that only the
				// new copy started above remains.
				MyIncomeActivity.instance.finish();
				((Activity)context).finish();
			}
			else
			{
				Log.i("修改登陆密码 tag==3", "访问到了");
				SharedPreferences preferences = context.getSharedPreferences("shared",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("username", "");
				editor.putString("password", "");
				editor.commit();

				Intent intent = new Intent(context, GzwLoginActivity.class);	
                // NEW_TASK with CLEAR_TASK removes every existing Activity in the task, so after a
                // login-password change the user cannot go back to screens opened under the old
                // session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
      		              | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				context.startActivity(intent);		
			}
		}
		else if (result == -1)
		{
			dialog.dismiss();
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).mBaseHandler.sendEmptyMessage(0x111178);
            }
		}
		else 
		{
			dialog.dismiss();
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();	
		}
	}
	
	
}
