/*
 * Base screen for a paged wallet list that loads pages over HTTP and shows the results, an empty
 * view or an error view. Subclasses supply the title, the request parameters for a page, the
 * callback and the adapter. initViews posts page 1 through loadPage, which sends the
 * createRequestParams result with a fresh createCallback. The callback's error path calls
 * showLoadError, and results are shown through showPage or showEmpty. The fields page,
 * isRefreshing and isLoadingMore are shared by the pull-to-refresh and load-more listeners and
 * these result handlers, so a result is applied according to which kind of request is in progress.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself with the list view as both refresh listener and refresh-time provider, so the
 * list calls onRefresh, onLoadMore and getRefreshTime on this activity.
 */
public abstract class BaseWalletListActivity extends BaseActivity implements
        PullToRefreshListView.RefreshListener,
        PullToRefreshListView.RefreshTimeProvider {
    private static final int INITIAL_PAGE = 1;
    /**
     * Static and not final, and not read in this class.
     */
    public static String paramUrl = "param_url";
    public static String paramTitle = "title";
    public static String paramType = "type";

    /**
     * Public so that subclasses can set up these header views in initExtraViews.
     */
    public TextView tvAll;

    public LinearLayout lineIncome;

    private RelativeLayout waitLayout;
    private ImageView toTopIv;
    private PullToRefreshListView listView;
    private ProgressBar waitProgressBar;
    private TextView waitTextView;
    private ImageView noDataImg;
    private TextView tvNetError;
    private BaseItemAdapter adapter;
    /**
     * Only one of these two flags is expected to be true at a time; showPage and showLoadError
     * pick their branch from them and clear them.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    /**
     * Next page to request: 2 after the first page is shown, then one more for each page appended.
     */
    private int page = INITIAL_PAGE;
    /**
     * Saved by onRefresh so that a failed refresh can put page back to where paging stood before.
     */
    private int pageBeforeRefresh = INITIAL_PAGE;
    public TextView tvWithdraw;
    public LinearLayout lineWithdraw;

    public TextView tvWithdrawTitle;
    /**
     * Used only to work out the total page count in showPage; how many items a request asks for
     * depends on createRequestParams.
     */
    private final int pageSize = 20;

    /**
     * Called last in initViews, after the first page has already been requested.
     */
    protected abstract void initExtraViews();

    public abstract WalletRequestCallback createCallback();

    public abstract BaseItemAdapter createAdapter(List list);

    public abstract String getPageTitle();

    public abstract RequestParams createRequestParams(int pageStart);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walletlist_base);
        StatusBarUtils.setStatusBarBackground(BaseWalletListActivity.this, (ViewGroup) getWindow()
                        .getDecorView(), true,
                R.drawable.wallet_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTv = (TextView) findViewById(R.id.toolbar_tv);
        // The title goes into toolbar_tv, and the action bar's own title is cleared so the title
        // is not shown twice.
        toolbarTv.setText(getPageTitle());
        setSupportActionBar(toolbar);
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
        findViewById(R.id.img_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        noDataImg = (ImageView) findViewById(R.id.no_data_img);
        tvNetError = (TextView) findViewById(R.id.tv_neterror);
        waitTextView = (TextView) findViewById(R.id.wait_textview);
        listView = (PullToRefreshListView) findViewById(R.id.person_list_refresh_lv);
        waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
        waitProgressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
        toTopIv = (ImageView) findViewById(R.id.to_top_iv);
        // Retries with the current page, not page 1, so after a failed load-more the same page is
        // requested again.
        tvNetError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage(page);
            }
        });

        tvWithdraw = (TextView) findViewById(R.id.tv_withdraw);
        tvAll = (TextView) findViewById(R.id.tv_all);

        lineIncome = (LinearLayout) findViewById(R.id.line_income);

        lineWithdraw = (LinearLayout) findViewById(R.id.line_withdraw);

        tvWithdrawTitle = (TextView) findViewById(R.id.tv_withdrawtitle);
        listView.setLoadMoreEnabled(true);
        listView.setPullToRefreshEnabled(true);
        listView.setRefreshListener(this);
        listView.setRefreshingTime(this);
        // The list stays hidden behind the wait layout until the first showPage builds the
        // adapter.
        listView.setVisibility(View.GONE);
        waitLayout.setVisibility(View.VISIBLE);
        // Tapping the wait layout resets it to the loading look and then reloads the current page.
        waitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                waitProgressBar.setVisibility(View.VISIBLE);
                noDataImg.setVisibility(View.GONE);
                waitTextView.setText(R.string.loading_wait);
                tvNetError.setVisibility(View.GONE);
                AppLog.debug("onHeaderRefreshing2");
                loadPage(page);
            }
        });
        AppLog.debug("onHeaderRefreshing1");
        // The first request is sent before the scroll listeners and subclass views are set up.
        loadPage(INITIAL_PAGE);
        initScrollListeners();
        initExtraViews();

    }

    private void initScrollListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The back-to-top button shows once more than 6 rows have scrolled off the top,
                // for example when firstVisibleItem is 7.
                toTopIv.setVisibility(firstVisibleItem > 6 ? View.VISIBLE
                        : View.GONE);
            }

        });
        toTopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setSelection(0);
            }
        });
    }

    /**
     * Callers set the mode flags before calling; loadPage only builds the params for targetPage
     * and posts them, and each call uses a new callback from createCallback.
     */
    public void loadPage(int targetPage) {
        // Logs an analytics event with the page number only when the page title equals this fixed
        // string.
        if ("必Buy清单".equals(getPageTitle())) {
            MobclickAgent.onEvent(this, "list_loadpage", "detail_" + targetPage);
        }
        RequestParams requestParams = createRequestParams(targetPage);
        x.http().post(requestParams, createCallback());
    }

    protected void showPage(int totalCount, List items) {
        // An empty result counts as an empty list only while page is 1, which covers both the
        // first load and a refresh because onRefresh sets page to 1.
        if (items.size() <= 0 && page == INITIAL_PAGE) {
            showEmpty();
        } else {
            // With no adapter yet, or during a refresh, the adapter is rebuilt from this page
            // alone and page moves to 2; otherwise a load-more result is appended and page goes up
            // by one.
            if (adapter == null || isRefreshing) {
                adapter = createAdapter(items);
                listView.setAdapter(adapter);
                waitLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.finishLoading();
                page = INITIAL_PAGE + 1;
            } else if (isLoadingMore && items != null) {
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
                listView.resetLoadingFlag();
                isLoadingMore = false;
                page++;
            }

            // Integer division plus one: with totalCount 45, 45/20+1 gives 3, so once page reaches
            // 4 loading more is turned off; with totalCount 15 it gives 1, and page 2 already
            // turns it off right after the first page.
            int toTotalPage = (totalCount / pageSize) + 1;
            if (page > (toTotalPage)) {
                // The no-more-data footer is shown only after paging past page 2 and not during a
                // refresh, so a list that fits in one page just stops loading without a message.
                if (page > INITIAL_PAGE + 1 && !isRefreshing) {//加载超过二页不弹框
                    listView.showNoMoreData();
                }
                listView.setLoadMoreEnabled(false);
            }

            // Clearing the refresh flag comes after the paging check, which reads it.
            if (isRefreshing) {
                listView.finishLoading();
                isRefreshing = false;
            }
        }

    }

    /**
     * On page 1 the empty image replaces the loading state. On a later page only paging ends, with
     * the no-more-data footer and load-more turned off.
     */
    protected void showEmpty() {
        if (page == INITIAL_PAGE) {
            waitLayout.setVisibility(View.GONE);
            waitProgressBar.setVisibility(View.GONE);
            noDataImg.setImageResource(R.drawable.list_empty);
            noDataImg.setVisibility(View.VISIBLE);
            tvNetError.setVisibility(View.GONE);
            listView.finishLoading();
            isRefreshing = false;
        } else {
            isLoadingMore = false;
            listView.showNoMoreData();
            listView.setLoadMoreEnabled(false);
        }
    }

    protected void showLoadError() {
        // With no adapter nothing has been shown yet, so the full-screen error view is used; which
        // image and text it shows depends on whether NetTools reports no network at all.
        if (adapter == null) {
            listView.setVisibility(View.GONE);
            // two cases network not well, or parse error
            if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(this)) {
                waitLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noDataImg.setImageResource(R.drawable.no_network);
                noDataImg.setVisibility(View.VISIBLE);
                tvNetError.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitTextView.setText("哎呀，网不好……");

            } else {
                waitLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noDataImg.setImageResource(R.drawable.no_loading_result);
                noDataImg.setVisibility(View.VISIBLE);
                tvNetError.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitTextView
                        .setText(R.string.ptrl_refresh_fail);
            }
        } else {
            // With a list already on screen, the error is reported in place: a footer error for
            // load-more, or the refresh indicator is stopped and page is restored to its value
            // from before the refresh.
            if (isLoadingMore) {
                listView.showFooterError(this);
                isLoadingMore = false;
            }
            if (isRefreshing) {
                listView.finishLoading();
                isRefreshing = false;
                page = pageBeforeRefresh;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The flags and page are set before loadPage so that the result is handled as a refresh
        // and shows from page 1.
        isRefreshing = true;
        pageBeforeRefresh = page;
        page = INITIAL_PAGE;
        loadPage(page);
        listView.removeEmptyViews();
        // Load-more is turned back on because reaching the last page earlier turned it off.
        listView.setLoadMoreEnabled(true);

    }

    @Override
    public void onLoadMore() {
        // page already points at the next unloaded page, so it is requested as is; showPage
        // advances it only on success.
        isLoadingMore = true;
        loadPage(page);

    }

    @Override
    public String getRefreshTime() {
        // Returns a fixed value to the list view in place of a refresh time.
        return "1";
    }

    /**
     * Inner, not static, so its onError can call the enclosing activity's showLoadError after the
     * base handling; subclasses supply the rest of the callback.
     */
    public abstract class WalletRequestCallback<ResultType> extends
            SimpleCallback<ResultType> {
        @Override
        public void onError(Throwable throwable, boolean arg1) {
            super.onError(throwable, arg1);
            showLoadError();
        }

    }
}
