// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Red envelope calls of the v3 api: claiming one (kept per user), listing those claimed, handing a device's to its account. */
public class RoutesRedEnvelope implements Routes {

    private static final String BASE = "/index.php/api/v3/red_envelope/";

    @Override
    public void register(Router router) {
        router.add("api.example", BASE + "getone", null, this::getOne);
        router.add("api.example", BASE + "getallred", null, this::getAllRed);
        router.add("api.example", "/index.php/api/v3/account/changemoneystatus", null, this::changeMoneyStatus);
    }

    /** The claims by user (accid, or the device uuid before login). */
    public static List<JsonObject> claims(String user) {
        Map<String, List<JsonObject>> all = Data.get().state("redEnvelopes", ConcurrentHashMap::new);
        return all.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
    }

    private Object getOne(Request r) {
        String user = r.get("accid").isEmpty() ? r.get("uuid") : r.get("accid");
        List<JsonObject> mine = claims(user);
        // a task share names its program in xcx_id ("1.0"): credited once per program and kind, the first with the
        // program's money, the other kind with its sharing_money
        JsonObject program = Data.find(Data.list("share.json", "programs"), "id", r.get("xcx_id").replaceFirst("\\.0$", ""));
        String xcx = program == null ? "" : program.get("id").getAsString();
        boolean shared = false;
        for (JsonObject c : mine) {
            shared |= !xcx.isEmpty() && xcx.equals(program(c));
            if (c.get("type").getAsInt() == r.getInt("type", 0) && c.get("page").getAsInt() == r.getInt("page", 0)
                    && c.get("num").getAsInt() == r.getInt("num", 0) && c.get("type_name").getAsInt() == r.getInt("type_name", 0)
                    && c.get("event_code").getAsInt() == r.getInt("event_code", 0) && xcx.equals(program(c))) {
                return Router.json("code", 201, "msg", "已领取");
            }
        }
        JsonObject money = Data.get().value("red_envelope_money").getAsJsonObject();
        String type = String.valueOf(r.getInt("type", 0));
        JsonObject claim = Router.json("type", r.getInt("type", 0), "page", r.getInt("page", 0), "num", r.getInt("num", 0),
                "type_name", r.getInt("type_name", 0), "event_code", r.getInt("event_code", 0), "status", 1, "xcx_id", xcx,
                "money", (program != null ? program.get(shared ? "sharing_money" : "money")
                        : money.has(type) ? money.get(type) : money.get("default")).getAsString(),
                "envelope_code", "RE" + Data.get().state("envelopeSeq", AtomicInteger::new).incrementAndGet(),
                "time", System.currentTimeMillis() / 1000);
        mine.add(claim);
        return Router.json("code", 200, "msg", "ok", "data", claim);
    }

    /** The welfare program id a claim was made for, or "". */
    static String program(JsonObject claim) {
        return claim.has("xcx_id") ? claim.get("xcx_id").getAsString() : "";
    }

    /** After sign-in: the envelopes the device claimed before it become the account's. */
    private Object changeMoneyStatus(Request r) {
        if (r.get("accid").isEmpty() || r.get("uuid").isEmpty()) {
            return Router.json("code", 400, "msg", "no user");
        }
        List<JsonObject> before = claims(r.get("uuid"));
        int moved = before.size();
        claims(r.get("accid")).addAll(before);
        before.clear();
        return Router.json("code", 200, "msg", "ok", "data", Router.json("count", moved));
    }

    private Object getAllRed(Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : claims(r.get("accid"))) {
            if (r.get("status").isEmpty() || c.get("status").getAsString().equals(r.get("status"))) {
                list.add(c);
            }
        }
        return Router.json("code", 200, "msg", "ok", "data", Router.json("data", list, "total", list.size()));
    }
}
