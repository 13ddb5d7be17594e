/*
 * Shows subscribed goods in the coupon history row layout. Each row has an image, name, a price
 * label chosen by whether couponprice is positive, and a price-drop tag when cutPrice is positive.
 * The coupon-price view is always hidden. Tapping a row converts its SubscribeGoodsModel into a
 * CouponModel through toCouponModel and opens CouponsDetailActivity with it.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.util.CouponUtils;
import com.shihui.ai.R;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.SubscribeGoodsModel;
import com.torvovex.helper.utils.ApiHelper;

import java.util.List;

public class SubscribeGoodsAdapter extends BaseItemAdapter<SubscribeGoodsModel> {

    public SubscribeGoodsAdapter(Context context,List<SubscribeGoodsModel> dataList) {
        super(context);
        this.dataList = dataList;
    }

    @Override
    public void addItems(List<SubscribeGoodsModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.coupon_history_list_item, null);
            holder.image = convertView.findViewById(R.id.coupon_img);
            holder.title = convertView.findViewById(R.id.coupon_title);
            holder.price = convertView.findViewById(R.id.price_tv);
            holder.couponPrice = convertView.findViewById(R.id.coupon_price);
            holder.rebatePrice = convertView.findViewById(R.id.rebate_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SubscribeGoodsModel goods = dataList.get(position);
        String url = goods.image;
        // Any exception while building or loading the image URL is swallowed. The image view is
        // left as it was and the rest of the row still binds.
        try {
            ApiHelper.loadImage(context,
                    ApiHelper.buildImageUrl(url,"200x200","200","200"), R.drawable.image_cover_round,
                    holder.image);
        } catch (Exception e) {
        }

        holder.title.setText(goods.name);
        // couponprice only chooses the label; the amount shown is price in both cases.
        if(goods.couponprice>0){
            holder.price.setText("券后 ¥" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(goods.price)));
        } else {
            holder.price.setText("到手价 ¥" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(goods.price)));
        }

        if(goods.cutPrice>0){
            // The int cast truncates toward zero, e.g. a cutPrice of 12.9 shows as 已降价 ¥12.
            holder.rebatePrice.setText("已降价 ¥"+(int)(goods.cutPrice));
            holder.rebatePrice.setVisibility(View.VISIBLE);

            // Background and colour are set whenever the tag is shown; when cutPrice is 0 or less
            // the tag is only hidden.
            holder.rebatePrice.setBackgroundResource(R.drawable.subscribe_label);
            holder.rebatePrice.setTextColor(context.getResources().getColor(R.color.color_a84800));

        }else {
            holder.rebatePrice.setVisibility(View.GONE);
        }
        holder.couponPrice.setVisibility(View.GONE);

        // The listener captures the final goods of this bind, so each recycled row opens its
        // current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CouponsDetailActivity.class);
                intent.putExtra("title", "商品情报");
                // The cast requires CouponModel to implement Parcelable; it also selects the
                // Parcelable overload of putExtra.
                intent.putExtra("CouponModel", (Parcelable)toCouponModel(goods));
                context.startActivity(intent);

            }
        });

        return convertView;
    }


    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView couponPrice;
        TextView rebatePrice;
    }

    /**
     * Copies a subset of the goods fields into a new CouponModel, giving both nid and itemid the
     * goods' itemid. Fields not assigned here keep whatever values a new CouponModel starts with.
     */
    private CouponModel toCouponModel(SubscribeGoodsModel coupon){
        CouponModel model = new CouponModel();

        model.setPic(coupon.image);
        model.nid = model.itemid = coupon.itemid;
        model.setTitle(coupon.name);
        model.setPrice(coupon.price);
        model.h5 = coupon.h5;
        model.setLongurl(coupon.longurl);
        model.history_price = coupon.history_price;
        model.last_price = coupon.last_price;
        model.m = coupon.m;
        model.rebate_price = coupon.rebate_price;
        return model;
    }
}
