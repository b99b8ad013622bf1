/*
 * Loads a shop list from the server into a pull-to-refresh LRecyclerView and shows an empty-state
 * row when the list is empty. onCreateView wraps DistributionPersonAdapter2 in an
 * LRecyclerViewAdapter, adds a header that holds the empty-state views, registers refresh and
 * load-more listeners, then starts a refresh. A refresh calls getSupplier(true), which replaces
 * the adapter's rows. Load-more sends no request and only sets the footer to TheEnd. The server's
 * result code decides the outcome: 1 fills the list, -1 calls Util.exit, and anything else shows
 * the server's msg.
 */
package com.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.github.jdsjlzx.view.LoadingFooter.State;
import com.v2.Network.Http;
import com.v2.adapter.DistributionPersonAdapter2;
import com.v2.analysis.Base2Res;
import com.v2.analysis.SupplierData;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DistributionPersonFragment2 extends Fragment {

    private LRecyclerView rcList;
    /**
     * These three views sit inside the header row added to the list, not in the fragment layout,
     * so the empty message appears as the first row of the list.
     */
    private View mEmpty;
    private ImageView ivEmptyIcon;
    private TextView tvEmptyText;

    /**
     * mAdapter owns the data list. mLRecyclerViewAdapter wraps it to add the header and footer, so
     * data changes go through mAdapter and its notify calls.
     */
    private DistributionPersonAdapter2 mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_fragment_distribution_person2, null);
        rcList = (LRecyclerView) view.findViewById(R.id.rc_list);
        mAdapter = new DistributionPersonAdapter2(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);
        rcList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflating against rcList with attachToRoot false gives the header the list's layout
        // params without attaching it; addHeaderView then adds it once.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.v2_layout_empty,rcList,false);
        mEmpty = header.findViewById(R.id.empty_layout);
        ivEmptyIcon = (ImageView) header.findViewById(R.id.iv_empty_icon);
        tvEmptyText = (TextView) header.findViewById(R.id.tv_empty_text);
        mLRecyclerViewAdapter.addHeaderView(header);



        rcList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer is reset first so that a TheEnd or NetWorkError footer left from
                // before does not stay under the freshly loaded list.
                RecyclerViewStateUtils.setFooterViewState(rcList, State.Normal);
                getSupplier(true);
            }
        });

        rcList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While the footer shows Loading, further scroll-to-end events are ignored.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(rcList);
                if(state == State.Loading) {
                    return;
                }
                // No page is requested here: the footer goes straight to TheEnd, so the list holds
                // only what the last refresh loaded.
                RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 1, State.TheEnd, null);
            }
        });

        // getSupplier is called only from the refresh listener above, so the first load depends on
        // the refresh started here.
        rcList.setRefreshing(true);

        return view;
    }

    /**
     * With isRefresh true the adapter's rows are replaced; with false they are appended, and an
     * empty page sets the footer to TheEnd. The token comes from the host activity cast to
     * BaseActivity, so the host must be a BaseActivity.
     */
    private void getSupplier(final boolean isRefresh){
        Http.getInstance().getSupplier(((BaseActivity)getActivity()).getToken(), new Callback<Base2Res<SupplierData>>() {
            @Override
            public void onResponse(Call<Base2Res<SupplierData>> call, Response<Base2Res<SupplierData>> response) {
                // The response can arrive after the fragment has left its activity. With no
                // activity there is no context for views or toasts, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Stops the refresh header on every response while the screen is shown, whatever the outcome below.
                if (isRefresh){ rcList.refreshComplete();}

                if (response.body() != null && response.isSuccessful()){
                    Base2Res<SupplierData> res = response.body();
                    if (res.result == 1){
                        SupplierData data = res.data;

                        if (isRefresh){
                            // Clearing first makes a refresh replace the rows instead of
                            // duplicating them. For example, result 1 with a null shopList leaves
                            // size 0, which shows the empty header.
                            mAdapter.getDataList().clear();
                            if (data!=null && data.shopList != null){
                                mAdapter.getDataList().addAll(data.shopList);
                            }
                            mAdapter.notifyDataSetChanged();

                            if (mAdapter.getDataList().size() <= 0){
                                ivEmptyIcon.setImageResource(R.drawable.no_order);
                                tvEmptyText.setText("暂无数据！");
                                mEmpty.setVisibility(View.VISIBLE);
                            }else{
                                mEmpty.setVisibility(View.GONE);
                            }
                        }else{
                                if (data!=null && data.shopList != null && data.shopList.size() > 0){
                                    mAdapter.addAll(data.shopList);
                                }else{
                                    // A missing or empty page counts as the end of the data.
                                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, State.TheEnd, null);
                                }
                        }
                        // Only the success path returns here. Any other response, such as result
                        // -1 or an HTTP error, goes on to the footer error below when loading
                        // more.
                        return;

                    }else if (res.result == -1){
                        Util.exit(getActivity());
                    }else if (res.msg!= null && !res.msg.isEmpty()){
                        ToastSet.showText(getActivity(), res.msg);
                    }
                }

                // This applies only to load-more. Tapping the error footer sets it back to Loading
                // but does not call getSupplier again.
                if (!isRefresh)
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, State.NetWorkError, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, State.Loading, null);
                    }
                });
            }



            @Override
            public void onFailure(Call<Base2Res<SupplierData>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }

                // A failed refresh only stops the header, so the rows already shown stay in place.
                if (isRefresh){
                    rcList.refreshComplete();
                }else{

                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 10, State.NetWorkError, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 10, State.Loading, null);
                        }
                    });
                }

                Util.isNetAvailable(getActivity());

            }
        });
    }
}
