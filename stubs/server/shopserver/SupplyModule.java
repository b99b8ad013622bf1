// Stands in for the supplier's side of the Supply module of the shop's server API: the application to become a
// supplier and its status, which takes the administrator's decision from the data kind "supply"; then the supplier's
// console: its goods published for distribution (the older screens with their prices per distributor group), the
// distributors' applications to approve or refuse, and the auto-approve setting. Other Supply actions (the distributor groups) go on to the module it is given.
// The data kind "supply" is a JSON object of the administrator's decisions by the applying shop's phone,
// {"PHONE": {"status": "审核通过"}} or {"PHONE": {"status": "未通过审核", "msg": REASON}}; it is read again each time a
// shop checks its status, so it may be edited while the server runs.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;

class SupplyModule implements ShopServer.Module {
    private static final int PAGE = 10;
    private final Store st = ShopServer.STORE;
    private final ShopServer.Module others;
    /** The data file of the administrator's decisions, or null. */
    private String decisions;
    /** Why a shop's application was refused, as the administrator wrote it. */
    private final Map<Store.Shop, String> reasons = new HashMap<>();

    /** One group's prices as test1 takes them. */
    private static class Prices {
        String GroupId, PurchasePrice, SuggestPrice, SalePriceMin, SalePriceMax;
    }

    SupplyModule(ShopServer.Module others) {
        this.others = others;
        ShopServer.LOADERS.put("supply", file -> decisions = file);
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "applyforsupply":
            case "applyforsupply1": { // the older form: WeChat and service phone, no company details
                Store.Shop shop = r.shop();
                if (shop.supplyStatus.equals("审核中") || shop.supplyStatus.equals("审核通过")) {
                    throw new Fail("您已提交过申请");
                }
                // The administrator reads the application here, as the SMS codes.
                List<String> licences = new ArrayList<>();
                for (Req.Upload upload : r.files.getOrDefault("licenseImage[]", List.of())) {
                    licences.add(st.save(upload, "licence"));
                }
                System.out.println("Supplier application from " + shop.phone + ": " + r.get("name") + ", level "
                        + r.get("level") + ", member " + r.get("code") + " under " + r.get("parent") + ", team "
                        + r.get("team") + ", WeChat " + r.get("weChat") + ", service phone " + r.get("shopServicePhone")
                        + ", licences " + licences);
                shop.supplyStatus = "审核中";
                return ShopServer.ok("提交成功", Map.of("status", shop.supplyStatus));
            }
            case "checksupply": {
                Store.Shop shop = r.shop();
                review(shop);
                String msg = shop.supplyStatus.equals("未通过审核") ? reasons.get(shop) : "";
                return ShopServer.ok(msg, Map.of("status", shop.supplyStatus));
            }
            case "getautoverify":
                return ShopServer.ok("", Map.of("supplyAuto", st.autoApprove.contains(supplier(r)) ? "1" : "0"));
            case "setautoverify": {
                Store.Shop shop = supplier(r);
                if ("1".equals(r.get("supplyAuto"))) {
                    st.autoApprove.add(shop);
                    return ShopServer.ok("已开启自动审核", null);
                }
                st.autoApprove.remove(shop);
                return ShopServer.ok("已关闭自动审核", null);
            }
            case "supplyitemlist": {
                Store.Shop shop = supplier(r);
                List<Object> rows = new ArrayList<>();
                for (Store.Item item : st.items) {
                    if (item.shop == shop) {
                        rows.add(row(r, shop, item));
                    }
                }
                // The older screens ask for a page of PAGE rows (num); the newer ones for all of them.
                int page = Integer.parseInt(r.get("num", "0"));
                int from = Math.min(rows.size(), Math.max(0, page - 1) * PAGE);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("total", String.valueOf(rows.size()));
                data.put("itemList", rows.subList(from, page == 0 ? rows.size() : Math.min(rows.size(), from + PAGE)));
                return ShopServer.ok("", data);
            }
            case "setsupplyitem":
                st.published.addAll(ownGoods(r, r.get("data", "")));
                return ShopServer.ok("发布成功", null);
            case "test1": {
                // the older screens' per-group prices for one product
                Store.Item item = ownGoods(r, r.get("itemId")).get(0);
                Map<Store.Group, String[]> prices = new LinkedHashMap<>();
                for (Prices p : new Gson().fromJson(r.get("group", "[]"), Prices[].class)) {
                    prices.put(SupplyGroupModule.group(item.shop, p.GroupId),
                            new String[] {p.PurchasePrice, p.SuggestPrice, p.SalePriceMin, p.SalePriceMax});
                }
                st.published.add(item);
                st.groupPrices.put(item, prices);
                return ShopServer.ok("发布成功", null);
            }
            case "cancelreleaseitem":
                for (Store.Item item : ownGoods(r, r.get("itemId", r.get("data", "")))) {
                    st.published.remove(item);
                    st.groupPrices.remove(item);
                }
                return ShopServer.ok("已取消发布", null);
            case "retailapplylist": {
                Store.Shop shop = supplier(r);
                List<Object> rows = new ArrayList<>();
                for (Store.Contract c : st.contracts) {
                    if (c.supplier == shop) {
                        Map<String, Object> row = RetailModule.shopRow(r, c.retail, c);
                        // the older screens' names for the application and the shop's picture
                        row.put("apply_id", c.id);
                        row.put("img_path", c.retail.portrait == null ? "" : r.base + c.retail.portrait);
                        rows.add(0, row);
                    }
                }
                return ShopServer.ok("", Map.of("retailList", rows, "total", String.valueOf(rows.size())));
            }
            case "dealretailapply": {
                Store.Shop shop = supplier(r);
                for (Store.Contract c : st.contracts) {
                    if (c.supplier == shop && String.valueOf(c.id).equals(r.get("contractId"))) {
                        if ("2".equals(r.get("status"))) {
                            RetailModule.approve(c);
                        } else if ("3".equals(r.get("status"))) {
                            RetailModule.refuse(c);
                        } else {
                            throw new Fail("审批状态不正确");
                        }
                        return ShopServer.ok("处理成功", null);
                    }
                }
                throw new Fail("申请不存在");
            }
            default:
                return others.call(action, r);
        }
    }

    /** A shop's application under review takes the administrator's decision on it, if the data file has one. */
    private void review(Store.Shop shop) {
        if (decisions == null || !shop.supplyStatus.equals("审核中")) {
            return;
        }
        JsonObject decision = ShopServer.read(decisions, JsonObject.class).getAsJsonObject(shop.phone);
        if (decision != null) {
            shop.supplyStatus = decision.get("status").getAsString();
            reasons.put(shop, decision.has("msg") ? decision.get("msg").getAsString() : "");
        }
    }

    /** The shop the token was issued to, which must be an approved supplier. */
    private static Store.Shop supplier(Req r) {
        Store.Shop shop = r.shop();
        if (!shop.supplyStatus.equals("审核通过")) {
            throw new Fail("您还不是供应商");
        }
        return shop;
    }

    /** The supplier's goods named in ids, "id1,id2,...". */
    private List<Store.Item> ownGoods(Req r, String ids) {
        Store.Shop shop = supplier(r);
        return Store.named(st.items, ids, item -> item.shop == shop, "商品不存在");
    }

    /**
     * GoodsList1Item, and Product_Manager as the older screens read it, with each of the supplier's groups and its
     * prices; while unset, those its own supplier set for a product it distributes, else 0.
     */
    private Map<String, Object> row(Req r, Store.Shop shop, Store.Item item) {
        Map<String, Object> row = ItemModule.row(r, item);
        Map<Store.Group, String[]> prices = st.groupPrices.get(item);
        boolean published = st.published.contains(item);
        row.put("itemType", published ? 1 : 0);
        row.put("itemType1", published ? "1" : "0");
        row.put("item_supply", item.source == null ? "0" : "1");
        String[] own = item.source == null ? null : sourcePrices(shop, item.source);
        row.put("supply", own == null ? null : priceMap(own));
        List<Object> groups = new ArrayList<>();
        for (Store.Group g : shop.groups) {
            String[] p = prices == null ? null : prices.get(g);
            Map<String, Object> m = priceMap(p != null ? p : own != null ? own : new String[] {"0", "0", "0", "0"});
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
        Map<Store.Group, String[]> prices = st.groupPrices.get(source);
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
