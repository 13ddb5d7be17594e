/*
 * Renders price-comparison rows, reusing each row's views through a holder kept as the row's tag.
 * getView fills image, name, counts, discount block, platform badge and price from one model. The
 * discount block picks one of four presentations by testing discount2, then whether original_price
 * equals default_price, then discount. The badge uses the model's m field as a cache: 0 starts an
 * asynchronous label request in loadBoutiqueTag, and a recognised or rejected label is written
 * back as 1, 2 or 3, so later binds of the same model skip the request. Rows are recycled, so the
 * badge view carries its bound model as a tag, and the callback changes the view only while that
 * tag still matches.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.BoutiqueTagRes;
import com.torvovex.helper.network.http.GetCommonParams;
import com.torvovex.helper.network.http.PriceRatioListResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.GsonUtils;

import org.xutils.x;

import java.text.DecimalFormat;
import java.util.List;

public class BoutiquePriceListAdapter extends
        BaseItemAdapter<PriceRatioListResponse.PriceRatioListModel> {

    /**
     * Static, so every instance shares it; it always prints two decimals, e.g. 12.5 becomes 12.50
     * and 3 becomes 3.00.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Stores the caller's list reference, so the list getView reads is the caller's own list, not
     * a copy.
     */
    public BoutiquePriceListAdapter(Context context, List<PriceRatioListResponse.PriceRatioListModel> dataList) {
        super(context);
        this.dataList = dataList;
    }

    @Override
    public void addItems(List<PriceRatioListResponse.PriceRatioListModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up only when a row is first inflated; a recycled convertView already
        // holds its ViewHolder as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.boutique_price_list_item, null);
            holder.productImg = convertView.findViewById(R.id.product_img_view);
            holder.name = convertView.findViewById(R.id.name);
            holder.standardsCount = convertView.findViewById(R.id.standards_count_tv);
            holder.shopCount = convertView.findViewById(R.id.shop_count_tv);
            holder.discount = convertView.findViewById(R.id.discount_tv);
            holder.discountInfo = convertView.findViewById(R.id.discount_info);
            holder.todayLowImg = convertView.findViewById(R.id.today_low_img);
            holder.platformLowImg = convertView.findViewById(R.id.platform_low_img);
            holder.price = convertView.findViewById(R.id.price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PriceRatioListResponse.PriceRatioListModel model = dataList.get(position);

        // The URL passes through addHttpScheme first, so a null or empty URL becomes an empty
        // string and one beginning with // gets http: in front.
        ApiHelper.loadImage(context, addHttpScheme(model.product_img), R.drawable.image_cover_round, holder.productImg);

        // The counts are joined with unit suffixes, e.g. standards_count 3 shows as 3种.
        holder.standardsCount.setText(model.standards_count+"种");
        holder.shopCount.setText(model.shop_count+"家");
        // The icon title is used only when schemeRedPakage is set and ApiHelper.hasRedPacket
        // returns false for these arguments. Both branches set the name, so a recycled row never
        // keeps the previous title.
        if (model.schemeRedPakage && !(ApiHelper.hasRedPacket(8, 1, 1, 803))){
            holder.name.setText(ApiHelper.createIconSpannable(context, "1" + model.name,
                    R.drawable.painted_egg_red_packets_today));

        }else {
            holder.name.setText(model.name);
        }

        AppLog.info("whZZZ","discount:"+model.discount+",discount2:"+model.discount2+
                ",original_price:"+model.original_price+",default_price:"+model.default_price);
        // A nonzero discount2 wins outright: it shows with the heat icon and the today-low image,
        // and the price comparison and discount below are not consulted for this block.
        if(model.discount2 != 0){
            // setCompoundDrawables does not size the drawable, unlike
            // setCompoundDrawablesWithIntrinsicBounds, so its bounds are set to its minimum size
            // first.
            Drawable drawable = context.getResources().getDrawable(R.drawable.heat);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.discount.setText("¥"+decimalFormat.format(model.discount2));
            holder.discount.setTextColor(context.getResources().getColor(R.color.color_ff8d41));
            holder.discount.setCompoundDrawables(drawable, null, null, null);
            holder.discountInfo.setText("比官网低");
            holder.discountInfo.setTextColor(context.getResources().getColor(R.color.color_ff5548));
            holder.todayLowImg.setVisibility(View.VISIBLE);
        }else {
            // The difference is zero only when both prices are equal, e.g. 99.0 and 99.0. This
            // test comes before discount, so equal prices show the flat state even when discount
            // is nonzero.
            if (Math.abs(model.original_price - model.default_price) == 0){
                // Each branch resets text, colour, drawable and today-low visibility, because a
                // recycled row may still hold another row's settings.
                holder.discount.setText("-");
                holder.discount.setTextColor(context.getResources().getColor(R.color.color_555555));
                holder.discount.setCompoundDrawables(null, null, null, null);
                holder.discountInfo.setText("与官网持平");
                holder.discountInfo.setTextColor(context.getResources().getColor(R.color.color_555555));
                holder.todayLowImg.setVisibility(View.GONE);
            }else if(model.discount != 0){
                Drawable drawable = context.getResources().getDrawable(R.drawable.heat);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.discount.setText("¥"+decimalFormat.format(model.discount));
                holder.discount.setTextColor(context.getResources().getColor(R.color.color_ff8d41));
                holder.discount.setCompoundDrawables(drawable, null, null, null);
                holder.discountInfo.setText("比原价低");
                holder.discountInfo.setTextColor(context.getResources().getColor(R.color.color_ff5548));
                holder.todayLowImg.setVisibility(View.GONE);
            }else {
                holder.discount.setText("-");
                holder.discount.setTextColor(context.getResources().getColor(R.color.color_555555));
                holder.discount.setCompoundDrawables(null, null, null, null);
                holder.discountInfo.setText("与原价持平");
                holder.discountInfo.setTextColor(context.getResources().getColor(R.color.color_555555));
                holder.todayLowImg.setVisibility(View.GONE);
            }
        }

        // Tagging the badge view with this model before any request lets the callback tell, by
        // identity, whether the view has since been rebound to another row.
        holder.platformLowImg.setTag(model);
        // No badge when discount is 0, whatever m holds. m 0 hides the badge and requests the
        // label, 1 and 2 choose a badge drawable, and any other value hides it.
        if(model.discount == 0){
            holder.platformLowImg.setVisibility(View.GONE);
        }else if(model.m == 0){
            holder.platformLowImg.setVisibility(View.GONE);
            // Hidden before the request, so a recycled row shows no stale badge while the result
            // is pending.
            loadBoutiqueTag(holder.platformLowImg, model);
        }else if(model.m == 1){
            holder.platformLowImg.setVisibility(View.VISIBLE);
            holder.platformLowImg.setBackgroundResource(R.drawable.whole_network_minimum_price);
        }else if(model.m == 2){
            holder.platformLowImg.setVisibility(View.VISIBLE);
            holder.platformLowImg.setBackgroundResource(R.drawable.commerce_new_minimum_price);
        }else {
            holder.platformLowImg.setVisibility(View.GONE);
        }

        holder.price.setText("¥"+decimalFormat.format(model.price));

        return convertView;
    }

    /**
     * Fetches the label for model.kind_id with an xUtils GET. Each result is stored in the model
     * whatever has happened to the view, while the view changes only if its tag is still this
     * model.
     */
    private void loadBoutiqueTag(final ImageView view,final PriceRatioListResponse.PriceRatioListModel model){
        String strUrl = ApiHelper.LABEL_URL + "?product_type=" + model.kind_id;
        AppLog.debug("requestBoutiqueTag strUrl " + strUrl);
        GetCommonParams param = new GetCommonParams(strUrl);
        x.http().get(param, new SimpleCallback<BoutiqueTagRes>() {
            @Override
            public void onSuccess(BoutiqueTagRes boutiqueTagRes) {
                AppLog.debug("requestBoutiqueTag onSuccess " + GsonUtils.getGson().toJson(boutiqueTagRes));
                // Only a non-null response with code 200 is inspected. Any other response stores
                // 3, so later binds hide the badge without asking again.
                if(boutiqueTagRes != null && boutiqueTagRes.code == 200){
                    if(boutiqueTagRes.data.equals("全网新低")){
                        if (view.getTag() == model) {
                            view.setVisibility(View.VISIBLE);
                            view.setBackgroundResource(R.drawable.whole_network_minimum_price);
                        }
                        // Caching 1 lets getView draw this badge directly on the next bind, with
                        // no further request.
                        model.m = 1;
                    }else if(boutiqueTagRes.data.equals("电商新低")){
                        if (view.getTag() == model) {
                            view.setVisibility(View.VISIBLE);
                            view.setBackgroundResource(R.drawable.commerce_new_minimum_price);
                        }
                        model.m = 2;
                    }else {
                        // An unrecognised label also stores 3, the same hidden state as a failed
                        // response.
                        model.m = 3;
                        if (view.getTag() == model) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }else {
                    model.m = 3;
                    if (view.getTag() == model) {
                        view.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                AppLog.debug("requestBoutiqueTag onError " + ex);
                if (view.getTag() == model) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Null or empty input returns an empty string; a value beginning with // gets the http:
     * prefix; anything else is returned unchanged.
     */
    private String addHttpScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("//")) {
                url = "http:" + url;
            }
        } else {
            url = "";
        }

        return url;
    }

    /**
     * Holds the row's views, found once at inflation and reached afterwards through the row's tag.
     */
    private static class ViewHolder {
        ImageView productImg;
        TextView name;
        TextView standardsCount;
        TextView shopCount;
        ImageView todayLowImg;
        ImageView platformLowImg;
        TextView discount;
        TextView discountInfo;
        TextView price;
    }
}
