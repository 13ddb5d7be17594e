/*
 * Provides a paged, pull-to-refresh list screen; subclasses supply the title, request parameters,
 * response callback and adapter. requestPage posts the subclass's params over xUtils HTTP.
 * ListCallback.onError routes failures to showError, and onDataLoaded takes each page of results.
 * The isRefreshing and isLoadingMore flags, together with currentPage, decide whether results
 * replace the adapter or are appended and how a failure restores state. Page 1 is requested as
 * soon as onCreate sets up the views.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseListActivity extends BaseActivity
    implements PullToRefreshListView.RefreshListener, PullToRefreshListView.RefreshTimeProvider {
  /**
   * Page numbers start at 1.
   */
  private static final int FIRST_PAGE = 1;

  public static String PARAM_URL   = "param_url";
  public static String PARAM_TITLE = "title";
  public static String PARAM_TYPE  = "type";
  private BaseItemAdapter      listAdapter;
  private PullToRefreshListView listView;
  private RelativeLayout        waitLayout;
  private ProgressBar           waitProgressBar;
  private ImageView             toTopButton;
  private TextView              waitText;
  private TextView              errorText;
  private ImageView             emptyImage;

  private boolean isRefreshing  = false;
  private boolean isLoadingMore = false;

  /**
   * currentPage is the next page to request after a successful load. pageBeforeRefresh keeps its
   * value so a failed refresh can put it back.
   */
  private int currentPage = FIRST_PAGE;
  private int pageBeforeRefresh = FIRST_PAGE;
  /**
   * Used only to work out the last page from the total count.
   */
  private final int pageSize = 20;




  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_person_base);
    StatusBarUtils.setTransparentStatusBar(this, (ViewGroup) getWindow().getDecorView(), true,
                                           R.color.white);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView tvTitle = (TextView) findViewById(R.id.toolbar_tv);
    tvTitle.setText(getPageTitle());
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
    emptyImage = (ImageView) findViewById(R.id.no_data_img);
    errorText = (TextView) findViewById(R.id.tv_neterror);
    waitText = (TextView) findViewById(R.id.wait_textview);
    listView = (PullToRefreshListView) findViewById(R.id.person_list_refresh_lv);
    waitLayout = (RelativeLayout) findViewById(R.id.wait_layout);
    waitProgressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
    toTopButton = (ImageView) findViewById(R.id.to_top_iv);
    listView.setLoadMoreEnabled(true);
    listView.setPullToRefreshEnabled(true);
    listView.setRefreshListener(this);
    listView.setRefreshingTime(this);
    // Retry asks again for currentPage, the page that failed or the one that was next.
    errorText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestPage(currentPage);
      }
    });
    listView.setVisibility(View.GONE);
    waitLayout.setVisibility(View.VISIBLE);
    // Tapping the placeholder resets it to the loading look and retries. showEmpty removes this
    // listener, so an empty result cannot be re-requested by tapping.
    waitLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        waitProgressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        waitProgressBar.setVisibility(View.VISIBLE);
        waitText.setText(R.string.loading_wait);
        AppLog.debug("onHeaderRefreshing2");
        requestPage(currentPage);
      }
    });
    AppLog.debug("onHeaderRefreshing1");
    // The first request goes out before the scroll listeners are attached.
    requestPage(FIRST_PAGE);
    initListeners();
  }

  private void initListeners() {
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                           int totalItemCount) {
        // The scroll-to-top button shows once more than six rows have scrolled past.
        toTopButton.setVisibility(firstVisibleItem > 6 ? View.VISIBLE : View.GONE);
      }
    });

    toTopButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listView.setSelection(0);
      }
    });
  }

  @SuppressWarnings("unchecked")
  public void requestPage(int page) {
    // The analytics event is sent only for one page title and carries the page number in its
    // label.
    if ("必Buy清单".equals(getPageTitle())) {
      MobclickAgent.onEvent(this, "list_loadpage", "detail_" + page);
    }
    x.http().post(createParams(page), createCallback());
  }

  protected void onDataLoaded(int totalCount, List resultList) {
    // An empty first page switches to the empty state and skips all paging updates.
    if (resultList.size() <= 0 && currentPage == FIRST_PAGE) {
      showEmpty();
      return;
    }
      // A missing adapter or a refresh replaces the adapter and sets currentPage to 2. A load-more
      // appends the page and advances currentPage by one.
      if (listAdapter == null || isRefreshing) {
      listAdapter = createAdapter(resultList);
      listView.setAdapter(listAdapter);
      waitLayout.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
        listView.finishLoading();
        currentPage = FIRST_PAGE + 1;
      } else if (isLoadingMore && resultList != null) {
        listAdapter.addItems(resultList);
        listAdapter.notifyDataSetChanged();
        listView.finishLoading();
        isLoadingMore = false;
        currentPage++;
      }

      // Last-page test: with totalCount 45, 45 / 20 + 1 = 3. After page 3 loads, currentPage is 4,
      // which is greater than 3, so load-more is turned off.
      if (currentPage > (totalCount / pageSize) + FIRST_PAGE) {
        // The no-more footer shows only past the first page and not during a refresh, so a single
        // short page shows no footer.
        if (currentPage > FIRST_PAGE + 1 && !isRefreshing) {
          listView.showNoMoreData();
        }
        listView.setLoadMoreEnabled(false);
      }

      if (isRefreshing) {
        listView.finishLoading();
        isRefreshing = false;
      }
  }

  /**
   * On the first page this shows the empty placeholder and drops its tap-to-retry. On later pages
   * it ends paging with a no-more footer.
   */
  protected void showEmpty() {
    if (currentPage == FIRST_PAGE) {
      waitLayout.setVisibility(View.VISIBLE);
      waitProgressBar.setVisibility(View.GONE);
      emptyImage.setImageResource(R.drawable.list_empty);
      emptyImage.setVisibility(View.VISIBLE);
      errorText.setVisibility(View.GONE);
      waitText.setText(R.string.new_no_data_found);
      waitLayout.setOnClickListener(null);
      listView.setVisibility(View.GONE);
      listView.finishLoading();
      isRefreshing = false;
    } else {
      isLoadingMore = false;
      listView.showNoMoreData();
      listView.setLoadMoreEnabled(false);
    }
  }

  /**
   * With no adapter yet, the full-screen error view is shown, using the no-network image when
   * there is no connection; errorText then offers a retry. When data is already showing, a failed
   * load-more shows the footer error. A failed refresh restores the page counter saved by
   * onRefresh.
   */
  private void showError() {
    if (listAdapter == null) {
      listView.setVisibility(View.GONE);
      if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(this)) {
        waitLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.no_network);
        emptyImage.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        waitProgressBar.setVisibility(View.GONE);
        waitText.setText("哎呀，网不好……");
      } else {
        waitLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.no_loading_result);
        emptyImage.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.VISIBLE);
        waitProgressBar.setVisibility(View.GONE);
        waitText.setText(R.string.ptrl_refresh_fail);
      }
    } else if (isLoadingMore) {
      listView.showFooterError(this);
      isLoadingMore = false;
    } else if (isRefreshing) {
      listView.finishLoading();
      isRefreshing = false;
      currentPage = pageBeforeRefresh;
    }
  }

  /**
   * Saves currentPage before resetting it to 1 so showError can restore it. Load-more is
   * re-enabled because earlier paging may have switched it off.
   */
  @Override
  public void onRefresh() {
    isRefreshing = true;
    pageBeforeRefresh = currentPage;
    currentPage = FIRST_PAGE;
    requestPage(FIRST_PAGE);
    listView.removeEmptyViews();
    listView.setLoadMoreEnabled(true);
  }

  @Override
  public void onLoadMore() {
    isLoadingMore = true;
    // currentPage already points at the next page, since onDataLoaded advances it after each load.
    requestPage(currentPage);
  }

  @Override
  public String getRefreshTime() {
    // Constant value handed to the list for its refresh-time display.
    return "1";
  }

  public abstract BaseItemAdapter createAdapter(List data);

  public abstract RequestParams createParams(int page);

  public abstract ListCallback createCallback();

  public abstract String getPageTitle();

  /**
   * Subclass callbacks extend this, so any request error reaches showError after SimpleCallback's
   * own onError has run.
   */
  public abstract class ListCallback<ResultType> extends SimpleCallback<ResultType> {
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      super.onError(ex, isOnCallback);
      showError();
    }
  }

}
