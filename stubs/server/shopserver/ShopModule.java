// Stands in for the Shop module of the shop's server API: SMS codes, accounts, login, the shop's profile, its QR code
// and its statistics.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import shopserver.ShopServer.Fail;

class ShopModule implements ShopServer.Module {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Store st = ShopServer.STORE;

    ShopModule() {
        ShopServer.LOADERS.put("stats", this::loadStats);
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "sendsms": {
                String phone = r.get("phone");
                if (phone == null || phone.isEmpty()) {
                    throw new Fail("手机号码不能为空");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                st.smsCodes.put(phone, code);
                // No SMS goes out: the person running the server reads the code here.
                System.out.println("SMS code for " + phone + ": " + code);
                return ShopServer.ok("验证码已发送", null);
            }
            case "login_first": {
                Store.Shop shop = st.shops.get(r.get("shop_phone"));
                if (shop == null) {
                    throw new Fail("该账户不存在");
                }
                return ShopServer.ok("账户已存在", url(r, shop.portrait));
            }
            case "register": {
                String phone = r.get("shop_phone");
                if (st.shops.containsKey(phone)) {
                    throw new Fail("账户已存在");
                }
                Map<String, Object> step1 = codeStep(r, "register");
                if (step1 != null) {
                    return step1;
                }
                st.addShop(phone).pass = r.get("shop_pass");
                return ShopServer.ok("注册成功", null);
            }
            case "findpasswd": {
                Store.Shop shop = st.shops.get(r.get("shop_phone"));
                if (shop == null) {
                    throw new Fail("该账户不存在");
                }
                Map<String, Object> step1 = codeStep(r, "findPasswd");
                if (step1 != null) {
                    return step1;
                }
                shop.pass = r.get("shop_pass");
                st.tokens.values().removeIf(shop::equals);
                return ShopServer.ok("密码已重置", null);
            }
            case "login":
                return login(r);
            case "logout":
                r.shop();
                st.tokens.remove(r.get("token"));
                return ShopServer.ok("已退出", null);
            case "issetpasswd": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("is_wdps", r.shop().bankPass == null ? 0 : 1);
                return ShopServer.ok("", data);
            }
            case "changepasswd": {
                Store.Shop shop = r.shop();
                if (!Objects.equals(shop.pass, r.get("data[shop_pass1]"))) {
                    throw new Fail("原密码错误");
                }
                if (!Objects.equals(r.get("data[shop_pass2]"), r.get("data[shop_pass3]"))) {
                    throw new Fail("两次密码输入不同");
                }
                shop.pass = r.get("data[shop_pass2]");
                // Every login of the shop, here and elsewhere, ends with the old password.
                st.tokens.values().removeIf(shop::equals);
                return ShopServer.ok("修改成功", null);
            }
            case "feedback": {
                Store.Shop shop = r.shop();
                String content = r.get("content");
                if (content == null || content.isEmpty()) {
                    throw new Fail("反馈内容不能为空");
                }
                shop.feedback.add(content);
                return ShopServer.ok("提交成功", null);
            }
            case "getshopdetail":
                return ShopServer.ok("", detail(r.shop()));
            case "getshopinfo":
                return ShopServer.ok("", info(r, r.shop()));
            case "updateshopinfo": {
                Store.Shop shop = r.shop();
                shop.name = r.get("data[shop_nickname]", shop.name);
                shop.inform = r.get("data[inform]", shop.inform);
                shop.servicePhone = r.get("data[shop_service_phone]", shop.servicePhone);
                shop.assure = r.get("data[assure]", shop.assure);
                shop.payRealmoney = r.get("data[pay_realmoney]", shop.payRealmoney);
                if (r.file("protrait") != null) {
                    shop.portrait = st.save(r.file("protrait"), "shop");
                }
                if (r.file("bg_img") != null) {
                    shop.bg = st.save(r.file("bg_img"), "shop");
                }
                return ShopServer.ok("保存成功", info(r, shop));
            }
            default:
                return null;
        }
    }

    /**
     * Step 1 of a two-step flow (register, findPasswd, ...) checks the SMS code sent to shop_phone and answers;
     * step 2 (submit2) answers null when step 1 passed for that phone, so the caller goes on.
     */
    static Map<String, Object> codeStep(Req r, String flow) {
        Store st = ShopServer.STORE;
        String phone = r.get("shop_phone");
        if (r.get("submit2") == null) {
            String code = r.get("code");
            if (code == null || !code.equals(st.smsCodes.get(phone))) {
                throw new Fail("验证码错误");
            }
            st.smsCodes.remove(phone);
            st.verified.add(flow + "/" + phone);
            return ShopServer.ok("验证成功", null);
        }
        if (!st.verified.remove(flow + "/" + phone)) {
            throw new Fail("请先验证手机号");
        }
        return null;
    }

    private Map<String, Object> login(Req r) {
        Store.Shop shop = st.shops.get(r.get("data[shop_phone]"));
        if (shop == null) {
            throw new Fail("该账户不存在");
        }
        if (!Objects.equals(shop.pass, r.get("data[shop_pass]"))) {
            throw new Fail("密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, shop);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", shop.id);
        data.put("token", token);
        data.put("shop_phone", shop.phone);
        data.put("shop_name", shop.name);
        data.put("shop_service_phone", shop.servicePhone);
        data.put("shop_qq", shop.qq);
        data.put("inform", shop.inform);
        data.put("last_time", String.valueOf(shop.lastLogin));
        data.put("create_time", String.valueOf(shop.created));
        data.put("portrait_img", url(r, shop.portrait));
        data.put("head_title", "");
        data.put("bg_img", url(r, shop.bg));
        data.put("bg_title", "");
        data.put("shop_url", shopUrl(r, shop));
        data.put("his_shop_root", "0");
        data.put("weshop_explain", r.base + "weshop/index.php?s=/Shop/Help/index");
        shop.lastLogin = Store.now();
        return ShopServer.ok("登录成功", data);
    }

    /** ShopInfo as the app reads it; images as {url, filename, ext}, which the app joins after "http://<host>/". */
    private static Map<String, Object> info(Req r, Store.Shop shop) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shop_name", shop.name);
        data.put("shop_service_phone", shop.servicePhone);
        data.put("inform", shop.inform);
        data.put("shop_url", shopUrl(r, shop));
        data.put("qrcode_url", url(r, qrcode(r, shop)));
        data.put("portrait_img", image(shop.portrait));
        data.put("bg_img", image(shop.bg));
        data.put("assure", shop.assure);
        data.put("pay_realmoney", shop.payRealmoney);
        return data;
    }

    /** The shop's QR code, a PNG of its URL kept with the uploaded files; answers its path. */
    private static String qrcode(Req r, Store.Shop shop) {
        try {
            BitMatrix bits = new QRCodeWriter().encode(shopUrl(r, shop), BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < bits.getHeight(); y++) {
                for (int x = 0; x < bits.getWidth(); x++) {
                    image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String path = "weshop/data/qrcode/" + shop.id + ".png";
            ShopServer.STORE.files.put(path, png.toByteArray());
            return path;
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> image(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/') + 1, dot = path.lastIndexOf('.');
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("url", path.substring(0, slash));
        image.put("filename", path.substring(slash, dot));
        image.put("ext", path.substring(dot));
        return image;
    }

    private static String url(Req r, String path) {
        return path == null ? "" : r.base + path;
    }

    static String shopUrl(Req r, Store.Shop shop) {
        return r.base + "weshop/index.php?s=/Shop/Index/index&shopId=" + shop.id;
    }

    /** Views, visitors, conversion rate, orders and takings for today, yesterday and this week. */
    private static Map<String, Object> detail(Store.Shop shop) {
        LocalDate today = LocalDate.now();
        Map<String, Object> data = new LinkedHashMap<>();
        count(data, "", shop, today, today);
        count(data, "yesterday_", shop, today.minusDays(1), today.minusDays(1));
        count(data, "weekend_", shop, today.with(DayOfWeek.MONDAY), today);
        data.put("today_date", today.toString());
        return data;
    }

    private static void count(Map<String, Object> data, String prefix, Store.Shop shop, LocalDate from, LocalDate to) {
        int views = 0, orders = 0;
        double money = 0;
        Set<String> visitors = new HashSet<>();
        for (Store.Visit v : shop.visits) {
            if (within(v.time(), from, to)) {
                views++;
                visitors.add(v.visitor());
            }
        }
        for (Store.Sale s : shop.sales) {
            if (within(s.time(), from, to)) {
                orders++;
                money += s.money();
            }
        }
        data.put(prefix + "viewCount", String.valueOf(views));
        data.put(prefix + "vistorCount", String.valueOf(visitors.size()));
        data.put(prefix + "rate", String.format(Locale.ROOT, "%.2f", visitors.isEmpty() ? 0 : orders * 100.0 / visitors.size()));
        data.put(prefix + "orderCount", String.valueOf(orders));
        data.put(prefix + "orderMoneyCount", String.format(Locale.ROOT, "%.2f", money));
    }

    /**
     * The data file of kind "stats": each shop's page views and sales by its phone, a day counting back from today,
     * {"PHONE": {"visits": [{"day": 0, "visitor": "V"}, ...], "sales": [{"day": 1, "money": 25.5}, ...]}}.
     */
    private void loadStats(String file) {
        try (Reader in = Files.newBufferedReader(Path.of(file))) {
            JsonObject shops = JsonParser.parseReader(in).getAsJsonObject();
            for (String phone : shops.keySet()) {
                Store.Shop shop = st.shops.get(phone);
                JsonObject stats = shops.getAsJsonObject(phone);
                for (JsonElement visit : stats.getAsJsonArray("visits")) {
                    JsonObject v = visit.getAsJsonObject();
                    shop.visits.add(new Store.Visit(daysAgo(v), v.get("visitor").getAsString()));
                }
                for (JsonElement sale : stats.getAsJsonArray("sales")) {
                    JsonObject s = sale.getAsJsonObject();
                    shop.sales.add(new Store.Sale(daysAgo(s), s.get("money").getAsDouble()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long daysAgo(JsonObject record) {
        return Store.now() - record.get("day").getAsLong() * 86400;
    }

    private static boolean within(long time, LocalDate from, LocalDate to) {
        LocalDate day = Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalDate();
        return !day.isBefore(from) && !day.isAfter(to);
    }
}
