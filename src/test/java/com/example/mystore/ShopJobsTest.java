/*
 * Drives the shop owner's screens through the Device with scripted commands, then checks both what
 * the screen shows and what the server keeps. open() has to come first in every test. It commits
 * the saved login to the "shared" preferences, launches, dismisses the update prompt and taps a
 * main-menu entry, and the login fills BaseActivity.token. shopInfo() reads the profile back from
 * the server with that token, so server-side checks only work after open(). Picture files come
 * from png(), which writes into the per-test temporary folder.
 */
package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shopserver.ShopServerProcess.PASSWORD;
import static shopserver.ShopServerProcess.PHONE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.example.base.BaseActivity;
import com.example.utils.GzwHttpUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.v2.ui.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;
import zbar.MipcaActivityCapture;

/**
 * Shop statistics, the shop profile and its switches, promoting the shop (share, QR code, scan) and the shop's web
 * pages, played on the device stand-in against the shop server stand-in (statistics from
 * src/test/resources/server/stats.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopJobsTest {
    /**
     * Device output goes to an in-memory stream that nothing reads, so scripted runs print
     * nothing; JUnit builds a new instance, and so a new Device, for every test.
     */
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    /**
     * Files made by png() and the QR screenshot live here and are deleted after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the class's tests, so the server is up before any test logs in.
        ShopServerProcess.ensureStarted();
    }

    /** Logs in with the saved account, puts off the update and taps the main menu's TAP. */
    private void open(String tap) {
        // The login flag and account must be written before launch(), which picks between the
        // login screen and the main menu from these preferences; commit() writes them
        // synchronously, so launch sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putBoolean("isLogin", true)
                .putString("username", PHONE).putString("password", PASSWORD).commit();
        device.launch();
        // The update prompt appears after login and must be dismissed before the menu can be
        // tapped.
        device.play("button 以后再说");
        device.play("tap " + tap);
    }

    /** The shop's profile as the server keeps it. */
    private static JSONObject shopInfo() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Uses the token the app's login stored, so this only answers for the logged-in shop after
        // open().
        params.put("token", BaseActivity.token);
        // Takes the "data" object of the answer; a reply without it throws JSONException and fails
        // the test.
        return new JSONObject(GzwHttpUtils.submitPostData(
                "http://api.mystore.example/weshop/index.php?g=AppInterface&m=Shop&a=getShopInfo", params, "utf-8"))
                .getJSONObject("data");
    }

    private void saveProfile(String name, String phone, String notice) {
        device.play("type store_name_edit " + name);
        device.play("type store_phone_edit " + phone);
        device.play("type store_notice_edit " + notice);
        // Saving asks for confirmation, and this same step confirms it, so callers see the result
        // toast and the server state right after.
        device.play("tap 保存");
        device.play("button 确定");
    }

    private File png(Bitmap picture) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file keeps every pixel of the bitmap whatever the quality
            // argument.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void statisticsCountTheServersVisitsAndSales() {
        open("我的数据");
        String screen = device.screen();
        // The screen dump lists views as "id: text" lines indented by two spaces, which is why the
        // expected text carries the newlines and indents.
        assertTrue(screen, screen.contains("pv_today_page: 3\n  uv_today_page: 2\n"));
        assertTrue(screen, screen.contains("pv_yesterday_page: 2\n  uv_yesterday_page: 2\n"
                + "  yesterday_conversion: 100.00\n  yesterday_order: 2\n  yesterday_order_money: 12.50\n"));
        // Once the statistics screen has loaded, IncomeJobsTest.workersInALooper() must report 0.
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void profileSavesItsEditsAndShowsThemWhenOpenedAgain() throws Exception {
        open("店铺设置");
        // currentTimeMillis() % 10000 gives a suffix from 0 to 9999; a time ending in 01234 gives
        // 小店1234, so the saved name usually differs from whatever an earlier run left on the
        // server.
        String name = "小店" + System.currentTimeMillis() % 10000;
        saveProfile(name, "13900001111", "欢迎光临");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Leaving and reopening the settings makes the form load its values again rather than keep
        // the typed text.
        device.play("back");
        device.play("tap 店铺设置");
        String screen = device.screen();
        assertTrue(screen, screen.contains("store_name_edit: " + name + "\n  store_phone_edit: 13900001111\n"
                + "  store_notice_edit: 欢迎光临\n"));
        // The server copy must match too, not just the screen.
        assertEquals(name, shopInfo().getString("shop_name"));
    }

    @Test
    public void profileFormRefusesAnEmptyNameOrABadPhoneAndAsksBeforeDroppingChanges() throws Exception {
        open("店铺设置");
        // A first valid save sets a known name, so the last assertion can show that none of the
        // refused saves changed the server.
        saveProfile("老店", "13900001111", "");
        saveProfile("", "13900001111", "");
        assertEquals("请输入店铺名称", ShadowToast.getTextOfLatestToast());
        // A five-digit number is refused as a service phone, while 13900001111 passes in the other
        // tests.
        saveProfile("新店", "12345", "");
        assertEquals("请输入客服电话", ShadowToast.getTextOfLatestToast());
        // The form still holds unsaved edits, so back asks before leaving.
        device.play("back");
        assertTrue(device.screen().contains("是否放弃保存更改的信息？"));
        // Cancel keeps the settings screen open.
        device.play("button 取消");
        assertEquals(RuntStoreDetailActivity.class, device.current().getClass());
        device.play("back");
        device.play("button 确定");
        assertEquals(MainActivity.class, device.current().getClass());
        // Still the first saved name: the empty-name and bad-phone saves left the server
        // unchanged.
        assertEquals("老店", shopInfo().getString("shop_name"));
    }

    @Test
    public void avatarFromThePickerAndBackgroundFromTheCameraAreCroppedAndUploaded() throws Exception {
        // One solid 400×300 picture is used for both the album pick and the camera shot.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 60, 60));
        String file = png(picture).getPath();
        open("店铺设置");
        // Saves a valid name and phone first, so the later save that carries the pictures is not
        // stopped by the form checks.
        saveProfile("图店", "13900001111", "");
        device.play("tap top_image");
        device.play("button 从相册选择");
        device.play("photo " + file);
        device.play("tap bg");
        device.play("button 拍照");
        device.play("photo " + file);
        device.play("tap 保存");
        device.play("button 确定");
        JSONObject info = shopInfo();
        // Both pictures must be on the server after the second save.
        assertFalse(info.isNull("portrait_img"));
        assertFalse(info.isNull("bg_img"));
    }

    @Test
    public void backgroundCropAnsweredWithoutAnIntentIsTakenFromItsFile() throws Exception {
        open("店铺设置");
        device.play("tap bg");
        device.play("button 拍照");
        // The camera answer gives the screen a 400×300 source before the crop is answered.
        device.play("photo " + png(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // A crop screen that writes the crop where the app asked may answer without an intent.
        Bitmap crop = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.BLUE);
        // The crop is written to small.jpg in external storage, the file the screen is expected to
        // read when the crop answer has no intent data.
        File small = new File(Environment.getExternalStorageDirectory(), "small.jpg");
        try (FileOutputStream out = new FileOutputStream(small)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "PHOTOIMAGE_ANSWER.jpg"));
        // receiveResult finds the earlier request by this intent, so its action, data and type
        // match the crop request; the null result intent is the case under test.
        shadowOf(device.current()).receiveResult(new Intent("com.android.camera.action.CROP")
                .setDataAndType(photo, "image/*"), Activity.RESULT_OK, null);
        // (20, 10) is the centre of the 40×20 crop; the loose colour bounds allow for JPEG
        // shifting the pure blue slightly.
        int pixel = ((BitmapDrawable) ((ImageView) device.find("bg")).getDrawable()).getBitmap().getPixel(20, 10);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void guaranteedTradeAgreementTurnsItOnAndOff() throws Exception {
        open("店铺设置");
        saveProfile("担保店", "13900001111", "");
        device.play("tap 开通担保交易");
        // Tapping the entry opens the agreement screen instead of flipping the setting there.
        assertEquals(RuntAgreementAcitivity.class, device.current().getClass());
        device.play("tap img_btn");
        // The server keeps assure as "2" while guaranteed trade is on and "1" once it is off
        // again.
        assertEquals("2", shopInfo().getString("assure"));
        assertTrue(device.screen().contains("txt_agreement_type: 已开通担保交易"));
        device.play("tap img_btn");
        assertEquals("1", shopInfo().getString("assure"));
    }

    @Test
    public void cashOnDeliverySwitchFlipsOnTheServer() throws Exception {
        open("店铺设置");
        // The starting value is read from the server rather than assumed, so the test holds
        // whichever way the switch was left.
        String before = shopInfo().getString("pay_realmoney");
        device.play("tap img_pay_type");
        assertNotEquals(before, shopInfo().getString("pay_realmoney"));
        device.play("tap img_pay_type");
        // A second tap must bring back exactly the starting value.
        assertEquals(before, shopInfo().getString("pay_realmoney"));
    }

    @Test
    public void sharesTheShopToMoments() {
        open("店铺设置");
        device.play("tap share_weichatloop_image");
        // The toast joins the share platform's code and the success message.
        assertEquals("WEIXIN_CIRCLE 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningTheShopsQrCodeOpensTheShopsPage() throws Exception {
        open("店铺设置");
        device.play("tap 店铺二维码");
        // The link shown with the code is what scanning must open.
        String url = ((android.widget.TextView) device.find("qr_shop_url")).getText().toString();
        File shot = folder.newFile("qr.png");
        // The screenshot of the QR screen becomes the camera frame fed to the scanner.
        device.play("shot " + shot);
        device.play("back");
        device.play("tap 扫一扫");
        assertEquals(MipcaActivityCapture.class, device.current().getClass());
        device.play("frame " + shot);
        assertEquals(WebActivity.class, device.current().getClass());
        // The page opened is that link with "&token=" and the current token appended.
        assertTrue(device.screen(), device.screen().contains("web: " + url + "&token=" + BaseActivity.token));
    }

    @Test
    public void scanningOtherTextShowsIt() throws Exception {
        // The character-set hint makes zxing encode the Chinese text as UTF-8.
        BitMatrix bits = new QRCodeWriter().encode("到店自提 8折", BarcodeFormat.QR_CODE, 200, 200,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // BitMatrix.get(x, y) is true for a dark module; painting each of the 200×200 pixels gives
        // a plain black-on-white picture that the scanner can read.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                code.setPixel(x, y, bits.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        open("店铺设置");
        device.play("tap 扫一扫");
        device.play("frame " + png(code));
        // Text that is not a shop link is shown in tip_message instead of opening a page.
        assertTrue(device.screen().contains("tip_message: 到店自提 8折"));
    }

    @Test
    public void freightTemplatesAreAddedOnTheFreightPage() {
        open("店铺设置");
        device.play("tap 运费设置");
        // The freight entry opens the template form page with the token appended.
        assertTrue(device.screen().contains("web: https://api.mystore.example/weshop/index.php"
                + "?s=/Shop/ShopDeliverTemp/add_mobile&token=" + BaseActivity.token));
        device.play("fill name 偏远地区");
        device.play("fill fee 15");
        device.play("send");
        // A fee of 15 is listed as ¥15.00.
        assertTrue(device.screen(), device.screen().contains("page: 偏远地区 运费 ¥15.00\n"));
        // The second send fills only the fee and leaves the name empty.
        device.play("fill fee 8");
        device.play("send");
        // The page shows the missing-name error, keeps the first template in its list and still
        // shows the form.
        assertTrue(device.screen().contains("page: 请填写模板名称\n  page: 偏远地区 运费 ¥15.00\n  page: 模板名称"));
    }

    @Test
    public void shopHomeAndHelpPagesOpenWithTheToken() {
        open("iv_shop_home");
        // BaseActivity.shop_url and weshop_explain are the base links of the two pages; each opens
        // with the token appended.
        assertTrue(device.screen().contains("web: " + BaseActivity.shop_url + "&token=" + BaseActivity.token));
        device.play("back");
        device.play("tap 帮助");
        assertTrue(device.screen().contains("web: " + BaseActivity.weshop_explain + "&token=" + BaseActivity.token));
    }
}
