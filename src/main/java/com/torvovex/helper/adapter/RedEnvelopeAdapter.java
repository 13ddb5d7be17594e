/*
 * Lists red-envelope records. getView inflates or recycles a row, then bindItem fills its five
 * text views from the model at that position. The record's source chooses which of the channel,
 * time and expiry views are shown, and its type chooses the status label. The price is formatted
 * through a string resource with the cash value.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.ActpackageListItemModel;
import com.torvovex.helper.utils.ApiHelper;

import java.util.List;

public class RedEnvelopeAdapter extends BaseItemAdapter<ActpackageListItemModel> {

    public RedEnvelopeAdapter(Context context, List<ActpackageListItemModel> data) {
        super(context);
        dataList = data;
    }

    /**
     * Only forwards to the base append.
     */
    @Override
    public void addItems(List<ActpackageListItemModel> newItems) {
        super.addItems(newItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedEnvelopeHolder holder = null;
        if (convertView == null) {
            holder = new RedEnvelopeHolder();
            convertView = getInflater().inflate(R.layout.day_redenvelopes_item, null);
            holder.status = (TextView) convertView.findViewById(R.id.tv_zt);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.channel = (TextView) convertView.findViewById(R.id.tv_channel);
            holder.expireTime = (TextView) convertView.findViewById(R.id.tv_time1);
            convertView.setTag(holder);
        } else {
            holder = (RedEnvelopeHolder) convertView.getTag();
        }
        bindItem(position,holder.time, holder.price, holder.status, holder.channel, holder.expireTime);
        return convertView;
    }

    /**
     * Can be called on its own with any five text views, as long as position is within dataList.
     */
    public void bindItem(int position,TextView timeText, TextView priceText,TextView statusText,TextView channelText,TextView expireText) {
        ActpackageListItemModel model = dataList.get(position);
        // The time and expiry views are both filled from ctime; source then decides which of them
        // is visible.
        timeText.setText(ApiHelper.formatDate(model.ctime));
        priceText.setText(String.format(context.getString(R.string.coupon_price_article_item), model.cash));
        expireText.setText(ApiHelper.formatDate(model.ctime));
        // Source 0 shows only the expiry view. Sources 1 and 2 show the time plus a channel label
        // for the app or for the mini program. Any other source leaves visibility as the recycled
        // row had it.
        switch (model.source) {
            case 0:
                channelText.setVisibility(View.GONE);
                expireText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                break;
            case 1:
                channelText.setVisibility(View.VISIBLE);
                channelText.setText("APP红包");
                expireText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                break;
            case 2:
                channelText.setVisibility(View.VISIBLE);
                channelText.setText("小程序红包");
                expireText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                break;
        }

        // Types 1 to 10 each map to a fixed label; for example, type 3 gives the daily red
        // envelope text. Any other type leaves the status text from the recycled row unchanged.
        switch (model.type) {
            case 1:
                statusText.setText("新人红包");
                break;
            case 2:
                statusText.setText("惊喜红包");
                break;
            case 3:
                statusText.setText("每日红包");
                break;
            case 4:
                statusText.setText("分享红包");
                break;
            case 5:
                statusText.setText("邀请好友红包");
                break;
            case 6:
                statusText.setText("新人登录红包");
                break;
            case 7:
                statusText.setText("分享即得红包");
                break;
            case 8:
                statusText.setText("浏览即得红包");
                break;
            case 9:
                statusText.setText("分享APP红包");
                break;
            case 10:
                statusText.setText("完成任务红包");
                break;
        }
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById.
     */
    private static class RedEnvelopeHolder {
        TextView status;
        TextView time;
        TextView price;
        TextView channel;
        TextView expireTime;
    }
}
