// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account calls of the api.php hosts and the SMS host: a code sent to a phone, phone registration
 * and login. Login and registration succeed only with the last code issued for that phone.
 */
public class RoutesAccount implements Routes {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Router router) {
        router.addSealed(null, "/api.php", "sendCaptcha", r -> encrypted(issueCode(r.get("phone")) != null, "ok", "手机号错误"));
        router.add("sms.service.example", "/index.php/api/br/index/get_sms", null, r -> issueCode(r.get("phone")) != null
                ? Router.json("code", 200, "msg", "ok") : Router.json("code", 400, "msg", "手机号错误"));
        router.addSealed(null, "/api.php", "userLoginNew", this::login);
        router.addSealed(null, "/api.php", "userReg", this::userReg);
        // the invitation QR code of the signed-in user's account
        router.addSealed(null, "/api.php", "getQcode", r -> Data.find(accounts(), "accid", r.get("accid")) == null
                ? encrypted(false, "", "未登录") : Router.json("success", true, "msg", "ok",
                "codeimg", "https://img.shop.example/qrcode/" + r.get("accid") + ".png"));
    }

    /** The codes issued by phone; a test reads a code here as the user would read the SMS. */
    public static Map<String, String> codes() {
        return Data.get().state("codes", ConcurrentHashMap::new);
    }

    /** The accounts: those of the data file, then those registered since start. */
    public static List<JsonObject> accounts() {
        return Data.get().state("accounts", () -> new CopyOnWriteArrayList<>(Data.get().list("accounts")));
    }

    private static String issueCode(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return null;
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes().put(phone, code);
        return code;
    }

    /** The EncryptCommonResponse fields: success and msg (code as well, for the callers that read it). */
    private static JsonObject encrypted(boolean success, String okMsg, String errorMsg) {
        return Router.json("success", success, "code", success ? 200 : 400, "msg", success ? okMsg : errorMsg);
    }

    private Object login(Request r) {
        String phone = r.get("phone");
        JsonObject account;
        if (!phone.isEmpty()) {
            if (!r.get("captcha").equals(codes().get(phone))) {
                return encrypted(false, "", "验证码错误");
            }
            account = Data.find(accounts(), "phone", phone);
        } else {
            account = r.get("wxopenid").isEmpty() ? r.get("tbopenid").isEmpty() ? null
                    : Data.find(accounts(), "tbopenid", r.get("tbopenid")) : Data.find(accounts(), "wxopenid", r.get("wxopenid"));
        }
        if (account == null) {
            // the app reads msg "404" as "no such account yet" and registers the phone
            return encrypted(false, "", "404");
        }
        JsonObject res = account.deepCopy();
        for (Map.Entry<String, com.google.gson.JsonElement> e : encrypted(true, "ok", "").entrySet()) {
            res.add(e.getKey(), e.getValue());
        }
        res.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return res;
    }

    /**
     * "phone" registers a new phone account; "weixin" and "taobao" bind the phone to the account of
     * that open id, made on first bind. Either answers the account as a login does.
     */
    private Object userReg(Request r) {
        String phone = r.get("phone");
        String type = r.get("regtype");
        String prefix = "weixin".equals(type) ? "wx" : "taobao".equals(type) ? "tb" : "phone".equals(type) ? "" : null;
        if (prefix == null || !r.get("captcha").equals(codes().get(phone))) {
            return encrypted(false, "", "验证码错误");
        }
        synchronized (RoutesAccount.class) {
            JsonObject account = prefix.isEmpty() ? null : Data.find(accounts(), prefix + "openid", r.get(prefix + "openid"));
            JsonObject owner = Data.find(accounts(), "phone", phone);
            if (owner != null && owner != account) {
                return encrypted(false, "", prefix.isEmpty() ? "该手机号已注册" : "手机号已绑定");
            }
            if (account == null) {
                account = Router.json("accid", String.valueOf(10001 + accounts().size()), "name", "用户" + phone.substring(7),
                        "regtype", type, "sex", "", "image", "", "register_time", System.currentTimeMillis() / 1000);
                accounts().add(account);
            }
            account.addProperty("phone", phone);
            for (String f : new String[]{"openid", "name", "image", "sex", "userid"}) {
                if (!prefix.isEmpty() && !r.get(prefix + f).isEmpty()) {
                    account.addProperty(prefix + f, r.get(prefix + f));
                }
            }
            JsonObject res = account.deepCopy();
            res.addProperty("success", true);
            res.addProperty("code", 200);
            res.addProperty("msg", prefix.isEmpty() ? "注册成功" : "绑定成功");
            return res;
        }
    }
}
