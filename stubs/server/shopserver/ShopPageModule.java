// Stands in for the shop server's own web pages that the app shows in its WebViews: a shop's home page,
// Shop/Index/index&shopId= (its name and notice), and the beginner's help, Shop/Help/index. Plain HTML.
package shopserver;

import java.util.Map;

class ShopPageModule implements ShopServer.Module {
    private static final String HELP = "<h1>新手帮助</h1><p>店铺设置：填写店铺名称、公告和客服电话，换上头像和背景，"
            + "再把店铺链接或二维码分享给朋友。</p><p>商品管理：上架商品，设置规格、价格和库存。</p>"
            + "<p>我的订单：查看卖出和买入的订单，发货、付款。</p><p>我的收入：查看收支记录，绑定银行卡后提现。</p>";

    private final String page;

    /** page: "index" for a shop's home page, "help" for the help page. */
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
        } else {
            Store.Shop shop = ShopServer.STORE.shops.values().stream().filter(s -> s.id.equals(r.get("shopId")))
                    .findFirst().orElseThrow(() -> new ShopServer.Fail("没有这个店铺"));
            body = "<h1>" + (shop.name.isEmpty() ? "店铺" + shop.id : shop.name) + "</h1><p>" + shop.inform + "</p>";
        }
        return Map.of("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body
                + "</body></html>");
    }
}
