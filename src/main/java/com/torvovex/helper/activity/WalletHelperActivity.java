/*
 * Hosts a BrowserFragment that loads a fixed help page, with a toolbar and a customer-service
 * link. onCreate adds the fragment and keeps it in webFragment, so onBackPressed can first let it
 * step back through its own history and only closes the activity when it cannot. The
 * customer-service link passes the "QQkey" extra to openQqGroup, which falls back to the qq_group
 * string when that extra is empty and starts an activity for the resulting uri.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.fragment.BrowserFragment;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.AppLog;

/**
 * 钱包小帮手
 */

public class WalletHelperActivity extends BaseActivity  {

    private BrowserFragment webFragment;
    private TextView customerServiceView;
    private String customWechat = "";
    private String customServiceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallethelper);
        customWechat = getString(R.string.custom_wechat);
        customServiceName = getResources().getString(R.string.custom_name) + "助理客服";
        StatusBarUtils.setStatusBar(this, (ViewGroup)getWindow().getDecorView(), true, R.color.white);
        webFragment = BrowserFragment.newInstance("http://h5.example/kefu/index.html", "钱包小帮手");
        // The commit runs asynchronously; webFragment is kept directly, so onBackPressed does not
        // have to look the fragment up.
        getSupportFragmentManager().beginTransaction().add(R.id.container, webFragment).commit();

        initViews();
    }

    private void initViews(){
        customerServiceView = (TextView) findViewById(R.id.tv_customer_server);
        customerServiceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extra is read from the launching intent on each click; a missing or empty
                // "QQkey" makes openQqGroup use the qq_group resource instead.
                openQqGroup(getIntent().getStringExtra("QQkey"));
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only when goBack returns false does the default back handling run and close the
        // activity.
        if (!webFragment.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * The intent carries only data and no action. If startActivity throws, for example when no
     * activity can handle the uri, the exception is caught and turned into false, which the click
     * handler ignores.
     */
    private boolean openQqGroup(String key){
        AppLog.debug("wh$$$", "QQkey：" + key);
        Intent i = new Intent();
        i.setData(Uri.parse(TextUtils.isEmpty(key) ? getString(R.string.qq_group) : key));
        try {
            startActivity(i);

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
