/*
 * Loads a paged list of low-price coupons for a category into a pull-to-refresh list, with two
 * coupons per row. Every request goes through loadPage to the single couponCallback. That callback
 * chooses what to do from whether the adapter exists and from the isLoadingMore and isRefreshing
 * flags. onRefresh sets isLoadingMore, whose pages go through insertItems. onLoadMore sets
 * isRefreshing, whose pages go through addItems and the end-of-data check. pageIndex is the page
 * number shared between calls, and showState switches the placeholder between the empty, list,
 * loading and error views.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.common.cliplib.network.http.SimpleCallback;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponsCatParams;
import com.torvovex.helper.network.http.CouponsCatResponse;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 今日新低列表
 */
public class CategoryDetailActivity extends BaseActivity implements PullToRefreshListView.RefreshListener, PullToRefreshListView.RefreshTimeProvider {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CAT = "cat";
    private int categoryId;
    private String title;
    private PullToRefreshListView listView;
    private BaseItemAdapter adapter;
    private TextView reloadButton;
    private RelativeLayout waitLayout;
    private TextView waitText;
    private ProgressBar progressBar;
    private ImageView waitImage;
    /**
     * Used only to turn the response total into a page count for the end-of-data check.
     */
    public final int pageSize = 20;
    private static final int FIRST_PAGE = 1;
    /**
     * Next page to request. It is 1 until the first page arrives, then 2, and it grows by one
     * after each later successful page.
     */
    private int pageIndex = FIRST_PAGE;
    /**
     * Set by onRefresh and cleared once that page arrives or fails. Its result is routed to
     * insertItems.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by onLoadMore and cleared once that page arrives or fails. Its result is routed to
     * addItems.
     */
    private boolean isRefreshing = false;
    private boolean hasMorePages = true;
    private boolean reachedEnd = false;
    private ImageView toTopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -2 when no category extra is given. The value is passed on to the adapter
        // and the search page.
        categoryId = getIntent().getIntExtra(EXTRA_CAT, -2);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        setContentView(R.layout.activity_category);
        StatusBarUtils.setStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        initViews();
        // The list stays hidden behind waitLayout until the first page succeeds and showState(2)
        // runs.
        loadPage(FIRST_PAGE);
    }

    private void initViews() {
        waitImage = (ImageView) findViewById(R.id.img_wait);
        reloadButton = (TextView) findViewById(R.id.tv_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload is visible only in states 4 and 5, which appear only while the adapter is
                // null. Reloading page 1 therefore takes the first-page branch again.
                showState(3);
                loadPage(FIRST_PAGE);
            }
        });

        //listview
        listView = (PullToRefreshListView) findViewById(R.id.coupon_list_refresh_lv);
        listView.setLoadMoreEnabled(true);
        listView.setPullToRefreshEnabled(true);
        listView.setRefreshListener(this);
        listView.setRefreshingTime(this);

        //waitLayout
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        progressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
        waitText = (TextView) findViewById(R.id.wait_textview);

        //toolbar
        TextView toolbarTv = (TextView) findViewById(R.id.toolbar_tv);
        toolbarTv.setText(title);
        findViewById(R.id.search_edittext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchWordActivity.start(CategoryDetailActivity.this, false, categoryId, null, 1, true);

            }
        });


        listView.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //返回顶部
        toTopButton = (ImageView) findViewById(R.id.to_top_iv);
        initScrollListener();
    }

    private void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible position is 7 or higher.
                if (firstVisibleItem > 6) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
    }


    private void loadPage(int page) {
        AppLog.info("whYYY", "pageIndex:" + page);
        // The event label uses the pageIndex field rather than the page argument.
        MobclickAgent.onEvent(CategoryDetailActivity.this, "coupon_loadpage", "first_" + pageIndex);

        CouponsCatParams params = new CouponsCatParams("http://api.shopapp.example/api.php");
        params.setAction("getLowPrice");
        params.page = page;
        // Every page, whether first or later, goes to the same couponCallback. What it does
        // depends on adapter and the two flags at the time the response arrives.
        x.http().post(params, couponCallback);
    }

    private Callback.CommonCallback<CouponsCatResponse> couponCallback =
            new SimpleCallback<CouponsCatResponse>() {
                @Override
                public void onSuccess(CouponsCatResponse result) {
                    handleResponse(result);
                }

                public void handleResponse(CouponsCatResponse response) {
                    if (response != null) {
                        AppLog.info("whYYY", "今日新低列表：" + new Gson().toJson(response));
                        if (response.isSuccess()) {
                            int totalPage = response.getTotal();
                            List<CouponModel> list = response.getData();
                            AppLog.info("whYYY","list.size:"+list.size()+",totalPage:"+totalPage);
                            // An empty first page shows the empty state (1). Once an adapter
                            // exists, even an empty page goes through the branches below.
                            if (list.size() > 0 || adapter != null) {
                                if (adapter == null || isLoadingMore) {
                                    if (adapter == null) {
                                        // 随机一个下标不小于 5 的条目作为红包入口
                                        if (list.size() > 5) {
                                            int max = list.size() - 1;
                                            // Keeps the index between 5 and size-1. With 20 items,
                                            // max is 19, nextInt(19) gives 0..18, %15 gives 0..14,
                                            // and +5 gives 5..19. With 6 items, the %1 always
                                            // gives 0, so the index is 5.
                                            int rand = new Random().nextInt(max)%(max-5+1) + 5;
                                            AppLog.info("whDDD", "随机数：" + rand);
                                            // The flags are set on the model before pairing, so
                                            // the adapter receives them inside its pair.
                                            list.get(rand).schemeRedPakage = true;
                                            list.get(rand).pageNum = 2;
                                        }

                                        adapter = new CouponListAdapter(CategoryDetailActivity.this, toPairs(list), categoryId, true, false, 1);
                                        listView.setAdapter(adapter);
                                        showState(2);
                                        // The first page is now shown, so the next request asks
                                        // for page 2.
                                        pageIndex = FIRST_PAGE + 1;
                                    } else if (isLoadingMore && list != null) {
                                        adapter.insertItems(toPairs(list),false);
                                        adapter.notifyDataSetChanged();
                                        listView.finishLoading();//关闭加载框
                                        isLoadingMore = false;
                                        pageIndex++;
                                    }
                                } else {
                                    if (isRefreshing && list != null) {
                                        adapter.addItems(toPairs(list));
                                        adapter.notifyDataSetChanged();
                                        listView.resetLoadingFlag();
                                        isRefreshing = false;
                                        pageIndex++;
                                    }
                                    // Reached after addItems or when neither flag is set. The total is treated
                                    // as an item count: 45 gives 45/20+1 = 3, so paging stops once
                                    // pageIndex passes 3.
                                    if (pageIndex > totalPage / pageSize + 1) {
                                        // The footer appears only after more than one page and
                                        // with more than two rows; otherwise only reachedEnd is
                                        // set. In both cases load-more is switched off.
                                        if (pageIndex > FIRST_PAGE && !isLoadingMore && adapter.getCount() > 2) {
                                            listView.showNoMoreData();//显示没有更多数据啦
                                        } else {
                                            reachedEnd = true;
                                        }
                                        hasMorePages = false;
                                        listView.setLoadMoreEnabled(false);//设置是否是显示上拉加载的布局
                                    }
                                }
                            } else {
                                showState(1);
                            }
                        } else {
                            // A failure code on the first page shows the empty state. On later
                            // pages it ends a pull-down refresh, or else shuts off load-more.
                            if (pageIndex == FIRST_PAGE) {
                                showState(1);
                            } else if (isLoadingMore) {
                                listView.finishLoading();
                                isLoadingMore = false;
                            } else {
                                isRefreshing = false;
                                listView.showNoMoreData();//显示没有更多数据啦
                                listView.setLoadMoreEnabled(false);//设置是否是显示上拉加载的布局
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    AppLog.info("whYYY","今日新低Error:"+Log.getStackTraceString(ex));
                    // Without an adapter nothing is on screen yet. The page therefore switches to
                    // state 4 when there is no network, otherwise to state 5. Both states set the
                    // same views and text.
                    if (adapter == null) {
                        listView.setVisibility(View.GONE);
                        if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetworkType(CategoryDetailActivity.this)) {
                            showState(4);
                        } else {
                            showState(5);
                        }
                    } else if (isRefreshing) {
                        // After an onLoadMore failure the list keeps its rows and shows a footer
                        // error. After an onRefresh failure only the loading view is closed.
                        listView.showFooterError(CategoryDetailActivity.this);
                        isRefreshing = false;
                    } else if (isLoadingMore) {
                        listView.finishLoading();
                        isLoadingMore = false;
                    }
                }
            };

    /**
     * Groups coupons two per row, with a null right side for an odd count. For example, 5 items
     * give 3 pairs, the last being (4,null).
     */
    private List<Pair<CouponModel, CouponModel>> toPairs(List<CouponModel> list) {
        List<Pair<CouponModel, CouponModel>> pairs = new ArrayList<>();
        int len = list.size();
        for (int i = 0; i < len; i = i + 2) {
            CouponModel left = list.get(i);
            CouponModel right = null;
            if (i + 1 < len) {
                right = list.get(i + 1);
            }
            Pair<CouponModel, CouponModel> pair = new Pair<>(left, right);
            pairs.add(pair);
        }
        return pairs;
    }

    @Override
    public void onRefresh() {
        // Requests pageIndex, the next page not yet loaded, not page 1. The isLoadingMore flag
        // sends the result to insertItems.
        isLoadingMore = true;
        loadPage(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // The isRefreshing flag sends the result to addItems and then to the end-of-data check.
        isRefreshing = true;
        loadPage(pageIndex);
    }

    @Override
    public String getRefreshTime() {//获取刷新时间的接口方法
        // Always returns the fixed text "1", whatever the last load time was.
        return "1";
    }


    @Override
    public void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
        AlibcTradeSDK.destory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is still null if the first page has not arrived, so this check is needed
        // before redrawing rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示数据状态
     */
    private void showState(int state) {
        switch (state) {
            case 1:
                waitLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                waitImage.setVisibility(View.VISIBLE);
                waitImage.setImageResource(R.drawable.list_empty);
                waitText.setText(this.getString(R.string.new_no_data_found));
                waitText.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.GONE);

                listView.setVisibility(View.GONE);
                break;
            case 2:
                waitLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
            case 3:
                waitLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                waitImage.setVisibility(View.GONE);
                waitText.setText(this.getString(R.string.loading_wait));
                waitText.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                break;
            case 4:
                waitLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                waitImage.setImageResource(R.drawable.no_network);
                waitImage.setVisibility(View.VISIBLE);
                waitText.setText(this.getString(R.string.no_network_tip));
                waitText.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            case 5:
                waitLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                waitImage.setImageResource(R.drawable.no_network);
                waitImage.setVisibility(View.VISIBLE);
                waitText.setText(this.getString(R.string.no_network_tip));
                waitText.setVisibility(View.VISIBLE);
                reloadButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


}
