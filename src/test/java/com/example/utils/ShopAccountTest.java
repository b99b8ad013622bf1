/*
 * Exercises registration, login, logout and shop-profile updates against the server through the
 * app's own clients: AUtils, Http's multipart call and GzwHttpUtils. The static helpers register,
 * newPhone and post are also used by the screen tests to build their accounts. Every asynchronous
 * call is awaited the same way. The callback stores into a one-element array, and the test sleeps
 * and idles the main looper so queued callbacks run, until the slot is filled or 500 rounds of 20
 * ms have passed.
 */
package com.example.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.v2.Network.Http;
import com.v2.analysis.Base2Res;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import shopserver.ShopServerProcess;

/** The account and shop routes through the app's own clients, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopAccountTest {
    /**
     * SHOP and API name the same routes on two hosts; SHOP_TLS is the https form used for the
     * second register step.
     */
    private static final String SHOP = "http://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=";
    private static final String SHOP_TLS = "https://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=";
    public static final String API = "http://api.example/weshop/index.php?g=AppInterface&m=Shop&a=";
    private static final String INFO = "http://api.mystore.example/weshop/index.php?g=AppInterface&m=Shop&a=getShopInfo";

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void registersWithSmsCodeThenLogsIn() throws Exception {
        String phone = newPhone();
        // Before registration the number is unknown, so login_first answers a result other than 1;
        // after it, 1.
        assertNotEquals(1, post(SHOP + "login_first", "submit", "1", "shop_phone", phone).getInt("result"));
        String token = register(phone, "secret1");
        assertEquals(1, post(SHOP + "login_first", "submit", "1", "shop_phone", phone).getInt("result"));
        JSONObject info = post(INFO, "submit", "1", "token", token, "id", "1");
        assertEquals(1, info.getInt("result"));
        // A new shop starts with assure "1".
        assertEquals("1", info.getJSONObject("data").getString("assure"));
    }

    @Test
    public void updatesShopInfoWithHeadImageOverMultipart() throws Exception {
        String token = register(newPhone(), "secret1");
        // Seven arbitrary bytes serve as the image; the download at the end must return them byte
        // for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        List<MultipartBody.Part> parts = new ArrayList<>();
        Http.addTextPart(parts, "token", token);
        Http.addTextPart(parts, "data[shop_nickname]", "茶馆");
        Http.addTextPart(parts, "data[shop_service_phone]", "13900002222");
        // The file part is named "protrait" and typed image/png; the text parts carry the token
        // and the two profile fields.
        parts.add(MultipartBody.Part.createFormData("protrait", "head.png",
                RequestBody.create(MediaType.parse("image/png"), png)));
        // A one-element array lets the anonymous callback hand its answer back to the test thread.
        Base2Res<Object>[] answer = new Base2Res[1];
        Http.getInstance().postSetBankAccount(parts, "index.php?g=AppInterface&m=Shop&a=updateShopInfo",
                new Callback<Base2Res<Object>>() {
                    public void onResponse(Call<Base2Res<Object>> call, Response<Base2Res<Object>> response) {
                        answer[0] = response.body();
                    }

                    public void onFailure(Call<Base2Res<Object>> call, Throwable t) {
                        // A failure stores an empty Base2Res so the wait ends at once.
                        answer[0] = new Base2Res<>();
                    }
                });
        // Up to 500 rounds of 20 ms, about 10 s; if nothing came, answer[0] is still null and
        // reading result throws NullPointerException.
        for (int i = 0; answer[0] == null && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answer[0].result);

        JSONObject shop = post(INFO, "submit", "1", "token", token, "id", "1").getJSONObject("data");
        assertEquals("茶馆", shop.getString("shop_name"));
        assertEquals("13900002222", shop.getString("shop_service_phone"));
        // portrait_img is an object whose url, filename and ext, joined onto the host, give the
        // stored image's address.
        JSONObject head = shop.getJSONObject("portrait_img");
        byte[][] image = new byte[1][];
        AUtils.get("http://api.mystore.example/" + head.getString("url") + head.getString("filename")
                + head.getString("ext"), new AUtils.Callback() {
            public void response(String url, byte[] body) {
                image[0] = body;
            }

            public boolean isCanncel(String url) {
                return false;
            }
        });
        for (int i = 0; image[0] == null && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(png, image[0]);
    }

    @Test
    public void gzwHttpUtilsPostsUtf8FormsAndAnswersFailuresWithoutJson() throws Exception {
        String phone = newPhone();
        register(phone, "密码一二");
        Map<String, String> login = new HashMap<>();
        login.put("data[shop_phone]", phone);
        login.put("data[shop_pass]", "密码一二");
        login.put("submit", "1");
        // The Chinese password checks that the form goes out as UTF-8 and matches what register
        // stored.
        assertEquals(1, new JSONObject(GzwHttpUtils.submitPostData(API + "login", login, "utf-8")).getInt("result"));
        login.put("data[shop_pass]", "密码一");
        assertEquals("密码错误", new JSONObject(GzwHttpUtils.submitPostData(API + "login", login, "utf-8")).getString("msg"));
        // The request to port 9 is expected to fail, and submitPostData then returns text that is
        // not JSON instead of throwing.
        String down = GzwHttpUtils.submitPostData("http://shop.example:9/weshop/index.php", login, "utf-8");
        assertFalse(down.startsWith("{"));
    }

    @Test
    public void refusesWrongCodeWrongPasswordAndDeadTokens() throws Exception {
        String phone = newPhone();
        post(API + "sendSms", "phone", phone, "submit", "1");
        String code = ShopServerProcess.smsCode(phone);
        // Appending a digit makes the code wrong.
        JSONObject wrongCode = post(SHOP + "register", "shop_phone", phone, "code", code + "0", "submit", "1");
        assertEquals("验证码错误", wrongCode.getString("msg"));
        // Without a verified code, the second register step is refused.
        assertEquals("请先验证手机号", post(SHOP_TLS + "register", "shop_phone", phone, "shop_pass", "secret1",
                "shop_mark", "0", "submit2", "1").getString("msg"));

        String other = newPhone();
        String token = register(other, "secret1");
        JSONObject wrongPass = post(API + "login", "data[shop_phone]", other, "data[shop_pass]", "secret2", "submit", "1");
        assertEquals("密码错误", wrongPass.getString("msg"));
        // A token with an extra character is rejected with result -1.
        assertEquals(-1, post(INFO, "submit", "1", "token", token + "x", "id", "1").getInt("result"));
        assertEquals(1, post(API + "logout", "token", token).getInt("result"));
        // After logout the same token is rejected too.
        assertEquals(-1, post(INFO, "submit", "1", "token", token, "id", "1").getInt("result"));
    }

    /** SMS code, register steps 1 and 2 (the second over https), then login; answers the token. */
    public static String register(String phone, String pass) throws Exception {
        assertEquals(1, post(API + "sendSms", "phone", phone, "submit", "1").getInt("result"));
        // The code is read from the server process instead of from an SMS.
        String code = ShopServerProcess.smsCode(phone);
        assertEquals(1, post(SHOP + "register", "shop_phone", phone, "code", code, "submit", "1").getInt("result"));
        assertEquals(1, post(SHOP_TLS + "register", "shop_phone", phone, "shop_pass", pass, "shop_mark", "0",
                "submit2", "1").getInt("result"));
        JSONObject login = post(API + "login", "data[shop_phone]", phone, "data[shop_pass]", pass, "submit", "1");
        assertEquals(1, login.getInt("result"));
        assertEquals(phone, login.getJSONObject("data").getString("shop_phone"));
        return login.getJSONObject("data").getString("token");
    }

    public static String newPhone() {
        // Gives 139 followed by eight digits from 10000000 to 99999999; nextInt returning 0 gives
        // 13910000000, an 11-digit number.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** Posts through AUtils and runs the main looper until its callback has the answer. */
    public static JSONObject post(String url, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String[] answer = new String[1];
        AUtils.post(url, params, new AUtils.Callback() {
            public void response(String url, byte[] body) {
                // The body is decoded as UTF-8.
                answer[0] = new String(body, StandardCharsets.UTF_8);
            }

            public boolean isCanncel(String url) {
                // A call to isCanncel lets the request go on but puts an empty object in the slot;
                // a response arriving before the wait ends overwrites it.
                answer[0] = "{}";
                return false;
            }
        });
        for (int i = 0; answer[0] == null && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If neither callback filled the slot within the wait, answer[0] is still null here.
        return new JSONObject(answer[0]);
    }
}
