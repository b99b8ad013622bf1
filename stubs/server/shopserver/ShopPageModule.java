// Stands in for the shop server's own web pages that the app shows in its WebViews: a shop's home page,
// Shop/Index/index&shopId= (its name, notice and goods on sale with their lowest price), a product's page, Shop/Item/index&shopId=&id=
// (its name, price, stock and pictures), the beginner's help, Shop/Help/index, and the freight settings,
// Shop/ShopDeliverTemp/add_mobile&token= (the shop's freight templates, and a form that adds one: a name and a fee;
// sent again with the same name it sets that template's fee, so loading the page again adds nothing). Plain HTML.
package shopserver;

import java.util.Locale;
import java.util.Map;

class ShopPageModule implements ShopServer.Module {
    private static final String HELP = "<h1>新手帮助</h1><p>店铺设置：填写店铺名称、公告和客服电话，换上头像和背景，"
            + "再把店铺链接或二维码分享给朋友。</p><p>商品管理：上架商品，设置规格、价格和库存。</p>"
            + "<p>我的订单：查看卖出和买入的订单，发货、付款。</p><p>我的收入：查看收支记录，绑定银行卡后提现。</p>";

    private final String page;

    /**
     * page: "index" for a shop's home page, "item" for a product's page, "help" for the help page, "freight" for the
     * freight settings.
     */
    ShopPageModule(String page) {
        this.page = page;
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        if (!action.equals(page.equals("freight") ? "add_mobile" : "index")) {
            return null;
        }
        String body;
        if (page.equals("freight")) {
            body = freight(r);
        } else if (page.equals("help")) {
            body = HELP;
        } else if (page.equals("item")) {
            Store.Item item = ShopServer.STORE.items.stream().filter(i -> String.valueOf(i.id).equals(r.get("id")))
                    .findFirst().orElseThrow(() -> new ShopServer.Fail("商品不存在"));
            Map<String, Object> row = ItemModule.row(r, item);
            StringBuilder html = new StringBuilder(String.format(Locale.ROOT, "<h1>%s</h1><p>¥%.2f 库存 %s</p>",
                    item.name, (Double) row.get("itemPrice"), row.get("itemStore")));
            for (String path : item.portraits) {
                html.append("<img src=\"").append(r.base).append(path).append("\">");
            }
            body = html.append("<p>").append(item.desc).append("</p>").toString();
        } else {
            Store.Shop shop = ShopServer.STORE.shops.values().stream().filter(s -> s.id.equals(r.get("shopId")))
                    .findFirst().orElseThrow(() -> new ShopServer.Fail("没有这个店铺"));
            StringBuilder html = new StringBuilder("<h1>" + (shop.name.isEmpty() ? "店铺" + shop.id : shop.name)
                    + "</h1><p>" + shop.inform + "</p><ul>");
            for (Store.Item item : ShopServer.STORE.items) {
                if (item.shop == shop && item.onSale) {
                    html.append("<li><a href=\"").append(ItemModule.itemUrl(r, item)).append("\">").append(item.name)
                            .append(String.format(Locale.ROOT, " ¥%.2f", ItemModule.lowest(item, spec -> spec.stdPrice)))
                            .append("</a></li>");
                }
            }
            body = html.append("</ul>").toString();
        }
        return Map.of("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body
                + "</body></html>");
    }

    /** The shop's freight templates and the form that adds one, after adding the one sent (name and fee), if any. */
    private static String freight(Req r) {
        Store.Shop shop = r.shop();
        String name = r.get("name"), fee = r.get("fee", "").trim(), refused = null;
        if (name != null && name.trim().isEmpty()) {
            refused = "请填写模板名称";
        } else if (name != null && !fee.matches("\\d+(\\.\\d{1,2})?")) {
            refused = "运费请填写金额";
        } else if (name != null) {
            shop.freight.put(name.trim(), Double.valueOf(fee));
        }
        StringBuilder html = new StringBuilder("<h1>运费模板</h1>");
        if (refused != null) {
            html.append("<p>").append(refused).append("</p>");
        }
        html.append(shop.freight.isEmpty() ? "<p>还没有运费模板</p>" : "").append("<ul>");
        shop.freight.forEach((template, money) ->
                html.append(String.format(Locale.ROOT, "<li>%s 运费 ¥%.2f</li>", template, money)));
        return html.append("</ul>")
                .append("<form action=\"index.php\" method=\"get\">")
                .append("<input type=\"hidden\" name=\"s\" value=\"/Shop/ShopDeliverTemp/add_mobile\">")
                .append("<input type=\"hidden\" name=\"token\" value=\"").append(r.get("token")).append("\">")
                .append("<p>模板名称 <input name=\"name\"></p><p>运费（元） <input name=\"fee\"></p>")
                .append("<button type=\"submit\">添加模板</button></form>").toString();
    }
}
