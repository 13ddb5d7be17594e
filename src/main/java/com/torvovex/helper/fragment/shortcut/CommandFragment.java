/*
 * Each time the view is created, it requests the goods search once with an empty keyword and the
 * device uuid. If the response code is 10000 with data, the coupons fill the list through
 * CouponAdapter2. A tap opens that coupon's URL and title through PlatformOpener. Until then, and
 * on any other response, the list has no adapter and shows its empty view.
 */
package com.torvovex.helper.fragment.shortcut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.torvovex.helper.adapter.CouponAdapter2;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.AiFindGoodsParams;
import com.torvovex.helper.network.http.AiFindGoodsResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.PlatformOpener;

import org.xutils.x;

import java.util.List;

/**
 * The shortcut panel's recommendation tab: the coupons the goods search picks for an empty keyword.
 */
public class CommandFragment extends BaseFragment {

    public static CommandFragment newInstance() {
        return new CommandFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_list, container, false);
        final ListView list = view.findViewById(R.id.sc_list);
        // A ListView with no adapter, or an empty one, shows this view instead.
        list.setEmptyView(view.findViewById(R.id.sc_empty));
        AiFindGoodsParams params = new AiFindGoodsParams(ApiHelper.SCH_URL);
        params.setUuid(DeviceIdHelper.getInstance(getActivity()).getUuid());
        params.keyword = "";
        x.http().get(params, new SimpleCallback<AiFindGoodsResponse>() {
            @Override
            public void onSuccess(AiFindGoodsResponse response) {
                // 10000 is the only code treated as success. A null activity means the fragment
                // was detached before the reply.
                if (response == null || response.code != 10000 || response.data == null || getActivity() == null) {
                    return;
                }
                // Captured so a click maps its position to the same list the adapter shows.
                final List<CouponModel> coupons = response.data.coupons;
                list.setAdapter(new CouponAdapter2(getActivity(), coupons));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        CouponModel coupon = coupons.get(position);
                        PlatformOpener.openLink(getActivity(), coupon.getUrl(), coupon.getTitle());
                    }
                });
            }
        });
        return view;
    }
}
