// Stands in for the Commission module of the shop's server API: the share of the price (a percentage) that a shop
// pays the promoters of each of its products, set for one product or for all of its goods and cancelled, and, for a
// promoter, the other shops' goods on sale that pay one, filtered by ratio, price and name.
package shopserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;

class CommissionModule implements ShopServer.Module {
    private final Store st = ShopServer.STORE;
    /** The ratio each product pays, as the app sent it. */
    private final Map<Store.Item, String> ratios = new HashMap<>();

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "getitemlist": {
                Store.Shop shop = r.shop();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Store.Item item : st.items) {
                    if (item.shop == shop && item.name.contains(r.get("keyword", ""))) {
                        Map<String, Object> row = ItemModule.row(r, item);
                        row.put("goods_id", item.id);
                        row.put("commissionRatio", ratios.getOrDefault(item, "0"));
                        row.put("commissionStatus", ratios.containsKey(item) ? "是" : "否");
                        rows.add(row);
                    }
                }
                if (rows.isEmpty()) {
                    throw new Fail("暂无商品");
                }
                return ShopServer.ok("", rows);
            }
            case "getcommissionitemlist": {
                Store.Shop shop = r.shop();
                double[] ratio = range(r, "commissionRatioMin", "commissionRatioMax");
                double[] price = range(r, "itemPriceMin", "itemPriceMax");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Store.Item item : st.items) {
                    Map<String, Object> row = ItemModule.row(r, item);
                    if (item.shop != shop && item.onSale && ratios.containsKey(item)
                            && within(Double.parseDouble(ratios.get(item)), ratio)
                            && within((Double) row.get("itemPrice"), price)
                            && item.name.contains(r.get("itemName", ""))) {
                        row.put("commissionRatio", ratios.get(item));
                        // Without its scheme: the app puts "http://" before it.
                        row.put("itemUrl", ItemModule.itemUrl(r, item).replaceFirst("^https?://", ""));
                        rows.add(row);
                    }
                }
                if (rows.isEmpty()) {
                    throw new Fail("暂无推广商品");
                }
                return ShopServer.ok("", rows);
            }
            case "setcommissionratio": {
                String ratio = r.get("commissionRatio", "");
                if (!ratio.matches("\\d+(\\.\\d+)?") || Double.parseDouble(ratio) <= 0 || Double.parseDouble(ratio) > 100) {
                    throw new Fail("请选择分成比例");
                }
                for (Store.Item item : goods(r)) {
                    ratios.put(item, ratio);
                }
                return ShopServer.ok("设置成功", null);
            }
            case "cancelcommissionratio":
                for (Store.Item item : goods(r)) {
                    ratios.remove(item);
                }
                return ShopServer.ok("已取消分成", null);
            default:
                return null;
        }
    }

    /** The shop's goods that itemId names: all of them for "0", else the one with that id. */
    private List<Store.Item> goods(Req r) {
        Store.Shop shop = r.shop();
        String id = r.get("itemId", "");
        List<Store.Item> goods = new ArrayList<>();
        for (Store.Item item : st.items) {
            if (item.shop == shop && (id.equals("0") || id.equals(String.valueOf(item.id)))) {
                goods.add(item);
            }
        }
        if (goods.isEmpty()) {
            throw new Fail("商品不存在");
        }
        return goods;
    }

    /** The bounds a filter gives, each left empty for none. */
    private static double[] range(Req r, String min, String max) {
        double[] range = {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
        String[] names = {min, max};
        for (int i = 0; i < 2; i++) {
            String value = r.get(names[i], "").trim();
            if (!value.isEmpty()) {
                if (!value.matches("\\d+(\\.\\d+)?")) {
                    throw new Fail("筛选条件须为数字");
                }
                range[i] = Double.parseDouble(value);
            }
        }
        return range;
    }

    private static boolean within(double value, double[] range) {
        return value >= range[0] && value <= range[1];
    }
}
