/*
 * Shows brand rows whose pictures are loaded asynchronously, cut to a square taken from the right
 * edge, and cached per position so a recycled row does not load again. The drawables list runs
 * parallel to dataList: the constructor, setList and addItems each append one null slot per new
 * item, and setList replaces the slot list first. getView reads the slot for its position, and the
 * load callback writes the slot back.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.CouponUtils;
import com.shihui.ai.R;
import com.torvovex.helper.network.http.ScWorthBuy01Response;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BrandAdapter extends BaseItemAdapter<ScWorthBuy01Response.Brand> {
	/**
	 * Per-position cache of loaded pictures, where null means not loaded yet; its size must match
	 * dataList, or get(position) in getView throws.
	 */
	private List<Drawable> drawables;
	public BrandAdapter(Context context, List<ScWorthBuy01Response.Brand> dataList){
		super(context);
		imageOptions=new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.drawable.image_cover_round)
				.setFailureDrawableId(R.drawable.image_cover_round)
				.setUseMemCache(true)
				.build();
		this.dataList = dataList;
		drawables = new ArrayList<Drawable>();
		fillPlaceholders(dataList);
	}

	@Override
	public void setList(List<ScWorthBuy01Response.Brand> list) {
		super.setList(list);
		// A new slot list drops the cached pictures of the old data before slots for the new items
		// are added.
		drawables = new ArrayList<Drawable>();
		fillPlaceholders(list);
	}

	@Override
	public void addItems(List<ScWorthBuy01Response.Brand> list) {
		super.addItems(list);
		// Slots are appended without clearing, so cached entries stay aligned with the items
		// already present.
		fillPlaceholders(list);
	}

	private void fillPlaceholders(List<ScWorthBuy01Response.Brand> list) {
		if(drawables != null && list != null){
			for (int i = 0; i < list.size(); i++) {
				drawables.add(null);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BrandHolder holder;
		if(convertView==null){
			holder = new BrandHolder();
			convertView = getInflater().inflate(R.layout.sc_brand_item, null);
			holder.pic=(ImageView)convertView.findViewById(R.id.brand_pic);
			holder.title=(TextView)convertView.findViewById(R.id.brand_title);
			convertView.setTag(holder);
		}else{
			holder=(BrandHolder)convertView.getTag();
		}
		final ScWorthBuy01Response.Brand brand = dataList.get(position);
		final BrandHolder finalHolder = holder;
		// Recording the shown brand on the holder lets the callback tell whether this row still
		// shows the same item when the load finishes.
		holder.brand = brand;
		// The callback captures the slot list current at bind time, so a load finishing after
		// setList writes into the replaced list instead of the new one.
		final List<Drawable> slots = drawables;
		if(drawables.get(position)!=null) {
			holder.pic.setBackgroundDrawable(drawables.get(position));
		}else {
			x.image().loadDrawable(CouponUtils.resizeImageUrl(brand.pic, "300x300"), imageOptions, new SimpleCallback<Drawable>() {
				@Override
				public void onSuccess(Drawable o) {
					applyDrawable(o);
				}

				private void applyDrawable(final Drawable drawable) {
					try {
						Bitmap srcBmp = DensityUtils.drawableToBitmap(drawable);
						int imageWidth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						AppLog.debug("scBrandAdapter : w=" + imageWidth + " ; h=" + imageHeight);
						// 截取图片最右侧的正方形区域，失败时直接使用原图
						Bitmap squareBitmap = Bitmap.createBitmap(srcBmp, imageWidth - imageHeight, 0,
								imageHeight, imageHeight);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(squareBitmap);
						// The view is painted only if the row still shows this brand, but the slot
						// is filled either way.
						if (finalHolder.brand == brand) finalHolder.pic.setBackgroundDrawable(bitmapDrawable);
						slots.set(position, bitmapDrawable);
					} catch (Throwable e) {
						if (finalHolder.brand == brand) finalHolder.pic.setBackgroundDrawable(drawable);
						slots.set(position, drawable);
					}
				}

				@Override
				public void onError(Throwable throwable, boolean b) {
					super.onError(throwable, b);
				}
			});
		}
		holder.title.setText(brand.brand_name);
		return convertView;
	}
	private static class BrandHolder {
		ImageView pic;
		TextView title;
		ScWorthBuy01Response.Brand brand;
	}
}
