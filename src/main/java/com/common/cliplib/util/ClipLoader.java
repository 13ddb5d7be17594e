package com.common.cliplib.util;

import android.content.Context;

import com.common.cliplib.AbstractClip;
import com.common.cliplib.ClipAgent;
import com.common.cliplib.network.http.DLJar2SuccCallBack;

/**
 * Gives the coupon-conversion clip. The clip is built into the app, so its file is the app's own
 * package and nothing is downloaded: download reports that file at once.
 */
public class ClipLoader {
    public static String getClipPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    public static AbstractClip loadClip(Context context) {
        return new ClipAgent();
    }

    public static void download(Context context, DLJar2SuccCallBack callBack) {
        callBack.onDownloadSuccess(getClipPath(context));
    }
}
