// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Pages the in-app browser screens open: guides, the test page and shop pages, as HTML built from
 * the request and the product list (shop pages link each product of their platform to its item page).
 */
public class RoutesBrowser implements Routes {

    /** host, path, title, platform of the listed products (0: none). */
    private static final String[][] PAGES = {
            {"www.example.com", "/manual", "手动找券指南", "0"},
            {"h5.guide.example", "/kefu/order.html", "订单须知", "0"},
            {"h5.guide.example", "/kefu/tixian.html", "提现须知", "0"},
            {"www.demo-site.example", "/test/jump_get_vouter.html", "领券跳转测试", "1"},
            {"m.jd.com", "/", "京东", "2"},
            {"jupage.taobao.com", "/wow/tttj/act/homepage", "天天特价", "1"},
            {"jupage.taobao.com", "/wow/ju/act/ppt", "品牌闪购", "1"},
            {"chaoshi.m.tmall.com", "/", "天猫超市", "1"},
            {"import.tmall.com", "/", "天猫国际", "1"},
            {"pages.tmall.com", "/wow/heihe/act/heihe20180118", "小黑盒", "1"},
            {"ms.m.jd.com", "/seckill/seckillList", "京东秒杀", "2"},
            {"coupon.m.jd.com", "/ranklist/hotSaleRankList.action", "排行榜", "2"},
            {"pro.m.jd.com", "/mall/active/HJjDspYKabdZx4PKAz1XkKdYsgi/index.html", "京东超市", "2"},
            {"pro.m.jd.com", "/mall/active/3YvKJrc4e4WK7aZ46j3h5UMCvEn4/index.html", "全球购", "2"},
            {"wqs.jd.com", "/portal/wx/tuan/pingouv3.shtml", "京东拼购", "2"},
    };

    @Override
    public void register(Router router) {
        for (String[] p : PAGES) {
            router.add(p[0], p[1], null, r -> page(r, p[2], Integer.parseInt(p[3])));
        }
        router.add("detail.m.tmall.com", "/item.htm", null, r -> item(r.get("id")));
        router.add("item.m.jd.com", "/item.html", null, r -> item(r.get("sku")));
    }

    /** The item link of a product as its platform's pages write it. */
    static String itemUrl(JsonObject product) {
        String id = product.get("itemid").getAsString();
        return product.get("plat").getAsInt() == 2 ? "https://item.m.jd.com/item.html?sku=" + id
                : "https://detail.m.tmall.com/item.htm?id=" + id;
    }

    private static String page(Request r, String title, int plat) {
        StringBuilder body = new StringBuilder("<h1>").append(title).append("</h1><p>")
                .append(r.https ? "https://" : "http://").append(r.host).append(r.path).append("</p><ul>");
        if (plat > 0) {
            List<JsonObject> all = Data.get().list("products");
            all.removeIf(o -> o.get("plat").getAsInt() != plat);
            for (JsonObject o : Data.page(all, r.getInt("page", 1), 10)) {
                body.append("<li><a href=\"").append(itemUrl(o)).append("\">").append(o.get("title").getAsString())
                        .append(" ¥").append(o.get("price").getAsString()).append("</a></li>");
            }
        }
        return html(title, body.append("</ul>").toString());
    }

    private static String item(String id) {
        JsonObject o = Data.find(Data.get().list("products"), "itemid", id);
        return o == null ? html("商品不存在", "<p>" + id + "</p>") : html(o.get("title").getAsString(),
                "<p>" + o.get("shop").getAsString() + "</p><p>¥" + o.get("price").getAsString() + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }
}
