/*
 * Runs a home-screen fragment with two coupon-finding switches, a banner, a product badge, sign-in
 * reward animations and a paged information stream inside a pull-to-refresh list. The switches are
 * manual, and automatic through either the accessibility service or the xposed mode. Most state
 * lives in ConfigStore keys: refreshFunctionState reads them and redraws the header through
 * updateFunctionStatus and setLayoutMode, while handleAutoClick, toggleCopyOpen and the permission
 * dialogs write them and then call it again. loadMainStream merges server pages with an online
 * card and a rotating banner ad, and caches the first ten items so they can be shown at the next
 * start. The permission dialogs keep their buttons in fields that refreshPermissionStates
 * restyles, and onResume calls it so a return from system settings updates open dialogs.
 * onCreateView must run before onActivityCreated, because the latter uses the list and adapter
 * that initViews builds.
 */
package com.torvovex.helper.fragment.sub;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessibilityUtils;
import com.garnotia.coupon.lib.utils.XiaoMiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AuthHelper;
import com.common.cliplib.util.FontUtils;
import com.common.cliplib.util.DeviceIdHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.adapter.NecessaryBuyAdapter;
import com.torvovex.helper.activity.AiBrowserActivity;
import com.torvovex.helper.activity.BoutiquePriceListActivity;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.JdBeanTbCoinActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.ShareWelfareActivity;
import com.torvovex.helper.activity.WalkWelfareActivity;
import com.torvovex.helper.adapter.MainInfoStreamAdapter;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.data.ConsultModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.MainInfoStreamParams;
import com.torvovex.helper.network.http.MainInfoStreamRes;
import com.torvovex.helper.network.http.NewProductParams;
import com.torvovex.helper.network.http.NewProductResponse;
import com.torvovex.helper.network.http.OnlineCardListRes;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.RomUtils;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.TipPopupUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.utils.ViewUtils;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.NotifyManager;
import com.torvovex.helper.utils.PlatformOpener;
import com.torvovex.helper.utils.AppInitializer;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.ProtectSetting;
import com.torvovex.helper.view.BannerView;
import com.torvovex.helper.view.FloatWindowHelper;
import com.torvovex.helper.view.HorizontalListView;
import com.torvovex.helper.view.PullToRefreshListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;

/**
 * Every header control wired with setOnClickListener(this) arrives in onClick, which dispatches on
 * the view id. The list reports pull-to-refresh and load-more to onRefresh and onLoadMore, which
 * both feed loadMainStream.
 */
public class FunctionFragment extends BaseFragment implements View.OnClickListener, PullToRefreshListView.RefreshListener {

    public static final int REQUEST_CODE_MAIN_OPEN = 1114;
    /**
     * ConfigStore key holding the addtime of the last item of the current stream; loadMainStream
     * sends it as lastDataTime and rewrites it after each page that is shown.
     */
    public static final String mainStreamLastTime = "main_stream_last_time";
    /**
     * ConfigStore key for the JSON map from banner ad id to display count; buildBannerModel reads
     * it, picks the least shown ad and writes it back.
     */
    public static final String bannerCount = "banner_count";
    private static final int requestCodeCoupon = 1118;
    /**
     * ConfigStore key set once the new-user envelope request for turning on automatic finding
     * returned 200; after that refreshFunctionState no longer requests it.
     */
    public static final String haveAutoOpen = "have_auto_open";
    protected View rootView; //最外层容器
    private PullToRefreshListView refreshListView;
    /**
     * Header layout for both switches off; setLayoutMode also handles 2 (manual on), 3 (automatic
     * on) and 4 (both on).
     */
    private static final int stateDefault = 1;
    private TextView openFunctionTv;//自动找券功能状态
    private FrameLayout titleLine;
    private View firstDivider;//标题栏横线1
    private View secondDivider;//标题栏横线2
    private TextView openManualTv;//去开启此功能文字
    private LinearLayout platformLayout;//商品平台链接
    private LinearLayout headerLayout; //自定义的头部信息layout
    public ImageView guidePopImg;
    public static final String isMainAutoOpen = "is_main_auto_open"; //自动找券总开关
    public static final String floatOpenFail = "float_open_fail";   //记录悬浮窗开启失败
    /**
     * True until the first non-empty stream response has been handled. It is passed to every
     * adapter redraw, and onRefresh passes its negation to loadMainStream.
     */
    private boolean firstLoad = true;
    public static final String choicenessCache = "choiceness_cache";
    /**
     * ConfigStore key for the app version name at which automatic finding was last switched on;
     * checkGuidePopup compares it with the running version.
     */
    public static final String autoGuideVersion = "auto_guide_version";
    public static final String adHasShow = "ad_has_show";
    public static final String adLastShowTime = "ad_last_show_time";
    public static final String mainStreamServerTime = "main_stream_server_time";
    private TextView autoStateTv, manualStateTv;
    private ImageView autoSwitchImg, manualSwitchImg;
    private ImageView autoQuestionImg;
    private ImageView manualQuestionImg;
    private ImageView autoXposedImg; //自动红包模式的设置按钮
    private ImageView coinAnimImg;
    private TextView coinBeanNumTv;
    private LinearLayout coinNumLayout;
    private ImageView coinImg;
    private ImageView jump03Img;
    public static final String firstMainAutoOpen = "first_main_auto_open";
    private RelativeLayout autoLayout, manualLayout;
    private RelativeLayout autoLayoutSmall, manualLayoutSmall;
    private LinearLayout jump01Layout,jump02Layout,jump08Layout,jump00Layout;
    private TextView authTipsTv;
    private TextView jump08Text;
    private ImageView jump08Img;
    private HorizontalListView categoryList;
    private TextView errorText;//暂无数据
    private ImageView toTopImage;
    private BannerView bannerView;
    private View noBannerView;
    /**
     * Filled from the display metrics at the start of initViews. initPagerLayoutParams sizes the
     * four background images from it, so it must be set before that call.
     */
    private int screenWidth = 0;
    private int pageHeight = 0;
    private ImageView bgImg1, bgImg2, bgImg3, bgImg4;
    private RelativeLayout bgLayout,extraLayout;
    private TextView contentTipText;
    private LinearLayout findCouponsLine;
    private FrameLayout openStatusLayout;
    private View lineCenter;
    private Pair<String, String> dailyShopPair = new Pair<>("每日好店", "http://m.tb.cn/h.APBEIy");
    private ProgressBar progressBar;
    private LinearLayout couponEmptyLayout;
    private NecessaryBuyAdapter cardAdapter;
    private ImageView noCheckBgImg;
    /**
     * 1-based page number of the stream. onLoadMore raises it before requesting, a successful
     * refresh resets it to 1, and pages 1 to 5 get random red packet marks.
     */
    private int pageIndex = 1;
    private MainInfoStreamAdapter streamListAdapter;
    private final int pageSize = 10;
    /**
     * Set by the first successful non-empty response. Together with refreshing it decides whether
     * a response replaces the list or is appended to it.
     */
    private boolean streamInited = false;
    /**
     * Start offset into the stored online card list. onRefresh copies onlineCardIndex into it, so
     * each refresh starts with the card after the one shown last.
     */
    private int cardOffset = 0;
    /**
     * Guards the one-time work in onActivityCreated, so the accessibility check, auth start and
     * first refresh run once per fragment instance.
     */
    private boolean initialized = false;
    private FloatWindowHelper floatWindowHelper;

    public ImageView iphonePriceIcon;
    public ImageView iphonePriceIconBottom;
    /**
     * Written by refreshFunctionState: true only when the stored main auto flag and manualOpen are
     * both true.
     */
    private boolean multiPlatformOpen = false;

    AnimationDrawable coinAnimDrawable = null;

    /**
     * Recomputed by each requestNewProduct call; it is true only when both welcome keys are set in
     * ConfigStore.
     */
    private boolean hasNewProductConfig = false;

    /**
     * Id of the product whose image was last loaded into the badge; startIPhonePriceAnim persists
     * it as new_product_id.
     */
    private int newProductId = -1;

    /**
     * Cached in onAttach and used for resources, popups, toasts and activity starts throughout;
     * nothing here clears it on detach.
     */
    private Activity activity;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. All delayed UI work here goes through it.
     */
    private Handler handler = new Handler();

    /**
     * The arguments Bundle is empty; the fragment takes no parameters.
     */
    public static FunctionFragment newInstance() {
        FunctionFragment fragment = new FunctionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Shows the cached stream at once when there is one, then starts a refresh so network data
     * replaces it. The accessibility check and the auth chain run only on the first call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            checkAccessibilityClosed();
            if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                initAuthHelper();
            }
            // Only the stored text's length is checked here; the list itself is parsed by
            // ApiHelper.getMainInfoStreams.
            String CacheEvaluation = ConfigStore.getStringInFile("main_info_stream", "get_maininfostream_content", "");
            if (CacheEvaluation.length() > 0) {
                List<MainInfoStreamModel> list = ApiHelper.getMainInfoStreams();
                // streamListAdapter and errorText come from initViews, which onCreateView runs
                // before this callback.
                streamListAdapter.setList(list);
                streamListAdapter.refreshData(false, firstLoad);
                errorText.setVisibility(View.GONE);
            }
            // Runs even when cached items were shown above, so they are replaced once fresh data
            // arrives.
            refreshListView.refresh();
        }
    }

    /**
     * Keeps one root view for the fragment's whole life: inflation and initViews happen only the
     * first time, and later calls return the same view with its state.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_function_v2, container, false);
            initViews(inflater);
        }
        // A view can have only one parent. When the reused root is still attached to the old
        // container it is detached first; otherwise adding it to the new container throws
        // IllegalStateException.
        if ((ViewGroup) rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Because && binds tighter than ?:, the condition is API above M together with
     * XiaoMiUtils.isMIUI(). There, framework support plus install is enough; elsewhere
     * XposedEnable.isEnable() must also be true. Example: API 25, isMIUI false, supported and
     * installed but isEnable false gives false.
     */
    public boolean isXposedAvailable() {
        AppLog.info("isMIUI() " + XiaoMiUtils.isMIUI());
        return isAndroidAboveM() && XiaoMiUtils.isMIUI()
                ? AppConfig.isXposedSupported() && MainAgent.isXposedFrameInstall()
                : AppConfig.isXposedSupported() && MainAgent.isXposedFrameInstall() && XposedEnable.isEnable();
    }

    /**
     * The null check lets callers use it before onCreateView has built the list.
     */
    public void refreshData() {
        AppLog.debug("whrefreshData", "refreshData");
        if (refreshListView != null) {
            refreshListView.refresh();
        }
    }

    /**
     * Turns the stored switch flags into UI. Call it after any write to access_open, xposed_open,
     * copy_open or xposed_first. It also refreshes the manualOpen and autoOpen fields that the
     * scroll listener reuses.
     */
    public void refreshFunctionState() {

        if (!isXposedAvailable()) {
            // A stale xposed flag is cleared first, so the reads below never show that mode as on
            // when it cannot run.
            ConfigStore.put("xposed_open", false);
        }

        boolean isAccessOpen = ConfigStore.getBoolean("access_open", false);
        boolean isXposedOpen = ConfigStore.getBoolean("xposed_open", false);
        // copy_open defaults to true, so manual finding counts as on until the user turns it off.
        manualOpen = ConfigStore.getBoolean("copy_open", true);
        boolean isXposedFirst = ConfigStore.getBoolean("xposed_first", false);

        //手动状态文字展示
        if (manualOpen) {
            manualSwitchImg.setBackgroundResource(R.drawable.open_manual_coupon);
            manualStateTv.setText(activity.getResources().getString(R.string.function_manual_open_hint));
            manualStateTv.setTextColor(activity.getResources().getColor(R.color.function_switch_hit_opened_color));
        } else {
            manualSwitchImg.setBackgroundResource(R.drawable.manual_coupon);
            manualStateTv.setText(activity.getResources().getString(R.string.function_manual_close_hint));
            manualStateTv.setTextColor(activity.getResources().getColor(R.color.function_switch_hit_close_color));
        }

        //检测是否开启自动找券，领取新人红包
        if (!ConfigStore.getBoolean(haveAutoOpen, false) && !autoOpenPromptShown
                && (isXposedFirst && isXposedOpen || !isXposedFirst && isAccessOpen)) {
            // Requested only while the reward is not yet granted and not yet prompted in this
            // fragment, and when the switch of the current mode is on: xposed_open under
            // xposed_first, access_open otherwise. A 200 result marks both flags; other codes
            // leave them, so the next refresh asks again.
            ApiHelper.requestEventRedEnvelope(1, 1001, "开启自动找券\n获得1个新人红包", new ApiHelper.ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == 200) {
                        ConfigStore.put(haveAutoOpen, true);
                        autoOpenPromptShown = true;
                    }
                }

                @Override
                public void onResult(String result) {
                }
            }, "开启自动找券，获得1个新人红包", true);
        } else if (!isXposedOpen && !isAccessOpen) {
            // Resetting the prompt flag when both modes are off lets the envelope request repeat
            // after automatic finding is switched on again.
            autoOpenPromptShown = false;
        }

        // xposed_first decides which stored flag means automatic finding is on. Both branches set
        // autoOpen, the switch image and text, and mirror the result into isMainAutoOpen.
        if (isXposedFirst) {

            if (isXposedOpen) {
                autoOpen = true;
                autoSwitchImg.setBackgroundResource(R.drawable.open_auto_coupon);
                autoStateTv.setText(activity.getResources().getString(R.string.function_auto_open_hint));
                autoStateTv.setTextColor(activity.getResources().getColor(R.color.function_switch_hit_opened_color));
                autoStateTv.setCompoundDrawables(null, null, null, null);//去掉红包图标
                ConfigStore.put(isMainAutoOpen, true);
                // Once automatic finding is on, the guide pulse is cleared. Storing the current
                // version in autoGuideVersion keeps checkGuidePopup from showing it again until
                // the version name changes.
                guidePopImg.clearAnimation();
                guidePopImg.setVisibility(View.GONE);
                ConfigStore.put(firstMainAutoOpen, true);
                ConfigStore.put(autoGuideVersion, NetTools.getVersionName(activity));
                MobclickAgent.onEvent(activity, "auto_coupon", "on");
            } else {
                autoOpen = false;
                autoSwitchImg.setBackgroundResource(R.drawable.auto_coupon);
                autoStateTv.setText(activity.getResources().getString(R.string.function_auto_close_hint));
                autoStateTv.setTextColor(activity.getResources().getColor(R.color.function_switch_hit_close_color));
                ConfigStore.put(isMainAutoOpen, false);
                MobclickAgent.onEvent(activity, "auto_coupon", "off");
                // The small envelope icon beside the closed-state text is shown only until
                // automatic finding has been on once, which firstMainAutoOpen records.
                if (!ConfigStore.getBoolean(firstMainAutoOpen, false)) {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.newbie_red_packets);
                    // setCompoundDrawables draws the drawable at its set bounds, unlike the
                    // WithIntrinsicBounds variant, so bounds of 16 dp square are set first.
                    drawable.setBounds(0, 0, ViewUtils.dpToPx(16.0F), ViewUtils.dpToPx(16.0F));
                    autoStateTv.setCompoundDrawables(null, null, drawable, null);
                }
            }
        } else {
            if (isAccessOpen) {
                autoOpen = true;
                autoSwitchImg.setBackgroundResource(R.drawable.open_auto_coupon);
                autoStateTv.setText(activity.getResources().getString(R.string.function_auto_open_hint));
                autoStateTv.setTextColor(activity.getResources().getColor(R.color.function_switch_hit_opened_color));
                ConfigStore.put(isMainAutoOpen, true);
                ConfigStore.put(firstMainAutoOpen, true);
                autoStateTv.setCompoundDrawables(null, null, null, null);//去掉红包图标
                ConfigStore.put(autoGuideVersion, NetTools.getVersionName(activity));
                guidePopImg.clearAnimation();
                guidePopImg.setVisibility(View.GONE);
                MobclickAgent.onEvent(activity, "auto_coupon", "on");
            } else {
                autoOpen = false;
                autoSwitchImg.setBackgroundResource(R.drawable.auto_coupon);
                autoStateTv.setText(activity.getResources().getString(R.string.function_auto_close_hint));
                autoStateTv.setTextColor(activity.getResources().getColor(R.color.function_switch_hit_close_color));
                ConfigStore.put(isMainAutoOpen, false);
                MobclickAgent.onEvent(activity, "auto_coupon", "off");
                if (!ConfigStore.getBoolean(firstMainAutoOpen, false)) {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.newbie_red_packets);
                    drawable.setBounds(0, 0, ViewUtils.dpToPx(16.0F), ViewUtils.dpToPx(16.0F));
                    autoStateTv.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

        // Runs after autoOpen is settled above, because it picks the header texts and layout mode
        // from both flags.
        updateFunctionStatus(manualOpen, autoOpen);

        //判断是否开启多平台
        if ((!ConfigStore.getBoolean(isMainAutoOpen, false)) && (!manualOpen)) {
            // Of the four branches, only the last gives true: the stored main auto flag and
            // manualOpen both true.
            multiPlatformOpen = false;
        } else if (ConfigStore.getBoolean(isMainAutoOpen, false) && (!manualOpen)) {
            multiPlatformOpen = false;
        } else if ((!ConfigStore.getBoolean(isMainAutoOpen, false)) && manualOpen) {
            multiPlatformOpen = false;
        } else {
            multiPlatformOpen = true;
        }

        //检测通知是否开启
        if (ConfigStore.getBoolean("notify_open", true)) {
            NotifyManager.getInstance(activity).refresh();
        }
    }

    /**
     * Popup from showAccessPermissionDialog; refreshPermissionStates dismisses it once the
     * accessibility service is enabled.
     */
    private PopupWindow accessPermissionPopup;
    private TextView accessButton;
    /**
     * Popup from showAccessClosedPopup; refreshPermissionStates also dismisses it once the service
     * is enabled again.
     */
    private PopupWindow accessTipPopup;


    /**
     * Binds the views of the root layout and of two header layouts, wires their listeners to this
     * fragment, and starts the red packet sync, banner and product loads through initContent. It
     * runs once per root view.
     */
    private void initViews(LayoutInflater inflater) {

        DisplayMetrics dm = new DisplayMetrics();
        // Display width in pixels, needed by initPagerLayoutParams below.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.fragment_func_pull_listview);
        refreshListView.setFootLoading("等一等，「" + activity.getResources().getString(R.string.function_name_refresh) + "」马上到");
        refreshListView.setLoading("「" + activity.getResources().getString(R.string.function_name_refresh) + "」马上到");
        // Load more stays off until the first non-empty stream page enables it in loadMainStream.
        refreshListView.setLoadMoreEnabled(false);
        refreshListView.setPullToRefreshEnabled(true);
        refreshListView.setRefreshListener(this);
        openFunctionTv = (TextView) rootView.findViewById(R.id.tv_open_function);
        titleLine = (FrameLayout) rootView.findViewById(R.id.line_title);
        // The empty listener still makes the title bar clickable, so taps on it are consumed
        // instead of reaching the list below it.
        titleLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费标题栏点击，不做处理
            }
        });
        firstDivider = rootView.findViewById(R.id.view1);
        secondDivider = rootView.findViewById(R.id.view2);
        openManualTv = (TextView) rootView.findViewById(R.id.tv_openmanual);
        openManualTv.setOnClickListener(this);
        platformLayout = (LinearLayout) rootView.findViewById(R.id.tv_go_platform);
        goTaobaoImg = (ImageView) rootView.findViewById(R.id.tv_go_taobao);
        goTaobaoImg.setOnClickListener(this);
        goJdImg = (ImageView) rootView.findViewById(R.id.tv_go_jindong);
        goJdImg.setOnClickListener(this);
        // Both header layouts are inflated without a parent and later added as list headers, this
        // one first.
        headerLayout = (LinearLayout) inflater.inflate(R.layout.fragment_sub_function_first_item, null);
        final RelativeLayout bottomHeaderLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_sub_function_three_item, null);
        noCheckBgImg = (ImageView) headerLayout.findViewById(R.id.img_nocheck_bg);
        bgImg1 = (ImageView) headerLayout.findViewById(R.id.img_bg1);
        bgImg2 = (ImageView) headerLayout.findViewById(R.id.img_bg2);
        bgImg3 = (ImageView) headerLayout.findViewById(R.id.img_bg3);
        bgImg4 = (ImageView) headerLayout.findViewById(R.id.img_bg4);
        bgLayout = (RelativeLayout) headerLayout.findViewById(R.id.rl_bg);
        guidePopImg = (ImageView) headerLayout.findViewById(R.id.pop_img);
        // Must come after bgImg1 to bgImg4 are bound and screenWidth is set.
        initPagerLayoutParams();
        coinAnimImg = (ImageView) headerLayout.findViewById(R.id.auto_coin_anim);
        jump03Img = (ImageView) headerLayout.findViewById(R.id.function_jump03_img);
        coinBeanNumTv = (TextView) headerLayout.findViewById(R.id.tv_coinbean_num);
        coinNumLayout = (LinearLayout) headerLayout.findViewById(R.id.line_coin_num);
        coinImg = (ImageView) headerLayout.findViewById(R.id.img_coin);
        openStatusLayout = (FrameLayout) headerLayout.findViewById(R.id.function_open_status_rl);
        redEnvelopeImg = (ImageView) headerLayout.findViewById(R.id.img_price_red_envelope);
        autoLayout = (RelativeLayout) headerLayout.findViewById(R.id.function_auto_rl);
        autoLayoutSmall = (RelativeLayout) headerLayout.findViewById(R.id.function_auto_rl_small);
        manualLayoutSmall = (RelativeLayout) headerLayout.findViewById(R.id.function_manual_rl_small);
        // Returning false lets the click listener still fire. Only DOWN and CANCEL are handled, so
        // after a normal UP the hover drawables stay until setLayoutMode, reached through the
        // click's refreshFunctionState, resets some of them or hides the images.
        autoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bgImg1.setBackgroundResource(R.drawable.status_bg_hover);
                    bgImg4.setBackgroundResource(R.drawable.open_status_bg_hover);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bgImg1.setBackgroundResource(R.drawable.status_bg_normal);
                    bgImg4.setBackgroundResource(R.drawable.open_status_bg_normal);
                }
                return false;
            }
        });
        autoLayout.setOnClickListener(this);
        autoQuestionImg = (ImageView) headerLayout.findViewById(R.id.function_auto_q_img);
        autoQuestionImg.setOnClickListener(this);

        autoSwitchImg = (ImageView) headerLayout.findViewById(R.id.function_auto_img);
        autoStateTv  = (TextView) headerLayout.findViewById(R.id.function_auto_state_tv);
        autoXposedImg = (ImageView) headerLayout.findViewById(R.id.function_autoxp_img);
        autoXposedImg.setOnClickListener(this);
        // The mode settings button is shown only when MainAgent reports the framework as
        // installed.
        if (!MainAgent.isXposedFrameInstall()) {
            autoXposedImg.setVisibility(View.GONE);
        } else {
            autoXposedImg.setVisibility(View.VISIBLE);
        }

        //手动找券开关信息
        manualLayout = (RelativeLayout) headerLayout.findViewById(R.id.function_manual_rl);
        manualLayout.setOnClickListener(this);
        manualQuestionImg = (ImageView) headerLayout.findViewById(R.id.function_manual_q_img);
        manualQuestionImg.setOnClickListener(this);
        manualSwitchImg = (ImageView) headerLayout.findViewById(R.id.function_manual_img);
        manualStateTv = (TextView) headerLayout.findViewById(R.id.function_manual_state_tv);
        findCouponsLine = (LinearLayout) headerLayout.findViewById(R.id.find_coupons_open_line);
        lineCenter = headerLayout.findViewById(R.id.line_center);
        // Same pressed-state handling as the automatic row, here for bgImg2 and bgImg3.
        manualLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bgImg2.setBackgroundResource(R.drawable.open_status_bg_hover);
                    bgImg3.setBackgroundResource(R.drawable.status_bg_hover);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bgImg2.setBackgroundResource(R.drawable.open_status_bg_normal);
                    bgImg3.setBackgroundResource(R.drawable.status_bg_normal);
                }
                return false;
            }
        });

        //设置按钮
        headerLayout.findViewById(R.id.function_main_setting_iv).setOnClickListener(this);
        jump00Layout = (LinearLayout) headerLayout.findViewById(R.id.function_jump00);
        jump00Layout.setOnClickListener(this);
        iphonePriceIcon = (ImageView) headerLayout.findViewById(R.id.iphone_price_icon);
        iphonePriceIconBottom = (ImageView) headerLayout.findViewById(R.id.iphone_price_icon_buttom);
        // The top badge starts hidden; afterIPhonePriceAnim, or the delayed animation in
        // startIPhonePriceAnim, makes it visible.
        iphonePriceIcon.setVisibility(View.GONE);
        jump01Layout = (LinearLayout) headerLayout.findViewById(R.id.function_jump01);
        jump01Layout.setOnClickListener(this);
        jump02Layout = (LinearLayout) headerLayout.findViewById(R.id.function_jump02);
        jump02Layout.setOnClickListener(this);
        jump08Layout = (LinearLayout) headerLayout.findViewById(R.id.function_jump08);
        jump08Layout.setOnClickListener(this);
        authTipsTv = (TextView) headerLayout.findViewById(R.id.function_auth_tips);
        AppLog.debug("wh###", "FunctionFragment init view");
        // Logged-in users get a tip built from the last stored sign states; logged-out users see
        // the coin label.
        if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            AuthHelper.STATE tbLoginState = AuthHelper.getLastState(false);
            AuthHelper.STATE signJdState = AuthHelper.getLastState(true);
            AppLog.debug("wh###", "mTbState:" + tbLoginState + ",mJDState:" + signJdState);
            showAuthTip(buildAuthTip(tbLoginState.toString(), signJdState.toString()));
        } else {
            authTipsTv.setVisibility(View.VISIBLE);
            authTipsTv.setText("领金币");
        }
        jump08Text = (TextView) headerLayout.findViewById(R.id.function_jump08_text);
        jump08Img = (ImageView) headerLayout.findViewById(R.id.function_jump08_img);
        headerLayout.findViewById(R.id.function_jump08_lay).setOnClickListener(this);
        noBannerView = headerLayout.findViewById(R.id.view_nobanner);
        bannerView = (BannerView) headerLayout.findViewById(R.id.vp_banner);

        errorText = (TextView) bottomHeaderLayout.findViewById(R.id.fragment_three_error_tv);
        // Tapping the empty-state text hides it and starts a new refresh.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorText.setVisibility(View.GONE);
                refreshListView.refresh();
            }
        });

        RelativeLayout titleLayout = (RelativeLayout) bottomHeaderLayout.findViewById(R.id.title_layout_buy);
        // Header order: the switch header first, then the section header holding errorText; stream
        // items follow below.
        refreshListView.addHeaderView(headerLayout);
        refreshListView.addHeaderView(bottomHeaderLayout);
        streamListAdapter = new MainInfoStreamAdapter(activity, handler, null);
        refreshListView.setAdapter(streamListAdapter);
        // Only logs the tapped item's type. The size check keeps get() from reaching past the end
        // of the adapter list.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (streamListAdapter.getList() != null && i - refreshListView.getHeaderViewsCount() + 1 < streamListAdapter.getList().size()) {

                    AppLog.info("setOnItemClickListener " + streamListAdapter.getList().get(i - refreshListView.getHeaderViewsCount() + 1).type + " position " + (i - refreshListView.getHeaderViewsCount() +1));
                }
            }
        });
        // initContent needs redEnvelopeImg, bannerView and the badge icons, so it runs after all
        // header views are bound.
        initContent();
        toTopImage = (ImageView) rootView.findViewById(R.id.to_top_iv);
        // Read once here; checkGuidePopup shows the hint only when it is true.
        loadingFinished = ConfigStore.getBoolean(LoadingActivity.welcomeKey, false);
        initScrollListener();

        // The two literals differ, so the condition holds and openAppSetting runs on every first
        // build of the root view.
        if (!"com.shihui.ai".equals("com.duhui.youhui")) {
            openAppSetting();
        }

    }

    private ImageView goTaobaoImg, goJdImg;

    private AuthHelper mAuthHelper;

    private TextView shareButton;

    /**
     * Same tip logic as in initViews, for callers outside initialization.
     */
    public void refreshAuthTip() {

        if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            AuthHelper.STATE tbLoginState = AuthHelper.getLastState(false);
            AuthHelper.STATE signJdState = AuthHelper.getLastState(true);
            AppLog.debug("wh###", "mTbState:" + tbLoginState + ",mJDState:" + signJdState);
            showAuthTip(buildAuthTip(tbLoginState.toString(), signJdState.toString()));
        } else {
            authTipsTv.setVisibility(View.VISIBLE);
            authTipsTv.setText("领金币");
        }

    }

    /**
     * Requires the adapter as well as the list, unlike refreshData.
     */
    public void refreshList() {

        if (refreshListView != null && streamListAdapter != null) {
            refreshListView.refresh();
        }
    }

    /**
     * Empty text hides the tip. buildAuthTip returns empty when no rule matches, for example when
     * both platforms report SUCCEED.
     */
    private void showAuthTip(String tips) {
        AppLog.debug("wh###", "showAuthTip" + tips);
        if (TextUtils.isEmpty(tips)) {
            authTipsTv.setVisibility(View.GONE);
        } else {
            authTipsTv.setText(tips);
            authTipsTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the stored flag says on but the system service is off, the popup is shown from the
     * handler 1000 ms later, after onActivityCreated has returned.
     */
    private void checkAccessibilityClosed() {
        AppLog.info("wh***", "SPHelperImpl.getBoolean(KEY_ACCESS_OPEN, false)" + ConfigStore.getBoolean("access_open", false)
                + "\nisAccessibilityServiceEnabled(mActivity):" + AccessibilityUtils.isAccessibilityServiceEnabled(activity));
        //记录为已开启但系统已关闭辅助功能时，提示重新开启
        if (ConfigStore.getBoolean("access_open", false) && !AccessibilityUtils.isAccessibilityServiceEnabled(activity)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAccessClosedPopup();
                }
            }, 1000);
        }
    }

    /**
     * Reuses the first-step permission layout with replaced texts. Pressing the reopen button
     * writes access_open true before the user acts in settings; onResume writes it back to false
     * if the service is still disabled on return.
     */
    private void showAccessClosedPopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_first_window, null, false);
        ((TextView) view.findViewById(R.id.textview1)).setText("辅助功能被系统关了…");
        ((TextView) view.findViewById(R.id.textview2)).setText("开启辅助功能，才能为您自动找券！");
        TextView reopenButton = (TextView) view.findViewById(R.id.btn_open_access);
        reopenButton.setText("重新开启");
        // Full-screen popup on a translucent background; it closes through the close image or when
        // refreshPermissionStates finds the service on.
        accessTipPopup = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        accessTipPopup.setOutsideTouchable(false);
        accessTipPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        accessTipPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        accessTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shareButton = null;
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accessTipPopup != null && accessTipPopup.isShowing()) {
                    accessTipPopup.dismiss();
                }
            }
        });
        reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityUtils.goToAccessibilitySetting(activity);
                String requiredState = AppInitializer.isRequireAccessibility() ? "在「无障碍」中" : "";
                Toast.makeText(activity.getApplicationContext(), "请" + requiredState
                        + "打开 「" + activity.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
                ConfigStore.put("access_open", true);
            }
        });
    }

    /**
     * Shown only on the first tap of function_jump08 (see onClick). Both buttons open the shopping
     * page and then dismiss, and the dismiss listener drops the field.
     */
    private void showJdTipPopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_jindong_tip, null, false);
        ((TextView) view.findViewById(R.id.textview2)).setText("付款下单后，回到"
                + activity.getResources().getString(R.string.function_name_refresh) + "导入订单，既得返利");
        jdTipPopup = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        jdTipPopup.setOutsideTouchable(false);
        jdTipPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        jdTipPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        jdTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                jdTipPopup = null;
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJdPage();
                if (jdTipPopup != null && jdTipPopup.isShowing()) {
                    jdTipPopup.dismiss();
                }
            }
        });
        view.findViewById(R.id.go_to_jindong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJdPage();
                if (jdTipPopup != null && jdTipPopup.isShowing()) {
                    jdTipPopup.dismiss();
                }
            }
        });
    }

    /**
     * Red packet state is synced first, with resetRedPage as callback. The product badge is
     * requested here only for logged-out users; logged-in ones reach requestNewProduct from
     * initAuthHelper when neither sign-in succeeded.
     */
    private void initContent() {
        ApiHelper.syncAllRed(new ApiHelper.ClaimCallback() {
            @Override
            public void onClaim() {
                resetRedPage();
            }
        });
        loadBanners();
        if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            requestNewProduct();
        }
    }

    /**
     * The envelope image is visible while hasRedPacket reports no such packet and hidden once it
     * does. onResume calls this on every return.
     */
    private void resetRedPage() {
        AppLog.debug("resetRedPage");
        if (!ApiHelper.hasRedPacket(8, 1, 1, 803)) {
            redEnvelopeImg.setVisibility(View.VISIBLE);
        } else {
            redEnvelopeImg.setVisibility(View.GONE);
        }
    }

    private ImageView redEnvelopeImg;

    /**
     * Without both welcome flags no request is made and the static badge is shown at once.
     */
    private void requestNewProduct() {

        hasNewProductConfig = ConfigStore.getBoolean(LoadingActivity.welcomeKey, false)
                && ConfigStore.getBoolean(LoadingActivity.welcomeKeyAlt, false);
        if (hasNewProductConfig) {//最新单品优惠券
            NewProductParams newParams = new NewProductParams(ApiHelper.NEW_PRODUCT_URL);
            newParams.appid = ApiHelper.appId;
            newParams.channel = AppConfig.getChannelId();
            AppLog.debug("whQQQ", "最新单品params:" + newParams.toString());
            // Asynchronous post; newProductCallback decides between the animation and the static
            // badge.
            org.xutils.x.http().post(newParams, newProductCallback);
        } else {
            afterIPhonePriceAnim();
        }
    }

    /**
     * Animates the badge only for a product not seen before or one whose edit_time grew. On error,
     * on a non-200 code or on an empty image, neither badge method runs and the icons keep their
     * current visibility.
     */
    private Callback.CommonCallback<NewProductResponse> newProductCallback = new SimpleCallback<NewProductResponse>() {

        private List<CouponModel> newList;
        private List<CouponModel> cachedList;

        @Override
        public void onSuccess(NewProductResponse newProductResponse) {
            handleResponse(newProductResponse);
        }

        public void handleResponse(NewProductResponse newProductResponse) {
            AppLog.debug("whQQQ", "最新单品" + new Gson().toJson(newProductResponse));
            if (newProductResponse != null && newProductResponse.getCode() == 200) {//获取数据成功
                if (newProductResponse.data != null && newProductResponse.data.img.length() > 0) {
                    AppLog.debug("whQQQ", "最新单品new_product_id：" + ConfigStore.getInt("new_product_id", 0));
                    AppLog.debug("whQQQ", "最新单品newProductResponse.data.id：" + newProductResponse.data.id);
                    AppLog.debug("whQQQ", "最新单品newProductResponse.data.edit_time:" + newProductResponse.data.edit_time);
                    // Example: stored id 5, response id 6 gives a new product, so the image loads
                    // and animates. With stored id 6, stored edit_time 100 and response 120 it
                    // animates; the next response with 120 shows the static badge.
                    if(ConfigStore.getInt("new_product_id", 0) != newProductResponse.data.id){
                        if (hasNewProductConfig) {
                            Glide.with(activity).load(newProductResponse.data.img)
                                    .placeholder(R.drawable.iphone_price_default)
                                    .error(R.drawable.iphone_price_default)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iphonePriceIconBottom);
                            newProductId = newProductResponse.data.id;
                            //更新商品时间
                            ConfigStore.put("new_product_edit_time", newProductResponse.data.edit_time);
                            startIPhonePriceAnim();
                        } else {
                            afterIPhonePriceAnim();
                        }
                    }else{
                        // The default 0 makes any positive edit_time count as newer when none has
                        // been stored.
                        int mOldTime = ConfigStore.getInt("new_product_edit_time", 0);
                        AppLog.debug("whQQQ", "mOldTime:" + mOldTime + ",edit_time:" + newProductResponse.data.edit_time);
                        if(mOldTime < newProductResponse.data.edit_time){//商品时间变化，展示动画
                            AppLog.debug("whQQQ", "startIPhonePriceAnimdddddd");
                            Glide.with(activity).load(newProductResponse.data.img)
                                    .placeholder(R.drawable.iphone_price_default)
                                    .error(R.drawable.iphone_price_default)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iphonePriceIconBottom);
                            newProductId = newProductResponse.data.id;
                            //更新商品时间
                            ConfigStore.put("new_product_edit_time", newProductResponse.data.edit_time);
                            startIPhonePriceAnim();
                        }else{
                            AppLog.debug("whQQQ", "最新单品 afterIPhonePriceAnim");
                            afterIPhonePriceAnim();
                        }
                    }

                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            AppLog.debug("whQQQ", "最新单品" + throwable.getMessage());

        }

        private boolean hasNoCoupons() {
            boolean noCoupons = false;
            if (cachedList != null && cachedList.size() > 0) {
                newList = cachedList;
                contentTipText.setVisibility(View.VISIBLE);
                couponEmptyLayout.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                contentTipText.setVisibility(View.GONE);
                couponEmptyLayout.setVisibility(View.VISIBLE);
                noCoupons = true;
            }
            return noCoupons;
        }
    };

    /**
     * End state of the badge: top icon visible, bottom image INVISIBLE, so it still takes its
     * place in the layout.
     */
    public void afterIPhonePriceAnim() {
        AppLog.debug("whQQQ", "afterIPhonePriceAnim");
        iphonePriceIcon.setVisibility(View.VISIBLE);
        iphonePriceIconBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the id before animating, so the same id with unchanged edit_time goes to
     * afterIPhonePriceAnim next time. After 2000 ms the top icon fades from 0.5 to full alpha
     * while sliding 140 px from the right over 2000 ms, and the end listener switches to the
     * static state.
     */
    public void startIPhonePriceAnim() {
        AppLog.debug("whQQQ", "startIPhonePriceAnim");
        ConfigStore.put("new_product_id", newProductId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iphonePriceIcon.setVisibility(View.VISIBLE);
                iphonePriceIconBottom.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(iphonePriceIcon, "alpha", 0.5F, 1F);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(iphonePriceIcon, "translationX", 140.0F, 0F);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animator, animator1);
                set.setDuration(2000);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        afterIPhonePriceAnim();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                set.start();
            }
        }, 2000);
    }


    /**
     * Passes whether the welcome screen was completed; the finish callback only logs.
     */
    private void openAppSetting() {
        AppUtils.checkStartup(activity, new AppUtils.FinishCallback() {
            @Override
            public void onFinish() {
                AppLog.info("callBack onFinish");
            }

        }, ConfigStore.getBoolean(LoadingActivity.welcomeKey, false));

    }

    /**
     * && binds tighter than ||, so the hint shows once loading finished when either no guide
     * version is stored, or the stored version differs from the running one while the automatic
     * text is the closed hint. Example: an empty stored version shows it whatever the text says.
     */
    @SuppressLint("NewApi")
    public void checkGuidePopup() {
        AppLog.info("checkPop");
        String guideVersion = ConfigStore.getString(autoGuideVersion, "");
        if ((TextUtils.isEmpty(guideVersion) || (!guideVersion.equals(NetTools.getVersionName(activity))) && autoStateTv.getText().
                equals(activity.getResources().getString(R.string.function_auto_close_hint))) && loadingFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Pulses between full and 95% size around a point 40% across and half way
                    // down. Reverse mode with repeat count Integer.MAX_VALUE keeps it going until
                    // refreshFunctionState clears it.
                    Animation alpha = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
                    alpha.setDuration(1500);
                    alpha.setRepeatCount(Integer.MAX_VALUE);
                    alpha.setRepeatMode(Animation.REVERSE);
                    guidePopImg.startAnimation(alpha);
                    guidePopImg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Each header mode shows one full-width image and one half-width image on the other side.
     * Example with 1080 px: bgImg1 and bgImg3 are 1080 px with 6 px top and bottom margins, bgImg2
     * and bgImg4 are 560 (1080 / 2 + 20). 1 and 4 align left, 2 and 3 align right.
     */
    private void initPagerLayoutParams() {
        int oneLayoutWidth = screenWidth;
        int twoLayoutWidth = screenWidth / 2 + 20;
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(oneLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(twoLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(oneLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(twoLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param1.setMargins(0, 6, 0, 6);
        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param3.setMargins(0, 6, 0, 6);
        param4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bgImg1.setLayoutParams(param1);
        bgImg2.setLayoutParams(param2);
        bgImg3.setLayoutParams(param3);
        bgImg4.setLayoutParams(param4);
    }

    /**
     * Set by setBannerList. onResume, pauseBanner and releaseBanner touch auto scroll only when it
     * is true.
     */
    private boolean bannerReady = false;

    /**
     * Prefers the in-memory app list and falls back to ApiHelper.getConsults when that is null or
     * empty; with neither, the placeholder view replaces the banner.
     */
    private void loadBanners() {
        List<ConsultModel> bannerImageList = TorvoVexApp.consultList;
        if (bannerImageList == null || bannerImageList.size() <= 0) {
            bannerImageList = ApiHelper.getConsults();
        }
        if (bannerImageList != null && bannerImageList.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            noBannerView.setVisibility(View.GONE);
            setBannerList(bannerImageList);
        } else {
            noBannerView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry to replace the banner list; each call restarts auto scroll and marks the banner
     * ready.
     */
    public void setBannerList(List<ConsultModel> bannerUrlList) {
        bannerView.setConsultList(bannerUrlList);
        bannerView.attachActivity(activity);
        bannerView.setScrollTime(300);
        bannerView.setCancleAutoRefresh(false);
        bannerView.startAutoScroll();
        bannerReady = true;
    }

    /**
     * Tracks whether the switch header was on screen at the last scroll callback, so
     * checkGuidePopup runs once each time it comes back into view.
     */
    private boolean headerShown = false;

    private void initScrollListener() {
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {

                // Positions count the header views too, so the to-top button appears after nine
                // positions, headers included, have scrolled out at the top.
                if (firstVisibleItem > 8) {
                    toTopImage.setVisibility(View.VISIBLE);
                } else {
                    toTopImage.setVisibility(View.GONE);
                }

                // When the header leaves the screen the compact title bar takes over. It is made
                // visible before updateFunctionStatus, so that method's titleLine.isShown() checks
                // can pass and color the status bar.
                if (!headerLayout.isShown()) {
                    headerShown = false;
                    titleLine.setVisibility(View.VISIBLE);
                    updateFunctionStatus(manualOpen, autoOpen);
                } else {
                    if (!headerShown) {
                        checkGuidePopup();
                        headerShown = true;
                    }
                    firstDivider.setVisibility(View.GONE);
                    secondDivider.setVisibility(View.GONE);
                    titleLine.setVisibility(View.GONE);
                    // With the header visible, the title bar and both dividers are hidden and the
                    // status bar goes white.
                    StatusBarUtils.setStatusBarColor(getActivity(), ((ViewGroup) getActivity().getWindow().getDecorView()), true, R.color.white);
                }
            }
        });
        toTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListView.setSelection(0);
            }
        });
    }

    private PopupWindow jdTipPopup;

    /**
     * Uses the installed app through JdOpener when the package is present; otherwise the same page
     * opens in the in-app browser.
     */
    private void openJdPage() {
        if (PlatformOpener.isAppInstalled(activity, "com.jingdong.app.mall")) {
            JdOpener.openUrl(activity, "http://m.jd.com", false);
        } else {
            AiBrowserActivity.start(activity, "http://m.jd.com", activity.getResources().getString(R.string.jd_str), 3);
        }
    }

    /**
     * Receives clicks from every view wired with this; ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        if (!ApiHelper.hasOverlayPermission(activity) && ConfigStore.getBoolean(floatOpenFail, false)) {

        }

        switch (v.getId()) {

            case R.id.function_jump08://京东返利
                // The tip popup appears only on the first tap; the stored flag sends later taps
                // straight to openJdPage.
                if (!ConfigStore.getBoolean(haveClickJindongRebate, false)) {
                    ConfigStore.put(haveClickJindongRebate, true);
                    showJdTipPopup();
                } else {
                    //直接跳转京东
                    openJdPage();
                }
                break;

            case R.id.function_auto_rl://开启自动模式
                handleAutoClick();
                break;
            case R.id.function_auto_q_img://问号图标
                showAccessPermissionDialog();
                break;
            // The manual row and the title bar link both toggle manual finding.
            case R.id.function_manual_rl:
            case R.id.tv_openmanual:
                toggleCopyOpen();
                break;
            case R.id.function_manual_q_img://手动找券问号的跳转
                BrowserActivity.start(activity, getString(R.string.manual_q_url), "手动找券指南");
                break;
            case R.id.function_main_setting_iv: //设置按钮
                Intent intent = new Intent(activity, FunctionSettingActivity.class);
                startActivity(intent);
                break;
            // Opens the same settings screen as the setting button.
            case R.id.function_autoxp_img: //自动红包的模式
                Intent intent1 = new Intent(activity, FunctionSettingActivity.class);
                activity.startActivity(intent1);
                break;
            case R.id.function_jump00:
                activity.startActivity(new Intent(activity, BoutiquePriceListActivity.class));
                break;
            case R.id.tv_go_taobao://点击去淘宝
                MobclickAgent.onEvent(activity, "gototb_click");

                // With the package installed the condition short-circuits and openUri is not
                // called from here. The toast shows only when the package is missing and openUri
                // returns false.
                if (ApiHelper.launchPackage(activity, "com.taobao.taobao")
                        || ApiHelper.openUri(activity, "https://m.taobao.com/#index")) {//打开淘宝wap站地址

                } else {
                    Toast.makeText(activity.getApplicationContext(), "尚未安装手机淘宝", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tv_go_jindong://点击去京东
                MobclickAgent.onEvent(activity, "gotojd_click");
                openJdPage();
                break;
            case R.id.function_jump01:
                Intent intent2 = new Intent(activity, WalkWelfareActivity.class);
                startActivity(intent2);
                break;
            case R.id.function_jump02:
                Intent intent3 = new Intent(activity, JdBeanTbCoinActivity.class);
                // Request code 1112 is matched in onActivityResult, which plays the sign reward
                // animation.
                startActivityForResult(intent3, 1112);
                break;
            case R.id.function_jump08_lay:
                activity.startActivity(new Intent(activity, ShareWelfareActivity.class));
                break;
        }
    }

    private TextView protectButton;
    private TextView floatButton;
    private PopupWindow permissionPopup;

    /**
     * Three-permission dialog with its own title and descriptions. Its buttons are kept in fields
     * so refreshPermissionStates can restyle them while it is open, and the dismiss listener
     * clears them so later refreshes skip them. showShareDialog opens it after a successful share.
     */
    public void showPermissionDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_window, null, false);
        TextView infoText1 = (TextView) view.findViewById(R.id.info1);
        TextView infoText2 = (TextView) view.findViewById(R.id.info2);
        Drawable drawable = getResources().getDrawable(R.drawable.newbie_red_packets);
        drawable.setBounds(0, 0, ViewUtils.dpToPx(16.0F), ViewUtils.dpToPx(16.0F));
        infoText1.setCompoundDrawables(null, null, drawable, null);
        infoText2.setCompoundDrawables(null, null, drawable, null);
        view.findViewById(R.id.setting_window_access_ly).setVisibility(View.VISIBLE);
        floatButton = (TextView) view.findViewById(R.id.btn_open_float);
        accessOpenBtn = (TextView) view.findViewById(R.id.btn_open_access);
        protectButton = (TextView) view.findViewById(R.id.btn_open_protect);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("使用答题助手前，请先开启以下权限");
        ((TextView) view.findViewById(R.id.float_des)).setText("实时展示搜索结果");
        ((TextView) view.findViewById(R.id.protect_des)).setText("答题时不闪退");
        refreshPermissionStates();
        accessOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityUtils.goToAccessibilitySetting(activity);
                String requiredState = "";
                if (AppInitializer.isRequireAccessibility()) {
                    requiredState = "在「无障碍」中";
                }
                Toast.makeText(activity.getApplicationContext(), "请" + requiredState
                        + "打开 「" + activity.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
            }
        });
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 where showFloatPermissionDialog passes 200, and ignores the boolean
                // result, so no envelope is armed from here.
                ApiHelper.openOverlaySettingsForResult(v, activity, -1);
            }
        });

        protectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written on tap, independent of what the user does in the system
                // screen. A null or empty result from ProtectSetting.open shows a tip to set the
                // permission by hand.
                ConfigStore.put("protect_open", true);
                List<ProtectSetting> whiteList = ProtectSetting.open(activity, activity.getString(R.string.app_name) + " 的正常搜索答案");
                if (whiteList == null || whiteList.size() == 0) {
                    TipPopupUtils.show(v, R.string.pls_go_setting_open_permission);
                }
            }
        });

        final PopupWindow popup = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                floatButton = null;
                accessOpenBtn = null;
                protectButton = null;
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Default true; initViews overwrites it from the welcome key.
     */
    private boolean loadingFinished = true;

    /**
     * Flips copy_open, whose default is true, logs the new state and redraws through
     * refreshFunctionState.
     */
    private void toggleCopyOpen() {
        boolean isOpen = ConfigStore.getBoolean("copy_open", true);
        if (isOpen) {
            ConfigStore.put("copy_open", false);
            MobclickAgent.onEvent(activity, "hand_coupon", "off");
        } else {
            ConfigStore.put("copy_open", true);
            MobclickAgent.onEvent(activity, "hand_coupon", "on");
        }
        refreshFunctionState();
    }

    /**
     * Reads the live accessibility and overlay states plus the stored switches, then turns
     * automatic finding off, or tries the xposed mode, or runs the accessibility flow. Every path
     * ends with refreshFunctionState.
     */
    public void handleAutoClick() {
        boolean currentAccessState = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean currentOpen = ConfigStore.getBoolean(isMainAutoOpen, false);
        boolean currentFloatState = ApiHelper.hasOverlayPermission(activity);
        boolean xposedFirst = ConfigStore.getBoolean("xposed_first", false);
        // When automatic finding is on, a tap turns both modes off and records the time; on API 24
        // and up the new state is also pushed through ConfigUtil.
        if (currentOpen) {
            ConfigStore.put("autoWorkTime", System.currentTimeMillis());
            ConfigStore.put("xposed_open", false);
            ConfigStore.put("access_open", false);
            if (isAndroidAboveM()) {
                updateAutoConfig(false, ConfigStore.getBoolean("auto_open", true));
            }
        } else {//模式的选择
            // The xposed mode is tried first when preferred. If it is unavailable, xposed_first is
            // written false, so later taps go straight to the accessibility flow below.
            if (xposedFirst) {
                if (isXposedAvailable()) {
                    ConfigStore.put("xposed_open", true);
                    if (isAndroidAboveM()) {
                        updateAutoConfig(true, ConfigStore.getBoolean("auto_open", true));
                    }
                } else {
                    ConfigStore.put("xposed_first", false); //xposed不可用时，使用无障碍
                    if (!currentAccessState) {
                        showAccessPermissionDialog();
                    } else { //无障碍开启
                        ConfigStore.put("access_open", true);
                        // needOpenAccess ends true only when overlay permission is missing and no
                        // overlay failure was recorded. The float dialog opens when that holds or
                        // background protection is still off. Example: overlay granted and protect
                        // on gives no dialog; overlay missing with no failure gives the dialog.
                        boolean needOpenAccess = false;
                        if (!currentFloatState) {//悬浮窗未开启
                            if (!ConfigStore.getBoolean(floatOpenFail, false)) { //未记录悬浮窗开启失败
                                needOpenAccess = true;
                            } else {
                                needOpenAccess = false;
                            }
                        } else {    //悬浮窗已开启
                            needOpenAccess = false;
                        }
                        boolean afterStepOpen = ConfigStore.getBoolean("protect_open", false);
                        if (!afterStepOpen || needOpenAccess) {
                            showFloatPermissionDialog();
                        }
                    }
                }
            } else { //未优先使用xposed时，走无障碍流程
                // Same steps as the fallback above, for when accessibility is the chosen mode.
                if (!currentAccessState) { //判断无障碍
                    showAccessPermissionDialog();
                } else { //无障碍开启
                    ConfigStore.put("access_open", true);
                    boolean needOpenAccess = false;
                    boolean isFailRecordPermitted = ConfigStore.getBoolean("protect_open", false);
                    if (!currentFloatState) {//悬浮窗未开启
                        if (!ConfigStore.getBoolean(floatOpenFail, false)) { //未记录悬浮窗开启失败
                            needOpenAccess = true;
                        } else {
                            needOpenAccess = false;
                        }
                    } else {    //悬浮窗已开启
                        needOpenAccess = false;
                    }

                    if (!isFailRecordPermitted || needOpenAccess) {
                        showFloatPermissionDialog();
                    }
                }
            }
        }
        // Redraws after every branch, including those that only opened a dialog.
        refreshFunctionState();
    }


    /**
     * Strictly greater than M (API 23), so true from API 24.
     */
    private boolean isAndroidAboveM() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * The config map passed to the callback is ignored.
     */
    private void updateAutoConfig(boolean autoState, boolean isOpen) {
        ConfigUtil.update(activity, activity.getPackageName(), autoState, isOpen, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> config) {
            }
        });
    }

    /**
     * Only logs; banner auto scroll is not stopped here.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLog.info("function v2 onPause");
    }

    /**
     * Order matters: the adapter redraw, then access_open is corrected, then the permission
     * dialogs are refreshed, then the switches redrawn, and last the red packet and banner.
     * refreshFunctionState therefore reads an access_open value that matches the system.
     */
    @Override
    public void onResume() {
        super.onResume();
        // redPacketClicked is cleared after the redraw, so the redraw happens once per return.
        if (streamListAdapter != null && streamListAdapter.redPacketClicked) {
            AppLog.debug("whItemClick", "点击后返回刷新" + streamListAdapter.redPacketClicked);
            streamListAdapter.refreshData(false, firstLoad);
            streamListAdapter.redPacketClicked = false;
        }
        // A service disabled while away clears the stored flag before refreshFunctionState reads
        // it.
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(activity)) {
            ConfigStore.put("access_open", false);
        }
        // On ROMs flagged by RomUtils.needDelay, the permission checks wait 500 ms after resuming.
        if (RomUtils.needDelay()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPermissionStates();
                }
            }, 500);
        } else {
            refreshPermissionStates();
        }

        refreshFunctionState();

        resetRedPage();

        // bannerReady keeps scroll from starting on a banner that never got a list.
        if (bannerView != null && bannerReady) {
            bannerView.startAutoScroll();
        }

        resumeBanner();
    }

    /**
     * Buttons of the dialog from showFloatPermissionDialog; accessOpenBtn is shared with
     * showPermissionDialog. On dismiss floatOpenBtn is cleared, while protectOpenBtn keeps
     * pointing at the last dialog's button.
     */
    private TextView accessOpenBtn, protectOpenBtn, floatOpenBtn;

    /**
     * Set when the overlay screen was opened from the float dialog. The next
     * refreshPermissionStates, normally from onResume on return, requests the overlay envelope
     * once and clears it.
     */
    private boolean floatRedPacketPending = false;

    /**
     * Set by the protect button in the float dialog; handled and cleared the same way as the
     * overlay flag.
     */
    private boolean protectRedPacketPending = false;

    /**
     * Restyles the buttons of whichever permission dialogs are alive (non-null fields), closes the
     * accessibility popups once the service is on, and sends pending envelope requests. With no
     * dialog open only the checks, dismissals and pending requests run.
     */
    public void refreshPermissionStates() {
        boolean isAccessOpen = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean isFloatOpen = ApiHelper.hasOverlayPermission(activity);
        AppLog.info("isFloatOpen " + isFloatOpen + " KEY_FLOAT_OPEN_FAIL " + ConfigStore.getBoolean(floatOpenFail
                , false) + " isAccessOpen " + isAccessOpen + " mOpenFloat " + floatOpenBtn);
        if (floatOpenBtn != null) {
            // A recorded overlay failure counts as done, so the button reads as opened even
            // without the permission.
            if (!isFloatOpen && !ConfigStore.getBoolean(floatOpenFail, false)) {
                floatOpenBtn.setBackgroundResource(R.drawable.start_use);
                floatOpenBtn.setText("开启");
                floatOpenBtn.setTextColor(Color.WHITE);
            } else {
                floatOpenBtn.setBackgroundResource(R.drawable.already_use);
                floatOpenBtn.setText("已开启");
                floatOpenBtn.setTextColor(activity.getResources().getColor(R.color.color_bcbcbc));
            }
        }

        if (isAccessOpen) {
            // Dismissing accessPermissionPopup fires its listener, which opens the float dialog
            // because the service is now on.
            if (accessPermissionPopup != null && accessPermissionPopup.isShowing()) {
                accessPermissionPopup.dismiss();
            }
            if (accessTipPopup != null && accessTipPopup.isShowing()) {
                accessTipPopup.dismiss();
            }
        }

        if (protectOpenBtn != null && ConfigStore.getBoolean("protect_open", false)) {
            protectOpenBtn.setBackgroundResource(R.drawable.already_use);
            protectOpenBtn.setText("已开启");
            protectOpenBtn.setTextColor(activity.getResources().getColor(R.color.color_bcbcbc));
        }

        if (floatButton != null) {
            if (!isFloatOpen && !ConfigStore.getBoolean(floatOpenFail, false)) {
                floatButton.setBackgroundResource(R.drawable.start_use);
                floatButton.setText("开启");
                floatButton.setTextColor(Color.WHITE);
            } else {
                floatButton.setBackgroundResource(R.drawable.already_use);
                floatButton.setText("已开启");
                floatButton.setTextColor(activity.getResources().getColor(R.color.color_bcbcbc));
            }
        }

        if (accessOpenBtn != null && isAccessOpen) {
            accessOpenBtn.setBackgroundResource(R.drawable.already_use);
            accessOpenBtn.setText("已开启");
            accessOpenBtn.setTextColor(activity.getResources().getColor(R.color.color_bcbcbc));
        }

        if (protectButton != null) {
            if (ConfigStore.getBoolean("protect_open", false)) {
                protectButton.setBackgroundResource(R.drawable.already_use);
                protectButton.setText("已开启");
                protectButton.setTextColor(activity.getResources().getColor(R.color.color_bcbcbc));
            } else {
                protectButton.setBackgroundResource(R.drawable.start_use);
                protectButton.setText("开启");
                protectButton.setTextColor(Color.WHITE);
            }
        }

        // The envelope is requested once per armed tap, without checking whether the permission
        // was actually granted.
        if(floatRedPacketPending){
            floatRedPacketPending = false;
            ApiHelper.requestEventRedEnvelope(1, 1008, "开启悬浮窗\n获得1个新人红包", null
                    , "开启悬浮窗，获得1个新人红包", true);
            AppLog.info("悬浮窗红包展示");
        }

        if(protectRedPacketPending) {
            protectRedPacketPending = false;
            ApiHelper.requestEventRedEnvelope(1, 1009, "开启后台保护\n获得1个新人红包", null
                    , "开启后台保护，获得1个新人红包", true);
            AppLog.info("后台保护红包展示");
        }
    }

    /**
     * Binds the buttons first and calls refreshPermissionStates so their labels match the real
     * state; the labels are then read back to decide which envelope hints to request.
     */
    public void showFloatPermissionDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_window, null, false);
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (permissionPopup != null && permissionPopup.isShowing()) {
                    permissionPopup.dismiss();
                }
            }
        });
        floatOpenBtn = (TextView) view.findViewById(R.id.btn_open_float);
        protectOpenBtn = (TextView) view.findViewById(R.id.btn_open_protect);
        final TextView infoText1 = (TextView) view.findViewById(R.id.info1);
        final TextView infoText2 = (TextView) view.findViewById(R.id.info2);

        refreshPermissionStates();
        // Logged-out users see both envelope icons; logged-in users see each one only when the
        // server answers 200 for a permission still to be opened.
        if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
            Drawable drawable = getResources().getDrawable(R.drawable.newbie_red_packets);
            drawable.setBounds(0, 0, ViewUtils.dpToPx(16.0F), ViewUtils.dpToPx(16.0F));
            infoText1.setCompoundDrawables(null, null, drawable, null);
            infoText2.setCompoundDrawables(null, null, drawable, null);
        } else {
            // The label equals the open text only when refreshPermissionStates found overlay
            // missing and no failure recorded.
            if (floatOpenBtn.getText().equals("开启")) {
                ApiHelper.requestEventRedEnvelope(1, 1008, "开启悬浮窗\n获得1个新人红包", new ApiHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        if (resultCode == 200) {
                            Drawable drawable = getResources().getDrawable(R.drawable.newbie_red_packets);
                            drawable.setBounds(0, 0, ViewUtils.dpToPx(16.0F), ViewUtils.dpToPx(16.0F));
                            infoText1.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            infoText1.setCompoundDrawables(null, null, null, null);
                        }
                    }

                    @Override
                    public void onResult(String result) {
                    }
                }, "开启悬浮窗，获得1个新人红包", false);
            } else {
                infoText1.setCompoundDrawables(null, null, null, null);
            }
            if (protectOpenBtn.getText().equals("开启")) {
                ApiHelper.requestEventRedEnvelope(1, 1009, "开启后台保护\n获得1个新人红包", new ApiHelper.ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        if (resultCode == 200) {
                            Drawable drawable = getResources().getDrawable(R.drawable.newbie_red_packets);
                            drawable.setBounds(0, 0, ViewUtils.dpToPx(16.0F), ViewUtils.dpToPx(16.0F));
                            infoText2.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            infoText2.setCompoundDrawables(null, null, null, null);
                        }
                    }

                    @Override
                    public void onResult(String result) {
                    }
                }, "开启后台保护，获得1个新人红包", false);
            } else {
                infoText2.setCompoundDrawables(null, null, null, null);
            }
        }

        floatOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result arms the envelope for the next refreshPermissionStates, normally
                // in onResume on return.
                if(ApiHelper.openOverlaySettingsForResult(v, activity, 200)) {
                    floatRedPacketPending = true;
                }
            }
        });
        protectOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the pending envelope are set on tap, whatever ProtectSetting.open
                // returns.
                ConfigStore.put("protect_open", true);
                List<ProtectSetting> whiteList = ProtectSetting.open(activity, activity.getString(R.string.app_name) + " 的正常找券");
                if (whiteList == null || whiteList.size() == 0) {
                    TipPopupUtils.show(v, R.string.pls_go_setting_open_permission);
                }
                protectRedPacketPending = true;
            }
        });

        permissionPopup = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        permissionPopup.setOutsideTouchable(false);
        permissionPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        permissionPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Only floatOpenBtn is cleared here; protectOpenBtn keeps this dialog's button.
        permissionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (floatOpenBtn != null) {
                    floatOpenBtn = null;
                }
            }
        });
    }

    /**
     * First step of the permission flow. Its dismiss listener opens the float dialog when the
     * service is on, so the dismissal done by refreshPermissionStates after return chains to the
     * next step; closing it without the service ends the flow.
     */
    public void showAccessPermissionDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_first_window, null, false);
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accessPermissionPopup != null && accessPermissionPopup.isShowing()) {
                    accessPermissionPopup.dismiss();
                }
            }
        });
        accessButton = (TextView) view.findViewById(R.id.btn_open_access);
        accessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启辅助功能
                AccessibilityUtils.goToAccessibilitySetting(activity);
                String requiredState = "";
                if (AppInitializer.isRequireAccessibility()) {
                    requiredState = "在「无障碍」中";
                }
                Toast.makeText(activity.getApplicationContext(), "请" + requiredState
                        + "打开 「" + activity.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
                // access_open is written true on tap; onResume resets it if the service is still
                // disabled.
                ConfigStore.put("access_open", true);
            }
        });
        accessPermissionPopup = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        accessPermissionPopup.setOutsideTouchable(false);
        accessPermissionPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        accessPermissionPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        accessPermissionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (accessButton != null) {
                    accessButton = null;
                }
                if(AccessibilityUtils.isAccessibilityServiceEnabled(activity)) {//无障碍权限已开启
                    showFloatPermissionDialog();
                }
            }
        });

    }

    /**
     * After a successful share, the dialog closes and the permission dialog opens when
     * accessibility is on, or when overlay is granted or its failure recorded. A failed share
     * leaves the dialog open.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_first_window, null, false);
        ((TextView)view.findViewById(R.id.textview1)).setText("神器怎能私藏，叫朋友一起用");
        ((TextView)view.findViewById(R.id.textview2)).setText("先分享才能解锁答题神器哦！");

        shareButton = (TextView) view.findViewById(R.id.btn_open_access);
        shareButton.setText("立即分享");
        final PopupWindow popup = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shareButton = null;
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager shareManager = new ShareManager(activity);
                shareManager.shareByType("open_answer_share" , new ShareManager.ShareResultCallback() {
                    @Override
                    public void onShareResult(boolean success, SHARE_MEDIA shareMedia) {
                        if (success) {
                            if (popup != null && popup.isShowing()) {
                                popup.dismiss();
                            }
                            boolean isAccessOpen = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
                            // True here means overlay is granted or its failure is recorded.
                            boolean needOpenAccess = ApiHelper.hasOverlayPermission(activity) ||
                                    ConfigStore.getBoolean(floatOpenFail, false);
                            if (isAccessOpen || needOpenAccess) {

                                showPermissionDialog();
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Cached by refreshFunctionState and reused by the scroll listener, which redraws the status
     * without re-reading ConfigStore.
     */
    boolean manualOpen = true;
    boolean autoOpen = false;

    /**
     * State 1 forces layout mode 3 and shows the manual switch as closed before the overlay guide
     * appears. FloatWindowHelper receives the header views and the list, and this fragment as
     * listener.
     */
    public void showGuide(int state) {
        if (state == 1) {
            setLayoutMode(3);
            manualSwitchImg.setBackgroundResource(R.drawable.manual_coupon);
            manualStateTv.setText(activity.getResources().getString(R.string.function_manual_close_hint));
            manualStateTv.setTextColor(activity.getResources().getColor(R.color.function_switch_hit_close_color));
        }
        floatWindowHelper = new FloatWindowHelper(activity, autoLayout, openStatusLayout, manualLayout, refreshListView, autoLayoutSmall, this, state);
        floatWindowHelper.setListener(this);
        floatWindowHelper.show();
    }

    public void dismissGuide() {
        if (floatWindowHelper != null) {
            floatWindowHelper.dismiss();
        }
    }

    /**
     * Clears the empty views and marks refreshing before waiting 1200 ms. The delayed run rotates
     * the online card start and requests the newest page. While refreshing, an error shows cached
     * data rather than keeping the old list.
     */
    @Override
    public void onRefresh() {
        refreshListView.removeEmptyViews();
        refreshing = true;
        errorText.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cardOffset = onlineCardIndex;
                loadMainStream(!firstLoad, true);
            }
        }, 1200);
    }

    /**
     * pageIndex is raised before the request so the response handler sees the requested page;
     * loadingMore makes the response append.
     */
    @Override
    public void onLoadMore() {
        loadingMore = true;
        pageIndex++;
        loadMainStream(false, false);
    }

    public void scrollToTop() {
        refreshListView.setSelection(0);
    }

    // 按找券开关状态切换头部背景
    public void setLayoutMode(int state) {
        // Mode 1 none on, 2 manual, 3 automatic, 4 both, as chosen by updateFunctionStatus. Other
        // values change nothing.
        switch (state) {
            case stateDefault:
                noCheckBgImg.setVisibility(View.VISIBLE);
                bgImg1.setVisibility(View.INVISIBLE);
                bgImg2.setVisibility(View.INVISIBLE);
                bgImg3.setVisibility(View.INVISIBLE);
                bgImg4.setVisibility(View.INVISIBLE);
                findCouponsLine.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                lineCenter.setBackgroundResource(R.color.function_divider);
                lineCenter.setVisibility(View.VISIBLE);
                bgLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                break;
            case 2:
                noCheckBgImg.setVisibility(View.INVISIBLE);
                bgImg3.setVisibility(View.INVISIBLE);
                bgImg4.setVisibility(View.INVISIBLE);
                bgImg1.setVisibility(View.VISIBLE);
                bgImg2.setVisibility(View.VISIBLE);
                bgImg1.setBackgroundResource(R.drawable.status_bg_normal);
                bgImg2.setBackgroundResource(R.drawable.open_status_bg_normal);
                bgLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                findCouponsLine.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                lineCenter.setVisibility(View.GONE);
                break;
            case 3:
                noCheckBgImg.setVisibility(View.INVISIBLE);
                bgImg1.setVisibility(View.INVISIBLE);
                bgImg2.setVisibility(View.INVISIBLE);
                bgImg3.setVisibility(View.VISIBLE);
                bgImg4.setVisibility(View.VISIBLE);
                bgImg4.setBackgroundResource(R.drawable.open_status_bg_normal);
                bgImg3.setBackgroundResource(R.drawable.status_bg_normal);
                bgLayout.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                findCouponsLine.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                lineCenter.setVisibility(View.GONE);
                break;
            case 4:
                noCheckBgImg.setVisibility(View.INVISIBLE);
                bgImg1.setVisibility(View.INVISIBLE);
                bgImg2.setVisibility(View.INVISIBLE);
                bgImg3.setVisibility(View.INVISIBLE);
                bgImg4.setVisibility(View.INVISIBLE);
                findCouponsLine.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                lineCenter.setVisibility(View.VISIBLE);
                lineCenter.setBackgroundResource(R.color.white);
                bgLayout.setBackgroundResource(R.drawable.bg_function_check_selector);
                break;
            default:
                break;
        }
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so titleLine's parent must be a RelativeLayout.
     */
    private void setTitleHeight(int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLine.getLayoutParams();
        layoutParams.height = height;
        titleLine.setLayoutParams(layoutParams);
    }

    /**
     * 找券功能状态展示
     *
     * @param manualOpen 手动找券已开启
     * @param autoOpen   自动找券已开启
     **/
    private void updateFunctionStatus(boolean manualOpen, boolean autoOpen) {
        // The checks run in sequence and later ones overwrite earlier texts and modes. With both
        // open, the manual and automatic blocks run first and the last block sets mode 4, so the
        // both-on block must stay last.
        if (!manualOpen && !autoOpen) {
            openFunctionTv.setText("找券功能未开启");
            openFunctionTv.setTextColor(ContextCompat.getColor(activity, R.color.function_switch_hit_close_color));
            openManualTv.setVisibility(View.VISIBLE);
            platformLayout.setVisibility(View.GONE);
            firstDivider.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.GONE);
            setTitleHeight(DensityUtil.dip2px(48.0F));
            StatusBarUtils.setStatusBarColor(activity, ((ViewGroup) activity.getWindow().getDecorView()), true, R.color.white);
            setLayoutMode(stateDefault);
        }
        if (manualOpen) {
            manualQuestionImg.setImageResource(R.drawable.btn_white_question_selector);
            openFunctionTv.setText("手动找券功能已开启");
            openFunctionTv.setTextColor(ContextCompat.getColor(activity, R.color.white));
            // The status bar turns red only while the title bar is shown; with the header visible
            // the scroll listener keeps it white.
            if (titleLine.isShown()) {
                StatusBarUtils.setStatusBarColor(activity, ((ViewGroup) activity.getWindow().getDecorView()), true, R.color.color_ff4941);
            }
            openManualTv.setVisibility(View.GONE);
            platformLayout.setVisibility(View.VISIBLE);
            firstDivider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.VISIBLE);
            setTitleHeight(DensityUtil.dip2px(58.0F));
            setLayoutMode(2);

        } else {
            //手动关闭
            manualQuestionImg.setImageResource(R.drawable.btn_question_selector);
        }
        if (autoOpen) {
            openFunctionTv.setText("自动找券功能已开启");
            openFunctionTv.setTextColor(ContextCompat.getColor(activity, R.color.white));
            if (titleLine.isShown()) {
                StatusBarUtils.setStatusBarColor(activity, ((ViewGroup) activity.getWindow().getDecorView()), true, R.color.color_ff4941);
            }
            openManualTv.setVisibility(View.GONE);
            platformLayout.setVisibility(View.VISIBLE);
            firstDivider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.VISIBLE);
            setTitleHeight(DensityUtil.dip2px(58.0F));
            setLayoutMode(3);
            autoXposedImg.setImageResource(R.drawable.btn_autoxpwhite_selector);
        } else {
            //自动关闭
            autoXposedImg.setImageResource(R.drawable.btn_autoxp_selector);
        }
        if (manualOpen && autoOpen) {
            openFunctionTv.setText("找券功能已开启");
            openFunctionTv.setTextColor(ContextCompat.getColor(activity, R.color.white));
            if (titleLine.isShown()) {
                StatusBarUtils.setStatusBarColor(activity, ((ViewGroup) activity.getWindow().getDecorView()), true, R.color.color_ff4941);
            }
            openManualTv.setVisibility(View.GONE);
            platformLayout.setVisibility(View.VISIBLE);
            firstDivider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.VISIBLE);
            setTitleHeight(DensityUtil.dip2px(58.0F));
            setLayoutMode(4);

        }
    }

    /**
     * Stops repeated envelope requests within this fragment after a 200 result;
     * refreshFunctionState clears it when both modes are off.
     */
    private boolean autoOpenPromptShown = false;

    /**
     * Chains two asynchronous steps: the sign check first, then the default auth started inside
     * its callback. That order fills signJdState before the second callback reads it for the tip
     * and for the product request fallback.
     */
    private void initAuthHelper() {
        mAuthHelper = new AuthHelper(activity);
        //签到京东获得京豆
        AuthHelper.queryJdSign(activity, new AuthHelper.SignStateCallback() {
            @Override
            public void onSignResult(AuthHelper.STATE jdState, int bean, int jdFailedReason) {
                AppLog.debug("aaaaa", "getCoinAndBean：jdState : " + jdState + " ; bean : " + bean);
                boolean isWelcomeShow = ConfigStore.getBoolean(LoadingActivity.welcomeKey, false)
                        && ConfigStore.getBoolean(LoadingActivity.welcomeKeyAlt, false);
                signJdState = jdState;
                if (jdState == AuthHelper.STATE.SUCCEED) {
                    ConfigStore.put("sign_bean", bean);
                    ApiHelper.addCoinAndJdReward(2, bean, null);//上报结果
                    // The bean animation needs both welcome flags; the coin animation below has no
                    // such condition.
                    if (isWelcomeShow) {
                        startCoinAndBeanAnim(2, bean);
                    }
                } else if (jdState == AuthHelper.STATE.SIGN_BEFORE) {
                } else if (jdState == AuthHelper.STATE.LOGIN_LOSE) {
                } else if (jdState == AuthHelper.STATE.NOT_LOGIN) {
                }

                mAuthHelper.startAuthDefault(new AuthHelper.StateCallback() {
                    @Override
                    public void onStateResult(AuthHelper.STATE tbState, int taobaoCoin) {
                        AppLog.info("aaaaa", "getCoinAndBean：tbState : " + tbState + " ; coin : " + taobaoCoin);
                        if (tbState == AuthHelper.STATE.SUCCEED) {
                            ConfigStore.put("sign_coin", taobaoCoin);
                            ApiHelper.addCoinAndJdReward(1, taobaoCoin, null);//上报结果
                            startCoinAndBeanAnim(1, taobaoCoin);
                        } else if (tbState == AuthHelper.STATE.SIGN_BEFORE) {
                        } else if (tbState == AuthHelper.STATE.LOGIN_LOSE) {
                        } else if (tbState == AuthHelper.STATE.NOT_LOGIN) {
                        }

                        AppLog.debug("wh###", "signJdStateTemp:" + String.valueOf(signJdState) + ",tbLoginState:" + tbState);

                        showAuthTip(buildAuthTip(tbState.toString(), signJdState.toString()));
                        // With neither sign-in successful, the header space is used for the
                        // product badge instead.
                        if (signJdState != AuthHelper.STATE.SUCCEED && tbState != AuthHelper.STATE.SUCCEED) {
                            AppLog.debug("whIII", "加载最新单品优惠券");
                            requestNewProduct();
                        }
                    }
                });
            }
        });

    }

    public void startCoinAndBeanAnim(int type, int num) {
        AppLog.debug("aaaaa", "startCoinAndBeanAnim  ");
        playCoinAnim(type, num, 0);
    }

    /**
     * Type 1 plays the bean animation and passes coinNum on, so the coin animation follows when it
     * ends; type 2 plays only beans, type 3 only coins. Other types do nothing.
     */
    public void showSignAnim(int type, int coinNum, int beanNum) {
        if (type == 1) {
            playCoinAnim(2, beanNum, coinNum);
        }
        if (type == 2) {
            startCoinAndBeanAnim(2, beanNum);
        }
        if (type == 3) {
            startCoinAndBeanAnim(1, coinNum);
        }
    }

    /**
     * Type 1 shows the coin icon, any other value the bean icon. Stored sign_bean and sign_coin
     * are zeroed once the reward is shown. 1000 ms after the 1000 ms scale ends the overlay hides,
     * and a positive coinNum starts a coin animation with coinNum 0, which ends the chain.
     */
    public void playCoinAnim(final int type, final int num, final int coinNum) {
        coinAnimImg.setVisibility(View.VISIBLE);
        coinAnimImg.setImageResource(R.drawable.auto_bean_coin_anim);
        coinAnimDrawable = (AnimationDrawable) coinAnimImg.getDrawable();
        coinAnimDrawable.start();//开启动画
        AppLog.debug("wh###", "播放淘金币/淘宝动画");
        ConfigStore.put("sign_bean", 0);
        ConfigStore.put("sign_coin", 0);
        // Separate Animation instances for the two views; the end listener sits on the one started
        // on jump03Img.
        Animation scaleAnim = createCoinAnimation();
        jump03Img.setImageResource(R.drawable.auto_get_money);
        jump03Img.startAnimation(scaleAnim);

        Typeface typeface = FontUtils.getTypeface(activity, "fonts/WeChatNum.ttf");
        coinBeanNumTv.setTypeface(typeface);

        AppLog.debug("wh###", "播放淘金币/淘宝动画:platform：" + type + ",num:" + num);
        if (type == 1) {
            coinBeanNumTv.setText("+" + num);
            coinImg.setImageResource(R.drawable.taojinbi);
        } else {
            coinBeanNumTv.setText("+" + num);
            coinImg.setImageResource(R.drawable.jingdou);
        }

        coinNumLayout.setVisibility(View.VISIBLE);
        coinBeanNumTv.setVisibility(View.VISIBLE);
        coinNumLayout.startAnimation(createCoinAnimation());

        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coinAnimImg.setVisibility(View.INVISIBLE);
                        jump03Img.setImageResource(R.drawable.bg_money_selector);
                        coinNumLayout.setVisibility(View.GONE);
                        if (coinAnimDrawable != null) {
                            coinAnimDrawable.stop();
                            coinAnimDrawable = null;
                        }
                        if (coinNum > 0) {
                            startCoinAndBeanAnim(1, coinNum);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Grows from 10% to full size over 1000 ms, once, around a point 40% across and half way down.
     */
    public Animation createCoinAnimation() {
        Animation scaleAnim = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(0);
        scaleAnim.setRepeatMode(Animation.RESTART);
        return scaleAnim;
    }

    /**
     * Compares state names as strings because onActivityResult passes intent extras. Coin label
     * when the first state is NOT_LOGIN; bean label when it is SUCCEED or SIGN_BEFORE and the
     * second is NOT_LOGIN; reauthorise label when either is LOGIN_LOSE; otherwise empty. A null
     * argument never equals a name.
     */
    public String buildAuthTip(String tbLoginState, String signJdState) {
        String str = "";
        String noLoginStr = AuthHelper.STATE.NOT_LOGIN.toString();
        String qdStr = AuthHelper.STATE.SUCCEED.toString();
        String loseStr = AuthHelper.STATE.LOGIN_LOSE.toString();
        String beforeStr = AuthHelper.STATE.SIGN_BEFORE.toString();

        if (noLoginStr.equals(tbLoginState)) {
            str = "领金币";
        } else if ((qdStr.equals(tbLoginState) || beforeStr.equals(tbLoginState)) && noLoginStr.equals(signJdState)) {
            str = "领京豆";
        } else if (noLoginStr.equals(tbLoginState) && noLoginStr.equals(signJdState)) {
            str = "领金币";
        } else if (loseStr.equals(tbLoginState) || loseStr.equals(signJdState)) {
            str = "重新授权";
        }
        return str;
    }

    /**
     * Last state from the sign check; NOT_LOGIN until that callback runs.
     */
    private AuthHelper.STATE signJdState = AuthHelper.STATE.NOT_LOGIN;

    /**
     * Debug dump: a file above 1024 bytes is deleted before appending, so it restarts small.
     * IOExceptions are only printed.
     */
    private static void writeCacheFile(String path, String json) {
        File file = new File(path);
        if (file.length() > 1024) {
            file.delete();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(json);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * isDown true sends act down for a refresh; false sends up for the next page. lastDataTime
     * comes from the stored last item time, and firstDataTime, once a refresh has set it, is sent
     * as well.
     */
    private void loadMainStream(final boolean localOnly, final boolean isDown) {
        MainInfoStreamParams params = new MainInfoStreamParams(ApiHelper.CARD_RECOMMEND_URL);
        params.uid = DeviceIdHelper.getInstance(activity).getUuid();
        params.if_choice = ifChoice;
        params.accid = ConfigStore.getString("user_id", "");
        params.lastDataTime = ConfigStore.getLong(mainStreamLastTime, 0L);
        if (firstDataTime != 0) {
            params.firstDataTime = firstDataTime;
        }

        if (isDown) {
            params.act = "down";
        } else {
            params.act = "up";
        }

        org.xutils.x.http().post(params, new SimpleCallback<MainInfoStreamRes>() {
            @Override
            public void onSuccess(MainInfoStreamRes result) {
                handleStream(result);
            }

            // Filters null entries, marks random red packets, then either replaces the list (first
            // load or refresh) or appends (load more). A non-200 or missing response falls back
            // like a network error.
            public void handleStream(MainInfoStreamRes result) {
                //只有首次加载或刷新才做本地缓存
                AppLog.info("首页信息流 onSuccess:" + GsonUtils.getGson().toJson(result));
                if (result != null && result.getCode() == 200) {//获取数据成功
                    MainInfoStreamRes.MainInfoStream mainInfoStream = result.data;
                    if (mainInfoStream != null) {
                        ifChoice = mainInfoStream.if_choice;
                        List<MainInfoStreamModel> list = mainInfoStream.list;
                        if (list != null && list.size() > 0) {
                            refreshListView.setLoadMoreEnabled(true);
                            List<MainInfoStreamModel> mainInfoStreamModelList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {//实现null数据过滤
                                if (list.get(i) != null) {
                                    mainInfoStreamModelList.add(list.get(i));
                                }
                            }
                            // The server list is emptied once copied; only the filtered copy is
                            // used from here.
                            list.clear();
                            String mCacheList = new Gson().toJson(mainInfoStreamModelList);
                            AppLog.info("首页信息流:" + pageIndex + "::" + mCacheList);
                            // Written only while AppLog.enabled is true.
                            if (AppLog.enabled)
                                writeCacheFile(activity.getExternalCacheDir() + File.separator + "mainstream" + "" + ".txt ", "page : " + pageIndex + " result: " + new Gson().toJson(mainInfoStreamModelList));

                            //随机标记浏览红包与分享红包
                            if (pageIndex < 6) {
                                // For pages 1 to 5, up to three distinct random positions are
                                // marked: the first two drawn get the browse flag with area 1 and
                                // 2, the third the share flag with area 1. Example: 10 items drawn
                                // as 7, 2, 4 give browse at 7 and 2 and share at 4.
                                int total = mainInfoStreamModelList.size();
                                Set<Integer> indexSet = randomIndexes(0, total, 3);

                                List<Integer> tempSet = new ArrayList<>();
                                for (int item : indexSet) {
                                    tempSet.add(item);
                                }
                                for (int k = 0; k < tempSet.size(); k++) {
                                    int index = tempSet.get(k);

                                    if (k < 2) {//浏览红包
                                        if (index < mainInfoStreamModelList.size()) {
                                            AppLog.debug("whSSS ", "第" + pageIndex + "页,第" + k + "个：浏览红包：" + index);
                                            mainInfoStreamModelList.get(index).schemeRedPakage = true;
                                            mainInfoStreamModelList.get(index).pageNum = pageIndex;
                                            mainInfoStreamModelList.get(index).area = k + 1;
                                        }
                                    } else {//分享红包
                                        if (index < mainInfoStreamModelList.size()) {
                                            AppLog.debug("whSSS ", "第" + pageIndex + "页,第" + (k - 2) + "个：分享红包：" + index);
                                            mainInfoStreamModelList.get(index).shareRedPakage = true;
                                            mainInfoStreamModelList.get(index).pageNum = pageIndex;
                                            mainInfoStreamModelList.get(index).area = k + 1 - 2;
                                        }
                                    }
                                }
                            }

                            // Reached when the server list held only null entries.
                            if (mainInfoStreamModelList == null || (mainInfoStreamModelList.size() == 0)) {
                                refreshListView.showEmptyView();
                                refreshListView.setLoadMoreEnabled(false);
                                refreshListView.resetLoadingFlag();
                            } else {
                                if (!streamInited || refreshing) {//首次加载与下拉刷新合并处理
                                    if (!streamInited) {
                                        streamInited = true;
                                    }
                                    if (refreshing) {
                                        refreshing = false;
                                    }
                                    // Both times are read before the online card and banner are
                                    // inserted, so they come from server items.
                                    firstDataTime = mainInfoStreamModelList.get(0).addtime;//记录下第一条时间即可
                                    //更新list后，需要更新lastReadTime
                                    ConfigStore.put(mainStreamLastTime, mainInfoStreamModelList.get(mainInfoStreamModelList.size() - 1).addtime);
                                    AppLog.info("首页初始化##List.size" + mainInfoStreamModelList.size());
                                    // Refreshes use card slot 1. The card goes in at its own
                                    // insertNum, which must be within the list size, or add
                                    // throws.
                                    MainInfoStreamModel itemModel = buildOnlineCard(1);
                                    if (itemModel != null) {
                                        mainInfoStreamModelList.add(itemModel.insertNum, itemModel);
                                    }
                                    AppLog.info("首页初始化List.size" + mainInfoStreamModelList.size());
                                    MainInfoStreamModel bannerModl = buildBannerModel();
                                    if (bannerModl != null) {
                                        AppLog.info("insert 9 banner img " + bannerModl.pic);
                                        // Inserted at index 9, or at the end when the list holds
                                        // fewer items, counting the card inserted just above.
                                        mainInfoStreamModelList.add(Math.min(9, mainInfoStreamModelList.size()), bannerModl);
                                    }
                                    streamListAdapter.setList(mainInfoStreamModelList);
                                    streamListAdapter.refreshData(true, firstLoad);
                                    //缓存首次加载的信息
                                    cacheMainStream(mainInfoStreamModelList);
                                    refreshListView.finishLoading();
                                    // Later load-more calls count up from 1 again.
                                    pageIndex = 1;//还原页码
                                } else {
                                    // A response that is neither first, refresh nor a requested
                                    // load-more is dropped here.
                                    if (loadingMore && mainInfoStreamModelList != null) {
                                        try {
                                            // Even pages get no card; odd pages from 3 use the
                                            // next slot, for example page 3 uses slot index 1 plus
                                            // cardOffset.
                                            MainInfoStreamModel itemModel = buildOnlineCard(pageIndex);
                                            if (itemModel != null) {
                                                mainInfoStreamModelList.add(itemModel.insertNum, itemModel);
                                            }
                                            AppLog.info("加载更多List.size" + mainInfoStreamModelList.size());
                                            streamListAdapter.addItems(mainInfoStreamModelList);
                                            //更新list后，需要更新lastReadTime
                                            ConfigStore.put(mainStreamLastTime, mainInfoStreamModelList.get(mainInfoStreamModelList.size() - 1).addtime);
                                            streamListAdapter.refreshData(false, firstLoad);
                                            refreshListView.resetLoadingFlag();
                                            loadingMore = false;
                                        } catch (Exception e) {
                                            AppLog.info("首页信息流 加载更多 e " + e);
                                            refreshListView.resetLoadingFlag();
                                            loadingMore = false;
                                        }
                                    }
                                }
                            }
                            // Cleared only after a non-empty server list, so empty or failed
                            // responses keep the first-load behaviour.
                            if (firstLoad) {
                                firstLoad = false;
                            }
                        } else {
                            refreshListView.showEmptyView();
                            refreshListView.setLoadMoreEnabled(false);
                            refreshListView.resetLoadingFlag();
                        }

                    } else {
                        refreshListView.showEmptyView();
                        refreshListView.setLoadMoreEnabled(false);
                        refreshListView.resetLoadingFlag();
                    }
                } else {
                    // A non-200 code or missing response takes the same path as a network error.
                    showCachedOrEmpty();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                AppLog.info("首页信息流 onError:" + pageIndex + "   " + throwable);
                showCachedOrEmpty();
                // super is called after the fallback UI has been applied.
                super.onError(throwable, isOnCallback);
            }

            // With a list already shown and no refresh, only a failed load more is reported in the
            // footer. Otherwise cached items are shown when present, or else the tap-to-retry
            // text, and a running refresh is closed.
            private void showCachedOrEmpty() {
                //首次加载或刷新时展示缓存；已经展示了list时保持已加载的状态
                if (streamInited && !refreshing) {
                    if (loadingMore) {
                        refreshListView.showFooterError(activity);
                        loadingMore = false;
                    }
                } else {
                    if (ConfigStore.getStringInFile("main_info_stream", "get_maininfostream_content", "").length() > 0) {
                        List<MainInfoStreamModel> list = ApiHelper.getMainInfoStreams();
                        streamListAdapter.setList(list);
                        streamListAdapter.refreshData(false, firstLoad);
                        errorText.setVisibility(View.GONE);
                        refreshListView.setLoadMoreEnabled(true);
                        refreshListView.showFooterError(activity);
                        if (refreshing && localOnly) {
                        }
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        refreshListView.setLoadMoreEnabled(false);
                        errorText.setText("暂时没有数据，点击重试...");
                    }
                    if (refreshing) {
                        refreshing = false;
                        refreshListView.finishLoading();
                    }
                }
            }
        });
    }

    /**
     * Picks an online card for odd slot numbers from the JSON stored under online_card; empty
     * storage or an even slot gives null.
     */
    private MainInfoStreamModel buildOnlineCard(int num) {
        MainInfoStreamModel model = null;
        AppLog.info("getOnlineCard" + num);
        // An even num gives remainder 1, so no card.
        if ((num - 1) % 2 > 0) {

        } else {
            int tag = (num - 1) / 2 + cardOffset;
            String onlineCardStr = ConfigStore.getString("online_card", "");
            if (!TextUtils.isEmpty(onlineCardStr)) {
                OnlineCardListRes res = GsonUtils.getGson().fromJson(onlineCardStr, OnlineCardListRes.class);
                // The second test lets tag run past the list by up to cardOffset, and the modulo
                // below wraps it. Example: 3 cards, cardOffset 3, num 1 give tag 3, card 0,
                // onlineCardIndex 1.
                if (res != null && res.data != null && (tag < res.data.size() || tag < res.data.size() + cardOffset)) {
                    // 1-based index after the chosen card; onRefresh uses it as the next
                    // cardOffset, so refreshes rotate through the cards.
                    onlineCardIndex = tag % res.data.size() + 1;
                    AppLog.info("getOnlineCard tag" + tag);
                    model = new MainInfoStreamModel();
                    model.type = "online_card";
                    model.insertNum = res.data.get(tag % res.data.size()).num;
                    model.online_card_str = GsonUtils.getGson().toJson(res.data.get(tag % res.data.size()));
                }
            }
        }
        return model;
    }

    /**
     * Picks the position-5 ad shown least often, counting shows in the stored map, and returns it
     * as a banner item, or null when no ad exists. The in-memory list is preferred, with
     * ApiHelper.getAdFive as fallback.
     */
    private MainInfoStreamModel buildBannerModel() {
        AppLog.info("getBannerMainInfoStreamModel");

        List<AdModel> bannerList = TorvoVexApp.adsByPosition.get(5);
        if (bannerList == null || bannerList.size() <= 0) {
            bannerList = ApiHelper.getAdFive();
        }

        MainInfoStreamModel bannerModel = null;
        if (bannerList != null && bannerList.size() > 0) {
            bannerModel = new MainInfoStreamModel();

            // loadBannerCount parses the stored JSON again for the map used below; null means no
            // counts are stored yet.
            if (loadBannerCount() != null) {
                Map<String, Integer> bannerCountMap = loadBannerCount();
                String idKey = "";
                boolean needUpdate = false;
                Map<String, AdModel> idList = new HashMap<>();
                for (int i = 0; i < bannerList.size(); i++) {
                    AdModel config = bannerList.get(i);
                    AppLog.info("idlist " + config.getId() + " pic " + config.getImage());
                    idList.put(config.getId(), config);
                }

                List<String> toRemoveList = new ArrayList<>();
                // Counts of ads no longer offered are dropped.
                for (String key : bannerCountMap.keySet()) {
                    if (!idList.containsKey(key)) {
                        toRemoveList.add(key);
                    }
                }

                if (toRemoveList.size() > 0) {
                    for (int j = 0; j < toRemoveList.size(); j++) {
                        bannerCountMap.remove(toRemoveList.get(j));
                    }
                }

                for (String key : idList.keySet()) {
                    if (!bannerCountMap.containsKey(key)) {
                        needUpdate = true;
                        break;
                    }
                }

                // Any new id resets all non-zero counts to 1 and gives new ids 0, so new ads come
                // first. Example: stored {a:3, b:5} with ads a, b, c becomes {a:1, b:1, c:0}; c is
                // picked and becomes 1.
                if (needUpdate) {
                    for (String countKey : bannerCountMap.keySet()) {
                        if (bannerCountMap.get(countKey) != 0) {
                            bannerCountMap.put(countKey, 1);
                        }
                    }

                    for (int i = 0; i < bannerList.size(); i++) {
                        AdModel config = bannerList.get(i);
                        if (!bannerCountMap.containsKey(config.getId())) {
                            bannerCountMap.put(config.getId(), 0);
                        }
                    }
                }

                // -1 works as none yet because counts are never negative. On ties the first key in
                // HashMap order wins, which need not be the list order.
                int minCount = -1;
                for (String key : bannerCountMap.keySet()) {
                    if (minCount == -1) {
                        minCount = bannerCountMap.get(key);
                        idKey = key;
                    } else {
                        if (bannerCountMap.get(key) < minCount) {
                            minCount = bannerCountMap.get(key);
                            idKey = key;
                        }
                    }
                }

                AdModel configItem;
                configItem = idList.get(idKey);
                bannerModel.pic = configItem.getImage();
                bannerModel.url = configItem.getUrl();
                bannerModel.pkg = configItem.pkg;
                bannerModel.id = configItem.getId();
                bannerModel.istaobao = configItem.istaobao;
                bannerCountMap.put(idKey, bannerCountMap.get(idKey) + 1);
                saveBannerCount(bannerCountMap);
            } else {//第一次初始化次数
                // First run: the first ad is shown at once with count 1, and the others start at
                // 0.
                Map<String, Integer> bannerCountMap = new HashMap<>();
                for (int i = 0; i < bannerList.size(); i++) {
                    AdModel config = bannerList.get(i);
                    if (i == 0) {//第一个显示
                        bannerCountMap.put(config.getId(), 1);
                        bannerModel.pic = config.getImage();
                        bannerModel.url = config.getUrl();
                        bannerModel.pkg = config.pkg;
                        bannerModel.id = config.getId();
                        bannerModel.istaobao = config.istaobao;
                    } else {
                        bannerCountMap.put(config.getId(), 0);
                    }
                }
                saveBannerCount(bannerCountMap);
            }
            bannerModel.type = "banner";
            AppLog.info("getBannerMainInfoStreamModel id " + bannerModel.id);
        }
        return bannerModel;
    }

    private void saveBannerCount(Map<String, Integer> bannerCountMap) {
        // The same GsonBuilder settings are used in loadBannerCount, so the map round-trips.
        String result = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(bannerCountMap);
        ConfigStore.put(bannerCount, result);
        AppLog.info("saveBannerCount result " + result);
    }

    /**
     * Returns null for an empty stored string; the loop only builds a log text.
     */
    private Map<String, Integer> loadBannerCount() {
        Map<String, Integer> bannerCountMap;
        String jsonStr = ConfigStore.getString(bannerCount, "");
        if (TextUtils.isEmpty(jsonStr)) {
            bannerCountMap = null;
        } else {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            bannerCountMap = gson.fromJson(jsonStr, new TypeToken<Map<String, Integer>>() {
            }.getType());
            String showString = "";
            for (String k : bannerCountMap.keySet()) {
                showString = showString + k + ":" + bannerCountMap.get(k) + "\n" + "-----" + "\n";
            }
            showString = showString + "----------------------" + "\n";
            AppLog.info("getBannerCountMap showString " + showString);
        }
        return bannerCountMap;
    }

    /**
     * With the minVal 0 used here, nextInt gives 0 to maxVal-1 and the modulo leaves it unchanged.
     * LinkedHashSet keeps draw order, which the caller uses to assign packet types. With maxVal 0
     * the target is 0, so nextInt is never called.
     */
    private Set<Integer> randomIndexes(int minVal, int maxVal, int count) {
        Set<Integer> indexSet = new LinkedHashSet<>();
        // 候选下标不足 count 个时只取全部可选值，避免死循环
        int target = Math.min(count, maxVal - minVal);
        while (indexSet.size() < target) {
            int index = new Random().nextInt(maxVal);
            index = index % (maxVal - minVal + 1) + minVal;
            indexSet.add(index);
        }
        return indexSet;
    }

    /**
     * if_choice from the last response, echoed into the next request.
     */
    private int ifChoice = 0;
    private boolean refreshing = false;//控制刷新状态
    private boolean loadingMore = false;
    /**
     * addtime of the first item of the last refresh; 0 means it is not sent.
     */
    private long firstDataTime = 0L;

    /**
     * Keeps at most the first 10 items, counting the inserted card and banner; a null or empty
     * list leaves the previous cache.
     */
    private void cacheMainStream(List<MainInfoStreamModel> list) {
        if (list != null && list.size() != 0) {
            if (list.size() <= 10) {
                ConfigStore.putInFile("main_info_stream", "get_maininfostream_content", new Gson().toJson(list));
            } else {
                List<MainInfoStreamModel> tempList = new ArrayList<>();
                for (int i = 0; i < 10; i++) {//默认只缓存10条数据
                    tempList.add(list.get(i));
                }
                ConfigStore.putInFile("main_info_stream", "get_maininfostream_content", new Gson().toJson(tempList));
            }
        }
    }

    /**
     * Result of the screen started with code 1112. Both platform flags 1 play beans then coins;
     * only the second flag plays beans; only the first plays coins. The tip is rebuilt from the
     * returned state names in every case with data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1112 && data != null) {//金豆、淘金币签到结果
            int taobaoType = data.getIntExtra("tbplatform", 0);
            int jindongType = data.getIntExtra("jdplatform", 0);
            int conis_count = data.getIntExtra("coin", 0);
            int bean_count = data.getIntExtra("bean", 0);
            if (taobaoType == 1 && jindongType == 1) {
                showSignAnim(1, conis_count, bean_count);
            } else if (taobaoType != 1 && jindongType == 1) {
                showSignAnim(2, 0, bean_count);
            } else if (jindongType != 1 && taobaoType == 1) {
                showSignAnim(3, conis_count, 0);
            }
            showAuthTip(buildAuthTip(data.getStringExtra("tbLoginState"), data.getStringExtra("signJdState")));
        }
    }

    /**
     * ConfigStore key for the first-tap tip in onClick.
     */
    public final String haveClickJindongRebate = "have_click_jindong_rebate";

    /**
     * Only cancels the adapter's timers; it does not redraw the list.
     */
    public void notifyAdapter() {
        if (streamListAdapter != null) {
            streamListAdapter.cancelAllTimers();
        }
    }

    /**
     * 1-based position after the last chosen online card; 0 until a card is built.
     */
    private int onlineCardIndex = 0;

    /**
     * With the friend packet shown, only the countdown is refreshed; otherwise the banner list is
     * set again before the refresh.
     */
    public void resumeBanner() {
        if (bannerView != null) {
            if (ApiHelper.shouldShowFriendPacket) {
                bannerView.refreshCountDown();
            } else {
                List<ConsultModel> bannerImageList = TorvoVexApp.consultList;
                if (bannerImageList == null || bannerImageList.size() <= 0) {
                    bannerImageList = ApiHelper.getConsults();
                }
                if (bannerImageList != null && bannerImageList.size() > 0) {
                    ConsultModel consultModel = null;
                    for (int i = 0; i < bannerImageList.size(); i++) {
                        // Removes consult id 7 when the friend packet is off. The list can be
                        // TorvoVexApp.consultList itself, so the shared list changes too. With no
                        // id 7, remove(null) leaves the list as it is.
                        if (bannerImageList.get(i).id == 7) {
                            consultModel = bannerImageList.get(i);
                            break;
                        }
                    }
                    bannerImageList.remove(consultModel);
                    bannerView.setConsultList(bannerImageList);
                }
                bannerView.refreshCountDown();
            }
        }
    }

    /**
     * Stops scrolling only for a banner that got a list.
     */
    public void pauseBanner() {
        if (bannerView != null && bannerReady) {
            bannerView.stopAutoScroll();
        }
    }

    /**
     * Same body as pauseBanner.
     */
    public void releaseBanner() {
        if (bannerView != null && bannerReady) {
            bannerView.stopAutoScroll();
        }
    }
}
