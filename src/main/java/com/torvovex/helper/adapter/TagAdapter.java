/*
 * Renders dropdown tags from pairs whose first value is the label; the CouponListModel in second
 * is not read here. The row at selectedIndex gets the selected text color and background, and
 * every other row gets the normal ones.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.CouponListModel;

import java.util.List;

public class TagAdapter extends BaseItemAdapter<android.support.v4.util.Pair<String, CouponListModel>> {
	/**
	 * Starts at 0, so the first tag is highlighted until setSelectedIndex is called; an index
	 * outside the list highlights no tag.
	 */
	int selectedIndex=0;

	/**
	 * Only stores the index and does not redraw, so visible rows keep their old look until the
	 * list binds them again.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public TagAdapter(Context context, List<android.support.v4.util.Pair<String, CouponListModel>> data) {
		super(context);
		dataList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagHolder holder = null;
		if(convertView == null){
			holder = new TagHolder();
			convertView = getInflater().inflate(R.layout.select_dropdown_tag, null);
			holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);
            convertView.setTag(holder);
		}else{
			holder=(TagHolder) convertView.getTag();
		}
		holder.tagText.setText(dataList.get(position).first);
		// Both branches set the text color and the background, so a recycled row loses the style
		// of its previous position.
		if(position == selectedIndex){
			holder.tagText.setTextColor(context.getResources().getColor(R.color.choiceness_tag_bg));
			holder.tagText.setBackgroundResource(R.drawable.choiceness_classify_selected);
		}else{
			holder.tagText.setTextColor(context.getResources().getColor(R.color.color_555555));
			holder.tagText.setBackgroundResource(R.drawable.choiceness_classify_selector);
		}
		return convertView;
	}
	
	private static class TagHolder {
		TextView tagText;
	}
}
