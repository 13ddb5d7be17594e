// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The order detail list of the v3 api: a user's orders of one state (the wallet's orders, with
 * the hand-imported ones), a page at a time, and the header's settled money and count of all orders.
 */
public class RoutesOrders implements Routes {

    @Override
    public void register(Router router) {
        router.add("api.example", "/index.php/api/v3/user_center/appuserrebatelist", null, this::orderDetailList);
    }

    private Object orderDetailList(Request r) {
        List<JsonObject> orders = RoutesWallet.orders(r.get("accid").isEmpty() ? r.get("uuid") : r.get("accid"));
        // the order screen's tabs: 4 importing (kept as 10), 1 with rebate, 2 settled (kept as 5), 3 invalid
        int asked = r.getInt("moneytype", 1);
        int state = asked == 4 ? 10 : asked == 2 ? 5 : asked;
        List<JsonObject> tab = new ArrayList<>();
        double settled = 0;
        for (JsonObject o : orders) {
            if (o.get("moneytype").getAsInt() == state) {
                tab.add(o);
            }
            if (o.get("moneytype").getAsInt() == 5) {
                settled += o.get("money").getAsDouble();
            }
        }
        return Router.json("code", 200, "msg", "ok", "data", Router.json("count", tab.size(), "order_num", orders.size(),
                "order_money", new BigDecimal(settled).setScale(2, RoundingMode.HALF_UP).doubleValue(),
                "item", Data.page(tab, r.getInt("pageno", 1), 20)));
    }
}
