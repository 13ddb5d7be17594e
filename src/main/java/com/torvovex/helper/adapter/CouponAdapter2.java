/*
 * Lists coupon products with a picture, title, coupon value, estimated final price and a tip about
 * the saving against the historical price. Each row's views sit in a holder set as the row's tag.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.util.CouponUtils;
import com.shihui.ai.R;
import com.torvovex.helper.network.data.CouponModel;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.x;

public class CouponAdapter2 extends BaseItemAdapter<CouponModel> {

	public CouponAdapter2(Context context, List<CouponModel> dataList){
		super(context);
		this.dataList=dataList;
	}
	/**
	 * Formats the coupon amount as whole yuan with DecimalFormat's default half-even rounding, so
	 * 5.6 shows as "¥6".
	 */
	private static final DecimalFormat priceFormat=new DecimalFormat("¥0");

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponHolder holder;
		if(convertView==null){
			holder = new CouponHolder();
			convertView = getInflater().inflate(R.layout.sc_rem_coupon_item, null);
			holder.pic=(ImageView)convertView.findViewById(R.id.coupon_item_pic);
			holder.title=(TextView)convertView.findViewById(R.id.coupon_item_good_title);
			holder.historyTip=(TextView)convertView.findViewById(R.id.lower_history_tip);
			holder.couponPrice=(TextView)convertView.findViewById(R.id.coupon_item_coupon_price);
			holder.price=(TextView)convertView.findViewById(R.id.coupon_item_price);
			convertView.setTag(holder);
		}else{
			holder=(CouponHolder)convertView.getTag();
		}
		CouponModel coupon = dataList.get(position);
		// Swapping the size token in the address asks for a larger picture; getPic must return
		// non-null.
		x.image().bind(holder.pic,coupon.getPic().replace("75x75","150x150"));
		holder.title.setText(coupon.getTitle());
		holder.couponPrice.setText(priceFormat.format(coupon.getCouponcount()));
		// last_price is turned into a string by AccessFitUtils first and then passed through
		// CouponUtils.formatPrice.
		holder.price.setText("到手约 ￥" + CouponUtils.formatPrice(AccessFitUtils.formatFloat2String(coupon.last_price)));
		// With a positive history_price the tip shows history minus last price, so 99 and 79 give
		// 20; otherwise it shows 0. The history_min_price_tips string must take a float argument,
		// or String.format throws.
		if(coupon.history_price>0.0F){
			holder.historyTip.setText(String.format(context.getString(R.string.history_min_price_tips), coupon.history_price - coupon.last_price));
		}else{
			holder.historyTip.setText(String.format(context.getString(R.string.history_min_price_tips), 0.0F));
		}
		return convertView;
	}
	
	private static class CouponHolder {
		ImageView pic;
		TextView title,price,couponPrice,historyTip;
	}
}
