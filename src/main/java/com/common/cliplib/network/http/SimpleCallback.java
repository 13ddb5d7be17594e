package com.common.cliplib.network.http;

import org.xutils.common.Callback;

/**
 * xUtils callback that leaves only onSuccess to the caller; errors, cancels and finish do nothing.
 */
public abstract class SimpleCallback<ResultType> implements Callback.CommonCallback<ResultType> {

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
