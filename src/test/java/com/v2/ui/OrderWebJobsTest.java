/*
 * Covers the seller and buyer order pages and paying an order from a web link. Before each test,
 * login state is written to the app's preferences so launching opens straight into the app. Tests
 * read the shown page address from the device's screen dump through page(). They count toasts
 * before and after a link to tell handled pay links from ignored ones.
 */
package com.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shopserver.ShopServerProcess.PASSWORD;
import static shopserver.ShopServerProcess.PHONE;

import com.example.base.BaseActivity;
import com.example.mystore.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * The order pages and paying an order in them, played on the device stand-in against the shop server stand-in
 * (its orders from src/test/resources/server/orders.json).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderWebJobsTest {
    /**
     * Order numbers of orders.json: one still unpaid and one awaiting receipt, which the server
     * refuses to charge.
     */
    private static final String UNPAID = "201612170003", AWAITING_RECEIPT = "201612170004";
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Before
    public void logIn() {
        // commit writes before launch, so the app starts with these credentials already stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putBoolean("isLogin", true)
                .putString("username", PHONE).putString("password", PASSWORD).commit();
        device.launch();
        device.play("button 以后再说");
    }

    @Test
    public void sellerOrdersPageWalksBackThroughItsHistoryAndAsksBeforeClosing() {
        device.play("tap 我的订单");
        device.play("item 1");
        // The seller page's address carries the token that login stored in BaseActivity.token.
        String first = "https://api.shop.example/weshop/index.php?s=/Member/shopOrder/index&token=" + BaseActivity.token
                + "&shopId=1";
        assertEquals(first, page());
        assertTrue(device.screen().contains("201612170001 纯棉T恤 ×2 ¥118.00 待发货"));
        // Following the status=5 filter hides the first order; the back button then walks the web
        // history back to the first page.
        device.play("link index.php?s=/Member/shopOrder/index&shopId=1&status=5");
        assertFalse(device.screen().contains("201612170001"));
        device.play("tap left_btn");
        assertEquals(first, page());
        // Closing asks first: cancel keeps the order page, and exit returns to MainActivity.
        device.play("tap txt_close");
        device.play("button 取消");
        assertEquals(OrderWebActivity.class, device.current().getClass());
        device.play("tap txt_close");
        device.play("button 退出");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void payingAnUnpaidOrderAsksPingppWhichCancelsAndThePageReloads() {
        device.play("tap 我的订单");
        device.play("item 2");
        // A baseline, so the check below demands exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        device.play("link wideep-call://pay/orderNo/" + UNPAID + "/payType/alipay");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("取消支付!", ShadowToast.getTextOfLatestToast());
        // A single root remains, and the page has gone back to the buyer order list.
        assertEquals(1, device.roots().size());
        assertTrue(page().contains("s=/Member/Order/index&token="));
    }

    @Test
    public void payingFromTheShopPageShowsTheBuyerOrdersAfterwards() {
        device.play("tap iv_shop_home");
        int toasts = ShadowToast.shownToastCount();
        // A link with order instead of orderNo shows no toast, while the orderNo form reaches
        // payment and is cancelled.
        device.play("link wideep-call://pay/order/" + UNPAID + "/payType/wx");
        assertEquals(toasts, ShadowToast.shownToastCount());
        device.play("link wideep-call://pay/orderNo/" + UNPAID + "/payType/wx");
        assertEquals("取消支付!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, device.roots().size());
        assertEquals("https://api.shop.example/weshop/index.php?s=/Member/Order/index&token=" + BaseActivity.token
                + "&shopId=1", page());
    }

    @Test
    public void aRefusedChargeShowsTheServersMessageAndLinksWithoutPayTypeOrOrderNoPayNothing() {
        device.play("tap 我的订单");
        device.play("item 2");
        device.play("link wideep-call://pay/orderNo/" + AWAITING_RECEIPT + "/payType/alipay");
        // For an order that is not awaiting payment, the server's refusal text is shown as the
        // toast.
        assertEquals("订单不是待付款状态", ShadowToast.getTextOfLatestToast());
        assertEquals(1, device.roots().size());
        int toasts = ShadowToast.shownToastCount();
        // Neither a link with no payType nor one with order in place of orderNo produces a toast.
        device.play("link wideep-call://pay/orderNo/" + UNPAID);
        device.play("link wideep-call://pay/order/" + UNPAID + "/payType/alipay");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, device.roots().size());
    }

    /** The address of the page shown, as the device prints it. */
    private String page() {
        String screen = device.screen();
        int at = screen.indexOf("  web: ") + 7;
        return screen.substring(at, screen.indexOf('\n', at));
    }
}
