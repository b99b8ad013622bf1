/*
 * Plays account tasks on a Device against a running shop server: registering with an SMS code,
 * recovering and changing the login password, logging out, a token ended on the server,
 * downloading an offered update and sending feedback. Each test drives the screens with play
 * commands (tap by text or view id, type into a view id, press a dialog button, wait). It then
 * checks the shown activity, the latest toast and the "shared" preferences. Fresh phone numbers
 * from ShopAccountTest keep the tests from clashing over accounts.
 */
package com.example.mystore;

import static com.example.utils.ShopAccountTest.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.example.utils.GzwUtils;
import com.example.utils.ShopAccountTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/** Register, recover and change the login password, log out, session expiry, update and feedback, on the device. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The device's output goes into a buffer that is never read.
     */
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));
    private final SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0);

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any test in the class needs the server.
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void registersWithTheSmsCodeThenLogsInWithTheNewAccount() throws Exception {
        String phone = ShopAccountTest.newPhone();
        device.launch();
        device.play("tap 注册");
        device.play("type tel " + phone);
        device.play("tap getcode");
        // The "x" prefix turns the real code into a wrong one, so the next step must fail with the
        // wrong-code toast.
        device.play("type code x" + ShopServerProcess.smsCode(phone));
        device.play("tap next");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        device.play("type code " + ShopServerProcess.smsCode(phone));
        device.play("tap next");
        // The password screen reuses the view ids tel and tel_again for the new password and its
        // repeat.
        device.play("type tel secret1");
        device.play("type tel_again secret1");
        device.play("tap ok");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals(phone, shared.getString("username", ""));
    }

    @Test
    public void recoversTheLoginPasswordBySms() throws Exception {
        String phone = ShopAccountTest.newPhone();
        // The shop is registered directly on the server, so only the recovery flow itself runs on
        // the device.
        ShopAccountTest.register(phone, "secret1");
        device.launch();
        device.play("tap 忘记密码");
        device.play("type tel " + phone);
        device.play("tap getcode");
        device.play("type code " + ShopServerProcess.smsCode(phone));
        device.play("tap next");
        device.play("type tel secret2");
        device.play("type tel_again secret2");
        device.play("tap ok");
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        device.play("type username " + phone);
        device.play("type password secret1");
        device.play("tap 登录");
        // After recovery, the old password must no longer work.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        device.play("type password secret2");
        device.play("tap 登录");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void changesTheLoginPasswordAfterCheckingTheOldOne() throws Exception {
        String phone = logIn();
        device.play("tap 店铺设置");
        device.play("tap lin_change_psd");
        device.play("type xg_password_et5 wrong1");
        device.play("type xg_password_et3 secret2");
        device.play("type xg_password_et4 secret2");
        device.play("tap xg_password_but");
        // Both new fields agree, so this toast can only come from the wrong old password.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        device.play("type xg_password_et5 secret1");
        device.play("type xg_password_et3 short");
        device.play("type xg_password_et4 short");
        device.play("tap xg_password_but");
        // "short" has five letters, one fewer than the six the screen requires.
        assertEquals("密码不能小于六位数", ShadowToast.getTextOfLatestToast());
        device.play("type xg_password_et3 secret2");
        device.play("type xg_password_et4 secret2");
        device.play("tap xg_password_but");
        // A successful change logs the user out: the login screen comes back and the saved
        // password is emptied.
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        assertEquals("", shared.getString("password", ""));
        device.play("type username " + phone);
        device.play("type password secret2");
        device.play("tap 登录");
        assertEquals(MainActivity.class, device.current().getClass());
    }

    @Test
    public void logsOutFromTheShopSettings() throws Exception {
        logIn();
        device.play("tap 店铺设置");
        device.play("tap lin_loginout");
        device.play("button 确定");
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        assertFalse(shared.getBoolean("isLogin", true));
        assertEquals("", shared.getString("password", ""));
        // The server refuses the token still saved on the device with -1, so logging out also
        // ended the session on the server.
        assertEquals(-1, ShopAccountTest.post(API + "isSetPasswd", "token", GzwUtils.getToken(device.current()))
                .getInt("result"));
    }

    @Test
    public void aTokenEndedElsewhereReturnsToTheLoginScreen() throws Exception {
        logIn();
        Activity main = device.current();
        // This ends the session without the app knowing, so tapping 店铺设置 must bring back the login
        // screen with the expiry toast and destroy the old MainActivity.
        ShopAccountTest.post(API + "logout", "token", shared.getString("token", ""));
        device.play("tap 店铺设置");
        assertEquals(GzwLoginActivity.class, device.current().getClass());
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isDestroyed());
    }

    @Test
    public void downloadsTheUpdateTheServerOffers() throws Exception {
        // Choosing 立即更新 instead of 以后再说 opens the download screen; after a wait, update.apk in the
        // app's files must open as a non-empty zip.
        logIn(device, "立即更新");
        assertEquals(NotificationUpdateActivity.class, device.current().getClass());
        device.play("wait 1000");
        try (ZipFile apk = new ZipFile(new File(device.current().getFilesDir(), "update.apk"))) {
            assertTrue(apk.size() > 0);
        }
    }

    @Test
    public void sendsFeedbackOfTheLengthTheScreenAccepts() throws Exception {
        logIn();
        device.play("tap 店铺设置");
        device.play("tap lin_user_feedback");
        // 太短了 has three characters and is refused; the longer sentence is accepted.
        device.play("type feedback_text 太短了");
        device.play("tap feedback_but");
        assertEquals("反馈字数不符合要求", ShadowToast.getTextOfLatestToast());
        device.play("type feedback_text 希望可以按日期导出订单，谢谢");
        device.play("tap feedback_but");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(RuntStoreDetailActivity.class, device.current().getClass());
        // After the submission, no app thread may be left waiting in a looper.
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    private String logIn() throws Exception {
        return logIn(device, "以后再说");
    }

    /** Registers a new shop (password secret1), logs in on the device and answers the update offer. */
    static String logIn(Device device, String updateButton) throws Exception {
        // The shop is registered with secret1 because the helper below always logs in with that
        // password.
        String phone = ShopAccountTest.newPhone();
        ShopAccountTest.register(phone, "secret1");
        logIn(device, phone, updateButton);
        return phone;
    }

    /** Logs the shop of that phone (password secret1) in on the device and answers the update offer. */
    public static void logIn(Device device, String phone, String updateButton) {
        device.launch();
        device.play("type username " + phone);
        device.play("type password secret1");
        device.play("tap 登录");
        // Expects the update-offer dialog after login; updateButton names the button to press.
        device.play("button " + updateButton);
    }
}
