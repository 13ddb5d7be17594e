/*
 * Binds each article to a row showing a rounded cover image, a title that may carry a red-packet
 * icon, and up to three product slots. Tapping the cover opens the article detail screen with a
 * copy of the article's fields. Tapping a product slot first posts a price-history request. On
 * success the callback copies the returned prices onto the product model. Either callback then
 * opens the coupon detail screen, so the screen opens once the request ends, whether or not it
 * succeeded. Row views are cached in a ViewHolder stored as the row's tag.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceIdHelper;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.NecessaryBuyListDetailActivity;
import com.torvovex.helper.network.data.BuyArticleItemModel;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.network.data.GainHistoryModel;
import com.torvovex.helper.network.http.GainHistoryInfoParmas;
import com.torvovex.helper.network.http.GainHistoryRes;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.GsonUtils;

import org.xutils.x;

import java.util.List;

/**
 * getView reads the list by position; the context and inflater come from BaseItemAdapter.
 */
public class NecessaryBuyAdapter extends BaseItemAdapter<BuyArticleModel>{



    public NecessaryBuyAdapter(Context context,List<BuyArticleModel> datalist) {

        super(context);
        // The caller's list is assigned, not copied, so changes the caller makes to it appear on
        // the next getView pass.
        dataList = datalist;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //文章图片，标题内容
        ViewHolder holder;
        // 优化Listview
        if(null == convertView){
            // A row is inflated only when the ListView passes no recycled view; otherwise the
            // cached holder is reused and every field below must be rebound.
            holder = new ViewHolder();

            convertView = getInflater().inflate(R.layout.necessarilybuy_list_item, null);

            holder.pic = (ImageView) convertView.findViewById(R.id.img_necessarybuy);
            holder.title = (TextView) convertView.findViewById( R.id.text_title );

            holder.item1Layout = (LinearLayout)convertView.findViewById(R.id.line_item1);
            holder.item2Layout = (LinearLayout)convertView.findViewById(R.id.line_item2);
            holder.item3Layout = (LinearLayout)convertView.findViewById(R.id.line_item3);

            // The three product layouts hold children with the same ids, so each lookup is made on
            // its own layout; a lookup on the whole row would return the first slot's view each
            // time.
            holder.item1Pic = (ImageView)holder.item1Layout.findViewById( R.id.item_img );
            holder.item2Pic = (ImageView)holder.item2Layout.findViewById( R.id.item_img );
            holder.item3Pic = (ImageView)holder.item3Layout.findViewById( R.id.item_img );

            holder.item1Name = (TextView)holder.item1Layout.findViewById( R.id.item_name );
            holder.item2Name = (TextView)holder.item2Layout.findViewById( R.id.item_name );
            holder.item3Name = (TextView)holder.item3Layout.findViewById( R.id.item_name );

            holder.item1Price = (TextView)holder.item1Layout.findViewById( R.id.item_price );
            holder.item2Price = (TextView)holder.item2Layout.findViewById( R.id.item_price );
            holder.item3Price = (TextView)holder.item3Layout.findViewById( R.id.item_price );


            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }


        // Every "file" in the picture path becomes "picgz" and a fixed resize query is appended
        // before loading; a null piclist throws here.
        ApiHelper.loadImageRounded(context, dataList.get(position).piclist.replace("file", "picgz")+"?imageView2/1/w/656/h/280", R.drawable.image_cover_round, holder.pic);
        final String url = dataList.get(position).url;
        final String name= dataList.get(position).name;
        final String id= dataList.get(position).id;
        // These are captured as finals so the click listener builds its model from this row's
        // article, not from whatever article a recycled view shows later.
        final String piclist= dataList.get(position).piclist;

        boolean shareRedPggage = dataList.get(position).shareRedPakage;
        boolean schemeRedPakage = dataList.get(position).schemeRedPakage;

        String title = dataList.get(position).name;

        final int page = dataList.get(position).page;
        final int area = dataList.get(position).area;

        // With a non-empty stored user id, the icon shows when a flag is set and
        // ApiHelper.hasRedPacket returns false for it, checking the scheme flag first. Without a
        // user id, either flag alone shows it. Example: logged in, schemeRedPakage true with
        // hasRedPacket(8, ...) true, and shareRedPggage true with hasRedPacket(7, ...) false,
        // gives true through the second branch.
        boolean onVisibleRedPkg = false;
        if(com.torvovex.helper.utils.ConfigStore.getString("user_id", "").length() > 0){
            if(schemeRedPakage && !ApiHelper.hasRedPacket(8,page,1,802)) onVisibleRedPkg = true;
            else if(shareRedPggage &&  !ApiHelper.hasRedPacket(7,page,1,702)) onVisibleRedPkg = true;
        }else{
            if(schemeRedPakage || shareRedPggage) onVisibleRedPkg = true;
        }
        if(onVisibleRedPkg) {
            // Titles over 15 characters go through insertLineBreaks; the "1" prefix is added after
            // that, so the length check applies to the bare title.
            if(title.length() > 15){
                holder.title.setText(ApiHelper.createIconSpannable(context, "1" + ApiHelper.insertLineBreaks(title), R.drawable.painted_egg_red_packets));
            }else
                holder.title.setText(ApiHelper.createIconSpannable(context, "1" + title, R.drawable.painted_egg_red_packets));
        }else{
            if(title.length() > 15){
                holder.title.setText(ApiHelper.insertLineBreaks(title));
            }else
                holder.title.setText(title);
        }



        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看文章详情，进入详情页面
                MobclickAgent.onEvent(context, "list_view", "coupon");

                Intent intent = new Intent(context, NecessaryBuyListDetailActivity.class);
                // Only these eight fields reach the detail screen under the "buyArticleModel"
                // extra; the article's product list is not passed.
                BuyArticleModel titleModel = new BuyArticleModel();

                titleModel.name = name;
                titleModel.url = url;
                titleModel.id = id;
                titleModel.piclist = piclist;
                titleModel.shareRedPakage = shareRedPggage;
                titleModel.schemeRedPakage = schemeRedPakage;
                titleModel.page = page;
                titleModel.area = area;

                intent.putExtra("buyArticleModel",  titleModel);
                context.startActivity(intent);
            }
        });

        //绑定点击事件
        holder.item1Layout.setVisibility(View.INVISIBLE);
        // All slots are hidden first because a recycled row may still show the previous article's
        // products; INVISIBLE keeps their space in the layout.
        holder.item2Layout.setVisibility(View.INVISIBLE);
        holder.item3Layout.setVisibility(View.INVISIBLE);
        // Products are bound only when the list has at least three entries, and then only the
        // first three. A list of one or two shows no slot, and a null entry leaves its slot
        // hidden.
        if(dataList.get(position).item != null && dataList.get(position).item.size() > 2){
            BuyArticleItemModel model = dataList.get(position).item.get(0);
            if(model != null){
                bindItem(model,holder.item1Pic,holder.item1Name,holder.item1Price,holder.item1Layout);
            }
            BuyArticleItemModel model1 = dataList.get(position).item.get(1);
            if(model1 != null){
                bindItem(model1,holder.item2Pic,holder.item2Name,holder.item2Price,holder.item2Layout);
            }
            BuyArticleItemModel model2 = dataList.get(position).item.get(2);
            if(model2 != null){
                bindItem(model2,holder.item3Pic,holder.item3Name,holder.item3Price,holder.item3Layout);
            }

        }






        return convertView;
    }

    /**
     * Shows the slot, loads a 200x200 thumbnail and formats the price through a string resource;
     * Float.parseFloat throws on a null or non-numeric price.
     */
    private void bindItem(final BuyArticleItemModel item, ImageView pic, TextView name, TextView price, LinearLayout layout){
        layout.setVisibility(View.VISIBLE);
        ApiHelper.loadImage(context, ApiHelper.buildImageUrl(item.pic, "200x200", "200", "200"), R.drawable.image_cover_round, pic);
        name.setText(item.title);
        price.setText(String.format(context.getString(R.string.coupon_price_article_item),Float.parseFloat(item.price)));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistoryPrice(item);
            }
        });

    }

    private void loadHistoryPrice(final BuyArticleItemModel item) {
        // Builds a "lastPrice" request carrying the device uuid and the product's commission and
        // price; the reply arrives on the callback, so the tap returns at once.
        GainHistoryInfoParmas params = new GainHistoryInfoParmas("http://api.example/api.php");

        params.setAction("lastPrice");
        params.setUid(DeviceIdHelper.getInstance(context).getUuid());
        params.setCommission(item.commission);
        params.setPrice(item.price);


        x.http().post(params, new SimpleCallback<GainHistoryRes>() {


            @Override
            public void onSuccess(GainHistoryRes result) {
                handleHistoryResult(result);

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request still opens the coupon detail, with the product fields left as
                // they were.
                AppLog.debug("NecessarilyBuyAdapter onError:"+ex);
                super.onError(ex, isOnCallback);
                openCouponDetail(item);

            }

            // Copies history, last and rebate prices only for a non-null successful result with
            // data; m keeps 1 or 3, and any other value becomes 0. A null, failed or empty result
            // skips the copy but still opens the detail screen.
            private void handleHistoryResult(GainHistoryRes result) {

                AppLog.debug("NecessarilyBuyAdapter refreshTag result:" + GsonUtils.getGson().toJson(result));

                if (result != null && result.isSuccess()) {

                    GainHistoryModel model = result.getData();

                    if(model != null){
                        item.history_price = model.getHistory_price();
                        item.last_price = model.getLast_price();
                        item.rebate_price = model.getRebate_price();
                        if(model.getM() == 1) {
                            item.m = 1;
                        }else if(model.getM() == 3){
                            item.m = 3;
                        }else{
                            item.m = 0;
                        }
                    }
                }
                openCouponDetail(item);
            }

        });
    }

    /**
     * Records an analytics event, then converts the product with ApiHelper.fromBuyArticle and
     * passes it as the "CouponModel" extra; the cast throws ClassCastException unless that result
     * is Parcelable.
     */
    private void openCouponDetail(BuyArticleItemModel item){
        MobclickAgent.onEvent(context, "coupon_view", "list_out");
        Intent intent = new Intent(context, CouponsDetailActivity.class);

        intent.putExtra("title", "商品情报");
        intent.putExtra("CouponModel", (Parcelable) ApiHelper.fromBuyArticle(item));

        context.startActivity(intent);
    }

    /**
     * Holds each row's view references so recycled rows skip the lookups; each item1/2/3 group
     * belongs to one product slot.
     */
    private static class ViewHolder {
        ImageView pic;
        TextView title;

        LinearLayout item1Layout;
        LinearLayout item2Layout;
        LinearLayout item3Layout;

        ImageView item1Pic;
        ImageView item2Pic;
        ImageView item3Pic;

        TextView item1Price;
        TextView item2Price;
        TextView item3Price;

        TextView item1Name;
        TextView item2Name;
        TextView item3Name;
    }

}
