/*
 * Shows one shop per row with three pictures and its name, each row's views kept in a holder set
 * as the row's tag. All three image addresses are bound with xUtils default options.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.DaysGoodShop;

import java.util.List;

import org.xutils.x;

public class ShopAdapter extends BaseItemAdapter<DaysGoodShop> {
	
	public ShopAdapter(Context context, List<DaysGoodShop> dataList){
		super(context);
		this.dataList=dataList;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ShopHolder holder;
		if(convertView==null){
			holder = new ShopHolder();
			convertView = getInflater().inflate(R.layout.sc_days_shp_item, null);
			holder.pic1=(ImageView)convertView.findViewById(R.id.sc_days_shp_item_pic_01);
			holder.pic2=(ImageView)convertView.findViewById(R.id.sc_days_shp_item_pic_02);
			holder.pic3=(ImageView)convertView.findViewById(R.id.sc_days_shp_item_pic_03);
			// The title view is found through the coupon_item_good_title id inside the
			// sc_days_shp_item layout.
			holder.title=(TextView)convertView.findViewById(R.id.coupon_item_good_title);
			convertView.setTag(holder);
		}else{
			holder=(ShopHolder)convertView.getTag();
		}
		DaysGoodShop shop = dataList.get(position);
		// All three pictures are bound again on each call, since a recycled row still holds the
		// views of another shop.
		x.image().bind(holder.pic1, shop.img1);
		x.image().bind(holder.pic2, shop.img2);
		x.image().bind(holder.pic3, shop.img3);
		holder.title.setText(shop.name);
		return convertView;
	}
	
	private static class ShopHolder {
		ImageView pic1;
		ImageView pic2;
		ImageView pic3;
		TextView title;
	}
}
