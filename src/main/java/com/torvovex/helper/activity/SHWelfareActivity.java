/*
 * Shows a daily sharing-task screen. It has a list of shareable items, a header with task progress
 * and a rotating notice of masked winner names, and a footer of explanatory text. Each resume
 * posts two requests: one fills the notice loop and the other fills the item list, the load
 * overlay, the progress views and the stored "task_finish" string that the gift image's click
 * reads later. Sharing an item sets a done callback on the activity's ShareManager. That callback
 * asks for an event envelope code, and claimRedEnvelope sends the code to the cash endpoint and
 * opens a result screen on success. Actions that need a user id show a login popup when "user_id"
 * is empty, and screens started for a result come back through onActivityResult.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.network.http.CommonRebateParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.SmallProgramAdapter;
import com.torvovex.helper.network.data.SmallProgramModel;
import com.torvovex.helper.network.http.GetProgramParams;
import com.torvovex.helper.network.http.GetProgramRes;
import com.torvovex.helper.network.http.RandomNameRes;
import com.torvovex.helper.network.http.RedCashParams;
import com.torvovex.helper.network.http.RedCashResponse;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.widget.ArrowView;
import com.torvovex.helper.widget.IndicatorSeekBar;
import com.torvovex.helper.widget.IndicatorStayLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * The activity is the click listener for the share icon, the reload text, the history text and the
 * gift image, and onClick tells them apart by view id.
 */
public class SHWelfareActivity extends BaseActivity implements OnClickListener {
    protected ImageView shareImage;
    private ListView listView;
    private TextSwitcher textSwitcher;
    private SmallProgramAdapter adapter;
    private TextView redHistoryText;
    private IndicatorSeekBar indicatorSeekBar;
    private IndicatorSeekBar finishSeekBar;
    private ImageView taskFinishImage;
    private ShareManager shareHelper;
    private IndicatorStayLayout indicatorStayLayout;
    private TextView finishTaskText;
    private ArrowView finishArrow;

    private RelativeLayout waitLayout;
    private ProgressBar waitProgressBar;
    private TextView waitText;
    private ImageView waitImage;
    private TextView reloadText;

    /**
     * Rebuilt on each successful name response, while noticeIndex keeps rising and is taken modulo
     * the list size, so the rotation carries on across reloads without going out of range.
     */
    private List<String> notices = new ArrayList<>();
    private int noticeIndex = 0;
    /**
     * This same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned, and notifyDataSetChanged then redraws the rows.
     */
    private List<SmallProgramModel> programs = new ArrayList<>();
    /**
     * Number of items with both the group and the friends sharing flags set, recomputed on every
     * successful list response.
     */
    private int finishedCount = 0;
    /**
     * Created on the main thread, so the posted notice steps run there and may touch the
     * TextSwitcher.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while a login popup is shown; every close path nulls it, so onDestroy
     * dismisses only a live popup.
     */
    private PopupWindow loginPopup;
    /**
     * Request code for the video guide screen, matched in onActivityResult together with
     * RESULT_OK.
     */
    public static final int REQUEST_VIDEO_GUIDE = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        setContentView(R.layout.activity_sh_welfare);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar title is blanked so that only the custom toolbar_tv text shows.
        actionBar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbar_tv);
        title.setText(getString(R.string.function_name_refresh) + "福利");
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SHWelfareActivity.this.finish();
            }
        });

        shareHelper = new ShareManager(this);
        initViews();
        // When the stored first-load time is not today, the flag is cleared so the next successful
        // list load caches the response as the new baseline. With no stored time the default is
        // now, so isToday is true and the flag is left alone.
        if (!DateUtils.isToday(ConfigStore.getLong("welfare_share_first_time", System.currentTimeMillis()))) {
            ConfigStore.put("welfare_share_first", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded on every resume so the list and progress reflect shares or logins
        // done on other screens.
        loadData();
    }

    private void initViews() {
        shareImage = (ImageView) findViewById(R.id.img_share);
        shareImage.setOnClickListener(this);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        waitProgressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
        waitText = (TextView) findViewById(R.id.wait_textview);
        waitImage = (ImageView) findViewById(R.id.img_wait);

        listView = (ListView) findViewById(R.id.listview);
        reloadText = (TextView) findViewById(R.id.tv_reload);
        reloadText.setOnClickListener(this);

        // The loading overlay (state 3) is shown before any request is posted.
        setLoadState(3);

        // The header and footer are added before setAdapter, which ListView requires on older
        // platform versions.
        addHeaderView();
        addFooterView();

        adapter = new SmallProgramAdapter(this, programs, new SmallProgramAdapter.OnShareListener() {
            @Override
            public void onClick(SmallProgramModel program, boolean isGroup) {
                // An empty stored user id counts as logged out, so the share is replaced by the
                // login popup.
                if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    // Each path logs an analytics event carrying the item name, then starts the
                    // matching share flow.
                    if (isGroup) {
                        MobclickAgent.onEvent(SHWelfareActivity.this, "shihuibenifit_share2", program.name);
                        shareProgramToGroup(program);
                    } else {
                        MobclickAgent.onEvent(SHWelfareActivity.this, "shihuibenifit_share1", program.name);
                        shareProgramToFriends(program);
                    }
                } else {
                    showLoginPopup();
                }
            }

            @Override
            public void onCoverClick(SmallProgramModel program) {
                // Only the item whose name equals the share_vedio string opens the video guide;
                // cover clicks on other items do nothing.
                if (!TextUtils.isEmpty(program.name) && program.name.equals(getString(R.string.share_vedio))) {
                    Intent intent = new Intent(SHWelfareActivity.this, VideoGuideActivity.class);
                    intent.putExtra("fromType", 1);
                    SHWelfareActivity.this.startActivityForResult(intent, REQUEST_VIDEO_GUIDE);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    private void addFooterView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.sh_welfare_footview, null);
        TextView explain2 = (TextView) view.findViewById(R.id.tv_explain2);
        TextView explain3 = (TextView) view.findViewById(R.id.tv_explain3);
        // Both explanation strings are format templates filled with the app name.
        explain3.setText(String.format(getResources()
                .getString(R.string.share_explain3), getResources().getString(R.string.app_name)));
        explain2.setText(String.format(getResources().getString(R.string.share_explain2),
                getResources().getString(R.string.app_name)));
        listView.addFooterView(view);
    }

    private void addHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.sh_welfare_headview, null);
        // 顶部的进度
        indicatorSeekBar = (IndicatorSeekBar) view.findViewById(R.id.indicator_seekbar);
        finishSeekBar = (IndicatorSeekBar) view.findViewById(R.id.finishSeekbar);
        indicatorStayLayout = (IndicatorStayLayout) view.findViewById(R.id.indicatorStayLayout);
        finishTaskText = (TextView) view.findViewById(R.id.tv_finish_task);
        finishArrow = (ArrowView) view.findViewById(R.id.indicator_arrow_finish);
        taskFinishImage = (ImageView) view.findViewById(R.id.img_task_finish_present);
        taskFinishImage.setOnClickListener(this);
        // 已发放的现金福利
        redHistoryText = (TextView) view.findViewById(R.id.tv_red_history);
        redHistoryText.setOnClickListener(this);

        // 随机用户名
        textSwitcher = (TextSwitcher) view.findViewById(R.id.text_switcher);

        listView.addHeaderView(view);
    }

    private void loadData() {
        // 展示中奖用户的接口
        CommonRebateParams params = new CommonRebateParams(ApiHelper.RANDOM_NAME_URL);
        x.http().post(params, new SimpleCallback<RandomNameRes>() {
            @Override
            public void onSuccess(RandomNameRes result) {
                // The notices are only replaced when the code is 200 and data is present;
                // otherwise the previous notices keep rotating.
                if (result.getCode() == 200 && result.data != null) {
                    notices.clear();
                    for (int i = 0; i < result.data.size(); i++) {
                        if (!TextUtils.isEmpty(result.data.get(i).username)) {
                            String account = result.data.get(i).username;
                            // Keeps the first and last character around three stars, so "alice"
                            // becomes "a***e" and a one-character name "x" becomes "x***x".
                            account = account.substring(0, 1) + "***" + account.substring(account.length() - 1, account.length());
                            notices.add(account + " 已完成全部今日任务，领走 ¥" + result.data.get(i).money);
                        }
                    }

                    // The factory is set and the rotation is started only while the switcher has
                    // no child views, so later responses just swap the notices list that the
                    // running loop reads, instead of starting a second loop.
                    if (textSwitcher.getChildCount() == 0) {
                        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

                            @Override
                            public View makeView() {
                                return LayoutInflater.from(SHWelfareActivity.this).inflate(R.layout.text_switcher_tv, null);
                            }
                        });
                        showNextNotice();
                    }
                }
            }
        });


        // 获取小程序列表
        GetProgramParams params2 = new GetProgramParams(ApiHelper.PROGRAM_URL);
        // Sent empty when no user is logged in.
        params2.accid = ConfigStore.getString("user_id", "");
        x.http().post(params2, new SimpleCallback<GetProgramRes>() {
            @Override
            public void onSuccess(GetProgramRes result) {
                // An empty list or a failed code skips this block and shows the empty or error
                // state instead.
                if (result.getCode() == 200 && result.data != null && result.data.size() > 0) {
                    setLoadState(2);
                    programs.clear();
                    programs.addAll(result.data);

                    // The first successful load after the flag is cleared caches the whole
                    // response as JSON and stamps the time. Later loads copy money values from
                    // that cache onto items with matching ids.
                    if (!ConfigStore.getBoolean("welfare_share_first", false)) {
                        ConfigStore.putInFile("welfare_list", "welfare_share", new Gson().toJson(result));
                        ConfigStore.put("welfare_share_first_time", System.currentTimeMillis());
                        ConfigStore.put("welfare_share_first", true);
                    } else {
                        String strInfo = ConfigStore.getStringInFile("welfare_list", "welfare_share", "");
                        if (!TextUtils.isEmpty(strInfo)) {
                            GetProgramRes localRes = new Gson().fromJson(strInfo, GetProgramRes.class);
                            for (int i = 0; i < programs.size(); i++) {
                                for (int j = 0; j < localRes.data.size(); j++) {
                                    // Ids are compared with ==. An item that has not been shared
                                    // takes the cached money, and any shared item takes the cached
                                    // sharing_money.
                                    if (programs.get(i).id == localRes.data.get(j).id) {
                                        if (!programs.get(i).sharing_with_friends && !programs.get(i).sharing_group) {
                                            programs.get(i).money = localRes.data.get(j).money;
                                        } else {
                                            programs.get(i).money = localRes.data.get(j).sharing_money;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The count is reset before counting, so repeated resumes do not add up.
                    finishedCount = 0;
                    for (int i = 0; i < programs.size(); i++) {
                        if (programs.get(i).sharing_group && programs.get(i).sharing_with_friends) {
                            finishedCount++;
                        }
                    }
                    // The all-tasks flag is read from the first item only.
                    boolean allSuccess = false;
                    if (result.data != null && result.data.size() > 0) {
                        allSuccess = result.data.get(0).finishing_all_tasks;
                    }
                    // When every item is finished the full bar replaces the progress bar. The hint
                    // text and arrow appear only while the first item's finishing_all_tasks is
                    // false.
                    if (finishedCount == programs.size()) {
                        if (allSuccess) {
                            indicatorStayLayout.setVisibility(View.INVISIBLE);
                            finishSeekBar.setVisibility(View.VISIBLE);
                            finishTaskText.setVisibility(View.GONE);
                            finishArrow.setVisibility(View.GONE);
                        } else {
                            indicatorStayLayout.setVisibility(View.INVISIBLE);
                            finishSeekBar.setVisibility(View.VISIBLE);
                            finishTaskText.setVisibility(View.VISIBLE);
                            finishArrow.setVisibility(View.VISIBLE);
                        }

                        // onClick compares this exact text to decide whether a tap on the gift
                        // image claims the envelope.
                        ConfigStore.put("task_finish", "完成全部任务，领大红包");
                        taskFinishImage.setImageResource(R.drawable.plentiful_present);
                    } else {
                        // For example, 2 of 5 items finished stores "今日任务进度：2/5".
                        if (finishedCount == 0) {
                            ConfigStore.put("task_finish", "完成任务领红包");
                        } else {
                            ConfigStore.put("task_finish", "今日任务进度：" + finishedCount + "/" + programs.size());
                        }
                        indicatorStayLayout.setVisibility(View.VISIBLE);
                        finishSeekBar.setVisibility(View.GONE);
                        finishTaskText.setVisibility(View.GONE);
                        finishArrow.setVisibility(View.GONE);
                        taskFinishImage.setImageResource(R.drawable.default_present);

                    }
                    // The cast comes before the division, so 2 of 5 gives 0.4 × 100 = 40, where
                    // integer division would give 0. The earlier size check keeps the divisor
                    // above zero.
                    float seekBarValue = (float) finishedCount / programs.size() * 100;
                    indicatorSeekBar.setProgress(seekBarValue);
                    adapter.notifyDataSetChanged();
                } else if (result.getCode() == 200) {
                    setLoadState(1);
                } else {
                    setLoadState(5);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Both failure states show the reload text. The no-network state (4) differs from
                // the error state (5) only by this check.
                if (!NetTools.isNetworkAvailable(SHWelfareActivity.this)) {
                    setLoadState(4);
                } else {
                    setLoadState(5);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before teardown so its window does not outlive the activity.
        if (loginPopup != null) {
            loginPopup.dismiss();
            loginPopup = null;
        }
        super.onDestroy();
    }

    /**
     * Each cycle runs as follows: the notice is shown, after 3 s flipOutNotice animates it out,
     * the animation end calls scheduleNextNotice, which clears the text and waits another 3 s
     * before coming back here.
     */
    private void showNextNotice() {
        if (notices.isEmpty()) {
            return;
        }
        // With 3 notices and noticeIndex 4, this picks notices[1].
        String notice = notices.get(noticeIndex % notices.size());
        noticeIndex++;
        textSwitcher.setText(notice);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flipOutNotice();
            }
        }, 3000);
    }

    private void scheduleNextNotice() {
        // Clears the switcher's text so nothing shows during the 3 s gap.
        textSwitcher.reset();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop stops here once the activity is finishing; this is the only place the
                // chain checks it.
                if (!SHWelfareActivity.this.isFinishing()) {
                    showNextNotice();
                }
            }
        }, 3000);
    }

    public void flipOutNotice() {
        Animation flipOut = AnimationUtils.loadAnimation(SHWelfareActivity.this,
                R.anim.anim_flip_out);
        // The animation plays on the view currently shown, and its end callback below keeps the
        // notice loop going.
        textSwitcher.getCurrentView().startAnimation(flipOut);
        flipOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scheduleNextNotice();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Each call inflates a new full-screen popup and stores it in loginPopup. Outside touches are
     * disabled and the background is a translucent colour drawable.
     */
    public void showLoginPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.inmediatec_login, null, false);
        loginPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loginPopup.setOutsideTouchable(false);
        loginPopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        loginPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        view.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPopup != null) {
                    loginPopup.dismiss();
                    loginPopup = null;
                }
            }
        });

        view.findViewById(R.id.btn_know).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPopup != null) {
                    loginPopup.dismiss();
                    loginPopup = null;
                }
                Intent intent = new Intent(SHWelfareActivity.this, PhoneLoginActivity.class);
                // Request code 69 is the one onActivityResult checks for the login result.
                startActivityForResult(intent, 69);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 69) {
            String userId = ConfigStore.getString("user_id", "");
            if (userId.length() > 0) {
            }
        } else if (requestCode == REQUEST_VIDEO_GUIDE && resultCode == RESULT_OK) {
            // After the video guide returns OK, an envelope code is requested with event ids
            // 10003, and the returned code is claimed.
            ApiHelper.requestEventRedEnvelope(10, 10003, 10003, new ApiHelper.ResultCallback() {
                @Override
                public void onResult(int error) {
                }

                @Override
                public void onResult(String url) {
                    claimRedEnvelope(url);
                }
            }, false, "");
        }
    }

    /**
     * There are three cases. A share_vedio item with neither flag set uses mode 1 with a fixed
     * article. A share_vedio item already shared uses a stream item. Any other item uses mode 3
     * with the item itself. The reward callback is set before share is called on each path,
     * request id 10001.
     */
    public void shareProgramToFriends(final SmallProgramModel program) {
        if (!TextUtils.isEmpty(program.name) && program.name.equals(getString(R.string.share_vedio))) {
            if (!program.sharing_group && !program.sharing_with_friends) {
                shareHelper.setShareMode(1);
                requestShareReward(program, 10001);
                shareHelper.setShareInfo("https://article.example/welfare",
                        "网购省钱神器，了解一下",
                        "网购坑太多！怎么才能避开这些坑？让网购省心又省钱？一款专门研究省钱的APP，了解一下~",
                        "");
                shareHelper.share(false, "sharewelfare", true);
            } else {
                shareHelper.setShareMode(1);
                requestShareReward(program, 10001);
                shareHelper.shareStreamItem(false, "sharewelfare", true, 1);
            }
        } else {
            shareHelper.setShareMode(3);
            requestShareReward(program, 10001);
            shareHelper.setSmallProgram(program);
            shareHelper.share(false, "sharewelfare", true);
        }
    }

    /**
     * Same three cases as the friends flow, but with request id 10002 and group sharing (share
     * called with true).
     */
    public void shareProgramToGroup(final SmallProgramModel program) {
        if (!TextUtils.isEmpty(program.name) && program.name.equals(getString(R.string.share_vedio))) {
            if (!program.sharing_group && !program.sharing_with_friends) {
                shareHelper.setShareMode(1);
                shareHelper.setShareInfo("https://article.example/welfare",
                        "网购省钱神器，了解一下",
                        "网购坑太多！怎么才能避开这些坑？让网购省心又省钱？一款专门研究省钱的APP，了解一下~",
                        "");
                requestShareReward(program, 10002);
                shareHelper.share(true, "sharewelfare");
            } else {
                shareHelper.setShareMode(1);
                requestShareReward(program, 10002);
                shareHelper.shareStreamItem(true, "sharewelfare", false, 1);
            }
        } else {
            shareHelper.setShareMode(3);
            shareHelper.setSmallProgram(program);
            requestShareReward(program, 10002);
            shareHelper.share(true, "sharewelfare");
        }
    }

    /**
     * 分享奖励
     */
    public void requestShareReward(final SmallProgramModel program, final int requestId) {
        shareHelper.setDoneCallback(new ShareManager.ShareDoneCallback() {
            @Override
            public void onDone() {
                ApiHelper.requestEventRedEnvelope(10, requestId, requestId, new ApiHelper.ResultCallback() {
                    @Override
                    public void onResult(int error) {
                    }

                    @Override
                    public void onResult(String url) {
                        MobclickAgent.onEvent(SHWelfareActivity.this, "shihuibenifit_sharedone2", program.name);
                        claimRedEnvelope(url);
                    }
                }, false, AccessFitUtils.formatFloat2String(program.id));
            }
        });
    }

    /**
     * Sends the envelope code with the device uuid, a fixed id of 0 and, when logged in, the user
     * id. A 200 response opens the result screen with the credited cash; the error callback only
     * defers to SimpleCallback's default.
     */
    private void claimRedEnvelope(String envelope_code) {
        RedCashParams params = new RedCashParams(ApiHelper.RED_ENVELOPE_CASH_URL);

        String userId = ConfigStore.getString("user_id", "");
        if (!TextUtils.isEmpty(userId)) {
            // accid is left unset for logged-out users rather than sent empty.
            params.accid = userId;
        }
        params.uuid = DeviceIdHelper.getInstance(this).getUuid();
        params.envelope_code = envelope_code;
        params.id = 0;

        x.http().post(params, new SimpleCallback<RedCashResponse>() {
            @Override
            public void onSuccess(RedCashResponse result) {
                if (result != null && result.getCode() == 200) {
                    NewUserRpByShareActivity.startWithPriceAndTitle(SHWelfareActivity.this, result.data.cash, "完成任务\n现金红包已入账");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }


    /**
     * States: 1 empty list, 2 loaded (overlay hidden), 3 loading, 4 no network, 5 request error.
     * States 4 and 5 set the same views and text, and any other value changes nothing.
     */
    private void setLoadState(int loadState) {
        switch (loadState) {
            case 1:// 空列表
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitImage.setVisibility(View.VISIBLE);
                waitImage.setImageResource(R.drawable.list_empty);
                waitText.setText(getString(R.string.new_no_data_found));
                waitText.setVisibility(View.VISIBLE);
                reloadText.setVisibility(View.GONE);
                break;
            case 2://已加载列表
                waitLayout.setVisibility(View.GONE);
                break;
            case 3:// 加载中
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.VISIBLE);
                waitImage.setVisibility(View.GONE);
                waitText.setText(getString(R.string.loading_wait));
                waitText.setVisibility(View.VISIBLE);
                reloadText.setVisibility(View.GONE);
                break;
            case 4:// 无网络
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitImage.setImageResource(R.drawable.no_network);
                waitImage.setVisibility(View.VISIBLE);
                waitText.setText(getString(R.string.no_network_tip));
                waitText.setVisibility(View.VISIBLE);
                reloadText.setVisibility(View.VISIBLE);
                break;
            case 5:// 请求出错
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitImage.setImageResource(R.drawable.no_network);
                waitImage.setVisibility(View.VISIBLE);
                waitText.setText(getString(R.string.no_network_tip));
                waitText.setVisibility(View.VISIBLE);
                reloadText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_share:
                // The header share icon uses a fresh ShareManager in mode 4, so the done callback
                // set on shareHelper for item shares is not attached to it.
                ShareManager helper = new ShareManager(this);
                helper.setShareMode(4);
                helper.share(false, "share_welfare");
                break;
            case R.id.tv_reload:
                // Reruns both requests without switching the overlay back to the loading state.
                loadData();
                break;
            case R.id.tv_red_history:
                String userId = ConfigStore.getString("user_id", "");
                // The red-envelope history opens only for logged-in users, with type 3.
                if (userId.length() > 0) {
                    RedPackageHisListActivity.startByType(this, 3);
                } else {
                    showLoginPopup();
                }
                break;
            case R.id.img_task_finish_present:
                if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    // A claim is made only when the stored text equals the all-done text written
                    // during loading, which is also the default when nothing is stored. Any other
                    // progress text makes the tap do nothing.
                    String finishInfo = ConfigStore.getString("task_finish", "完成全部任务，领大红包");
                    if (finishInfo.equals("完成全部任务，领大红包")) {
                        ApiHelper.requestEventRedEnvelope(10, 10013, 10013, new ApiHelper.ResultCallback() {
                            @Override
                            public void onResult(int error) {
                            }

                            @Override
                            public void onResult(String url) {
                                MobclickAgent.onEvent(SHWelfareActivity.this, "onejobdone_view");
                                claimRedEnvelope(url);
                            }
                        }, false, "");
                    }
                } else {
                    showLoginPopup();
                }
                break;

        }
    }
}
