/*
 * Binds price-ratio speech cards (model type "price_radio") to a picture, a title and a price.
 * SpeechCardAdapter uses these rows in a goods card's horizontal list. getView reuses the
 * BoutiqueHolder stored in a recycled view's tag. Otherwise it inflates the row layout, looks up
 * the child views once and keeps them in a new holder. It then fills the holder from the model at
 * the given position.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.FontUtils;
import com.torvovex.helper.network.http.SpeechCardListRes;
import com.torvovex.helper.utils.ApiHelper;

import java.util.List;

public class BoutiqueCardAdapter extends BaseItemAdapter<SpeechCardListRes.SpeechCardModel> {
    public BoutiqueCardAdapter(Context context, List<SpeechCardListRes.SpeechCardModel> list) {
        super(context);
        this.dataList = list;
    }
    @Override
    public void addItems(List<SpeechCardListRes.SpeechCardModel> list) {
        super.addItems(list);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BoutiqueHolder holder;
        if (view == null) {
            holder = new BoutiqueHolder();
            // Inflated without a parent. Storing the holder as the tag lets later binds of this
            // view skip the findViewById lookups.
            view = getInflater().inflate(R.layout.speech_card_item_boutique, null);
            holder.container = view.findViewById(R.id.coupon_item_parent_layout);
            holder.picture = (ImageView) view.findViewById(R.id.coupon_item_pic);
            holder.title = (TextView) view.findViewById(R.id.coupon_item_good_title);
            holder.price = (TextView) view.findViewById(R.id.coupon_item_good_price);
            view.setTag(holder);
        } else {
            holder = (BoutiqueHolder) view.getTag();
        }

        SpeechCardListRes.SpeechCardModel model = dataList.get(position);

        // The picture is requested at 300x300, with the rounded cover drawable as the fallback
        // image.
        ApiHelper.loadImage(context
                , CouponUtils.resizeImageUrl(model.pic, "300x300")
                , R.drawable.image_cover_round
                , holder.picture);

        holder.title.setText(model.title);
        // The heavy font asset is looked up and applied on every bind, so a recycled row gets it
        // again along with the new text.
        Typeface typeface = FontUtils.getTypeface(context, "fonts/AvenirLTStd-Heavy.otf");
        holder.price.setTypeface(typeface);
        // The price goes through ApiHelper.formatPrice, unlike GoodsCardAdapter, which uses
        // CouponUtils.formatPrice.
        holder.price.setText(ApiHelper.formatPrice(model.price));

        return view;
    }

    private static class BoutiqueHolder {
        private ImageView picture;
        private TextView title;
        private View container;
        private TextView price;
    }

}
