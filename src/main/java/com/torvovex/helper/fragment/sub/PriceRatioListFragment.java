/*
 * Plugs one brand into the shared refreshing list. The base class asks buildParams for each page,
 * createCallback for the reply handler and createAdapter for the rows, while this class adds the
 * row click. The brand id travels in the arguments Bundle and is read back on every page request.
 * createAdapter keeps the adapter it returns in listAdapter so the click handler can look up the
 * tapped row.
 */
package com.torvovex.helper.fragment.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.BoutiquePriceDetailActivity;
import com.torvovex.helper.adapter.BaseItemAdapter;
import com.torvovex.helper.adapter.BoutiquePriceListAdapter;
import com.torvovex.helper.fragment.RefreshListFragment;
import com.torvovex.helper.network.http.GetCommonParams;
import com.torvovex.helper.network.http.PriceRatioListResponse;
import com.torvovex.helper.network.http.PriceRatioLogoResponse;
import com.torvovex.helper.utils.ApiHelper;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * One brand's page of the price comparison list; a row opens its detail page.
 */
public class PriceRatioListFragment extends RefreshListFragment {

    private BoutiquePriceListAdapter listAdapter;

    public static PriceRatioListFragment newInstance(String brandId, PriceRatioLogoResponse.PriceRatioLogoModel brand) {
        PriceRatioListFragment fragment = new PriceRatioListFragment();
        Bundle args = new Bundle();
        args.putString("brand_id", brandId);
        args.putSerializable("brand", brand);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ListView) view.findViewById(R.id.person_list_refresh_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Until the base class has asked for an adapter, listAdapter is null and the tap
                // falls through. The instanceof test also skips any row that is not a price model.
                Object item = listAdapter == null ? null : listAdapter.getItem(position);
                if (item instanceof PriceRatioListResponse.PriceRatioListModel) {
                    PriceRatioListResponse.PriceRatioListModel model = (PriceRatioListResponse.PriceRatioListModel) item;
                    // The detail screen gets everything it shows through extras: the model's url,
                    // name, price, product_img and schemeRedPakage.
                    Intent intent = new Intent(getActivity(), BoutiquePriceDetailActivity.class);
                    intent.putExtra(BoutiquePriceDetailActivity.EXTRA_URL, model.url);
                    intent.putExtra(BoutiquePriceDetailActivity.EXTRA_NAME, model.name);
                    intent.putExtra(BoutiquePriceDetailActivity.EXTRA_PRICE, model.price);
                    intent.putExtra(BoutiquePriceDetailActivity.EXTRA_PIC, model.product_img);
                    intent.putExtra(BoutiquePriceDetailActivity.EXTRA_SCHEME_RED, model.schemeRedPakage);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public RequestParams buildParams(int page) {
        GetCommonParams params = new GetCommonParams(ApiHelper.BY_BRAND_URL);
        params.addBodyParameter("appid", ApiHelper.appId);
        params.addBodyParameter("brand_id", getArguments().getString("brand_id"));
        // The page number the base class passes is sent as text, alongside the app id and brand
        // id, in the request body.
        params.addBodyParameter("page", String.valueOf(page));
        return params;
    }

    @Override
    public RequestCallback createCallback() {
        return new RequestCallback<PriceRatioListResponse>() {
            @Override
            public void onSuccess(PriceRatioListResponse result) {
                // Success here means code 200 with non-null data. Any other reply, including a
                // null one, shows the empty state, and total_count is passed through for the base
                // class to use.
                if (result != null && result.getCode() == 200 && result.data != null) {
                    showResult(result.total_count, result.data);
                } else {
                    showEmpty();
                }
            }
        };
    }

    @Override
    public BaseItemAdapter createAdapter(List list) {
        listAdapter = new BoutiquePriceListAdapter(getActivity(), list);
        return listAdapter;
    }
}
