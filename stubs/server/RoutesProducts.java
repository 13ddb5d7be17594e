// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Product, coupon, list and search calls: price comparison, money secrets, history, subscriptions, collections. */
public class RoutesProducts implements Routes {

    private static final String V3 = "/index.php/api/v3/";

    @Override
    public void register(Router router) {
        router.add("api.example", V3 + "goods/phonelogo", null, r -> Router.json("code", 200, "msg", "ok", "data", list("brands")));
        router.add("api.example", V3 + "goods/getbybrandid", null, r -> {
            List<JsonObject> found = byField(list("brand_products"), "brand_id", r.get("brand_id"));
            return Router.json("code", 200, "total_count", found.size(), "data", Data.page(found, r.getInt("page", 1), 20));
        });
        router.add("api.example", V3 + "goods/label", null, r -> {
            JsonElement label = data().getAsJsonObject("kind_labels").get(r.get("product_type"));
            return Router.json("code", 200, "data", label == null ? "" : label.getAsString());
        });
        router.add("api.example", V3 + "Secretbooks/getSecretBooks", null, r -> {
            List<JsonObject> all = list("secrets");
            return Router.json("code", 200, "data", Router.json("count", all.size(), "data", Data.page(all, r.getInt("page", 1), 20)));
        });
        // a row's price line is the text sent, else (the app sends none) the text of the stream card viewed
        router.add("api.example", V3 + "coupon_history/add", null, r -> {
            List<JsonObject> mine = of("history", user(r, "phoneid"));
            mine.removeIf(o -> o.get("itemid").getAsString().equals(r.get("itemid")));
            JsonObject card = Data.find(Data.get().list("stream_cards"), "id", r.get("itemid"));
            mine.add(0, Router.json("itemid", r.get("itemid"), "name", r.get("name"), "image", r.get("image"),
                    "text", card == null || !r.get("text").isEmpty() ? r.get("text") : card.get("text").getAsString(),
                    "price", amount(r.get("price")), "couponprice", amount(r.get("couponprice")), "type", r.getInt("type", 0), "longurl", r.get("longurl"),
                    "h5", RoutesPrices.h5(r.get("itemid")), "rebate_price", RoutesPrices.rebate(r.get("itemid"))));
            return Router.json("code", 200, "msg", "ok");
        });
        router.addSealed("api.example", V3 + "coupon_history/index", null, r -> {
            List<JsonObject> mine = of("history", r.get("accid"));
            return Router.json("code", 200, "data", Router.json("total", mine.size(), "list", Data.page(mine, r.getInt("page", 1), 20)));
        });
        router.addSealed(null, "/api.php", "isSubcribe", r ->
                Router.json("success", true, "isSubcribe", Data.find(of("subscribe", user(r, "uid")), "itemid", r.get("id")) != null));
        // "add" keeps the item on the user's list (newest first), "del" takes it off
        router.addSealed(null, "/api.php", "itemManage", r -> {
            List<JsonObject> mine = of("subscribe", user(r, "uid"));
            boolean known = mine.removeIf(o -> o.get("itemid").getAsString().equals(r.get("id")));
            if ("add".equals(r.get("type"))) {
                mine.add(0, Router.json("itemid", r.get("id"), "name", r.get("title"), "image", r.get("pic"),
                        "price", r.get("price"), "plat", r.getInt("plat", 0), "longurl", r.get("longurl"),
                        "h5", RoutesPrices.h5(r.get("id")), "rebate_price", RoutesPrices.rebate(r.get("id"))));
            }
            boolean ok = "add".equals(r.get("type")) || known;
            return Router.json("success", ok, "msg", ok ? "ok" : "未订阅");
        });
        router.addSealed("api.coupons.example", "/api.php", "itemManageList", r -> {
            List<JsonObject> mine = of("subscribe", user(r, "uid"));
            return Router.json("success", true, "total", mine.size(), "data", Data.page(mine, r.getInt("page", 1), 20));
        });
        router.addSealed("api.coupons.example", "/api.php", "searchKeywords", r -> Router.json("success", true, "data", data().get("hot_keywords")));
        router.addSealed("api.app.example", "/api.php", "buyArticleStatus", r -> Router.json("success", true,
                "articleStatus", String.valueOf(Data.find(of("collect", r.get("accid")), "tbttid", r.get("tbttid")) != null)));
        router.addSealed("api.app.example", "/api.php", "buyArticleLog", r -> {
            List<JsonObject> mine = of("collect", r.get("accid"));
            if (r.get("accid").isEmpty()) {
                return Router.json("success", false, "msg", "未登录");
            } else if (Data.find(mine, "tbttid", r.get("tbttid")) == null) {
                mine.add(0, Router.json("tbttid", r.get("tbttid"), "url", r.get("url")));
            }
            return Router.json("success", true, "msg", "ok");
        });
        router.addSealed("api.app.example", "/api.php", "buyArticleDel", r -> {
            boolean ok = of("collect", r.get("accid")).removeIf(o -> o.get("tbttid").getAsString().equals(r.get("tbttid")));
            return Router.json("success", ok, "msg", ok ? "ok" : "未收藏");
        });
        // how the price asked compares: the rebate is the commission sent, the price after it the last price
        router.addSealed(null, "/api.php", "lastPrice", r -> {
            float price = number(r.get("price")), commission = number(r.get("commission")), rebate = commission > 0 ? commission : 0;
            return Float.isNaN(price) ? Router.json("success", false, "msg", "价格错误") : Router.json("success", true,
                    "data", Router.json("history_price", price, "last_price", price - rebate, "rebate_price", rebate, "m", 0));
        });
    }

    private static float number(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** An amount the app sent, 0 where it sent none (a list or ranking has no price). */
    private static float amount(String s) {
        return Float.isNaN(number(s)) ? 0 : number(s);
    }

    /** What a user has written under name (history, subscriptions, collections), newest first. */
    public static List<JsonObject> of(String name, String user) {
        Map<String, List<JsonObject>> all = Data.get().state("products." + name, ConcurrentHashMap::new);
        return all.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
    }

    private static String user(Request r, String deviceParam) {
        return r.get("accid").isEmpty() ? r.get(deviceParam) : r.get("accid");
    }

    private static List<JsonObject> byField(List<JsonObject> items, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (o.get(field).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    private List<JsonObject> list(String name) {
        return Data.list("products.json", name);
    }

    private JsonObject data() {
        return Data.file("products.json");
    }
}
