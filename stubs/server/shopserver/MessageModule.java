// Stands in for the Message module of the shop's server API: the shop's messages, listed by page, read and deleted;
// a "messages" data file adds messages.
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;

class MessageModule implements ShopServer.Module {
    private static final int PAGE = 10;

    /** A message in a "messages" data file (a JSON array of them, newest last): the shop's phone, title and HTML. */
    private record Added(String shop, String title, String content) {
    }

    static {
        ShopServer.LOADERS.put("messages", file -> {
            for (Added m : ShopServer.read(file, Added[].class)) {
                Store.Shop shop = ShopServer.STORE.shops.get(m.shop);
                if (shop == null) {
                    throw new IllegalArgumentException("messages: no shop " + m.shop);
                }
                ShopServer.STORE.addMessage(shop, m.title, m.content);
            }
        });
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "index1": {
                List<Store.Message> all = r.shop().messages;
                int from = Math.min(all.size(), (Integer.parseInt(r.get("num", "1")) - 1) * PAGE);
                List<Map<String, Object>> page = new ArrayList<>();
                for (Store.Message m : all.subList(from, Math.min(all.size(), from + PAGE))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", m.id);
                    row.put("title", m.title);
                    row.put("content", m.content);
                    row.put("status", m.read ? "1" : "0");
                    row.put("total", String.valueOf(all.size()));
                    page.add(row);
                }
                return ShopServer.ok("", page);
            }
            case "change":
                message(r).read = true;
                return ShopServer.ok("", null);
            case "delete":
                r.shop().messages.remove(message(r));
                return ShopServer.ok("删除成功", null);
            default:
                return null;
        }
    }

    private static Store.Message message(Req r) {
        for (Store.Message m : r.shop().messages) {
            if (m.id.equals(r.get("id"))) {
                return m;
            }
        }
        throw new Fail("消息不存在");
    }
}
