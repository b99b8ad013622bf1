// Stand-in for LRecyclerView's LoadingFooter (com.github.jdsjlzx): the list's last row, a short text per state.
package com.github.jdsjlzx.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class LoadingFooter extends TextView {

    public enum State { Normal, TheEnd, Loading, NetWorkError }

    private State mState;

    public LoadingFooter(Context context) {
        super(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    /**
     * Only the text changes; LRecyclerView's own footer swaps views and shows a progress indicator
     * while loading.
     */
    public void setState(State state) {
        mState = state;
        setText(state == State.Loading ? "加载中…" : state == State.TheEnd ? "已经到底了"
                : state == State.NetWorkError ? "网络不给力，点击重试" : "");
    }
}
