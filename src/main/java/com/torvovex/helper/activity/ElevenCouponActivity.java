/*
 * Hosts one CouponListFragment in the container below a toolbar whose navigation button closes the
 * screen.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.fragment.sub.CouponListFragment;
import com.torvovex.helper.network.data.CouponListModel;

/**
 * All coupons, opened from the chat's "see all" bar: the recommend feed in card rows.
 */
public class ElevenCouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eleven_coupon);
        ((TextView) findViewById(R.id.toolbar_tv)).setText(R.string.eleven_coupon_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is cleared so that only toolbar_tv shows a title.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment gets the recommend label as its title, a CouponListModel built from -1 and
        // an empty string, and true; replace swaps out any fragment the container already held.
        CouponListFragment fragment = CouponListFragment.newInstance(getString(R.string.recommend), new CouponListModel(-1, ""), true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
