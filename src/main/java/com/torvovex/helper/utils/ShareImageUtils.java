/*
 * Renders share pictures by inflating layouts without a parent, filling them with text and images
 * loaded through the xUtils image loader, sizing them with a measure and layout pass, capturing
 * them through the drawing cache and writing them as JPEG files in the external cache directory.
 * Methods that load images capture only after their last load has completed, so the layout holds
 * the images when it is drawn, and they report through a ShareCallback. Every rendering path ends
 * in measureAndLayout, captureViewBitmap and saveBitmapAsJpeg. File names in the cache directory
 * are shared state: hasSharePicCache and deleteSharePic act on the same share_pic.jpg that
 * shareWelfarePic writes.
 */
package com.torvovex.helper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.view.AlignedImageView;
import com.shihui.ai.R;
import com.torvovex.helper.network.data.SmallProgramModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShareImageUtils {
    /**
     * Key under which ConfigStore holds the QR image URL that shareQrCode and shareWelfarePic bind
     * into their QR view.
     */
    public static final String QR_CODE_CACHE_KEY = "qrcode_img";

    /**
     * In this class results are reported through onBitmapCreated and most image load failures
     * through onShareFailed; some failures still produce no call at all.
     */
    public interface ShareCallback {
        void onShareFailed(String msg);

        /**
         * Receives the bitmap that saveBitmapAsJpeg returns, which it does not recycle, so the
         * receiver owns it.
         */
        void onBitmapCreated(Bitmap bitmap);
    }

    // Writes the bitmap as PNG and recycles it afterwards; the returned bitmap is already recycled.
    public static Bitmap savePngAndRecycle(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException ex) {
            // A failure to open the file is only printed; the bitmap is still recycled below.
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bitmap;
    }

    /**
     * Checks for share_pic.jpg, the file that the non-welfare branch of shareWelfarePic writes.
     * Because saveBitmapAsJpeg does not overwrite an existing share_pic.jpg, a true result means
     * the file on disk stays the old picture unless deleteSharePic runs first.
     */
    public static boolean hasSharePicCache(Context context) {
        String filename = context.getExternalCacheDir().getAbsolutePath() + File.separator + "share_pic.jpg";
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        if (new File(filename).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Removing the file lets the next non-welfare shareWelfarePic call write a new one; any
     * exception, including a null external cache directory, is swallowed.
     */
    public static void deleteSharePic(Context context) {
        try {
            String filename = context.getExternalCacheDir().getAbsolutePath() + File.separator + "share_pic.jpg";
            new File(filename).delete();
        } catch (Exception e) {
        }
    }

    /**
     * Views inflated without a parent have no size until this measure and layout pass runs, and
     * captureViewBitmap needs that size before it can draw them.
     */
    public static void measureAndLayout(View view, int widthMeasureSpec, int heightMeasureSpec) {
        view.layout(0, 0, widthMeasureSpec, heightMeasureSpec);
        view.measure(
                View.MeasureSpec.makeMeasureSpec(widthMeasureSpec,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightMeasureSpec,
                        View.MeasureSpec.EXACTLY));
        // The final bounds come from the measured size, so the capture has exactly the dimensions
        // that measure produced.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draws the view into its drawing cache and copies the cache with Bitmap.createBitmap, so the
     * result stays valid after the cache is disabled. It returns null when no cache was built, for
     * example for a view with zero width or height.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap newBm = null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bm = view.getDrawingCache();
        if (bm != null) {
            newBm = Bitmap.createBitmap(bm);
            // Disabling the cache releases the view's own cached bitmap; this happens only when a
            // cache was built.
            view.setDrawingCacheEnabled(false);
        }
        return newBm;
    }

    // Existing files are reused, except the welfare and small-program pictures which are always rewritten.
    public static Bitmap saveBitmapAsJpeg(Context context, Bitmap bmp, String filename) {
        File file = new File(filename);
        // Compares full path strings, so callers must build the name as the cache directory, then
        // File.separator, then the file name, or the forced rewrite does not apply.
        if ((filename.equals(context.getExternalCacheDir() + File.separator + "welfare_share_pic.jpg") || filename.equals(context.getExternalCacheDir() + File.separator + "share_program.jpg")) && file.exists()) {
            file.delete();
        }
        if (!file.exists()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Writes at JPEG quality 70. Because a file is written only when it is absent, a
                // reused file keeps its earlier contents, and the bitmap returned can differ from
                // what is on disk.
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
                // Setting out to null marks success; the finally block treats a non-null stream as
                // a failed write, closes it and deletes the partial file.
                out = null;
            } catch (FileNotFoundException e) {
                AppLog.debug("createBitmap FileNotFoundException:" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                AppLog.debug("createBitmap IOException:" + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                AppLog.debug("createBitmap Exception:" + e.getMessage());
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    file.delete();
                }
            }
        }
        // The input bitmap is returned as it is and is not recycled, whether or not the write
        // succeeded.
        return bmp;
    }

    @SuppressLint("NewApi")
    public static void shareQrCode(Bitmap bg, final Context context, final String path, final ShareCallback callback) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen size in pixels becomes the exact size of the capture; for example, a 1080 by
        // 1920 display yields a 1080 by 1920 JPEG.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        final View contentView = LayoutInflater.from(context).inflate(R.layout.share_pic_ly_v2, null, false);
        final ImageView qrCodeView = (ImageView) contentView.findViewById(R.id.qr_code_img);
        RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.share_bg);
        layout.setBackground(new BitmapDrawable(bg));
        // The QR view is given a square size taken from its layout height.
        final int qrSize = qrCodeView.getLayoutParams().height;
        final int qrSpec = View.MeasureSpec.makeMeasureSpec(qrSize, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final String qrCodeImgUrl = ConfigStore.getString(QR_CODE_CACHE_KEY, "");
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.qr_code)
                .setFailureDrawableId(R.drawable.qr_code)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        // Capture runs inside the loader's callbacks, so this method returns before any result is
        // delivered.
        x.image().bind(qrCodeView, qrCodeImgUrl, options, new Callback.CommonCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(Object result) {
                Drawable drawable = (Drawable) result;
                onImageReady(drawable);
            }

            @SuppressLint("NewApi")
            public void onImageReady(Drawable drawable) {
                measureAndLayout(qrCodeView, qrSpec, qrSpec);
                measureAndLayout(contentView, widthSpec, heightSpec);
                Bitmap bitmap = captureViewBitmap(contentView);
                Bitmap result = saveBitmapAsJpeg(context, bitmap, path);
                callback.onBitmapCreated(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Sets the qr_code drawable as the background, then goes through the same measure,
                // capture and save steps as onImageReady.
                qrCodeView.setBackgroundResource(R.drawable.qr_code);
                measureAndLayout(qrCodeView, qrSpec, qrSpec);
                measureAndLayout(contentView, widthSpec, heightSpec);
                Bitmap bitmap = captureViewBitmap(contentView);
                Bitmap result = saveBitmapAsJpeg(context, bitmap, path);
                callback.onBitmapCreated(result);
            }

            // A cancelled load reaches neither callback method, so the caller gets no result.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * isFromWelfare selects between the welfare layout, which shows redpPrice, and the plain share
     * layout; the same choice later selects the output file.
     */
    public static void shareWelfarePic(final Context context, final ShareCallback callback, boolean isFromWelfare, float redpPrice) {
        AppLog.debug("createBitmap isFromWelfare " + isFromWelfare + " redpPrice " + redpPrice);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        final boolean isWelfare = isFromWelfare ? true : false;
        final View contentView;
        if (isWelfare) {
            contentView = LayoutInflater.from(context).inflate(R.layout.welfare_share_ly, null, false);
            TextView rpTv = (TextView) contentView.findViewById(R.id.share_redp_price);
            // redpPrice is formatted with the share_welfare_pic_price resource as the pattern, so
            // that string needs a specifier that accepts a float.
            rpTv.setText(String.format(context.getString(R.string.share_welfare_pic_price), redpPrice));
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.share_pic_ly, null, false);
        }
        final ImageView qrCodeView = (ImageView) contentView.findViewById(R.id.qr_code_img);
        final int qrSize = qrCodeView.getLayoutParams().height;
        final int qrSpec = View.MeasureSpec.makeMeasureSpec(qrSize, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final String qrCodeImgUrl = ConfigStore.getString(QR_CODE_CACHE_KEY, "");
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.qr_code)
                .setFailureDrawableId(R.drawable.qr_code)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        // As in shareQrCode, the image is captured only inside the load callback, after the QR
        // image is set.
        x.image().bind(qrCodeView, qrCodeImgUrl, options, new Callback.CommonCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(Object result) {
                Drawable drawable = (Drawable) result;
                onImageReady(drawable);
            }

            @SuppressLint("NewApi")
            public void onImageReady(Drawable drawable) {
                measureAndLayout(qrCodeView, qrSpec, qrSpec);
                measureAndLayout(contentView, widthSpec, heightSpec);
                Bitmap bitmap = captureViewBitmap(contentView);
                String filename;
                // saveBitmapAsJpeg always rewrites welfare_share_pic.jpg but keeps an existing
                // share_pic.jpg, so the plain picture is only refreshed after deleteSharePic.
                if (isWelfare) {
                    filename = context.getExternalCacheDir() + File.separator + "welfare_share_pic.jpg";
                } else {
                    filename = context.getExternalCacheDir() + File.separator + "share_pic.jpg";
                }
                Bitmap result = saveBitmapAsJpeg(context, bitmap, filename);
                callback.onBitmapCreated(result);
            }

            // A failed QR image is reported through onShareFailed. shareQrCode, by contrast, still
            // renders with the fallback drawable.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onShareFailed(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fills the layout from the model's name, player count and a fixed hint, then loads the logo
     * and the QR image one after the other before capturing.
     */
    public static void shareSmallProgram(final Context context, final ShareCallback callback, final SmallProgramModel model) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        final View contentView = LayoutInflater.from(context).inflate(R.layout.share_small_program_ly, null, false);
        final ImageView logo = (ImageView) contentView.findViewById(R.id.img_program_logo);
        final TextView name = (TextView) contentView.findViewById(R.id.tv_program_name);
        final TextView usenum = (TextView) contentView.findViewById(R.id.tv_program_usenum);
        TextView content = (TextView) contentView.findViewById(R.id.tv_program_content);
        final ImageView qrCodeView = (ImageView) contentView.findViewById(R.id.img_program_qrcode);
        final TextView appHint = (TextView) contentView.findViewById(R.id.img_program_app);
        name.setText(model.name);
        usenum.setText(model.player + "人玩过");
        // The hint is HTML with two font colours and a line break, with the app name inserted from
        // resources; Html.fromHtml turns it into styled text.
        String htmlText = "<font color='#333333'>应用市场搜索</font><font color='#ff4941'>「" + context.getString(R.string.app_name) + "」</font><br/><font color='#333333'>下载后分享小程序，每天领</font><font color='#ff4941'>12元现金</font>";
        appHint.setText(Html.fromHtml(htmlText));
        int logoSize = logo.getLayoutParams().height;
        int logoSpec = View.MeasureSpec.makeMeasureSpec(logoSize, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // Copied into a final variable so the nested callbacks can use it; the same square spec
        // sizes both the logo and the QR view.
        final int logoSpec2 = logoSpec;
        // These options, with radius 8 and a rounded placeholder, are reused for the QR load as
        // well as the logo.
        final ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.image_cover_round)
                .setFailureDrawableId(R.drawable.image_cover_round)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setRadius(8)
                .build();
        x.image().bind(logo, model.pic, options, new Callback.CommonCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(Object result) {
                Drawable drawable = (Drawable) result;
                onImageReady(drawable);
            }

            @SuppressLint("NewApi")
            public void onImageReady(Drawable drawable) {
                // The QR image loads only after the logo succeeds. The picture is captured only
                // when both loads succeed; a failure in either is reported through onShareFailed.
                x.image().bind(qrCodeView, model.image, options, new Callback.CommonCallback() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(Object result) {
                        Drawable drawable = (Drawable) result;
                        onImageReady(drawable);
                    }

                    @SuppressLint("NewApi")
                    public void onImageReady(Drawable drawable) {
                        measureAndLayout(logo, logoSpec2, logoSpec2);
                        measureAndLayout(qrCodeView, logoSpec2, logoSpec2);
                        // The content view is measured last, after both image views have their
                        // fixed square size.
                        measureAndLayout(contentView, widthSpec, heightSpec);
                        Bitmap bitmap = captureViewBitmap(contentView);
                        // share_program.jpg is one of the two names that saveBitmapAsJpeg always
                        // rewrites, so each call replaces the previous file.
                        String filename = context.getExternalCacheDir() + File.separator + "share_program.jpg";
                        Bitmap result = saveBitmapAsJpeg(context, bitmap, filename);
                        callback.onBitmapCreated(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        callback.onShareFailed(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onShareFailed(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Makes a blocking HTTP fetch and decodes the stream with BitmapFactory. It returns null when
     * any step throws or the data does not decode, and it must run off the main thread, where
     * Android rejects network access.
     */
    public static Bitmap downloadBitmap(String urlPath) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 6000 ms limit covers only connecting; no read timeout is set here.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            AppLog.debug("GetImageInputStream e " + e);
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap at JPEG quality 100 to filepath, replacing any existing file there; errors
     * are only printed.
     */
    public static void writeJpegFile(Bitmap bitmap, String filepath, String filename) {
        File file = new File(filepath);
        try {
            FileOutputStream fos = new FileOutputStream(filepath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a layout by matching model.platform against fixed strings. The first pair of
     * strings, and the third string when the model has no logo, use the single-image layout. The
     * third string with a logo loads the logo first and then the image into the second layout. A
     * platform that passes neither test starts no load and never calls the callback.
     */
    public static void shareBrandPic(final Context context, final ShareCallback callback, final MainInfoStreamModel model) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.brand_share_pic, null, false);
        final RelativeLayout juhuasuanLayout = (RelativeLayout) contentView.findViewById(R.id.juhuasuan_layout);
        final AlignedImageView juhuasuanImg = (AlignedImageView) contentView.findViewById(R.id.juhuasuan_content_img);
        final RelativeLayout jindongLayout = (RelativeLayout) contentView.findViewById(R.id.jindong_layout);
        final AlignedImageView jindongImg = (AlignedImageView) contentView.findViewById(R.id.jindong_content_img);
        final ImageView jindongLogo = (ImageView) contentView.findViewById(R.id.jindong_content_logo);
        final TextView jindongText = (TextView) contentView.findViewById(R.id.jindong_content_tv);

        if (model.platform.equals("聚划算") || model.platform.contains("淘抢购")) {
            juhuasuanLayout.setVisibility(View.VISIBLE);
            jindongLayout.setVisibility(View.GONE);
            final int juhuasuanImgSpec = View.MeasureSpec.makeMeasureSpec(juhuasuanImg.getLayoutParams().height, View.MeasureSpec.EXACTLY);
            // The single image is 66 dp high and aligned left.
            setupAlignedImage(juhuasuanImg, 66, true, model.pic, context, callback, juhuasuanImgSpec, juhuasuanLayout, model);
        } else if (model.platform.contains("京东")) {
            if (TextUtils.isEmpty(model.logo)) {
                juhuasuanLayout.setVisibility(View.VISIBLE);
                jindongLayout.setVisibility(View.GONE);
                final int juhuasuanImgSpec = View.MeasureSpec.makeMeasureSpec(juhuasuanImg.getLayoutParams().height, View.MeasureSpec.EXACTLY);
                // Without a logo the single-image layout is used instead, at 55 dp and aligned
                // right.
                setupAlignedImage(juhuasuanImg, 55, false, model.pic, context, callback, juhuasuanImgSpec, juhuasuanLayout, model);
            } else {
                final int jindongImgSpec = View.MeasureSpec.makeMeasureSpec(jindongImg.getLayoutParams().height, View.MeasureSpec.EXACTLY);
                final int jindongLogoSpec = View.MeasureSpec.makeMeasureSpec(jindongLogo.getLayoutParams().height, View.MeasureSpec.EXACTLY);
                juhuasuanLayout.setVisibility(View.GONE);
                jindongLayout.setVisibility(View.VISIBLE);
                jindongText.setText(model.benefit_text);
                // The logo is requested at 100x100 through CouponUtils.resizeImageUrl before
                // binding.
                String imgUrl = CouponUtils.resizeImageUrl(model.logo, "100x100");
                AppLog.debug("showClipImgLogo:" + imgUrl);
                ImageOptions options = new ImageOptions.Builder()
                        .setLoadingDrawableId(R.drawable.image_cover_round)
                        .setFailureDrawableId(R.drawable.image_cover_round)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                // The main image loads only after the logo succeeds; a logo failure is reported
                // through onShareFailed.
                x.image().bind(jindongLogo, imgUrl, options, new Callback.CommonCallback() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(Object result) {
                        Drawable drawable = (Drawable) result;
                        onImageReady(drawable);
                    }

                    @SuppressLint("NewApi")
                    public void onImageReady(Drawable drawable) {
                        // Only an exact match of this platform string aligns the image right;
                        // other values that contain the group string align it left.
                        if (model.platform.equals("京东闪购")) {
                            setupAlignedImageWithLogo(jindongImg, 55, false, model.pic, context, callback, jindongImgSpec, jindongLayout, model, jindongLogoSpec, jindongLogo);
                        } else {
                            setupAlignedImageWithLogo(jindongImg, 55, true, model.pic, context, callback, jindongImgSpec, jindongLayout, model, jindongLogoSpec, jindongLogo);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        callback.onShareFailed(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }

    /**
     * Passes logoSpec 0 and a null logo view; the logoSpec > 0 check in setupAlignedImageWithLogo
     * then skips the logo, so the null view is never measured.
     */
    private static void setupAlignedImage(final AlignedImageView imageView,
                                          int imageHeightDp,
                                          final boolean isLeft,
                                          final String imageUrl,
                                          final Context context,
                                          final ShareCallback callback,
                                          final int imgSpec,
                                          final View contentView,
                                          final MainInfoStreamModel model) {
        setupAlignedImageWithLogo(imageView, imageHeightDp, isLeft, imageUrl, context, callback, imgSpec, contentView, model, 0, null);
    }

    /**
     * Sets the image height from dp, aligns the image left or right through AlignedImageView, and
     * loads a 300x300 resized URL. On success it measures an optional logo, the image and a square
     * content view, then captures and saves the result.
     */
    private static void setupAlignedImageWithLogo(final AlignedImageView imageView,
                                                  int imageHeightDp,
                                                  final boolean isLeft,
                                                  final String imageUrl,
                                                  final Context context,
                                                  final ShareCallback callback,
                                                  final int imgSpec,
                                                  final View contentView,
                                                  final MainInfoStreamModel model,
                                                  final int logoSpec,
                                                  final ImageView logoView) {
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Converts dp to pixels; for example, 55 dp at density 3 is about 165 px.
        int pxHeight = DensityUtil.dip2px(imageHeightDp);
        imgParams.height = pxHeight;
        imageView.setLayoutParams(imgParams);
        // MATRIX scaling is set on the view and again in the load options below.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        if (isLeft) {
            imageView.setAlignType(AlignedImageView.AlignType.LEFT);
        } else {
            imageView.setAlignType(AlignedImageView.AlignType.RIGHT);
        }
        final String imgUrl = CouponUtils.resizeImageUrl(imageUrl, "300x300");

        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.image_cover_round)
                .setFailureDrawableId(R.drawable.image_cover_round)
                .setImageScaleType(ImageView.ScaleType.MATRIX)
                .build();
        x.image().bind(imageView, imgUrl, options, new Callback.CommonCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(Object result) {
                Drawable drawable = (Drawable) result;
                onImageReady(drawable);
            }

            @SuppressLint("NewApi")
            public void onImageReady(Drawable drawable) {
                // The logo is measured only when the model has a logo and a positive spec was
                // passed, which is the case only on the call from shareBrandPic.
                if (!TextUtils.isEmpty(model.logo)) {
                    if (logoSpec > 0) {
                        measureAndLayout(logoView, logoSpec, logoSpec);
                    }
                }
                measureAndLayout(imageView, imgSpec, imgSpec);
                // The captured picture is a 90 dp square, for example 270 px at density 3,
                // whatever the screen size.
                final int contentSpec = DensityUtil.dip2px(90);
                measureAndLayout(contentView, contentSpec, contentSpec);
                Bitmap bitmap = captureViewBitmap(contentView);
                // The name is model.id followed directly by share_brand, with no separator or
                // extension, so id 42 gives 42share_brand. This is not one of the forced names, so
                // an existing file for the same id is kept.
                String filename = context.getExternalCacheDir() + File.separator + model.id + "share_brand";
                Bitmap result = saveBitmapAsJpeg(context, bitmap, filename);
                callback.onBitmapCreated(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onShareFailed(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads no images, so capture runs synchronously and onBitmapCreated fires before this method
     * returns.
     */
    public static void shareWelfareImg(final Context context, final ShareCallback callback) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        final View contentView = LayoutInflater.from(context).inflate(R.layout.share_welfare_img, null, false);
        final TextView appHint = (TextView) contentView.findViewById(R.id.img_program_app);
        // Same two-colour HTML hint as in shareSmallProgram, with a different second line.
        String htmlText = "<font color='#333333'>应用市场搜索</font><font color='#ff4941'>「" + context.getString(R.string.app_name) + "」</font><br/><font color='#333333'>下载后完成任务，每天领</font><font color='#ff4941'>现金</font>";
        appHint.setText(Html.fromHtml(htmlText));
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        measureAndLayout(contentView, widthSpec, heightSpec);
        Bitmap bitmap = captureViewBitmap(contentView);
        // share_welfare.jpg is not one of the names that saveBitmapAsJpeg always rewrites, so once
        // the file exists, later calls leave it as it is.
        String filename = context.getExternalCacheDir() + File.separator + "share_welfare.jpg";
        Bitmap result = saveBitmapAsJpeg(context, bitmap, filename);
        callback.onBitmapCreated(result);
    }
}
