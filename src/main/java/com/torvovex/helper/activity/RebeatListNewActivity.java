/*
 * Shows the rebate red envelope totals above a five-tab pager. Each tab is a RebateListFragment
 * built from one money type and the Taobao service time stored by the wallet. The two totals come
 * from the launching intent and can be replaced later through updateMoney. finishLoading hides the
 * shared no-order view. The first-order button finishes with RESULT_OK; the toolbar and the back
 * image finish without a result.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.fragment.RebateListFragment;
import com.torvovex.helper.utils.PrefUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

/**
 * Rebate red envelopes, one RebateListFragment tab per money type, with the rebate totals on top.
 */
public class RebeatListNewActivity extends BaseActivity {
    public static final String EXTRA_CASHED_MONEY_SUM = "rebate_cashed_money_sum";
    public static final String EXTRA_MONEY_SUM = "rebate_money_sum";
    /**
     * TITLES and MONEY_TYPES are parallel arrays. Tab i shows TITLES[i] and loads money type
     * MONEY_TYPES[i], so both need the same length and order. For example, tab 1 is 有返利 with type
     * 1.
     */
    private static final String[] TITLES = {"导入中", "有返利", "已提现", "已失效", "无返利"};
    private static final int[] MONEY_TYPES = {10, 1, 5, 3, 6};
    private TextView cashedView;
    private TextView incomeView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebeate_list_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is blanked so only toolbar_tv shows the heading. That heading falls
        // back to 返利红包 when the intent has no title extra.
        getSupportActionBar().setTitle("");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.toolbar_tv)).setText(title == null ? "返利红包" : title);
        // One listener serves both the navigation icon and img_back, so both close the same way.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        toolbar.setNavigationOnClickListener(close);
        findViewById(R.id.img_back).setOnClickListener(close);
        ((TextView) findViewById(R.id.tv_title1)).setText("返利红包");
        ((TextView) findViewById(R.id.tv_withdrawtitle)).setText("已提现(元)");
        cashedView = (TextView) findViewById(R.id.tv_withdraw);
        incomeView = (TextView) findViewById(R.id.tv_all);
        emptyView = findViewById(R.id.line_noOrder);
        findViewById(R.id.tv_order_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet starts an order import when this screen returns RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        // A missing extra shows as 0 in its field.
        updateMoney(getIntent().getFloatExtra(EXTRA_CASHED_MONEY_SUM, 0), getIntent().getFloatExtra(EXTRA_MONEY_SUM, 0));
        // Read once and captured by getItem, so every tab gets the same service time. It is 0 when
        // nothing has been stored.
        final long serviceTime = PrefUtils.getLong(WalletActivity.orderFileName, WalletActivity.TAOBAO_SERVICE_TIME_KEY, 0);
        ViewPager viewPager = (ViewPager) findViewById(R.id.select_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it has no fragment for a position
                // yet. Arguments are fixed when a tab is first created.
                return RebateListFragment.newInstance(MONEY_TYPES[position], serviceTime);
            }

            @Override
            public int getCount() {
                return MONEY_TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.select_tabs)).setViewPager(viewPager);
        // Opens on the 有返利 tab (type 1) rather than the import tab at index 0.
        viewPager.setCurrentItem(1);
    }

    public void updateMoney(float cashedMoney, float incomeMoney) {
        // Both amounts use the same wallet_price_formatter resource, so its format spec decides
        // the decimals shown.
        cashedView.setText(String.format(getString(R.string.wallet_price_formatter), cashedMoney));
        incomeView.setText(String.format(getString(R.string.wallet_price_formatter), incomeMoney));
    }

    /** Hides the no-order view once a tab has rows or has failed and shows its own state. */
    public void finishLoading() {
        emptyView.setVisibility(View.GONE);
    }
}
