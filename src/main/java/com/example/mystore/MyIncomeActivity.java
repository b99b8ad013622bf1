/*
 * Shows the store's income summary and sends the user to the withdrawal, account-setup, record and
 * password screens. query fetches balances on a worker thread and posts the results to the main
 * thread. There it fills the text views, sets the account label and records in isGeRen which
 * account type is bound; the settings view and the withdrawal button read that state later. A
 * withdrawal tap runs checkSetPwd, which asks the server whether a withdrawal password exists,
 * then hands off to isSet to check the chosen account before opening a withdrawal or
 * account-binding screen. Each request shows a progress dialog, runs on its own thread, and sends
 * 0x111178 to mBaseHandler when the server returns result -1.
 */
package com.example.mystore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.GzwIncomeDialog;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.tool.RuntHTTPApi;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.v2.utils.ToastSet;
import com.valteren.mystore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能描述 : 我的收益模块
 */
public class MyIncomeActivity extends BaseActivity {
    /**
     * Static reference set to the most recently created instance in onCreate; nothing in this
     * class clears it.
     */
    public static Activity instance = null;
    private LinearLayout linCompany;
    private RelativeLayout hor_relative;
    private LinearLayout shuangleixing;
    private LinearLayout linMyself;
    private Button zfb_extract;
    private Button yh_extract;
    private Button lijitixian;
    private Button income_wj;
    private Button income_xg;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView all_income;
    private TextView accumulative_money;
    private TextView qy_can_money;
    private TextView bank_type;
    private TextView qy_cannot_money;
    private TextView gr_can_money;
    private TextView gr_cannot_money;
    private TextView buketixian;
    private TextView ketixian;
    private TextView tixianzhong;
    private SharedPreferences preferences;
    /**
     * Created during construction on the main thread, so it is bound to the main looper; worker
     * threads post view updates and dialogs through it.
     */
    private Handler handler = new Handler();
    private View mSet;
    /**
     * Stays null until query receives bank_type "0" (true) or "1" (false); while it is null the
     * settings click does nothing.
     */
    private Boolean isGeRen;
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        instance = this;
        setContentView(R.layout.gzw_income);
        setTitleBar(100);
        linCompany = (LinearLayout) findViewById(R.id.lin_company);
        hor_relative = (RelativeLayout) findViewById(R.id.hor_relative);
        shuangleixing = (LinearLayout) findViewById(R.id.shuangleixing);
        linMyself = (LinearLayout) findViewById(R.id.lin_myself);
        zfb_extract = (Button) findViewById(R.id.income_but1);
        yh_extract = (Button) findViewById(R.id.income_but2);
        lijitixian = (Button) findViewById(R.id.lijitixian);
        income_wj = (Button) findViewById(R.id.income_wj);
        income_xg = (Button) findViewById(R.id.income_xg);
        leftLayout = (LinearLayout) findViewById(R.id.left_LinearLayout);
        rightLayout = (LinearLayout) findViewById(R.id.right_LinearLayout);
        all_income = (TextView) findViewById(R.id.all_income);
        accumulative_money = (TextView) findViewById(R.id.accumulative_money);
        qy_can_money = (TextView) findViewById(R.id.qy_can_money);
        bank_type = (TextView) findViewById(R.id.bank_type);
        qy_cannot_money = (TextView) findViewById(R.id.qy_cannot_money);
        gr_can_money = (TextView) findViewById(R.id.gr_can_money);
        gr_cannot_money = (TextView) findViewById(R.id.gr_cannot_money);
        buketixian = (TextView) findViewById(R.id.buketixian);
        ketixian = (TextView) findViewById(R.id.ketixian);
        tixianzhong = (TextView) findViewById(R.id.tixianzhong);
        //请求数据
        query();

        // Relabels the title bar's close view as a settings entry ("设置", settings); query hides it
        // again when bank_type is neither "0" nor "1".
        mSet = findViewById(R.id.txt_close);
        ((TextView) mSet).setText("设置");
        mSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true value opens the personal bank account settings with isReset "1", and a
                // false value opens the company settings with isReset "2".
                if (isGeRen != null) {
                    if (isGeRen) {
                        Log.i("个人银行跳转", "启动");
                        Intent intent = new Intent(MyIncomeActivity.this, GzwGRDetailsActivity.class);
                        intent.putExtra("title", "个人银行账户设置");
                        intent.putExtra("isReset", "1");
                        startActivity(intent);
                    } else {
                        Log.i("企业银行跳转", "启动");
                        Intent intent = new Intent(MyIncomeActivity.this, GzwQYDetailsActivity.class);
                        intent.putExtra("title", "企业银行账户设置");
                        intent.putExtra("isReset", "2");
                        startActivity(intent);
                    }
                }
            }
        });

        // The total-income block opens the income records and the accumulated-withdrawal block
        // opens the withdrawal history; both pass only a title.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIncomeActivity.this, GzwIncomeRecordActivity.class);
                intent.putExtra("title", "总收入");
                startActivity(intent);
            }
        });
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIncomeActivity.this, GzwIncomeDepositActivity.class);
                intent.putExtra("title", "累计提现");
                startActivity(intent);
            }
        });
        // Tag 0 leads checkSetPwd to the company account check; the bank card button below passes
        // 1 for the bank account check.
        zfb_extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSetPwd(0);
            }
        });
        //银行卡提现
        yh_extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSetPwd(1);
            }
        });
        //立即提现
        lijitixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the route from the label query wrote: "企业账户" (company account) is set when
                // bank_type is "1". Any other label, including whatever the layout shows before
                // query answers, takes the bank account route.
                if (bank_type.getText().equals("企业账户")) {
                    checkSetPwd(0);
                } else {
                    checkSetPwd(1);
                }
            }
        });

        //找回密码
        income_wj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyIncomeActivity.this, GzwRegisterActivity.class);
                intent.putExtra("title", "找回密码");
                intent.putExtra("tag", "income");
                startActivity(intent);
            }
        });

        income_xg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tag is put as an int here, unlike the String "income" sent to the registration
                // screen, so each receiver must read it with the matching type.
                Intent intent = new Intent(MyIncomeActivity.this, ChangePasswordActivity.class);
                intent.putExtra("title", "修改提现密码");
                intent.putExtra("tag", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs the account check named by path on a worker thread and branches on which endpoint it
     * was. The password endpoint may show the password dialog. The bank account endpoint, and any
     * other path, open the withdrawal screen when is_wdps is 1 and the account screen otherwise.
     * params carries the token and submit=1.
     */
    public void isSet(final String path) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", GzwUtils.getToken(mContext));
        params.put("submit","1");
        //弹出有请等待...
        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(this);
        dialog.setMessage("正在加载数据···");
        dialog.show();
        new Thread() {
            public void run() {
                // Blocks this worker thread until the POST returns. The body is parsed only when
                // it starts with "{"; anything else, including an empty body, is reported as a
                // network problem.
                String isSet_data = GzwHttpUtils.submitPostData(path, params, "utf-8");
                // Gives the worker thread a looper, because Toast.makeText needs one when called
                // off the main thread.
                Looper.prepare();
                if (isSet_data.startsWith("{")) {
                    dialog.dismiss(); //收回对话框
                    List<Map<String, Object>> data = GzwParse.passwordParse(isSet_data);
                    // The first parsed map carries result, msg and, on success, is_wdps; the casts
                    // require passwordParse to store result and is_wdps as Integer.
                    int result = (Integer) data.get(0).get("result");
                    String msg = (String) data.get(0).get("msg");
                    Log.i("result",String.valueOf(result));
                    // On result -1, 0x111178 goes to mBaseHandler and run returns at once, before
                    // the quitSafely and loop calls at its end.
                    if(result==-1){
                        mBaseHandler.sendEmptyMessage(0x111178);
                        return;
                    }
                    // Endpoints are told apart by exact string match, so the path passed in must
                    // equal these literals character for character.
                    if (path.equals("https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=isSetPasswd")) {
                        if (result == 1) {
                            int is_wdps = (Integer) data.get(0).get("is_wdps");
                            // Only is_wdps 0 shows the password dialog; any other value does
                            // nothing for this endpoint.
                            if (is_wdps == 0) {
                                //弹出对话框
                                // (on the main thread, as this thread's looper ends below)
                                handler.post(new Runnable() {
                                    public void run() {
                                        GzwIncomeDialog dialog1 = new GzwIncomeDialog(MyIncomeActivity.this,R.style.gzwDialogTheme);
                                        dialog1.show();
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(MyIncomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else if (path.equals("https://shop.example/weshop/index.php?g=AppInterface&m=Income&a=isSetBankAccount")) {
                        if (result == 1) {
                            int is_wdps = (Integer) data.get(0).get("is_wdps");
                            // is_wdps 1 opens the personal withdrawal screen; any other value
                            // opens GzwAccountActivity with bank_type "1".
                            if (is_wdps == 1) {
                                Log.i("个人银行","访问到了");
                                Intent intent = new Intent(MyIncomeActivity.this, GzwGRTixianActivity.class);
                                intent.putExtra("title", "个人银行提现");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MyIncomeActivity.this, GzwAccountActivity.class);
                                intent.putExtra("title", "个人银行提现");
                                intent.putExtra("bank_type", "1");
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(MyIncomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached for any path other than the two above. checkSetPwd sends the
                        // company account endpoint here, so is_wdps 1 opens the company withdrawal
                        // screen, and otherwise GzwAccountActivity gets bank_type "2".
                        if (result == 1) {
                            int is_wdps = (Integer) data.get(0).get("is_wdps");
                            if (is_wdps == 1) {
                                Log.i("企业银行","访问到了");
                                Intent intent = new Intent(MyIncomeActivity.this, GzwQYTixianActivity.class);
                                intent.putExtra("title", "企业银行提现");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MyIncomeActivity.this, GzwAccountActivity.class);
                                intent.putExtra("title", "企业银行提现");
                                intent.putExtra("bank_type", "2");
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(MyIncomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(MyIncomeActivity.this, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                }
                // Calling quitSafely before loop means loop handles only the messages already due
                // and then returns, so the thread finishes instead of waiting forever.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Starts every withdrawal by querying the password endpoint on a worker thread. On the main
     * thread it then shows the password dialog when is_wdps is 0. Otherwise it chains to isSet,
     * using the company account endpoint for tag 0 and the bank account endpoint for any other
     * tag. isSet shows its own dialog and starts its own thread, so a withdrawal makes two
     * requests in sequence.
     */
    public void checkSetPwd(final int tag) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", GzwUtils.getToken(mContext));
        params.put("submit","1");
        //弹出有请等待...
        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(this);
        dialog.setMessage("正在加载数据···");
        dialog.show();
        new Thread() {
            public void run() {
                String isSet_data = GzwHttpUtils.submitPostData("https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=isSetPasswd", params, "utf-8");
                Looper.prepare();
                if (isSet_data.startsWith("{")) {
                    dialog.dismiss(); //收回对话框
                    List<Map<String, Object>> data = GzwParse.passwordParse(isSet_data);
                    int result = (Integer) data.get(0).get("result");
                    String msg = (String) data.get(0).get("msg");
                    Log.i("result",String.valueOf(result));
                    if (result == 1) {
                        // Declared final so the main-thread runnable below can read it after this
                        // thread moves on.
                        final int is_wdps = (Integer) data.get(0).get("is_wdps");
                        // the dialogs are made on the main thread, as this thread's looper ends below
                        handler.post(new Runnable() {
                            public void run() {
                                if (is_wdps == 0) {
                                    flag = false;
                                    //弹出对话框
                                    GzwIncomeDialog dialog1 = new GzwIncomeDialog(MyIncomeActivity.this,R.style.gzwDialogTheme);
                                    dialog1.show();
                                } else {
                                    // tag can be any int: 0 picks the company account, and every
                                    // other value picks the bank account.
                                    if (tag == 0) {
                                        isSet("https://shop.example/weshop/index.php?g=AppInterface&m=Income&a=isSetCompanyAccount");
                                    } else {
                                        isSet("https://shop.example/weshop/index.php?g=AppInterface&m=Income&a=isSetBankAccount");
                                    }
                                }
                            }
                        });
                    }else if(result==-1){
                        // As in isSet, -1 goes to mBaseHandler as 0x111178, but here the thread
                        // continues on to quitSafely.
                        mBaseHandler.sendEmptyMessage(0x111178);
                    } else {
                        // Any result other than 1 or -1 shows the server's msg as a toast from
                        // this worker thread.
                        Toast.makeText(MyIncomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(MyIncomeActivity.this, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Loads the income page through RuntHTTPApi.toReApi, which returns either a map or null, and
     * on result 1 posts the view updates to the main thread. onCreate calls it, and onResume calls
     * it again. An exception thrown on the worker thread closes the activity and shows "获取数据失败！"
     * (failed to get data).
     */
    public void query() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", GzwUtils.getToken(mContext));
        //弹出有请等待...
        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(this);
        dialog.setMessage("正在加载数据···");
        dialog.show();
        new Thread() {
            public void run() {
                try{
                    final Map<String, Object> resultData = RuntHTTPApi.toReApi("g=AppInterface&m=MyIncome&a=myIncomePage", params);
                    Looper.prepare();
                    if (resultData != null) {
                        dialog.dismiss(); //收回对话框
                        // result is parsed from its string form, so a number or a numeric string
                        // both work; a missing key or a non-numeric value throws and reaches the
                        // catch below.
                        final int result = Integer.parseInt(resultData.get("result").toString());
                        final String msg = (String) resultData.get("msg");
                        if (result == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // data must hold bank_type and the five amount keys read
                                    // below. This runnable runs on the main thread, outside the
                                    // worker's try block.
                                    Map<String, Object> data = (Map<String, Object>) resultData.get("data");
                                    String type = data.get("bank_type").toString();
                                    Log.i("DATA", data.toString());
                                    // bank_type "1" gives the label "企业账户" (company account) and
                                    // sets isGeRen to false; "0" gives "个人银行卡" (personal bank
                                    // card) and sets it to true. Both hide shuangleixing and show
                                    // hor_relative and the settings view. Any other value only
                                    // hides the settings view and leaves isGeRen unchanged.
                                    if (type.equals("1")) {
                                        shuangleixing.setVisibility(View.GONE);
                                        hor_relative.setVisibility(View.VISIBLE);
                                        bank_type.setText("企业账户");
                                        isGeRen = false;
                                        mSet.setVisibility(View.VISIBLE);
                                    } else if (type.equals("0")) {
                                        bank_type.setText("个人银行卡");
                                        shuangleixing.setVisibility(View.GONE);
                                        hor_relative.setVisibility(View.VISIBLE);
                                        isGeRen = true;
                                        mSet.setVisibility(View.VISIBLE);
                                    } else {
                                        mSet.setVisibility(View.GONE);
                                    }
                                    // The amounts are shown as the server's strings, with no
                                    // number formatting; totalOutcome1 feeds the tixianzhong view.
                                    String total = data.get("totalIncome").toString();
                                    String leiji = data.get("totalWithdrawal").toString();
                                    String keTixian = data.get("withdrawal").toString();
                                    String buke = data.get("waitWithdrawal").toString();
                                    String sqing = data.get("totalOutcome1").toString();
                                    // An amount longer than six characters is cut to its first six
                                    // plus "...". For example, "12345.67" becomes "12345....",
                                    // while "999.50" is exactly six characters and stays whole.
                                    if(total.length()>6){
                                        total=total.substring(0,6)+"...";
                                    }
                                    all_income.setText(total);
                                    if(leiji.length()>6){
                                        leiji=leiji.substring(0,6)+"...";
                                    }
                                    accumulative_money.setText(leiji);
                                    if(keTixian.length()>6){
                                        keTixian=keTixian.substring(0,6)+"...";
                                    }
                                    ketixian.setText(keTixian);
                                    if(buke.length()>6){
                                        buke=buke.substring(0,6)+"...";
                                    }
                                    buketixian.setText(buke);
                                    if(sqing.length()>6){
                                        sqing=sqing.substring(0,6)+"...";
                                    }
                                    tixianzhong.setText(sqing);
                                }
                            });
                        }
                        else if(result==-1){
                            // These branches run on the worker thread: -1 goes to mBaseHandler as
                            // 0x111178, and any other result shows msg as a toast.
                            mBaseHandler.sendEmptyMessage(0x111178);
                        } else {
                            Toast.makeText(MyIncomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(MyIncomeActivity.this, "请检查网络连接···", Toast.LENGTH_SHORT).show();
                    }
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
                catch (Exception e){
                    // Posted to mBaseHandler so that finish and the toast run through that handler
                    // rather than directly on this worker thread.
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            ToastSet.showText(MyIncomeActivity.this, "获取数据失败！");
                        }
                    });
                }

            }
        }.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the balances each time the screen returns to the foreground, so the figures
        // update after a withdrawal or account screen closes. On first launch this runs right
        // after the query from onCreate, so two requests are made.
        query();

    }

}
