package com.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.v2.analysis.GoodsDetailSpecs;
import com.valteren.mystore.R;

/**
 * One row per spec: its name and an editable stock, written straight back into the spec.
 */
public class StockModifyAdapter extends ListBaseAdapter<GoodsDetailSpecs> {

    private LayoutInflater mInflater;

    public StockModifyAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.v2_stock_modify_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The watcher reads the row from the tag, so it must be set before the text.
        holder.itemView.setTag(position);
        ((ItemHolder) holder).updateDisplay();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private EditText edtStock;

        public ItemHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            edtStock = (EditText) v.findViewById(R.id.edt_stock);
            edtStock.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    getDataList().get((int) itemView.getTag()).stdStore = s.toString();
                }
            });
        }

        public void updateDisplay() {
            GoodsDetailSpecs data = getDataList().get((int) itemView.getTag());
            tvName.setText(data.stdName);
            edtStock.setText(data.stdStore);
        }
    }
}
