/*
 * Shows the signed-in user's Taobao coin and JD bean check-in status, lets them authorize either
 * platform, and lists their past rewards in two tabs. When a user id is stored, onCreate first
 * paints the cached auth states and then calls loadData, which runs the JD login check, the
 * sign-count request and both reward-list requests in parallel. The JD check's callback then runs
 * the Taobao check, and each platform found authorized triggers fetchTbCoin or fetchJdBean. These
 * fetches report the day's reward to the server, reload that platform's list and the counts, and
 * record the outcome in resultIntent as the activity result. The tbState and jdState fields,
 * selectedType and the two adapters are shared between the click handlers, the network callbacks
 * and onActivityResult.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.AuthHelper;
import com.common.cliplib.util.AuthHelper.STATE;
import com.common.cliplib.util.AuthHelper.SignStateCallback;
import com.common.cliplib.util.AuthHelper.StateCallback;
import com.google.gson.Gson;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.login.KeplerApiManager;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.CoinAndBeanAdapter;
import com.torvovex.helper.network.http.AddCoinAndJDParams;
import com.torvovex.helper.network.http.CoinAndBeanListResponse;
import com.torvovex.helper.network.http.SignNumResponse;
import com.torvovex.helper.network.http.SignnumParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class JdBeanTbCoinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to setResult each time a sign query returns, together with resultIntent, so a caller
     * receives whatever extras have built up by the time the activity finishes.
     */
    public static final int RESULT_CODE_SIGN = 0x458;

    private LinearLayout netErrorView;

    private TextView tbLoginStateView;
    private TextView jdLoginStateView;
    private TextView tbSignTimesView;
    private TextView jdSignTimesView;
    private ImageView jdSelectedIcon;
    private ImageView coinSelectedIcon;
    private RadioButton coinRadioButton;
    private RadioButton beanRadioButton;
    private NoScrollListView tbListView;
    private NoScrollListView jdListView;
    private TextView noDataView;
    private TextView netErrorText;
    private RelativeLayout waitLayout;
    private RadioGroup typeRadioGroup;
    private TextView guideBookView;

    /**
     * Both state fields stay null until a login check, a login callback or onActivityResult
     * assigns them. onClick only reacts to LOGIN_LOSE or NOT_LOGIN, so tapping an auth label while
     * a field is still null does nothing.
     */
    private STATE tbState;
    private STATE jdState;
    private AuthHelper authHelper;
    /**
     * Each adapter stays null until loadCoinList receives a non-empty list for its platform. The
     * tab listener treats null as "nothing to show" and displays the no-data view instead.
     */
    private CoinAndBeanAdapter tbAdapter;
    private CoinAndBeanAdapter jdAdapter;
    private RelativeLayout listContainer;

    private TextView tbSumView;
    private TextView jdSumView;
    private TextView tbSignView;
    private TextView jdSignView;

    /**
     * One Intent is reused for the whole session, so extras written by the Taobao and JD callbacks
     * add up. Each callback calls setResult again with the same object.
     */
    Intent resultIntent = new Intent();

    /**
     * 0 means the coin tab (radio1) is selected and 1 the bean tab (radio2). loadSignNum reads it
     * to decide whether a zero sign count should show the no-data view.
     */
    public int selectedType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdbean_tbcoin);

        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        // Must be created before loadAuthStates or fetchTbCoin run, since both call this instance.
        authHelper = new AuthHelper(this);

        initViews();
        // Without a stored user id nothing is loaded and the auth labels keep their layout
        // defaults. Tapping one of them then starts the phone login (request 69).
        if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            loadAuthStates();
            // The wait layout is hidden again only in loadSignNum's success callback.
            waitLayout.setVisibility(View.VISIBLE);
            loadData();
        } else {
            waitLayout.setVisibility(View.GONE);
        }


    }

    private void loadAuthStates() {
        // Only updates the views; the state fields are set by the login checks
        STATE lastTbState = authHelper.getLastState(false);
        // Both calls pass getData false, so the cached states only restyle the views and start no
        // sign query. The real queries come from checkJdLogin.
        updateJdState(authHelper.getLastState(true), false);
        updateTbState(lastTbState, false);
    }

    /**
     * The four requests are started back to back without waiting for one another, so their
     * callbacks can arrive in any order. Per loadCoinList's doc, 1 is Taobao and 2 is JD.
     */
    private void loadData() {
        checkJdLogin();
        loadSignNum();
        loadCoinList(1);
        loadCoinList(2);

    }

    private void initViews() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JdBeanTbCoinActivity.this.finish();
            }
        });
        netErrorView = (LinearLayout) findViewById(R.id.net_error_view);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        guideBookView = (TextView) findViewById(R.id.tv_guidebook);

        guideBookView.setOnClickListener(this);
        jdLoginStateView = (TextView) findViewById(R.id.jdbean_login_state);
        tbLoginStateView = (TextView) findViewById(R.id.tbcoin_login_state);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        netErrorText = (TextView) findViewById(R.id.tv_neterror);

        jdSignView = (TextView) findViewById(R.id.tv_jingdong_sign);
        tbSignView = (TextView) findViewById(R.id.tv_taobao_sign);
        tbSumView = (TextView) findViewById(R.id.tv_taobao_num);
        jdSumView = (TextView) findViewById(R.id.tv_jingdong_num);

        netErrorText.setOnClickListener(this);
        jdLoginStateView.setOnClickListener(JdBeanTbCoinActivity.this);
        tbLoginStateView.setOnClickListener(JdBeanTbCoinActivity.this);

        tbSignTimesView = (TextView) findViewById(R.id.tb_SignTimes);
        jdSignTimesView = (TextView) findViewById(R.id.jd_SignTimes);

        jdSelectedIcon = (ImageView) findViewById(R.id.jd_selected);
        coinSelectedIcon = (ImageView) findViewById(R.id.coin_selected);
        coinRadioButton = (RadioButton) findViewById(R.id.radio1);
        beanRadioButton = (RadioButton) findViewById(R.id.radio2);
        tbListView = (NoScrollListView) findViewById(R.id.listview_tb);
        jdListView = (NoScrollListView) findViewById(R.id.listview_jd);

        listContainer = (RelativeLayout) findViewById(R.id.rl_list);
        // Hidden until loadCoinList receives a non-empty list for either platform.
        listContainer.setVisibility(View.GONE);

        typeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Each case updates selectedType, the tab icons and the text colours, then shows
                // the matching list, or the no-data view if that platform's adapter has not been
                // built.
                switch (checkedId) {
                    case R.id.radio1:
                        selectedType = 0;
                        coinSelectedIcon.setVisibility(View.VISIBLE);
                        jdSelectedIcon.setImageResource(R.drawable.right_history);

                        coinRadioButton.setTextColor(getResources().getColor(R.color.color_a35104));
                        beanRadioButton.setTextColor(getResources().getColor(R.color.color_888888));
                        if(tbAdapter != null){
                            updateListVisibility(false, false);
                        } else {
                            updateListVisibility(true, false);
                        }
                        break;
                    case R.id.radio2:
                        selectedType = 1;
                        coinSelectedIcon.setVisibility(View.GONE);
                        jdSelectedIcon.setImageResource(R.drawable.right_history_selected);

                        coinRadioButton.setTextColor(getResources().getColor(R.color.color_888888));
                        beanRadioButton.setTextColor(getResources().getColor(R.color.color_a35104));

                        if(jdAdapter != null){
                            updateListVisibility(false, true);
                        } else {
                            updateListVisibility(true, true);
                        }
                        break;
                }
            }
        });
        // Tapping the title fetches JD orders with arguments 1, 0 and an empty list, and only logs
        // what comes back.
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthHelper.fetchJdOrders(1, 0, new ArrayList<String>(), new AuthHelper.OrdersCallback() {
                    @Override
                    public void onOrdersFetched(List<String> orders) {
                        AppLog.debug("getJdOrdersResult :" + orders.toString());
                    }
                });
            }
        });
    }

    /**
     * When isEmpty is true, both lists are hidden and the no-data view is shown, whatever bean
     * says. Otherwise exactly one list is shown: for example, (false, true) shows jdListView and
     * hides tbListView and noDataView.
     */
    public void updateListVisibility(boolean isEmpty, boolean bean){
        if(isEmpty){
            tbListView.setVisibility(View.GONE);
            jdListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            return;
        }

        if(bean){
            noDataView.setVisibility(View.GONE);
            tbListView.setVisibility(View.GONE);
            jdListView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
            tbListView.setVisibility(View.VISIBLE);
            jdListView.setVisibility(View.GONE);
        }
    }
    private void checkJdLogin() {
        // The JD check is asynchronous, and the Taobao check only runs inside its callback. So the
        // Taobao label is refreshed only after JD answers. Both updates pass getData true, so
        // every authorized platform immediately starts its sign query.
        AuthHelper.checkJdLogin(JdBeanTbCoinActivity.this, new SignStateCallback() {
            @Override
            public void onSignResult(STATE state, int bean, int rank) {
                // bean and rank are only logged here. The bean count actually used comes from
                // fetchJdBean.
                AppLog.info("aaaaa", "getJdTbLoginState:jdState : " + state + " ; bean : " + bean);

                jdState = state;
                updateJdState(jdState, true);

                tbState = AuthHelper.checkTbLogin();
                updateTbState(tbState, true);
            }
        });

    }

    private void updateJdState(STATE stateValue, boolean getData) {
        // SUCCEED and SIGN_BEFORE both count as authorized. Any other value, including null,
        // matches no branch and leaves the label untouched. For example, LOGIN_LOSE shows the
        // expired text, greys the sign texts and gives the label the auth-button style.
        if (STATE.SUCCEED == stateValue || STATE.SIGN_BEFORE == stateValue) {
            jdLoginStateView.setText("京东已授权");
            setSignTextColors(jdSignView, jdSignTimesView, true);
            setAuthButtonStyle(jdLoginStateView, false);
            // Only callers that pass true start a JD bean query. The cached-state path in
            // loadAuthStates does not.
            if (getData) {
                fetchJdBean();
            }

        } else if (STATE.LOGIN_LOSE == stateValue) {
            jdLoginStateView.setText("京东授权失效");
            setSignTextColors(jdSignView, jdSignTimesView, false);
            setAuthButtonStyle(jdLoginStateView, true);
        } else if (STATE.NOT_LOGIN == stateValue) {
            jdLoginStateView.setText("获取京东权限");
            setSignTextColors(jdSignView, jdSignTimesView, false);

            setAuthButtonStyle(jdLoginStateView, true);
        }


    }

    /**
     * needAuth true gives white text on the selector background used for an authorize prompt.
     * False gives grey text on the already-authorized background.
     */
    public void setAuthButtonStyle(TextView view, boolean needAuth) {
        if (needAuth) {
            view.setTextColor(getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.get_authority_selector);
        } else {
            view.setTextColor(getResources().getColor(R.color.color_888888));
            view.setBackgroundResource(R.drawable.already_get_authority);
        }
    }

    /**
     * highlight true gives the title the darker grey and the sign-days value red. False greys out
     * both.
     */
    public void setSignTextColors(TextView title, TextView value, boolean highlight) {
        if (highlight) {
            title.setTextColor(getResources().getColor(R.color.color_555555));
            value.setTextColor(getResources().getColor(R.color.color_ff5548));
        } else {
            title.setTextColor(getResources().getColor(R.color.color_888888));
            value.setTextColor(getResources().getColor(R.color.color_888888));
        }
    }

    private void updateTbState(STATE stateValue, boolean getData) {
        // Same rules as updateJdState but for the Taobao views. getData true starts fetchTbCoin.
        if (STATE.SUCCEED == stateValue || STATE.SIGN_BEFORE == stateValue) {
            tbLoginStateView.setText("淘宝已授权");
            setSignTextColors(tbSignView, tbSignTimesView, true);
            setAuthButtonStyle(tbLoginStateView, false);
            if (getData) {
                fetchTbCoin();
            }
        } else if (STATE.LOGIN_LOSE == stateValue) {
            tbLoginStateView.setText("淘宝授权失效");
            setSignTextColors(tbSignView, tbSignTimesView, false);

            setAuthButtonStyle(tbLoginStateView, true);
        } else if (STATE.NOT_LOGIN == stateValue) {
            tbLoginStateView.setText("获取淘宝权限");
            setSignTextColors(tbSignView, tbSignTimesView, false);
            setAuthButtonStyle(tbLoginStateView, true);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_guidebook:
                showGuideWindow();
                break;
            case R.id.tbcoin_login_state:
                // With no user id, the phone login comes first, whichever platform was tapped. Its
                // result comes back as request 69 and reloads the page.
                if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    startActivityForResult(new Intent(this, PhoneLoginActivity.class), 69);
                } else {
                    // Already authorized (or not yet checked) states ignore the tap. Only a lost
                    // or missing Taobao login opens the Taobao login.
                    if (STATE.LOGIN_LOSE == tbState || STATE.NOT_LOGIN == tbState) {
                        MobclickAgent.onEvent(this, "taobaoauth_click");
                        loginTaobao();
                    }
                }
                break;
            case R.id.jdbean_login_state:
                if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    startActivityForResult(new Intent(this, PhoneLoginActivity.class), 69);
                } else {
                    if (STATE.LOGIN_LOSE == jdState || STATE.NOT_LOGIN == jdState) {
                        MobclickAgent.onEvent(this, "jdauth_click");
                        loginJd();
                    }
                }
                break;

            // Retry: hides the error view and reruns the whole load, showing the wait layout until
            // loadSignNum succeeds.
            case R.id.tv_neterror:
                netErrorView.setVisibility(View.GONE);
                waitLayout.setVisibility(View.VISIBLE);
                loadData();
                break;
            default:
                break;
        }
    }

    private void showGuideWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.guide_book_window, null, false);
        // The popup covers the whole window. Since touches outside it are not dismissable, it
        // closes only through the two buttons wired below.
        final PopupWindow popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        ((TextView)contentView.findViewById(R.id.first_tv)).setText("授权" + getResources().getString(R.string.app_name) + "自动签到，领取淘金币和京豆");
        ((TextView)contentView.findViewById(R.id.tv_withdraw_fail)).setText("每天打开" + getResources().getString(R.string.app_name) + "APP，自动完成签到");

        View closeBtn = contentView.findViewById(R.id.img_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        View knowView = contentView.findViewById(R.id.btn_know);
        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void loginTaobao() {

        // On success the state is set directly to SUCCEED and the coin query starts at once,
        // without waiting for another login check. On failure only a toast is shown and tbState is
        // left as it was.
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult) {
                MobclickAgent.onEvent(JdBeanTbCoinActivity.this, "taobaoauth_done");
                Toast.makeText(getApplicationContext(), "登录成功 ", Toast.LENGTH_SHORT).show();
                tbState = STATE.SUCCEED;
                updateTbState(tbState, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.makeText(getApplicationContext(), "登录失败 ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loginJd() {
        //京东授权
        if (AppUtils.isAppInstalled(JdBeanTbCoinActivity.this, "com.jingdong.app.mall") && "com.shihui.ai".equals("com.shihui.ai")) {
            KeplerApiManager.getWebViewService().login(JdBeanTbCoinActivity.this, new LoginListener() {
                @Override
                public void authSuccess(Object o) {
                    // Posted to the main looper so the activity start runs on the UI thread,
                    // whichever thread the listener calls back on.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(JdBeanTbCoinActivity.this, JdLoginWebActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    });

                }

                @Override
                public void authFailed(final int i) {
                    // Shown on the UI thread for the same reason. The failure code is appended to
                    // the toast, and jdState is not changed.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "授权失败：" + i, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        } else {
            Intent intent = new Intent(JdBeanTbCoinActivity.this, JdLoginWebActivity.class);
            startActivityForResult(intent, 100);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, of any request code, is handed to the auth SDK's CallbackContext before
        // this activity matches its own codes.
        CallbackContext.onActivityResult(requestCode, resultCode, data);

        // Request 69 is the phone login started from onClick. A new-user red packet is requested
        // first, whatever the outcome.
        if (requestCode == 69) {
            AppLog.info("whYYY", "LOGIN_RESULT_CODE");
            ApiHelper.fetchNewUserRedPacket(this);
            // A user id now present reloads exactly as onCreate does. An empty id logs out of JD
            // and of the API, and marks both platforms NOT_LOGIN without fetching anything.
            if (ConfigStore.getString("user_id", "").length() > 0) {
                loadAuthStates();
                waitLayout.setVisibility(View.VISIBLE);
                loadData();
            } else {
                AuthHelper.logoutJd(this);
                jdState = STATE.NOT_LOGIN;
                updateJdState(jdState, false);
                ApiHelper.logout();

                tbState = STATE.NOT_LOGIN;
                updateTbState(tbState, false);
            }
        } else if (requestCode == 100) {
            // Request 100 is JdLoginWebActivity. RESULT_OK is taken as successful JD authorization
            // and starts the bean query right away.
            if (resultCode == RESULT_OK) {
                AppLog.debug("aaaaa", "result ok");
                jdState = STATE.SUCCEED;
                Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(this, "jdauth_done");
                updateJdState(jdState, true);

            } else {
                AppLog.debug("aaaaa", "result error");
                // Any other result code clears the JD login but leaves jdState and the label as
                // they were.
                AuthHelper.logoutJd(this);

            }
        }

    }



    private void fetchTbCoin() {
        AppLog.info("aaaaa", "getCoin()");
        // On SUCCEED the coin count is stored under "sign_coin" and reported to the server as
        // platform 1. Once the server confirms, the Taobao list and sign counts are reloaded. For
        // example, SUCCEED with 5 coins calls addCoinAndJdReward(1, 5, ...) and writes
        // tbplatform=1 and coin=5. Every state, including the empty branches, still writes
        // tbLoginState and sets the result.
        authHelper.startAuthDefault(new StateCallback() {
            @Override
            public void onStateResult(final STATE state, int coins) {
                AppLog.info("aaaaa", "getCoin\uff1a\uff1atbState : " + state + " ; coin : " + coins);
                if (state == STATE.SUCCEED) {
                    ConfigStore.put("sign_coin", coins);
                    ApiHelper.addCoinAndJdReward(1, coins, new ApiHelper.RewardCallback() {
                        @Override
                        public void onReward() {
                            loadCoinList(1);
                            loadSignNum();
                        }
                    });
                    resultIntent.putExtra("tbplatform", 1);
                    resultIntent.putExtra("coin", coins);
                } else if (state == STATE.SIGN_BEFORE) {

                } else if (state == STATE.LOGIN_LOSE) {

                } else if (state == STATE.NOT_LOGIN) {

                }

                // The state's string form is stored, so the caller reads a string rather than the
                // enum.
                resultIntent.putExtra("tbLoginState", state.toString());
                JdBeanTbCoinActivity.this.setResult(RESULT_CODE_SIGN, resultIntent);
            }
        });
    }

    private void fetchJdBean() {
        AppLog.info("aaaaa", "getJDBean()");
        // Mirrors fetchTbCoin for JD. A SUCCEED result stores "sign_bean", reports platform 2 with
        // the bean count, reloads the JD list and counts on confirmation, and writes jdplatform
        // and bean. Every state writes signJdState and sets the result again.
        AuthHelper.queryJdSign(this, new SignStateCallback() {
            @Override
            public void onSignResult(final STATE state, int bean, int rank) {
                AppLog.info("aaaaa", "getJDBean\uff1a\uff1ajdState : " + state + " ; bean : " + bean);
                if (state == STATE.SUCCEED) {
                    ConfigStore.put("sign_bean", bean);
                    ApiHelper.addCoinAndJdReward(2, bean, new ApiHelper.RewardCallback() {
                        @Override
                        public void onReward() {
                            loadCoinList(2);
                            loadSignNum();
                        }
                    });
                    resultIntent.putExtra("jdplatform", 1);
                    resultIntent.putExtra("bean", bean);
                } else if (state == STATE.SIGN_BEFORE) {

                } else if (state == STATE.LOGIN_LOSE) {

                } else if (state == STATE.NOT_LOGIN) {

                }
                resultIntent.putExtra("signJdState", state.toString());
                JdBeanTbCoinActivity.this.setResult(RESULT_CODE_SIGN, resultIntent);
            }
        });
    }

    /**
     * 查询各天赚币赚京豆连续签到次数
     */
    public void loadSignNum() {
        // Identifies the request by app id, channel and the stored user id. Account is an empty
        // string if no one is logged in.
        SignnumParams signnumParams = new SignnumParams(ApiHelper.SIGN_NUM_URL);
        signnumParams.appid = ApiHelper.appId;
        signnumParams.channel = AppConfig.getChannelId();
        signnumParams.account = ConfigStore.getString("user_id", "");

        x.http().post(signnumParams, new SimpleCallback<SignNumResponse>() {
            @Override
            public void onSuccess(SignNumResponse result) {
                // Hidden on every success callback, even when the body is null or the code is not
                // 200. The error callback leaves it showing.
                waitLayout.setVisibility(View.GONE);

                AppLog.info("whBean", "连续签到次数:" + new Gson().toJson(result));

                if(result != null) {
                    if (result.getCode() == 200) {
                        if(result.data != null){
                            // The totals are written as plain numbers converted to text.
                            tbSumView.setText("" + result.data.tbSum);
                            jdSumView.setText("" + result.data.jdSum);
                            noDataView.setVisibility(View.GONE);
                            // A count above zero is shown with the day suffix. Zero shows "0 天"
                            // and sets the no-data view from whether the matching tab is currently
                            // selected.
                            if (result.data.tbSignTimes > 0) {
                                tbSignTimesView.setText(result.data.tbSignTimes + " 天");
                            } else {
                                tbSignTimesView.setText("0 天");
                                if(selectedType == 0){
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    noDataView.setVisibility(View.GONE);
                                }
                            }

                            if (result.data.jdSignTimes > 0) {
                                jdSignTimesView.setText(result.data.jdSignTimes + " 天");
                            } else {
                                jdSignTimesView.setText("0 天");
                                if(selectedType == 1){
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    noDataView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Any code other than 200 is shown through the same network-error view as
                        // a failed request.
                        netErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Shows the retry view, whose tap reruns loadData.
                netErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * @param platform 1:淘宝; 2:京东
     */
    public void loadCoinList(final int platform) {
        // Same identifying fields as loadSignNum, plus the platform, so the Taobao and JD lists
        // are two separate requests.
        AddCoinAndJDParams addCoinParams = new AddCoinAndJDParams(ApiHelper.SIGN_LISTS_URL);
        addCoinParams.appid = ApiHelper.appId;
        addCoinParams.channel = AppConfig.getChannelId();
        addCoinParams.account = ConfigStore.getString("user_id", "");
        addCoinParams.platform = platform;

        x.http().post(addCoinParams, new SimpleCallback<CoinAndBeanListResponse>() {
            @Override
            public void onSuccess(CoinAndBeanListResponse result) {
                AppLog.info("whBean", "获取的列表:" + new Gson().toJson(result));
                if(result != null) {
                    if (result.getCode() == 200) {
                        if(result.data != null){
                            if(result.data.list != null){
                                // A non-empty list replaces that platform's adapter and reveals
                                // the shared container. An empty list only hides that platform's
                                // list view and leaves any earlier adapter in place.
                                if(platform == 1) {
                                    if(result.data.list.size() > 0) {
                                        listContainer.setVisibility(View.VISIBLE);
                                     tbAdapter = new CoinAndBeanAdapter(JdBeanTbCoinActivity.this, result.data.list);
                                        tbListView.setAdapter(tbAdapter);
                                    } else {
                                        tbListView.setVisibility(View.GONE);
                                    }
                                }
                                if(platform == 2) {
                                    if(result.data.list.size() > 0) {
                                        listContainer.setVisibility(View.VISIBLE);
                                        jdAdapter = new CoinAndBeanAdapter(JdBeanTbCoinActivity.this, result.data.list);
                                        jdListView.setAdapter(jdAdapter);
                                    } else {
                                        jdListView.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are left to the superclass callback. The lists and adapters keep their
                // previous contents.
                super.onError(ex, isOnCallback);

            }

        });

    }


    @Override
    protected void onDestroy() {
        // Nothing of this activity's own is released here. The pending HTTP and login callbacks
        // are not cancelled by this method.
        super.onDestroy();
    }
}
