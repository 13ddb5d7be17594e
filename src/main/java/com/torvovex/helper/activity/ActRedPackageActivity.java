/*
 * Reuses the wallet list layout for activity red envelopes: it hides the income line, relabels the
 * screen, then makes one request for page 1 of the list. When a reply arrives the progress bar
 * goes away, and the screen ends in one of three states: an error text, the total with an
 * empty-list notice, or the total with the list shown in place of the wait layout.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.torvovex.helper.adapter.DayRedEnvelopeAdapter;
import com.torvovex.helper.network.http.ActRedPackageListResponse;
import com.torvovex.helper.network.http.RebeateListParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.ConfigStore;

import org.xutils.x;

/**
 * Activity red envelopes the user has received, with their total.
 */
public class ActRedPackageActivity extends BaseActivity {
    private TextView waitTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walletlist_base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Blanking the action bar title leaves toolbar_tv as the only title on screen.
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.toolbar_tv)).setText("活动红包");
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.line_income).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_withdrawtitle)).setText("活动红包(元)");
        waitTextView = (TextView) findViewById(R.id.wait_textview);
        loadData();
    }

    private void loadData() {
        // The request names the user by app id, channel, device uuid and account id; the account
        // id is "" when the user is signed out.
        RebeateListParams params = new RebeateListParams(ApiHelper.RED_ENVELOPE_LIST_URL);
        params.appid = ApiHelper.appId;
        params.channel = AppConfig.getChannelId();
        params.uuid = DeviceIdHelper.getInstance(this).getUuid();
        params.accid = ConfigStore.getString("user_id", "");
        params.pageno = 1;
        x.http().post(params, new SimpleCallback<ActRedPackageListResponse>() {
            @Override
            public void onSuccess(ActRedPackageListResponse result) {
                findViewById(R.id.wait_progress_bar).setVisibility(View.GONE);
                // Any code other than 200, or missing data, counts as a failure and leaves the
                // wait layout showing the error text.
                if (result == null || result.getCode() != 200 || result.data == null) {
                    waitTextView.setText(R.string.ptrl_refresh_fail);
                    return;
                }
                ((TextView) findViewById(R.id.tv_withdraw)).setText(
                        String.format(getString(R.string.wallet_price_formatter), result.data.money));
                // The total is already set at this point, so an empty list still shows the amount
                // above the notice.
                if (result.data.list == null || result.data.list.isEmpty()) {
                    waitTextView.setText("暂无活动红包");
                    return;
                }
                ListView listView = (ListView) findViewById(R.id.person_list_refresh_lv);
                listView.setAdapter(new DayRedEnvelopeAdapter(ActRedPackageActivity.this, result.data.list));
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.wait_layout).setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The parent's handling runs first, then the screen shows the same error text as a
                // failed reply.
                super.onError(ex, isOnCallback);
                findViewById(R.id.wait_progress_bar).setVisibility(View.GONE);
                waitTextView.setText(R.string.ptrl_refresh_fail);
            }
        });
    }
}
