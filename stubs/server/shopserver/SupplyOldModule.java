// Stands in for the Supply module's goods routes in the older screens' forms (woshibossActivity, BossAdapter,
// ReleaseGoodsActivity): the supplier's goods with their distribution prices per group (its list also in the newer
// form), publishing them with those prices, and cancelling. An action in its newer form is left to the module it is
// chained with (null).
package shopserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SupplyOldModule implements ShopServer.Module {
    private static final int PAGE = 10;
    private final Store st = ShopServer.STORE;

    /** One group's prices as test1 takes them. */
    private static class Prices {
        String GroupId, PurchasePrice, SuggestPrice, SalePriceMin, SalePriceMax;
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "getgrouplist": {
                List<Store.Group> groups = r.shop().groups;
                return ShopServer.ok("", Map.of("group_id", groups.isEmpty() ? "" : groups.get(0).id));
            }
            case "supplyitemlist": {
                Store.Shop shop = r.shop();
                List<Object> rows = new ArrayList<>();
                for (Store.Item item : st.items) {
                    if (item.shop == shop) {
                        rows.add(row(r, shop, item));
                    }
                }
                // A page of PAGE rows when num is given, else all of them.
                int page = Integer.parseInt(r.get("num", "0"));
                int from = Math.min(rows.size(), Math.max(0, page - 1) * PAGE);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("total", String.valueOf(rows.size()));
                data.put("itemList", rows.subList(from, page == 0 ? rows.size() : Math.min(rows.size(), from + PAGE)));
                return ShopServer.ok("", data);
            }
            case "test1": {
                Store.Item item = ItemModule.item(r);
                Map<Store.Group, String[]> prices = new LinkedHashMap<>();
                for (Prices p : new Gson().fromJson(r.get("group", "[]"), Prices[].class)) {
                    prices.put(SupplyGroupModule.group(item.shop, p.GroupId),
                            new String[] {p.PurchasePrice, p.SuggestPrice, p.SalePriceMin, p.SalePriceMax});
                }
                st.supplied.put(item, prices);
                return ShopServer.ok("发布成功", null);
            }
            case "setsupplyitem": {
                if (r.get("itemId") == null) {
                    return null;
                }
                Store.Item item = ItemModule.item(r);
                Store.Group group = SupplyGroupModule.group(item.shop, r.get("groupId"));
                st.supplied.computeIfAbsent(item, k -> new LinkedHashMap<>()).put(group, new String[] {
                    r.get("purchasePrice"), r.get("suggestPrice"), r.get("salePriceMin"), r.get("salePriceMax")});
                return ShopServer.ok("发布成功", null);
            }
            case "cancelreleaseitem": {
                if (r.get("itemId") == null) {
                    return null;
                }
                st.supplied.remove(ItemModule.item(r));
                return ShopServer.ok("取消发布成功", null);
            }
            default:
                return null;
        }
    }

    /** GoodsList1Item, and Product_Manager as the older screens read it, with each of the supplier's groups and its prices (0 while unset). */
    private Map<String, Object> row(Req r, Store.Shop shop, Store.Item item) {
        Map<String, Object> row = ItemModule.row(r, item);
        Map<Store.Group, String[]> prices = st.supplied.get(item);
        row.put("itemType", prices == null ? 0 : 1);
        row.put("itemType1", prices == null ? "0" : "1");
        row.put("item_supply", item.source == null ? "0" : "1");
        String[] own = item.source == null ? null : sourcePrices(shop, item.source);
        row.put("supply", own == null ? null : priceMap(own));
        List<Object> groups = new ArrayList<>();
        for (Store.Group g : shop.groups) {
            String[] p = prices == null ? null : prices.get(g);
            Map<String, Object> m = priceMap(p == null ? new String[] {"0", "0", "0", "0"} : p);
            m.put("id", g.id);
            m.put("name", g.name);
            m.put("shop_id", shop.id);
            m.put("listorder", g.listorder);
            m.put("create_time", "");
            m.put("cid", "");
            groups.add(m);
        }
        row.put("group", groups);
        return row;
    }

    /** The prices the supplier of a distributed product set for the group this shop is in, or null. */
    private String[] sourcePrices(Store.Shop shop, Store.Item source) {
        Map<Store.Group, String[]> prices = st.supplied.get(source);
        if (prices == null || !source.shop.retail.containsKey(shop)) {
            return null;
        }
        Store.Group g = source.shop.retail.get(shop);
        return prices.get(g != null ? g : source.shop.groups.get(0));
    }

    private static Map<String, Object> priceMap(String[] p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("purchase_price", p[0]);
        m.put("suggest_price", p[1]);
        m.put("sale_price_min", p[2]);
        m.put("sale_price_max", p[3]);
        return m;
    }
}
