/*
 * Loads the tools tab asynchronously. onCreateView returns the list at once and starts a goods
 * search with an empty keyword, tagged with the device uuid. When the reply arrives, its
 * strategies become article rows for ArticleAdapter. The same row list backs both the adapter and
 * the click handler, so a tapped position maps straight to its url and name. A new request is made
 * each time the view is created.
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
import com.torvovex.helper.adapter.ArticleAdapter;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.StrategyModel;
import com.torvovex.helper.network.http.AiFindGoodsParams;
import com.torvovex.helper.network.http.AiFindGoodsResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.PlatformOpener;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut panel's shopping tools tab: the shopping strategies the goods search picks for an empty keyword.
 */
public class ToolsFragment extends BaseFragment {

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_list, container, false);
        final ListView list = view.findViewById(R.id.sc_list);
        // ListView shows the empty view while it has no adapter or an empty one, so the view stays
        // up during the load and whenever the reply is dropped.
        list.setEmptyView(view.findViewById(R.id.sc_empty));
        AiFindGoodsParams params = new AiFindGoodsParams(ApiHelper.SCH_URL);
        params.setUuid(DeviceIdHelper.getInstance(getActivity()).getUuid());
        params.keyword = "";
        x.http().get(params, new SimpleCallback<AiFindGoodsResponse>() {
            @Override
            public void onSuccess(AiFindGoodsResponse response) {
                // Only code 10000 counts as success here. The getActivity check drops replies that
                // arrive after the fragment has left its activity, since the adapter and the click
                // both need a context.
                if (response == null || response.code != 10000 || response.data == null
                        || response.data.strategys == null || getActivity() == null) {
                    return;
                }
                final List<BuyArticleModel> articles = new ArrayList<>();
                // Each strategy keeps just its title, picture and url; its description is not
                // carried over into the row.
                for (StrategyModel strategy : response.data.strategys) {
                    BuyArticleModel article = new BuyArticleModel();
                    article.name = strategy.getTitle();
                    article.piclist = strategy.getPic();
                    article.url = strategy.url;
                    articles.add(article);
                }
                list.setAdapter(new ArticleAdapter(getActivity(), articles));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        PlatformOpener.openWeb(getActivity(), articles.get(position).url, articles.get(position).name);
                    }
                });
            }
        });
        return view;
    }
}
