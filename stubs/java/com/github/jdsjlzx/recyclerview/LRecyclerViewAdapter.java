// Stand-in for LRecyclerView's LRecyclerViewAdapter (com.github.jdsjlzx): puts the refresh header, the added
// headers and the footer around the app's adapter and passes its changes on, shifted by the rows above it.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REFRESH = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER = 10002;

    private final RecyclerView.Adapter mInnerAdapter;
    private final ArrayList<View> mHeaders = new ArrayList<>();
    private View mFooter;
    /** Set by LRecyclerView.setAdapter. */
    View mRefreshHeader;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + offset(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + offset(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + offset(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + offset(), to + offset());
            }
        });
    }

    private int offset() {
        return 1 + mHeaders.size();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View header) {
        mHeaders.add(header);
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return mFooter;
    }

    public void addFooterView(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return offset() + mInnerAdapter.getItemCount() + (mFooter == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_REFRESH;
        } else if (position < offset()) {
            return TYPE_HEADER + position - 1;
        } else if (position < offset() + mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemViewType(position - offset());
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH) {
            return new RecyclerView.ViewHolder(mRefreshHeader) { };
        } else if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(mFooter) { };
        } else if (viewType >= TYPE_HEADER) {
            return new RecyclerView.ViewHolder(mHeaders.get(viewType - TYPE_HEADER)) { };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= offset() && position < offset() + mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - offset());
        }
    }
}
