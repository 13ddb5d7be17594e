// Part of the backend stand-in for the maker's servers, which can't be had (see README).
package server;

import com.google.gson.JsonObject;

import java.util.List;

/** Goods search of the price api: the data file's products by keyword, a page at a time. */
public class RoutesGoods implements Routes {

    @Override
    public void register(Router router) {
        router.add("open.pricehub.example", "/api.php/index/index/search", null, r -> {
            List<JsonObject> found = Data.filter(Data.get().list("products"), r.get("keyword"), "title", "shop");
            List<JsonObject> page = Data.page(found, r.getInt("page", 1), r.getInt("limit", 20) > 0 ? r.getInt("limit", 20) : 20);
            return Router.json("code", 200, "msg", "ok", "data", Router.json("item", page, "total", found.size()));
        });
    }
}
