// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The first tab of the main screen: the banner's consult cards, the info stream (newest page on a
 * refresh, older pages by lastDataTime on load-more) and the newest single-product offer.
 */
public class RoutesMainTab implements Routes {

    private static final String BASE = "/index.php/api/v3/";
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Router router) {
        router.add("api.example", BASE + "consult/getConsult", null, this::consults);
        router.add("api.example", BASE + "Card/recommend", null, this::recommend);
        router.add("api.example", BASE + "goods/getnewproduct", null, this::newProduct);
    }

    /** The ads of the position asked (5: the function tab's banners); title is how often the first shows. */
    static JsonObject ads(Request r) {
        List<JsonObject> ads = new ArrayList<>();
        for (JsonObject a : Data.get().list("ads")) {
            if (a.get("position").getAsString().equals(r.get("position"))) {
                ads.add(a);
            }
        }
        return Router.json("success", true, "msg", "ok", "title", ads.isEmpty() ? "" : ads.get(0).get("show").getAsString(), "data", ads);
    }

    /** The consult cards that are on (status "1"), in the data file's order. */
    private Object consults(Request r) {
        List<JsonObject> on = new ArrayList<>();
        for (JsonObject c : Data.get().list("consults")) {
            if ("1".equals(c.get("status").getAsString())) {
                on.add(c);
            }
        }
        return Router.json("code", 200, "msg", "ok", "data", on);
    }

    /**
     * act "down" gives the newest page; "up" the page of cards older than lastDataTime (addtime,
     * in seconds), empty when none is left. if_choice echoes the request, 1 when it sent none.
     * The shortcut panel sends no act but its plat: it gets its empty-page card.
     */
    private Object recommend(Request r) {
        if (r.get("act").isEmpty()) {
            return RoutesPrices.emptyCard(r);
        }
        List<JsonObject> cards = Data.get().list("stream_cards");
        cards.sort(Comparator.comparingLong((JsonObject c) -> c.get("addtime").getAsLong()).reversed());
        List<JsonObject> older = new ArrayList<>();
        long last = r.get("lastDataTime").isEmpty() ? 0 : Long.parseLong(r.get("lastDataTime"));
        for (JsonObject c : cards) {
            if ("down".equals(r.get("act")) || c.get("addtime").getAsLong() < last) {
                c.addProperty("h5", RoutesPrices.h5(c.get("id").getAsString()));
                older.add(c);
            }
        }
        int choice = r.getInt("if_choice", 0) == 0 ? 1 : r.getInt("if_choice", 0);
        return Router.json("code", 200, "msg", "ok",
                "data", Router.json("if_choice", choice, "list", Data.page(older, 1, PAGE_SIZE)));
    }

    /** The product with the highest id; edit_time is its data file value. */
    private Object newProduct(Request r) {
        JsonObject newest = null;
        for (JsonObject p : Data.get().list("products")) {
            if (newest == null || p.get("id").getAsInt() > newest.get("id").getAsInt()) {
                newest = p;
            }
        }
        if (newest == null) {
            return Router.json("code", 404, "msg", "no product");
        }
        int edit = newest.has("edit_time") ? newest.get("edit_time").getAsInt() : 0;
        return Router.json("code", 200, "msg", "ok",
                "data", Router.json("id", newest.get("id").getAsInt(), "img", newest.get("pic").getAsString(), "edit_time", edit));
    }
}
