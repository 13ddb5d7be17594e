/*
 * Shows a coupon passed in by intent and, on the open button, hands its long url to the tip window
 * controller with the app type it came from. Title, price, coupon amount and picture are filled
 * once in onCreate, and either button closes the screen.
 */
package com.common.cliplib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.cliplib.R;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.util.TipViewController;

/**
 * The coupon the tip window found, with a button that opens its link in the shop app.
 */
public class CouponActivity extends Activity implements View.OnClickListener {
    private Coupon coupon;
    private TipViewController.APP_TYPE appType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_activity_coupon);
        // A missing "key_coupon" extra leaves coupon null, so the lines below throw; a missing app
        // type is simply passed on as null when opening.
        coupon = (Coupon) getIntent().getSerializableExtra("key_coupon");
        appType = (TipViewController.APP_TYPE) getIntent().getSerializableExtra("key_from_app_type");
        ((TextView) findViewById(R.id.clip_coupon_title)).setText(coupon.getTitle());
        ((TextView) findViewById(R.id.clip_coupon_price)).setText(TextUtils.isEmpty(coupon.discountprice) ? "" : "¥" + coupon.discountprice);
        ((TextView) findViewById(R.id.clip_coupon_amount)).setText(TextUtils.isEmpty(coupon.ulanprice)
                ? getString(R.string.clip_coupon_none) : getString(R.string.clip_coupon_amount, coupon.ulanprice));
        // The transparent placeholder keeps the image area empty until Glide has loaded the
        // picture.
        Glide.with(this).load(coupon.getPic()).placeholder(R.drawable.transparent).into((ImageView) findViewById(R.id.clip_coupon_pic));
        findViewById(R.id.clip_coupon_open).setOnClickListener(this);
        findViewById(R.id.clip_coupon_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clip_coupon_open) {
            TipViewController.getInstance().openUrl(coupon.getLongurl(), appType);
        }
        // Runs for both buttons, so close only dismisses while open dismisses after handing off
        // the url.
        finish();
    }
}
