/*
 * Starts shares through the Umeng share SDK, either straight to one WeChat target or through a
 * board of WeChat and QQ targets, and reacts to each outcome. The public share overloads call
 * buildShareBoard, which either shares at once (when a WeChat-only flag is set) or builds a board
 * whose click handler does the sharing; openShareBoard then opens that board if one was built. The
 * mutable shareMode field picks the content: a server image with a QR code, a web card from
 * setShareInfo, a welfare image, or a small-program image. Network replies, the background thread
 * and image callbacks all end in shareBitmap or shareWebPage, which attach a ShareListener that
 * applies rewards by share type. shareRandomly and shareStreamItem choose the mode and content at
 * random before calling the same entry points, so setShareMode, setShareInfo and the callbacks
 * must be set before a share call.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.DeviceIdHelper;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.torvovex.helper.network.data.SmallProgramModel;
import com.torvovex.helper.network.http.AdSoftTextResponse;
import com.torvovex.helper.network.http.AppGetUserResponse;
import com.torvovex.helper.network.http.AppUserParams;
import com.torvovex.helper.network.http.GetCommonParams;
import com.torvovex.helper.network.http.GetQrCodeParmas;
import com.torvovex.helper.network.http.QrCodeRes;
import com.torvovex.helper.network.http.ShareCountParams;
import com.torvovex.helper.network.http.ShareCountResponse;
import com.torvovex.helper.network.http.ShareImgParams;
import com.torvovex.helper.network.http.ShareImgResponse;
import com.torvovex.helper.network.http.TorchShareParams;
import com.torvovex.helper.network.http.TorchShareResponse;

import org.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Manages share operations across the app. Handles generating share images,
 * building share boards, and managing share callbacks.
 */
public class ShareManager {

    /**
     * These type strings are compared with the share type: WELFARE_TYPE removes QQ from the board,
     * picks a thumbnail and reports success on any platform, while SHARE_WELFARE_TYPE only picks a
     * thumbnail in shareWebPage.
     */
    public static final String SHARE_WELFARE_TYPE = "sharewelfare";
    public static final String WELFARE_TYPE = "welfare";
    public static final String OPEN_ANSWER_SHARE_TYPE = "open_answer_share";
    /**
     * The last day this user shared is stored under this prefix plus the user id, as a yyyy-MM-dd
     * string.
     */
    private static final String WELFARE_SHARE_DAY_PREFIX = "welfare_share_day_";

    private Activity activity;
    private ShareAction shareAction;
    private ShareResultCallback resultCallback;
    private ShareDoneCallback doneCallback;

    /**
     * Selects the content builder. 0 is a server image with a QR code, 1 is a web card, 2 is a
     * welfare image, 3 is the small-program image and 4 is the welfare image offered from the
     * board. Direct WeChat shares handle modes 0 to 3, and board clicks handle only 0, 1 and 4;
     * any other value shares nothing.
     */
    private int shareMode = 0;
    /**
     * Filled by shareIfIncome as the sum of two money fields, then passed to the welfare image
     * builder.
     */
    private float income = 0;
    /**
     * shareUrl, shareTitle, shareDescription and shareImage are read only when shareMode is 1.
     */
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareDescription = "";
    private String shareImage = "";
    /**
     * Used only in mode 3; whatever was last given to setSmallProgram, null included, is passed on
     * to the image builder.
     */
    SmallProgramModel smallProgram;

    private ShareManager linkedShare;

    /**
     * ShareListener calls this with true after a success, but only for some share types (see
     * onResult).
     */
    public interface ShareResultCallback {
        void onShareResult(boolean success, SHARE_MEDIA platform);
    }

    /**
     * Called after any successful share whose listener was built with it: web cards, welfare board
     * images and small-program images.
     */
    public interface ShareDoneCallback {
        void onDone();
    }

    // Preset share items: (url, title)
    private static android.support.v4.util.Pair<String, String>[] presetShareItems = new android.support.v4.util.Pair[]{
            new android.support.v4.util.Pair<>("http://articles.example/s/1", "不怕封号了，看我如何玩转双十一火炬红包"),
            new android.support.v4.util.Pair<>("http://articles.example/s/2", "稀有红包秘籍来啦！！！"),
            new android.support.v4.util.Pair<>("http://articles.example/s/3", "双十一神器，一键点亮所有某淘某宝的所有红包"),
            new android.support.v4.util.Pair<>("http://articles.example/s/4", "玩转双十一，我用有券助手，一键点亮神器"),
            new android.support.v4.util.Pair<>("http://articles.example/s/5", "淘宝秒杀一元商品，快人一步！")
    };

    /**
     * Used by shareByType for OPEN_ANSWER_SHARE_TYPE; shareLink gives this type its own thumbnail.
     */
    private static android.support.v4.util.Pair<String, String> openAnswerShareItem =
            new android.support.v4.util.Pair<>("http://articles.example/s/answer", "快来捡钱，冲顶大会、芝士超人、百万英雄「答题神器」");

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Open share board.
     *
     * @param onlyForWxCircle If true, only wechat circle share is available.
     */
    public void share(boolean onlyForWxCircle) {
        // prepareShare always passes onlyForWxFriend as false. With onlyForWxCircle true the share
        // already starts inside buildShareBoard and shareAction is null, so openShareBoard does
        // nothing.
        prepareShare(onlyForWxCircle, null);
        openShareBoard();
    }

    /**
     * Open share board.
     *
     * @param onlyForWxCircle If true, only wechat circle share is available.
     * @param shareType       Special share type (if applicable).
     */
    public void share(boolean onlyForWxCircle, String shareType) {
        prepareShare(onlyForWxCircle, shareType);
        openShareBoard();
    }

    /**
     * Open share board.
     *
     * @param onlyForWxCircle If true, only wechat circle share is available.
     * @param shareType       Special share type (if applicable).
     * @param onlyForWxFriend If true, only wechat friend share is available. If false, share to all platforms.
     */
    public void share(boolean onlyForWxCircle, String shareType, boolean onlyForWxFriend) {
        // When either flag is true the share starts immediately and no board opens; otherwise the
        // board built here is opened.
        buildShareBoard(onlyForWxCircle, shareType, onlyForWxFriend);
        openShareBoard();
    }

    /**
     * Open share board without special restrictions.
     */
    public void share() {
        prepareShare(false, null);
        openShareBoard();
    }

    public void setResultCallback(ShareResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * Open share board for special type.
     *
     * @param type          Special type. e.g., OPEN_ANSWER_SHARE_TYPE or applicable type.
     */
    public void share(String type) {
        prepareShare(false, type);
        openShareBoard();
    }

    /**
     * Closes only a board built by the last board call; a direct WeChat share sets shareAction to
     * null first.
     */
    public void closeShareBoard() {
        if (shareAction != null) {
            shareAction.close();
        }
    }

    public void setShareMode(int mode) {
        this.shareMode = mode;
    }

    /**
     * image may be an http URL, which is loaded remotely, or a local file path, which is decoded
     * (see shareWebPage).
     */
    public void setShareInfo(String url, String title, String description, String image) {
        this.shareUrl = url;
        this.shareTitle = title;
        this.shareDescription = description;
        this.shareImage = image;
    }

    private void prepareShare(boolean onlyForWxCircle, String shareType) {
        Logger.d("shareCicle999");
        buildShareBoard(onlyForWxCircle, shareType, false);
    }

    private void buildShareBoard(boolean onlyForWxCircle, String shareType, boolean onlyForWxFriend) {
        List<SHARE_MEDIA> platforms = new ArrayList<>();
        String weixinAppId = activity.getString(R.string.WECHAT_ID);
        String weixinSecret = activity.getString(R.string.WECHAT_SECRET);
        String qqAppId = activity.getString(R.string.QQ_ID);
        String qqSecret = activity.getString(R.string.QQ_KEY);

        // Clearing the board here stops openShareBoard from reopening a board left by an earlier
        // call when this call shares directly.
        if (onlyForWxCircle || onlyForWxFriend) {
            shareAction = null;
        }
        if (onlyForWxCircle) {
            // Direct WeChat shares default the type to "code", while board clicks default it to
            // "couponsUrl". ShareListener counts and rewards "code" shares only on WeChat circle.
            String type = TextUtils.isEmpty(shareType) ? "code" : shareType;
            if (shareMode == 0) {
                fetchShareImage(type, SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (shareMode == 1) {
                shareWebPage(shareUrl, shareTitle, shareDescription, type, SHARE_MEDIA.WEIXIN_CIRCLE, shareImage);
            } else if (shareMode == 2) {
                shareWelfareAuto(type, SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (shareMode == 3) {
                shareProgramPage(type, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        } else if (onlyForWxFriend) {
            String type = TextUtils.isEmpty(shareType) ? "code" : shareType;
            if (shareMode == 0) {
                fetchShareImage(type, SHARE_MEDIA.WEIXIN);
            } else if (shareMode == 1) {
                shareWebPage(shareUrl, shareTitle, shareDescription, type, SHARE_MEDIA.WEIXIN, shareImage);
            } else if (shareMode == 2) {
                shareWelfareAuto(type, SHARE_MEDIA.WEIXIN);
            } else if (shareMode == 3) {
                shareProgramPage(type, SHARE_MEDIA.WEIXIN);
            }
        } else {
            // A platform pair is offered only when both of its resource keys are non-empty. For
            // example, with every key set and shareType "welfare", the board lists only WEIXIN and
            // WEIXIN_CIRCLE.
            if (!TextUtils.isEmpty(weixinAppId) && !TextUtils.isEmpty(weixinSecret)) {
                platforms.add(SHARE_MEDIA.WEIXIN);
                platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            }

            if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqSecret) && !WELFARE_TYPE.equals(shareType)) {
                platforms.add(SHARE_MEDIA.QQ);
                platforms.add(SHARE_MEDIA.QZONE);
            }

            // When no platform qualifies, only a warning is logged and shareAction is not
            // reassigned here.
            if (platforms.size() != 0) {
                shareAction = new ShareAction(activity).setDisplayList(platforms.toArray(new SHARE_MEDIA[platforms.size()]))
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(com.umeng.socialize.shareboard.SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // shareType is captured when the board is built, but shareMode is
                                // read at click time, so a setShareMode call between opening the
                                // board and the click changes what is shared.
                                String type = TextUtils.isEmpty(shareType) ? "couponsUrl" : shareType;
                                if (shareMode == 0) {
                                    fetchShareImage(type, share_media);
                                } else if (shareMode == 1) {
                                    shareWebPage(shareUrl, shareTitle, shareDescription, type, share_media, shareImage);
                                } else if (shareMode == 4) {
                                    shareWelfareImage(type, share_media);
                                }
                            }
                        });
            } else {
                AppLog.warn("share key is empty");
            }
        }
    }

    /**
     * The bitmap passed to the callback is ignored; share_welfare.jpg is read from the external
     * cache instead, and decodeFile yields null if that file is absent. On failure nothing is
     * shared or reported.
     */
    private void shareWelfareImage(final String type, final SHARE_MEDIA platform) {
        Logger.d("imageInfoShareWelfare");
        ShareImageUtils.shareWelfareImg(activity, new ShareImageUtils.ShareCallback() {
            @Override
            public void onBitmapCreated(Bitmap bitmap) {
                Bitmap shareBitmap = BitmapFactory.decodeFile(activity.getExternalCacheDir()
                        .getAbsolutePath() + File.separator + "share_welfare.jpg");
                shareBitmap(shareBitmap, type, platform, doneCallback);
            }

            @Override
            public void onShareFailed(String errorMsg) {
            }
        });
    }

    /**
     * Generate a random number.
     *
     * @return Random number 0-5
     */
    public static int randomIndex() {
        // nextInt(6) returns 0 to 5 inclusive.
        return new Random().nextInt(6);
    }

    /**
     * The five type keys map to presetShareItems indices 0 to 4, and the open-answer type maps to
     * its own item; any other type leaves the label and text empty. The share goes to WeChat
     * circle under this type, so ShareListener later sets the matching flag.
     */
    public void shareByType(String type, ShareResultCallback callback) {
        this.resultCallback = callback;
        String shareLabel = "";
        String shareText = "";

        if ("unlock".equals(type)) {
            shareLabel = presetShareItems[0].first;
            shareText = presetShareItems[0].second;
        } else if ("see_secret".equals(type)) {
            shareLabel = presetShareItems[1].first;
            shareText = presetShareItems[1].second;
        } else if ("speed_up".equals(type)) {
            shareLabel = presetShareItems[2].first;
            shareText = presetShareItems[2].second;
        } else if ("light".equals(type)) {
            shareLabel = presetShareItems[3].first;
            shareText = presetShareItems[3].second;
        } else if ("panic_buying".equals(type)) {
            shareLabel = presetShareItems[4].first;
            shareText = presetShareItems[4].second;
        } else if (OPEN_ANSWER_SHARE_TYPE.equals(type)) {
            shareLabel = openAnswerShareItem.first;
            shareText = openAnswerShareItem.second;
        }

        if ("com.torvovex.helper".equals("com.shihui.ai")) {
            shareLink(shareLabel, shareText, type, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            fetchShareImage(type, SHARE_MEDIA.WEIXIN_CIRCLE);
        }
    }

    /**
     * The callback is stored on the manager, so it also serves every later share made through this
     * instance.
     */
    public void shareByPair(android.support.v4.util.Pair<String, String> item, ShareResultCallback callback) {
        this.resultCallback = callback;
        shareKeywordImage(item, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * Each keyword pair has its own cache file, named from the hash of its url plus title. For
     * example, ("a","b") hashes "ab" to 97*31+98 = 3105, giving 3105_share_keyword.jpg. A null
     * pair or an empty url falls back to a mode 0 share with type "keyword".
     */
    private void shareKeywordImage(android.support.v4.util.Pair<String, String> shareItem, SHARE_MEDIA platform) {
        String localPath = activity.getExternalCacheDir().getAbsolutePath() + File.separator + "share_pic.jpg";
        boolean shouldGenerateImage = true;

        if (shareItem != null && !TextUtils.isEmpty(shareItem.first)) {
            localPath = activity.getExternalCacheDir().getAbsolutePath()
                    + File.separator + (shareItem.first + shareItem.second).hashCode() + "_share_keyword.jpg";
            shouldGenerateImage = false;
        }

        if (!shouldGenerateImage) {
            // A cached keyword image is shared again without being rebuilt.
            if (new File(localPath).exists()) {
                shareBitmap(BitmapFactory.decodeFile(localPath), "keyword", platform);
            } else {
                KeywordImageHelper.Callback callback = new KeywordImageHelper.Callback() {
                    @Override
                    public void onLoaded(boolean success, Bitmap bitmap, String localPath) {
                        if (success && bitmap != null) {
                            shareBitmap(bitmap, "keyword", platform);
                        } else {
                            // If loading fails, the share falls back to a mode 0 server-image
                            // share whose type defaults to "code".
                            setShareMode(0);
                            share(true);
                        }
                    }
                };
                // The loader depends on whether a QR code image URL is already cached under
                // "qrcode_img".
                if (TextUtils.isEmpty(ConfigStore.getString("qrcode_img", ""))) {
                    KeywordImageHelper.load(activity, localPath, shareItem, callback);
                } else {
                    KeywordImageHelper.loadWithContext(activity, localPath, shareItem, callback);
                }
            }
        } else {
            setShareMode(0);
            share(true, "keyword");
        }
    }

    /**
     * As with the welfare image, share_program.jpg is read from the cache rather than using the
     * bitmap passed to the callback.
     */
    private void shareProgram(final String type, final SHARE_MEDIA platform, SmallProgramModel program) {
        ShareImageUtils.shareSmallProgram(activity, new ShareImageUtils.ShareCallback() {
            @Override
            public void onBitmapCreated(Bitmap bitmap) {
                String localPath = activity.getExternalCacheDir().getAbsolutePath()
                        + File.separator + "share_program.jpg";
                Logger.d("startCreateProgramShare path" + localPath);
                Bitmap shareBitmap = BitmapFactory.decodeFile(localPath);
                shareBitmap(shareBitmap, type, platform, doneCallback);
            }

            @Override
            public void onShareFailed(String error) {
                Logger.d("appInfo onError " + error);
            }
        }, program);
    }

    /**
     * shareMode is read when the image is ready: mode 2 reads welfare_share_pic.jpg and any other
     * mode reads share_pic.png. The builder is told whether this is a welfare share and is given
     * the current income.
     */
    private void shareCreatedImage(final String type, final SHARE_MEDIA platform) {
        ShareImageUtils.shareWelfarePic(activity, new ShareImageUtils.ShareCallback() {
            @Override
            public void onBitmapCreated(Bitmap bitmap) {
                String localPath;
                if (shareMode == 2) {
                    localPath = activity.getExternalCacheDir().getAbsolutePath()
                            + File.separator + "welfare_share_pic.jpg";
                } else {
                    localPath = activity.getExternalCacheDir().getAbsolutePath()
                            + File.separator + "share_pic.png";
                }

                Logger.d("startCreateShare path" + localPath);
                Bitmap shareBitmap = BitmapFactory.decodeFile(localPath);
                shareBitmap(shareBitmap, type, platform);
            }

            @Override
            public void onShareFailed(String error) {
                Logger.d("appInfo onError " + error);
            }
        }, shareMode == 2, income);
    }

    /**
     * Asks the server for a QR code image for this device and user. On every outcome (success,
     * empty image or error) it goes on to shareCreatedImage, so a share still happens.
     */
    private void shareQrCode(final String type, final SHARE_MEDIA platform) {
        GetQrCodeParmas params = new GetQrCodeParmas("http://api.coupon-app.example/api.php");
        params.setAction("getQcode");
        params.setPlatform("android");
        params.setJgRegId(JPushInterface.getRegistrationID(activity));
        params.setAccid(ConfigStore.getString("user_id", ""));
        params.setChannel(ChannelUtil.getChannel());

        x.http().post(params, new SimpleCallback<QrCodeRes>() {
            @Override
            public void onSuccess(QrCodeRes result) {
                handleQrCodeResult(result);
            }

            public void handleQrCodeResult(QrCodeRes res) {
                Logger.d("qrcode result: " + GsonUtils.getGson().toJson(res));
                if (res.isSuccess() && !TextUtils.isEmpty(res.getCodeimg())) {
                    // Caching the URL means later calls to shareWelfareAuto skip this request.
                    ConfigStore.put("qrcode_img", res.getCodeimg());
                    shareCreatedImage(type, platform);
                } else {
                    shareCreatedImage(type, platform);
                }
            }

            @Override
            public void onError(Throwable error, boolean exception) {
                // The share is started before the base error handling runs.
                shareCreatedImage(type, platform);
                super.onError(error, exception);
            }
        });
    }

    private void shareBitmap(Bitmap bitmap, String type, SHARE_MEDIA platform) {
        // Without a done callback, the listener never calls onDone.
        shareBitmap(bitmap, type, platform, null);
    }

    private void shareBitmap(Bitmap bitmap, String type, SHARE_MEDIA platform, ShareDoneCallback callback) {
        Logger.d("bitmap " + bitmap);
        UMImage umImage = new UMImage(activity, bitmap);
        // The shared image is also its own thumbnail.
        umImage.setThumb(umImage);

        // The two branches differ only in the listener constructor, so onDone fires only when a
        // callback was passed.
        if (callback != null) {
            new ShareAction(activity).withMedia(umImage).setPlatform(platform)
                    .setCallback(new ShareListener(activity, type, resultCallback, callback)).share();
        } else {
            new ShareAction(activity).withMedia(umImage).setPlatform(platform)
                    .setCallback(new ShareListener(activity, type, resultCallback)).share();
        }
    }

    /**
     * The third argument is compared with OPEN_ANSWER_SHARE_TYPE and given to ShareListener as its
     * type, so callers pass the share type there; the card's description repeats the title.
     */
    private void shareLink(String url, String title, String description, SHARE_MEDIA platform) {
        com.umeng.socialize.media.UMWeb shareUmlWeb = new com.umeng.socialize.media.UMWeb(url);
        shareUmlWeb.setTitle(title);
        shareUmlWeb.setThumb(new UMImage(activity, R.drawable.share_icon_thumb));
        shareUmlWeb.setDescription(title);
        if (OPEN_ANSWER_SHARE_TYPE.equals(description)) {
            shareUmlWeb.setThumb(new UMImage(activity, R.drawable.anwser_share_icon));
        }

        new ShareAction(activity).withText(title).withMedia(shareUmlWeb)
                .setPlatform(platform)
                .setCallback(new ShareListener(activity, description, resultCallback)).share();
    }

    /**
     * The thumbnail is chosen in order. An explicit image comes first: an http URL is loaded
     * remotely and anything else is decoded as a file path. Otherwise a drawable is chosen by
     * type; for example, an empty image with type "welfare" gets the red-packet thumbnail.
     */
    private void shareWebPage(String url, String title, String description, String type, SHARE_MEDIA platform, String imageUrl) {
        com.umeng.socialize.media.UMWeb shareUmlWeb = new com.umeng.socialize.media.UMWeb(url);
        shareUmlWeb.setTitle(title);
        shareUmlWeb.setDescription(description);

        if (!TextUtils.isEmpty(imageUrl) && imageUrl.length() > 0) {
            if (imageUrl.startsWith("http")) {
                shareUmlWeb.setThumb(new UMImage(activity, imageUrl));
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                shareUmlWeb.setThumb(new UMImage(activity, bitmap));
            }
        } else if (SHARE_WELFARE_TYPE.equals(type)) {
            shareUmlWeb.setThumb(new UMImage(activity, R.drawable.weichat_share_img));
        } else if (WELFARE_TYPE.equals(type)) {
            shareUmlWeb.setThumb(new UMImage(activity, R.drawable.event_share_red_packets_thumb_pic));
        } else {
            shareUmlWeb.setThumb(new UMImage(activity, R.drawable.share_icon_thumb));
        }

        AppLog.info("whTTT", "share webInfo");
        new ShareAction(activity).withText(title).withMedia(shareUmlWeb)
                .setPlatform(platform)
                .setCallback(new ShareListener(activity, type, resultCallback, doneCallback)).share();
    }

    /**
     * Asks the server for the current share image. A file cached under the response title is
     * reused; otherwise the image is downloaded and given a QR code. A response without data, or
     * an error, falls back to the bundled share_pic drawable.
     */
    private void fetchShareImage(final String type, final SHARE_MEDIA platform) {
        ShareImgParams params = new ShareImgParams(ApiHelper.AD_IMG_URL);
        params.setChannel(AppConfig.getChannelId());
        params.appid = ApiHelper.appId;

        x.http().post(params, new SimpleCallback<ShareImgResponse>() {
            @Override
            public void onSuccess(ShareImgResponse result) {
                handleShareImgResponse(result);
            }

            public void handleShareImgResponse(ShareImgResponse response) {
                Logger.d("ShareImgParams onSuccess : " + new Gson().toJson(response));
                ShareImgResponse.ShareImgModel data = response.data;

                if (data != null) {
                    // The cache name is the title plus ".jpg", so any later response with the same
                    // title reuses this file.
                    String localPath = activity.getExternalCacheDir().getAbsolutePath()
                            + File.separator + data.title + ".jpg";
                    if (new File(localPath).exists()) {
                        Logger.d("ShareImgParams onSuccess : 0");
                        Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                        shareBitmap(bitmap, type, platform);
                    } else {
                        Logger.d("ShareImgParams onSuccess : 1");
                        createAndShareImage(data.img, localPath, type, platform);
                    }
                } else {
                    createAndShareImage("", "", type, platform);
                }
            }

            @Override
            public void onError(Throwable error, boolean cancelled) {
                Logger.d("ShareImgParams onError : " + error);
                createAndShareImage("", "", type, platform);
                super.onError(error, cancelled);
            }
        });
    }

    /**
     * Downloading runs on a new thread. A downloaded image is written to localPath, so the next
     * fetch with that title hits the cache. The fallback drawable is written to a timestamped name
     * such as share_pic_<millis>.jpg, which is never looked up again.
     */
    private void createAndShareImage(final String imageUrl, final String localPath, final String type, final SHARE_MEDIA platform) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String outputPath = activity.getExternalCacheDir().getAbsolutePath()
                            + File.separator + "share_pic_" + System.currentTimeMillis() + ".jpg";
                    Bitmap bitmap;
                    Logger.d("shareDefaultImg : " + imageUrl);

                    if (!TextUtils.isEmpty(imageUrl)) {
                        bitmap = ShareImageUtils.downloadBitmap(imageUrl);
                        Logger.d("shareDefaultImg mBitmap : " + bitmap);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_pic);
                        } else {
                            outputPath = localPath;
                        }
                    } else {
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_pic);
                    }

                    final String finalPath = outputPath;
                    // The QR-code step writes its result to outputPath, and the share below
                    // decodes that same path.
                    ShareImageUtils.shareQrCode(bitmap, activity, outputPath, new ShareImageUtils.ShareCallback() {
                        @Override
                        public void onBitmapCreated(Bitmap createdBitmap) {
                            // The share is posted to the UI thread rather than started from the
                            // worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap finalBitmap = BitmapFactory.decodeFile(finalPath);
                                    shareBitmap(finalBitmap, type, platform);
                                }
                            });
                        }

                        @Override
                        public void onShareFailed(String error) {
                        }
                    });
                } catch (Exception ex) {
                    // Exceptions are only logged, so no share happens and no callback is called.
                    Logger.d("loadShareImg e " + ex);
                }
            }
        }).start();
    }

    public void setSmallProgram(SmallProgramModel program) {
        this.smallProgram = program;
    }

    private void shareProgramPage(String type, SHARE_MEDIA platform) {
        shareProgram(type, platform, smallProgram);
    }

    /**
     * Mode 2 requests and caches a QR code first if none is stored, then builds the welfare image.
     */
    private void shareWelfareAuto(String type, SHARE_MEDIA platform) {
        Logger.d("imageInfoFromWelfare " + TextUtils.isEmpty(ConfigStore.getString("qrcode_img", "")));
        if (TextUtils.isEmpty(ConfigStore.getString("qrcode_img", ""))) {
            shareQrCode(type, platform);
        } else {
            shareCreatedImage(type, platform);
        }
    }

    public void setDoneCallback(ShareDoneCallback callback) {
        this.doneCallback = callback;
    }

    /**
     * Generate random number in given range.
     *
     * @param min Inclusive minimum
     * @param max Exclusive maximum
     * @return Random number in range [min, max), or 0 if max is not greater than min
     */
    public static int randomInRange(int min, int max) {
        // The guard keeps nextInt from getting a bound of zero or less. For example,
        // randomInRange(0, 3) yields 0, 1 or 2, and randomInRange(5, 5) yields 0.
        if (max <= min) return 0;
        Random random = new Random();
        return random.nextInt(max - min) + min;
    }

    /**
     * Returns false when no user id is stored. Otherwise it compares the stored day with today in
     * the default time zone; when no day is stored, the fallback value is compared instead.
     */
    private boolean isFirstShareToday() {
        String userId = ConfigStore.getString("user_id", "");
        if (TextUtils.isEmpty(userId)) return false;
        String lastShareDate = ConfigStore.getString(WELFARE_SHARE_DAY_PREFIX + userId, "2018-03-06");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return !lastShareDate.equals(today);
    }

    /**
     * This is static so the static ShareListener can call it. With no user id, the key is the
     * prefix alone.
     */
    private static void recordShareDay() {
        String userId = ConfigStore.getString("user_id", "");
        String lastShareDate = ConfigStore.getString(WELFARE_SHARE_DAY_PREFIX + userId, "2018-03-06");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!lastShareDate.equals(today)) {
            ConfigStore.put(WELFARE_SHARE_DAY_PREFIX + userId, today);
        }
    }

    /**
     * Share randomly based on current conditions.
     *
     * @param activity        Context activity
     * @param onlyForWxCircle If true, only wechat circle share is available
     * @param isFirstShare    If true, the first share of the day tries the income share
     */
    public void shareRandomly(Activity activity, boolean onlyForWxCircle, boolean isFirstShare) {
        int randomType;
        if (isFirstShare) {
            // Type 3, the income share, is reached only through the first-share path, because
            // randomInRange(0, 3) yields 0 to 2.
            randomType = isFirstShareToday() ? 3 : randomInRange(0, 3);
        } else {
            randomType = randomInRange(0, 3);
        }

        // The log message calls isFirstShareToday again, reading the stored day a second time.
        Logger.d("wh###", "分享" + randomType + " shareRandom " + isFirstShare
                + " isTodayFirstShare " + isFirstShareToday() + " onlyForWxCircle " + onlyForWxCircle);

        switch (randomType) {
            case 0:
                // Case 0 is the server image with a QR code.
                setShareMode(0);
                share(onlyForWxCircle);
                break;

            case 1:
                // Case 1 shares a random item from the main info stream.
                shareDefault(onlyForWxCircle);
                break;

            case 2:
                if ("com.shihui.ai".equals("com.duhui.youhui")) {
                    shareDefault(onlyForWxCircle);
                    break;
                }
                // Case 2 fetches an ad text. When it has data, the share becomes a mode 1 web
                // card. Without data, or on error, share runs with whatever shareMode was already
                // set.
                GetCommonParams adParams = new GetCommonParams(ApiHelper.AD_ONE_URL);
                x.http().get(adParams, new SimpleCallback<AdSoftTextResponse>() {
                    @Override
                    public void onSuccess(AdSoftTextResponse result) {
                        handleAdResponse(result);
                    }

                    public void handleAdResponse(AdSoftTextResponse response) {
                        boolean success = response != null && response.getCode() == 200;
                        if (success) {
                            if (response.data != null) {
                                setShareMode(1);
                                setShareInfo(response.data.link, response.data.title,
                                        response.data.description, response.data.img);
                            }
                            share(onlyForWxCircle);
                        } else {
                            share(onlyForWxCircle);
                        }
                    }

                    @Override
                    public void onError(Throwable error, boolean exception) {
                        share(onlyForWxCircle);
                        super.onError(error, exception);
                    }
                });
                break;

            case 3:
                // Case 3 chooses between the welfare share and the default image based on the
                // user's income.
                shareIfIncome(onlyForWxCircle);
                break;
        }
    }

    /**
     * Banner and online_card items are not shared and cause a new random pick; an empty list does
     * the same. For example, retryCount 2 allows up to three picks before falling back to share
     * with the current mode.
     */
    public void shareStreamItem(boolean onlyForWxCircle, String shareType, boolean onlyForWxFriend, int retryCount) {
        List<MainInfoStreamModel> streamList = ApiHelper.getMainInfoStreams();
        if (streamList != null && streamList.size() > 0) {
            int index = randomInRange(0, streamList.size());
            MainInfoStreamModel item = streamList.get(index);
            if (item.type.equals("banner") || item.type.equals("online_card")) {
                if (retryCount == 0) {
                    share(onlyForWxCircle, shareType, onlyForWxFriend);
                } else {
                    shareStreamItem(onlyForWxCircle, shareType, onlyForWxFriend, retryCount - 1);
                }
            } else {
                shareStreamModel(item, onlyForWxCircle, shareType, onlyForWxFriend);
            }
        } else {
            if (retryCount == 0) {
                share(onlyForWxCircle, shareType, onlyForWxFriend);
            } else {
                shareStreamItem(onlyForWxCircle, shareType, onlyForWxFriend, retryCount - 1);
            }
        }
    }

    public void shareDefault(boolean onlyForWxCircle) {
        // A retryCount of 0 allows one pick only before the fallback.
        shareStreamItem(onlyForWxCircle, null, false, 0);
    }

    /**
     * Builds a title, text, link and image for each stream type; an unknown or empty type leaves
     * them all empty.
     */
    private void shareStreamModel(final MainInfoStreamModel item, final boolean onlyForWxCircle, final String shareType, final boolean onlyForWxFriend) {
        if (item == null) return;

        AppLog.info("wh###", new Gson().toJson(item).toString());

        String title = "";
        String text = "";
        String url = "";
        String imgUrl = "";
        boolean useImage = false;
        String type = item.type;

        if (!TextUtils.isEmpty(type)) {
            if (type.equals("simple")) {
                if (item.label != null && item.label.size() > 0 && !TextUtils.isEmpty(item.label.get(0))) {
                    // For example, label "X", last_price 9.9 and title "T" give
                    // "X！到手只要¥9.9，T，价格不错~".
                    title = item.label.get(0) + "！到手只要" + "¥" + item.last_price + "，" + item.title + "，价格不错~";
                } else {
                    title = "到手只要" + "¥" + item.last_price + "，" + item.title + "，价格不错~";
                }
                text = "我在「" + activity.getString(R.string.app_name) + "」找到好实惠，" + item.text + "。";
                url = item.h5;
                imgUrl = item.pic;
            } else if (type.equals("price_radio")) {
                if (item.label != null && item.label.size() > 0 && !TextUtils.isEmpty(item.label.get(0))) {
                    title = item.label.get(0) + "！到手只要" + "¥" + item.last_price + "，" + item.title + "，价格不错~";
                } else {
                    title = "到手只要" + "¥" + item.last_price + "，" + item.title + "，价格不错~";
                }
                // An empty low_price gives the "same as the official price" text. A positive value
                // gives "lower than the official price" by that amount. Zero or a negative value
                // gives "lower than the original price" by its absolute value.
                if (TextUtils.isEmpty(item.low_price)) {
                    text = "我在「" + activity.getString(R.string.app_name) + "」找到好实惠，今日最低¥" + item.last_price + "，与官网持平。";
                } else if (AccessFitUtils.formatString2Float(item.low_price) > 0) {
                    text = "我在「" + activity.getString(R.string.app_name) + "」找到好实惠，今日最低¥" + item.last_price + "，比官网低 ¥" + Math.abs(AccessFitUtils.formatString2Float(item.low_price)) + "。";
                } else {
                    text = "我在「" + activity.getString(R.string.app_name) + "」找到好实惠，今日最低¥" + item.last_price + "，比原价低 ¥" + Math.abs(AccessFitUtils.formatString2Float(item.low_price)) + "。";
                }
                url = item.h5;
                imgUrl = item.pic;
            } else if (type.equals("activity")) {
                if (item.label != null && item.label.size() > 0 && !TextUtils.isEmpty(item.label.get(0))) {
                    title = item.label.get(0) + "！" + item.title;
                } else {
                    title = item.title;
                }
                text = "我在「" + activity.getString(R.string.app_name) + "」找到好实惠有" + item.benefit_text + "。";
                url = item.h5;
                imgUrl = item.pic;

                // The generated brand image is used only for activity items on three named
                // platforms, and item.platform must not be null here.
                useImage = item.platform.equals("聚划算") || item.platform.contains("淘抢购")
                        || item.platform.contains("京东");
            } else if (type.equals("ranking")) {
                title = item.text + " | " + item.time + " - " + item.platform;
                text = "我在「" + activity.getString(R.string.app_name) + "」看到的好物排行，你也来瞅瞅。";
                url = item.url;
                imgUrl = item.img;
            } else if (type.equals("detail_list")) {
                title = item.name;
                text = "我在「" + activity.getString(R.string.app_name) + "」找到的必Buy清单，好心动。";
                url = item.url;
                imgUrl = item.piclist;
            }
        }

        if (!useImage) {
            setShareMode(1);
            // Other items become a mode 1 web card with the remote picture as the thumbnail, after
            // ensureHttpPrefix is applied.
            setShareInfo(url, title, text, CouponUtils.ensureHttpPrefix(imgUrl));
            share(onlyForWxCircle, shareType, onlyForWxFriend);
        } else {
            // The brand image is cached as item.id followed by "share_brand", with no separator or
            // extension. It is then passed as a local path, which shareWebPage decodes because it
            // does not start with http.
            String imagePath = activity.getExternalCacheDir().getAbsolutePath()
                    + File.separator + item.id + "share_brand";
            if (new File(imagePath).exists()) {
                setShareMode(1);
                setShareInfo(url, title, text, imagePath);
                share(onlyForWxCircle, shareType, onlyForWxFriend);
            } else {
                final String finalTitle = title;
                final String finalText = text;
                final String finalUrl = url;
                // The callback rebuilds the same path and expects the builder to have written the
                // file there; on failure nothing is shared.
                ShareImageUtils.shareBrandPic(activity, new ShareImageUtils.ShareCallback() {
                    @Override
                    public void onBitmapCreated(Bitmap bitmap) {
                        String imagePath = activity.getExternalCacheDir().getAbsolutePath()
                                + File.separator + item.id + "share_brand";
                        setShareMode(1);
                        setShareInfo(finalUrl, finalTitle, finalText, imagePath);
                        share(onlyForWxCircle, shareType, onlyForWxFriend);
                    }

                    @Override
                    public void onShareFailed(String error) {
                    }
                }, item);
            }
        }
    }

    /**
     * Fetches the user record and sets income to user_get_money plus party_money_sum. A positive
     * total, for example 0.5 + 0, leads to the mode 2 welfare share. Zero, a non-200 code or an
     * error leads to mode 0, and a null response shares nothing.
     */
    private void shareIfIncome(boolean onlyForWxCircle) {
        AppUserParams params = new AppUserParams(ApiHelper.GET_USER_URL);
        params.appid = ApiHelper.appId;
        params.channel = AppConfig.getChannelId();
        params.uuid = DeviceIdHelper.getInstance(activity).getUuid();
        params.accid = ConfigStore.getString("user_id", "");

        x.http().post(params, new SimpleCallback<AppGetUserResponse>() {
            @Override
            public void onSuccess(AppGetUserResponse result) {
                handleUserResponse(result);
            }

            public void handleUserResponse(AppGetUserResponse response) {
                if (response != null) {
                    Logger.d("wh###", "分享获取用户信息：" + new Gson().toJson(response));
                    if (response.getCode() == 200) {
                        income = response.data.user_get_money + response.data.party_money_sum;
                        if (income > 0) {
                            setShareMode(2);
                            share(onlyForWxCircle);
                        } else {
                            setShareMode(0);
                            share(onlyForWxCircle);
                        }
                    } else {
                        setShareMode(0);
                        share(onlyForWxCircle);
                    }
                }
            }

            @Override
            public void onError(Throwable error, boolean exception) {
                setShareMode(0);
                share(onlyForWxCircle);
                super.onError(error, exception);
            }
        });
    }

    private void openShareBoard() {
        // Opens only when the last board call built a board.
        if (shareAction != null) {
            shareAction.open();
        }
    }

    /**
     * Share result listener.
     */
    private static class ShareListener implements UMShareListener {
        private Activity activity;
        /**
         * The default is overwritten by the constructor argument, even when that argument is null.
         */
        private String shareType = "code";
        private ShareResultCallback callback;
        private ShareDoneCallback doneCallback;

        private ShareListener(Activity activity, String shareType, ShareResultCallback callback) {
            this.callback = callback;
            this.activity = activity;
            this.shareType = shareType;
        }

        private ShareListener(Activity activity, String shareType, ShareResultCallback callback, ShareDoneCallback doneCallback) {
            this.callback = callback;
            this.activity = activity;
            this.shareType = shareType;
            this.doneCallback = doneCallback;
            AppLog.info("whTTT", "share onShareSuccessListen");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // On success it shows a toast, records the share day and calls the done callback, in
            // that order. Welfare shares with a callback report success on any platform; otherwise
            // only WeChat circle triggers type rewards.
            AppLog.info("whTTT", "share platform" + platform);
            Toast.makeText(activity.getApplicationContext(), platformName(platform) + "分享成功", Toast.LENGTH_SHORT).show();
            // Every success is recorded, whatever its type, so a later first-share check in
            // shareRandomly sees that today's share has happened.
            ShareManager.recordShareDay();

            if (doneCallback != null) {
                doneCallback.onDone();
            }

            if (callback != null && WELFARE_TYPE.equals(shareType)) {
                callback.onShareResult(true, platform);
            } else if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
                if ("code".equals(shareType)) {
                    // A "code" share logs an analytics event and reports the share count to the
                    // server.
                    MobclickAgent.onEvent(activity, "redbag_sharedone");
                    sendShareCount();
                } else if ("unlock".equals(shareType)) {
                    ConfigStore.put("unlock", true);
                    // The activity closes only when the stored count equals exactly 10.
                    if (ConfigStore.getInt("torch_key_num", 0) == 10) {
                        activity.finish();
                    }
                } else if ("see_secret".equals(shareType)) {
                    ConfigStore.put("see_secret", true);
                    if (callback != null) {
                        callback.onShareResult(true, platform);
                    }
                } else if ("speed_up".equals(shareType)) {
                    sendTorchShare();
                    activity.finish();
                } else if ("light".equals(shareType)) {
                    ConfigStore.put("light", true);
                    // The activity is finished first, and the callback is still called in the same
                    // pass.
                    activity.finish();
                    if (callback != null) {
                        callback.onShareResult(true, platform);
                    }
                } else if ("panic_buying".equals(shareType)) {
                    ConfigStore.put("panic_buying", true);
                    activity.finish();
                    if (callback != null) {
                        callback.onShareResult(true, platform);
                    }
                } else if (OPEN_ANSWER_SHARE_TYPE.equals(shareType)) {
                    ConfigStore.put(OPEN_ANSWER_SHARE_TYPE, true);
                    if (callback != null) {
                        callback.onShareResult(true, platform);
                    }
                } else if ("keyword".equals(shareType)) {
                    if (callback != null) {
                        callback.onShareResult(true, platform);
                    }
                }
            } else if ("code".equals(shareType)) {
                // A "code" share on any platform other than WeChat circle earns nothing and shows
                // only a hint.
                Toast.makeText(activity.getApplicationContext(), "选择分享到微信朋友圈才能获得红包码哦~", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable error) {
            Toast.makeText(activity.getApplicationContext(), platformName(platform) + "分享失败", Toast.LENGTH_SHORT).show();
            if (error != null) {
                Logger.d("throw", "throw:" + error.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity.getApplicationContext(), "取消 " + platformName(platform) + " 分享", Toast.LENGTH_SHORT).show();
        }

        private String platformName(SHARE_MEDIA platform) {
            String name = "";
            // Platforms outside these four give an empty name, so the toast shows only the suffix.
            switch (platform) {
                case WEIXIN:
                    name = "微信好友";
                    break;
                case WEIXIN_CIRCLE:
                    name = "朋友圈";
                    break;
                case QQ:
                    name = "QQ";
                    break;
                case QZONE:
                    name = "QQ空间";
                    break;
            }
            return name;
        }

        /**
         * Posts this device and user. With code 200 or 201, it calls requestRedEnvelope with a
         * thank-you message; when share_count is below 3, a reminder to come back tomorrow is
         * added. For example, 2 adds the reminder and 3 does not.
         */
        private void sendShareCount() {
            ShareCountParams params = new ShareCountParams(ApiHelper.SHARE_COUNT_URL);
            params.appid = ApiHelper.appId;
            params.channel = AppConfig.getChannelId();
            params.uuid = DeviceIdHelper.getInstance(GsonUtils.getContext()).getUuid();
            params.accid = ConfigStore.getString("user_id", null);

            x.http().post(params, new SimpleCallback<ShareCountResponse>() {
                @Override
                public void onSuccess(ShareCountResponse result) {
                    handleShareCountResponse(result);
                }

                public void handleShareCountResponse(ShareCountResponse response) {
                    if (response != null) {
                        int shareCount = 0;
                        if (response.data != null) {
                            shareCount = response.data.share_count;
                        }
                        Logger.d("share", "code : " + response.getCode() + " share_count : " + shareCount + " msg : " + response.getMsg());

                        int code = response.getCode();
                        if (code == 200 || code == 201) {
                            String toastMsg = "感谢您的分享";
                            if (shareCount < 3) {
                                toastMsg += "，明天记得再来";
                            }
                            ApiHelper.requestRedEnvelope(3, 3000, toastMsg);
                        }
                    }
                }

                @Override
                public void onError(Throwable error, boolean exception) {
                    Logger.d("share", "share get code error : " + Log.getStackTraceString(error));
                }
            });
        }

        private void sendTorchShare() {
            // The id has the form "and_<uuid>_<addition>"; for example, uuid "abc" with the
            // default 0 gives "and_abc_0".
            int additionId = ConfigStore.getInt("torch_key_uid_add", 0);
            TorchShareParams params = new TorchShareParams();
            params.setUwx("and_" + DeviceIdHelper.getInstance(activity).getUuid() + "_" + additionId);

            x.http().get(params, new SimpleCallback<TorchShareResponse>() {
                @Override
                public void onSuccess(TorchShareResponse result) {
                    handleTorchResponse(result);
                }

                public void handleTorchResponse(TorchShareResponse response) {
                    // The success toast is shown whatever the response contains.
                    Toast.makeText(activity.getApplicationContext(), "亲～分享成功，您的红包将会加速点亮！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Throwable error, boolean exception) {
                    Toast.makeText(activity.getApplicationContext(), "亲～分享失败，请重试！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
