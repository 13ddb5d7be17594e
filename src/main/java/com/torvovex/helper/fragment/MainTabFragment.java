/*
 * Hosts the app's four main tabs: a bottom navigation bar plus a content area that shows one
 * cached child fragment at a time, swapped in through the child fragment manager. The bar's
 * listener callbacks log analytics and refresh the order badge. They also fetch friends' red
 * packet data and, once ad data exists in TorvoVexApp, show ad dialogs under per-tab rules stored
 * in ConfigStore. The coupon fragment sits in a static field, so every instance shares it and the
 * static resumeCouponTimer can reach it; stopCouponTimer releases it and clears that field. The
 * other public methods forward refresh requests to whichever child fragments already exist.
 */
package com.torvovex.helper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.AdDialogActivity;
import com.torvovex.helper.fragment.sub.CategorySelectFragment;
import com.torvovex.helper.fragment.sub.FunctionFragment;
import com.torvovex.helper.fragment.sub.LiveCouponFragment;
import com.torvovex.helper.fragment.sub.PersonFragment;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.ServerDataLoader;

public class MainTabFragment extends BaseFragment implements BottomNavigationBar.OnTabSelectedListener
{
    /**
     * ConfigStore flag marking that the tab 1 ad was shown; it is persisted, so onTabSelected
     * shows that ad at most once while the flag stays stored.
     */
    public static final String ELEVEN_TAB_CLICK = "is_eleven_tab_click";
    public static final String CHOICENESS_TAB_CLICK = "is_choiceness_tab_click";
    public static final String NEW_USER_REDP_SHOWN_PREFIX = "have_show_newuser_redp_";
    /**
     * Argument key for the tab to show first; 0 to 3 map to the four bar items, and a missing
     * value falls back to 0.
     */
    public static final String EXTRA_SELECT_POSITION = "select_position";
    private Activity activity;
    private View rootView;

    /**
     * Static, so it outlives this fragment and is shared by all instances; stopCouponTimer is the
     * only method here that sets it back to null.
     */
    private static FunctionFragment couponFragment;
    private LiveCouponFragment liveFragment;
    private CategorySelectFragment selectFragment;
    private BaseFragment meFragment;

    private BottomNavigationBar bottomBar;
    private int selectedPosition;
    private TextView newOrderTag;
    private TextView activityText;

    private boolean created = false;
    public int currentTab = 0;
    /**
     * Per-instance guard so the tab 2 ad logic runs at most once for each MainTabFragment,
     * whatever its display rule.
     */
    private boolean adShown = false;

    /**
     * Used only to post the delayed icon swap in onTabUnselected.
     */
    private Handler handler = new Handler();

    public static MainTabFragment newInstance(int position) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_SELECT_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!created) {
            created = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is cached across view recreations; because a View can have only one
        // parent, it is removed from its previous container before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bottom_navigation_bar, container, false);
        }
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {
        newOrderTag = (TextView) root.findViewById(R.id.tv_neworder);
        activityText = (TextView) root.findViewById(R.id.activity_text_view);

        // Without arguments, selectedPosition keeps its current value, which is 0 on a new
        // instance.
        Bundle args = getArguments();
        if(args != null) {
            selectedPosition = args.getInt(EXTRA_SELECT_POSITION, 0);
        }

        bottomBar = (BottomNavigationBar) root.findViewById(R.id.bottom_navigation_bar);
        // The bar is cleared first because initViews runs again on each onCreateView against the
        // same cached root view and its bar.
        bottomBar.clearAll();
        bottomBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // The item order fixes the tab indices used throughout this class: 0 uses the coupon
        // icons, 1 the helper icons, 2 the choiceness icons and 3 the account icons, matching the
        // cases in showTab and onTabSelected.
        bottomBar.addItem(new BottomNavigationItem(R.drawable.coupon_selected, activity.getString(R.string.function_name)).setInactiveIconResource(R.drawable.coupon_normal).setActiveColorResource(R.color.tab_focus).setInActiveColorResource(R.color.tab_normal))
                .addItem(new BottomNavigationItem(R.drawable.helper_selected, activity.getString(R.string.double_eleven)).setInactiveIconResource(R.drawable.helper_normal).setActiveColorResource(R.color.tab_focus).setInActiveColorResource
                        (R.color.tab_normal))
                .addItem(new BottomNavigationItem(R.drawable.choiceness_selected, activity.getString(R.string.select)).setInactiveIconResource(R.drawable.choiceness_normal).setActiveColorResource(R.color.tab_focus).setInActiveColorResource(R.color.tab_normal))
                .addItem(new BottomNavigationItem(R.drawable.account_selected, activity.getString(R.string.my)).setInactiveIconResource(R.drawable.account_normal).setActiveColorResource(R.color.tab_focus).setInActiveColorResource(R.color.tab_normal))
                .setFirstSelectedPosition(selectedPosition)//默认为首页
                .initialise();
        // The listener is attached after initialise, and the starting tab's content comes from the
        // direct showTab call below.
        bottomBar.setTabSelectedListener(this);
        currentTab = selectedPosition;
        showTab(selectedPosition,false);
    }
    @Override
    public void onResume() {
        // Each return to the foreground re-evaluates the order badge and requests friends' red
        // packet data again.
        super.onResume();
        updateOrderTag();
        ApiHelper.fetchFriendsRedPacket();
    }

    /**
     * Swaps in the tab content, then sets currentTab before updateOrderTag reads it, so the badge
     * logic sees the new tab. While no ads are loaded, it only starts loading them and runs the
     * coupon guide check, skipping all per-tab work for this selection.
     */
    @Override
    public void onTabSelected(int position) {
        showTab(position, false);
        currentTab = position;
        AppLog.debug("onTabSelected " + position);
        updateOrderTag();
        ApiHelper.fetchFriendsRedPacket();


        if(TorvoVexApp.adsByPosition.size() == 0) {
            ServerDataLoader.loadAllAds(activity);
            if(couponFragment != null)
                couponFragment.checkGuidePopup();
        }
        else{
            if(couponFragment != null){
            }
            // Tab 0 re-runs the coupon screen's guide check, price animation and authorisation
            // tip.
            if (position == 0) {
                couponFragment.checkGuidePopup();
                couponFragment.afterIPhonePriceAnim();
                couponFragment.refreshAuthTip();
            }
            if (position == 1) {
                //重新加载双十一文案
                ServerDataLoader.loadSurpriseWords();
                ServerDataLoader.loadCouponWords();
                // The flag is written right after the first showing, so later visits to tab 1
                // reload the copy but show no ad.
                if (!ConfigStore.getBoolean(ELEVEN_TAB_CLICK, false)) {
                    showTabAd(1);
                    ConfigStore.put(ELEVEN_TAB_CLICK, true);
                }
            } else if (position == 2) {
                // The display rule comes from the title stored for position 2. "once" shows the ad
                // only if ad_has_show was never set, and "open" shows it whenever this block runs.
                // Any other value, including the empty default when no title exists, shows it at
                // most once per calendar day through ad_last_show_time.
                if (!adShown) {
                    adShown = true;
                    String connectedType = "";
                    if (TorvoVexApp.titlesByPosition.containsKey(2)) {
                        connectedType = TorvoVexApp.titlesByPosition.get(2);
                    }
                    AppLog.debug("2 " + connectedType);
                    // With no stored time the default 0 is the epoch, which DateUtils.isToday
                    // reports as not today, so the daily rule shows the ad on its first run.
                    long lastShowTime = ConfigStore.getLong("ad_last_show_time", 0L);
                    if (TorvoVexApp.adsByPosition.containsKey(2)) {
                        if (connectedType.equals("once") && !ConfigStore.getBoolean("ad_has_show", false)) {
                            AdDialogActivity.start(activity, TorvoVexApp.adsByPosition.get(2));
                            ConfigStore.put("ad_has_show", true);
                        } else if (connectedType.equals("open")) {
                            AdDialogActivity.start(activity, TorvoVexApp.adsByPosition.get(2));
                        } else {
                            if (!DateUtils.isToday(lastShowTime)) {
                                AdDialogActivity.start(activity, TorvoVexApp.adsByPosition.get(2));
                                ConfigStore.put("ad_last_show_time", System.currentTimeMillis());
                            }
                        }
                    }
                }
                // Time since the stored app-open time; a missing key defaults to the current time,
                // giving about 0 and no refresh. For example, an app opened 40 minutes ago gives
                // 2,400,000 ms, which passes the 1,800,000 ms (30 × 60 × 1000) threshold and
                // refreshes the select page.
                long foregroundTime = System.currentTimeMillis() - ConfigStore.getLong("open_app_time", System.currentTimeMillis());
                AppLog.info("whRefreshTime", "刷新时间：" + foregroundTime);
                if (foregroundTime >= 30 * 60 * 1000) {//是否隔了半个小时
                    if (selectFragment != null) {
                        selectFragment.refreshCurrentPage();
                    }
                }
            }
            // Selecting any tab other than 1 hides the live tab's soft keyboard so it does not
            // stay open over the new tab.
            if (position != 1) {
                if (liveFragment != null)
                    liveFragment.hideKeyboard();
            }
        }
    }

    /**
     * Shows the ad stored for the given position, if one exists; used for the one-time tab 1 ad.
     */
    private void showTabAd(int position) {
        if (TorvoVexApp.adsByPosition.containsKey(position)) {
            AdDialogActivity.start(activity, TorvoVexApp.adsByPosition.get
                    (Integer.valueOf(position)));
        }
    }

    public void refreshCoupon() {
        if(couponFragment != null)
            couponFragment.notifyAdapter();
    }

    @Override
    public void onTabUnselected(int position) {
        AppLog.debug("onTabUnselected " + position);
        if(position == 0) {
            if(couponFragment != null) {
                // After tab 0 is left, waits 500 ms, then hides iphonePriceIcon and shows
                // iphonePriceIconBottom on the coupon fragment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        couponFragment.iphonePriceIcon.setVisibility(View.GONE);
                        couponFragment.iphonePriceIconBottom.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        }
    }

    /**
     * Tapping the active tab again refreshes its content, and only for tab 0 and tab 2.
     */
    @Override
    public void onTabReselected(int position) {
        AppLog.debug("onTabReselected " + position);
        if(couponFragment != null && position == 0) {
            couponFragment.refreshList();
        } else if(selectFragment != null && position == 2) {
            selectFragment.refreshCurrentPage();
        }
    }

    /**
     * Creates the fragment for a tab the first time it is needed, caching it in the same fields
     * that showTab fills.
     */
    public Fragment getTabFragment(int position) {
        BaseFragment selectedFragment = null;
        switch (position) {
            case 0:
                if (couponFragment == null) {
                    couponFragment = FunctionFragment.newInstance();
                    selectedFragment = couponFragment;
                }
                break;

            case 1:
                if (liveFragment == null) {
                    liveFragment = liveFragment.newInstance();
                    selectedFragment = liveFragment;
                }
                break;

            case 2:
                if (selectFragment == null) {
                    selectFragment = CategorySelectFragment.newInstance();
                    selectedFragment = selectFragment;
                }
                break;
            case 3:
                if (meFragment == null) {
                    meFragment = PersonFragment.newInstance();
                    selectedFragment = meFragment;
                }
                break;
            default:
                break;
        }
        return selectedFragment;
    }

    /**
     * Selects a tab from code: rebuilds the bar with the new first position, records currentTab
     * and swaps the content, without the ad and refresh logic of onTabSelected.
     */
    public void selectTab(int position) {
        bottomBar.setFirstSelectedPosition(position).initialise();
        currentTab = position;
        showTab(position,true);
    }

    /**
     * Logs a tab_click event, creates the tab's fragment on first use and replaces whatever is in
     * sub_content with it, so each tab reuses one fragment instance across switches. An index
     * outside 0 to 3 commits an empty transaction.
     */
    private void showTab(int position, boolean transfer) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        switch (position) {
            case 0:
                MobclickAgent.onEvent(activity, "tab_click", "coupon");
                if (couponFragment == null) {
                    couponFragment = FunctionFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, couponFragment);
                break;
            case 1:
                MobclickAgent.onEvent(activity, "tab_click", "chat");
                if (liveFragment == null) {
                    liveFragment = liveFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, liveFragment);
                break;
            case 2:
                MobclickAgent.onEvent(activity, "tab_click", "select");
                if (selectFragment == null) {
                    selectFragment = CategorySelectFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, selectFragment);
                break;
            case 3:
                MobclickAgent.onEvent(activity, "tab_click", "me");
                if (meFragment == null) {
                    meFragment = PersonFragment.newInstance();
                }
                transaction.replace(R.id.sub_content, meFragment);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the swap happen even after the activity has saved its
        // state, at the cost that this change may be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    public void setCouponTabIndex(int index) {
        if (couponFragment != null)
            couponFragment.showGuide(index);
    }

    public void reloadCoupon() {
        if(couponFragment != null)
            couponFragment.dismissGuide();
    }

    public void refreshCouponState() {
        if(couponFragment != null)
            couponFragment.refreshFunctionState();
    }

    public void setMeTitle(String desc) {
        if(meFragment != null)
            ((PersonFragment)meFragment).refreshImportInfo(desc);
    }

    /**
     * Shows the new-order badge when the stored count is positive and the user is not on tab 3,
     * then resets the count to 0, so the next call hides the badge again. On tab 3 the badge is
     * hidden but the count is kept, so the badge appears on the next call made from another tab.
     */
    public void updateOrderTag() {
        int showOrderNewTag = ConfigStore.getInt("SHOW_ORDER_NEW_TAG_SIZE",0);
        AppLog.info("whOrderSize","showNewOrderTag:" + showOrderNewTag);
        if (showOrderNewTag > 0){
            if (currentTab!=3){
                newOrderTag.setVisibility(View.VISIBLE);
                ConfigStore.put("SHOW_ORDER_NEW_TAG_SIZE",0);
            }else{
                newOrderTag.setVisibility(View.GONE);
            }
        }else{
            newOrderTag.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the account fields saved in ConfigStore to the person screen, using empty strings and
     * 0 where nothing is stored; does nothing until that fragment exists.
     */
    public void refreshAccount() {
        if(meFragment != null && meFragment instanceof PersonFragment) {
            ((PersonFragment)meFragment).refreshUserInfo(ConfigStore.getString("account", ""),
                    ConfigStore.getString("account_name", ""),
                    ConfigStore.getString("account_iconurl", ""),
                    ConfigStore.getString("account_sex", ""),
                    ConfigStore.getInt("account_type", 0),
                    ConfigStore.getString("account_tbuser_id", ""));
        }
    }

    /**
     * Static because couponFragment is static, so callers can resume the banner without a
     * MainTabFragment instance.
     */
    public static void resumeCouponTimer(){
        if(couponFragment != null)
            couponFragment.resumeBanner();
    }

    public void pauseCouponTimer() {
        if(couponFragment != null)
            couponFragment.pauseBanner();
    }

    public void stopCouponTimer() {
        if(couponFragment != null)
            couponFragment.releaseBanner();
        // Dropping the shared reference makes the next showTab(0) or getTabFragment(0) build a
        // fresh FunctionFragment.
        couponFragment = null;
    }
}
