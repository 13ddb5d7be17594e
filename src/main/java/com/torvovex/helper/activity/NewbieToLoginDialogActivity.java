/*
 * Dialog-themed prompt asking a new user to log in. Opening it records new_bie_dialog as true in
 * AuthStore. The login button starts PhoneLoginActivity for a result. When that returns and a
 * user_id is stored, the activity POSTs a random-number request, at most once per successful user.
 * On code 200 with data it marks that user as shown and opens NewUserRpByShareActivity with the
 * number as the price. Every outcome of the login result ends by finishing this dialog with a
 * fade.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppConfig;
import com.common.cliplib.util.AuthStore;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.GetRandNumParams;
import com.torvovex.helper.network.http.GetRandNumRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;

import org.xutils.x;

public class NewbieToLoginDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_newbietologin_dialog);

        ((ImageView) findViewById(R.id.login_bt)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 69 is the request code checked in onActivityResult. The result code is not
                // inspected there, so a cancelled login still goes through the checks.
                startActivityForResult(new Intent(NewbieToLoginDialogActivity.this, PhoneLoginActivity.class), 69);
            }
        });

        findViewById(R.id.red_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set on every creation, before any login happens.
        AuthStore.put("new_bie_dialog",true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 69) {
            String userId = AuthStore.getString("user_id", "");
            // An empty ID means no logged-in user, so the dialog just closes.
            if (userId.length() > 0) {
                // The per-user key limits the red packet to one showing per account. It becomes
                // true only after a successful response.
                boolean isShow_ = ConfigStore.getBoolean("have_show_newuser_redp_" + userId, false);
                if (!isShow_) {
                    GetRandNumParams params = new GetRandNumParams(ApiHelper.RAND_NUM_URL);
                    params.accid = ConfigStore.getString("user_id", "");
                    params.appid = ApiHelper.appId;
                    params.uuid = DeviceIdHelper.getInstance(AppConfig.getContext()).getUuid();
                    params.type = 2;
                    x.http().post(params, new SimpleCallback<GetRandNumRes>() {

                        @Override
                        public void onSuccess(GetRandNumRes o) {
                            handleRandNumResult(o);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            super.onError(throwable, b);
                            // A failed request closes the dialog without marking the user, so a
                            // later login tries again.
                            finish();
                            AppLog.debug("GetRandNumRes onError " + throwable);
                        }

                        public void handleRandNumResult(GetRandNumRes res) {
                            AppLog.debug("GetRandNumRes result " + AppConfig.getGson().toJson(res));
                            // Any other code, or missing data, leaves the flag false and only
                            // closes the dialog.
                            if (res.getCode() == 200 && res.data != null) {
                                ConfigStore.put("have_show_newuser_redp_" + userId, true);
                                // startWithPrice adds NEW_TASK, and this dialog finishes right
                                // after, leaving the red-packet screen on top.
                                NewUserRpByShareActivity.startWithPrice(NewbieToLoginDialogActivity.this, res.data.num);

                            }
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡入淡出效果
    }
}
