package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shopserver.ShopServerProcess.PASSWORD;
import static shopserver.ShopServerProcess.PHONE;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.entity.MyMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * The shop's messages (src/test/resources/server/messages.json adds eleven to the welcome message), played on the
 * device stand-in against the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void messagesPageReadDeleteAndRefresh() {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putBoolean("isLogin", true)
                .putString("username", PHONE).putString("password", PASSWORD).commit();
        device.launch();
        device.play("button 以后再说");
        device.play("tap 消息");
        assertEquals(10, rows().getCount());
        device.play("more");
        device.play("wait 2500");
        assertEquals(12, rows().getCount());
        device.play("more");
        device.play("wait 2500");
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

        // the third row of the first page, opened after the second page came: read, and back on the first page
        device.play("item 3");
        assertEquals(MessageDetailActivity.class, device.current().getClass());
        assertTrue(device.screen().contains("第 9 条通知。"));
        device.play("back");
        assertEquals(10, rows().getCount());
        assertEquals("系统通知 9", ((MyMessage) rows().getItem(2)).getTitle());
        assertEquals("1", ((MyMessage) rows().getItem(2)).getStatus());

        // a finger held on a row: the delete dialog, and the message isn't opened as the finger lifts
        longPress("系统通知 9");
        assertEquals(MyMessageActivity.class, device.current().getClass());
        device.play("button 取消");
        device.play("hold 系统通知 10");
        device.play("button 删除");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(device.screen().contains("系统通知 10"));

        device.play("more");
        device.play("wait 2500");
        device.play("pull");
        device.play("wait 2500");
        assertEquals(10, rows().getCount());
        assertEquals("系统通知 11", ((MyMessage) rows().getItem(0)).getTitle());
    }

    /** A finger pressing the view showing that text past the long-press time, then lifting. */
    private void longPress(String text) {
        View view = device.find(text), root = device.current().getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        device.play("wait 0");
    }

    /** The rows of the message list, without its header and footer. */
    private ListAdapter rows() {
        return ((HeaderViewListAdapter) ((ListView) device.find("list")).getAdapter())
                .getWrappedAdapter();
    }
}
