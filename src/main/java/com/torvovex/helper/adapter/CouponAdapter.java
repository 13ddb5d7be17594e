/*
 * Displays coupon goods rows, each built from one CouponModel: image, title with an optional sale
 * icon, coupon amount, current price in a custom font, struck-through old price, and an optional
 * rebate figure. getView also attaches a CouponClickListener holding that row's model. The
 * listener opens CouponsDetailActivity with the model as a Serializable extra. Both the listener
 * and the image loading use the adapter's context.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.FontUtils;
import com.shihui.ai.R;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.ApiHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

import org.xutils.image.ImageOptions;

public class CouponAdapter extends BaseItemAdapter<CouponModel> {
    /**
     * Used only for the old price, e.g. 59.9 shows as 59.90.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private ImageOptions imageOptions2;

    public CouponAdapter(Context context, List<CouponModel> dataList) {
        super(context);
        this.dataList = dataList;
        imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.image_cover_round)
                .setFailureDrawableId(R.drawable.image_cover_round)
                .setUseMemCache(true).build();
    }

    @Override
    public void addItems(List<CouponModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.ai_coupon_item, null);
            holder.parentLayout = convertView
                    .findViewById(R.id.coupon_item_parent_layout);
            holder.pic = convertView.findViewById(R.id.coupon_item_pic);
            holder.title = convertView
                    .findViewById(R.id.coupon_item_good_title);
            holder.couponPrice = convertView
                    .findViewById(R.id.coupon_item_coupon_price);
            holder.goodPrice = convertView
                    .findViewById(R.id.coupon_item_good_price);
            holder.oldPrice = convertView
                    .findViewById(R.id.coupon_item_good_old_price);
            // Set once at inflation because the flags stay on the view's paint through recycling.
            // setFlags replaces any earlier flags with strike-through plus anti-aliasing.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
            holder.rebatePrice = convertView
                    .findViewById(R.id.coupon_item_rebate_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponModel model = dataList.get(position);
        // This addHttpScheme dereferences its argument with no empty check, so getPic must not
        // return null.
        String url = addHttpScheme(model.getPic());
        // Every occurrence of 400x400 in the URL is replaced with 260x260; a URL without it loads
        // unchanged.
        ApiHelper.loadImage(context,url.replace("400x400","260x260"),R.drawable.image_cover_round, holder.pic);
        // Label 2 and label 1 each choose an icon drawable passed with the prefixed title; any
        // other label shows the plain title.
        if (model.label == 2) {
            holder.title.setText(ApiHelper.createIconSpannable(context,
                    "1 " + model.getTitle(), R.drawable.large_sale));
        } else if (model.label == 1) {
            holder.title.setText(ApiHelper.createIconSpannable(context,
                    "1 " + model.getTitle(), R.drawable.half_sale_coupon));
        } else {
            holder.title.setText(model.getTitle());
        }

        holder.couponPrice.setText(String.format(context
                .getString(R.string.coupon_price_new), model.getCouponcount()));

        // The typeface is requested from the asset path on every bind before being applied to the
        // price.
        Typeface tf = FontUtils.getTypeface(context,
                "fonts/AvenirLTStd-Heavy.otf");
        holder.goodPrice.setTypeface(tf);
        holder.goodPrice.setText(CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(model.getPrice())));

        holder.oldPrice
                .setText(decimalFormat.format(model.getOldprice()));

        // The commission string is parsed and passed to calculateCommission. Any result below
        // 0.01, including zero or a negative value, is raised to 0.01, e.g. 0.004 shows as 0.01.
        if (!TextUtils.isEmpty(model.getCommission())) {
            float commission = CouponUtils.calculateCommission(CouponUtils.parsePrice(model.getCommission()));

            if (commission < 0.01f) {
                commission = 0.01f;
            }

            // Visibility is set in both branches so that a recycled row does not keep the previous
            // row's rebate state.
            holder.rebatePrice.setVisibility(View.VISIBLE);
            holder.rebatePrice.setText(String
                    .format(context
                                    .getString(R.string.rebate_price_new),
                            commission));
        } else {
            holder.rebatePrice.setVisibility(View.GONE);
        }

        // A new listener on each bind ties the click to this position's model, so a recycled row
        // opens the right item.
        holder.parentLayout.setOnClickListener(new CouponClickListener(model));

        return convertView;
    }

    private String addHttpScheme(String url) {
        if (url.startsWith("//")) {
            url = "http:" + url;
        }

        return url;
    }

    private static class ViewHolder {
        View parentLayout;
        ImageView pic;
        TextView title;
        TextView couponPrice;
        TextView goodPrice;
        TextView oldPrice;
        TextView rebatePrice;
    }

    /**
     * A non-static inner class, so onClick can use the adapter's context to start the activity.
     */
    class CouponClickListener implements View.OnClickListener {
        private CouponModel couponModel;

        CouponClickListener(CouponModel couponModel) {
            this.couponModel = couponModel;
        }

        @Override
        public void onClick(View v) {
            v.getId();
            Intent intent = new Intent(context,
                    CouponsDetailActivity.class);
            intent.putExtra("title", "商品情报");
            // The cast requires CouponModel to implement Serializable; otherwise it throws at
            // click time.
            intent.putExtra("CouponModel", (Serializable) couponModel);
            context.startActivity(intent);
        }

    }
}
