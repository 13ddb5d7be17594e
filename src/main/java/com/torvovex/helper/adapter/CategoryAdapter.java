/*
 * Supplies views for category items to a ParentView through TemplateListAdapter. createView
 * inflates an empty sc_cate_item layout, then bindItem fills it with the item's brand name and a
 * picture loaded from its URL. No holder is kept, so both views are looked up by id on every bind.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.network.http.ScWorthBuy01Response;
import com.torvovex.helper.view.ParentView;
import com.torvovex.helper.view.TemplateListAdapter;

import java.util.List;

import org.xutils.x;

public class CategoryAdapter extends TemplateListAdapter<ScWorthBuy01Response.Category>{

     private List<ScWorthBuy01Response.Category> categories;

    public CategoryAdapter(List<ScWorthBuy01Response.Category> list) {
        super(list);
    }

    @Override
    public View createView(ParentView parentView) {
        Context context = parentView.getContext();
        // Inflating without a parent means layout parameters from the root of sc_cate_item are not
        // applied at this point.
        return LayoutInflater.from(context).inflate(R.layout.sc_cate_item, null);
    }

    @Override
    public void bindItem(View view, ScWorthBuy01Response.Category item) {
        TextView title = (TextView) view.findViewById(R.id.cate_item_title);
        title.setText(item.brand_name);
        ImageView pic=(ImageView)view.findViewById(R.id.cate_item_pic);
        x.image().bind(pic, item.pic);
    }
}
