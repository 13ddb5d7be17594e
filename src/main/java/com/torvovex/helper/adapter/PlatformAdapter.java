/*
 * Shows shopping platform entries as an icon and a name, each row's views kept in a holder set as
 * the row's tag. When an entry has no image address, the icon is a bundled background drawable
 * chosen by package name; otherwise the image is loaded through ApiHelper.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.ScPlatformMode;
import com.torvovex.helper.utils.ApiHelper;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public class PlatformAdapter extends BaseItemAdapter<ScPlatformMode>{
	private ImageOptions roundOptions;
    /**
     * Public and non-final, so any code can change which package is matched to the Suning icon.
     */
    public static String  SUNING_PACKAGE="com.suning.mobile.ebuy";
	public PlatformAdapter(Context context, List<ScPlatformMode> list) {
		super(context, list);
		roundOptions = new ImageOptions.Builder()
		.setRadius(DensityUtil.dip2px(5f))
		.setLoadingDrawableId(R.drawable.image_cover_round)
		.setFailureDrawableId(R.drawable.image_cover_round)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScPlatformMode mode = dataList.get(position);
		PlatformHolder holder = null;

		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.sc_main_plat_item, null);
			holder = new PlatformHolder();
			holder.title = (TextView) convertView.findViewById(R.id.sc_plat_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.sc_plat_icon);
			convertView.setTag(holder);
		} else {
			holder = (PlatformHolder) convertView.getTag();
		}
		
		holder.title.setText(mode.name);
		// TextUtils.isEmpty treats null and "" alike, so both go to the bundled icons.
		if (TextUtils.isEmpty(mode.image)) {
			// Clearing the foreground keeps a recycled row from showing an earlier loaded picture
			// on top of the background icon.
			holder.icon.setImageDrawable(null);
			if ("com.jingdong.app.mall".equals(mode.pkg)) {
				holder.icon.setBackgroundResource(R.drawable.icon_jd);
			}else if(SUNING_PACKAGE.equals(mode.pkg)){
				holder.icon.setBackgroundResource(R.drawable.icon_suning);
			}else if("com.taobao.taobao".equals(mode.pkg)){
				holder.icon.setBackgroundResource(R.drawable.icon_taobao);
			}else if("com.tmall.wireless".equals(mode.pkg)){
				holder.icon.setBackgroundResource(R.drawable.icon_tmall);
			}else if(context.getPackageName().equals(mode.pkg)){
				holder.icon.setBackgroundResource(R.mipmap.ic_launcher);
			}
		}else{
			ApiHelper.loadImage(context,mode.image,R.drawable.image_cover_round,holder.icon);
		}

		return convertView;
	}

	static class PlatformHolder {

		private ImageView icon;
		private TextView  title;

	}
}
