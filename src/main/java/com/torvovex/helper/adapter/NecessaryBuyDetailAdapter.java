/*
 * Binds articles into a timeline list in which each row shows a cover image and a title. A date
 * header with year, month and day appears above a row whose day differs from the previous row's
 * day. Dates come from a timestamp string in seconds, formatted in the device's default time zone.
 * Tapping the cover opens the article detail screen with the article's name, url, id and picture
 * path.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.NecessaryBuyListDetailActivity;
import com.torvovex.helper.network.data.BuyArticleModel;
import com.torvovex.helper.utils.ApiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A header is drawn for each run of equal days, so the list must keep rows of the same day next to
 * each other to get one header per day.
 */
public class NecessaryBuyDetailAdapter extends BaseItemAdapter<BuyArticleModel>{

    private String lastDate = "";

    public NecessaryBuyDetailAdapter(Context context, List<BuyArticleModel> list) {
        super(context);
        dataList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //文章图片，标题内容
        ViewHolder holder;
        // 优化Listview
        if(null == convertView){
            holder = new ViewHolder();

            convertView = getInflater().inflate(R.layout.necessarilybuy_listdetail_item, null);

            holder.pic = (ImageView) convertView.findViewById(R.id.img_necessarybuy);
            holder.timeLayout = (LinearLayout)convertView.findViewById( R.id.ling_time );
            holder.timeText = (TextView)convertView.findViewById( R.id.tv_time );
            holder.divider = (TextView)convertView.findViewById( R.id.tv_divider );
            holder.title = (TextView) convertView.findViewById( R.id.text_title );
            /** 点 */
            holder.point1 = (TextView)convertView.findViewById( R.id.tv_point1 );
            holder.point2 = (TextView)convertView.findViewById( R.id.tv_point2 );
            /** 月/日 */
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_time_month);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_time_day);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }


        // Every "file" in the picture path becomes "picgz" and a fixed resize query is appended; a
        // null piclist throws here.
        ApiHelper.loadImage(context, dataList.get(position).piclist.replace("file", "picgz")+"?imageView2/1/w/656/h/280", R.drawable.image_cover_round, holder.pic);

        final String id = dataList.get(position).id;
        final String url = dataList.get(position).url;
        final String name= dataList.get(position).name;
        final String piclist= dataList.get(position).piclist;

        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看文章详情，进入详情页面

                Intent intent = new Intent(context, NecessaryBuyListDetailActivity.class);
                // Only these four fields are copied into the model sent to the detail screen.
                BuyArticleModel titleModel = new BuyArticleModel();

                titleModel.name = name;
                titleModel.url = url;
                titleModel.id = id;
                titleModel.piclist = piclist;

                intent.putExtra("buyArticleModel",  titleModel);
                context.startActivity(intent);


            }
        });

        String title = dataList.get(position).name;

        // Titles over 15 characters go through ApiHelper.insertLineBreaks; shorter ones are set
        // unchanged.
        if(title.length() > 15){
            holder.title.setText(ApiHelper.insertLineBreaks(title));
        }else
            holder.title.setText(title);


        // Rows are compared by their "yyyy.MM.dd" strings, so timestamps on the same calendar day
        // count as equal. A differing day shows the header and divider. An equal day hides both,
        // so a recycled row drops any header it had. Row 0 always shows the header with its
        // divider hidden.
        if(position > 0) {

            String nextData = formatTimestamp(dataList.get(position -1).showdate, "yyyy.MM.dd");
            String currentData = formatTimestamp(dataList.get(position).showdate, "yyyy.MM.dd");
            if (!nextData.equals(currentData)) {
                showDateHeader(holder.timeLayout, holder.timeText, holder.point1, holder.point2, holder.monthText, holder.dayText, dataList.get(position).showdate);

                if(position != 0){
                    holder.divider.setVisibility(View.VISIBLE);
                }else{
                    holder.divider.setVisibility(View.GONE);
                }
            }else{
                holder.divider.setVisibility(View.GONE);
                holder.timeLayout.setVisibility(View.GONE);
            }
        }else{
            showDateHeader(holder.timeLayout, holder.timeText, holder.point1, holder.point2, holder.monthText, holder.dayText, dataList.get(position).showdate);
            if(position != 0){
                holder.divider.setVisibility(View.VISIBLE);
            }else{
                holder.divider.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    /**
     * Makes the header visible and fills it from one timestamp: the year in timeText, month and
     * day in their own views, and "." in both point views between them.
     */
    private void showDateHeader(LinearLayout timeLayout, TextView timeText, TextView point1,TextView point2, TextView monthText, TextView dayText,String date1){
        timeLayout.setVisibility(View.VISIBLE);

        timeText.setText(formatTimestamp(date1, "yyyy"));

        point1.setText(".");
        point2.setText(".");

        monthText.setText(formatTimestamp(date1, "MM"));
        dayText.setText(formatTimestamp(date1, "dd"));

    }
    /** 格式化时间戳 */
    public static String formatTimestamp(String timestamp, String patten) {
        // Treats the string as seconds since the epoch and multiplies by 1000 for Date; a null or
        // non-numeric string throws NumberFormatException. A new formatter is built on each call,
        // using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        Long ts = Long.valueOf(timestamp);
        Date date = new Date(ts * 1000);

        return sdf.format(date);
    }

    /**
     * 优化ListView
     */
    private static class ViewHolder {
        ImageView pic;
        LinearLayout timeLayout;    //显示日期

        /**
         * Shown only together with a header on rows after the first.
         */
        TextView divider;
        TextView timeText;
        TextView title;

        /** 点 */
        TextView point1;
        TextView point2;
        /** 月 */
        TextView monthText;
        /** 日 */
        TextView dayText;
    }

}
