/*
 * Fills a grid of brand items, each showing a rounded picture and a price. It reuses the
 * sc_brand_item layout of the brand list but hides the title view and shows the price view. Image
 * options are built once in the constructor and shared by every cell.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.cliplib.util.CouponUtils;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.ScWorthBuy02Response;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BrandGridAdapter extends BaseItemAdapter<ScWorthBuy02Response.Brand>{


	public BrandGridAdapter(Context context, List<ScWorthBuy02Response.Brand> dataList) {
		super(context);
		this.dataList = dataList;
		// The 4 dp corner radius is converted to pixels for the current screen density, so the
		// corners look the same size on every display.
		imageOptions = new ImageOptions.Builder().setCrop(true).setRadius(DensityUtil.dip2px(4f))
				.setLoadingDrawableId(R.drawable.image_cover_round)
				.setFailureDrawableId(R.drawable.image_cover_round)
				.setImageScaleType(ImageView.ScaleType.FIT_XY).build();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		BrandGridHolder holder;
		if (convertView == null) {
			holder = new BrandGridHolder();
			convertView = getInflater().inflate(R.layout.sc_brand_item, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.brand_pic);
			holder.title = (TextView) convertView.findViewById(R.id.brand_title);
			holder.price = (TextView) convertView.findViewById(R.id.brand_price);
			convertView.setTag(holder);
		} else {
			holder = (BrandGridHolder) convertView.getTag();
		}
		// The title is hidden on every bind, reused cells included, since this grid shows only the
		// picture and the price.
		holder.title.setVisibility(View.GONE);
		final ScWorthBuy02Response.Brand brand = dataList.get(pos);
		x.image().bind(holder.pic, CouponUtils.resizeImageUrl(brand.image_list, "250x250"), imageOptions);
		// The price text is a yuan sign followed by the formatted last_price.
		holder.price.setText("￥" + CouponUtils.formatPrice(brand.last_price));
		// Visibility is set on each bind, so the cell does not depend on how the shared layout
		// starts.
		holder.price.setVisibility(View.VISIBLE);
		return convertView;
	}

	private static class BrandGridHolder {
		ImageView pic;
		TextView title, price;
	}
}
