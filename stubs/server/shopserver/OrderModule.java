// Stands in for the Order module of the shop's server API, over the orders the shop sold (Store.orders): the list by
// status a page at a time, reminding the buyer to pay, closing, changing the price of one order or several, shipping
// with logistics, and answering an after-sales request.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopserver.ShopServer.Fail;

class OrderModule implements ShopServer.Module {
    private static final int PAGE = 10;
    private final Store st = ShopServer.STORE;

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "orderlist":
                return orderList(r);
            case "remind": {
                Store.Order o = order(r, r.get("orderId"), 1, 1, "订单不是待付款状态");
                Store.Shop buyer = st.shops.get(o.buyer);
                if (buyer != null) {
                    st.addMessage(buyer, "付款提醒", "<p>订单 " + o.ordersn + "（" + o.itemName + "）等待您付款。</p>");
                }
                return ShopServer.ok("提醒成功", null);
            }
            case "closeorder":
                order(r, r.get("orderId"), 1, 1, "只能关闭待付款的订单").status = 6;
                return ShopServer.ok("订单已关闭", null);
            case "update_order":
                order(r, r.get("orderId"), 1, 2, "订单已发货，不能修改").price = price(r.get("realPrice"));
                return ShopServer.ok("修改成功", null);
            case "saveorders": {
                // orders: a JSON array of {"orderId", "realPrice"}; all are checked before any changes
                Map<Store.Order, Double> prices = new LinkedHashMap<>();
                for (JsonElement e : JsonParser.parseString(r.get("orders", "[]")).getAsJsonArray()) {
                    JsonObject change = e.getAsJsonObject();
                    prices.put(order(r, change.get("orderId").getAsString(), 1, 2, "订单已发货，不能修改"),
                            price(change.get("realPrice").getAsString()));
                }
                if (prices.isEmpty()) {
                    throw new Fail("请选择订单");
                }
                prices.forEach((o, price) -> o.price = price);
                return ShopServer.ok("修改成功", null);
            }
            case "sendorder": {
                Store.Order o = order(r, r.get("orderId"), 2, 2, "订单不是待发货状态");
                String express = r.get("express", "").trim(), expressNo = r.get("expressNo", "").trim();
                if (express.isEmpty() || expressNo.isEmpty()) {
                    throw new Fail("请填写物流公司和运单号");
                }
                o.express = express;
                o.expressNo = expressNo;
                o.status = 3;
                return ShopServer.ok("发货成功", null);
            }
            case "aftersale": {
                Store.Order o = order(r, r.get("orderId"), 7, 7, "该订单没有售后申请");
                boolean agree = "1".equals(r.get("agree"));
                o.status = agree ? 6 : 5;
                Store.Shop buyer = st.shops.get(o.buyer);
                if (buyer != null) {
                    st.addMessage(buyer, "售后处理结果", "<p>订单 " + o.ordersn + " 的售后申请" + (agree ? "已同意退款" : "未通过")
                            + "：" + r.get("remark", "") + "</p>");
                }
                return ShopServer.ok(agree ? "已同意退款" : "已拒绝售后申请", null);
            }
            default:
                return null;
        }
    }

    /** orderList: token, count (the page, from 0), status (0 all, else that status); newest first. */
    private Map<String, Object> orderList(Req r) {
        Store.Shop shop = r.shop();
        String status = r.get("status", "0");
        List<Store.Order> mine = new ArrayList<>();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            Store.Order o = st.orders.get(i);
            if (o.seller.equals(shop.phone) && (status.equals("0") || status.equals(String.valueOf(o.status)))) {
                mine.add(o);
            }
        }
        int from = Math.min(Integer.parseInt(r.get("count", "0")) * PAGE, mine.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order o : mine.subList(from, Math.min(from + PAGE, mine.size()))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", o.id);
            row.put("ordersn", o.ordersn);
            row.put("itemName", o.itemName);
            row.put("item_thumb", "");
            row.put("status", OrderPageModule.statusName(o.status));
            // the app's states: 1 unpaid, 2 to ship, 3 to receive, 5 done (an after-sales request too)
            row.put("state", String.valueOf(o.status == 7 ? 5 : o.status));
            row.put("realPrice", String.format(Locale.ROOT, "%.2f", o.price));
            row.put("item_num", String.valueOf(o.num));
            row.put("time", String.valueOf(o.time));
            // the shop's own goods, sold by itself: it may change the order
            row.put("order_type", "1");
            row.put("root", "1");
            row.put("supply_id", shop.id);
            row.put("orderDetailUrl", r.base + "weshop/index.php?s=/Member/shopOrder/detail&shopId=" + shop.id
                    + "&ordersn=" + o.ordersn);
            list.add(row);
        }
        return ShopServer.ok("", Map.of("orderList", list));
    }

    /** One of the orders the shop sold, by id, with a status from minStatus to maxStatus (else fails with that text). */
    private Store.Order order(Req r, String id, int minStatus, int maxStatus, String otherStatus) {
        Store.Shop shop = r.shop();
        for (Store.Order o : st.orders) {
            if (o.id.equals(id) && o.seller.equals(shop.phone)) {
                if (o.status < minStatus || o.status > maxStatus) {
                    throw new Fail(otherStatus);
                }
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    private static double price(String price) {
        try {
            double value = Double.parseDouble(price);
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // answered below
        }
        throw new Fail("请输入正确的价格");
    }
}
