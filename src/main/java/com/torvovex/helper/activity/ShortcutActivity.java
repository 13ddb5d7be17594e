/*
 * Hosts a four-tab panel whose body is one fragment container, R.id.sc_content; each tab click
 * swaps the fragment there and moves the indicator. Launch and new intents carry a coupon, a
 * first-run flag and the last foreground package, which updateLastPkgState turns into
 * lastPkgBlocked; together these decide whether the news tab opens first. Fragments are created
 * lazily and kept in fields for reuse, but onNewIntent may rebuild the news fragment. onResume and
 * onPause tell ClipAgent whether this screen is showing.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garnotia.coupon.lib.utils.AccessibilityUtils;
import com.common.cliplib.ClipAgent;
import com.common.cliplib.network.data.Coupon;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.fragment.shortcut.CommandFragment;
import com.torvovex.helper.fragment.shortcut.HomeFragment;
import com.torvovex.helper.fragment.shortcut.NewsFragment;
import com.torvovex.helper.fragment.shortcut.ToolsFragment;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.ScTabIconView;

public class ShortcutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The first four map to tab indices 0 to 3 in this order; closeTab has no index and only
     * finishes.
     */
    private ScTabIconView mainTab, recommendTab, shoppingToolsTab, goodInfoTab, closeTab;

    /**
     * Defaults to 0, so the home tab shows unless onCreate picks 3.
     */
    private int currentTab;
    private HomeFragment homeFragment;

    private CommandFragment commandFragment;
    private ToolsFragment toolsFragment;
    private NewsFragment newsFragment;

    /**
     * Time of the last tap on the empty view, compared against to detect a double tap.
     */
    private long lastBackClickTime = 0l;

    private Coupon coupon;
    private boolean isFirst;

    private boolean lastPkgBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.trans);

        coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        LogUtils.log("shortcut mIsFirst" + isFirst);
        updateLastPkgState(getIntent().getStringExtra("mlastpkg"));
        // Example: coupon present and last package "com.jingdong.app.mall" gives lastPkgBlocked
        // true, so the panel opens on tab 3; with the accessibility service off it is blocked for
        // any package.
        if (coupon != null && lastPkgBlocked) {
            currentTab = 3;
        }
        initTabs();
        // Must follow initTabs, because updateTabIndicator dereferences the tab views it assigns.
        switchTab(currentTab, false);
    }

    private void updateLastPkgState(String lastPkg) {
        // Not blocked only when the accessibility service is enabled, the package is non-empty and
        // it matches none of the five listed packages; a null or empty package counts as blocked.
        if (AccessibilityUtils.isAccessibilityServiceEnabled(this) && !TextUtils.isEmpty(lastPkg) && !"com.taobao.taobao".equals(lastPkg) && !"com.tmall.wireless".equals(lastPkg)
                && !"com.taobao.htao.android".equals(lastPkg) && !"com.taobao.litetao".equals(lastPkg) && !"com.jingdong.app.mall".equals(lastPkg)) {
            lastPkgBlocked = false;
        } else {
            lastPkgBlocked = true;
        }
    }

    private void initTabs() {
        mainTab = (ScTabIconView) findViewById(R.id.ac_sc_main);
        recommendTab = (ScTabIconView) findViewById(R.id.ac_sc_rem);
        shoppingToolsTab = (ScTabIconView) findViewById(R.id.ac_sc_shp_tool);
        goodInfoTab = (ScTabIconView) findViewById(R.id.ac_sc_good_info);
        closeTab = (ScTabIconView) findViewById(R.id.ac_sc_close);

        mainTab.setIcon(R.drawable.tab_sc_main);
        mainTab.setTitle(getString(R.string.app_name));
        recommendTab.setIcon(R.drawable.tab_sc_rem);
        recommendTab.setTitle("今日推荐");
        shoppingToolsTab.setIcon(R.drawable.tab_sc_shp_tool);
        shoppingToolsTab.setTitle("购物工具");
        goodInfoTab.setIcon(R.drawable.tab_sc_good_info);
        goodInfoTab.setTitle("商品情报");
        // The close tab gets an icon but no title.
        closeTab.setIcon(R.drawable.tab_sc_close);

        mainTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        shoppingToolsTab.setOnClickListener(this);
        goodInfoTab.setOnClickListener(this);
        closeTab.setOnClickListener(this);
        // The empty area shares this listener so onClick can close on a double tap.
        findViewById(R.id.ac_sc_empty_view).setOnClickListener(this);
    }

    /**
     * Hides all four indicators, then shows one; a tab value outside 0 to 3 leaves all hidden.
     */
    private void updateTabIndicator(int tab) {
        mainTab.setIndiVisi(View.INVISIBLE);
        recommendTab.setIndiVisi(View.INVISIBLE);
        shoppingToolsTab.setIndiVisi(View.INVISIBLE);
        goodInfoTab.setIndiVisi(View.INVISIBLE);

        if (tab == 0) {
            mainTab.setIndiVisi(View.VISIBLE);
        } else if (tab == 1) {
            recommendTab.setIndiVisi(View.VISIBLE);
        } else if (tab == 2) {
            shoppingToolsTab.setIndiVisi(View.VISIBLE);
        } else if (tab == 3) {
            goodInfoTab.setIndiVisi(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_sc_close:
                finish();
                break;
            case R.id.ac_sc_main:
                currentTab = 0;
                switchTab(currentTab, false);
                break;
            case R.id.ac_sc_rem:
                currentTab = 1;
                switchTab(currentTab, false);
                break;
            case R.id.ac_sc_shp_tool:
                currentTab = 2;
                switchTab(currentTab, false);
                break;
            case R.id.ac_sc_good_info:
                currentTab = 3;
                switchTab(currentTab, false);
                break;
            case R.id.ac_sc_empty_view:
                // a double tap on the empty area closes the window
                long currentTime = System.currentTimeMillis();
                // Example: taps at 1000 ms and 1250 ms differ by 250 < 300 and finish; taps at
                // 1000 and 1400 do not, and 1400 becomes the new baseline. The first tap compares
                // against 0, so it never closes.
                if ((currentTime - lastBackClickTime) < 300) {
                    finish();
                    return;
                }
                lastBackClickTime = currentTime;
                break;
        }
    }

    private void switchTab(int tab, boolean newsTabSupportMode) {
        updateTabIndicator(tab);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each case logs an analytics event, creates its fragment only on first use and replaces
        // the container content; an unknown tab commits an empty transaction.
        switch (tab) {
            case 0:
                MobclickAgent.onEvent(this, "float_home");
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                ft.replace(R.id.sc_content, homeFragment);
                break;
            case 1:
                MobclickAgent.onEvent(this, "float_command");
                if (commandFragment == null) {
                    commandFragment = CommandFragment.newInstance();
                }
                ft.replace(R.id.sc_content, commandFragment);
                break;
            case 2:
                MobclickAgent.onEvent(this, "float_tools");
                if (toolsFragment == null) {
                    toolsFragment = ToolsFragment.newInstance();
                }
                ft.replace(R.id.sc_content, toolsFragment);
                break;
            case 3:
                MobclickAgent.onEvent(this, "float_news");
                if (newsFragment == null) {
                    // The news fragment captures coupon, lastPkgBlocked and isFirst as they are
                    // now; later field changes reach it only if onNewIntent builds a new one.
                    newsFragment = NewsFragment.newInstance(coupon, lastPkgBlocked, isFirst);
                }
                ft.replace(R.id.sc_content, newsFragment);
                break;
        }
        // Unlike commit(), commitAllowingStateLoss does not throw IllegalStateException after the
        // state is saved, at the cost of the change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the fade replaces the default exit transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.log("newIntent");
        if (intent != null) {
            // Fields are overwritten from the new intent, so a missing coupon extra clears the
            // previous coupon.
            coupon = (Coupon) intent.getSerializableExtra("coupon");
            isFirst = intent.getBooleanExtra("isFirst", false);
            updateLastPkgState(intent.getStringExtra("mlastpkg"));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // With a coupon, an unblocked package shows home and a blocked one gets a fresh news
            // fragment for the new coupon. Without a coupon while on the news tab, it moves to
            // home and rebuilds news with a null coupon; on any other tab the transaction is begun
            // but never committed, so nothing changes.
            if (coupon != null) {
                if (!lastPkgBlocked) {
                    currentTab = 0;
                    updateTabIndicator(currentTab);
                    if (homeFragment == null) {
                        homeFragment = HomeFragment.newInstance();
                    }
                    ft.replace(R.id.sc_content, homeFragment);
                    // This path uses plain commit() and logs no analytics event, unlike switchTab.
                    ft.commit();
                } else {
                    currentTab = 3;
                    updateTabIndicator(currentTab);
                    newsFragment = NewsFragment.newInstance(coupon, lastPkgBlocked, isFirst);
                    ft.replace(R.id.sc_content, newsFragment);
                    ft.commit();
                }
            } else if (currentTab == 3) {
                currentTab = 0;
                updateTabIndicator(currentTab);
                newsFragment = NewsFragment.newInstance(coupon, lastPkgBlocked, isFirst);
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                ft.replace(R.id.sc_content, homeFragment);
                ft.commit();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared in onPause and set in onResume, so the flag tracks only the foreground period.
        ClipAgent.isShowingShortcutAc(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClipAgent.isShowingShortcutAc(true);
    }
}
