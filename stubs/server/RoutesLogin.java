// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Account screens' calls: the api.php profile edit (name and sex, kept on the account that a later
 * login returns) and the v3 new-user red packet amount, given once per account and type.
 */
public class RoutesLogin implements Routes {

    private static final String[][] EDITABLE = {{"name", "wxname", "tbname"}, {"sex", "wxsex", "tbsex"}};

    @Override
    public void register(Router router) {
        router.addSealed(null, "/api.php", "userEdit", this::userEdit);
        router.add("api.example", "/index.php/api/v3/user_center/getrandnum", null, this::randNum);
    }

    /** The amounts given, by accid and type. */
    public static Map<String, String> randNums() {
        return Data.get().state("randNums", ConcurrentHashMap::new);
    }

    private Object userEdit(Request r) {
        JsonObject account = Data.find(RoutesAccount.accounts(), "accid", r.get("accid"));
        int changed = 0;
        for (String[] fields : EDITABLE) {
            for (String f : fields) {
                if (account != null && !r.get(f).trim().isEmpty()) {
                    account.addProperty(f, r.get(f).trim());
                    changed++;
                }
            }
        }
        boolean ok = account != null && changed > 0;
        return Router.json("success", ok, "code", ok ? 200 : 400, "msg", ok ? "修改成功" : account == null ? "用户不存在" : "没有修改");
    }

    private Object randNum(Request r) {
        if (r.get("accid").isEmpty()) {
            return Router.json("code", 401, "msg", "未登录");
        }
        JsonObject money = Data.get().value("red_envelope_money").getAsJsonObject();
        String type = String.valueOf(r.getInt("type", 0));
        String num = (money.has(type) ? money.get(type) : money.get("default")).getAsString();
        if (randNums().putIfAbsent(r.get("accid") + ":" + type, num) != null) {
            return Router.json("code", 201, "msg", "已领取");
        }
        return Router.json("code", 200, "msg", "ok", "data", Router.json("num", num));
    }
}
