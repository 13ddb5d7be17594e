/*
 * A red envelope dialog in two steps. start packs the envelope's texts, type and code into extras,
 * and onCreate reads the title, detail title, type and code back into fields and shows the title,
 * with the subtitle on a second line when there is one. The open button posts a cash request for
 * the envelope code; a good reply closes the dialog and opens RedPackageDetailActivity with the
 * cashed amount.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.RedCashParams;
import com.torvovex.helper.network.http.RedCashResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;

import org.xutils.x;

/**
 * Dialog for a red envelope won by an event (invite, task, coupon): opening it cashes the envelope.
 */
public class EventRedPackageDialogActivity extends BaseActivity implements View.OnClickListener {
    private String title;
    private String detailTitle;
    private int type;
    private String envelopeCode;

    public static void start(Context context, String title, String subtitle, int type, String envelopeCode,
                             String couponInfo, int eventCode) {
        // This overload passes 0 as the id and the coupon text as the detail title.
        start(context, title, subtitle, type, envelopeCode, 0, couponInfo, eventCode);
    }

    public static void start(Context context, String title, String subtitle, int type, String envelopeCode,
                             int id, String detailTitle, int eventCode) {
        Intent intent = new Intent(context, EventRedPackageDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("type", type);
        intent.putExtra("envelope_code", envelopeCode);
        intent.putExtra("id", id);
        intent.putExtra("detail_title", detailTitle);
        intent.putExtra("event_code", eventCode);
        // Always starts in a new task, so any context can call it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it; only the close or open button ends it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_red_package_dialog);
        title = getIntent().getStringExtra("title");
        detailTitle = getIntent().getStringExtra("detail_title");
        type = getIntent().getIntExtra("type", 0);
        envelopeCode = getIntent().getStringExtra("envelope_code");
        String subtitle = getIntent().getStringExtra("subtitle");
        ((TextView) findViewById(R.id.red_title)).setText(TextUtils.isEmpty(subtitle) ? title : title + "\n" + subtitle);
        findViewById(R.id.red_close).setOnClickListener(this);
        findViewById(R.id.red_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.red_close) {
            finish();
            return;
        }
        // Only the close and open buttons have this listener, so any click reaching here is the
        // open button, which cashes the envelope.
        RedCashParams params = new RedCashParams(ApiHelper.RED_ENVELOPE_CASH_URL);
        String accid = ConfigStore.getString("user_id", "");
        // The account id is sent only when the user is signed in; otherwise only the device uuid
        // is set.
        if (!TextUtils.isEmpty(accid)) {
            params.accid = accid;
        }
        params.uuid = DeviceIdHelper.getInstance(this).getUuid();
        params.envelope_code = envelopeCode;
        x.http().post(params, new SimpleCallback<RedCashResponse>() {
            @Override
            public void onSuccess(RedCashResponse result) {
                // The dialog closes whatever the reply; the detail screen or the toast is started
                // from the finishing activity.
                finish();
                if (result != null && result.getCode() == 200 && result.data != null) {
                    RedPackageDetailActivity.start(EventRedPackageDialogActivity.this,
                            TextUtils.isEmpty(detailTitle) ? title : detailTitle, type, result.data.cash);
                } else if (result != null) {
                    // A reply that is not a success is shown as expired; a null reply closes the
                    // dialog with no message.
                    Toast.makeText(getApplicationContext(), "抱歉，这个红包已经过期了", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                finish();
            }
        });
    }
}
