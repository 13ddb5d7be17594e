/*
 * Lets a user link a phone number to a WeChat or Taobao identity, or log in with it, using an SMS
 * captcha. onCreate reads the platform identity from intent extras, and the user then types a
 * phone number and a captcha. sendVerifyCode starts a 60-second countdown and posts a sendCaptcha
 * request; submitBind posts a userReg request carrying the phone, the captcha and the platform
 * fields. On success the screen broadcasts a user-data refresh. A user already stored under
 * user_id in ConfigStore just gets a confirmation, while a new user has the login data saved by
 * onBindSuccess; either way the screen returns result 2 and finishes. The flag isCounting, set and
 * cleared by countDownTimer, blocks new captcha requests while a countdown runs, and onDestroy
 * cancels the timer.
 */
package com.torvovex.helper.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.http.BindInfoParams;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.network.http.GetVerifyParams;
import com.torvovex.helper.network.http.LoginRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ViewUtils;
import com.torvovex.helper.view.ConfirmDialog;
import com.torvovex.helper.view.MessageDialog;

import org.xutils.x;

/**
 * sendVerifyCode 发送的单独api
 * submitBind 提交的 带上参数类型和值
 */
public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The value read under this key decides which platform fields submitBind sends; it only
     * handles "weixin" and "taobao".
     */
    public static final String KEY_TYPE = "type";// 绑定的平台类型 weixin 或 taobao
    public static final String KEY_PLATFORM_ID = "platform_id";// 绑定的平台id 淘宝uid 或者微信openid
    public static final String KEY_BIND_NAME = "bind_name";// 绑定的平台 昵称
    public static final String KEY_BIND_IMG = "bind_img";// 绑定的平台 头像
    public static final String KEY_TBUSER_ID = "tbuser_id";// 绑定的淘宝用户id
    public static final String KEY_WX_OPEN_ID = "wx_open_id";// 绑定的微信openid


    private Toolbar toolbar;
    private EditText phoneEdit;
    private EditText verifyEdit;
    private TextView getVerifyBt;
    private RelativeLayout bindPhoneBt;
    private TextView bindPhoneBtTv;
    private ImageView deletePhoneBt;
    /**
     * getStringExtra returns null for an extra that is absent, replacing these empty defaults, so
     * later code checks the optional values with TextUtils.isEmpty.
     */
    private String userId = "";
    private String loginType = "";
    private String platformId = "";
    private String bindName = "";
    private String bindImg = "";
    private String tbUserId = "";
    private String wxOpenId = "";
    /**
     * Set on each tick and cleared in onFinish; onClick refuses to request a new captcha while it
     * is true.
     */
    private boolean isCounting = false;
    /**
     * Runs for 60 seconds and ticks every second; the label shows whole seconds left, so at 42,300
     * ms remaining it shows 42.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
            getVerifyBt.setText("重新获取(" + (millisUntilFinished / 1000) + "S)");
        }

        @Override
        public void onFinish() {
            // Also called directly from onVerifyCodeFailed, so a failed request unlocks the button
            // and restores its label and active colour at once.
            isCounting = false;
            getVerifyBt.setText("获取验证码");
            getVerifyBt.setTextColor(getResources().getColor(R.color.color_ff756a));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_number);
        StatusBarUtils.setStatusBarBackground(BindPhoneNumberActivity.this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any exception while reading the extras is swallowed, leaving the fields as they were.
        try {
            Intent intent = getIntent();
            userId = intent.getStringExtra("user_id");
            loginType = intent.getStringExtra(KEY_TYPE);
            platformId = intent.getStringExtra(KEY_PLATFORM_ID);
        } catch (Exception e) {
        }

        try {
            Intent intent = getIntent();
            bindName = intent.getStringExtra(KEY_BIND_NAME);
            bindImg = intent.getStringExtra(KEY_BIND_IMG);
            tbUserId = intent.getStringExtra(KEY_TBUSER_ID);
            wxOpenId = intent.getStringExtra(KEY_WX_OPEN_ID);
        } catch (Exception e) {
        }
        MobclickAgent.onEvent(this, "binding_view");
        initViews();
    }

    private void initViews() {
        deletePhoneBt = (ImageView) findViewById(R.id.delete_phone_number);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
        verifyEdit = (EditText) findViewById(R.id.verify_edit);
        getVerifyBt = (TextView) findViewById(R.id.get_verify_bt);
        bindPhoneBt = (RelativeLayout) findViewById(R.id.bind_phone_number_bt);
        bindPhoneBtTv = (TextView) findViewById(R.id.bind_phone_number_bt_tv);

        Drawable drawable = getResources().getDrawable(R.drawable.newbie_red_packets);
        // setCompoundDrawables draws using the drawable's own bounds, so a 17dp square is set here
        // first.
        drawable.setBounds(0, 0, ViewUtils.dpToPx(17.0F), ViewUtils.dpToPx(17.0F));
        bindPhoneBtTv.setCompoundDrawables(null, null, drawable, null);

        bindPhoneBt.setOnClickListener(this);
        getVerifyBt.setOnClickListener(this);
        deletePhoneBt.setOnClickListener(this);
        // Starts hidden, and updateButtonState makes the bind button start disabled because both
        // fields are empty.
        deletePhoneBt.setVisibility(View.INVISIBLE);
        updateButtonState();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    deletePhoneBt.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneBt.setVisibility(View.INVISIBLE);

                }

                // Exactly 11 characters makes the captcha button clickable and coloured active;
                // any other length makes it unclickable and grey. This is the only length check
                // made on the number.
                if (s.length() == 11) {
                    getVerifyBt.setClickable(true);
                    getVerifyBt.setTextColor(getResources().getColor(R.color.color_ff756a));
                } else {
                    getVerifyBt.setClickable(false);
                    getVerifyBt.setTextColor(getResources().getColor(R.color.color_AFAFAF));
                }

                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The bind button is enabled only when both the phone and captcha fields are non-empty; their
     * content is not checked further.
     */
    private void updateButtonState() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(verifyEdit.getText().toString())) {
            bindPhoneBt.setClickable(false);
            bindPhoneBt.setBackgroundResource(R.drawable.bind_on_account_disabled);
        } else {
            bindPhoneBt.setClickable(true);
            bindPhoneBt.setBackgroundResource(R.drawable.bind_on_account_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_phone_number:
                phoneEdit.setText("");
                break;
            case R.id.get_verify_bt:
                // onClick has its own guard, requiring a non-empty number and no countdown in
                // progress, so repeated taps during the countdown send nothing.
                if (!isCounting && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    MobclickAgent.onEvent(this, "get_code", "binding");
                    sendVerifyCode();
                }
                break;
            case R.id.bind_phone_number_bt:
                MobclickAgent.onEvent(this, "binding_click");
                submitBind();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a userReg request to the fixed API URL with the push registration id, the phone and
     * captcha, and the platform fields chosen by loginType.
     */
    private void submitBind() {

        BindInfoParams params = new BindInfoParams("https://api.sample-shop.example/api.php");
        params.setJgRegId(JPushInterface.getRegistrationID(this));
        params.setAction("userReg");
        // An empty or unrecognised loginType sends only the phone, the captcha, the action and the
        // push id; for a known platform, platformId is always sent and the name, image and second
        // id only when non-empty.
        if (!TextUtils.isEmpty(loginType)) {
            if (loginType.equals("weixin")) {
                params.setRegtype("weixin");
                params.setWxopenid(platformId);
                if (!TextUtils.isEmpty(bindName)) {
                    params.setWxname(bindName);
                }

                if (!TextUtils.isEmpty(wxOpenId)) {
                    params.setAppwxopenid(wxOpenId);
                }

                if (!TextUtils.isEmpty(bindImg)) {
                    params.setWximage(bindImg);
                }
            } else if (loginType.equals("taobao")) {
                params.setRegtype("taobao");
                params.setTbopenid(platformId);
                if (!TextUtils.isEmpty(bindName)) {
                    params.setTbname(bindName);
                }

                if (!TextUtils.isEmpty(tbUserId)) {
                    params.setTbuserid(tbUserId);
                }

                if (!TextUtils.isEmpty(bindImg)) {
                    params.setTbimage(bindImg);
                }
            }
        }
        params.setPhone(phoneEdit.getText().toString());
        params.setCaptcha(verifyEdit.getText().toString());

        x.http().post(params,
                new SimpleCallback<LoginRes>() {


                    @Override
                    public void onSuccess(LoginRes result) {
                        handleLoginResult(result);
                    }

                    public void handleLoginResult(LoginRes res) {
                        AppLog.debug("binduser onsuccess result: " + GsonUtils.getGson().toJson(res));
                        if (res.isSuccess()) {
                            MobclickAgent.onEvent(BindPhoneNumberActivity.this, "tbLogin", "phone");
                            Intent intent = new Intent("com.action.REFRESH_USER_DATA");
                            intent.putExtra("refresh_user_type", "phone");
                            intent.putExtra("refresh_user_value", phoneEdit.getText().toString());
                            sendBroadcast(intent);

                            // A stored user_id means the user was already logged in, so the call
                            // only binds; without one, onBindSuccess stores the login data,
                            // including user_id.
                            if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                                Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_LONG).show();
                                setResult(2);
                                finish();
                            } else {//登录
                                // WeChat maps to 1 and any other type to 2; onBindSuccess uses
                                // this to pick which of its two red-envelope requests to send.
                                int loginType = 1;
                                if (!BindPhoneNumberActivity.this.loginType.equals("weixin")) {
                                    loginType = 2;
                                }
                                onBindSuccess(loginType, res);
                                setResult(2);
                                finish();
                            }
                        } else {
                            // On failure a logged-in user stays on this screen, with a dialog when
                            // the server message reports the number already bound and a toast
                            // otherwise; a user who is not logged in sees a toast and the screen
                            // closes.
                            if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                                if (res.getMsg().equals("exist") || res.getMsg().equals("手机号已绑定")) {
                                    showMessageDialog("该手机号码已被绑定，请更换新号码");
                                } else {
                                    if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                                        Toast.makeText(getApplicationContext(), "绑定失败，msg：" + res.getMsg(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "绑定失败，msg：" + res.getMsg(), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        AppLog.debug("binduser Throwable result: " + ex);

                        // A network error uses the same split: logged-in users stay to retry,
                        // others leave the screen without a message.
                        if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                            Toast.makeText(getApplicationContext(), "绑定失败，请检查网络状态", Toast.LENGTH_LONG).show();
                        } else {
                            finish();
                        }

                    }
                });
    }

    /**
     * Saves the server's login result: the account id as user_id, the registration time, profile
     * fields for the account type, and the bind info through ApiHelper; nothing happens on a null
     * result.
     */
    private void onBindSuccess(int type, final LoginRes result) {
        if (result != null) {
            ConfigStore.put("user_id", result.getAccid());
            // Stored in milliseconds; the long literal makes the product long, for example 1,000
            // seconds becomes 1,000,000.
            ConfigStore.put("user_res_time", result.getRegister_time() * 1000L);
            ApiHelper.changeMoneyStatus();
            // The regtype sets account_type: 1 for weixin, 2 for taobao, 3 for phone; a WeChat or
            // Taobao account also stores its extra id and the phone number.
            if (result.getRegtype().equals("weixin")) {
                saveAccountInfo(1,
                        result.getWxname(), result.getWxUid(),
                        result.getWxsex(), result.getWximage());
                ConfigStore.put("account_wxopen_id", result.getAppwxopenid());
                ConfigStore.put("account_phone", result.getPhone());

            } else if (result.getRegtype().equals("taobao")) {
                saveAccountInfo(2,
                        result.getTbname(), result.getTbopenid(),
                        result.getTbsex(), result.getTbimage());
                ConfigStore.put("account_tbuser_id", result.getTbuserid());
                ConfigStore.put("account_phone", result.getPhone());
            } else if (result.getRegtype().equals("phone")) {
                saveAccountInfo(3,
                        result.getName(), result.getPhone(), result.getSex(),
                        result.getImage());
            }
            // The type argument, not the server's regtype, chooses which red-envelope event is
            // requested; types other than 1 and 2 request none.
            if (type == 1) {
                ApiHelper.requestEventRedEnvelope(1, 1007, "登录成功\n获得1个新人红包", null, "登录成功，获得1个新人红包", true);
            } else if (type == 2) {
                ApiHelper.requestEventRedEnvelope(1, 1006, "登录成功\n获得1个新人红包", null, "登录成功，获得1个新人红包", true);
            }
            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG)
                    .show();
            ApiHelper.saveBindAccountInfo(result);
        }
    }

    /**
     * Writes the five common account keys shared by all three account types.
     */
    private void saveAccountInfo(int type, String name, String account,
                                 String sex, String iconUrl) {
        ConfigStore.put("account_type", type);
        ConfigStore.put("account_name", name);
        ConfigStore.put("account", account);
        ConfigStore.put("account_sex", sex);
        ConfigStore.put("account_iconurl", iconUrl);
    }

    public void showMessageDialog(String messageStr) {
        // The dialog cannot be cancelled by back or an outside touch; only its confirm callback
        // dismisses it.
        MessageDialog dialog = new MessageDialog(BindPhoneNumberActivity.this, R.style.dialog, messageStr, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to getVerifyBt after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void onVerifyCodeFailed() {
        // cancel does not call onFinish, so it is called by hand to clear isCounting and reset the
        // button before the error toast.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
    }

    private void sendVerifyCode() {
        // The label and grey colour are set before the timer starts so the button changes at once,
        // and the countdown runs while the request is in flight.
        getVerifyBt.setText("重新获取(60S)");
        getVerifyBt.setTextColor(getResources().getColor(R.color.color_AFAFAF));
        countDownTimer.start();

        GetVerifyParams params = new GetVerifyParams("https://api.sample-shop.example/api.php");
        params.setPhone(phoneEdit.getText().toString());
        params.setJgRegId(JPushInterface.getRegistrationID(this));
        params.setAction("sendCaptcha");
        x.http().post(params,
                new SimpleCallback<EncryptCommonResponse>() {


                    @Override
                    public void onSuccess(EncryptCommonResponse result) {
                        handleResponse(result);
                    }

                    public void handleResponse(EncryptCommonResponse response) {
                        AppLog.debug("获取验证码是否成功 " + response.isSuccess() + " " + response.getMsg());
                        // Only a failure reply is acted on; on success the countdown keeps running
                        // so that the code is not requested again too soon.
                        if (!response.isSuccess()) {
                            onVerifyCodeFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        AppLog.debug("获取验证码失败" + "  toString " + ex.toString() + " getMessage " + ex.getMessage());
                        // Both an error reply and a transport error go through onVerifyCodeFailed,
                        // so the button unlocks either way.
                        onVerifyCodeFailed();
                        super.onError(ex, isOnCallback);
                    }
                });
    }

}
