// Stand-in for LRecyclerView's RecyclerViewStateUtils (com.github.jdsjlzx): shows and reads the list's LoadingFooter.
package com.github.jdsjlzx.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.LoadingFooter;

public class RecyclerViewStateUtils {

    /**
     * Shows the footer in the given state, adding it on first use, unless the activity is going or
     * the app's adapter holds fewer than pageSize rows. TheEnd stops load-more calls until the next
     * refresh completes; errorListener answers taps while the state is NetWorkError.
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        if (instance == null || instance.isFinishing()) {
            return;
        }
        LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) recyclerView.getAdapter();
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        LoadingFooter footer = (LoadingFooter) adapter.getFooterView();
        if (footer == null) {
            footer = new LoadingFooter(instance);
            adapter.addFooterView(footer);
        }
        footer.setState(state);
        footer.setOnClickListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        if (state == LoadingFooter.State.TheEnd) {
            ((LRecyclerView) recyclerView).setNoMore(true);
        }
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /** Sets the state of a footer already shown. */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footer = (LoadingFooter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getFooterView();
        if (footer != null) {
            footer.setState(state);
        }
    }

    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        LoadingFooter footer = (LoadingFooter) ((LRecyclerViewAdapter) recyclerView.getAdapter()).getFooterView();
        return footer == null ? LoadingFooter.State.Normal : footer.getState();
    }
}
