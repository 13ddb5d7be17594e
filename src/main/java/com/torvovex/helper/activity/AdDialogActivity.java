/*
 * Shows one ad in a dialog-style screen. start serialises the first ad of the list to JSON as an
 * extra, and onCreate parses it back into the ad field that the click handler reads.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.shihui.ai.R;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.utils.ApiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * A dialog showing the first ad of a position; a tap opens the ad's page, the cross closes it.
 */
public class AdDialogActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_AD = "ad";
    private AdModel ad;

    public static void start(Context context, List<AdModel> ads) {
        // An empty list or a null first ad starts nothing.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            return;
        }
        Intent intent = new Intent(context, AdDialogActivity.class);
        intent.putExtra(EXTRA_AD, new Gson().toJson(ads.get(0)));
        if (!(context instanceof android.app.Activity)) {
            // Starting from a context that is not an activity, such as the application, needs a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_dialog);
        ad = new Gson().fromJson(getIntent().getStringExtra(EXTRA_AD), AdModel.class);
        ImageView image = (ImageView) findViewById(R.id.ad_dialog_image);
        image.setOnClickListener(this);
        findViewById(R.id.ad_dialog_close).setOnClickListener(this);
        ApiHelper.loadImage(this, ad.getImage(), R.drawable.ad_default, image);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the image, that is the close cross, only finishes the screen. A tap
        // on the image first logs the ad id to analytics and opens the ad's URL in the browser,
        // then finishes.
        if (v.getId() == R.id.ad_dialog_image) {
            MobclickAgent.onEvent(this, "ad_dialog", ad.getId());
            BrowserActivity.start(this, ad.getUrl(), getString(R.string.app_name));
        }
        finish();
    }
}
