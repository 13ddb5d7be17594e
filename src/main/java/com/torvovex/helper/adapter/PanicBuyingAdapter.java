/*
 * Binds flash-sale items into checkable rows and keeps a shared buy button's color in step with
 * the selection. Each item's selected flag lives on its model: checking a row writes the flag, and
 * getSelectedItems reads the flags back. Tapping a row body hands the selected items, plus the
 * tapped one, to SelectionManager together with the tapped item's id.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.shihui.ai.R;
import com.torvovex.helper.network.data.PanicBuyingModel;
import com.torvovex.helper.utils.SelectionManager;

import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PanicBuyingAdapter extends BaseItemAdapter<PanicBuyingModel> {

    /**
     * The caller owns this button; the adapter only recolors it.
     */
    private Button buyButton;

    public PanicBuyingAdapter(Context context, List<PanicBuyingModel> data,Button buyButton) {
        super(context);
        dataList = data;
        this.buyButton = buyButton;
    }
    @Override
    public void addItems(List<PanicBuyingModel> newItems) {
        super.addItems(newItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PanicBuyingModel item = dataList.get(position);
        ViewHolder holder;
        // 优化Listview
        if(null == convertView){
            holder = new ViewHolder();

            convertView = getInflater().inflate(R.layout.layout_panic_buying_item, null);

            holder.selectBox = (CheckBox) convertView.findViewById( R.id.panic_buying_cb );
            holder.layout = (LinearLayout) convertView.findViewById( R.id.panic_buying_lay );
            holder.pic = (ImageView) convertView.findViewById( R.id.panic_buying_pic );
            holder.title = (TextView) convertView.findViewById( R.id.panic_buying_title );
            holder.des = (TextView) convertView.findViewById( R.id.panic_buying_des );
            holder.time = (TextView) convertView.findViewById( R.id.panic_buying_time );

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());
        x.image().bind(holder.pic,item.getImage());
        holder.des.setText(item.getContent());
        // Start times are in milliseconds: a time already past shows a started label in red, and a
        // future one shows its formatted start in grey.
        if(item.getStarttime() < System.currentTimeMillis()) {
            holder.time.setText("已开始");
            holder.time.setTextColor(Color.parseColor("#ff6666"));
        }else {
            holder.time.setText(formatStartTime(item.getStarttime()));
            holder.time.setTextColor(Color.parseColor("#a6a6a6"));
        }
        holder.selectBox.setTag(item);

        // The listener is replaced before setChecked below, so restoring this row's state writes
        // into this row's item, not the item the recycled view showed before. The loop paints the
        // button red and stops as soon as it finds a selected item, and otherwise ends orange; an
        // empty list leaves the color unchanged.
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelect(isChecked);
                for (PanicBuyingModel temp : dataList) {
                    if(temp.isSelect()){
                        buyButton.setBackgroundColor(context.getResources().getColor(R.color.color_ff594c));
                        break;
                    }else {
                        buyButton.setBackgroundColor(context.getResources().getColor(R.color.color_ffb06a));
                    }
                }
            }
        });
        // setChecked calls the new listener only when the state changes, which also refreshes the
        // button color.
        holder.selectBox.setChecked(item.isSelect());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected tapped item is moved to the front; an unselected one is appended
                // after the selected items. Example: with A and B selected, tapping C gives A, B,
                // C, and tapping B gives B, A.
                List<PanicBuyingModel> selectItems = new ArrayList<>();
                selectItems.addAll(getSelectedItems());

                if(!getSelectedItems().contains(item)){
                    selectItems.add(item);
                }else {
                    selectItems.remove(item);
                    selectItems.add(0,item);
                }
                SelectionManager.getInstance().openDetail(selectItems,item.getId());
            }
        });
        return convertView;
    }

    /**
     * Formats a millisecond time as month-day hour:minute in the default time zone, followed by a
     * start suffix.
     */
    private String formatStartTime(long time) {
        SimpleDateFormat timeformat = new SimpleDateFormat("MM-dd HH:mm");
        return timeformat.format(Long.valueOf(time)) + " 开始";
    }

    /**
     * 检查是否为空链接
     */
    public void toastEmptyUrl(String urlStr){
        // Shows a short toast only when the url is null or empty.
        if(TextUtils.isEmpty(urlStr)){
            Toast.makeText(context.getApplicationContext(),"url为空",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 优化ListView
     */
    private static class ViewHolder {
        CheckBox selectBox;
        ImageView pic;
        TextView title;
        TextView des;
        TextView time;
        LinearLayout layout;

    }

    /**
     * Returns a new list of the flagged items in list order; a null or empty data list gives an
     * empty list.
     */
    public List<PanicBuyingModel> getSelectedItems(){
        List<PanicBuyingModel> s = new ArrayList<>();
        if(dataList == null||dataList.size() == 0) return s;
        for (PanicBuyingModel model : dataList){
            if(model.isSelect()){
                s.add(model);
            }
        }
        return s;
    }

}
