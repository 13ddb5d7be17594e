/*
 * Backs a scrolling list in which each row shows two coupons side by side, with an optional header
 * block row at the top for banners and store shortcuts. getView picks one of two row layouts from
 * getItemViewType and fills a recycled view holder. A tap on a coupon goes through
 * ItemClickHandler either to openDetail, which starts the detail screen, or to openUrl. openUrl
 * pulls an id out of the coupon URL and passes it to TipViewController along with a
 * CouponOpenCallback; that callback later dismisses the loading popup and opens the detail screen
 * from the resolved Coupon. The static taobaoClip is loaded once and shared by every adapter,
 * while loadingPopup and callback are replaced on each open.
 */
package com.torvovex.helper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.DLJar2SuccCallBack;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.ClipLoader;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.FileUtils;
import com.common.cliplib.util.FontUtils;
import com.common.cliplib.util.TipViewController;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.AiBrowserActivity;
import com.torvovex.helper.activity.BoutiquePriceListActivity;
import com.torvovex.helper.activity.BrandSelectionListActivity;
import com.torvovex.helper.activity.CategoryDetailActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.EChoicenessActiveActivity;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.SelectBannerModel;
import com.torvovex.helper.network.http.CouponsTagResponse;
import com.torvovex.helper.network.http.GetCommonParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.DensityUtils;
import com.torvovex.helper.view.CenteredDrawableSpan;
import com.torvovex.helper.view.HorizontalListView1;

import org.xutils.x;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each list element is a Pair holding the left and right coupon of one row; a null second leaves
 * the right cell empty.
 */
public class CouponListAdapter extends BaseItemAdapter<Pair<CouponModel, CouponModel>> {

    /**
     * Static, so the clip loaded by one adapter instance is reused by every later one. openTaobao
     * loads it lazily on first use.
     */
    private static AbstractClip taobaoClip;
    private CouponClickListener clickListener;
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");
    /**
     * Together with haoMode and specialMode this decides whether position 0 is the header block.
     * It also picks the analytics label in openDetail.
     */
    private int listType;
    private boolean haoMode;
    private boolean specialMode;
    private String sourcePage;
    /**
     * Raw banner list passed to the banner-aware constructor. When null, the header's brand grid
     * is hidden.
     */
    private List bannerList;

    //TODO: use pattern factory to create string, and re-orgnize this url, move out to other utilities
    private String daySpecialUrl = "https://jupage.taobao.com/wow/tttj/act/homepage";
    /**
     * Each URL field here is opened by one button in the header block through
     * AiBrowserActivity.startWithIcon. tmallSupermarketUrl is public static, so other classes can
     * read it without an adapter instance.
     */
    private String brandFlashUrl = "https://jupage.taobao.com/wow/ju/act/ppt";
    public static String tmallSupermarketUrl = "https://chaoshi.m.tmall.com";
    private String tmallGlobalUrl = "https://import.tmall.com";
    private String blackBoxUrl = "https://pages.tmall.com/wow/heihe/act/heihe20180118";
    private String jdSeckillUrl = "https://ms.m.jd.com/seckill/seckillList";
    private String jdRankUrl = "https://coupon.m.jd.com/ranklist/hotSaleRankList.action";
    private String jdSupermarketUrl = "https://pro.m.jd.com/mall/active/HJjDspYKabdZx4PKAz1XkKdYsgi/index.html";
    private String jdGlobalUrl = "https://pro.m.jd.com/mall/active/3YvKJrc4e4WK7aZ46j3h5UMCvEn4/index.html";
    private String jdGroupUrl = "https://wqs.jd.com/portal/wx/tuan/pingouv3.shtml";

    /**
     * Replaced by every showLoadingPopup call. Dismissed by openTaobao when the clip fails to
     * load, and by CouponOpenCallback on success.
     */
    private PopupWindow loadingPopup;
    /**
     * Backs the header's brand grid. Index 0 is a synthetic "recommend" entry added by the banner
     * constructor; the rest come from pairUp.
     */
    private List<Pair<SelectBannerModel, SelectBannerModel>> bannerPairs = new ArrayList<>();

    /**
     * Delegates with a null sourcePage and formType 0, so no banners and no click listener are
     * set.
     */
    public CouponListAdapter(Context context, List<Pair<CouponModel, CouponModel>> dataList, int listType, boolean haoMode, boolean specialMode) {
        this(context, dataList, listType, haoMode, specialMode, null, 0);
    }

    /**
     * Selects behaviour in several places: 1 and 2 choose the red-packet rules in
     * shouldShowRedPacket, and 4 makes item taps go through openUrl instead of openDetail. The
     * value is also passed to the detail screen as form_type.
     */
    public int formType = 0;

    public CouponListAdapter(Context context, List<Pair<CouponModel, CouponModel>> dataList, int listType, boolean haoMode,
                             boolean specialMode,int type ) {
        this(context, dataList, listType, haoMode, specialMode, null,type);
    }

    public CouponListAdapter(Context context, List<Pair<CouponModel, CouponModel>> dataList, int listType, boolean haoMode,
                             boolean specialMode, String sourcePage) {
        this(context, dataList, listType, haoMode, specialMode, sourcePage,0);
    }

    /**
     * Base constructor without banners: bannerList stays null and bannerPairs stays empty, so a
     * header row shows no brand grid.
     */
    public CouponListAdapter(Context context, List<Pair<CouponModel, CouponModel>> dataList, int listType, boolean haoMode,
                             boolean specialMode, String sourcePage,int type) {
        super(context);
        this.dataList = dataList;
        this.listType = listType;
        this.haoMode = haoMode;
        this.specialMode = specialMode;
        this.sourcePage = sourcePage;
        this.formType = type;
    }

    /**
     * Only constructor that fills bannerList, clickListener and bannerPairs. It must run with a
     * non-null context, since the recommend title is read from its resources.
     */
    public CouponListAdapter(Context context, List<Pair<CouponModel, CouponModel>> dataList, int listType, boolean haoMode,
                             boolean specialMode, String sourcePage, List<SelectBannerModel> bannerList, CouponClickListener clickListener,int type) {
        super(context);
        this.dataList = dataList;
        this.listType = listType;
        this.haoMode = haoMode;
        this.specialMode = specialMode;
        this.sourcePage = sourcePage;
        this.bannerList = bannerList;
        this.clickListener = clickListener;
        this.formType = type;

        SelectBannerModel model = new SelectBannerModel();
        model.title = context.getResources().getString(R.string.recommend);
        // The synthetic entry has only a title and a null second. Grid position 0 is handled
        // separately in onItemClick, so this entry never reaches handleBannerClick.
        bannerPairs.add(new Pair<>(model, null));

        // Appended after the synthetic entry, so grid position p maps to bannerPairs.get(p) for p
        // >= 1.
        bannerPairs.addAll(pairUp(this.bannerList));
    }

    @Override
    public void addItems(List<Pair<CouponModel, CouponModel>> dataList) {
        super.addItems(dataList);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, so the list recycles each
        // layout separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 (header block) only when all four hold: not specialMode, listType 11, position 0,
        // and not haoMode. For example, listType 11 with both flags false gives 0 at position 0
        // and 1 at position 1; listType 3 gives 1 everywhere.
        return (specialMode || listType != 11 || position != 0 || haoMode) ? 1 : 0;
    }

    /**
     * 分拣填充
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One handler per row, built from this row's pair; both cells share it and tell themselves
        // apart by view id in onClick.
        ItemClickHandler clickHandler = new ItemClickHandler(dataList.get(position), this.clickListener);

        //大分类，banner图
        if (getItemViewType(position) == 0) {
            // The header holder is created once per inflated view and reused through the view tag;
            // listeners below are re-attached on every bind.
            BlockViewHolder holder;
            if (convertView == null) {
                holder = new BlockViewHolder();
                convertView = getInflater().inflate(R.layout.coupon_list_block_item, null);
                holder.brandGrid = (HorizontalListView1) convertView.findViewById(R.id.grid_view_brand);
                holder.radioTmall = (RadioButton) convertView.findViewById(R.id.radio1);
                holder.radioJd = (RadioButton) convertView.findViewById(R.id.radio2);
                holder.radioGroup = (RadioGroup) convertView.findViewById(R.id.radiogroup);
                holder.lineTmall = (LinearLayout) convertView.findViewById(R.id.line_tbtm);
                holder.lineJd = (LinearLayout) convertView.findViewById(R.id.line_jd);
                holder.tvDaySpecial = (TextView) convertView.findViewById(R.id.tv_tiejia);
                holder.tvBrandFlash = (TextView) convertView.findViewById(R.id.tv_shangou);
                holder.tvTmallSupermarket = (TextView) convertView.findViewById(R.id.tv_chaoshi);
                holder.tvTmallGlobal = (TextView) convertView.findViewById(R.id.tv_guoji);
                holder.tvBlackBox = (TextView) convertView.findViewById(R.id.tv_heihe);
                holder.tvJdSeckill = (TextView) convertView.findViewById(R.id.tv_miaosha);
                holder.tvJdRank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.tvJdSupermarket = (TextView) convertView.findViewById(R.id.tv_jdchaoshi);
                holder.tvJdGlobal = (TextView) convertView.findViewById(R.id.tv_quanqiugou);
                holder.tvJdGroup = (TextView) convertView.findViewById(R.id.tv_jdpg);
                holder.bgTmallJd = (LinearLayout) convertView.findViewById(R.id.bg_tm_jd);
                convertView.setTag(holder);
            } else {
                holder = (BlockViewHolder) convertView.getTag();
            }

            //==========================================底部===========================================
            RadioButton radioTmall = holder.radioTmall;
            RadioButton radioJd = holder.radioJd;
            LinearLayout lineTmall = holder.lineTmall;
            LinearLayout lineJd = holder.lineJd;
            LinearLayout bgTJ = holder.bgTmallJd;

            //tm&jd切换
            holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.radio1:
                            bgTJ.setBackgroundResource(R.drawable.subfield_tm);
                            radioTmall.setTextColor(context.getResources().getColor(R.color.white));
                            radioJd.setTextColor(context.getResources().getColor(R.color.color_999999));
                            lineTmall.setVisibility(View.VISIBLE);
                            lineJd.setVisibility(View.GONE);
                            break;
                        case R.id.radio2:
                            bgTJ.setBackgroundResource(R.drawable.subfield_jd);
                            radioTmall.setTextColor(context.getResources().getColor(R.color.color_999999));
                            radioJd.setTextColor(context.getResources().getColor(R.color.white));
                            lineTmall.setVisibility(View.GONE);
                            lineJd.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            //底部按钮点击事件
            holder.tvDaySpecial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each shortcut button logs a tbicon_click event under its label and then
                    // opens its URL field in AiBrowserActivity. The fourth argument is 4 for the
                    // first tab's buttons and 5 for the second tab's.
                    MobclickAgent.onEvent(context,"tbicon_click","天天特价");
                    AiBrowserActivity.startWithIcon(context, daySpecialUrl, "天天特价", 4, "tbicon1");
                }
            });
            holder.tvBrandFlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","品牌闪购");
                    AiBrowserActivity.startWithIcon(context, brandFlashUrl, "品牌闪购", 4, "tbicon2");
                }
            });
            holder.tvTmallSupermarket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","天猫超市");
                    AiBrowserActivity.startWithIcon(context, tmallSupermarketUrl, "天猫超市", 4, "tbicon3");
                }
            });
            holder.tvTmallGlobal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","天猫国际");
                    AiBrowserActivity.startWithIcon(context, tmallGlobalUrl, "天猫国际", 4, "tbicon4");
                }
            });
            holder.tvBlackBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","小黑盒");
                    AiBrowserActivity.startWithIcon(context, blackBoxUrl, "小黑盒", 4, "tbicon5");
                }
            });
            holder.tvJdSeckill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","京东秒杀");
                    AiBrowserActivity.startWithIcon(context, jdSeckillUrl, "京东秒杀", 5, "jdicon1");
                }
            });
            holder.tvJdRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","排行榜");
                    AiBrowserActivity.startWithIcon(context, jdRankUrl, "排行榜", 5, "jdicon3");
                }
            });
            holder.tvJdSupermarket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","京东超市");
                    AiBrowserActivity.startWithIcon(context, jdSupermarketUrl, "京东超市", 5, "jdicon4");
                }
            });
            holder.tvJdGlobal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","全球购");
                    AiBrowserActivity.startWithIcon(context, jdGlobalUrl, "全球购", 5, "jdicon5");
                }
            });
            holder.tvJdGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context,"tbicon_click","京东拼购");
                    AiBrowserActivity.startWithIcon(context, jdGroupUrl, "京东拼购", 5, "jdicon2");
                }
            });

            //==========================================顶部===========================================
            holder.brandGrid.setOnFirstClickListener(new HorizontalListView1.OnFirstClickListener() {
                @Override
                public void onFirstClick(boolean fullyVisibility) {
                    AppLog.info("whTTTgrid_view_brand","OnFirstClickListener"+fullyVisibility);
                    // The grid reports whether its first item is fully visible; onItemClick below
                    // uses this flag to choose the top or bottom banner of a pair.
                    gridFirstItemVisible = fullyVisibility;
                }
            });

            // Grid position 0 is the ad entry. Every other position reads a banner pair, so the
            // grid adapter must be built from the same bannerPairs list.
            holder.brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position == 0) {
                        // Shows a retry toast unless an ad list exists under key 3 in
                        // TorvoVexApp.adsByPosition and its first element is non-null.
                        if (TorvoVexApp.adsByPosition.get(3) == null || TorvoVexApp.adsByPosition.get(3).get(0) == null) {
                            Toast.makeText(context.getApplicationContext(), "请稍后再试...", Toast.LENGTH_LONG).show();
                        } else {
                            MobclickAgent.onEvent(context, "banner_click", "ad");
                            Intent intent = new Intent(context, BrandSelectionListActivity.class);
                            context.startActivity(intent);
                        }
                    }else{
                        // When the first item is fully visible, or the pair has no bottom banner,
                        // the top banner is used; otherwise the bottom one. For example, a pair of
                        // (A, null) always opens A.
                        if (gridFirstItemVisible || bannerPairs.get(position).second == null) {
                            handleBannerClick(bannerPairs.get(position).first.label, bannerPairs.get(position).first.title);
                            AppLog.info("whTTTgrid_view_brand", "Item 的上面一个");
                        } else {
                            AppLog.info("whTTTgrid_view_brand", "Item 的下面一个");
                            handleBannerClick(bannerPairs.get(position).second.label, bannerPairs.get(position).second.title);
                        }
                    }
                }
            });

            // A new BrandAdAdapter is set on every bind of the header row, which shows the current
            // contents of bannerPairs.
            if(bannerList!=null) {
                holder.brandGrid.setVisibility(View.VISIBLE);
                holder.brandGrid.setAdapter(new BrandAdAdapter(context, bannerPairs));
            }else {
                holder.brandGrid.setVisibility(View.GONE);
            }

        }
        //常规分类内容填充
        else if (getItemViewType(position) == 1) {
            ItemViewHolder itemHolder;
            if (convertView == null) {
                itemHolder = new ItemViewHolder();
                convertView = getInflater().inflate(R.layout.coupon_list_item, null);
                itemHolder.leftItem = convertView.findViewById(R.id.coupon_list_item1);
                itemHolder.rightItem = convertView.findViewById(R.id.coupon_list_item2);

                itemHolder.leftPic = (ImageView) itemHolder.leftItem.findViewById(R.id.coupon_item_pic);
                itemHolder.leftTitle = (TextView) itemHolder.leftItem.findViewById(R.id.coupon_item_good_title);
                itemHolder.leftCouponPrice = (TextView) itemHolder.leftItem.findViewById(R.id.coupon_item_coupon_price);
                itemHolder.leftPrice = (TextView) itemHolder.leftItem.findViewById(R.id.coupon_item_good_price);
                itemHolder.leftOldPrice = (TextView) itemHolder.leftItem.findViewById(R.id.coupon_item_good_old_price);
                itemHolder.leftOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                itemHolder.leftRebatePrice = (TextView) itemHolder.leftItem.findViewById(R.id.coupon_item_rebate_price);
                itemHolder.leftHistoryMin = (TextView) itemHolder.leftItem.findViewById(R.id.tv_history_min);
                itemHolder.leftHistoryMonthMin = (TextView) itemHolder.leftItem.findViewById(R.id.tv_history_month_min);
                itemHolder.leftRedPackage = (ImageView) itemHolder.leftItem.findViewById(R.id.img_redpackage);
                itemHolder.leftPicLayout = itemHolder.leftItem.findViewById(R.id.coupon_item_pic_rl);


                itemHolder.rightPic = (ImageView) itemHolder.rightItem.findViewById(R.id.coupon_item_pic);
                itemHolder.rightTitle = (TextView) itemHolder.rightItem.findViewById(R.id.coupon_item_good_title);
                itemHolder.rightCouponPrice = (TextView) itemHolder.rightItem.findViewById(R.id.coupon_item_coupon_price);
                itemHolder.rightPrice = (TextView) itemHolder.rightItem.findViewById(R.id.coupon_item_good_price);
                itemHolder.rightOldPrice = (TextView) itemHolder.rightItem.findViewById(R.id.coupon_item_good_old_price);
                itemHolder.rightOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                itemHolder.rightRebatePrice = (TextView) itemHolder.rightItem.findViewById(R.id.coupon_item_rebate_price);
                itemHolder.rightHistoryMin = (TextView) itemHolder.rightItem.findViewById(R.id.tv_history_min);
                itemHolder.rightHistoryMonthMin = (TextView) itemHolder.rightItem.findViewById(R.id.tv_history_month_min);
                itemHolder.rightRedPackage = (ImageView) itemHolder.rightItem.findViewById(R.id.img_redpackage);
                itemHolder.rightPicLayout = itemHolder.rightItem.findViewById(R.id.coupon_item_pic_rl);


                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemViewHolder) convertView.getTag();
            }
            if 
            (position == 0 && specialMode) {
            } 
            if 
            (!specialMode && listType == 11 && position == 1 && !haoMode) {
            } 
            
            // Fills the two-coupon row layout. coupon1 and coupon2 come from the same Pair; either
            // may be null.
            CouponModel coupon1 = dataList.get(position).first;
            CouponModel coupon2 = dataList.get(position).second;
            
            if (coupon1 != null) {
                ApiHelper.loadImage(context, ApiHelper.buildImageUrl(coupon1.getPic(), "260x260", "260", ""),
                        R.drawable.image_cover_round_white, itemHolder.leftPic);
                // Resizes the picture container to a square half the screen width before the image
                // appears (see adjustSquareSize).
                adjustSquareSize(itemHolder.leftPicLayout);
                setTitleWithTags(coupon1.getTitle(), coupon1, itemHolder.leftTitle);
                // The old price passes through two formatters: first float to string, then
                // CouponUtils.formatPrice, with a yen sign in front.
                itemHolder.leftOldPrice.setText("¥" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(coupon1.getOldprice())));
                
                // The coupon amount and the rebate further below are put into string resource
                // templates with String.format, so each template must contain a matching format
                // specifier.
                itemHolder.leftCouponPrice.setText(String.format(context.getString(R.string.coupon_price_new), coupon1.getCouponcount()));

                // The font is looked up on every bind through FontUtils.getTypeface and applied to
                // the price text only.
                Typeface fontFace = FontUtils.getTypeface(context, "fonts/AvenirLTStd-Heavy.otf");
                itemHolder.leftPrice.setTypeface(fontFace);
                itemHolder.leftPrice.setText(CouponUtils.formatPrice(String.valueOf(coupon1.getPrice())));

                itemHolder.leftItem.setOnClickListener(clickHandler);
                itemHolder.leftRebatePrice.setText(String.format(context.getString(R.string.rebate_price_new), coupon1.rebate_price));

                AppLog.info("whKKKcoupon1","coupon1.ctype:"+coupon1.ctype+",coupon1.getTitle():"+ coupon1.getTitle() +",coupon1.itemid:"+coupon1.itemid +",coupon1.m："+coupon1.m+
                ",coupon1.last_price :"+coupon1.last_price+",coupon1.low_price:"+coupon1.low_price);
            }

            if (coupon2 != null ) {
                AppLog.info("whKKKcoupon2","coupon2.ctype:"+coupon2.ctype+",coupon2.getTitle():"+ coupon2.getTitle() +",coupon2.itemid:"+coupon2.itemid +",coupon2.m："+coupon2.m+
                        ",coupon2.last_price :"+coupon2.last_price+",coupon2.low_price:"+coupon2.low_price);

                // Made visible again because a recycled row may have hidden the right cell for an
                // earlier odd-length pair.
                itemHolder.rightItem.setVisibility(View.VISIBLE);

                ApiHelper.loadImage(context, ApiHelper.buildImageUrl(coupon2.getPic(), "260x260", "260", ""),
                        R.drawable.image_cover_round_white, itemHolder.rightPic);
                adjustSquareSize(itemHolder.rightPicLayout);
                setTitleWithTags(coupon2.getTitle(), coupon2, itemHolder.rightTitle);
                itemHolder.rightOldPrice.setText("¥" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(coupon2.getOldprice())));
                
                itemHolder.rightCouponPrice.setText(String.format(context.getString(R.string.coupon_price_new), coupon2.getCouponcount()));
                Typeface fontFace = FontUtils.getTypeface(context, "fonts/AvenirLTStd-Heavy.otf");
                itemHolder.rightPrice.setTypeface(fontFace);
                itemHolder.rightPrice.setText(CouponUtils.formatPrice(String.valueOf(coupon2.getPrice())));

                itemHolder.rightRebatePrice.setText(String.format(context.getString(R.string.rebate_price_new), coupon2.rebate_price));

                itemHolder.rightItem.setOnClickListener(clickHandler);
            } else {
                // INVISIBLE rather than GONE keeps the left cell at half width. The click listener
                // is cleared so a recycled cell can't open the coupon it showed before.
                itemHolder.rightItem.setVisibility(View.INVISIBLE);
                itemHolder.rightItem.setOnClickListener(null);
            }
        }
        return convertView;
    }

    /**
     * Adds up to two leading star markers and then replaces each with an icon span. A tag star is
     * added first if label is 1 or 2, then a red-packet star is put in front of it. With both, the
     * text is "★ ★ title": the red-packet star is at 0 and the tag star at 2.
     */
    private void setTitleWithTags(String source, CouponModel coupon, TextView title) {
        boolean hasTag = coupon.label == 2 || coupon.label == 1;
        if (hasTag) {
            source = "★ " + source;
        }
        boolean hasRed = false;
        hasRed = shouldShowRedPacket(coupon);
        if (hasRed) {
            source = "★ " + source;
        }
        if (!hasRed && !hasTag) {
            title.setText(source);
        } else {
            AppLog.debug("str " + source);
            SpannableStringBuilder builder = new SpannableStringBuilder(source);
            // Spans are placed at fixed ranges (0..1 or 2..3) chosen by the flags and the match
            // position. The star matched only decides which branch runs, not where the span goes.
            Pattern star = Pattern.compile("★");
            Matcher m = star.matcher(source);
            while (m.find()) {
                if (hasTag && hasRed) {
                    // With both markers, the match at index 0 gets the red-packet icon and the
                    // match at index 2 gets the tag icon. Any match at 2 or later sets the tag
                    // span on 2..3.
                    if (m.start() >= 2) {
                        builder.setSpan(new CenteredDrawableSpan(context, tagIconRes(coupon.label), 2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        builder.setSpan(new CenteredDrawableSpan(context, R.drawable.painted_egg_red_packets_today, 2), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (hasRed) {
                    builder.setSpan(new CenteredDrawableSpan(context, R.drawable.painted_egg_red_packets_today, 2), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (hasTag) {
                    builder.setSpan(new CenteredDrawableSpan(context, tagIconRes(coupon.label), 2), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            title.setText(builder);
        }
    }

    /**
     * Maps label 2 and label 1 to their tag drawables and anything else to 0. Callers only pass
     * labels 1 or 2, because hasTag is checked first.
     */
    private int tagIconRes(int label) {
        int icon = 0;
        if (label == 2) {
            icon = R.drawable.large_sale;
        } else if (label == 1) {
            icon = R.drawable.half_sale_coupon;
        }
        return icon;
    }

    /**
     * Decides whether a coupon's title gets the red-packet icon, from login state, formType and
     * the coupon's scheme/share flags.
     */
    private boolean shouldShowRedPacket(CouponModel coupon ) {
        boolean hasRed = false;
        String userId = ConfigStore.getString("user_id", "");
        // A non-empty stored user_id counts as logged in. In that case the flags only count while
        // ApiHelper.hasRedPacket reports false for the given arguments.
        if (userId.length() > 0) {
            // formType 1 checks with a fixed count of 1 and the codes 804/705. formType 2 uses
            // coupon.redNum with 801/701. Any other formType leaves hasRed false for logged-in
            // users. The scheme flag is checked before the share flag.
            if(formType==1){
                if (coupon.schemeRedPakage && !ApiHelper.hasRedPacket(8, coupon.pageNum, 1, 804)) {
                    hasRed = true;
                } else if (coupon.shareRedPakage && !ApiHelper.hasRedPacket(7, coupon.pageNum, 1, 705)) {
                    hasRed = true;
                }
            }else{
                if(formType == 2){
                    if (coupon.schemeRedPakage && !ApiHelper.hasRedPacket(8, coupon.pageNum, coupon.redNum, 801)) {
                        hasRed = true;
                    } else if (coupon.shareRedPakage && !ApiHelper.hasRedPacket(7, coupon.pageNum, coupon.redNum, 701)) {
                        hasRed = true;
                    }
                }
            }
        } else {
            // When logged out, either flag alone is enough, with no lookup.
            if (coupon.shareRedPakage || coupon.schemeRedPakage) {
                hasRed = true;
            }
        }
        return hasRed;
    }

    private static class ItemViewHolder {
        View leftItem;
        ImageView leftPic;
        TextView leftTitle; //标题
        TextView leftCouponPrice; //优惠券价格
        TextView leftPrice; //现在价格
        TextView leftOldPrice; //原价
        TextView leftRebatePrice; //返利价格
        TextView leftHistoryMin; //历史最低
        TextView leftHistoryMonthMin; //近一月最低
        ImageView leftRedPackage;
        View leftPicLayout;
        View rightItem;
        ImageView rightPic;
        TextView rightTitle;
        TextView rightCouponPrice;
        TextView rightPrice;
        TextView rightOldPrice;
        TextView rightRebatePrice;
        TextView rightHistoryMin;
        TextView rightHistoryMonthMin;
        ImageView rightRedPackage;
        View  rightPicLayout;
    }


    /**
     * banner点击事件
     */
    private void handleBannerClick(String label, String title) {
        Intent intent;
        AppLog.info("whMMM", "title：" + title + ",label:" + label);
        // Matches the banner title against three string resources in order and falls back to the
        // generic activity page. title must be non-null, because equals is called on it.
        if (title.equals(context.getResources().getString(R.string.taobao_tejia))) {
            //淘宝
            if (!ApiHelper.launchApp(context, "com.taobao.litetao")) {
                // launchApp returning false is the only failure case handled; the toast shows on
                // the application context.
                Toast.makeText(context.getApplicationContext(), "尚未安装手机淘宝特价版本", Toast.LENGTH_LONG).show();
            }
        } else if (title.equals(context.getResources().getString(R.string.voucher_door))) {
            //新人最低
            MobclickAgent.onEvent(context,"banner_click","new_min");

            Intent it = new Intent(context, CategoryDetailActivity.class);
            // Opens the category detail screen with the fixed category 11 and the resource title.
            it.putExtra("cat", 11);
            it.putExtra("title", context.getString(R.string.voucher_door));
            context.startActivity(it);
        } else if (title.equals(context.getResources().getString(R.string.depth_ratio))) {
            intent = new Intent(context, BoutiquePriceListActivity.class);
            context.startActivity(intent);
        } else {
            //其他
            intent = new Intent(context, EChoicenessActiveActivity.class);
            // The fallback page receives both the label and the title of the clicked banner.
            intent.putExtra("label", label);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    /**
     * Holds the callback for the most recent openUrl call, so each new open replaces it.
     * openTaobao reads it when it hands off to TipViewController.
     */
    CouponOpenCallback callback;
    /**
     * Used when formType is 4. It finds an id in the coupon URL and hands it to TipViewController,
     * which reports back through CouponOpenCallback. When no id is found it falls back to
     * openDetail.
     */
    public void openUrl(CouponModel coupon, CouponClickListener listener) {
        String longurl = coupon.getUrl();
        AppLog.debug("aaaaaOpenUrl : ", "openUrl : " + longurl);
        callback = new CouponOpenCallback(coupon,listener);
        // plat 0 parses query parameters and a share id. Any other plat only tries extractJdId.
        if(coupon.plat==0) {
            Map<String, String> map = AppUtils.parseQueryParams(longurl);
            String item_id = map.get("item_id");
            String id = map.get("id");
            String share_id = AppUtils.extractShareId(longurl);

            AppLog.debug("aaaaaOpenUrl : ", "item_id : " + item_id + ", id: " + id + ", shareId : " + share_id);

            // Short-link style URLs are passed whole with backUrl true. Otherwise one id is passed
            // with backUrl false, in priority order: item_id, then share_id, then id.
            if (longurl.contains("uland.taobao") || longurl.contains("s.click.taobao")) {
                openTaobao(longurl,true);
            }
            else if (!TextUtils.isEmpty(item_id)) {
                openTaobao(item_id,false);
            } else if (!TextUtils.isEmpty(share_id)) {
                openTaobao(share_id,false);
            } else if (!TextUtils.isEmpty(id)) {
                // When only id is present and the URL contains the content-page marker, nothing is
                // opened and no popup is shown.
                if(!longurl.contains("content.tmall")){
                    openTaobao(id,false);
                }
            } else{
                openDetail(coupon, listener);
            }
        }else{
            String jd_id = AppUtils.extractJdId(longurl);
            AppLog.debug("aaaaa jdId : ",jd_id);
            if(!TextUtils.isEmpty(jd_id)){
                showLoadingPopup();
                // Shows the popup first; CouponOpenCallback dismisses it when TipViewController
                // reports back.
                TipViewController.getInstance().loadingChangeForApp(jd_id, TipViewController.APP_TYPE.JD, false,callback);
            }
            else{
                openDetail(coupon, listener);
            }
        }
    }

    /**
     * Covers the whole screen with a "opening" overlay. context must be an Activity, because of
     * the cast used to get the decor view.
     */
    private void showLoadingPopup() {
        LayoutInflater lf = LayoutInflater.from(context);
        View view = lf.inflate(R.layout.jump_loading, null);
        TextView waitText = (TextView) view.findViewById(R.id.wait_textview);
        waitText.setText("正在打开");
        // MATCH_PARENT in both directions, so the overlay fills the window while the link is
        // resolved.
        loadingPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Resolves a link or id through the shared clip. The popup is shown only when url is
     * non-empty; an empty url returns without doing anything.
     */
    private void openTaobao(String url , final boolean backUrl) {
        if (!TextUtils.isEmpty(url)) {
            showLoadingPopup();
            // First use: load from disk if the clip file exists, otherwise download it and then
            // load it. A failed load dismisses the popup, and callback never fires.
            if (taobaoClip == null) {
                if (FileUtils.exists(ClipLoader.getClipPath(context))) {
                    taobaoClip = ClipLoader.loadClip(context);
                    if (taobaoClip != null) {
                        TipViewController.getInstance(taobaoClip).loadingChangeForApp(url, TipViewController.APP_TYPE.TB, backUrl,callback);
                    } else {
                        loadingPopup.dismiss();
                    }
                } else {
                    // The success callback runs after the download completes, so it uses the
                    // captured url and backUrl; callback is read when the download finishes, not
                    // when it started.
                    ClipLoader.download(context, new DLJar2SuccCallBack() {
                        @Override
                        public void onDownloadSuccess(String filePath) {
                            taobaoClip = ClipLoader.loadClip(context);
                            if (taobaoClip != null) {
                                TipViewController.getInstance(taobaoClip).loadingChangeForApp(url, TipViewController.APP_TYPE.TB, backUrl,callback);
                            } else {
                                loadingPopup.dismiss();
                            }
                        }
                    });
                }
            } else {
                // Reuses the static clip loaded earlier by any adapter instance.
                TipViewController.getInstance(taobaoClip).loadingChangeForApp(url, TipViewController.APP_TYPE.TB, backUrl,callback);
            }
        }
    }

    /**
     * Shared click handler for the two cells of one row and for an ad image. It dispatches on the
     * clicked view's id.
     */
    private class ItemClickHandler implements View.OnClickListener {

        private Pair<CouponModel, CouponModel> pair;
        private CouponClickListener clickListener;
        private AdModel adModel;

        public ItemClickHandler(Pair<CouponModel, CouponModel> pair, CouponClickListener clickListener) {
            this.pair = pair;
            this.clickListener = clickListener;
        }

        public void setAdModel(AdModel adModel) {
            this.adModel = adModel;
        }

        /**
         * With formType 4 a coupon tap goes through openUrl; with any other value it opens the
         * detail screen directly.
         */
        @Override
        public void onClick(View view) {
            //常规内容列表点击
            switch (view.getId()) {
                //常规内容列表-第一个
                case R.id.coupon_list_item1:
                    if (formType != 4) {
                        openDetail(pair.first, clickListener);
                    } else {
                        openUrl(pair.first, clickListener);
                    }
                    break;
                //常规内容列表-第二个
                case R.id.coupon_list_item2:

                    if (formType != 4) {
                        openDetail(pair.second, clickListener);
                    } else {
                        openUrl(pair.second, clickListener);
                    }
                    break;
                // Uses adModel, which only setAdModel assigns; while it is null, a tap only shows
                // the retry toast.
                case R.id.eleven_img:
                    if (adModel == null) {
                        Toast.makeText(context.getApplicationContext(), "请稍后再试...", Toast.LENGTH_LONG).show();
                    } else {
                        MobclickAgent.onEvent(context,"banner_click","ad");
                        Intent intent = new Intent(context, BrandSelectionListActivity.class);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Logs a coupon_view event, notifies the listener with the coupon's ctype, then starts the
     * detail screen. The event value is "hao_in" when listType is 11 with haoMode on, and
     * sourcePage otherwise.
     */
    private void openDetail(CouponModel coupon, CouponClickListener listener) {
        if (listType == 11 && haoMode) {
            MobclickAgent.onEvent(context,"coupon_view","hao_in");
        } else {
            MobclickAgent.onEvent(context,"coupon_view",sourcePage);
        }
        if (listener != null) {
            // The listener is optional and runs before the activity starts.
            listener.onClick(coupon.ctype);
        }
        Intent intent = new Intent(context, CouponsDetailActivity.class);
        intent.putExtra("title", "商品情报");
        intent.putExtra("form_type",formType);
        // The cast requires CouponModel to implement Parcelable; the detail screen reads it under
        // the key CouponModel.
        intent.putExtra("CouponModel", (Parcelable) coupon);
        context.startActivity(intent);
    }

    /**
     * Holds the header block's grid, tab controls and shortcut buttons, kept in the view tag so
     * findViewById runs once per inflated view.
     */
    private static class BlockViewHolder {
        HorizontalListView1 brandGrid;

        RadioButton radioTmall;
        RadioButton radioJd;
        RadioGroup radioGroup;
        LinearLayout lineTmall;
        LinearLayout lineJd;
        TextView tvDaySpecial;
        TextView tvBrandFlash;
        TextView tvTmallSupermarket;
        TextView tvTmallGlobal;
        TextView tvBlackBox;
        TextView tvJdSeckill;
        TextView tvJdRank;
        TextView tvJdSupermarket;
        TextView tvJdGlobal;
        TextView tvJdGroup;
        LinearLayout bgTmallJd;
    }

    /**
     * 界面点击事件
     */
    public interface CouponClickListener {
        /**
         * Receives coupon.ctype from openDetail each time a coupon's detail screen is opened.
         */
        void onClick(String platform);
    }

    //========================================================================================
    //banner图数据
    //========================================================================================

    private List<Pair<SelectBannerModel, SelectBannerModel>> pairUp(List<SelectBannerModel> banners) {
        // Groups banners two at a time into top/bottom pairs. For example, 5 banners give (0,1),
        // (2,3), (4,null), which is three pairs. A null list gives an empty result.
        List<Pair<SelectBannerModel, SelectBannerModel>> adPairs = new ArrayList<Pair<SelectBannerModel, SelectBannerModel>>();

        int count = 0;
        if (banners != null) {
            count = banners.size();

            // Steps by 2; the bounds check leaves bottom null for the last banner of an odd count.
            for (int i = 0; i < count; i += 2) {
                Pair<SelectBannerModel, SelectBannerModel> pair = null;
                SelectBannerModel top = banners.get(i);
                SelectBannerModel bottom = null;
                if (i + 1 < count) {
                    bottom = banners.get(i + 1);
                }
                pair = new Pair<SelectBannerModel, SelectBannerModel>(top, bottom);
                adPairs.add(pair);
            }
        }
        return adPairs;
    }

    //监听顶部banner图位置
    boolean gridFirstItemVisible = true;

    /**
     * Looks up an item's lowest price and shows the history badges. position and isLeft say which
     * dataList element receives low_price and m when the asynchronous reply arrives, so the list
     * must still have that row then.
     */
    private void loadLowestPrice(final TextView historyMinTv,final TextView historyMonthMinTv, final float price, final String itemId, final int position, final boolean isLeft,int platform) {
        String url = "http://api.coupon.example/api.php/index/Index/getprice?itemid="+itemId+"&last_price="+price+"&platform="+platform;

        GetCommonParams entity = new GetCommonParams(url);
        x.http().get(entity, new SimpleCallback<CouponsTagResponse>() {
            @Override
            public void onSuccess(CouponsTagResponse response) {
                // The reply is applied only when the response is non-null, its state flag is true
                // and data is present; other replies leave the views unchanged.
                if (response != null && response.isState() && response.data!=null) {
                    String title;
                    if (isLeft) {
                        dataList.get(position).first.low_price = response.data.low_price;
                        dataList.get(position).first.m = response.data.addday;
                        title = dataList.get(position).first.getTitle();
                    } else {
                        dataList.get(position).second.low_price = response.data.low_price;
                        dataList.get(position).second.m = response.data.addday;
                        title = dataList.get(position).second.getTitle();
                    }
                    AppLog.info("whOrder", "itemid:" + itemId+"，name:"+title+ ",result:" + new Gson().toJson(response));
                    // The all-time badge shows when the current price is at or below the reported
                    // low. For example, price 19.9 with low_price 19.9 shows it, and 20.5 hides
                    // it.
                    if (price <= response.data.low_price ){
                        historyMinTv.setVisibility(View.VISIBLE);
                    }else {
                        historyMinTv.setVisibility(View.GONE);
                    }
                    //1为月,标签：近一月最低
                    if ( response.data.addday == 1){
                        historyMonthMinTv.setText("近一月最低");
                        historyMonthMinTv.setVisibility(View.VISIBLE);
                    }
                    //3为季，标签：近三月最低
                    else if ( response.data.addday == 3){
                        historyMonthMinTv.setText("近三月最低");
                        historyMonthMinTv.setVisibility(View.VISIBLE);
                    }else {
                        historyMonthMinTv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Builds a CouponModel from the resolved Coupon and opens the detail screen with the extra
     * from set to true.
     */
    private void openCouponFromCoupon(Coupon coupon) {
        CouponModel couponModel = new CouponModel();
        Intent intent = new Intent(context, CouponsDetailActivity.class);
        intent.putExtra("title", "商品情报");
        intent.putExtra("from", true);
        couponModel.setOldprice(AppUtils.toFloat(coupon.discountprice));
        couponModel.setPic(coupon.getPic());
        couponModel.nid = couponModel.itemid = coupon.getItemId();
        couponModel.setCouponcount(AppUtils.toFloat(coupon.ulanprice));
        couponModel.setTitle(coupon.getTitle());
        // Price is the discount price minus the coupon amount. For example, discountprice "59.90"
        // and ulanprice "10" give oldprice 59.9, couponcount 10 and price 49.9.
        couponModel.setPrice(AppUtils.toFloat(coupon.discountprice) - AppUtils.toFloat(coupon.ulanprice));
        couponModel.setCommission(coupon.commission);
        couponModel.setLongurl(coupon.getLongurl());
        couponModel.plat = coupon.plat;
        couponModel.setCode(coupon.getNewcoupon());

        float rebate_price = 0.00f;
        // With a commission, the rebate is floored at 0.01. For example, a computed 0.004 becomes
        // 0.01, and price 49.9 then gives last_price 49.89. Without a commission the rebate stays
        // 0.
        if (!TextUtils.isEmpty(coupon.commission)) {
            rebate_price = CouponUtils.calculateCommission(AppUtils.toFloat(coupon.commission));
            if (rebate_price < 0.01f) {
                rebate_price = 0.01f;
            }
        }
        // last_price is derived from the price already set on the model, so setPrice must come
        // before this step.
        couponModel.last_price = couponModel.getPrice()-rebate_price;
        couponModel.rebate_price = rebate_price;
        intent.putExtra("CouponModel", (Parcelable) couponModel);
        context.startActivity(intent);
    }

    /**
     * Makes the view a square half the screen width, after subtracting 30dp. For example, a
     * 1080px-wide screen at density 3 gives (1080 - 90) / 2 = 495px. Integer division drops any
     * odd pixel.
     */
    private void adjustSquareSize(View view){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int imageWidth = (DensityUtils.getScreenSize(view.getContext())[0] - DensityUtils.dip2px(view.getContext(), 30)) / 2;
        params.width = imageWidth;
        params.height = imageWidth;
        view.setLayoutParams(params);
    }

    class CouponOpenCallback implements TipViewController.ChangeOverCallback {
        CouponModel model= null;
        CouponClickListener clickListener = null;

        public CouponOpenCallback(CouponModel model, CouponClickListener clickListener){
            this.model = model;
            this.clickListener = clickListener;
        }

        @Override
        public void onSuccess(Coupon result, boolean backUrl) {
            if(loadingPopup!=null){
                loadingPopup.dismiss();
            }
            // A null result falls back to the original model's detail screen. A result with an
            // empty long URL opens nothing.
            if (result != null) {
                if (!TextUtils.isEmpty(result.getLongurl())) {
                    AppLog.debug("aaaaaLongurl : ", result.getLongurl());
                    openCouponFromCoupon(result);
                }
            } else {
                openDetail(model, clickListener);
            }
        }
    }

}
