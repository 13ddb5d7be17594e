/*
 * Fetches the steward once in onCreate, sending the signed-in user's id, and fills two views from
 * the reply: the WeChat id as text and the QR code image loaded by Glide. Any failure, whether a
 * bad code, missing data or a network error, replaces the WeChat text with the refresh-fail
 * message.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.ExclusiveStewardParams;
import com.torvovex.helper.network.http.ExclusiveStewardRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;

import org.xutils.x;

/**
 * The user's own customer steward: the WeChat id and QR code to add them with.
 */
public class ExclusiveStewardActivity extends BaseActivity {
    /**
     * Built once when the class loads, from the API server URL as it stands at that moment.
     */
    public static final String STEWARD_URL = ApiHelper.apiServerUrl + "user_center/getsteward";
    private TextView weixinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_steward);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        weixinView = (TextView) findViewById(R.id.steward_weixin);
        ExclusiveStewardParams params = new ExclusiveStewardParams(STEWARD_URL);
        // The user id goes in the request's param field; it is "" when the user is signed out.
        params.param = ConfigStore.getString("user_id", "");
        x.http().post(params, new SimpleCallback<ExclusiveStewardRes>() {
            @Override
            public void onSuccess(ExclusiveStewardRes result) {
                if (result == null || result.getCode() != 200 || result.data == null) {
                    weixinView.setText(R.string.ptrl_refresh_fail);
                    return;
                }
                weixinView.setText("微信号：" + result.data.weixin);
                // Glide ties the load to this activity, so a load still running when the screen
                // closes is dropped.
                Glide.with(ExclusiveStewardActivity.this).load(result.data.qrcode)
                        .into((ImageView) findViewById(R.id.steward_qrcode));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                weixinView.setText(R.string.ptrl_refresh_fail);
            }
        });
    }
}
