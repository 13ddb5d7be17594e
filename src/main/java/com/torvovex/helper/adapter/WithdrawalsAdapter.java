/*
 * Lists withdrawal records, each row showing ctime formatted by ApiHelper.formatDate, money
 * through the coupon_price_article_item format string, and one fixed status text.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.WithdrawalsListItemModel;
import com.torvovex.helper.utils.ApiHelper;

import java.util.List;

public class WithdrawalsAdapter extends BaseItemAdapter<WithdrawalsListItemModel> {

    public WithdrawalsAdapter(Context context,
                              List<WithdrawalsListItemModel> dataList) {
        super(context);
        this.dataList = dataList;
    }

    @Override
    public void addItems(List<WithdrawalsListItemModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(
                    R.layout.withdraw_redenvelopes_item, null);
            holder.status = (TextView) convertView.findViewById(R.id.tv_zt);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WithdrawalsListItemModel model = dataList.get(position);

        holder.time.setText(ApiHelper.formatDate(model.ctime));
        // The coupon_price_article_item format string must take a single argument matching the
        // type of money, or String.format throws.
        holder.price.setText(String.format(context.getString(R.string.coupon_price_article_item), model.money));
        // Every row gets the same fixed status text; no model field is read for it.
        holder.status.setText("提现成功");

        return convertView;
    }

    private static class ViewHolder {
        TextView status;
        TextView time;
        TextView price;
    }

}
