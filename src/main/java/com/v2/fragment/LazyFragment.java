package com.v2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A pager page that learns when it is shown: onVisible runs each time the page becomes visible
 * with its view in place, with isFirst true only the first time.
 */
public class LazyFragment extends Fragment {
    private boolean isFirst = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            visible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            visible();
        }
    }

    private void visible() {
        onVisible(isFirst);
        isFirst = false;
    }

    protected void onVisible(boolean isFirst) {
    }
}
