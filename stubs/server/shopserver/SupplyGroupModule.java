// Stands in for the Supply module of the shop's server API: a supplier's groups of retail shops (list, add, rename,
// delete, move shops between groups; the default group's id, as the Group module answers it).
package shopserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Fail;

class SupplyGroupModule implements ShopServer.Module {
    private final Store st = ShopServer.STORE;

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "retailgroup": {
                Store.Shop shop = r.shop();
                List<Object> data = new ArrayList<>();
                for (Store.Group g : shop.groups) {
                    data.add(group(r, shop, g));
                }
                return ShopServer.ok("", data);
            }
            case "getgrouplist": {
                List<Store.Group> groups = r.shop().groups;
                return ShopServer.ok("", Map.of("group_id", groups.isEmpty() ? "" : groups.get(0).id));
            }
            case "addgroup": {
                st.addGroup(r.shop(), name(r));
                return ShopServer.ok("添加成功", null);
            }
            case "editgroup": {
                group(r.shop(), r.get("groupId")).name = name(r);
                return ShopServer.ok("修改成功", null);
            }
            case "deletegroup": {
                Store.Shop shop = r.shop();
                Store.Group g = group(shop, r.get("groupId"));
                if (g.listorder.equals("0")) {
                    throw new Fail("默认分组不能删除");
                }
                if (shop.retail.containsValue(g)) {
                    throw new Fail("非空分组不能删除");
                }
                shop.groups.remove(g);
                return ShopServer.ok("删除成功", null);
            }
            case "batchdistributegroup": {
                Store.Shop shop = r.shop();
                Store.Group g = group(shop, r.get("groupId"));
                String[] ids = new Gson().fromJson(r.get("idList", "[]"), String[].class);
                for (String id : ids) {
                    if (retail(shop, id) == null) {
                        throw new Fail("分销商不存在");
                    }
                }
                for (String id : ids) {
                    // The default group holds the shops not moved anywhere else.
                    shop.retail.put(retail(shop, id), g.listorder.equals("0") ? null : g);
                }
                return ShopServer.ok("移动成功", null);
            }
            default:
                return null;
        }
    }

    private static String name(Req r) {
        String name = r.get("name");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail("分组名称不能为空");
        }
        return name;
    }

    static Store.Group group(Store.Shop shop, String id) {
        for (Store.Group g : shop.groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        throw new Fail("分组不存在");
    }

    private static Store.Shop retail(Store.Shop shop, String id) {
        for (Store.Shop s : shop.retail.keySet()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** FXS_Group as the app reads it: its shops' images are "http://" + URL + "/weshop" + url + filename + ext. */
    private static Map<String, Object> group(Req r, Store.Shop shop, Store.Group g) {
        List<Object> members = new ArrayList<>();
        for (Map.Entry<Store.Shop, Store.Group> e : shop.retail.entrySet()) {
            if (e.getValue() == g || e.getValue() == null && g.listorder.equals("0")) {
                Store.Shop s = e.getKey();
                // Uploaded images are kept under "weshop/<url><filename><ext>".
                String path = s.portrait == null ? "" : s.portrait.substring("weshop".length());
                int slash = path.lastIndexOf('/') + 1, dot = path.lastIndexOf('.');
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("retail_id", s.id);
                m.put("shop_nickname", s.name);
                m.put("shop_phone", s.phone);
                m.put("url", path.substring(0, slash));
                m.put("filename", dot < slash ? "" : path.substring(slash, dot));
                m.put("ext", dot < slash ? "" : path.substring(dot));
                members.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", g.id);
        data.put("name", g.name);
        data.put("listorder", g.listorder);
        data.put("URL", r.base.substring("http://".length(), r.base.length() - 1));
        data.put("retail", members);
        return data;
    }
}
