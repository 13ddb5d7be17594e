/*
 * Base for paged, pull-to-refresh list screens: subclasses supply the request parameters for a
 * page, the HTTP callback and the adapter, while this class manages paging and the screen states.
 * loadPage posts the request through xUtils, showResult takes the server total and one page of
 * items and updates the list, and request errors reach showError through RequestCallback. The
 * refreshing and loadingMore flags record which kind of load is in flight, and currentPage holds
 * the next page to request. The first page is requested as soon as the view is first built.
 */
package com.torvovex.helper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class RefreshListFragment extends BaseFragment implements PullToRefreshListView.RefreshListener,
        PullToRefreshListView.RefreshTimeProvider {
    public static String ARG_URL = "param_url";
    public static String ARG_TITLE = "title";
    public TextView tipText;
    /**
     * Pages are numbered from 1; a refresh resets currentPage to this value.
     */
    private static final int FIRST_PAGE = 1;
    public static String ARG_TYPE = "type";
    private BaseItemAdapter adapter;
    private Activity activity;
    private View rootView;
    private PullToRefreshListView listView;
    private RelativeLayout loginWaitLayout;
    private ProgressBar pb;
    private ImageView toTopImg;
    private TextView loginWaitTextView;
    private TextView errorText;
    private ImageView noDataImg;


    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Next page to request; it becomes 2 once the first page has loaded.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Items per page used to work out the last page from the server total.
     */
    private final int pageSize = 20;
    private boolean initialized = false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built and the first page is requested only on the first call; later calls
        // reuse the cached root and detach it from its old parent, because a View can have only
        // one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_walletlist_base, container, false);
            initViews(rootView);
        }
        // The status bar background is applied on every view creation, not only the first.
        StatusBarUtils.setStatusBarBackground(getActivity(),(ViewGroup) getActivity().getWindow().getDecorView(),true,R.drawable.wallet_bg);//设置沉浸式状态栏
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View root) {
        noDataImg = (ImageView) root.findViewById(R.id.no_data_img);
        errorText = (TextView) root.findViewById(R.id.tv_neterror);
        loginWaitTextView = (TextView) root.findViewById(R.id.wait_textview);
        listView = (PullToRefreshListView) root.findViewById(R.id.person_list_refresh_lv);
        loginWaitLayout = (RelativeLayout) root.findViewById(R.id.wait_layout);
        pb = (ProgressBar) root.findViewById(R.id.wait_progress_bar);
        toTopImg = (ImageView) root.findViewById(R.id.to_top_iv);
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the page currentPage points at, which after a failed load more is the
                // page that failed.
                loadPage(currentPage);
            }
        });
        listView.setLoadMoreEnabled(true);
        listView.setPullToRefreshEnabled(true);
        listView.setRefreshListener(this);
        listView.setRefreshingTime(this);
        tipText = (TextView) root.findViewById(R.id.tv_tip);
        // Until data arrives the wait layout shows and the list stays hidden; showResult swaps
        // them.
        listView.setVisibility(View.GONE);
        loginWaitLayout.setVisibility(View.VISIBLE);

        loginWaitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果点击重新加载，那么显示的状态为加载中
                pb.setVisibility(View.VISIBLE);
                //隐藏从网络中获取不到数据的imageView
                noDataImg.setVisibility(View.GONE);
                //隐藏错误信息
                errorText.setVisibility(View.GONE);
                //显示加载的小进度条
                pb.setVisibility(View.VISIBLE);
                //设置等待加载文本内容为“加载中”
                loginWaitTextView.setText(R.string.loading_wait);
                AppLog.debug("onHeaderRefreshing2");
                // Same retry as the error text, after resetting the panel to its loading look.
                loadPage(currentPage);
            }
        });
        AppLog.debug("onHeaderRefreshing1");
        // The first request is sent during the first onCreateView, so buildParams and
        // createCallback must already work at that point.
        loadPage(FIRST_PAGE);
        initListeners();
    }

    private void initListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row index is above 6 and
                // hides again near the top.
                if (firstVisibleItem > 6) {
                    toTopImg.setVisibility(View.VISIBLE);
                } else {
                    toTopImg.setVisibility(View.GONE);
                }
            }
        });
        toTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
    }

    //加载数据
    public void loadPage(int page) {
        // The page's request comes from the subclass, and its result returns only through the
        // callback from createCallback.
        RequestParams params = buildParams(page);
        x.http().post(params, createCallback());
    }

    /**
     * An empty first page goes to the empty state. Otherwise, a first load or a refresh builds a
     * new adapter and sets currentPage to 2, and a load more appends to the adapter and advances
     * currentPage. The last page is total / pageSize + 1 with integer division. For total 45 that
     * is 3, so load more stays on until currentPage reaches 4; then the no-more footer appears and
     * load more turns off. For total 10 the limit is 1, so load more turns off at once without the
     * footer.
     */
    protected void showResult(int total, List list) {
        // 状态断言没有数据
        if (list.size() <= 0 && currentPage == FIRST_PAGE) {
            showEmpty();
        } else {
            // A refresh always replaces the adapter, so rows from earlier pages are discarded.
            if (adapter == null || refreshing) {
                adapter = createAdapter(list);
                listView.setAdapter(adapter);
                loginWaitLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.finishLoading();
                currentPage = FIRST_PAGE + 1;
            } else if (loadingMore && list != null) {
                adapter.addItems(list);
                adapter.notifyDataSetChanged();
                listView.resetLoadingFlag();
                loadingMore = false;
                currentPage++;
            }

            if (currentPage > total / pageSize + 1) {
                if (currentPage > FIRST_PAGE + 1 && !refreshing) {
                    //无更多数据时，显示footer
                    listView.showNoMoreData();
                }
                //取消监听事件，及上拉加载等
                listView.setLoadMoreEnabled(false);
            }
            // Runs after the paging checks above because they read refreshing; this ends the pull
            // animation and clears the flag.
            if (refreshing) {
                listView.finishLoading();
                refreshing = false;
            }
        }
    }

    protected void showEmpty() {
        // On page 1 it shows the empty image in place of the wait panel; on a later page it clears
        // loadingMore, shows the no-more footer and turns load more off.
        if (currentPage == FIRST_PAGE) {
            loginWaitLayout.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            noDataImg.setImageResource(R.drawable.list_empty);
            noDataImg.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            listView.finishLoading();
            refreshing = false;
        } else {
            //是否处理中
            loadingMore = false;
            //显示没有数据footer
            listView.showNoMoreData();
            //取消监听事件，及上拉加载等
            listView.setLoadMoreEnabled(false);
        }
    }

    private void showError() {
        // With no adapter yet nothing has been shown, so a full-screen error replaces the list,
        // with the no-network image and text when NetTools reports no connection and a
        // refresh-failed message otherwise. Once rows are shown, only the in-flight load more or
        // refresh is wound down and the existing rows stay.
        if (adapter == null) {
            listView.setVisibility(View.GONE);
            //根据网络状态改变界面显示
            if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(getActivity())) {
                loginWaitLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noDataImg.setImageResource(R.drawable.no_network);
                noDataImg.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                loginWaitTextView.setText("哎呀，网不好……");
            } else {
                loginWaitLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noDataImg.setImageResource(R.drawable.no_loading_result);
                noDataImg.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                //设置因刷新而导致的错误文字提示
                loginWaitTextView.setText(R.string.ptrl_refresh_fail);
            }
        } else {
            if (loadingMore) {
                //显示加载错误footer
                listView.showFooterError(getActivity());
                loadingMore = false;
            }
            if (refreshing) {
                listView.finishLoading();
                refreshing = false;
            }
        }
    }


    /**
     * A pull restarts from page 1 with refreshing set, so showResult replaces the adapter; load
     * more is enabled again in case an earlier last page had turned it off.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        currentPage = FIRST_PAGE;
        loadPage(currentPage);
        listView.removeEmptyViews();
        //添加上拉加载功能
        listView.setLoadMoreEnabled(true);
    }

    /**
     * Requests the page currentPage points at; showResult advances currentPage only after that
     * page arrives.
     */
    @Override
    public void onLoadMore() {
        loadingMore = true;
        loadPage(currentPage);
    }

    /**
     * The list view receives this fixed string as its refresh time.
     */
    @Override
    public String getRefreshTime() {
        return "1";
    }

    /**
     * Base for subclass callbacks: any request error first runs SimpleCallback's own handling and
     * then showError.
     */
    public abstract class RequestCallback<ResultType> extends SimpleCallback<ResultType> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            showError();
        }
    }

    /**
     * Builds the request for a page number counted from 1.
     */
    public abstract RequestParams buildParams(int page);

    /**
     * loadPage asks for a new callback for every request.
     */
    public abstract RequestCallback createCallback();

    /**
     * Called for the first loaded page and for each refresh with that page's items.
     */
    public abstract BaseItemAdapter createAdapter(List list);
}
