/*
 * Shows a titled page holding a single CouponListFragment. The title and label come from intent
 * extras. The title decides which CouponListModel the fragment is built with.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.fragment.sub.CouponListFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.StatusBarUtils;

/**
 * 精选活动页面
 */
public class EChoicenessActiveActivity extends BaseActivity {
    public static final String EXTRA_LABEL = "label";
    public static final String EXTRA_TITLE = "title";
    /**
     * These defaults are overwritten in onCreate, and getStringExtra returns null when an extra is
     * missing. Callers must supply EXTRA_TITLE because initViews calls title.equals.
     */
    private String label = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eleven_coupon);

        StatusBarUtils.setStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        label = getIntent().getStringExtra(EXTRA_LABEL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        AppLog.info("whMMM", "EChoicenessActiveActivity：title：" + title + ",label:" + label);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.toolbar_tv)).setText(title);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Compares against a string resource, so the branch follows the localized text of
        // jingdong_optimization. A match uses model 4 with an empty label; anything else uses
        // model 1 with the label from the intent.
        if (title.equals(getResources().getString(R.string.jingdong_optimization))){
            CouponListFragment fragment = CouponListFragment.newSearchInstance("全部", new CouponListModel(4, "", ""), true, true);
            // replace swaps out any fragment already in the container instead of stacking a second
            // one.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }else {
            CouponListFragment fragment = CouponListFragment.newSearchInstance("全部", new CouponListModel(1, "", label), true, true);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

}
