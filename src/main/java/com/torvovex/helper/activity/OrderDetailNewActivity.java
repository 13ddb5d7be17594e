package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.cliplib.util.FontUtils;
import com.common.cliplib.util.MultiClickListener;
import com.shihui.ai.R;
import com.torvovex.helper.fragment.ImportOrderFragment;
import com.torvovex.helper.fragment.OrderListFragment;
import com.torvovex.helper.utils.Logger;
import com.torvovex.helper.utils.PrefUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单明细列表
 */

public class OrderDetailNewActivity extends BaseActivity {

    public static final String TITLE_EXTRA_KEY = "title";
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private List<Fragment> tabFragments;
    public static String ORDER_CLICK_TIME_KEY = "order_click_time";
    public static String ORDER_WITHDRAW_CLICK_TIME_KEY = "order_withdraw_click_time";
    private long orderServiceTime;
    public TextView withdrawTitleView;
    public TextView withdrawPriceView;
    public TextView allPriceView;
    public LinearLayout incomeLayout;
    public LinearLayout withdrawLayout;
    private TextView presentationView;
    private List<Pair<String, Integer>> tabTitles;
    private boolean firstTabTouched = false;
    private boolean rebateTabVisited = false;
    private boolean importTabVisited = false;
    private boolean settledTabVisited = false;
    private boolean expiredTabVisited = false;

    /**
     * 可导入订单页面
     */
    private FrameLayout importContainer;
    private TextView importButton;
    private TextView bottomEmptyView;
    private ImportOrderFragment importFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_list);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        long taobaoServiceTime = PrefUtils.getLong(WalletActivity.orderFileName, "order_service_time", 0);
        long jdServiceTime = PrefUtils.getLong(WalletActivity.orderFileName, "jd_order_service_time", 0);
        // The earlier of the two stored times is kept, and a missing value reads as 0. For
        // example, 1500 and 1200 give 1200, and an unset store gives 0.
        orderServiceTime = taobaoServiceTime >= jdServiceTime ? jdServiceTime : taobaoServiceTime;
        tabTitles = new ArrayList<Pair<String, Integer>>();
        // Order matters here. setupViewPager reads viewPager and loops over tabTitles, so
        // initViews and initTabs must run first. setupTabStrip needs the adapter that
        // setupViewPager sets.
        initViews();
        initTabs();
        setupViewPager();
        setupTabStrip();

        // Opens on index 1, which is the second entry added in initTabs.
        viewPager.setCurrentItem(1);
    }

    private void initViews() {
        bottomEmptyView = (TextView) findViewById(R.id.tv_bottom_empty);

        importContainer = (FrameLayout) findViewById(R.id.import_order_container);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.select_tabs);
        viewPager = (ViewPager) findViewById(R.id.select_view_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        TextView toolbarTv = (TextView) findViewById(R.id.toolbar_tv);
        toolbarTv.setText(getIntent().getStringExtra(TITLE_EXTRA_KEY));
        ImageView toolbarImg = (ImageView) findViewById(R.id.img_back);
        toolbarImg.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });

        importButton = (TextView) findViewById(R.id.tv_import_order);
        importButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // A new import fragment is built only when none exists or its y() returns false.
                // Otherwise the click does nothing.
                if (importFragment == null || !importFragment.isAdded()) {
                    importFragment = ImportOrderFragment.newInstance();
                    importFragment.setOnImportCloseListener(new ImportOrderFragment.OnImportCloseListener() {
                        @Override
                        public void onClose() {
                            bottomEmptyView.setVisibility(View.GONE);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_flip_inbottom, R.anim.anim_flip_outbottom);
                            transaction.remove(importFragment).commit();
                        }
                    });
                    // bottomEmptyView is shown while the import fragment is added, and hidden
                    // again in onClose and onBackPressed.
                    bottomEmptyView.setVisibility(View.VISIBLE);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.anim_flip_inbottom, R.anim.anim_flip_outbottom);
                    transaction.add(R.id.import_order_container, importFragment).commit();
                }
            }
        });

        presentationView = (TextView) findViewById(R.id.tv_notice_presentation);
        presentationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailNewActivity.this, WithDrawTeachActivity.class);
                intent.putExtra("QQkey", getIntent().getStringExtra("QQkey"));
                intent.putExtra("type", 1);
                OrderDetailNewActivity.this.startActivity(intent);
            }
        });
        withdrawPriceView = (TextView) findViewById(R.id.tv_withdraw);
        allPriceView = (TextView) findViewById(R.id.tv_all);
        incomeLayout = (LinearLayout) findViewById(R.id.line_income);
        withdrawLayout = (LinearLayout) findViewById(R.id.line_withdraw);
        withdrawTitleView = (TextView) findViewById(R.id.tv_withdrawtitle);
    }

    private void initTabs() {
        // List order sets tab order. The listener in setupViewPager and refreshTabDots both refer
        // to tabs by index 1 and 2, with matching preference keys. Reordering moves the dots and
        // the stored click times.
        tabTitles.add(new Pair("导入中", 4));
        tabTitles.add(new Pair("有返利", 1));
        tabTitles.add(new Pair("已结算", 2));
        tabTitles.add(new Pair("已失效", 3));
    }

    public void markFirstTabTouched() {
        firstTabTouched = true;
    }

    /**
     * 设置提现金额和全部数量
     */
    public void updatePrices(double withdrawPrice, int withdrawOrderSize) {
        Logger.log("wh###", "setIncomeAndWithdrawPrice");
        //设置金额字体
        Typeface tf = FontUtils.getTypeface(this, "fonts/WeChatNum.ttf");

        withdrawPriceView.setTypeface(tf);
        withdrawPriceView.setText(String.format(getString(R.string.wallet_price_formatter), withdrawPrice));

        allPriceView.setTypeface(tf);
        allPriceView.setText(withdrawOrderSize + "");
    }

    private void setupViewPager() {
        // Fragments are built once, one per title, so tabFragments and tabTitles always have the
        // same length.
        if (tabFragments == null) {
            tabFragments = new ArrayList<Fragment>();
            for (Pair<String, Integer> title : tabTitles) {
                Fragment fragment = OrderListFragment.newInstance(title.second, orderServiceTime);
                tabFragments.add(fragment);
            }
        }
        viewPager.setAdapter(new OrderDetailNewActivity.TabPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i2) {
            }

            @Override
            public void onPageSelected(int toast) {
                if (toast == 0) {
                    rebateTabVisited = true;
                }
                Logger.log("whPageSelect", ORDER_CLICK_TIME_KEY + toast);

                // On the first call with 1 only the flag is set. From the second call on, the
                // current time is stored under ORDER_CLICK_TIME_KEY.
                if (toast == 1) {
                    if (importTabVisited) {
                        PrefUtils.put(ORDER_CLICK_TIME_KEY, System.currentTimeMillis());
                    } else {
                        importTabVisited = true;
                    }
                }
                // Unlike index 1, the time is stored on every call with 2.
                if (toast == 2) {
                    PrefUtils.put(ORDER_WITHDRAW_CLICK_TIME_KEY, System.currentTimeMillis());
                    settledTabVisited = true;
                }
                if (toast == 3) {
                    expiredTabVisited = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setupTabStrip() {
        tabStrip.setViewPager(viewPager);
        refreshTabDots();
    }

    public void refreshTabDots() {
        // Dot 1 shows when the stored click time is not after orderServiceTime. This includes the
        // default of 0 when nothing was stored and orderServiceTime is not negative.
        if (isNewSince(PrefUtils.getLong(ORDER_CLICK_TIME_KEY, 0))) {
            tabStrip.showMsgDot(1, true);
        }

        int settlement = getIntent().getIntExtra("settlement", 0);
        Logger.log("settlement", "" + settlement);
        // Dot 2 also needs a positive "settlement" extra. A missing extra reads as 0, so no dot is
        // shown.
        if (settlement > 0) {
            if (isNewSince(PrefUtils.getLong(ORDER_WITHDRAW_CLICK_TIME_KEY, 0))) {
                tabStrip.showMsgDot(2, true);
            }
        }

        tabStrip.setMsgToastPager(true);
    }

    /**
     * Returns true when time is less than or equal to orderServiceTime. With orderServiceTime
     * 1200, a time of 1000 or 1200 gives true and 1300 gives false.
     */
    public boolean isNewSince(long time) {
        long beginTime = orderServiceTime;
        Logger.log("flagShowDot", "beginTime:" + beginTime + "longTime:" + time);
        boolean isNewOrder = (time - beginTime) > 0 ? false : true;
        Logger.log("flagShowDot", "isNewOrder:" + isNewOrder);
        return isNewOrder;
    }

    @Override
    protected void onDestroy() {
        // The touch flags must be read before they are reset below. Each "show" flag is set only
        // when its tab was visited and its touch flag is true. Touch flag 1 is copied without a
        // visit check.
        if (rebateTabVisited) {
            boolean touch = PrefUtils.getBoolean("show_new_order_touch_4", false);
            if (touch) {
                PrefUtils.put("show_new_order_4", true);
            }
        }
        if (PrefUtils.getBoolean("show_new_order_touch_1", false)) {
            PrefUtils.put("show_new_order_1", true);
        }
        if (settledTabVisited) {
            boolean touch = PrefUtils.getBoolean("show_new_order_touch_2", false);
            if (touch) {
                PrefUtils.put("show_new_order_2", true);
            }
        }
        if (expiredTabVisited) {
            boolean touch = PrefUtils.getBoolean("show_new_order_touch_3", false);
            if (touch) {
                PrefUtils.put("show_new_order_3", true);
            }
        }
        // All touch flags are cleared on every exit, so they never carry over to the next opening.
        PrefUtils.put("show_new_order_touch_4", false);
        PrefUtils.put("show_new_order_touch_1", false);
        PrefUtils.put("show_new_order_touch_2", false);
        PrefUtils.put("show_new_order_touch_3", false);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When an import fragment exists and its D() returns true, back removes it with the same
        // animations instead of closing the activity.
        if (importFragment != null && importFragment.isVisible()) {
            bottomEmptyView.setVisibility(View.GONE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_flip_inbottom, R.anim.anim_flip_outbottom);
            transaction.remove(importFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the same index as the fragment, which relies on both lists
            // having the same length.
            return tabTitles.get(position).first;
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Only a NullPointerException from the superclass call is ignored. Any other exception
            // still propagates.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
            }
        }

    }

}
