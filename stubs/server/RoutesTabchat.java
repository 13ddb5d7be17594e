// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chat tab and the category tab: goods search, chat reply, greeting, commands, code words, coupon feeds, categories. */
public class RoutesTabchat implements Routes {

    private static final String V3 = "/index.php/api/v3/";

    @Override
    public void register(Router router) {
        router.add("mg.backend.example", "/index.php/wxapp/Goods/sch", null, r -> {
            JsonObject out = new JsonObject();
            out.add("coupons", toArray(priced(Data.filter(list("coupons"), r.get("keyword"), "title"))));
            out.add("strategys", toArray(r.get("keyword").isEmpty() ? new ArrayList<JsonObject>()
                    : Data.filter(list("strategys"), r.get("keyword"), "title")));
            return Router.json("code", 10000, "data", out);
        });
        router.add("ai.backend.example", "/api.php/ai/msg", null, r -> Router.json("state", true, "msg", reply(r.get("code"))));
        router.add("www.greeting.example", "/api/welmsg", null, r -> {
            JsonObject g = data().getAsJsonObject("greetings");
            return Router.json("code", 200, "data", g.get(g.has(r.get("sex")) ? r.get("sex") : "").getAsString());
        });
        router.add("mg.backend.example", "/index.php/wxapp/data/random", null, r -> {
            JsonObject command = Data.find(list("commands"), "type", String.valueOf(r.getInt("num", 1)));
            return Router.json("code", command == null ? 404 : 200, "statue", command != null, "data", command);
        });
        router.add("open.dealsfeed.example", "/api.php/index/recommend/index", null, r -> feed(r, byField(list("coupons"), "cat", r.get("cat"))));
        router.add("open.dealsfeed.example", "/api.php/index/recommend/new_index", null, r ->
                feed(r, byField(byField(list("coupons"), "cat", r.get("cat")), "tag", r.get("label"))));
        router.add("open.dealsfeed.example", "/api.php/index/index/search", null, r ->
                feed(r, byField(Data.filter(list("coupons"), r.get("keyword"), "title"), "cat", r.get("cat"))));
        router.addSealed("api.shop-service.example", "/api.php", "getCouponCat", r -> Router.json("success", true, "data", list("categories")));
        router.addSealed("api.shop-service.example", "/api.php", "getBanner", r -> Router.json("success", true, "data", list("banners")));
        router.addSealed("api.dealsapp.example", "/api.php", "getCouponLabel", r -> Router.json("success", true, "data", list("labels")));
        // the chat tab's code words: surprise words give an envelope, coupon words their coupon
        router.add("api.example", V3 + "red_envelope/getkeywordlist_new", null, r -> Router.json("code", 200, "msg", "ok", "data", list("surprise_words")));
        router.add("api.example", V3 + "coupon_word/getlist", null, r -> Router.json("state", true, "code", 200, "data", list("coupon_words")));
        router.add("api.example", V3 + "coupon_word/getone", null, r -> {
            JsonObject word = Data.find(list("coupon_words"), "keyword", r.get("keyword").trim());
            JsonObject coupon = word == null ? null : Data.find(list("coupons"), "itemid", word.get("itemid").getAsString());
            return coupon == null ? Router.json("state", false, "code", 404, "msg", "无此暗号")
                    : Router.json("state", true, "code", 200, "data", priced(Collections.singletonList(coupon)).get(0));
        });
    }

    /** A reply made from the message: its goods count in the data, or a hint to name goods. */
    private String reply(String message) {
        String text = message.trim();
        if (text.isEmpty()) {
            return "主人想找什么？发个商品名给我吧~";
        }
        int n = Data.filter(list("coupons"), text, "title").size();
        return n > 0 ? "主人，「" + text + "」有" + n + "张好券，点「帮我找券」看看吧~"
                : "主人，「" + text + "」我还没找到券，换个商品名试试？";
    }

    /** The 20-item page the request names, with the total the app pages by. */
    private JsonObject feed(Request r, List<JsonObject> items) {
        return Router.json("state", true, "total", items.size(), "data", toArray(priced(Data.page(items, r.getInt("page", 1), 20))));
    }

    private static List<JsonObject> byField(List<JsonObject> items, String field, String value) {
        if (value.isEmpty()) {
            return items;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Each coupon with its price after the coupon, nid as the item id, its rebate and the page it opens. */
    private static List<JsonObject> priced(List<JsonObject> coupons) {
        for (JsonObject c : coupons) {
            c.addProperty("price", c.get("oldprice").getAsFloat() - c.get("couponcount").getAsFloat());
            c.addProperty("nid", c.get("itemid").getAsString());
            c.addProperty("h5", RoutesPrices.h5(c.get("itemid").getAsString()));
            c.addProperty("rebate_price", RoutesPrices.rebate(c.get("commission").getAsString().isEmpty() ? 0 : c.get("commission").getAsFloat()));
            c.remove("tag");
            c.remove("cat");
        }
        return coupons;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    List<JsonObject> list(String name) {
        return Data.list("tabchat.json", name);
    }

    /** This area's data file, stubs/server/tabchat.json. */
    private JsonObject data() {
        return Data.file("tabchat.json");
    }
}
