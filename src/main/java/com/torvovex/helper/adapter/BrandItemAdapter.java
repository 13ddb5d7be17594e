/*
 * Shows product cells with a picture and a price, each row's views kept in a holder set as the
 * row's tag. The picture address is built and loaded through ApiHelper.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.cliplib.network.http.BoutiqueRadioItemModel;
import com.shihui.ai.R;
import com.torvovex.helper.utils.ApiHelper;

import java.text.DecimalFormat;
import java.util.List;

public class  BrandItemAdapter extends  BaseItemAdapter<BoutiqueRadioItemModel>{

	private static final DecimalFormat priceFormat=new DecimalFormat("¥0");
	public BrandItemAdapter(Context context, List<BoutiqueRadioItemModel> dataList){
		super(context);
		this .dataList =dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandItemHolder holder = null;
		if (convertView == null) {
			holder = new BrandItemHolder();
			convertView = getInflater().inflate(R.layout.item_brand_layout, null);
			holder.image = (ImageView) convertView.findViewById(R.id.brand_img);
			holder.priceText=(TextView)convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (BrandItemHolder) convertView.getTag();
		}
		BoutiqueRadioItemModel itemModel =dataList.get(position);
		// The price is shown as the model's raw value after a yuan sign, with no number
		// formatting.
		holder.priceText.setText("￥"+itemModel.price);
		// ApiHelper builds the address from image_list with fixed size arguments, then gets it
		// together with the cover drawable resource and the target view.
		ApiHelper.loadImage(context,ApiHelper.buildImageUrl(itemModel.image_list, "200x200", "200", ""),R.drawable.image_cover_round,holder.image);
		return convertView;
	}
	
	private static class BrandItemHolder {
		ImageView image;
		TextView priceText;
	}
}
