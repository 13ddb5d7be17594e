/*
 * Hosts the main tab screen. startMain puts the first-launch flag into the intent, and onCreate
 * copies it into the static firstLaunch. onCreate then creates MainTabFragment on the tab named by
 * its select-position extra, registers a receiver for two refresh broadcasts and starts the
 * clipboard service. The receiver and the lifecycle callbacks forward to that fragment's title,
 * coupon state and coupon timer. The receiver stays registered until onDestroy.
 */
package com.torvovex.helper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.common.cliplib.service.ClipboardService;
import com.shihui.ai.R;
import com.torvovex.helper.fragment.MainTabFragment;

/**
 * The main screen: hosts MainTabFragment with its bottom bar and four tabs.
 */
public class MainActivity extends BaseActivity {
    public static final String EXTRA_FIRST_LAUNCH = "first_launch";
    /** True when the main screen was opened right after the video guide played to its end. */
    public static boolean firstLaunch;

    private MainTabFragment mainTabFragment;
    /**
     * Registered in onCreate for both actions and unregistered in onDestroy, so it only runs while
     * the fragment is set.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The import-tag action sets the Me tab title from the import_info extra. Every other
            // action it is registered for, here REFRESH_UI, refreshes the coupon state.
            if (mainTabFragment != null && "com.android.action.REFRESH_IMPORT_TAG".equals(intent.getAction())) {
                mainTabFragment.setMeTitle(intent.getStringExtra("import_info"));
            } else if (mainTabFragment != null) {
                mainTabFragment.refreshCouponState();
            }
        }
    };

    public static void start(Context context) {
        startMain(context, false);
    }

    public static void startMain(Context context) {
        startMain(context, false);
    }

    public static void startMain(Context context, boolean firstLaunch) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_FIRST_LAUNCH, firstLaunch);
        // A context that is not an activity, such as a service, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firstLaunch = getIntent().getBooleanExtra(EXTRA_FIRST_LAUNCH, false);
        // With no select-position extra, the first tab (index 0) opens.
        mainTabFragment = MainTabFragment.newInstance(getIntent().getIntExtra(MainTabFragment.EXTRA_SELECT_POSITION, 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mainTabFragment).commit();
        IntentFilter filter = new IntentFilter("com.android.action.REFRESH_UI");
        filter.addAction("com.android.action.REFRESH_IMPORT_TAG");
        registerReceiver(refreshReceiver, filter);
        startService(new Intent(this, ClipboardService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainTabFragment.resumeCouponTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mainTabFragment is only assigned in onCreate, so this and onDestroy rely on onCreate
        // having run first.
        mainTabFragment.pauseCouponTimer();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the timer stops so no broadcast reaches the fragment during
        // teardown, and before super.onDestroy while the context is still valid.
        unregisterReceiver(refreshReceiver);
        mainTabFragment.stopCouponTimer();
        super.onDestroy();
    }
}
