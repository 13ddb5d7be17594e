/*
 * A plain BaseAdapter over a list of red-envelope records. Each row shows the cash amount, a label
 * for the envelope type and the creation time. The source code of a record decides whether a
 * channel label is shown and which of two time views is visible. Both time views receive the same
 * formatted text, which formatTime makes from a string of seconds.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.ActpackageListItemModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DayRedEnvelopeAdapter extends BaseAdapter {
	private List<ActpackageListItemModel> items;
	private Context context;
	public DayRedEnvelopeAdapter(Context context,List<ActpackageListItemModel> items) {
		super();
		this.items = items;
		this.context = context;
	}
	@Override
	public int getCount() {
		// The size of the list passed to the constructor, which is held by reference rather than
		// copied.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null){
			return null;
		}else{
		return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.day_redenvelopes_item, null);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.status = (TextView) convertView.findViewById(R.id.tv_zt);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.channel = (TextView) convertView.findViewById(R.id.tv_channel);
			holder.time1 = (TextView) convertView.findViewById(R.id.tv_time1);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActpackageListItemModel item = items.get(position);
		// The amount is the cash field appended after the currency sign, in whatever text form
		// that field has.
		holder.price.setText("¥"+item.cash);
		//1：新人红包；2：惊喜红包；3：每日红包；4.分享红包；5.邀请好友红包；6.新人登录红包；
		// 7：分享即得红包；8：浏览即得红包；9：分享APP红包；10、完成任务红包
		if(item.type == 1){
			holder.status.setText("新人红包");
		}else if(item.type == 2){
			holder.status.setText("惊喜红包");
		}else if(item.type == 3){
			holder.status.setText("每日红包");
		}else if(item.type == 4){
			holder.status.setText("分享红包");
		}else if(item.type == 5){
			holder.status.setText("邀请好友红包");
		}else if(item.type == 6){
			holder.status.setText("新人登录红包");
		}else if(item.type == 7){
			holder.status.setText("分享即得红包");
		}else if(item.type == 8){
			holder.status.setText("浏览即得红包");
		}else if(item.type == 9){
			holder.status.setText("分享APP红包");
		}else if(item.type == 10){
			holder.status.setText("完成任务红包");
		}
		// Source 0 hides the channel and shows time1, while sources 1 and 2 show their channel
		// label with the time view. Any other source leaves visibility as the recycled row had it.
		if(item.source == 0){
			holder.channel.setVisibility(View.GONE);
			holder.time1.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.GONE);
		}else if(item.source == 1){
			holder.channel.setVisibility(View.VISIBLE);
			holder.channel.setText("APP红包");
			holder.time1.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
		}else if(item.source == 2){
			holder.channel.setVisibility(View.VISIBLE);
			holder.channel.setText("小程序红包");
			holder.time1.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
		}
		// Both time views get the same text on every bind; the visibility set above decides which
		// one shows.
		holder.time1.setText(formatTime(item.ctime));
		holder.time.setText(formatTime(item.ctime));
		return convertView;
	}
	/**
	 * Parses the text as seconds since the epoch and multiplies by 1000 for Date, which takes
	 * milliseconds, so "90" becomes 90000 ms. The result is formatted as yyyy-MM-dd HH:mm in the
	 * device's default time zone. Text that is not a whole number throws NumberFormatException.
	 */
	public String formatTime(String packtime) {
		String time = "";
		long temp = Long.parseLong(packtime) * 1000;
		Date date = new Date(temp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		time = format.format(date);

		return time;

	}
	private static class ViewHolder {
		TextView price; // 金额
		TextView status; // 红包类型
		TextView time; //有来源渠道时显示的时间
		TextView time1; //无来源渠道时显示的时间
		TextView channel; //来源渠道
	}

}
