/*
 * Shows each coupon label as a tag. The tag's text is the model's title, and its colours switch
 * between selected and unselected styles by the model's ischeck flag. Rows are recycled through a
 * holder stored in the view tag.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.CouponnLabelModel;

import java.util.List;

public class CouponLabelAdapter extends BaseItemAdapter<CouponnLabelModel> {

        public CouponLabelAdapter(Context context, List<CouponnLabelModel> data) {
            super(context);
            dataList = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponLabelHolder holder = null;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // saved in its tag gives the text view without another lookup.
            if (convertView == null) {
                holder = new CouponLabelHolder();
                convertView = getInflater().inflate(R.layout.coupons_list_tag, null);
                holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
                convertView.setTag(holder);
            } else {
                holder = (CouponLabelHolder) convertView.getTag();
            }
            holder.tagText.setText(dataList.get(position).title);
            // Both branches set colour and background, because a recycled row still carries the
            // previous item's styling.
            if (dataList.get(position).ischeck){
                holder.tagText.setTextColor(context.getResources().getColor(R.color.white));
                holder.tagText.setBackgroundResource(R.drawable.choiceness_label_selected);
            }else {
                holder.tagText.setTextColor(context.getResources().getColor(R.color.choiceness_tv_bg));
                holder.tagText.setBackgroundResource(R.drawable.choiceness_label);
            }

            return convertView;
        }

    private static class CouponLabelHolder {
        TextView tagText;
    }
    }
