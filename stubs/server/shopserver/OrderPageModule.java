// Stands in for the shop server's order web pages, Member/shopOrder/index (the orders the shop sold) and
// Member/Order/index (the orders it bought), which the app shows in its WebViews: plain HTML, a row per order, tabs
// by status, and for an order awaiting payment the wideep-call:// links the app intercepts to pay it; detail shows one
// order with its logistics (the native order list's orderDetailUrl).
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

    /**
     * index: the orders of the shop shopId, newest first, those of one status when status is given and not 0;
     * detail: its order ordersn.
     */
    @Override
    public Map<String, Object> call(String action, Req r) {
        if (action.equals("detail")) {
            return detail(r);
        }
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
        Store.Shop shop = shop(shopId);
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

    private Map<String, Object> detail(Req r) {
        Store.Shop shop = shop(r.get("shopId"));
        Store.Order o = ShopServer.STORE.orders.stream().filter(order -> order.ordersn.equals(r.get("ordersn"))
                && shop != null && shop.phone.equals(sold ? order.seller : order.buyer)).findFirst().orElse(null);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单详情")
                .append("</title></head><body>");
        if (o == null) {
            html.append("<p>订单不存在</p>");
        } else {
            html.append(String.format(Locale.ROOT, "<p>订单编号：%s</p><p>%s ×%d ¥%.2f</p><p>%s</p><p>买家 %s 卖家 %s</p>",
                    o.ordersn, o.itemName, o.num, o.price * o.num, statusName(o.status), o.buyer, o.seller));
            html.append(o.express == null ? "<p>暂无物流信息</p>"
                    : "<p>物流公司：" + o.express + "</p><p>运单号：" + o.expressNo + "</p>");
            html.append(o.status == 7 && o.afterSale != null ? "<p>售后申请：" + o.afterSale + "</p>" : "");
        }
        return Map.of("html", html.append("</body></html>").toString());
    }

    private static Store.Shop shop(String id) {
        return ShopServer.STORE.shops.values().stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    static String statusName(int status) {
        for (String[] tab : TABS) {
            if (tab[0].equals(String.valueOf(status))) {
                return tab[1];
            }
        }
        return status == 6 ? "已关闭" : "";
    }
}
