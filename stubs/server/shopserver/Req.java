// Stands in for PHP's $_REQUEST and $_FILES on the shop's server: one request's query, form body and multipart
// parts merged, keys taken literally ("data[shop_phone]", repeated "xxx[]").
package shopserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {
    record Upload(String filename, byte[] bytes) {
    }

    final Map<String, List<String>> params = new HashMap<>();
    final Map<String, List<Upload>> files = new HashMap<>();
    /** "http://<the host asked for>/": uploaded files are served back under it. */
    final String base;

    Req(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "")) + "/";
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            multipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            // A body that is not multipart is parsed as a form whatever its Content-Type, whereas
            // PHP fills $_POST only for urlencoded or multipart form bodies.
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    String get(String name) {
        List<String> values = params.get(name);
        // When a name repeats, this answers its first value, and since the query is parsed before
        // the body, a query value wins; PHP's $_REQUEST keeps the last value and lets POST
        // override GET.
        return values == null ? null : values.get(0);
    }

    String get(String name, String otherwise) {
        String value = get(name);
        return value == null ? otherwise : value;
    }

    Upload file(String name) {
        List<Upload> list = files.get(name);
        return list == null ? null : list.get(0);
    }

    /** The shop the request's token was issued to; an unknown token answers -1. */
    Store.Shop shop() {
        Store.Shop shop = ShopServer.STORE.tokens.get(get("token"));
        if (shop == null) {
            throw new ShopServer.Fail(-1, "登录已失效，请重新登录");
        }
        return shop;
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.computeIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, byte[] dashBoundary) {
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, dashBoundary, 0);
        while (at >= 0) {
            int start = at + dashBoundary.length + 2;
            int next = indexOf(body, dashBoundary, start);
            int valueAt = indexOf(body, headEnd, start);
            if (next < 0 || valueAt < 0) {
                return;
            }
            String head = new String(body, start, valueAt - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, valueAt + headEnd.length, next - 2);
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (filename == null) {
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(value, StandardCharsets.UTF_8));
            } else {
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(filename, value));
            }
            at = next;
        }
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
