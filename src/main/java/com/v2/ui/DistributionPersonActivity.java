/*
 * Distributor screen: a two-page ViewPager with two buttons acting as tabs. setPage keeps the
 * selected button's styling and the current page in step, and is reached both from button clicks
 * and from swipes via onPageSelected. setTitleBar(102) adds a settings icon whose click posts the
 * user's token on a worker thread. The reply is parsed to open either the distributor-details
 * setup screen or the display screen, to log out on -1, or to toast the message.
 * dispatchTouchEvent hides the soft keyboard on taps that Util.isShouldHideInput accepts.
 */
package com.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.mystore.GzwSetDetailsActivity;
import com.example.mystore.GzwShowDetailsActivity;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.v2.fragment.DistributionPersonFragment1;
import com.v2.fragment.DistributionPersonFragment2;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分销商
 */
public class DistributionPersonActivity extends BaseActivity {
    private ViewPager mVp;
    private List<Fragment> mListFragment;
    /**
     * Button index matches page index: button 0 selects page 0, button 1 page 1.
     */
    private List<Button> mListButton;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.v2_activity_distribution_person);
        initView();
    }

    private void initView() {
        // 102 is the case handled by the setTitleBar override below, which adds the settings icon.
        setTitleBar(102);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mVp = (ViewPager) findViewById(R.id.vp);
        mListFragment = new ArrayList<>();
        mListFragment.add(new DistributionPersonFragment1());
        mListFragment.add(new DistributionPersonFragment2());
        mListButton = new ArrayList<>();
        mListButton.add((Button) findViewById(R.id.distributor_bt1));
        mListButton.add((Button) findViewById(R.id.distributor_bt2));
        // Button clicks are routed to this activity's onClick.
        for (Button bt : mListButton) {
            bt.setOnClickListener(this);
        }

        // The pager returns the prebuilt fragments; a position outside the list yields null.
        mVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position >= 0 && position < mListFragment.size()) {
                    return mListFragment.get(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                return mListFragment.size();
            }
        });

        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the buttons in step with swipes. When setPage itself calls setCurrentItem
                // this fires again, but the button is already selected by then, so the nested
                // setPage does nothing.
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.distributor_bt1:
                setPage(0);
                break;
            case R.id.distributor_bt2:
                setPage(1);
                break;
        }

        // Every click is passed on to BaseActivity after the tab switch.
        super.onClick(v);
    }

    //点击空白处使得EditText失去焦点
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the touch-down event is checked; the event is always passed on to super, so the tap
        // still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Util.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Selects button num and styles the other as unselected; the other index is 1 when num is 0
     * and 0 otherwise, so this logic fits exactly two buttons. Example: num 1 highlights button 1
     * and resets button 0. An index at or past the list size, or an already-selected button, is
     * ignored.
     */
    private void setPage(int num) {
        if (num < mListButton.size() && !mListButton.get(num).isSelected()) {
            mListButton.get(num).setSelected(true);
            // The selected button gets white text and the highlight background; the other gets
            // black text, and background resource 0 removes its background.
            mListButton.get(num).setTextColor(Color.parseColor("#ffffff"));
            mListButton.get(num).setBackgroundResource(R.drawable.huadongkuai_xz);
            mVp.setCurrentItem(num);

            int i;
            if (num == 0) {
                i = num + 1;
            } else {
                i = num - 1;
            }
            mListButton.get(i).setSelected(false);
            mListButton.get(i).setBackgroundResource(0);
            mListButton.get(i).setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    protected void setTitleBar(int showRight) {
        super.setTitleBar(showRight);
        switch (showRight) {
            case 102:
                //代理商设置
                right_set = (ImageView) DistributionPersonActivity.this.findViewById(R.id.more_set_btn);
                right_set.setVisibility(View.VISIBLE);
                right_set.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 发送信息给服务器，查询我的分销商信息
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("token", GzwUtils.getToken(mContext));
                        // 生成一个等待的对话框
                        final RuntCustomProgressDialog dialog = new RuntCustomProgressDialog(mContext);
                        dialog.setMessage("正在加载数据···");
                        dialog.show();
                        // The blocking HTTP call runs off the main thread, as Android forbids
                        // network access there.
                        new Thread() {
                            public void run() {
                                // 获取http上的数据
                                String msg_data = GzwHttpUtils
                                        .submitPostData(
                                                "https://shop.example/weshop/index.php?g=AppInterface&m=retail&a=getRetailInfo",
                                                params, "utf-8");
                                Log.i("客服联系方式msg_data", msg_data);
                                // A Looper is prepared so the Toast calls below can be made on
                                // this worker thread.
                                Looper.prepare();
                                // Only a reply starting with "{" is parsed; anything else is
                                // treated as a network failure and shows the connection toast.
                                if (msg_data.startsWith("{")) {
                                    dialog.dismiss();
                                    List<Map<String, Object>> data = GzwParse
                                            .showDisContectParse(msg_data);
                                    // 如果结果为1表示有分销商信息，-1要重新登录，否则没有信息，跳去设置
                                    int result = (Integer) data.get(0).get(
                                            "result");
                                    String msg = (String) data.get(0).get("msg");
                                    Log.i("msg", msg);
                                    Log.i("result", String.valueOf(result));
                                    if (result == 1) {
                                        String phone = (String) data.get(0).get(
                                                "phone");
                                        String qq = (String) data.get(0).get(
                                                "qq");
                                        // The display screen needs both phone and qq non-empty.
                                        // Example: phone present but qq empty opens the setup
                                        // screen.
                                        if (phone == null || phone.equals("")
                                                || qq == null || qq.equals("")) {
                                            // 没有分销商信息，跳去设置页面
                                            Intent intent = new Intent(
                                                    mContext,
                                                    GzwSetDetailsActivity.class);
                                            intent.putExtra("title", "设置分销商信息");
                                            startActivity(intent);
                                        } else {
                                            // 有分销商信息
                                            Intent intent = new Intent(
                                                    mContext,
                                                    GzwShowDetailsActivity.class);
                                            intent.putExtra("title", "我的分销商信息");
                                            startActivity(intent);
                                        }
                                    } else if (result == -1) {
                                        // -1 means the login is no longer valid, so the user is
                                        // logged out.
                                        Util.exit(DistributionPersonActivity.this);
                                    } else {
                                        // Any other result shows the server's msg as a toast.
                                        Toast.makeText(mContext, msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // 请求失败
                                    dialog.dismiss();
                                    Toast.makeText(mContext, "请检查网络连接···",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Runs this thread's message queue so the toast can appear, then
                                // returns, as the looper is quit first.
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        }.start();
                    }
                });
                break;
        }
    }
}
