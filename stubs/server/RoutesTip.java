// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tip window's calls. The coupon lookup: the product named by a copied link gets its coupon; a
 * link to no known product gets state false with msg "10013" (no coupon), which the app does not
 * retry. The price comparison for the found product's title: where it sells and for how much.
 */
public class RoutesTip implements Routes {

    private static final String PATH = "/index.php/api/v3/coupon/convert";
    /** The item id in "...?id=123456", ".../i123456.htm" or ".../123456". */
    private static final Pattern ITEM_ID = Pattern.compile("(?:[?&]id=|/i?)(\\d{5,})(?=\\.htm|[/?&#]|$)");

    @Override
    public void register(Router router) {
        router.add("api.example", PATH, null, RoutesTip::convert);
        router.add("api.shopping-assistant.example", PATH, null, RoutesTip::convert);
        router.add("api.example", "/index.php/api/v3/window/getPriceRadio", null, RoutesTip::priceRadio);
    }

    /** "str" comes URL-encoded by the app (spaces as "="); an unknown title gets code 404. */
    private static Object priceRadio(Request r) throws Exception {
        String title = URLDecoder.decode(r.get("str"), "UTF-8").replace('=', ' ');
        JsonObject p = Data.find(Data.get().list("products"), "title", title);
        if (p == null) {
            return Router.json("code", 404, "msg", "no good " + title);
        }
        return Router.json("code", 200, "msg", "ok", "data", Router.json("id", p.get("id").getAsString(), "name", title,
                "img", p.get("pic").getAsString(), "price", p.get("price").getAsString(), "url", p.get("url").getAsString(),
                "platform", p.get("plat").getAsInt() == 1 ? "淘宝" : "京东", "plat", p.get("plat").getAsInt() == 1 ? "淘宝" : "京东",
                "type", "goods"));
    }

    /**
     * Text lookups send the link as "coupon", item lookups as "url". The data's price is after the
     * coupon; discountprice is the price before it, as the app takes the coupon (ulanprice) off.
     * The commission is reckoned as the JD lookup's.
     */
    private static Object convert(Request r) {
        Matcher m = ITEM_ID.matcher(r.get("url").isEmpty() ? r.get("coupon") : r.get("url"));
        JsonObject p = m.find() ? Data.find(Data.get().list("products"), "itemid", m.group(1)) : null;
        if (p == null) {
            return Router.json("state", false, "msg", "10013");
        }
        String id = p.get("itemid").getAsString();
        float coupon = p.get("couponcount").getAsFloat();
        String shortUrl = "https://s.shop.example/" + Long.toString(Long.parseLong(id), 36);
        return Router.json("state", true, "msg", "ok", "data", Router.json("itemId", id,
                "title", p.get("title").getAsString(), "pic", p.get("pic").getAsString(),
                "longurl", "https://coupon.shop.example/edetail?itemId=" + id + "&amount=" + plain(coupon),
                "newurl", shortUrl, "newcoupon", shortUrl, "ulanprice", coupon > 0 ? plain(coupon) : "",
                "discountprice", plain(p.get("price").getAsFloat() + coupon), "commission", RoutesPrices.commission(p), "plat", p.get("plat").getAsInt() - 1));
    }

    /** 50.0 as "50", 9.9 as "9.9". */
    private static String plain(float f) {
        return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
    }
}
