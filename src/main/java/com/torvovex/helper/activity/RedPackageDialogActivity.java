/*
 * Shows a red envelope as a dialog-style screen and claims it on request. start puts the title,
 * type, event code and envelope code into the intent, and onCreate reads them back and wires the
 * close and open images. Tapping open posts the envelope code, the device uuid and any stored user
 * id to the cash endpoint. On success or error the callback finishes this screen, and on a 200
 * code it passes the returned cash to the detail screen. Closing a type 1 envelope stores a flag
 * for its event code in ConfigStore.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.http.RedCashParams;
import com.torvovex.helper.network.http.RedCashResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.ConfigStore;

import org.xutils.x;

public class RedPackageDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private String title;
	private int type;
	private int eventCode;
	private String envelopeCode;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
	 * context.
	 */
	public static void start(Context context, String title, int type,
			int eventCode, String envelope_code) {
		Intent intent = new Intent(context, RedPackageDialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", type);
		intent.putExtra("envelope_code", envelope_code);
		intent.putExtra("event_code", eventCode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Together with the empty onBackPressed, this means outside touches and the back key never
		// dismiss the dialog. It closes only through the close button or the request callback.
		setFinishOnTouchOutside(false);
		// The theme is applied before setContentView so the layout is inflated with it.
		setTheme(R.style.ManualGuideTheme);
		setContentView(R.layout.activity_red_package_dialog);
		title = getIntent().getStringExtra("title");
		// Missing extras default to 0, and 0 matches no case in openDetail.
		type = getIntent().getIntExtra("type", 0);
		envelopeCode = getIntent().getStringExtra("envelope_code");
		eventCode = getIntent().getIntExtra("event_code", 0);
		ImageView redClose = (ImageView) findViewById(R.id.red_close);
		ImageView redOpen = (ImageView) findViewById(R.id.red_open);
		TextView redTitle = (TextView) findViewById(R.id.red_title);
		redClose.setOnClickListener(this);
		redOpen.setOnClickListener(this);

		redTitle.setText(title);
		MobclickAgent.onEvent(this, "redbag_meet");
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The fade runs on every finish, including the ones called from the network callback.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.red_close:
			if (type == 1) {
				// Only when a type 1 envelope is closed without opening. For example, event code 7
				// stores "new_hand_7" = true.
				ConfigStore.put("new_hand_" + eventCode, true);
			}
			finish();
			break;
		case R.id.red_open:
			MobclickAgent.onEvent(this, "redbag_open");
			requestCash();
			break;
		}
	}

	/**
	 * Types 1, 2, 3 and 4 all open the same detail screen with the cash value. Any other type
	 * opens nothing.
	 */
	private void openDetail(String cash) {
		switch (type) {
		case 1:
		case 2:
		case 4:
			RedPackageDetailActivity.start(this, title, type, cash);
			break;
		case 3:
			RedPackageDetailActivity.start(this, title, type, cash);
			break;
		}
	}

	private void requestCash() {
		final RedCashParams redListParams = new RedCashParams(
				ApiHelper.RED_ENVELOPE_CASH_URL);
		String accid = ConfigStore.getString("user_id", "");
		// An empty stored user id is not sent, so accid keeps whatever default RedCashParams gives
		// it.
		if (!TextUtils.isEmpty(accid)) {
			redListParams.accid = accid;
		}
		redListParams.uuid = DeviceIdHelper.getInstance(this).getUuid();
		redListParams.envelope_code = envelopeCode;
		x.http().post(redListParams, new SimpleCallback<RedCashResponse>() {

            @Override
            public void onSuccess(RedCashResponse result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                finish();
            }

            public void handleResponse(RedCashResponse cashResponse) {
				// The dialog is finished before either branch runs. A null response therefore just
				// closes it, and a non-200 code closes it and shows a toast saying the envelope
				// has expired.
				finish();
				if (cashResponse != null) {
					if (cashResponse.getCode() == 200) {
						openDetail(cashResponse.data.cash);
					} else {
						Toast.makeText(getApplicationContext(),
								"抱歉，这个红包已经过期了", Toast.LENGTH_LONG).show();
					}
				}
			}

		});

	}

}
