/*
 * Checks how the app starts with and without a saved login, the login form with right and wrong
 * passwords, and the registration agreement. It also checks that every main-menu entry opens its
 * screen and that back returns to the menu. Every test starts from device.launch(); the
 * saved-login test writes the "shared" preferences first.
 */
package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shopserver.ShopServerProcess.PASSWORD;
import static shopserver.ShopServerProcess.PHONE;

import com.example.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/** Start, log in, the agreement and the main menu, played on the device stand-in against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void startWithoutSavedLoginOpensTheLoginScreen() {
        // With nothing saved in the preferences, launch ends on the login screen.
        assertEquals(GzwLoginActivity.class, device.launch().getClass());
    }

    @Test
    public void startLogsInWithSavedCredentials() {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putBoolean("isLogin", true)
                .putString("username", PHONE).putString("password", PASSWORD).commit();
        assertEquals(MainActivity.class, device.launch().getClass());
        // The automatic login fills BaseActivity.token, which other screens send to the server.
        assertFalse(BaseActivity.token.isEmpty());
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void logsInWithPhoneAndPasswordShowingTheShopAvatar() {
        device.launch();
        device.play("type username " + PHONE);
        // The shop avatar becomes visible once a known phone number is typed, before any password.
        assertTrue(device.find("img_head").isShown());
        device.play("type password " + PASSWORD);
        device.play("tap 登录");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        device.launch();
        device.play("type username " + PHONE);
        device.play("type password wrong1");
        device.play("tap 登录");
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        // The toast shows the server's own message for the refused login.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheRegistrationAgreement() {
        device.launch();
        device.play("tap 《用户注册协议》");
        assertEquals(GzwAgreementActivity.class, device.current().getClass());
        assertTrue(device.screen().contains("本协议"));
    }

    @Test
    public void mainMenuItemsAndBottomBarOpenTheirScreens() {
        device.launch();
        device.play("type username " + PHONE);
        device.play("type password " + PASSWORD);
        device.play("tap 登录");
        device.play("button 以后再说");
        // Each row holds the view to tap, an optional extra command (choosing an item from what
        // the tap opened), and the simple class name of the screen expected.
        String[][] taps = {
                {"我的订单", "item 1", "OrderWebActivity"}, {"我的订单", "item 2", "OrderWebActivity"},
                {"我的收入", null, "MyIncomeActivity"}, {"我的数据", null, "MyDataActivity"},
                {"商品管理", null, "GoodsMangerActivity"}, {"申请授权", null, "RequestBossActivity"},
                {"代理进货", null, "DistributionPersonActivity"}, {"店铺设置", null, "RuntStoreDetailActivity"},
                {"iv_shop_home", null, "WebActivity"}, {"消息", null, "MyMessageActivity"}, {"帮助", null, "WebActivity"}};
        for (String[] tap : taps) {
            device.play("tap " + tap[0]);
            if (tap[1] != null) device.play(tap[1]);
            // The message names the tapped entry so a failing row is identified; back must reach
            // MainActivity before the next row runs.
            assertEquals(tap[0], tap[2], device.current().getClass().getSimpleName());
            device.play("back");
            assertEquals(MainActivity.class, device.current().getClass());
        }
    }
}
