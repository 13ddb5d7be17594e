/*
 * Shows an income-record screen with two tabs. Each tab is an IncomeFragment created from a key
 * and paged by a ViewPager under a PagerSlidingTabStrip. onCreate's order matters: views first,
 * then the tab list, then fragments built from that list, then the strip bound to the pager, so
 * adapter and strip see filled lists. Public header views, setIncomeAndWithdrawPrice and
 * hideEmptyView let callers update the totals and the empty-state layout.
 */
package com.torvovex.helper.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.cliplib.util.FontUtils;
import com.common.cliplib.util.MultiClickListener;
import com.shihui.ai.R;
import com.torvovex.helper.fragment.IncomeFragment;
import com.torvovex.helper.utils.Logger;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class RecordIncomeListNewActivity extends BaseActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Each pair's first element is the tab title read by getPageTitle; the second is the key
     * passed to IncomeFragment.newInstance.
     */
    private List<Pair<String , String>> tabs;
    private List<Fragment> fragments;

    public static final String TITLE = "title";

    private TextView incomeTitleView;
    private TextView firstOrderView;
    private LinearLayout emptyOrderLayout;
    public TextView withdrawPriceView;
    public TextView totalIncomeView;
    public TextView withdrawTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebeate_list_new);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        tabs = new ArrayList<>();
        initViews();
        addTabs();
        setupViewPager();
        bindTabStrip();
    }

    private void addTabs() {
        // List order fixes tab positions: index 0 and index 1, matching the fragment order built
        // in setupViewPager.
        tabs.add(new Pair("结算佣金收入", "agent"));
        tabs.add(new Pair("活动红包收入", "red_envelope"));
    }

    private void initViews() {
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
        incomeTitleView = (TextView) findViewById(R.id.tv_title1);
        ((TextView)findViewById(R.id.toolbar_tv)).setText("收入记录");
        ImageView imgBack = (ImageView)findViewById(R.id.img_back);
        imgBack.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        withdrawPriceView = (TextView) findViewById(R.id.tv_withdraw);
        totalIncomeView = (TextView) findViewById(R.id.tv_all);
        withdrawTitleView = (TextView) findViewById(R.id.tv_withdrawtitle);
        firstOrderView = (TextView) findViewById(R.id.tv_order_first);
        emptyOrderLayout = (LinearLayout) findViewById(R.id.line_noOrder);
        // The empty-state layout starts hidden. hideEmptyView hides it again, and nothing in this
        // class shows it.
        emptyOrderLayout.setVisibility(View.GONE);
        firstOrderView.setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick(View v) {
            }
        });
        incomeTitleView.setText("累计佣金收入");
        withdrawTitleView.setText("累计活动红包收入");
    }

    public void hideEmptyView() {
        emptyOrderLayout.setVisibility(View.GONE);
    }

    /**
     * Both amounts use the same format string resource and the same font, which is loaded through
     * FontUtils on every call. The first argument goes to withdrawPriceView and the second to
     * totalIncomeView.
     */
    public void setIncomeAndWithdrawPrice(float withdrawPrice, float totalIncome) {
        Logger.w("wh###", "setIncomeAndWithdrawPrice");
        Typeface wechatNumFont = FontUtils.getTypeface(this, "fonts/WeChatNum.ttf");
        withdrawPriceView.setTypeface(wechatNumFont);
        withdrawPriceView.setText(String.format(getString(R.string.wallet_price_formatter), withdrawPrice));

        totalIncomeView.setTypeface(wechatNumFont);
        totalIncomeView.setText(String.format(getString(R.string.wallet_price_formatter), totalIncome));
    }

    private void setupViewPager() {
        // Fragments are built only once, one per tab, so fragments and tabs have equal sizes. A
        // repeat call keeps them but installs a new adapter.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String, String> stringStringPair : tabs) {
                IncomeFragment fragment = IncomeFragment.newInstance(stringStringPair.second);
                fragments.add(fragment);
            }
        }
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }


    private void bindTabStrip() {
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the activity's lists directly: the page count comes from fragments and titles come
     * from tabs. The two lists must therefore keep equal sizes.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).first;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // a NullPointerException from the base adapter is ignored here
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
            }
        }
    }
}
