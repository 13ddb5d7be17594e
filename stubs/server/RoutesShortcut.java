// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Shortcut panel calls: goods search for the panel's tabs, the voice assistant's guide questions,
 * the cards for a spoken query or a chosen question and the chat reply.
 */
public class RoutesShortcut implements Routes {

    private static final String BASE = "/index.php/api/v3/";

    @Override
    public void register(Router router) {
        router.add("mg.pricehub.example", "/index.php/wxapp/Goods/sch", null, r -> Router.json("code", 10000,
                "data", Router.json("coupons", coupons(Data.filter(Data.get().list("products"), r.get("keyword"), "title", "shop")),
                        "strategys", Data.filter(own("strategies"), r.get("keyword"), "title", "description"))));
        router.add(null, BASE + "window/getGuide", null, r -> {
            int size = "1".equals(r.get("initial")) ? 3 : 5 * (r.getInt("times", 0) + 1);
            return Router.json("code", 200, "data", Router.json("list", Data.page(own("guide_questions"), 1, size)));
        });
        router.add(null, BASE + "Window/voiceHelp", null, r -> cards(r.get("keyword")));
        router.add(null, BASE + "Window/selectGuide", null, r -> {
            JsonObject q = Data.find(own("guide_questions"), "id", String.valueOf(r.get("question_id")));
            return q == null ? Router.json("code", 404, "msg", "no such question") : cards(q.get("keyword").getAsString());
        });
        router.add("ai.shortcut-helper.example", "/api.php/ai/msg", null, r -> Router.json("state", false,
                "msg", "「" + r.get("code") + "」我还没学会，换个说法问问我吧~"));
        // the platform's brands and categories (num of each at most), sealed and, as the app
        // URL-decodes this answer before it decrypts it, URL-encoded
        router.add(null, BASE + "window/getIndexDataByPlat", null, r -> URLEncoder.encode(BackendServer.seal(platform(r)), "UTF-8"));
    }

    /** The platform's brands and categories, num of each at most; an unknown platform gets code 404. */
    private static Object platform(Request r) throws Exception {
        JsonObject p = own("platforms", r.get("plat"));
        if (p == null) {
            return Router.json("code", 404, "msg", "no such platform");
        }
        for (String list : new String[]{"brand", "category"}) {
            List<JsonObject> items = new ArrayList<>();
            p.getAsJsonArray(list).forEach(e -> items.add(e.getAsJsonObject()));
            p.add(list, Router.GSON.toJsonTree(Data.page(items, 1, r.getInt("num", 10))));
        }
        return Router.json("code", 200, "data", p);
    }

    /** The products sharing the most two-letter pieces with the query, best first, as speech cards. */
    private static JsonObject cards(String query) {
        String q = query == null ? "" : query.replace(" ", "");
        List<JsonObject> found = new ArrayList<>();
        for (int need = Math.min(2, Math.max(q.length() - 1, 0)); need > 0 && found.isEmpty(); need--) {
            for (JsonObject p : Data.get().list("products")) {
                int score = 0;
                for (int i = 0; i + 2 <= q.length(); i++) {
                    score += p.get("title").getAsString().contains(q.substring(i, i + 2)) ? 1 : 0;
                }
                if (score >= need) {
                    p.addProperty("score", score);
                    found.add(p);
                }
            }
        }
        found.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : found) {
            String plat = p.get("plat").getAsInt() == 1 ? "淘宝" : "京东";
            list.add(Router.json("id", p.get("id").getAsInt(), "title", p.get("title").getAsString(), "pic", p.get("pic").getAsString(),
                    "price", p.get("price").getAsString(), "type", "simple", "href", p.get("url").getAsString(),
                    "shop", p.get("shop").getAsString(), "platform", plat, "plat", plat, "h5", RoutesPrices.h5(p.get("itemid").getAsString()),
                    "last_price", p.get("price").getAsString()));
        }
        return Router.json("code", 200, "data", Router.json("prompt", list.isEmpty() ? "" : "为主人找到" + list.size() + "件「" + query + "」相关的好物", "list", list));
    }

    /** Products as coupons: the price after the coupon and the original price beside it. */
    private static List<JsonObject> coupons(List<JsonObject> products) {
        for (JsonObject p : products) {
            p.addProperty("last_price", p.get("price").getAsFloat() - p.get("couponcount").getAsFloat());
            p.addProperty("history_price", p.get("oldprice").getAsFloat());
            p.addProperty("h5", RoutesPrices.h5(p.get("itemid").getAsString()));
        }
        return products;
    }

    /** A list of this area's data file, stubs/server/shortcut.json. */
    private static List<JsonObject> own(String name) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        file().getAsJsonArray(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** The entry under key of an object in this area's data file, or null. */
    private static JsonObject own(String name, String key) throws Exception {
        JsonObject o = file().getAsJsonObject(name);
        return o.has(key) ? o.getAsJsonObject(key) : null;
    }

    private static JsonObject file() {
        return Data.file("shortcut.json");
    }
}
