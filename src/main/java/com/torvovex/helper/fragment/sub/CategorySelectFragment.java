/*
 * Shows coupon categories as swipeable tabs, where each page is a CouponListFragment, along with a
 * search entry and a dropdown grid for jumping to any tab. On first activity creation it restores
 * the category and banner JSON saved in ConfigStore and then asks the server for fresh categories;
 * banners are requested when the root view is first inflated. Both sources fill the shared
 * categories list, which starts with a recommend tab that receives the banners, and updateContent
 * rebuilds the pager from it. The page list survives view recreation and is dropped only when a
 * successful response differs from the stored JSON.
 */
package com.torvovex.helper.fragment.sub;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppConfig;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.TagAdapter;
import com.torvovex.helper.activity.SearchWordActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.data.SelectBannerModel;
import com.torvovex.helper.network.http.BannerResponse;
import com.torvovex.helper.network.http.CategroryResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class CategorySelectFragment extends BaseFragment implements View.OnClickListener {
    public static int initialPage = 1;
    private List<Fragment> fragments;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Incremented each time a new page set is built and placed in the upper 32 bits of getItemId,
     * so ids of a new set never match those of an earlier set, which FragmentPagerAdapter uses to
     * find fragments it already added.
     */
    private int pageGeneration = 0;
    /**
     * Kept so initPages can remove the previous listener before adding a new one; otherwise every
     * rebuild would add another listener and report each page selection again.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Non-null while the dropdown is open; showDropdown does nothing in that state, and both close
     * paths reset it to null.
     */
    private PopupWindow dropdownWindow = null;
    /**
     * Set from loadCachedCategories; when true, a failed category request hides the error layout
     * instead of showing it, because cached tabs are already on screen.
     */
    private boolean hasCachedCategories = false;

    /**
     * Tab titles paired with the list query for each page; the pager titles, the analytics
     * listener and the dropdown grid all read this same list, so index i must match page i.
     */
    public List<Pair<String, CouponListModel>> categories = new ArrayList<>();
    /**
     * Filled from the cache or the network; initPages hands this same list object to the recommend
     * page.
     */
    public List<SelectBannerModel> banners = new ArrayList<>();

    private LinearLayout searchBar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private LinearLayout searchLayout;
    private LinearLayout errorLayout;
    private TextView errorText;
    private ImageView dropdownIcon;
    private RelativeLayout waitLayout;

    private Activity activity;
    /**
     * Makes the cache restore and the first category request run only once per fragment instance,
     * even when onActivityCreated is called again for a recreated view.
     */
    private boolean loaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resource lookups and analytics calls inside network and click callbacks.
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded) {
            // The cache is restored before the request so tabs can appear before the reply
            // arrives, and its result decides how a failed request is shown.
            hasCachedCategories = loadCachedCategories();
            loadCategories();
            loaded = true;
        }
    }

    // Restores categories and banners saved from earlier responses.
    public boolean loadCachedCategories() {
        boolean hasSuccess = false;
        // Only loadCategories writes this key, and only with a successful response serialized by
        // Gson.
        String tempContend = ConfigStore.getString("CategroryResponse", "");
        if (!TextUtils.isEmpty(tempContend)) {
            // Relies on bindViews having already run; onCreateView comes before onActivityCreated,
            // so waitLayout is set by then.
            waitLayout.setVisibility(View.GONE);
            CategroryResponse temp = AppConfig.getGson().fromJson(tempContend, CategroryResponse.class);
            categories.clear();
            // If the stored response is not a success, categories stay empty and updateContent
            // below does nothing.
            if (temp.isSuccess()) {
                // The recommend tab always comes first with model (-1, ""), and each server
                // category follows with (1, catID); for example, two server categories give three
                // tabs.
                categories.add(new Pair(activity.getResources().getString(R.string.recommend), new com.torvovex.helper.network.data.CouponListModel(-1, "")));
                for (int i = 0; i < temp.data.size(); i++)
                    categories.add(new Pair(temp.data.get(i).catName, new com.torvovex.helper.network.data.CouponListModel(1, temp.data.get(i).catID)));
            }
            // Returns true whenever a cached string existed, even if it held no usable categories.
            hasSuccess = true;

            // Cached banners are only restored when cached categories exist, since this check sits
            // inside the category branch.
            String tempContendBanner = ConfigStore.getString("BannerResponse", "");
            if (!TextUtils.isEmpty(tempContendBanner)) {
                BannerResponse tempBanner = AppConfig.getGson().fromJson(tempContendBanner, BannerResponse.class);
                banners.clear();
                banners.addAll(tempBanner.data);
            }

            updateContent();
        }
        return hasSuccess;
    }

    public static CategorySelectFragment newInstance() {
        CategorySelectFragment fragment = new CategorySelectFragment();
        // An empty bundle; nothing in this class reads arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), true, R.color.white);
        // The root view is inflated, bound and used for the banner request only once; later calls
        // reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_select, container, false);
            loadBanners();
            bindViews(rootView);
        }
        // A reused view may still be attached to an earlier container, and a view can only have
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Rebinds the adapter to the reused view; on first creation categories is still empty, so
        // nothing happens.
        updateContent();

        return rootView;
    }

    /**
     * Posts the getCouponCat action. On success it replaces categories and stores the JSON; it is
     * called from onActivityCreated and from a tap on the error text.
     */
    public void loadCategories() {
        AppLog.info("whYYY", "loadDataCat");
        EncryptCommonParams params = new EncryptCommonParams("http://api.shop-service.example/api.php");
        params.setAction("getCouponCat");
        x.http().post(params, new SimpleCallback<CategroryResponse>() {
            @Override
            public void onSuccess(CategroryResponse result) {
                AppLog.info("whYYY", "CategroryResponse" + new Gson().toJson(result));

                // Any reply hides both layouts, even one that is not a success.
                errorLayout.setVisibility(View.GONE);
                waitLayout.setVisibility(View.GONE);
                // A response that is not successful keeps the current tabs, and it is neither
                // stored nor shown.
                if (result.isSuccess()) {
                    categories.clear();
                    String json = new Gson().toJson(result);
                    // Serialized JSON is compared with the stored copy: identical content keeps
                    // the existing pages and their state, while changed content drops them so
                    // initPages builds a new set under a new generation.
                    if (!json.equals(ConfigStore.getString("CategroryResponse", "")))
                        fragments = null;
                    ConfigStore.put("CategroryResponse", json);
                    categories.add(new Pair(activity.getResources().getString(R.string.recommend), new com.torvovex.helper.network.data.CouponListModel(-1, "")));
                    for (int i = 0; i < result.data.size(); i++)
                        categories.add(new Pair(result.data.get(i).catName, new com.torvovex.helper.network.data.CouponListModel(1, result.data.get(i).catID)));

                    updateContent();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error layout is shown only when no cached tabs are on screen.
                if (!hasCachedCategories)
                    errorLayout.setVisibility(View.VISIBLE);
                else
                    errorLayout.setVisibility(View.GONE);

                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Stores a successful banner reply and refills banners, but does not call updateContent; pages
     * already built only see new banners through the shared list.
     */
    public void loadBanners() {
        AppLog.info("whYYY", "getAdBanner");
        EncryptCommonParams params = new EncryptCommonParams("http://api.shop-service.example/api.php");
        params.setAction("getBanner");
        x.http().post(params, new SimpleCallback<BannerResponse>() {
            @Override
            public void onSuccess(BannerResponse result) {
                AppLog.info("whYYY", "BannerResponse" + new Gson().toJson(result));
                if (result.isSuccess()) {
                    ConfigStore.put("BannerResponse", new Gson().toJson(result));

                    banners.clear();
                    banners.addAll(result.data);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppLog.info("whYYY", "Error:BannerResponse" + ex.getStackTrace());

                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Does nothing while categories is empty; otherwise it hides the error layout, builds or
     * reuses pages, and rebinds the pager and tab strip.
     */
    private void updateContent() {
        if (categories.size() > 0) {
            errorLayout.setVisibility(View.GONE);
            initPages();
            setupViewPager();
        }
    }

    private void bindViews(View main) {
        searchBar = (LinearLayout) main.findViewById(R.id.line_search);
        tabStrip = (PagerSlidingTabStrip) main.findViewById(R.id.select_tabs);
        viewPager = (ViewPager) main.findViewById(R.id.select_view_pager);
        searchLayout = (LinearLayout) main.findViewById(R.id.select_search);
        searchLayout.setOnClickListener(this);

        errorLayout = (LinearLayout) main.findViewById(R.id.line_neterror);
        errorText = (TextView) main.findViewById(R.id.tv_neterror);
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        dropdownIcon = (ImageView) main.findViewById(R.id.img_dropdown);
        dropdownIcon.setOnClickListener(this);

        waitLayout = (RelativeLayout) main.findViewById(R.id.wait_layout);
    }

    private void setupViewPager() {
        // Each content update returns to the first tab; the tab strip is bound after the adapter
        // is set so it reads the current titles.
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
        onTabsReady();
    }

    private void onTabsReady() {
    }

    /**
     * Also replaces the adapter and page listener on every call, because the view pager may be new
     * after view recreation.
     */
    private void initPages() {
        AppLog.info("whYYY", "initContent");
        // Pages are built from the current categories when none exist or a network response
        // changed them. View recreation reuses these pages.
        if (fragments == null) {
            fragments = new ArrayList<>();
            // Gives this set ids distinct from every earlier set; see getItemId.
            pageGeneration++;
            for (Pair<String, com.torvovex.helper.network.data.CouponListModel> tag : categories) {
                CouponListFragment listView = CouponListFragment.newInstance(tag.first, tag.second,true);
                // The recommend page is found by comparing titles, so a server category with the
                // same title would also get the banners.
                if (tag.first.equals(activity.getResources().getString(R.string.recommend)))
                    listView.setBanners(banners);
                fragments.add(listView);
            }
        }
        AppLog.info("whYYY", "initContent111");
        // A new adapter is created on each call, even when the pages are reused; child fragment
        // manager is used because the pages are nested in this fragment.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Prevents listeners from piling up across rebuilds.
        if (pageChangeListener != null)
            viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Reports the chosen category to analytics.
            @Override
            public void onPageSelected(int position) {
                // Guards against a page index with no matching category, since pages and
                // categories are replaced at different times.
                if (position < CategorySelectFragment.this.categories.size()) {
                    MobclickAgent.onEvent(activity, "kind_click", CategorySelectFragment.this.categories.get(position).first);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_search:
                SearchWordActivity.start(activity, true, 0, null, 1, true);
                break;
            case R.id.img_dropdown:
                showDropdown();
                break;
        }
    }

    private void showDropdown() {
        // Builds and shows the popup only when none is open.
        if (dropdownWindow == null) {
            int[] location = new int[2];
            tabStrip.getLocationOnScreen(location);
            int topMargin = location[1];
            // The popup fills the screen from the tab strip's top edge down; for example, a 1920
            // pixel screen with the strip at y = 300 gives a height of 1620.
            int popupHeight = getScreenHeight(getActivity()) - topMargin;
            View dropdownRoot = LayoutInflater.from(getActivity()).inflate(R.layout.select_dopdown_window, null, false);
            dropdownWindow = new PopupWindow(dropdownRoot, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            GridView grid = (GridView) dropdownRoot.findViewById(R.id.grid_select_dropdown);
            // The grid shares the categories list, so grid position i maps to page i, and the
            // current tab is marked as selected.
            TagAdapter adapter = new TagAdapter(getActivity(), categories);
            adapter.setSelectedIndex(viewPager.getCurrentItem());
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Jumps to the tapped page, then closes and clears the popup so the next tap
                    // on the icon builds it again.
                    viewPager.setCurrentItem(i);
                    pagerAdapter.notifyDataSetChanged();
                    dropdownWindow.dismiss();
                    dropdownWindow = null;
                }
            });

            dropdownRoot.findViewById(R.id.img_up_arrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dropdownWindow.dismiss();
                    dropdownWindow = null;
                }
            });

            // Touches outside the popup do not dismiss it; it closes only through a grid item or
            // the up arrow.
            dropdownWindow.setOutsideTouchable(false);
            dropdownWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
            dropdownWindow.showAsDropDown(searchBar);
        }
    }

    /**
     * Height in pixels from Display.getSize, which may leave out system decoration such as the
     * navigation bar.
     */
    public int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return outSize.y;
    }

    /**
     * Serves pages from fragments and titles from categories, so categories must have at least as
     * many entries as fragments.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).first;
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
        public long getItemId(int position) {
            // The cast to long comes before the shift, because an int shifted by 32 in Java is
            // unchanged; for example, generation 2 and position 3 give 8589934595.
            return ((long) pageGeneration << 32) + position;
        }

        // Errors from the base adapter are printed and ignored.
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Does nothing before pages are built or views are bound.
     */
    public void refreshCurrentPage() {
        if (fragments == null || viewPager == null)
            return;
        // Every page that initPages creates is a CouponListFragment, so the cast holds; paging is
        // reset before the list refreshes.
        CouponListFragment current = (CouponListFragment) fragments.get(viewPager.getCurrentItem());
        current.resetPaging();
        current.getRefreshListView().refresh();
    }
}
