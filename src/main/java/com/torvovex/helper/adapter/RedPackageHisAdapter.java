/*
 * Binds red-packet history records into rows showing the time, a name derived from the record's
 * type code, and either the cash amount or a button. The button opens an invitation dialog. Type
 * codes 10001, 10002 and 10013 always show cash. Any other code shows the button while status is 0
 * and cash otherwise. The last row hides its bottom line.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.EventRedPackageDialogActivity;
import com.torvovex.helper.network.http.RedPackageHisListRes;
import com.torvovex.helper.utils.AppLog;

import java.util.List;

public class RedPackageHisAdapter extends BaseItemAdapter<RedPackageHisListRes.RedPackageHisModel>{

    public RedPackageHisAdapter(Context context, List<RedPackageHisListRes.RedPackageHisModel> data) {
        super(context);
        dataList = data;
    }

    @Override
    public void addItems(List<RedPackageHisListRes.RedPackageHisModel> newItems) {
        super.addItems(newItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 优化Listview
        if(null == convertView){
            holder = new ViewHolder();

            convertView = getInflater().inflate(R.layout.red_package_his_list_item, null);

            holder.timeText = (TextView)convertView.findViewById( R.id.time );
            holder.nameText = (TextView)convertView.findViewById( R.id.name );
            holder.priceText = (TextView)convertView.findViewById( R.id.price );
            holder.goButton = (TextView)convertView.findViewById( R.id.go_to_red_bt );
            holder.lineEnd = convertView.findViewById( R.id.line_end );

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        final RedPackageHisListRes.RedPackageHisModel his = dataList.get(position);

        if(his.type_name == 10001 || his.type_name == 10002 || his.type_name == 10013) {
            holder.goButton.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(String.format(context.getResources().getString(R.string.red_package_his_iten_price), his.cash));
        }else {
            if (his.status == 0) {
                holder.goButton.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.GONE);

            } else {
                holder.goButton.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(String.format(context.getResources().getString(R.string.red_package_his_iten_price), his.cash));
            }
        }
        // The listener is set on every row, even when the button is hidden. It records an
        // analytics event and starts the dialog activity with fixed invitation texts and this
        // record's code.
        holder.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------------------event: go to invite -----------------------------------------------------------
                MobclickAgent.onEvent(context, "invitefriend_historyredbag");
                EventRedPackageDialogActivity.start(context,"邀请成功\n获得1个现金红包","成功邀请1位好友\n下载并登录app",
                        5,his.code,0,"邀请成功，获得1个现金红包",0);
            }
        });

        holder.timeText.setText(his.ctime);

        holder.nameText.setText(getRedPackageName(his.type_name));

        // Only the last position hides the end line; every other row shows it, including a
        // recycled view that was previously last.
        if(position == dataList.size() - 1){
            holder.lineEnd.setVisibility(View.GONE);
        }else{
            holder.lineEnd.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    //--------------------------------------------tool--------------------------------------------

    private String getRedPackageName(int type_name) {
        // Maps type codes to fixed labels, with several codes sharing one label; an unlisted code
        // returns the empty string, so the name view shows nothing.
        String name = "";

        AppLog.debug("getRpName ");

        switch(type_name){
            case 10001:
            case 10002:
                name = "完成分享任务红包";
                break;
            case 10003:
                name = "看完整视频";
                break;
            case 10013:
                name = "完成全部每日任务红包";
                break;
            case 701:
            case 702:
            case 705:
            case 706:
                name = "分享即得红包";
                break;
            case 703:
                name = "分享APP红包";
                break;
            case 704:
                name = "邀请好友红包";
                break;
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
                name = "浏览即得红包";
                break;
            default:
        }
        return name;
    }

    /**
     * Cached row views; goButton is a TextView used as a button, and lineEnd is the line under
     * each row.
     */
    private static class ViewHolder{
        TextView timeText;
        TextView nameText;
        TextView priceText;
        TextView goButton;
        View lineEnd;
    }


}
