/*
 * Shows a list of strings in a RecyclerView, one text row each, and reports taps by position.
 * onBindViewHolder tags each row view with its position before filling it. The row's text and its
 * click handler both read that tag to index the base adapter's data list, and the callback
 * receives that index.
 */
package com.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteren.mystore.R;

public class SelectListAdapter extends ListBaseAdapter<String> {

    private LayoutInflater mInflater;
    private AdapterCallBack mCallBack;

    public interface AdapterCallBack {
        public void onItem(int pos);
    }

    public SelectListAdapter(Context mContext, AdapterCallBack callBack) {
        // mContext is not declared in this class, so this fills the field inherited from
        // ListBaseAdapter.
        this.mContext = mContext;
        this.mCallBack = callBack;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(mInflater.inflate(R.layout.v2_selectlist_popupwindow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).updateDisplay();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvName;

        public ItemHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            // The whole row is clickable. The position sent comes from the latest bind, and a null
            // callback makes taps do nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = (int) itemView.getTag();
            if (SelectListAdapter.this.mCallBack != null) {
                SelectListAdapter.this.mCallBack.onItem(pos);
            }
        }

        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            String data = getDataList().get(pos);
            tvName.setText(data);
        }
    }


}
