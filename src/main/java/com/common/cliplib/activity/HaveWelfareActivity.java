/*
 * Shows how many welfares were found, read from the "find_count" extra (0 when absent), and offers
 * to take them or give up. Taking them starts the shortcut screen named by ModeChecker; both
 * choices close this screen.
 */
package com.common.cliplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.cliplib.R;
import com.common.cliplib.util.ModeChecker;

/**
 * Tells how many welfares were found ("find_count"); taking them opens the shortcut screen.
 */
public class HaveWelfareActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhikouling_tips);
        ((TextView) findViewById(R.id.have_welfare_text)).setText(
                getString(R.string.clip_have_welfare, getIntent().getIntExtra("find_count", 0)));
        findViewById(R.id.have_welfare_get_welfare).setOnClickListener(this);
        findViewById(R.id.have_welfare_give_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.have_welfare_get_welfare) {
            // setClassName resolves the name inside this app's package, so SHORTCUT_ACTIVITY must
            // name a declared activity there or startActivity throws.
            startActivity(new Intent().setClassName(this, ModeChecker.SHORTCUT_ACTIVITY));
        }
        finish();
    }
}
