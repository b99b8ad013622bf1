/*
 * Checks BaseActivity.handleResult on four server replies. A reply with result 1 sends the value
 * under the given key of "data" to the handler with the given what, and result 0 shows "msg" as a
 * toast. A null reply shows the network error string, and result -1 starts GzwLoginActivity and
 * finishes the activity.
 */
package com.example.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.mystore.GzwLoginActivity;
import com.valteren.mystore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void handleResultHandsOnTheDataOrShowsTheMessageOrLogsOut() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Message> got = new ArrayList<>();
        Handler target = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles it once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        activity.handleResult(map("result", 1, "data", map("itemInfo", "item 7")), 5, "itemInfo", target);
        // Runs what handleResult posted to the main looper before the assertions check it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, got.get(0).what);
        assertEquals("item 7", got.get(0).obj);

        activity.handleResult(map("result", 0, "msg", "商品不存在"), 5, "itemInfo", target);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());

        activity.handleResult(null, 5, "itemInfo", target);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // There is still only one message, so neither the failure reply nor the null reply reached
        // the handler.
        assertEquals(1, got.size());

        activity.handleResult(map("result", -1, "msg", "令牌失效"), 5, "itemInfo", target);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GzwLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a map from alternating keys and values. Values may be nested maps, and an odd number
     * of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
