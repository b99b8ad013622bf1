// Stands in for the Retail module of the shop's server API, the distributor's side of supply: the goods that approved
// suppliers publish, applying to distribute them or ceasing to, the distributor's suppliers, and its contact (the
// shop's service phone and QQ). An application goes to the supplier (approved at once if it approves on its own);
// once approved, the distributor's shop holds a product of its own for each of those goods (its source), to sell.
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;

class RetailModule implements ShopServer.Module {
    private final Store st = ShopServer.STORE;

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "supplyitemlist": {
                Store.Shop shop = r.shop();
                String keyword = r.get("keyword", "");
                List<Object> rows = new ArrayList<>();
                for (Store.Item goods : st.published) {
                    if (goods.shop != shop && goods.shop.supplyStatus.equals("审核通过") && goods.name.contains(keyword)) {
                        rows.add(goodsRow(r, goods, shop));
                    }
                }
                return ShopServer.ok("", Map.of("itemList", rows));
            }
            case "retailitem": {
                Store.Shop shop = r.shop();
                for (Store.Item goods : goods(r, shop)) {
                    Store.Contract c = st.contract(goods.shop, shop);
                    c.goods.add(goods);
                    if (c.status.equals("审批通过") || st.autoApprove.contains(c.supplier)) {
                        approve(c);
                    } else {
                        c.status = "申请中";
                    }
                }
                return ShopServer.ok("申请成功", null);
            }
            case "cancelretail": {
                Store.Shop shop = r.shop();
                for (Store.Item goods : goods(r, shop)) {
                    Store.Contract c = st.contract(goods.shop, shop);
                    c.goods.remove(goods);
                    st.items.removeIf(item -> item.shop == shop && item.source == goods);
                }
                return ShopServer.ok("已取消分销", null);
            }
            case "supplylist": {
                Store.Shop shop = r.shop();
                List<Object> rows = new ArrayList<>();
                for (Store.Contract c : st.contracts) {
                    if (c.retail == shop) {
                        rows.add(shopRow(r, c.supplier, c));
                    }
                }
                return ShopServer.ok("", Map.of("shopList", rows));
            }
            case "getretailinfo": {
                Store.Shop shop = r.shop();
                return ShopServer.ok("", Map.of("phone", shop.servicePhone, "qq", shop.qq));
            }
            case "submitretailinfo": {
                Store.Shop shop = r.shop();
                shop.servicePhone = r.get("shopServicePhone", shop.servicePhone);
                shop.qq = r.get("shopQQ", shop.qq);
                return ShopServer.ok("提交成功", null);
            }
            default:
                return null;
        }
    }

    /** The goods named in data ("id1,id2,..."), each published by an approved supplier other than the shop. */
    private List<Store.Item> goods(Req r, Store.Shop shop) {
        return Store.named(st.published, r.get("data", ""),
                item -> item.shop != shop && item.shop.supplyStatus.equals("审核通过"), "商品不存在或未发布");
    }

    /**
     * CanDisItem1 as the app reads it: the supplier's goods with its purchase (second tier) and retail prices, and
     * supply_item_type 1 while the shop has asked to distribute it and not been refused.
     */
    private Map<String, Object> goodsRow(Req r, Store.Item goods, Store.Shop shop) {
        Store.Contract c = st.contracts.stream().filter(k -> k.supplier == goods.shop && k.retail == shop).findFirst()
                .orElse(null);
        Map<String, Object> row = ItemModule.row(r, goods);
        row.put("id", String.valueOf(goods.id));
        row.put("shop_name", goods.shop.name);
        row.put("purchasePrice", String.valueOf(ItemModule.lowest(goods, spec -> spec.stdSPrice)));
        row.put("itemPrice", String.valueOf(ItemModule.lowest(goods, spec -> spec.stdPrice)));
        row.put("createTime", goods.created);
        row.put("supply_item_type", c != null && c.goods.contains(goods) && !c.status.equals("未审批通过") ? 1 : 0);
        return row;
    }

    /** Approves the application: the supplier gains a retail shop, which gains the goods it lacks to distribute. */
    static void approve(Store.Contract c) {
        c.status = "审批通过";
        c.supplier.retail.putIfAbsent(c.retail, null);
        for (Store.Item goods : c.goods) {
            if (ShopServer.STORE.items.stream().noneMatch(item -> item.shop == c.retail && item.source == goods)) {
                distribute(goods, c.retail);
            }
        }
    }

    /** Refuses the application, or cancels it: the distributor leaves the supplier and its goods go. */
    static void refuse(Store.Contract c) {
        c.status = "未审批通过";
        c.supplier.retail.remove(c.retail);
        ShopServer.STORE.items.removeIf(item -> item.shop == c.retail && c.goods.contains(item.source));
    }

    /** The distributor's own product of the supplier's goods: its pictures, specs and prices, no stock, not on sale. */
    private static void distribute(Store.Item goods, Store.Shop retail) {
        Store.Item item = ShopServer.STORE.addItem(retail);
        item.source = goods;
        item.no = goods.no;
        item.name = goods.name;
        item.desc = goods.desc;
        item.catalog = goods.catalog;
        item.portraits.addAll(goods.portraits);
        item.images.addAll(goods.images);
        for (Store.Spec from : goods.specs) {
            Store.Spec spec = new Store.Spec();
            spec.stdName = from.stdName;
            spec.stdStore = "0";
            spec.stdPrice = from.stdPrice;
            spec.stdSPrice = from.stdSPrice;
            spec.stdTPrice = from.stdTPrice;
            spec.stdFPrice = from.stdFPrice;
            ShopServer.STORE.addSpec(item, spec);
        }
    }

    /**
     * DisAgencyItem1 as the app reads it: a shop with the application's id, time and status; its head image as
     * {url, filename, ext}, which the app joins after "http://<host>".
     */
    static Map<String, Object> shopRow(Req r, Store.Shop shop, Store.Contract c) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", c.id);
        row.put("shop_name", shop.name);
        row.put("shop_phone", shop.phone);
        row.put("shop_qq", shop.qq);
        row.put("shop_service_phone", shop.servicePhone);
        row.put("inform", shop.inform);
        row.put("shop_url", ShopModule.shopUrl(r, shop));
        row.put("create_time", String.valueOf(c.created));
        Map<String, Object> image = null;
        if (shop.portrait != null) {
            int slash = shop.portrait.lastIndexOf('/') + 1, dot = shop.portrait.lastIndexOf('.');
            image = new LinkedHashMap<>();
            image.put("url", "/" + shop.portrait.substring(0, slash));
            image.put("filename", shop.portrait.substring(slash, dot));
            image.put("ext", shop.portrait.substring(dot));
        }
        row.put("portrait_img", image);
        row.put("status", c.status);
        return row;
    }
}
