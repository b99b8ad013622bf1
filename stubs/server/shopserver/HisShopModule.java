// Stands in for the HisShop module of the shop's server API: the other registered shops, a page at a time, each
// with its first goods on sale.
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HisShopModule implements ShopServer.Module {
    private static final int PAGE = 10;
    private final Store st = ShopServer.STORE;

    @Override
    public Map<String, Object> call(String action, Req r) {
        if (!action.equals("shoplist")) {
            return null;
        }
        Store.Shop me = r.shop();
        List<Store.Shop> others = new ArrayList<>(st.shops.values());
        others.remove(me);
        others.sort(Comparator.comparingInt(s -> Integer.parseInt(s.id)));
        int from = Math.min(Integer.parseInt(r.get("count", "0")) * PAGE, others.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Shop shop : others.subList(from, Math.min(from + PAGE, others.size()))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", shop.id);
            row.put("shop_nickname", shop.name);
            row.put("shop_url", ShopModule.shopUrl(r, shop));
            // Its first three goods on sale.
            List<Map<String, Object>> items = new ArrayList<>();
            for (Store.Item item : st.items) {
                if (item.shop == shop && item.onSale && items.size() < 3) {
                    Map<String, Object> goods = ItemModule.row(r, item);
                    items.add(Map.of("id", item.id, "image", goods.get("itemPortrait"), "item_name", item.name,
                            "item_price", goods.get("itemPrice"), "url", goods.get("itemUrl")));
                }
            }
            row.put("item", items);
            list.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("num", String.valueOf(others.size()));
        data.put("shopList", list);
        return ShopServer.ok("", data);
    }
}
