/*
 * Loads pages of rebate entries from the user order endpoint and shows them in a refreshable list,
 * filtered by a money type and an order service time passed through fragment arguments. It
 * overrides RefreshListFragment's hooks for building request parameters, handling the response and
 * creating the row adapter. The moneyType field is set only in buildParams, so createAdapter gets
 * 0 unless buildParams has run before it. When the host is RebeatListNewActivity, responses also
 * update that activity's money totals and loading state.
 */
package com.torvovex.helper.fragment;

import android.os.Bundle;
import android.view.View;

import com.common.cliplib.util.DeviceIdHelper;
import com.google.gson.Gson;
import com.torvovex.helper.activity.RebeatListNewActivity;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.RebateAdapter;
import com.torvovex.helper.network.http.RebateListResponse;
import com.torvovex.helper.network.http.RebeateListParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;

import java.util.List;

import org.xutils.http.RequestParams;

//返利红包
public class RebateListFragment extends RefreshListFragment {
    private int moneyType;

    private long orderServiceTime;

    /**
     * The bundle keys written here must match the keys read back in buildParams, createCallback
     * and createAdapter.
     */
    public static RebateListFragment newInstance(int moneyType,long orderServiceTime) {
        RebateListFragment fragment = new RebateListFragment();
        Bundle args = new Bundle();
        args.putInt("moneytype", moneyType);
        args.putLong("orderServiceTime",orderServiceTime);
        fragment.setArguments(args);
        return fragment;
    }

    public RebateListFragment() {
    }

    @Override
    public RequestParams buildParams(int pageno) {
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or given arguments some other way.
        moneyType = getArguments().getInt("moneytype");
        // The tip is refreshed on every page request because it depends on the money type.
        updateTip(moneyType);
        RebeateListParams params = new RebeateListParams(ApiHelper.USER_ORDER_URL);
        params.appid = ApiHelper.appId;
        params.channel = AppConfig.getChannelId();
        params.uuid = DeviceIdHelper.getInstance(getActivity()).getUuid();
        params.accid = ConfigStore.getString("user_id", "");
        params.pageno = pageno;
        params.moneytype = moneyType;
        AppLog.info("wh###","返利红包RebeateListParams ："+params.toString());
        return params;
    }

    // Shows the hint text that belongs to the selected money type
    private void updateTip(int type){
        // Any type other than 1, 3, 5, 6 or 10 leaves tipText as it was.
        switch (type){
            case 1:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("已付款订单确认收货7天后，返利红包即可提现。");
                break;
            case 3:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("订单退款后，返利红包自动失效。");
                break;
            case 5:
                tipText.setVisibility(View.GONE);
                break;
            case 6:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("未付款订单、付款时使用其他平台优惠订单、异常订单均无返利红包。");
                break;
            case 10:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("订单导入需5到10分钟，查询订单是否有返利红包。");
                break;
        }
    }

    @Override
    public RequestCallback<RebateListResponse> createCallback() {
        orderServiceTime = getArguments().getLong("orderServiceTime");
        return new RequestCallback<RebateListResponse>() {
            @Override
            public void onSuccess(RebateListResponse result) {
                // A null result does nothing: no empty view and no loading callback on the
                // activity.
                if (result != null) {
                    AppLog.info("wh###","返利红包："+new Gson().toJson(result));
                    // Only code 200 with non-null data counts as success; any other code hides the
                    // tip and shows the empty state.
                    if(result.getCode() == 200 && result.data != null){
                        if(getActivity() instanceof RebeatListNewActivity){
                            ((RebeatListNewActivity)getActivity()).updateMoney(result.data.user_cashed_money,result.data.user_income_money);
                            // finishLoading is called here only when count is above 0.
                            if(result.data.count > 0){
                                ((RebeatListNewActivity)getActivity()).finishLoading();
                            }
                        }
                        showResult(result.data.count, result.data.list);
                    }else{
                        tipText.setVisibility(View.GONE);
                        showEmpty();
                    }
                }
            }

            @Override
            public void onError(Throwable error,boolean isOnCallback){
                // The base handling runs first, then the host's loading state is ended.
                super.onError(error,isOnCallback);
                if(getActivity() instanceof RebeatListNewActivity){
                    ((RebeatListNewActivity)getActivity()).finishLoading();
                }
            }
        };
    }

    @Override
    public BaseItemAdapter createAdapter(List dataList) {
        // Read again here so the adapter gets the time even if createCallback has not run yet.
        orderServiceTime = getArguments().getLong("orderServiceTime");
        return new RebateAdapter(getActivity(), dataList,moneyType,orderServiceTime);
    }
}
