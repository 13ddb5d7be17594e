package com.common.cliplib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.common.cliplib.R;
import com.common.cliplib.util.AuthStore;

/**
 * Shown once, after the first coupon found from a copied link; marks that it has been shown.
 */
public class FindSucceedActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_activity_find_succeed);
        AuthStore.put("fistFindSucceed", true);
        findViewById(R.id.clip_find_succeed_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
