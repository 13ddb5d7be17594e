/*
 * Shows one tab of the order detail screen. It reuses RebateListFragment's arguments, tab setup
 * and row display but fetches from the user rebate list URL with a page number. On success it
 * sends the order money and order count to OrderDetailNewActivity, converts the items to
 * RebateListItemModel and shows them.
 */
package com.torvovex.helper.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovex.helper.activity.OrderDetailNewActivity;
import com.torvovex.helper.network.data.RebateListItemModel;
import com.torvovex.helper.network.http.OrderDetailListParams;
import com.torvovex.helper.network.http.OrderDetailListResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.ConfigStore;

import java.util.List;

import org.xutils.http.RequestParams;

//订单明细: one tab of OrderDetailNewActivity, its rows shown as the rebate list shows them
public class OrderListFragment extends RebateListFragment {

    public static OrderListFragment newInstance(int moneyType, long orderServiceTime) {
        OrderListFragment fragment = new OrderListFragment();
        // A RebateListFragment is built only for its argument bundle, so this fragment reads the
        // same keys, such as moneytype.
        fragment.setArguments(RebateListFragment.newInstance(moneyType, orderServiceTime).getArguments());
        return fragment;
    }

    @Override
    public RequestParams buildParams(int pageno) {
        super.buildParams(pageno); // sets the tab's money type and tip
        OrderDetailListParams params = new OrderDetailListParams(ApiHelper.USER_REBATE_LIST_URL);
        params.channel = AppConfig.getChannelId();
        params.accid = ConfigStore.getString("user_id", "");
        // Read from the bundle copied in newInstance.
        params.moneytype = getArguments().getInt("moneytype");
        params.addParameter("pageno", pageno);
        return params;
    }

    @Override
    public RequestCallback createCallback() {
        return new RequestCallback<OrderDetailListResponse>() {
            @Override
            public void onSuccess(OrderDetailListResponse result) {
                // A detached fragment ignores the response.
                if (getActivity() == null) {
                    return;
                }
                if (result != null && result.getCode() == 200 && result.data != null) {
                    ((OrderDetailNewActivity) getActivity()).updatePrices(result.data.order_money, result.data.order_num);
                    Gson gson = new Gson();
                    // Round-tripping through JSON turns the response items into
                    // RebateListItemModel by matching field names, so the parent's row display can
                    // show them.
                    showResult(result.data.count, (List) gson.fromJson(gson.toJson(result.data.item),
                            new TypeToken<List<RebateListItemModel>>() {}.getType()));
                } else if (result != null) {
                    showEmpty();
                }
            }
        };
    }
}
