/*
 * Builds the shortcut home list in onCreateView. It keeps each entry of a fixed platform table
 * whose package is among the installed package names, in table order, then always appends this
 * app. A tap launches the chosen package through ApiHelper. The list is built once per view
 * creation.
 */
package com.torvovex.helper.fragment.shortcut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.shihui.ai.R;
import com.torvovex.helper.adapter.PlatformAdapter;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.ScPlatformMode;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.PlatformOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut panel's home tab: the shopping platforms installed here, then this app; a tap opens it.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Each pair is a display name and a package name. Table order is the order kept in the list.
     */
    private static final String[][] PLATFORMS = {{"淘宝", PlatformOpener.TAOBAO}, {"天猫", PlatformOpener.TMALL},
            {"京东", "com.jingdong.app.mall"}, {"苏宁易购", PlatformOpener.SUNING}};

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_list, container, false);
        List<String> installed = ApiHelper.getInstalledPackageNames(getActivity());
        final List<ScPlatformMode> platforms = new ArrayList<>();
        for (String[] platform : PLATFORMS) {
            // For example, if only the Taobao package is installed, the list is Taobao followed by
            // this app.
            if (installed.contains(platform[1])) {
                platforms.add(platform(platform[0], platform[1]));
            }
        }
        // This app is always added last, so the list is never empty and the empty view does not
        // appear.
        platforms.add(platform(getString(R.string.app_name), getActivity().getPackageName()));
        ListView list = view.findViewById(R.id.sc_list);
        list.setEmptyView(view.findViewById(R.id.sc_empty));
        list.setAdapter(new PlatformAdapter(getActivity(), platforms));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes platforms, which is the same list the adapter shows.
                ApiHelper.launchApp(getActivity(), platforms.get(position).pkg);
            }
        });
        return view;
    }

    private static ScPlatformMode platform(String name, String pkg) {
        ScPlatformMode mode = new ScPlatformMode();
        mode.name = name;
        mode.pkg = pkg;
        return mode;
    }
}
