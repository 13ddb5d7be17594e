/*
 * Lists coin and bean records, one row per model, with a title chosen by platform, the amount with
 * a plus sign, the time string, and a divider that is hidden only under the last row.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.http.CoinAndBeanListResponse;

import java.util.List;

public class CoinAndBeanAdapter extends BaseItemAdapter<CoinAndBeanListResponse.CoinAndBeanModel> {


    public CoinAndBeanAdapter(Context context, List<CoinAndBeanListResponse.CoinAndBeanModel> dataList) {
        super(context);
        this.dataList = dataList;
    }


    @Override
    public void addItems(List<CoinAndBeanListResponse.CoinAndBeanModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.coin_bean_item, null);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.num = convertView.findViewById(R.id.tv_num);
            holder.time = convertView.findViewById(R.id.tv_time);
            holder.divider = convertView.findViewById(R.id.divier);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CoinAndBeanListResponse.CoinAndBeanModel model = dataList.get(position);
        // Only platform 1 and 2 set a title; any other value leaves whatever title the recycled
        // row held.
        if (model.platform == 1) {
            holder.title.setText("日常签到领取淘金币");
        }
        if (model.platform == 2) {
            holder.title.setText("日常签到领取京豆");
        }
        // Always shown with a leading plus, e.g. num 10 shows as +10.
        holder.num.setText("+" + model.num);
        holder.time.setText(model.create_time);
        // Checked against the list size at each bind, so when items are appended, the former last
        // row shows its divider once rebound.
        if (position == dataList.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView time;
        TextView num;
        TextView divider;
    }
}
