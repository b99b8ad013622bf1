/*
 * Shows the list of upgrade (agency) applications fetched from the server and lets the user
 * approve or reject each one. onCreateView wraps ImBossAdapter2 in an LRecyclerViewAdapter whose
 * header holds the empty-state view. On first visibility onVisible sets the list refreshing, and
 * the refresh listener calls getApplyDis(true), which replaces the rows or shows the empty view.
 * Row taps arrive through AdapterCallBack, which calls getDisposeDis with status 2 (agree) or 3
 * (refuse); on success that row's status text is rewritten in place. A server result of -1 logs
 * the user out through Util.exit.
 */
package com.v2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.v2.adapter.ImBossAdapter2;
import com.v2.analysis.Base2Res;
import com.v2.analysis.DisAgencyData;
import com.v2.ui.ImBossActivity;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 代理商管理
 */
public class ImBossFragment2 extends LazyFragment {
    /**
     * The empty-state block and its icon and text come from the list header, not the fragment
     * layout, so they scroll with the list and are filled only after a refresh returns no rows.
     */
    private View mEmpty;
    private ImageView ivEmptyIcon;
    private TextView tvEmptyText;
    private LRecyclerView rcList;
    private ImBossAdapter2 mAdapter;
    /**
     * Set only by createFragment; an instance built any other way leaves it null.
     */
    private ImBossActivity mActivity;
    /**
     * Wraps mAdapter so the library can place the header and footer rows around the data rows.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    public static ImBossFragment2 createFragment(ImBossActivity activity) {
        ImBossFragment2 fragment = new ImBossFragment2();
        fragment.mActivity = activity;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout params declared on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.v2_fragment_imboss1, null);
        rcList = (LRecyclerView) view.findViewById(R.id.rc_list);

        // The callback routes each row's agree and refuse taps back to this fragment.
        mAdapter = new ImBossAdapter2(getActivity(), new AdapterCallBack());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);
        rcList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Passing rcList with attach false gives the header the list's layout params while leaving
        // the actual insertion to addHeaderView.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.v2_fragment_imboss_head2, rcList, false);
        mEmpty = header.findViewById(R.id.empty_layout);
        ivEmptyIcon = (ImageView) header.findViewById(R.id.iv_empty_icon);
        tvEmptyText = (TextView) header.findViewById(R.id.tv_empty_text);
        mLRecyclerViewAdapter.addHeaderView(header);

        /**
         * 下拉刷新
         */
        rcList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the footer so a TheEnd or NetWorkError state left by earlier paging does
                // not stay after a fresh load.
                RecyclerViewStateUtils.setFooterViewState(rcList, LoadingFooter.State.Normal);
                getApplyDis(true);
            }
        });

        /**
         * 分页加载
         */
        rcList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No request is made here: unless a load is already running the footer is simply
                // marked TheEnd, so the list shows only what a refresh returned.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(rcList);
                if (state != LoadingFooter.State.Loading) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 1, LoadingFooter.State.TheEnd, null);
                }
            }
        });
        return view;
    }

    @Override
    protected void onVisible(final boolean isFirst) {
        // Only the first time the fragment becomes visible; later visits keep the current rows.
        if (isFirst) {
            // The 100 ms post moves the refreshing call to a later pass of the main message loop
            // instead of running it inside onVisible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rcList.setRefreshing(true);
                }
            }, 100);
        }
    }

    /**
     * 获取升级（代理）申请信息
     */
    private void getApplyDis(final boolean isRefresh) {
        // The host activity must be a BaseActivity, as the token comes from it; the same cast is
        // used for the progress dialog below.
        Http.getInstance().getApplyDis(((BaseActivity) getActivity()).getToken(), new Callback<Base2Res<DisAgencyData>>() {
            @Override
            public void onResponse(Call<Base2Res<DisAgencyData>> call, Response<Base2Res<DisAgencyData>> response) {
                // the screen was left while the request ran: there is nothing left to show it on
                if (getActivity() == null) {
                    return;
                }
                // Stopping the refresh indicator happens before any result check, so it ends on
                // success, error result and bad HTTP status alike.
                if (isRefresh) {
                    rcList.refreshComplete();
                }

                // Both an HTTP success status and a parsed body are required before the server's
                // own result code is read.
                if (response.body() != null && response.isSuccessful()) {
                    Base2Res<DisAgencyData> res = response.body();
                    if (res.result == 1) {
                        DisAgencyData data = res.data;
                        // A refresh replaces the whole list; a null data or null retailList leaves
                        // it empty. Example: three rows come back, size is 3, the empty view is
                        // hidden; zero rows shows the no_order icon and text.
                        if (isRefresh) {
                            mAdapter.getDataList().clear();
                            if (data != null && data.retailList != null) {
                                mAdapter.getDataList().addAll(data.retailList);
                            }
                            mAdapter.notifyDataSetChanged();

                            if (mAdapter.getDataList().size() <= 0) {
                                ivEmptyIcon.setImageResource(R.drawable.no_order);
                                tvEmptyText.setText("暂无数据！");
                                mEmpty.setVisibility(View.VISIBLE);
                            } else {
                                mEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            // The paging branch appends; a null or empty page marks the footer
                            // TheEnd instead.
                            if (data != null && data.retailList != null && data.retailList.size() > 0) {
                                mAdapter.addAll(data.retailList);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, LoadingFooter.State.TheEnd, null);
                            }
                        }

                        // Returning here keeps a successful reply from reaching the error footer
                        // below.
                        return;
                    } else if (res.result == -1) {
                        Util.exit(getActivity());
                    } else if (res.msg != null && !res.msg.isEmpty()) {
                        ToastSet.showText(getActivity(), res.msg);
                        return;
                    }
                }

                // Reached on a bad HTTP status, a null body, result -1, or an unknown result with
                // no message; only paging shows the error footer, a refresh just ends.
                if (!isRefresh) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, LoadingFooter.State.NetWorkError, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // on attempting to load more
                            RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, LoadingFooter.State.Loading, null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Base2Res<DisAgencyData>> call, Throwable t) {
                // Same guard as onResponse: no view updates once the fragment has lost its
                // activity.
                if (getActivity() == null) {
                    return;
                }
                if (isRefresh) {
                    rcList.refreshComplete();
                } else {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 10, LoadingFooter.State.NetWorkError, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // on attempting to load more
                            RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 10, LoadingFooter.State.Loading, null);
                        }
                    });
                }

                Util.isNetAvailable(getActivity());
            }
        });
    }

    /**
     * 处理升级（代理）申请
     */
    private void getDisposeDis(final int id, final int status, final int datapos) {
        ((BaseActivity) getActivity()).showProgressDialog("正在处理中");
        // The progress dialog is shown before the call and each callback hides it once the
        // activity check passes.
        Http.getInstance().getDisposeDis(((BaseActivity) getActivity()).getToken(), id, status, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideProgressDialog();

                if (response.body() != null && response.isSuccessful()) {
                    Base2Res<String> res = response.body();
                    if (res.result == 1) {
                        // Status 2 marks the row approved and 3 not approved; any other status
                        // changes no text but still redraws the row at datapos.
                        if (status == 2) {
                            mAdapter.getDataList().get(datapos).status = "审批通过";
                        } else if (status == 3) {
                            mAdapter.getDataList().get(datapos).status = "未审批通过";
                        }
                        mAdapter.notifyItemChanged(datapos);
                        return;
                    } else if (res.result == -1) {
                        Util.exit(getActivity());
                    } else if (res.msg != null && !res.msg.isEmpty()) {
                        ToastSet.showText(getActivity(), res.msg);
                        return;
                    }
                }

                // Shown for a bad HTTP status, a null body, result -1, or an error result without
                // a message.
                ToastSet.showText(getActivity(), "处理失败");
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
     * pos is the index in the adapter's data list; the row's id is read from it and the same index
     * is passed on so the reply can update that row.
     */
    class AdapterCallBack implements ImBossAdapter2.ImBossAdapter2CallBack {
        @Override
        public void agree(int pos) {
            getDisposeDis(mAdapter.getDataList().get(pos).id, 2, pos);
        }

        @Override
        public void refuse(int pos) {
            getDisposeDis(mAdapter.getDataList().get(pos).id, 3, pos);
        }
    }
}
