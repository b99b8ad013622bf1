// Stand-in for LRecyclerView's OnLoadMoreListener (com.github.jdsjlzx): told when the list comes to rest at its bottom.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
