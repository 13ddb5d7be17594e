package com.torvovex.helper.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a text or an image to one platform through the share SDK.
 */
public class BitmapShareHelper {
    private final Activity activity;

    public BitmapShareHelper(Activity activity) {
        this.activity = activity;
    }

    /** A null or empty text shares nothing. */
    public void share(SHARE_MEDIA platform, String text) {
        if (TextUtils.isEmpty(text)) return;
        new ShareAction(activity).withText(text).setPlatform(platform).share();
    }

    public void share(SHARE_MEDIA platform, Bitmap bitmap) {
        new ShareAction(activity).withMedia(new UMImage(activity, bitmap)).setPlatform(platform).share();
    }
}
