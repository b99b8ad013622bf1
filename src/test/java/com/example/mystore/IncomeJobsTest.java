/*
 * Plays income tasks on a Device against the shop server: the overview figures, setting, changing
 * and recovering the withdrawal password, registering a company account, withdrawing, and
 * filtering the income and withdrawal records. Setup and checks that don't need the screen go
 * straight to the server through call, which posts with GzwHttpUtils and parses the JSON reply.
 * Tests on the demo shop PHONE share its state across the class, while tests that need their own
 * withdrawal password state use newShop. Several tests end by asserting that workersInALooper is
 * zero, meaning no app worker thread is left looping.
 */
package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shopserver.ShopServerProcess.PASSWORD;
import static shopserver.ShopServerProcess.PHONE;

import android.os.Looper;
import android.widget.TextView;

import com.example.utils.GzwHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * The income overview, the withdrawal password, bank accounts, withdrawals and the records, played on the device
 * stand-in against the shop server stand-in with the income records of src/test/resources/server/income.json.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeJobsTest {
    /**
     * This account number is written by the setup, must be shown on the withdrawal screen and must
     * stay out of the log.
     */
    private static final String CARD = "6222020200112233445";
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    /** The demo shop has its withdrawal password abcd1234 and a personal account (the other tests add shops). */
    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
        // The demo shop's token, which every Income call below needs.
        String token = token(PHONE);
        call("Income", "setBankPasswd", "token", token, "bank_pass", "abcd1234");
        // bank_area ends with a space, the same form the region wheels produce in the
        // company-account test.
        call("Income", "setAccount", "token", token, "data[bank_card]", CARD, "data[bank_user]", "张小店",
                "data[bank]", "工商银行", "data[bank_name]", "科技园支行", "data[bank_area]", "广东 深圳 南山区 ",
                "data[bank_pass]", "abcd1234");
    }

    @Test
    public void overviewShowsTheFiguresOfTheIncomeRecords() {
        openIncome(PHONE);
        assertEquals("462.50", text("all_income"));
        assertEquals("88.00", text("buketixian"));
        assertEquals("个人银行卡", text("bank_type"));
    }

    @Test
    public void firstWithdrawalPasswordIsSetFromTheNoPasswordDialogAndMustHoldLettersAndDigits() throws Exception {
        // newShop(null) gives a shop with no withdrawal password, so tapping 银行卡提现 first brings up
        // the no-password dialog.
        openIncome(newShop(null));
        device.play("tap 银行卡提现");
        device.play("button 确定");
        assertEquals(GzwPasswordActivity.class, device.current().getClass());
        device.play("type password_et1 abcdefgh");
        device.play("type password_et2 abcdefgh");
        device.play("tap password_but");
        // abcdefgh has eight characters but no digit, so it is refused; abcd1234 has both and
        // passes.
        assertEquals("密码大于8位(包括8位)\n必须包含数字和字母", ShadowToast.getTextOfLatestToast());
        device.play("type password_et1 abcd1234");
        device.play("type password_et2 abcd1234");
        device.play("tap password_but");
        assertEquals(MyIncomeActivity.class, device.current().getClass());
        device.play("tap 银行卡提现");
        // With a password set, the same tap now goes straight to the account screen.
        assertEquals(GzwAccountActivity.class, device.current().getClass());
        assertEquals(0, workersInALooper());
    }

    @Test
    public void changesTheWithdrawalPasswordKnowingTheOldOne() throws Exception {
        openIncome(newShop("abcd1234"));
        device.play("tap income_xg");
        device.play("type xg_password_et5 abcd9999");
        device.play("type xg_password_et3 efgh5678");
        device.play("type xg_password_et4 efgh5678");
        device.play("tap xg_password_but");
        assertEquals("原提现密码错误", ShadowToast.getTextOfLatestToast());
        device.play("type xg_password_et5 abcd1234");
        // The new-password fields still hold efgh5678 from the failed try, so only the old
        // password is retyped.
        device.play("tap xg_password_but");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyIncomeActivity.class, device.current().getClass());
    }

    @Test
    public void recoversTheWithdrawalPasswordWithAnSmsCode() throws Exception {
        String phone = newShop("abcd1234");
        openIncome(phone);
        device.play("tap income_wj");
        assertEquals(phone, text("tel"));
        device.play("tap getcode");
        device.play("type code " + ShopServerProcess.smsCode(phone));
        device.play("tap next");
        device.play("type tel efgh5678");
        device.play("type tel_again efgh5678");
        device.play("tap ok");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyIncomeActivity.class, device.current().getClass());
        // setCompanyAccount answers 1 with bank_pass efgh5678, which shows the server now holds
        // the recovered password.
        assertEquals(1, call("Income", "setCompanyAccount", "token", token(phone), "data[bank_card]", CARD,
                "data[bank_user]", "x", "data[bank]", "x", "data[bank_name]", "x", "data[bank_area]", "x ",
                "data[bank_pass]", "efgh5678").getInt("result"));
    }

    @Test
    public void registersACompanyAccountWithTheRegionWheelsAndResetsItFromTheOverview() throws Exception {
        openIncome(newShop("abcd1234"));
        device.play("tap 企业账户提现");
        device.play("tap 设置提现账户");
        assertEquals(GzwQYDetailsActivity.class, device.current().getClass());
        // This 15-digit number is refused with the card-number toast; CARD is then accepted.
        device.play("type edt_account_number 622202020011223");
        device.play("type edt_name 小店有限公司");
        device.play("type edt_bank_name 建设银行");
        device.play("type edt_branch_name 天河支行");
        device.play("type edt_password abcd1234");
        device.play("tap 保存");
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        device.play("type edt_account_number " + CARD);
        device.play("tap edt_address");
        device.play("wheel wheel_left 广东");
        device.play("wheel wheel_center 深圳");
        // The right wheel is chosen by 2 while the other wheels are chosen by name, and the
        // resulting address line ends with a space.
        device.play("wheel wheel_right 2");
        device.play("tap tv_confirm");
        assertEquals("广东 深圳 福田区 ", text("edt_address"));
        device.play("tap 保存");
        assertEquals(MyIncomeActivity.class, device.current().getClass());
        assertEquals("企业账户", text("bank_type"));
        // 设置 on the overview reopens the company-account screen so the account can be reset.
        device.play("tap 设置");
        assertEquals(GzwQYDetailsActivity.class, device.current().getClass());
    }

    @Test
    public void withdrawsWithinTheBalanceWithThePasswordAndTheOverviewAndHistoryShowIt() {
        openIncome(PHONE);
        // The total is read first so the check adds 10 to whatever earlier tests already withdrew.
        double withdrawn = Double.parseDouble(text("accumulative_money"));
        device.play("tap 立即提现");
        assertEquals(GzwGRTixianActivity.class, device.current().getClass());
        assertEquals(CARD, text("tixian_gr_bankNo"));
        // The card number is shown on screen but must appear in no log line.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(CARD)));
        // Each row is an amount, a password and the expected toast: 1.5 and "." fall below the 2
        // yuan minimum, 100000 exceeds the balance, and abcd9999 is the wrong password.
        String[][] mistakes = {{"1.5", "abcd1234", "提现金额不能少于2元"}, {".", "abcd1234", "提现金额不能少于2元"},
                {"100000", "abcd1234", "可提现金额不足"}, {"10", "abcd9999", "提现密码错误"}};
        for (String[] mistake : mistakes) {
            device.play("type tixian_money " + mistake[0]);
            device.play("type tixian_password " + mistake[1]);
            device.play("tap 申请提现");
            assertEquals(mistake[2], ShadowToast.getTextOfLatestToast());
        }
        // The last row left 10 in the amount field, so only the correct password is retyped and 10
        // is withdrawn.
        device.play("type tixian_password abcd1234");
        device.play("tap 申请提现");
        assertEquals(MyIncomeActivity.class, device.current().getClass());
        // A 0.001 tolerance absorbs double rounding of the displayed figures.
        assertEquals(withdrawn + 10, Double.parseDouble(text("accumulative_money")), 0.001);
        device.play("tap right_LinearLayout");
        // The withdrawal history shows the new +10.00元 entry.
        assertEquals("+10.00元", text("income_deposit_money", 1));
        assertEquals(0, workersInALooper());
    }

    @Test
    public void recordsFilterByDateAndOrderAndOpenTheirDetails() {
        openIncome(PHONE);
        device.play("tap left_LinearLayout");
        device.play("tap search_btn");
        device.play("tap record_et2");
        // The date command picks the date in the dialog that the tap opened; the range 2026-12-01
        // to 2026-12-12 keeps 普洱茶饼 and drops the other two products.
        device.play("date 2026-12-01");
        device.play("tap record_et3");
        device.play("date 2026-12-12");
        device.play("tap record_but");
        assertTrue(device.screen().contains("普洱茶饼"));
        assertTrue(!device.screen().contains("白瓷茶杯") && !device.screen().contains("绿茶礼盒"));
        device.play("tap 普洱茶饼");
        assertEquals(IncomeRecordDetailsActivity.class, device.current().getClass());
        assertEquals("P201612100003", text("pay_id"));
        device.play("back");
        device.play("tap search_btn");
        // A search by the number typed into record_et1 finds a refunded record.
        device.play("type record_et1 201611200007");
        device.play("tap record_but");
        assertEquals("退款", text("income_record_status"));
        assertEquals(0, workersInALooper());
    }

    @Test
    public void withdrawalHistoryFiltersByDateAndOpensTheDetail() throws Exception {
        // A 3 yuan withdrawal is made through the server today, so today's range below has a
        // record to show.
        call("MyIncome", "bankWithdrawal", "token", token(PHONE), "bankPass", "abcd1234", "money", "3",
                "bankCard", CARD);
        openIncome(PHONE);
        device.play("tap right_LinearLayout");
        device.play("tap search_btn");
        device.play("tap record_et4");
        device.play("date 2020-01-01");
        device.play("tap record_et5");
        device.play("date 2020-01-31");
        device.play("tap record_but");
        assertEquals("暂无提现记录", ShadowToast.getTextOfLatestToast());
        device.play("tap search_btn");
        device.play("tap record_et4");
        // LocalDate prints as yyyy-MM-dd, the same form as the fixed dates above.
        device.play("date " + LocalDate.now());
        device.play("tap record_et5");
        device.play("date " + LocalDate.now());
        device.play("tap record_but");
        device.play("tap +3.00元");
        assertEquals(GzwDepositDetailsActivity.class, device.current().getClass());
        assertEquals("3.00", text("deposit_details_money"));
        assertEquals("张小店", text("deposit_receipt"));
        assertEquals(0, workersInALooper());
    }

    /**
     * Every shop here, the demo one and those from newShop, uses PASSWORD; the update offer is
     * declined before 我的收入 is opened.
     */
    private void openIncome(String phone) {
        device.launch();
        device.play("type username " + phone);
        device.play("type password " + PASSWORD);
        device.play("tap 登录");
        device.play("button 以后再说");
        device.play("tap 我的收入");
        assertEquals(MyIncomeActivity.class, device.current().getClass());
    }

    /** The app's worker threads still waiting in a looper of their own (HandlerThreads, made to loop, aside). */
    public static long workersInALooper() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> e.getKey() != Looper.getMainLooper().getThread()).map(e -> Arrays.toString(e.getValue()))
                .filter(stack -> stack.contains("android.os.Looper.loop(") && !stack.contains("android.os.HandlerThread."))
                .count();
    }

    private String text(String id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The text of the view with that id in row n (from 1) of the list shown. */
    private String text(String id, int n) {
        // Matches screen lines that begin with two spaces, the id and ": ", skips n of them and
        // returns the rest of the next one. If too few lines match, orElse gives "" and substring
        // throws StringIndexOutOfBoundsException.
        String prefix = "  " + id + ": ";
        return device.screen().lines().filter(l -> l.startsWith(prefix)).skip(n).findFirst().orElse("")
                .substring(prefix.length());
    }

    /** A newly registered shop, with that withdrawal password or none. */
    private static String newShop(String bankPass) throws Exception {
        // The random part ranges from 10000000 to 99999999, always eight digits, so the phone
        // number always has eleven digits.
        String phone = "137" + (10000000 + new Random().nextInt(90000000));
        call("Shop", "sendSms", "phone", phone);
        // Registration takes two posts: the code fetched after sendSms is checked first, then a
        // second post with submit2 sets PASSWORD.
        call("Shop", "register", "shop_phone", phone, "code", ShopServerProcess.smsCode(phone));
        call("Shop", "register", "shop_phone", phone, "shop_pass", PASSWORD, "submit2", "1");
        if (bankPass != null) {
            // The password is set through the server with a token from a fresh login, so the
            // missing-password dialog only appears when bankPass is null.
            call("Income", "setBankPasswd", "token", token(phone), "bank_pass", bankPass);
        }
        return phone;
    }

    private static String token(String phone) throws Exception {
        // Logs in through the server and takes data.token from the reply; if the reply has no data
        // object, getJSONObject throws JSONException.
        return call("Shop", "login", "data[shop_phone]", phone, "data[shop_pass]", PASSWORD)
                .getJSONObject("data").getString("token");
    }

    private static JSONObject call(String module, String action, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        // submit=1 is always sent. A pair with the key submit would replace it, since pairs are
        // put afterwards, and an odd number of arguments throws ArrayIndexOutOfBoundsException.
        params.put("submit", "1");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The reply body is parsed as a JSON object, so a reply that is not JSON throws
        // JSONException.
        return new JSONObject(GzwHttpUtils.submitPostData("http://shop.example/weshop/index.php?g=AppInterface&m="
                + module + "&a=" + action, params, "utf-8"));
    }
}
