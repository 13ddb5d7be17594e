/*
 * Binds rows that each hold a pair of banner models. When the first model's title equals the
 * recommend string, the row shows a single ad image; any other row shows the first model's banner
 * and, if present, the second's. For the ad row, the first ad under key 3 in
 * TorvoVexApp.adsByPosition is used when available; otherwise the JSON stored under ad_three in
 * AdFile is parsed for its first image, and ServerDataLoader.loadAllAds is called. lineLeft and
 * lineRight switch between the ad layout and the banner layout.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.shihui.ai.R;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.data.SelectBannerModel;
import com.torvovex.helper.network.http.AdResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.ServerDataLoader;

import java.util.List;

public class BrandAdAdapter extends BaseItemAdapter<Pair<SelectBannerModel, SelectBannerModel>> {

    public BrandAdAdapter(Context context,List<Pair<SelectBannerModel, SelectBannerModel>> dataList) {
        super(context);
        this.dataList = dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.brand_ad_item, null);
            holder.banner1 = convertView.findViewById(R.id.banner_img1);
            holder.banner2 = convertView.findViewById(R.id.banner_img2);
            holder.elevenImg = convertView.findViewById(R.id.eleven_img);
            holder.lineLeft = convertView.findViewById(R.id.line_left);
            holder.lineRight = convertView.findViewById(R.id.line_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectBannerModel model = null;
        SelectBannerModel model2 = null;
        // Either half of the pair may be null. A null first model means nothing is set, so a
        // recycled row keeps what it showed before.
        model = dataList.get(position).first;
        model2 = dataList.get(position).second;

        if(model != null){
            // title is dereferenced, so any non-null first model must carry a non-null title.
            if(model.title.equals(context.getResources().getString(R.string.recommend))){
                // Uses the first ad stored under key 3 in TorvoVexApp.adsByPosition, so that list
                // must not be empty.
                if(!(TorvoVexApp.adsByPosition.size() == 0) && TorvoVexApp.adsByPosition.get(3) != null){
                    // The ad layout shows lineLeft and hides lineRight; the banner branch below
                    // does the reverse.
                    holder.lineLeft.setVisibility(View.VISIBLE);
                    holder.lineRight.setVisibility(View.GONE);
                    holder.elevenImg.setVisibility(View.VISIBLE);
                    AdModel ad = TorvoVexApp.adsByPosition.get(3).get(0);
                    AppLog.info("whFFF","ad.getImage():"+ad.getImage());
                    ApiHelper.loadImage(context, ad.getImage(), R.drawable.image_cover_round_white, holder.elevenImg);
                }else {
                    AdResponse adResponse = null;
                    // A missing entry yields the empty default, and then nothing is parsed and no
                    // image is requested.
                    String result = ConfigStore.getStringInFile("AdFile", "ad_three", "");
                    if (!TextUtils.isEmpty(result)) {
                        adResponse = GsonUtils.getGson().fromJson(result, AdResponse.class);
                        if (adResponse != null && adResponse.getData() != null && adResponse.getData().size() > 0) {
                            AdModel img = adResponse.getData().get(0);
                            ApiHelper.loadImage(context, img.getImage(), R.drawable.image_cover_round_white, holder.elevenImg);
                        }
                    }

                    // Visibility follows whether an image was actually requested: a stored
                    // response with an empty data list gives false, which hides lineLeft.
                    boolean hasCached = adResponse != null && adResponse.getData() != null && adResponse.getData().size() > 0;
                    holder.lineLeft.setVisibility(hasCached ? View.VISIBLE : View.GONE);
                    holder.lineRight.setVisibility(View.GONE);
                    // Called on every bind of this row while the in-memory ad for key 3 is
                    // missing, whether or not a cached image was found.
                    ServerDataLoader.loadAllAds(context);
                    // With no cached ad, INVISIBLE rather than GONE, so the image keeps its space in the layout.
                    holder.elevenImg.setVisibility(hasCached ? View.VISIBLE : View.INVISIBLE);
                }
            }else {
                holder.lineLeft.setVisibility(View.GONE);
                holder.lineRight.setVisibility(View.VISIBLE);
                ApiHelper.loadImage(context, model.img, R.drawable.image_cover_round, holder.banner1);
                if(model2 != null){
                    ApiHelper.loadImage(context, model2.img, R.drawable.image_cover_round, holder.banner2);
                } else {
                    // Cleared because a recycled view could still hold the previous row's second
                    // banner.
                    holder.banner2.setImageDrawable(null);
                }
            }
        }


        return convertView;
    }

    /**
     * Holds the views found once at inflation; the two line containers are the alternative
     * layouts.
     */
    private static class ViewHolder {
        ImageView banner1;
        ImageView banner2;
        ImageView elevenImg;
        RelativeLayout lineLeft;
        LinearLayout lineRight;
    }

}
