/*
 * Shows one income type of the income history, chosen by the type argument. RefreshListFragment
 * drives loading: buildParams supplies the user id and type for the getincomelist endpoint, and
 * the callback hands the total and items to showResult. When the host is
 * RecordIncomeListNewActivity, the callback also sends it both income totals and hides its empty
 * view. Rows show a label chosen by type, the update time and the formatted money.
 */
package com.torvovex.helper.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.RecordIncomeListNewActivity;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.network.http.RecordIncomeListParams;
import com.torvovex.helper.network.http.RecordIncomeListResponse;
import com.torvovex.helper.network.http.RecordIncomeListResponse.DataBean.RecordIncomeItemModel;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * One income type ("agent" or "red_envelope") of the income history, with the totals sent to the host.
 */
public class IncomeFragment extends RefreshListFragment {
    public static final String INCOME_LIST_URL = ApiHelper.apiServerUrl + "user_center/getincomelist";

    /**
     * The type is stored under ARG_TYPE and read back in both buildParams and createAdapter.
     */
    public static IncomeFragment newInstance(String type) {
        IncomeFragment fragment = new IncomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RequestParams buildParams(int page) {
        // The tip is hidden each time a page is requested. The page number is not sent.
        tipText.setVisibility(View.GONE);
        RecordIncomeListParams params = new RecordIncomeListParams(INCOME_LIST_URL);
        params.accid = ConfigStore.getString("user_id", "");
        params.revenue_type = getArguments().getString(ARG_TYPE);
        return params;
    }

    @Override
    public RequestCallback createCallback() {
        return new RequestCallback<RecordIncomeListResponse>() {
            @Override
            public void onSuccess(RecordIncomeListResponse result) {
                // A null result, a code other than 200 or missing data all show the empty state.
                if (result == null || result.getCode() != 200 || result.data == null) {
                    showEmpty();
                    return;
                }
                // Under another host the totals are skipped, but the list still fills.
                if (getActivity() instanceof RecordIncomeListNewActivity) {
                    RecordIncomeListNewActivity host = (RecordIncomeListNewActivity) getActivity();
                    // The red envelope total goes first and the agent total second.
                    host.setIncomeAndWithdrawPrice(result.data.red_envelope_total_money, result.data.agent_total_money);
                    host.hideEmptyView();
                }
                showResult(result.data.total, result.data.item);
            }
        };
    }

    @Override
    public BaseItemAdapter createAdapter(List list) {
        // "agent" gives 结算佣金; any other type, including null, gives 活动红包. It is worked out once
        // per adapter, not per row.
        final String label = "agent".equals(getArguments().getString(ARG_TYPE)) ? "结算佣金" : "活动红包";
        return new BaseItemAdapter<RecordIncomeItemModel>(getActivity(), list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.withdraw_redenvelopes_item, null);
                }
                RecordIncomeItemModel item = dataList.get(position);
                ((TextView) convertView.findViewById(R.id.tv_zt)).setText(label);
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.update_time);
                ((TextView) convertView.findViewById(R.id.tv_price)).setText(
                        String.format(context.getString(R.string.wallet_price_formatter), item.money));
                return convertView;
            }
        };
    }
}
