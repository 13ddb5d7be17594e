/*
 * Lists price comparison categories. A POST request fetches brand logo models, each stored as a
 * (brand_id, model) pair in categories, and setupTabs then builds one PriceRatioListFragment per
 * pair in a NoScrollerViewPager plus a horizontal logo strip. selectedIndex links the two: a strip
 * click sets it and moves the pager, a page change also sets it, and either way the strip adapter
 * redraws so that only that position shows its selected background. Wait, error and empty layouts
 * report the request state, and tapping the wait layout or the error text retries.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.fragment.sub.PriceRatioListFragment;
import com.torvovex.helper.network.http.PriceRatioLogoParams;
import com.torvovex.helper.network.http.PriceRatioLogoResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.HorizontalListView;
import com.torvovex.helper.view.NoScrollerViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BoutiquePriceListActivity extends BaseActivity {

    private HorizontalListView horizontalList;
    private NoScrollerViewPager contentPager;
    private List<Fragment> fragments;
    /**
     * Handed by reference to BrandTabAdapter, so clearing and refilling it changes what the strip
     * shows.
     */
    public List<Pair<String, PriceRatioLogoResponse.PriceRatioLogoModel>> categories = new ArrayList<>();
    private BrandTabAdapter listAdapter;
    /**
     * Position highlighted in the strip; it starts at the first category.
     */
    private int selectedIndex = 0;
    private LinearLayout netErrorLayout;
    private RelativeLayout waitLayout;
    private LinearLayout emptyLayout;
    private TextView netErrorText;
    private ProgressBar waitProgressBar;
    private TextView waitText;
    private BrandPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boutique_price);

        StatusBarUtils.applyStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Blanks the action bar title; the toolbar's navigation button only finishes the activity.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();
    }

    private void initViews() {
        horizontalList = (HorizontalListView) findViewById(R.id.boutique_hor_list);
        contentPager = (NoScrollerViewPager) findViewById(R.id.boutique_hor_vp);

        netErrorLayout = (LinearLayout) findViewById(R.id.net_error);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_view);

        netErrorText = (TextView) findViewById(R.id.tv_neterror);

        // The wait layout shows before the first request. It stays visible after an error, with
        // only its text replaced, which is why it also takes retry taps.
        waitLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        waitProgressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
        waitText = (TextView) findViewById(R.id.wait_textview);
        // Restores the spinner and loading text and requests again; a tap while a request is still
        // running starts a second one.
        waitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                loadCategories();
            }
        });
        // Hides the error layout and the text itself, restores the loading state and requests
        // again.
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorLayout.setVisibility(View.GONE);
                netErrorText.setVisibility(View.GONE);
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                loadCategories();
            }
        });
        loadCategories();
    }

    public void loadCategories() {
        // Posts the channel id and appid to PHONE_LOGO_URL; the result arrives in the callback
        // below.
        PriceRatioLogoParams priceRatioLogoParams = new PriceRatioLogoParams(ApiHelper.PHONE_LOGO_URL);
        priceRatioLogoParams.channel = AppConfig.getChannelId();
        priceRatioLogoParams.appid = ApiHelper.appId;
        x.http().post(priceRatioLogoParams,
                new SimpleCallback<PriceRatioLogoResponse>() {
                    @Override
                    public void onSuccess(PriceRatioLogoResponse priceRatioLogoResponse) {
                        AppLog.debug("PriceRatioLogoParams onSuccess : " + new Gson().toJson(priceRatioLogoResponse));
                        waitLayout.setVisibility(View.GONE);
                        netErrorLayout.setVisibility(View.GONE);
                        // A null body, a code other than 200 and a null or empty data list all end
                        // in the empty view.
                        if (priceRatioLogoResponse == null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else if (priceRatioLogoResponse.getCode() == 200) {
                            List<PriceRatioLogoResponse.PriceRatioLogoModel> priceRatioLogoModels = priceRatioLogoResponse.data;
                            if (priceRatioLogoModels != null && priceRatioLogoModels.size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                // With a single category the strip is hidden, leaving only that
                                // category's page.
                                if (priceRatioLogoModels.size() == 1) {
                                    horizontalList.setVisibility(View.GONE);
                                }
                                int size = priceRatioLogoModels.size();
                                // Cleared first so that a repeated successful load does not append
                                // duplicates; each pair is keyed by brand_id.
                                categories.clear();
                                for (int i = 0; i < size; i++) {
                                    PriceRatioLogoResponse.PriceRatioLogoModel priceRatioLogoModel
                                            = priceRatioLogoModels.get(i);
                                    categories.add(new Pair(priceRatioLogoModel.brand_id, priceRatioLogoModel));
                                }
                                setupTabs();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        super.onError(throwable, b);
                        // Both branches hide the spinner and show the error layout. The wait text
                        // tells the cases apart: a fixed network message when NetTools reports no
                        // connection, otherwise ptrl_refresh_fail.
                        if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(BoutiquePriceListActivity.this)) {
                            waitProgressBar.setVisibility(View.GONE);
                            netErrorLayout.setVisibility(View.VISIBLE);
                            waitText.setText("网络异常，请检查网络后点击重试...");
                        } else {
                            netErrorLayout.setVisibility(View.VISIBLE);
                            waitProgressBar.setVisibility(View.GONE);
                            waitText.setText(R.string.ptrl_refresh_fail);
                        }
                        AppLog.debug("PriceRatioLogoParams onError : " + throwable);
                    }
                }
        );
    }


    private void setupTabs() {
        AppLog.debug("boutique mCategorys size " + categories.size());
        // Builds nothing if the network is unavailable at that moment or no categories arrived.
        // The pager is set up before the strip.
        if (NetTools.isNetworkAvailable(this) && categories.size() > 0) {
            setupPager();
            setupHorizontalList();
        }
    }

    private void setupHorizontalList() {

        listAdapter = new BrandTabAdapter(this, categories);
        horizontalList.setAdapter(listAdapter);
        horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the highlight at once and moves the pager; setCurrentItem also fires
                // onPageSelected, which sets the same index again. The analytics value is the
                // category's title, not its brand_id.
                selectedIndex = position;
                listAdapter.notifyDataSetChanged();
                contentPager.setCurrentItem(position);
                String eventMarketChannel = categories.get(position).second.title;
                MobclickAgent.onEvent(BoutiquePriceListActivity.this, "paritylogo_click", eventMarketChannel);
            }
        });


    }

    private void setupPager() {

        // Fragments are created only on the first call, one per category in order. Later calls
        // reuse that list under a new adapter.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String, PriceRatioLogoResponse.PriceRatioLogoModel> pair : categories) {
                PriceRatioListFragment fragment = PriceRatioListFragment.newInstance(pair.first, pair.second);
                fragments.add(fragment);
            }
        }

        pagerAdapter = new BrandPagerAdapter(getSupportFragmentManager());

        contentPager.setAdapter(pagerAdapter);

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip highlight in step when the pager changes page.
                selectedIndex = position;
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private class BrandPagerAdapter extends FragmentPagerAdapter {

        public BrandPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles are the brand_id strings, not the model titles.
            String title = categories.get(position).first;
            return title;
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
            try {
                // A NullPointerException thrown while the superclass commits pending fragment
                // changes is caught and ignored.
                super.finishUpdate(container);
            } catch (NullPointerException e) {

            }
        }
    }

    private class BrandTabAdapter extends BaseItemAdapter<Pair<String, PriceRatioLogoResponse.PriceRatioLogoModel>> {

        public BrandTabAdapter(Context context, List<Pair<String, PriceRatioLogoResponse.PriceRatioLogoModel>> categories) {
            super(context);
            // Uses the caller's list itself, so later changes to categories show up after
            // notifyDataSetChanged.
            dataList = categories;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Recycled rows reuse the ViewHolder stored in their tag instead of inflating and
            // looking up views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.boutique_hor_list_item, null);
                holder.normalBg = (ImageView) convertView.findViewById(R.id.boutique_hor_list_item_bg_normal);
                holder.selectBg = (ImageView) convertView.findViewById(R.id.boutique_hor_list_item_bg_select);
                holder.logo = (ImageView) convertView.findViewById(R.id.boutique_hor_list_item_logo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PriceRatioLogoResponse.PriceRatioLogoModel channel = dataList.get(position).second;
            // Binds the model's img to the logo view; normalBg is never changed here.
            x.image().bind(holder.logo, channel.img);
            // Only the row at selectedIndex shows selectBg. The else branch is needed because a
            // recycled row may still be showing it from another position.
            if (position == selectedIndex) {
                holder.selectBg.setVisibility(View.VISIBLE);
            } else {
                holder.selectBg.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView normalBg;
            ImageView selectBg;
            ImageView logo;
        }
    }
}
