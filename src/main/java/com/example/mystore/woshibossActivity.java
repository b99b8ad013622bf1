/*
 * Drives a three-tab supplier screen: a paged goods list, a paged list of retailer applications,
 * and an expandable list of retailer groups. The tab buttons call applyClick, which swaps the
 * visible layouts and title-bar actions and starts the matching load. Filter pop-ups and XListView
 * pull gestures reset or advance the shared page counter num and reload. Goods and applications
 * are fetched off the main thread and passed to the mhandler Handler as what codes 1 to 4, which
 * rebuild adapters or show the shared empty view. Groups are fetched with AUtils.post and parsed
 * by Gson into FXS_Group objects for MyAdapter, and can be added through a dialog or edited in
 * FXSGroupActivity.
 */
package com.example.mystore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.BossAdapter;
import com.example.adapter.GzwApplyAdapter;
import com.example.base.BaseActivity;
import com.example.dialog.RuntCustomProgressDialog;
import com.example.entity.FXS_Group;
import com.example.entity.Group;
import com.example.entity.Map_XS_Group;
import com.example.entity.Product_Manager;
import com.example.entity.Supply;
import com.example.tool.SharedPreferencesUtil;
import com.example.utils.AUtils;
import com.example.utils.GzwHttpUtils;
import com.example.utils.GzwParse;
import com.example.utils.GzwUtils;
import com.example.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valteren.mystore.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class woshibossActivity extends BaseActivity implements XListView.IXListViewListener {

    private LinearLayout distributor_msg;// 分销商数据布局
    private LinearLayout goods_msg;// 商品布局
    /**
     * Indicator views of the three tabs; setBottom keeps exactly one of them visible.
     */
    private View apply_view1;
    private View apply_view2;
    private View apply_view3;

    @ViewInject(R.id.edit_icon)
    private TextView edit_icon;
    @ViewInject(R.id.add_icon)
    private TextView add_icon;

    /**
     * Progress dialog shared by setDisPort and setApplyPort, each of which shows it before
     * requesting and dismisses it when a reply arrives.
     */
    private RuntCustomProgressDialog dialog;
    @ViewInject(R.id.dis_lv)
    private XListView mDisListView;
    @ViewInject(R.id.apply_lv)
    private XListView mApplyListView;
    private BossAdapter bossAdapter;
    /**
     * Goods filter picked in the pop-up: 0, 1 or 2 for options text1 to text3. It is not sent with
     * the request and only reaches BossAdapter when handler case 1 builds it.
     */
    private int isReleased = 0;
    /**
     * Values 1 to 3 come from the other pop-up options; like isReleased it is handed to
     * GzwApplyAdapter rather than sent to the server.
     */
    private int isDispose = 0;// 申请列表筛选类型，0 表示全部

    /**
     * Goods rows gathered across loaded pages: page-1 loads clear it first and each setDisPort
     * reply appends, so its size can be compared with total to find the last page.
     */
    private List<Product_Manager> pList;

    /**
     * Current filter menu, rebuilt on every open by initmPopupWindowView and set to null when its
     * background is tapped.
     */
    private PopupWindow popupwindow;
    private int tag;//1表示供应商分销商品全部，2表示分销商申请列表
    private List<Map<String, Object>> mDisData;
    private List<Map<String, Object>> mApplyData;
    private LayoutAnimationController controller;
    private BitmapUtils bitmapUtils;
    /**
     * Application rows gathered across pages, appended only in handler case 2 and cleared before
     * every page-1 load.
     */
    private List<Map<String,Object>> applyList;
    /**
     * Main-thread handler used only to delay pull-to-refresh and load-more work by 2000 ms;
     * mhandler below is the one that receives load results.
     */
    private Handler mHandler;
    /**
     * Page number, starting at 1, sent as the num parameter; every full reload resets it to 1 and
     * only onLoadMore increments it.
     */
    private int num = 1;
    /**
     * Item count reported by the server for whichever paged list replied last; onLoadMore stops
     * paging when the loaded size equals it.
     */
    private int total = 0;
    /**
     * Only 1 and 2 are ever assigned; opening the third tab leaves it unchanged.
     */
    private int click_index = 1;//记录当前点击的哪一个
    /**
     * Filled in by the worker thread of setGroupPort and handed to each new BossAdapter.
     */
    private String group_id;//分组的id
    //分销商管理
    private RelativeLayout invite_layout;
    private ExpandableListView mainlistview = null;
    private Map<String,String>params;
    /**
     * Groups from the latest getGroup reply, shared by MyAdapter and sent to FXSGroupActivity by
     * editLayout.
     */
    private List<FXS_Group> list;
    private MyAdapter adapter;
    private LinearLayout nothing_layout;
    private Typeface iconface;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.gzw_apply_sup);
        // Injection must run before init, which sets typefaces and listeners on the injected icons
        // and list views.
        ViewUtils.inject(this);
        // The screen opens on the goods tab, so the title bar gets the goods filter button.
        setTitleBar(105);
        init();
        // Each list row fades in from transparent over 500 ms; the delay of 1 makes every row
        // start one full animation length after the row before it.
        AnimationSet set = new AnimationSet(false);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        controller = new LayoutAnimationController(set, 1);
        params = new HashMap<>();
        params.put("token", GzwUtils.getToken(mContext));
        // The dialog has to exist before setDisPort below, which shows it.
        dialog = new RuntCustomProgressDialog(mContext);
        dialog.setMessage("正在加载数据···");
        apply_view1 = this.findViewById(R.id.apply_view1);
        apply_view2 = this.findViewById(R.id.apply_view2);
        apply_view3 = this.findViewById(R.id.apply_view3);
        mDisListView.setLayoutAnimation(controller);
        invite_layout = (RelativeLayout) findViewById(R.id.invite_layout);
        nothing_layout = (LinearLayout) findViewById(R.id.sup_nothing_layout);
        //去掉二级列表的箭头
        mainlistview = (ExpandableListView) findViewById(R.id.main_expandablelistview);
        mainlistview.setGroupIndicator(null);
        goods_msg = (LinearLayout) findViewById(R.id.goods_msg);
        distributor_msg = (LinearLayout) findViewById(R.id.distributor_msg);
        //获取数据
        setGroupPort();
        setDisPort();
    }

    public void init() {
        // The icon font loaded from assets draws the add and edit glyphs in add_icon and
        // edit_icon.
        iconface = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        add_icon.setTypeface(iconface);
        edit_icon.setTypeface(iconface);
        pList = new ArrayList<>();
        applyList = new ArrayList<>();
        bitmapUtils = new BitmapUtils(mContext);
            // Both lists allow pull-up loading and send refresh and load-more gestures to this
            // activity's onRefresh and onLoadMore.
            mDisListView.setPullLoadEnable(true);
            mDisListView.setXListViewListener(this);
            mApplyListView.setPullLoadEnable(true);
            mApplyListView.setXListViewListener(this);

        // Created on the main thread, so the Runnables posted by onRefresh and onLoadMore run
        // there.
        mHandler = new Handler();
    }
    //切换三个界面
    public void applyClick(View v) {
        // Each paged tab resets its page counter and clears its list before loading, so the new
        // request starts at page 1 and the adapter shows only fresh rows.
        switch (v.getId()) {
            case R.id.apply_but1:
                click_index = 1;
                num = 1;
                pList.clear();
                setTitleBar(105);
                setBottom(apply_view1, apply_view2, apply_view3);
                goods_msg.setVisibility(View.VISIBLE);//商品列表显示
                distributor_msg.setVisibility(View.GONE);//分销商申请列表隐藏
                invite_layout.setVisibility(View.GONE);
                pList.clear();
                setDisPort();
                break;
            case R.id.apply_but2:
                click_index = 2;
                num = 1;
                applyList.clear();
                setTitleBar(104);
                setBottom(apply_view2, apply_view1, apply_view3);
                goods_msg.setVisibility(View.GONE);
                distributor_msg.setVisibility(View.VISIBLE);
                invite_layout.setVisibility(View.GONE);
                //分销商供应商列表
                setApplyPort();
                break;
            // The groups tab does not touch click_index, so pull gestures and onLoad keep acting
            // on whichever paged list was selected last.
            case R.id.apply_but3:
                setTitleBar(102);
                setBottom(apply_view3, apply_view2, apply_view1);
                goods_msg.setVisibility(View.GONE);
                distributor_msg.setVisibility(View.GONE);
                invite_layout.setVisibility(View.VISIBLE);
                // nothing_layout is one empty-state view shared by every tab, so it is hidden
                // here; only handler cases 3 and 4 show it again.
                nothing_layout.setVisibility(View.GONE);
                //分销商管理
                getGroup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * v1 becomes the only visible indicator; callers pass the chosen tab's view first.
     */
    public void setBottom(View v1, View v2, View v3) {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
    }

    @Override
    protected void setTitleBar(int showRight) {
        // The base class builds the title bar first; the cases below then set up its two_btn
        // filter button and right_set settings button for the given code.
        super.setTitleBar(showRight);
        switch (showRight) {
            // Code 102, the groups tab, hides the filter button but keeps the settings button.
            case 102://分销管理
                two_btn = (ImageView) findViewById(R.id.more_shaixuan_btn);
                two_btn.setVisibility(View.GONE);
                setSelect();
                break;
            case 104:// 分销商申请
                setSelect();
                two_btn = (ImageView) findViewById(R.id.more_shaixuan_btn);
                two_btn.setVisibility(View.VISIBLE);
                // A new listener is attached on each call, so tag always matches the tab whose
                // title bar was set last.
                two_btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tag = 2;
                        setSwitch(v, tag);
                    }
                });
                break;
            case 105:// 商品管理
                setSelect();
                two_btn = (ImageView) findViewById(R.id.more_shaixuan_btn);
                two_btn.setVisibility(View.VISIBLE);
                two_btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tag = 1;
                        setSwitch(v, tag);
                    }
                });
                break;
        }
    }

    /**
     * Shows the settings button and makes it open GzwSupplierSetActivity with a title extra; each
     * case of setTitleBar calls this.
     */
    private void setSelect() {
        right_set = (ImageView) findViewById(R.id.more_set_btn);
        right_set.setVisibility(View.VISIBLE);
        right_set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        GzwSupplierSetActivity.class);
                intent.putExtra("title", "供应商设置");
                startActivity(intent);
            }
        });
    }

    /**
     * Works as a toggle: a menu that is showing is dismissed, otherwise a fresh menu for tag is
     * built and shown below v, so one button both opens and closes it.
     */
    private void setSwitch(View v, int tag) {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        } else {
            initmPopupWindowView(tag);
            popupwindow.showAsDropDown(v);
        }
    }

    public void initmPopupWindowView(int tag) {
        View customView = null;
        // Tag 1 builds the goods filter with three options; any other tag builds the application
        // filter with four.
        if (tag == 1) {
            customView = getLayoutInflater().inflate(
                    R.layout.gzw_goods_options, null);
            TextView all = (TextView) customView
                    .findViewById(R.id.goods_options_text1);
            TextView no_release = (TextView) customView
                    .findViewById(R.id.goods_options_text2);
            TextView release = (TextView) customView
                    .findViewById(R.id.goods_options_text3);
            // 创建PopupWindow实例
            popupwindow = new PopupWindow(customView, 220,
                    LayoutParams.WRAP_CONTENT, true);
            all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option sets the filter, goes back to page 1 and clears pList before
                    // reloading, so rows from the previous filter are not kept; for example
                    // "release" sets isReleased to 2.
                    isReleased = 0;
                    num = 1;
                    pList.clear();
                    setDisPort();
                    popupwindow.dismiss();
                }
            });
            no_release.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isReleased = 1;
                    num = 1;
                    pList.clear();
                    setDisPort();
                    popupwindow.dismiss();
                }
            });
            release.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isReleased = 2;
                    num = 1;
                    pList.clear();
                    setDisPort();
                    popupwindow.dismiss();
                }
            });
        } else{
            customView = getLayoutInflater().inflate(
                    R.layout.gzw_dis_options, null);
            TextView all = (TextView) customView
                    .findViewById(R.id.dis_options_text1);
            TextView apply_mid = (TextView) customView
                    .findViewById(R.id.dis_options_text2);
            TextView pass = (TextView) customView
                    .findViewById(R.id.dis_options_text3);
            TextView no_pass = (TextView) customView
                    .findViewById(R.id.dis_options_text4);
            // 创建PopupWindow实例
            popupwindow = new PopupWindow(customView, 220,
                    LayoutParams.WRAP_CONTENT, true);
            all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isDispose runs from 0 to 3 for options text1 to text4; as in the goods menu,
                    // each choice restarts at page 1 with an empty applyList.
                    isDispose = 0;
                    num = 1;
                    applyList.clear();
                    setApplyPort();
                    popupwindow.dismiss();
                }
            });
            apply_mid.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isDispose = 1;
                    num = 1;
                    applyList.clear();
                    setApplyPort();
                    popupwindow.dismiss();
                }
            });
            pass.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isDispose = 2;
                    num = 1;
                    applyList.clear();
                    setApplyPort();
                    popupwindow.dismiss();
                }
            });
            no_pass.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isDispose = 3 ;
                    num = 1;
                    applyList.clear();
                    setApplyPort();
                    popupwindow.dismiss();
                }
            });
        }

        // Tapping the menu's background dismisses it and drops the reference, so the next
        // setSwitch builds a new one.
        customView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
            }
        });
    }

//分销商列表数据的group_id
    private String setGroupPort() {
        // The POST runs on a plain thread because GzwHttpUtils.submitPostData returns the reply
        // body directly and is read inline.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", GzwUtils.getToken(mContext));
        new Thread() {
            public void run() {
                String group_data = GzwHttpUtils
                        .submitPostData(
                                "https://store.example/weshop/index.php?g=AppInterface&m=group&a=getGroupList"
                                , params, "utf-8");
                Log.i("分组数据group_data", group_data + "    params"
                        + String.valueOf(params));
                // Looper.prepare gives this worker thread a Looper, so Toast.makeText can be
                // called from it.
                Looper.prepare();
                // A reply that does not start with "{" is treated as a network failure.
                if (group_data.startsWith("{")) {
                    List<Map<String, Object>> data = GzwParse
                            .groupParse(group_data);
                    // GzwParse.groupParse puts result, msg and group_id in the first map; result 1
                    // stores group_id, any other result shows msg.
                    int result = (int) data.get(0).get("result");
                    String msg = (String) data.get(0).get("msg");
                    if (result == 1) {
                         group_id=data.get(0).get("group_id").toString();
                        Log.i("返回的分组id",group_id );
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请检查网络连接···",
                                    Toast.LENGTH_SHORT).show();
                }
                // Quitting before loop() lets loop() deliver the messages already due and then
                // return, so the thread can end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
        // Returns group_id as it stands when the thread starts; the fetched id is written to the
        // field later.
        return group_id;
    }

    //分销商，供应商列表
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mDisListView.setVisibility(View.VISIBLE);
                    nothing_layout.setVisibility(View.GONE);
                    // A new adapter is made for each page, carrying the isReleased filter and
                    // group_id current at that moment.
                    bossAdapter = new BossAdapter(mContext, pList,
                            isReleased,group_id,mDisListView);
                    mDisListView.setAdapter(bossAdapter);
                    break;
                case 2:
                    // the page is added here, on the main thread that clears and shows the list
                    applyList.addAll((List<Map<String, Object>>) msg.obj);
                    mApplyListView.setVisibility(View.VISIBLE);
                    nothing_layout.setVisibility(View.GONE);
                    GzwApplyAdapter distributorAdapter = new GzwApplyAdapter(mContext, applyList, mApplyListView,isDispose);
                    mApplyListView.setAdapter(distributorAdapter);
                    break;
                case 3:
                    mDisListView.setVisibility(View.GONE);
                    nothing_layout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mApplyListView.setVisibility(View.GONE);
                    nothing_layout.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    public void setDisPort() {
        // Only token and page num are sent; the isReleased filter is applied afterwards through
        // BossAdapter.
        Map<String, String > parm = new HashMap<>();
        parm.put("token", GzwUtils.getToken(mContext));
        parm.put("num", num + "");
        // Shown here and dismissed first thing in the response callback.
        dialog.show();

        AUtils.post("https://store.example/weshop/index.php?g=AppInterface&m=supply&a=supplyItemList", parm, new AUtils.Callback() {
            @Override
            public void response(String url, byte[] bytes) {
                dialog.dismiss();
                try {
                    String json = new String(bytes, "utf-8");
                    JSONObject obj = new JSONObject(json);
                    // A result other than the string "1" leaves pList, total and the views
                    // unchanged.
                    if (obj.optString("result").equals("1")) {
                        JSONObject dataJson = obj.optJSONObject("data");
                        JSONArray array = dataJson.optJSONArray("itemList");
                        // total is taken only from non-empty pages. An empty itemList sets total
                        // to 0 and sends code 3, and the loop below is skipped, so rows from
                        // earlier pages stay in pList.
                        if(array.length() > 0){
                            String strtotal = dataJson.optString("total");
                            if (strtotal != null && strtotal.length() > 0) {
                                total = Integer.parseInt(strtotal);
                            }
                        }else{
                            total = 0;
                            Message msg1 = new Message();
                            msg1.what = 3;
                            mhandler.sendMessage(msg1);
                        }
                        if (array.length() > 0) {
                            for(int i =0; i < array.length(); i++){
                                Product_Manager product = new Product_Manager();
                                String itemType = array.optJSONObject(i).optString("itemType");
                                if (itemType.equals("2")) {
                                    String purchasePrice = array.optJSONObject(i).optString("purchasePrice");
                                    product.setPurchasePrice(purchasePrice);
                                }
                                JSONObject itemJson = array.optJSONObject(i);
                                product.setItemType(itemType);
                                product.setGoods_id(itemJson.optString("id"));
                                product.setItemName(itemJson.optString("itemName"));
                                product.setItemPortrait(itemJson.optString("itemPortrait"));
                                product.setItemPrice(itemJson.optString("itemPrice"));
                                product.setItemStore(itemJson.optString("itemStore"));
                                product.setItemUrl(itemJson.optString("itemUrl"));
                                product.setItemType1(itemJson.optString("itemType1"));
                                product.setItem_supply(itemJson.optString("item_supply"));
                                product.setPurchasePrice(itemJson.optString("purchasePrice"));
                                product.setSuggestPrice(itemJson.optString("suggestPrice"));
                                product.setSale_price_min(itemJson.optString("sale_price_min"));
                                product.setSale_price_max(itemJson.optString("sale_price_max"));
                                // When item_supply is "1" the item carries a supply price block;
                                // if that block is missing, four "0" prices are used so such items
                                // get a Supply object either way.
                                if(itemJson.optString("item_supply").equals("1")){
                                    Supply s = new Supply();
                                    JSONObject supplyJson = itemJson.optJSONObject("supply");
                                    if(supplyJson == null || supplyJson.equals("null")){
                                        s.setPurchase_price("0");
                                        s.setSale_price_min("0");
                                        s.setSale_price_max("0");
                                        s.setSuggest_price("0");
                                        product.setSupply(s);
                                    }else{
                                        s.setPurchase_price(supplyJson.optString("purchase_price"));
                                        s.setSale_price_min(supplyJson.optString("sale_price_min"));
                                        s.setSale_price_max(supplyJson.optString("sale_price_max"));
                                        s.setSuggest_price(supplyJson.optString("suggest_price"));
                                        product.setSupply(s);
                                    }
                                }
                                List<Group> l = new ArrayList<>();
                                // optJSONArray gives null when group is absent or not an array,
                                // and in that case setGroup is not called.
                                JSONArray arr = itemJson.optJSONArray("group");
                                if(arr != null){
                                    for(int j = 0; j < arr.length(); j++){
                                        Group g = new Group();
                                        g.setId(arr.optJSONObject(j).optString("id"));
                                        g.setName(arr.optJSONObject(j).optString("name"));
                                        g.setShop_id(arr.optJSONObject(j).optString("shop_id"));
                                        g.setListorder(arr.optJSONObject(j).optString("listorder"));
                                        g.setCreate_time(arr.optJSONObject(j).optString("create_time"));
                                        g.setCid(arr.optJSONObject(j).optString("cid"));
                                        g.setSale_price_max(arr.optJSONObject(j).optString("sale_price_max"));
                                        g.setPurchase_price(arr.optJSONObject(j).optString("purchase_price"));
                                        g.setSale_price_min(arr.optJSONObject(j).optString("sale_price_min"));
                                        g.setSuggest_price(arr.optJSONObject(j).optString("suggest_price"));
                                        l.add(g);
                                    }
                                    product.setGroup(l);
                                }
                                pList.add(product);
                            }
                            // pList.size() counts rows from every page loaded so far, so code 1
                            // rebuilds the adapter over all of them.
                            if (pList.size() > 0) {
                                Message msg1 = new Message();
                                msg1.what = 1;
                                mhandler.sendMessage(msg1);
                            } else {
                                Message msg1 = new Message();
                                msg1.what = 3;
                                mhandler.sendMessage(msg1);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

                @Override
                public boolean isCanncel(String url) {
                    return false;
                }
            });
    }

    public void setApplyPort() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", GzwUtils.getToken(mContext));
        // As in setDisPort, only token and num are sent; isDispose goes to GzwApplyAdapter
        // instead.
        params.put("num", num + "");
        dialog.show();
        // The parsed page reaches applyList only through msg.obj and handler case 2, so the list
        // is changed on the main thread.
        new Thread() {
            public void run() {
                String apply_str = GzwHttpUtils
                        .submitPostData(
                                "https://store.example/weshop/index.php?g=AppInterface&m=supply&a=retailApplyList",
                                params, "utf-8");
                Log.i("dis_data", apply_str + "    params"
                        + String.valueOf(params));
                Looper.prepare();
                if (apply_str.startsWith("{")) {
                    dialog.dismiss();
                    mApplyData = GzwParse.disApplyParse(apply_str);
                    int result = (int) mApplyData.get(0).get("result");
                    String msg = (String) mApplyData.get(0).get("msg");
                    // total is read from the first parsed map and set to 0 when that value is
                    // missing or empty; for example "37" gives 37.
                    String totalStr = (String) mApplyData.get(0).get("total");
                    if (totalStr != null && totalStr.length() > 0) {
                        total = Integer.parseInt(totalStr);
                    } else {
                        total = 0;
                    }
                    // Result 1 sends code 2 with the whole parsed list; other results send code 4
                    // and show the server's msg.
                    if (result == 1) {
                        Message msg1 = new Message();
                        msg1.what = 2;
                        msg1.obj = mApplyData;
                        mhandler.sendMessage(msg1);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 4;
                        mhandler.sendMessage(msg1);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    dialog.dismiss();
                    Message msg1 = new Message();
                    msg1.what = 4;
                    mhandler.sendMessage(msg1);
                    Toast.makeText(mContext,
                            "请检查网络连接···",
                            Toast.LENGTH_SHORT).show();
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }
    //分销商管理
    public void getGroup() {
        String url = "https://shopapi.example/weshop/index.php?g=AppInterface&m=Supply&a=retailGroup";
        Map<String, String> params = new HashMap<String, String>();
        // Uses the token field rather than GzwUtils.getToken, which the other loaders call.
        params.put("token", token);
        AUtils.post(url, params, new AUtils.Callback() {

            @Override
            public void response(String url, byte[] bytes) {
                try {
                    String str = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(str);
                    // list is replaced by an empty list before the result check, so a failed reply
                    // leaves list empty while the adapter set earlier keeps its own list.
                    list = new ArrayList<>();
                    if (object.optString("result").equals("1")) {
                        Gson gson = new Gson();
                        JSONArray array = object.getJSONArray("data");
                        // Gson maps the data array to FXS_Group objects; each group's getRetail
                        // list gives the child rows and getURL gives the image host.
                        list = gson.fromJson(array.toString(),
                                new TypeToken<List<FXS_Group>>() {
                                }.getType());
                        Log.i("list",list.toString());
                        adapter = new MyAdapter(list);
                        mainlistview.setAdapter(adapter);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isCanncel(String url) {
                return false;
            }

        });
    }

    /**
     * Expandable adapter with one group row per FXS_Group and one child row per entry in that
     * group's getRetail list; positions serve as ids.
     */
    class MyAdapter extends BaseExpandableListAdapter {
        private List<FXS_Group> list;

        public MyAdapter(List<FXS_Group> list) {
            this.list = list;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getRetail().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            list.get(groupPosition).getRetail().get(childPosition);
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.layout_children, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.img);
            TextView tv = (TextView) convertView.findViewById(R.id.name);
            TextView phone = (TextView) convertView.findViewById(R.id.phone);
            // Child rows show the shop nickname and phone, and every field is set again on each
            // call because convertView may be a reused row.
            tv.setText(list.get(groupPosition).getRetail().get(childPosition).getShop_nickname());
            phone.setText(list.get(groupPosition).getRetail().get(childPosition).getShop_phone());
            String filename = list.get(groupPosition).getRetail().get(childPosition).getFilename();
            String ext = list.get(groupPosition).getRetail().get(childPosition).getExt();
            String url = list.get(groupPosition).getRetail().get(childPosition).getUrl();
            String Url = list.get(groupPosition).getURL();
            bitmapUtils.display(iv, "http://" + Url + "/weshop" + url + filename + ext);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).getRetail().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_parent, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.parent_textview);
            tv.setText(list.get(groupPosition).getName());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The list view calls this to ask whether a child can be selected, and each call shows
            // a toast with the group and child index, such as group 1, child 0.
            Toast.makeText(mContext, "当前选中的是第" + groupPosition + "组第" + childPosition + "个", Toast.LENGTH_LONG).show();
            return true;
        }

    }

    //添加
    public void showFxsAddDialog() {
        View v = getLayoutInflater().inflate(R.layout.fxs_add_dialog, null);
        // This local Dialog in MyDialogStyle hides the progress-dialog field inside this method.
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
        dialog.setContentView(v, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        final EditText name = (EditText) v.findViewById(R.id.name);
        RelativeLayout qd = (RelativeLayout) v.findViewById(R.id.qd_layout);
        RelativeLayout qx = (RelativeLayout) v.findViewById(R.id.qx_layout);
        qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed name is sent exactly as entered, including an empty one, and the
                // dialog closes without waiting for the reply.
                addGroup(name.getText().toString());
                dialog.dismiss();
            }
        });
        qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * xUtils binds this to add_layout taps through the ViewUtils.inject call in onCreate.
     */
    @OnClick(R.id.add_layout)
    public void add_layout(View v) {
        showFxsAddDialog();
    }

    @OnClick(R.id.edit_layout)
    public void editLayout(View v) {
        Intent intent = new Intent();
        Map_XS_Group m = new Map_XS_Group();
        // The group list goes under key "list" inside a Serializable Map_XS_Group, placed in the
        // extras under "bundle"; it is whatever the latest getGroup reply left in list.
        Map<String, List<FXS_Group>> map = new HashMap<>();
        map.put("list", list);
        m.setList(map);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle", m);
        intent.putExtras(bundle);
        intent.putExtra("title", "分组管理");
        intent.setClass(this, FXSGroupActivity.class);
        startActivity(intent);
    }

    public void addGroup(String name) {
        String url = "https://shopapi.example/weshop/index.php?g=AppInterface&m=Supply&a=addGroup";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("name", name);
        AUtils.post(url, params, new AUtils.Callback() {

            @Override
            public void response(String url, byte[] bytes) {
                try {
                    String str = new String(bytes, "utf-8");
                    JSONObject object = new JSONObject(str);
                    // On success the groups are fetched again so the new group appears in the
                    // expandable list; a failure only shows a toast.
                    if (object.optString("result").equals("1")) {
                        Toast.makeText(mContext, "添加成功!", Toast.LENGTH_LONG).show();
                        getGroup();
                    } else {
                        Toast.makeText(mContext, "添加失败!", Toast.LENGTH_LONG).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isCanncel(String url) {
                return false;
            }

        });
    }

    @Override
    public void onRefresh() {
        // After 2000 ms on the main thread, the current paged tab starts again from page 1 with
        // its list cleared; onLoad runs right after the request is sent, not when the reply
        // arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                num = 1;
                if (click_index == 1) {
                    pList.clear();
                    setDisPort();
                    onLoad();
                } else if (click_index == 2) {
                    applyList.clear();
                    setApplyPort();
                    onLoad();
                }
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty list means nothing has loaded yet, so the Runnable returns before
                // onLoad; when the loaded size equals total the end has been reached. For example,
                // total 12 with 10 rows loaded moves num from 1 to 2 and asks for page 2, while
                // total 12 with 12 rows only shows the toast.
                if (click_index == 1) {
                    if (pList.size() == 0) {
                        return;//finish the method
                    } else if (total == pList.size()) {
                        Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_LONG).show();
                    } else {
                        num++;
                        setDisPort();
                    }
                    onLoad();
                } else if (click_index == 2) {
                    if (applyList.size() == 0) {
                        return;//finish the method
                    } else if (total == applyList.size()) {
                        Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_LONG).show();
                    } else {
                        num++;
                        setApplyPort();
                    }
                    onLoad();
                }
            }
        }, 2000);

    }

    //刷新时间
    private void onLoad() {
        // Stops the refresh header and the load-more footer of the list chosen by click_index and
        // shows the time stored by SharedPreferencesUtil.
        if (click_index == 1) {
            mDisListView.stopRefresh();
            mDisListView.stopLoadMore();
            mDisListView.setRefreshTime(SharedPreferencesUtil.
                    readTime(getApplicationContext()));
        } else if (click_index == 2) {
            mApplyListView.stopRefresh();
            mApplyListView.stopLoadMore();
            mApplyListView.setRefreshTime(SharedPreferencesUtil.
                    readTime(getApplicationContext()));
        }

    }

    @Override
    protected void onRestart() {
        // num is reset only when the goods tab is current, yet pList is cleared and both goods and
        // groups reload whichever tab is showing.
        if (click_index == 1) {
            num = 1;
        }
        pList.clear();
        getGroup();
        setDisPort();
        super.onRestart();
    }
}
