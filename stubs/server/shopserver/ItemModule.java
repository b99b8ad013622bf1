// Stands in for the Item module of the shop's server API: a shop's goods (listed, detailed, added and edited with
// their pictures and specs, put on or off sale, deleted, stock set per spec) and the goods catalog. The data kind
// "items" is a JSON array of goods to add at the start: {shop (phone), itemNo, itemName, isOnSale, itemSaleNum,
// itemCatalogId, standardList [{stdName, stdStore, stdPrice, ...}], source (index of the supplier's product before
// it in the array, for a distributed one)}; a shop not yet registered is added. The older goods screens get their
// forms: the list keyed by id (asked without status), the detail as itemInfo, one price and stock (itemPrice,
// itemStore), the category tree (getCatalogList1) and the two-level specs (addItemStd).
package shopserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import shopserver.ShopServer.Fail;

class ItemModule implements ShopServer.Module {
    /** The goods categories; a category's id is its place in this list, from 1. */
    private static final String[] CATALOG = {"服装鞋包", "食品饮料", "数码家电", "家居日用", "美妆个护", "其他"};
    /** The older editor's subcategories {id, parent id, name}, under the categories above and each other. */
    private static final String[][] SUBCATALOG = {{"7", "1", "女装"}, {"8", "1", "男装"}, {"9", "7", "T恤"},
            {"10", "7", "连衣裙"}, {"11", "8", "衬衫"}, {"12", "4", "厨具"}, {"13", "12", "餐具"}};
    private final Store st = ShopServer.STORE;

    ItemModule() {
        ShopServer.LOADERS.put("items", this::load);
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "itemlist": {
                Store.Shop shop = r.shop();
                if (r.get("status") == null) {
                    return ShopServer.ok("", Map.of("itemList", olderList(r, shop)));
                }
                boolean onSale = "1".equals(r.get("status"));
                String name = r.get("item_name");
                List<Store.Item> found = new ArrayList<>();
                for (Store.Item item : st.items) {
                    if (item.shop == shop && item.onSale == onSale && (name == null || item.name.contains(name))) {
                        found.add(item);
                    }
                }
                // sort: the place in the app's list of orders: by sales, by stock, by time; the most or newest first.
                Comparator<Store.Item> order = switch (r.get("sort", "0")) {
                    case "1" -> Comparator.comparingInt(ItemModule::stock);
                    case "2" -> Comparator.comparingLong((Store.Item item) -> item.created)
                            .thenComparingInt(item -> item.id);
                    default -> Comparator.comparingInt(item -> item.saleNum);
                };
                found.sort(order.reversed());
                List<Object> rows = new ArrayList<>();
                for (Store.Item item : found) {
                    rows.add(row(r, item));
                }
                return ShopServer.ok("", Map.of("itemList", rows));
            }
            case "itemdetail":
                return ShopServer.ok("", detail(r, item(r)));
            case "getcataloglist1":
                return ShopServer.ok("", Map.of("itemCatalogList", tree("0", 1)));
            case "additemstd":
                return addItemStd(r, item(r));
            case "getcataloglist": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < CATALOG.length; i++) {
                    list.add(Map.of("id", i + 1, "name", CATALOG[i]));
                }
                return ShopServer.ok("", Map.of("itemCatalogList", list));
            }
            case "additem":
            case "edititem": {
                Store.Shop shop = r.shop();
                if (r.get("itemName", "").trim().isEmpty()) {
                    throw new Fail("商品名称不能为空");
                }
                if (r.files.get("itemPortrait[]") == null || r.files.get("itemImage[]") == null) {
                    throw new Fail("请至少上传一张封面图和一张配图");
                }
                for (String name : new String[] {"std_store[]", "std_price[]", "std_s[]", "std_t[]", "std_f[]"}) {
                    String number = name.equals("std_store[]") ? "\\d+" : "\\d+(\\.\\d+)?";
                    if (values(r, name).size() != values(r, "std_id[]").size()
                            || !values(r, name).stream().allMatch(v -> v.matches(number))) {
                        throw new Fail("规格的库存和价格必须是数字");
                    }
                }
                if (values(r, "std_id[]").isEmpty() && r.get("itemPrice") != null
                        && (!r.get("itemPrice").matches("\\d+(\\.\\d+)?") || !r.get("itemStore", "").matches("\\d+"))) {
                    throw new Fail("价格和库存必须是数字");
                }
                Store.Item item = action.equals("additem") ? st.addItem(shop) : item(r);
                fill(r, item);
                return ShopServer.ok(action.equals("additem") ? "发布成功" : "编辑成功", detail(r, item));
            }
            case "setonsale": {
                Store.Item item = item(r);
                item.onSale = "1".equals(r.get("status"));
                return ShopServer.ok(item.onSale ? "上架成功" : "下架成功", null);
            }
            case "allsetonsale": {
                Store.Shop shop = r.shop();
                boolean onSale = "1".equals(r.get("status"));
                for (Store.Item item : st.items) {
                    if (item.shop == shop) {
                        item.onSale = onSale;
                    }
                }
                return ShopServer.ok(onSale ? "已全部上架" : "已全部下架", null);
            }
            case "deleteitem": {
                Store.Item item = item(r);
                st.items.remove(item);
                st.published.remove(item);
                return ShopServer.ok("删除成功", null);
            }
            case "updatestore": {
                Store.Item item = item(r);
                List<String> ids = values(r, "std_ids[]"), stores = values(r, "std_stores[]");
                for (int k = 0; k < ids.size(); k++) {
                    if (k >= stores.size() || !stores.get(k).matches("\\d+")) {
                        throw new Fail("库存必须是整数");
                    }
                }
                for (int k = 0; k < ids.size(); k++) {
                    spec(item, ids.get(k)).stdStore = stores.get(k);
                }
                return ShopServer.ok("修改成功", null);
            }
            default:
                return null;
        }
    }

    /** The category tree under parent as the older editor reads it: term_id, level, parent, name, term (children). */
    private static List<Map<String, Object>> tree(String parent, int level) {
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (String[] c : catalogs()) {
            if (c[1].equals(parent)) {
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("term_id", c[0]);
                node.put("level", String.valueOf(level));
                node.put("parent", parent);
                node.put("name", c[2]);
                node.put("term", tree(c[0], level + 1));
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The older goods manager's list: all the shop's goods keyed by id, with their type (1 own, 3 distributed). */
    private Map<String, Object> olderList(Req r, Store.Shop shop) {
        Map<String, Object> keyed = new LinkedHashMap<>();
        for (Store.Item item : st.items) {
            if (item.shop == shop) {
                Map<String, Object> row = row(r, item);
                row.put("itemType", item.source == null ? "1" : "3");
                row.put("sale_price_min", lowest(item, spec -> spec.stdPrice));
                row.put("sale_price_max",
                        item.specs.stream().mapToDouble(spec -> Double.parseDouble(spec.stdPrice)).max().orElse(0));
                keyed.put(String.valueOf(item.id), row);
            }
        }
        return keyed;
    }

    /**
     * The older editor's specs (itemStd, JSON): [{GuigeName (type), Name, Item: [{GuigeName (name), Name (type),
     * Store}]}]; they replace the product's specs, each at its price, with the stock of the second-level ones.
     */
    private Map<String, Object> addItemStd(Req r, Store.Item item) {
        Std[] stds;
        try {
            stds = new Gson().fromJson(r.get("itemStd", ""), Std[].class);
        } catch (RuntimeException e) {
            throw new Fail("规格格式错误");
        }
        stds = stds == null ? new Std[0] : stds;
        for (Std std : stds) {
            for (Std.Value v : std.Item) {
                if (v.Store == null || !v.Store.matches("\\d+")) {
                    throw new Fail("库存必须是整数");
                }
            }
        }
        String price = item.specs.isEmpty() ? "0" : item.specs.get(0).stdPrice;
        item.specs.clear();
        for (Std std : stds) {
            Store.Spec spec = st.addSpec(item, new Store.Spec());
            spec.stdType = std.GuigeName;
            spec.stdName = std.Name;
            spec.stdSeq = String.valueOf(item.specs.size());
            spec.stdPrice = spec.stdSPrice = spec.stdTPrice = spec.stdFPrice = price;
            int store = 0;
            for (Std.Value v : std.Item) {
                store += Integer.parseInt(v.Store);
                spec.item_std2.add(Map.of("name", v.GuigeName, "itemStdType2", v.Name, "store", v.Store));
            }
            spec.stdStore = String.valueOf(store);
        }
        return ShopServer.ok("规格保存成功", null);
    }

    private static class Std {
        String GuigeName = "", Name = "";
        List<Value> Item = List.of();

        private static class Value {
            String GuigeName = "", Name = "", Store;
        }
    }

    /** The shop's product named by itemId. */
    static Store.Item item(Req r) {
        Store.Shop shop = r.shop();
        for (Store.Item item : ShopServer.STORE.items) {
            if (item.shop == shop && String.valueOf(item.id).equals(r.get("itemId"))) {
                return item;
            }
        }
        throw new Fail("商品不存在");
    }

    private static Store.Spec spec(Store.Item item, String id) {
        for (Store.Spec spec : item.specs) {
            if (String.valueOf(spec.id).equals(id)) {
                return spec;
            }
        }
        throw new Fail("规格不存在");
    }

    private static List<String> values(Req r, String name) {
        return r.params.getOrDefault(name, List.of());
    }

    /** Every category and subcategory: {id, parent id ("0" for a category), name}. */
    private static List<String[]> catalogs() {
        List<String[]> all = new ArrayList<>();
        for (int i = 0; i < CATALOG.length; i++) {
            all.add(new String[] {String.valueOf(i + 1), "0", CATALOG[i]});
        }
        all.addAll(List.of(SUBCATALOG));
        return all;
    }

    /** A category's or subcategory's name, or "" for none. */
    private static String catalogName(int id) {
        return catalogs().stream().filter(c -> c[0].equals(String.valueOf(id))).map(c -> c[2]).findFirst().orElse("");
    }

    /** Takes the fields, pictures and specs that addItem and editItem send; a spec id "0" is a new spec. */
    private void fill(Req r, Store.Item item) {
        item.no = r.get("itemNo", "");
        item.name = r.get("itemName");
        item.desc = r.get("itemDesc", "");
        String catalog = r.get("itemCatalog", "");
        item.catalog = catalog.isEmpty() ? 0 : Integer.parseInt(catalog);
        item.top = "1".equals(r.get("isTop"));
        item.recommend = "1".equals(r.get("isRecommend"));
        item.onSale = "1".equals(r.get("isOnSale"));
        item.portraits.clear();
        for (Req.Upload upload : r.files.get("itemPortrait[]")) {
            item.portraits.add(st.save(upload, "item"));
        }
        item.images.clear();
        for (Req.Upload upload : r.files.get("itemImage[]")) {
            item.images.add(st.save(upload, "item"));
        }
        List<Store.Spec> old = new ArrayList<>(item.specs);
        item.specs.clear();
        List<String> ids = values(r, "std_id[]");
        if (ids.isEmpty() && r.get("itemPrice") != null) {
            older(r, item, old);
        }
        for (int k = 0; k < ids.size(); k++) {
            Store.Spec spec = null;
            for (Store.Spec s : old) {
                if (String.valueOf(s.id).equals(ids.get(k))) {
                    spec = s;
                    item.specs.add(s);
                }
            }
            if (spec == null) {
                spec = st.addSpec(item, new Store.Spec());
            }
            spec.stdName = values(r, "std_name[]").get(k);
            spec.stdStore = values(r, "std_store[]").get(k);
            spec.stdPrice = values(r, "std_price[]").get(k);
            spec.stdSPrice = values(r, "std_s[]").get(k);
            spec.stdTPrice = values(r, "std_t[]").get(k);
            spec.stdFPrice = values(r, "std_f[]").get(k);
        }
    }

    /**
     * The older editor sends one price and stock (itemPrice, itemStore): a product without specs gets one spec of
     * them; each spec takes the price, and a product's only spec the stock.
     */
    private void older(Req r, Store.Item item, List<Store.Spec> old) {
        String price = r.get("itemPrice"), store = r.get("itemStore");
        item.specs.addAll(old);
        if (item.specs.isEmpty()) {
            st.addSpec(item, new Store.Spec()).stdName = "默认";
        }
        if (item.specs.size() == 1) {
            item.specs.get(0).stdStore = store;
        }
        for (Store.Spec spec : item.specs) {
            spec.stdPrice = spec.stdSPrice = spec.stdTPrice = spec.stdFPrice = price;
        }
    }

    private static int stock(Store.Item item) {
        int stock = 0;
        for (Store.Spec spec : item.specs) {
            stock += Integer.parseInt(spec.stdStore);
        }
        return stock;
    }

    /** The lowest of one price of the product's specs, 0 without specs. */
    static double lowest(Store.Item item, Function<Store.Spec, String> price) {
        return item.specs.stream().mapToDouble(spec -> Double.parseDouble(price.apply(spec))).min().orElse(0);
    }

    static String itemUrl(Req r, Store.Item item) {
        return r.base + "weshop/index.php?s=/Shop/Item/index&shopId=" + item.shop.id + "&id=" + item.id;
    }

    /** GoodsList1Item as the app reads it: the first cover picture, the lowest retail price, the whole stock. */
    static Map<String, Object> row(Req r, Store.Item item) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", item.id);
        row.put("shopId", item.shop.id);
        row.put("shopName", item.shop.name);
        row.put("itemNo", item.no);
        row.put("itemName", item.name);
        row.put("itemUrl", itemUrl(r, item));
        row.put("itemPortrait", item.portraits.isEmpty() ? "" : r.base + item.portraits.get(0));
        row.put("itemPrice", lowest(item, spec -> spec.stdPrice));
        row.put("itemStore", stock(item));
        row.put("itemSaleNum", item.saleNum);
        row.put("isOnSale", item.onSale);
        row.put("isSupply", item.source != null);
        row.put("createTime", String.valueOf(item.created));
        return row;
    }

    /** EditGoodsData as the app reads it: pictures as http URLs, specs as GoodsDetailSpecs. */
    private static Map<String, Object> detail(Req r, Store.Item item) {
        List<String> portraits = new ArrayList<>(), images = new ArrayList<>();
        item.portraits.forEach(path -> portraits.add(r.base + path));
        item.images.forEach(path -> images.add(r.base + path));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", item.id);
        data.put("itemNo", item.no);
        data.put("itemName", item.name);
        data.put("itemDetail", item.desc);
        data.put("itemCatalogId", item.catalog);
        data.put("itemCatalog", catalogName(item.catalog));
        data.put("isTop", item.top);
        data.put("isRecommend", item.recommend);
        data.put("itemStore", stock(item));
        data.put("itemPortrait", portraits);
        data.put("imageList", images);
        data.put("standardList", item.specs);
        // the older editor reads it all as itemInfo, with the price, the first spec's name and the picture counts
        Map<String, Object> info = new LinkedHashMap<>(data);
        info.put("itemPrice", lowest(item, spec -> spec.stdPrice));
        info.put("itemStd", item.specs.isEmpty() ? "" : item.specs.get(0).stdName);
        info.put("portraitCount", portraits.size());
        info.put("imageCount", images.size());
        data.put("itemInfo", info);
        return data;
    }

    /** One product of the data kind "items". */
    private static class Seed {
        String shop, itemNo = "", itemName = "";
        boolean isOnSale;
        int itemSaleNum, itemCatalogId;
        Integer source;
        List<Store.Spec> standardList = List.of();
    }

    private void load(String file) {
        Seed[] seeds;
        try {
            seeds = new Gson().fromJson(Files.readString(Path.of(file)), Seed[].class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Store.Item> added = new ArrayList<>();
        for (Seed seed : seeds) {
            Store.Shop shop = st.shops.containsKey(seed.shop) ? st.shops.get(seed.shop) : st.addShop(seed.shop);
            Store.Item item = st.addItem(shop);
            item.no = seed.itemNo;
            item.name = seed.itemName;
            item.onSale = seed.isOnSale;
            item.saleNum = seed.itemSaleNum;
            item.catalog = seed.itemCatalogId;
            item.source = seed.source == null ? null : added.get(seed.source);
            for (Store.Spec spec : seed.standardList) {
                st.addSpec(item, spec);
            }
            added.add(item);
        }
    }
}
