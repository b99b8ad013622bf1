// Stand-in for LRecyclerView's OnRefreshListener (com.github.jdsjlzx): told when the list is pulled down or set refreshing.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
