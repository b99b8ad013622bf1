/*
 * Shows a list of goods fetched with Http.getCanDis, with keyword search, pull-to-refresh and a
 * multi-select mode for sending apply or cancel requests in bulk. Pull-to-refresh calls getCanDis
 * with a null keyword, which clears the search box and replaces the list. A search calls it with
 * the typed text instead and shows a progress dialog while waiting. In selector mode the adapter's
 * mItemType and isSelectorMode fields and each item's oneState flag are shared state: the adapter
 * renders from them, and multipleHandle reads them to build the id list for postApplyGoods or
 * postCancelDis. On success those requests flip each affected item's supply_item_type between
 * TYPE1 and TYPE2 and close selector mode.
 */
package com.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.v2.Network.Http;
import com.v2.adapter.DistributionPersonAdapter1;
import com.v2.analysis.Base2Res;
import com.v2.analysis.CanDisData;
import com.v2.analysis.CanDisItem1;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DistributionPersonFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Empty-state block from the list header; its icon and text are swapped depending on whether a
     * search or a plain refresh came back empty.
     */
    private View mEmpty;
    private ImageView ivEmptyIcon;
    private TextView tvEmptyText;
    private EditText edtSearch;
    private Button btSearch;

    private LRecyclerView rcList;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Owns the item list returned by getDataList(), which this fragment clears, fills and mutates
     * in place before notifying.
     */
    private DistributionPersonAdapter1 mAdapter;

    private View mSelectParent;
    private TextView tvSelect;
    /**
     * Popup holding the submit and check-all actions; its visibility doubles as the "selector mode
     * open" signal checked in the request callbacks.
     */
    private View mL1Popup;
    private TextView tvCancel;
    private TextView tvSubmit;
    private TextView tvCheckAll;
    private TextView tvSwitchType;

    /**
     * Compared against each item's supply_item_type and stored in the adapter's mItemType. A
     * successful apply turns TYPE1 items into TYPE2; a successful cancel turns them back.
     */
    public static final int TYPE1 = 0;
    public static final int TYPE2 = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the fragment container's layout params are not
        // applied to the root view.
        View view = inflater.inflate(R.layout.v2_fragment_distribution_person1, null);
        rcList = (LRecyclerView) view.findViewById(R.id.rc_list);
        mAdapter = new DistributionPersonAdapter1(getActivity(), new AdapterCallBack());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);
        rcList.setLayoutManager(new LinearLayoutManager(getActivity()));

        edtSearch = (EditText) view.findViewById(R.id.mydis_keyword);
        View btSearch = view.findViewById(R.id.mydis_but);
        btSearch.setOnClickListener(this);

        // Inflated against rcList but not attached (false), so addHeaderView can insert it as the
        // list's first row and the empty message scrolls with the list.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.v2_layout_empty, rcList, false);
        mEmpty = header.findViewById(R.id.empty_layout);
        ivEmptyIcon = (ImageView) header.findViewById(R.id.iv_empty_icon);
        tvEmptyText = (TextView) header.findViewById(R.id.tv_empty_text);
        mLRecyclerViewAdapter.addHeaderView(header);

        rcList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the footer before reloading so an earlier end or error footer does not
                // stay visible over the new data.
                RecyclerViewStateUtils.setFooterViewState(rcList, LoadingFooter.State.Normal);
                getCanDis(null, true);
            }
        });

        rcList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Returns early while a load is already in progress; otherwise the footer is
                // marked as ended and no request is made.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(rcList);
                if (state == LoadingFooter.State.Loading) {
                    return;
                }
                RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 1, LoadingFooter.State.TheEnd, null);
            }
        });
        iniSelectView(view);


        // Shows the refresh indicator as soon as the view is built.
        rcList.setRefreshing(true);
        return view;
    }

    /**
     * Looks up the selector-mode controls and routes every click on them to onClick. Fake bold is
     * applied through the text paint, so the weight changes without a bold typeface.
     */
    private void iniSelectView(View view) {
        mSelectParent = view.findViewById(R.id.check_all);
        mL1Popup = view.findViewById(R.id.ll_popup);
        tvSelect = (TextView) view.findViewById(R.id.tv_select);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvSubmit = (TextView) view.findViewById(R.id.tv_submit);
        tvCheckAll = (TextView) view.findViewById(R.id.tv_check_all);
        tvSwitchType = (TextView) view.findViewById(R.id.tv_type);
        tvSelect.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvCheckAll.setOnClickListener(this);
        tvSwitchType.setOnClickListener(this);

        tvSelect.getPaint().setFakeBoldText(true);

        tvCancel.getPaint().setFakeBoldText(true);
        tvSubmit.getPaint().setFakeBoldText(true);
        tvCheckAll.getPaint().setFakeBoldText(true);
        tvSwitchType.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mydis_but:
                // An empty keyword is ignored, so a search never clears the list; clearing happens
                // only through pull-to-refresh.
                String key = edtSearch.getText().toString();
                if (key != null && key.length() > 0) {
                    getCanDis(key, true);
                }
                break;
            case R.id.tv_select:
                selectLayoutState(true, TYPE1);
                break;
            case R.id.tv_cancel:
                selectLayoutState(false, TYPE1);
                break;
            case R.id.tv_submit:
                multipleHandle();
                break;
            case R.id.tv_check_all:
                // Toggles from the button's current selected state. checkAllHandle updates the
                // items, and setCheckAllState updates the label and selected flag to match.
                boolean is = !tvCheckAll.isSelected();
                checkAllHandle(is);
                setCheckAllState(is);
                break;
            case R.id.tv_type:
                // The button's selected flag tracks the mode: unselected means TYPE1, selected
                // means TYPE2. Each switch reopens selector mode, which clears every check mark.
                if (v.isSelected()) {
                    v.setSelected(false);
                    selectLayoutState(true, TYPE1);
                } else {
                    v.setSelected(true);
                    selectLayoutState(true, TYPE2);
                }
                break;
        }
    }

    /**
     * @param isShow 开启还是关闭
     */
    private void selectLayoutState(boolean isShow, int type) {
        // Opening does nothing when the list is empty, so the popup never appears with nothing to
        // select. Closing always runs and does not reset the check marks.
        if (isShow) {
            if (mAdapter.getDataList().size() > 0) {
                tvSelect.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
                mL1Popup.setVisibility(View.VISIBLE);
                if (type == TYPE1) {
                    tvSubmit.setText("分销");
                } else {
                    tvSubmit.setText("取消\n分销");
                }
                selectAnim(true);

                // Both the label and the items' oneState flags are reset, so checks made in the
                // previous mode do not carry over.
                setCheckAllState(false);
                checkAllHandle(false);

                // The adapter reads mItemType and isSelectorMode while binding, so they must be
                // set before notifyDataSetChanged.
                mAdapter.mItemType = type;
                mAdapter.isSelectorMode = true;
                mAdapter.notifyDataSetChanged();
            }
        } else {
            tvSelect.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.INVISIBLE);
            mL1Popup.setVisibility(View.INVISIBLE);
            selectAnim(false);
            mAdapter.isSelectorMode = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void selectAnim(boolean is) {
        if (is) {
            // Scales from 30% to full size with the pivot at the view's bottom-right corner (1.0
            // relative to self on both axes), so the popup grows out of that corner over 350 ms.
            // Closing shrinks back toward the same corner in 200 ms.
            Animation mAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            mAnimation.setDuration(350);
            mL1Popup.startAnimation(mAnimation);
        } else {
            Animation mAnimation = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            mAnimation.setDuration(200);
            mL1Popup.startAnimation(mAnimation);
        }
    }

    /**
     * Keeps the check-all label and its selected flag in step, because the next click reads
     * isSelected() to decide which way to toggle.
     */
    private void setCheckAllState(boolean isAll) {
        if (isAll) {
            tvCheckAll.setText("取消\n全选");
            tvCheckAll.setSelected(true);
        } else {
            tvCheckAll.setText("全选");
            tvCheckAll.setSelected(false);
        }
    }

    /**
     * Sets oneState on every item, whatever its supply_item_type. Items of the other type are
     * filtered out later in multipleHandle.
     */
    private void checkAllHandle(boolean isAll) {
        List<CanDisItem1> data = mAdapter.getDataList();
        for (int i = 0; i < data.size(); i++) {
            data.get(i).oneState = isAll;
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Collects ids and list indexes of items that are checked and match the current mode. Example:
     * items [0: checked, TYPE1], [1: unchecked, TYPE1], [2: checked, TYPE2] in TYPE1 mode give
     * idList with item 0's id and position [0]. The request sent depends on the mode; with no
     * matches only a toast is shown.
     */
    private void multipleHandle() {
        List<CanDisItem1> data = mAdapter.getDataList();
        ArrayList<String> idList = new ArrayList<>();
        ArrayList<Integer> position = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).oneState && data.get(i).supply_item_type == mAdapter.mItemType) {
                idList.add(data.get(i).id);
                position.add(i);
            }
        }
        if (idList.size() > 0) {
            if (mAdapter.mItemType == TYPE1)
                postApplyGoods(idList, position);
            else
                postCancelDis(idList, position);
        } else {
            ToastSet.showText(getActivity(), "请至少选中一样商品");
        }
    }


    /**
     * A non-null keyword means a search: a progress dialog is shown. A null keyword means a full
     * reload: the search box is emptied first, so the box matches what the list shows.
     */
    private void getCanDis(final String keyword, final boolean isRefresh) {
        if (keyword != null) {
            ((BaseActivity) getActivity()).showProgressDialog("查找中...");
        } else {
            edtSearch.setText(null);
        }
        Http.getInstance().getCanDis(((BaseActivity) getActivity()).getToken(), keyword, new Callback<Base2Res<CanDisData>>() {
            @Override
            public void onResponse(Call<Base2Res<CanDisData>> call, Response<Base2Res<CanDisData>> response) {
                // The response can arrive after the fragment is detached; getActivity() is then
                // null, and every later cast and view update would fail.
                if (getActivity() == null) {
                    return;
                }
                // Only pull-to-refresh calls start the list's refresh animation, so only they end
                // it here. Searches end their progress dialog instead.
                if (isRefresh && keyword == null) {
                    rcList.refreshComplete();
                }
                if (keyword != null) {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                }

                if (null != response.body() && response.isSuccessful()) {
                    Base2Res<CanDisData> res = response.body();
                    // A result of 1 is treated as success and -1 leads to Util.exit. Any other
                    // result shows the server's msg, if it has one.
                    if (res.result == 1) {
                        CanDisData data = res.data;
                        if (isRefresh) {
                            // Search results replace the list. When nothing matches, the
                            // no-product icon and a no-match message are shown in the header.
                            if (keyword != null) {
                                mAdapter.getDataList().clear();
                                if (data != null && data.itemList != null && data.itemList.size() > 0) {
                                    mAdapter.getDataList().addAll(data.itemList);
                                    mEmpty.setVisibility(View.GONE);
                                } else {
                                    //搜索无结果
                                    ivEmptyIcon.setImageResource(R.drawable.no_product);
                                    tvEmptyText.setText("没有找到与之匹配的商品！");
                                    mEmpty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                //每次都全部清除
                                mAdapter.getDataList().clear();
                                if (data != null && data.itemList != null) {
                                    mAdapter.getDataList().addAll(data.itemList);
                                }
                                // Emptiness is checked after the add, so a null data, a null
                                // itemList or an empty itemList all show the empty state. Only a
                                // non-empty reload makes the selection bar visible.
                                if (mAdapter.getDataList().size() <= 0) {
                                    ivEmptyIcon.setImageResource(R.drawable.no_order);
                                    tvEmptyText.setText("暂无数据！");
                                    mEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    mEmpty.setVisibility(View.GONE);
                                    mSelectParent.setVisibility(View.VISIBLE);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (data != null && data.itemList != null && data.itemList.size() > 0) {
                                mAdapter.addAll(data.itemList);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, LoadingFooter.State.TheEnd, null);
                            }
                        }
                        return;
                    } else if (res.result == -1) {
                        Util.exit(getActivity());
                    } else if (null != res.msg && !res.msg.isEmpty())
                        ToastSet.showText(getActivity(), res.msg);
                }


                if (!isRefresh) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, LoadingFooter.State.NetWorkError, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, LoadingFooter.State.Loading, null);
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<Base2Res<CanDisData>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // A failed pull-to-refresh only stops the refresh animation. Other calls put the
                // footer into an error state whose click switches it back to loading.
                if (isRefresh && keyword == null) {
                    rcList.refreshComplete();
                } else {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 10, LoadingFooter.State.NetWorkError, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 10, LoadingFooter.State.Loading, null);
                        }
                    });
                }

                if (keyword != null) {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                }

                // Called after any failed request.
                Util.isNetAvailable(getActivity());
            }
        });

    }

    /**
     * Sends the ids to postApplyGoods. position holds list indexes taken when the request was
     * made, and on success they are used to mark those items TYPE2 in place.
     */
    private void postApplyGoods(final ArrayList<String> idList, final ArrayList<Integer> position) {
        ((BaseActivity) getActivity()).showProgressDialog("申请分销中");
        Http.getInstance().postApplyGoods(((BaseActivity) getActivity()).getToken(), idList, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideProgressDialog();

                if (null != response.body() && response.isSuccessful()) {
                    Base2Res<String> res = response.body();
                    if (res.result == 1) {
                        List<CanDisItem1> itemData = mAdapter.getDataList();
                        for (int i = 0; i < position.size(); i++) {
                            // Updates the local items directly instead of reloading, so the list
                            // keeps its scroll position and other items are untouched.
                            itemData.get(position.get(i)).supply_item_type = TYPE2;
                        }
                        // After a bulk request, selector mode is closed and the whole list is
                        // redrawn. For a single item sent outside selector mode, only that row is
                        // redrawn. When neither holds, nothing is redrawn.
                        if (mL1Popup.getVisibility() == View.VISIBLE || mAdapter.isSelectorMode)
                            selectLayoutState(false, TYPE1);
                        else if (position.size() == 1)
                            mAdapter.notifyItemChanged(position.get(0));
                        return;
                    } else if (res.result == -1) {
                        Util.exit(getActivity());
                    } else if (null != res.msg && !res.msg.isEmpty()) {
                        ToastSet.showText(getActivity(), res.msg);
                        return;
                    }
                }
                // Reached for any failure not handled above, including a non-successful HTTP
                // status or a null body.
                ToastSet.showText(getActivity(), "申请分销失败");
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideProgressDialog();

                Util.isNetAvailable(getActivity());
            }
        });
    }

    /**
     * Mirrors postApplyGoods but calls postCancelDis and, on success, sets the affected items back
     * to TYPE1.
     */
    private void postCancelDis(final ArrayList<String> idList, final ArrayList<Integer> position) {
        ((BaseActivity) getActivity()).showProgressDialog("取消分销中");
        Http.getInstance().postCancelDis(((BaseActivity) getActivity()).getToken(), idList, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideProgressDialog();

                if (null != response.body() && response.isSuccessful()) {
                    Base2Res<String> res = response.body();
                    if (res.result == 1) {
                        List<CanDisItem1> itemData = mAdapter.getDataList();
                        for (int i = 0; i < position.size(); i++) {
                            itemData.get(position.get(i)).supply_item_type = TYPE1;
                        }
                        if (mL1Popup.getVisibility() == View.VISIBLE || mAdapter.isSelectorMode)
                            selectLayoutState(false, TYPE1);
                        else if (position.size() == 1)
                            mAdapter.notifyItemChanged(position.get(0));
                        return;
                    } else if (res.result == -1) {
                        Util.exit(getActivity());
                    } else if (null != res.msg && !res.msg.isEmpty()) {
                        ToastSet.showText(getActivity(), res.msg);
                        return;
                    }
                }
                // Same fallback toast as the apply path, worded for cancelling.
                ToastSet.showText(getActivity(), "取消分销失败");
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideProgressDialog();
                Util.isNetAvailable(getActivity());
            }
        });
    }

    /**
     * Receives actions started from a single row of the adapter and sends them through the same
     * request methods as the bulk path. The adapter also uses it to reset the check-all label when
     * a row is unchecked.
     */
    class AdapterCallBack implements DistributionPersonAdapter1.DistributionPersonAdapterCallBack1 {

        @Override
        public void disGoods(ArrayList<String> idList, ArrayList<Integer> position) {
            postApplyGoods(idList, position);
        }

        @Override
        public void cancelDoods(ArrayList<String> idList, ArrayList<Integer> position) {
            postCancelDis(idList, position);
        }

        @Override
        public void cancelCheckAll() {
            setCheckAllState(false);
        }
    }

}
