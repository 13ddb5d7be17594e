/*
 * Lists the stored user's browsing history page by page. Each request carries the page number and
 * the user_id from ConfigStore as accid. A 200 response passes its total and list to onDataLoaded,
 * and any other code shows the empty state.
 */
package com.torvovex.helper.activity;

import com.google.gson.Gson;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.CouponHistoryAdapter;
import com.torvovex.helper.network.http.BrowseHistoryParams;
import com.torvovex.helper.network.http.CouponHistoryRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 浏览历史
 */
public class CouponsHistoryListActivity extends BaseListActivity {
    @Override
    public String getPageTitle() {
        return "浏览历史";
    }

    @Override
    public RequestParams createParams(int page) {
        BrowseHistoryParams params = new BrowseHistoryParams(ApiHelper.COUPON_HISTORY_URL);
        params.page = page;
        // With no stored user id, accid is empty but the request is still sent.
        params.accid = ConfigStore.getString("user_id", "");
        return params;
    }

    @Override
    public ListCallback createCallback() {
        return new ListCallback<CouponHistoryRes>() {
            @Override
            public void onSuccess(CouponHistoryRes result) {
                handleResponse(result);
            }

            public void handleResponse(CouponHistoryRes res) {
                // A null response is ignored. A 200 response with null data also does nothing, so
                // neither a list nor the empty state is shown.
                if (res != null) {
                    AppLog.debug("wh###", "浏览历史：" + new Gson().toJson(res));
                    if (res.getCode() == 200) {
                        if (res.data != null) {
                            onDataLoaded(res.data.total, res.data.list);
                        }
                    } else {
                        showEmpty();
                    }
                }

            }
        };
    }

    @Override
    public BaseItemAdapter createAdapter(List data) {
        return new CouponHistoryAdapter(this, data);
    }
}
