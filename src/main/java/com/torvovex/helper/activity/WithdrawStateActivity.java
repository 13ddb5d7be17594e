/*
 * Shows the state of one withdrawal, identified by an id, amount and creation time that start
 * passes as Intent extras. onCreate builds the views, then loadWithdrawState posts these values,
 * with the app ID and the stored user ID, through xUtils. The response fills a header view placed
 * above the pull-to-refresh list. A response with code 200 hides the wait layout and shows the
 * list. A network error turns the wait layout into an error panel, and tapping that panel reloads,
 * as a pull-to-refresh does. Pay status 1, 2 and 3 map to the processing, arrived and failed
 * displays.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.MultiClickListener;
import com.torvovex.helper.utils.ConfigStore;
import com.shihui.ai.R;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.network.http.WithDrawStateParams;
import com.torvovex.helper.network.http.WithDrawStateRespond;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.Logger;
import com.torvovex.helper.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.x;

/**
 * 提现状态页
 */
public class WithdrawStateActivity extends BaseActivity implements PullToRefreshListView.RefreshListener
{

    public static final String EXTRA_PAY_STATE_ID = "pay_state_id";
    public static final String EXTRA_PAY_MONEY_ID = "pay_money_id";
    public static final String EXTRA_CREATE_TIME = "create_time";
    /**
     * Fixed US symbols keep a dot as the decimal separator whatever the device locale, so 12.5f
     * always becomes "12.50".
     */
    public static final DecimalFormat MONEY_FORMAT = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));


    private PullToRefreshListView listView;

    private View headerView;

    private TextView payTimeView;

    private View processBar;

    private TextView payStateView;

    private TextView moneyView;

    private TextView placeView;

    private RelativeLayout waitLayout;

    private ProgressBar waitProgressBar;

    private ImageView noDataImage;

    private TextView waitTextView;

    private TextView netErrorView;
    /**
     * True from the start of a pull-to-refresh until either callback of the request runs.
     */
    private boolean loading = false;
    private int payStateId = 0;
    private float payMoney = 0;
    /**
     * Milliseconds as the caller sent them; the current time is used when the extra is missing.
     */
    private long createTime;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_state);

        // The views must exist before loadWithdrawState, because its callbacks write into them.
        initViews();

        payStateId = getIntent().getIntExtra(EXTRA_PAY_STATE_ID, 0);
        payMoney = getIntent().getFloatExtra(EXTRA_PAY_MONEY_ID, 0);
        createTime = getIntent().getLongExtra(EXTRA_CREATE_TIME, System.currentTimeMillis());
        loadWithdrawState();
    }

    /**
     * Writes the three values under the EXTRA_ keys that onCreate reads back; the amount travels
     * as a float extra.
     */
    public static void start(Context context, int payStateId, float payMoney, long createTime)
    {
        Intent intent = new Intent(context, WithdrawStateActivity.class);
        intent.putExtra(EXTRA_PAY_STATE_ID, payStateId);
        intent.putExtra(EXTRA_PAY_MONEY_ID, payMoney);
        intent.putExtra(EXTRA_CREATE_TIME, createTime);
        context.startActivity(intent);
    }

    private void initViews()
    {

        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle("");
        tb.setNavigationOnClickListener(new MultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                finish();
            }
        });


        listView = (PullToRefreshListView) findViewById(R.id.withdraw_state_lv);

        listView.setLoadMoreEnabled(false);
        listView.setPullToRefreshEnabled(true);

        listView.setRefreshListener(this);

        // All status details are shown in this header rather than in list rows.
        headerView = View.inflate(this, R.layout.view_withdraw_state, null);

        listView.addHeaderView(headerView);

        listView.setAdapter(new BaseItemAdapter(this)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return null;
            }
        });

        payTimeView = (TextView) headerView.findViewById(R.id.withdraw_state_pay_time);

        processBar = headerView.findViewById(R.id.withdraw_state_process);

        payStateView = (TextView) headerView.findViewById(R.id.withdraw_state_pay_state);

        moneyView = (TextView) headerView.findViewById(R.id.withdraw_state_money);

        placeView = (TextView) headerView.findViewById(R.id.withdraw_state_place);
        resultView = (TextView) headerView.findViewById(R.id.withdraw_state_result);

        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);

        waitProgressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);

        noDataImage = (ImageView) findViewById(R.id.no_data_img);

        waitTextView = (TextView) findViewById(R.id.wait_textview);

        netErrorView = (TextView) findViewById(R.id.tv_neterror);

        // After showNetError, this layout acts as the retry panel: a tap restores the loading look
        // and requests again.
        waitLayout.setOnClickListener(new MultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                showWaitState();
                loadWithdrawState();
            }
        });


    }

    /**
     * Resets only the panel's content to the loading look; it changes the visibility of neither
     * the wait layout nor the list.
     */
    private void showWaitState()
    {
        waitProgressBar.setVisibility(View.VISIBLE);
        noDataImage.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);

        //加载提示
        waitTextView.setText(R.string.loading_wait);
    }

    @Override
    public void onRefresh()
    {
        loading = true;
        showWaitState();
        loadWithdrawState();
    }


    /**
     * 加载提现状态
     */
    private void loadWithdrawState()
    {

        // Fresh params are built on every call; accid is empty when ConfigStore has no user_id.
        WithDrawStateParams withDrawStateParams = new WithDrawStateParams(AppConfig.WITHDRAW_STATE_URL);
        withDrawStateParams.appid = AppConfig.APP_ID; // 应用ID
        withDrawStateParams.accid = ConfigStore.getString("user_id", "");
        withDrawStateParams.id = payStateId;
        // For example, payMoney 12.5f is sent as "12.50", and createTime is sent as its decimal
        // millisecond string.
        withDrawStateParams.money = MONEY_FORMAT.format(payMoney);
        withDrawStateParams.ctime = createTime  + "";

        x.http().post(withDrawStateParams, new SimpleCallback<WithDrawStateRespond>()
        {
            @Override
            public void onSuccess(WithDrawStateRespond result)
            {
                showRespond(result);
            }


            // The refresh indicator is ended before the result is checked. A null response, or one
            // whose code is not 200, leaves every other view as it was, including the wait layout.
            public void showRespond(WithDrawStateRespond respond)
            {
                Logger.log("WithDrawStateParams onSuccess " + GsonUtils.getGson().toJson(respond));
                loading = false;
                listView.finishLoading();
                int code;
                if (respond != null)
                {
                    if (respond.getCode() == 200)
                    {
                        code = respond.getCode();
                        waitLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (code == 200)
                        {
                            if (respond.data != null)
                            {
                                // A negative amount is shown as 0; the resource string supplies
                                // the format pattern.
                                moneyView.setText(String.format(getString(R.string.coupon_price_article_item),
                                        respond.data.money > 0 ? respond.data.money : 0f));
                                int state = respond.data.pay_status;
                                // Any other app_id, including null, is labelled as the app,
                                // because equals is called on the literal.
                                if ("apid_wechat".equals(respond.data.app_id))
                                {
                                    placeView.setText("易购小程序");
                                } else
                                {
                                    placeView.setText("易购APP");
                                }
                                // Any other status still updates money and place but leaves the
                                // time, progress bar and state views unchanged.
                                if (state == 1)
                                {
                                    // ctime, like utime below, is read as seconds. ctime 1,000,000
                                    // becomes 1,000,000,000 ms, plus 86,400,000 ms gives
                                    // 1,086,400,000 ms, which formatTime then renders.
                                    resultView.setText("易购处理中");
                                    // 预计到账时间为创建时间后一天
                                    payTimeView.setText("预计 " + formatTime(respond.data.ctime * 1000L + 86400000L) + " 前到账");
                                    processBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.withdraw_deposit_processing_bar));
                                    payStateView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.withdraw_state_deposit_success_normal), null, null);
                                } else if (state == 2)
                                {
                                    resultView.setText("到账成功");
                                    // utime is converted from seconds to milliseconds before
                                    // formatting.
                                    payTimeView.setText("已于 " + formatTime(respond.data.utime * 1000L) + " 到账");
                                    processBar.setBackgroundColor(getResources().getColor(R.color.color_ff4b41));
                                    payStateView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.withdraw_state_deposit_success_already), null, null);
                                } else if (state == 3)
                                {
                                    resultView.setText("到账失败");
                                    payTimeView.setText("微信支付异常，到账失败");
                                    processBar.setBackgroundColor(getResources().getColor(R.color.color_ff4b41));
                                    // Only the failure state rewrites payStateView's text; states
                                    // 1 and 2 keep its existing text and swap only the top
                                    // drawable.
                                    payStateView.setText("到账失败");
                                    payStateView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.withdraw_state_deposit_failure), null, null);
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b)
            {
                Logger.log("WithDrawStateParams onError " + throwable);
                // SimpleCallback's own onError runs first, then the refresh indicator is ended and
                // the error panel shown.
                super.onError(throwable, b);
                loading = false;
                listView.finishLoading();
                showNetError();
            }

        });
    }


    private void showNetError()
    {

        listView.setVisibility(View.GONE);

        waitLayout.setVisibility(View.VISIBLE);
        waitProgressBar.setVisibility(View.GONE);
        noDataImage.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.VISIBLE);

        // Separates having no connection from a failed request; any network type other than
        // TYPE_NONE gets the generic refresh-failure text.
        if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(this))
        {
            noDataImage.setImageResource(R.drawable.no_network);
            waitTextView.setText("哎呀，网不好……");
        } else
        {
            noDataImage.setImageResource(R.drawable.no_loading_result);
            waitTextView.setText(R.string.ptrl_refresh_fail);
        }
    }

    @Override
    public void onLoadMore()
    {

    }

    /**
     * Null or empty input gives 0. Text that does not parse is logged, and the result falls back
     * to the time of the call, because date keeps its new Date() value. Parsing uses the default
     * locale and time zone.
     */
    public static long parseDateToMillis(String str)
    {
        long milli;
        if (TextUtils.isEmpty(str))
        {
            milli = 0;
        } else
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            try
            {
                date = format.parse(str);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
            milli = date.getTime();
        }
        return milli;
    }

    /**
     * Drops the year and uses the default locale and time zone, so the same millis can show
     * different text on differently configured devices.
     */
    public String formatTime(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(millis);
        String tv = format.format(date);
        return tv;
    }

}
