/*
 * Adapts a list of shortcut card models into ListView rows of ten kinds, choosing the layout from
 * each model's type and decoding the row's JSON payload with Gson on every bind. Card rows open
 * detail activities on tap and report each tap to MobclickAgent. Info rows fetch price history and
 * subscription state over HTTP, merge the reply into the row's coupon, and draw a price chart with
 * badges and a buy score. Async callbacks compare the coupon they were started for with the one
 * the recycled holder now carries, and drop replies for rows that were rebound. One subscribed
 * flag, one commission value and one pending login target are shared by all rows; a subscribe tap
 * without an account parks the coupon, asks the host activity for login, and refreshLogin later
 * continues it.
 */
package com.torvovex.helper.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.http.BoutiqueRadioItemModel;
import com.common.cliplib.network.http.BoutiqueRadioModel;
import com.common.cliplib.network.http.BoutiqueRadioOtherItemModel;
import com.common.cliplib.network.http.GetBoutiqueRadioResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppConfig;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.view.AlignedImageView;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.NecessaryBuyListDetailActivity;
import com.torvovex.helper.activity.RankingsProductDetailActivity;
import com.torvovex.helper.activity.ShortcutV2Activity;
import com.torvovex.helper.activity.SingleProductDetailActivity;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.GoodPriceModel;
import com.torvovex.helper.network.data.ShortcutCardModel;
import com.torvovex.helper.network.http.EmptyRecommonResponse;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.network.http.GetSubPriceStateParams;
import com.torvovex.helper.network.http.GetSubPriceStateResponse;
import com.torvovex.helper.network.http.HisPriceParams;
import com.torvovex.helper.network.http.HisPriceResponse;
import com.torvovex.helper.network.http.LoginParams;
import com.torvovex.helper.network.http.LoginRes;
import com.torvovex.helper.network.http.ScWorthBuy01Response;
import com.torvovex.helper.network.http.ScWorthBuy02Response;
import com.torvovex.helper.network.http.SubPriceNotiParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.DensityUtils;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.utils.NotificationPermission;
import com.torvovex.helper.utils.TipPopupUtils;
import com.torvovex.helper.view.HisChartView;
import com.torvovex.helper.view.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Row adapter over the shared model list. context, dataList and getInflater come from
 * BaseItemAdapter; every branch of getView reuses the holder stored in the view's tag when the
 * ListView hands back a recycled view.
 */
public class ShortcutCardAdapter extends BaseItemAdapter<ShortcutCardModel> {

    /**
     * Row kinds read from each model's type field. They double as ListView view type indexes, so
     * each value must stay between 0 and getViewTypeCount() minus one.
     */
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_WORTH_BUYING = 1;
    public static final int TYPE_FIND_COUPON = 2;
    public static final int TYPE_DEPTH_RADIO = 3;
    public static final int TYPE_INFO = 4;
    public static final int TYPE_LOAD_TIP = 5;
    public static final int TYPE_RECOMMEND = 6;
    public static final int TYPE_WORTH_BUYING_TYPE2 = 7;
    public static final int TYPE_EMPTY_RECOMMEND = 8;
    public static final int TYPE_ERROR_RETRY = 9;
    /**
     * Broadcast action sent after a successful login so screens showing account details can reload
     * them.
     */
    public static final String REFRESH_PERSON_ACTION = "com.shihui.ai.REFRESH_PERSON";

    private static final int DEFAULT_ROWS = 5;
    /**
     * Coupon parked by setCouponHolder while a login is pending; refreshLogin reads it back to
     * finish the subscribe tap.
     */
    Coupon coupon;
    /**
     * Holder of the row whose subscribe tap started the pending login, so the icon of that row can
     * change once the subscription goes through.
     */
    InfoHolder couponHolder;
    /**
     * Last calculated rebate, floored at 0.01. bindCouponInfo and getMinMaxPrices both write it,
     * so it holds whatever value the most recently bound or charted row produced.
     */
    private float commission;
    /**
     * Subscription state for the whole adapter, not for each row: checkSubscribeState sets it from
     * the server reply and a successful subscribePrice flips it.
     */
    private boolean subscribed;
    /**
     * Becomes true after the first successful state reply. The subscribe tap trusts subscribed
     * only when this is true and subscribeItemId matches the tapped item.
     */
    private boolean subscribeLoaded = false;
    /**
     * Item id the current subscribed value belongs to; a tap on a different item forces a fresh
     * state query first.
     */
    private String subscribeItemId;
    /**
     * Called when the error row's text is tapped; while it is null the tap does nothing.
     */
    private OnRetryListener retryListener;
    /**
     * Full date label for every chart point, rebuilt by each buildAxisLabels call and handed to
     * the chart right after.
     */
    private String[] xAxisLabels;
    /**
     * Read only for its measured height, which sets how far below the list animateEntrance starts
     * a row.
     */
    private ListView listView;
    /**
     * True while the next bind of the last row should slide in. It is set on construction and on
     * every addItems and setList call, and cleared after one animation.
     */
    private boolean pendingEntranceAnim = false;

    /**
     * Keeps the caller's list object itself rather than a copy, so changes the caller makes to
     * that list are seen by the next getView.
     */
    public ShortcutCardAdapter(Context c, List<ShortcutCardModel> dataList, ListView listView) {
        super(c);
        this.dataList = dataList;
        this.listView = listView;
        this.pendingEntranceAnim = true;
    }

    /**
     * Setting the flag after the base class adds the items makes the next bind of the new last row
     * slide in.
     */
    @Override
    public void addItems(List<ShortcutCardModel> items) {
        super.addItems(items);
        pendingEntranceAnim = true;
    }

    /**
     * Replacing the list also re-arms the entrance slide for the new last row.
     */
    @Override
    public void setList(List<ShortcutCardModel> list) {
        super.setList(list);
        pendingEntranceAnim = true;
    }

    /**
     * Returns the model's type unchanged, so a model type outside 0 to 9 breaks ListView's view
     * recycling.
     */
    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).type;
    }

    /**
     * Must cover every type constant above, 0 through 9, because ListView sizes its recycle bins
     * from this count.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Slides the view up from one list height below its place to its place. With a measured height
     * of 1200 the slide starts 1200 px down and the duration expression gives 1000 ms. Before the
     * list is measured the height is 0, the division yields NaN and the cast gives a duration of
     * 0.
     */
    public void animateEntrance(final View view) {
        int height = listView.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int viewRawY = location[1];

        AppLog.debug("viewRawY : " + viewRawY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height, 0);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration((long) (1000.0 / height * height));
        animator.start();
    }

    /**
     * Binds one row. A recycled convertView is only ever of the same view type, so the cast of its
     * tag matches the branch taken. After the branch, the last row may get the entrance slide.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ShortcutCardModel model = dataList.get(position);
        int type = getItemViewType(position);
        // Loading row: the spinner image only animates if its drawable is an AnimationDrawable, so
        // a static drawable in the layout shows as a still image.
        if (type == TYPE_LOADING) {
            LoadingHolder holder = new LoadingHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.layout_sc_loading_item, null);
                holder.loadingImage = (ImageView) convertView.findViewById(R.id.loading_iv);
                convertView.setTag(holder);
            } else {
                holder = (LoadingHolder) convertView.getTag();
            }
            if (holder.loadingImage.getDrawable() instanceof AnimationDrawable) {
                AppLog.debug("loading view");
                ((AnimationDrawable) holder.loadingImage.getDrawable()).start();
            }
        } else if (type == TYPE_WORTH_BUYING) {
            // Worth-buying row for two platforms: a horizontal brand strip and a flipping category
            // panel, both built from the same JSON payload.
            WorthBuyingHolder holder = new WorthBuyingHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.layout_sc_worth_buying_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.sc_worth_buying_title);
                holder.brandList = (HorizontalListView) convertView.findViewById(R.id.sc_worth_buying_brand);
                holder.categoryFlipper = (ViewFlipper) convertView.findViewById(R.id.sc_worth_buying_category);
                holder.brandTitle = (TextView) convertView.findViewById(R.id.sc_worth_buying_brand_title);
                holder.brandDesc = (TextView) convertView.findViewById(R.id.sc_worth_buying_brand_des);
                holder.categoryTitle = (TextView) convertView.findViewById(R.id.sc_worth_buying_category_title);
                holder.categoryDesc = (TextView) convertView.findViewById(R.id.sc_worth_buying_brand_des);
                convertView.setTag(holder);
            } else {
                holder = (WorthBuyingHolder) convertView.getTag();
            }
            // An empty payload skips all binding, so a recycled row keeps the title and lists of
            // the row it showed before.
            final String jsonStr = model.jsonObject;
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // optString returns an empty string when "plat" is missing, which gives a
                    // title made only of the fixed suffix.
                    final String plat = jsonObject.optString("plat");
                    String title = plat + " · 今天值得买";
                    holder.title.setText(title);
                    // Only these two platform values have brand and category data decoded; any
                    // other value shows the title alone.
                    if ("淘宝".equals(plat) || "京东".equals(plat)) {
                        // The payload is parsed a second time with Gson into the typed brand and
                        // category model that the strip and flipper read.
                        ScWorthBuy01Response.BrandCategoryData brandCategory = AppConfig.getGson().fromJson(jsonStr, ScWorthBuy01Response.BrandCategoryData.class);
                        if (brandCategory != null) {
                            final List<ScWorthBuy01Response.Brand> brands = brandCategory.brand;
                            final List<ScWorthBuy01Response.Category> categories = brandCategory.category;
                            // A new adapter is created on each bind, so the strip always shows
                            // this row's brands even in a recycled view.
                            BrandAdapter adapter = new BrandAdapter(context, brands);
                            holder.brandList.setAdapter(adapter);
                            fillCategoryFlipper(holder.categoryFlipper, categories, plat);

                            // The listener holds this bind's brand list and platform, so the
                            // tapped position indexes the same list the strip is showing.
                            holder.brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if ("淘宝".equals(plat)) {
                                        MobclickAgent.onEvent(context, "salecard_view", "tb_cd1");
                                    } else if ("京东".equals(plat)) {
                                        MobclickAgent.onEvent(context, "salecard_view", "jd_cd1");
                                    }

                                    ScWorthBuy01Response.Brand brand = brands.get(position);
                                    Intent intent = new Intent(context, SingleProductDetailActivity.class);
                                    MainInfoStreamModel stream = new MainInfoStreamModel();
                                    stream.id = brand.id;
                                    // The detail title joins the brand name and benefit text with
                                    // a comma, for example a name "A" and benefit "B" become
                                    // "A,B".
                                    stream.title = brand.brand_name + "," + brand.benefit_text;
                                    stream.pic = brand.pic;
                                    stream.h5 = brand.h5;
                                    stream.plat = plat;
                                    stream.href = brand.url;
                                    stream.type = "activity";
                                    stream.platform = brand.platform;
                                    stream.logo = brand.logo;
                                    stream.benefit_text = brand.benefit_text;
                                    // A one-element label list is built even when brand.label is
                                    // null; the element is then null.
                                    List<String> label = new ArrayList<>();
                                    label.add(brand.label);
                                    stream.label = label;
                                    intent.putExtra("MainInfoStreamModel", stream);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or binding, such as a malformed payload, is only
                    // logged, and the row keeps whatever parts were bound before the failure.
                    AppLog.debug(Log.getStackTraceString(e));
                }
            }

        } else if (type == TYPE_WORTH_BUYING_TYPE2) {
            // Second worth-buying layout for two other platforms: a brand grid plus one featured
            // category card that is either a ranking or a shopping list.
            WorthBuyingType2Holder holder = new WorthBuyingType2Holder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.layout_sc_worth_buying_type2_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.sc_worth_buying_type2_title);
                holder.brandList = (HorizontalListView) convertView.findViewById(R.id.sc_worth_buying_type2_brand);
                holder.brandTitle = (TextView) convertView.findViewById(R.id.sc_worth_buying_type2_brand_title);
                holder.brandDesc = (TextView) convertView.findViewById(R.id.sc_worth_buying_type2_brand_des);
                holder.categoryTitle = (TextView) convertView.findViewById(R.id.sc_worth_buying_type2_category_title);
                holder.categoryDesc = (TextView) convertView.findViewById(R.id.sc_worth_buying_type2_category_des);
                holder.categoryImage = (ImageView) convertView.findViewById(R.id.sc_worth_buying_type2_category_iv);
                holder.categoryName = (TextView) convertView.findViewById(R.id.sc_worth_buying_type2_category_name_tv);
                holder.contrastLayout = (RelativeLayout) convertView.findViewById(R.id.sc_worth_buying_type2_contrast_rl);
                holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.rl_worth_buy_bg);
                convertView.setTag(holder);
            } else {
                holder = (WorthBuyingType2Holder) convertView.getTag();
            }
            final String jsonStr = model.jsonObject;
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    final String plat = jsonObject.optString("plat");
                    String title = plat + " · 今天值得买";
                    holder.title.setText(title);

                    // Fixed headings are set before decoding, and the brand heading text depends
                    // on which of the two platforms this is.
                    if ("小米".equals(plat) || "网易".equals(plat)) {
                        holder.brandDesc.setText("今天这些宝贝都有优惠");
                        holder.categoryTitle.setText("识惠清单");
                        holder.categoryDesc.setText("每日精选必买清单");
                        if("小米".equals(plat)){
                            holder.brandTitle.setText("有品推荐");
                        }else if("网易".equals(plat)){
                            holder.brandTitle.setText("严选推荐");
                        }
                        ScWorthBuy02Response.BrandCategoryData brandCategory = AppConfig.getGson().fromJson(jsonStr, ScWorthBuy02Response.BrandCategoryData.class);
                        if (brandCategory != null) {
                            final List<ScWorthBuy02Response.Brand> brands = brandCategory.brand;
                            final List<ScWorthBuy02Response.Category> categories = brandCategory.category;
                            // BrandGridAdapter shows the type-2 brand models; it is replaced on
                            // every bind like the type-1 strip.
                            BrandGridAdapter adapter = new BrandGridAdapter(context, brands);
                            holder.brandList.setAdapter(adapter);

                            // Only the first category is used. A null or empty category list makes
                            // get(0) throw, the catch below logs it, and the row keeps the brand
                            // grid but none of the card text, image or tap handler.
                            final ScWorthBuy02Response.Category firstCategory = categories.get(0);
                            holder.categoryName.setText(firstCategory.title);
                            // The image URL is rewritten for a 200x200 size before loading, with a
                            // rounded placeholder shown until it arrives.
                            String url = CouponUtils.resizeImageUrl(firstCategory.img, "200x200");
                            ApiHelper.loadImage(context, url, R.drawable.image_cover_round, holder.categoryImage);

                            // A "ranking" category replaces the card name with "time | platform",
                            // swaps both headings and uses the ranking background; any other type
                            // keeps the list background.
                            if ("ranking".equals(firstCategory.type)) {
                                String textTip = firstCategory.time + " | " + firstCategory.platform;
                                holder.categoryName.setText(textTip);
                                holder.categoryTitle.setText("严选排行");
                                holder.categoryDesc.setText("每日最优惠的排行");
                                holder.bgLayout.setBackgroundResource(R.drawable.shape_rank_tvbg);
                            } else {
                                holder.bgLayout.setBackgroundResource(R.drawable.shape_necessary_tvbg);
                            }

                            // Taps on the grid log a card event tagged by platform and open the
                            // product detail with type "simple", using the brand's image list as
                            // its picture.
                            holder.brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if("小米".equals(plat)){//小米有品
                                        MobclickAgent.onEvent(context, "goodscard_view", "yp_cd1");
                                    }else if("网易".equals(plat)){
                                        MobclickAgent.onEvent(context, "goodscard_view", "yx_cd1");
                                    }

                                    ScWorthBuy02Response.Brand brand = brands.get(position);
                                    Intent intent = new Intent(context, SingleProductDetailActivity.class);
                                    MainInfoStreamModel stream = new MainInfoStreamModel();
                                    stream.id = brand.id;
                                    stream.title = brand.title;
                                    stream.pic = brand.image_list;
                                    stream.h5 = brand.h5;
                                    stream.plat = plat;
                                    stream.href = brand.href;
                                    stream.type = "simple";
                                    List<String> label = new ArrayList<>();
                                    label.add(brand.label);
                                    stream.label = label;
                                    intent.putExtra("MainInfoStreamModel", stream);
                                    context.startActivity(intent);
                                }
                            });

                            // The card tap checks the category type again: rankings open the
                            // ranking detail screen and anything else opens the shopping list
                            // detail.
                            holder.contrastLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("ranking".equals(firstCategory.type)) {
                                        if("小米".equals(plat)){//小米有品
                                            MobclickAgent.onEvent(context, "topcard_view", "yp_cd1");
                                        }else if("网易".equals(plat)){
                                            MobclickAgent.onEvent(context, "topcard_view", "yx_cd1");
                                        }

                                        Intent intent = new Intent(context, RankingsProductDetailActivity.class);
                                        MainInfoStreamModel streamModel = new MainInfoStreamModel();
                                        streamModel.id = firstCategory.id;
                                        streamModel.text = firstCategory.title;
                                        streamModel.img = firstCategory.img;
                                        streamModel.url = firstCategory.h5;
                                        streamModel.time = firstCategory.time;
                                        streamModel.platform = firstCategory.platform;
                                        intent.putExtra("MainInfoStreamModel", streamModel);
                                        context.startActivity(intent);
                                    } else {
                                        if("小米".equals(plat)){//小米有品
                                            MobclickAgent.onEvent(context, "listcard_view", "yp_cd1");
                                        }else if("网易".equals(plat)){
                                            MobclickAgent.onEvent(context, "listcard_view", "yx_cd1");
                                        }

                                        Intent intent = new Intent(context, NecessaryBuyListDetailActivity.class);
                                        BuyArticleModel buyArticleModel = new BuyArticleModel();
                                        buyArticleModel.name = firstCategory.title;
                                        buyArticleModel.url = firstCategory.h5;
                                        buyArticleModel.piclist = firstCategory.img;
                                        buyArticleModel.id = firstCategory.id;
                                        intent.putExtra("buyArticleModel", buyArticleModel);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Same fallback as the first worth-buying branch: any exception is logged and
                    // the row stays partly bound.
                    AppLog.debug(Log.getStackTraceString(e));
                }
            }

        } else if (type == TYPE_FIND_COUPON) {
            // Prompt row that sends the user to the main app to turn on coupon finding; its text
            // is fixed and does not depend on the model payload.
            FindCouponHolder holder = new FindCouponHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.layout_sc_open_find_coupon_item, null);
                holder.mainTip = (TextView) convertView.findViewById(R.id.sc_find_coupon_tip_main_tv);
                holder.subTip = (TextView) convertView.findViewById(R.id.sc_find_coupon_tip_tv01);
                convertView.setTag(holder);
            } else {
                holder = (FindCouponHolder) convertView.getTag();
            }
            // The second half of the tip is wrapped in font and strong tags, so it must go through
            // Html.fromHtml to show highlighted rather than as raw tags.
            String tip1 = "找券、比价、查历史低价，" + "<font color=\"#ff5a00\"><strong> 只需3步!</strong></font>";
            String tip2 = "去「" + context.getString(R.string.app_name) + "」开启找券功能";
            holder.mainTip.setText(Html.fromHtml(tip1));
            holder.subTip.setText(tip2);
            // The whole row is tappable; the tap logs an event and asks ApiHelper.launchApp to
            // start the app with the given package name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "gotosh_click");
                    ApiHelper.launchApp(context, "com.shihui.ai");
                }
            });
        } else if (type == TYPE_ERROR_RETRY) {
            // Error row with a retry text and an icon that spins while a retry runs.
            ErrorRetryHolder holder = new ErrorRetryHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_error_retry_speech, null);
                holder.text = (TextView) convertView.findViewById(R.id.sc_error_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.sc_error_icon);
                convertView.setTag(holder);
            } else {
                holder = (ErrorRetryHolder) convertView.getTag();
            }
            // Clearing the animation on every bind stops a recycled row from still spinning after
            // the retry has finished and the list was redrawn.
            holder.icon.clearAnimation();
            // The holder is copied into a final local so the anonymous listener can reach its
            // icon.
            final ErrorRetryHolder retryHolder = holder;
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a registered listener the tap neither spins the icon nor retries.
                    if (retryListener != null) {
                        // The spin is loaded from a resource and given a linear interpolator so it
                        // turns at a steady rate, then the listener is called to run the retry.
                        Animation roundAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sc_error_loading);
                        LinearInterpolator linearInterpolator = new LinearInterpolator();
                        roundAnimation.setInterpolator(linearInterpolator);
                        retryHolder.icon.startAnimation(roundAnimation);
                        retryListener.onClick();
                    }
                }
            });
        } else if (type == TYPE_DEPTH_RADIO) {
            // Depth-radio row: up to four panels (price parity, brand parity, category parity,
            // shopping list) whose visibility is decided by bindDepthRadio.
            DepthRadioHolder holder = new DepthRadioHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.fragment_sc_depthradio, null);
                holder.goodParityLayout = convertView.findViewById(R.id.line_good_parity);
                holder.goodParityImage = convertView.findViewById(R.id.img_good_parity);
                holder.goodParityTitle = convertView.findViewById(R.id.tv_good_parity_title);
                holder.goodParityPlat = convertView.findViewById(R.id.tv_good_parity_plat);
                holder.brandParityLayout = convertView.findViewById(R.id.rl_brand_parity);
                holder.brandName = convertView.findViewById(R.id.tv_brand_name);
                holder.brandList = convertView.findViewById(R.id.sc_brand_cp);
                holder.categoryParityLayout = convertView.findViewById(R.id.rl_category_parity);
                holder.categoryName = convertView.findViewById(R.id.tv_category_name);
                holder.categoryNameTitle = convertView.findViewById(R.id.tv_category_name_title);
                holder.flipperImage = convertView.findViewById(R.id.vf_img);
                holder.titleText = convertView.findViewById(R.id.tv_title);
                holder.contentText = convertView.findViewById(R.id.tv_content);
                holder.necessaryBuyLayout = convertView.findViewById(R.id.line_necessarybuy);
                holder.necessaryBuyImage = convertView.findViewById(R.id.img_necessarybuy);
                holder.necessaryBuyTitle = convertView.findViewById(R.id.text_title);
                holder.rankLayout = convertView.findViewById(R.id.line_rank);
                holder.rankImage = convertView.findViewById(R.id.img_rank);
                holder.rankType = convertView.findViewById(R.id.rank_type);
                convertView.setTag(holder);
            } else {
                holder = (DepthRadioHolder) convertView.getTag();
            }

            // Gson returns null for a null or empty payload, and bindDepthRadio then leaves every
            // panel as the recycled view had it.
            String jsonStr = dataList.get(position).jsonObject;
            GetBoutiqueRadioResponse response = AppConfig.getGson().fromJson(jsonStr, GetBoutiqueRadioResponse.class);
            bindDepthRadio(holder, response, dataList.get(position).lastpkg);

        } else if (type == TYPE_INFO) {
            // Info row for one item: coupon and rebate buttons, subscribe button and price-history
            // chart.
            InfoHolder holder = new InfoHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.fragment_sc_info, null);
                holder.noRebateButton = convertView.findViewById(R.id.no_rebate_btn);
                holder.aboutCouponLayout = convertView.findViewById(R.id.sc_info_about_coupon);
                holder.rebateButton = convertView.findViewById(R.id.rebate_btn);
                holder.subscribeButton = convertView.findViewById(R.id.sc_info_subscribe);
                holder.getCouponButton = convertView.findViewById(R.id.sc_info_get_coupon);
                holder.hisChart = convertView.findViewById(R.id.sc_info_good_his_price_view);
                holder.hisPriceLayout = convertView.findViewById(R.id.sc_info_good_his_price_rl);
                holder.waitLayout = holder.aboutCouponLayout.findViewById(R.id.wait_layout);
                holder.waitProgress = holder.aboutCouponLayout.findViewById(R.id.wait_progress_bar);
                holder.waitText = holder.aboutCouponLayout.findViewById(R.id.wait_textview);
                holder.emptyImage = holder.aboutCouponLayout.findViewById(R.id.empty_img);
                holder.waitRetryButton = holder.aboutCouponLayout.findViewById(R.id.wait_loading_again);
                holder.historyMinimum = convertView.findViewById(R.id.history_minimum);
                holder.monthMinimum = convertView.findViewById(R.id.month_minimum);
                holder.discountPercent = convertView.findViewById(R.id.discounts_percent);
                holder.titleText = convertView.findViewById(R.id.sc_info_title);
                holder.goCouponLayout = convertView.findViewById(R.id.line_go_coupon);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            // Each bind decodes a new Coupon, so the coupon object differs from the one an earlier
            // bind of this view decoded.
            String jsonStr = dataList.get(position).jsonObject;
            // 点击监听持有与历史价格回填相同的优惠券对象
            final Coupon coupon = AppConfig.getGson().fromJson(jsonStr, Coupon.class);
            // Storing that object on the holder is what lets async replies detect that the view
            // has since been rebound to another item.
            holder.coupon = coupon;
            // One listener serves all three buttons and tells them apart by view id.
            CouponClickListener listener = new CouponClickListener(coupon, holder);
            holder.subscribeButton.setOnClickListener(listener);
            holder.getCouponButton.setOnClickListener(listener);
            holder.rebateButton.setOnClickListener(listener);

            AppLog.debug("mCoupon " + jsonStr);
            // The title, price, picture and link that applyHistoryPrice fills in land on this
            // object, which the click listener above also holds.
            if (null != coupon && !TextUtils.isEmpty(coupon.getItemId()) && dataList.get(position).mIsInTaobaoOrTmall) {
                // No cached history yet: the chart is hidden, the waiting panel shown, and a fetch
                // starts. Because the reply is not written back to this model here, each bind of
                // the row before the cache is filled starts another request.
                if (TextUtils.isEmpty(dataList.get(position).jsonHistoryPrice)) {
                    holder.hisPriceLayout.setVisibility(View.GONE);
                    holder.waitLayout.setVisibility(View.VISIBLE);
                    fetchHistoryPrice(coupon, holder, position);
                    // The subscribe state is only asked for when an account id is stored;
                    // logged-out users see the default icon.
                    String accId = ConfigStore.getString("user_id", "");
                    if (accId.length() > 0) {
                        checkSubscribeState(false, coupon, holder);
                    }
                } else {
                    // A cached reply is drawn straight away without a request, and the subscribe
                    // icon follows the adapter-wide flag.
                    HisPriceResponse response = AppConfig.getGson().fromJson(dataList.get(position).jsonHistoryPrice, HisPriceResponse.class);
                    if (null != response && response.isSuccess() && null != response.data) {
                        holder.hisPriceLayout.setVisibility(View.VISIBLE);
                        holder.waitLayout.setVisibility(View.GONE);
                        HisPriceResponse hisPriceResponse = AppConfig.getGson().fromJson(dataList.get(position).jsonHistoryPrice, HisPriceResponse.class);
                        applyHistoryPrice(coupon, holder, hisPriceResponse, position);
                        // A true flag shows the subscribed icon and a false flag the hover icon,
                        // the same pair subscribePrice swaps between.
                        if (subscribed) {
                            holder.subscribeButton.setImageResource(R.drawable.float_subscribe_price_normal);
                        } else {
                            holder.subscribeButton.setImageResource(R.drawable.float_subscribe_price_normal_hover);
                        }
                    } else {
                        // A cached reply that failed or has no data falls back to a one-point
                        // model built from the coupon's price. When that price is 0 the model is
                        // null and the empty-history message is shown instead of a chart.
                        GoodPriceModel hisModel = buildPriceModel(coupon);
                        if (hisModel != null) {
                            holder.waitLayout.setVisibility(View.GONE);
                            holder.hisPriceLayout.setVisibility(View.VISIBLE);
                        }
                        showHistoryState(hisModel, PriceStatus.EMPTY, coupon, holder, position);
                    }
                }
            }
            // Runs for every info row, but only changes views when the coupon has an item id and
            // the model is flagged as in one of the supported shopping apps.
            bindCouponInfo(holder, coupon, dataList.get(position).mIsFirst, dataList.get(position).mIsInTaobaoOrTmall);
        } else if (type == TYPE_LOAD_TIP) {
            // Progress tip row: the text depends on loadingState and on loadingBefore, which holds
            // the search name, a coupon amount, a rebate amount or a plain message.
            LoadTipHolder holder = new LoadTipHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_load_before_tip, null);
                holder.tipText = convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (LoadTipHolder) convertView.getTag();
            }

            // State 1 shows the searched name in red; a state outside 1 to 4 leaves the recycled
            // text as it was.
            if (dataList.get(position).loadingState == 1) {//还没结束
                String tip = "<font color='#333333'>主人想找</font><font color='#ff4941'>" + dataList.get(position).loadingBefore + "！</font>";
                holder.tipText.setText(Html.fromHtml(tip));
            } else if (dataList.get(position).loadingState == 2) {//找到结果--找到ulanprice
                // State 2 formats loadingBefore as a float into the coupon amount string resource,
                // so the amount must be numeric text.
                String tip = "<font color='#333333'>找到 </font><font color='#ff4941'>"
                        + String.format(context.getString(R.string.coupon_ulanprice),
                        AccessFitUtils.formatString2Float(dataList.get(position).loadingBefore)) + "</font><font color='#333333'> 券！</font>";
                holder.tipText.setText(Html.fromHtml(tip));
            } else if (dataList.get(position).loadingState == 3) {//找到结果--找到rp
                // State 3 does the same with the rebate string resource and a different closing
                // phrase.
                String tip = "<font color='#333333'>找到约 </font><font color='#ff4941'>"
                        + String.format(context.getString(R.string.rp_price),
                        AccessFitUtils.formatString2Float(dataList.get(position).loadingBefore)) + "</font><font color='#333333'> 返利红包！</font>";
                holder.tipText.setText(Html.fromHtml(tip));
            } else if (dataList.get(position).loadingState == 4) {//未找到结果
                // State 4 shows loadingBefore as is, wrapped in the grey font tag.
                String tip = "<font color='#333333'>" + dataList.get(position).loadingBefore + "</font>";
                holder.tipText.setText(Html.fromHtml(tip));
            }
        } else if (type == TYPE_RECOMMEND) {
            // Single recommendation row built from a boutique radio reply; the layout and wording
            // are picked from the radio's type, activity name and logo.
            RecommendHolder holder = new RecommendHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_coupon_recommond, null);
                holder.boutiqueImage = convertView.findViewById(R.id.boutique_img);
                holder.parityImage = convertView.findViewById(R.id.img_good_parity);
                holder.parityTitle = convertView.findViewById(R.id.tv_good_parity_title);
                holder.brandLine = convertView.findViewById(R.id.line_brand);
                holder.brandLogo = convertView.findViewById(R.id.brand_logo);
                convertView.setTag(holder);
            } else {
                holder = (RecommendHolder) convertView.getTag();
            }

            final String jsonStr = dataList.get(position).jsonObject;
            final GetBoutiqueRadioResponse response = AppConfig.getGson().fromJson(jsonStr, GetBoutiqueRadioResponse.class);
            // A missing reply or data leaves the row unbound and without a tap handler from this
            // bind.
            if (response != null && response.data != null) {
                final BoutiqueRadioModel radio = response.data;
                // Brand radios with an activity name and a logo show the logo strip over a
                // left-aligned image; without a logo they use the right-aligned parity image.
                if (radio.type.equals("brand")) {//品牌&品牌活动
                    if (!TextUtils.isEmpty(radio.activity_name)) {
                        if (!TextUtils.isEmpty(radio.activity_logo)) {

                            holder.parityImage.setVisibility(View.GONE);
                            holder.brandLine.setVisibility(View.VISIBLE);
                            // ApiHelper.buildImageUrl gets the logo URL with a 200x200 size
                            // argument, then loadImage fills the logo with a rounded placeholder
                            // until it loads.
                            String url = ApiHelper.buildImageUrl(radio.activity_logo, "200x200", "200", "");
                            ApiHelper.loadImage(context, url, R.drawable.image_cover_round, holder.brandLogo);
                            loadAlignedImage(holder.boutiqueImage, radio.activity_img, true, 45);

                            // The message is picked by the platform name's prefix, checked in
                            // order; a platform matching none of the four prefixes gets a generic
                            // sentence built from the platform and activity names.
                            if (radio.platform.startsWith("京东秒杀")) {
                                String tip = radio.other_name + "正在京东秒杀进行品牌秒杀活动！快去看看！";
                                holder.parityTitle.setText(tip);
                            } else if (radio.platform.startsWith("京东闪购")) {
                                String tip = radio.other_name + "正在京东闪购进行品牌闪购活动，快去看看！";
                                holder.parityTitle.setText(tip);
                            } else if (radio.platform.startsWith("淘抢购")) {
                                String tip = radio.other_name + "正在淘抢购进行品牌抢购活动，快去看看！";
                                holder.parityTitle.setText(tip);
                            } else if (radio.platform.startsWith("聚划算")) {
                                String tip = radio.other_name + "正在聚划算进行品牌团活动，快去看看！";
                                holder.parityTitle.setText(tip);
                            } else {
                                String tip = radio.other_name + "正在" + radio.platform + "进行" + radio.activity_name + "活动！快去看看！";
                                holder.parityTitle.setText(tip);
                            }

                        } else {
                            // Without a logo the brand strip is hidden and the activity image is
                            // shown right-aligned in the parity image view.
                            holder.parityImage.setVisibility(View.VISIBLE);
                            holder.brandLine.setVisibility(View.GONE);
                            loadAlignedImage(holder.parityImage, radio.activity_img, false, 45);

                            if (radio.platform.startsWith("京东秒杀")) {
                                String tip = radio.other_name + "正在京东秒杀进行品类秒杀活动！快去看看！";
                                holder.parityTitle.setText(tip);
                            } else if (radio.platform.startsWith("京东闪购")) {
                                String tip = radio.other_name + "正在京东闪购进行品牌闪购活动，快去看看！";
                                holder.parityTitle.setText(tip);
                            } else if (radio.platform.startsWith("淘抢购")) {
                                String tip = radio.other_name + "正在淘抢购进行品牌抢购活动，快去看看！";
                                holder.parityTitle.setText(tip);
                            } else if (radio.platform.startsWith("聚划算")) {
                                String tip = radio.other_name + "正在聚划算进行品牌团活动，快去看看！";
                                holder.parityTitle.setText(tip);
                            } else {
                                String tip = radio.other_name + "正在" + radio.platform + "进行" + radio.activity_name + "活动！快去看看！";
                                holder.parityTitle.setText(tip);
                            }
                        }
                    } else {
                        // Brand radio with no activity: only the product image and a
                        // price-comparison sentence with the lowest price are shown.
                        holder.parityImage.setVisibility(View.GONE);
                        holder.brandLine.setVisibility(View.GONE);
                        String url = ApiHelper.buildImageUrl(radio.img, "200x200", "200", "");
                        ApiHelper.loadImage(context, url, R.drawable.image_cover_round, holder.boutiqueImage);
                        // formatPrice turns the numeric price into the displayed text, and the
                        // HTML colours the price red between grey text.
                        String title = "<font color='#333333'>" + radio.other_name + "其他电商也有售。</font>"
                                + "<font color='#ff4941'>￥" + CouponUtils.formatPrice(radio.price) + "起</font>"
                                + "<font color='#333333'>，" + radio.name + "。</font>";
                        holder.parityTitle.setText(Html.fromHtml(title));
                    }

                } else if (radio.type.equals("category")) {//品类&品类活动
                    // Category radios with an activity always use the right-aligned parity image,
                    // since no logo variant exists for them.
                    if (!TextUtils.isEmpty(radio.activity_name)) {
                        holder.parityImage.setVisibility(View.VISIBLE);
                        holder.brandLine.setVisibility(View.GONE);
                        loadAlignedImage(holder.parityImage, radio.activity_img, false, 45);

                        if (radio.platform.startsWith("京东秒杀")) {
                            String tip = radio.other_name + "正在京东秒杀进行品类秒杀活动！快去看看！";
                            holder.parityTitle.setText(tip);
                        } else if (radio.platform.startsWith("京东闪购")) {
                            String tip = radio.other_name + "正在京东闪购进行品牌闪购活动，快去看看！";
                            holder.parityTitle.setText(tip);
                        } else if (radio.platform.startsWith("淘抢购")) {
                            String tip = radio.other_name + "正在淘抢购进行品牌抢购活动，快去看看！";
                            holder.parityTitle.setText(tip);
                        } else if (radio.platform.startsWith("聚划算")) {
                            String tip = radio.other_name + "正在聚划算进行品牌团活动，快去看看！";
                            holder.parityTitle.setText(tip);
                        } else {
                            String tip = radio.other_name + "正在" + radio.platform + "进行" + radio.activity_name + "活动！快去看看！";
                            holder.parityTitle.setText(tip);
                        }
                    } else {
                        // Category radio with no activity falls back to the same price-comparison
                        // layout as a brand without activity.
                        holder.parityImage.setVisibility(View.GONE);
                        holder.brandLine.setVisibility(View.GONE);
                        String url = ApiHelper.buildImageUrl(radio.img, "200x200", "200", "");
                        ApiHelper.loadImage(context, url, R.drawable.image_cover_round, holder.boutiqueImage);
                        String title = "<font color='#333333'>" + radio.other_name + "其他电商也有售。</font>"
                                + "<font color='#ff4941'>￥" + CouponUtils.formatPrice(radio.price) + "起</font>"
                                + "<font color='#333333'>，" + radio.name + "。</font>";
                        holder.parityTitle.setText(Html.fromHtml(title));
                    }

                } else {
                    // Any other radio type is treated as a single product that is cheapest on
                    // radio.plat.
                    holder.parityImage.setVisibility(View.GONE);
                    holder.brandLine.setVisibility(View.GONE);
                    String url = ApiHelper.buildImageUrl(radio.img, "200x200", "200", "");
                    ApiHelper.loadImage(context, url, R.drawable.image_cover_round, holder.boutiqueImage);
                    String title = "<font color='#333333'>这个宝贝</font>"
                            + "<font color='#ff4941'>" + radio.plat + "最便宜，仅售￥" + CouponUtils.formatPrice(radio.price) + "！</font>";
                    holder.parityTitle.setText(Html.fromHtml(title));
                }

                // The tap repeats the layout test: brand or category with an activity opens an
                // activity-style detail, everything else a price-comparison detail, each with its
                // own analytics event.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((radio.type.equals("brand") || radio.type.equals("category"))
                                && !TextUtils.isEmpty(radio.activity_name)) {//品牌或品类活动
                            MobclickAgent.onEvent(context, "salecard_view", "widget");

                            Intent intent = new Intent(context, SingleProductDetailActivity.class);
                            MainInfoStreamModel stream = new MainInfoStreamModel();
                            stream.id = radio.id;
                            // last_price is sent as text by appending an empty string to the
                            // numeric price.
                            stream.last_price = radio.price + "";
                            stream.title = radio.name;
                            stream.pic = radio.img;
                            stream.plat = radio.plat;
                            stream.href = radio.href;
                            stream.type = "activity";
                            stream.h5 = radio.activity_url;
                            stream.platform = radio.platform;
                            stream.logo = radio.logo;
                            stream.benefit_text = radio.benefit_text;
                            stream.text = "";
                            intent.putExtra("MainInfoStreamModel", stream);
                            context.startActivity(intent);
                        } else {
                            MobclickAgent.onEvent(context, "paritycard_view", "widget");

                            Intent intent = new Intent(context, SingleProductDetailActivity.class);
                            MainInfoStreamModel stream = new MainInfoStreamModel();
                            stream.id = radio.id;
                            stream.last_price = radio.price + "";
                            stream.title = radio.name;
                            stream.pic = radio.img;
                            stream.plat = radio.plat;
                            stream.href = radio.href;
                            stream.type = "price_radio";
                            stream.h5 = radio.url;
                            stream.text = "";
                            intent.putExtra("MainInfoStreamModel", stream);
                            context.startActivity(intent);
                        }
                    }
                });
            }

        } else if (type == TYPE_EMPTY_RECOMMEND) {
            // Recommendation row shown when nothing was found; the payload type picks one of three
            // panels: ranking, brand or category activity, or shopping list.
            EmptyRecommendHolder holder = new EmptyRecommendHolder();
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_empty_recomm, null);
                holder.brandLayout = convertView.findViewById(R.id.line_brand);
                holder.boutiqueImage = convertView.findViewById(R.id.boutique_img);
                holder.brandLineLayout = convertView.findViewById(R.id.line_brand_ly);
                holder.brandLogo = convertView.findViewById(R.id.brand_logo);
                holder.parityImage = convertView.findViewById(R.id.img_good_parity);
                holder.parityTitle = convertView.findViewById(R.id.tv_good_parity_title);
                holder.rankLayout = convertView.findViewById(R.id.line_rank);
                holder.rankImage = convertView.findViewById(R.id.img_rank);
                holder.rankType = convertView.findViewById(R.id.rank_type);
                holder.necessaryBuyLayout = convertView.findViewById(R.id.line_necessarybuy);
                holder.necessaryBuyImage = convertView.findViewById(R.id.img_necessarybuy);
                holder.necessaryBuyTitle = convertView.findViewById(R.id.text_title);
                convertView.setTag(holder);
            } else {
                holder = (EmptyRecommendHolder) convertView.getTag();
            }

            final String jsonStr = dataList.get(position).jsonObject;
            // A null or empty payload makes Gson return null, and reading data from it then throws
            // out of getView.
            EmptyRecommonResponse recomResponse = AppConfig.getGson().fromJson(jsonStr, EmptyRecommonResponse.class);
            if (recomResponse.data != null && !TextUtils.isEmpty(recomResponse.data.type)) {
                final EmptyRecommonResponse.EmptyRecommonModel emptyModel = recomResponse.data;
                // An unknown type leaves every panel and tap handler as the recycled view had
                // them.
                switch (recomResponse.data.type) {
                    case "ranking": //排行榜
                        holder.brandLayout.setVisibility(View.GONE);
                        holder.rankLayout.setVisibility(View.VISIBLE);
                        holder.necessaryBuyLayout.setVisibility(View.GONE);
                        holder.rankType.setText(emptyModel.title);
                        // A fixed image-processing suffix asking for width 656 and height 280 is
                        // appended before a rounded load.
                        String imgRank = emptyModel.img + "?imageView2/1/w/656/h/280";
                        ApiHelper.loadImageRounded(context, imgRank, R.drawable.image_cover_round, holder.rankImage);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(context, "topcard_view", "widget");
                                Intent intent = new Intent(context, RankingsProductDetailActivity.class);
                                MainInfoStreamModel streamModel = new MainInfoStreamModel();
                                streamModel.id = emptyModel.id;
                                streamModel.text = emptyModel.title;
                                streamModel.platform = emptyModel.platform;
                                streamModel.time = emptyModel.time;
                                streamModel.img = emptyModel.img;
                                streamModel.url = emptyModel.h5;
                                intent.putExtra("MainInfoStreamModel", streamModel);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    // Brand and category share one branch; only the image placement differs.
                    case "brand"://品牌
                    case "category"://品类
                        // For one platform value a category shows the left-aligned parity image
                        // and a brand shows the big image with its logo strip; every other
                        // platform always uses the parity image.
                        if (recomResponse.data.plat.equals("京东")) {
                            if (recomResponse.data.type.equals("category")) {
                                loadAlignedImage(holder.parityImage, recomResponse.data.pic, true, 45);
                                holder.parityImage.setVisibility(View.VISIBLE);
                                holder.brandLineLayout.setVisibility(View.GONE);
                            } else {
                                loadAlignedImage(holder.boutiqueImage, recomResponse.data.pic, true, 45);
                                holder.parityImage.setVisibility(View.GONE);
                                holder.brandLineLayout.setVisibility(View.VISIBLE);
                                String brandLogoURL = ApiHelper.buildImageUrl(recomResponse.data.logo, "200x200", "200", "");
                                ApiHelper.loadImage(context, brandLogoURL, R.drawable.image_cover_round, holder.brandLogo);
                            }
                        } else {
                            loadAlignedImage(holder.parityImage, recomResponse.data.pic, true, 45);
                            holder.parityImage.setVisibility(View.VISIBLE);
                            holder.brandLineLayout.setVisibility(View.GONE);
                        }
                        // The brand panel is shown and the other two hidden after the images are
                        // set, so each value of the switch leaves exactly one panel visible.
                        holder.brandLayout.setVisibility(View.VISIBLE);
                        holder.rankLayout.setVisibility(View.GONE);
                        holder.necessaryBuyLayout.setVisibility(View.GONE);
                        holder.parityTitle.setText(recomResponse.data.brand_name);

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(context, "salecard_view", "widget");
                                Intent intent = new Intent(context, SingleProductDetailActivity.class);
                                MainInfoStreamModel streamModel = new MainInfoStreamModel();
                                streamModel.id = emptyModel.id;
                                streamModel.title = emptyModel.title;
                                streamModel.pic = emptyModel.pic;
                                streamModel.h5 = emptyModel.h5;
                                streamModel.plat = emptyModel.plat;
                                streamModel.href = emptyModel.url;
                                streamModel.type = "activity";
                                streamModel.platform = emptyModel.platform;
                                streamModel.logo = emptyModel.logo;
                                streamModel.benefit_text = emptyModel.benefit_text;
                                List<String> label = new ArrayList<>();
                                label.add(emptyModel.label);
                                streamModel.label = label;
                                intent.putExtra("MainInfoStreamModel", streamModel);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    // Shopping-list recommendation: title, cropped rounded image, and a tap that
                    // opens the list detail.
                    case "detail_list":
                        holder.brandLayout.setVisibility(View.GONE);
                        holder.rankLayout.setVisibility(View.GONE);
                        holder.necessaryBuyLayout.setVisibility(View.VISIBLE);
                        holder.necessaryBuyTitle.setText(recomResponse.data.title);

                        String img = recomResponse.data.img + "?imageView2/1/w/656/h/280";
                        ApiHelper.loadImageRounded(context, img, R.drawable.image_cover_round, holder.necessaryBuyImage);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(context, "listcard_view", "widget");
                                Intent intent = new Intent(context, NecessaryBuyListDetailActivity.class);
                                BuyArticleModel buyArticleModel = new BuyArticleModel();
                                buyArticleModel.name = emptyModel.title;
                                buyArticleModel.url = emptyModel.h5;
                                buyArticleModel.piclist = emptyModel.img;
                                buyArticleModel.id = emptyModel.id;
                                intent.putExtra("buyArticleModel", buyArticleModel);
                                context.startActivity(intent);
                            }
                        });
                        break;
                }
            }
        }

        //列表最后一项执行入场动画
        if (pendingEntranceAnim
                && position == dataList.size() - 1
                && (position != 0 || type == TYPE_LOADING)) {
            // Only the last position slides in, and only when it is not also the first, unless it
            // is the loading row. A one-row list of info cards does not slide, while a lone
            // loading row does. Clearing the flag stops later binds of the same row from sliding
            // again.
            animateEntrance(convertView);
            pendingEntranceAnim = false;
        }

        // The same view is returned whether it was inflated here or recycled.
        return convertView;
    }

    /**
     * Loads an image into an AlignedImageView at a fixed dp height, anchored to the left or right
     * edge. The view's parent must use RelativeLayout params, or the cast throws.
     */
    private void loadAlignedImage(final AlignedImageView iv, String imgUrl, boolean isLeft, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        // The height is written on the params object already attached to the view, so the new
        // height takes effect at the next layout pass.
        params.height = DensityUtils.dp2px(context, height);

        if (isLeft) {
            iv.setAlignType(AlignedImageView.AlignType.LEFT);
        } else {
            iv.setAlignType(AlignedImageView.AlignType.RIGHT);
        }

        // The URL is rewritten to a 200x200 size, and a transparent placeholder keeps the slot
        // empty until Glide delivers the image.
        String url = CouponUtils.resizeImageUrl(imgUrl, "200x200");
        Glide.with(context).load(url).placeholder(R.drawable.transparent)
                .into(new GlideDrawableImageViewTarget(iv) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

    /**
     * Sets the coupon buttons for one of three cases: a coupon value (with an optional rebate
     * button), a rebate only, or neither. Rows without an item id, or not flagged as in a
     * supported app, keep the recycled views unchanged.
     */
    private void bindCouponInfo(InfoHolder holder, Coupon coupon, boolean isFirst, boolean mIsInTaobaoOrTmall) {
        if (null != coupon && !TextUtils.isEmpty(coupon.getItemId()) && mIsInTaobaoOrTmall) {
            holder.aboutCouponLayout.setVisibility(View.VISIBLE);

            // An empty title keeps whatever text the view had, which applyHistoryPrice may later
            // overwrite with the server title.
            if (!TextUtils.isEmpty(coupon.getTitle())) {
                holder.titleText.setText(coupon.getTitle());
            }
            holder.goCouponLayout.setVisibility(View.VISIBLE);
            // With a coupon value of "5" the button reads "￥5优惠券" on the coupon background.
            if (!TextUtils.isEmpty(coupon.ulanprice)) {//有优惠券
                holder.noRebateButton.setVisibility(View.GONE);
                holder.getCouponButton.setVisibility(View.VISIBLE);
                holder.getCouponButton.setText("￥" + coupon.ulanprice + "优惠券");
                holder.getCouponButton.setBackgroundResource(R.drawable.shape_float_coupon);

                // The rebate button only appears next to a coupon when a commission is present.
                if (!TextUtils.isEmpty(coupon.commission)) {
                    // coupon.commission must parse as a float, or Float.parseFloat throws out of
                    // getView. The calculated value is raised to at least 0.01, so 0.004 shows as
                    // 0.01. It is kept in the adapter-wide field.
                    this.commission = CouponUtils.calculateCommission(Float.parseFloat(coupon.commission));
                    // The floor keeps a very small rebate from showing as zero.
                    if (commission < 0.01f) {
                        commission = 0.01f;
                    }
                    holder.rebateButton.setVisibility(View.VISIBLE);
                    holder.rebateButton.setText(String.format(context.getString(R.string.history_line_tip), commission));
                } else {
                    holder.rebateButton.setVisibility(View.GONE);
                }

            } else if (!TextUtils.isEmpty(coupon.commission)) {//有返利

                // Rebate only: the main button shows the calculated rebate through the no-coupon
                // string resource.
                holder.noRebateButton.setVisibility(View.GONE);

                this.commission = CouponUtils.calculateCommission(Float.parseFloat(coupon.commission));
                if (commission < 0.01f) {
                    commission = 0.01f;
                }
                holder.getCouponButton.setVisibility(View.VISIBLE);
                holder.getCouponButton.setText(String.format(context.getString(R.string.history_line_no_coupon_tip), commission));

                holder.rebateButton.setVisibility(View.GONE);
                holder.rebateButton.setText(String.format(context.getString(R.string.history_line_no_coupon_tip), commission));

            } else {
                // Neither offer: the whole go-coupon bar is hidden.
                holder.goCouponLayout.setVisibility(View.GONE);
                holder.rebateButton.setVisibility(View.GONE);//无返利
                holder.noRebateButton.setVisibility(View.GONE);
                holder.rebateButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses which panels the depth-radio row shows from data.type, then binds them. Only the
     * first entry of other_product is consulted for the extra panel.
     */
    private void bindDepthRadio(DepthRadioHolder holder, GetBoutiqueRadioResponse response, String lastpkg) {
        //type "brand" "category"
        if (response != null && response.data != null) {
            // data.type is compared with equals on it directly, so the reply is expected to carry
            // a type.
            BoutiqueRadioModel data = response.data;
            // Brand: the brand strip is always shown, and the first other product may add a
            // shopping list or a category comparison below it.
            if (data.type.equals("brand")) { //品牌活动
                holder.goodParityLayout.setVisibility(View.GONE);
                holder.brandParityLayout.setVisibility(View.VISIBLE);
                holder.categoryParityLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.necessaryBuyLayout.setVisibility(View.GONE);

                bindBrandParity(data, holder);

                if (data.other_product != null && data.other_product.size() > 0) {
                    if (data.other_product.get(0).type.equals("detail_list")) {
                        holder.necessaryBuyLayout.setVisibility(View.VISIBLE);
                        bindNecessaryBuyItem(data.other_product.get(0), holder);

                    } else if (data.other_product.get(0).type.equals("category")) {//其他品类活动
                        holder.categoryParityLayout.setVisibility(View.VISIBLE);
                        bindCategoryParity(data, false, holder);
                    }
                }

            } else if (data.type.equals("category")) {//品类活动
                // Category: the category panel uses the radio itself, and only a shopping-list
                // first entry adds a second panel.
                holder.goodParityLayout.setVisibility(View.GONE);
                holder.categoryParityLayout.setVisibility(View.VISIBLE);
                holder.brandParityLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.necessaryBuyLayout.setVisibility(View.GONE);

                bindCategoryParity(data, true, holder);

                if (data.other_product != null && data.other_product.size() > 0) {
                    if (data.other_product.get(0).type.equals("detail_list")) {
                        holder.necessaryBuyLayout.setVisibility(View.VISIBLE);
                        bindNecessaryBuyItem(data.other_product.get(0), holder);
                    }
                }
            } else {
                // Any other type is a single-product comparison; any other products add a category
                // panel built from the first of them.
                holder.goodParityLayout.setVisibility(View.VISIBLE);
                holder.categoryParityLayout.setVisibility(View.GONE);
                holder.brandParityLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.necessaryBuyLayout.setVisibility(View.GONE);

                bindPlatformParity(data, holder, lastpkg);

                if (data.other_product != null && data.other_product.size() > 0) {
                    holder.categoryParityLayout.setVisibility(View.VISIBLE);
                    bindCategoryParity(data, false, holder);
                }
            }
        }
    }

    /**
     * Fills the shopping-list panel from one other-product entry and opens the list detail on tap.
     */
    private void bindNecessaryBuyItem(final BoutiqueRadioOtherItemModel item, DepthRadioHolder holder) {
        // The same fixed crop suffix as the other wide images is appended before a rounded load.
        final String imgNeed = item.img + "?imageView2/1/w/656/h/280";
        ApiHelper.loadImageRounded(context, imgNeed, R.drawable.image_cover_round, holder.necessaryBuyImage);
        holder.necessaryBuyTitle.setText(item.title);
        holder.necessaryBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "listcard_view", "widget_cd2");
                Intent intent = new Intent(context, NecessaryBuyListDetailActivity.class);
                BuyArticleModel buyArticleModel = new BuyArticleModel();
                buyArticleModel.name = item.title;
                buyArticleModel.url = item.h5;
                buyArticleModel.piclist = item.img;
                buyArticleModel.id = item.id;
                intent.putExtra("buyArticleModel", buyArticleModel);
                context.startActivity(intent);
            }
        });
    }

    private void bindRankingItem(final BoutiqueRadioOtherItemModel item, DepthRadioHolder holder) {
        final String imgRank = item.img + "?imageView2/1/w/656/h/280";
        ApiHelper.loadImageRounded(context, imgRank, R.drawable.image_cover_round, holder.rankImage);
        holder.rankType.setText(item.title);
        holder.rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "paritycard_view", "widget_cd1");
                Intent intent = new Intent(context, RankingsProductDetailActivity.class);
                MainInfoStreamModel streamModel = new MainInfoStreamModel();
                streamModel.id = item.id;
                streamModel.time = streamModel.text = item.title;
                streamModel.img = item.img;
                streamModel.url = item.h5;
                intent.putExtra("MainInfoStreamModel", streamModel);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Fills the comparison panel either from the radio itself (isCategory true) or from its first
     * other product. The second case returns early when there is none, after only the two heading
     * texts are set.
     */
    private void bindCategoryParity(final BoutiqueRadioModel data, final boolean isCategory, DepthRadioHolder holder) {
        // The heading is reset on every call so a recycled panel does not keep the brand heading
        // set in the other branch.
        holder.categoryNameTitle.setText("品类比价");
        holder.categoryName.setText(data.other_name + "其他电商也有售");
        if (isCategory) {//品类
            // Category case: image, name and "N shops, from price" text all come from the radio's
            // own fields.
            final String imgUrl = ApiHelper.buildImageUrl(data.img, "200x200", "200", "");
            ApiHelper.loadImage(context, imgUrl, R.drawable.image_cover_round, holder.flipperImage);
            holder.titleText.setText(data.name);
            // shop_count and price are joined into one line, for example 3 and 59 give
            // "3家电商有售，¥59起".
            holder.contentText.setText(data.shop_count + "家电商有售，¥" + data.price + "起");
            holder.categoryParityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCategory is true throughout this branch, so the first event label is the
                    // one sent; the test is kept the same in both listeners.
                    if (isCategory) {
                        MobclickAgent.onEvent(context, "paritycard_view", "widget_cd1");
                    } else {
                        MobclickAgent.onEvent(context, "paritycard_view", "widget_cd2");
                    }
                    Intent intent = new Intent(context, SingleProductDetailActivity.class);
                    MainInfoStreamModel stream = new MainInfoStreamModel();
                    stream.id = data.id;
                    stream.last_price = data.price + "";
                    // A standard name, when present, is appended straight after the product name
                    // with no separator.
                    if (TextUtils.isEmpty(data.standard_name)) {
                        stream.title = data.name;
                    } else {
                        stream.title = data.name + data.standard_name;
                    }
                    stream.other_last_price = data.other_last_price;
                    stream.low_price = data.low_price;
                    List<String> label = new ArrayList<>();
                    label.add(data.label);
                    stream.label = label;
                    stream.pic = data.img;
                    stream.h5 = data.url;
                    stream.plat = data.plat;
                    stream.href = data.href;
                    stream.text = "";
                    stream.type = "price_radio";
                    intent.putExtra("MainInfoStreamModel", stream);
                    context.startActivity(intent);
                }
            });
        } else {//品牌其他
            if (data.other_product == null || data.other_product.size() == 0) {
                return;
            }
            // Other-product case: the first entry supplies the image, texts and tap target.
            BoutiqueRadioOtherItemModel item = data.other_product.get(0);
            // The heading switches to brand comparison only when other_type is exactly "brand";
            // otherwise the category heading set above stays.
            if (!TextUtils.isEmpty(item.other_type) && item.other_type.equals("brand")) {
                holder.categoryNameTitle.setText("品牌比价");
            }
            holder.categoryName.setText(data.other_name + "其他电商也有售");

            final String imgUrl = ApiHelper.buildImageUrl(item.img, "200x200", "200", "");
            ApiHelper.loadImage(context, imgUrl, R.drawable.image_cover_round, holder.flipperImage);
            holder.titleText.setText(item.name);
            holder.contentText.setText(item.shop_count + "家电商有售，¥" + item.price + "起");
            holder.categoryParityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCategory is false in this branch, so taps here report the second event
                    // label.
                    if (isCategory) {
                        MobclickAgent.onEvent(context, "paritycard_view", "widget_cd1");
                    } else {
                        MobclickAgent.onEvent(context, "paritycard_view", "widget_cd2");
                    }
                    Intent intent = new Intent(context, SingleProductDetailActivity.class);
                    MainInfoStreamModel stream = new MainInfoStreamModel();
                    stream.id = item.id;
                    stream.last_price = item.price + "";
                    stream.title = item.name;
                    stream.pic = item.img;
                    stream.h5 = item.url;
                    stream.plat = item.platform;
                    stream.href = item.href;
                    stream.text = "";
                    stream.type = "price_radio";
                    intent.putExtra("MainInfoStreamModel", stream);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Fills the single-product panel. The package the user came from is mapped to a platform name
     * and compared with data.plat to pick the wording.
     */
    private void bindPlatformParity(BoutiqueRadioModel data, DepthRadioHolder holder, String lastpkg) {
        final String imgUrl = ApiHelper.buildImageUrl(data.img, "200x200", "200", "");
        ApiHelper.loadImage(context, imgUrl, R.drawable.image_cover_round, holder.goodParityImage);

        // A package outside the four known ones leaves plat empty, so the cheapest-elsewhere
        // wording is used unless data.plat is also empty.
        String plat = "";
        // A switch on a String throws on null, so lastpkg must not be null.
        switch (lastpkg) {
            case "com.taobao.taobao":
                plat = "淘宝";
                break;
            case "com.taobao.litetao":
                plat = "淘宝特价";
                break;
            case "com.tmall.wireless":
                plat = "天猫";
                break;
            case "com.jingdong.app.mall":
                plat = "京东";
                break;
        }
        // Same platform as the user's app: the product is also sold elsewhere from this price.
        // Otherwise: the product is cheapest on data.platform.
        if (plat.equals(data.plat)) {
            String parityTitle = "<font color='#333333'>" + data.name + "，</font>"
                    + "<font color='#ff4941'>其他电商也有售，" + data.price + "起！</font>";
            holder.goodParityTitle.setText(Html.fromHtml(parityTitle));
        } else {
            String parityTitle = "<font color='#333333'>" + data.name + "，</font>"
                    + "<font color='#ff4941'>" + data.platform + "最便宜，仅售，" + data.price + "</font>";
            holder.goodParityTitle.setText(Html.fromHtml(parityTitle));
        }

        // Joins the platform names of all items with commas, so ["A", "B"] gives "A,B"; a null or
        // empty list shows only the trailing phrase.
        String parityPlat = "";
        List<BoutiqueRadioItemModel> items = data.plat_item;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.isEmpty(parityPlat)) {
                    parityPlat = items.get(i).platform;
                } else {
                    parityPlat += "," + items.get(i).platform;
                }
            }
        }
        holder.goodParityPlat.setText(parityPlat + "都有售哦！");
        // The tap opens a price-comparison detail with the standard name appended to the title
        // when there is one.
        holder.goodParityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "paritycard_view", "widget_cd1");
                Intent intent = new Intent(context, SingleProductDetailActivity.class);
                MainInfoStreamModel stream = new MainInfoStreamModel();
                stream.id = data.id;
                stream.last_price = data.price + "";
                if (TextUtils.isEmpty(data.standard_name)) {
                    stream.title = data.name;
                } else {
                    stream.title = data.name + data.standard_name;
                }
                stream.pic = data.img;
                stream.h5 = data.url;
                stream.plat = data.plat;
                stream.href = data.href;
                stream.text = "";
                stream.type = "price_radio";
                intent.putExtra("MainInfoStreamModel", stream);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Brand panel: heading text plus a strip of the other platforms' items.
     */
    private void bindBrandParity(BoutiqueRadioModel data, DepthRadioHolder holder) {
        holder.brandName.setText(data.other_name + "其他电商也有售");
        bindPlatItems(data.plat_item, holder);
    }

    /**
     * Binds the items to a new strip adapter; the tap listener holds the same list, so the tapped
     * index points to the item shown.
     */
    private void bindPlatItems(final List<BoutiqueRadioItemModel> items, DepthRadioHolder holder) {
        BrandItemAdapter itemAdapter = new BrandItemAdapter(context, items);
        holder.brandList.setAdapter(itemAdapter);
        holder.brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MobclickAgent.onEvent(context, "paritycard_view", "widget_cd1");
                Intent intent = new Intent(context, SingleProductDetailActivity.class);
                // item.price is copied as is, while last_price is turned into text first.
                BoutiqueRadioItemModel item = items.get(i);
                MainInfoStreamModel stream = new MainInfoStreamModel();
                stream.id = item.id;
                stream.last_price = item.last_price + "";
                stream.title = item.title;
                stream.pic = item.image_list;
                stream.h5 = item.link;
                stream.plat = item.plat;
                stream.href = item.href;
                stream.price = item.price;
                List<String> label = new ArrayList<>();
                label.add(item.history_label);
                stream.label = label;
                stream.text = "";
                stream.type = "price_radio";
                intent.putExtra("MainInfoStreamModel", stream);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Sends an add or delete subscription for the coupon's item, as the type argument says. Only a
     * successful reply changes state: the adapter-wide flag and this holder's icon are flipped. A
     * coupon without an item id sends nothing.
     */
    private void subscribePrice(final String type, final Coupon coupon, final InfoHolder holder) {
        if (null == coupon || TextUtils.isEmpty(coupon.getItemId())) {
            return;
        }
        SubPriceNotiParams params = new SubPriceNotiParams("https://api.shopping-assistant.example/api.php");
        params.setAction("itemManage");
        params.id = coupon.getItemId();
        // The type string is passed through unchanged; the callers in this class send "add" or
        // "del".
        params.type = type;
        // The account id comes from the stored config and is empty when no login has been saved.
        params.accid = ConfigStore.getString("user_id", "");
        // The JPush registration id is sent along with the request.
        params.jgRegId = JPushInterface.getRegistrationID(context);
        params.title = coupon.getTitle();
        params.pic = coupon.getPic();
        // The price sent is the discount price minus the coupon value: with discount price "99"
        // and coupon "10" it is 89, then formatted as text.
        String price = AccessFitUtils.formatFloat2String(AccessFitUtils.formatString2Float(coupon.discountprice) - AccessFitUtils.formatString2Float(coupon.ulanprice));
        params.price = price;
        params.longurl = coupon.getLongurl();
        params.setUid(DeviceIdHelper.getInstance(context).getUuid());
        // Only plat values 0 and 1 are copied; any other value leaves the request's default plat.
        if (coupon.plat == 0) {//淘宝
            params.plat = 0;
        } else if (coupon.plat == 1) {//京东
            params.plat = 1;
        }


        AppLog.debug("wh%%%", "订阅参数：" + params.getString());

        // xUtils posts the request; the request body is what the params object produces.
        org.xutils.x.http().post(params, new SimpleCallback<EncryptCommonResponse>() {
            @Override
            public void onSuccess(EncryptCommonResponse o) {
                handleResponse(o);
            }

            // The check for success is made twice; the inner one changes nothing.
            public void handleResponse(EncryptCommonResponse response) {
                if (response != null && response.isSuccess()) {
                    if (response.isSuccess()) {
                        // Icon and flag flip from their current value, not from the type that was
                        // sent, so both keep swapping together on each successful call.
                        if (subscribed) {
                            holder.subscribeButton.setImageResource(R.drawable.float_subscribe_price_normal_hover);
                            subscribed = false;
                        } else {
                            holder.subscribeButton.setImageResource(R.drawable.float_subscribe_price_normal);
                            subscribed = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether this item is subscribed. A successful reply marks the state as
     * loaded for this item and sets subscribed to match. With tryAgainIfUnsubscribed
     * it then subscribes the item when it is not subscribed; this is how a subscribe tap continues
     * after login or on the first tap.
     */
    private void checkSubscribeState(final boolean tryAgainIfUnsubscribed, final Coupon coupon, final InfoHolder holder) {
        // Without an item id nothing is queried and the loaded state stays as it was.
        if (coupon == null || TextUtils.isEmpty(coupon.getItemId())) {
            return;
        }
        GetSubPriceStateParams params = new GetSubPriceStateParams("https://api.shopping-assistant.example/api.php");
        // Asks the server whether the account's subscription exists for this item and platform.
        params.setAction("isSubcribe");
        params.id = coupon.getItemId();
        params.accid = ConfigStore.getString("user_id", "");
        params.jgRegId = JPushInterface.getRegistrationID(context);
        if (coupon.plat == 0) {//淘宝
            params.plat = 0;
        } else if (coupon.plat == 1) {//京东
            params.plat = 1;
        }
        params.setUid(DeviceIdHelper.getInstance(context).getUuid());
        // Only onSuccess is handled; a failed request leaves subscribeLoaded and subscribed
        // unchanged.
        org.xutils.x.http().post(params, new SimpleCallback<GetSubPriceStateResponse>() {
            @Override
            public void onSuccess(GetSubPriceStateResponse o) {
                handleSubscribeState(o);
            }

            public void handleSubscribeState(GetSubPriceStateResponse stateResponse) {
                if (null != stateResponse && stateResponse.isSuccess()) {
                    // Loaded and item id are recorded together, which is what lets a later tap on
                    // the same item act on the flag without asking again.
                    subscribeLoaded = true;
                    subscribeItemId = coupon.getItemId();
                    boolean isSubcribe = stateResponse.isSuccess() && stateResponse.isSubcribe;
                    subscribed = isSubcribe;
                    // Only a subscribed reply changes the icon; a not-subscribed reply leaves the
                    // icon the holder already had.
                    if (isSubcribe) {
                        subscribed = true;
                        holder.subscribeButton.setImageResource(R.drawable.float_subscribe_price_normal);
                    }

                    // With tryAgainIfUnsubscribed a not-subscribed reply goes straight on to
                    // subscribe.
                    if (tryAgainIfUnsubscribed && !subscribed) {
                        subscribePrice("add", coupon, holder);
                    }
                }
            }
        });
    }

    /**
     * Parks the coupon and holder of a subscribe tap made without an account, then asks the host
     * activity for login when the host is a ShortcutV2Activity; with another host it only parks
     * them.
     */
    public void setCouponHolder(Coupon coupon, InfoHolder holder) {
        this.coupon = coupon;
        this.couponHolder = holder;

        if (context instanceof ShortcutV2Activity) {
            ((ShortcutV2Activity) context).openLogin();
        }
    }

    /**
     * Continues the parked subscribe tap: the state is queried and the item subscribed if it is
     * not yet. With no parked coupon the query returns at once.
     */
    public void refreshLogin() {
        AppLog.debug("refreshLogin");
        checkSubscribeState(true, coupon, couponHolder);
    }

    /**
     * Posts the login fields for one of two account types, then stores the returned account
     * details and broadcasts the refresh action.
     */
    public void login(String openId, String name, String image, int loginType, String userId) {
        LoginParams params = new LoginParams("https://api.shopping-assistant.example/api.php");
        params.setAction("userLoginNew");
        params.setJgRegId(JPushInterface.getRegistrationID(context));
        params.setUid(DeviceIdHelper.getInstance(context).getUuid());

        // Type 1 sends one set of open id, name and image fields plus the stored app open id; type
        // 2 sends the other set plus the user id. Any other type sends only the common fields.
        if (loginType == 1) {//来自微信登录
            params.setWxUid(openId);
            params.setWxname(name);
            params.setWximage(image);
            params.setAppwxopenid(ConfigStore.getString("wx_open_id", ""));
        } else if (loginType == 2) {//来自淘宝登录
            params.setTbopenid(openId);
            params.setTbname(name);
            params.setTbimage(image);
            params.setTbuserid(userId);
        }
        // Only a successful login reply stores anything; errors go to the base callback.
        org.xutils.x.http().post(params, new SimpleCallback<LoginRes>() {
            @Override
            public void onSuccess(LoginRes o) {
                handleLoginResult(o);
            }

            // res is read without a null check, so an empty reply throws here.
            public void handleLoginResult(LoginRes res) {
                AppLog.debug("LoginRes result: " + GsonUtils.getGson().toJson(res));
                if (res.isSuccess()) {
                    //保存Accid、注册时间和手机号
                    ConfigStore.put("user_id", res.getAccid());
                    //用户注册时间(秒),保存的是毫秒
                    ConfigStore.put("user_res_time", res.getRegister_time() * 1000L);
                    // The phone and account id are stored for every successful login before the
                    // account-type-specific fields.
                    ConfigStore.put("account_phone", res.getPhone());

                    // regtype decides which name, image and id fields are saved and which
                    // account_type number is stored; an unknown regtype saves none of them.
                    if (res.getRegtype().equals("weixin")) {//微信登录
                        ConfigStore.put("account_name", res.getWxname());
                        ConfigStore.put("account_iconurl", res.getWximage());
                        ConfigStore.put("account_type", 1);
                        ConfigStore.put("account", res.getWxUid());
                    } else if (res.getRegtype().equals("taobao")) {//淘宝登录
                        ConfigStore.put("account_name", res.getTbname());
                        ConfigStore.put("account_iconurl", res.getTbimage());
                        ConfigStore.put("account_type", 2);
                        ConfigStore.put("account", res.getTbopenid());
                        ConfigStore.put("account_tbuser_id", res.getTbuserid());
                    }
                    // The two ApiHelper calls run after the new account values are stored.
                    ApiHelper.changeMoneyStatus();
                    ApiHelper.saveBindAccountInfo(res);

                    //登录成功，刷新个人信息
                    Intent intent = new Intent(REFRESH_PERSON_ACTION);
                    // The broadcast goes out last, after all account values have been stored.
                    context.sendBroadcast(intent);
                }
            }

            // The override only calls the base handler, so a failed login changes no stored value.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Fetches the item's price history. The reply is always handed to the host activity, and it is
     * drawn only if the holder still shows the same coupon object. The unconditional cast requires
     * the context to be a ShortcutV2Activity.
     */
    private void fetchHistoryPrice(final Coupon coupon, final InfoHolder holder, final int position) {
        // Without an item id no request is made and the waiting panel stays as it is.
        if (coupon == null || TextUtils.isEmpty(coupon.getItemId())) {
            return;
        }
        HisPriceParams params = new HisPriceParams("https://api.shopping-assistant.example/api.php");
        // The request carries the item id, the platform and the device uid.
        params.setAction("itemPrice");
        params.id = coupon.getItemId();

        if (coupon.plat == 0) {//淘宝
            params.plat = 0;
        } else if (coupon.plat == 1) {//京东
            params.plat = 1;
        }

        params.setUid(DeviceIdHelper.getInstance(context).getUuid());
        org.xutils.x.http().post(params, new SimpleCallback<HisPriceResponse>() {
            @Override
            public void onSuccess(HisPriceResponse o) {
                handleHisPrice(o);
            }

            public void handleHisPrice(HisPriceResponse response) {
                AppLog.debug("HisPriceResponse result: " + GsonUtils.getGson().toJson(response));
                ((ShortcutV2Activity) context).updatePriceHistory(response);
                // Identity comparison: after the row is rebound, the holder carries a newly
                // decoded coupon, so a late reply for the old one is not drawn.
                if (holder.coupon == coupon) {
                    applyHistoryPrice(coupon, holder, response, position);
                }
            }

            // On failure the row falls back to the coupon's own price, or to an error message
            // chosen by whether the network is up.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppLog.debug("setHistoryPriceData:  error");
                // The same identity check guards the error path, so a rebound row is not
                // overwritten.
                if (holder.coupon != coupon) {
                    return;
                }
                // A non-zero coupon price gives a one-point chart; a zero price leaves the model
                // null, and only the message is shown.
                GoodPriceModel hisModel = buildPriceModel(coupon);
                if (hisModel != null) {
                    holder.waitLayout.setVisibility(View.GONE);
                    holder.hisPriceLayout.setVisibility(View.VISIBLE);
                }
                // No network shows the network tip, which offers retry; a reachable network shows
                // the generic no-history text.
                if (!NetWork.isNetworkAvailable(context)) {
                    showHistoryState(hisModel, PriceStatus.ERROR_NOT_NET, coupon, holder, position);
                } else {
                    showHistoryState(hisModel, PriceStatus.ERROR, coupon, holder, position);
                }
            }
        });
    }

    /**
     * Merges a successful reply into the coupon and draws the chart. Otherwise it falls back to
     * the coupon's own price or the empty message. Titles, price, picture and link move between
     * reply and coupon by separate rules.
     */
    private void applyHistoryPrice(Coupon coupon, InfoHolder holder, HisPriceResponse response, int position) {
        if (null != response && response.isSuccess() && response.data != null) {
            holder.waitLayout.setVisibility(View.GONE);
            holder.hisPriceLayout.setVisibility(View.VISIBLE);
            // A non-empty server title replaces the shown title and the coupon's title every time.
            String newTitle = response.data.title;
            if (!TextUtils.isEmpty(newTitle)) {
                holder.titleText.setText(newTitle);
                AppLog.debug("mCoupon.getTitle():" + coupon.getTitle());
                // When the coupon had no title yet, every info row's stored JSON is rewritten with
                // the new title and the host reloads its radio for it.
                if ((TextUtils.isEmpty(coupon.getTitle()))) {
                    updateCouponTitle(newTitle);
                }
                coupon.setTitle(newTitle);
            }

            // The price the coupon already knows wins: with discount price "89.9" and a server
            // price of 95 the chart uses 89.9. When the coupon has none, a non-zero server price
            // becomes the coupon's discount price.
            float currentPrice = response.data.currentPrice;
            if (!TextUtils.isEmpty(coupon.discountprice)) {
                response.data.currentPrice = AppUtils.toFloat(coupon.discountprice);
            } else {
                if (0 != currentPrice) {
                    coupon.discountprice = AccessFitUtils.formatFloat2String(currentPrice);
                }
            }

            // Picture and link from the reply only fill blanks; values the coupon already has are
            // kept.
            String pic = response.data.pic;
            if (!TextUtils.isEmpty(pic) && TextUtils.isEmpty(coupon.getPic())) {
                coupon.setPic(pic);
            }

            String longurl = response.data.url;
            if (!TextUtils.isEmpty(longurl) && TextUtils.isEmpty(coupon.getLongurl())) {
                coupon.setLongurl(longurl);
            }

            // A null status with a non-null model goes straight to drawing the chart.
            showHistoryState(response.data, null, coupon, holder, position);
        } else {
            // The failed reply takes the same fallback path as a cached failed reply in getView.
            AppLog.debug("setHistoryPriceData: data null");
            GoodPriceModel hisModel = buildPriceModel(coupon);
            if (hisModel != null) {
                holder.waitLayout.setVisibility(View.GONE);
                holder.hisPriceLayout.setVisibility(View.VISIBLE);
            }
            showHistoryState(hisModel, PriceStatus.EMPTY, coupon, holder, position);
        }
    }

    /**
     * Builds a one-point history from the coupon's discount price, with the lower and current
     * price both set to that value. A null coupon, or a price that converts to 0, gives null.
     */
    private GoodPriceModel buildPriceModel(Coupon coupon) {
        AppLog.debug("setHistoryPriceData: convertInfoToHisPrices");
        if (coupon != null) {
            GoodPriceModel hisModel = new GoodPriceModel();
            float price = AppUtils.toFloat(coupon.discountprice);
            hisModel.lowerPrice = hisModel.currentPrice = price;
            if (hisModel.lowerPrice == 0)
                return null;
            hisModel.title = coupon.getTitle();
            hisModel.pic = coupon.getPic();
            hisModel.url = coupon.getLongurl();

            List<GoodPriceModel.HisPrice> history = new ArrayList<>();
            GoodPriceModel.HisPrice hisPrice = new GoodPriceModel.HisPrice();
            // The single point uses this fixed timestamp, so its axis label is the formatted date
            // of this constant.
            hisPrice.setTime(1514736000L);
            hisPrice.setMoney(hisModel.lowerPrice);
            history.add(hisPrice);
            hisModel.history = history;

            return hisModel;
        }
        return null;
    }

    /**
     * With no model, shows the message for the given status. With a model, draws the chart and
     * sets the history-low badge, the recent-low tag and the buy score. A null model with a null
     * status shows nothing.
     */
    private void showHistoryState(GoodPriceModel hisModel, PriceStatus status, Coupon coupon, final InfoHolder holder, final int position) {
        if (hisModel == null) {
            if (status == PriceStatus.EMPTY) {
                showEmptyState(holder.waitLayout, holder.waitProgress, holder.waitText, holder.emptyImage, holder.waitRetryButton, context.getString(R.string.no_history), false, coupon, holder, position);
            } else if (status == PriceStatus.ERROR_NOT_NET) {
                showEmptyState(holder.waitLayout, holder.waitProgress, holder.waitText, holder.emptyImage, holder.waitRetryButton, context.getResources().getString(R.string.no_network_tip), true, coupon, holder, position);
            } else if (status == PriceStatus.ERROR) {
                showEmptyState(holder.waitLayout, holder.waitProgress, holder.waitText, holder.emptyImage, holder.waitRetryButton, context.getString(R.string.no_price_history), true, coupon, holder, position);
            }
        } else {
            // The price range comes from ApiHelper with the coupon taken into account; index 0 is
            // the minimum and index 1 the maximum.
            float[] minMaxPrice = ApiHelper.getPriceRangeWithCoupon(hisModel, coupon);
            float minPrice = minMaxPrice[0];
            float maxPrice = minMaxPrice[1];
            // A flat range would give the chart no height, so it is widened to 0 through twice the
            // price: min and max of 50 become 0 and 100.
            if (minPrice == maxPrice) {
                minPrice = 0;
                maxPrice = maxPrice * 2f;
            }
            // The minimum is passed through formatPrice and parsed back, so the axis minimum uses
            // the same rounding as displayed prices.
            holder.hisChart.setMinScore(Float.parseFloat(CouponUtils.formatPrice(String.valueOf(minPrice))));
            holder.hisChart.setMaxScore(maxPrice);

            // Points come from getMinMaxPrices, which also updates the adapter-wide commission.
            holder.hisChart.setScore(getMinMaxPrices(hisModel, coupon));
            // buildAxisLabels must run before setXShowText, since it rebuilds the xAxisLabels
            // field that the next line hands over.
            holder.hisChart.setXText(buildAxisLabels(hisModel));
            holder.hisChart.setXShowText(xAxisLabels);

            // Net price after coupon value and rebate, as calculated by ApiHelper from the strings
            // on the coupon.
            float currLastPrice = ApiHelper.calculateNetPrice(hisModel.getCurrentPrice(), coupon.commission, coupon.ulanprice);
            AppLog.debug("finalPrice " + currLastPrice + "   minMaxPrice[0] " + minMaxPrice[0] + " getCurrentPrice " + hisModel.getCurrentPrice() + " commission " + coupon.commission + " ulanprice " + coupon.ulanprice);
            // The badge compares against the unwidened minimum from the range, not the axis
            // minimum that may have been reset to 0.
            if (currLastPrice < minMaxPrice[0]) {//最终完成是否比历史还低
                holder.historyMinimum.setVisibility(View.VISIBLE);
            } else {
                holder.historyMinimum.setVisibility(View.GONE);
            }

            // An empty tag hides the recent-low label; otherwise it shows the longer or shorter
            // window text.
            String timeTip = getLowPriceTag(currLastPrice, hisModel);
            if (TextUtils.isEmpty(timeTip)) {
                holder.monthMinimum.setVisibility(View.GONE);
            } else {
                holder.monthMinimum.setVisibility(View.VISIBLE);
                holder.monthMinimum.setText(timeTip);
            }
            // The score is shown as a whole percent, for example 78 shows as "78%".
            int buyPercent = calcBuyPercent(currLastPrice, minMaxPrice, hisModel.getCurrentPrice(), coupon.commission, coupon.ulanprice);
            holder.discountPercent.setText(buyPercent + "%");
        }
    }

    /**
     * Mixes a price-level grade with a discount grade, weighting them 90 to 10. The discount grade
     * uses the raw commission string, not the calculated rebate.
     */
    private int calcBuyPercent(float finalPrice, float[] minMaxPrice, float currPrice, String commission, String ulanprice) {
        AppLog.debug("getBuyPercent finalPrice: " + finalPrice + " minPrice:" + minMaxPrice[0] + " MaxPrice:" + minMaxPrice[1]
                + " currPrice:" + currPrice + " commission:" + commission + " couponPrice:" + ulanprice);
        int level = ApiHelper.getPriceState(finalPrice, minMaxPrice);

        // Levels 1 and 2 from ApiHelper.getPriceState grade 75 and 85; any other level grades 95.
        float goldGrade = 0;
        if (level == 1) {
            goldGrade = 75;
        } else if (level == 2) {
            goldGrade = 85;
        } else {
            goldGrade = 95;
        }
        AppLog.debug("getBuyPercent goldGrade:" + goldGrade);

        float discountGoldGrade = 0;
        float discount = AppUtils.toFloat(commission) + AppUtils.toFloat(ulanprice);
        // Truncated to a whole percent. A current price of 0 makes the ratio infinite, or NaN when
        // the discount is also 0, and the cast then gives Integer.MAX_VALUE or 0.
        discountGoldGrade = (int) (discount / currPrice * 100);
        AppLog.debug("getBuyPercent discountGoldGrade:" + discountGoldGrade);

        // Worked: level 2, commission "5", coupon "15", current price 100 gives a discount grade
        // of 20, so 85 × 0.9 + 20 × 0.1 = 78.5, truncated to 78.
        int result = (int) (goldGrade * 0.9 + discountGoldGrade * 0.1);
        AppLog.debug("getBuyPercent result:" + result);
        return result;
    }

    /**
     * Returns a recent-low tag when the final price is below the minimum of a history window. The
     * two window lengths are passed to ApiHelper.getPriceRange as they stand.
     */
    private String getLowPriceTag(float finalPrice, GoodPriceModel hisModel) {
        float[] preThreeThreePrice = ApiHelper.getPriceRange(hisModel, 7862400000L);
        float[] preOneMonthPrice = ApiHelper.getPriceRange(hisModel, 2592000000L);

        // The larger window is tested first, so a price below both minimums gets the longer-window
        // tag.
        if (finalPrice < preThreeThreePrice[0]) {
            return "近三月最低";
        } else if (finalPrice < preOneMonthPrice[0]) {
            return "近一月最低";
        }
        return "";
    }

    /**
     * Builds the chart's point values: every history price followed by one final point for today.
     * An empty history returns just the lower and current price.
     */
    private float[] getMinMaxPrices(GoodPriceModel hisModel, Coupon coupon) {
        List<GoodPriceModel.HisPrice> priceList = hisModel.history;
        // This two-value default is returned only when the history list is empty.
        float[] scores = {hisModel.getLowerPrice(), hisModel.getCurrentPrice()};
        int count = priceList.size();
        if (count != 0) {
            // One extra slot holds today's point after the history values.
            scores = new float[count + 1];
            for (int i = 0; i < count; i++) {
                scores[i] = priceList.get(i).getMoney();
            }
            // With neither coupon value nor commission the last point is the plain current price.
            if (TextUtils.isEmpty(coupon.ulanprice) && TextUtils.isEmpty(coupon.commission)) {//券后价
                scores[count] = hisModel.getCurrentPrice();
            } else {//到手价
                // Otherwise the last point starts from the coupon's discount price and subtracts
                // whichever of coupon value and calculated rebate are present. With history prices
                // [100, 90], a discount price of 95 and a coupon of 10, the points are [100, 90,
                // 85].
                float finalPrice = AccessFitUtils.formatString2Float(coupon.discountprice);
                AppLog.debug("testPrice11:" + finalPrice);
                if (!TextUtils.isEmpty(coupon.ulanprice)) {
                    finalPrice = finalPrice - AccessFitUtils.formatString2Float(coupon.ulanprice);
                    AppLog.debug("testPrice22:" + finalPrice);
                }
                if (!TextUtils.isEmpty(coupon.commission)) {
                    // This writes the adapter-wide commission field.
                    commission = CouponUtils.calculateCommission(Float.parseFloat(coupon.commission));
                    if (commission < 0.01f) {
                        commission = 0.01f;
                    }
                    finalPrice = finalPrice - commission;
                    AppLog.debug("testPrice33:" + finalPrice);
                }
                scores[count] = finalPrice;
            }
        }
        return scores;
    }

    /**
     * Returns the labels the chart draws and stores the full label of every point in xAxisLabels.
     * An empty history gives a blank label followed by today's date.
     */
    private String[] buildAxisLabels(GoodPriceModel hisModel) {
        List<GoodPriceModel.HisPrice> priceList = hisModel.history;
        // The default pair lines up with the two-value default from getMinMaxPrices.
        String[] drawnLabels = {"", formatDate(System.currentTimeMillis())};
        xAxisLabels = new String[]{"", formatDate(System.currentTimeMillis())};
        int count = priceList.size();
        if (count != 0) {
            //x轴实际显示的文本
            drawnLabels = new String[count + 1];
            //x轴设计要显示的文本
            xAxisLabels = new String[count + 1];

            // temp is the step between drawn labels, (points / 5) rounded up. With 11 history
            // prices there are 12 points and temp is 3, so only labels 0, 3, 6 and 9 are drawn and
            // the rest blank.
            int temp = (count + 1) / 5;
            if ((count + 1) % 5 != 0) {
                temp = temp + 1;
            }
            // Runs over every history point plus the extra point for today, matching
            // getMinMaxPrices.
            for (int i = 0; i < count + 1; i++) {
                // Starts from today's date, which is kept only for the final index; earlier
                // indexes switch to their own history time.
                String formatDate = formatDate(System.currentTimeMillis());
                drawnLabels[count] = formatDate;

                if (i < count) {
                    formatDate = formatDate(priceList.get(i).getTime());
                }
                drawnLabels[i] = formatDate;
                xAxisLabels[i] = formatDate;

                // Up to five points all keep their labels; above five, only every temp-th drawn
                // label is kept while xAxisLabels still holds them all.
                if (count + 1 > 5) {
                    xAxisLabels[i] = formatDate;
                    if (i % temp == 0) {
                        drawnLabels[i] = formatDate;
                    } else {
                        drawnLabels[i] = "";
                    }
                }
            }
        }
        return drawnLabels;
    }

    /**
     * Formats a millisecond time as month-day, or year-month-day with a two-digit year when it
     * falls outside the current year. SimpleDateFormat uses the device's default time zone and
     * locale.
     */
    private String formatDate(long time) {
        String formatDate = new SimpleDateFormat("MM-dd").format(time);

        // The calendar first reads the current year, then is moved to the given time to read that
        // time's year.
        Calendar w_calendar = Calendar.getInstance();
        int w_year = w_calendar.get(Calendar.YEAR);//当前年
        w_calendar.setTimeInMillis(time);
        int p_year = w_calendar.get(Calendar.YEAR);//时间所在年
        if (w_year != p_year) {//跨年
            formatDate = new SimpleDateFormat("yy-MM-dd").format(time);
        }

        return formatDate;
    }

    /**
     * Shows the waiting panel with tip and no spinner. The three tip checks run in sequence, and
     * the third always sets the text last, so it decides between HTML and plain text. With
     * showRetry, tapping the panel brings back the spinner and refetches, but only while the row
     * still shows this coupon.
     */
    @SuppressLint("NewApi")
    private void showEmptyState(final RelativeLayout waitLayout, final ProgressBar waitProgress, final TextView waitText, final ImageView emptyImage, final TextView waitRetryButton, String tip, boolean showRetry, final Coupon coupon, final InfoHolder holder, final int position) {
        // The panel is shown and the spinner hidden before the tip is chosen, so any of these
        // messages replaces the loading state.
        waitLayout.setVisibility(View.VISIBLE);
        waitProgress.setVisibility(View.GONE);

        // Each check compares the tip's start with one string resource; the tip passed in is
        // always exactly one of the three.
        if (tip.startsWith(context.getString(R.string.no_price_history))) {
            emptyImage.setVisibility(View.VISIBLE);
            waitRetryButton.setVisibility(View.GONE);
            waitText.setText(Html.fromHtml(tip));
        } else {
            waitRetryButton.setVisibility(View.GONE);
            waitText.setText(tip);
        }

        if (tip.startsWith(context.getString(R.string.no_network_tip))) {
            emptyImage.setVisibility(View.VISIBLE);
            waitRetryButton.setVisibility(View.VISIBLE);
            waitText.setText(Html.fromHtml(tip));
        } else {
            waitRetryButton.setVisibility(View.GONE);
            waitText.setText(tip);
        }

        if (tip.startsWith(context.getString(R.string.no_history))) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.floating_window_history_price);
            waitRetryButton.setVisibility(View.GONE);
            waitText.setText(Html.fromHtml(tip));
        } else {
            // For a tip other than the no-history text, the retry button is shown only for the
            // network tip, so that tip keeps the button set by the check before.
            waitRetryButton.setVisibility(tip.startsWith(context.getString(R.string.no_network_tip)) ? View.VISIBLE : View.GONE);
            waitText.setText(tip);
        }

        // Without showRetry no listener is set, so a listener from an earlier call on this
        // recycled panel stays attached.
        if (showRetry) {
            waitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap swaps the message back to the spinner and loading text before
                    // refetching.
                    emptyImage.setVisibility(View.GONE);
                    waitProgress.setVisibility(View.VISIBLE);
                    waitText.setText(R.string.loading_wait);
                    waitRetryButton.setVisibility(View.GONE);
                    // The fetch only runs while the holder still carries this coupon; after a
                    // rebind the tap shows the spinner but sends nothing.
                    if (holder.coupon == coupon) {
                        fetchHistoryPrice(coupon, holder, position);
                    }
                }
            });
        }
    }

    /**
     * Sets a view's height in dp; the view's parent must use RelativeLayout params or the cast
     * throws.
     */
    private void setViewHeight(View view, float height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(context, height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the category flipper with one tappable card per category, sized and aligned for the
     * platform, and turns on automatic flipping when there is more than one card.
     */
    private void fillCategoryFlipper(ViewFlipper cateFlipper, List<ScWorthBuy01Response.Category> categories, final String plat) {
        // A null list returns before clearing, so a recycled flipper keeps its old cards.
        if (categories == null)
            return;
        int count = categories.size();
        // Old children are removed first so a recycled flipper does not mix categories from two
        // rows.
        cateFlipper.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = View.inflate(cateFlipper.getContext(), R.layout.sc_cate_item, null);
            TextView title = view.findViewById(R.id.cate_item_title);
            final AlignedImageView pic = view.findViewById(R.id.cate_item_pic);
            final ImageView picBg = view.findViewById(R.id.cate_item_pic_bg);

            final ScWorthBuy01Response.Category category = categories.get(i);
            title.setText(category.brand_name);
            // The default URL asks for a 300x300 image; one platform replaces it with a 200x200
            // image, a height of 46 dp and left alignment, the other uses 42 dp and right
            // alignment.
            String picUrl = CouponUtils.resizeImageUrl(category.pic, "300x300");
            if ("淘宝".equals(plat)) {
                setViewHeight(pic, 46);
                pic.setAlignType(AlignedImageView.AlignType.LEFT);
                picUrl = CouponUtils.resizeImageUrl(category.pic, "200x200");
            } else if ("京东".equals(plat)) {
                setViewHeight(pic, 42);
                pic.setAlignType(AlignedImageView.AlignType.RIGHT);
            }
            // MATRIX scaling lets the aligned view place the image itself instead of the view's
            // default scaling.
            pic.setScaleType(ImageView.ScaleType.MATRIX);
            // Transparent placeholder and error images, the RESULT disk cache and no fade keep the
            // card from flashing while it flips.
            Glide.with(context).load(picUrl).placeholder(R.drawable.transparent).error(R.drawable.transparent)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(new GlideDrawableImageViewTarget(pic) {
                // The rounded cover background is set as each load starts, so it shows behind the
                // image until the image is ready.
                @Override
                public void onStart() {
                    super.onStart();
                    pic.setBackgroundResource(R.drawable.image_cover_round);
                }

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                }
            });
            // Each card's listener holds its own category, so a tap opens the card that was
            // visible.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("淘宝".equals(plat)) {
                        MobclickAgent.onEvent(context, "salecard_view", "tb_cd1");
                    } else if ("京东".equals(plat)) {
                        MobclickAgent.onEvent(context, "salecard_view", "jd_cd1");
                    }
                    Intent intent = new Intent(context, SingleProductDetailActivity.class);
                    MainInfoStreamModel stream = new MainInfoStreamModel();
                    stream.id = category.id;
                    stream.title = category.brand_name;
                    stream.pic = category.pic;
                    stream.h5 = category.h5;
                    stream.plat = plat;
                    stream.href = category.url;
                    stream.platform = category.platform;
                    stream.logo = category.logo;
                    stream.type = "activity";
                    stream.benefit_text = category.benefit_text;
                    List<String> label = new ArrayList<>();
                    label.add(category.label);
                    stream.label = label;
                    intent.putExtra("MainInfoStreamModel", stream);
                    context.startActivity(intent);
                }
            });
            // Cards are added in list order, which is the order the flipper shows them.
            cateFlipper.addView(view);
        }

        // In and out animations are set on every call, even with a single card.
        cateFlipper.setInAnimation(cateFlipper.getContext(), R.anim.anim_flip_in);
        cateFlipper.setOutAnimation(cateFlipper.getContext(), R.anim.anim_flip_out);

        // With more than one card the flipper starts by itself and flips every 3000 ms.
        if (count > 1) {
            cateFlipper.setAutoStart(true);
            cateFlipper.setFlipInterval(3000);
        }
    }

    /**
     * Writes the given title into the stored JSON of every info row, then asks a
     * ShortcutV2Activity host to reload its radio for that title. The rows are not redrawn here.
     */
    public void updateCouponTitle(String title) {
        AppLog.info("reLoadCoupon");
        // Every info row in the list is rewritten, not only the one whose reply brought the title.
        int count = dataList.size();
        for (int j = 0; j < count; j++) {
            if (dataList.get(j).type == TYPE_INFO) {
                Coupon coupon = AppConfig.getGson().fromJson(dataList.get(j).jsonObject, Coupon.class);
                coupon.setTitle(title);
                // The coupon is serialized with a new default Gson instance, not the one from
                // AppConfig used to decode it.
                dataList.get(j).jsonObject = new Gson().toJson(coupon);
            }
        }

        // With any other host the JSON is still rewritten but no reload is asked for.
        if (context instanceof ShortcutV2Activity) {
            ((ShortcutV2Activity) context).loadBoutiqueRadio(title, true);
        }
    }

    /**
     * Registers the callback run by taps on the error row; passing null turns those taps off.
     */
    public void setRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    /**
     * Callback for the error row's retry tap; it is called after the spin animation starts.
     */
    public interface OnRetryListener {
        void onClick();
    }

    /**
     * View cache for the loading row.
     */
    public static class LoadingHolder {
        ImageView loadingImage;
    }

    /**
     * View cache for the first worth-buying layout; brandDesc and categoryDesc are looked up with
     * the same view id.
     */
    public static class WorthBuyingHolder {
        TextView title;
        TextView brandTitle;
        TextView brandDesc;
        TextView categoryTitle;
        TextView categoryDesc;
        HorizontalListView brandList;
        ViewFlipper categoryFlipper;
    }

    /**
     * View cache for the second worth-buying layout, including the featured category card and its
     * background.
     */
    public static class WorthBuyingType2Holder {
        TextView title;
        TextView brandTitle;
        TextView brandDesc;
        TextView categoryTitle;
        TextView categoryDesc;
        HorizontalListView brandList;
        RelativeLayout contrastLayout;
        ImageView categoryImage;
        TextView categoryName;
        RelativeLayout bgLayout;
    }

    /**
     * View cache for the error row's retry text and spinning icon.
     */
    public static class ErrorRetryHolder {
        TextView text;
        ImageView icon;
    }

    /**
     * View cache for the find-coupon prompt's two text lines.
     */
    private static class FindCouponHolder {
        TextView mainTip;
        TextView subTip;
    }

    /**
     * View cache for the four depth-radio panels and their children.
     */
    private static class DepthRadioHolder {

        GetBoutiqueRadioResponse response;

        private RelativeLayout goodParityLayout;
        private ImageView goodParityImage;
        private TextView goodParityTitle;
        private TextView goodParityPlat;

        private LinearLayout brandParityLayout;
        private HorizontalListView brandList;
        private TextView brandName;

        private LinearLayout categoryParityLayout;
        private TextView categoryName;
        private TextView categoryNameTitle;
        private ImageView flipperImage;
        private TextView titleText;
        private TextView contentText;
        private LinearLayout rankLayout;
        private TextView rankType;
        private ImageView rankImage;

        private LinearLayout necessaryBuyLayout;
        private ImageView necessaryBuyImage;
        private TextView necessaryBuyTitle;
    }

    /**
     * View cache for the progress tip text.
     */
    public static class LoadTipHolder {
        TextView tipText;
    }

    /**
     * View cache for the single recommendation row: big image, parity image, title and logo strip.
     */
    public static class RecommendHolder {
        AlignedImageView boutiqueImage;
        AlignedImageView parityImage;
        TextView parityTitle;
        LinearLayout brandLine;
        ImageView brandLogo;
    }

    /**
     * View cache for the empty-result recommendation row and its three panels.
     */
    public static class EmptyRecommendHolder {
        RelativeLayout brandLayout;
        AlignedImageView boutiqueImage;
        LinearLayout brandLineLayout;
        ImageView brandLogo;
        AlignedImageView parityImage;
        TextView parityTitle;

        LinearLayout rankLayout;
        TextView rankType;
        ImageView rankImage;

        LinearLayout necessaryBuyLayout;
        ImageView necessaryBuyImage;
        TextView necessaryBuyTitle;
    }

    /**
     * View cache for an info row. It also carries the coupon of its latest bind.
     */
    private static class InfoHolder {
        private LinearLayout goCouponLayout;
        private TextView titleText;
        private LinearLayout aboutCouponLayout;
        private TextView noRebateButton;
        private TextView rebateButton;

        private ImageView subscribeButton;
        private TextView getCouponButton;

        private HisChartView hisChart;
        private RelativeLayout hisPriceLayout;
        private RelativeLayout waitLayout;
        private ProgressBar waitProgress;
        private TextView waitText;
        private ImageView emptyImage;
        private TextView waitRetryButton;

        private TextView historyMinimum;
        private TextView monthMinimum;
        private TextView discountPercent;

        private float couponPrice;
        private boolean hasCoupon = false;
        private boolean loaded;
        private boolean expanded;
        /**
         * The coupon decoded by the latest bind. Async callbacks compare their own coupon with it
         * by identity to tell whether the row was rebound.
         */
        private Coupon coupon;
    }

    /**
     * Handles the subscribe, coupon and rebate buttons of an info row. It holds the row's
     * coupon, but the subscription state it checks is adapter-wide.
     */
    class CouponClickListener implements View.OnClickListener {

        /**
         * The coupon of the bind that created this listener, which stays the same object as
         * holder.coupon until the next bind.
         */
        private Coupon coupon;
        private InfoHolder holder;

        public CouponClickListener(Coupon coupon, InfoHolder holder) {
            this.coupon = coupon;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The three buttons share this listener, so the view id picks the action.
            int id = v.getId();
            switch (id) {
                // Subscribe tap: no account parks the tap for login; an unknown or stale state
                // asks the server first; otherwise the tap deletes or adds by the current flag.
                case R.id.sc_info_subscribe: {
                    String accId = ConfigStore.getString("user_id", "");
                    if (TextUtils.isEmpty(accId)) {
                        setCouponHolder(coupon, holder);
                    } else {
                        // The state is only trusted when it was loaded for this same item id,
                        // because subscribed is shared across rows.
                        if (!subscribeLoaded || null == coupon || !TextUtils.equals(coupon.getItemId(), subscribeItemId)) {
                            checkSubscribeState(true, coupon, holder);
                        } else {
                            if (subscribed) {
                                subscribePrice("del", coupon, holder);
                            } else {
                                // When notifications are off, a popup points to the settings, but
                                // the subscribe request is still sent.
                                if (!NotificationPermission.isNotificationEnabled(context.getApplicationContext())) {
                                    TipPopupUtils.show(v, "打开通知栏权限，正常接收商品降价通知", "去开启", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ApiHelper.openNotificationSettings(context, v);
                                        }
                                    });
                                }
                                subscribePrice("add", coupon, holder);
                                MobclickAgent.onEvent(context, "coupon_like", "widget");
                            }
                        }

                    }
                }
                break;
                // The coupon and rebate buttons share one action: open the item's long URL.
                case R.id.sc_info_get_coupon://领取优惠
                case R.id.rebate_btn://领取返利
                    // This coupon's own coupon value or commission decides whether there is an offer.
                    if (null == coupon || (TextUtils.isEmpty(coupon.ulanprice) && TextUtils.isEmpty(coupon.commission))) {
                        Toast.makeText(context.getApplicationContext(), "该商品没有优惠券，试试其他商品吧~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The event sent depends on whether the coupon has a coupon value and, if so,
                    // which button was tapped.
                    if (!TextUtils.isEmpty(coupon.ulanprice)) {//有优惠券
                        if (id == R.id.rebate_btn) {
                            MobclickAgent.onEvent(context, "rebate_get", "widget");
                        } else {
                            MobclickAgent.onEvent(context, "coupon_get", "widget");
                        }
                    } else {//只有返利
                        MobclickAgent.onEvent(context, "place_order", "widget");
                    }
                    // Platform 1 goes through JdOpener, which needs the context to be an Activity
                    // for the cast; every other platform opens the URL through ApiHelper.
                    if (coupon.plat == 1) {//京东
                        JdOpener.open((Activity) context, coupon.getLongurl(), false);
                    } else {
                        ApiHelper.openUri(context, coupon.getLongurl());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Why the fallback history message is shown: no history data, no network, or another failure.
     */
    private enum PriceStatus {
        EMPTY, ERROR_NOT_NET, ERROR
    }
}
