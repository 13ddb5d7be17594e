// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Coupon lists and prices built from the products of data.json: the JD lookup of a copied link,
 * JD picks, brand picks, today's new lows, an item's price history, the tip's greeting goods, the
 * shortcut panel's empty-page card (prices.json) and the invited friends' red envelopes (wallet.json).
 */
public class RoutesPrices implements Routes {

    private static final String V3 = "/index.php/api/v3/";
    private static final int PAGE_SIZE = 20;
    private static final long DAY = 86400000L;

    @Override
    public void register(Router router) {
        router.add("api.example", V3 + "jd/index", null, RoutesPrices::jd);
        router.add("open.dealsfeed.example", "/api.php/index/Jd/IndexNew", null, r -> {
            List<JsonObject> jd = coupons(byPlat(2));
            return Router.json("state", true, "total", jd.size(), "data", Data.page(jd, r.getInt("page", 1), PAGE_SIZE));
        });
        router.addSealed("api.shopapp.example", "/api.php", "chooseCoupon", r -> {
            List<JsonObject> brands = coupons(Data.filter(Data.get().list("products"), "旗舰店", "shop"));
            return Router.json("success", true, "total", brands.size(), "data", Data.page(brands, r.getInt("page", 1), PAGE_SIZE));
        });
        router.addSealed("api.shopapp.example", "/api.php", "getLowPrice", r -> {
            List<JsonObject> lows = coupons(Data.get().list("products"));
            lows.sort((a, b) -> Float.compare(drop(b), drop(a)));
            return Router.json("success", true, "total", lows.size(), "data", Data.page(lows, r.getInt("page", 1), PAGE_SIZE));
        });
        router.addSealed(null, "/api.php", "itemPrice", RoutesPrices::history);
        router.add("api.example", V3 + "window/getDataByPlat", null, r -> {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : Data.list("prices.json", "hello")) {
                if (g.get("plat").getAsInt() == r.getInt("plat", 0)) {
                    g.addProperty("h5", h5(g.get("id").getAsString()));
                    goods.add(g);
                }
            }
            return goods.isEmpty() ? Router.json("code", 404, "msg", "no goods")
                    : Router.json("code", 200, "msg", "ok", "data", Router.json("brand", Data.page(goods, 1, r.getInt("num", 3))));
        });
        router.add("api.example", V3 + "user_center/getnewaccount", null, RoutesPrices::friendEnvelope);
    }

    /** The page a coupon or card opens: the item's detail page. */
    public static String h5(String id) {
        return "https://article.example/detail?id=" + id;
    }

    /** The shortcut panel's card for an empty page, by the platform the panel was opened from. */
    public static Object emptyCard(Request r) {
        JsonObject card = Data.find(Data.list("prices.json", "empty_cards"), "plat", r.get("plat"));
        if (card == null) {
            return Router.json("code", 404, "msg", "no card for plat " + r.get("plat"));
        }
        card.addProperty("h5", h5(card.get("id").getAsString()));
        return Router.json("code", 200, "msg", "ok", "data", card);
    }

    /** A JD product whose item id is in the link or id sent; none gets code 404. */
    private static Object jd(Request r) {
        Matcher m = Pattern.compile("\\d{5,}").matcher(r.get("strUrl"));
        while (m.find()) {
            JsonObject p = Data.find(byPlat(2), "itemid", m.group());
            if (p != null) {
                return Router.json("code", 200, "msg", "ok", "data", Router.json("skuId", p.get("itemid").getAsString(),
                        "goodsName", p.get("title").getAsString(), "imgUrl", p.get("pic").getAsString(),
                        "wlUnitPrice", p.get("price").getAsFloat() + p.get("couponcount").getAsFloat(), "keplerUrls", p.get("url").getAsString(),
                        "commission", commission(p), "couponamount", p.get("couponcount").getAsString()));
            }
        }
        return Router.json("code", 404, "msg", "no jd item");
    }

    /**
     * The item (a product or a chat coupon) by id: its list price 90 and 30 days ago and today,
     * its price after the coupon 60 days ago. An unknown id fails.
     */
    private static Object history(Request r) {
        JsonObject p = Data.find(Data.get().list("products"), "itemid", r.get("id"));
        if (p == null) {
            p = Data.find(Data.list("tabchat.json", "coupons"), "itemid", r.get("id"));
        }
        if (p == null) {
            return Router.json("success", false, "msg", "无此商品");
        }
        int old = Math.round(p.get("oldprice").getAsFloat());
        int low = Math.round(p.get("oldprice").getAsFloat() - p.get("couponcount").getAsFloat());
        long now = System.currentTimeMillis();
        List<JsonObject> points = new ArrayList<>();
        int[][] days = {{90, old}, {60, low}, {30, old}, {0, old}};
        for (int[] d : days) {
            points.add(Router.json("time", now - d[0] * DAY, "money", d[1]));
        }
        return Router.json("success", true, "msg", "ok", "data", Router.json("title", p.get("title").getAsString(),
                "pic", p.get("pic").getAsString(), "url", h5(r.get("id")), "lowerPrice", low, "currentPrice", old, "history", points));
    }

    /** The user's next invited friend not yet rewarded becomes an invitation envelope (type 5); none left gets 201. */
    private static synchronized Object friendEnvelope(Request r) {
        String user = r.get("accid");
        List<JsonObject> claims = RoutesRedEnvelope.claims(user);
        for (JsonObject invite : Data.list("wallet.json", "invites")) {
            String code = "IV" + invite.get("id").getAsString();
            if (invite.get("inviter").getAsString().equals(user) && Data.find(claims, "envelope_code", code) == null) {
                JsonObject money = Data.get().value("red_envelope_money").getAsJsonObject();
                claims.add(Router.json("type", 5, "page", 0, "num", 0, "type_name", 0, "event_code", 0, "status", 1,
                        "money", (money.has("5") ? money.get("5") : money.get("default")).getAsString(),
                        "envelope_code", code, "time", System.currentTimeMillis() / 1000));
                return Router.json("code", 200, "msg", "ok", "data", Router.json("id", invite.get("id").getAsInt(), "code", code));
            }
        }
        return Router.json("code", 201, "msg", "没有新邀请的好友");
    }

    private static List<JsonObject> byPlat(int plat) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Data.get().list("products")) {
            if (p.get("plat").getAsInt() == plat) {
                out.add(p);
            }
        }
        return out;
    }

    /** Products as the coupons of the lists: plat 0 Taobao, 1 JD, with the rebate and the page to open. */
    private static List<JsonObject> coupons(List<JsonObject> products) {
        for (JsonObject p : products) {
            String id = p.get("itemid").getAsString();
            p.addProperty("nid", id);
            p.addProperty("longurl", p.get("url").getAsString());
            p.addProperty("commission", commission(p));
            p.addProperty("rebate_price", rebate(Float.parseFloat(commission(p))));
            p.addProperty("h5", h5(id));
            p.addProperty("plat", p.get("plat").getAsInt() - 1);
        }
        return products;
    }

    /** A tenth of the price after the coupon. */
    static String commission(JsonObject p) {
        return new BigDecimal(p.get("price").getAsDouble() / 10).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The user's share of a commission, as the app's default rule has it (half of 70%, in float). */
    public static float rebate(float commission) {
        return Math.round(0.7f * (0.5f * commission) * 100) / 100f;
    }

    /** The rebate of the product or chat coupon with this item id; other items have none. */
    public static float rebate(String itemId) {
        JsonObject p = Data.find(Data.get().list("products"), "itemid", itemId);
        JsonObject c = Data.find(Data.list("tabchat.json", "coupons"), "itemid", itemId);
        return p != null ? rebate(Float.parseFloat(commission(p)))
                : c == null || c.get("commission").getAsString().isEmpty() ? 0 : rebate(c.get("commission").getAsFloat());
    }

    private static float drop(JsonObject p) {
        return 1 - p.get("price").getAsFloat() / p.get("oldprice").getAsFloat();
    }
}
