/*
 * Binds coupon models into rows showing an image, a title, a coupon value and a price. getView
 * reuses rows through a holder kept in the view tag. It loads the image with the xUtils image
 * binder after adding a scheme to protocol-relative addresses and swapping the 75x75 size token
 * for 140x140. Each row's content layout gets a click listener, but its only case has an empty
 * body.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.CouponModel;

import org.xutils.x;

import java.text.DecimalFormat;
import java.util.List;

public class CouponListAdapter2 extends BaseItemAdapter<CouponModel> {

    /**
     * Shared across rows and always shows two decimals, so a price of 12.5 displays as 12.50.
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");

    public CouponListAdapter2(Context context, List<CouponModel> dataList) {
        super(context);
        this.dataList = dataList;
    }

    @Override
    public void addItems(List<CouponModel> list) {
        super.addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.eleven_coupon_list_item, null);
            holder.contentLayout = convertView.findViewById(R.id.coupon_content_layout);
            holder.couponImg = (ImageView) convertView.findViewById(R.id.coupon_img);
            holder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
            holder.couponValue = (TextView) convertView.findViewById(R.id.coupon_value);
            holder.couponLimit = (TextView) convertView.findViewById(R.id.coupon_limit_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponModel couponModel = dataList.get(position);
        // A picture address starting with "//" gets "http:" in front, and every "75x75" in it
        // becomes "140x140".
        String addr = addHttpScheme(couponModel.getPic()).replace("75x75", "140x140");
        x.image().bind(holder.couponImg, addr);
        holder.couponTitle.setText(couponModel.getTitle());
        // The cast drops any fraction before the value is turned into text.
        holder.couponValue.setText((int) couponModel.getCouponcount() + "");
        holder.couponLimit.setText(PRICE_FORMAT.format(couponModel.getPrice()));

        // A new listener is made on each bind so that it holds this position's model, not the one
        // a recycled row showed before.
        holder.contentLayout.setOnClickListener(new CouponClickListener(dataList.get(position)));

        return convertView;
    }

    /**
     * Only addresses with a leading "//" are changed; any other string is returned as it is.
     */
    private String addHttpScheme(String src) {
        if (src.startsWith("//")) {
            return "http:" + src;
        }

        return src;
    }

    private static class ViewHolder {
        View contentLayout;
        ImageView couponImg;
        TextView couponTitle;
        TextView couponValue;
        TextView couponLimit;
    }

    class CouponClickListener implements View.OnClickListener {
        private CouponModel couponModel;
        public CouponClickListener(CouponModel couponModel) {
            this.couponModel = couponModel;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.coupon_content_layout:
                    // 暂无点击处理
                    break;
            }
        }
    }
}
