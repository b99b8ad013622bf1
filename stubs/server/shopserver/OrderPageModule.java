// Stands in for the shop server's order web pages, Member/shopOrder/index (the orders the shop sold) and
// Member/Order/index (the orders it bought), which the app shows in its WebViews: plain HTML, a row per order, tabs
// by status, and for an order awaiting payment the wideep-call:// links the app intercepts to pay it.
package shopserver;

import java.util.Locale;
import java.util.Map;

class OrderPageModule implements ShopServer.Module {
    private static final String[][] TABS = {{"0", "全部"}, {"1", "待付款"}, {"2", "待发货"}, {"3", "待收货"},
            {"5", "已完成"}, {"7", "退款/售后"}};

    static {
        // A JSON array of orders: {"ordersn", "seller", "buyer" (phones), "itemName", "price", "num", "status"}.
        ShopServer.LOADERS.put("orders", file -> {
            for (Store.Order order : ShopServer.read(file, Store.Order[].class)) {
                order.id = String.valueOf(ShopServer.STORE.orders.size() + 1);
                ShopServer.STORE.orders.add(order);
            }
        });
    }

    private final boolean sold;

    OrderPageModule(boolean sold) {
        this.sold = sold;
    }

    /** index: the orders of the shop shopId, newest first, those of one status when status is given and not 0. */
    @Override
    public Map<String, Object> call(String action, Req r) {
        if (!action.equals("index")) {
            return null;
        }
        String route = sold ? "/Member/shopOrder/index" : "/Member/Order/index";
        String status = r.get("status", "0"), shopId = r.get("shopId", "");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(sold ? "卖家订单" : "买家订单").append("</title></head><body><p>");
        for (String[] tab : TABS) {
            html.append(String.format("<a href=\"index.php?s=%s&shopId=%s&status=%s\">%s</a> ",
                    route, shopId, tab[0], tab[0].equals(status) ? "[" + tab[1] + "]" : tab[1]));
        }
        html.append("</p><ul>");
        Store.Shop shop = ShopServer.STORE.shops.values().stream().filter(s -> s.id.equals(shopId)).findFirst()
                .orElse(null);
        int shown = 0;
        for (int i = ShopServer.STORE.orders.size() - 1; i >= 0; i--) {
            Store.Order o = ShopServer.STORE.orders.get(i);
            if (shop == null || !shop.phone.equals(sold ? o.seller : o.buyer)
                    || !status.equals("0") && !status.equals(String.valueOf(o.status))) {
                continue;
            }
            html.append(String.format(Locale.ROOT, "<li>%s %s ×%d ¥%.2f %s %s", o.ordersn, o.itemName, o.num,
                    o.price * o.num, statusName(o.status), sold ? "买家 " + o.buyer : "卖家 " + o.seller));
            for (String[] channel : !sold && o.status == 1 ? PayModule.CHANNELS : new String[0][]) {
                html.append(String.format(" <a href=\"wideep-call://pay/orderNo/%s/payType/%s\">%s</a>",
                        o.ordersn, channel[0], channel[1]));
            }
            html.append("</li>");
            shown++;
        }
        return Map.of("html", html.append(shown == 0 ? "</ul><p>暂无订单</p>" : "</ul>").append("</body></html>")
                .toString());
    }

    private static String statusName(int status) {
        for (String[] tab : TABS) {
            if (tab[0].equals(String.valueOf(status))) {
                return tab[1];
            }
        }
        return "";
    }
}
