/*
 * Shows a page with a toolbar whose navigation click closes it, and one link that logs the
 * "findredbag_history" event and then opens RedPackageHisListActivity through startFromShare with
 * false. The status bar is styled before the layout is set, and onDestroy tears down AlibcTradeSDK
 * when the page goes away.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.utils.StatusBarUtils;

/**
 * 散步福利
 */
public class WalkWelfareActivity extends BaseActivity {

    private TextView historyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBar(this, (ViewGroup)getWindow().getDecorView(), true, R.color.white);

        setContentView(R.layout.activity_walk_welfare);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Empty title, so the action bar shows no text; the navigation click below finishes the
        // page.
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
        historyButton = (TextView) findViewById(R.id.walk_welfare_to_history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(WalkWelfareActivity.this,"findredbag_history");
                // 点击了历史红包记录
                RedPackageHisListActivity.startFromShare(WalkWelfareActivity.this, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlibcTradeSDK.destory();//页面销毁时，调用销毁sdk的方法。
    }
}
