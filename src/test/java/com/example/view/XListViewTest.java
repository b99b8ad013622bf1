/*
 * Drives an XListView inside a Robolectric activity to check three behaviours. Its header row
 * shifts adapter items down by one position. A long downward drag fires exactly one refresh.
 * Footer clicks fire one load at a time until stopLoadMore allows the next one.
 */
package com.example.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    /**
     * Counters bumped by the listener below, so the assertions can count callbacks.
     */
    private int refreshes, loads;

    @Test
    public void oneHeaderOffsetsRowsAndPullOrFooterCallsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity, null);
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() { refreshes++; }
            public void onLoadMore() { loads++; }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
        activity.setContentView(list);
        // Running the queued main-looper work lets the list lay out its header, rows and footer
        // before they are read or touched.
        ShadowLooper.idleMainLooper();
        // callers take row position-1 as the item
        assertEquals("a", list.getItemAtPosition(1));

        // The drag runs from y=100 to y=600, a 500-pixel pull, with the up event at the same point
        // as the last move.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
        assertEquals(1, refreshes);

        // The footer is the last laid-out child, after the two rows.
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        // The second click comes while the first load is still open, so loads stays at 1; only
        // after stopLoadMore does a click count again.
        footer.performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
    }
}
