/*
 * Fills in the BaseListActivity hooks for the subscribed-goods list: the page title, the request
 * for each page number, the response callback, and the adapter that shows the items.
 */
package com.torvovex.helper.activity;

import cn.jpush.android.api.JPushInterface;

import com.common.cliplib.util.DeviceIdHelper;
import com.google.gson.Gson;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.SubscribeGoodsAdapter;
import com.torvovex.helper.network.http.CouponHistoryParams;
import com.torvovex.helper.network.http.SubscribeGoodsRes;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;

import java.util.List;

import org.xutils.http.RequestParams;

public class SubscribeProListActivity extends BaseListActivity {

    @Override
    public String getPageTitle() {
        return "订阅好券";
    }

    @Override
    public RequestParams createParams(int page) {
        // The page number is passed straight through; the request also carries the user id, with
        // an empty string when none is stored, the device uuid and the push registration id.
        CouponHistoryParams request = new CouponHistoryParams("http://api.coupons.example/api.php");
        request.setAction("itemManageList");
        request.setPage(page);
        request.setAccid(ConfigStore.getString("user_id", ""));
        request.setUid(DeviceIdHelper.getInstance(this).getUuid());
        request.setJgRegId(JPushInterface.getRegistrationID(this));
        return request;
    }

    @Override
    public ListCallback createCallback() {
        return new ListCallback<SubscribeGoodsRes>() {
            @Override
            public void onSuccess(SubscribeGoodsRes response) {
                // A null response calls neither onDataLoaded nor showEmpty, while a response that
                // is not a success shows the empty state.
                if (response != null) {
                    AppLog.debug("wh###", "订阅商品：" + new Gson().toJson(response));
                    if (response.isSuccess()) {
                        onDataLoaded(response.getTotal(), response.getData());
                    } else {
                        showEmpty();
                    }
                }
            }
        };
    }

    @Override
    public BaseItemAdapter createAdapter(List mData) {
        return new SubscribeGoodsAdapter(this, mData);
    }
}
