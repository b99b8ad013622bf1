/*
 * Lists goods from getDisGoods and lets the user move them between two states (TYPE1 and TYPE2),
 * either one row at a time through adapter callbacks or in bulk through a multi-select bar. Taps
 * on the bar buttons go through onClick to selectLayoutState, checkAllHandle, setCheckAllState and
 * multipleHandle. These share mAdapter's data list, its mItemType and isSelectorMode flags, and
 * each item's oneState and itemType. multipleHandle sends the checked items that match mItemType
 * to postSetDisGoods or postCancelDisGoods. On success those requests flip the items' itemType by
 * list index and close multi-select if it is open. Loading, refresh and error handling follow the
 * same pattern as the list fragments that use getSupplier.
 */
package com.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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
import com.v2.adapter.ImBossAdapter1;
import com.v2.analysis.Base2Res;
import com.v2.analysis.GoodsList1Item;
import com.v2.analysis.GoodsListData;
import com.v2.ui.ImBossActivity;
import com.v2.utils.ToastSet;
import com.v2.utils.Util;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImBossFragment1 extends LazyFragment implements View.OnClickListener {

    /**
     * These values are compared with each item's itemType and with mAdapter.mItemType. TYPE1 items
     * are sent to postSetDisGoods and become TYPE2 on success. TYPE2 items go to
     * postCancelDisGoods and become TYPE1 again.
     */
    public static final int TYPE1 = 0;
    public static final int TYPE2 = 1;

    private LRecyclerView rcList;
    private View mEmpty;
    private ImageView ivEmptyIcon;
    private TextView tvEmptyText;

    private ImBossAdapter1 mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    // 多选
    private View mSelectParent;
    /**
     * This is the bar that selectAnim scales in and out. After a post succeeds, its visibility is
     * one of the two signals used to decide whether to close multi-select.
     */
    private View mL1Popup;
    private TextView tvSelect;//多选
    private TextView tvCancel;//取消
    private TextView tvSubmit;//发布
    private TextView tvCheckAll;//全选
    private TextView tvSwitchType;//切换类型

    private ImBossActivity mActivity;

    public static ImBossFragment1 createFragment(ImBossActivity activity){

        ImBossFragment1 fragment = new ImBossFragment1();
        fragment.mActivity = activity;

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_fragment_imboss1, null);
        rcList = (LRecyclerView) view.findViewById(R.id.rc_list);
        // The callback lets a single row start the same posts that multi-select uses, and lets a
        // row reset the check-all button.
        mAdapter = new ImBossAdapter1(getActivity(), new AdapterCallBack());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        rcList.setAdapter(mLRecyclerViewAdapter);
        rcList.setLayoutManager(new LinearLayoutManager(getActivity()));

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.v2_fragment_imboss_head1,rcList,false);
        mEmpty = header.findViewById(R.id.empty_layout);
        ivEmptyIcon = (ImageView) header.findViewById(R.id.iv_empty_icon);
        tvEmptyText = (TextView) header.findViewById(R.id.tv_empty_text);
        mLRecyclerViewAdapter.addHeaderView(header);

        rcList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer is reset so that a TheEnd or error footer from before does not stay
                // under the reloaded list.
                RecyclerViewStateUtils.setFooterViewState(rcList, State.Normal);
                getDisGoods(true);
            }
        });
        rcList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(rcList);
                if(state == State.Loading) {
                    return;
                }
                // No page request is made; the footer is set straight to TheEnd.
                RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 1, State.TheEnd, null);
            }
        });
        // The select views must be found before a response can call mSelectParent.setVisibility,
        // so this runs before the refresh starts.
        iniSelectView(view);
        rcList.setRefreshing(true);

        return view;
    }

    /**
     * The multi-select controls come from the fragment layout, not the list header, and all five
     * send their clicks to this fragment's onClick. Fake bold changes only how the text is drawn.
     */
    private void iniSelectView(View view){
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


        TextPaint paint = tvSelect.getPaint();
        paint.setFakeBoldText(true);
        tvCancel.getPaint().setFakeBoldText(true);
        tvSubmit.getPaint().setFakeBoldText(true);
        tvCheckAll.getPaint().setFakeBoldText(true);
        tvSwitchType.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_select:
                selectLayoutState(true,TYPE1);
                break;
            case R.id.tv_cancel:
                selectLayoutState(false,TYPE1);
                break;
            // tv_type flips its own selected flag and reopens multi-select in the matching mode.
            // If it was unselected, it becomes selected and opens TYPE2; if it was selected, it
            // opens TYPE1. Either way, all checks are cleared.
            case R.id.tv_type:
                if(v.isSelected()){
                    v.setSelected(false);
                    selectLayoutState(true,TYPE1);
                }else{
                    v.setSelected(true);
                    selectLayoutState(true,TYPE2);
                }
                break;
            case R.id.tv_check_all:
                // The new state is the opposite of the button's current selected flag. For
                // example, if the button is unselected, every item gets oneState true and the
                // label switches to its cancel-all text.
                boolean is = tvCheckAll.isSelected();
                is = !is;
                checkAllHandle(is);
                setCheckAllState(is);
                break;
            case R.id.tv_submit:
                multipleHandle();
                break;
        }
    }

    // 开启多选、关闭多选
    private void selectLayoutState(boolean isShow, int type){
        // Opening does nothing when the list is empty. Opening clears every check and the
        // check-all button, stores the mode and enters selector mode. Closing leaves the items'
        // oneState values as they are.
        if (isShow){
            if (mAdapter.getDataList().size() > 0){
                tvSelect.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
                mL1Popup.setVisibility(View.VISIBLE);
                // The submit label follows the mode: TYPE1 shows the release text, and TYPE2 shows
                // the two-line cancel-release text.
                if (type == TYPE1){
                    tvSubmit.setText("发布");
                }else{
                    tvSubmit.setText("取消\n发布");
                }
                selectAnim(true);
                setCheckAllState(false);
                checkAllHandle(false);
                // mItemType and isSelectorMode are set before notifyDataSetChanged so the rows
                // rebind in the new mode. multipleHandle later filters items by this mItemType.
                mAdapter.mItemType = type;
                mAdapter.isSelectorMode = true;
                mAdapter.notifyDataSetChanged();
            }
        }else{
            tvSelect.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.INVISIBLE);
            mL1Popup.setVisibility(View.INVISIBLE);
            selectAnim(false);
            mAdapter.isSelectorMode = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scales mL1Popup around its bottom-right corner (pivot 1.0, 1.0 relative to itself). On open
     * it grows from 30% to full size in 350 ms; on close it shrinks to 30% in 200 ms. The caller
     * sets the visibility.
     */
    private void selectAnim(boolean is){
        ScaleAnimation animation = null;
        if (is){
            animation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(350);
            mL1Popup.startAnimation(animation);
        }else{
            animation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(200);
            mL1Popup.startAnimation(animation);
        }
    }

    /**
     * This changes only the button's label and selected flag. Item checks are changed separately
     * by checkAllHandle, which is why onClick calls both.
     */
    private void setCheckAllState(boolean isAll){
        if (isAll){
            tvCheckAll.setText("取消\n全选");
            tvCheckAll.setSelected(true);
        }else{
            tvCheckAll.setText("全选");
            tvCheckAll.setSelected(false);
        }


    }

    // 全选、取消全选
    private void checkAllHandle(boolean isAll){
        // Sets oneState on every item, whatever its itemType. Items that don't match mItemType are
        // still skipped later by multipleHandle.
        List<GoodsList1Item> data = mAdapter.getDataList();
        for (int i = 0; i < data.size(); i++) {
            data.get(i).oneState = isAll;

        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Example: items [A TYPE1 checked, B TYPE2 checked, C TYPE1 unchecked] with mItemType TYPE1
     * give idList [A.id] and position [0], which go to postSetDisGoods. If nothing matches, a
     * toast is shown and the mode stays open.
     */
    private void multipleHandle(){

        List<GoodsList1Item> data = mAdapter.getDataList();
        ArrayList<String> idList = new ArrayList<>();
        ArrayList<Integer> position = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).oneState && data.get(i).itemType == mAdapter.mItemType){
                idList.add(String.valueOf(data.get(i).id));
                position.add(i);
            }
        }
        if (idList.size() > 0){
            if (mAdapter.mItemType == TYPE1){
                postSetDisGoods(idList, position);
            }else{
                postCancelDisGoods(idList,position);
            }
        }else{
            ToastSet.showText(getActivity(),"请至少选中一样商品");
        }


    }

    /**
     * Works like a refresh-or-append loader. isRefresh true replaces the adapter's rows and false
     * appends them. The token comes from the host activity cast to BaseActivity.
     */
    private void getDisGoods(final boolean isRefresh){
        Http.getInstance().getDisGoods(((BaseActivity)getActivity()).getToken(), new Callback<Base2Res<GoodsListData>>() {
            @Override
            public void onResponse(Call<Base2Res<GoodsListData>> call, Response<Base2Res<GoodsListData>> response) {
                // the screen was left while the request ran: there is nothing left to show it on
                if (getActivity() == null) {
                    return;
                }
                if (isRefresh){ rcList.refreshComplete();}

                if (response.body() != null && response.isSuccessful()){
                    Base2Res<GoodsListData> res = response.body();
                    if (res.result == 1){
                        GoodsListData data = res.data;

                        if (isRefresh){
                            // Clearing first makes a refresh replace the rows instead of adding to
                            // them. A null data or itemList leaves size 0, which shows the empty
                            // header.
                            mAdapter.getDataList().clear();
                            if (data!=null && data.itemList != null){
                                mAdapter.getDataList().addAll(data.itemList);
                            }
                            mAdapter.notifyDataSetChanged();

                            if (mAdapter.getDataList().size() <= 0){
                                ivEmptyIcon.setImageResource(R.drawable.no_order);
                                tvEmptyText.setText("暂无数据！");
                                mEmpty.setVisibility(View.VISIBLE);
                            }else{
                                mEmpty.setVisibility(View.GONE);
                                // The multi-select bar is made visible once rows exist; nothing in
                                // this fragment hides it again.
                                mSelectParent.setVisibility(View.VISIBLE);
                            }
                        }else{
                            if (data!=null && data.itemList != null && data.itemList.size() > 0){
                                mAdapter.addAll(data.itemList);
                            }else{
                                RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, State.TheEnd, null);
                            }
                        }
                        // Only the success path returns here. Other responses, when loading more,
                        // fall through to the error footer below.
                        return;

                    }else if (res.result == -1){
                        Util.exit(getActivity());
                    }else if (res.msg!= null && !res.msg.isEmpty()){
                        ToastSet.showText(getActivity(), res.msg);
                    }
                }

                // This applies only to load-more. Tapping the error footer sets it to Loading
                // without calling getDisGoods again.
                if (!isRefresh)
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, State.NetWorkError, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), rcList, 0, State.Loading, null);
                    }
                });
            }



            @Override
            public void onFailure(Call<Base2Res<GoodsListData>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }

                // A failed refresh only stops the header, and the rows already shown stay.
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

    /**
     * position holds list indices captured when the request was sent. On success, those indices
     * are used to set the items back to TYPE1, so this relies on the list keeping the same order
     * while the request runs.
     */
    private void postCancelDisGoods(final ArrayList<String> id, final ArrayList<Integer> position){
        ((BaseActivity)getActivity()).showProgressDialog("正在取消发布");
        Http.getInstance().postCancelDisGoods(((BaseActivity)getActivity()).getToken(), id, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity)getActivity()).hideProgressDialog();
                // The progress dialog has already been hidden above, so every response path that
                // still has an activity closes it.
                if (response.body()!=null && response.isSuccessful()){
                    Base2Res<String> res = response.body();
                    if (res.result == 1){

                        List<GoodsList1Item> itemData = mAdapter.getDataList();
                        for (int i = 0; i < position.size() ; i++){
                            itemData.get(position.get(i)).itemType = TYPE1;
                        }
                        // If multi-select is open, closing it also rebinds every row. Otherwise a
                        // single-row change refreshes only that row; for example, position [3]
                        // leads to notifyItemChanged(3).
                        if (mL1Popup.getVisibility() == View.VISIBLE || mAdapter.isSelectorMode){
                            selectLayoutState(false,TYPE1);
                        }else{
                            if (position.size() == 1){
                                mAdapter.notifyItemChanged(position.get(0));
                            }
                        }
                        return;
                    }else if (res.result == -1){
                        Util.exit(getActivity());
                    }else if (res.msg!= null && !res.msg.isEmpty()){
                        ToastSet.showText(getActivity(), res.msg);
                        return;
                    }
                }
                // Reached on an HTTP error, a null body, result -1 after Util.exit returns, or a
                // result other than 1 that carries no msg.
                ToastSet.showText(getActivity(),"取消发布失败");
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity)getActivity()).hideProgressDialog();
                Util.isNetAvailable(getActivity());
            }
        });
    }

    /**
     * Same flow as postCancelDisGoods, but success marks the items at the captured indices as
     * TYPE2.
     */
    private void postSetDisGoods(final ArrayList<String> id, final ArrayList<Integer> position){
        ((BaseActivity)getActivity()).showProgressDialog("正在发布");
        Http.getInstance().postSetDisGoods(((BaseActivity)getActivity()).getToken(), id, new Callback<Base2Res<String>>() {
            @Override
            public void onResponse(Call<Base2Res<String>> call, Response<Base2Res<String>> response) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity)getActivity()).hideProgressDialog();
                if (response.body()!=null && response.isSuccessful()){
                    Base2Res<String> res = response.body();
                    if (res.result == 1){

                        List<GoodsList1Item> itemData = mAdapter.getDataList();
                        for (int i = 0; i < position.size() ; i++){
                            itemData.get(position.get(i)).itemType = TYPE2;
                        }
                        // Either way, multi-select is closed with TYPE1 as the mode; the next open
                        // sets its own mode again.
                        if (mL1Popup.getVisibility() == View.VISIBLE || mAdapter.isSelectorMode){
                            selectLayoutState(false,TYPE1);
                        }else {
                            if (position.size() == 1){
                                mAdapter.notifyItemChanged(position.get(0));
                            }
                        }
                        return;
                    }else if (res.result == -1){
                        Util.exit(getActivity());
                    }else if (res.msg!= null && !res.msg.isEmpty()){
                        ToastSet.showText(getActivity(), res.msg);
                        return;
                    }
                }
                // Reached on an HTTP error, a null body, result -1 after Util.exit returns, or a
                // non-success result that has no msg.
                ToastSet.showText(getActivity(),"发布失败");
            }

            @Override
            public void onFailure(Call<Base2Res<String>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity)getActivity()).hideProgressDialog();
                Util.isNetAvailable(getActivity());
            }
        });
    }

    /**
     * Connects row actions in ImBossAdapter1 to the fragment. Single-row release and cancelDoods
     * run the same posts as multi-select, and cancelCheckAll resets only the check-all button's
     * label and selected flag.
     */
    class AdapterCallBack implements ImBossAdapter1.ImBossAdapter1CallBack{

        @Override
        public void releaseGoods(ArrayList<String> idList, ArrayList<Integer> position) {
            postSetDisGoods(idList,position);
        }

        @Override
        public void cancelDoods(ArrayList<String> idList, ArrayList<Integer> position) {
            postCancelDisGoods(idList,position);
        }

        @Override
        public void cancelCheckAll() {
            setCheckAllState(false);
        }
    }
}
