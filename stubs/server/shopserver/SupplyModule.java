// Stands in for the supplier's side of the Supply module of the shop's server API: the application to become a
// supplier and its status, which takes the administrator's decision from the data kind "supply"; then the supplier's
// console: its goods published for distribution, the distributors' applications to approve or refuse, and the
// auto-approve setting. Other Supply actions (the distributor groups) go on to the module it is given.
// The data kind "supply" is a JSON object of the administrator's decisions by the applying shop's phone,
// {"PHONE": {"status": "审核通过"}} or {"PHONE": {"status": "未通过审核", "msg": REASON}}; it is read again each time a
// shop checks its status, so it may be edited while the server runs.
package shopserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;

class SupplyModule implements ShopServer.Module {
    private final Store st = ShopServer.STORE;
    private final ShopServer.Module others;
    /** The data file of the administrator's decisions, or null. */
    private String decisions;
    /** Why a shop's application was refused, as the administrator wrote it. */
    private final Map<Store.Shop, String> reasons = new HashMap<>();

    SupplyModule(ShopServer.Module others) {
        this.others = others;
        ShopServer.LOADERS.put("supply", file -> decisions = file);
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "applyforsupply": {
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
                        + r.get("team") + ", WeChat " + r.get("weChat") + ", licences " + licences);
                shop.supplyStatus = "审核中";
                return ShopServer.ok("提交成功", null);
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
                    if (item.shop == shop && item.source == null) {
                        Map<String, Object> row = ItemModule.row(r, item);
                        row.put("itemType", st.published.contains(item) ? 1 : 0);
                        rows.add(row);
                    }
                }
                return ShopServer.ok("", Map.of("itemList", rows));
            }
            case "setsupplyitem":
                st.published.addAll(ownGoods(r));
                return ShopServer.ok("发布成功", null);
            case "cancelreleaseitem":
                st.published.removeAll(ownGoods(r));
                return ShopServer.ok("已取消发布", null);
            case "retailapplylist": {
                Store.Shop shop = supplier(r);
                List<Object> rows = new ArrayList<>();
                for (Store.Contract c : st.contracts) {
                    if (c.supplier == shop) {
                        rows.add(0, RetailModule.shopRow(r, c.retail, c));
                    }
                }
                return ShopServer.ok("", Map.of("retailList", rows));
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

    /** The supplier's own goods (not ones it distributes) named in data, "id1,id2,...". */
    private List<Store.Item> ownGoods(Req r) {
        Store.Shop shop = supplier(r);
        List<Store.Item> goods = new ArrayList<>();
        for (String id : r.get("data", "").split(",")) {
            Store.Item found = null;
            for (Store.Item item : st.items) {
                if (item.shop == shop && item.source == null && String.valueOf(item.id).equals(id)) {
                    found = item;
                }
            }
            if (found == null) {
                throw new Fail("商品不存在");
            }
            goods.add(found);
        }
        return goods;
    }
}
