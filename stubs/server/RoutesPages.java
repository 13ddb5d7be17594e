// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Web pages and pictures: every page URL the code opens or the data files hand out, as HTML built
 * from the request and the item the data has under that URL; every picture as a small solid PNG.
 * Also the JD sign-in page, the JD bean state and order list read with its cookie, and the Taobao
 * coin and order pages read with the cookie the Taobao sign-in stand-in leaves.
 */
public class RoutesPages implements Routes {

    /** Pages the code opens that no data file lists: host, path, title, text. */
    private static final String[][] PAGES = {
            {"h5.example", "/kefu/index.html", "钱包小帮手", "返利、提现和红包的常见问题"},
            {"newuser.example", "/free", "新人免单", "新用户首单免费，领券下单后返还"},
    };
    private static final String[] FILES = {"products.json", "share.json", "shortcut.json", "tabchat.json", "prices.json"};
    private static final Pattern PICTURE = Pattern.compile("(?i).*\\.(jpe?g|png|gif|webp)$");
    private static final String JD_HOME = "https://home.m.jd.com/myJd/newhome.action";
    /** Sign-in cookie names: JD's session key and the Taobao sign-in stand-in's nick. */
    static final String JD_COOKIE = "pt_key", TB_COOKIE = "tb_nick";
    /** Items of the data files by their URL without the scheme. */
    private final Map<String, JsonObject> items = new HashMap<>();
    /** Items of the data files by "itemid=" or "id=" and their value, the first of each. */
    private final Map<String, JsonObject> ids = new HashMap<>();

    @Override
    public void register(Router router) {
        Set<String> hosts = new TreeSet<>();
        hosts.add("article.example");
        hosts.add("coupon.shop.example");
        for (String[] p : PAGES) {
            hosts.add(p[0]);
        }
        walk(Data.get().root, null, hosts);
        for (String name : FILES) {
            walk(Data.file(name), null, hosts);
        }
        for (String host : hosts) {
            router.add(host, "/*", null, this::page);
        }
        router.add("plogin.m.jd.com", "/user/login.action", null, RoutesPages::jdLogin);
        router.add("home.m.jd.com", "/myJd/newhome.action", null, r -> jdUser(r) == null ? html("京东", "<p>未登录</p>")
                : html("我的京东", "<p>" + jdUser(r) + "</p>"));
        router.add("api.m.jd.com", "/client.action", null, RoutesPages::jdSign);
        router.add("wqdeal.jd.com", "/bases/orderlist/list", null, RoutesPages::jdOrders);
        router.add("market.m.taobao.com", "/apps/market/tjb/index.html", null, RoutesPages::tbCoins);
        router.add("h5.m.taobao.com", "/mlapp/olist.html", null, RoutesPages::tbOrders);
        router.add("api.example", "/index.php/api/v3/account/appaddorder", null, RoutesPages::addOrders);
    }

    /** Notes the host of every URL in the data, and the item that holds it. */
    private void walk(JsonElement e, JsonObject owner, Set<String> hosts) {
        if (e == null || e.isJsonNull()) {
            return;
        }
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> walk(x, owner, hosts));
        } else if (e.isJsonObject()) {
            for (String key : new String[]{"itemid", "id"}) {
                if (e.getAsJsonObject().get(key) instanceof JsonPrimitive) {
                    ids.putIfAbsent(key + "=" + e.getAsJsonObject().get(key).getAsString(), e.getAsJsonObject());
                }
            }
            e.getAsJsonObject().entrySet().forEach(x -> walk(x.getValue(), e.getAsJsonObject(), hosts));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("(https?:)?//[^/]+.*")) {
            String url = e.getAsString().replaceFirst("^(https?:)?//", "");
            hosts.add(url.replaceFirst("[/?].*", "").toLowerCase());
            items.putIfAbsent(url.replaceFirst("/$", ""), owner);
        }
    }

    /** A picture, or the page of the item the data has under this URL, of an item named in the query (by id), or of the code's pages. */
    private Object page(Request r) {
        if (PICTURE.matcher(r.path).matches()) {
            r.reply.put("Content-Type", "image/png");
            return png(r.path.hashCode());
        }
        // the app appends "&pkg=dh" to the pages it opens, a URL without a query too: such a tail is no part of the path
        String url = (r.host + r.path.replaceFirst("&.*", "")).replaceFirst("/$", "");
        JsonObject item = r.params.isEmpty() ? null : items.get(url + "?" + query(r));
        item = item != null ? item : items.get(url);
        if (item == null && r.get("data").startsWith("{")) {
            item = JsonParser.parseString(r.get("data")).getAsJsonObject();
        }
        if (item == null && !r.get("itemid").isEmpty()) {
            item = Data.find(Data.get().list("products"), "itemid", r.get("itemid"));
        }
        for (String key : new String[]{"id", "itemId"}) {
            if (item == null && !r.get(key).isEmpty()) {
                item = ids.containsKey("itemid=" + r.get(key)) ? ids.get("itemid=" + r.get(key)) : ids.get("id=" + r.get(key));
            }
        }
        for (String[] p : PAGES) {
            if (item == null && p[0].equals(r.host) && p[1].equals(r.path)) {
                item = Router.json("title", p[2], "text", p[3]);
            }
        }
        if (item == null) {
            return html("页面不存在", "<p>" + r.host + r.path + "</p>");
        }
        StringBuilder body = new StringBuilder();
        for (String f : new String[]{"text", "description", "desc", "shop", "platform"}) {
            if (item.has(f) && item.get(f).isJsonPrimitive()) {
                body.append("<p>").append(item.get(f).getAsString()).append("</p>");
            }
        }
        for (String f : new String[]{"price", "last_price"}) {
            if (item.has(f) && item.get(f).isJsonPrimitive()) {
                body.append("<p>¥").append(item.get(f).getAsString()).append("</p>");
            }
        }
        return html(first(item, "title", "name", "brand_name", "text", "label"), body.toString());
    }

    private static String query(Request r) {
        StringBuilder q = new StringBuilder();
        r.params.forEach((k, v) -> q.append(q.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return q.toString();
    }

    private static String first(JsonObject o, String... fields) {
        for (String f : fields) {
            if (o.has(f) && o.get(f).isJsonPrimitive() && !o.get(f).getAsString().isEmpty()) {
                return o.get(f).getAsString();
            }
        }
        return "";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) {
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % 49;
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)) | 0x40);
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[1024];
        byte[] idat = java.util.Arrays.copyOf(z, d.deflate(z));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1), 0, 7);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** The value of a cookie the request sent, or null. */
    private static String cookie(Request r, String name) {
        Matcher m = Pattern.compile("(?:^|;\\s*)" + name + "=([^;]*)").matcher(r.headers.getOrDefault("cookie", ""));
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
    }

    private static Map<String, String> jdSessions() {
        return Data.get().state("jdSessions", ConcurrentHashMap::new);
    }

    private static String jdUser(Request r) {
        String key = cookie(r, JD_COOKIE);
        return key == null ? null : jdSessions().get(key);
    }

    /**
     * The sign-in form; its post with an account of the data file sets the session cookie and
     * sends the browser on to returnurl, a wrong one shows the form again with the reason.
     */
    private static Object jdLogin(Request r) {
        String back = r.get("returnurl").isEmpty() ? JD_HOME : r.get("returnurl");
        String error = "";
        if ("POST".equals(r.method)) {
            JsonObject account = Data.find(Data.get().list("jd_accounts"), "username", r.get("username"));
            if (account != null && account.get("password").getAsString().equals(r.get("password"))) {
                String key = "AAJ" + Integer.toHexString((r.get("username") + System.nanoTime()).hashCode());
                jdSessions().put(key, r.get("username"));
                r.reply.put("Set-Cookie", JD_COOKIE + "=" + key + "; Domain=.jd.com; Path=/");
                r.reply.put("Location", back);
                return html("京东登录", "<p>正在跳转</p>");
            }
            error = "<p class=\"error\">账号或密码不正确</p>";
        }
        return html("京东登录", error + "<form method=\"post\" action=\"/user/login.action\">"
                + "<input type=\"hidden\" name=\"returnurl\" value=\"" + back + "\">"
                + "<input name=\"username\" placeholder=\"用户名/手机号\"><input name=\"password\" type=\"password\" placeholder=\"密码\">"
                + "<button type=\"submit\">登录</button></form>");
    }

    /** The bean sign-in: a session signs in once a day (status 1 with the award), later the same day status 2; no session, code 3. */
    private static Object jdSign(Request r) {
        String user = jdUser(r);
        if (user == null) {
            return Router.json("code", "3", "errorMessage", "用户未登录");
        }
        Set<String> signed = Data.get().state("jdSigned", ConcurrentHashMap::newKeySet);
        boolean first = signed.add(user + "/" + LocalDate.now());
        return Router.json("code", "0", "data", Router.json("status", first ? 1 : 2,
                "signShowBean", Router.json("signAward", 5, "signTopReward", Router.json("existAward", 0))));
    }

    /** The order ids of an account of one platform: one per product of that platform, made from the account and item id. */
    private static List<String> orderIds(String account, int plat) {
        List<String> ids = new ArrayList<>();
        for (JsonObject p : Data.get().list("products")) {
            if (p.get("plat").getAsInt() == plat) {
                ids.add(String.format("%09d", Math.abs(account.hashCode()) % 1000000000) + p.get("itemid").getAsString() + plat);
            }
        }
        return ids;
    }

    /** The session's JD orders, page_size a page, as JSONP in the callback name; without a session ret_code 13. */
    private static Object jdOrders(Request r) {
        String user = jdUser(r);
        String callback = r.get("callback").isEmpty() ? "dealListCb" : r.get("callback");
        if (user == null) {
            return callback + "(" + Router.json("ret_code", 13, "deal_list", new ArrayList<>()) + ")";
        }
        List<String> ids = orderIds(user, 2);
        int size = r.getInt("page_size", 10), page = r.getInt("start_page", 1);
        List<JsonObject> deals = new ArrayList<>();
        for (String id : Data.page(ids, page, size)) {
            deals.add(Router.json("deal_id", id));
        }
        return callback + "(" + Router.json("ret_code", 0, "current_page", page, "last_page", (ids.size() + size - 1) / size,
                "deal_list", deals) + ")";
    }

    /** The coin page: signed out it asks to sign in; signed in, the first view of a day signs in and shows the coins. */
    private static Object tbCoins(Request r) {
        String nick = cookie(r, TB_COOKIE);
        if (nick == null) {
            return html("淘金币", "<p>请先登录</p><a>立即登录</a>");
        }
        Set<String> signed = Data.get().state("tbSigned", ConcurrentHashMap::newKeySet);
        return html("淘金币", signed.add(nick + "/" + LocalDate.now()) ? "<p>每日签到领金币</p><p>签到+10</p><p>购物抵钱</p>"
                : "<p>每日签到领金币</p><p>今日已签到</p><p>购物抵钱</p>");
    }

    /** The signed-in account's Taobao orders: each item's class holds the order id and its place in the order. */
    private static Object tbOrders(Request r) {
        String nick = cookie(r, TB_COOKIE);
        if (nick == null) {
            return html("我的订单", "<p>请先登录</p>");
        }
        StringBuilder body = new StringBuilder("<section class=\"order-cont\">");
        for (String id : orderIds(nick, 1)) {
            body.append("<ul class=\"order-list\"><li class=\"storage o").append(id).append("1\">").append(id).append("</li></ul>");
        }
        return html("我的订单", body.append("</section>").toString());
    }

    /** Imports the posted orders (the orderid values): new ones wait as importing, dated now, a known one answers orderCode 201. */
    private static Object addOrders(Request r) {
        List<JsonObject> results = new ArrayList<>();
        List<JsonObject> orders = RoutesWallet.orders(r.get("accid"));
        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            String id = pair.replaceFirst("^orderid(%5B%5D|\\[\\])?=", "");
            if (id.equals(pair) || !id.matches("\\d{10,24}")) {
                continue;
            }
            boolean known = Data.find(orders, "orderid", id) != null;
            if (!known) {
                orders.add(Router.json("orderid", id, "item", "", "type", r.get("type"), "appid", 1, "money", 0f, "freeString", "0",
                        "moneytype", 10, "ctime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "mtime", String.valueOf(System.currentTimeMillis() / 1000)));
            }
            results.add(Router.json("orderid", id, "orderCode", known ? 201 : 200));
        }
        return Router.json("code", 200, "msg", "ok", "data", Router.json("mtime", System.currentTimeMillis() / 1000, "orderlist", results));
    }
}
