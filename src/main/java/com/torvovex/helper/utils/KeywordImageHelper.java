/*
 * Builds a keyword's share picture. load encodes the user's share link as a QR code itself, and
 * loadWithContext loads the image stored under the QR cache key. Both hand the QR drawable to
 * render, which inflates the share layout, fills in the pair's title and time, draws the view off
 * screen, saves it as a JPEG at localPath and reports through Callback.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.shihui.ai.R;

import org.xutils.x;

import java.io.File;

/**
 * Draws the share picture of a keyword (title, validity range) with the user's QR code into a file.
 */
public class KeywordImageHelper {

    /**
     * success tells whether a file exists at localPath once saving is done, not whether bitmap is
     * non-null.
     */
    public interface Callback {
        void onLoaded(boolean success, Bitmap bitmap, String localPath);
    }

    /** No QR image is stored yet: the QR code of the user's share link is drawn here. */
    public static void load(Activity activity, String localPath, Pair<String, String> item, Callback callback) {
        // The link carries the stored user_id as accid; if none is stored, accid is empty and the
        // bare link is still encoded.
        String url = AppConfig.getShareBaseUrl() + "?accid=" + ConfigStore.getString("user_id", "");
        Drawable qr = null;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
            int[] pixels = new int[300 * 300];
            // Pixels are row-major: index i maps to x = i % 300 and y = i / 300, so i = 301 is (1,
            // 1); set cells become opaque black and the rest opaque white.
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = matrix.get(i % 300, i / 300) ? 0xff000000 : 0xffffffff;
            }
            qr = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // On an encoding error qr stays null, and the picture is still rendered with the
            // layout's own QR view unchanged.
            AppLog.warn("keyword qr code: " + e);
        }
        render(activity, localPath, item, qr, callback);
    }

    /** Uses the QR image stored under qrcode_img; a failed load reports no picture. */
    public static void loadWithContext(final Context context, final String localPath, final Pair<String, String> item, final Callback callback) {
        x.image().loadDrawable(ConfigStore.getString(ShareImageUtils.QR_CODE_CACHE_KEY, ""), null,
                new org.xutils.common.Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        render(context, localPath, item, result, callback);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed load reports success false with no bitmap; onCancelled is
                        // empty, so a cancelled load never calls back.
                        callback.onLoaded(false, null, localPath);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    private static void render(Context context, String localPath, Pair<String, String> item, Drawable qr, Callback callback) {
        // Inflated without a parent, so fromView measures it with unspecified specs at its natural
        // size.
        View view = LayoutInflater.from(context).inflate(R.layout.share_keyword_pic, null, false);
        ((TextView) view.findViewById(R.id.keyword_title)).setText(item.first);
        ((TextView) view.findViewById(R.id.keyword_time)).setText(item.second);
        if (qr != null) {
            ((ImageView) view.findViewById(R.id.qr_code_img)).setImageDrawable(qr);
        }
        Bitmap bitmap = ShareImageUtils.saveBitmapAsJpeg(context, BitmapUtils.fromView(view), localPath);
        // Success is judged by the file on disk, so a file already at localPath from an earlier
        // run also counts as success.
        callback.onLoaded(new File(localPath).exists(), bitmap, localPath);
    }
}
