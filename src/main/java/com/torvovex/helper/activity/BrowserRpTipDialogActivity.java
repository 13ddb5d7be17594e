/*
 * Shows a dialog-styled tip whose layout depends on whether a user id is stored and whether it was
 * opened from the boutique page, and it records that the newcomer dialog was shown. The login
 * button opens PhoneLoginActivity with request code 69. When that returns, a user id is present
 * and that user has no stored red-packet flag, it posts a random-number request. On a 200 code
 * with data, it sets the flag for that user and opens NewUserRpByShareActivity with the returned
 * number. Each branch after the login result finishes the page, and finish always fades out.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppConfig;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.GetRandNumParams;
import com.torvovex.helper.network.http.GetRandNumRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;

import org.xutils.x;

public class BrowserRpTipDialogActivity extends BaseActivity {
    /**
     * Boolean extra that is read with a default of true, so callers that omit it get the boutique
     * artwork.
     */
    public static final String EXTRA_IS_FORM_BOUTIQUE = "is_form_boutique";
    private boolean isFormBoutique;
    private boolean isLoggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.ManualGuideTheme);
        setContentView(R.layout.activity_browser_tip_dialog);

        isFormBoutique = getIntent().getBooleanExtra(EXTRA_IS_FORM_BOUTIQUE, true);

        // Login state is read only here. It is not re-read after returning from PhoneLoginActivity, so
        // the views keep their pre-login layout.
        if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            isLoggedIn = false;
        } else {
            isLoggedIn = true;
        }
        //记录新手弹框已经显示
        ConfigStore.put("new_bie_dialog", true);
        initViews();
    }

    private void initViews() {
        ImageView haveLoginView = (ImageView) findViewById(R.id.have_login_ly);
        ImageView imgView = (ImageView) findViewById(R.id.img2);
        RelativeLayout noLoginLayout = (RelativeLayout) findViewById(R.id.no_login_ly);

        // Logged-in users see only have_login_ly, which gets one of two backgrounds. Logged-out
        // users see no_login_ly, and the img2 background is swapped instead.
        if (isLoggedIn) {
            haveLoginView.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            if (isFormBoutique) {
                haveLoginView.setBackgroundResource(R.drawable.logged_in_commodity_pop_up_bg);
            } else {
                haveLoginView.setBackgroundResource(R.drawable.logged_in_list_pop_up_bg);
            }
        } else {
            haveLoginView.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            if (isFormBoutique) {
                imgView.setBackgroundResource(R.drawable.browse_commodity);
            } else {
                imgView.setBackgroundResource(R.drawable.browse_list);
            }
        }

        ImageView loginBt = (ImageView) findViewById(R.id.login_bt);
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 69 must match the check in onActivityResult; changing one requires
                // changing the other.
                startActivityForResult(new Intent(BrowserRpTipDialogActivity.this, PhoneLoginActivity.class), 69);

            }
        });
        findViewById(R.id.red_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode. A cancelled login still runs this path
        // and simply finishes when no user id was stored.
        if (requestCode == 69) {
            final String userId = ConfigStore.getString("user_id", "");
            if (userId.length() > 0) {
                // The flag key includes the user id, so each account is tracked separately. It is
                // set only after a 200 response with data, so a failed request lets a later login
                // try again.
                if (!ConfigStore.getBoolean("have_show_newuser_redp_" + userId, false)) {
                    GetRandNumParams params = new GetRandNumParams(ApiHelper.RAND_NUM_URL);
                    params.accid = ConfigStore.getString("user_id", "");
                    params.appid = ApiHelper.appId;
                    params.uuid = DeviceIdHelper.getInstance(AppConfig.getContext()).getUuid();
                    params.type = 2;
                    x.http().post(params, new SimpleCallback<GetRandNumRes>() {

                        @Override
                        public void onSuccess(GetRandNumRes result) {
                            handleResponse(result);
                        }

                        public void handleResponse(GetRandNumRes res) {
                            AppLog.debug("GetRandNumRes result " + AppConfig.getGson().toJson(res));
                            // A non-200 code or null data skips the new-user screen but still
                            // finishes below.
                            if (res.getCode() == 200) {
                                if (res.data != null){
                                    ConfigStore.put("have_show_newuser_redp_" + userId, true);
                                    NewUserRpByShareActivity.startWithPrice(BrowserRpTipDialogActivity.this, res.data.num);
                                }
                            }
                            // Runs after startActivity, so the tip closes while
                            // NewUserRpByShareActivity opens over it.
                            finish();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            finish();
                            AppLog.debug("GetRandNumRes onError " + ex);
                        }
                    });
                }else {
                    finish();
                }
            }else {
                finish();
            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish() so every close path, including the close button, uses the
        // fade pair.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
