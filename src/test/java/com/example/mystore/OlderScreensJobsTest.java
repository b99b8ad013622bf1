/*
 * Plays screens that the app itself never opens, starting each by class name with extras:
 * settings, other shops' lists and pages, news, help, the shop's own home and the commission
 * screens. Each test logs a shop in through AccountJobsTest.logIn, plays taps and typing on the
 * device, then checks toasts, the activity in front, the screen dump or the row count of a list.
 * Some tests first put data on the server directly, by registering shops, posting products through
 * addItem or setting ratios on the Commission route. The "shared" preferences hold the shop's id
 * and token only after logIn has run.
 */
package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.example.utils.ShopAccountTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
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
    /**
     * The device writes its console into a buffer that nothing reads, so that output is dropped
     * here.
     */
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));
    /**
     * Routes are added after m= and actions after &a=. For example, COMMISSION plus
     * "setCommissionRatio" gives ...m=Commission&a=setCommissionRatio, and addItem posts to API
     * plus "Item&a=addItem".
     */
    private static final String API = "http://api.example/weshop/index.php?g=AppInterface&m=";
    private static final String COMMISSION = API + "Commission&a=";
    /**
     * The preferences file the app writes at login, read here for id, token and isLogin; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private final SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0);

    /**
     * Runs once, before the first test of the class, so every test can reach the server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void settingsSendFeedback() throws Exception {
        logIn();
        // With push=no, no dialog is expected, so the next tap reaches the settings row;
        // settingsFromAPushCheckForTheUpdate passes push=push and gets the dialog.
        device.play("start com.example.mystore.GzwHomeSetActivity push=no");
        device.play("tap home_set_layout1");
        // A short text goes first so that the length refusal shows its toast before the valid text
        // is sent.
        device.play("type feedback_text 太短了");
        device.play("tap feedback_but");
        assertEquals("反馈字数不符合要求", ShadowToast.getTextOfLatestToast());
        device.play("type feedback_text 希望可以按日期导出订单，谢谢");
        device.play("tap feedback_but");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // After a successful send, the settings screen is in front again.
        assertEquals(GzwHomeSetActivity.class, device.current().getClass());
    }

    @Test
    public void settingsChangeTheLoginPassword() throws Exception {
        // The phone returned by logIn is needed to sign in again with the new password.
        String phone = logIn();
        device.play("start com.example.mystore.GzwHomeSetActivity push=no");
        device.play("tap home_set_layout2");
        // et5 takes the current password; et3 and et4 take the new one twice.
        device.play("type xg_password_et5 secret1");
        device.play("type xg_password_et3 secret2");
        device.play("type xg_password_et4 secret2");
        device.play("tap xg_password_but");
        // Changing the password ends the session, so the login screen must come up, and secret2
        // must then reach MainActivity.
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        device.play("type username " + phone);
        device.play("type password secret2");
        device.play("tap 登录");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void settingsFromAPushCheckForTheUpdate() throws Exception {
        logIn();
        // push=push makes the screen open the update dialog straight away.
        device.play("start com.example.mystore.GzwHomeSetActivity push=push");
        assertTrue(device.find("dialog_qd").isShown());
        device.play("button 以后再说");
        // After declining, only one window root is left, so the dialog has closed.
        assertEquals(1, device.roots().size());
        assertEquals(GzwHomeSetActivity.class, device.current().getClass());
    }

    @Test
    public void settingsLogOut() throws Exception {
        logIn();
        device.play("start com.example.mystore.GzwHomeSetActivity push=no");
        // Kept so the test can check that the settings activity is destroyed, not just covered.
        Activity settings = device.current();
        device.play("tap home_set_layout4");
        device.play("button 确定");
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        assertTrue(settings.isDestroyed());
        // The default is true, so this passes only if logout wrote isLogin as false.
        assertFalse(shared.getBoolean("isLogin", true));
    }

    @Test
    public void otherShopsArePagedAndOpenTheirHomeAndProductPages() throws Exception {
        // Eleven extra shops are registered so the other-shops list has more than one page: the
        // refresh shows 10 rows and "more" must add to them.
        for (int i = 0; i < 11; i++) {
            ShopAccountTest.register(ShopAccountTest.newPhone(), "secret1");
        }
        logIn();
        device.play("start com.example.mystore.RuntHisStoreActivity title=他的店铺");
        ListView list = (ListView) device.find("list");
        // The wait gives the refresh time to answer before the rows are counted.
        device.play("pull");
        device.play("wait 2500");
        assertEquals(10, rows(list));
        device.play("tap img_left");
        assertEquals(HisShopProductDetailActivity.class, device.current().getClass());
        // (?s) lets . cross newlines. The dump must show the item page of shopId=1, then a page
        // line with text and a page line starting with ¥.
        assertTrue(device.screen().matches("(?s).*web: \\S*Shop/Item/index&shopId=1&id=\\d+\n  page: \\S+\n  page: ¥.*"));
        device.play("tap txt_close");
        // Closing the detail returns to the list, and the first row's shop name opens that shop's
        // home.
        device.play("tap shop_name");
        assertEquals(HisShopMainActivity.class, device.current().getClass());
        assertTrue(device.screen().matches("(?s).*web: \\S*Shop/Index/index&shopId=1\n.*Shop/Item/index.*"));
        device.play("tap txt_close");
        // Loads the next page, which must bring the count past the first 10.
        device.play("more");
        device.play("wait 2500");
        assertTrue(rows(list) > 10);
    }

    @Test
    public void otherShopsListEmptiedByARefusedRefreshStillScrolls() throws Exception {
        String phone = logIn();
        device.play("start com.example.mystore.RuntHisStoreActivity title=他的店铺");
        ListView list = (ListView) device.find("list");
        // The list has rows before the login is ended from elsewhere.
        assertTrue(rows(list) > 0);
        // The shop's password is changed on another phone, which ends this phone's login.
        String other = ShopAccountTest.post(ShopAccountTest.API + "login", "data[shop_phone]", phone,
                "data[shop_pass]", "secret1", "submit", "1").getJSONObject("data").getString("token");
        // Logs in a second time with the other token and changes the password from secret1 to
        // secret2, which the comment above says ends this phone's login.
        ShopAccountTest.post(ShopAccountTest.API + "changePasswd", "token", other, "data[shop_pass1]", "secret1",
                "data[shop_pass2]", "secret2", "data[shop_pass3]", "secret2");
        // Both the refresh and the next page are then refused. The list must end empty, and "more"
        // must still play on the emptied list.
        device.play("pull");
        device.play("wait 2500");
        device.play("more");
        device.play("wait 2500");
        assertEquals(0, rows(list));
    }

    @Test
    public void otherShopsPagesOpenSecureAddresses() throws Exception {
        logIn();
        // The shop id saved at login, or "" if none was saved.
        String id = shared.getString("id", "");
        // An https address passed as an extra; the dump must show exactly this address and the
        // shop's page title.
        String home = "https://api.shop.example/weshop/index.php?s=/Shop/Index/index&shopId=" + id;
        device.play("start com.example.mystore.HisShopMainActivity shop_url=" + home);
        assertTrue(device.screen().contains("web: " + home + "\n  page: 店铺" + id + "\n"));
        device.play("tap txt_close");
        String item = "https://api.shop.example/weshop/index.php?s=/Shop/Help/index";
        // Opens the detail screen with index=1 and the address in url_left.
        device.play("start com.example.mystore.HisShopProductDetailActivity index=1 url_left=" + item);
        assertTrue(device.screen().contains("web: " + item + "\n  page: 新手帮助\n"));
    }

    @Test
    public void newsRowsOpenTheBuildingScreen() throws Exception {
        logIn();
        device.play("start com.example.mystore.GzwNewsActivity title=消息");
        // Taps the row by its text.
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

    @Test
    public void commissionRecordsSetAndCancelRatiosForOneProductOrAll() throws Exception {
        logIn();
        // The logged-in shop's token, used to post products as this shop.
        String token = shared.getString("token", "");
        // One product on sale and one off sale; both are counted, so all_goods_no shows 2.
        addItem(token, "帆布包", "88", true);
        addItem(token, "陶瓷杯", "35", false);
        device.play("start com.example.mystore.GzwExpandActivity title=推广");
        assertEquals("2", text("all_goods_no"));
        // An empty keyword is refused with a toast.
        device.play("tap 搜索");
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        device.play("type mygoods_keyword 帆布");
        device.play("tap 搜索");
        assertEquals("1", text("all_goods_no"));
        device.play("tap ex_item_iv");
        device.play("tap 分成");
        device.play("tap bili_xl");
        // Picks the second entry of the ratio drop-down; expand_bili then shows 10.
        device.play("item 2");
        device.play("tap 确定");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text("expand_bili"));
        // have_deduct_no counts the goods that have a ratio: 1 after setting one product.
        assertEquals("1", text("have_deduct_no"));
        device.play("tap 分成记录");
        // The ratio for all goods covers both products, so the count becomes 2.
        device.play("tap 统一抽成");
        device.play("tap bili_xl");
        device.play("item 4");
        device.play("tap 确定");
        assertEquals("2", text("have_deduct_no"));
        device.play("tap ex_item_iv");
        // Cancelling one product leaves one with a ratio and one without.
        device.play("tap 不分成");
        assertEquals("已取消分成", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text("have_deduct_no"));
        assertEquals("1", text("not_deduct_no"));
        // IncomeJobsTest.workersInALooper must be 0 once the requests are done.
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void commissionForAllWithoutGoodsIsCancelledOrRefused() throws Exception {
        logIn();
        device.play("start com.example.mystore.GzwExpandActivity title=推广");
        // Cancelling the all-goods dialog sends nothing and leaves one root.
        device.play("tap 统一抽成");
        device.play("tap 取消");
        assertEquals(1, device.roots().size());
        device.play("tap 统一抽成");
        device.play("tap bili_xl");
        device.play("item 2");
        device.play("tap 确定");
        // A shop with no goods is refused with 商品不存在, and the dialog still closes, leaving one
        // root.
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, device.roots().size());
    }

    @Test
    public void promotersFilterOtherShopsGoodsThenViewAndShareOne() throws Exception {
        // register returns the seller's token. Its hash makes the product name distinct to this
        // seller, so the name filter finds only this product.
        String seller = ShopAccountTest.register(ShopAccountTest.newPhone(), "secret1");
        String name = "推广T恤" + seller.hashCode();
        addItem(seller, name, "59", true);
        // Posted with itemId 0; the filter later shows 15 as this product's ratio.
        ShopAccountTest.post(COMMISSION + "setCommissionRatio", "token", seller, "itemId", "0", "commissionRatio", "15");
        logIn();
        device.play("start com.example.mystore.GzwExpandActivity title=推广");
        device.play("tap 我是推广者");
        device.play("type goods_name " + name);
        // A minimum of 20 is above the ratio of 15, so nothing matches. A minimum of 10 lets the
        // product through.
        device.play("type proportion_start 20");
        device.play("tap 筛选");
        assertEquals("暂无推广商品", ShadowToast.getTextOfLatestToast());
        device.play("type proportion_start 10");
        device.play("tap 筛选");
        assertEquals("15", text("spreader_item_bili"));
        assertEquals(0, IncomeJobsTest.workersInALooper());
        device.play("tap 查看");
        assertEquals(OrderDetailActivity.class, device.current().getClass());
        assertTrue(device.screen().contains("page: " + name));
        device.play("tap close");
        device.play("tap 分享");
        device.play("tap 微信");
        // The toast confirms the share through the chosen target.
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    /** Adds a product with one spec of that price (stock 5) to the shop of the token, through the Item route. */
    static void addItem(String token, String name, String price, boolean onSale) throws Exception {
        // A few bytes sent as image/png, used as both the portrait file and the image file.
        RequestBody png = RequestBody.create(MediaType.parse("image/png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Array-named fields describe one spec: std_id 0, the name 标准 and stock 5.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token).addFormDataPart("itemName", name)
                .addFormDataPart("isOnSale", onSale ? "1" : "0").addFormDataPart("std_id[]", "0")
                .addFormDataPart("std_name[]", "标准").addFormDataPart("std_store[]", "5")
                .addFormDataPart("itemPortrait[]", "a.png", png).addFormDataPart("itemImage[]", "b.png", png);
        // The same price goes into all four price fields of that spec.
        for (String spec : new String[] {"std_price[]", "std_s[]", "std_t[]", "std_f[]"}) {
            form.addFormDataPart(spec, price);
        }
        // A new client is made for each call, and try-with-resources closes the response.
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(API + "Item&a=addItem")
                .post(form.build()).build()).execute()) {
            // The server answers result 1 when it accepts the product; any other value fails the
            // calling test.
            assertEquals(1, new JSONObject(answer.body().string()).getInt("result"));
        }
    }

    /**
     * The cast fails if the view with that id is not a TextView.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The rows of a list without its header and footer. */
    private static int rows(ListView list) {
        // For example, an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String logIn() throws Exception {
        // "以后再说" is the label of the button that declines the update dialog after login; the phone
        // is returned.
        return AccountJobsTest.logIn(device, "以后再说");
    }
}
