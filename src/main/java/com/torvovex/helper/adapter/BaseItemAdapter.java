/*
 * Backs Android list views with a plain List of items. Subclasses supply getView, while this base
 * class holds the list, the context and its LayoutInflater, and answers the count, item and id
 * queries from that list. The subclasses shown pass only the context to super and then assign
 * dataList themselves. The list-changing methods replace or extend dataList but do not notify the
 * attached view, so callers must call notifyDataSetChanged afterwards.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.shihui.ai.R;
import com.torvovex.helper.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    protected List<T> dataList;
    protected Context context;
    private LayoutInflater inflater;

    protected ImageOptions imageOptions;

    public BaseItemAdapter(Context context) {
        initContext(context);

        // Shared image-loading options for subclasses: 2dp rounded corners, cropped, stretched to
        // fit, one placeholder for both loading and failure, and the memory cache on.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(2))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.image_cover_round)
                .setFailureDrawableId(R.drawable.image_cover_round)
                .setUseMemCache(true)
                .build();
    }

    /**
     * Unlike the one-argument constructor, this one leaves imageOptions null.
     */
    public BaseItemAdapter(Context context, List<T> data) {
        dataList = data;
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<T> getList() {
        return dataList;
    }

    public void setList(List<T> newList) {
        dataList = newList;
    }

    /**
     * Appends in place, so dataList must already be non-null and must accept addAll.
     */
    public void addItems(List<T> moreItems) {
        dataList.addAll(moreItems);
    }

    // With addInFirst the current first item stays on top and the new items follow it;
    // otherwise the new items are placed before all current ones.
    public void insertItems(List<T> moreItems, boolean addInFirst) {
        List<T> listTemp;
        if (addInFirst) {
            AppLog.info("whDDD",dataList.size()+"");
            listTemp = new ArrayList<T>();
            // Reading index 0 requires dataList to hold at least one item.
            listTemp.add(dataList.get(0));
            listTemp.addAll(moreItems);
            AppLog.info("whDDD","listTemp.size()："+listTemp.size());
            listTemp.addAll(dataList.subList(1, dataList.size()));
            dataList = listTemp;
        } else {
            // The caller's moreItems list is changed here and becomes the adapter's list, so later
            // changes to either list affect both.
            moreItems.addAll(dataList);
            dataList = moreItems;
        }
        AppLog.info("whDDD","appendListBefore mList.size()："+dataList.size());
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes whenever items are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
