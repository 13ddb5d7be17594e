/*
 * Presents the user's withdrawal history by filling in the list screen of BaseWalletListActivity.
 * It shows only the withdrawal summary row, builds a paged request for the pay-list endpoint, and
 * supplies a callback and an adapter for the result. The total shown at first comes from the
 * user_get_money intent extra and is replaced by the server's figure after each successful page.
 */
package com.torvovex.helper.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.util.FontUtils;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.WithdrawalsAdapter;
import com.torvovex.helper.network.http.RebeateListParams;
import com.torvovex.helper.network.http.WithdrawalsResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;

import java.util.List;

import org.xutils.http.RequestParams;

public class WithdrawalsActivity extends BaseWalletListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageTitle() {
        return "提现记录";
    }

    @Override
    protected void initExtraViews() {
        lineIncome.setVisibility(View.GONE);
        lineWithdraw.setVisibility(View.VISIBLE);
        tvWithdrawTitle.setText("累计提现(元)");
        findViewById(R.id.driver).setVisibility(View.GONE);
        Typeface mTypeface = FontUtils.getTypeface(this, "fonts/WeChatNum.ttf");
        tvWithdraw.setTypeface(mTypeface);
        // Defaults to 0 when the extra is missing, so the header shows zero in the wallet price
        // format until a response arrives.
        tvWithdraw.setText(String.format(getString(R.string.wallet_price_formatter), getIntent().getFloatExtra("user_get_money", 0)));
    }

    @Override
    public RequestParams createRequestParams(int pageno) {
        // Each page request identifies the app, channel, device and user; an empty user_id is sent
        // when no account id is stored.
        RebeateListParams params = new RebeateListParams(ApiHelper.USER_PAY_LIST_URL);
        params.appid = ApiHelper.appId;
        params.channel = AppConfig.getChannelId();
        params.uuid = DeviceIdHelper.getInstance(this).getUuid();
        params.accid = ConfigStore.getString("user_id", "");
        params.pageno = pageno;
        AppLog.info("wh###", "提现记录：" + params.toString());

        return params;
    }

    @Override
    public WalletRequestCallback createCallback() {
        return new WalletRequestCallback<WithdrawalsResponse>() {
            @Override
            public void onSuccess(WithdrawalsResponse o) {
                handleResponse(o);
            }

            public void handleResponse(WithdrawalsResponse response) {
                if (response != null) {
                    AppLog.info("wh###", "提现记录：" + new Gson().toJson(response));
                    // Only code 200 counts as success, and any other code shows the load error; a
                    // null response changes nothing on screen.
                    if (response.getCode() == 200) {
                        Typeface mTypeface = FontUtils.getTypeface(WithdrawalsActivity.this, "fonts/WeChatNum.ttf");
                        WithdrawalsActivity.this.tvWithdraw.setTypeface(mTypeface);
                        // Each successful page rewrites the total with the server's money value,
                        // then hands the overall record count and this page's list to showPage.
                        WithdrawalsActivity.this.tvWithdraw.setText(String.format(getString(R.string.wallet_price_formatter), response.data.money));
                        WithdrawalsActivity.this.showPage(response.data.count, response.data.list);
                    } else {
                        WithdrawalsActivity.this.showLoadError();
                    }
                }
            }


        };
    }

    @Override
    public BaseItemAdapter createAdapter(List baseObjectList) {
        return new WithdrawalsAdapter(this, baseObjectList);
    }
}
