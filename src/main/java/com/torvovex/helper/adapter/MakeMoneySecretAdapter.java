/*
 * Adapter for the money secret list. Each row loads the item's thumbnail through xUtils' image
 * loader with the base adapter's imageOptions and shows its name. A tap opens the item's link in
 * BrowserActivity, with the name as the page title.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.network.data.MakeMoneySecretModel;

import java.util.List;

import org.xutils.x;

/**
 * Rows of the money secrets list: cover and name; a tap opens the secret's link.
 */
public class MakeMoneySecretAdapter extends BaseItemAdapter<MakeMoneySecretModel.MakeMoneySecretItem> {

    public MakeMoneySecretAdapter(Context context, List<MakeMoneySecretModel.MakeMoneySecretItem> dataList) {
        super(context);
        // Stores the caller's list reference rather than a copy.
        this.dataList = dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; only a new row is inflated. With a null parent, the
            // root layout params of the item layout are not applied.
            convertView = getInflater().inflate(R.layout.make_money_secret_item, null);
        }
        final MakeMoneySecretModel.MakeMoneySecretItem item = dataList.get(position);
        x.image().bind((ImageView) convertView.findViewById(R.id.secret_thumb), item.thumb, imageOptions);
        ((TextView) convertView.findViewById(R.id.secret_name)).setText(item.name);
        // The listener is set again on every bind, so a recycled row opens the item it now shows
        // rather than the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(context, item.link, item.name);
            }
        });
        return convertView;
    }
}
