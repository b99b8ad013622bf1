// Stands in for the Pay module of the shop's server API: charge makes the Ping++ charge object for one of the
// shop's own orders that awaits payment (test mode: livemode false, nothing is paid here).
package shopserver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import shopserver.ShopServer.Fail;

class PayModule implements ShopServer.Module {
    /** The payment channels the order pages offer, with their link texts. */
    static final String[][] CHANNELS = {{"alipay", "支付宝支付"}, {"wx", "微信支付"}};

    /** charge: token, orders (the order number), payType (a channel). */
    @Override
    public Map<String, Object> call(String action, Req r) {
        if (!action.equals("charge")) {
            return null;
        }
        Store.Shop shop = r.shop();
        Store.Order order = ShopServer.STORE.orders.stream()
                .filter(o -> o.ordersn.equals(r.get("orders")) && o.buyer.equals(shop.phone)).findFirst()
                .orElseThrow(() -> new Fail("订单不存在"));
        if (order.status != 1) {
            throw new Fail("订单不是待付款状态");
        }
        String channel = r.get("payType");
        if (Arrays.stream(CHANNELS).noneMatch(c -> c[0].equals(channel))) {
            throw new Fail("不支持的支付方式");
        }
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("id", "ch_" + order.id + "_" + System.nanoTime());
        charge.put("object", "charge");
        charge.put("created", Store.now());
        charge.put("livemode", false);
        charge.put("paid", false);
        charge.put("app", "app_shop");
        charge.put("channel", channel);
        charge.put("order_no", order.ordersn);
        charge.put("amount", Math.round(order.price * order.num * 100));
        charge.put("currency", "cny");
        charge.put("subject", order.itemName);
        charge.put("body", order.itemName + " ×" + order.num);
        charge.put("credential", Map.of(channel, Map.of()));
        return ShopServer.ok("", Map.of("chargeInfo", charge));
    }
}
