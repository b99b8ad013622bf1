/*
 * Backs a RecyclerView of picked goods images that ends with an add cell until a maximum count is
 * reached. Each bound row stores its adapter position in the item view tag. The click and display
 * code read that tag to find the image URL in the adapter's string list. Tapping the add cell asks
 * the callback for as many images as slots remain, and tapping delete removes the URL and
 * renotifies the rows that shift.
 */
package com.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.v2.utils.ImageLoaderUtil;
import com.valteren.mystore.R;

public class AddGoodsPicAdapter extends ListBaseAdapter<String> {
    
    private LayoutInflater mInflater;
    private int mMaxNum;
    private AddGoodsPicAdapterCallBack1 mCallBack;
    
    
    public AddGoodsPicAdapter(Context context, int maxNum, AddGoodsPicAdapterCallBack1 mCallBack) {
        mMaxNum = maxNum;
        mContext = context;
        this.mCallBack = mCallBack;
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getItemCount() {
        // There is one extra cell for adding while the count is below the limit. With a max of 9,
        // 3 images give 4 cells, and 9 images give 9 cells with no add cell.
        return getDataList().size() >= mMaxNum ? mMaxNum : getDataList().size() + 1;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddGoodsPicAdapter.ItemHolder(mInflater.inflate(R.layout.v2_add_goods_image_item, parent,
                false));
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        if (holder instanceof AddGoodsPicAdapter.ItemHolder) {
            ((AddGoodsPicAdapter.ItemHolder) holder).updateDisplay();
        }
    }
    
    public interface AddGoodsPicAdapterCallBack1 {
        /**
         * Receives how many more images may be chosen, which is the limit minus the current count.
         */
        void add(int num);
    }
    
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private ImageView ivPic;
        private ImageView ivDelete;
        private View mAdd;
        
        
        public ItemHolder(View v) {
            super(v);
            ivPic = (ImageView) v.findViewById(R.id.iv_pic);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            mAdd = v.findViewById(R.id.add);
            ivDelete.setOnClickListener(this);
            mAdd.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v) {
            int pos = (int) itemView.getTag();
            switch (v.getId()) {
                case R.id.add:
                    // Only acts when this row is currently showing the add view.
                    if (mAdd.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    if (getDataList().size() < mMaxNum && null != mCallBack) {
                        // With a max of 9 and 3 images, the callback gets 6.
                        mCallBack.add(mMaxNum - getDataList().size());
                    }
                    break;
                case R.id.iv_delete:
                    if (pos < getDataList().size()) {
                        getDataList().remove(pos);
                        // From a full list the add cell comes back in the freed place, so the
                        // count stays and the rows from pos only change.
                        if (getItemCount() < mMaxNum) {
                            notifyItemRemoved(pos);
                        }
                        // Rebinding from pos onward refreshes the position tags of the rows that
                        // moved up, so later clicks read the right index.
                        notifyItemRangeChanged(pos, (getItemCount() - pos));
                    }
                    break;
            }
        }
        
        public void updateDisplay() {
            int pos = (int) itemView.getTag();
            
            // Positions past the end of the list are the add cell. The image and its cached URL
            // tag are cleared so that a reused holder reloads when it later shows an image.
            if (pos >= getDataList().size()) {
                ivDelete.setVisibility(View.GONE);
                mAdd.setVisibility(View.VISIBLE);
                ivPic.setImageBitmap(null);
                ivPic.setTag(null);
            } else {
                String url = getDataList().get(pos);
                ivDelete.setVisibility(View.VISIBLE);
                mAdd.setVisibility(View.GONE);
                if (url == null || url.length() <= 0) {
                    ivPic.setImageResource(0);
                } else {
                    String tag = (String) ivPic.getTag();
                    // The image view tag remembers the loaded URL, so rebinding the same URL skips
                    // a reload.
                    if (tag == null || !url.equals(tag)) {
                        ImageLoaderUtil.loadBitmap(url, ivPic, 150, 150);
                        ivPic.setTag(url);
                    }
                }
            }
        }
    }
}
