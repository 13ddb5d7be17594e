// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Sharing and welfare calls: share pictures, goods pictures, share counts, welfare programs and winners. */
public class RoutesShare implements Routes {

    private static final String V3 = "/index.php/api/v3/";
    private JsonObject share;

    @Override
    public void register(Router router) {
        share = Data.file("share.json");
        router.add("api.example", V3 + "consult/RandomName", null, this::randomNames);
        router.add("api.example", V3 + "program/getProgram", null, this::programs);
        router.add("api.example", V3 + "red_envelope/sharecount", null, this::shareCount);
        router.add("api.example", V3 + "red_envelope/sharecount_new", null, this::shareCount);
        // the same call with a position asks for that position's ads, which the app decrypts
        router.add("api.example", V3 + "advertisement/getimg", null, r -> r.params.containsKey("position") ? BackendServer.seal(RoutesMainTab.ads(r))
                : Router.json("code", 200, "msg", "ok", "data", share.get("share_img")));
        router.add("api.example", V3 + "advertisement/getone", null, r -> Router.json("code", 200, "msg", "ok", "data", share.get("ad_soft_text")));
        router.add("torch.example", "/api/share", null, r -> Router.json("code", r.get("uwx").isEmpty() ? 400 : 200, "msg", r.get("uwx")));
        router.add("shop.example", V3 + "TbkApi/getTbkDetails", null, this::goodsPics);
        for (JsonObject p : Data.get().list("products")) {
            String pic = p.get("pic").getAsString();
            String host = pic.replaceFirst("^https?://", "");
            router.add(host.substring(0, host.indexOf('/')), host.substring(host.indexOf('/')), null, RoutesShare::image);
        }
    }

    /**
     * The programs; all tasks count as done once the user claimed the all-done envelope (event 10013). A program whose
     * friends (event 10001) or group (10002) share the user claimed is marked so, and offers its sharing_money for the other.
     */
    private Object programs(Request r) {
        boolean allDone = false;
        List<JsonObject> claims = RoutesRedEnvelope.claims(r.get("accid"));
        for (JsonObject c : claims) {
            allDone |= c.get("event_code").getAsInt() == 10013;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : share.getAsJsonArray("programs")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("finishing_all_tasks", allDone);
            for (JsonObject c : claims) {
                if (RoutesRedEnvelope.program(c).equals(p.get("id").getAsString())) {
                    p.addProperty(c.get("event_code").getAsInt() == 10002 ? "sharing_group" : "sharing_with_friends", true);
                    p.add("money", p.get("sharing_money"));
                }
            }
            list.add(p);
        }
        return Router.json("code", 200, "msg", "ok", "data", list);
    }

    /** Ten winners drawn at random from the data's winners. */
    private Object randomNames(Request r) {
        List<JsonObject> winners = Data.list("share.json", "winners");
        Collections.shuffle(winners);
        return Router.json("code", 200, "msg", "ok", "data", winners.subList(0, 10));
    }

    /** Counts the user's shares per type_name; the first share of a kind answers 200, later ones 201. */
    private Object shareCount(Request r) {
        int count = shares(r).incrementAndGet();
        return Router.json("code", count == 1 ? 200 : 201, "msg", "ok", "data", Router.json("share_count", count));
    }

    private static AtomicInteger shares(Request r) {
        Map<String, AtomicInteger> all = Data.get().state("shareCounts", ConcurrentHashMap::new);
        String user = r.get("accid").isEmpty() ? r.get("uuid") : r.get("accid");
        return all.computeIfAbsent(user + "/" + r.getInt("type_name", 0), k -> new AtomicInteger());
    }

    /** The product's pictures by item id; an unknown item gets code 404 and no item. */
    private Object goodsPics(Request r) {
        JsonObject p = Data.find(Data.get().list("products"), "itemid", r.get("itemid"));
        if (p == null) {
            return Router.json("code", 404, "msg", "no item " + r.get("itemid"));
        }
        List<String> pics = new ArrayList<>();
        pics.add(p.get("pic").getAsString());
        return Router.json("code", 200, "msg", "ok", "item", Router.json("string", pics));
    }

    /** A 4x4 24-bit BMP coloured after the path; every byte stays below 0x80, so the text body keeps it intact. */
    private static Object image(Request r) {
        byte[] b = new byte[102];
        int[] head = {'B', 'M', 102, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 48};
        for (int i = 0; i < head.length; i++) {
            b[i] = (byte) head[i];
        }
        int h = r.path.hashCode();
        for (int i = 54; i < b.length; i++) {
            b[i] = (byte) ((h >> (8 * (i % 3))) & 0x7f);
        }
        return new String(b, StandardCharsets.US_ASCII);
    }
}
