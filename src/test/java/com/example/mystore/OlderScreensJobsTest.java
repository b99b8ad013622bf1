package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.example.utils.ShopAccountTest;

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

/** The older screens that nothing in the app starts, started by class name on the device as `am start` does. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobsTest {
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));
    private final SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0);

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void settingsSendFeedback() throws Exception {
        logIn();
        device.play("start com.example.mystore.GzwHomeSetActivity push=no");
        device.play("tap home_set_layout1");
        device.play("type feedback_text 太短了");
        device.play("tap feedback_but");
        assertEquals("反馈字数不符合要求", ShadowToast.getTextOfLatestToast());
        device.play("type feedback_text 希望可以按日期导出订单，谢谢");
        device.play("tap feedback_but");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(GzwHomeSetActivity.class, device.current().getClass());
    }

    @Test
    public void settingsChangeTheLoginPassword() throws Exception {
        String phone = logIn();
        device.play("start com.example.mystore.GzwHomeSetActivity push=no");
        device.play("tap home_set_layout2");
        device.play("type xg_password_et5 secret1");
        device.play("type xg_password_et3 secret2");
        device.play("type xg_password_et4 secret2");
        device.play("tap xg_password_but");
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        device.play("type username " + phone);
        device.play("type password secret2");
        device.play("tap 登录");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void settingsFromAPushCheckForTheUpdate() throws Exception {
        logIn();
        device.play("start com.example.mystore.GzwHomeSetActivity push=push");
        assertTrue(device.find("dialog_qd").isShown());
        device.play("button 以后再说");
        assertEquals(1, device.roots().size());
        assertEquals(GzwHomeSetActivity.class, device.current().getClass());
    }

    @Test
    public void settingsLogOut() throws Exception {
        logIn();
        device.play("start com.example.mystore.GzwHomeSetActivity push=no");
        Activity settings = device.current();
        device.play("tap home_set_layout4");
        device.play("button 确定");
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        assertTrue(settings.isDestroyed());
        assertFalse(shared.getBoolean("isLogin", true));
    }

    @Test
    public void otherShopsArePagedAndOpenTheirHomePage() throws Exception {
        for (int i = 0; i < 11; i++) {
            ShopAccountTest.register(ShopAccountTest.newPhone(), "secret1");
        }
        logIn();
        device.play("start com.example.mystore.RuntHisStoreActivity title=他的店铺");
        ListView list = (ListView) device.find("list");
        device.play("pull");
        device.play("wait 2500");
        assertEquals(10, rows(list));
        device.play("more");
        device.play("wait 2500");
        assertTrue(rows(list) > 10);
        device.play("tap shop_name");
        assertEquals(HisShopMainActivity.class, device.current().getClass());
        assertTrue(device.screen().matches("(?s).*web: \\S*Shop/Index/index&shopId=\\d+\n  page: \\S+.*"));
    }

    @Test
    public void newsRowsOpenTheBuildingScreen() throws Exception {
        logIn();
        device.play("start com.example.mystore.GzwNewsActivity title=消息");
        device.play("tap 我的评论第2条");
        assertEquals(RuntBuildingActivity.class, device.current().getClass());
        assertTrue(device.screen().contains("消息详情"));
    }

    @Test
    public void helpAndShopHomeShowTheirPages() throws Exception {
        logIn();
        device.play("start com.example.mystore.HelpActivity title=帮助");
        assertTrue(device.screen().contains("page: 新手帮助"));
        device.play("tap txt_close");
        device.play("start com.example.mystore.MyShopMainActivity");
        assertTrue(device.screen().contains("page: 店铺" + shared.getString("id", "") + "\n"));
        device.play("tap close");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    /** The rows of a list without its header and footer. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String logIn() throws Exception {
        return AccountJobsTest.logIn(device, "以后再说");
    }
}
