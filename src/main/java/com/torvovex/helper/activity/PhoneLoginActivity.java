/*
 * Drives a sign-in screen that takes a phone number and an SMS verification code. Text watchers on
 * the two fields decide when the code button and the submit button respond. The code button starts
 * a 60-second countdown and sends a code request. The submit button shows a full-screen loading
 * popup and posts a login request of type 3. A login reply whose message is "404" leads to a
 * registration request; if that succeeds, login runs again with the same phone and code. On
 * success the account data goes into preferences, and half a second later the screen broadcasts a
 * navigation action and closes.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.common.cliplib.network.http.CommonCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.MultiClickListener;
import com.common.cliplib.util.UserManager;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.http.BindInfoParams;
import com.torvovex.helper.network.http.CommonRes;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.network.http.GetSmsParams;
import com.torvovex.helper.network.http.GetVerifyParams;
import com.torvovex.helper.network.http.LoginParams;
import com.torvovex.helper.network.http.LoginRes;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.InviteUtils;
import com.torvovex.helper.utils.Logger;
import com.torvovex.helper.utils.PrefUtils;
import com.torvovex.helper.utils.StatusBarUtils;

import org.xutils.x;

/**
 * 走手机验证码流程，需输入手机号并获取验证码
 */
public class PhoneLoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText verifyEdit;
    private TextView getVerifyButton;
    private ImageView clearButton;
    private PopupWindow loadingPopup;
    private String inviteCode;
    private RelativeLayout bindButton;
    private TextView bindButtonText;
    private Handler handler;
    /**
     * Intent extra key for the invite code. It is read once in onCreate and handed to InviteUtils
     * only after a successful login.
     */
    public static final String INVITE_CODE = "invite_code";

    /**
     * One listener serves the clear icon, the code button and the submit button, dispatching on
     * the clicked view's id.
     */
    private MultiClickListener clickListener = new MultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.delete_phone_number:
                    phoneEdit.setText("");
                    break;
                case R.id.get_verify_bt:
                    // The press is ignored while the countdown runs or the phone field is empty.
                    // The 11-character rule is enforced only through setClickable in the phone
                    // watcher, not here.
                    if (countingDown || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        return;
                    }
                    MobclickAgent.onEvent(PhoneLoginActivity.this, "get_code", "binding");
                    requestVerifyCode();
                    break;
                case R.id.bind_phone_number_bt:
                    showLoadingPopup();
                    MobclickAgent.onEvent(PhoneLoginActivity.this, "binding_click");
                    // For type 3, login's generic parameters carry the phone number in ouid and
                    // the typed code in nickName. The other string arguments are only read by the
                    // type 1 and type 2 branches.
                    login(phoneEdit.getText().toString(), verifyEdit.getText().toString(), "", "", 3, "", "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set on each timer tick and cleared in onFinish. onVerifyCodeFailed calls onFinish directly,
     * which clears it at once.
     */
    private boolean countingDown = false;
    /**
     * Runs for 60000 ms with a tick every 1000 ms.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            countingDown = true;
            // Integer division truncates the remaining time, so 59400 ms shows as 59 seconds.
            getVerifyButton.setText("重新获取(" + millisUntilFinished / 1000 + "S)");
        }

        @Override
        public void onFinish() {
            // Restores the idle label and active colour. Because onVerifyCodeFailed calls this
            // directly after cancel, the button is usable again immediately after a failed
            // request.
            countingDown = false;
            getVerifyButton.setText("获取验证码");
            getVerifyButton.setTextColor(getResources().getColor(R.color.color_ff756a));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_login);

        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });

        // getStringExtra returns null when the extra is absent, so inviteCode may stay null until
        // it is passed to InviteUtils.saveInviteCode.
        try {
            inviteCode = getIntent().getStringExtra(INVITE_CODE);
        } catch (Exception e) {
        }
        // Main-thread handler used only to post the delayed navigation and finish after a
        // successful login.
        handler = new Handler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps later ticks from writing to getVerifyButton after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void initViews() {
        clearButton = (ImageView) findViewById(R.id.delete_phone_number);
        phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
        getVerifyButton = (TextView) findViewById(R.id.get_verify_bt);
        verifyEdit = (EditText) findViewById(R.id.verify_edit);
        bindButton = (RelativeLayout) findViewById(R.id.bind_phone_number_bt);
        bindButtonText = (TextView) findViewById(R.id.bind_phone_number_bt_tv);
        bindButton.setOnClickListener(clickListener);
        getVerifyButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        // The clear icon stays hidden until the phone watcher sees at least one character.
        clearButton.setVisibility(View.INVISIBLE);
        // Sets the submit button's initial state before any text change fires the watchers.
        updateBindButtonState();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // Only exactly 11 characters enable the code button. Typing the 11th digit makes
                // it clickable in the active colour; a 10th or 12th character disables it and
                // greys it out.
                if (s.length() == 11) {
                    getVerifyButton.setClickable(true);
                    getVerifyButton.setTextColor(getResources().getColor(R.color.color_ff756a));
                } else {
                    getVerifyButton.setClickable(false);
                    getVerifyButton.setTextColor(getResources().getColor(R.color.color_AFAFAF));
                }
                // The submit button depends on both fields, so each watcher re-evaluates it.
                updateBindButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBindButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 如果电话号码和验证码都不为空，绑定按钮可点击
     */
    private void updateBindButtonState() {
        // Only emptiness is tested here. Any non-empty phone together with any non-empty code
        // enables submit.
        if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(verifyEdit.getText().toString())) {
            bindButton.setClickable(false);
            bindButton.setBackgroundResource(R.drawable.bind_on_account_disabled);
        } else {
            bindButton.setClickable(true);
            bindButton.setBackgroundResource(R.drawable.bind_on_account_bg);
        }
    }

    /**
     * Builds a LoginParams request with the push registration id and stored user id, then fills
     * fields by type: 1 sets the wx fields, 2 sets the tb fields, 3 sets phone and captcha. Any
     * other type sends only the common fields. The reply goes to onLoginResponse, and type is
     * reused there and in handleLoginSuccess.
     */
    public void login(final String ouid, final String nickName, final String headImg,
                      final String sex, final int type, final String tbOpenId, final String appWeiXinOpenId) {
        LoginParams request = new LoginParams("https://api.service.example/api.php");
        request.setJgRegId(JPushInterface.getRegistrationID(this));
        request.setUid(UserManager.getInstance(this).getUserId());
        request.setAction("userLoginNew");
        switch (type) {
            case 1:
                request.setWxUid(ouid);
                request.setWxname(nickName);
                request.setWximage(headImg);
                request.setAppwxopenid(appWeiXinOpenId);
                // The sex field is forwarded only when it equals one of the two accepted literal
                // values; anything else leaves it unset.
                if (sex.equals("男") || sex.equals("女")) {
                    request.setWxsex(sex);
                }
                break;
            case 2:
                request.setTbopenid(ouid);
                request.setTbname(nickName);
                request.setTbimage(headImg);
                request.setTbuserid(tbOpenId);
                break;
            case 3:
                request.setPhone(ouid);
                request.setCaptcha(nickName);
                break;
            default:
                break;
        }
        Logger.d("phone LoginRes request: ", request.toJSONString());
        x.http().post(request, new SimpleCallback<LoginRes>() {
            @Override
            public void onSuccess(LoginRes result) {
                onLoginResponse(result);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Dismissing the popup and nulling the field lets the next showLoadingPopup call
                // build a fresh popup instead of returning early.
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
                Logger.d("phone LoginRes error: " + throwable);
                Toast.makeText(getApplicationContext(), "手机登录失败，请确认网络是否正确连接", Toast.LENGTH_LONG).show();
                super.onError(throwable, b);
            }

            // Closes the loading popup first, then branches: success goes to handleLoginSuccess, a
            // "404" message goes to registration, and any other failure shows a toast only for
            // type 3.
            public void onLoginResponse(LoginRes loginRes) {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
                Logger.d("Loginactivity phone LoginRes result: " + GsonUtils.getGson().toJson(loginRes));
                if (loginRes.isSuccess()) {
                    handleLoginSuccess(type, loginRes);
                } else {
                    if (loginRes.getMsg().equals("404")) {
                        // bindUser receives the same phone and code. If registration succeeds, it
                        // calls login again.
                        bindUser(ouid, nickName);
                    } else {
                        if (type == 3) {
                            Toast.makeText(getApplicationContext(),
                                    "手机登录失败，" + loginRes.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Registers the phone number with the same captcha under regtype "phone". It does not touch
     * loadingPopup, which onLoginResponse has already dismissed.
     */
    private void bindUser(final String ouid, final String nickName) {
        final BindInfoParams request = new BindInfoParams("https://api.service.example/api.php");
        request.setJgRegId(JPushInterface.getRegistrationID(this));
        request.setAction("userReg");
        request.setRegtype("phone");
        request.setPhone(ouid);
        request.setCaptcha(nickName);
        x.http().post(request, new SimpleCallback<CommonRes>() {
            @Override
            public void onSuccess(CommonRes result) {
                onBindResponse(result);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                Logger.d("login Throwable result: " + throwable);
                Toast.makeText(getApplicationContext(), "登录，请检查网络状态", Toast.LENGTH_LONG).show();
            }

            public void onBindResponse(CommonRes bindInfoRes) {
                Logger.d("binduser onsuccess result: " + GsonUtils.getGson().toJson(bindInfoRes));
                if (bindInfoRes.isSuccess()) {
                    // The refresh broadcast takes the phone value from the edit field at reply
                    // time, not from ouid.
                    Intent msgIntent = new Intent("com.action.REFRESH_USER_DATA");
                    msgIntent.putExtra("refresh_user_type", "phone");
                    msgIntent.putExtra("refresh_user_value", phoneEdit.getText().toString());
                    PhoneLoginActivity.this.sendBroadcast(msgIntent);
                    // Retries login with the original phone and code. If the server again answers
                    // "404", onLoginResponse routes back into bindUser.
                    login(ouid, nickName, "",  "", 3, "", "");
                } else {
                    Toast.makeText(getApplicationContext(), "手机登录失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Persists account fields, refreshes AppConfig state, shows a type-specific notification and a
     * toast, then schedules the delayed close. A null loginRes skips all of this.
     */
    private void handleLoginSuccess(int type, LoginRes loginRes) {
        Logger.d("Loginactivity handleLoadSuccess result " + loginRes);
        if (loginRes != null) {
            Logger.d("phoneLoginactivity handleLoadSuccess mInviteCode " + inviteCode);
            PrefUtils.put("user_id", loginRes.getAccid());
            PrefUtils.put("agent_type", loginRes.getAgent_type());
            // The 1000L literal keeps the product in long arithmetic, so a seconds value of
            // 2,000,000,000 becomes 2,000,000,000,000 milliseconds.
            PrefUtils.put("user_res_time", Long.valueOf(loginRes.getRegister_time() * 1000L));
            PrefUtils.put("account_phone", loginRes.getPhone());

            AppConfig.refreshAccountState();
            // The server's regtype picks which group of profile getters is saved and which
            // account_type code (1, 2 or 3) goes with it. Any other regtype leaves those five keys
            // unchanged.
            if (loginRes.getRegtype().equals("weixin")) {
                saveAccountInfo(1, loginRes.getWxname(), loginRes.getWxUid(),
                        loginRes.getWxsex(), loginRes.getWximage());
            } else if (loginRes.getRegtype().equals("taobao")) {
                saveAccountInfo(2, loginRes.getTbname(), loginRes.getTbopenid(),
                        loginRes.getTbsex(), loginRes.getTbimage());
            } else if (loginRes.getRegtype().equals("phone")) {
                saveAccountInfo(3, loginRes.getName(), loginRes.getPhone(),
                        loginRes.getSex(), loginRes.getImage());
            }
            // Each login type passes a different fixed id as the second argument; type 3 also logs
            // an analytics event.
            if (type == 1) {
                AppConfig.showTaskNotify(1, 1007, "登录成功\n获得1个新人红包", null, "登录成功，获得1个新人红包", true);
            } else if (type == 2) {
                AppConfig.showTaskNotify(1, 1006, "登录成功\n获得1个新人红包", null, "登录成功，获得1个新人红包", true);
            }
            if (type == 3) {
                MobclickAgent.onEvent(this, "tbLogin", "phone");
                AppConfig.showTaskNotify(1, 1004, "登录成功\n获得1个新人红包", null, "登录成功，获得1个新人红包", true);
            }
            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
            AppConfig.saveLoginInfo(loginRes);
            AppConfig.syncUserData();
            // After 500 ms the posted runnable broadcasts the navigation action and finishes the
            // activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("com.android.action.GO_TO_PERSON");
                    sendBroadcast(intent);
                    finish();
                }
            }, 500);

            // Runs right away, before the delayed runnable, so the invite code is saved while the
            // screen is still open.
            InviteUtils.saveInviteCode(inviteCode);
        }
    }

    /**
     * Writes five preference entries. The type argument is the same 1, 2 or 3 code chosen in
     * handleLoginSuccess.
     */
    private void saveAccountInfo(int type, String name, String account, String sex, String iconUrl) {
        PrefUtils.put("account_type", Integer.valueOf(type));
        PrefUtils.put("account_name", name);
        PrefUtils.put("account", account);
        PrefUtils.put("account_sex", sex);
        PrefUtils.put("account_iconurl", iconUrl);
    }

    private void showLoadingPopup() {
        // A popup is created only when none is held, so repeated submit presses before a reply do
        // not stack popups. It fills the window, and outside touches do not dismiss it.
        if (loadingPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.jump_loading, null);
            TextView textTip = (TextView) contentView.findViewById(R.id.wait_textview);
            textTip.setText("正在验证...");
            loadingPopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void onVerifyCodeFailed() {
        // CountDownTimer.cancel does not invoke onFinish, so it is called explicitly to clear
        // countingDown and restore the button.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 处理获取验证码逻辑，获取60秒可重复点击。
     */
    private void requestVerifyCode() {
        // The first onTick arrives only after start, so the label and grey colour are set by hand
        // for the first second.
        getVerifyButton.setText("重新获取(60S)");
        getVerifyButton.setTextColor(getResources().getColor(R.color.color_AFAFAF));
        // The countdown starts before the request is sent; a failed shared-api request stops it
        // and tells the user.
        countDownTimer.start();
        // Which endpoint is used depends on the app's package name. The first branch only logs the
        // reply and the error.
        if (getPackageName().equals("com.duhui.youhui")) {
            GetSmsParams request = new GetSmsParams("https://sms.service.example/index.php/api/br/index/get_sms");
            request.phone = phoneEdit.getText().toString();
            x.http().post(request, new SimpleCallback<CommonCodeResponse>() {
                @Override
                public void onSuccess(CommonCodeResponse result) {
                    onCodeResponse(result);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Logger.d("获取验证码失败");
                    super.onError(throwable, b);
                }

                public void onCodeResponse(CommonCodeResponse response) {
                    if (response != null) {
                        Logger.d("获取验证码是否成功 " + response.getCode() + " " + response.getMsg());
                    }
                }
            });
        } else {
            // The shared endpoint sends the phone number, push registration id and action name.
            GetVerifyParams request = new GetVerifyParams("https://api.service.example/api.php");
            request.setPhone(phoneEdit.getText().toString());
            request.setJgRegId(JPushInterface.getRegistrationID(this));
            request.setAction("sendCaptcha");
            x.http().post(request, new SimpleCallback<EncryptCommonResponse>() {
                @Override
                public void onSuccess(EncryptCommonResponse result) {
                    onVerifyResponse(result);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Logger.d("获取验证码失败 " + " toString " + throwable.toString() + " getMessage " + throwable.getMessage());
                    onVerifyCodeFailed();
                    super.onError(throwable, b);
                }

                public void onVerifyResponse(EncryptCommonResponse response) {
                    if (response != null) {
                        Logger.d("获取验证码是否成功 " + response.isSuccess() + " " + response.getMsg());
                        // A reply that is present but unsuccessful resets the countdown. A null
                        // reply leaves it running.
                        if (!response.isSuccess()) {
                            onVerifyCodeFailed();
                        }
                    }
                }
            });
        }
    }
}
