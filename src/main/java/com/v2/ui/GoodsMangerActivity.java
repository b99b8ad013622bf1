/*
 * Shows the seller's goods as one of two server-side lists, on sale (status 1) or in the warehouse
 * (status 2), in an LRecyclerView whose header holds the search box, the two tab buttons, the sort
 * selector and an empty-state view. Every reload goes through getDataType, which records the
 * current tab, clears the adapter and builds a GoodsMangerParam for getGoodsLsit; that method
 * fills the adapter from the response and shows the empty state. Row actions from the adapter
 * callback (edit, list or unlist, copy, delete, share) open a popup first and then send a single
 * request; on success the row is removed in place or the current tab is reloaded. The handlers
 * share mCurrentGoodStateType, mSortType, mSearchStr and mCall, and every response handler calls
 * Util.exit when the server returns result -1.
 */
package com.v2.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.dialog.RuntMMAlert;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.v2.Network.Http;
import com.v2.adapter.GoodsMangerAdapter;
import com.v2.analysis.Base2Res;
import com.v2.analysis.EditGoodsData;
import com.v2.analysis.GoodsDetailSpecs;
import com.v2.analysis.GoodsList1Item;
import com.v2.analysis.GoodsListData;
import com.v2.param.GoodsMangerParam;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.v2.view.ConfirmPopupwindow;
import com.v2.view.GoodsManagerSharePopupwindow;
import com.v2.view.StockModifyPopupwindow;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsMangerActivity extends BaseActivity {
    private static final int SIZE = 10;
    /**
     * Intent extra key for the goods id, set only when a non-supply item is opened in
     * AddGoodsActivity for editing.
     */
    public static final String EDIT_ID = "edit_goods_id";

    private EditText edtSearch;
    private Button btnSales;
    private Button btnRepertory;

    private GoodsMangerAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerView rcList;

    /**
     * Holds only the in-flight pull-to-refresh call, so that any later non-refresh load can cancel
     * it and a late refresh reply cannot overwrite the newer list.
     */
    private Call mCall;

    private View mEmpty;
    private ImageView ivEmptyIcon;
    private TextView tvEmptyText;

    /**
     * Stays -1 until the first getDataType call, which always sets it to TYPE1 or TYPE2; any type
     * other than TYPE1 is treated as TYPE2.
     */
    private int mCurrentGoodStateType = -1;
    /**
     * These values are also sent to the server as the list status filter.
     */
    private static final int TYPE1 = 1;//出售中
    private static final int TYPE2 = 2;//仓库中

    private Button btnSearch;
    private Button btnSort;
    private View mSort;
    private TextView tvSort;
    /**
     * Index into mSortTypes labels and the value sent as params.sort; it starts at 0, so the first
     * label is shown before the user picks one.
     */
    private int mSortType;
    /**
     * Last non-empty search text; the sort dialog reuses it, and any getDataType call made without
     * a name resets it to null.
     */
    private String mSearchStr;
    private String[] mSortStrs;
    /**
     * Labels for the copy dialog; CopyOnAlert reads index 0 as link plus name, 1 as link only and
     * 2 as name only.
     */
    private String[] mCopyStrs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_goods_manager);
        initView();
        // The first load shows the on-sale tab with a progress dialog (isSwitch true) and no
        // search filter.
        getDataType(TYPE1, null, false, true);
    }

    private void initView() {
        setTitleBar(109);

        rcList = (LRecyclerView) findViewById(R.id.rc_list);
        mAdapter = new GoodsMangerAdapter(this, new MAdapterCallBack());
        // The wrapping adapter is what allows the header view to be added above the goods rows.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);
        rcList.setLayoutManager(new LinearLayoutManager(this));

        // Inflated against rcList for layout params but not attached; it is added as a list header
        // below, so the search bar and tabs scroll with the rows.
        View header = LayoutInflater.from(this).inflate(R.layout.v2_goods_manager_head, rcList, false);
        mEmpty = header.findViewById(R.id.empty_layout);
        ivEmptyIcon = (ImageView) header.findViewById(R.id.iv_empty_icon);
        tvEmptyText = (TextView) header.findViewById(R.id.tv_empty_text);
        edtSearch = (EditText) header.findViewById(R.id.edit_name);
        btnSearch = (Button) header.findViewById(R.id.btn_search);
        btnSales = (Button) header.findViewById(R.id.btn_soling);
        btnRepertory = (Button) header.findViewById(R.id.btn_repertory);
        mSort = header.findViewById(R.id.btn_sort);
        tvSort = (TextView) header.findViewById(R.id.tv_sort);

        btnSearch.setOnClickListener(this);
        btnSales.setOnClickListener(this);
        btnRepertory.setOnClickListener(this);
        mSort.setOnClickListener(this);

        findViewById(R.id.add_layout).setOnClickListener(this);

        mLRecyclerViewAdapter.addHeaderView(header);
        rcList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears any earlier TheEnd or error footer before the list is reloaded.
                RecyclerViewStateUtils.setFooterViewState(rcList, LoadingFooter.State.Normal);
                // A pull-to-refresh reloads the current tab without a name, which also empties the
                // search box; isSwitch is false, so no progress dialog appears.
                getDataType(mCurrentGoodStateType, null, true, false);
            }
        });

        rcList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more sends no request and only marks the footer as TheEnd, because
                // getDataType always asks for page 1 and the list holds just that reply.
                RecyclerViewStateUtils.setFooterViewState(GoodsMangerActivity.this, rcList,
                        0, LoadingFooter.State.TheEnd, null);
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action goes through the same click path as the search
                // button, so empty text is ignored the same way.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(btnSearch);
                    handled = true;
                }
                return handled;
            }
        });
        mSortStrs = mContext.getResources().getStringArray(R.array.array_sort);
        tvSort.setText(mSortStrs[mSortType]);

        mCopyStrs = getResources().getStringArray(R.array.array_copy);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, if Util.isShouldHideInput reports that the touch should dismiss
        // input, the soft keyboard is hidden and the focused view loses focus before the event is
        // dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Util.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns RESULT_OK reloads the current tab with a progress dialog
        // and drops the search filter.
        if (resultCode == RESULT_OK) {
            getDataType(mCurrentGoodStateType, null, false, true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_layout: {
                Intent intent = new Intent(this, AddGoodsActivity.class);
                // AddGoodsActivity receives its screen title as an extra; the same activity is
                // reused for editing with a different title.
                intent.putExtra("title", "发布商品");
                startActivityForResult(intent, 1234);
            }
            break;
            case R.id.btn_search:
                String str = edtSearch.getText().toString();
                // Empty search text is ignored and the list shown stays as it is.
                if (str != null && str.length() > 0) {
                    mSearchStr = str;
                    getDataType(mCurrentGoodStateType, str, false, true);
                }
                break;
            case R.id.btn_soling:
                // Tapping the tab that is already shown does nothing; only a real switch reloads.
                if (mCurrentGoodStateType != TYPE1) {
                    getDataType(TYPE1, null, false, true);
                }
                break;
            case R.id.btn_repertory:
                if (mCurrentGoodStateType != TYPE2) {
                    getDataType(TYPE2, null, false, true);
                }
                break;
            case R.id.btn_sort: {
                RuntMMAlert.showAlert(this, "", mSortStrs, null, new SortOnAlert());
            }
            break;
            case R.id.up_down_all_btn: {
                String title, leftStr;
                // The tab is captured when the popup opens, so the bulk action matches the tab the
                // user saw even if they switch tabs before confirming.
                final int type = mCurrentGoodStateType;
                final ConfirmPopupwindow popupwindow = new ConfirmPopupwindow(this);
                // On the on-sale tab the confirm button takes everything off sale; on the
                // warehouse tab it puts everything on sale.
                if (mCurrentGoodStateType == TYPE1) {
                    title = getString(R.string.offsale_all_product);
                    leftStr = "下架";
                } else {
                    title = getString(R.string.onsale_all_product);
                    leftStr = "上架";
                }
                popupwindow.setTitle(title, leftStr, getString(R.string.cancel));
                popupwindow.setConfirmPopupwindowListener(new ConfirmPopupwindow.ConfirmPopupwindowListener() {
                    @Override
                    public void left() {
                        getAllSetOnSale(type);
                    }

                    @Override
                    public void right() {
                    }
                });
                popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
            break;
        }
    }

    /**
     * Starts a reload of a tab: it highlights the chosen tab, empties the rows and hides the empty
     * view at once, then requests page 1 with the current sort and an optional name filter.
     * isRefresh marks a pull-to-refresh and isSwitch shows a progress dialog; both flags make
     * getGoodsLsit replace the list rather than append to it.
     */
    private void getDataType(int type, String name, boolean isRefresh, boolean isSwitch) {
        if (type == TYPE1) {
            mCurrentGoodStateType = TYPE1;
            btnSales.setTextColor(ContextCompat.getColor(this, R.color.red));
            btnRepertory.setTextColor(ContextCompat.getColor(this, R.color.gray_deep));
        } else {
            mCurrentGoodStateType = TYPE2;
            btnSales.setTextColor(ContextCompat.getColor(this, R.color.gray_deep));
            btnRepertory.setTextColor(ContextCompat.getColor(this, R.color.red));
        }
        // The old rows are dropped before the request, so rows from the other tab never show while
        // the new list loads.
        mAdapter.clear();

        if (mEmpty.getVisibility() == View.VISIBLE) {
            mEmpty.setVisibility(View.GONE);
        }

        GoodsMangerParam params = new GoodsMangerParam();
        params.token = getToken();
        params.num = 1;
        params.status = type;
        params.sort = mSortType;
        params.item_name = name;
        if (isSwitch) {
            showProgressDialog(getResources().getString(R.string.loading_data));
        }
        // A load without a name clears the search box and mSearchStr, so the visible text always
        // matches the filter in use.
        if (params.item_name == null) {
            edtSearch.setText(null);
            mSearchStr = null;
        }
        getGoodsLsit(params, isRefresh, isSwitch);
    }

    /**
     * Removes one row after a successful list, unlist or delete request, then notifies the removed
     * row and the range after it, so later rows rebind with their new positions. Example: with 5
     * rows, removing position 2 leaves 4 and refreshes positions 2 and 3. A position at or past
     * the end is ignored.
     */
    private void removeRefresh(int position) {
        List<GoodsList1Item> itemData = mAdapter.getDataList();
        if (position < itemData.size()) {
            itemData.remove(position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyItemRangeChanged(position, itemData.size() - position);
        }
    }

    /**
     * 获取商品列表
     *
     * @param isSwitch  tab切换刷新
     */
    private void getGoodsLsit(final GoodsMangerParam params, final boolean isRefresh, final boolean isSwitch) {
        // A tab switch resets the footer, so a TheEnd or error state from the earlier list does
        // not carry over.
        if (isSwitch) {
            RecyclerViewStateUtils.setFooterViewState(rcList, LoadingFooter.State.Normal);
        }

        Call call = Http.getInstance().getGoodsLsit(params, new Callback<Base2Res<GoodsListData>>() {
            @Override
            public void onResponse(Call<Base2Res<GoodsListData>> call, Response<Base2Res<GoodsListData>> response) {
                // Once the refresh answers, the spinner stops and mCall is released, since that
                // call can no longer be cancelled.
                if (isRefresh) {
                    rcList.refreshComplete();
                    mCall = null;
                }
                // Runs on every reply, even when no dialog was shown, for example on refresh.
                hideProgressDialog();
                if (response.body() != null && response.isSuccessful()) {
                    Base2Res<GoodsListData> res = response.body();
                    if (res.result == 1) {
                        GoodsListData data = res.data;
                        // Refresh and tab switch replace all rows; when neither flag is set the
                        // reply is appended, and an empty page only marks the footer TheEnd.
                        if (isRefresh || isSwitch) {
                            // With a name filter an empty reply shows the no-match message and
                            // no_product icon; without one, the general no-data message and
                            // no_order icon are used.
                            if (params.item_name != null) {
                                mAdapter.getDataList().clear();
                                if (data != null && data.itemList != null) {
                                    if (data.itemList.size() > 0) {
                                        mAdapter.getDataList().addAll(data.itemList);
                                        mEmpty.setVisibility(View.GONE);
                                    } else {
                                        ivEmptyIcon.setImageResource(R.drawable.no_product);
                                        tvEmptyText.setText("没有找到与之匹配的商品！");
                                        mEmpty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ivEmptyIcon.setImageResource(R.drawable.no_product);
                                    tvEmptyText.setText("没有找到与之匹配的商品！");
                                    mEmpty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mAdapter.getDataList().clear();
                                if (data != null && data.itemList != null) {
                                    mAdapter.getDataList().addAll(data.itemList);
                                }
                                if (mAdapter.getDataList().size() > 0) {
                                    mEmpty.setVisibility(View.GONE);
                                } else {
                                    ivEmptyIcon.setImageResource(R.drawable.no_order);
                                    tvEmptyText.setText("暂无数据！");
                                    mEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (data != null && data.itemList != null && data.itemList.size() > 0) {
                                mAdapter.addAll(data.itemList);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(GoodsMangerActivity.this, rcList,
                                        0, LoadingFooter.State.TheEnd, null);
                            }
                        }
                        // Returning here skips the network-error footer below, which applies only
                        // when the request did not succeed.
                        return;
                    } else {
                        // Result -1 ends the session through Util.exit; any other result shows the
                        // server message if there is one.
                        if (res.result == -1) {
                            Util.exit(GoodsMangerActivity.this);
                        } else {
                            if (res.msg != null && !res.msg.isEmpty()) {
                                ToastSet.showText(GoodsMangerActivity.this, res.msg);
                            }
                        }
                    }
                }
                // The error footer is only for append-style loads; its click handler only switches
                // the footer back to Loading.
                if (!isRefresh && !isSwitch) {
                    RecyclerViewStateUtils.setFooterViewState(GoodsMangerActivity.this, rcList,
                            0, LoadingFooter.State.NetWorkError, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RecyclerViewStateUtils.setFooterViewState(GoodsMangerActivity.this, rcList,
                                            0, LoadingFooter.State.Loading, null);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<Base2Res<GoodsListData>> call, Throwable t) {
                hideProgressDialog();
                // A cancelled refresh, such as one dropped by a later tab switch, skips the
                // network check so no connection message appears.
                if (!call.isCanceled()) {
                    Util.isNetAvailable(GoodsMangerActivity.this);
                }

                // A failed refresh still has to end the pull-to-refresh spinner and release mCall.
                if (isRefresh) {
                    mCall = null;
                    rcList.refreshComplete();
                }
            }
        });

        // The call object is available right after it is enqueued. A refresh keeps it in mCall;
        // any other load cancels a pending refresh. Example: the user pulls to refresh and then
        // taps the warehouse tab, so the refresh call is cancelled and its onFailure stops the
        // spinner without a network message.
        if (isRefresh) {
            mCall = call;
        } else {
            if (mCall != null) {
                mCall.cancel();
                mCall = null;
            }
        }
    }

    /**
     * status 1 puts the item on sale and 2 takes it off. type is the tab that was shown when the
     * popup opened; the row is removed only if that tab is still current, because position indexes
     * that tab's list.
     */
    private void getUpAndDown(int status, int itemId, final int position, final int type) {
        if (status == 1) showProgressDialog("上架中...");
        else showProgressDialog("下架中...");
        Http.getInstance().getUpAndDown(getToken(), status, itemId, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<String> res = response.body();
                    if (res.result == 1) {
                        if (mCurrentGoodStateType == type) {
                            removeRefresh(position);
                        }
                    } else if (res.result == -1) {
                        Util.exit(GoodsMangerActivity.this);
                        return;
                    }
                    // Shown after success and after any result other than -1.
                    ToastSet.showText(GoodsMangerActivity.this, res.msg);
                } else {
                    ToastSet.showText(GoodsMangerActivity.this, R.string.all_request_fail);
                }
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                hideProgressDialog();
                Util.isNetAvailable(GoodsMangerActivity.this);
            }
        });
    }

    /**
     * Deletes one item; like the list and unlist action, it removes the row only if the user is
     * still on the tab where it was tapped.
     */
    private void getDeleteGoods(int itemId, final int position, final int type) {
        showProgressDialog("删除商品中...");
        Http.getInstance().getDeleteGoods(getToken(), itemId, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<String> res = response.body();
                    if (res.result == 1) {
                        if (mCurrentGoodStateType == type) {
                            removeRefresh(position);
                        }
                    } else if (res.result == -1) {
                        Util.exit(GoodsMangerActivity.this);
                        return;
                    }
                    ToastSet.showText(GoodsMangerActivity.this, res.msg);
                } else {
                    ToastSet.showText(GoodsMangerActivity.this, R.string.all_request_fail);
                }
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                hideProgressDialog();
                Util.isNetAvailable(GoodsMangerActivity.this);
            }
        });
    }

    /**
     * type 为当前列表类型：TYPE1 时全部下架，否则全部上架
     *
     * @param type
     */
    private void getAllSetOnSale(final int type) {
        // paramStatus is the target status: the on-sale tab sends 2 to move everything to the
        // warehouse, and the warehouse tab sends 1. On success the same tab is reloaded.
        int paramStatus;
        if (type == TYPE1) {
            showProgressDialog("下架所有商品中...");
            paramStatus = 2;
        } else {
            showProgressDialog("上架所有商品中...");
            paramStatus = 1;
        }
        Http.getInstance().getAllSetOnSale(getToken(), paramStatus, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<String> res = response.body();
                    if (res.result == 1) {
                        getDataType(type, null, false, true);
                    } else if (res.result == -1) {
                        Util.exit(GoodsMangerActivity.this);
                        return;
                    }
                    ToastSet.showText(GoodsMangerActivity.this, res.msg);
                } else {
                    ToastSet.showText(GoodsMangerActivity.this, R.string.all_request_fail);
                }
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                hideProgressDialog();
                Util.isNetAvailable(GoodsMangerActivity.this);
            }
        });
    }

    /**
     * Loads an item's specs so the stock popup can be shown. The popup opens only when
     * standardList is not empty; an empty list closes silently with no message. Its submit button
     * sends the edited specs to postStockList together with the popup, so it can be dismissed on
     * success.
     */
    private void getGoodsDetail(final int id) {
        showProgressDialog("获取库存中...");
        Http.getInstance().getGoodsDetail(getToken(), id, new Callback<Base2Res<EditGoodsData>>() {
            @Override
            public void onResponse(Call<Base2Res<EditGoodsData>> call, Response<Base2Res<EditGoodsData>> response) {
                hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<EditGoodsData> res = response.body();
                    if (res.result == 1) {
                        EditGoodsData data = res.data;
                        if (data != null) {
                            if (data.standardList != null && data.standardList.size() > 0) {
                                final StockModifyPopupwindow popupwindow = new StockModifyPopupwindow(GoodsMangerActivity.this, id, data.standardList);
                                popupwindow.setPopupwindowListener(new StockModifyPopupwindow.PopupwindowListener() {
                                    @Override
                                    public void submit(List<GoodsDetailSpecs> datalist, int id) {
                                        postStockList(datalist, id, popupwindow);
                                    }
                                });
                                popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                            }
                        } else
                            ToastSet.showText(GoodsMangerActivity.this, "没找到数据!");
                    } else if (res.result == -1) {
                        Util.exit(GoodsMangerActivity.this);
                    } else
                        ToastSet.showText(GoodsMangerActivity.this, res.msg);
                } else
                    ToastSet.showText(GoodsMangerActivity.this, getString(R.string.all_request_fail));
            }

            @Override
            public void onFailure(Call<Base2Res<EditGoodsData>> call, Throwable t) {
                hideProgressDialog();
                Util.isNetAvailable(GoodsMangerActivity.this);
            }
        });
    }

    /**
     * Sends the stock edit as a multipart form: token, itemId, and then one std_ids[] and
     * std_stores[] pair per spec in list order, so ids and stores line up by index. Example: specs
     * with ids 7 and 9 send std_ids[]=7, std_stores[] for 7, std_ids[]=9, std_stores[] for 9.
     */
    private void postStockList(List<GoodsDetailSpecs> datalist, int id, final PopupWindow popupwindow) {
        showProgressDialog("提交中...");
        List<MultipartBody.Part> parts = new ArrayList<>();
        Http.addTextPart(parts, "token", getToken());
        Http.addTextPart(parts, "itemId", String.valueOf(id));
        for (GoodsDetailSpecs data : datalist) {
            Http.addTextPart(parts, "std_ids[]", String.valueOf(data.id));
            Http.addTextPart(parts, "std_stores[]", data.stdStore);
        }

        Http.getInstance().postStockList(parts, new Callback<Base2Res<Object>>() {
            @Override
            public void onResponse(Call<Base2Res<Object>> call, Response<Base2Res<Object>> response) {
                hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    Base2Res<Object> res = response.body();
                    if (res.result == 1) {
                        // Only success closes the popup and reloads the current tab; on failure
                        // the popup stays open with the user's input so it can be sent again.
                        if (popupwindow != null && popupwindow.isShowing())
                            popupwindow.dismiss();
                        getDataType(mCurrentGoodStateType, null, false, true);
                    } else if (res.result == -1) {
                        Util.exit(GoodsMangerActivity.this);
                    } else
                        ToastSet.showText(GoodsMangerActivity.this, res.msg);
                } else
                    ToastSet.showText(GoodsMangerActivity.this, getString(R.string.all_request_fail));
            }

            @Override
            public void onFailure(Call<Base2Res<Object>> call, Throwable t) {
                hideProgressDialog();
                Util.isNetAvailable(GoodsMangerActivity.this);
            }
        });
    }

    /**
     * Applies a sort choice from the dialog. Indexes outside the label array are ignored, and
     * picking the label already shown does nothing, since the check compares displayed text.
     * Otherwise it stores the index and reloads the current tab with the saved search text still
     * applied.
     */
    class SortOnAlert implements RuntMMAlert.OnAlertSelectId {
        @Override
        public void onClick(int whichButton) {
            if (whichButton >= 0 && whichButton < mSortStrs.length) {
                if (!tvSort.getText().toString().equals(mSortStrs[whichButton])) {
                    tvSort.setText(mSortStrs[whichButton]);
                    mSortType = whichButton;
                    getDataType(mCurrentGoodStateType, mSearchStr, false, true);
                }
            }
        }
    }

    /**
     * Copies details of one item to the clipboard as plain text, choosing the content by the
     * tapped index of mCopyStrs; a null item copies nothing.
     */
    class CopyOnAlert implements RuntMMAlert.OnAlertSelectId {
        private GoodsList1Item mInfo;

        public CopyOnAlert(GoodsList1Item info) {
            mInfo = info;
        }

        @Override
        public void onClick(int whichButton) {
            if (whichButton >= 0 && whichButton < mCopyStrs.length) {
                if (mInfo != null) {
                    if (whichButton == 0) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Link and name are joined by a newline, so they paste as two lines.
                        ClipData myClip = ClipData.newPlainText("text", mInfo.itemUrl + "\n" + mInfo.itemName);
                        cm.setPrimaryClip(myClip);
                    } else if (whichButton == 1) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("text", mInfo.itemUrl);
                        cm.setPrimaryClip(myClip);
                    } else if (whichButton == 2) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("text", mInfo.itemName);
                        cm.setPrimaryClip(myClip);
                    }
                }
            }
        }
    }

    /**
     * Receives the row actions from GoodsMangerAdapter; each confirm action opens a
     * ConfirmPopupwindow whose left button does the work and whose right button only closes it.
     */
    class MAdapterCallBack implements GoodsMangerAdapter.AdapterCallBack {
        @Override
        public void editGoods(final GoodsList1Item data) {
            String title, leftStr;
            final ConfirmPopupwindow popupwindow = new ConfirmPopupwindow(GoodsMangerActivity.this);
            // Supply items can only have their stock edited, through getGoodsDetail and the stock
            // popup; other items open AddGoodsActivity in edit mode.
            if (data.isSupply) {
                title = "编辑库存";
            } else {
                title = "编辑商品";
            }
            title += data.itemName;
            leftStr = "编辑";
            // Each title prefix used here is four characters long, so the span from 4 to
            // title.length() covers exactly the appended item name, which is shown in the
            // highlight color.
            popupwindow.setTitle(title, 4, title.length(), ContextCompat.getColor(GoodsMangerActivity.this, R.color.indianred), leftStr, getString(R.string.cancel));
            popupwindow.setConfirmPopupwindowListener(new ConfirmPopupwindow.ConfirmPopupwindowListener() {
                @Override
                public void left() {
                    if (data.isSupply) {
                        getGoodsDetail(data.id);
                    } else {
                        Intent intent = new Intent(GoodsMangerActivity.this, AddGoodsActivity.class);
                        intent.putExtra(EDIT_ID, data.id);
                        intent.putExtra("title", "编辑商品");
                        startActivityForResult(intent, 1234);
                    }
                }

                @Override
                public void right() {
                }
            });
            popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }

        @Override
        public void upOrDownDoods(final GoodsList1Item data, final int position) {
            // The tab is captured now so the reply removes the row only if the user has not
            // switched tabs meanwhile.
            final int type = mCurrentGoodStateType;
            String title, leftStr;
            final ConfirmPopupwindow popupwindow = new ConfirmPopupwindow(GoodsMangerActivity.this);
            if (data.isOnSale) {
                title = "下架商品";
                leftStr = "下架";
            } else {
                title = "上架商品";
                leftStr = "上架";
            }
            title += data.itemName;
            popupwindow.setTitle(title, 4, title.length(), ContextCompat.getColor(GoodsMangerActivity.this, R.color.indianred), leftStr, getString(R.string.cancel));
            popupwindow.setConfirmPopupwindowListener(new ConfirmPopupwindow.ConfirmPopupwindowListener() {
                @Override
                public void left() {
                    // An item on sale is sent status 2 (off sale), and any other item is sent
                    // status 1 (on sale).
                    if (data.isOnSale) {
                        getUpAndDown(2, data.id, position, type);
                    } else {
                        getUpAndDown(1, data.id, position, type);
                    }
                }

                @Override
                public void right() {
                }
            });
            popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }

        @Override
        public void copyDoodsUrl(final GoodsList1Item data) {
            // Each tap builds a new CopyOnAlert bound to this row's item, so the dialog copies the
            // right goods.
            RuntMMAlert.showAlert(GoodsMangerActivity.this, "", mCopyStrs, null,new CopyOnAlert(data));
        }

        @Override
        public void deleteDoods(final GoodsList1Item data, final int position) {
            String title, leftStr;
            // The tab is captured at popup time for the same position check that getDeleteGoods
            // makes.
            final int type = mCurrentGoodStateType;
            final ConfirmPopupwindow popupwindow = new ConfirmPopupwindow(GoodsMangerActivity.this);
            title = "删除商品";
            leftStr = "删除";
            title += data.itemName;
            popupwindow.setTitle(title, 4, title.length(), ContextCompat.getColor(GoodsMangerActivity.this, R.color.indianred), leftStr, getString(R.string.cancel));
            popupwindow.setConfirmPopupwindowListener(new ConfirmPopupwindow.ConfirmPopupwindowListener() {
                @Override
                public void left() {
                    getDeleteGoods(data.id, position, type);
                }

                @Override
                public void right() {
                }
            });
            popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }

        @Override
        public void shareDoods(GoodsList1Item data) {
            // Sharing needs no confirmation and no request here; the popup gets the row's item
            // directly.
            GoodsManagerSharePopupwindow popupwindow = new GoodsManagerSharePopupwindow(GoodsMangerActivity.this, data);
            popupwindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }
}
