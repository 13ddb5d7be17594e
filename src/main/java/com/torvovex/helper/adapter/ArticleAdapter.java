/*
 * Fills list rows with one picture and one title per article model, keeping each row's views in a
 * holder stored as the row's tag so a recycled row skips the lookups. The picture address is
 * rewritten before loading, and every row shares one center-cropping image option set built once
 * in the constructor.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.BuyArticleModel;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ArticleAdapter extends BaseItemAdapter<BuyArticleModel> {
	
	protected ImageOptions imageOptions5;
	
	public ArticleAdapter(Context context, List<BuyArticleModel> dataList){
		super(context);
		this.dataList=dataList;
		imageOptions5=new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ArticleHolder holder;
		if(convertView==null){
			holder = new ArticleHolder();
			convertView = getInflater().inflate(R.layout.sc_shp_str_item, null);
			holder.image=(ImageView)convertView.findViewById(R.id.coupon_item_pic);
			holder.title=(TextView)convertView.findViewById(R.id.coupon_item_good_title);
			convertView.setTag(holder);
		}else{
			holder=(ArticleHolder)convertView.getTag();
		}
		BuyArticleModel articleModel = dataList.get(position);
		// The address gets two substring replacements, then a fixed query suffix with width 656
		// and height 280 is appended; piclist must be non-null here, since calling replace on null
		// throws.
		x.image().bind(holder.image,articleModel.piclist.replace("file","picgz").replace("1273x716","288x144") + "?imageView2/1/w/656/h/280",imageOptions5);
		holder.title.setText(articleModel.name);
		return convertView;
    }
    
	private static class ArticleHolder {
		ImageView image;
		TextView title;
	}
}
