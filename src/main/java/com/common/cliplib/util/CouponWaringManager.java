/*
 * Keeps one lazily created shared instance that counts reported error messages. Once
 * MAX_ERROR_COUNT is reached, it posts the channel to the backend's exception-mail endpoint, and a
 * 200 reply resets the count. reportDailyUpdate separately posts the stored user id to an
 * update-time endpoint at most once per calendar day. It records the time in AuthStore only after
 * a 200 reply.
 */
package com.common.cliplib.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.common.cliplib.network.http.CouponWaringParams;
import com.common.cliplib.network.http.CouponWaringResponse;
import com.common.cliplib.network.http.SimpleCallback;

import org.xutils.x;

public class CouponWaringManager {
    public static final int MAX_ERROR_COUNT = 3;//发送邮箱的最大错误值
    private static CouponWaringManager instance;

    private int errorCount;
    private String lastErrorMessage;
    private Context context;

    private CouponWaringManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static CouponWaringManager getInstance(Context context) {
        if (instance == null) {
            instance = new CouponWaringManager(context);
        }
        return instance;
    }

    public void reset() {
        errorCount = 0;
        lastErrorMessage = null;
    }

    public void reportError(String message) {
        // Each message is compared with the first one stored since the last reset, not with the
        // previous one: A, B, C counts 1, 2, 3, while A, A, A stays at 1.
        if (TextUtils.isEmpty(lastErrorMessage)) {
            lastErrorMessage = message;
            errorCount = 1;
        } else {
            if (!lastErrorMessage.equals(message)) {
                errorCount++;
            }
        }

        // At or above the threshold, every further report sends another request until a 200 reply
        // resets the state.
        if (errorCount >= MAX_ERROR_COUNT) {
            ClipLogUtil.log("waring request");
            final CouponWaringParams params = new CouponWaringParams(AppConfig.BASE_URL + "Email/sendExceptionMail");
            params.setChannel(ChannelUtil.getChannel());
            x.http().post(params, new SimpleCallback<CouponWaringResponse>() {
                @Override
                public void onSuccess(CouponWaringResponse response) {
                    onResponse(response);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    super.onError(throwable, b);
                }

                public void onResponse(CouponWaringResponse response) {
                    if (response != null && response.getCode() == 200) {
                        CouponWaringManager.this.reset();
                    }
                }

            });
        }
    }

    public void reportDailyUpdate() {
        long time = AuthStore.getLong("xiaochengxuTime", 0);
        String user_id = AuthStore.getString("user_id", null);
        // A stored time of 0 is never today, so the first call with a user id posts; without a
        // user id nothing is sent.
        if (!DateUtils.isToday(time) && !TextUtils.isEmpty(user_id)) {
            CouponWaringParams params = new CouponWaringParams(AppConfig.BASE_URL + "Card/setupdatetime");
            params.accid = user_id;
            x.http().post(params, new SimpleCallback<CouponWaringResponse>() {
                @Override
                public void onSuccess(CouponWaringResponse response) {
                    onResponse(response);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    super.onError(throwable, b);
                }

                public void onResponse(CouponWaringResponse response) {
                    if (response != null && response.getCode() == 200) {
                        // The time is stored only on success, so a failed request is retried on
                        // the next call the same day.
                        AuthStore.put("xiaochengxuTime", Long.valueOf(System.currentTimeMillis()));
                    }
                }

            });
        }
    }
}
