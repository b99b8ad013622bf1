/*
 * Binds GoodsList1Item entries into rows that show an image, name, price, stock and publish state,
 * and works in one of two modes chosen by the public isSelectorMode field. In normal mode each row
 * offers either a release button or a cancel button, depending on whether the item is published;
 * these report to ImBossAdapter1CallBack, and tapping the row opens OrderDetailActivity with the
 * item's url. In selector mode the buttons are hidden, a check view appears only on items whose
 * itemType equals mItemType, and tapping the row toggles the item's oneState flag. The row
 * position travels through the item view's tag, which onBindViewHolder sets before updateDisplay
 * reads it.
 */
package com.v2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mystore.OrderDetailActivity;
import com.v2.analysis.GoodsList1Item;
import com.v2.utils.ImageLoaderUtil;
import com.valteren.mystore.R;

import java.util.ArrayList;

public class ImBossAdapter1 extends ListBaseAdapter<GoodsList1Item> {
    private ImBossAdapter1CallBack mCallBack;

    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * The displayed buttons and check views follow this flag only after rows are rebound, while
     * onClick reads it on every tap.
     */
    public boolean isSelectorMode;
    /**
     * Defaults to 0. Because itemType 1 means published and any other value means unpublished, by
     * default only unpublished items can be checked.
     */
    public int mItemType = 0;//选择模式下可勾选的商品状态

    public ImBossAdapter1(Activity activity, ImBossAdapter1CallBack callBack) {
        this.mCallBack = callBack;
        this.mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.v2_fragment_imboss_item1, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Must run before updateDisplay, which reads the position back from this tag.
        viewHolder.itemView.setTag(position);
        if (viewHolder instanceof ItemHolder) {
            ((ItemHolder) viewHolder).updateDisplay();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivGoods;
        private TextView tvGoodsName;
        private TextView tvGoodsPrice;
        private TextView tvRepertory;
        private TextView tvState;
        private TextView tvRelease;

        private TextView tvCancel;
        private View mCheck;

        public ItemHolder(View itemView) {
            super(itemView);
            ivGoods = (ImageView) itemView.findViewById(R.id.iv_goods);
            tvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods1);
            tvRepertory = (TextView) itemView.findViewById(R.id.tv_goods2);
            tvState = (TextView) itemView.findViewById(R.id.tv_goods3);
            tvRelease = (TextView) itemView.findViewById(R.id.goods_release);
            tvCancel = (TextView) itemView.findViewById(R.id.goods_cancel);
            mCheck = itemView.findViewById(R.id.cb_selector);

            tvRelease.setOnClickListener(this);
            tvCancel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = (int) itemView.getTag();
            switch (v.getId()) {
                case R.id.goods_release:
                    if (mCallBack != null) {
                        // A single id and its position are wrapped in lists to match the list
                        // parameters of the callback.
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<Integer> positions = new ArrayList<>();
                        list.add(String.valueOf(getDataList().get(pos).id));
                        positions.add(pos);
                        mCallBack.releaseGoods(list, positions);
                    }
                    break;

                case R.id.goods_cancel:
                    if (mCallBack != null) {
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<Integer> positions = new ArrayList<>();
                        list.add(String.valueOf(getDataList().get(pos).id));
                        positions.add(pos);
                        mCallBack.cancelDoods(list, positions);
                    }
                    break;

                default:
                    GoodsList1Item goodsList1Item = getDataList().get(pos);
                    if (isSelectorMode) {
                        // Toggling is allowed only on non-null items whose check view is visible,
                        // and updateDisplay shows it only for items matching mItemType. For
                        // example, with mItemType 1 an unpublished row shows no check view, and
                        // tapping it does nothing.
                        if (goodsList1Item != null && mCheck.getVisibility() == View.VISIBLE) {
                            goodsList1Item.oneState = !goodsList1Item.oneState;
                            mCheck.setSelected(goodsList1Item.oneState);
                            // Unchecking any item tells the caller to clear its select-all state;
                            // checking one sends no notice.
                            if (goodsList1Item.oneState == false) {
                                if (mCallBack != null) mCallBack.cancelCheckAll();
                            }
                        }
                    } else {
                        Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                        intent.putExtra("url", goodsList1Item.itemUrl);
                        intent.putExtra("title", "商品详情");
                        mActivity.startActivity(intent);
                    }
                    break;
            }
        }

        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            GoodsList1Item goodsList1Item = getDataList().get(pos);
            if (goodsList1Item != null) {
                //加载图片
                if (goodsList1Item.itemPortrait != null) {
                    // The image tag caches the last loaded address, so a recycled row bound to the
                    // same picture skips the reload.
                    String urlOld = (String) ivGoods.getTag();
                    if (urlOld == null || !goodsList1Item.itemPortrait.equals(urlOld)) {
                        ImageLoaderUtil.loadBitmap(goodsList1Item.itemPortrait, ivGoods);
                        ivGoods.setTag(goodsList1Item.itemPortrait);
                    }
                }
                tvGoodsName.setText(goodsList1Item.itemName);
                tvGoodsPrice.setText(String.valueOf(goodsList1Item.itemPrice));
                tvRepertory.setText(String.valueOf(goodsList1Item.itemStore));
                //销售状态（1.已发布，其它未发布）
                if (goodsList1Item.itemType == 1) {
                    tvState.setText("已发布");
                } else {
                    tvState.setText("未发布");
                }
                //如果处于选择模式
                if (isSelectorMode) {
                    tvRelease.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);

                    // Only items whose itemType equals mItemType get a visible check view.
                    if (goodsList1Item.itemType == mItemType) {
                        mCheck.setVisibility(View.VISIBLE);
                    } else {
                        mCheck.setVisibility(View.GONE);
                    }

                    //设置选择状态
                    if (goodsList1Item.oneState != mCheck.isSelected()) {
                        mCheck.setSelected(goodsList1Item.oneState);
                    }
                } else {
                    //显示发布与取消
                    //销售状态（1.已发布，其它未发布）
                    if (goodsList1Item.itemType == 1) {
                        tvRelease.setVisibility(View.GONE);
                        tvCancel.setVisibility(View.VISIBLE);
                    } else {
                        tvRelease.setVisibility(View.VISIBLE);
                        tvCancel.setVisibility(View.GONE);
                    }
                    // Leaving selector mode hides any check view still showing from an earlier
                    // bind.
                    if (mCheck.getVisibility() == View.VISIBLE) {
                        mCheck.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null entry only hides the check view; the other fields keep whatever the row
                // showed before.
                mCheck.setVisibility(View.GONE);
            }
        }
    }

    public interface ImBossAdapter1CallBack {
        /**
         * Each method receives parallel lists: the item ids as strings and their adapter
         * positions.
         */
        void releaseGoods(ArrayList<String> list, ArrayList<Integer> positions);

        void cancelDoods(ArrayList<String> list, ArrayList<Integer> positions);

        void cancelCheckAll();
    }
}
