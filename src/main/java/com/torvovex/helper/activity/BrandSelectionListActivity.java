/*
 * Shows a paged list of brand-selection coupons on top of BaseListActivity. createParams builds
 * the "chooseCoupon" request for a given page. The callback logs the response and, on success,
 * pairs the coupons two per row before passing them with the total to onDataLoaded. A failure code
 * shows the empty state.
 */
package com.torvovex.helper.activity;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.BrandSelectParams;
import com.torvovex.helper.network.http.CouponSelectResponse;
import com.torvovex.helper.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 品牌精选列表
 */
public class BrandSelectionListActivity extends BaseListActivity {
    @Override
    public String getPageTitle() {
        return "品牌精选";
    }

    @Override
    public RequestParams createParams(int page) {
        BrandSelectParams params = new BrandSelectParams("http://api.shopapp.example/api.php");
        params.setAction("chooseCoupon");
        params.page = page;
        return params;
    }

    @Override
    public BaseListActivity.ListCallback createCallback() {
        return new BaseListActivity.ListCallback<CouponSelectResponse>() {
            @Override
            public void onSuccess(CouponSelectResponse result) {
                handleResponse(result);
            }

            public void handleResponse(CouponSelectResponse response) {
                AppLog.debug("wh###", "品牌精选：" + new Gson().toJson(response));
                // A null response changes nothing, so the list keeps whatever state it already
                // had.
                if (response != null) {
                    if (response.isSuccess()) {
                        onDataLoaded(response.total, toPairs(response.getData()));
                    } else {
                        showEmpty();
                    }
                }
            }

        };
    }

    /**
     * Groups coupons two per row, with a null right side when the count is odd. For example, 5
     * items give the pairs (0,1), (2,3) and (4,null). An empty list gives no pairs.
     */
    private List<Pair<CouponModel, CouponModel>> toPairs(List<CouponModel> list) {
        List<Pair<CouponModel, CouponModel>> pairs = new ArrayList<>();
        int len = list.size();
        for (int i = 0; i < len; i = i + 2) {
            CouponModel left = list.get(i);
            CouponModel right = null;
            if (i + 1 < len) {
                right = list.get(i + 1);
            }
            Pair<CouponModel, CouponModel> pair = new Pair<>(left, right);
            pairs.add(pair);
        }
        return pairs;
    }

    @Override
    public BaseItemAdapter createAdapter(List data) {
        return new CouponListAdapter(this, data, 1, true, false, 4);
    }
}
