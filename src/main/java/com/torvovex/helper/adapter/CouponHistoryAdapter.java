/*
 * Binds browsing-history entries into list rows. Each row shows a title, a type label, a price
 * area and an image whose layout depends on the entry's type and platform. getView reuses rows
 * through a ViewHolder kept as the view tag. It picks one of three image areas: a plain rounded
 * thumbnail, an aligned image over a swapped background, or an aligned image with a benefit strip
 * and logo. It then fills the price texts by type. A tap calls createIntent, which turns the entry
 * into the model its detail screen expects, and types outside 1 to 6 give no intent, so the tap
 * does nothing.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.view.AlignedImageView;
import com.shihui.ai.R;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.NecessaryBuyListDetailActivity;
import com.torvovex.helper.activity.RankingsProductDetailActivity;
import com.torvovex.helper.activity.SingleProductDetailActivity;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.CouponHistoryModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.RoundedCornerTransformation;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class CouponHistoryAdapter extends BaseItemAdapter<CouponHistoryModel> {

    /**
     * The caller's list is stored by reference in the inherited dataList, so getView always reads
     * that same list object by position.
     */
    public CouponHistoryAdapter(Context context, List<CouponHistoryModel> dataList) {
        super(context);
        this.dataList = dataList;
    }

    @Override
    public void addItems(List<CouponHistoryModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the holder; recycled rows skip
        // the lookups and only rebind data.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.coupon_history_list_item1, null);
            holder.title = (TextView) convertView.findViewById(R.id.coupon_title);
            holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            holder.couponPrice = (TextView) convertView.findViewById(R.id.coupon_price);
            holder.rebatePrice = (TextView) convertView.findViewById(R.id.rebate_price);
            holder.contentImg = (ImageView) convertView.findViewById(R.id.content_img);
            holder.jindongContentTv = (TextView) convertView.findViewById(R.id.jindong_content_tv);
            holder.jindongContentImg = (AlignedImageView) convertView.findViewById(R.id.jindong_content_img);
            holder.jindongLayout = (RelativeLayout) convertView.findViewById(R.id.jindong_layout);
            holder.juhuasuanContentImg = (AlignedImageView) convertView.findViewById(R.id.juhuasuan_content_img);
            // Captures the image height as inflated from XML before any bind changes it.
            // bindAlignedImage later overwrites this height with a dp value (66 dp for one case),
            // so a recycled row needs this saved value to get its original height back.
            holder.juhuasuanImgHeight = holder.juhuasuanContentImg.getLayoutParams().height;
            holder.juhuasuanContentImgBg = (ImageView) convertView.findViewById(R.id.juhuasuan_content_img_bg);
            holder.juhuasuanLayout = (RelativeLayout) convertView.findViewById(R.id.juhuasuan_layout);
            holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
            holder.jindongContentLy = (LinearLayout) convertView.findViewById(R.id.jindong_content_ly);
            holder.jindongContentLogo = (ImageView) convertView.findViewById(R.id.jindong_content_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so that the Glide callbacks and the click listener created below capture this
        // position's entry rather than a later one.
        final CouponHistoryModel item = dataList.get(position);

        // Despite the indentation, everything below up to the return sits inside this check,
        // including the type label, prices and click listener. The later else branches pair with
        // the platform check and the type check.
        if(item!=null){
            holder.title.setText(item.name);
        // Only type 4 entries look at the platform. Every other type goes to the final else and
        // gets a plain thumbnail whose URL is built by ApiHelper.
        if(item.type==4){
                if(!TextUtils.isEmpty(item.platform)){


                // The first platform string must match exactly, while the second only needs to
                // appear somewhere in the platform text. Either way the entry uses the
                // aligned-image area at its original XML height, aligned left.
                if(item.platform.equals("聚划算") || item.platform.contains("淘抢购")){
                    holder.juhuasuanLayout.setVisibility(View.VISIBLE);
                    holder.contentImg.setVisibility(View.GONE);
                    holder.jindongLayout.setVisibility(View.GONE);

                    // Resets the height captured at inflate time, because this recycled row may
                    // have been shrunk to 66 dp by bindAlignedImage for another entry.
                    ViewGroup.LayoutParams jhsLp = holder.juhuasuanContentImg.getLayoutParams();
                    jhsLp.height = holder.juhuasuanImgHeight;
                    holder.juhuasuanContentImg.setLayoutParams(jhsLp);
                    holder.juhuasuanContentImg.setScaleType(ImageView.ScaleType.MATRIX);
                    holder.juhuasuanContentImg.setAlignType(AlignedImageView.AlignType.LEFT);

                    // Requests a 270x270 variant of the entry image from CouponUtils. The same
                    // size is used in bindAlignedImage, while the other branches ask for 200x200.
                    String thumbUrl = CouponUtils.resizeImageUrl(item.image, "270x270");
                    // The rounded cover stays behind the image while it loads. The callbacks below
                    // replace it with the stream background on success and put the cover back on
                    // failure.
                    holder.juhuasuanContentImgBg.setBackgroundResource(R.drawable.image_cover_round);
                    Glide.with(context).load(thumbUrl)
                            .placeholder(R.drawable.transparent)
                            .into(new GlideDrawableImageViewTarget(holder.juhuasuanContentImg) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                    // Calling super first lets the Glide target put the drawable
                                    // into the view before the background behind it is changed.
                                    super.onResourceReady(resource, animation);
                                    holder.juhuasuanContentImgBg.setBackgroundResource(R.drawable.juhuasuan_main_stream_bg);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    holder.juhuasuanContentImgBg.setBackgroundResource(R.drawable.image_cover_round);
                                }
                            });
                }else if(item.platform.contains("京东")) {

                    // With no logo the entry is drawn like the aligned case above, but at 66 dp
                    // high (converted to pixels by DensityUtil) and right-aligned, since isLeft is
                    // false.
                    if(TextUtils.isEmpty(item.logo)){
                        AppLog.debug("浏览历史，品类");
                        bindAlignedImage(holder,66,false,item.image);
                    }else{
                        holder.juhuasuanLayout.setVisibility(View.GONE);
                        holder.contentImg.setVisibility(View.GONE);
                        holder.jindongLayout.setVisibility(View.VISIBLE);
                        // The benefit strip stays hidden until the main image has loaded, so a
                        // failed or pending load shows only the image area.
                        holder.jindongContentLy.setVisibility(View.GONE);

                        holder.jindongContentImg.setScaleType(ImageView.ScaleType.MATRIX);
                        holder.jindongContentImg.setAlignType(AlignedImageView.AlignType.LEFT);
                        // Here the rounded cover is the image view's own background rather than a
                        // separate view's. It is cleared on success and restored on failure.
                        holder.jindongContentImg.setBackgroundResource(R.drawable.image_cover_round);
                        Glide.with(context).load(CouponUtils.resizeImageUrl(item.image, "200x200")).placeholder(R.drawable.transparent)
                                .into(new GlideDrawableImageViewTarget(holder.jindongContentImg) {
                                    @Override
                                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                        super.onResourceReady(resource, animation);
                                        holder.jindongContentImg.setBackgroundResource(0);

                                        // The strip appears only once the main image arrives. It
                                        // is drawn at 0.9 alpha with the entry's benefit text, and
                                        // the logo is loaded into its own view at 150x150.
                                        holder.jindongContentLy.setVisibility(View.VISIBLE);
                                        holder.jindongContentLy.setAlpha(0.9f);
                                        holder.jindongContentTv.setText(item.benefit_text);
                                        if(!TextUtils.isEmpty(item.logo)){
                                            AppLog.debug("mainstreamadapter logo: " + CouponUtils.resizeImageUrl(item.logo, "200x200"));
                                            holder.jindongContentLogo.setVisibility(View.VISIBLE);
                                            Glide.with(context).load(CouponUtils.resizeImageUrl(item.logo, "150x150")).placeholder(R.drawable.transparent).into(holder.jindongContentLogo);
                                        }else{
                                            holder.jindongContentLogo.setVisibility(View.GONE);
                                        }

                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        holder.jindongContentImg.setBackgroundResource(R.drawable.image_cover_round);

                                    }
                                });
                    }




                }
                else{
                    // Any other non-empty platform falls back to the plain rounded thumbnail. The
                    // strip is hidden too, so a recycled row that showed it does not keep it.
                    holder.juhuasuanLayout.setVisibility(View.GONE);
                    holder.jindongContentLy.setVisibility(View.GONE);
                    holder.contentImg.setVisibility(View.VISIBLE);
                    holder.jindongLayout.setVisibility(View.GONE);
                    loadImage(CouponUtils.resizeImageUrl(item.image, "200x200"), holder.contentImg);
                }
            }else {
                AppLog.info("whcoupon.name", "coupon.name："+item.name);
                holder.juhuasuanLayout.setVisibility(View.GONE);
                holder.contentImg.setVisibility(View.VISIBLE);
                holder.jindongLayout.setVisibility(View.GONE);
                loadImage(CouponUtils.resizeImageUrl(item.image, "200x200"), holder.contentImg);
            }
        }else{
            holder.juhuasuanLayout.setVisibility(View.GONE);
            holder.contentImg.setVisibility(View.VISIBLE);
            holder.jindongLayout.setVisibility(View.GONE);
            loadImage(ApiHelper.buildImageUrl(item.image,"200x200","200",""), holder.contentImg);
        }

        holder.typeTv.setText(typeLabel(item.type));
        // Both coupon labels are hidden by default on each bind, so a recycled row from a type 1
        // entry does not keep them. INVISIBLE keeps their space in the layout, and only case 1
        // below shows them again.
        holder.couponPrice.setVisibility(View.INVISIBLE);
        holder.rebatePrice.setVisibility(View.INVISIBLE);
        // Type 1 shows the price after the coupon plus the coupon and rebate labels. Types 2 to 4
        // show the entry's free text in priceTv, and types 5 and 6 hide priceTv.
        switch (item.type) {
            case 1://好券类型
                holder.priceTv.setVisibility(View.VISIBLE);
                holder.couponPrice.setVisibility(View.VISIBLE);
                holder.rebatePrice.setVisibility(View.VISIBLE);
                holder.priceTv.setText("券后 ¥" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(item.price)));
                // The string resource is a format pattern, and couponprice fills its placeholder.
                // The rebate text below works the same way with rebate_price.
                holder.couponPrice.setText(String.format(context.getString(R.string.coupon_price), item.couponprice));
                holder.couponPrice.setBackgroundResource(R.drawable.history_label);
                holder.rebatePrice.setText(String.format(context.getString(R.string.rebate_price), item.rebate_price));
                break;
            case 2:
            case 3:
            case 4:
                holder.priceTv.setVisibility(View.VISIBLE);
                holder.priceTv.setText(item.text);
                break;
            case 5:
            case 6:
                holder.priceTv.setVisibility(View.INVISIBLE);
                break;

        }


        // A new listener is set on every bind, replacing the one from the row's previous entry, so
        // a tap always uses the entry captured above.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = createIntent(item.type, item);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
        }


        return convertView;
    }

    /**
     * Loads a plain rounded thumbnail. Glide center-crops the image, rounds it with
     * RoundedCornerTransformation using 4, caches both the source and the result on disk,
     * cross-fades it in, and decodes at 90 dp square (for example 180 px at density 2). The
     * rounded cover background is set before the request so it shows while loading.
     */
    private void loadImage(String img, ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.image_cover_round);
        Glide.with(context)
                .load(img)
                .placeholder(R.drawable.transparent)
                .bitmapTransform(
                        new CenterCrop(context),
                        new RoundedCornerTransformation(context, 4))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .override(DensityUtil.dip2px(90), DensityUtil.dip2px(90))
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // The background is cleared once the image is in place, and the failure
                        // callback below puts the rounded cover back.
                        imageView.setBackgroundResource(0);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        imageView.setBackgroundResource(R.drawable.image_cover_round);
                    }
                });
    }

    /**
     * Maps type codes 1 to 6 to their fixed labels. Any other code gives an empty string, which
     * leaves the type text blank.
     */
    private String typeLabel(int type) {
        String typeStr = "";
        switch (type) {
            case 1://好券类型
                typeStr = "好券";
                break;
            case 2:
                typeStr = "好物";
                break;
            case 3:
                typeStr = "比价";
                break;
            case 4:
                typeStr = "品牌";
                break;
            case 5:
                typeStr = "清单";
                break;
            case 6:
                typeStr = "排行榜";
                break;
        }
        return typeStr;
    }

    /**
     * Builds the detail-screen intent for a tapped entry, or null for types outside 1 to 6. Each
     * extra key is a fixed string that the receiving activity must read under the same name.
     */
    private Intent createIntent(int type, CouponHistoryModel item) {
        Intent intent = null;
        switch (type) {
            case 1://好券类型
                intent = new Intent(context, CouponsDetailActivity.class);
                intent.putExtra("title", "商品情报");
                // The cast requires CouponModel to implement Parcelable; otherwise it throws
                // ClassCastException at tap time.
                intent.putExtra("CouponModel", (Parcelable) toCouponModel(item));
                break;
            case 2:
            case 3:
            case 4:
                // Types 2 to 4 share one conversion and one detail screen. They differ only in the
                // type string set by the inner switch: simple for 2, price_radio for 3 and
                // activity for 4.
                MainInfoStreamModel goodModel = new MainInfoStreamModel();
                // The long item id and the float last price are turned into the string fields the
                // stream model uses.
                goodModel.id = AccessFitUtils.formatLong2String(item.itemid);
                goodModel.last_price = AccessFitUtils.formatFloat2String(item.last_price);
                goodModel.title = item.name;
                goodModel.pic = item.image;
                goodModel.h5 = item.h5;
                goodModel.plat = item.plat;
                goodModel.href = item.href;
                goodModel.platform = item.platform;
                goodModel.logo = item.logo;
                goodModel.benefit_text = item.benefit_text;
                switch (type) {
                    case 2:
                        goodModel.type = "simple";
                        break;
                    case 3:
                        goodModel.type = "price_radio";
                        break;
                    case 4:
                        goodModel.type = "activity";
                        break;
                }
                intent = new Intent(context, SingleProductDetailActivity.class);
                intent.putExtra("MainInfoStreamModel", goodModel);
                break;
            case 5:
                BuyArticleModel buyArticleModel = new BuyArticleModel();
                buyArticleModel.name = item.name;
                // For type 5 the entry's h5 value becomes the article url and its image becomes
                // piclist.
                buyArticleModel.url = item.h5;
                buyArticleModel.id = AccessFitUtils.formatLong2String(item.itemid);
                buyArticleModel.piclist = item.image;
                intent = new Intent(context, NecessaryBuyListDetailActivity.class);
                intent.putExtra("buyArticleModel", buyArticleModel);
                break;
            case 6:
                MainInfoStreamModel rankModel = new MainInfoStreamModel();
                rankModel.id = AccessFitUtils.formatLong2String(item.itemid);
                rankModel.last_price = AccessFitUtils.formatFloat2String(item.last_price);
                rankModel.title = item.name;
                rankModel.pic = item.image;
                // Unlike types 2 to 4, which copy h5 into the model's h5 field, the ranking model
                // receives h5 in its url field and does not get platform, logo or benefit text.
                rankModel.url = item.h5;
                rankModel.plat = item.plat;
                rankModel.href = item.href;
                rankModel.type = "ranking";
                intent = new Intent(context, RankingsProductDetailActivity.class);
                intent.putExtra("MainInfoStreamModel", rankModel);
                break;
        }
        return intent;
    }

    /**
     * Copies the history entry into a CouponModel for the coupon detail screen. couponprice is
     * passed to setCouponcount, and the prices are copied as they are.
     */
    private CouponModel toCouponModel(CouponHistoryModel item) {
        CouponModel couponModel = new CouponModel();
        couponModel.setPic(item.image);
        // nid and itemid both get the decimal text of the id, so an itemid of 12345 becomes
        // "12345" in both fields.
        couponModel.nid = couponModel.itemid = "" + item.itemid;
        couponModel.setCouponcount(item.couponprice);
        couponModel.setTitle(item.name);
        couponModel.setPrice(item.price);
        couponModel.h5 = item.h5;
        couponModel.setLongurl(item.longurl);
        couponModel.history_price = item.history_price;
        couponModel.last_price = item.last_price;
        couponModel.m = item.m;
        couponModel.rebate_price = item.rebate_price;

        return couponModel;
    }

    /**
     * Shows the aligned-image area with the image height set to the given dp value and aligned
     * left or right. It loads a 270x270 variant with the same background swap as the type 4 branch
     * in getView. The cast to RelativeLayout.LayoutParams holds only while the image's parent in
     * the layout is a RelativeLayout.
     */
    private void bindAlignedImage(final ViewHolder holder,int height,boolean isLeft,String img){
        holder.juhuasuanLayout.setVisibility(View.VISIBLE);
        holder.contentImg.setVisibility(View.GONE);
        holder.jindongLayout.setVisibility(View.GONE);



        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.juhuasuanContentImg.getLayoutParams();
        lp.height = DensityUtil.dip2px(height);
        holder.juhuasuanContentImg.setLayoutParams(lp);
        holder.juhuasuanContentImg.setScaleType(ImageView.ScaleType.MATRIX);
        if(isLeft){
            holder.juhuasuanContentImg.setAlignType(AlignedImageView.AlignType.LEFT);
        }else{
            holder.juhuasuanContentImg.setAlignType(AlignedImageView.AlignType.RIGHT);
        }
        String thumbUrl = CouponUtils.resizeImageUrl(img, "270x270");
        holder.juhuasuanContentImgBg.setBackgroundResource(R.drawable.image_cover_round);
        Glide.with(context).load(thumbUrl)
                .placeholder(R.drawable.transparent)
                .into(new GlideDrawableImageViewTarget(holder.juhuasuanContentImg) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        holder.juhuasuanContentImgBg.setBackgroundResource(R.drawable.juhuasuan_main_stream_bg);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        holder.juhuasuanContentImgBg.setBackgroundResource(R.drawable.image_cover_round);
                    }
                });
    }
    /**
     * Caches the views of one inflated row. juhuasuanImgHeight keeps the XML height recorded at
     * inflate so that later binds can restore it.
     */
    private static class ViewHolder {
        RelativeLayout juhuasuanLayout;
        AlignedImageView juhuasuanContentImg;
        int juhuasuanImgHeight;
        ImageView juhuasuanContentImgBg;
        ImageView contentImg;
        TextView title;
        TextView priceTv;
        TextView couponPrice;
        TextView rebatePrice;
        TextView typeTv;
        RelativeLayout jindongLayout;
        AlignedImageView jindongContentImg;
        TextView jindongContentTv;
        LinearLayout jindongContentLy;
        ImageView jindongContentLogo;
    }


}
