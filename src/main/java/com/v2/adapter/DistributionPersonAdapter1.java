/*
 * Backs a RecyclerView list of goods that can be distributed, showing the image, name, prices and
 * shop. Each row has a button that either cancels or applies for distribution, depending on
 * supply_item_type. In normal mode each row shows that button. When the owner sets isSelectorMode,
 * the button is hidden, a check view appears on rows whose type equals mItemType, and taps on
 * those rows toggle the item's oneState. The owner reads the oneState flags and carries out the
 * requests through the callback, which receives ids and positions as lists.
 */
package com.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.analysis.CanDisItem1;
import com.v2.utils.ImageLoaderUtil;
import com.valteren.mystore.R;

import java.util.ArrayList;

public class DistributionPersonAdapter1 extends ListBaseAdapter<CanDisItem1> {
    /**
     * This field is public and read at bind time, so the owner must refresh the list after
     * changing it for the rows to switch mode.
     */
    public boolean isSelectorMode;
    /**
     * In selector mode, only rows whose supply_item_type matches this value become checkable.
     */
    public int mItemType = 0;
    private DistributionPersonAdapterCallBack1 mCallBack;
    private LayoutInflater mInflater;
    
    public DistributionPersonAdapter1(Context context, DistributionPersonAdapterCallBack1 mCallBack) {
        this.mCallBack = mCallBack;
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.v2_fragment_distribution_person_item1, parent,
                false));
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).updateDisplay();
        }
    }
    
    public interface DistributionPersonAdapterCallBack1 {
        
        /**
         * Both actions take parallel lists of item ids and positions, so a single row and a batch
         * use the same call; the row button passes one-element lists.
         */
        void cancelDoods(ArrayList<String> id, ArrayList<Integer> position);
        
        void disGoods(ArrayList<String> id, ArrayList<Integer> position);
        
        /**
         * Called when a row is unchecked, so that a select-all state can be cleared.
         */
        void cancelCheckAll();
    }
    
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private ImageView ivGoods;
        private Button btGoodsName;
        private TextView tvPurchasePrice;
        private TextView tvSuggestPrice;
        private TextView tvShopName;
        private Button btSubmit;
        private View mCheck;
        
        
        public ItemHolder(View v) {
            super(v);
            ivGoods = (ImageView) v.findViewById(R.id.sup_item_iv);
            btGoodsName = (Button) v.findViewById(R.id.sup_item_name);
            tvPurchasePrice = (TextView) v.findViewById(R.id.sup_purchase);
            tvSuggestPrice = (TextView) v.findViewById(R.id.sup_suggest);
            tvShopName = (TextView) v.findViewById(R.id.sup_name);
            btSubmit = (Button) v.findViewById(R.id.sup_item_but2);
            mCheck = v.findViewById(R.id.cb_selector);
            btSubmit.setOnClickListener(this);
            // The whole row is clickable, and any click other than the submit button falls to the
            // default branch.
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
            int pos = (int) itemView.getTag();
            switch (v.getId()) {
                case R.id.sup_item_but2:
                    if (mCallBack != null) {
                        ArrayList<String> id = new ArrayList<String>();
                        ArrayList<Integer> position = new ArrayList<>();
                        id.add(getDataList().get(pos).id);
                        position.add(pos);
                        // Type 1 is treated as already distributed, so the button cancels; any
                        // other type applies for distribution.
                        if (getDataList().get(pos).supply_item_type == 1) {
                            mCallBack.cancelDoods(id,position);
                        } else {
                            mCallBack.disGoods(id,position);
                        }
                    }
                    break;
                default:
                    CanDisItem1 itemData = getDataList().get(pos);
                    if (isSelectorMode && mCallBack != null && itemData != null) {
                        // Rows hidden from selection by their type do not toggle, even in selector
                        // mode.
                        if (mCheck.getVisibility() == View.VISIBLE) {
                            itemData.oneState = !itemData.oneState;
                            mCheck.setSelected(itemData.oneState);
                            if (!itemData.oneState) {
                                mCallBack.cancelCheckAll();
                            }
                        }
                    }
            }
        }
        
        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            CanDisItem1 itemData = getDataList().get(pos);
            if (itemData != null) {
                if (itemData.itemPortrait != null) {
                    String url = (String) ivGoods.getTag();
                    // The image tag caches the loaded URL, so rebinding the same item skips a
                    // reload. A null portrait leaves the previous image and tag in place.
                    if (url == null || !itemData.itemPortrait.equals(url)) {
                        ImageLoaderUtil.loadBitmap(itemData.itemPortrait, ivGoods);
                        ivGoods.setTag(itemData.itemPortrait);
                    }
                }
                btGoodsName.setText(itemData.itemName);
                tvPurchasePrice.setText(itemData.purchasePrice);
                tvSuggestPrice.setText(String.valueOf(itemData.itemPrice));
                tvShopName.setText(itemData.shop_name);
                if (itemData.supply_item_type == 1) {
                    btSubmit.setText("取消分销");
                    btSubmit.setBackgroundResource(R.drawable.red_but1);
                } else {
                    btSubmit.setText("申请分销");
                    btSubmit.setBackgroundResource(R.drawable.blue_but1);
                }
                if (isSelectorMode) {
                    if (itemData.supply_item_type == mItemType) {
                        if (mCheck.getVisibility() != View.VISIBLE) {
                            mCheck.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mCheck.getVisibility() == View.VISIBLE) {
                            mCheck.setVisibility(View.GONE);
                        }
                    }
                    // The check view's selected state is copied from oneState, so selections
                    // survive view recycling.
                    if (itemData.oneState != mCheck.isSelected()) {
                        mCheck.setSelected(itemData.oneState);
                    }
                    // Visibility is only set when it differs, which avoids redundant view updates.
                    if (btSubmit.getVisibility() != View.GONE) {
                        btSubmit.setVisibility(View.GONE);
                    }
                } else {
                    // Leaving selector mode hides this row's check view and restores its button.
                    if (mCheck.getVisibility() == View.VISIBLE) {
                        mCheck.setVisibility(View.GONE);
                    }
                    if (btSubmit.getVisibility() == View.GONE) {
                        btSubmit.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
