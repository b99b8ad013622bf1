// Stands in for the shop server's shop web page, Shop/Index/index (a shop's shop_url), which the app shows in its
// WebViews: plain HTML with the shop's name, notice and goods on sale.
package shopserver;

import java.util.Locale;
import java.util.Map;

class ShopPageModule implements ShopServer.Module {
    /** index: the page of the shop shopId. */
    @Override
    public Map<String, Object> call(String action, Req r) {
        if (!action.equals("index")) {
            return null;
        }
        Store.Shop shop = ShopServer.STORE.shops.values().stream().filter(s -> s.id.equals(r.get("shopId")))
                .findFirst().orElseThrow(() -> new ShopServer.Fail("店铺不存在"));
        String name = shop.name.isEmpty() ? shop.phone : shop.name;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body><h1>").append(name).append("</h1><p>").append(shop.inform)
                .append("</p><ul>");
        int shown = 0;
        for (Store.Item item : ShopServer.STORE.items) {
            if (item.shop == shop && item.onSale) {
                html.append(String.format(Locale.ROOT, "<li>%s ¥%.2f</li>", item.name,
                        ItemModule.lowest(item, spec -> spec.stdPrice)));
                shown++;
            }
        }
        return Map.of("html", html.append(shown == 0 ? "</ul><p>暂无商品</p>" : "</ul>").append("</body></html>")
                .toString());
    }
}
