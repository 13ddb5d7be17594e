/*
 * Renders a chat-style list in which each LiveCouponModel becomes one of six row layouts: outgoing
 * text, incoming text, a single coupon card, a horizontal coupon strip, a strategy card or a
 * command card. getItemViewType maps each message's msgtype onto those six types, and getView
 * inflates or reuses the matching holder, binds it, then sets the spacers and time header shared
 * by every row type. Taps on "more" buttons are passed to an optional OnItemActionListener as
 * numeric action codes. Coupon taps may first post a price lookup, copy any returned prices onto
 * the model, and then open CouponsDetailActivity.
 */
package com.torvovex.helper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.AiBrowserActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.GainHistoryModel;
import com.torvovex.helper.network.data.LiveCouponModel;
import com.torvovex.helper.network.data.StrategyModel;
import com.torvovex.helper.network.http.AiFindCommandResponse;
import com.torvovex.helper.network.http.GainHistoryInfoParmas;
import com.torvovex.helper.network.http.GainHistoryRes;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.JdOpener;
import com.torvovex.helper.view.HorizontalListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * dataList is filled by the constructor and addItems; every lookup here indexes it by the ListView
 * position, so the list must not change without the adapter being notified.
 */
public class LiveCouponAdapter extends BaseItemAdapter<LiveCouponModel> {
    /**
     * Row type ids 0 to 5 returned by getItemViewType; they must stay contiguous from zero because
     * getViewTypeCount reports 6 and ListView recycles views per type index.
     */
    public static final int TYPE_TEXT_TO = 0;
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_TEXT_FROM = 2;
    public static final int TYPE_COUPON_LIST = 3;
    public static final int TYPE_STRATEGY = 4;
    public static final int TYPE_COMMAND = 5;
    /**
     * Pattern "0" drops the fraction, so a price drop of 10.0 shows as "10"; DecimalFormat rounds
     * half-even by default, so 10.5 shows as "10".
     */
    private static final DecimalFormat INT_FORMAT = new DecimalFormat("0");
    /**
     * Always two decimals, e.g. a commission of 0.01 shows as "0.01" and 5 shows as "5.00".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");

    /**
     * Stays null until setOnItemActionListener is called; every "more" button handler checks for
     * null first, so taps are simply ignored without a listener.
     */
    private OnItemActionListener onItemActionListener;

    /**
     * Center-crop options with the same drawable for loading and failure and the memory cache on;
     * used for strategy and command pictures, while the single coupon picture goes through
     * ApiHelper.loadImage instead.
     */
    private ImageOptions imageOptions3;

    /**
     * Stores the caller's list reference rather than a copy, so later changes the caller makes to
     * that list are what the adapter displays.
     */
    public LiveCouponAdapter(Context context, List<LiveCouponModel> items) {
        super(context);

        this.dataList = items;

        imageOptions3 = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.image_cover_round)
                .setFailureDrawableId(R.drawable.image_cover_round)
                .setUseMemCache(true)
                .build();
    }

    /**
     * Only delegates to the base class; kept as an override point.
     */
    @Override
    public void addItems(List<LiveCouponModel> items) {
        super.addItems(items);
    }

    /**
     * Message types 0, 1 and 2 pass through unchanged, 201, 202 and 203 become types 3, 4 and 5,
     * and any other value falls back to the outgoing text layout; for example msgtype 202 gives
     * TYPE_STRATEGY, while 7 gives TYPE_TEXT_TO.
     */
    @Override
    public int getItemViewType(int position) {
        LiveCouponModel model = dataList.get(position);
        int viewType = model.getMsgtype();
        if (viewType == TYPE_TEXT_TO || viewType == TYPE_COUPON || viewType == TYPE_TEXT_FROM) {
            viewType = model.getMsgtype();
        } else if (viewType == 201) {
            viewType = TYPE_COUPON_LIST;
        } else if (viewType == 202) {
            viewType = TYPE_STRATEGY;
        } else if (viewType == 203) {
            viewType = TYPE_COMMAND;
        } else {
            viewType = TYPE_TEXT_TO;
        }
        return viewType;
    }

    /**
     * Must equal the number of distinct values getItemViewType can return (0 to 5); a smaller
     * count would make ListView index past its recycler arrays.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Each branch either inflates a new layout and caches its views in a holder tag, or reuses a
     * recycled view of the same type; the casts of getTag are safe only because ListView hands
     * back views of the matching type. After binding, the shared spacer and time fields are set on
     * every path, so each row type must fill them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LiveCouponModel item = dataList.get(position);
        int viewType = getItemViewType(position);
        // Computed before binding because it reads the previous item's time as well as this one.
        boolean hasTime = needsTimeHeader(position);

        ViewHolder holder = new ViewHolder();
        if (viewType == TYPE_COUPON) {
            if (convertView == null) {
                holder = new CouponHolder();
                convertView = getInflater().inflate(R.layout.layout_msgfrom_coupon_item, null);

                ((CouponHolder) holder).container = (LinearLayout) convertView.findViewById(R.id.msg_from_coupon_lay);
                ((CouponHolder) holder).titleView = (TextView) convertView.findViewById(R.id.msg_from_title);
                ((CouponHolder) holder).picView = (ImageView) convertView.findViewById(R.id.msg_from_pic);
                ((CouponHolder) holder).reducedPriceView = (TextView) convertView.findViewById(R.id.msg_from_reduced_price);
                ((CouponHolder) holder).priceView = (TextView) convertView.findViewById(R.id.msg_from_price);
                ((CouponHolder) holder).oldPriceView = (TextView) convertView.findViewById(R.id.msg_from_old_price);
                ((CouponHolder) holder).oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ((CouponHolder) holder).rebateTextView = (TextView) convertView.findViewById(R.id.msg_from_rebate_text);
                ((CouponHolder) holder).reducedPriceLayout = (LinearLayout) convertView.findViewById(R.id.msg_from_reduced_price_lay);
                ((CouponHolder) holder).rebateIcon = (ImageView) convertView.findViewById(R.id.msg_from_rebate_icon);
                ((CouponHolder) holder).dashView = convertView.findViewById(R.id.msg_from_v_dash);
                ((CouponHolder) holder).rebateLayout = convertView.findViewById(R.id.msg_from_rebate_lay);
                ((CouponHolder) holder).moreButton = (TextView) convertView.findViewById(R.id.msg_from_coupon_more_btn);
                ((CouponHolder) holder).moreLayout = (LinearLayout) convertView.findViewById(R.id.msg_coupon_more_lay);

                // The shared fields are filled in every branch so the spacer and time logic after
                // the branches can treat all holders alike.
                holder.timeView = (TextView) convertView.findViewById(R.id.msg_chat_time);
                holder.bottomEmptyView = convertView.findViewById(R.id.bottom_empty_view);
                holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);

                convertView.setTag(holder);
            } else {
                holder = (CouponHolder) convertView.getTag();
            }

            // For this row type the message's data payload is dereferenced unconditionally, so a
            // coupon message without data would throw here.
            LiveCouponModel.LiveCouponData data = item.getData();

            ((CouponHolder) holder).titleView.setText(data.getTitle());
            String url = data.getPic();
            // Addresses that do not start with "http", such as a scheme-relative one beginning
            // with "//", get "http:" prepended; an empty or null URL is passed on unchanged.
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http"))
                    url = "http:" + url;
            }
            ApiHelper.loadImage(context, CouponUtils.resizeImageUrl(url, "200x200"), R.drawable.image_cover_round, ((CouponHolder) holder).picView);

            // One listener instance serves both the card body and the rebate area, so either tap
            // starts the same price lookup for this data item.
            CouponClickListener listener = new CouponClickListener(data);
            ((CouponHolder) holder).container.setOnClickListener(listener);
            ((CouponHolder) holder).rebateLayout.setOnClickListener(listener);

            // Stays 0 when the commission string is empty; otherwise the parsed value goes through
            // CouponUtils.calculateCommission and is raised to at least 0.01, e.g. a result of
            // 0.004 becomes 0.01 and shows as "¥0.01".
            float commission = 0;
            if (!TextUtils.isEmpty(data.commission)) {
                commission = AccessFitUtils.formatString2Float(data.commission);
                commission = CouponUtils.calculateCommission(commission);
                if (commission < 0.01f) {
                    commission = 0.01f;
                }
            }

            // The long URL's prefix picks the layout: with the "uland" prefix the price drop (old
            // price minus price) and the price less commission are shown; otherwise only the
            // struck-style grey old price and the rebate hint with an icon. getLongurl must not be
            // null here.
            if (data.getLongurl().startsWith("https://uland") || data.getLongurl().startsWith("http://uland")) {
                ((CouponHolder) holder).reducedPriceLayout.setVisibility(View.VISIBLE);
                ((CouponHolder) holder).reducedPriceView.setText(INT_FORMAT.format(data.getOldprice() - data.getPrice()));
                ((CouponHolder) holder).dashView.setVisibility(View.VISIBLE);

                ((CouponHolder) holder).priceView.setTextColor(context.getResources().getColor(R.color.color_ff5548));
                ((CouponHolder) holder).priceView.setText(String.format(context.getString(R.string.coupon_price_tips), (data.getPrice() - commission)));

                ((CouponHolder) holder).rebateIcon.setVisibility(View.GONE);
                ((CouponHolder) holder).rebateTextView.setText(Html.fromHtml(
                        context.getString(R.string.rebate_text) + "<font color=\"#ff5548\"><strong> ¥" + PRICE_FORMAT.format(commission) + "</strong></font> 返利红包！"));
            } else {
                ((CouponHolder) holder).reducedPriceLayout.setVisibility(View.GONE);
                ((CouponHolder) holder).dashView.setVisibility(View.GONE);

                ((CouponHolder) holder).priceView.setTextColor(context.getResources().getColor(R.color.color_AFAFAF));
                ((CouponHolder) holder).priceView.setText("原价：¥" + PRICE_FORMAT.format(data.getOldprice()));

                ((CouponHolder) holder).rebateTextView.setText(Html.fromHtml(
                        context.getString(R.string.ai_how_to_get_rebate) + "<font color=\"#ff5548\"><strong> ¥" + PRICE_FORMAT.format(commission) + "</strong></font> 返利红包"));
                ((CouponHolder) holder).rebateIcon.setVisibility(View.VISIBLE);
            }

            // more button
            if (item.isHideMore) {
                ((CouponHolder) holder).moreLayout.setVisibility(View.GONE);
            } else {
                ((CouponHolder) holder).moreLayout.setVisibility(View.VISIBLE);
            }
            ((CouponHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                // Emits action code 3 with no keyword.
                @Override
                public void onClick(View v) {
                    if (onItemActionListener != null) {
                        onItemActionListener.onActionClick(3, null);
                    }
                }
            });
        } else if (viewType == TYPE_TEXT_TO) {
            if (convertView == null) {
                holder = new TextToHolder();
                convertView = getInflater().inflate(R.layout.layout_msgto_text_item, null);
                ((TextToHolder) holder).container = (LinearLayout) convertView.findViewById(R.id.msg_to_lay);
                ((TextToHolder) holder).contentView = (TextView) convertView.findViewById(R.id.msg_to_content);

                holder.timeView = (TextView) convertView.findViewById(R.id.msg_chat_time);
                holder.bottomEmptyView = convertView.findViewById(R.id.bottom_empty_view);
                holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);

                convertView.setTag(holder);
            } else {
                holder = (TextToHolder) convertView.getTag();
            }

            ((TextToHolder) holder).contentView.setText(item.getContent());
        } else if (viewType == TYPE_TEXT_FROM) {
            if (convertView == null) {
                holder = new TextFromHolder();
                convertView = getInflater().inflate(R.layout.layout_msgfrom_text_item, null);
                ((TextFromHolder) holder).container = (LinearLayout) convertView.findViewById(R.id.msg_from_text_lay);
                ((TextFromHolder) holder).contentView = (TextView) convertView.findViewById(R.id.msg_from_content);

                ((TextFromHolder) holder).moreLayout = (LinearLayout) convertView.findViewById(R.id.msg_from_text_more_lay);
                ((TextFromHolder) holder).moreButton = (TextView) convertView.findViewById(R.id.msg_from_text_more_btn);

                ((TextFromHolder) holder).newMsgTipView = (TextView) convertView.findViewById(R.id.msg_chat_new_msg_tip);

                holder.timeView = (TextView) convertView.findViewById(R.id.msg_chat_time);
                holder.bottomEmptyView = convertView.findViewById(R.id.bottom_empty_view);
                holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);

                convertView.setTag(holder);
            } else {
                holder = (TextFromHolder) convertView.getTag();
            }

            ((TextFromHolder) holder).contentView.setText(item.getContent());

            // more button
            final int contentType = item.contentType;
            // The button shows whenever hiding is off, and is forced visible for content types 2,
            // 3 and 4 even when isHideMore is set; types 2 and 4 share one label, 3 has its own,
            // and all others get the retry label.
            if (!item.isHideMore || contentType == 2 ||
                    contentType == 4 ||
                    contentType == 3) {
                ((TextFromHolder) holder).moreLayout.setVisibility(View.VISIBLE);

                if (contentType == 2 ||
                        contentType == 4) {
                    ((TextFromHolder) holder).moreButton.setText("分享暗号");
                } else if (contentType == 3) {
                    ((TextFromHolder) holder).moreButton.setText("马上登录");
                } else {
                    ((TextFromHolder) holder).moreButton.setText("点击重试");
                }
            } else {
                ((TextFromHolder) holder).moreLayout.setVisibility(View.GONE);
            }
            ((TextFromHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                // Maps content type to action code: 1 to 4, 2 to 5, 3 to 6, 4 to 7, and any other
                // type keeps the default 2; the item's keywordPair is passed along in every case.
                @Override
                public void onClick(View v) {
                    if (onItemActionListener != null) {
                        int actionType=2;
                        switch (contentType) {
                            case 1:
                                actionType = 4;
                                break;
                            case 2:
                                actionType = 5;
                                break;
                            case 3:
                                actionType = 6;
                                break;
                            case 4:
                                actionType = 7;
                                break;
                        }
                        onItemActionListener.onActionClick(actionType, item.keywordPair);
                    }
                }
            });

            // Set in both directions because a recycled view may still show the tip from a
            // previous item.
            if (item.isNewMsg) {
                ((TextFromHolder) holder).newMsgTipView.setVisibility(View.VISIBLE);
            } else {
                ((TextFromHolder) holder).newMsgTipView.setVisibility(View.GONE);
            }
        } else if (viewType == TYPE_COUPON_LIST) {
            if (convertView == null) {
                holder = new CouponListHolder();
                convertView = getInflater().inflate(R.layout.layout_msgfrom_coupon_list_item, null);

                ((CouponListHolder) holder).container = (LinearLayout) convertView.findViewById(R.id.msg_from_coupon_list_lay);
                ((CouponListHolder) holder).listView = (HorizontalListView) convertView.findViewById(R.id.msg_from_coupon_hl);
                ((CouponListHolder) holder).moreButton = (TextView) convertView.findViewById(R.id.msg_from_coupon_list_more_btn);
                ((CouponListHolder) holder).moreLayout = (LinearLayout) convertView.findViewById(R.id.msg_coupon_list_more_lay);

                holder.timeView = (TextView) convertView.findViewById(R.id.msg_chat_time);
                holder.bottomEmptyView = convertView.findViewById(R.id.bottom_empty_view);
                holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);

                convertView.setTag(holder);
            } else {
                holder = (CouponListHolder) convertView.getTag();
            }

            // A new CouponAdapter is built on each bind; the click position is used as an index
            // into this same captured list.
            final List<CouponModel> coupons=item.coupons;
            ((CouponListHolder) holder).listView.setAdapter(new CouponAdapter(context, coupons));
            ((CouponListHolder) holder).listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Debug-only log of the coupon's price fields before deciding how to open it.
                    CouponModel couponModel = coupons.get(position);
                    AppLog.debug(" test123 his: " + couponModel.history_price + " rebate: " + couponModel.rebate_price +
                            " m: " + couponModel.m + " last_price: " + couponModel.last_price + " commission: " + couponModel.getCommission() + " price: " + couponModel.getPrice());
                    // A last_price of 0 means no price has been fetched yet, so a lookup runs
                    // first; because the lookup writes the result back into this CouponModel, a
                    // later tap with a non-zero last_price opens the detail directly.
                    if (couponModel.last_price == 0) {
                        fetchPriceThenOpenCoupon(couponModel);
                    } else {
                        openCouponDetail(couponModel);
                    }
                }
            });

            // more button
            if (item.isHideMore) {
                ((CouponListHolder) holder).moreLayout.setVisibility(View.GONE);
            } else {
                ((CouponListHolder) holder).moreLayout.setVisibility(View.VISIBLE);
            }
            ((CouponListHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                // Emits action code 0 with no keyword.
                @Override
                public void onClick(View v) {
                    if (onItemActionListener != null) {
                        onItemActionListener.onActionClick(0, null);
                    }
                }
            });
        } else if (viewType == TYPE_STRATEGY) {
            if (convertView == null) {
                holder = new StrategyHolder();
                convertView = getInflater().inflate(R.layout.layout_msgfrom_stragy_item, null);

                ((StrategyHolder) holder).container = (LinearLayout) convertView.findViewById(R.id.msg_from_stra_lay);
                ((StrategyHolder) holder).picView = (ImageView) convertView.findViewById(R.id.msg_from_stra_pic);
                ((StrategyHolder) holder).titleView = (TextView) convertView.findViewById(R.id.msg_from_stra_title);
                ((StrategyHolder) holder).descView = (TextView) convertView.findViewById(R.id.msg_from_stra_des);
                ((StrategyHolder) holder).moreButton = (TextView) convertView.findViewById(R.id.msg_from_stragy_more_btn);
                ((StrategyHolder) holder).moreLayout = (LinearLayout) convertView.findViewById(R.id.msg_from_stragy_more_lay);

                holder.timeView = (TextView) convertView.findViewById(R.id.msg_chat_time);
                holder.bottomEmptyView = convertView.findViewById(R.id.bottom_empty_view);
                holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);

                convertView.setTag(holder);
            } else {
                holder = (StrategyHolder) convertView.getTag();
            }

            // item.strategy must be non-null for strategy rows, since it is dereferenced
            // unconditionally.
            final StrategyModel strategy = item.strategy;
            String url = strategy.getPic();
            if (!TextUtils.isEmpty(url)) {
                // String.replace swaps every occurrence of "file", then image parameters are
                // appended; the scheme check runs last, so "http:" is prefixed to the
                // already-extended address.
                url = url.replace("file", "picgz");
                url = url + "?imageView2/1/w/620/h/300";
                if (!url.startsWith("http")) {
                    url = "http:" + url;
                }
            }
            x.image().bind(((StrategyHolder) holder).picView, url, imageOptions3);
            ((StrategyHolder) holder).titleView.setText(strategy.getTitle());
            ((StrategyHolder) holder).descView.setText(strategy.description);

            ((StrategyHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                // The cast requires the adapter to have been built with an Activity context; any
                // other Context throws ClassCastException on tap.
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "deal_view", "chat");
                    JdOpener.open((Activity) context, strategy.url);
                }
            });
            // more button
            if (item.isHideMore) {
                ((StrategyHolder) holder).moreLayout.setVisibility(View.GONE);
            } else {
                ((StrategyHolder) holder).moreLayout.setVisibility(View.VISIBLE);
            }
            ((StrategyHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                // Emits action code 1 with no keyword.
                @Override
                public void onClick(View v) {
                    if (onItemActionListener != null) {
                        onItemActionListener.onActionClick(1, null);
                    }
                }
            });
        } else if (viewType == TYPE_COMMAND) {
            if (convertView == null) {
                holder = new CommandHolder();
                convertView = getInflater().inflate(R.layout.layout_msgfrom_cmd_item, null);

                ((CommandHolder) holder).container = (LinearLayout) convertView.findViewById(R.id.msg_from_cmd_lay);
                ((CommandHolder) holder).picView = (ImageView) convertView.findViewById(R.id.msg_from_cmd_pic);
                ((CommandHolder) holder).titleView = (TextView) convertView.findViewById(R.id.msg_from_cmd_title);

                holder.timeView = (TextView) convertView.findViewById(R.id.msg_chat_time);
                holder.bottomEmptyView = convertView.findViewById(R.id.bottom_empty_view);
                holder.topEmptyView = convertView.findViewById(R.id.top_empty_view);

                convertView.setTag(holder);
            } else {
                holder = (CommandHolder) convertView.getTag();
            }

            // item.command must be non-null for command rows; its image URL is passed through
            // resizeImageUrl with "640x640" without a scheme fix.
            final AiFindCommandResponse.CommandModel command = item.command;
            String url = command.img;
            url = CouponUtils.resizeImageUrl(url, "640x640");

            x.image().bind(((CommandHolder) holder).picView, url, imageOptions3);
            ((CommandHolder) holder).titleView.setText(command.title);

            ((CommandHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                // Command types 1, 2 and 3 log distinct analytics labels and any other type logs
                // nothing, but every tap opens AiBrowserActivity with the command's url, title and
                // type.
                @Override
                public void onClick(View v) {
                    switch (command.type) {
                        case 1:
                            MobclickAgent.onEvent(context,"helper_cardview","tblm");
                            break;
                        case 2:
                            MobclickAgent.onEvent(context,"helper_cardview","jhs");
                            break;
                        case 3:
                            MobclickAgent.onEvent(context,"helper_cardview","jdms");
                            break;
                    }
                    AiBrowserActivity.start(context, command.url, command.title,command.type);
                }
            });
        }

        // Only the first row shows the top spacer and only the last row shows the bottom one; both
        // branches set visibility explicitly because views are recycled across positions.
        if (position == 0) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
        }

        if (position == dataList.size() - 1) {
            holder.bottomEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomEmptyView.setVisibility(View.GONE);
        }

        // The header text is set only when shown; when hidden the old text may remain but is not
        // visible.
        if (hasTime) {
            holder.timeView.setText(formatTime(item.getCreateTime()));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Posts a "lastPrice" request carrying the device uuid, commission and price, then opens
     * CouponsDetailActivity; both the success path and the error path open it, so the tap leads to
     * the detail screen with either refreshed or original prices.
     */
    private void fetchPriceThenOpenCoupon(final CouponModel couponModel) {
        GainHistoryInfoParmas params = new GainHistoryInfoParmas("http://service.example/api.php");
        params.setAction("lastPrice");
        params.setUid(DeviceIdHelper.getInstance(context).getUuid());
        params.setCommission(couponModel.getCommission());
        // Concatenation with an empty string turns the numeric price into its decimal text for the
        // request.
        params.setPrice("" + couponModel.getPrice());

        x.http().post(params, new SimpleCallback<GainHistoryRes>() {
            @Override
            public void onSuccess(GainHistoryRes result) {
                handleResult(result);
            }

            // Fields are copied only when the response is non-null, reports success and carries
            // data; otherwise the model is opened with its existing values.
            public void handleResult(GainHistoryRes data) {
                AppLog.debug("LiveCouponAdapter refreshTag result:" + GsonUtils.getGson().toJson(data));

                if (data != null && data.isSuccess()) {
                    GainHistoryModel model = data.getData();
                    if (model != null) {
                        couponModel.history_price = model.getHistory_price();
                        couponModel.last_price = model.getLast_price();
                        couponModel.rebate_price = model.getRebate_price();

                        // Any value other than 1 or 3 is stored as 0, e.g. a returned 2 becomes 0.
                        if (model.getM() == 1) {
                            couponModel.m = 1;
                        } else if (model.getM() == 3) {
                            couponModel.m = 3;
                        } else {
                            couponModel.m = 0;
                        }
                    }
                }

                openCouponDetail(couponModel);
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppLog.debug("LiveCouponAdapter onError:" + ex);
                // The base handler runs first, then the detail screen still opens with the
                // unmodified model.
                super.onError(ex, isOnCallback);

                openCouponDetail(couponModel);
            }

        });
    }

    /**
     * Items from today show only hours and minutes, older items show the full date pattern;
     * SimpleDateFormat.format accepts the boxed long as epoch milliseconds in the default time
     * zone.
     */
    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        if (DateUtils.isToday(time)) {
            sdf = new SimpleDateFormat("HH:mm");
        }
        return sdf.format(time);
    }

    /**
     * The first row always gets a header; later rows get one only when more than five minutes
     * (300000 ms) passed since the previous row, e.g. a gap of 300001 ms shows a header while
     * exactly 300000 ms does not. A negative gap never shows one.
     */
    private boolean needsTimeHeader(int position) {
        boolean need = true;
        if (position > 0) {
            long preTime = dataList.get(position - 1).getCreateTime();
            long currTime = dataList.get(position).getCreateTime();
            long span = currTime - preTime;
            need = (span > 1000 * 60 * 5);
        }

        return need;
    }

    /**
     * Copies the live payload into a new CouponModel for the detail screen; nid and itemid both
     * receive the payload's itemid, and the coupon count is old price minus price, e.g. 29.9 and
     * 19.9 give 10.0.
     */
    private CouponModel toCouponModel(LiveCouponModel.LiveCouponData data) {
        CouponModel couponModel = new CouponModel();
        couponModel.setOldprice(data.getOldprice());
        couponModel.setPic(data.getPic());
        couponModel.nid = couponModel.itemid = data.itemid;
        couponModel.setCouponcount(data.getOldprice() - data.getPrice());
        couponModel.setTitle(data.getTitle());
        couponModel.setPrice(data.getPrice());
        couponModel.setCommission(data.commission);
        couponModel.setLongurl(data.getLongurl());
        couponModel.last_price = data.getLast_price();
        couponModel.history_price = data.getHistory_price();
        couponModel.m = data.getM();
        couponModel.rebate_price = data.getRebate_price();
        couponModel.setCode(data.getCode());

        return couponModel;
    }

    /**
     * Same lookup and write-back as fetchPriceThenOpenCoupon, but it updates the live payload
     * itself, so the values persist on the list item, and it opens through openLiveDetail.
     */
    private void fetchPriceThenOpenLive(final LiveCouponModel.LiveCouponData liveData) {
        GainHistoryInfoParmas params = new GainHistoryInfoParmas("http://service.example/api.php");
        params.setAction("lastPrice");
        params.setUid(DeviceIdHelper.getInstance(context).getUuid());
        params.setCommission(liveData.commission);
        params.setPrice("" + liveData.getPrice());

        x.http().post(params, new SimpleCallback<GainHistoryRes>() {
            @Override
            public void onSuccess(GainHistoryRes result) {
                handleResult(result);
            }

            public void handleResult(GainHistoryRes data) {
                AppLog.debug("LiveCouponAdapter refreshTag result:" + GsonUtils.getGson().toJson(data));

                // Prices are copied only when the response is non-null, reports success and
                // carries data.
                if (data != null && data.isSuccess()) {
                    GainHistoryModel model = data.getData();
                    if (model != null) {
                        liveData.history_price = model.getHistory_price();
                        liveData.last_price = model.getLast_price();
                        liveData.rebate_price = model.getRebate_price();

                        // Values other than 1 or 3 are normalised to 0, as in the coupon lookup.
                        if (model.getM() == 1) {
                            liveData.m = 1;
                        } else if (model.getM() == 3) {
                            liveData.m = 3;
                        } else {
                            liveData.m = 0;
                        }
                    }
                }

                openLiveDetail(liveData);
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppLog.debug("LiveCouponAdapter onError:" + ex);
                super.onError(ex, isOnCallback);

                openLiveDetail(liveData);
            }

        });
    }

    /**
     * Unlike openCouponDetail, this also logs an analytics event and adds the "from" flag; the
     * cast selects the Parcelable overload of putExtra, so CouponModel must implement Parcelable
     * or the cast throws.
     */
    private void openLiveDetail(LiveCouponModel.LiveCouponData data) {
        MobclickAgent.onEvent(context,"coupon_view","chat");
        Intent intent = new Intent(context, CouponsDetailActivity.class);
        intent.putExtra("title", "商品情报");
        intent.putExtra("from", true);
        intent.putExtra("CouponModel", (Parcelable) toCouponModel(data));

        context.startActivity(intent);
    }

    /**
     * Opens the detail screen with the given model unchanged; no analytics event and no "from"
     * extra are added.
     */
    private void openCouponDetail(CouponModel couponModel) {
        Intent intent = new Intent(context, CouponsDetailActivity.class);
        intent.putExtra("title", "商品情报");
        intent.putExtra("CouponModel", (Parcelable) couponModel);

        context.startActivity(intent);
    }

    /**
     * Holds the data item of the row it was created for; a new instance is made on each bind, so a
     * recycled view never points at an old item.
     */
    private class CouponClickListener implements View.OnClickListener {
        private LiveCouponModel.LiveCouponData data;

        CouponClickListener(LiveCouponModel.LiveCouponData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            fetchPriceThenOpenLive(data);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns all "more" button callbacks off.
     */
    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    /**
     * Codes actually emitted by this adapter are 0, 1 and 3 from the card buttons and 2, 4, 5, 6
     * and 7 from the incoming text button; only the incoming text button passes a keyword pair,
     * and all others pass null.
     */
    public interface OnItemActionListener {
        /**
         * 点击事件
         *
         * @param actionType 事件类型 0：优券大搜索，1：今日优品，2：打开淘宝搜索，3：打开优券大搜索，4：重试消息，5：发暗号，6：登录淘宝，7：复制相关暗号发送给用户
         * @param keyword    平台，关键词 供打开淘宝用
         */
        void onActionClick(int actionType, Pair<Integer, String> keyword);
    }

    /**
     * Base holder whose three fields every row layout fills, so getView's shared code can use any
     * subclass.
     */
    public static class ViewHolder {
        TextView timeView;
        View bottomEmptyView;
        View topEmptyView;
    }

    /**
     * Holder for outgoing text rows; only container and contentView are filled in getView.
     */
    public static class TextToHolder extends ViewHolder {
        LinearLayout container;
        TextView contentView;
        ImageView imageView;

    }

    /**
     * Holder for single coupon rows; the strike-through flag on oldPriceView is set once at
     * inflation and survives recycling.
     */
    public static class CouponHolder extends ViewHolder {
        LinearLayout container;
        TextView titleView;
        ImageView picView;
        TextView priceView;
        TextView oldPriceView;
        TextView reducedPriceView;
        TextView rebateTextView;
        LinearLayout reducedPriceLayout;
        ImageView rebateIcon;
        View dashView;
        View rebateLayout;
        ImageView imageView;
        TextView moreButton;
        LinearLayout moreLayout;
    }

    /**
     * Holder for incoming text rows, including the new-message tip and the "more" button.
     */
    public static class TextFromHolder extends ViewHolder {
        LinearLayout container;
        TextView contentView;
        ImageView imageView;
        TextView moreButton;
        TextView newMsgTipView;
        LinearLayout moreLayout;
    }

    /**
     * Holder for the horizontal coupon strip, whose adapter is replaced on every bind.
     */
    public static class CouponListHolder extends ViewHolder {
        LinearLayout container;
        HorizontalListView listView;
        TextView moreButton;
        LinearLayout moreLayout;
    }

    /**
     * Holder for strategy cards; the whole container opens the strategy URL on tap.
     */
    public static class StrategyHolder extends ViewHolder {
        LinearLayout container;
        ImageView picView;
        TextView titleView;
        TextView descView;
        TextView moreButton;
        LinearLayout moreLayout;
    }

    /**
     * Holder for command cards; getView fills only container, picView and titleView.
     */
    public static class CommandHolder extends ViewHolder {
        LinearLayout container;
        ImageView picView;
        TextView titleView;
        LinearLayout moreLayout;
    }
}
