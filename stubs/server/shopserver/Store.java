// Stands in for the shop server's database: accounts, tokens, SMS codes, messages, uploaded files, suppliers'
// distributor groups and orders, goods, and supply (published goods, distributors' applications), kept in memory.
package shopserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Store {
    /** A shop owner's account and shop profile. */
    static class Shop {
        final String id, phone;
        final long created = now();
        String pass, bankPass;
        long lastLogin;
        String name = "", servicePhone = "", qq = "", inform = "";
        /** Guaranteed trading and paying real money: "2" means on. */
        String assure = "1", payRealmoney = "1";
        /** Paths of the uploaded head and background images, or null. */
        String portrait, bg;
        final List<String> feedback = new ArrayList<>();
        /** Shop page views and sales, counted by getShopDetail. */
        final List<Visit> visits = new ArrayList<>();
        final List<Sale> sales = new ArrayList<>();
        /** The supplier application: "" before applying, then 审核中, 审核通过 or 未通过审核. */
        String supplyStatus = "";
        /** As a supplier: its distributor groups, none at first; the first one added is the default group. */
        final List<Group> groups = new ArrayList<>();
        /**
         * As a supplier: its retail shops (distributors whose applications it approved, added by the Supply/Retail
         * routes) with the group each was moved to, or null while in the default group.
         */
        final Map<Shop, Group> retail = new LinkedHashMap<>();
        /** The shop's messages, newest first. */
        final List<Message> messages = new ArrayList<>();
        /** Its freight templates: the fee by the template's name, in the order added. */
        final Map<String, Double> freight = new LinkedHashMap<>();

        Shop(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    /** A supplier's group of retail shops; listorder "0" marks the default group. */
    static class Group {
        final String id, listorder;
        String name;

        Group(String id, String listorder, String name) {
            this.id = id;
            this.listorder = listorder;
            this.name = name;
        }
    }

    record Visit(long time, String visitor) {
    }

    record Sale(long time, double money) {
    }

    static class Message {
        final String id, title, content;
        boolean read;

        Message(String id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }

    /**
     * An order of num items from the seller shop to the buyer (both by phone); status 1 awaiting payment,
     * 2 awaiting shipment, 3 awaiting receipt, 5 done, 6 closed, 7 returns (afterSale: the buyer's request).
     * "orders" data files add them; express and expressNo are the logistics the seller entered on shipping.
     */
    static class Order {
        String id, ordersn, seller, buyer, itemName, afterSale, express, expressNo;
        double price;
        int num = 1, status = 1;
        long time = now();
    }

    final List<Order> orders = new ArrayList<>();

    final Map<String, Shop> shops = new HashMap<>();
    final Map<String, Shop> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** "<flow>/<phone>" that passed step 1 (the SMS code) of a two-step flow such as register. */
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int lastShop, lastFile, lastGroup, lastMessage;

    Shop addShop(String phone) {
        Shop shop = new Shop(String.valueOf(++lastShop), phone);
        shops.put(phone, shop);
        addMessage(shop, "欢迎开店", "<p>欢迎开店！</p><p>在“商品管理”中上架商品，再把店铺分享给朋友吧。</p>");
        return shop;
    }

    /** Puts a message first in the shop's messages. */
    void addMessage(Shop shop, String title, String content) {
        shop.messages.add(0, new Message(String.valueOf(++lastMessage), title, content));
    }

    Group addGroup(Shop supplier, String name) {
        Group group = new Group(String.valueOf(++lastGroup), String.valueOf(supplier.groups.size()), name);
        supplier.groups.add(group);
        return group;
    }

    /** Keeps an uploaded file; answers its path, which the server serves back. */
    String save(Req.Upload upload, String folder) {
        String name = upload.filename();
        int dot = name.lastIndexOf('.');
        String path = "weshop/data/upload/" + folder + "/" + (++lastFile) + (dot < 0 ? ".jpg" : name.substring(dot));
        files.put(path, upload.bytes());
        return path;
    }

    /**
     * A shop's product (the Item routes), its pictures and specs; the shop's own goods, or distributed ones whose
     * source is the supplier's product. Its price and stock are its specs'.
     */
    static class Item {
        final int id;
        final Shop shop;
        final long created = now();
        String no = "", name = "", desc = "";
        int catalog;
        boolean top, recommend, onSale;
        int saleNum;
        /** Paths of the uploaded cover and detail pictures. */
        final List<String> portraits = new ArrayList<>(), images = new ArrayList<>();
        final List<Spec> specs = new ArrayList<>();
        /** The supplier's product this shop distributes, or null for the shop's own goods. */
        Item source;

        Item(int id, Shop shop) {
            this.id = id;
            this.shop = shop;
        }
    }

    /** A product's spec: its stock and prices as the app sends them (retail, second and third tier, suggested). */
    static class Spec {
        int id;
        String stdName, stdStore, stdPrice, stdSPrice, stdTPrice, stdFPrice;
        /** The older editor's: a type (such as colour), order, time, second-level specs {name, itemStdType2, store}. */
        String stdType = "", stdSeq = "0", createTime = String.valueOf(now());
        final List<Map<String, String>> item_std2 = new ArrayList<>();
    }

    /** Every shop's goods, oldest first. */
    final List<Item> items = new ArrayList<>();
    private int lastItem, lastSpec;

    /** The goods among these named in ids ("id1,id2,..."), each passing test; one not found fails with missing. */
    static List<Item> named(Collection<Item> among, String ids, Predicate<Item> test, String missing) {
        List<Item> goods = new ArrayList<>();
        for (String id : ids.split(",")) {
            goods.add(among.stream().filter(item -> String.valueOf(item.id).equals(id) && test.test(item)).findFirst()
                    .orElseThrow(() -> new ShopServer.Fail(missing)));
        }
        return goods;
    }

    Item addItem(Shop shop) {
        Item item = new Item(++lastItem, shop);
        items.add(item);
        return item;
    }

    Spec addSpec(Item item, Spec spec) {
        spec.id = ++lastSpec;
        item.specs.add(spec);
        return spec;
    }

    /**
     * Supply and retail (the Supply and Retail routes): the goods suppliers publish for distribution, the distributors'
     * applications to suppliers, and the suppliers that approve new applications on their own.
     */
    final Set<Item> published = new LinkedHashSet<>();
    /** The published goods' prices per distributor group (the older screens): purchase, suggested, min, max. */
    final Map<Item, Map<Group, String[]>> groupPrices = new HashMap<>();
    final List<Contract> contracts = new ArrayList<>();
    final Set<Shop> autoApprove = new HashSet<>();
    private int lastContract;

    /** A distributor's application to a supplier, with the goods it asked to distribute: 申请中, 审批通过 or 未审批通过. */
    static class Contract {
        final int id;
        final Shop supplier, retail;
        final long created = now();
        final Set<Item> goods = new LinkedHashSet<>();
        String status = "申请中";

        Contract(int id, Shop supplier, Shop retail) {
            this.id = id;
            this.supplier = supplier;
            this.retail = retail;
        }
    }

    /** The distributor's application to the supplier, a new one if it has none. */
    Contract contract(Shop supplier, Shop retail) {
        for (Contract c : contracts) {
            if (c.supplier == supplier && c.retail == retail) {
                return c;
            }
        }
        Contract c = new Contract(++lastContract, supplier, retail);
        contracts.add(c);
        return c;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
