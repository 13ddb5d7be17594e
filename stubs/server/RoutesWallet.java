// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wallet calls of the v3 api: balance, orders (seeded from the products, imported by hand or
 * from the order pages, then reckoned), withdrawals, opened red envelopes, income records, coin
 * and bean sign-ins and the steward.
 */
public class RoutesWallet implements Routes {

    private static final String HOST = "api.example";
    private static final String BASE = "/index.php/api/v3/";
    private static final int PAGE_SIZE = 20;
    /** Order states (moneytype): importing, with rebate, settled (withdrawn), invalid, no rebate. */
    private static final int IMPORTING = 10, REBATE = 1, SETTLED = 5, INVALID = 3, NO_REBATE = 6;

    @Override
    public void register(Router router) {
        router.add(HOST, BASE + "user_center/appgetuser", null, r -> ok(user(id(r))));
        router.add(HOST, BASE + "user_center/getuserorder", null, this::orderList);
        router.add(HOST, BASE + "Account/appuploadOrder", null, this::importOrder);
        router.add(HOST, BASE + "account/checkorder", null, this::checkOrders);
        router.add(HOST, BASE + "account/getorder", null, this::newOrders);
        router.add(HOST, BASE + "wx/appcash", null, this::withdraw);
        router.add(HOST, BASE + "user_center/appuserpaylist", null, this::withdrawList);
        router.add(HOST, BASE + "withdraw/getstate", null, this::withdrawState);
        router.add(HOST, BASE + "red_envelope/getcash", null, this::openEnvelope);
        router.add(HOST, BASE + "red_envelope/getlist", null, r -> envelopeList(r, false));
        router.add(HOST, BASE + "user_center/getredlists", null, r -> envelopeList(r, true));
        router.add(HOST, BASE + "user_center/getincomelist", null, this::incomeList);
        router.add(HOST, BASE + "user_center/getsteward", null, RoutesWallet::steward);
        router.add(HOST, BASE + "sign/getsignnum", null, this::signNum);
        router.add(HOST, BASE + "sign/getsignlists", null, r -> ok(Router.json("list", signs(r.get("account"), r.getInt("platform", 0)))));
        router.add(HOST, BASE + "sign/add", null, this::signAdd);
        // the customer-service QQ link of the app's channel (the data file's default for others)
        router.addSealed(null, "/api.php", "getKefu", r -> {
            JsonObject kefu = Data.get().value("kefu").getAsJsonObject();
            return Router.json("success", true, "msg", "ok", "kefu", (kefu.has(r.get("channel")) ? kefu.get(r.get("channel")) : kefu.get("default")).getAsString());
        });
    }

    private static String id(Request r) {
        return r.get("accid").isEmpty() ? r.get("uuid") : r.get("accid");
    }

    private static JsonObject ok(Object data) {
        return Router.json("code", 200, "msg", "ok", "data", data);
    }

    private static float round(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The user's orders: wallet.json's orders of that user, for products of data.json. */
    public static List<JsonObject> orders(String user) {
        return Data.get().state("orders:" + user, () -> {
            List<JsonObject> out = new CopyOnWriteArrayList<>();
            for (JsonObject o : Data.list("wallet.json", "orders")) {
                JsonObject p = Data.find(Data.get().list("products"), "itemid", o.get("itemid").getAsString());
                if (o.get("accid").getAsString().equals(user) && p != null) {
                    out.add(order("2019" + user + p.get("itemid").getAsString() + out.size(), p.get("title").getAsString(),
                            p.get("plat").getAsInt(), round(p.get("price").getAsDouble() * 0.05), o.get("moneytype").getAsInt(),
                            now() - 86400L * o.get("days").getAsInt()));
                }
            }
            return out;
        });
    }

    /** The user's steward: one of wallet.json's, by the user's id; no user gets 404. */
    private static Object steward(Request r) {
        return r.get("param").matches("\\d+") ? ok(stewardOf(r.get("param"))) : Router.json("code", 404, "msg", "no user");
    }

    private static JsonObject stewardOf(String user) {
        List<JsonObject> stewards = Data.list("wallet.json", "stewards");
        return stewards.get((int) (Math.abs((long) user.hashCode()) % stewards.size()));
    }

    /** Withdrawals left today: wallet.json's daily number less today's withdrawals. */
    private static int withdrawalsLeft(String user) {
        String today = String.valueOf(now() / 86400);
        int done = 0;
        for (JsonObject w : withdrawals(user)) {
            done += String.valueOf(w.get("ctime").getAsLong() / 86400).equals(today) ? 1 : 0;
        }
        return Math.max(0, Data.file("wallet.json").get("daily_withdrawals").getAsInt() - done);
    }

    /** ctime is shown as written; mtime, in seconds, marks the orders that came after the last import. */
    private static JsonObject order(String orderId, String item, int plat, float money, int state, long time) {
        return Router.json("orderid", orderId, "item", item, "type", String.valueOf(plat), "appid", 1, "money", money,
                "freeString", String.valueOf(money), "moneytype", state,
                "ctime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(time * 1000), "mtime", String.valueOf(time));
    }

    public static List<JsonObject> withdrawals(String user) {
        return Data.get().state("withdrawals:" + user, CopyOnWriteArrayList::new);
    }

    private static List<JsonObject> opened(String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : RoutesRedEnvelope.claims(user)) {
            if (c.get("status").getAsInt() == 2) {
                out.add(c);
            }
        }
        return out;
    }

    private static float sum(List<JsonObject> items, String field, int state) {
        double s = 0;
        for (JsonObject o : items) {
            if (state < 0 || o.get("moneytype").getAsInt() == state) {
                s += o.get(field).getAsDouble();
            }
        }
        return round(s);
    }

    /**
     * The balance: settled rebates and opened envelopes, less what was withdrawn. The wallet asks
     * for the steward while bindweixinis is 1 and for the mini program while bindsmallprogram is 0.
     */
    private static JsonObject user(String user) {
        List<JsonObject> orders = orders(user);
        float rebate = round(sum(orders, "money", REBATE) + sum(orders, "money", SETTLED));
        float party = sum(opened(user), "money", -1);
        float withdrawn = sum(withdrawals(user), "money", -1);
        return Router.json("rebate_money_sum", rebate, "rebate_cashed_money_sum", sum(orders, "money", SETTLED),
                "party_money_sum", party, "user_cashed_money", round(sum(orders, "money", SETTLED) + party - withdrawn),
                "user_get_money", withdrawn, "min_draw_cash_money", 0.3f, "max_draw_cash_money", 200f,
                "pay_count", withdrawals(user).size(), "recorded_number", withdrawalsLeft(user), "frozon_state", 0, "exception_state", 0,
                "lastpay", 0, "bindweixinis", 0, "bindsmallprogram", 1, "weixinnamber", stewardOf(user).get("weixin").getAsString(), "wxname", "钱包助手");
    }

    private Object orderList(Request r) {
        String user = id(r);
        List<JsonObject> list = new ArrayList<>();
        // the order detail screen asks for the importing orders as 4, the rebate list as 10
        int state = r.getInt("moneytype", REBATE) == 4 ? IMPORTING : r.getInt("moneytype", REBATE);
        for (JsonObject o : orders(user)) {
            if (o.get("moneytype").getAsInt() == state) {
                list.add(o);
            }
        }
        JsonObject u = user(user);
        return ok(Router.json("count", list.size(), "list", Data.page(list, r.getInt("pageno", 1), PAGE_SIZE),
                "user_cashed_money", u.get("rebate_cashed_money_sum"), "user_income_money", u.get("rebate_money_sum")));
    }

    /** A hand-imported order waits in the importing state; a known or malformed number gets 241. */
    private Object importOrder(Request r) {
        String orderId = r.get("orderid");
        List<JsonObject> orders = orders(id(r));
        if (!orderId.matches("\\d{10,24}") || Data.find(orders, "orderid", orderId) != null) {
            return Router.json("code", 241, "msg", "订单无法导入");
        }
        orders.add(order(orderId, "", 1, 0f, IMPORTING, now()));
        return Router.json("code", 200, "msg", "导入成功");
    }

    /**
     * The user's importing orders of the platform, reckoned: an order id that ends in a product's
     * item id and the platform (as the order pages make them) gets that product's rebate, any
     * other none. Returns the ids of the orders reckoned from an import so far.
     */
    private static Set<String> reckon(String user, String plat) {
        Set<String> reckoned = Data.get().state("reckoned:" + user, ConcurrentHashMap::newKeySet);
        for (JsonObject o : orders(user)) {
            if (o.get("type").getAsString().equals(plat) && o.get("moneytype").getAsInt() == IMPORTING) {
                for (JsonObject p : Data.get().list("products")) {
                    if (o.get("orderid").getAsString().endsWith(p.get("itemid").getAsString() + plat)) {
                        float money = round(p.get("price").getAsDouble() * 0.05);
                        o.addProperty("item", p.get("title").getAsString());
                        o.addProperty("money", money);
                        o.addProperty("freeString", String.valueOf(money));
                    }
                }
                o.addProperty("moneytype", o.get("item").getAsString().isEmpty() ? NO_REBATE : REBATE);
                o.addProperty("mtime", String.valueOf(now()));
                reckoned.add(o.get("orderid").getAsString());
            }
        }
        return reckoned;
    }

    /** The state (moneytype) of each order asked, once reckoned; "-1" for an order the user never imported. */
    private Object checkOrders(Request r) {
        reckon(id(r), r.get("type"));
        List<JsonObject> states = new ArrayList<>();
        for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
            String orderId = pair.replaceFirst("^orderid(%5B%5D|\\[\\])?=", "");
            if (!orderId.equals(pair)) {
                JsonObject o = Data.find(orders(id(r)), "orderid", orderId);
                states.add(Router.json("orderid", orderId, "moneytype", o == null ? "-1" : o.get("moneytype").getAsString()));
            }
        }
        return ok(states);
    }

    /** The orders reckoned from the user's imports of the platform: those with rebate (1) and settled (5), each with its money. */
    private Object newOrders(Request r) {
        Set<String> reckoned = reckon(id(r), r.get("type"));
        List<JsonObject> groups = new ArrayList<>();
        for (int state : new int[]{REBATE, SETTLED}) {
            List<String> ids = new ArrayList<>();
            double money = 0;
            for (JsonObject o : orders(id(r))) {
                if (reckoned.contains(o.get("orderid").getAsString()) && o.get("type").getAsString().equals(r.get("type"))
                        && o.get("moneytype").getAsInt() == state) {
                    ids.add(o.get("orderid").getAsString());
                    money += o.get("money").getAsDouble();
                }
            }
            if (!ids.isEmpty()) {
                groups.add(Router.json("moneytype", String.valueOf(state), "money", String.valueOf(round(money)), "list", ids));
            }
        }
        return ok(groups);
    }

    /** An empty money is the app's probe; otherwise it must be within the balance and the limits. */
    private Object withdraw(Request r) {
        String user = id(r);
        if (r.get("money").isEmpty()) {
            return Router.json("code", 200, "msg", "ok");
        }
        float money;
        try {
            money = round(Double.parseDouble(r.get("money")));
        } catch (NumberFormatException e) {
            return Router.json("code", 400, "msg", "金额错误");
        }
        JsonObject u = user(user);
        if (money < u.get("min_draw_cash_money").getAsFloat() || money > u.get("max_draw_cash_money").getAsFloat()
                || money > u.get("user_cashed_money").getAsFloat()) {
            return Router.json("code", 400, "msg", "余额不足");
        }
        List<JsonObject> list = withdrawals(user);
        JsonObject w = Router.json("id", list.size() + 1, "money", money, "ctime", String.valueOf(now()), "pay_status", 1);
        list.add(0, w);
        return Router.json("code", 200, "msg", "ok", "data", w);
    }

    private Object withdrawList(Request r) {
        List<JsonObject> list = withdrawals(id(r));
        return ok(Router.json("money", sum(list, "money", -1), "count", list.size(),
                "list", Data.page(list, r.getInt("pageno", 1), PAGE_SIZE)));
    }

    /** In progress for a day after the request, then arrived. */
    private Object withdrawState(Request r) {
        JsonObject w = Data.find(withdrawals(id(r)), "id", String.valueOf(r.getInt("id", 0)));
        if (w == null) {
            return Router.json("code", 404, "msg", "无此提现");
        }
        long ctime = Long.parseLong(w.get("ctime").getAsString());
        boolean arrived = now() - ctime >= 86400;
        return ok(Router.json("money", w.get("money"), "pay_status", arrived ? 2 : 1, "app_id", r.get("appid"),
                "ctime", ctime, "utime", arrived ? ctime + 86400 : 0));
    }

    /** Opens a claimed envelope once; its money then counts in the balance. */
    private Object openEnvelope(Request r) {
        JsonObject c = Data.find(RoutesRedEnvelope.claims(id(r)), "envelope_code", r.get("envelope_code"));
        if (c == null || c.get("status").getAsInt() == 2) {
            return Router.json("code", 410, "msg", "红包已过期");
        }
        c.addProperty("status", 2);
        c.addProperty("open_time", now());
        return ok(Router.json("cash", c.get("money").getAsString()));
    }

    /**
     * Opened envelopes: as activity records (ctime in seconds), or as the history of the kinds of
     * the asked type (wallet.json) with its counters (ctime as a date).
     */
    private Object envelopeList(Request r, boolean history) {
        List<JsonObject> list = new ArrayList<>();
        com.google.gson.JsonArray kinds = Data.file("wallet.json").getAsJsonObject("red_history_types").getAsJsonArray(r.get("type"));
        List<JsonObject> kindOpened = new ArrayList<>();
        for (JsonObject c : RoutesRedEnvelope.claims(id(r))) {
            if (history ? kinds != null && kinds.contains(c.get("type")) : c.get("status").getAsInt() == 2) {
                if (c.get("status").getAsInt() == 2) {
                    kindOpened.add(c);
                }
                list.add(Router.json("cash", c.get("money").getAsString(), "type", c.get("type"), "type_name", c.get("type_name"),
                        "source", 1, "status", c.get("status"), "code", c.get("envelope_code"),
                        "ctime", history ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.get("time").getAsLong() * 1000)
                                : c.get("time").getAsString()));
            }
        }
        float money = sum(kindOpened, "money", -1);
        return ok(history ? Router.json("money", String.valueOf(money), "friend", count(id(r), 5), "share_count", shares(id(r)),
                "read_count", "3".equals(r.get("type")) ? list.size() : kindOpened.size(), "list", list)
                : Router.json("money", money, "count", list.size(), "list", list));
    }

    /** The user's envelopes of one kind (5: an invited friend). */
    private static int count(String user, int type) {
        int n = 0;
        for (JsonObject c : RoutesRedEnvelope.claims(user)) {
            n += c.get("type").getAsInt() == type ? 1 : 0;
        }
        return n;
    }

    /** The user's shares of every kind, as the share counter keeps them. */
    private static int shares(String user) {
        int n = 0;
        for (java.util.Map.Entry<String, java.util.concurrent.atomic.AtomicInteger> e : Data.get()
                .<java.util.Map<String, java.util.concurrent.atomic.AtomicInteger>>state("shareCounts", java.util.concurrent.ConcurrentHashMap::new).entrySet()) {
            n += e.getKey().startsWith(user + "/") ? e.getValue().get() : 0;
        }
        return n;
    }

    /** Settled rebates ("agent") or opened envelopes ("red_envelope"), with both totals. */
    private Object incomeList(Request r) {
        String user = id(r);
        List<JsonObject> items = new ArrayList<>();
        if ("agent".equals(r.get("revenue_type"))) {
            for (JsonObject o : orders(user)) {
                if (o.get("moneytype").getAsInt() == SETTLED) {
                    items.add(Router.json("money", o.get("money").getAsString(), "type", 3, "update_time",
                            new java.text.SimpleDateFormat("yyyy-MM-dd").format(o.get("mtime").getAsLong() * 1000)));
                }
            }
        } else {
            for (JsonObject c : opened(user)) {
                items.add(Router.json("money", c.get("money").getAsString(), "type", 2, "update_time",
                        new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.get("time").getAsLong() * 1000)));
            }
        }
        return ok(Router.json("agent_total_money", sum(orders(user), "money", SETTLED),
                "red_envelope_total_money", sum(opened(user), "money", -1), "total", items.size(), "item", items));
    }

    private static List<JsonObject> signs(String account, int platform) {
        List<JsonObject> all = Data.get().state("signs:" + account, CopyOnWriteArrayList::new);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : all) {
            if (platform == 0 || s.get("platform").getAsInt() == platform) {
                out.add(s);
            }
        }
        return out;
    }

    private Object signAdd(Request r) {
        Data.get().<List<JsonObject>>state("signs:" + r.get("account"), CopyOnWriteArrayList::new).add(0, Router.json(
                "platform", r.getInt("platform", 1), "num", r.getInt("num", 0),
                "create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis())));
        return Router.json("code", 200, "msg", "ok");
    }

    private Object signNum(Request r) {
        List<JsonObject> tb = signs(r.get("account"), 1);
        List<JsonObject> jd = signs(r.get("account"), 2);
        int tbSum = 0, jdSum = 0;
        for (JsonObject s : tb) {
            tbSum += s.get("num").getAsInt();
        }
        for (JsonObject s : jd) {
            jdSum += s.get("num").getAsInt();
        }
        return ok(Router.json("tbSum", tbSum, "jdSum", jdSum, "tbSignTimes", tb.size(), "jdSignTimes", jd.size()));
    }
}
