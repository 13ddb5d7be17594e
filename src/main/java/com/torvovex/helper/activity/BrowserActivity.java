/*
 * Hosts a BrowserFragment as a full page. start() packs the URL and title into the intent, and
 * onCreate reads them back, shows the title in its own text view and adds the fragment to the
 * container. The back key first asks the fragment to go back, and it closes the page only when
 * goBack returns false.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.fragment.BrowserFragment;
import com.torvovex.helper.utils.StatusBarUtils;

/**
 * 浏览器 通用activity
 */
public class BrowserActivity extends BaseActivity {
    public static final String EXTRA_REQUEST_URL = "extra_request_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_NEED_TOUCH = "extra_need_touch";

    private BrowserFragment fragment;
    private String requestUrl;
    private boolean needTouch;

    /**
     * Short form that passes false for needTouch.
     */
    public static void start(Context context, String requestUrl, String title) {
        start(context, requestUrl, title, false);
    }

    /**
     * @param needTouch 暂时不用
     */
    public static void start(Context context, String requestUrl, String title, boolean needTouch) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_REQUEST_URL, requestUrl);
        intent.putExtra(EXTRA_TITLE, title);
        // NEW_TASK lets callers pass a non-activity Context such as the application context.
        // CLEAR_TOP finishes any activities above an existing BrowserActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        StatusBarUtils.setStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is blanked because the visible title goes into browser_title
        // below.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //data
        Intent intent = getIntent();
        requestUrl = intent.getStringExtra(EXTRA_REQUEST_URL);
        title = intent.getStringExtra(EXTRA_TITLE);

        //view
        ((TextView) findViewById(R.id.browser_title)).setText(title);
        // The fragment gets the same URL and title read from the intent.
        fragment = BrowserFragment.newInstance(requestUrl, title);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // fragment is always assigned in onCreate, so it is set by the time back is pressed. A
        // true result means the fragment handled the key and the page stays open.
        if (!fragment.goBack()) {
            super.onBackPressed();
        }
    }
}
