/*
 * Lists shareable items, each either a sample video or a mini program, with buttons to share to a
 * friend or to the circle. getView binds a new or recycled row from the model at that position and
 * attaches one ShareClickListener per bind. That listener routes taps on the two buttons and on
 * the cover to the OnShareListener passed in at construction. A row gets the video layout when the
 * model's name equals the share_vedio string, and its reward text depends on the two sharing
 * flags.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.shihui.ai.R;
import com.torvovex.helper.network.data.SmallProgramModel;
import com.torvovex.helper.utils.ApiHelper;

import java.util.List;

public class SmallProgramAdapter extends BaseItemAdapter<SmallProgramModel> {

    /**
     * Receives every share and cover tap from all rows.
     */
    OnShareListener listener;

    public SmallProgramAdapter(Context context, List<SmallProgramModel> data, OnShareListener listener) {
        super(context);
        dataList = data;
        this.listener = listener;
    }

    @Override
    public void addItems(List<SmallProgramModel> newItems) {
        super.addItems(newItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmallProgramHolder holder = null;
        if (convertView == null) {
            holder = new SmallProgramHolder();
            convertView = getInflater().inflate(R.layout.item_share_small_program, null);
            holder.shareMoneyText = (TextView) convertView.findViewById(R.id.tv_share_price);
            holder.shareFriendButton = (TextView) convertView.findViewById(R.id.share_friend);
            holder.shareCircleButton = (TextView) convertView.findViewById(R.id.share_circle);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.small_program_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.small_program_play_num_tv);
            holder.playCount = (TextView) convertView.findViewById(R.id.small_program_play_num);
            holder.descText = (TextView) convertView.findViewById(R.id.small_program_desc_tv);
            holder.typeTitle = (TextView) convertView.findViewById(R.id.tv_type_title);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.img_type_icon);
            convertView.setTag(holder);
        } else {
            holder = (SmallProgramHolder) convertView.getTag();
        }
        final SmallProgramModel model = dataList.get(position);
        // A fresh listener per bind ties the taps to this position's model, replacing whatever
        // model a recycled row's listener held.
        ShareClickListener shareClickListener = new ShareClickListener(model,listener);
        holder.titleText.setText(model.name);
        holder.descText.setText(model.desc);
        // The video branch is taken only for a non-empty name equal to the share_vedio string; it
        // shows fixed drawables and makes the cover tappable.
        if (!TextUtils.isEmpty(model.name)&&model.name.equals(context.getString(R.string.share_vedio))) {
            holder.playCount.setVisibility(View.GONE);
            holder.typeTitle.setText("分享示例视频得现金");
            holder.typeIcon.setImageResource(R.drawable.share_vedio);
            holder.coverImage.setImageResource(R.drawable.play_vedio);
            holder.coverImage.setOnClickListener(shareClickListener);
        } else {
            holder.typeIcon.setImageResource(R.drawable.share_applet);
            // setOnClickListener marks a view clickable even when given null, so clickable is
            // cleared afterwards to stop a recycled video row's cover from reacting to taps.
            holder.coverImage.setOnClickListener(null);
            holder.coverImage.setClickable(false);
            holder.typeTitle.setText("分享小程序得现金");
            holder.playCount.setVisibility(View.VISIBLE);
            holder.playCount.setText(model.player + "人玩过");
            ApiHelper.loadImage(context,model.pic,R.drawable.image_cover_round,holder.coverImage);
        }
        // The two flags give four cases. Both set shows the finished text without an amount. Only
        // friends set uses share_friend, only group set uses share_circle, and neither set uses
        // share_task_finish, each filled with the formatted money value. For example,
        // sharing_group false and sharing_with_friends true selects share_friend.
        if (model.sharing_group&&model.sharing_with_friends ){
            holder.shareMoneyText.setText(context.getString(R.string.share_circle_friend_finish));
        }else if (!model.sharing_group&&model.sharing_with_friends){
            holder.shareMoneyText.setText(String.format(context.getString(R.string.share_friend), AccessFitUtils.formatString2Float(model.money)));
        }else if (model.sharing_group&&!model.sharing_with_friends){
            holder.shareMoneyText.setText(String.format(context.getString(R.string.share_circle), AccessFitUtils.formatString2Float(model.money)));
        }else {
            holder.shareMoneyText.setText(String.format(context.getString(R.string.share_task_finish), AccessFitUtils.formatString2Float(model.money)));
        }
        // Both buttons share one listener, which tells them apart by view id.
        holder.shareFriendButton.setOnClickListener(shareClickListener);
        holder.shareCircleButton.setOnClickListener(shareClickListener);
        return convertView;
    }

    class ShareClickListener implements View.OnClickListener {

        SmallProgramModel model ;
        OnShareListener listener;

        public ShareClickListener(SmallProgramModel model, OnShareListener listener) {
            this.model = model;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The friend button passes false and the circle button passes true as isShareToCircle.
            // Only video rows reach onCoverClick, because the other rows clear the cover listener.
            switch (v.getId()) {
                case R.id.share_friend:
                    listener.onClick(model,false);
                    break;
                case R.id.share_circle:
                    listener.onClick(model,true);
                    break;
                case R.id.small_program_img:
                    listener.onCoverClick(model);
                    break;
            }

        }
    }

    /**
     * Implemented by the caller to handle the two share choices and cover taps.
     */
    public interface OnShareListener{
        void onClick(SmallProgramModel model,boolean isShareToCircle);
        void onCoverClick(SmallProgramModel model);
    }

    private static class SmallProgramHolder {
        TextView shareFriendButton;
        TextView shareCircleButton;
        ImageView coverImage;
        TextView shareMoneyText;
        TextView typeTitle;
        ImageView typeIcon;
        TextView titleText;
        TextView playCount;
        TextView descText;
    }
}
