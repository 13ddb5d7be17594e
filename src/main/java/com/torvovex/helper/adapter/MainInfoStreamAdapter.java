/*
 * Binds a mixed home feed of MainInfoStreamModel records to list rows. Each record's type string
 * picks one of seven row layouts, and the child views of each layout are cached in a holder object
 * stored as the row's tag. getView fills text, loads images through Glide, xUtils or ApiHelper,
 * and wires clicks that log an analytics event and open a detail, browser or coupon screen. Clicks
 * on items inside ranking and list cards first post a price-history request, then open the coupon
 * screen whether that request succeeds or fails. Time labels come from bindTimeText, which can
 * start a per-second CountDownTextTimer kept in countDownTimers by position; refreshData cancels
 * all timers before notifying. refreshData also compares the first record id with fresh data to
 * set hasNewData, and the next bind of position 0 consumes that flag to flash a refresh hint.
 */
package com.torvovex.helper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.view.AlignedImageView;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.AiBrowserActivity;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.NecessaryBuyListDetailActivity;
import com.torvovex.helper.activity.RankingsProductDetailActivity;
import com.torvovex.helper.activity.SingleProductDetailActivity;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.GainHistoryModel;
import com.torvovex.helper.network.http.GainHistoryInfoParmas;
import com.torvovex.helper.network.http.GainHistoryRes;
import com.torvovex.helper.network.http.OnlineCardListRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.utils.RoundedCornerTransformation;
import com.torvovex.helper.view.CenteredDrawableSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public class MainInfoStreamAdapter extends BaseItemAdapter<MainInfoStreamModel> {
    /**
     * Active countdowns keyed by list position. startCountDown replaces the timer at a position
     * and cancels the old one. cancelTimerFor removes any timer writing into a recycled TextView.
     * cancelAllTimers cancels every timer and empties the map.
     */
    private Map<Integer, CountDownTextTimer> countDownTimers;
    /**
     * Rounded xUtils options with a 4 dp radius, using the round cover drawable both while loading
     * and on failure. They are built once in the constructor.
     */
    private ImageOptions imageOptions4;
    /**
     * Set to true when a simple, price-comparison, activity, ranking or list card is clicked and
     * its record has either red-packet flag. Nothing in this class sets it back to false.
     */
    public boolean redPacketClicked = false;
    /**
     * One animation field per direction, shared by all rows. Starting a fade cancels the last fade
     * of the same direction, on whichever view it was running.
     */
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;

    /**
     * View type ids returned by getItemViewType. They must stay between 0 and getViewTypeCount()
     * minus one, because the list recycles views by these ids.
     */
    public static final int TYPE_SIMPLE = 0;
    public static final int TYPE_PRICE_RADIO = 1;
    public static final int TYPE_RANKING = 2;
    public static final int TYPE_ACTIVITY = 3;
    public static final int TYPE_DETAIL_LIST = 4;
    public static final int TYPE_BANNER = 5;
    public  static final int TYPE_ONLINE_CARD = 6;

    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Handler that setTitleWithTags posts to. Titles are therefore applied after getView returns,
     * on the thread of this handler's looper.
     */
    private Handler mainHandler;
    /**
     * Set by refreshData when fresh feed data has a different first id or is empty. Cleared by
     * showRefreshHint when position 0 is bound as a simple, price-comparison, activity, ranking or
     * list card; banner and online-card rows leave it set.
     */
    boolean hasNewData = false;
    /**
     * Reset to false on every refreshData call, and set to true only when that call is asked to
     * check for new data.
     */
    boolean refreshing = false;

    /**
     * Keeps the caller's list as dataList without copying it, so changes the caller makes to that
     * list appear at the next notify. Also creates the timer map, the bitmap map and the rounded
     * image options.
     */
    public MainInfoStreamAdapter(Context context, Handler handler, List<MainInfoStreamModel> mainInfoStreamModels) {
        super(context);
        dataList = mainInfoStreamModels;
        countDownTimers = new HashMap<>();
        bitmapCache = new HashMap<>();
        mainHandler = handler;

        imageOptions4 = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(4))
                .setLoadingDrawableId(R.drawable.image_cover_round)
                .setFailureDrawableId(R.drawable.image_cover_round)
                .build();
    }

    @Override
    public void addItems(List<MainInfoStreamModel> mData) {
        super.addItems(mData);
    }

    /**
     * 根据数据的 type 返回视图类型
     * <p/>
     * index        type
     * 0            simple
     * 1            price_radio
     * 2            ranking
     * 3            activity
     * 4            detail_list
     * 5            banner
     * 6            online_card
     */
    @Override
    public int getItemViewType(int position) {
        // A null or empty type, or any string not listed below, falls through to TYPE_SIMPLE, so
        // an unknown server type still renders as a plain goods card. For example "banner" maps to
        // 5 and "video" maps to 0.
        String type = dataList.get(position).type;

        if (!TextUtils.isEmpty(type)) {
            if (type.equals("simple"))
                return TYPE_SIMPLE;
            else if (type.equals("price_radio"))
                return TYPE_PRICE_RADIO;
            else if (type.equals("detail_list"))
                return TYPE_DETAIL_LIST;
            else if (type.equals("ranking"))
                return TYPE_RANKING;
            else if (type.equals("activity"))
                return TYPE_ACTIVITY;
            else if (type.equals("banner"))
                return TYPE_BANNER;
            else if (type.equals("online_card")) {
                return TYPE_ONLINE_CARD;
            }
        }

        return TYPE_SIMPLE;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is 0 through
        // 6. Adding a type needs both a new constant and a larger count; otherwise a recycled view
        // holding another holder class can be handed to the wrong branch.
        return 7;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every branch follows the same pattern: inflate the layout and look up child views only
        // when convertView is null, otherwise reuse the holder stored in the tag. Recycled views
        // are grouped by view type, so the tag of a reused view is a holder of that branch's
        // class.
        final MainInfoStreamModel streamModel = dataList.get(position);
        int type = getItemViewType(position);

        final BaseViewHolder holder = new BaseViewHolder();

        boolean showRefreshHint = false;
        // Only the first row after a refresh that found new data shows the hint. showRefreshHint
        // clears hasNewData, so later binds of position 0 skip it.
        if (position == 0 && hasNewData) {
            showRefreshHint = true;
        }

        if (type == TYPE_SIMPLE) {
            final SimpleViewHolder simpleViewHolder;

            if (convertView == null) {
                simpleViewHolder = new SimpleViewHolder();
                // Inflating with a null parent means the root layout params of the XML are not
                // applied. The simple and price-comparison branches share this layout and differ
                // only in label text, analytics event and log tag.
                convertView = getInflater().inflate(R.layout.main_bou_brand_goods_list_item, null);
                simpleViewHolder.updateTimeText = (TextView) convertView.findViewById(R.id.issue_times);
                simpleViewHolder.refreshImage = (TextView) convertView.findViewById(R.id.refresh_img);
                simpleViewHolder.typeText = (TextView) convertView.findViewById(R.id.type_tv);
                simpleViewHolder.contentImage = (ImageView) convertView
                        .findViewById(R.id.content_img);
                simpleViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                simpleViewHolder.keywordText = (TextView) convertView
                        .findViewById(R.id.keyword_info);
                simpleViewHolder.platformText = (TextView) convertView.findViewById(R.id.platform);
                simpleViewHolder.activeTimeText = (TextView) convertView.findViewById(R.id.active_time);
                convertView.setTag(simpleViewHolder);
            } else {
                simpleViewHolder = (SimpleViewHolder) convertView.getTag();
            }

            simpleViewHolder.updateTimeText.setText(streamModel.updatetime);
            // Runs on every bind, including binds of reused views. A timer left on this TextView
            // by an earlier row is cancelled before the new text is written.
            bindTimeText(streamModel.platform, streamModel.start_time, streamModel.end_time, simpleViewHolder.activeTimeText, position);

            // The cover drawable shows as a background while Glide loads. The target callbacks
            // below clear it on success and restore it on failure.
            simpleViewHolder.contentImage.setBackgroundResource(R.drawable.image_cover_round);

            final SimpleViewHolder viewHolderSimple = simpleViewHolder;

            // CouponUtils rewrites the pic URL to ask for a 160x160 image. Glide then center-crops
            // it, rounds the corners with radius 4, and caches both the source and the transformed
            // result on disk.
            String pic = CouponUtils.resizeImageUrl(streamModel.pic, "160x160");
            AppLog.debug("GOOD : org : " + streamModel.pic + ", after : " + pic);
            Glide.with(context).load(pic).placeholder(R.drawable.transparent).transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context, 4)}).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(
                    new GlideDrawableImageViewTarget(simpleViewHolder.contentImage) {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            // A background resource of 0 removes the cover, so only the loaded
                            // picture shows once it is ready.
                            viewHolderSimple.contentImage.setBackgroundResource(0);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            viewHolderSimple.contentImage.setBackgroundResource(R.drawable.image_cover_round);
                        }
                    });

            // The category label is the only visible difference from the price-comparison branch
            // below.
            simpleViewHolder.typeText.setText("好物");
            // The title is written later from mainHandler. Star placeholders in it become label
            // and red-packet icons.
            setTitleWithTags(simpleViewHolder.titleText, streamModel, type);
            simpleViewHolder.platformText.setText(streamModel.platform);
            simpleViewHolder.keywordText.setText(streamModel.text);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click logs an analytics event, raises redPacketClicked when either
                    // red-packet flag is set, and opens the product detail screen with the record
                    // itself as the intent extra.
                    MobclickAgent.onEvent(context, "goodscard_view", "first");

                    if (streamModel.shareRedPakage || streamModel.schemeRedPakage) {
                        redPacketClicked = true;
                    }

                    AppLog.info("whmainInfoStreamModel", "信息：" + new Gson().toJson(streamModel));

                    Intent intent = new Intent(context,
                            SingleProductDetailActivity.class);
                    intent.putExtra("MainInfoStreamModel",
                            streamModel);
                    context.startActivity(intent);
                }
            });

            // Called last for the row. It always hides the hint view first, because a reused row
            // may still have it visible from an earlier flash.
            showRefreshHint(showRefreshHint, simpleViewHolder.refreshImage);
        } else if (type == TYPE_PRICE_RADIO) {
            final PriceRadioViewHolder priceRadioViewHolder;

            if (convertView == null) {
                priceRadioViewHolder = new PriceRadioViewHolder();
                convertView = getInflater().inflate(R.layout.main_bou_brand_goods_list_item,
                        null);
                priceRadioViewHolder.updateTimeText = (TextView) convertView
                        .findViewById(R.id.issue_times);
                priceRadioViewHolder.typeText = (TextView) convertView
                        .findViewById(R.id.type_tv);
                priceRadioViewHolder.refreshImage = (TextView) convertView.findViewById(R.id.refresh_img);
                priceRadioViewHolder.contentImage = (ImageView) convertView
                        .findViewById(R.id.content_img);
                priceRadioViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                priceRadioViewHolder.keywordText = (TextView) convertView
                        .findViewById(R.id.keyword_info);
                priceRadioViewHolder.platformText = (TextView) convertView.findViewById(R.id.platform);
                priceRadioViewHolder.activeTimeText = (TextView) convertView.findViewById(R.id.active_time);
                convertView.setTag(priceRadioViewHolder);
            } else {
                priceRadioViewHolder = (PriceRadioViewHolder) convertView.getTag();
            }

            // Same binding as the simple card: header time, then the active-time text, with any
            // timer left on the reused view cancelled.
            priceRadioViewHolder.updateTimeText.setText(streamModel.updatetime);
            bindTimeText(streamModel.platform, streamModel.start_time, streamModel.end_time, priceRadioViewHolder.activeTimeText, position);

            priceRadioViewHolder.contentImage.setBackgroundResource(R.drawable.image_cover_round);

            final PriceRadioViewHolder viewHolderPrice = priceRadioViewHolder;
            String pic = CouponUtils.resizeImageUrl(streamModel.pic, "160x160");

            AppLog.debug("BOUTIQUE  : org : " + streamModel.pic + ", after : " + pic);
            // Same Glide chain as the simple card: center crop, radius-4 corners, full disk
            // caching and crossfade, with the cover background swapped in the callbacks.
            Glide.with(context).load(pic).placeholder(R.drawable.transparent).transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedCornerTransformation(context, 4)}).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade().into(
                    new GlideDrawableImageViewTarget(priceRadioViewHolder.contentImage) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            viewHolderPrice.contentImage.setBackgroundResource(0);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            viewHolderPrice.contentImage.setBackgroundResource(R.drawable.image_cover_round);
                        }
                    });

            priceRadioViewHolder.typeText.setText("比价");
            setTitleWithTags(priceRadioViewHolder.titleText, streamModel, type);
            priceRadioViewHolder.platformText.setText(streamModel.platform);
            priceRadioViewHolder.keywordText.setText(streamModel.text);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the analytics event name differs from the simple card's click handler.
                    MobclickAgent.onEvent(context, "paritycard_view", "first");

                    if (streamModel.shareRedPakage || streamModel.schemeRedPakage) {
                        redPacketClicked = true;
                    }

                    AppLog.info("whmainInfoStreamModel", "信息：" + new Gson().toJson(streamModel));

                    Intent intent = new Intent(context,
                            SingleProductDetailActivity.class);
                    intent.putExtra("MainInfoStreamModel",
                            streamModel);
                    context.startActivity(intent);
                }
            });

            showRefreshHint(showRefreshHint, priceRadioViewHolder.refreshImage);
        } else if (type == TYPE_ACTIVITY) {
            final ActivityViewHolder activityViewHolder;

            if (convertView == null) {
                activityViewHolder = new ActivityViewHolder();
                convertView = getInflater().inflate(R.layout.main_brand_list_item,
                        null);
                activityViewHolder.updateTimeText = (TextView) convertView
                        .findViewById(R.id.issue_times);
                activityViewHolder.typeText = (TextView) convertView
                        .findViewById(R.id.type_tv);
                activityViewHolder.contentImage = (ImageView) convertView
                        .findViewById(R.id.content_img);
                activityViewHolder.jindongText = (TextView) convertView.findViewById(R.id.jindong_content_tv);
                activityViewHolder.refreshImage = (TextView) convertView.findViewById(R.id.refresh_img);
                activityViewHolder.jindongInfoLayout = (LinearLayout) convertView.findViewById(R.id.jindong_content_ly);
                activityViewHolder.jindongLogo = (ImageView) convertView.findViewById(R.id.jindong_content_logo);
                activityViewHolder.jindongImage = (AlignedImageView) convertView.findViewById(R.id.jindong_content_img);
                activityViewHolder.jindongLayout = (RelativeLayout) convertView.findViewById(R.id.jindong_layout);
                activityViewHolder.juhuasuanImage = (AlignedImageView) convertView.findViewById(R.id.juhuasuan_content_img);
                activityViewHolder.juhuasuanBgImage = (ImageView) convertView.findViewById(R.id.juhuasuan_content_img_bg);
                activityViewHolder.juhuasuanLayout = (RelativeLayout) convertView.findViewById(R.id.juhuasuan_layout);
                activityViewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
                activityViewHolder.keywordText = (TextView) convertView
                        .findViewById(R.id.keyword_info);
                activityViewHolder.platformText = (TextView) convertView.findViewById(R.id.platform);
                activityViewHolder.activeTimeText = (TextView) convertView.findViewById(R.id.active_time);
                convertView.setTag(activityViewHolder);
            } else {
                activityViewHolder = (ActivityViewHolder) convertView.getTag();
            }

            // Activity cards show activity_time in the header instead of updatetime.
            activityViewHolder.updateTimeText.setText(streamModel.activity_time);
            bindTimeText(streamModel.platform, streamModel.start_time, streamModel.end_time, activityViewHolder.activeTimeText, position);

            activityViewHolder.typeText
                    .setText("品牌");

            setTitleWithTags(activityViewHolder.titleText, streamModel, type);
            activityViewHolder.platformText.setText(streamModel.platform);
            activityViewHolder.keywordText.setText(streamModel.text);

            // The platform string picks one of three image layouts. Two names, one matched exactly
            // and one by substring, use bindBrandImage at 66 dp with the image aligned left. A
            // third substring uses bindBrandImage at 55 dp aligned right when logo is empty, or
            // the logo layout when it is not. Every other platform gets the plain thumbnail.
            if (streamModel.platform.equals("聚划算") || streamModel.platform.contains("淘抢购")) {
                bindBrandImage(activityViewHolder, 66, true, streamModel.pic);
            } else if (streamModel.platform.contains("京东")) {
                if (TextUtils.isEmpty(streamModel.logo)) {
                    bindBrandImage(activityViewHolder, 55, false, streamModel.pic);
                } else {
                    // Logo layout: the strip and the plain thumbnail are hidden. The info overlay
                    // stays hidden until the image has loaded, so the benefit text and logo do not
                    // sit over an empty frame.
                    activityViewHolder.juhuasuanLayout.setVisibility(View.GONE);
                    activityViewHolder.contentImage.setVisibility(View.GONE);
                    activityViewHolder.jindongLayout.setVisibility(View.VISIBLE);
                    activityViewHolder.jindongInfoLayout.setVisibility(View.GONE);
                    activityViewHolder.jindongImage.setScaleType(ImageView.ScaleType.MATRIX);

                    // One exact platform name gets right alignment and every other name gets left
                    // alignment for the matrix-scaled image.
                    if(streamModel.platform.equals("京东闪购")) {
                        activityViewHolder.jindongImage.setAlignType(AlignedImageView.AlignType.RIGHT);
                    } else {
                        activityViewHolder.jindongImage.setAlignType(AlignedImageView.AlignType.LEFT);
                    }


                    final ActivityViewHolder viewHolderJingdong = activityViewHolder;

                    activityViewHolder.jindongImage.setBackgroundResource(R.drawable.image_cover_round);
                    String pic = CouponUtils.resizeImageUrl(streamModel.pic, "160x160");
                    AppLog.debug("品牌  : org : " + streamModel.pic + ", after : " + pic);

                    final MainInfoStreamModel brandModel = streamModel;

                    // No transform or crossfade here, unlike the simple card. On success the
                    // callback shows the overlay at 0.9 alpha, fills the benefit text, and loads
                    // the logo at 100x100 only when logo is non-empty.
                    Glide.with(context).load(pic).placeholder(R.drawable.transparent).into(
                            new GlideDrawableImageViewTarget(activityViewHolder.jindongImage){
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);
                                    viewHolderJingdong.jindongImage.setBackgroundResource(R.drawable.transparent);
                                    viewHolderJingdong.jindongInfoLayout.setVisibility(View.VISIBLE);
                                    viewHolderJingdong.jindongInfoLayout.setAlpha(0.9f);

                                    viewHolderJingdong.jindongText.setText(brandModel.benefit_text);

                                    if (!TextUtils.isEmpty(brandModel.logo)) {
                                        String mStoreUrl = CouponUtils.resizeImageUrl(brandModel.logo, "100x100");
                                        AppLog.debug("mainstreamadapter logo: " + mStoreUrl);
                                        viewHolderJingdong.jindongLogo.setVisibility(View.VISIBLE);
                                        Glide.with(context).load(mStoreUrl).placeholder(R.drawable.transparent).into(viewHolderJingdong.jindongLogo);
                                    } else {
                                        viewHolderJingdong.jindongLogo.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    viewHolderJingdong.jindongImage.setBackgroundResource(R.drawable.image_cover_round);
                                }
            });
                }
            } else {
                // Any other platform hides both alternative layouts and the overlay, then loads
                // the thumbnail resized to 90 by 90 dp through ApiHelper.
                activityViewHolder.juhuasuanLayout.setVisibility(View.GONE);
                activityViewHolder.jindongInfoLayout.setVisibility(View.GONE);
                activityViewHolder.contentImage.setVisibility(View.VISIBLE);
                activityViewHolder.jindongLayout.setVisibility(View.GONE);

                ApiHelper.loadImageResized(context, CouponUtils.resizeImageUrl(streamModel.pic, "160x160"), R.drawable.image_cover_round, activityViewHolder.contentImage,
                        DensityUtil.dip2px(90), DensityUtil.dip2px(90));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Activity cards open the same single-product detail screen as the simple
                    // card; only the analytics event name differs.
                    MobclickAgent.onEvent(context, "salecard_view", "first");

                    if (streamModel.shareRedPakage || streamModel.schemeRedPakage) {
                        redPacketClicked = true;
                    }

                    AppLog.info("whmainInfoStreamModel", "信息：" + new Gson().toJson(streamModel));

                    Intent intent = new Intent(context,
                            SingleProductDetailActivity.class);
                    intent.putExtra("MainInfoStreamModel",
                            streamModel);
                    context.startActivity(intent);
                }
            });

            showRefreshHint(showRefreshHint, activityViewHolder.refreshImage);
        } else if (type == TYPE_RANKING) {
            final RankViewHolder rankViewHolder;

            if (convertView == null) {
                rankViewHolder = new RankViewHolder();
                convertView = getInflater().inflate(R.layout.main_rank_list_item, null);
                rankViewHolder.updateTimeText = (TextView) convertView.findViewById(R.id.issue_times);
                rankViewHolder.necessaryBuyImage = (ImageView) convertView
                        .findViewById(R.id.img_necessarybuy);
                rankViewHolder.refreshImage = (TextView) convertView.findViewById(R.id.refresh_img);
                rankViewHolder.rankType = (TextView) convertView.findViewById(R.id.rank_type);
                rankViewHolder.rankTime = (TextView) convertView.findViewById(R.id.rank_time);
                rankViewHolder.lineItem1 = (LinearLayout) convertView
                        .findViewById(R.id.line_item1);
                rankViewHolder.lineItem2 = (LinearLayout) convertView
                        .findViewById(R.id.line_item2);
                rankViewHolder.lineItem3 = (LinearLayout) convertView
                        .findViewById(R.id.line_item3);
                rankViewHolder.lineItem4 = (LinearLayout) convertView
                        .findViewById(R.id.line_item4);

                rankViewHolder.itemImage1 = (ImageView) rankViewHolder.lineItem1
                        .findViewById(R.id.item_img);
                rankViewHolder.itemImage2 = (ImageView) rankViewHolder.lineItem2
                        .findViewById(R.id.item_img);
                rankViewHolder.itemImage3 = (ImageView) rankViewHolder.lineItem3
                        .findViewById(R.id.item_img);
                rankViewHolder.itemImage4 = (ImageView) rankViewHolder.lineItem4
                        .findViewById(R.id.item_img);

                rankViewHolder.itemName1 = (TextView) rankViewHolder.lineItem1
                        .findViewById(R.id.item_name);
                rankViewHolder.itemName2 = (TextView) rankViewHolder.lineItem2
                        .findViewById(R.id.item_name);
                rankViewHolder.itemName3 = (TextView) rankViewHolder.lineItem3
                        .findViewById(R.id.item_name);
                rankViewHolder.itemName4 = (TextView) rankViewHolder.lineItem4
                        .findViewById(R.id.item_name);

                rankViewHolder.itemPrice1 = (TextView) rankViewHolder.lineItem1
                        .findViewById(R.id.item_price);
                rankViewHolder.itemPrice2 = (TextView) rankViewHolder.lineItem2
                        .findViewById(R.id.item_price);
                rankViewHolder.itemPrice3 = (TextView) rankViewHolder.lineItem3
                        .findViewById(R.id.item_price);
                rankViewHolder.itemPrice4 = (TextView) rankViewHolder.lineItem4
                        .findViewById(R.id.item_price);

                rankViewHolder.sortImage1 = (ImageView) rankViewHolder.lineItem1
                        .findViewById(R.id.sort_img);
                rankViewHolder.sortImage2 = (ImageView) rankViewHolder.lineItem2
                        .findViewById(R.id.sort_img);
                rankViewHolder.sortImage3 = (ImageView) rankViewHolder.lineItem3
                        .findViewById(R.id.sort_img);

                convertView.setTag(rankViewHolder);
            } else {
                rankViewHolder = (RankViewHolder) convertView.getTag();
            }

            rankViewHolder.updateTimeText.setText(streamModel.updatetime);

            // The header image uses a 200x200 resized URL, loaded with only its top corners
            // rounded.
            final String imgPath = CouponUtils.resizeImageUrl(streamModel.img, "200x200");
            ApiHelper.loadImageTopRounded(context, imgPath, R.drawable.image_cover_round_top, rankViewHolder.necessaryBuyImage);
            AppLog.debug("before : ranking img " + streamModel.img + ", after : " + imgPath);

            rankViewHolder.rankType.setText(streamModel.text);
            rankViewHolder.rankTime.setText(streamModel.time + " | " + streamModel.platform);

            // All three medal images are made visible again on each bind. The fourth row has no
            // medal view in RankViewHolder.
            rankViewHolder.sortImage1.setVisibility(View.VISIBLE);
            rankViewHolder.sortImage2.setVisibility(View.VISIBLE);
            rankViewHolder.sortImage3.setVisibility(View.VISIBLE);
            rankViewHolder.sortImage1
                    .setBackgroundResource(R.drawable.rank_1);
            rankViewHolder.sortImage2
                    .setBackgroundResource(R.drawable.rank_2);
            rankViewHolder.sortImage3
                    .setBackgroundResource(R.drawable.rank_3);

            // When hasRedPacket is true, ApiHelper.createIconSpannable rebuilds the rank title
            // from a leading "2", the text and the red-packet drawable. Otherwise the title is
            // plain text.
            if (hasRedPacket(streamModel)) {
                rankViewHolder.rankType.setText(ApiHelper.createIconSpannable(context, "2" + streamModel.text, R.drawable.painted_egg_red_packets_today));
            } else {
                rankViewHolder.rankType.setText(streamModel.text);
            }

            // The four rows are filled only when the list has at least four entries, taken in
            // server order. A null entry skips its row.
            if (streamModel.item != null && streamModel.item.size() > 3) {
                MainInfoStreamModel.ItemBean itemModel = streamModel.item.get(0);
                if (itemModel != null)
                    bindRankItem(itemModel, rankViewHolder.itemImage1, rankViewHolder.itemName1, rankViewHolder.itemPrice1, rankViewHolder.lineItem1);

                itemModel = dataList.get(position).item.get(1);
                if (itemModel != null)
                    bindRankItem(itemModel, rankViewHolder.itemImage2, rankViewHolder.itemName2, rankViewHolder.itemPrice2, rankViewHolder.lineItem2);

                itemModel = dataList.get(position).item.get(2);
                if (itemModel != null)
                    bindRankItem(itemModel, rankViewHolder.itemImage3, rankViewHolder.itemName3, rankViewHolder.itemPrice3, rankViewHolder.lineItem3);

                itemModel = dataList.get(position).item.get(3);
                if (itemModel != null)
                    bindRankItem(itemModel, rankViewHolder.itemImage4, rankViewHolder.itemName4, rankViewHolder.itemPrice4, rankViewHolder.lineItem4);
            }

            // Only the header image opens the ranking detail screen. The four item rows get their
            // own click handlers in bindRankItem.
            rankViewHolder.necessaryBuyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "topcard_view", "first");

                    if (streamModel.shareRedPakage || streamModel.schemeRedPakage) {
                        redPacketClicked = true;
                    }

                    AppLog.info("whmainInfoStreamModel", "信息：" + new Gson().toJson(streamModel));

                    Intent intent = new Intent(context,
                            RankingsProductDetailActivity.class);
                    intent.putExtra("MainInfoStreamModel",
                            streamModel);
                    context.startActivity(intent);
                }
            });

            showRefreshHint(showRefreshHint, rankViewHolder.refreshImage);
        } else if (type == TYPE_DETAIL_LIST) {
            final DetailListViewHolder detailListViewHolder;

            if (convertView == null) {
                detailListViewHolder = new DetailListViewHolder();
                convertView = getInflater().inflate(R.layout.necessarilybuy_list_item, null);
                detailListViewHolder.updateTimeText = (TextView) convertView.findViewById(R.id.issue_times);
                detailListViewHolder.necessaryBuyImage = (ImageView) convertView
                        .findViewById(R.id.img_necessarybuy);
                detailListViewHolder.titleText = (TextView) convertView
                        .findViewById(R.id.text_title);
                detailListViewHolder.lineItem1 = (LinearLayout) convertView
                        .findViewById(R.id.line_item1);
                detailListViewHolder.refreshImage = (TextView) convertView.findViewById(R.id.refresh_img);
                detailListViewHolder.lineItem2 = (LinearLayout) convertView
                        .findViewById(R.id.line_item2);
                detailListViewHolder.lineItem3 = (LinearLayout) convertView
                        .findViewById(R.id.line_item3);

                detailListViewHolder.itemImage1 = (ImageView) detailListViewHolder.lineItem1
                        .findViewById(R.id.item_img);
                detailListViewHolder.itemImage2 = (ImageView) detailListViewHolder.lineItem2
                        .findViewById(R.id.item_img);
                detailListViewHolder.itemImage3 = (ImageView) detailListViewHolder.lineItem3
                        .findViewById(R.id.item_img);

                detailListViewHolder.itemName1 = (TextView) detailListViewHolder.lineItem1
                        .findViewById(R.id.item_name);
                detailListViewHolder.itemName2 = (TextView) detailListViewHolder.lineItem2
                        .findViewById(R.id.item_name);
                detailListViewHolder.itemName3 = (TextView) detailListViewHolder.lineItem3
                        .findViewById(R.id.item_name);

                detailListViewHolder.itemPrice1 = (TextView) detailListViewHolder.lineItem1
                        .findViewById(R.id.item_price);
                detailListViewHolder.itemPrice2 = (TextView) detailListViewHolder.lineItem2
                        .findViewById(R.id.item_price);
                detailListViewHolder.itemPrice3 = (TextView) detailListViewHolder.lineItem3
                        .findViewById(R.id.item_price);

                detailListViewHolder.juhuasuanLayout1 = (RelativeLayout) detailListViewHolder.lineItem1
                        .findViewById(R.id.juhuasuan_layout);
                detailListViewHolder.juhuasuanLayout2 = (RelativeLayout) detailListViewHolder.lineItem2
                        .findViewById(R.id.juhuasuan_layout);
                detailListViewHolder.juhuasuanLayout3 = (RelativeLayout) detailListViewHolder.lineItem3
                        .findViewById(R.id.juhuasuan_layout);

                detailListViewHolder.juhuasuanBgImage1 = (ImageView) detailListViewHolder.lineItem1
                        .findViewById(R.id.juhuasuan_content_img_bg);
                detailListViewHolder.juhuasuanBgImage2 = (ImageView) detailListViewHolder.lineItem2
                        .findViewById(R.id.juhuasuan_content_img_bg);
                detailListViewHolder.juhuasuanBgImage3 = (ImageView) detailListViewHolder.lineItem3
                        .findViewById(R.id.juhuasuan_content_img_bg);

                detailListViewHolder.juhuasuanImage1 = (AlignedImageView) detailListViewHolder.lineItem1
                        .findViewById(R.id.juhuasuan_content_img);
                detailListViewHolder.juhuasuanImage2 = (AlignedImageView) detailListViewHolder.lineItem2
                        .findViewById(R.id.juhuasuan_content_img);
                detailListViewHolder.juhuasuanImage3 = (AlignedImageView) detailListViewHolder.lineItem3
                        .findViewById(R.id.juhuasuan_content_img);
                convertView.setTag(detailListViewHolder);
            } else {
                detailListViewHolder = (DetailListViewHolder) convertView.getTag();
            }

            detailListViewHolder.updateTimeText.setText(streamModel.updatetime);

            // An empty piclist passes an empty URL to loadImageTopRounded, which then shows the
            // placeholder.
            String picUrl = "";

            // Each "file" substring in piclist becomes "picgz", and a fixed query asking for 656
            // by 204 is appended. For example "a/file/b.jpg" becomes
            // "a/picgz/b.jpg?imageView2/1/w/656/h/204".
            if (!TextUtils.isEmpty(streamModel.piclist)) {
                picUrl = streamModel.piclist.replace("file", "picgz") + "?imageView2/1/w/656/h/204";
            }

            AppLog.debug("清单大图 org ：" + streamModel.piclist + " , after :" + picUrl);
            ApiHelper.loadImageTopRounded(context, picUrl, R.drawable.image_cover_round, detailListViewHolder.necessaryBuyImage);
            detailListViewHolder.titleText.setText(streamModel.name);

            // With a red packet, the title is rebuilt by createIconSpannable from a leading "2",
            // the name and the red-packet drawable, replacing the plain name written just above.
            if (hasRedPacket(streamModel)) {
                detailListViewHolder.titleText.setText(ApiHelper.createIconSpannable(context, "2" + streamModel.name, R.drawable.painted_egg_red_packets_today));
            } else {
                detailListViewHolder.titleText.setText(streamModel.name);
            }

            // Nulls are filtered into itemShowList first. Three rows are then filled only when at
            // least three non-null items exist, in server order, even if the raw list held more
            // entries.
            if (streamModel.item != null && streamModel.item.size() > 2) {
                List<MainInfoStreamModel.ItemBean> itemShowList = new ArrayList<>();

                List<MainInfoStreamModel.ItemBean> itemBeanList = streamModel.item;
                for (int i = 0; i < itemBeanList.size(); i++) {
                    if (itemBeanList.get(i) != null)
                        itemShowList.add(itemBeanList.get(i));
                }

                if (itemShowList.size() > 2) {
                    MainInfoStreamModel.ItemBean itemModel = itemShowList.get(0);
                    if (itemModel != null)
                        bindDetailItem(itemModel, detailListViewHolder.itemImage1, detailListViewHolder.itemName1, detailListViewHolder.itemPrice1,
                                detailListViewHolder.lineItem1, detailListViewHolder.juhuasuanLayout1, detailListViewHolder.juhuasuanBgImage1,
                                detailListViewHolder.juhuasuanImage1);

                    itemModel = itemShowList.get(1);
                    if (itemModel != null)
                        bindDetailItem(itemModel, detailListViewHolder.itemImage2, detailListViewHolder.itemName2, detailListViewHolder.itemPrice2,
                                detailListViewHolder.lineItem2, detailListViewHolder.juhuasuanLayout2, detailListViewHolder.juhuasuanBgImage2,
                                detailListViewHolder.juhuasuanImage2);

                    itemModel = itemShowList.get(2);
                    if (itemModel != null)
                        bindDetailItem(itemModel, detailListViewHolder.itemImage3, detailListViewHolder.itemName3, detailListViewHolder.itemPrice3,
                                detailListViewHolder.lineItem3, detailListViewHolder.juhuasuanLayout3, detailListViewHolder.juhuasuanBgImage3,
                                detailListViewHolder.juhuasuanImage3);
                }
            }

            // The header image copies the card's name, url, id, piclist, red-packet flags, page
            // number and area into a BuyArticleModel and opens the list detail screen. Two
            // analytics events fire before it opens.
            detailListViewHolder.necessaryBuyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "listcard_view", "first");

                    if (streamModel.shareRedPakage || streamModel.schemeRedPakage) {
                        redPacketClicked = true;
                    }

                    MobclickAgent.onEvent(context, "list_view", "coupon");

                    AppLog.info("whmainInfoStreamModel", "信息：" + new Gson().toJson(streamModel));

                    BuyArticleModel buyArticleModel = new BuyArticleModel();
                    buyArticleModel.name = streamModel.name;
                    buyArticleModel.url = streamModel.url;
                    buyArticleModel.id = streamModel.id;
                    buyArticleModel.piclist = streamModel.piclist;
                    buyArticleModel.shareRedPakage = streamModel.shareRedPakage;
                    buyArticleModel.schemeRedPakage = streamModel.schemeRedPakage;
                    buyArticleModel.page = streamModel.pageNum;
                    buyArticleModel.area = streamModel.area;

                    Intent intent = new Intent(context,
                            NecessaryBuyListDetailActivity.class);
                    intent.putExtra("buyArticleModel", buyArticleModel);
                    context.startActivity(intent);
                }
            });

            showRefreshHint(showRefreshHint, detailListViewHolder.refreshImage);
        } else if (type == TYPE_BANNER) {
            final BannerViewHolder bannerViewHolder;

            if (convertView == null) {
                bannerViewHolder = new BannerViewHolder();
                convertView = getInflater().inflate(R.layout.banner_list_item, null);
                bannerViewHolder.bannerImage = (ImageView) convertView
                        .findViewById(R.id.img);
                convertView.setTag(bannerViewHolder);
            } else {
                bannerViewHolder = (BannerViewHolder) convertView.getTag();
            }

            AppLog.debug("mainfrg banner pic " + streamModel.pic);
            // Banners load through xUtils instead of Glide. A height-120 query is appended to the
            // rewritten URL, the ad default drawable shows while loading and on failure, and the
            // image is center-cropped with memory caching on.
            org.xutils.x.image().bind(bannerViewHolder.bannerImage,
                    streamModel.pic.replace("file", "picgz") + "?imageView2/0/h/120",
                    new org.xutils.image.ImageOptions.Builder()
                            .setLoadingDrawableId(R.drawable.ad_default)
                            .setFailureDrawableId(R.drawable.ad_default)
                            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setUseMemCache(true)
                            .build());

            bannerViewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "ad_banner", streamModel.id);

                    // With a package name, the switch decides. Two packages open their app only
                    // when it is installed and otherwise do nothing. The third always goes to
                    // JdOpener.openJd. Any other name opens the in-app browser titled with the app
                    // name.
                    if (streamModel.pkg != null) {
                        switch (streamModel.pkg) {
                            case "com.taobao.taobao":
                                if (AppUtils.isTaobaoInstalled(context)) {
                                    JdOpener.openTaobao((Activity) context, streamModel.url);
                                }
                                break;

                            case "com.taobao.litetao":
                                if (AppUtils.isLitetaoInstalled(context)) {
                                    ApiHelper.launchApp(context, "com.taobao.litetao");
                                }
                                break;

                            case "com.jingdong.app.mall":
                                JdOpener.openJd((Activity) context, streamModel.url, false);
                                break;

                            default:
                                BrowserActivity.start(context,
                                        streamModel.url,
                                        context.getResources().getString(
                                                R.string.app_name));
                                break;
                        }
                    } else if (AppUtils.isTaobaoInstalled(context) && streamModel.Istaobao()) {
                        JdOpener.openTaobao((Activity) context, streamModel.url);
                    } else if (AppUtils.isLitetaoInstalled(context) && streamModel.IsTaobaoTejia()) {
                        ApiHelper.launchApp(context, "com.taobao.litetao");
                    } else {
                        if (streamModel.IsTaobaoTejia()) {
                            BrowserActivity.start(context,
                                    streamModel.url,
                                    context.getResources().getString(
                                            R.string.tb_tejia_str));
                        } else {
                            BrowserActivity.start(context,
                                    streamModel.url,
                                    context.getResources().getString(
                                            R.string.app_name));
                        }

                    }

                }
            });
        }

        // Checked after the if-else chain rather than inside it. Since type holds a single value,
        // at most one branch binds the row either way.
        if (type == TYPE_ONLINE_CARD) {
            AppLog.debug("ONLINE_CARD");

            final OnlineCardViewHolder onlineCardViewHolder;

            if (convertView == null) {
                onlineCardViewHolder = new OnlineCardViewHolder();
                convertView = getInflater().inflate(R.layout.online_card_item,null);
                onlineCardViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                onlineCardViewHolder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
                onlineCardViewHolder.cardImage1 = (ImageView) convertView.findViewById(R.id.card_list_img1);
                onlineCardViewHolder.cardText1 = (TextView) convertView.findViewById(R.id.card_list_tv1);

                onlineCardViewHolder.cardImage2 = (ImageView) convertView.findViewById(R.id.card_list_img2);
                onlineCardViewHolder.cardText2 = (TextView) convertView.findViewById(R.id.card_list_tv2);

                onlineCardViewHolder.cardImage3 = (ImageView) convertView.findViewById(R.id.card_list_img3);
                onlineCardViewHolder.cardText3 = (TextView) convertView.findViewById(R.id.card_list_tv3);

                onlineCardViewHolder.cardLayout1 = (RelativeLayout) convertView.findViewById(R.id.rl_card1);
                onlineCardViewHolder.cardLayout2 = (RelativeLayout) convertView.findViewById(R.id.rl_card2);
                onlineCardViewHolder.cardLayout3 = (RelativeLayout) convertView.findViewById(R.id.rl_card3);

                onlineCardViewHolder.cardContent1 = (TextView) convertView.findViewById(R.id.card_list_tv1_content);
                onlineCardViewHolder.cardContent2 = (TextView) convertView.findViewById(R.id.card_list_tv2_content);
                onlineCardViewHolder.cardContent3 = (TextView) convertView.findViewById(R.id.card_list_tv3_content);

                convertView.setTag(onlineCardViewHolder);
            } else {
                onlineCardViewHolder = (OnlineCardViewHolder) convertView.getTag();
            }

            // The card content is a JSON string inside the record, parsed with Gson on each bind.
            // An empty string skips all binding. Up to three cards are bound, each only when the
            // list has that index and the entry is non-null.
            if (!TextUtils.isEmpty(streamModel.online_card_str)) {
                OnlineCardListRes.OnlineCardListModel onlineCardListModel = GsonUtils.getGson().fromJson(streamModel.online_card_str, OnlineCardListRes.OnlineCardListModel.class);

                onlineCardViewHolder.title.setText(onlineCardListModel.title);
                onlineCardViewHolder.subtitle.setText(onlineCardListModel.description);
                if (onlineCardListModel.card_list != null) {
                    if (onlineCardListModel.card_list.size()>0 && onlineCardListModel.card_list.get(0) != null) {
                        final OnlineCardListRes.OnlineCardListItemModel onlineCard1 = onlineCardListModel.card_list.get(0);
                        bindOnlineCardItem(onlineCard1, onlineCardViewHolder.cardText1, onlineCardViewHolder.cardImage1, onlineCardViewHolder.cardLayout1, onlineCardViewHolder.cardContent1);
                    }

                    if (onlineCardListModel.card_list != null && onlineCardListModel.card_list.size()>1 && onlineCardListModel.card_list.get(1) != null) {
                        final OnlineCardListRes.OnlineCardListItemModel onlineCard2 = onlineCardListModel.card_list.get(1);
                        bindOnlineCardItem(onlineCard2, onlineCardViewHolder.cardText2, onlineCardViewHolder.cardImage2, onlineCardViewHolder.cardLayout2, onlineCardViewHolder.cardContent2);
                    }

                    if (onlineCardListModel.card_list != null && onlineCardListModel.card_list.size()>2 && onlineCardListModel.card_list.get(2) != null) {
                        final OnlineCardListRes.OnlineCardListItemModel onlineCard3 = onlineCardListModel.card_list.get(2);
                        bindOnlineCardItem(onlineCard3, onlineCardViewHolder.cardText3, onlineCardViewHolder.cardImage3, onlineCardViewHolder.cardLayout3, onlineCardViewHolder.cardContent3);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * A null card is ignored. The click maps card_plat to a browser page type: 1 to 7, 2 to 8, 3
     * to 9, and anything else stays 1. The page title joins card_title and card_title2 with " · ".
     */
    private void bindOnlineCardItem(final OnlineCardListRes.OnlineCardListItemModel onlineCard1, TextView title, ImageView thumb, RelativeLayout layout, TextView subTitle) {
        if (onlineCard1 != null) {
            title.setText(onlineCard1.card_title);
            subTitle.setText(onlineCard1.card_title2);
            ApiHelper.loadImage(context, onlineCard1.card_thumb, R.drawable.image_cover_round, thumb);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageType = 1;
                    switch (onlineCard1.card_plat) {
                        case 1:
                            pageType = 7;
                            break;
                        case 2:
                            pageType = 8;
                            break;
                        case 3:
                            pageType = 9;
                            break;
                        default:
                            break;
                    }
                    AiBrowserActivity.start(context, onlineCard1.card_href, onlineCard1.card_title+" · "+onlineCard1.card_title2, pageType);
                }
            });
        }
    }

    /**
     * Hides the hint view first. When requested, it fills the view with the update text formatted
     * with the refresh function name and clears hasNewData so only this bind shows it. It then
     * runs a one-second fade in that chains into a one-second fade out.
     */
    private void showRefreshHint(boolean showRefresh, TextView updateTimeText) {
        updateTimeText.setVisibility(View.GONE);
        if (showRefresh) {
            updateTimeText.setText(String.format(context.getResources().getString(R.string.update_info_text),
                    context.getResources().getString(R.string.function_name_refresh)));
            hasNewData = false;

            fadeIn(updateTimeText, 1000);
        }
    }

    /**
     * A null view or a negative duration is ignored. With setFillAfter(false) the view returns to
     * full alpha when the animation ends, so the end listener sets GONE to keep it hidden.
     */
    public void fadeOut(final View view, int duration) {
        if(view == null || duration < 0) return;

        if(fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
        }

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(duration);
        fadeOutAnimation.setFillAfter(false);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //当渐隐效果结束后，设置为隐藏，
                view.setVisibility(View.GONE);
            }

        });
        view.startAnimation(fadeOutAnimation);
    }


    /**
     * The view becomes visible when the animation starts, not before. On end, fadeOut starts at
     * once with 1000 ms, so a call from showRefreshHint shows the hint for about two seconds in
     * total before it is GONE.
     */
    public void fadeIn(final View view, int duration) {
        if(view == null || duration < 0) return;

        if(fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setFillAfter(false);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOut(view, 1000);
            }

        });
        view.startAnimation(fadeInAnimation);
    }

    /**
     * Shows the brand strip and hides the other two image layouts, sets the strip image height to
     * layoutHeight dp (converted with dip2px), and loads a 300x300 URL. The background view shows
     * the round cover while loading, switches to the strip background on success, and goes back to
     * the cover on failure.
     */
    private void bindBrandImage(final ActivityViewHolder activityViewHolder, int layoutHeight, boolean logoOnLeft, String pic) {
        activityViewHolder.juhuasuanLayout.setVisibility(View.VISIBLE);
        activityViewHolder.contentImage.setVisibility(View.GONE);
        activityViewHolder.jindongLayout.setVisibility(View.GONE);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) activityViewHolder.juhuasuanImage.getLayoutParams();
        rlp.height = DensityUtil.dip2px(layoutHeight);
        activityViewHolder.juhuasuanImage.setLayoutParams(rlp);

        activityViewHolder.juhuasuanImage.setScaleType(ImageView.ScaleType.MATRIX);

        if (logoOnLeft) {
            activityViewHolder.juhuasuanImage.setAlignType(AlignedImageView.AlignType.LEFT);
        } else {
            activityViewHolder.juhuasuanImage.setAlignType(AlignedImageView.AlignType.RIGHT);
        }

        String juhuasuanUrl = CouponUtils.resizeImageUrl(pic, "300x300");

        AppLog.debug("品类  : org : " + pic + ", after : " + juhuasuanUrl);

        activityViewHolder.juhuasuanBgImage.setBackgroundResource(R.drawable.image_cover_round);
        Glide.with(context).load(juhuasuanUrl).placeholder(R.drawable.transparent).into(
                new GlideDrawableImageViewTarget(activityViewHolder.juhuasuanImage) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        activityViewHolder.juhuasuanBgImage.setBackgroundResource(R.drawable.juhuasuan_main_stream_bg);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        activityViewHolder.juhuasuanBgImage.setBackgroundResource(R.drawable.image_cover_round);
                    }
        });

    }

    /**
     * Adds one "★ " placeholder per tag and replaces each star with a CenteredDrawableSpan. The
     * red-packet prefix is added after the label prefix, so it ends up first. Example with both
     * tags: "Shoes" becomes "★ ★ Shoes"; the star at index 0 gets the red-packet icon over 0..1
     * and the star at index 2 gets the label icon over 2..3. With a single tag, its icon covers
     * 0..1.
     */
    private void setTitleWithTags(final TextView titleText, final MainInfoStreamModel streamModel, final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isLabel = false;
                boolean isRedPacket = false;
                String str = streamModel.title;

                // A result of 0 means the first label matched no icon, so no label star is added
                // for it.
                if (getLabelIconRes(streamModel.label, type) != 0) {
                    str = "★ " + str;
                    isLabel = true;
                }

                if (hasRedPacket(streamModel)) {
                    str = "★ " + str;
                    isRedPacket = true;
                }

                if (isLabel || isRedPacket) {
                    AppLog.debug("str " + str);

                    SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                    Pattern pattern = Pattern.compile("★");
                    Matcher matcher = pattern.matcher(str);

                    while (matcher.find()) {
                        AppLog.debug("str matcher.startItemViewAnim() " + matcher.start() + " matcher.end() " + matcher.end());

                        if (isLabel && isRedPacket) {
                            //获取第二个标签位置
                            if (matcher.start() >= 2) {
                                ssb.setSpan(new CenteredDrawableSpan(context, getLabelIconRes(streamModel.label, type), 2), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                //第一个标签为红包
                                ssb.setSpan(new CenteredDrawableSpan(context, R.drawable.painted_egg_red_packets_today, 2), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else if (isRedPacket) {
                            ssb.setSpan(new CenteredDrawableSpan(context, R.drawable.painted_egg_red_packets_today, 2), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            ssb.setSpan(new CenteredDrawableSpan(context, getLabelIconRes(streamModel.label, type), 2), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // The spans hold drawables, so the builder itself is set as the text; when
                    // neither tag applies, the plain title string is set instead.
                    titleText.setText(ssb);
                } else {
                    titleText.setText(str);
                }
            }
        });
    }

    /**
     * Returns the longest prefix of str that fits in width pixels at textSizeInSp. The size is
     * converted to pixels through scaledDensity, so 14 sp at a scale of 3 gives a 42 px paint.
     * breakText measures forward and returns the number of characters that fit. Empty input or a
     * non-positive width returns an empty string.
     */
    public String truncateToWidth(Context context, final String str, int width, int textSizeInSp) {
        if (TextUtils.isEmpty(str) || width <= 0) return "";
        TextPaint tp = new TextPaint();
        tp.setTextSize(textSizeInSp * context.getResources().getDisplayMetrics().scaledDensity);
        int count = str.length();
        count = tp.breakText(str, 0, count, true, width, null);
        return str.substring(0, count <= str.length() ? count : str.length());
    }

    /**
     * Uses the same sp-to-pixel conversion as truncateToWidth and returns the full advance width
     * of str in pixels.
     */
    public float measureTextWidth(Context context, String str, int textSizeInSp) {
        TextPaint tp = new TextPaint();
        tp.setTextSize(textSizeInSp * context.getResources().getDisplayMetrics().scaledDensity);
        return tp.measureText(str);
    }

    /**
     * 根据活动开始、结束时间设置显示文字
     */
    private void bindTimeText(String platform, String startTime, String endTime, TextView activeTimeText, int position) {
        // Must come first: the TextView may belong to a reused row whose earlier countdown would
        // otherwise keep overwriting this row's text every second.
        cancelTimerFor(activeTimeText);
        // One platform name never shows a time; it returns early with empty text and no timer.
        if (platform != null && platform.equals("淘宝精选")) {
            AppLog.debug("setTime position:" + position + " 淘宝精选 return ");
            activeTimeText.setText("");
            return;
        }

        // A missing time parses to 0, and 0 means no bound. The checks then run in order: ended,
        // not yet started, whole days left, whole hours left, and finally a live countdown when
        // less than an hour remains.
        long mStartTime = parseDateToMillis(startTime);
        long mEndTime = parseDateToMillis(endTime);
        AppLog.debug("setTime mActiveTime " + activeTimeText + " position " + position);
        if (mEndTime != 0 && mEndTime < System.currentTimeMillis()) {
            AppLog.debug("setTime position: " + position + " result:" + "活动已结束");
            activeTimeText.setText("活动已结束");
        } else if (mStartTime != 0 && System.currentTimeMillis() < mStartTime) {
            // The start text drops the leading zeros of month and day. "03月05日09:30" loses its
            // first "0", is split at 月 into "3" and "05日09:30", and the second part loses its "0".
            // The result "3月5日09:30" is shown in red followed by 开抢. Hours and minutes keep their
            // zeros.
            Date d = new Date(mStartTime);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MM月dd日HH:mm", Locale.getDefault());
            String date = sdf.format(d);
            if (date.startsWith("0")) date = date.substring(1);
            String[] dates = date.split("月");
            if (dates[1].startsWith("0"))
                dates[1] = dates[1].substring(1);
            String data = dates[0] + "月" + dates[1];
            AppLog.debug("setTime position: " + position + " result:" + Html.fromHtml("<font color=\"#ff4b41\">" + data + "开抢</font>"));
            activeTimeText.setText(Html.fromHtml("<font color=\"#ff4b41\">" + data + "开抢</font>"));
        } else if (mEndTime != 0) {
            AppLog.debug("endTime - serverTime " + (mEndTime - System.currentTimeMillis()));
            AppLog.debug("endTime - serverTime/1d " + (int) ((mEndTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)));
            // Whole days left, truncated. For example 216,000,000 ms (2.5 days) divided by
            // 86,400,000 gives 2. When the result is 0, less than a day remains and the hour check
            // below applies.
            if ((int) ((mEndTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) > 0) {
                AppLog.debug("setTime position: " + position + " result:" + Html.fromHtml("距结束还剩 <font color=\"#ff4b41\">" + (int) ((mEndTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) + "天</font>"));
                activeTimeText.setText(Html.fromHtml("距结束还剩 <font color=\"#ff4b41\">" + (int) ((mEndTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)) + "天</font>"));
            } else {
                // formatHms turns the remaining milliseconds into HH:mm:ss. With 5,400,000 ms it
                // gives "01:30:00", so rest_h is 1 and "1小时" is shown. Only when the hour field is
                // 0 does a per-second countdown start.
                String[] restTime = formatHms(mEndTime - System.currentTimeMillis()).split(":");
                int rest_h = Integer.parseInt(restTime[0]);
                if (rest_h > 0) {
                    AppLog.debug("setTime position:" + position + " 距结束还剩" + rest_h + "小时");
                    activeTimeText.setText(Html.fromHtml("距结束还剩 <font color=\"#ff4b41\">" + rest_h + "小时</font>"));
                } else {
                    AppLog.debug("setTime position: " + "距结束还剩" + restTime[1] + "分" + restTime[2] + "秒");
                    // The timer gets the remaining duration computed at this moment and is stored
                    // under this row's position.
                    startCountDown(mEndTime - System.currentTimeMillis(), activeTimeText, position, mEndTime);
                }
            }
        } else {
            AppLog.debug("setTime position: " + position + " result:endtime is null");
            activeTimeText.setText("");
        }
    }

    /**
     * 排行榜设置数据和点击事件
     */
    private void bindRankItem(final MainInfoStreamModel.ItemBean itemModel, ImageView itemImage, TextView itemName, TextView itemPrice, LinearLayout itemLine) {
        // Loads a 100x100 thumbnail and shows last_price, formatted by AccessFitUtils and
        // CouponUtils, after a ¥ sign.
        String pic = CouponUtils.resizeImageUrl(itemModel.pic, "100x100");

        ApiHelper.loadImage(context, pic, R.drawable.image_cover_round, itemImage);
        AppLog.debug("assignmentItemForRank " + itemModel.pic + " result: " + pic);

        itemName.setText(itemModel.title);
        itemPrice.setText("¥" + CouponUtils.formatPrice(
                AccessFitUtils.formatFloat2String(itemModel.last_price)));

        itemLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty type or "coupon" goes through fetchPriceHistory with isBisectionRank
                // true, so the fetched last price is not copied back. Any other type opens the
                // product detail screen with a record built by convertToStreamModel.
                if (!TextUtils.isEmpty(itemModel.type)) {
                    if (itemModel.type.equals("coupon")) {
                        fetchPriceHistory(true, itemModel);
                    } else {
                        MainInfoStreamModel streamModel = convertToStreamModel(itemModel);
                        if (streamModel != null) {
                            Intent intent = new Intent(context,
                                    SingleProductDetailActivity.class);
                            intent.putExtra("MainInfoStreamModel",
                                    streamModel);
                            context.startActivity(intent);
                        }
                    }
                } else
                    fetchPriceHistory(true, itemModel);
            }
        });
    }

    /**
     * 清单设置数据和点击事件
     */
    private void bindDetailItem(final MainInfoStreamModel.ItemBean itemModel, ImageView itemImage,
                                TextView itemName, TextView itemPrice, LinearLayout itemLine, RelativeLayout itemJuHuaSuanLayout,
                                ImageView itemJuhuasuanImageBg, AlignedImageView itemJuhuasuanImage) {
        // For two exact platform names the row uses the strip layout: a 270x270 image aligned
        // left, with the same background swap as bindBrandImage. Other or empty platforms use the
        // plain 120x120 thumbnail.
        if (!TextUtils.isEmpty(itemModel.platform)
                && (itemModel.platform.equals("聚划算") || itemModel.platform.equals("淘抢购"))) {
            itemJuHuaSuanLayout.setVisibility(View.VISIBLE);
            itemImage.setVisibility(View.GONE);
            itemJuhuasuanImage.setScaleType(ImageView.ScaleType.MATRIX);
            itemJuhuasuanImage.setAlignType(AlignedImageView.AlignType.LEFT);
            String juhuasuanUrl = CouponUtils.resizeImageUrl(itemModel.pic, "270x270");

            AppLog.debug("assignmentItem " + itemModel.pic + " result: " + juhuasuanUrl);

            itemJuhuasuanImageBg.setBackgroundResource(R.drawable.image_cover_round);
            Glide.with(context).load(juhuasuanUrl).placeholder(R.drawable.transparent).into(
                    new GlideDrawableImageViewTarget(itemJuhuasuanImage) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            itemJuhuasuanImageBg.setBackgroundResource(R.drawable.juhuasuan_main_stream_bg);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            itemJuhuasuanImageBg.setBackgroundResource(R.drawable.image_cover_round);
                        }
                    });
        } else {
            AppLog.debug("assignmentItem " + itemModel.pic + " result: " + CouponUtils.resizeImageUrl(itemModel.pic, "120x120"));

            itemJuHuaSuanLayout.setVisibility(View.GONE);
            itemImage.setVisibility(View.VISIBLE);
            ApiHelper.loadImage(context, CouponUtils.resizeImageUrl(itemModel.pic, "120x120"), R.drawable.image_cover_round, itemImage);
        }
        itemName.setText(itemModel.title);

        // An empty price or exactly "0" hides the price view. The text is still reset to "¥0", so
        // the reused view does not keep a previous item's price.
        if (!TextUtils.isEmpty(itemModel.price) && !itemModel.price.equals("0")) {
            itemPrice.setVisibility(View.VISIBLE);
            itemPrice.setText("¥" + CouponUtils.formatPrice(itemModel.price));
        } else {
            itemPrice.setText("¥0");
            itemPrice.setVisibility(View.GONE);
        }

        // Same click rules as bindRankItem, except that isBisectionRank is false, so a successful
        // price-history reply also replaces last_price.
        itemLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(itemModel.type)) {
                    if (itemModel.type.equals("coupon")) {
                        fetchPriceHistory(false, itemModel);
                    } else {
                        MainInfoStreamModel streamModel = convertToStreamModel(itemModel);
                        if (streamModel != null) {
                            Intent intent = new Intent(context,
                                    SingleProductDetailActivity.class);
                            intent.putExtra("MainInfoStreamModel",
                                    streamModel);
                            context.startActivity(intent);
                        }
                    }
                } else
                    fetchPriceHistory(false, itemModel);
            }
        });
    }

    /**
     * Copies the item's fields into a new record for the detail screen: nid becomes id, platform
     * becomes plat, and the float last_price becomes a string by concatenation, so 19.9f gives
     * "19.9". Other fields keep their defaults. Null input returns null, and callers then skip
     * navigation.
     */
    private MainInfoStreamModel convertToStreamModel(MainInfoStreamModel.ItemBean itemModel) {
        if (itemModel == null) return null;

        MainInfoStreamModel streamModel = new MainInfoStreamModel();
        streamModel.id = itemModel.nid;
        streamModel.last_price = itemModel.last_price + "";
        streamModel.title = itemModel.title;
        streamModel.pic = itemModel.pic;
        streamModel.h5 = itemModel.h5;
        streamModel.plat = itemModel.platform;
        streamModel.href = itemModel.href;
        streamModel.text = itemModel.text;
        streamModel.type = itemModel.type;

        AppLog.info("convertToMainInfoStreamModel 信息：" + new Gson().toJson(streamModel));
        return streamModel;
    }

    /**
     * Posts the item's commission and price with the device uuid and the action "lastPrice". The
     * coupon screen opens after success and after error alike; the only difference is how many
     * item fields the reply has filled.
     */
    private void fetchPriceHistory(final boolean isBisectionRank, final MainInfoStreamModel.ItemBean itemModel) {
        GainHistoryInfoParmas params = new GainHistoryInfoParmas("http://api.coupon-service.example/api.php");
        params.setAction("lastPrice");
        params.setUid(DeviceIdHelper.getInstance(context).getUuid());
        params.setCommission(itemModel.commission);
        params.setPrice("" + itemModel.price);
        org.xutils.x.http().post(params, new SimpleCallback<GainHistoryRes>() {
            @Override
            public void onSuccess(GainHistoryRes result) {
                handleResult(result);
            }

            // Called from onSuccess only. A null result, a failed result or missing data leaves
            // the item unchanged but still opens the coupon screen.
            public void handleResult(GainHistoryRes result) {
                AppLog.debug("NecessarilyBuyAdapter refreshTag result:" + GsonUtils.getGson().toJson(result));

                if (result != null && result.isSuccess()) {
                    GainHistoryModel data = result.getData();
                    if (data != null) {
                        // The reply is written into the ItemBean held by the feed record itself,
                        // so the fetched values stay on that item for later binds and clicks.
                        itemModel.history_price = data.getHistory_price();
                        if (!isBisectionRank)
                            itemModel.last_price = data.getLast_price();
                        itemModel.rebate_price = data.getRebate_price();

                        // Any m value other than 1 or 3, for example 2, is stored as 0.
                        if (data.getM() == 1) {
                            itemModel.m = 1;
                        } else if (data.getM() == 3) {
                            itemModel.m = 3;
                        } else {
                            itemModel.m = 0;
                        }
                    }
                }

                openCouponDetail(itemModel);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are logged and passed to the base callback, then the coupon screen opens
                // with whatever the item already held.
                AppLog.debug("NecessarilyBuyAdapter onError:" + ex);
                super.onError(ex, isOnCallback);
                openCouponDetail(itemModel);
            }
        });
    }

    /**
     * Converts the item with ApiHelper.fromStreamItem and passes it as a Parcelable extra along
     * with a fixed screen title. The cast requires the converted object to implement Parcelable;
     * otherwise the call throws ClassCastException.
     */
    private void openCouponDetail(final MainInfoStreamModel.ItemBean itemModel) {
        MobclickAgent.onEvent(context, "coupon_view", "list_out");
        Intent intent = new Intent(context,
                CouponsDetailActivity.class);
        intent.putExtra("title", "商品情报");
        intent.putExtra("CouponModel", (Parcelable) ApiHelper.fromStreamItem(itemModel));
        context.startActivity(intent);
    }

    //根据label返回icon图片
    private int getLabelIconRes(List<String> label, int type) {
        // Only the first label is examined and the first matching rule wins, so the order of the
        // checks matters. The first rule needs an exact match and the rest need only a substring.
        // The new-item icon differs for TYPE_PRICE_RADIO. A null or empty list, or no match,
        // returns 0.
        if (label == null || label.size() == 0) {
            return 0;
        } else {
            String strTag = label.get(0);

            if (strTag.equals("历史新低")) {
                return R.drawable.history_lowest_price;
            } else if (strTag.contains("三月最低")) {
                return R.drawable.three_months_price;
            } else if (strTag.contains("一月最低")) {
                return R.drawable.one_month_price;
            } else if (strTag.contains("大折扣")) {
                return R.drawable.big_sale;
            } else if (strTag.contains("新品")) {
                return type == TYPE_PRICE_RADIO ? R.drawable.compare_new_commodity : R.drawable.new_commodity;
            } else if (strTag.contains("全网新低")) {
                return R.drawable.compare_new_minimum_price;
            } else if (strTag.contains("电商新低")) {
                return R.drawable.commerce_new_minimum_price_new;
            } else if (strTag.contains("超值好券")) {
                return R.drawable.sale_coupon;
            } else if (strTag.contains("超值大牌")) {
                return R.drawable.sale_brand;
            }
        }

        return 0;
    }

    private void setLabelTag(TextView tagTv, List<String> label) {
        //最多只显示一个标签
        AppLog.debug("setTag label" + label);

        // Styles the TextView from the first label only. The first three names need an exact match
        // and the rest a substring; each sets text, background and text color. No match leaves the
        // view unchanged.
        if (label != null && label.size() > 0) {
            String strTag = label.get(0);
            if (strTag.equals("历史新低")) {
                tagTv.setText("历史新低");
                tagTv.setBackgroundResource(R.drawable.history_sale_price);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_c19267));
            } else if (strTag.equals("三月最低")) {
                tagTv.setText("三月最低");
                tagTv.setBackgroundResource(R.drawable.history_sale_price);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_c19267));
            } else if (strTag.equals("一月最低")) {
                tagTv.setText("一月最低");
                tagTv.setBackgroundResource(R.drawable.history_sale_price);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_c19267));
            } else if (strTag.contains("大折扣")) {
                tagTv.setText("大折扣");
                tagTv.setBackgroundResource(R.drawable.history_sale_price);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_c19267));
            } else if (strTag.contains("新品")) {
                tagTv.setText("新品");
                tagTv.setBackgroundResource(R.drawable.history_sale_price);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_c19267));
            } else if (strTag.contains("全网新低")) {
                tagTv.setText("全网新低");
                tagTv.setBackgroundResource(R.drawable.compare_commodity_bg);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_9F4000));
            } else if (strTag.contains("电商新低")) {
                tagTv.setText("电商新低");
                tagTv.setBackgroundResource(R.drawable.compare_commodity_bg);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_9F4000));
            } else if (strTag.contains("超值好券 ")) {
                tagTv.setText("超值好券");
                tagTv.setBackgroundResource(R.drawable.history_sale_price);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_c19267));
            } else if (strTag.contains("超值大牌")) {
                tagTv.setText("超值大牌");
                tagTv.setBackgroundResource(R.drawable.history_sale_price);
                tagTv.setTextColor(context.getResources().getColor(R.color.color_c19267));
            }
        }
    }

    /**
     * Each running timer is cancelled before the map is cleared, so no timer keeps writing into
     * rows after the data changes.
     */
    public void cancelAllTimers() {
        if (countDownTimers != null) {
            AppLog.debug("cancelAllTimers size :  " + countDownTimers.size());
            for (Map.Entry<Integer, CountDownTextTimer> entry : countDownTimers.entrySet()) {
                entry.getValue().cancel();
            }
            if (countDownTimers != null)
                countDownTimers.clear();
        }
    }

    /**
     * The new timer starts before it replaces the old one at this position. put returns the
     * previous timer, which is then cancelled, so the map holds at most one live timer per
     * position.
     */
    private void startCountDown(long time, final TextView tv, final int position, final long endTime) {
        AppLog.debug("startCountDown: " + time + ",countDownCounters:" + countDownTimers.size() + ",positon：" + position);
        AppLog.debug("tv " + tv + " position " + position);
        CountDownTextTimer timer = null;

        timer = new CountDownTextTimer(time, 1000, tv, position);
        timer.start();
        CountDownTextTimer oldTimer = countDownTimers.put(position, timer);
        if (oldTimer != null) {
            oldTimer.cancel();
        }
    }

    /**
     * Cancels and removes any countdown currently writing into the given view.
     */
    private void cancelTimerFor(TextView tv) {
        // Compares TextViews by identity: every timer bound to this view, whatever position it was
        // started for, is cancelled. Removal goes through the iterator, which allows removing
        // entries while looping.
        Iterator<Map.Entry<Integer, CountDownTextTimer>> it = countDownTimers.entrySet().iterator();
        while (it.hasNext()) {
            CountDownTextTimer t = it.next().getValue();
            if (t.getTextView() == tv) {
                t.cancel();
                it.remove();
            }
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. Null or empty input returns 0. An
     * unparseable string leaves d as the Date created before the try, so the current time is
     * returned.
     */
    public static long parseDateToMillis(String dateStr) {
        if (TextUtils.isEmpty(dateStr))
            return 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = new Date();
        try {
            d = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }


    /**
     * Formats a duration as HH:mm:ss by treating it as an epoch instant. SimpleDateFormat applies
     * the default zone, so the raw offset is subtracted first: in UTC+8, 90,000 ms minus
     * 28,800,000 formats back to "00:01:30". Durations of a day or more wrap around; the callers
     * here pass less than a day.
     */
    public static String formatHms(long time) {
        time -= TimeZone.getDefault().getRawOffset();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formatter.format(time);
    }

    private boolean hasRedPacket(MainInfoStreamModel streamModel) {
        boolean hasRedPacket = true;
        // With a non-empty user_id, the result is false only when each red-packet flag is either
        // off or accepted by ApiHelper.hasRedPacket with the fixed arguments shown. Any other case
        // returns true.
        if (ConfigStore.getString("user_id", "").length() > 0) {
            if ((!streamModel.schemeRedPakage || ApiHelper.hasRedPacket(8, streamModel.pageNum, streamModel.area, 805))
                    && (!streamModel.shareRedPakage || ApiHelper.hasRedPacket(7, streamModel.pageNum, streamModel.area, 706))) {
                hasRedPacket = false;
            }
        } else {
            // Without a user id, the result is true whenever either flag is set.
            if (!streamModel.shareRedPakage && !streamModel.schemeRedPakage)
                hasRedPacket = false;
        }

        return hasRedPacket;
    }

    /**
     * With isNotifyDataSet true, compares the first id from ApiHelper.getMainInfoStreams() with
     * the first record currently shown. A different id, or a null or empty result, sets
     * hasNewData.
     */
    public void refreshData(boolean isNotifyDataSet, boolean delay) {
        refreshing = false;
        if (isNotifyDataSet) {
            AppLog.debug("mainfrgadapter notifyDataSetChanged");
            refreshing = true;
            List<MainInfoStreamModel> newData = ApiHelper.getMainInfoStreams();

            if (newData != null && newData.size() > 0) {
                if (!newData.get(0).id.equals(dataList.get(0).id)) {
                    hasNewData = true;
                } else {
                    AppLog.debug("mainfrgadapter 没有新数据");
                }
            } else {
                hasNewData = true;
            }
        }

        // Timers are cancelled in every case before notifyDataSetChanged, so rebinding starts
        // fresh countdowns instead of leaving old ones writing into recycled rows.
        cancelAllTimers();
        super.notifyDataSetChanged();
    }

    /**
     * updateTimeText is the header time text and refreshImage is the view that showRefreshHint
     * flashes.
     */
    public static class BaseViewHolder {
        TextView updateTimeText;
        TextView refreshImage;
    }

    public static class SimpleViewHolder extends BaseViewHolder {
        TextView typeText;
        ImageView contentImage;
        TextView titleText;
        TextView keywordText;
        TextView platformText;
        TextView activeTimeText;
    }

    public static class PriceRadioViewHolder extends BaseViewHolder {
        TextView typeText;
        ImageView contentImage;
        TextView titleText;
        TextView keywordText;
        TextView platformText;
        TextView activeTimeText;

    }

    /**
     * Holds views for all three activity image layouts. Each bind makes exactly one of them
     * visible: the strip, the logo layout or the plain thumbnail.
     */
    public static class ActivityViewHolder extends BaseViewHolder {
        TextView typeText;
        ImageView contentImage;
        RelativeLayout jindongLayout;
        AlignedImageView jindongImage;
        TextView jindongText;
        LinearLayout jindongInfoLayout;
        ImageView jindongLogo;
        RelativeLayout juhuasuanLayout;
        AlignedImageView juhuasuanImage;
        ImageView juhuasuanBgImage;
        TextView titleText;
        TextView keywordText;
        TextView platformText;
        TextView activeTimeText;
    }

    /**
     * Three item rows. Each has a plain thumbnail and a strip alternative, and bindDetailItem
     * picks one per item.
     */
    public static class DetailListViewHolder extends BaseViewHolder {
        ImageView necessaryBuyImage;
        TextView titleText;
        LinearLayout lineItem1;

        ImageView itemImage1;
        TextView itemName1;
        TextView itemPrice1;
        RelativeLayout juhuasuanLayout1;
        ImageView juhuasuanBgImage1;
        AlignedImageView juhuasuanImage1;

        LinearLayout lineItem2;

        ImageView itemImage2;
        TextView itemName2;
        TextView itemPrice2;
        RelativeLayout juhuasuanLayout2;
        ImageView juhuasuanBgImage2;
        AlignedImageView juhuasuanImage2;
        LinearLayout lineItem3;

        ImageView itemImage3;
        TextView itemName3;
        TextView itemPrice3;
        RelativeLayout juhuasuanLayout3;
        ImageView juhuasuanBgImage3;
        AlignedImageView juhuasuanImage3;
    }
    /**
     * Header texts plus three card slots. Each slot is a clickable layout with a thumbnail, a
     * title and a second line.
     */
    public static class OnlineCardViewHolder extends BaseViewHolder {
        TextView title;
        TextView subtitle;
        ImageView cardImage1;
        TextView cardText1;
        ImageView cardImage2;
        TextView cardText2;
        ImageView cardImage3;
        TextView cardText3;

        RelativeLayout cardLayout1;
        RelativeLayout cardLayout2;
        RelativeLayout cardLayout3;

        TextView cardContent1;
        TextView cardContent2;
        TextView cardContent3;
    }

    /**
     * Four item rows; only the first three have a medal image.
     */
    public static class RankViewHolder extends BaseViewHolder {
        ImageView necessaryBuyImage;
        TextView rankType;
        TextView rankTime;
        LinearLayout lineItem1;

        ImageView itemImage1;
        TextView itemName1;
        TextView itemPrice1;
        ImageView sortImage1;

        LinearLayout lineItem2;

        ImageView itemImage2;
        TextView itemName2;
        TextView itemPrice2;
        ImageView sortImage2;

        LinearLayout lineItem3;

        ImageView itemImage3;
        TextView itemName3;
        TextView itemPrice3;
        ImageView sortImage3;

        LinearLayout lineItem4;

        ImageView itemImage4;
        TextView itemName4;
        TextView itemPrice4;
    }

    public static class BannerViewHolder extends BaseViewHolder {
        ImageView bannerImage;
    }

    /**
     * Writes the remaining minutes and seconds into one TextView once per second. Hours are not
     * shown because bindTimeText starts a timer only when the hour field is 0. getTextView lets
     * cancelTimerFor find the timer writing into a reused view.
     */
    public class CountDownTextTimer extends CountDownTimer {
        private TextView textView;
        private int position;

        public void setTextView(TextView tv) {
            this.textView = tv;
        }

        public TextView getTextView() {
            return this.textView;
        }

        public CountDownTextTimer(long millisInFuture, long countDownInterval, TextView textView, int position) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            this.position = position;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (textView != null) {
                // For example, 125,000 ms left formats to "00:02:05", shown as "02分05秒" with the
                // leading zeros kept.
                String[] restTime = formatHms(millisUntilFinished).split(":");
                textView.setText(Html.fromHtml("距结束还剩 <font color=\"#ff4b41\">" + restTime[1] + "分" + restTime[2] + "秒</font>"));
            }
        }

        @Override
        public void onFinish() {
            // Finishes with the same ended text that bindTimeText shows for an end time already in
            // the past.
            if (textView != null) {
                textView.setText("活动已结束");
            }
        }
    }

}
