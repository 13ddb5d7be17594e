package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.shihui.ai.R;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.ServerDataLoader;

/**
 * The launcher: a short splash while the ads and banner consults load, then the intro on the
 * first start, the video guide on the second and the main screen after that.
 */
public class LoadingActivity extends BaseActivity {
    /** Set once the intro pages were shown. */
    public static final String welcomeKey = "welcome_show";
    /** Set once the video guide was shown. */
    public static final String welcomeKeyAlt = "video_guide_show";
    private static final long SPLASH_DELAY = 1500;

    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!ConfigStore.getBoolean(welcomeKey, false)) {
                ConfigStore.put(welcomeKey, true);
                startActivity(new Intent(LoadingActivity.this, WelcomeV2Activity.class));
            } else if (!ConfigStore.getBoolean(welcomeKeyAlt, false)) {
                ConfigStore.put(welcomeKeyAlt, true);
                startActivity(new Intent(LoadingActivity.this, VideoGuideActivity.class));
            } else {
                MainActivity.startMain(LoadingActivity.this);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ConfigStore.put("open_app_time", System.currentTimeMillis());
        ServerDataLoader.loadAllAds(this);
        handler.postDelayed(next, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
