/*
 * Binds rebate order records into rows showing time, an order-number line, an optional product
 * name, a price, a channel label and a new-order badge. The type given at construction applies to
 * the whole list. It decides whether and how the price is shown, and whether the badge can appear
 * at all. beginTime is the threshold for the badge. Row views are cached in a ViewHolder, and
 * every field is rebound on reuse.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.shihui.ai.R;
import com.torvovex.helper.network.data.RebateListItemModel;
import com.torvovex.helper.utils.AppLog;

import java.util.List;

public class RebateAdapter extends BaseItemAdapter<RebateListItemModel>{

    /**
     * A list-wide type that is also part of the "show_order_" config key that turns the badge off.
     */
    private int type;

    /**
     * Orders whose mtime is greater than this count as new; zero or less turns the badge off.
     */
    private long beginTime;


    public RebateAdapter(Context context, List<RebateListItemModel> data ,int type, long beginTime) {
        super(context);
        dataList = data;
        this.type = type;
        this.beginTime = beginTime;
    }



    @Override
    public void addItems(List<RebateListItemModel> newItems) {
        super.addItems(newItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 优化Listview
        if(null == convertView){
            holder = new ViewHolder();

            convertView = getInflater().inflate(R.layout.redenvelopes_item, null);

            holder.orderIdText = (TextView) convertView.findViewById( R.id.tv_orderid );
            holder.priceText = (TextView) convertView.findViewById( R.id.tv_price );
            holder.timeText = (TextView) convertView.findViewById( R.id.tv_time );

            holder.channelText = (TextView) convertView.findViewById( R.id.tv_channerl );
            holder.nameText = (TextView) convertView.findViewById( R.id.tv_ordername );
            holder.newOrderText = (TextView) convertView.findViewById( R.id.tv_neworder );
            holder.divider = convertView.findViewById( R.id.view );

            convertView.setTag(holder);
        }
        else{
            AppLog.debug("wh###","convertView:"+position);
            holder = (ViewHolder) convertView.getTag();
        }

        RebateListItemModel item = dataList.get(position);


        holder.timeText.setText(item.ctime);
        // An empty product name gives the plain order-number prefix and hides the name view.
        // Otherwise item.type "2" picks one store prefix, any other value picks the other, and the
        // name is shown.
        if(TextUtils.isEmpty(item.item)){
            holder.orderIdText.setText("订单号：" + item.orderid);

            holder.nameText.setVisibility(View.GONE);
        }else {
            if (item.type.equals("2")) {
                holder.orderIdText.setText("京东订单：" + item.orderid);
            } else {
                holder.orderIdText.setText("淘宝订单：" + item.orderid);
            }
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(item.item);
        }
        // Types 10, 3 and 6 hide the price. Type 1 formats money and type 5 formats freeString
        // through the same string resource. Other visible types keep whatever price text the view
        // already holds.
        if(type == 10 || type == 3 || type == 6 ){
            holder.priceText.setVisibility(View.GONE);
        }else{
            holder.priceText.setVisibility(View.VISIBLE);
        }


        if(type == 1)
            holder.priceText.setText(String.format(context.getString(R.string.coupon_price_article_item), Float.valueOf(item.money)));

        if(type == 5){
            holder.priceText.setText(String.format(context.getString(R.string.coupon_price_article_item), AccessFitUtils.formatString2Float(item.freeString)));
        }

        // When the stored "show_order_<type>" flag is true, the badge is always hidden; otherwise
        // isNewOrder decides. INVISIBLE keeps the badge's space.
        if(!com.torvovex.helper.utils.ConfigStore.getBoolean("show_order_"+type,false)){
            if(isNewOrder(item.mtime)){
                holder.newOrderText.setVisibility(View.VISIBLE);
            }else{
                holder.newOrderText.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.newOrderText.setVisibility(View.INVISIBLE);
        }

        // Values other than 0, 1 and 2 change neither view, so a recycled row keeps the channel
        // label and divider state of its previous item.
        switch(item.appid){
            case 0:
                holder.channelText.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.divider.setVisibility(View.GONE);
                holder.channelText.setVisibility(View.VISIBLE);
                holder.channelText.setText("App导入");
                break;
            case 2:
                holder.divider.setVisibility(View.GONE);
                holder.channelText.setVisibility(View.VISIBLE);
                holder.channelText.setText("小程序导入");
                break;
            default:
                break;
        }



        return convertView;
    }
    //订单时间戳晚于 beginTime 时返回 true
    private boolean isNewOrder(String longTime){
        // An empty or null string returns false; otherwise it is parsed as a long, which throws on
        // non-numeric text. Example: with beginTime 100, "150" gives true and "100" gives false,
        // because the difference must be positive.
        boolean isNewStamp = false;
        if(!TextUtils.isEmpty(longTime)){
            String key = com.torvovex.helper.utils.ConfigStore.getString("user_id", "") + "_order_file";
            long beginTime = this.beginTime;
            long compareTime = Long.parseLong(longTime);
            //beginTime 有效时对比时间戳
            if(beginTime >0){
                AppLog.info("whTIME","beginTime:"+beginTime +"longTime:"+compareTime);
                if((compareTime-beginTime) > 0)
                    isNewStamp = true;
            }
            AppLog.info("whTIME","isNewOrder:"+isNewStamp);
        }
        return isNewStamp;
    }



    /**
     * Cached row views; divider is a plain View, shown only for items with appid 0.
     */
    private static class ViewHolder{
        TextView orderIdText;
        TextView priceText;
        TextView timeText;
        TextView channelText;
        TextView nameText;
        TextView newOrderText;
        View divider;

    }

}
