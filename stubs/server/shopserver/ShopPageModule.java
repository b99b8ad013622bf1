// Stands in for the shop server's own web pages that the app shows in its WebViews: a shop's home page,
// Shop/Index/index&shopId= (its name, notice and goods on sale with their lowest price), a product's page, Shop/Item/index&shopId=&id=
// (its name, price, stock and pictures), and the beginner's help, Shop/Help/index. Plain HTML.
package shopserver;

import java.util.Locale;
import java.util.Map;

class ShopPageModule implements ShopServer.Module {
    private static final String HELP = "<h1>新手帮助</h1><p>店铺设置：填写店铺名称、公告和客服电话，换上头像和背景，"
            + "再把店铺链接或二维码分享给朋友。</p><p>商品管理：上架商品，设置规格、价格和库存。</p>"
            + "<p>我的订单：查看卖出和买入的订单，发货、付款。</p><p>我的收入：查看收支记录，绑定银行卡后提现。</p>";

    private final String page;

    /** page: "index" for a shop's home page, "item" for a product's page, "help" for the help page. */
    ShopPageModule(String page) {
        this.page = page;
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        if (!action.equals("index")) {
            return null;
        }
        String body;
        if (page.equals("help")) {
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
}
