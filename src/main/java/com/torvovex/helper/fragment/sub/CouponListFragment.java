/*
 * Shows one tab of coupons as a pull-to-refresh list that pages through server results and hands
 * each response to a single-column or two-per-row card adapter. The model's type picks the
 * endpoint: type -1 cycles through a fixed set of category keys, each with its own page counter,
 * while the other types page through one feed or search query with a single counter. The
 * refreshing, loadingMore and firstLoad flags decide whether a response builds a new adapter, is
 * appended, or is put ahead of what is shown or replaces it. Type -1 also saves its responses as
 * JSON to show straight away on the next start, and after each response it randomly flags items
 * for red packets. Only type 1 loads a horizontal strip of filter labels, whose selection changes
 * the label query parameter and restarts paging.
 */
package com.torvovex.helper.fragment.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.common.cliplib.network.http.SimpleCallback;
import com.torvovex.helper.utils.GsonUtils;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.CouponLabelAdapter;
import com.torvovex.helper.adapter.CouponListAdapter;
import com.torvovex.helper.adapter.CouponAdapter;
import com.torvovex.helper.activity.BoutiquePriceDetailActivity;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.CouponnLabelModel;
import com.torvovex.helper.network.data.SelectBannerModel;
import com.torvovex.helper.network.http.CouponLabelResponse;
import com.torvovex.helper.network.http.CouponParams;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.network.http.NewCouponParms;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.ServerDataLoader;
import com.torvovex.helper.view.HorizontalListView;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Runs the paging callbacks itself: the list view calls onRefresh and onLoadMore, and both lead to
 * requestPage, whose results come back through dataCallback.
 */
public class CouponListFragment extends Fragment implements PullToRefreshListView.RefreshListener, PullToRefreshListView.RefreshTimeProvider {

    public static final String ARG_KEY_FIRST = "key_args_f";
    public static final String ARG_KEY_SECOND = "key_args_s";
    public static final String ARG_IS_ELEVEN = "is_eleven";
    public static final String ARG_IS_CARD = "is_card";
    public static final String ARG_SEARCH_CAT = "search_cat";
    public boolean isCard = true;
    public static final String ARG_IS_SEARCH = "issearch";
    public boolean isSearch = false;
    /**
     * Items per server page, used only to turn the server's total into a last page: a total of 45
     * gives 45 / 20 + 1 = 3 pages.
     */
    public final int pageSize = 20;
    private static final int FIRST_PAGE_INDEX = 1;

    private Activity hostActivity;

    private View rootView;
    private PullToRefreshListView refreshListView;
    private BaseItemAdapter dataAdapter;
    private ImageView toTopView;

    private boolean initialized = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Next page to request for every type except -1. For type -1 it mirrors the counter of the
     * current category key after each response.
     */
    private int pageIndex = FIRST_PAGE_INDEX;

    private RelativeLayout waitLayout;
    private ProgressBar waitProgressBar;
    private ImageView waitImageView;
    private HorizontalListView tagListView;
    private CouponLabelAdapter tagAdapter;
    private List<CouponnLabelModel> labelList = new ArrayList<>();
    public String label = "";
    private TextView waitTextView;
    private TextView reloadView;
    /**
     * First is the tab title, also sent as the search keyword for types 2 and 3; second is the
     * model that carries type, Dstate, Act and cat. Both come from the arguments bundle.
     */
    private Pair<String, CouponListModel> labelPair;
    /**
     * Copied from the model's type. It picks the request branch in requestPage (-1, 0, 1, 2, 3 or
     * 4), and values above 1 switch the empty state to the search artwork.
     */
    private int loadType = 0;
    /**
     * Next page to request for each type -1 category key, kept in insertion order. Keys chosen by
     * rotation start at 1, and keys set through the card adapter's click callback start at 0.
     */
    private Map<String, Integer> pageIndexByKey = new LinkedHashMap<>();
    private LinearLayout productLayout;
    private TextView productTitleView;
    private ImageView productImageView;
    private TextView productNameView;
    private TextView discountView;
    private TextView priceView;
    private TextView standardsCountView;
    private TextView shopCountView;
    private View dividerView;

    /**
     * Rotation order for type -1. It is filled only when the model's type is -1, and requestPage
     * indexes it modulo its size.
     */
    public List<String> categoryKeys = new ArrayList<>();
    /**
     * Keys whose request came back with a non-success state. Type -1 turns off load-more only once
     * this list is as long as categoryKeys.
     */
    public List<String> triedKeys = new ArrayList<>();

    public CouponListFragment() {
    }

    private boolean firstLoad = false;

    /**
     * Creates the normal tab. Without ARG_IS_SEARCH the boolean reads as false, so the label strip
     * is requested.
     */
    public static CouponListFragment newInstance(String label, CouponListModel data, boolean isCard) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_FIRST, label);
        args.putSerializable(ARG_KEY_SECOND, data);
        args.putBoolean(ARG_IS_CARD, isCard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance but also stores the search flag; when it is true, onActivityCreated and
     * the reload button skip loadLabels.
     */
    public static CouponListFragment newSearchInstance(String label, CouponListModel data, boolean isCard, boolean issearch) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_FIRST, label);
        args.putSerializable(ARG_KEY_SECOND, data);
        args.putBoolean(ARG_IS_CARD, isCard);
        args.putBoolean(ARG_IS_SEARCH, issearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    /**
     * All setup is guarded by initialized so it runs once per fragment instance, even if the
     * activity is created again. It runs after onCreateView, so the views initView looked up are
     * already available here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            Bundle arguments = getArguments();

            // labelPair is read without a null check below, so the fragment relies on being built
            // through one of the two factory methods.
            if (arguments != null) {
                labelPair = new Pair<>(
                        arguments.getString(ARG_KEY_FIRST),
                        (CouponListModel) arguments.getSerializable(ARG_KEY_SECOND));
                isCard = arguments.getBoolean(ARG_IS_CARD);
                isSearch = arguments.getBoolean(ARG_IS_SEARCH);
                label = labelPair.second.label;
            }
            // Eleven fixed category keys; their order in this list is the order requestPage cycles
            // through them.
            if (labelPair.second.getType() == -1) {
                categoryKeys.add("1039");
                categoryKeys.add("1040");
                categoryKeys.add("1041");
                categoryKeys.add("1042");
                categoryKeys.add("1043");
                categoryKeys.add("1044");
                categoryKeys.add("1045");
                categoryKeys.add("1046");
                categoryKeys.add("1047");
                categoryKeys.add("1048");
                categoryKeys.add("1049");
            }
            loadType = labelPair.second.getType();
            if (loadType == -1) {
                AppLog.info("whCach", "加载缓存");
                // A type -1 tab shows the last saved JSON response at once, before the network
                // answers, but only on the tab whose title matches the recommend string.
                String cachData = ConfigStore.getString("CouponResponse", "");
                if (!TextUtils.isEmpty(cachData)) {
                    AppLog.info("whCach", "加载缓存1111");
                    CouponResponse response = GsonUtils.getGson().fromJson(cachData, CouponResponse.class);
                    if (labelPair.first.equals(hostActivity.getString(R.string.recommend))) {
                        AppLog.info("whCach", "加载缓存222");
                        // With refreshing and firstLoad both set, the first network response
                        // replaces the saved rows rather than being placed ahead of them.
                        refreshing = true;
                        recommendMode = true;
                        firstLoad = true;
                        showState(2);
                        List<Pair<CouponModel, CouponModel>> coupons = new ArrayList<>();
                        // A (null, null) pair at position 0 acts as a placeholder row in recommend
                        // card mode. markRedPackets and the refresh branch put it back each time
                        // they rebuild the list.
                        coupons.add(new Pair<CouponModel, CouponModel>(null, null));
                        coupons.addAll(pairUp(response.getData()));
                        dataAdapter = new CouponListAdapter(getActivity(), coupons, 11, false, false, labelPair.first + "-" + selectedTag, banners, new CouponListAdapter.CouponClickListener() {
                            @Override
                            public void onClick(String key) {
                                // Choosing a key here makes the next requestPage use it instead of
                                // the next key in rotation. A key seen for the first time starts
                                // its counter at 0.
                                pendingKey = key;
                                if (pageIndexByKey.get(pendingKey) == null) {
                                    pageIndexByKey.put(pendingKey, 0);
                                }
                            }
                        }, 2);
                        refreshListView.setAdapter(dataAdapter);
                    }
                }
                // Starts a pull-to-refresh on the list, which leads to onRefresh and so to
                // requestPage for the next category key.
                refreshListView.refresh();
            } else {
                requestPage(FIRST_PAGE_INDEX);
            }
            AppLog.info("whYYY", "mIssearch"+isSearch);
            if (!isSearch) {
                loadLabels();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates the layout only once and keeps it across view re-creation. The view is removed
        // from any old parent first, because a view that still has a parent can't be added to a
        // new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_couponlist, container, false);
            initView(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only type -1 redraws on resume, so flag changes made while the fragment was hidden show
        // up.
        if (dataAdapter != null && loadType == -1) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View rootView) {
        AppLog.info("whCach", "initView");
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.coupon_list_refresh_lv);
        refreshListView.setLoading("「" + hostActivity.getResources().getString(R.string.function_name_refresh) + "」马上到");
        refreshListView.setFootLoading("等一等，「" + hostActivity.getResources().getString(R.string.function_name_refresh) + "」马上到");
        refreshListView.setLoadMoreEnabled(true);
        refreshListView.setPullToRefreshEnabled(true);
        refreshListView.setRefreshListener(this);
        refreshListView.setRefreshingTime(this);
        productImageView = (ImageView) rootView.findViewById(R.id.product_img_view);
        productNameView = (TextView) rootView.findViewById(R.id.name);
        standardsCountView = (TextView) rootView.findViewById(R.id.standards_count_tv);
        shopCountView = (TextView) rootView.findViewById(R.id.shop_count_tv);
        discountView = (TextView) rootView.findViewById(R.id.discount_tv);
        dividerView = rootView.findViewById(R.id.view);
        dividerView.setVisibility(View.GONE);
        priceView = (TextView) rootView.findViewById(R.id.price);
        waitLayout = (RelativeLayout) rootView.findViewById(R.id.wait_layout);
        waitProgressBar = (ProgressBar) rootView.findViewById(R.id.wait_progress_bar);
        waitTextView = (TextView) rootView.findViewById(R.id.wait_textview);
        tagListView = (HorizontalListView) rootView.findViewById(R.id.grid_view_tag);
        productLayout = (LinearLayout) rootView.findViewById(R.id.line_key_word_pro);
        productTitleView = (TextView) rootView.findViewById(R.id.line_key_word_pro_title);
        reloadView = (TextView) rootView.findViewById(R.id.tv_reload);
        waitImageView = (ImageView) rootView.findViewById(R.id.img_wait);
        // The loading state stays on until dataCallback or its onError switches it.
        showState(3);
        toTopView = (ImageView) rootView.findViewById(R.id.to_top_iv);
        tagAdapter = new CouponLabelAdapter(hostActivity, null);
        tagListView.setAdapter(tagAdapter);
        // Choosing a label throws away the adapter and sets paging back to page 1, so the next
        // success builds a new adapter rather than appending. It also marks only the chosen label
        // as checked, stores its data as the query label, and refreshes.
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dataAdapter = null;
                pageIndex = FIRST_PAGE_INDEX;
                refreshListView.removeEmptyViews();
                refreshListView.setLoadMoreEnabled(true);
                showState(3);
                // selectedTag is only used to name analytics events and adapters. Until a label is
                // chosen it is null, and concatenation turns it into the text "null".
                selectedTag = labelList.get(position).title;
                MobclickAgent.onEvent(hostActivity, "screen_click", labelPair.first + "-" + selectedTag);
                for (int i = 0; i < labelList.size(); i++) {
                    CouponnLabelModel model = labelList.get(i);
                    model.ischeck = false;
                }
                CouponnLabelModel model = labelList.get(position);
                model.ischeck = true;
                tagAdapter.notifyDataSetChanged();
                label = labelList.get(position).data;
                onRefresh();
            }
        });
        bindListeners();
    }

    /**
     * Handles the filter-label response. It always puts a checked "all" entry with empty data
     * first, then the server labels. The strip is hidden when the request fails, reports failure,
     * or returns no labels.
     */
    private Callback.CommonCallback<CouponLabelResponse> labelCallback = new SimpleCallback<CouponLabelResponse>() {
        @Override
        public void onSuccess(CouponLabelResponse result) {
            handleLabelResponse(result);
        }

        public void handleLabelResponse(CouponLabelResponse result) {
            if (result.isSuccess()) {
                labelList.clear();
                CouponnLabelModel model1 = new CouponnLabelModel();
                model1.ischeck = true;
                model1.title = "全部";
                model1.data = "";
                labelList.add(model1);
                MobclickAgent.onEvent(hostActivity, "screen_click", labelPair.first + "-" + model1.title);
                if (result.data.size() > 0) {
                    tagListView.setVisibility(View.VISIBLE);
                    labelList.addAll(result.data);
                    tagAdapter.setList(labelList);
                    tagAdapter.notifyDataSetChanged();
                } else {
                    tagListView.setVisibility(View.GONE);
                }
            } else {
                tagListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            tagListView.setVisibility(View.GONE);
            super.onError(ex, isOnCallback);
        }
    };

    /**
     * Only type 1 tabs show the label strip; every other type hides it without a request.
     */
    public void loadLabels() {
        if (labelPair.second.getType() == 1) {
            EncryptCommonParams params2 = new EncryptCommonParams("http://api.dealsapp.example/api.php");
            params2.setAction("getCouponLabel");
            x.http().post(params2, labelCallback);
        } else {
            tagListView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        // show reload data view
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showState(3);
                requestPage(pageIndex);
                if (!isSearch) {
                    loadLabels();
                }
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Card rows hold two items each, so the back-to-top button appears after 6 rows
                // instead of 10.
                int count = 10;
                if (isCard) {
                    count = 6;
                }
                if (firstVisibleItem > count) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.GONE);
                }
            }
        });

        toTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListView.setSelection(0);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshListView.removeEmptyViews();
        refreshing = true;
        requestPage(pageIndex);
        // Ads are loaded again when none are held or when there is no entry for position 3.
        if (TorvoVexApp.adsByPosition.size() == 0 || TorvoVexApp.adsByPosition.get(3) == null) {
            ServerDataLoader.loadAllAds(hostActivity);
        }
    }

    @Override
    public void onLoadMore() {
        refreshListView.removeEmptyViews();
        loadingMore = true;
        requestPage(pageIndex);
    }

    @Override
    public String getRefreshTime() {
        // The list view gets this value when it asks for a refresh time; it never changes.
        return "1";
    }

    /**
     * The pageIndex parameter hides the field of the same name, so every branch except the
     * analytics event sends the page it was given. The event logs the field's value.
     */
    private void requestPage(int pageIndex) {
        MobclickAgent.onEvent(hostActivity, "coupon_loadpage",  labelPair.first + "-" + selectedTag + "-" + this.pageIndex);
        AppLog.info("whYYY", "pageIndex" + pageIndex + ",loadType:" + loadType);
        if (loadType == -1) {
            // With no key waiting from the adapter, the next key is taken in round robin. For
            // example, keyCursor 12 with 11 keys gives index 1, the second key.
            if (TextUtils.isEmpty(pendingKey)) {
                currentKey = categoryKeys.get(keyCursor % categoryKeys.size());
                keyCursor++;
                if (pageIndexByKey.get(currentKey) == null) {
                    pageIndexByKey.put(currentKey, 1);
                }
            } else {
                currentKey = pendingKey;
            }
            // Reads the key's counter and then moves it on, so the request sends page n while the
            // map already holds n + 1. A key's first request sends page 1 from rotation, or page 0
            // from a click.
            pendingKey = "";
            int page = pageIndexByKey.get(currentKey);
            pageIndexByKey.put(currentKey, page + 1);

            CouponParams params = new CouponParams("http://open.dealsfeed.example/api.php/index/recommend/index?cat=" + currentKey);
            params.setChannel(AppConfig.getChannelId());
            // Dstate is sent only when it differs from 1. The same rule applies in types 0, 1, 2
            // and 4.
            if (labelPair.second.getDstate() != 1) {
                params.setDstate(labelPair.second.getDstate());
            }
            params.setPage(page);
            AppLog.debug("type-1  " + params.toString());
            x.http().get(params, dataCallback);
        } else if (loadType == 0) {
            // Types 0 and 1 build the same request: the model's Act as cat and the chosen filter
            // label, which is empty until one is chosen.
            CouponParams params = new CouponParams("http://open.dealsfeed.example/api.php/index/recommend/new_index?cat=" + labelPair.second.getAct() + "&label=" + label);
            params.setChannel(AppConfig.getChannelId());
            if (labelPair.second.getDstate() != 1) {
                params.setDstate(labelPair.second.getDstate());
            }
            params.setPage(pageIndex);
            AppLog.debug("type0  " + params.toString());
            x.http().get(params, dataCallback);
        } else if (loadType == 1) {
            CouponParams params = new CouponParams("http://open.dealsfeed.example/api.php/index/recommend/new_index?cat=" + labelPair.second.getAct() + "&label=" + label);
            params.setChannel(AppConfig.getChannelId());
            if (labelPair.second.getDstate() != 1) {
                params.setDstate(labelPair.second.getDstate());
            }
            params.setPage(pageIndex);
            AppLog.info("type1  " + params.toString());
            x.http().get(params, dataCallback);
        } else if (loadType == 2) {
            // Search with the tab title as keyword; the cat parameter is added only when the
            // model's cat is nonzero.
            String url = null;
            if (labelPair.second.getCat() != 0) {
                url = "http://open.dealsfeed.example/api.php/index/index/search?cat=" + labelPair.second.getCat();
            } else {
                url = "http://open.dealsfeed.example/api.php/index/index/search";
            }
            CouponParams params = new CouponParams(url);
            params.setKeyword(labelPair.first);
            if (labelPair.second.getDstate() != 1) {
                params.setDstate(labelPair.second.getDstate());
            }
            params.setChannel(AppConfig.getChannelId());
            params.setPage(pageIndex);
            AppLog.info("type2  " + params.toString());
            x.http().get(params, dataCallback);
        } else if (loadType == 3) {
            String url = null;
            if (labelPair.second.getCat() != 0) {
                url = "http://open.dealsfeed.example/api.php/index/index/search?cat=" + labelPair.second.getCat();
            } else {
                url = "http://open.dealsfeed.example/api.php/index/index/search";
            }
            // Same search endpoint, but with the other params class: it sends Act when it is
            // present and never sends Dstate.
            NewCouponParms params = new NewCouponParms(url);
            if (!TextUtils.isEmpty(labelPair.second.getAct())) {
                params.setAct(labelPair.second.getAct());
            }
            params.setChannel(AppConfig.getChannelId());
            params.setKeyword(labelPair.first);
            params.setPage(pageIndex);
            AppLog.info("type3  " + params.toString() + " mPair.second.getCat() " + labelPair.second.getCat());
            x.http().get(params, dataCallback);
        } else if (loadType == 4) {
            CouponParams params = new CouponParams("http://open.dealsfeed.example/api.php/index/Jd/IndexNew");
            params.setChannel(AppConfig.getChannelId());
            if (labelPair.second.getDstate() != 1) {
                params.setDstate(labelPair.second.getDstate());
            }
            params.setPage(pageIndex);
            AppLog.info("type4  " + params.toString());
            x.http().get(params, dataCallback);
        }
    }

    /**
     * Category key used by the latest type -1 request. Later responses read its counter to set
     * pageIndex and to test for the last page.
     */
    String currentKey = "1039";
    /**
     * Grows by one with each rotation pick and is never reset, so rotation goes on from where it
     * stopped, even after resetPaging.
     */
    int keyCursor = 0;
    /**
     * Built the first time a product header is shown, then reused.
     */
    ImageOptions imageOptions = null;
    /**
     * Key from the card adapter's click callback. requestPage uses it once and then clears it.
     */
    private String pendingKey = "";

    private Callback.CommonCallback<CouponResponse> dataCallback = new SimpleCallback<CouponResponse>() {
        @Override
        public void onSuccess(CouponResponse result) {
            handleResponse(result);
        }

        // A null result shows the empty state. Otherwise the result is turned into JSON for
        // logging and for saving under type -1, and the label strip is redrawn from labelList.
        public void handleResponse(final CouponResponse result) {
            if (result == null) {
                showState(1);
            } else {
                String cachData = new Gson().toJson(result);
                AppLog.info("whYYY", "mPair " + labelPair.first + " re:  " + cachData);
                tagAdapter.setList(labelList);
                tagAdapter.notifyDataSetChanged();
                // The state flag separates a page with data from a server refusal. A refusal on a
                // later page is how paging learns it has run past the end.
                if (result.isState()) {
                    int totalPage = result.getTotal();
                    List<CouponModel> mLabelList = result.getData();

                    AppLog.info("whYYY", "loadtype:" + loadType + ",mLabelList " + mLabelList.size() + "totalPage:" + totalPage);
                    // bind product data to header view
                    if (result.product != null && result.product.id > 0) {
                        AppLog.info("whYYY", "result.product is not null");
                        if (imageOptions == null) {
                            imageOptions = new ImageOptions.Builder()
                                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                    .setLoadingDrawableId(R.drawable.image_cover_round)
                                    .setFailureDrawableId(R.drawable.image_cover_round)
                                    .setUseMemCache(true)
                                    .build();
                        }
                        productLayout.setVisibility(View.VISIBLE);
                        productTitleView.setVisibility(View.VISIBLE);
                        x.image().bind(productImageView, result.product.img, imageOptions);
                        productNameView.setText(result.product.name);
                        standardsCountView.setText(result.product.standards_count + "种");
                        shopCountView.setText(result.product.shop_count + "家");
                        // Discount and price are formatted as floats with the wallet price format
                        // string, behind a currency sign.
                        discountView.setText("￥" + String.format(hostActivity.getString(R.string.wallet_price_formatter), Float.valueOf(result.product.discount)));
                        priceView.setText("￥" + String.format(hostActivity.getString(R.string.wallet_price_formatter), Float.valueOf(result.product.price)));

                        // on click product header view
                        productLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(hostActivity, "search_bedrock_view");
                                openProductDetail(result);
                            }
                        });
                        productTitleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(hostActivity, "search_bedrock_view");
                                openProductDetail(result);
                            }
                        });
                    } else {
                        // no product to show
                        AppLog.info("whYYY", "result.product is null");
                        productLayout.setVisibility(View.GONE);
                        productTitleView.setVisibility(View.GONE);
                    }

                    // handle list data
                    if (mLabelList.size() <= 0 && dataAdapter == null) {
                        showState(1);
                    } else {
                        showState(2);
                        // With an adapter present and no refresh running, only a load-more
                        // response is used: it is appended, as cards paired by pairUp, and the
                        // page counter moves on. A response that is neither is ignored here.
                        if (dataAdapter != null && !refreshing) {
                            if (loadingMore && mLabelList != null) {
                                if (!isCard) {
                                    dataAdapter.addItems(mLabelList);
                                } else {
                                    dataAdapter.addItems(pairUp(mLabelList));
                                }
                                dataAdapter.notifyDataSetChanged();
                                refreshListView.resetLoadingFlag();
                                loadingMore = false;
                                if (loadType == -1) {
                                    CouponListFragment.this.pageIndex = pageIndexByKey.get(currentKey);
                                } else {
                                    CouponListFragment.this.pageIndex++;
                                }
                            }
                        } else {
                            // Only refresh and first-load responses are saved for type -1, so the
                            // saved copy starts from the newest data rather than a later page.
                            if (loadType == -1) {
                                AppLog.info("whCach", "存储");
                                ConfigStore.put("CouponResponse", cachData);
                            }
                            // The first response builds the adapter: flat for non-card tabs, or
                            // cards. The recommend tab gets the placeholder row, the banners and
                            // the key click callback; other card tabs get plain pairs.
                            if (dataAdapter == null) {
                                if (!isCard) {
                                    dataAdapter = new CouponAdapter(getActivity(), mLabelList);
                                } else {
                                    if (labelPair.first.equals(hostActivity.getString(R.string.recommend))) {
                                        recommendMode = true;
                                        List<Pair<CouponModel, CouponModel>> coupons = new ArrayList<>();
                                        coupons.add(new Pair<CouponModel, CouponModel>(null, null));
                                        coupons.addAll(pairUp(mLabelList));
                                        dataAdapter = new CouponListAdapter(getActivity(), coupons, 11, false, false, labelPair.first + "-" + selectedTag, banners, new CouponListAdapter.CouponClickListener() {
                                            @Override
                                            public void onClick(String key) {
                                                pendingKey = key;
                                                if (pageIndexByKey.get(pendingKey) == null) {
                                                    pageIndexByKey.put(pendingKey, 0);
                                                }
                                            }
                                        }, 2);
                                    } else {
                                        recommendMode = false;
                                        dataAdapter = new CouponListAdapter(getActivity(), pairUp(mLabelList), -10, false, false, labelPair.first + "-" + selectedTag);
                                    }
                                }
                                refreshListView.finishLoading();
                                refreshing = false;
                                refreshListView.setAdapter(dataAdapter);
                                // After the first page a single-counter type moves on to page 2,
                                // while type -1 takes the current key's counter, which requestPage
                                // already moved on.
                                if (loadType == -1) {
                                    CouponListFragment.this.pageIndex = pageIndexByKey.get(currentKey);
                                } else {
                                    CouponListFragment.this.pageIndex = FIRST_PAGE_INDEX + 1;
                                }
                            } else if (refreshing && mLabelList != null) {
                                // After a saved response was shown, the first network page
                                // replaces it. Later refreshes pass their items to insertItems
                                // together with recommendMode.
                                if(firstLoad){
                                    AppLog.info("whCach", "清理数据firstLoad:" + firstLoad);
                                    if (!isCard) {
                                        dataAdapter.setList(mLabelList);
                                    } else {
                                        List<Pair<CouponModel, CouponModel>> coupons = new ArrayList<>();
                                        coupons.add(new Pair<CouponModel, CouponModel>(null, null));
                                        coupons.addAll(pairUp(mLabelList));
                                        dataAdapter.setList(coupons);
                                    }
                                }else {
                                    if (!isCard) {
                                        dataAdapter.insertItems(mLabelList, recommendMode);
                                    } else {
                                        dataAdapter.insertItems(pairUp(mLabelList), recommendMode);
                                    }
                                }
                                firstLoad = false;
                                AppLog.info("whCach", "mAdapter.getCount()" + ":" + dataAdapter.getCount());
                                dataAdapter.notifyDataSetChanged();
                                refreshListView.finishLoading();
                                refreshing = false;
                                if (loadType == -1) {
                                    CouponListFragment.this.pageIndex = pageIndexByKey.get(currentKey);
                                } else {
                                    CouponListFragment.this.pageIndex++;
                                }
                            }
                        }
                        // For type -1, each success first marks red packets again. When the key's
                        // next page would be past its last page, the pending key is cleared, and
                        // load-more is turned off only once every key has been tried.
                        if (loadType == -1) {
                            markRedPackets();
                            if (pageIndexByKey.get(currentKey) > (totalPage / pageSize + 1)) {
                                pendingKey = "";
                                refreshListView.finishLoading();
                                refreshListView.resetLoadingFlag();
                                if (triedKeys.size() >= categoryKeys.size()) {
                                    loadingMore = false;
                                    refreshListView.setLoadMoreEnabled(false);
                                }
                            }
                        } else {
                            // Here pageIndex is the field, already moved on. With a total of 45
                            // the last page is 3, so the check passes once pageIndex reaches 4.
                            if (pageIndex > (totalPage / pageSize + 1)) {
                                // The end footer is shown only when the list has more than 2 card
                                // rows, or more than 9 flat items. Otherwise noMoreData is set,
                                // which later stops the failure branch from showing the footer a
                                // second time.
                                int count = (dataAdapter instanceof CouponListAdapter) ? 2 : 9;
                                if (pageIndex > FIRST_PAGE_INDEX
                                        && !refreshing
                                        && dataAdapter.getCount() > count) {
                                    refreshListView.showNoMoreData();

                                } else {
                                    noMoreData = true;
                                }
                                hasMore = false;

                                refreshListView.setLoadMoreEnabled(false);
                            }
                        }


                    }
                } else {
                    // A non-success state on the first page shows the empty state. On a later page
                    // it means the pages have run out.
                    if (CouponListFragment.this.pageIndex == FIRST_PAGE_INDEX) {
                        showState(1);
                    } else {
                        // Type -1 marks the key as tried and asks again right away. Since
                        // pendingKey is now empty, the request goes to the next key in rotation,
                        // until every key has been tried.
                        if (loadType == -1) {
                            pendingKey = "";
                            refreshListView.finishLoading();
                            refreshListView.resetLoadingFlag();
                            if (triedKeys.size() < categoryKeys.size()) {
                                triedKeys.add(currentKey);
                                requestPage(pageIndex);
                            } else {
                                loadingMore = false;
                                refreshListView.setLoadMoreEnabled(false);
                            }

                        } else {
                            // Other types stop loading: a toast appears unless hasMore is still
                            // true, and the footer appears unless noMoreData was set.
                            refreshing = true;
                            refreshListView.finishLoading();
                            if (!hasMore) {
                                Toast.makeText(hostActivity.getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                            }
                            if (!noMoreData) {
                                refreshListView.showNoMoreData();
                            }
                            loadingMore = false;
                            refreshListView.setLoadMoreEnabled(false);
                        }
                    }
                }

            }

        }

        // Before any list is shown, a failure fills the screen with the no-network or failed
        // state, picked by a connectivity check. During load-more only the footer shows the error.
        // A refresh in progress is always ended.
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            AppLog.info("whYYY", "error : " + Log.getStackTraceString(ex));
            if (dataAdapter == null) {
                if (!NetTools.isNetworkAvailable(hostActivity)) {
                    showState(4);
                } else {
                    showState(5);
                }
            } else if (loadingMore) {
                refreshListView.showFooterError(hostActivity);
                loadingMore = false;
            }

            if (refreshing) {
                refreshListView.finishLoading();
                refreshing = false;
            }
        }
    };

    /**
     * Cleared once the last page is passed; while it stays true, the failure branch shows no
     * toast.
     */
    private boolean hasMore = true;
    /**
     * Set when the end was found with too few rows to show the footer; while it is true, the
     * failure branch doesn't show the footer again.
     */
    private boolean noMoreData = false;

    /**
     * Passes the product's url, name, price and image to the detail activity. The result must
     * contain a product, which is the case whenever the header is clickable.
     */
    private void openProductDetail(CouponResponse result) {
        Intent intent = new Intent(hostActivity, BoutiquePriceDetailActivity.class);
        intent.putExtra("urlstr", result.product.url);
        intent.putExtra("name", result.product.name);
        intent.putExtra("price", result.product.price);
        intent.putExtra("pic", result.product.img);
        hostActivity.startActivity(intent);
    }

    /**
     * Groups items two by two for the card layout. An odd count leaves a null right side: [a, b,
     * c] gives (a, b), (c, null), and an empty list gives no pairs.
     */
    private List<Pair<CouponModel, CouponModel>> pairUp(List<CouponModel> original) {
        List<Pair<CouponModel, CouponModel>> pairs = new ArrayList<>();
        int size = original.size();
        for (int i = 0; i < size; i += 2) {
            CouponModel left = original.get(i);
            CouponModel right;
            if (i + 1 < size) {
                right = original.get(i + 1);
            } else {
                right = null;
            }
            pairs.add(new Pair<>(left, right));
        }
        return pairs;
    }

    /**
     * Reverses pairUp. A null right side is dropped, but a null left side is kept, so a (null,
     * null) pair becomes a single null item.
     */
    private List<CouponModel> unpairUp(List<Pair<CouponModel, CouponModel>> pairs) {
        List<CouponModel> unpairs = new ArrayList<>();
        int size = pairs.size();
        for (int i = 0; i < size; i++) {
            CouponModel left = pairs.get(i).first;
            CouponModel right = pairs.get(i).second;
            unpairs.add(left);
            if (right != null) {
                unpairs.add(right);
            }
        }
        return unpairs;
    }

    /**
     * The trade SDK is shut down each time this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlibcTradeSDK.destory();
    }

    public PullToRefreshListView getRefreshListView() {
        return refreshListView;
    }

    // 1: no data, 2: list shown, 3: loading, 4: no network, 5: request failed
    private void showState(int state) {
        // State codes as listed above. States 4 and 5 show the same screen, both with the reload
        // button, and state 2 only hides the wait layout and shows the list.
        switch (state) {
            case 1:
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitImageView.setVisibility(View.VISIBLE);
                // Types 2, 3 and 4 use the search empty art and text; types -1, 0 and 1 use the
                // list empty art.
                if (loadType > 1) {
                    waitImageView.setImageResource(R.drawable.search_empty);
                    waitTextView.setText(hostActivity.getString(R.string.empty_view));
                } else {
                    waitImageView.setImageResource(R.drawable.list_empty);
                    waitTextView.setText(hostActivity.getString(R.string.new_no_data_found));
                }
                waitTextView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.GONE);
                break;
            case 4:
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitImageView.setImageResource(R.drawable.no_network);
                waitImageView.setVisibility(View.VISIBLE);
                waitTextView.setText(hostActivity.getString(R.string.no_network_tip));
                waitTextView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
                break;
            case 5:
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.GONE);
                waitImageView.setImageResource(R.drawable.no_network);
                waitImageView.setVisibility(View.VISIBLE);
                waitTextView.setText(hostActivity.getString(R.string.no_network_tip));
                waitTextView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
                break;
            case 3:
                waitLayout.setVisibility(View.VISIBLE);
                waitProgressBar.setVisibility(View.VISIBLE);
                waitImageView.setVisibility(View.GONE);
                waitTextView.setText(hostActivity.getString(R.string.loading_wait));
                waitTextView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.GONE);
                break;
            case 2:
                waitLayout.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private List<SelectBannerModel> banners = new ArrayList<>();

    /**
     * Replaces the field only. An adapter that was already built keeps the list object it was
     * given when it was created.
     */
    public void setBanners(List<SelectBannerModel> banners) {
        this.banners = banners;
    }

    private boolean recommendMode = false;
    private String selectedTag;

    /**
     * Sets rotation and paging back to the start for the next requests. It leaves the per-key
     * counters and keyCursor as they are.
     */
    public void resetPaging() {
        triedKeys.clear();
        pendingKey = "";
        pageIndex = FIRST_PAGE_INDEX;
    }

    /**
     * Returns n distinct values, in the order they were drawn. For min 20 and max 39, nextInt(39)
     * gives 0 to 38; taking that modulo 20 and adding 20 gives 20 to 39. max must be positive, and
     * the range must hold at least n reachable values or the loop never ends.
     */
    private Set<Integer> randomIndexes(int min, int max, int n) {
        // 如果想要得到不重复的数字，就需要剔除已经产生的数字，用一个容器来装
        // 这里使用LinkedHashSet，为了得到一个有序的序列
        Set<Integer> set = new LinkedHashSet<>();
        while (set.size() < n) {
            // 不重复
            set.add(new Random().nextInt(max) % (max - min + 1) + min);
        }
        return set;
    }

    /**
     * Clears both red-packet flags on every item, then for six blocks of 20 indexes picks 5 random
     * indexes each. Even blocks set the scheme flag and odd blocks the share flag, and each picked
     * item also gets pageNum (block + 1) and redNum (its place among the 5 picks).
     */
    private void markRedPackets() {
        List<CouponModel> list = new ArrayList<>();
        AppLog.info("whSSS", "KKKlist.size():" + list.size());
        if (dataAdapter != null) {
            List mList = dataAdapter.getList();
            if (mList.size() > 0) {
                // In recommend card mode, this removes the leading (null,null) row from the list
                // the adapter returned. The list is then rebuilt below with a fresh header pair,
                // so those card lists keep exactly one placeholder at position 0.
                if (isCard && recommendMode) {
                    mList.remove(0);
                }
                list.addAll(mList);
                // list is reassigned here, so the items copied in just above are replaced by the
                // adapter's list, flattened with unpairUp for cards.
                if (!isCard) {
                    list = dataAdapter.getList();
                } else {
                    list = unpairUp(dataAdapter.getList());
                }
            }
        }
        if (list != null) {
            AppLog.info("whSSS", "list.size():" + list.size());
            for (int i = 0; i < list.size(); i++) {
                // Null items come from pair placeholders that unpairUp keeps, so they are logged
                // and skipped.
                if (list.get(i) != null) {
                    list.get(i).schemeRedPakage = false;
                    list.get(i).shareRedPakage = false;
                } else {
                    AppLog.info("whSSS", "list.get(k) is null");
                }
            }
            for (int i = 0; i < 6; i++) {
                // Block 0 covers indexes 0 to 19, and block 1 covers 20 to 39, with pageNum 2.
                int min = 20 * i;
                int max = 20 * (i + 1) - 1;
                Set<Integer> integers = randomIndexes(min, max, 5);
                Iterator<Integer> iterator = integers.iterator();
                ArrayList<Integer> oddIndex = new ArrayList<>();
                while (iterator.hasNext()) {
                    oddIndex.add(iterator.next());
                }
                if (i % 2 == 0) {
                    for (int j = 0; j < oddIndex.size(); j++) {
                        int k = oddIndex.get(j);
                        String s = "第" + i + "页,第" + j + "个：";
                        AppLog.info("whSSS ", s + "浏览红包：" + k);
                        // Items exist only up to list size, so picks past the end of a short list
                        // are skipped and fewer than 5 items in that block get a flag.
                        if (k < list.size()) {
                            list.get(k).schemeRedPakage = true;
                            list.get(k).pageNum = i + 1;
                            list.get(k).redNum = j + 1;
                        }
                    }
                } else {
                    for (int j = 0; j < oddIndex.size(); j++) {
                        int k = oddIndex.get(j);
                        String str = "第" + i + "页,第" + j + "个：";
                        AppLog.info("whSSS ", str + "分享红包：" + k);
                        if (k < list.size()) {
                            list.get(k).shareRedPakage = true;
                            list.get(k).pageNum = i + 1;
                            list.get(k).redNum = j + 1;
                        }
                    }
                }
            }
            // The list is written back in the adapter's own shape: flat for single-column, or
            // pairs for cards, led by a header pair in recommend mode.
            if (!isCard) {
                // Calling setList rebuilds the adapter's data from the flagged items. Card tabs
                // are paired again first, so the placeholder row comes back at the head.
                dataAdapter.setList(list);
            } else {
                List<Pair<CouponModel, CouponModel>> mList = new ArrayList<>();
                if (recommendMode) {
                    mList.add(new Pair<CouponModel, CouponModel>(null, null));
                }
                mList.addAll(pairUp(list));
                dataAdapter.setList(mList);
            }
            dataAdapter.notifyDataSetChanged();
        }
    }
}
