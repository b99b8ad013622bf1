// Stand-in for LRecyclerView (com.github.jdsjlzx): a RecyclerView that refreshes when pulled down at its top
// or set refreshing, showing a header meanwhile, and asks for more when it comes to rest at its bottom.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    /** How far (dp) the finger must pull down from the top to refresh. */
    private static final int PULL_DP = 60;

    private final TextView mRefreshHeader;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mNoMore;
    private boolean mPullFromTop;
    private float mDownY;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeader = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mRefreshHeader.setPadding(0, pad, 0, pad);
        mRefreshHeader.setGravity(Gravity.CENTER);
        mRefreshHeader.setText("正在刷新…");
        mRefreshHeader.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Takes an LRecyclerViewAdapter. */
    @Override
    public void setAdapter(Adapter adapter) {
        ((LRecyclerViewAdapter) adapter).mRefreshHeader = mRefreshHeader;
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mRefreshHeader.getLayoutParams().height = refreshing ? LayoutParams.WRAP_CONTENT : 0;
        mRefreshHeader.requestLayout();
        if (refreshing && mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
        mNoMore = false;
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** The refresh header, the first row, is on screen (canScrollVertically misjudges its zero height). */
    private boolean isAtTop() {
        return mRefreshHeader.getParent() != null;
    }

    /**
     * Unlike LRecyclerView, whose header grows as the finger drags, this stub keeps the header at
     * zero height during the drag. It starts a refresh only when the finger lifts, after a pull of
     * more than PULL_DP dp that began with the header row attached.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPullFromTop = isAtTop();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullFromTop && !mRefreshing
                && ev.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density) {
            setRefreshing(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mLoadMoreListener != null && !mRefreshing && !mNoMore
                && !isAtTop() && !canScrollVertically(1)) {
            mLoadMoreListener.onLoadMore();
        }
    }
}
