/*
 * Shows an opened red envelope's title and its cash amount after a yuan sign, both taken from the
 * extras put by start. The wallet button opens WalletActivity and closes this screen. The close
 * button only finishes.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.shihui.ai.R;

/**
 * Shows what an opened red envelope held; the wallet and envelope history open from here.
 */
public class RedPackageDetailActivity extends BaseActivity {

    public static void start(Context context, String title, int type, String cash) {
        Intent intent = new Intent(context, RedPackageDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("cash", cash);
        // Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, or Android
        // throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package_detail);
        ((TextView) findViewById(R.id.red_detail_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.red_detail_cash)).setText("¥" + getIntent().getStringExtra("cash"));
        findViewById(R.id.red_detail_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RedPackageDetailActivity.this, WalletActivity.class));
                // Finishing after starting the wallet means Back from the wallet skips this
                // screen.
                finish();
            }
        });
        findViewById(R.id.red_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
