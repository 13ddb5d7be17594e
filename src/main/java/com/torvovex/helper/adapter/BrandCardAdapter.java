/*
 * Binds activity speech cards, each row showing a brand picture and a title, for the horizontal
 * list inside a goods card row. Glide loads each picture into the pictureBackground view. When the
 * image is ready, the callback turns it into a bitmap, keeps a square with cropToSquare and rounds
 * its corners with roundCorners. It then shows that result on the aligned picture view and hides
 * the background view. If loading fails, the picture view falls back to the cover drawable. The
 * holder in each row's tag carries both image views, so the asynchronous callback can reach them
 * after getView returns.
 */
package com.torvovex.helper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.view.AlignedImageView;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.SpeechCardListRes;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.DensityUtils;

import java.util.List;

public class BrandCardAdapter extends BaseItemAdapter<SpeechCardListRes.SpeechCardModel> {
    public BrandCardAdapter(Context context, List<SpeechCardListRes.SpeechCardModel> list) {
        super(context);
        this.dataList = list;
    }

    @Override
    public void addItems(List<SpeechCardListRes.SpeechCardModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BrandHolder holder;
        if (view == null) {
            holder = new BrandHolder();
            view = getInflater().inflate(R.layout.speech_card_item_brand, null);
            holder.picture = (AlignedImageView) view.findViewById(R.id.coupon_item_pic);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.pictureBackground = (ImageView) view.findViewById(R.id.coupon_item_pic_bg);
            view.setTag(holder);
        } else {
            holder = (BrandHolder) view.getTag();
        }

        SpeechCardListRes.SpeechCardModel model = dataList.get(position);

        String pic_url = CouponUtils.resizeImageUrl(model.pic, "600x600");
        AppLog.debug("speech brand pic url " + pic_url);
        // A recycled row may have hidden pictureBackground on an earlier bind. Resetting the
        // picture's background, alignment and that visibility lets the placeholder show until this
        // card's image arrives.
        holder.picture.setBackgroundResource(R.drawable.image_cover_round);
        holder.picture.setAlignType(AlignedImageView.AlignType.RIGHT);
        holder.pictureBackground.setVisibility(View.VISIBLE);

        // The anonymous Glide target runs after getView returns, so it reaches the views through
        // this final copy of the holder.
        final BrandHolder finalHolder = holder;
        // Requested at 600x600. DiskCacheStrategy.RESULT caches the decoded, transformed result
        // rather than the source download.
        Glide.with(context)
                .load(pic_url)
                .placeholder(R.drawable.image_cover_round)
                .error(R.drawable.image_cover_round)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new GlideDrawableImageViewTarget(holder.pictureBackground) {
                        @Override
                        @SuppressLint("NewApi")
                        public void onResourceReady(GlideDrawable resource
                                , GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // super first puts the drawable on pictureBackground. The steps after
                            // it replace that view with a square, rounded copy shown on the
                            // picture view.
                            super.onResourceReady(resource, glideAnimation);
                            Bitmap bitmap = DensityUtils.drawableToBitmap(resource);

                            Bitmap squareBitmap = cropToSquare(bitmap);
                            finalHolder.pictureBackground.setVisibility(View.GONE);
                            finalHolder.picture.setImageBitmap(roundCorners(squareBitmap));
                        }

                        // The target has already shown the error drawable on pictureBackground,
                        // which stays visible. The picture view only gets the cover drawable as
                        // its background.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            finalHolder.picture.setBackgroundResource(R.drawable.image_cover_round);
                        }
                    }
                );


        holder.title.setText(model.title);

        return view;
    }

    /**
     * Returns a new bitmap of the same size in ARGB_8888, holding the input clipped to a rounded
     * rectangle with a 5 px corner radius. The rounded rectangle is drawn first as a mask. SRC_IN
     * then keeps bitmap pixels only where that mask is opaque. Only the mask's alpha matters, so
     * the red paint colour never shows.
     */
    public static Bitmap roundCorners(Bitmap bitmap){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so the corners outside the mask stay see-through
        // in the output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffff0000);
        canvas.drawRoundRect(rectF, 5, 5, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Keeps the right-most square whose side is the shorter dimension, e.g. 800x600 gives x = 200
     * and a 600x600 result; a taller image keeps its top square.
     */
    private Bitmap cropToSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap,
                bitmap.getWidth() - size, 0, size, size);
    }


    /**
     * picture ends up with the processed image. pictureBackground shows Glide's placeholder or raw
     * result until that processing finishes.
     */
    private static class BrandHolder {
        private AlignedImageView picture;
        private ImageView pictureBackground;
        private TextView title;
    }
}
