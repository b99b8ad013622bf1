/*
 * Backs a RecyclerView editor for a goods item's specifications. Each GoodsDetailSpecs gets one
 * row with a name, stock and four price fields, followed by a final row that adds a spec. Each
 * row's position is kept in its item view tag, and the text watchers read that tag on every edit
 * to write the text straight into the matching list item, so the list holds what is on screen.
 * isComplete checks that list before submission, and the RecyclerView passed in is only used to
 * scroll to a newly added spec.
 */
package com.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.v2.analysis.GoodsDetailSpecs;
import com.valteren.mystore.R;

public class AddGoodsSpecsAdapter extends ListBaseAdapter<GoodsDetailSpecs> {
    
    private LayoutInflater mInflater;
    private RecyclerView mRc;
    
    /**
     * mRc may be null, in which case adding a spec does not scroll.
     */
    public AddGoodsSpecsAdapter (Context context,RecyclerView mRc){
        mContext = context;
        this.mRc = mRc;
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getItemCount() {
        // The last position is the add row, so an empty list still shows one row.
        return getDataList().size() + 1;
    }
    
    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the add row and 0 marks a spec row; onCreateViewHolder picks the
        // layout from this value.
        return (position == getItemCount() - 1) ? 1 : 0;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ?
                new AddGoodsSpecsAdapter.ItemHolder2(mInflater.inflate(R.layout.v2_add_goods_add_item,
                        parent, false)) :
                new AddGoodsSpecsAdapter.ItemHolder1(mInflater.inflate(R.layout.v2_add_goods_specs_item,
                        parent, false));
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // The tag must be set before updateDisplay, because the setText calls there fire the
        // watchers, which write to the item at the tag's position.
        if(holder instanceof AddGoodsSpecsAdapter.ItemHolder1){
            ((ItemHolder1) holder).updateDisplay();
        }
    }
    
    /**
     * Returns null when every spec has all six fields filled, including when the list is empty.
     * Otherwise it returns a message naming the first incomplete spec by its 1-based number, so a
     * gap in the third spec gives 3.
     */
    public String isComplete(){
        String msg = null;
        int num = getDataList().size();
        for (int i = 0; i < num;i++){
            GoodsDetailSpecs itemData = getDataList().get(i);
            // The watchers store cleared fields as null, so a field the user has emptied counts as
            // missing here.
            if(itemData.stdPrice == null || itemData.stdStore == null || itemData.stdFPrice == null
                    || itemData.stdSPrice == null || itemData.stdTPrice == null || itemData.stdName == null){
                msg = "请将第 " + (i + 1) +" 种规格填写完整!";
                break;
            }
        }
        return msg;
    }
    
    class ItemHolder2 extends RecyclerView.ViewHolder {
        
        public ItemHolder2(View v) {
            super(v);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends an empty spec, inserted before the add row. For example, going from
                    // 2 specs to 3 inserts position 2, and the add row moves to 3.
                    getDataList().add(new GoodsDetailSpecs());
                    int num = getItemCount();
                    notifyItemInserted(num - 2);
                    if(mRc != null){
                        // Scrolls to the new spec, which is the last data position, rather than to
                        // the add row.
                        mRc.smoothScrollToPosition(getDataList().size() - 1);
                    }
                }
            });
        }
        
    }
    
    class ItemHolder1 extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvNum;
        private ImageView ivDelete;
        private EditText edtSpecs;
        private EditText edtStock;
        private EditText edtPrice1;
        private EditText edtPrice2;
        private EditText edtPrice3;
        private EditText edtPrice4;
        
        
        public ItemHolder1(View v) {
            super(v);
            tvNum = (TextView) v.findViewById(R.id.tv_num);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            edtSpecs = (EditText) v.findViewById(R.id.edt_specs);
            edtStock = (EditText) v.findViewById(R.id.edt_stock);
            edtPrice1 = (EditText) v.findViewById(R.id.edt_price1);
            edtPrice2 = (EditText) v.findViewById(R.id.edt_price2);
            edtPrice3 = (EditText) v.findViewById(R.id.edt_price3);
            edtPrice4 = (EditText) v.findViewById(R.id.edt_price4);
            ivDelete.setOnClickListener(this);
            // Each watcher maps one field to one GoodsDetailSpecs member and turns empty text into
            // null rather than an empty string.
            edtSpecs.addTextChangedListener(new MTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    // pos comes from the tag set at bind time, so a recycled holder writes to the
                    // item it now shows.
                    int pos = (int) itemView.getTag();
                    if(s.length() > 0){
                        getDataList().get(pos).stdName = s.toString();
                    } else {
                        getDataList().get(pos).stdName = null;
                    }
                }
            });
            edtStock.addTextChangedListener(new MTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = (int) itemView.getTag();
                    if(s.length() > 0){
                        getDataList().get(pos).stdStore = s.toString();
                    } else {
                        getDataList().get(pos).stdStore = null;
                    }
                }
            });
            edtPrice1.addTextChangedListener(new MTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = (int) itemView.getTag();
                    if(s.length() > 0){
                        getDataList().get(pos).stdFPrice = s.toString();
                    } else {
                        getDataList().get(pos).stdFPrice = null;
                    }
                }
            });
            edtPrice2.addTextChangedListener(new MTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = (int) itemView.getTag();
                    if(s.length() > 0){
                        getDataList().get(pos).stdSPrice = s.toString();
                    } else {
                        getDataList().get(pos).stdSPrice = null;
                    }
                }
            });
            edtPrice3.addTextChangedListener(new MTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = (int) itemView.getTag();
                    if(s.length() > 0){
                        getDataList().get(pos).stdTPrice = s.toString();
                    } else {
                        getDataList().get(pos).stdTPrice = null;
                    }
                }
            });
            // The fourth price field fills stdPrice, while the first three fill stdFPrice,
            // stdSPrice and stdTPrice.
            edtPrice4.addTextChangedListener(new MTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    int pos = (int) itemView.getTag();
                    if(s.length() > 0){
                        getDataList().get(pos).stdPrice = s.toString();
                    } else {
                        getDataList().get(pos).stdPrice = null;
                    }
                }
            });
        }
        
        @Override
        public void onClick(View v) {
            int pos = (int) itemView.getTag();
            switch (v.getId()){
                case R.id.iv_delete:
                    if (pos < getDataList().size()) {
                        getDataList().remove(pos);
                        notifyItemRemoved(pos);
                        // The rows after the removed one move up, so they are rebound to refresh
                        // their numbers and position tags.
                        notifyItemRangeChanged(pos, (getItemCount() - pos));
                    }
                    break;
            }
        }
    
        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            // The first spec shows no delete button, so the first spec cannot be removed from its
            // row.
            if(pos == 0){
                ivDelete.setVisibility(View.INVISIBLE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
            }
            GoodsDetailSpecs data = getDataList().get(pos);
            // Shows the 1-based spec number, so position 0 reads (1).
            tvNum.setText("(" + String.valueOf(pos + 1) + ")");
            // Each setText fires its watcher, which writes the same value back to this item, or
            // null if the text is empty.
            edtPrice1.setText(data.stdFPrice);
            edtPrice2.setText(data.stdSPrice);
            edtPrice3.setText(data.stdTPrice);
            edtPrice4.setText(data.stdPrice);
            edtStock.setText(data.stdStore);
            edtSpecs.setText(data.stdName);
        }
    
        /**
         * An empty TextWatcher, so that each field's anonymous subclass only overrides
         * afterTextChanged.
         */
        private class MTextWatcher implements TextWatcher {
        
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
        
            @Override
            public void afterTextChanged(Editable s) {
            }
        }
    }
}
