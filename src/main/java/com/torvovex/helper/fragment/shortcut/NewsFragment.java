/*
 * Builds the news tab from its arguments alone. newInstance packs the coupon and two flags into a
 * Bundle, and onCreateView reads them back, so a fragment the system recreates shows the same
 * content. The view is filled only when a coupon is present and lastPkgBlocked is true. In every
 * other case the bare layout comes back unchanged. The get button hands the coupon's long url to
 * JdOpener when plat is 1, and to PlatformOpener for any other value.
 */
package com.torvovex.helper.fragment.shortcut;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.cliplib.network.data.Coupon;
import com.shihui.ai.R;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.utils.PlatformOpener;

/**
 * The shortcut panel's product news tab: the coupon found for the product last looked at, when it
 * comes from a supported shopping app; otherwise a note that there is none.
 */
public class NewsFragment extends BaseFragment {

    public static NewsFragment newInstance(Coupon coupon, boolean lastPkgBlocked, boolean isFirst) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("coupon", coupon);
        args.putBoolean("lastPkgBlocked", lastPkgBlocked);
        args.putBoolean("isFirst", isFirst);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_news, container, false);
        final Coupon coupon = (Coupon) getArguments().getSerializable("coupon");
        // If either check fails, the layout keeps its defaults; for example, a coupon with
        // lastPkgBlocked false still shows nothing of the coupon.
        if (coupon == null || !getArguments().getBoolean("lastPkgBlocked")) {
            return view;
        }
        ((TextView) view.findViewById(R.id.sc_news_title)).setText(coupon.getTitle());
        // The price line appears only when ulanprice is non-empty; otherwise it keeps the layout's
        // own visibility.
        if (!TextUtils.isEmpty(coupon.ulanprice)) {
            TextView price = view.findViewById(R.id.sc_news_price);
            price.setText(getString(R.string.sc_news_coupon, coupon.ulanprice));
            price.setVisibility(View.VISIBLE);
        }
        View get = view.findViewById(R.id.sc_news_get);
        // An empty long url hides the button, so the listener below can't be reached without a
        // link to open.
        get.setVisibility(TextUtils.isEmpty(coupon.getLongurl()) ? View.GONE : View.VISIBLE);
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coupon.plat == 1) {
                    JdOpener.open(getActivity(), coupon.getLongurl(), false);
                } else {
                    PlatformOpener.openLink(getActivity(), coupon.getLongurl(), coupon.getTitle());
                }
            }
        });
        return view;
    }
}
