// Stands in for the shop's server API, http(s)://<host>/weshop/index.php?g=AppInterface&m=<Module>&a=<action>
// (and its ?s= forms), which can't be had: one dispatcher over one class per module, state kept in memory.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    /**
     * Answers the actions of one module (action in lower case); null for an action it doesn't have. A web page
     * answers {"html": its text}.
     */
    interface Module {
        Map<String, Object> call(String action, Req r);
    }

    /** A failure answer: result 0 with a message the app shows, or -1 for an invalid token. */
    static class Fail extends RuntimeException {
        final int result;

        Fail(int result, String msg) {
            super(msg);
            this.result = result;
        }

        Fail(String msg) {
            this(0, msg);
        }
    }

    static final Store STORE = new Store();

    /** Loaders of the data files named on the command line as KIND=FILE, by kind; a module adds its own. */
    static final Map<String, Consumer<String>> LOADERS = new HashMap<>();

    /** Modules by "group/module" in lower case. */
    static final Map<String, Module> MODULES = new HashMap<>();

    static {
        MODULES.put("appinterface/shop", new ShopModule());
        MODULES.put("appinterface/supply", new SupplyGroupModule());
        MODULES.put("appinterface/hisshop", new HisShopModule());
        MODULES.put("appinterface/message", new MessageModule());
        MODULES.put("appinterface/update", new UpdateModule());
        MODULES.put("member/shoporder", new OrderPageModule(true));
        MODULES.put("member/order", new OrderPageModule(false));
        MODULES.put("appinterface/pay", new PayModule());
        MODULES.put("appinterface/item", new ItemModule());
        MODULES.put("appinterface/income", MODULES.computeIfAbsent("appinterface/myincome", k -> new IncomeModule()));
        MODULES.put("appinterface/order", new OrderModule());
        MODULES.put("shop/index", new ShopPageModule("index"));
        MODULES.put("shop/help", new ShopPageModule("help"));
        MODULES.put("shop/item", new ShopPageModule("item"));
        MODULES.put("shop/shopdelivertemp", new ShopPageModule("freight"));
        MODULES.put("appinterface/commission", new CommissionModule());
        MODULES.put("appinterface/supply", new SupplyModule(MODULES.get("appinterface/supply")));
        MODULES.put("appinterface/group", MODULES.get("appinterface/supply"));
        MODULES.put("appinterface/retail", new RetailModule());
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A data file's JSON as that type. */
    static <T> T read(String file, Class<T> type) {
        try {
            return GSON.fromJson(Files.readString(Path.of(file)), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each argument PHONE:PASSWORD is a shop that is registered already when the server starts; each KIND=FILE is a
     * data file (JSON) that the module of that kind loads, after the shops.
     */
    public static void main(String[] args) throws Exception {
        for (String account : args) {
            if (!account.contains("=")) {
                String[] phonePass = account.split(":", 2);
                STORE.addShop(phonePass[0]).pass = phonePass[1];
            }
        }
        for (String data : args) {
            if (data.contains("=")) {
                String[] kindFile = data.split("=", 2);
                LOADERS.get(kindFile[0]).accept(kindFile[1]);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/shop.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", ShopServer::handle);
            server.start();
        }
        System.out.println("Shop server stand-in on 127.0.0.1 ports 80 (http) and 443 (https)");
    }

    /** index.php answers JSON; any other path serves an uploaded file. */
    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type;
            if (path.endsWith("/index.php")) {
                Req r = new Req(ex);
                Object html;
                synchronized (STORE) {
                    Map<String, Object> answer = route(r);
                    html = answer.get("html");
                    body = (html != null ? (String) html : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
                }
                type = html != null ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            } else {
                synchronized (STORE) {
                    body = STORE.files.get(path.substring(1));
                }
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                type = URLConnection.guessContentTypeFromName(path);
            }
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    /** g=<group>&m=<module>&a=<action>, s=<group>&m=..&a=.., or s=[/]<group>/<module>/<action>. */
    static Map<String, Object> route(Req r) {
        String g = r.get("g"), m = r.get("m"), a = r.get("a"), s = r.get("s");
        if (s != null) {
            String[] p = s.replaceFirst("^/", "").split("/");
            g = p[0];
            if (p.length > 2) {
                m = p[1];
                a = p[2];
            }
        }
        Module module = MODULES.get((g + "/" + m).toLowerCase());
        Map<String, Object> answer = null;
        try {
            if (module != null && a != null) {
                answer = module.call(a.toLowerCase(), r);
            }
        } catch (Fail f) {
            return reply(f.result, f.getMessage(), null);
        }
        return answer != null ? answer : reply(0, "No such route: " + g + "/" + m + "/" + a, null);
    }

    static Map<String, Object> reply(int result, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return reply(1, msg, data);
    }
}
